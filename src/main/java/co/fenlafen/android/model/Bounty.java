package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.util.DataUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.Map;

/**
 * Unknown keys in a database snapshot are ignored when mapping into this class, so fields the
 * backend adds later do not break reading older clients.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    /**
     * Kinds of interaction recorded through addInteraction; they are stored in the Interactions
     * object, not as fields of this class.
     */
    public enum Interaction {
        SEEN,
        REBOUNTY,
        CHAT,
        SHARE,
        RECOMMEND,
        OFFICIAL_RESPONSE,
    } // end enum class

    private Work work;
    private User author;
    private Description description;
    private Long timeLimit;
    private Long editedAt;
    private Long updatedAt;
    private AgentInfo agentInfo;
    private Long postedAt;
    private Long expiresAt;
    private AddressedTo to;
    /**
     * Primitive, unlike the other timestamps, so a bounty read without this key gets 0 rather than
     * null; equals compares it with != for that reason.
     */
    private long createdAt;
    private Reward reward;
    private Rebounties rebounties;
    private Summary summary;
    private IdentityMode replyIdentityMode;
    private String shortId;
    private User onBehalfOf;
    private Long likedAt;
    private String id;
    private String targetUrl;
    private BountyStats stats;
    /**
     * Keyed responses; getApplicantResponse reads only the first entry this map yields when
     * iterated.
     */
    private Map<String, BountyResponse> outboundResponses;
    private String state;
    private User owner;
    private Long favoritedAt;
    private String listCode;
    private Interactions interactions;
    private OriginBounty originBounty;
    private String title;
    private JobInfo jobInfo;
    private Tags tags;
    private Rating rating;
    private String responseKey;
    private VisibilityMode responseVisibilityMode;
    private Product product;
    private VarTerms varTerms;
    private Distribution distribution;
    private String creatorUpdatedAtSortKey;
    private Order order;
    private MetaInfo metaInfo;
    private Attachments attachments;
    private Long pinnedAt;
    private BroadcastInfo broadcastInfo;
    private Map<String, BountyCategory> bountyCategories;
    private String orderInParentSortKey;
    private Terms terms;
    private String visibility;
    private String intent;
    private Long activateAt;
    private ContestInfo contestInfo;
    private String listCreatedAtSortKey;
    private String listDiscussedSortKey;
    private String listPopularitySortKey;
    private LatLng locationGeo;
    private MatchInfo matchInfo;
    private ParentBounty parentBounty;
    private Long postAt;
    private Map<String, Posting> postings;
    private RootBounty rootBounty;
    private String streamCreatedAtSortKey;
    private String streamDiscussedSortKey;
    private String streamPopularitySortKey;
    private String typeCreatedAtSortKey;
    private String typeDiscussedSortKey;
    private String typePopularitySortKey;

    private IdentityMode identityMode;
    private String type;
    private Snippets snippets;
    private String listId;
    private User creator;
    private Badges badges;
    private User myself;

    /**
     * Static accessor with package access, so code in this package can read the id without going
     * through the getter.
     */
    static String idOf(Bounty bounty) {
        return bounty.id;
    }

    @Exclude
    public boolean addInteraction(@NonNull Interaction i) {
        if (interactions == null) {
            interactions = new Interactions();
        }
        // Always sets the flag to true; this method has no way to clear an interaction.
        return interactions.editInteraction(i, true);
    }

    /**
     * Builds a reduced copy holding only identity, title, text and the people fields. The User
     * objects are passed by reference, not copied.
     */
    @Exclude
    public BountyResponse.BountyInfo asBountyInfo() {
        BountyResponse.BountyInfo bountyInfo = new BountyResponse.BountyInfo();
        bountyInfo.setId( getId() );
        bountyInfo.setTitle( getTitle() );
        // Without a description the info keeps its default description instead of failing on a
        // null.
        if (description != null) {
            bountyInfo.setDescription( description.getText() );
        }
        bountyInfo.setCreator( getCreator() );
        bountyInfo.setAuthor( getAuthor() );
        bountyInfo.setType( getType() );
        return bountyInfo;
    }

    /**
     * Reference to this bounty to store on a rebounty as its origin. The reward object is shared,
     * not cloned.
     */
    @Exclude
    @Nullable
    public OriginBounty asOriginForRebounty() {
        OriginBounty ob = new OriginBounty();
        ob.setId( getId() );
        ob.setReward( getReward() );
        // Falls back to the effective owner when there is no explicit author, so the origin still
        // credits someone.
        ob.setAuthor( author == null ? getEffectiveOwner() : author );
        return ob;
    }

    /**
     * Reference to this bounty to store on a rebounty as its root. Unlike the origin, the fallback
     * here is the creator rather than the effective owner, and no reward is carried.
     */
    @Exclude
    @Nullable
    public RootBounty asRootForRebounty() {
        RootBounty rb = new RootBounty();
        rb.setId( getId() );
        rb.setAuthor( author == null ? creator : author );
        return rb;
    }

    /**
     * Part of the equals pattern: a subclass that overrides this to reject plain Bounty objects
     * keeps equals symmetric. Keep it in step with equals if subclasses are added.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Bounty;
    }

    /**
     * Makes a new draft from this bounty. id, shortId, timestamps, state, stats, interactions,
     * responses and all list and stream sort keys are left unset, so the copy reads as a separate,
     * unposted bounty. Only the type sort keys carry over.
     */
    @Exclude
    public Bounty duplicateBounty() {
        Bounty b = new Bounty();
        // The people fields are shared references; changing a User through the copy also changes
        // it on this bounty.
        b.setCreator( creator );
        b.setOwner( owner );
        b.setAuthor( author );
        b.setType( type );
        // Description and reward have their own clone methods; a null field simply stays null on
        // the copy.
        Description d = description;
        if (d != null) {
            b.setDescription( d.cloneDescription() );
        }
        Reward r = reward;
        if (r != null) {
            b.setReward( r.cloneReward() );
        }
        // These three keys are copied as they are; the copy ranks like the original within its
        // type until they are set again.
        b.setTypeCreatedAtSortKey( this.typeCreatedAtSortKey );
        b.setTypePopularitySortKey( this.typePopularitySortKey );
        b.setTypeDiscussedSortKey(this.typeDiscussedSortKey);

        // The remaining nested objects are copied through DataUtils.cloneObj so that editing the
        // draft does not change this bounty's nested data.
        b.setTerms( DataUtils.cloneObj(terms, Terms.class) );
        b.setVarTerms( DataUtils.cloneObj(varTerms, VarTerms.class) );
        b.setAttachments( DataUtils.cloneObj(attachments, Attachments.class) );
        b.setProduct( DataUtils.cloneObj(product, Product.class) );
        b.setOrder( DataUtils.cloneObj(order, Order.class) );
        b.setJobInfo( DataUtils.cloneObj(jobInfo, JobInfo.class) );
        b.setBroadcastInfo( DataUtils.cloneObj(broadcastInfo, BroadcastInfo.class) );
        b.setContestInfo( DataUtils.cloneObj(contestInfo, ContestInfo.class) );

        // Plain strings are immutable, so sharing them is enough.
        b.setVisibility( this.visibility );
        b.setTargetUrl( this.targetUrl );
        b.setTitle( this.title );
        return b;
    }

    /**
     * Field-by-field equality over almost every stored field, including sort keys and stats, so
     * two snapshots of the same bounty differ as soon as any of these changes. Two bounties with
     * the same id are not equal when they differ elsewhere.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // instanceof plus the canEqual call on the other side keep the result the same in both
        // directions when a subclass is involved.
        if (!(o instanceof Bounty)) return false;
        final Bounty other = (Bounty) o;
        if (!other.canEqual(this)) return false;
        // createdAt is a primitive long, so it is compared by value here; the boxed fields below
        // need null-safe equals.
        if (this.getCreatedAt() != other.getCreatedAt()) return false;
        // Each pair below treats two nulls as equal and a null against a value as unequal.
        final Object this$updatedAt = this.getUpdatedAt();
        final Object other$updatedAt = other.getUpdatedAt();
        if (this$updatedAt == null ? other$updatedAt != null : !this$updatedAt.equals(other$updatedAt)) return false;
        final Object this$expiresAt = this.getExpiresAt();
        final Object other$expiresAt = other.getExpiresAt();
        if (this$expiresAt == null ? other$expiresAt != null : !this$expiresAt.equals(other$expiresAt)) return false;
        final Object this$editedAt = this.getEditedAt();
        final Object other$editedAt = other.getEditedAt();
        if (this$editedAt == null ? other$editedAt != null : !this$editedAt.equals(other$editedAt)) return false;
        final Object this$activateAt = this.getActivateAt();
        final Object other$activateAt = other.getActivateAt();
        if (this$activateAt == null ? other$activateAt != null : !this$activateAt.equals(other$activateAt))
            return false;
        final Object this$postAt = this.getPostAt();
        final Object other$postAt = other.getPostAt();
        if (this$postAt == null ? other$postAt != null : !this$postAt.equals(other$postAt)) return false;
        final Object this$postedAt = this.getPostedAt();
        final Object other$postedAt = other.getPostedAt();
        if (this$postedAt == null ? other$postedAt != null : !this$postedAt.equals(other$postedAt)) return false;
        final Object this$pinnedAt = this.getPinnedAt();
        final Object other$pinnedAt = other.getPinnedAt();
        if (this$pinnedAt == null ? other$pinnedAt != null : !this$pinnedAt.equals(other$pinnedAt)) return false;
        final Object this$favoritedAt = this.getFavoritedAt();
        final Object other$favoritedAt = other.getFavoritedAt();
        if (this$favoritedAt == null ? other$favoritedAt != null
                : !this$favoritedAt.equals(other$favoritedAt)) return false;
        final Object this$likedAt = this.getLikedAt();
        final Object other$likedAt = other.getLikedAt();
        if (this$likedAt == null ? other$likedAt != null : !this$likedAt.equals(other$likedAt)) return false;
        final Object this$timeLimit = this.getTimeLimit();
        final Object other$timeLimit = other.getTimeLimit();
        if (this$timeLimit == null ? other$timeLimit != null : !this$timeLimit.equals(other$timeLimit)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$shortId = this.getShortId();
        final Object other$shortId = other.getShortId();
        if (this$shortId == null ? other$shortId != null : !this$shortId.equals(other$shortId)) return false;
        final Object this$myself = this.getMyself();
        final Object other$myself = other.getMyself();
        if (this$myself == null ? other$myself != null : !this$myself.equals(other$myself)) return false;
        final Object this$owner = this.getOwner();
        final Object other$owner = other.getOwner();
        if (this$owner == null ? other$owner != null : !this$owner.equals(other$owner)) return false;
        final Object this$creator = this.getCreator();
        final Object other$creator = other.getCreator();
        if (this$creator == null ? other$creator != null : !this$creator.equals(other$creator)) return false;
        final Object this$author = this.getAuthor();
        final Object other$author = other.getAuthor();
        if (this$author == null ? other$author != null : !this$author.equals(other$author)) return false;
        final Object this$onBehalfOf = this.getOnBehalfOf();
        final Object other$onBehalfOf = other.getOnBehalfOf();
        if (this$onBehalfOf == null ? other$onBehalfOf != null : !this$onBehalfOf.equals(other$onBehalfOf))
            return false;
        final Object this$agentInfo = this.getAgentInfo();
        final Object other$agentInfo = other.getAgentInfo();
        if (this$agentInfo == null ? other$agentInfo != null : !this$agentInfo.equals(other$agentInfo)) return false;
        final Object this$identityMode = this.getIdentityMode();
        final Object other$identityMode = other.getIdentityMode();
        if (this$identityMode == null ? other$identityMode != null : !this$identityMode.equals(other$identityMode))
            return false;
        final Object this$replyIdentityMode = this.getReplyIdentityMode();
        final Object other$replyIdentityMode = other.getReplyIdentityMode();
        if (this$replyIdentityMode == null ? other$replyIdentityMode != null
                : !this$replyIdentityMode.equals(other$replyIdentityMode)) return false;
        final Object this$to = this.getTo();
        final Object other$to = other.getTo();
        if (this$to == null ? other$to != null : !this$to.equals(other$to)) return false;
        final Object this$parentBounty = this.getParentBounty();
        final Object other$parentBounty = other.getParentBounty();
        if (this$parentBounty == null ? other$parentBounty != null : !this$parentBounty.equals(other$parentBounty))
            return false;
        final Object this$originBounty = this.getOriginBounty();
        final Object other$originBounty = other.getOriginBounty();
        if (this$originBounty == null ? other$originBounty != null : !this$originBounty.equals(other$originBounty))
            return false;
        final Object this$rootBounty = this.getRootBounty();
        final Object other$rootBounty = other.getRootBounty();
        if (this$rootBounty == null ? other$rootBounty != null : !this$rootBounty.equals(other$rootBounty))
            return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$description = this.getDescription();
        final Object other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
            return false;
        final Object this$reward = this.getReward();
        final Object other$reward = other.getReward();
        if (this$reward == null ? other$reward != null : !this$reward.equals(other$reward)) return false;
        final Object this$terms = this.getTerms();
        final Object other$terms = other.getTerms();
        if (this$terms == null ? other$terms != null : !this$terms.equals(other$terms)) return false;
        final Object this$varTerms = this.getVarTerms();
        final Object other$varTerms = other.getVarTerms();
        if (this$varTerms == null ? other$varTerms != null : !this$varTerms.equals(other$varTerms)) return false;
        final Object this$targetUrl = this.getTargetUrl();
        final Object other$targetUrl = other.getTargetUrl();
        if (this$targetUrl == null ? other$targetUrl != null : !this$targetUrl.equals(other$targetUrl)) return false;
        final Object this$responseKey = this.getResponseKey();
        final Object other$responseKey = other.getResponseKey();
        if (this$responseKey == null ? other$responseKey != null
                : !this$responseKey.equals(other$responseKey)) return false;
        final Object this$metaInfo = this.getMetaInfo();
        final Object other$metaInfo = other.getMetaInfo();
        if (this$metaInfo == null ? other$metaInfo != null : !this$metaInfo.equals(other$metaInfo)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$intent = this.getIntent();
        final Object other$intent = other.getIntent();
        if (this$intent == null ? other$intent != null : !this$intent.equals(other$intent)) return false;
        final Object this$state = this.getState();
        final Object other$state = other.getState();
        if (this$state == null ? other$state != null : !this$state.equals(other$state)) return false;
        final Object this$distribution = this.getDistribution();
        final Object other$distribution = other.getDistribution();
        if (this$distribution == null ? other$distribution != null
                : !this$distribution.equals(other$distribution)) return false;
        // Map equality compares entries, not iteration order, so the same postings held in
        // different map types still match.
        final Object this$postings = this.getPostings();
        final Object other$postings = other.getPostings();
        if (this$postings == null ? other$postings != null : !this$postings.equals(other$postings)) return false;
        final Object this$rebounties = this.getRebounties();
        final Object other$rebounties = other.getRebounties();
        if (this$rebounties == null ? other$rebounties != null : !this$rebounties.equals(other$rebounties))
            return false;
        final Object this$work = this.getWork();
        final Object other$work = other.getWork();
        if (this$work == null ? other$work != null : !this$work.equals(other$work)) return false;
        final Object this$summary = this.getSummary();
        final Object other$summary = other.getSummary();
        if (this$summary == null ? other$summary != null : !this$summary.equals(other$summary)) return false;
        final Object this$interactions = this.getInteractions();
        final Object other$interactions = other.getInteractions();
        if (this$interactions == null ? other$interactions != null
                : !this$interactions.equals(other$interactions)) return false;
        final Object this$stats = this.getStats();
        final Object other$stats = other.getStats();
        if (this$stats == null ? other$stats != null : !this$stats.equals(other$stats)) return false;
        final Object this$snippets = this.getSnippets();
        final Object other$snippets = other.getSnippets();
        if (this$snippets == null ? other$snippets != null : !this$snippets.equals(other$snippets)) return false;
        final Object this$outboundResponses = this.getOutboundResponses();
        final Object other$outboundResponses = other.getOutboundResponses();
        if (this$outboundResponses == null ? other$outboundResponses != null
                : !this$outboundResponses.equals(other$outboundResponses)) return false;
        final Object this$responseVisibilityMode = this.getResponseVisibilityMode();
        final Object other$responseVisibilityMode = other.getResponseVisibilityMode();
        if (this$responseVisibilityMode == null ? other$responseVisibilityMode != null
                : !this$responseVisibilityMode.equals(other$responseVisibilityMode)) return false;
        final Object this$rating = this.getRating();
        final Object other$rating = other.getRating();
        if (this$rating == null ? other$rating != null : !this$rating.equals(other$rating)) return false;
        final Object this$attachments = this.getAttachments();
        final Object other$attachments = other.getAttachments();
        if (this$attachments == null ? other$attachments != null
                : !this$attachments.equals(other$attachments)) return false;
        final Object this$broadcastInfo = this.getBroadcastInfo();
        final Object other$broadcastInfo = other.getBroadcastInfo();
        if (this$broadcastInfo == null ? other$broadcastInfo != null
                : !this$broadcastInfo.equals(other$broadcastInfo)) return false;
        final Object this$badges = this.getBadges();
        final Object other$badges = other.getBadges();
        if (this$badges == null ? other$badges != null : !this$badges.equals(other$badges)) return false;
        final Object this$product = this.getProduct();
        final Object other$product = other.getProduct();
        if (this$product == null ? other$product != null : !this$product.equals(other$product)) return false;
        final Object this$order = this.getOrder();
        final Object other$order = other.getOrder();
        if (this$order == null ? other$order != null : !this$order.equals(other$order)) return false;
        final Object this$listId = this.getListId();
        final Object other$listId = other.getListId();
        if (this$listId == null ? other$listId != null : !this$listId.equals(other$listId)) return false;
        final Object this$listCode = this.getListCode();
        final Object other$listCode = other.getListCode();
        if (this$listCode == null ? other$listCode != null : !this$listCode.equals(other$listCode)) return false;
        final Object this$locationGeo = this.getLocationGeo();
        final Object other$locationGeo = other.getLocationGeo();
        if (this$locationGeo == null ? other$locationGeo != null
                : !this$locationGeo.equals(other$locationGeo)) return false;
        final Object this$visibility = this.getVisibility();
        final Object other$visibility = other.getVisibility();
        if (this$visibility == null ? other$visibility != null : !this$visibility.equals(other$visibility))
            return false;
        final Object this$bountyCategories = this.getBountyCategories();
        final Object other$bountyCategories = other.getBountyCategories();
        if (this$bountyCategories == null ? other$bountyCategories != null
                : !this$bountyCategories.equals(other$bountyCategories)) return false;
        final Object this$jobInfo = this.getJobInfo();
        final Object other$jobInfo = other.getJobInfo();
        if (this$jobInfo == null ? other$jobInfo != null : !this$jobInfo.equals(other$jobInfo)) return false;
        final Object this$matchInfo = this.getMatchInfo();
        final Object other$matchInfo = other.getMatchInfo();
        if (this$matchInfo == null ? other$matchInfo != null : !this$matchInfo.equals(other$matchInfo)) return false;
        final Object this$tags = this.getTags();
        final Object other$tags = other.getTags();
        if (this$tags == null ? other$tags != null : !this$tags.equals(other$tags)) return false;
        final Object this$contestInfo = this.getContestInfo();
        final Object other$contestInfo = other.getContestInfo();
        if (this$contestInfo == null ? other$contestInfo != null
                : !this$contestInfo.equals(other$contestInfo)) return false;
        final Object this$orderInParentSortKey = this.getOrderInParentSortKey();
        final Object other$orderInParentSortKey = other.getOrderInParentSortKey();
        if (this$orderInParentSortKey == null ? other$orderInParentSortKey != null
                : !this$orderInParentSortKey.equals(other$orderInParentSortKey)) return false;
        final Object this$creatorUpdatedAtSortKey = this.getCreatorUpdatedAtSortKey();
        final Object other$creatorUpdatedAtSortKey = other.getCreatorUpdatedAtSortKey();
        if (this$creatorUpdatedAtSortKey == null ? other$creatorUpdatedAtSortKey != null
                : !this$creatorUpdatedAtSortKey.equals(other$creatorUpdatedAtSortKey)) return false;
        final Object this$typeCreatedAtSortKey = this.getTypeCreatedAtSortKey();
        final Object other$typeCreatedAtSortKey = other.getTypeCreatedAtSortKey();
        if (this$typeCreatedAtSortKey == null ? other$typeCreatedAtSortKey != null
                : !this$typeCreatedAtSortKey.equals(other$typeCreatedAtSortKey)) return false;
        final Object this$typePopularitySortKey = this.getTypePopularitySortKey();
        final Object other$typePopularitySortKey = other.getTypePopularitySortKey();
        if (this$typePopularitySortKey == null ? other$typePopularitySortKey != null
                : !this$typePopularitySortKey.equals(other$typePopularitySortKey)) return false;
        final Object this$typeDiscussedSortKey = this.getTypeDiscussedSortKey();
        final Object other$typeDiscussedSortKey = other.getTypeDiscussedSortKey();
        if (this$typeDiscussedSortKey == null ? other$typeDiscussedSortKey != null
                : !this$typeDiscussedSortKey.equals(other$typeDiscussedSortKey)) return false;
        final Object this$listCreatedAtSortKey = this.getListCreatedAtSortKey();
        final Object other$listCreatedAtSortKey = other.getListCreatedAtSortKey();
        if (this$listCreatedAtSortKey == null ? other$listCreatedAtSortKey != null
                : !this$listCreatedAtSortKey.equals(other$listCreatedAtSortKey)) return false;
        final Object this$listPopularitySortKey = this.getListPopularitySortKey();
        final Object other$listPopularitySortKey = other.getListPopularitySortKey();
        if (this$listPopularitySortKey == null ? other$listPopularitySortKey != null
                : !this$listPopularitySortKey.equals(other$listPopularitySortKey)) return false;
        final Object this$listDiscussedSortKey = this.getListDiscussedSortKey();
        final Object other$listDiscussedSortKey = other.getListDiscussedSortKey();
        if (this$listDiscussedSortKey == null ? other$listDiscussedSortKey != null
                : !this$listDiscussedSortKey.equals(other$listDiscussedSortKey)) return false;
        final Object this$streamCreatedAtSortKey = this.getStreamCreatedAtSortKey();
        final Object other$streamCreatedAtSortKey = other.getStreamCreatedAtSortKey();
        if (this$streamCreatedAtSortKey == null ? other$streamCreatedAtSortKey != null
                : !this$streamCreatedAtSortKey.equals(other$streamCreatedAtSortKey)) return false;
        final Object this$streamPopularitySortKey = this.getStreamPopularitySortKey();
        final Object other$streamPopularitySortKey = other.getStreamPopularitySortKey();
        if (this$streamPopularitySortKey == null ? other$streamPopularitySortKey != null
                : !this$streamPopularitySortKey.equals(other$streamPopularitySortKey)) return false;
        final Object this$streamDiscussedSortKey = this.getStreamDiscussedSortKey();
        final Object other$streamDiscussedSortKey = other.getStreamDiscussedSortKey();
        if (this$streamDiscussedSortKey == null ? other$streamDiscussedSortKey != null
                : !this$streamDiscussedSortKey.equals(other$streamDiscussedSortKey)) return false;
        return true;
    }

    public Long getActivateAt() {
        return activateAt;
    }

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    /**
     * Status of the applicant's reply, defaulting to PENDING. Null or empty outbound responses
     * give PENDING, and so does a first response without a recommendation.
     */
    @Exclude
    public BountyResponse.Recommendation.ApplicantResponse getApplicantResponse() {
        // The getter is called again each time here; it only returns the field, so the repeated
        // calls read the same map.
        if (getOutboundResponses()==null || getOutboundResponses().isEmpty()) {
            return BountyResponse.Recommendation.ApplicantResponse.PENDING;
        }
        // Only the first key in the map's iteration order is consulted. With more than one
        // response the result depends on the map implementation, so keep a single entry here or
        // choose the entry explicitly.
        BountyResponse.Recommendation recommendation = getOutboundResponses().get(
                getOutboundResponses().keySet().iterator().next()
        ).getRecommendation();
        if (recommendation!=null) {
            return recommendation.getApplicantResponseAsEnum();
        }

        return BountyResponse.Recommendation.ApplicantResponse.PENDING;
    }

    /**
     * For DEAL bounties the deal data is packed into the description text. Any other type, or a
     * missing description, gives null, so callers must check for null.
     */
    @Exclude
    public DealInfo getAsDealInfo() {
        if (this.getTypeAsEnum() == BountyType.DEAL && description!=null) {
            // have to decode them from the Description text
            return DealInfo.valueOf(description.getText());
        }
        return null;
    }

    @Exclude
    public PrivateListing getAsPrivateListing() {
        // Same scheme as getAsDealInfo: only PRIVATE_LISTING bounties with a description decode to
        // a value; everything else gives null.
        if (this.getTypeAsEnum() == BountyType.PRIVATE_LISTING && description!=null) {
            // have to decode them from the Description text
            return PrivateListing.valueOf(description.getText());
        }
        return null;
    }
}
