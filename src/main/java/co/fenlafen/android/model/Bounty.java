/*
 * Models a bounty as the app stores it in the Firebase Realtime Database, together with the value
 * types, enums and parsers nested inside it. Firebase's class mapper reads and fills the plain
 * getters and setters, while the derived helpers are marked @Exclude so they are neither written
 * nor expected on read, and @IgnoreExtraProperties lets unknown stored keys through. Stored
 * strings such as type, state, intent and visibility stay raw and are turned into enums on demand
 * by static asEnum methods, which fall back to a default instead of throwing. Many helpers combine
 * several fields (terms, type, state, responses, origin), so changing one field can change the
 * answers of several methods. Each BountyType constant builds one BountyBehaviour the first time
 * it is asked and shares it with every caller.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import co.fenlafen.android.model.Bounty.BountyBehaviour.UserOps;
import co.fenlafen.android.model.BountyResponse.ResponseType;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldNameConstants;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Every field is private and reached through the getters and setters below, which Firebase's
 * mapper uses; no constructor is declared, so the implicit no-argument one is what deserialisation
 * calls. Nothing in the class is synchronised, so an instance that several threads touch needs
 * outside coordination.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    /**
     * Kinds of interaction recorded per bounty. Each constant maps to exactly one boolean in
     * Interactions, and addInteraction, removeInteraction and isInteraction all go through that
     * mapping, so a new constant needs a new field and new cases in both switches there.
     */
    public enum Interaction {
        SEEN,
        REBOUNTY,
        CHAT,
        SHARE,
        RECOMMEND,
        OFFICIAL_RESPONSE,
    } // end enum class

    /**
     * Work state of the current user on this bounty; isWorkedByMe reads its status and
     * markSurveyCompleted creates it when it is missing.
     */
    private Work work;
    private User author;
    private Description description;
    private Long timeLimit;
    private Long editedAt;
    private Long updatedAt;
    private AgentInfo agentInfo;
    /**
     * Null until set; getEffectivePostedAt passes createdAt as the fallback when this is null.
     */
    private Long postedAt;
    /**
     * Checked by isExpired only while the state is ACTIVE, PAUSED or SEALED.
     */
    private Long expiresAt;
    @Nullable
    private AddressedTo to;
    /**
     * Primitive, so a missing stored value reads as 0. It is the fallback for getEffectivePostedAt
     * and the first value mixed into hashCode.
     */
    private long createdAt;
    private Reward reward;
    /**
     * Rebounties made from this bounty, keyed by their ids; isRebountiedByMe and
     * getRebountiesCount read the inner map.
     */
    private Rebounties rebounties;
    private Summary summary;
    private IdentityMode replyIdentityMode;
    /**
     * getFriendlyId returns this only when it is non-empty.
     */
    private String shortId;
    private User onBehalfOf;
    /**
     * isLiked needs a value above 0; setLiked stamps it with the device clock.
     */
    private Long likedAt;
    private String id;
    private String targetUrl;
    private BountyStats stats;
    /**
     * Responses sent from this bounty, keyed by string; response counts, survey choices, the
     * applicant answer and "my response" are all derived from it, so the map's iteration order
     * decides which entry any "first" lookup picks.
     */
    private Map<String, BountyResponse> outboundResponses;
    /**
     * Raw state name. getStateAsEnum parses it, and an empty or missing value reads as NONE, which
     * BountyState counts as a draft.
     */
    private String state;
    /**
     * When null, getEffectiveOwner falls back to creator.
     */
    private User owner;
    /**
     * isFavorite needs a value above 0; setFavorite stamps it with the device clock.
     */
    private Long favoritedAt;
    /**
     * Kept in step with listId by setListDef; both feed getEffectiveListId.
     */
    private String listCode;
    /**
     * Created by the first addInteraction; removeInteraction never creates it.
     */
    private Interactions interactions;
    /**
     * A non-null value marks this bounty as a rebounty (isRebounty), and its reward is the base
     * that getKeptReward works from.
     */
    private OriginBounty originBounty;
    private String title;
    private JobInfo jobInfo;
    private Tags tags;
    private Rating rating;
    /**
     * When null, getEffectiveResponseKey uses the bounty id instead.
     */
    private String responseKey;
    /**
     * When null, getEffectiveResponseVisibilityMode reports VisibilityMode.DEFAULT.
     */
    private VisibilityMode responseVisibilityMode;
    private Product product;
    /**
     * Its hopsToLive gates getEffectiveRebountyTypeAsEnum: with no varTerms, or hopsToLive at 0 or
     * below, the effective rebounty type is NONE.
     */
    private VarTerms varTerms;
    /**
     * Include and exclude areas for targeting; see Distribution. Nothing in Bounty reads it beyond
     * equals, hashCode and toString.
     */
    @Nullable
    private Distribution distribution;
    /**
     * One of nine sort key fields. Each SortKey constant stores the exact name of one of them, and
     * setSortKey finds the field by that name through reflection, so renaming any of these fields
     * breaks the lookup silently.
     */
    private String creatorUpdatedAtSortKey;
    /**
     * Shop order of an ORDER bounty; duplicateBounty copies it through DataUtils.cloneObj.
     */
    @Nullable
    private Order order;
    /**
     * Holds the outbound and incomplete flags; setOutbound and setIncomplete create it when it is
     * missing.
     */
    private MetaInfo metaInfo;
    private Attachments attachments;
    private Long pinnedAt;
    private BroadcastInfo broadcastInfo;
    private Map<String, BountyCategory> bountyCategories;
    private String orderInParentSortKey;
    /**
     * Optional terms. Response limits, rebounty type, funding goals, auto close and the kept
     * reward read it, and each falls back to a type-based default or null when terms, or the value
     * wanted from them, is null.
     */
    private Terms terms;
    /**
     * getVisibilityAsEnum turns an empty or unrecognised value into INTERNAL.
     */
    private String visibility; // GLOBAL, INTERNAL
    /**
     * getIntentTypeAsEnum reads an empty value as NONE and an unrecognised one as UNKNOWN.
     */
    private String intent;
    private Long activateAt;
    private ContestInfo contestInfo;
    private String listCreatedAtSortKey;
    private String listDiscussedSortKey;
    private String listPopularitySortKey;
    private LatLng locationGeo;
    private MatchInfo matchInfo;
    /**
     * isSubBounty needs both this reference and its id to be non-null.
     */
    private ParentBounty parentBounty;
    /**
     * Compared with System.currentTimeMillis by isScheduled, so it is a time in milliseconds; a
     * future value means the bounty is scheduled.
     */
    private Long postAt;
    /**
     * isPosted is true as soon as this map has any entry.
     */
    private Map<String, Posting> postings;
    private RootBounty rootBounty;
    private String streamCreatedAtSortKey;
    private String streamDiscussedSortKey;
    private String streamPopularitySortKey;
    private String typeCreatedAtSortKey;
    private String typeDiscussedSortKey;
    private String typePopularitySortKey;

    private IdentityMode identityMode;
    /**
     * Raw type name. getTypeAsEnum parses it on every call and most derived helpers switch on the
     * result, so a missing type behaves as NONE and an unrecognised one as UNKNOWN.
     */
    private String type;
    /**
     * Claims, chats, responses, payments, review and rejection; getClaim and isPaymentReceived
     * read through it.
     */
    private Snippets snippets;
    private String listId;
    /**
     * Fallback author for asRootForRebounty and fallback owner for getEffectiveOwner; isValid
     * accepts a bounty that has a creator even when its type is missing.
     */
    private User creator;
    private Badges badges;
    private User myself;

    /**
     * Package-private access to the id field that skips the getter; it returns null for a bounty
     * whose id was never set.
     */
    static String idOf(Bounty bounty) {
        return bounty.id;
    }

    /**
     * Creates the Interactions holder on first use, then sets the flag. Returns true only when the
     * flag changed, so adding SEEN to a fresh bounty returns true and adding it again returns
     * false.
     */
    @Exclude
    public boolean addInteraction(@NonNull Interaction i) {
        if (interactions == null) {
            interactions = new Interactions();
        }
        return interactions.editInteraction(i, true);
    }

    /**
     * Builds the BountyResponse.BountyInfo summary of this bounty. Id, title, creator, author and
     * type are copied as references, and the description is reduced to its plain text, left unset
     * when there is no description; the result is a new object, but the User values are shared
     * with this bounty.
     */
    @Exclude
    public BountyResponse.BountyInfo asBountyInfo() {
        BountyResponse.BountyInfo bountyInfo = new BountyResponse.BountyInfo();
        bountyInfo.setId( getId() );
        bountyInfo.setTitle( getTitle() );
        if (description != null) {
            bountyInfo.setDescription( description.getText() );
        }
        bountyInfo.setCreator( getCreator() );
        bountyInfo.setAuthor( getAuthor() );
        bountyInfo.setType( getType() );
        return bountyInfo;
    }

    /**
     * Describes this bounty as the origin of a rebounty. The reward is the same Reward instance,
     * not a copy, and a null author falls back to getEffectiveOwner, which is owner or else
     * creator; a new object is returned on every call.
     */
    @Exclude
    @Nullable
    public OriginBounty asOriginForRebounty() {
        OriginBounty ob = new OriginBounty();
        ob.setId( getId() );
        ob.setReward( getReward() );
        ob.setAuthor( author == null ? getEffectiveOwner() : author );
        return ob;
    }

    /**
     * Like asOriginForRebounty but with no reward, and here a null author falls back straight to
     * creator, skipping owner.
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
     * Part of the Lombok-style equality pattern: equals asks the other object whether it accepts
     * this one, so a subclass that narrows canEqual cannot compare equal to a plain Bounty.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Bounty;
    }

    /**
     * Makes a new bounty with this one's content but none of its identity or activity: id,
     * shortId, state, timestamps, responses, stats, list fields and the list, stream and creator
     * sort keys stay unset. Creator, owner and author are shared User references; description and
     * reward are copied by their own clone methods, and the nested info objects go through
     * DataUtils.cloneObj.
     */
    @Exclude
    public Bounty duplicateBounty() {
        Bounty b = new Bounty();
        b.setCreator( creator );
        b.setOwner( owner );
        b.setAuthor( author );
        b.setType( type );
        // Reading the field into a local once keeps the null check and the clone on the same
        // value.
        Description d = description;
        if (d != null) {
            b.setDescription( d.cloneDescription() );
        }
        Reward r = reward;
        if (r != null) {
            b.setReward( r.cloneReward() );
        }
        // Only the type-level sort keys travel with the copy.
        b.setTypeCreatedAtSortKey( this.typeCreatedAtSortKey );
        b.setTypePopularitySortKey( this.typePopularitySortKey );
        b.setTypeDiscussedSortKey(this.typeDiscussedSortKey);

        b.setTerms( DataUtils.cloneObj(terms, Terms.class) );
        b.setVarTerms( DataUtils.cloneObj(varTerms, VarTerms.class) );
        b.setAttachments( DataUtils.cloneObj(attachments, Attachments.class) );
        b.setProduct( DataUtils.cloneObj(product, Product.class) );
        b.setOrder( DataUtils.cloneObj(order, Order.class) );
        b.setJobInfo( DataUtils.cloneObj(jobInfo, JobInfo.class) );
        b.setBroadcastInfo( DataUtils.cloneObj(broadcastInfo, BroadcastInfo.class) );
        b.setContestInfo( DataUtils.cloneObj(contestInfo, ContestInfo.class) );

        // These are Strings, so sharing them has the same effect as copying them.
        b.setVisibility( this.visibility );
        b.setTargetUrl( this.targetUrl );
        b.setTitle( this.title );
        return b;
    }

    /**
     * Compares field by field in a fixed order: two nulls are equal, null against non-null is not,
     * and nested objects decide their own equality. Any field added to the class must be added
     * here and to hashCode in the same position, or two equal bounties could hash differently.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Bounty)) return false;
        final Bounty other = (Bounty) o;
        if (!other.canEqual(this)) return false;
        // createdAt is a primitive long, so it is compared with != rather than equals.
        if (this.getCreatedAt() != other.getCreatedAt()) return false;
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
     * Reads the recommendation of whichever response the key iterator of the map yields first;
     * with exactly one outbound response that is the one used. PENDING is returned for a missing
     * or empty map and for a first response that has no recommendation.
     */
    @Exclude
    public BountyResponse.Recommendation.ApplicantResponse getApplicantResponse() {
        if (getOutboundResponses()==null || getOutboundResponses().isEmpty()) {
            return BountyResponse.Recommendation.ApplicantResponse.PENDING;
        }
        BountyResponse.Recommendation recommendation = getOutboundResponses().get(
                getOutboundResponses().keySet().iterator().next()
        ).getRecommendation();
        if (recommendation!=null) {
            return recommendation.getApplicantResponseAsEnum();
        }

        return BountyResponse.Recommendation.ApplicantResponse.PENDING;
    }

    /**
     * Only a DEAL bounty with a description is parsed, with DealInfo.valueOf on its text; any
     * other type, or a missing description, gives null, so callers must check the result.
     */
    @Exclude
    public DealInfo getAsDealInfo() {
        if (this.getTypeAsEnum() == BountyType.DEAL && description!=null) {
            // have to decode them from the Description text
            return DealInfo.valueOf(description.getText());
        }
        return null;
    }

    /**
     * Only a PRIVATE_LISTING bounty with a description is parsed; other types and a missing
     * description give null.
     */
    @Exclude
    public PrivateListing getAsPrivateListing() {
        if (this.getTypeAsEnum() == BountyType.PRIVATE_LISTING && description!=null) {
            // have to decode them from the Description text
            return PrivateListing.valueOf(description.getText());
        }
        return null;
    }

    /**
     * Only a PROMOTION bounty is parsed; the description is read into a local once, and a missing
     * description gives null.
     */
    @Exclude
    public PromotionInfo getAsPromotionInfo() {
        if (getTypeAsEnum() == BountyType.PROMOTION) {
            Description description = this.description;
            if (description != null) {
                return PromotionInfo.valueOf(description.getText());
            }
        }
        return null;
    }

    /**
     * Only an APPROVAL bounty is parsed into ResponseApprovalInfo; other types and a missing
     * description give null.
     */
    @Exclude
    public ResponseApprovalInfo getAsResponseApprovalInfo() {
        if (getTypeAsEnum() == BountyType.APPROVAL) {
            Description description = this.description;
            if (description != null) {
                return ResponseApprovalInfo.valueOf(description.getText());
            }
        }
        return null;
    }

    /**
     * Only a SUBSCRIPTION bounty is parsed into SubscriptionInfo; other types and a missing
     * description give null.
     */
    @Exclude
    public SubscriptionInfo getAsSubscriptionInfo() {
        if (getTypeAsEnum() == BountyType.SUBSCRIPTION) {
            Description description = this.description;
            if (description != null) {
                return SubscriptionInfo.valueOf(description.getText());
            }
        }
        return null;
    }

    /**
     * Parses the description with Survey.valueOf for the six types BountyType.isSurveyType accepts
     * (SURVEY, MCQ, SCORE, CHECKLIST, FUNDING, LOTTERY). getTypeAsEnum gives NONE for a missing
     * type, so the first line also works on a bounty without a type and the result is null.
     */
    @Exclude
    public Survey getAsSurvey() {
        boolean surveyType = getTypeAsEnum().isSurveyType();
        Survey survey = null;
        if (surveyType) {
            Description description = this.description;
            if (description != null) {
                survey = Survey.valueOf(description.getText());
            }
        }
        return survey;
    }

    @Override
    public Attachments getAttachments() {
        return attachments;
    }

    @Override
    public User getAuthor() {
        return author;
    }

    @Override
    public Badges getBadges() {
        return badges;
    }

    public Map<String, BountyCategory> getBountyCategories() {
        return bountyCategories;
    }

    public BroadcastInfo getBroadcastInfo() {
        return broadcastInfo;
    }

    /**
     * Looks up a claim by its map key; null when there are no snippets, no claims map, an empty
     * map or no entry under that key.
     */
    @Exclude
    public ClaimSnippet getClaim(@NonNull String key) {
        Snippets snippets = this.snippets;
        if (snippets != null && snippets.getClaims() != null && !this.snippets.getClaims().isEmpty()) {
            return this.snippets.getClaims().get(key);
        }
        return null;
    }

    public ContestInfo getContestInfo() {
        return contestInfo;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public User getCreator() {
        return creator;
    }

    public String getCreatorUpdatedAtSortKey() {
        return creatorUpdatedAtSortKey;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * Reads the text field of Description directly; null both when there is no description and
     * when the description has no text.
     */
    @Exclude
    public String getDescriptionText() {
        Description description = this.description;
        return description != null ? description.text : null;
    }

    public Distribution getDistribution() {
        return distribution;
    }

    @Override
    public Long getEditedAt() {
        return editedAt;
    }

    /**
     * An explicit allowedResponseCount in terms wins, including 0. Otherwise the two
     * recommendation types allow one response and every other type is unlimited, expressed as
     * Integer.MAX_VALUE; a QUESTION with no terms gives 2147483647, a TALENT_RECOMMENDATION with
     * no terms gives 1.
     */
    @Exclude
    public int getEffectiveAllowedResponseCount() {
        Terms terms = this.terms;
        Integer allowedResponseCount;
        if (terms != null) {
            allowedResponseCount = terms.getAllowedResponseCount();
        } else {
            allowedResponseCount = null;
        }
        if (allowedResponseCount != null) {
            return allowedResponseCount;
        }
        switch (getTypeAsEnum()) {
            case TALENT_RECOMMENDATION:
            case REALESTATE_RECOMMENDATION:
                return 1;
            default:
                return Integer.MAX_VALUE;
        }
    }

    /**
     * Only a FUNDING bounty that has terms has a goal: terms.goalReward when set, else the
     * bounty's own reward. A FUNDING bounty without terms returns null even if it has a reward,
     * and every other type returns null.
     */
    @Exclude
    public Reward getEffectiveFundingGoal() {
        if (getTypeAsEnum() == BountyType.FUNDING) {
            Terms terms = this.terms;
            if (terms != null) {
                return terms.goalReward != null ? this.terms.goalReward : reward;
            }
        }
        return null;
    }

    /**
     * Delegates to Lists.ListDef.getEffectiveListId with the raw list id, the list code and the
     * parsed type; setListDef is what keeps the first two consistent.
     */
    @Exclude
    public String getEffectiveListId() {
        return Lists.ListDef.getEffectiveListId(listId, listCode, getTypeAsEnum());
    }

    /**
     * terms.minReward for a FUNDING bounty with terms; unlike getEffectiveFundingGoal there is no
     * fallback to the bounty's reward.
     */
    @Exclude
    public Reward getEffectiveMinFundingGoal() {
        if (getTypeAsEnum() == BountyType.FUNDING) {
            Terms terms = this.terms;
            if (terms != null) {
                return terms.minReward;
            }
        }
        return null;
    }

    /**
     * Owner when set, else creator; asOriginForRebounty uses it as the author fallback.
     */
    @Exclude
    @NonNull
    public User getEffectiveOwner() {
        User owner = this.owner;
        return owner == null ? creator : owner;
    }

    /**
     * The response limit isResponseAllowed checks against. An explicit participantResponseCount in
     * terms wins; otherwise CHECKLIST, THREAD, TALENT_SEARCH and REALESTATE_CUSTOMER are unlimited
     * (Integer.MAX_VALUE) and every other type allows 1. A QUESTION with no terms and one outbound
     * response is at 1 of 1, and 1 < 1 is false, so no further response is allowed.
     */
    @Exclude
    public int getEffectiveParticipantResponseCount() {
        Terms terms = this.terms;
        Integer participantResponseCount;
        if (terms != null) {
            participantResponseCount = terms.getParticipantResponseCount();
        } else {
            participantResponseCount = null;
        }
        if (participantResponseCount != null) {
            return participantResponseCount;
        }
        switch (getTypeAsEnum()) {
            case CHECKLIST:
            case THREAD:
            case TALENT_SEARCH:
            case REALESTATE_CUSTOMER:
                return Integer.MAX_VALUE;
            default:
                return 1;
        }
    }

    /**
     * createdAt is boxed and passed to ObjectUtil.firstNonNull after postedAt, and the returned
     * Long is unboxed into the long result.
     */
    @Exclude
    public long getEffectivePostedAt() {
        return ObjectUtil.firstNonNull(postedAt, Long.valueOf(createdAt)).longValue();
    }

    /**
     * The rebounty type only takes effect while varTerms.hopsToLive is above 0; with no varTerms
     * or no hops left the answer is NONE. Otherwise it is getRebountyTypeAsEnum, so a
     * TALENT_SEARCH with hopsToLive 2 and no terms.rebountyType gives DISTRIBUTION.
     */
    @Exclude
    public RebountyType getEffectiveRebountyTypeAsEnum() {
        VarTerms varTerms = this.varTerms;
        if (varTerms != null && varTerms.hopsToLive > 0) {
            return getRebountyTypeAsEnum();
        }
        return RebountyType.NONE;
    }

    /**
     * responseKey when set, else the bounty id; null only when both are null.
     */
    @Exclude
    public String getEffectiveResponseKey() {
        String responseKey = this.responseKey;
        return responseKey == null ? id : responseKey;
    }

    /**
     * A missing mode reads as VisibilityMode.DEFAULT, so callers never get null here.
     */
    @Exclude
    public VisibilityMode getEffectiveResponseVisibilityMode() {
        VisibilityMode responseVisibilityMode = this.responseVisibilityMode;
        return responseVisibilityMode == null ? VisibilityMode.DEFAULT : responseVisibilityMode;
    }

    /**
     * For HasAttachments the entity id comes from AttachmentIdUtil.firstAttachmentId, not from the
     * bounty id; getLevel1Id is the method that returns the id.
     */
    @Override
    public String getEntityId() {
        return AttachmentIdUtil.firstAttachmentId(this);
    }

    /**
     * Fixed to BOUNTY for every instance, whatever its type field says.
     */
    @Override
    @Exclude
    public EntityType getEntityType() {
        return EntityType.BOUNTY;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public Long getFavoritedAt() {
        return favoritedAt;
    }

    /**
     * Returns shortId only when it is non-empty, so an empty string and null both give null.
     */
    @Exclude
    public String getFriendlyId() {
        if (!StringUtils.isEmpty(shortId)) {
            return shortId;
        }
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public IdentityMode getIdentityMode() {
        return identityMode;
    }

    public String getIntent() {
        return intent;
    }

    @Exclude
    public IntentType getIntentTypeAsEnum() {
        return IntentType.asEnum(intent);
    }

    public Interactions getInteractions() {
        return interactions;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    // Reward this bounty keeps: for a rebounty, its distribution reward or what is left of the origin reward
    @Exclude
    public Reward getKeptReward() {
        // A bounty with an originBounty is a rebounty; for such a bounty the kept part is derived
        // from the origin's reward rather than its own.
        if (isRebounty()) {
            // A distribution rebounty keeps the reward of the first DISTRIBUTION promise in terms,
            // or null when there are no terms or no such promise.
            if (isDistroRebounty()) {
                Terms terms = this.terms;
                return terms != null ? terms.getDistributionReward() : null;
            }
            if (originBounty.reward == null) {
                // With no origin reward, the kept amount is the negated own reward, e.g. reward 7
                // keeps -7; with no reward either, it is none.
                return reward != null ? reward.negate() : null;
            }
            // Otherwise subtract is called on the origin's reward with this bounty's reward as the
            // argument; with origin 10 and own reward 7 that is subtract on 10 with 7.
            return originBounty.reward.subtract(reward);
        }
        // A bounty that is not a rebounty keeps its whole reward.
        return getReward();
    }

    /**
     * The first level id is simply the bounty id.
     */
    @Override
    @Exclude
    public String getLevel1Id() {
        return id;
    }

    /**
     * Bounties have no second level, so this is always null.
     */
    @Override
    @Exclude
    public String getLevel2Id() {
        return null;
    }

    public Long getLikedAt() {
        return likedAt;
    }

    public String getListCode() {
        return listCode;
    }

    public String getListCreatedAtSortKey() {
        return listCreatedAtSortKey;
    }

    public String getListDiscussedSortKey() {
        return listDiscussedSortKey;
    }

    public String getListId() {
        return listId;
    }

    public String getListPopularitySortKey() {
        return listPopularitySortKey;
    }

    public LatLng getLocationGeo() {
        return locationGeo;
    }

    public MatchInfo getMatchInfo() {
        return matchInfo;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * Scans the outbound responses and returns the first whose isCreatedByMe accepts the given
     * user, in the map's iteration order; null when nothing matches or the map is missing.
     */
    @Exclude
    public BountyResponse getMyResponse(User user) {
        if (getOutboundResponses() == null) {
            return null;
        }
        for (BountyResponse response : getOutboundResponses().values()) {
            if (response.isCreatedByMe(user)) {
                return response;
            }
        }
        return null;
    }

    public User getMyself() {
        return myself;
    }

    public User getOnBehalfOf() {
        return onBehalfOf;
    }

    public Order getOrder() {
        return order;
    }

    public String getOrderInParentSortKey() {
        return orderInParentSortKey;
    }

    public OriginBounty getOriginBounty() {
        return originBounty;
    }

    /**
     * Null for a bounty that is not a rebounty, and also for a rebounty whose origin carries no
     * reward.
     */
    @Exclude
    public Reward getOriginReward() {
        OriginBounty originBounty = this.originBounty;
        if (originBounty != null) {
            return originBounty.reward;
        }
        return null;
    }

    /**
     * Linear search for the response whose origin response id equals the argument, compared with
     * the null-tolerant StringUtils.equals. A null argument returns before the scan, so responses
     * without an origin id are never matched.
     */
    @Exclude
    public BountyResponse getOutboundResponseByResponseOriginId(String originResponseId) {
        if (originResponseId == null) {
            return null;
        }
        Map<String, BountyResponse> outboundResponses = this.outboundResponses;
        if (outboundResponses != null && !outboundResponses.isEmpty()) {
            for (Map.Entry<String, BountyResponse> entry : this.outboundResponses.entrySet()) {
                if (StringUtils.equals(originResponseId, entry.getValue().getOriginResponseId())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * 0 when the map is missing; isResponseAllowed compares this with
     * getEffectiveParticipantResponseCount.
     */
    @Exclude
    public int getOutboundResponseCount() {
        Map<String, BountyResponse> outboundResponses = this.outboundResponses;
        return outboundResponses != null ? outboundResponses.size() : 0;
    }

    public Map<String, BountyResponse> getOutboundResponses() {
        return outboundResponses;
    }

    public User getOwner() {
        return owner;
    }

    public ParentBounty getParentBounty() {
        return parentBounty;
    }

    @Override
    public Long getPinnedAt() {
        return pinnedAt;
    }

    public Long getPostAt() {
        return postAt;
    }

    public Long getPostedAt() {
        return postedAt;
    }

    public Map<String, Posting> getPostings() {
        return postings;
    }

    public Product getProduct() {
        return product;
    }

    public Rating getRating() {
        return rating;
    }

    public Rebounties getRebounties() {
        return rebounties;
    }

    /**
     * 0 when there is no Rebounties holder or its map is null.
     */
    @Exclude
    public int getRebountiesCount() {
        Rebounties rebounties = this.rebounties;
        return rebounties != null && rebounties.map != null ? this.rebounties.map.size() : 0;
    }

    /**
     * A non-null terms.rebountyType wins and is parsed as is, so an empty string gives NONE and an
     * unknown value UNKNOWN. Only a null value falls back to the type's default, which is
     * DISTRIBUTION for TALENT_SEARCH and REALESTATE_CUSTOMER and NONE for the rest; unlike
     * getEffectiveRebountyTypeAsEnum it ignores hopsToLive.
     */
    @Exclude
    public RebountyType getRebountyTypeAsEnum() {
        Terms terms = this.terms;
        if (terms != null && terms.rebountyType != null) {
            return this.terms.getRebountyTypeAsEnum();
        }
        return getTypeAsEnum().getDefaultRebountyTypeAsEnum();
    }

    /**
     * Returns PARTICIPANT without reading terms; the stored receiver is parsed by
     * Terms.getReceiverAsEnum.
     */
    @Exclude
    public Terms.RewardReceiver getReceiver() {
        return Terms.RewardReceiver.PARTICIPANT;
    }

    public IdentityMode getReplyIdentityMode() {
        return replyIdentityMode;
    }

    public String getResponseKey() {
        return responseKey;
    }

    public VisibilityMode getResponseVisibilityMode() {
        return responseVisibilityMode;
    }

    public Reward getReward() {
        return reward;
    }

    public RootBounty getRootBounty() {
        return rootBounty;
    }

    public String getShortId() {
        return shortId;
    }

    public Snippets getSnippets() {
        return snippets;
    }

    public String getState() {
        return state;
    }

    @Exclude
    public BountyState getStateAsEnum() {
        return BountyState.asEnum(state);
    }

    public BountyStats getStats() {
        return stats;
    }

    public String getStreamCreatedAtSortKey() {
        return streamCreatedAtSortKey;
    }

    public String getStreamDiscussedSortKey() {
        return streamDiscussedSortKey;
    }

    public String getStreamPopularitySortKey() {
        return streamPopularitySortKey;
    }

    public Summary getSummary() {
        return summary;
    }

    /**
     * Collects getChoice from every outbound response of type CHOICE, in the map's iteration
     * order. The list is never null and is empty when there are no responses; a CHOICE response
     * without a choice adds a null entry.
     */
    @Exclude
    @NonNull
    public List<String> getSurveyChoices() {
        List<String> list = new ArrayList<>();
        Map<String, BountyResponse> outboundResponses = this.outboundResponses;
        if (outboundResponses != null) {
            for (BountyResponse response : outboundResponses.values()) {
                if (response.getTypeAsEnum() == BountyResponse.ResponseType.CHOICE) {
                    list.add(response.getChoice());
                }
            }
        }
        return list;
    }

    /**
     * 0 when there is no summary or no survey result; otherwise the result's own total.
     */
    @Exclude
    public int getSurveyTotalCount() {
        Summary summary = this.summary;
        return summary != null && summary.getSurveyResult() != null ? this.summary.getSurveyResult().getTotalCount() : 0;
    }

    public Tags getTags() {
        return tags;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public Terms getTerms() {
        return terms;
    }

    public Long getTimeLimit() {
        return timeLimit;
    }

    public String getTitle() {
        return title;
    }

    public AddressedTo getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    /**
     * Parses on each call; see BountyType.asEnum for the NONE, UNKNOWN and alias rules.
     */
    @Exclude
    public BountyType getTypeAsEnum() {
        return BountyType.asEnum(type);
    }

    public String getTypeCreatedAtSortKey() {
        return typeCreatedAtSortKey;
    }

    public String getTypeDiscussedSortKey() {
        return typeDiscussedSortKey;
    }

    public String getTypePopularitySortKey() {
        return typePopularitySortKey;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public VarTerms getVarTerms() {
        return varTerms;
    }

    public String getVisibility() {
        return visibility;
    }

    @Exclude
    public Visibility getVisibilityAsEnum() {
        return Visibility.asEnum(visibility);
    }

    public Work getWork() {
        return work;
    }

    /**
     * False when the bounty has no badges at all.
     */
    @Exclude
    public boolean hasBadge(Badges.BadgeType type) {
        Badges badges = this.badges;
        return badges != null && badges.hasBadge(type);
    }

    /**
     * True when the stats report at least one rebounty; no stats means false.
     */
    @Exclude
    public boolean hasNewRebountyCount() {
        BountyStats stats = this.stats;
        return stats != null && stats.getRebounties() > 0;
    }

    /**
     * True when the stats report any talking or any reach; no stats means false.
     */
    @Exclude
    public boolean hasNewTalkAndReach() {
        BountyStats stats = this.stats;
        return stats != null && (stats.getTalking() > 0 || this.stats.getReach() > 0);
    }

    /**
     * A reward counts only when it is present and Reward.isEmpty says it is not empty.
     */
    @Exclude
    public boolean hasReward() {
        Reward reward = this.reward;
        return reward != null && !reward.isEmpty();
    }

    /**
     * BountyStats.isValid counts only talking, reach, rebounties and comments, so a bounty whose
     * only activity is likes or shares reports no stats.
     */
    @Exclude
    public boolean hasStats() {
        return getStats() != null && getStats().isValid();
    }


    /**
     * Mixes the same fields as equals in the same order, using the Lombok scheme: start at 1, then
     * for each field multiply by 59 and add its hash, or 43 for null. The fields are mutable, so a
     * bounty used as a HashMap key or set member must not change while it is stored there.
     */
    @Override
    public int hashCode()
    {
        final long $id = this.getCreatedAt();
        int result = 1;
        // The long createdAt is folded to 32 bits as (int)(v ^ (v >>> 32)); for 4294967297 the
        // shifted value is 1, the XOR is 4294967296, and its low 32 bits give 0.
        result = result * 59 + (int) ($id ^ ($id >>> 32));
        final Object $updatedAt = this.getUpdatedAt();
        result = result * 59 + ($updatedAt == null ? 43 : $updatedAt.hashCode());
        final Object $expiresAt = this.getExpiresAt();
        result = result * 59 + ($expiresAt == null ? 43 : $expiresAt.hashCode());
        final Object $editedAt = this.getEditedAt();
        result = result * 59 + ($editedAt == null ? 43 : $editedAt.hashCode());
        final Object $activateAt = this.getActivateAt();
        result = result * 59 + ($activateAt == null ? 43 : $activateAt.hashCode());
        final Object $postAt = this.getPostAt();
        result = result * 59 + ($postAt == null ? 43 : $postAt.hashCode());
        final Object $postedAt = this.getPostedAt();
        result = result * 59 + ($postedAt == null ? 43 : $postedAt.hashCode());
        final Object $pinnedAt = this.getPinnedAt();
        result = result * 59 + ($pinnedAt == null ? 43 : $pinnedAt.hashCode());
        final Object $favoritedAt = this.getFavoritedAt();
        result = result * 59 + ($favoritedAt == null ? 43 : $favoritedAt.hashCode());
        final Object $likedAt = this.getLikedAt();
        result = result * 59 + ($likedAt == null ? 43 : $likedAt.hashCode());
        final Object $timeLimit = this.getTimeLimit();
        result = result * 59 + ($timeLimit == null ? 43 : $timeLimit.hashCode());
        final Object $id2 = this.getId();
        result = result * 59 + ($id2 == null ? 43 : $id2.hashCode());
        final Object $shortId2 = this.getShortId();
        result = result * 59 + ($shortId2 == null ? 43 : $shortId2.hashCode());
        final Object $myself = this.getMyself();
        result = result * 59 + ($myself == null ? 43 : $myself.hashCode());
        final Object $owner = this.getOwner();
        result = result * 59 + ($owner == null ? 43 : $owner.hashCode());
        final Object $creator = this.getCreator();
        result = result * 59 + ($creator == null ? 43 : $creator.hashCode());
        final Object $author = this.getAuthor();
        result = result * 59 + ($author == null ? 43 : $author.hashCode());
        final Object $onBehalfOf = this.getOnBehalfOf();
        result = result * 59 + ($onBehalfOf == null ? 43 : $onBehalfOf.hashCode());
        final Object $agentInfo = this.getAgentInfo();
        result = result * 59 + ($agentInfo == null ? 43 : $agentInfo.hashCode());
        final Object $identityMode = this.getIdentityMode();
        result = result * 59 + ($identityMode == null ? 43 : $identityMode.hashCode());
        final Object $replyIdentityMode = this.getReplyIdentityMode();
        result = result * 59 + ($replyIdentityMode == null ? 43 : $replyIdentityMode.hashCode());
        final Object $to = this.getTo();
        result = result * 59 + ($to == null ? 43 : $to.hashCode());
        final Object $parentBounty = this.getParentBounty();
        result = result * 59 + ($parentBounty == null ? 43 : $parentBounty.hashCode());
        final Object $originBounty = this.getOriginBounty();
        result = result * 59 + ($originBounty == null ? 43 : $originBounty.hashCode());
        final Object $rootBounty = this.getRootBounty();
        result = result * 59 + ($rootBounty == null ? 43 : $rootBounty.hashCode());
        final Object $title = this.getTitle();
        result = result * 59 + ($title == null ? 43 : $title.hashCode());
        final Object $description = this.getDescription();
        result = result * 59 + ($description == null ? 43 : $description.hashCode());
        final Object $reward = this.getReward();
        result = result * 59 + ($reward == null ? 43 : $reward.hashCode());
        final Object $terms = this.getTerms();
        result = result * 59 + ($terms == null ? 43 : $terms.hashCode());
        final Object $varTerms = this.getVarTerms();
        result = result * 59 + ($varTerms == null ? 43 : $varTerms.hashCode());
        final Object $targetUrl = this.getTargetUrl();
        result = result * 59 + ($targetUrl == null ? 43 : $targetUrl.hashCode());
        final Object $responseKey = this.getResponseKey();
        result = result * 59 + ($responseKey == null ? 43 : $responseKey.hashCode());
        final Object $metaInfo = this.getMetaInfo();
        result = result * 59 + ($metaInfo == null ? 43 : $metaInfo.hashCode());
        final Object $type = this.getType();
        result = result * 59 + ($type == null ? 43 : $type.hashCode());
        final Object $intent = this.getIntent();
        result = result * 59 + ($intent == null ? 43 : $intent.hashCode());
        final Object $state = this.getState();
        result = result * 59 + ($state == null ? 43 : $state.hashCode());
        final Object $distribution = this.getDistribution();
        result = result * 59 + ($distribution == null ? 43 : $distribution.hashCode());
        final Object $postings = this.getPostings();
        result = result * 59 + ($postings == null ? 43 : $postings.hashCode());
        final Object $rebounties = this.getRebounties();
        result = result * 59 + ($rebounties == null ? 43 : $rebounties.hashCode());
        final Object $work = this.getWork();
        result = result * 59 + ($work == null ? 43 : $work.hashCode());
        final Object $summary = this.getSummary();
        result = result * 59 + ($summary == null ? 43 : $summary.hashCode());
        final Object $interactions = this.getInteractions();
        result = result * 59 + ($interactions == null ? 43 : $interactions.hashCode());
        final Object $stats = this.getStats();
        result = result * 59 + ($stats == null ? 43 : $stats.hashCode());
        final Object $snippets = this.getSnippets();
        result = result * 59 + ($snippets == null ? 43 : $snippets.hashCode());
        final Object $outboundResponses = this.getOutboundResponses();
        result = result * 59 + ($outboundResponses == null ? 43 : $outboundResponses.hashCode());
        final Object $responseVisibilityMode = this.getResponseVisibilityMode();
        result = result * 59 + ($responseVisibilityMode == null ? 43 : $responseVisibilityMode.hashCode());
        final Object $rating = this.getRating();
        result = result * 59 + ($rating == null ? 43 : $rating.hashCode());
        final Object $attachments = this.getAttachments();
        result = result * 59 + ($attachments == null ? 43 : $attachments.hashCode());
        final Object $broadcastInfo = this.getBroadcastInfo();
        result = result * 59 + ($broadcastInfo == null ? 43 : $broadcastInfo.hashCode());
        final Object $badges = this.getBadges();
        result = result * 59 + ($badges == null ? 43 : $badges.hashCode());
        final Object $product = this.getProduct();
        result = result * 59 + ($product == null ? 43 : $product.hashCode());
        final Object $order = this.getOrder();
        result = result * 59 + ($order == null ? 43 : $order.hashCode());
        final Object $listId = this.getListId();
        result = result * 59 + ($listId == null ? 43 : $listId.hashCode());
        final Object $listCode = this.getListCode();
        result = result * 59 + ($listCode == null ? 43 : $listCode.hashCode());
        final Object $locationGeo = this.getLocationGeo();
        result = result * 59 + ($locationGeo == null ? 43 : $locationGeo.hashCode());
        final Object $visibility = this.getVisibility();
        result = result * 59 + ($visibility == null ? 43 : $visibility.hashCode());
        final Object $bountyCategories = this.getBountyCategories();
        result = result * 59 + ($bountyCategories == null ? 43 : $bountyCategories.hashCode());
        final Object $jobInfo = this.getJobInfo();
        result = result * 59 + ($jobInfo == null ? 43 : $jobInfo.hashCode());
        final Object $matchInfo = this.getMatchInfo();
        result = result * 59 + ($matchInfo == null ? 43 : $matchInfo.hashCode());
        final Object $tags = this.getTags();
        result = result * 59 + ($tags == null ? 43 : $tags.hashCode());
        final Object $contestInfo = this.getContestInfo();
        result = result * 59 + ($contestInfo == null ? 43 : $contestInfo.hashCode());
        final Object $orderInParentSortKey = this.getOrderInParentSortKey();
        result = result * 59 + ($orderInParentSortKey == null ? 43 : $orderInParentSortKey.hashCode());
        final Object $creatorUpdatedAtSortKey = this.getCreatorUpdatedAtSortKey();
        result = result * 59 + ($creatorUpdatedAtSortKey == null ? 43 : $creatorUpdatedAtSortKey.hashCode());
        final Object $typeCreatedAtSortKey = this.getTypeCreatedAtSortKey();
        result = result * 59 + ($typeCreatedAtSortKey == null ? 43 : $typeCreatedAtSortKey.hashCode());
        final Object $typePopularitySortKey = this.getTypePopularitySortKey();
        result = result * 59 + ($typePopularitySortKey == null ? 43 : $typePopularitySortKey.hashCode());
        final Object $typeDiscussedSortKey = this.getTypeDiscussedSortKey();
        result = result * 59 + ($typeDiscussedSortKey == null ? 43 : $typeDiscussedSortKey.hashCode());
        final Object $listCreatedAtSortKey = this.getListCreatedAtSortKey();
        result = result * 59 + ($listCreatedAtSortKey == null ? 43 : $listCreatedAtSortKey.hashCode());
        final Object $listPopularitySortKey = this.getListPopularitySortKey();
        result = result * 59 + ($listPopularitySortKey == null ? 43 : $listPopularitySortKey.hashCode());
        final Object $listDiscussedSortKey = this.getListDiscussedSortKey();
        result = result * 59 + ($listDiscussedSortKey == null ? 43 : $listDiscussedSortKey.hashCode());
        final Object $streamCreatedAtSortKey = this.getStreamCreatedAtSortKey();
        result = result * 59 + ($streamCreatedAtSortKey == null ? 43 : $streamCreatedAtSortKey.hashCode());
        final Object $streamPopularitySortKey = this.getStreamPopularitySortKey();
        result = result * 59 + ($streamPopularitySortKey == null ? 43 : $streamPopularitySortKey.hashCode());
        final Object $streamDiscussedSortKey = this.getStreamDiscussedSortKey();
        result = result * 59 + ($streamDiscussedSortKey == null ? 43 : $streamDiscussedSortKey.hashCode());
        return result;
    }


    /**
     * Auto close is on by default: only an explicit false in terms.autoClose turns it off, while
     * missing terms or a null flag give true.
     */
    @Exclude
    public boolean isAutoClose()
    {
        return terms == null || terms.getAutoClose() == null || terms.getAutoClose();
    }


    /**
     * TALENT_SEARCH is claimable once it has any outbound response or has been rebountied by me;
     * TALENT_RECOMMENDATION needs a non-empty reward and an applicant answer of INTERESTED; every
     * other type needs my work in WORKING status or a rebounty by me.
     */
    @Exclude
    public boolean isClaimableByMe()
    {
        switch (getTypeAsEnum())
        {
            case TALENT_SEARCH:
                return (getOutboundResponses() != null && !getOutboundResponses().isEmpty()) || isRebountiedByMe();
            case TALENT_RECOMMENDATION:
                return hasReward() && getApplicantResponse() == BountyResponse.Recommendation.ApplicantResponse.INTERESTED;
            default:
                return isWorkedByMe() || isRebountiedByMe();
        }
    }


    /**
     * Comments stay open in the active states (ACTIVE, PAUSED, SEALED) and the closed ones
     * (CLOSED, EXPIRED, ARCHIVED); the draft states, DELETED and UNKNOWN refuse them.
     */
    @Exclude
    public boolean isCommentingAllowed()
    {
        final BountyState state = getStateAsEnum();
        return state.isActive() || state.isClosed();
    }


    /**
     * Uses getRebountyTypeAsEnum, not the effective type, so it stays true after hopsToLive runs
     * out.
     */
    @Exclude
    public boolean isDistroRebounty()
    {
        return isRebounty() && getRebountyTypeAsEnum() == RebountyType.DISTRIBUTION;
    }


    /**
     * A stored EXPIRED state is always expired. Otherwise expiresAt is checked through
     * DateUtil.isExpired, but only for ACTIVE, PAUSED and SEALED bounties, so a draft or closed
     * bounty past its time is not reported as expired.
     */
    @Exclude
    public boolean isExpired()
    {
        return getStateAsEnum() == BountyState.EXPIRED || (shouldCheckForExpiry() && DateUtil.isExpired(getExpiresAt()));
    }


    /**
     * A stored 0 counts as not favourite, the same as null.
     */
    @Override
    @Exclude
    public boolean isFavorite()
    {
        return favoritedAt != null && favoritedAt > 0;
    }


    /**
     * False when there is no metaInfo; setIncomplete creates it.
     */
    @Exclude
    public boolean isIncomplete()
    {
        return metaInfo != null && metaInfo.incomplete;
    }


    /**
     * False when no Interactions holder exists yet.
     */
    @Exclude
    public boolean isInteraction(@NonNull final Interaction interaction)
    {
        return interactions != null && interactions.isInteraction(interaction);
    }


    /**
     * A stored 0 counts as not liked, the same as null.
     */
    @Override
    @Exclude
    public boolean isLiked()
    {
        return likedAt != null && likedAt > 0;
    }


    /**
     * False when there is no metaInfo; setOutbound creates it.
     */
    @Exclude
    public boolean isOutbound()
    {
        return metaInfo != null && metaInfo.outbound;
    }


    /**
     * True once the snippets hold at least one received payment.
     */
    @Exclude
    public boolean isPaymentReceived()
    {
        return getSnippets() != null && getSnippets().isPaymentReceived();
    }


    @Exclude
    public boolean isPosted()
    {
        return postings != null && !postings.isEmpty();
    }


    /**
     * Asks the product's private listing info; false without a product or without listing info.
     * isPrivatelyListed below reads the same object.
     */
    @Exclude
    public boolean isPrivatelyDelisted()
    {
        return product != null && product.privateListingInfo != null && product.privateListingInfo.isDelisted();
    }


    @Exclude
    public boolean isPrivatelyListed()
    {
        return product != null && product.privateListingInfo != null && product.privateListingInfo.isListed();
    }


    /**
     * Rebounties only count as mine when metaInfo marks this bounty as outbound; an entry in the
     * rebounties map alone is not enough.
     */
    @Exclude
    public boolean isRebountiedByMe()
    {
        return isOutbound() && rebounties != null && rebounties.hasRebounties();
    }


    /**
     * The presence of originBounty is the only test.
     */
    @Exclude
    public boolean isRebounty()
    {
        return originBounty != null;
    }


    /**
     * Needs the exact state ACTIVE (PAUSED and SEALED do not qualify), no expiry, and fewer
     * outbound responses than getEffectiveParticipantResponseCount allows.
     */
    @Exclude
    public boolean isResponseAllowed()
    {
        return getStateAsEnum() == BountyState.ACTIVE && !isExpired() && getOutboundResponseCount() < getEffectiveParticipantResponseCount();
    }


    /**
     * True as soon as any outbound response carries a recommendation that reports a sent resume;
     * false for a missing or empty map.
     */
    @Exclude
    public boolean isResumeSent()
    {
        if (outboundResponses != null && !outboundResponses.isEmpty())
            for (final BountyResponse outboundResponse : outboundResponses.values())
                if (outboundResponse.getRecommendation() != null && outboundResponse.getRecommendation().isResumeSent())
                    return true;
        return false;
    }


    /**
     * Compares postAt with the device clock, so the answer changes over time without any field
     * changing; a past or missing postAt gives false.
     */
    public boolean isScheduled()
    {
        return postAt != null && postAt > System.currentTimeMillis();
    }


    /**
     * CLASSIFIED, JOB and PRODUCT bounties count as stored in Firebase only when metaInfo marks
     * them outbound; every other type always counts.
     */
    @Exclude
    public boolean isStoredInFirebase()
    {
        switch (getTypeAsEnum())
        {
            case CLASSIFIED:
            case JOB:
            case PRODUCT:
                return isOutbound();
            default:
                return true;
        }
    }


    /**
     * Needs a parent reference that carries an id; a parent with a null id does not make this a
     * sub-bounty.
     */
    @Exclude
    public boolean isSubBounty()
    {
        return parentBounty != null && parentBounty.getId() != null;
    }


    /**
     * False when there are no stats.
     */
    @Exclude
    public boolean isSuccessMessageAdded()
    {
        return stats != null && stats.isSuccessMessageAdded();
    }


    /**
     * A survey can be answered only on a bounty that is not outbound, not expired, not in a draft
     * state (NONE, DRAFT, PENDING, REJECTED, RETRACTED), not closed (CLOSED, EXPIRED, ARCHIVED),
     * not yet answered and not completed. The checks run left to right and stop at the first one
     * that fails.
     */
    @Exclude
    public boolean isSurveyAnswerable()
    {
        return !isOutbound() && !isExpired() && !getStateAsEnum().isDraft() && !getStateAsEnum().isClosed() && !isSurveyAnswered() && !isSurveyCompleted();
    }


    /**
     * For CHECKLIST this is always false; for every other type any CHOICE response among the
     * outbound responses counts as an answer.
     */
    @Exclude
    public boolean isSurveyAnswered()
    {
        if (getTypeAsEnum() == BountyType.CHECKLIST) return false;
        return !getSurveyChoices().isEmpty();
    }


    /**
     * CHECKLIST always gives false; other types need a summary with a survey result and a
     * progressState of COMPLETED.
     */
    @Exclude
    public boolean isSurveyCompleted()
    {
        if (getTypeAsEnum() == BountyType.CHECKLIST) return false;
        return summary != null && summary.getSurveyResult() != null && summary.getProgressStateAsEnum() == ProgressState.COMPLETED;
    }


    /**
     * A bounty is accepted when it has either a creator or a type string; only an object with
     * neither is rejected.
     */
    @Exclude
    public boolean isValid()
    {
        return creator != null || type != null;
    }


    /**
     * Only work in WORKING status counts; see Work.isWorkedOn.
     */
    @Exclude
    public boolean isWorkedByMe()
    {
        return work != null && work.isWorkedOn();
    }


    /**
     * Creates Work if it is missing, then marks it completed at the current device time through
     * Work.setSurveyCompleted.
     */
    @Exclude
    public void markSurveyCompleted()
    {
        if (work == null) work = new Work();
        work.setSurveyCompleted(System.currentTimeMillis());
    }


    /**
     * Does not create Interactions; with none present it returns false, the same answer as
     * clearing a flag that was already false.
     */
    @Exclude
    public boolean removeInteraction(@NonNull final Interaction interaction)
    {
        return interactions != null && interactions.editInteraction(interaction, false);
    }


    public void setActivateAt(final Long activateAt)
    {
        this.activateAt = activateAt;
    }


    public void setAgentInfo(final AgentInfo agentInfo)
    {
        this.agentInfo = agentInfo;
    }


    @Override
    public void setAttachments(final Attachments attachments)
    {
        this.attachments = attachments;
    }


    @Override
    public void setAuthor(final User author)
    {
        this.author = author;
    }


    @Override
    public void setBadges(final Badges badges)
    {
        this.badges = badges;
    }


    public void setBountyCategories(final Map<String, BountyCategory> bountyCategories)
    {
        this.bountyCategories = bountyCategories;
    }


    public void setBroadcastInfo(final BroadcastInfo broadcastInfo)
    {
        this.broadcastInfo = broadcastInfo;
    }


    public void setContestInfo(final ContestInfo contestInfo)
    {
        this.contestInfo = contestInfo;
    }


    public void setCreatedAt(final long createdAt)
    {
        this.createdAt = createdAt;
    }


    @Override
    public void setCreator(final User creator)
    {
        this.creator = creator;
    }


    public void setCreatorUpdatedAtSortKey(final String creatorUpdatedAtSortKey)
    {
        this.creatorUpdatedAtSortKey = creatorUpdatedAtSortKey;
    }


    public void setDescription(final Description description)
    {
        this.description = description;
    }


    public void setDistribution(final Distribution distribution)
    {
        this.distribution = distribution;
    }


    @Override
    public void setEditedAt(final Long editedAt)
    {
        this.editedAt = editedAt;
    }


    public void setExpiresAt(final Long expiresAt)
    {
        this.expiresAt = expiresAt;
    }


    /**
     * Stamps favoritedAt with the device clock, which makes isFavorite true; setFavoritedAt(null)
     * or 0 clears it.
     */
    @Override
    @Exclude
    public void setFavorite()
    {
        this.favoritedAt = System.currentTimeMillis();
    }


    public void setFavoritedAt(final Long favoritedAt)
    {
        this.favoritedAt = favoritedAt;
    }


    @Override
    public void setId(final String id)
    {
        this.id = id;
    }


    @Override
    public void setIdentityMode(final IdentityMode identityMode)
    {
        this.identityMode = identityMode;
    }


    /**
     * Creates metaInfo on first use so the flag can be set on a bounty that has none.
     */
    @Exclude
    public void setIncomplete(boolean value)
    {
        if (metaInfo == null) metaInfo = new MetaInfo();
        metaInfo.incomplete = value;
    }


    public void setIntent(final String intent)
    {
        this.intent = intent;
    }


    public void setInteractions(final Interactions interactions)
    {
        this.interactions = interactions;
    }


    public void setJobInfo(final JobInfo jobInfo)
    {
        this.jobInfo = jobInfo;
    }


    /**
     * Stamps likedAt with the device clock, which makes isLiked true.
     */
    @Override
    @Exclude
    public void setLiked()
    {
        this.likedAt = System.currentTimeMillis();
    }


    public void setLikedAt(final Long likedAt)
    {
        this.likedAt = likedAt;
    }


    public void setListCode(final String listCode)
    {
        this.listCode = listCode;
    }


    public void setListCreatedAtSortKey(final String listCreatedAtSortKey)
    {
        this.listCreatedAtSortKey = listCreatedAtSortKey;
    }


    /**
     * Keeps listId and listCode consistent with a list definition. A null definition, or one of
     * type NONE or STREAM, clears both; CUSTOM sets listId to the definition's id and clears
     * listCode; any other type sets listId and the definition's effective code.
     */
    @Exclude
    public void setListDef(@Nullable final Lists.ListDef listDef)
    {
        if (listDef != null)
        {
            switch (listDef.getTypeAsEnum())
            {
                case CUSTOM:
                    listId = listDef.getId();
                    break;
                case NONE:
                case STREAM:
                    listId = null;
                    break;
                // Returns here so the shared listCode = null at the end does not wipe the code
                // just set.
                default:
                    listId = listDef.getId();
                    listCode = listDef.getEffectiveCode();
                    return;
            }
        }
        else listId = null;
        // Reached by the CUSTOM, NONE and STREAM cases and by a null definition.
        listCode = null;
    }


    public void setListDiscussedSortKey(final String listDiscussedSortKey)
    {
        this.listDiscussedSortKey = listDiscussedSortKey;
    }


    public void setListId(final String listId)
    {
        this.listId = listId;
    }


    public void setListPopularitySortKey(final String listPopularitySortKey)
    {
        this.listPopularitySortKey = listPopularitySortKey;
    }


    public void setLocationGeo(final LatLng locationGeo)
    {
        this.locationGeo = locationGeo;
    }


    public void setMatchInfo(final MatchInfo matchInfo)
    {
        this.matchInfo = matchInfo;
    }


    public void setMetaInfo(final MetaInfo metaInfo)
    {
        this.metaInfo = metaInfo;
    }


    public void setMyself(final User myself)
    {
        this.myself = myself;
    }


    public void setOnBehalfOf(final User onBehalfOf)
    {
        this.onBehalfOf = onBehalfOf;
    }


    public void setOrder(final Order order)
    {
        this.order = order;
    }


    public void setOrderInParentSortKey(final String orderInParentSortKey)
    {
        this.orderInParentSortKey = orderInParentSortKey;
    }

    public void setOriginBounty(final OriginBounty originBounty) {
        this.originBounty = originBounty;
    }

    /**
     * Creates metaInfo on first use so the flag can be set on a bounty that has none.
     */
    @Exclude
    public void setOutbound(final boolean outbound) {
        if (metaInfo == null) {
            metaInfo = new MetaInfo();
        }
        metaInfo.outbound = outbound;
    }

    public void setOutboundResponses(final Map<String, BountyResponse> outboundResponses) {
        this.outboundResponses = outboundResponses;
    }

    public void setOwner(final User owner) {
        this.owner = owner;
    }

    public void setParentBounty(final ParentBounty parentBounty) {
        this.parentBounty = parentBounty;
    }

    @Override
    public void setPinnedAt(final Long pinnedAt) {
        this.pinnedAt = pinnedAt;
    }

    public void setPostAt(final Long postAt) {
        this.postAt = postAt;
    }

    public void setPostedAt(final Long postedAt) {
        this.postedAt = postedAt;
    }

    public void setPostings(final Map<String, Posting> postings) {
        this.postings = postings;
    }

    public void setProduct(final Product product) {
        this.product = product;
    }

    public void setRating(final Rating rating) {
        this.rating = rating;
    }

    public void setRebounties(final Rebounties rebounties) {
        this.rebounties = rebounties;
    }

    public void setReplyIdentityMode(final IdentityMode replyIdentityMode) {
        this.replyIdentityMode = replyIdentityMode;
    }

    public void setResponseKey(final String responseKey) {
        this.responseKey = responseKey;
    }

    public void setResponseVisibilityMode(final VisibilityMode responseVisibilityMode) {
        this.responseVisibilityMode = responseVisibilityMode;
    }

    public void setReward(final Reward reward) {
        this.reward = reward;
    }

    public void setRootBounty(final RootBounty rootBounty) {
        this.rootBounty = rootBounty;
    }

    public void setShortId(final String shortId) {
        this.shortId = shortId;
    }

    public void setSnippets(final Snippets snippets) {
        this.snippets = snippets;
    }

    // Sets the sort key field named by the given key through reflection; failures are ignored.
    @Exclude
    public void setSortKey(final SortKey key, final String value) {
        try {
            // key.sortKeyName is the name of one of the nine private sort key fields, such as
            // typeCreatedAtSortKey, so the field is looked up on Bounty itself; setAccessible is
            // needed because it is private.
            final Field field = Bounty.class.getDeclaredField(key.sortKeyName);
            field.setAccessible(true);
            // Writes straight into the field, bypassing its setter.
            field.set(this, value);
        } catch (final NoSuchFieldException | IllegalAccessException e) {
        }
    }

    public void setState(final String state) {
        this.state = state;
    }

    public void setStats(final BountyStats stats) {
        this.stats = stats;
    }

    public void setStreamCreatedAtSortKey(final String streamCreatedAtSortKey) {
        this.streamCreatedAtSortKey = streamCreatedAtSortKey;
    }

    public void setStreamDiscussedSortKey(final String streamDiscussedSortKey) {
        this.streamDiscussedSortKey = streamDiscussedSortKey;
    }

    public void setStreamPopularitySortKey(final String streamPopularitySortKey) {
        this.streamPopularitySortKey = streamPopularitySortKey;
    }

    public void setSummary(final Summary summary) {
        this.summary = summary;
    }

    public void setTags(final Tags tags) {
        this.tags = tags;
    }

    public void setTargetUrl(final String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTerms(final Terms terms) {
        this.terms = terms;
    }

    public void setTimeLimit(final Long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setTo(final AddressedTo to) {
        this.to = to;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setTypeCreatedAtSortKey(final String typeCreatedAtSortKey) {
        this.typeCreatedAtSortKey = typeCreatedAtSortKey;
    }

    public void setTypeDiscussedSortKey(final String typeDiscussedSortKey) {
        this.typeDiscussedSortKey = typeDiscussedSortKey;
    }

    public void setTypePopularitySortKey(final String typePopularitySortKey) {
        this.typePopularitySortKey = typePopularitySortKey;
    }

    public void setUpdatedAt(final Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVarTerms(final VarTerms varTerms) {
        this.varTerms = varTerms;
    }

    public void setVisibility(final String visibility) {
        this.visibility = visibility;
    }

    public void setWork(final Work work) {
        this.work = work;
    }

    /**
     * Only ACTIVE, PAUSED and SEALED bounties have their expiresAt checked by isExpired.
     */
    @Exclude
    public boolean shouldCheckForExpiry() {
        final BountyState state = getStateAsEnum();
        return state.isActive();
    }

    /**
     * Lists the fields in a fixed order; nested objects render through their own toString, so the
     * output can be long.
     */
    @Override
    public String toString() {
        return "Bounty(id=" + this.getId() + ", shortId=" + this.getShortId() + ", myself=" + this.getMyself()
            + ", owner=" + this.getOwner() + ", creator=" + this.getCreator() + ", author=" + this.getAuthor()
            + ", onBehalfOf=" + this.getOnBehalfOf() + ", agentInfo=" + this.getAgentInfo() + ", identityMode="
            + this.getIdentityMode() + ", replyIdentityMode=" + this.getReplyIdentityMode()
            + ", to=" + this.getTo() + ", parentBounty=" + this.getParentBounty()
            + ", originBounty=" + this.getOriginBounty() + ", rootBounty=" + this.getRootBounty()
            + ", title=" + this.getTitle() + ", description=" + this.getDescription() + ", reward="
            + this.getReward()
            + ", terms=" + this.getTerms() + ", varTerms=" + this.getVarTerms()
            + ", targetUrl=" + this.getTargetUrl()
            + ", responseKey=" + this.getResponseKey() + ", metaInfo=" + this.getMetaInfo()
            + ", type=" + this.getType() + ", intent="
            + this.getIntent() + ", state=" + this.getState()
            + ", distribution=" + this.getDistribution() + ", postings=" + this.getPostings()
            + ", rebounties=" + this.getRebounties() + ", work=" + this.getWork() + ", summary="
            + this.getSummary() + ", interactions=" + this.getInteractions()
            + ", stats=" + this.getStats() + ", snippets=" + this.getSnippets()
            + ", outboundResponses=" + this.getOutboundResponses() + ", responseVisibilityMode="
            + this.getResponseVisibilityMode()
            + ", rating=" + this.getRating() + ", attachments=" + this.getAttachments()
            + ", broadcastInfo=" + this.getBroadcastInfo()
            + ", badges=" + this.getBadges() + ", product=" + this.getProduct()
            + ", order=" + this.getOrder()
            + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt()
            + ", expiresAt=" + this.getExpiresAt()
            + ", editedAt=" + this.getEditedAt() + ", activateAt=" + this.getActivateAt()
            + ", postAt=" + this.getPostAt()
            + ", postedAt=" + this.getPostedAt() + ", pinnedAt=" + this.getPinnedAt()
            + ", favoritedAt=" + this.getFavoritedAt()
            + ", likedAt=" + this.getLikedAt() + ", timeLimit=" + this.getTimeLimit()
            + ", listId=" + this.getListId()
            + ", listCode=" + this.getListCode() + ", locationGeo=" + this.getLocationGeo()
            + ", visibility=" + this.getVisibility()
            + ", bountyCategories=" + this.getBountyCategories() + ", jobInfo=" + this.getJobInfo()
            + ", matchInfo=" + this.getMatchInfo()
            + ", tags=" + this.getTags() + ", contestInfo=" + this.getContestInfo()
            + ", orderInParentSortKey=" + this.getOrderInParentSortKey()
            + ", creatorUpdatedAtSortKey=" + this.getCreatorUpdatedAtSortKey()
            + ", typeCreatedAtSortKey=" + this.getTypeCreatedAtSortKey()
            + ", typePopularitySortKey=" + this.getTypePopularitySortKey()
            + ", typeDiscussedSortKey=" + this.getTypeDiscussedSortKey()
            + ", listCreatedAtSortKey=" + this.getListCreatedAtSortKey()
            + ", listPopularitySortKey=" + this.getListPopularitySortKey()
            + ", listDiscussedSortKey=" + this.getListDiscussedSortKey()
            + ", streamCreatedAtSortKey=" + this.getStreamCreatedAtSortKey()
            + ", streamPopularitySortKey=" + this.getStreamPopularitySortKey()
            + ", streamDiscussedSortKey=" + this.getStreamDiscussedSortKey()
            + ")";
    }

    /**
     * Two visibility levels; asEnum treats both empty and unrecognised values as INTERNAL, so a
     * bounty is never reported GLOBAL by accident.
     */
    public enum Visibility {
        GLOBAL,
        INTERNAL;

        public static Visibility asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return Visibility.INTERNAL;
            }
            try {
                // Upper-casing with Locale.US keeps parsing independent of the device locale,
                // where a Turkish locale would turn "i" into a dotted capital that matches no
                // constant.
                return Visibility.valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                // ignore exception and default
            }
            return Visibility.INTERNAL;//default to INTERNAL
        }
    }

    /**
     * Empty gives NONE; a value that matches no constant gives UNKNOWN instead of an exception.
     */
    public enum IntentType {
        NONE,
        SAMPLE,
        UNKNOWN;

        public static IntentType asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return IntentType.NONE;
            }
            try {
                return IntentType.valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                return IntentType.UNKNOWN;
            }
        }
    }

    /**
     * Empty gives NONE and an unknown name UNKNOWN; Bounty.isDistroRebounty checks for
     * DISTRIBUTION.
     */
    public static enum RebountyType {
        NONE,
        DISTRIBUTION,
        INTERMEDIATION,
        UNKNOWN;

        public static RebountyType asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return RebountyType.NONE;
            }
            try {
                return RebountyType.valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                return RebountyType.UNKNOWN;
            }
        }

    }


    /**
     * Read by Summary.getProgressStateAsEnum; empty gives NONE, unknown gives UNKNOWN, and
     * Bounty.isSurveyCompleted looks for COMPLETED.
     */
    public enum ProgressState
    {
        NONE, IN_PROGRESS, COMPLETED, UNKNOWN;


        public static @NonNull ProgressState asEnum(final String id)
        {
            if (StringUtils.isEmpty(id)) return NONE;
            try
            {
                return valueOf(id.toUpperCase(Locale.US));
            }
            catch (Exception e)
            {
                return UNKNOWN;
            }
        }
    }

    /**
     * Activity counters of a bounty. Every counter is a primitive int, so missing stored values
     * read as 0; isValid and hasShares summarise them.
     */
    public static class BountyStats {

        private int pendingChats;

        private int talking;
        private int reach;
        private int rebounties;
        private int subBounties;
        private int sharesSent;
        private int sharesRecv;
        private int participantCount;
        private int responseCount;
        private int commentCount;
        private int likesCount;
        private int inviteeCount;

        /**
         * Primitive boolean, read by Bounty.isSuccessMessageAdded.
         */
        private boolean successMessageAdded;

        protected boolean canEqual(final Object other) {
            return other instanceof BountyStats;
        }

        /**
         * Compares every counter and the flag; all are primitives, so there is no null handling.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof BountyStats)) {
                return false;
            }
            final BountyStats other = (BountyStats) o;
            if (!other.canEqual(this)) {
                return false;
            }
            if (getPendingChats() != other.getPendingChats()) {
                return false;
            }
            if (getTalking() != other.getTalking()) {
                return false;
            }
            if (getReach() != other.getReach()) {
                return false;
            }
            if (getRebounties() != other.getRebounties()) {
                return false;
            }
            if (getSubBounties() != other.getSubBounties()) {
                return false;
            }
            if (getSharesSent() != other.getSharesSent()) {
                return false;
            }
            if (getSharesRecv() != other.getSharesRecv()) {
                return false;
            }
            if (getParticipantCount() != other.getParticipantCount()) {
                return false;
            }
            if (getResponseCount() != other.getResponseCount()) {
                return false;
            }
            if (getCommentCount() != other.getCommentCount()) {
                return false;
            }
            if (getLikesCount() != other.getLikesCount()) {
                return false;
            }
            if (getInviteeCount() != other.getInviteeCount()) {
                return false;
            }
            return isSuccessMessageAdded() == other.isSuccessMessageAdded();
        }

        public int getCommentCount() {
            return commentCount;
        }

        public int getInviteeCount() {
            return inviteeCount;
        }

        public int getLikesCount() {
            return likesCount;
        }

        public int getParticipantCount() {
            return participantCount;
        }

        public int getPendingChats() {
            return pendingChats;
        }

        public int getReach() {
            return reach;
        }

        public int getRebounties() {
            return rebounties;
        }

        public int getResponseCount() {
            return responseCount;
        }

        public int getSharesRecv() {
            return sharesRecv;
        }

        public int getSharesSent() {
            return sharesSent;
        }

        public int getSubBounties() {
            return subBounties;
        }

        public int getTalking() {
            return talking;
        }

        /**
         * True when shares were either sent or received.
         */
        @Exclude
        public boolean hasShares() {
            return sharesSent > 0 || sharesRecv > 0;
        }

        /**
         * Same 59-multiplier scheme as the other classes: the ints are added directly and the
         * boolean adds 79 for true or 97 for false.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = result * 59 + getPendingChats();
            result = result * 59 + getTalking();
            result = result * 59 + getReach();
            result = result * 59 + getRebounties();
            result = result * 59 + getSubBounties();
            result = result * 59 + getSharesSent();
            result = result * 59 + getSharesRecv();
            result = result * 59 + getParticipantCount();
            result = result * 59 + getResponseCount();
            result = result * 59 + getCommentCount();
            result = result * 59 + getLikesCount();
            result = result * 59 + getInviteeCount();
            result = result * 59 + (isSuccessMessageAdded() ? 79 : 97);
            return result;
        }

        public boolean isSuccessMessageAdded() {
            return successMessageAdded;
        }

        /**
         * Only talking, reach, rebounties and commentCount count; likes, shares, participants,
         * responses and invitees do not make stats valid.
         */
        @Exclude
        public boolean isValid() {
            return talking > 0 || reach > 0 || rebounties > 0 || commentCount > 0;
        }

        public void setCommentCount(final int commentCount) {
            this.commentCount = commentCount;
        }

        public void setInviteeCount(final int inviteeCount) {
            this.inviteeCount = inviteeCount;
        }

        public void setLikesCount(final int likesCount) {
            this.likesCount = likesCount;
        }

        public void setParticipantCount(final int participantCount) {
            this.participantCount = participantCount;
        }

        public void setPendingChats(final int pendingChats) {
            this.pendingChats = pendingChats;
        }

        public void setReach(final int reach) {
            this.reach = reach;
        }

        public void setRebounties(final int rebounties) {
            this.rebounties = rebounties;
        }

        public void setResponseCount(final int responseCount) {
            this.responseCount = responseCount;
        }

        public void setSharesRecv(final int sharesRecv) {
            this.sharesRecv = sharesRecv;
        }

        public void setSharesSent(final int sharesSent) {
            this.sharesSent = sharesSent;
        }

        public void setSubBounties(final int subBounties) {
            this.subBounties = subBounties;
        }

        public void setSuccessMessageAdded(final boolean successMessageAdded) {
            this.successMessageAdded = successMessageAdded;
        }

        public void setTalking(final int talking) {
            this.talking = talking;
        }

        @Override
        public String toString() {
            return "Bounty.BountyStats(pendingChats=" + this.getPendingChats() + ", talking=" + this.getTalking()
                + ", reach=" + this.getReach() + ", rebounties=" + this.getRebounties()
                + ", subBounties=" + this.getSubBounties() + ", sharesSent=" + this.getSharesSent()
                + ", sharesRecv=" + this.getSharesRecv() + ", participantCount=" + this.getParticipantCount()
                + ", responseCount=" + this.getResponseCount() + ", commentCount=" + this.getCommentCount()
                + ", likesCount=" + this.getLikesCount() + ", inviteeCount=" + this.getInviteeCount()
                + ", successMessageAdded=" + this.isSuccessMessageAdded() + ")";
        }

        /**
         * Property-name constants matching the field names, used in place of string literals when
         * naming stored properties; each must equal its field's name.
         */
        public static final class Fields {
            public static final String commentCount = "commentCount";
            public static final String inviteeCount = "inviteeCount";
            public static final String likesCount = "likesCount";
            public static final String participantCount = "participantCount";
            public static final String pendingChats = "pendingChats";
            public static final String reach = "reach";
            public static final String rebounties = "rebounties";
            public static final String responseCount = "responseCount";
            public static final String sharesRecv = "sharesRecv";
            public static final String sharesSent = "sharesSent";
            public static final String subBounties = "subBounties";
            public static final String successMessageAdded = "successMessageAdded";
            public static final String talking = "talking";
        }

    }

    /**
     * Text of a bounty. For the structured types (see BountyType.hasStructuredDescription) the
     * text holds encoded data that Bounty's getAs methods parse.
     */
    public static class Description {

        private String text;

        public Description() {
        }

        public Description(final String text) {
            this.text = text;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof Description;
        }

        /**
         * A new Description with the same text; String is immutable, so this is a full copy.
         */
        @Exclude
        public Description cloneDescription() {
            return new Description(text);
        }

        /**
         * Equal when both texts are null or both are equal strings.
         */
        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Description)) {
                return false;
            }
            final Description other = (Description) o;
            if (!other.canEqual(this)) {
                return false;
            }
            final String thisText = getText();
            final String otherText = other.getText();
            if (thisText == null ? otherText != null : !thisText.equals(otherText)) {
                return false;
            }
            return true;
        }

        public String getText() {
            return text;
        }

        /**
         * 59 plus the text's hash, or 59 + 43 = 102 when the text is null.
         */
        @Override
        public int hashCode() {
            final String thisText = getText();
            return 59 + (thisText == null ? 43 : thisText.hashCode());
        }

        public void setText(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return "Bounty.Description(text=" + this.getText() + ")";
        }

        public static final class Fields {
            public static final String text = "text";
        }

    }

    /**
     * Id, author and reward of the bounty a rebounty was made from, as built by
     * Bounty.asOriginForRebounty; getKeptReward and getOriginReward read its reward.
     */
    public static class OriginBounty {

        private String id;
        private User author;
        private Reward reward;

        protected boolean canEqual(final Object other) {
            return other instanceof OriginBounty;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof OriginBounty)) {
                return false;
            }
            final OriginBounty other = (OriginBounty) o;
            if (!other.canEqual(this)) {
                return false;
            }
            final String thisId = getId();
            final String otherId = other.getId();
            if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
                return false;
            }
            final User thisAuthor = getAuthor();
            final User otherAuthor = other.getAuthor();
            if (thisAuthor == null ? otherAuthor != null : !thisAuthor.equals(otherAuthor)) {
                return false;
            }
            final Reward thisReward = getReward();
            final Reward otherReward = other.getReward();
            if (thisReward == null ? otherReward != null : !thisReward.equals(otherReward)) {
                return false;
            }
            return true;
        }

        public User getAuthor() {
            return author;
        }

        public String getId() {
            return id;
        }

        public Reward getReward() {
            return reward;
        }

        /**
         * With all three fields null this gives ((1*59+43)*59+43)*59+43 = 357642.
         */
        @Override
        public int hashCode() {
            int result = 1;
            final String thisId = getId();
            result = result * 59 + (thisId == null ? 43 : thisId.hashCode());
            final User thisAuthor = getAuthor();
            result = result * 59 + (thisAuthor == null ? 43 : thisAuthor.hashCode());
            final Reward thisReward = getReward();
            result = result * 59 + (thisReward == null ? 43 : thisReward.hashCode());
            return result;
        }

        public void setAuthor(final User author) {
            this.author = author;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setReward(final Reward reward) {
            this.reward = reward;
        }

        @Override
        public String toString() {
            return "Bounty.OriginBounty(id=" + this.getId() + ", author=" + this.getAuthor() + ", reward="
                + this.getReward() + ")";
        }

        public static final class Fields {
            public static final String author = "author";
            public static final String id = "id";
            public static final String reward = "reward";
        }

    }

    /**
     * Id and author taken by Bounty.asRootForRebounty; unlike OriginBounty it carries no reward.
     */
    public static class RootBounty {

        private String id;
        private User author;

        protected boolean canEqual(final Object other) {
            return other instanceof RootBounty;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof RootBounty)) {
                return false;
            }
            final RootBounty other = (RootBounty) o;
            if (!other.canEqual(this)) {
                return false;
            }
            final String thisId = getId();
            final String otherId = other.getId();
            if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
                return false;
            }
            final User thisAuthor = getAuthor();
            final User otherAuthor = other.getAuthor();
            if (thisAuthor == null ? otherAuthor != null : !thisAuthor.equals(otherAuthor)) {
                return false;
            }
            return true;
        }

        public User getAuthor() {
            return author;
        }

        public String getId() {
            return id;
        }

        /**
         * With both fields null this gives (1*59+43)*59+43 = 6061.
         */
        @Override
        public int hashCode() {
            int result = 1;
            final String thisId = getId();
            result = result * 59 + (thisId == null ? 43 : thisId.hashCode());
            final User thisAuthor = getAuthor();
            result = result * 59 + (thisAuthor == null ? 43 : thisAuthor.hashCode());
            return result;
        }

        public void setAuthor(final User author) {
            this.author = author;
        }

        public void setId(final String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "Bounty.RootBounty(id=" + this.getId() + ", author=" + this.getAuthor() + ")";
        }

        public static final class Fields {
            public static final String author = "author";
            public static final String id = "id";
        }

    }

    /**
     * Every kind of bounty the app knows, plus NONE for a missing type and UNKNOWN for an
     * unrecognised one. Each constant answers capability questions through the switches below and
     * carries one lazily built BountyBehaviour.
     */
    public enum BountyType {
        NONE, QUESTION, THREAD, TALENT_SEARCH, TALENT_RECOMMENDATION, TMOB_CHALLENGE, TMOB_COACHING, ORDER, REALESTATE_CUSTOMER, REALESTATE_RECOMMENDATION, SURVEY, CLASSIFIED, PRODUCT, BUNDLE, SCORE, CHECKLIST, SUPPORT, DEAL, PROMOTION, AUTOSUGGESTION, APPROVAL, MCQ, FUNDING, ROLEPLAY, PRIVATE_LISTING, SUBSCRIPTION, QUEST, JOB, LIVE_STREAM, ALBUM, NEWS, BANNER, MATCH, CONTEST, TRIVIA, LOTTERY, UNKNOWN;
        /**
         * Null until first use, then the built BountyBehaviour, or the reference itself as a
         * marker for a null build; it is typed Object so that marker fits. There is one reference
         * per constant, shared by every bounty of that type.
         */
        private final @NonNull AtomicReference<Object> behaviour = new AtomicReference<>();

        /**
         * Builds the behaviour for this type. The defaults come first: recent-first response
         * sorting, closable, response sorting not allowed, both UserOps all off, and private-only
         * responses for survey types. The switch then turns on what each group of types supports,
         * and types not named fall to default, which allows sorting and every user operation.
         */
        private BountyBehaviour initBehaviour() {
            final BountyBehaviour.UserOps bountyOps = new BountyBehaviour.UserOps();
            final BountyBehaviour.UserOps responseOps = new BountyBehaviour.UserOps();

            final BountyBehaviour behaviour = new BountyBehaviour();
            behaviour.setDefaultResponseSorting(BountyResponse.SortKey.SORT_ORDER_RECENT);
            behaviour.setUserBountyOps(bountyOps);
            behaviour.setUserResponseOps(responseOps);
            behaviour.setClosable(true);
            // Survey types keep responses private from the start; CLASSIFIED and the talent and
            // real-estate types set the same flag in their branches.
            behaviour.setOnlyPrivateResponses(isSurveyType());

            switch (this) {
                case FUNDING:
                case LOTTERY:
                case SURVEY:
                case SCORE:
                case CHECKLIST:
                case MCQ:
                    // MCQ shares the survey branch and additionally makes responses immutable.
                    if (this == MCQ) {
                        behaviour.setImmutableResponse(true);
                    }

                    // The survey-style types enable every operation on the bounty itself but leave
                    // the response operations off, show comments as an icon and set
                    // noExplicitResponse.
                    UserOps.enableAll(bountyOps);
                    bountyOps.setCommentAsIcon(true);
                    behaviour.setNoExplicitResponse(true);
                    break;
                case QUEST:
                case ALBUM:
                case CONTEST:
                case TRIVIA:
                case BUNDLE:
                    behaviour.setNoExplicitResponse(true);
                    break;
                case BANNER:
                case MATCH:
                    behaviour.setNoShare(true);
                    behaviour.setNoExplicitResponse(true);
                    // BANNER and MATCH share this branch; only MATCH turns on comments, the
                    // comment icon and likes for responses, and every other response operation
                    // stays off.
                    responseOps.setAllowComments(this == MATCH);
                    responseOps.setCommentAsIcon(this == MATCH);
                    responseOps.setAllowLike(this == MATCH);
                    break;
                case CLASSIFIED:
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    // CLASSIFIED allows every operation except liking responses, and its responses
                    // are private.
                    responseOps.setAllowLike(false);
                    behaviour.setOnlyPrivateResponses(true);
                    break;
                case TMOB_COACHING:
                    behaviour.setAllowResponseSorting(true);
                    // TMOB_COACHING is the only type that sets closable to false.
                    behaviour.setClosable(false);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    responseOps.setCommentAsIcon(true);
                    break;
                case JOB:
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    // JOB turns off comments on the bounty but keeps its other bounty operations.
                    bountyOps.setAllowComments(false);
                    behaviour.setNoShare(false);
                    behaviour.setNoExplicitResponse(true);
                    break;
                case APPROVAL:
                    // APPROVAL only gains approvable; both UserOps stay all off and sorting stays
                    // disallowed.
                    behaviour.setApprovable(true);
                    break;
                case THREAD:
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    bountyOps.setAllowComments(false);
                    // THREAD shows responses as comments, so comments on the bounty itself are
                    // off.
                    behaviour.setResponseAsComments(true);
                    responseOps.setCommentAsIcon(true);
                    break;
                case TMOB_CHALLENGE:
                    behaviour.setAllowResponseSorting(true);
                    // TMOB_CHALLENGE sorts responses by popularity unless the user picks another
                    // order.
                    behaviour.setDefaultResponseSorting(BountyResponse.SortKey.SORT_ORDER_POPULAR);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    bountyOps.setAllowComments(false);
                    responseOps.setCommentAsIcon(true);
                    break;
                case TALENT_SEARCH:
                case TALENT_RECOMMENDATION:
                case REALESTATE_CUSTOMER:
                case REALESTATE_RECOMMENDATION:
                    // The talent and real-estate types allow sorting, keep responses private and
                    // enable every user operation.
                    behaviour.setAllowResponseSorting(true);
                    behaviour.setOnlyPrivateResponses(true);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    break;
                case QUESTION:
                    behaviour.setAllowResponseSorting(true);
                    // QUESTION differs from the default only by sorting responses by popularity.
                    behaviour.setDefaultResponseSorting(BountyResponse.SortKey.SORT_ORDER_POPULAR);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    break;
                default:
                    // Every type not listed above, including NONE and UNKNOWN, gets these
                    // settings.
                    behaviour.setAllowResponseSorting(true);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    break;
            }

            return behaviour;
        }

        /**
         * Double-checked lazy initialisation: the unlocked read serves the common case, and the
         * lock on the reference plus a second read let only one thread build the behaviour. The
         * stored object is shared, so changing the returned BountyBehaviour through its setters
         * changes it for every bounty of this type.
         */
        @NonNull
        public BountyBehaviour getBehaviour() {
            // lazily initialised; the reference itself marks a null result
            Object were = behaviour.get();
            // A null here means nothing has been stored yet, since a null build is stored as the
            // marker.
            if (were == null) {
                // The second read under the lock catches a build finished by another thread
                // between the first read and taking the lock.
                synchronized (behaviour) {
                    were = behaviour.get();
                    if (were == null) {
                        were = initBehaviour();
                        if (were == null) {
                            // The marker records a null build so it is not attempted again.
                            were = behaviour;
                        }
                        behaviour.set(were);
                    }
                }
            }
            // The marker is turned back into null for the caller.
            return were == behaviour ? null : (BountyBehaviour) were;
        }

        /**
         * Folder name for nine types (BANNER, AUTOSUGGESTION, NEWS, ORDER, PROMOTION, JOB,
         * PRIVATE_LISTING, PRODUCT, MATCH); null for every other type.
         */
        public String getCompanySentFolder() {
            switch (this) {
                case BANNER:
                    return "banners";
                case AUTOSUGGESTION:
                    return "autosuggestions";
                case NEWS:
                    return "news";
                case ORDER:
                    return "orders";
                case PROMOTION:
                    return "promotions";
                case JOB:
                    return "jobs";
                case PRIVATE_LISTING:
                    return "listings";
                case PRODUCT:
                    return "products";
                case MATCH:
                    return "matches";
                default:
                    return null;
            }
        }

        /**
         * True only for the two recommendation types.
         */
        public boolean isRecommendation() {
            switch (this) {
                case TALENT_RECOMMENDATION:
                case REALESTATE_RECOMMENDATION:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Used by Bounty.getRebountyTypeAsEnum when terms give no rebounty type: TALENT_SEARCH and
         * REALESTATE_CUSTOMER default to DISTRIBUTION, all others to NONE.
         */
        public RebountyType getDefaultRebountyTypeAsEnum() {
            switch (this) {
                case TALENT_SEARCH:
                case REALESTATE_CUSTOMER:
                    return RebountyType.DISTRIBUTION;
                default:
                    return RebountyType.NONE;
            }
        }

        /**
         * Recommendation type paired with this type: TALENT_SEARCH with TALENT_RECOMMENDATION,
         * REALESTATE_CUSTOMER with REALESTATE_RECOMMENDATION, and ORDER with itself; NONE for
         * every other type.
         */
        public BountyType getRecommendationType() {
            switch (this) {
                case TALENT_SEARCH:
                    return TALENT_RECOMMENDATION;
                case REALESTATE_CUSTOMER:
                    return REALESTATE_RECOMMENDATION;
                case ORDER:
                    return ORDER;
                default:
                    return NONE;
            }
        }

        /**
         * True exactly for TALENT_SEARCH, REALESTATE_CUSTOMER and ORDER, the three types with a
         * non-NONE recommendation type.
         */
        public boolean hasRecommendationResponse() {
            return BountyType.this.getRecommendationType() != BountyType.NONE;
        }

        /**
         * Types whose description text holds encoded data: the six survey types plus DEAL,
         * PROMOTION, PRIVATE_LISTING and APPROVAL.
         */
        public boolean hasStructuredDescription() {
            return isSurveyType() || this == DEAL || this == PROMOTION || this == PRIVATE_LISTING || this == APPROVAL;
        }

        /**
         * MATCH, BANNER and NEWS are the only types that give false.
         */
        public boolean shouldNotify() {
            return this != MATCH && this != BANNER && this != NEWS;
        }

        /**
         * JOB and PRODUCT give false; every other type, NONE and UNKNOWN included, gives true.
         */
        public boolean hasInboundBounty() {
            return this != JOB && this != PRODUCT;
        }

        public boolean isContest() {
            return this == TRIVIA;
        }

        /**
         * True for JOB, PRODUCT, MATCH, NEWS and BANNER.
         */
        public boolean isSpecialBounty() {
            return this == JOB || this == PRODUCT || this == MATCH || this == NEWS || this == BANNER;
        }

        /**
         * True for ORDER, SUPPORT and APPROVAL; isDistributableToPublicStream excludes these.
         */
        public boolean isServerManaged() {
            return this == ORDER || this == SUPPORT || this == APPROVAL;
        }

        /**
         * The six survey types; this decides private-only responses in initBehaviour and which
         * bounties getAsSurvey parses.
         */
        public boolean isSurveyType() {
            return this == SURVEY || this == MCQ || this == SCORE || this == CHECKLIST || this == FUNDING || this == LOTTERY;
        }

        /**
         * True for BUNDLE, QUEST, CONTEST, TRIVIA and LOTTERY; LOTTERY is also a survey type.
         */
        public boolean isBundle() {
            return this == BUNDLE || this == QUEST || this == CONTEST || this == TRIVIA || this == LOTTERY;
        }

        /**
         * Excludes the three server-managed types and eleven more by name; every other type,
         * including NONE and UNKNOWN, gives true.
         */
        public boolean isDistributableToPublicStream() {
            return !isServerManaged() && this != DEAL && this != PRODUCT && this != AUTOSUGGESTION && this != ROLEPLAY && this != PRIVATE_LISTING && this != SUBSCRIPTION && this != JOB && this != MATCH && this != NEWS && this != BANNER && this != PROMOTION;
        }


        /**
         * TALENT_SEARCH and REALESTATE_CUSTOMER take recommendation responses; every other type
         * takes notes.
         */
        public ResponseType getResponseType() {
            switch (this) {
                case TALENT_SEARCH:
                case REALESTATE_CUSTOMER:
                    return ResponseType.RECOMMENDATION;
                default:
                    return ResponseType.NOTE;
            }
        }

        /**
         * Empty gives NONE. Parsing upper-cases with Locale.US, so "question" gives QUESTION; a
         * value that matches no constant is then compared with the alias "challenge" in any letter
         * case, and anything else gives UNKNOWN.
         */
        public static BountyType asEnum(String type) {
            if (StringUtils.isEmpty(type)) {
                return NONE;
            }
            try {
                return BountyType.valueOf(type.toUpperCase(Locale.US));
            } catch (Exception e) {
                // The alias matches regardless of case, so "Challenge" and "CHALLENGE" both give
                // TMOB_CHALLENGE.
                if (StringUtils.equalsAnyIgnoreCase(type, "CHALLENGE")) {
                    return TMOB_CHALLENGE;
                }
                return UNKNOWN;
            }
        }
    }

    /**
     * Lifecycle states with grouping predicates. NONE counts as a draft, while UNKNOWN belongs to
     * no group: it is neither draft, active, closed nor gone, so isDistributable reports true for
     * it.
     */
    public enum BountyState {
        NONE, DRAFT, PENDING, ACTIVE, SEALED, PAUSED, CLOSED, EXPIRED, RETRACTED, REJECTED, ARCHIVED, DELETED, UNKNOWN;

        /**
         * NONE, DRAFT, PENDING, REJECTED and RETRACTED count as drafts.
         */
        public boolean isDraft() {
            return this == NONE || this == DRAFT || this == PENDING || this == REJECTED || this == RETRACTED;
        }

        /**
         * PAUSED and SEALED count as active alongside ACTIVE; Bounty.shouldCheckForExpiry relies
         * on this group.
         */
        public boolean isActive() {
            return this == ACTIVE || this == PAUSED || this == SEALED;
        }

        /**
         * CLOSED, EXPIRED and ARCHIVED; DELETED is not closed, only gone.
         */
        public boolean isClosed() {
            return this == CLOSED || this == EXPIRED || this == ARCHIVED;
        }

        /**
         * Drafts and active states can be edited; closed, deleted and unknown states cannot.
         */
        public boolean isEditable() {
            return isDraft() || isActive();
        }

        /**
         * ARCHIVED is both closed and gone; DELETED is only gone.
         */
        public boolean isGone() {
            return this == ARCHIVED || this == DELETED;
        }

        /**
         * Example: CLOSED gives true, ARCHIVED false because it is gone, DRAFT false because it is
         * a draft.
         */
        public boolean isDistributable() {
            return !isDraft() && !isGone();
        }

        /**
         * Empty gives NONE; the name is upper-cased with Locale.US, and anything that matches no
         * constant gives UNKNOWN.
         */
        public static BountyState asEnum(String state) {
            if (StringUtils.isEmpty(state)) {
                return NONE;
            }
            try {
                return BountyState.valueOf(state.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Flags and preview settings kept with a bounty. outbound is set through Bounty.setOutbound
     * and incomplete through setIncomplete; Lombok supplies accessors, equals, hashCode and both
     * constructors.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MetaInfo {
        private boolean outbound;
        private boolean incomplete;
        private String previewActionText;
        private int previewLength;
    }

    /**
     * Promise types
     */
    public enum PromiseType {
        NONE, MAIN, DISTRIBUTION, UNKNOWN;

        /**
         * Empty gives NONE, unknown names UNKNOWN; Terms.getPromiseByType compares against the
         * parsed value.
         */
        public static PromiseType asEnum(String value) {
            if (StringUtils.isEmpty(value)) return NONE;
            try {
                return valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Bounty terms
     */
    @Getter @Setter
    @ToString
    @EqualsAndHashCode
    public static class Terms {
        /**
         * Keys used by toMap below; each must equal its field's name.
         */
        public final static class Fields {
            public static final String receiver = "receiver";
            public static final String admissionRule = "admissionRule";
            public static final String allowedResponseCount = "allowedResponseCount";
            public static final String participantResponseCount = "participantResponseCount";
            public static final String rebountyType = "rebountyType";
            public static final String rebountyShareText = "rebountyShareText";
            public static final String fundingStrategy = "fundingStrategy";
            public static final String autoClose = "autoClose";
            public static final String promises = "promises";
            public static final String minReward = "minReward";
            public static final String goalReward = "goalReward";
        }

        /**
         * Parsing is case-sensitive, with no upper-casing, so only exact names match; empty or
         * unmatched values become PARTICIPANT.
         */
        public enum RewardReceiver {
            PARTICIPANT, WINNER;

            // Util
            public static RewardReceiver asEnum(String value) {
                if (StringUtils.isEmpty(value)) return PARTICIPANT;
                try {
                    return valueOf(value);
                } catch (IllegalArgumentException e) {
                    return PARTICIPANT;
                }
            }
        }

        /**
         * Case-sensitive like RewardReceiver; empty or unmatched values become NONE.
         */
        public enum AdmissionStrategy {
            NONE, FCFS, SCREEN, RANDOM;

            // Util
            public static AdmissionStrategy asEnum(String value) {
                if (StringUtils.isEmpty(value)) return NONE;
                try {
                    return AdmissionStrategy.valueOf(value);
                } catch (Exception e) {
                    return NONE;
                }
            }
        }

        /**
         * Case-sensitive; empty or unmatched values become CLOSE.
         */
        public enum FundingStrategy {
            CLOSE, CONTINUE;

            // Util
            public static FundingStrategy asEnum(String value) {
                if (StringUtils.isEmpty(value)) return CLOSE;
                try {
                    return FundingStrategy.valueOf(value);
                } catch (Exception e) {
                    return CLOSE;
                }
            }
        }

        /**
         * Bounty admission rules
         */
        @Getter @Setter
        @ToString
        @EqualsAndHashCode
        public static class AdmissionRule {
            public final static class Fields {
                public static final String admissionStrategy = "admissionStrategy";
                public static final String allowedParticipants = "allowedParticipants";
            }

            private String admissionStrategy;
            private Integer allowedParticipants;

            // Util
            @Exclude
            private AdmissionStrategy getAdmissionStrategyAsEnum() {
                return AdmissionStrategy.asEnum(admissionStrategy);
            }

            // Map
            @Exclude
            public Map<String, Object> toMap() {
                // Puts both values even when null; HashMap accepts null values, so the map always
                // has two entries.
                HashMap<String, Object> result = new HashMap<>();
                result.put(Fields.admissionStrategy, admissionStrategy);
                result.put(Fields.allowedParticipants, allowedParticipants);
                return result;
            }
        }

        /**
         * Raw receiver name, parsed by getReceiverAsEnum.
         */
        private String receiver;
        private AdmissionRule admissionRule;
        /**
         * Null leaves the limit to the type default in Bounty.getEffectiveAllowedResponseCount.
         */
        private Integer allowedResponseCount;
        /**
         * Null leaves the limit to the type default in
         * Bounty.getEffectiveParticipantResponseCount.
         */
        private Integer participantResponseCount;
        /**
         * Only a null value lets Bounty.getRebountyTypeAsEnum fall back to the type default; an
         * empty string parses to NONE.
         */
        private String rebountyType;
        private String rebountyShareText;
        /**
         * Read by Bounty.getEffectiveMinFundingGoal for FUNDING bounties.
         */
        private Reward minReward;
        /**
         * Read by Bounty.getEffectiveFundingGoal, which uses the bounty's reward when this is
         * null.
         */
        private Reward goalReward;
        private String fundingStrategy;
        /**
         * Null is read as true by Bounty.isAutoClose; only false turns auto close off.
         */
        private Boolean autoClose;
        /**
         * getPromiseByType scans the values of this map, not its keys.
         */
        private Map<String, Promise> promises;

        // Util
        @Exclude
        public RewardReceiver getReceiverAsEnum() {
            return RewardReceiver.asEnum(receiver);
        }

        /**
         * A missing admission rule passes null, which AdmissionStrategy.asEnum turns into NONE.
         */
        @Exclude
        public AdmissionStrategy getAdmissionStrategyAsEnum() {
            return AdmissionStrategy.asEnum(admissionRule == null ? null : admissionRule.admissionStrategy);
        }

        @Exclude
        public FundingStrategy getFundingStrategyAsEnum() {
            return FundingStrategy.asEnum(fundingStrategy);
        }

        @Exclude
        public RebountyType getRebountyTypeAsEnum() {
            return RebountyType.asEnum(rebountyType);
        }

        /**
         * Map of the terms' fields
         */
        @Exclude
        public Map<String, Object> toMap() {
            // All eleven entries are present whether null or not, and nested objects (admission
            // rule, rewards, promises) go in as objects rather than as nested maps.
            HashMap<String, Object> result = new HashMap<>();
            result.put(Terms.Fields.receiver, receiver);
            result.put(Fields.admissionRule, admissionRule);
            result.put(Fields.allowedResponseCount, allowedResponseCount);
            result.put(Fields.participantResponseCount, participantResponseCount);
            result.put(Fields.rebountyType, rebountyType);
            result.put(Fields.rebountyShareText, rebountyShareText);
            result.put(Fields.minReward, minReward);
            result.put(Fields.goalReward, goalReward);
            result.put(Fields.fundingStrategy, fundingStrategy);
            result.put(Fields.autoClose, autoClose);
            result.put(Fields.promises, promises);
            return result;
        }

        /**
         * Returns the first promise of the given type in the map's iteration order, so with
         * several of one type the choice depends on that order; null when none matches.
         */
        @Exclude
        public Promise getPromiseByType(PromiseType type) {
            if (promises != null && !promises.isEmpty()) {
                for (Promise promise : promises.values()) {
                    if (promise.getPromiseTypeAsEnum() == type) {
                        return promise;
                    }
                }
            }
            return null;
        }

        /**
         * Reward of the DISTRIBUTION promise, or null when there is no such promise;
         * Bounty.getKeptReward returns it for distribution rebounties.
         */
        @Exclude
        public Reward getDistributionReward() {
            final Promise promise = getPromiseByType(PromiseType.DISTRIBUTION);
            return promise != null ? promise.reward : null;
        }
    }

    /**
     * Summaries attached to a bounty. Each map is created only when something is added, so every
     * method below tolerates a missing map.
     */
    @Getter @Setter
    @ToString
    @EqualsAndHashCode
    public static class Snippets {
        public static final class Fields {
            public static final String chats = "chats";
            public static final String claims = "claims";
            public static final String responses = "responses";
            public static final String paymentsRecv = "paymentsRecv";
            public static final String review = "review";
            public static final String reject = "reject";
        }

        private HashMap<String, ChatSnippet> chats;
        private HashMap<String, ClaimSnippet> claims;
        private HashMap<String, ResponseSnippet> responses;
        private HashMap<String, PaymentRecvSnippet> paymentsRecv;
        private ReviewSnippet review;
        private RejectSnippet reject;

        // Add new payment
        public void addPaymentRecv(@NonNull String receiver, @NonNull PaymentRecvSnippet snippet) {
            // A second payment under the same receiver key replaces the first.
            if (paymentsRecv == null) paymentsRecv = new HashMap<>();
            paymentsRecv.put(receiver, snippet);
        }

        // Remove the claim stored under the given key
        @Exclude
        public void cancelClaim(@NonNull String uid) {
            if (claims != null) {
                claims.remove(uid);
            }
        }

        // Util
        @Exclude
        public String getClaimIdByClaimantId(@NonNull String uid) {
            // Linear scan for the first claim whose sender's id equals uid; claims without a
            // sender are skipped, and the result is the claim's own claimId, not its map key.
            if (claims != null) {
                for (ClaimSnippet claim : claims.values()) {
                    if (claim.getFrom() != null && uid.equals(claim.getFrom().getId())) {
                        return claim.getClaimId();
                    }
                }
            }
            return null;
        }

        /**
         * Newest chat by sentAt. The comparison is strict, so among snippets with the same sentAt
         * the first one met in iteration order is kept.
         */
        @Exclude
        public ChatSnippet getLastChatSnippet() {
            if (chats == null || chats.isEmpty()) return null;
            ChatSnippet lastChatSnippet = null;
            for (ChatSnippet chatSnippet : chats.values()) {
                if (lastChatSnippet == null || chatSnippet.sentAt > lastChatSnippet.sentAt) {
                    lastChatSnippet = chatSnippet;
                }
            }
            return lastChatSnippet;
        }

        /**
         * Picks the claim with the largest claimedAt; the strict comparison keeps the first one
         * met on ties.
         */
        @Exclude
        public ClaimSnippet getLastClaimSnippet(boolean includeRejections) {
            if (claims == null || claims.isEmpty()) return null;
            ClaimSnippet lastClaimSnippet = null;
            for (ClaimSnippet claimSnippet : claims.values()) {
                if (includeRejections && claimSnippet.isRejected()) continue;
                if (lastClaimSnippet == null || claimSnippet.claimedAt > lastClaimSnippet.claimedAt) {
                    lastClaimSnippet = claimSnippet;
                }
            }
            return lastClaimSnippet;
        }

        /**
         * True when at least one payment is stored.
         */
        @Exclude
        public boolean isPaymentReceived() {
            return paymentsRecv != null && !paymentsRecv.isEmpty();
        }

        /**
         * "First" follows the HashMap's iteration order, not payment time.
         */
        @Exclude
        public PaymentRecvSnippet getFirstPaymentRecv() {
            return isPaymentReceived() ? paymentsRecv.values().iterator().next() : null;
        }
    }

    /**
     * A merchant product attached to a bounty. Top-level fields describe the product and its main
     * SKU, variants map other SKUs to ProductSpecificInfo, and the variant lookups overlay a
     * variant's non-null values on the top-level one.
     */
    public static class Product {

        // -------------------------------------------------------------------------------------------------------------
        // Fields
        // -------------------------------------------------------------------------------------------------------------

        private User merchant;
        /**
         * isValid requires this together with merchantSku.
         */
        private String merchantId;

        /**
         * The SKU by which the merchant identifies this product.
         */
        private String merchantSku;

        private String shopifyId;
        /**
         * Read by Bounty.isPrivatelyListed and isPrivatelyDelisted.
         */
        private PrivateListing.PrivateListingInfo privateListingInfo;

        /**
         * Shopify handle
         */
        private String handle;

        /**
         * Indicates whether a Product is a PRODUCT or GIFTCARD
         */
        private String kind;

        private String type;

        /**
         * Product Name.
         */
        private String name;

        /**
         * Product Description.
         */
        private String description;


        private String additionalInfo;

        /**
         * Product tags.
         */
        private Tags tags;

        /**
         * Trusted product tags.
         */
        private Tags trustedTags;

        /**
         * Indicates whether a Product is published
         */
        private Boolean published;

        /**
         * Product options.
         */
        private Options options;

        /**
         * Top-level image url.
         * <p>
         * Variants can contain images.
         */
        private String imageUrl;

        /**
         * Top-level image alt text.
         */
        private String imageAltText;

        /**
         * The SEO title of the product.
         */
        private String seoTitle;

        /**
         * The SEO description of the product.
         */
        private String seoDescription;

        /**
         * The delivery type for a bounty
         */
        private String deliveryType;

        /**
         * Variants keyed by SKU; addVariant uses each variant's own sku as the key, and getSku
         * returns the key of the matching entry.
         */
        private Map<String, ProductSpecificInfo> variants;

        private GoogleShoppingMetafields googleMetafields;

        private String promotionId;

        // -------------------------------------------------------------------------------------------------------------
        // Constructors
        // -------------------------------------------------------------------------------------------------------------

        public Product() {
        }

        /**
         * Assigns every field as passed, in declaration order; maps and nested objects are stored
         * by reference, not copied.
         */
        public Product(User merchant, String merchantId, String merchantSku, String shopifyId, PrivateListing.PrivateListingInfo privateListingInfo, String handle, String kind, String type, String name, String description, String additionalInfo, Tags tags, Tags trustedTags, Boolean published, Options options, String imageUrl, String imageAltText, String seoTitle, String seoDescription, String deliveryType, Map<String, ProductSpecificInfo> variants, GoogleShoppingMetafields googleMetafields, String promotionId) {
            this.merchant = merchant;
            this.merchantId = merchantId;
            this.merchantSku = merchantSku;
            this.shopifyId = shopifyId;
            this.privateListingInfo = privateListingInfo;
            this.handle = handle;
            this.kind = kind;
            this.type = type;
            this.name = name;
            this.description = description;
            this.additionalInfo = additionalInfo;
            this.tags = tags;
            this.trustedTags = trustedTags;
            this.published = published;
            this.options = options;
            this.imageUrl = imageUrl;
            this.imageAltText = imageAltText;
            this.seoTitle = seoTitle;
            this.seoDescription = seoDescription;
            this.deliveryType = deliveryType;
            this.variants = variants;
            this.googleMetafields = googleMetafields;
            this.promotionId = promotionId;
        }
        // -------------------------------------------------------------------------------------------------------------
        // Public Interface
        // -------------------------------------------------------------------------------------------------------------

        @Exclude
        public void addVariant(ProductSpecificInfo variant) {
            // Creates the map on first use and stores the variant under its sku, replacing any
            // variant with the same sku; a null sku becomes a null key, which HashMap allows.
            if (variants == null) {
                variants = new HashMap<>();
            }

            variants.put(variant.sku, variant);
        }

        @Exclude
        public Product cloneProduct() {
            return ObjectUtil.clone(this, Product.class);
        }

        @Exclude
        public void deleteVariant(String sku) {
            // Ignores a null sku and a product without variants; removing a sku that is not
            // present changes nothing.
            if (sku != null && hasVariants()) {
                if (!variants.containsKey(sku)) return;
                variants.remove(sku);
            }

        }

        /**
         * Starts from a fresh top-level variant on every call. An empty variantSku or the
         * merchant's own SKU returns it as is, an unknown SKU gives null, and otherwise the
         * variant's non-null fields are copied over the top-level ones and the sku set to the one
         * asked for. Example: top-level price 10 with image A and a variant with price 12 and no
         * image give price 12 with image A.
         */
        @Exclude
        public ProductSpecificInfo getEffectiveVariant(String variantSku) {
            final ProductSpecificInfo topLevelVariant = getTopLevelVariant();

            if (StringUtils.isEmpty(variantSku) || StringUtils.equals(merchantSku, variantSku)) {
                return topLevelVariant;
            } else {
                final ProductSpecificInfo variant = getVariant(variantSku);

                if (variant == null) return null;

                // The overlay happens on the new copy, so the stored variant map is not modified.
                topLevelVariant.inheritFrom(variant);
                topLevelVariant.sku = variantSku;

                return topLevelVariant;
            }
        }

        /**
         * When options exist, optionNo must be 1, 2 or 3, since Options.get throws
         * IllegalArgumentException for any other index; without options the result is null.
         */
        @Exclude
        public OptionItem getOptionItem(int optionNo, String optionItemKey) {
            return options != null ? options.getItem(optionNo, optionItemKey) : null;
        }

        /**
         * Counts only options that hold at least one item; 0 without options.
         */
        @Exclude
        public int getOptionCount() {
            return options != null ? options.getCount() : 0;
        }

        /**
         * Null when the option or the item is missing.
         */
        @Exclude
        public String getOptionItemName(int optionNo, String optionItemKey) {
            final OptionItem option = getOptionItem(optionNo, optionItemKey);
            return option != null ? option.getDisplayName() : null;
        }

        /**
         * Same index rule as getOptionItem: only 1 to 3 when options exist.
         */
        @Exclude
        public Option getOption(int optionNo) {
            return options != null ? options.get(optionNo) : null;
        }

        /**
         * Checks whether some variant matches the given option keys. The keys given before
         * {@code optionKey3} must match in order; {@code optionKey3} is compared at the first
         * level whose key is null.
         *
         * @return True if found, false otherwise
         */
        @Exclude
        public boolean isOptionAvailable(@Nullable String optionKey1, @Nullable String optionKey2, @NonNull String optionKey3) {
            if (this.variants == null || this.variants.isEmpty()) {
                return false;
            }

            // Example: keys ("red", null, "M") match a variant whose optionKey1 is red and
            // optionKey2 is M; keys (null, null, "red") compare optionKey1 only.
            for (final ProductSpecificInfo variant : this.variants.values()) {
                // Without a first key, the last key is matched against the first option
                if (optionKey1 == null) {
                    if (StringUtils.equals(variant.optionKey1, optionKey3)) {
                        return true;
                    }
                } else {
                    if (StringUtils.equals(variant.optionKey1, optionKey1)) {
                        if (optionKey2 == null) {
                            if (StringUtils.equals(variant.optionKey2, optionKey3)) {
                                return true;
                            }
                        } else {
                            if (StringUtils.equals(variant.optionKey2, optionKey2)) {
                                if (StringUtils.equals(variant.optionKey3, optionKey3)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Finds the SKU of the variant with exactly these three option keys.
         */
        @Exclude
        @Nullable
        public String getSku(@Nullable String optionKey1, @Nullable String optionKey2, @Nullable String optionKey3) {
            // All three keys null means the main product, so merchantSku is returned. Otherwise
            // all three must match, with null matching only null through StringUtils.equals, so
            // ("red", "M", null) finds a variant whose optionKey3 is null.
            if (optionKey1 == null && optionKey2 == null && optionKey3 == null) return merchantSku;
            if (variants == null || variants.isEmpty()) return null;

            for (Map.Entry<String, ProductSpecificInfo> variantEntry : variants.entrySet()) {
                final ProductSpecificInfo variant = variantEntry.getValue();

                if (StringUtils.equals(variant.optionKey1, optionKey1) &&
                        StringUtils.equals(variant.optionKey2, optionKey2) &&
                        StringUtils.equals(variant.optionKey3, optionKey3)) {
                    return variantEntry.getKey();
                }
            }

            return null;
        }

        @Exclude
        public boolean hasVariants() {
            return variants != null && !variants.isEmpty();
        }

        /**
         * A null sku, or a product without variants, gives null without touching the map.
         */
        @Exclude
        public ProductSpecificInfo getVariant(String sku) {
            return sku == null || !hasVariants()
                    ? null
                    : variants.get(sku);
        }

        /**
         * Builds a new ProductSpecificInfo on each call: its values come from the variant stored
         * under merchantSku, if any, then the sku defaults to merchantSku and an empty image falls
         * back to the product's imageUrl. Values are copied as references, so nested Price objects
         * are shared with the stored variant.
         */
        @Exclude
        @NonNull
        public ProductSpecificInfo getTopLevelVariant() {
            final ProductSpecificInfo variant = new ProductSpecificInfo();

            variant.inheritFrom(getVariant(merchantSku));

            if (variant.sku == null) variant.setSku(merchantSku);
            if (StringUtils.isEmpty(variant.getImageUrl())) variant.setImageUrl(imageUrl);

            return variant;
        }

        /**
         * @return Sum of the quantities of all variants
         */
        @Exclude
        public double getTotalQuantity() {
            // Null quantities count as 0, so 2.0, null and 3.5 sum to 5.5; a product without
            // variants gives 0.0, and the main SKU counts only if it is also stored as a variant.
            if (!hasVariants()) return 0.0;

            double totalQuantity = 0.0;

            for (final ProductSpecificInfo variant : variants.values()) {
                if (variant.getQuantity() != null) {
                    totalQuantity += variant.getQuantity();
                }
            }

            return totalQuantity;
        }

        /**
         * Needs both merchantId and merchantSku.
         */
        @Exclude
        public boolean isValid() {
            return getMerchantId() != null && merchantSku != null;
        }

        /**
         * Empty reads as STANDARD and an unrecognised value as UNKNOWN.
         */
        @Exclude
        public DeliveryType getDeliveryTypeAsEnum() {
            return DeliveryType.asEnum(this.deliveryType);
        }

        /**
         * Only DRIVER counts; empty and unrecognised delivery types both give false.
         */
        @Exclude
        public boolean isFastDelivery() {
            final DeliveryType deliveryType = getDeliveryTypeAsEnum();
            return deliveryType == DeliveryType.DRIVER;
        }

        /**
         * Empty reads as PRODUCT, an unrecognised value as UNKNOWN.
         */
        @Exclude
        public ProductKind getKindAsEnum() {
            return ProductKind.asEnum(this.kind);
        }

        // -------------------------------------------------------------------------------------------------------------
        // Getters
        // -------------------------------------------------------------------------------------------------------------

        public String getDeliveryType() {
            return deliveryType;
        }

        public PrivateListing.PrivateListingInfo getPrivateListingInfo() {
            return privateListingInfo;
        }

        public User getMerchant() {
            return merchant;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public String getMerchantSku() {
            return merchantSku;
        }

        public String getShopifyId() {
            return shopifyId;
        }

        public String getHandle() {
            return handle;
        }

        public String getKind() {
            return kind;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getAdditionalInfo() {
            return additionalInfo;
        }

        public Tags getTags() {
            return tags;
        }

        public Tags getTrustedTags() {
            return trustedTags;
        }

        public Boolean getPublished() {
            return published;
        }

        public Options getOptions() {
            return options;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageAltText() {
            return imageAltText;
        }

        public String getSeoTitle() {
            return seoTitle;
        }

        public String getSeoDescription() {
            return seoDescription;
        }

        public Map<String, ProductSpecificInfo> getVariants() {
            return variants;
        }

        public GoogleShoppingMetafields getGoogleMetafields() {
            return googleMetafields;
        }

        public String getPromotionId() {
            return promotionId;
        }

        public String getType() {
            return type;
        }

        // -------------------------------------------------------------------------------------------------------------
        // Setters
        // -------------------------------------------------------------------------------------------------------------

        public void setDeliveryType(String deliveryType) {
            this.deliveryType = deliveryType;
        }

        public void setPrivateListingInfo(PrivateListing.PrivateListingInfo privateListingInfo) {
            this.privateListingInfo = privateListingInfo;
        }

        public void setMerchant(User merchant) {
            this.merchant = merchant;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public void setMerchantSku(String merchantSku) {
            this.merchantSku = merchantSku;
        }

        public void setShopifyId(String shopifyId) {
            this.shopifyId = shopifyId;
        }

        public void setHandle(String handle) {
            this.handle = handle;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setAdditionalInfo(String additionalInfo) {
            this.additionalInfo = additionalInfo;
        }

        public void setTags(Tags tags) {
            this.tags = tags;
        }

        public void setTrustedTags(Tags trustedTags) {
            this.trustedTags = trustedTags;
        }

        public void setPublished(Boolean published) {
            this.published = published;
        }

        public void setOptions(Options options) {
            this.options = options;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageAltText(String imageAltText) {
            this.imageAltText = imageAltText;
        }

        public void setSeoTitle(String seoTitle) {
            this.seoTitle = seoTitle;
        }

        public void setSeoDescription(String seoDescription) {
            this.seoDescription = seoDescription;
        }

        public void setVariants(Map<String, ProductSpecificInfo> variants) {
            this.variants = variants;
        }

        public void setGoogleMetafields(GoogleShoppingMetafields googleMetafields) {
            this.googleMetafields = googleMetafields;
        }

        public void setPromotionId(String promotionId) {
            this.promotionId = promotionId;
        }

        protected boolean canEqual(Object other) {
            return other instanceof Product;
        }

        /**
         * Field-by-field equality in Lombok's style; variants compare by map equality, so the
         * result depends on ProductSpecificInfo.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Product)) return false;
            final Product other = (Product) o;
            if (!other.canEqual((Object) this)) return false;
            final Object this$published = getPublished();
            final Object other$published = other.getPublished();
            if (this$published == null ? other$published != null : !this$published.equals(other$published)) return false;
            final Object this$merchant = getMerchant();
            final Object other$merchant = other.getMerchant();
            if (this$merchant == null ? other$merchant != null : !this$merchant.equals(other$merchant)) return false;
            final Object this$merchantId = getMerchantId();
            final Object other$merchantId = other.getMerchantId();
            if (this$merchantId == null ? other$merchantId != null : !this$merchantId.equals(other$merchantId)) return false;
            final Object this$merchantSku = getMerchantSku();
            final Object other$merchantSku = other.getMerchantSku();
            if (this$merchantSku == null ? other$merchantSku != null : !this$merchantSku.equals(other$merchantSku)) return false;
            final Object this$shopifyId = getShopifyId();
            final Object other$shopifyId = other.getShopifyId();
            if (this$shopifyId == null ? other$shopifyId != null : !this$shopifyId.equals(other$shopifyId)) return false;
            final Object this$privateListingInfo = getPrivateListingInfo();
            final Object other$privateListingInfo = other.getPrivateListingInfo();
            if (this$privateListingInfo == null ? other$privateListingInfo != null : !this$privateListingInfo.equals(other$privateListingInfo))
                return false;
            final Object this$handle = getHandle();
            final Object other$handle = other.getHandle();
            if (this$handle == null ? other$handle != null : !this$handle.equals(other$handle)) return false;
            final Object this$kind = getKind();
            final Object other$kind = other.getKind();
            if (this$kind == null ? other$kind != null : !this$kind.equals(other$kind)) return false;
            final Object this$type = getType();
            final Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            final Object this$name = getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            final Object this$description = getDescription();
            final Object other$description = other.getDescription();
            if (this$description == null ? other$description != null : !this$description.equals(other$description)) return false;
            final Object this$additionalInfo = getAdditionalInfo();
            final Object other$additionalInfo = other.getAdditionalInfo();
            if (this$additionalInfo == null ? other$additionalInfo != null : !this$additionalInfo.equals(other$additionalInfo))
                return false;
            final Object this$tags = getTags();
            final Object other$tags = other.getTags();
            if (this$tags == null ? other$tags != null : !this$tags.equals(other$tags)) return false;
            final Object this$trustedTags = getTrustedTags();
            final Object other$trustedTags = other.getTrustedTags();
            if (this$trustedTags == null ? other$trustedTags != null : !this$trustedTags.equals(other$trustedTags)) return false;
            final Object this$options = getOptions();
            final Object other$options = other.getOptions();
            if (this$options == null ? other$options != null : !this$options.equals(other$options)) return false;
            final Object this$imageUrl = getImageUrl();
            final Object other$imageUrl = other.getImageUrl();
            if (this$imageUrl == null ? other$imageUrl != null : !this$imageUrl.equals(other$imageUrl)) return false;
            final Object this$imageAltText = getImageAltText();
            final Object other$imageAltText = other.getImageAltText();
            if (this$imageAltText == null ? other$imageAltText != null : !this$imageAltText.equals(other$imageAltText))
                return false;
            final Object this$seoTitle = getSeoTitle();
            final Object other$seoTitle = other.getSeoTitle();
            if (this$seoTitle == null ? other$seoTitle != null : !this$seoTitle.equals(other$seoTitle)) return false;
            final Object this$seoDescription = getSeoDescription();
            final Object other$seoDescription = other.getSeoDescription();
            if (this$seoDescription == null ? other$seoDescription != null : !this$seoDescription.equals(other$seoDescription))
                return false;
            final Object this$deliveryType = getDeliveryType();
            final Object other$deliveryType = other.getDeliveryType();
            if (this$deliveryType == null ? other$deliveryType != null : !this$deliveryType.equals(other$deliveryType))
                return false;
            final Object this$variants = getVariants();
            final Object other$variants = other.getVariants();
            if (this$variants == null ? other$variants != null : !this$variants.equals(other$variants)) return false;
            final Object this$googleMetafields = getGoogleMetafields();
            final Object other$googleMetafields = other.getGoogleMetafields();
            if (this$googleMetafields == null ? other$googleMetafields != null : !this$googleMetafields.equals(other$googleMetafields))
                return false;
            final Object this$promotionId = getPromotionId();
            final Object other$promotionId = other.getPromotionId();
            if (this$promotionId == null ? other$promotionId != null : !this$promotionId.equals(other$promotionId)) return false;
            return true;
        }

        /**
         * Same 59/43 scheme and field order as equals, so equal products hash alike.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $published = getPublished();
            result = result * PRIME + ($published == null ? 43 : $published.hashCode());
            final Object $merchant = getMerchant();
            result = result * PRIME + ($merchant == null ? 43 : $merchant.hashCode());
            final Object $merchantId = getMerchantId();
            result = result * PRIME + ($merchantId == null ? 43 : $merchantId.hashCode());
            final Object $merchantSku = getMerchantSku();
            result = result * PRIME + ($merchantSku == null ? 43 : $merchantSku.hashCode());
            final Object $shopifyId = getShopifyId();
            result = result * PRIME + ($shopifyId == null ? 43 : $shopifyId.hashCode());
            final Object $privateListingInfo = getPrivateListingInfo();
            result = result * PRIME + ($privateListingInfo == null ? 43 : $privateListingInfo.hashCode());
            final Object $handle = getHandle();
            result = result * PRIME + ($handle == null ? 43 : $handle.hashCode());
            final Object $kind = getKind();
            result = result * PRIME + ($kind == null ? 43 : $kind.hashCode());
            final Object $type = getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            final Object $name = getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            final Object $description = getDescription();
            result = result * PRIME + ($description == null ? 43 : $description.hashCode());
            final Object $additionalInfo = getAdditionalInfo();
            result = result * PRIME + ($additionalInfo == null ? 43 : $additionalInfo.hashCode());
            final Object $tags = getTags();
            result = result * PRIME + ($tags == null ? 43 : $tags.hashCode());
            final Object $trustedTags = getTrustedTags();
            result = result * PRIME + ($trustedTags == null ? 43 : $trustedTags.hashCode());
            final Object $options = getOptions();
            result = result * PRIME + ($options == null ? 43 : $options.hashCode());
            final Object $imageUrl = getImageUrl();
            result = result * PRIME + ($imageUrl == null ? 43 : $imageUrl.hashCode());
            final Object $imageAltText = getImageAltText();
            result = result * PRIME + ($imageAltText == null ? 43 : $imageAltText.hashCode());
            final Object $seoTitle = getSeoTitle();
            result = result * PRIME + ($seoTitle == null ? 43 : $seoTitle.hashCode());
            final Object $seoDescription = getSeoDescription();
            result = result * PRIME + ($seoDescription == null ? 43 : $seoDescription.hashCode());
            final Object $deliveryType = getDeliveryType();
            result = result * PRIME + ($deliveryType == null ? 43 : $deliveryType.hashCode());
            final Object $variants = getVariants();
            result = result * PRIME + ($variants == null ? 43 : $variants.hashCode());
            final Object $googleMetafields = getGoogleMetafields();
            result = result * PRIME + ($googleMetafields == null ? 43 : $googleMetafields.hashCode());
            final Object $promotionId = getPromotionId();
            result = result * PRIME + ($promotionId == null ? 43 : $promotionId.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "Bounty.Product(merchant=" + this.getMerchant() + ", merchantId=" + this.getMerchantId() + ", merchantSku=" + this.getMerchantSku() + ", shopifyId=" + this.getShopifyId() + ", privateListingInfo=" + this.getPrivateListingInfo() + ", handle=" + this.getHandle() + ", kind=" + this.getKind() + ", type=" + this.getType() + ", name=" + this.getName() + ", description=" + this.getDescription() + ", additionalInfo=" + this.getAdditionalInfo() + ", tags=" + this.getTags() + ", trustedTags=" + this.getTrustedTags() + ", published=" + this.getPublished() + ", options=" + this.getOptions() + ", imageUrl=" + this.getImageUrl() + ", imageAltText=" + this.getImageAltText() + ", seoTitle=" + this.getSeoTitle() + ", seoDescription=" + this.getSeoDescription() + ", deliveryType=" + this.getDeliveryType() + ", variants=" + this.getVariants() + ", googleMetafields=" + this.getGoogleMetafields() + ", promotionId=" + this.getPromotionId() + ")";
        }

        // -------------------------------------------------------------------------------------------------------------
        // Nested Components
        // -------------------------------------------------------------------------------------------------------------

        @Data
        public static class GoogleShoppingMetafields {
            // -------------------------------------------------------------------------------------------------------------
            // Constructors
            // -------------------------------------------------------------------------------------------------------------

            public GoogleShoppingMetafields() {
            }

            protected boolean canEqual(Object other) {
                return other instanceof GoogleShoppingMetafields;
            }

            /**
             * There are no fields, so any two instances are equal and hashCode is the constant 1.
             */
            @Override
            public boolean equals(Object o) {
                if (o == this) return true;
                if (!(o instanceof GoogleShoppingMetafields)) return false;
                final GoogleShoppingMetafields other = (GoogleShoppingMetafields) o;
                if (!other.canEqual((Object) this)) return false;
                return true;
            }

            @Override
            public int hashCode() {
                int result = 1;
                return result;
            }

            @Override
            public String toString() {
                return "Bounty.Product.GoogleShoppingMetafields()";
            }
        }

        /**
         * Empty means PRODUCT; the value is trimmed and upper-cased, and anything else becomes
         * UNKNOWN.
         */
        public enum ProductKind {
            PRODUCT,
            GIFTCARD,
            UNKNOWN;

            public static ProductKind asEnum(String value) {
                if (StringUtils.isEmpty(value)) return PRODUCT;
                try {
                    return ProductKind.valueOf(value.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }
        }

        /**
         * Empty means STANDARD; the value is trimmed and upper-cased, and anything else becomes
         * UNKNOWN.
         */
        public enum DeliveryType {
            STANDARD,
            DRIVER,
            UNKNOWN;

            public static DeliveryType asEnum(String value) {
                if (StringUtils.isEmpty(value)) return STANDARD;
                try {
                    return DeliveryType.valueOf(value.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }
        }

        /**
         * Property-name constants for the Product fields; each must equal its field's name.
         */
        @SuppressWarnings("unused")
        public static final class Fields {
            public static final String additionalInfo = "additionalInfo";
            public static final String deliveryType = "deliveryType";
            public static final String description = "description";
            public static final String googleMetafields = "googleMetafields";
            public static final String handle = "handle";
            public static final String imageAltText = "imageAltText";
            public static final String imageUrl = "imageUrl";
            public static final String kind = "kind";
            public static final String merchant = "merchant";
            public static final String merchantId = "merchantId";
            public static final String merchantSku = "merchantSku";
            public static final String name = "name";
            public static final String options = "options";
            public static final String privateListingInfo = "privateListingInfo";
            public static final String promotionId = "promotionId";
            public static final String published = "published";
            public static final String seoDescription = "seoDescription";
            public static final String seoTitle = "seoTitle";
            public static final String shopifyId = "shopifyId";
            public static final String tags = "tags";
            public static final String trustedTags = "trustedTags";
            public static final String type = "type";
            public static final String variants = "variants";
        }

        /**
         * Falls back to KG for both empty and unrecognised units, so a misspelt unit reads as
         * kilograms.
         */
        public enum WeightUnit {
            G, KG, LB, OZ;

            public static WeightUnit asEnum(String weightUnit) {
                if (StringUtils.isEmpty(weightUnit)) {
                    return KG;
                }
                try {
                    return WeightUnit.valueOf(weightUnit.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException illegal) {
                    return KG;
                }
            }
        }

        /**
         * Empty means NONE, while an unrecognised non-empty name becomes CUSTOM.
         */
        public enum FulfillmentService {
            NONE,
            MANUAL,
            SHIPWIRE,
            WEBGISTIX,
            AMAZON_MARKETPLACE_WEB,
            CUSTOM;

            public static FulfillmentService asEnum(String fulfillmentService) {
                if (StringUtils.isEmpty(fulfillmentService)) {
                    return NONE;
                }
                try {
                    return FulfillmentService.valueOf(fulfillmentService.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException illegal) {
                    return CUSTOM;
                }
            }
        }

        /**
         * Both empty and unrecognised values read as DENY.
         */
        public enum InventoryPolicy {
            DENY,
            CONTINUE;

            public static InventoryPolicy asEnum(String inventoryPolicy) {
                if (StringUtils.isEmpty(inventoryPolicy)) {
                    return DENY;
                }
                try {
                    return InventoryPolicy.valueOf(inventoryPolicy.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException illegal) {
                    return DENY;
                }
            }
        }

        /**
         * Empty means NONE; unrecognised names become CUSTOM.
         */
        public enum InventoryTracker {
            NONE,
            SHOPIFY,
            SHIPWIRE,
            AMAZON_MARKETPLACE_WEB,
            CUSTOM;

            public static InventoryTracker asEnum(String inventoryTracker) {
                if (StringUtils.isEmpty(inventoryTracker)) {
                    return NONE;
                }
                try {
                    return InventoryTracker.valueOf(inventoryTracker.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException illegal) {
                    return CUSTOM;
                }
            }
        }

        /**
         * Per-SKU details. Every field is an object type, and inheritFrom copies only non-null
         * values, so null is what marks a value as unset.
         */
        public static class ProductSpecificInfo {
            private String sku;
            private String shopifyStoreName;
            private String shopifyVariantId;
            private String optionKey1;
            private String optionKey2;
            private String optionKey3;
            private String manufacturer;
            private String model;
            private Double weight;
            private String weightUnit;
            private String inventoryTracker;
            private Double quantity;
            private String inventoryPolicy;
            private String fulfillmentService;
            private Price price;
            private Price originalPrice;
            private Price resellerPrice;
            private String priceType;
            private Price msrp;
            private Price costPerItem;
            private Price deliveryFee;
            private String barcode;
            private String imageUrl;
            private Boolean requiresShipping;
            private Boolean taxable;
            private String taxCode;

            @SuppressWarnings("unused")
            public static final class Fields {
                public static final String sku = "sku";
                public static final String shopifyStoreName = "shopifyStoreName";
                public static final String shopifyVariantId = "shopifyVariantId";
                public static final String optionKey1 = "optionKey1";
                public static final String optionKey2 = "optionKey2";
                public static final String optionKey3 = "optionKey3";
                public static final String manufacturer = "manufacturer";
                public static final String model = "model";
                public static final String weight = "weight";
                public static final String weightUnit = "weightUnit";
                public static final String inventoryTracker = "inventoryTracker";
                public static final String quantity = "quantity";
                public static final String inventoryPolicy = "inventoryPolicy";
                public static final String fulfillmentService = "fulfillmentService";
                public static final String price = "price";
                public static final String originalPrice = "originalPrice";
                public static final String resellerPrice = "resellerPrice";
                public static final String priceType = "priceType";
                public static final String msrp = "msrp";
                public static final String costPerItem = "costPerItem";
                public static final String deliveryFee = "deliveryFee";
                public static final String barcode = "barcode";
                public static final String imageUrl = "imageUrl";
                public static final String requiresShipping = "requiresShipping";
                public static final String taxable = "taxable";
                public static final String taxCode = "taxCode";
            }

            @SuppressWarnings("unused")
            public String getBarcode() {
                return barcode;
            }

            @SuppressWarnings("unused")
            public Price getCostPerItem() {
                return costPerItem;
            }

            @SuppressWarnings("unused")
            public Price getDeliveryFee() {
                return deliveryFee;
            }

            /**
             * originalPrice when set, else msrp, through commons-lang firstNonNull; null when both
             * are null.
             */
            @Exclude
            public Price getEffectiveOriginalPrice() {
                return ObjectUtils.firstNonNull(originalPrice, msrp);
            }

            /**
             * price when set, else msrp; null when both are null.
             */
            @Exclude
            public Price getEffectivePrice() {
                return ObjectUtils.firstNonNull(price, msrp);
            }

            public String getFulfillmentService() {
                return fulfillmentService;
            }

            @Exclude
            @SuppressWarnings("unused")
            public FulfillmentService getFulfillmentServiceAsEnum() {
                return FulfillmentService.asEnum(fulfillmentService);
            }

            public String getImageUrl() {
                return imageUrl;
            }

            @SuppressWarnings("unused")
            public String getInventoryPolicy() {
                return inventoryPolicy;
            }

            @Exclude
            @SuppressWarnings("unused")
            public InventoryPolicy getInventoryPolicyAsEnum() {
                return InventoryPolicy.asEnum(inventoryPolicy);
            }

            public String getInventoryTracker() {
                return inventoryTracker;
            }

            @Exclude
            @SuppressWarnings("unused")
            public InventoryTracker getInventoryTrackerAsEnum() {
                return InventoryTracker.asEnum(inventoryTracker);
            }

            @SuppressWarnings("unused")
            public String getManufacturer() {
                return manufacturer;
            }

            public String getModel() {
                return model;
            }

            public Price getMsrp() {
                return msrp;
            }

            public String getOptionKey1() {
                return optionKey1;
            }

            public String getOptionKey2() {
                return optionKey2;
            }

            public String getOptionKey3() {
                return optionKey3;
            }

            @SuppressWarnings("unused")
            public Price getOriginalPrice() {
                return originalPrice;
            }

            public Price getPrice() {
                return price;
            }

            public String getPriceType() {
                return priceType;
            }

            public Double getQuantity() {
                return quantity;
            }

            @SuppressWarnings("WeakerAccess")
            public Boolean getRequiresShipping() {
                return requiresShipping;
            }

            public Price getResellerPrice() {
                return resellerPrice;
            }

            public String getShopifyStoreName() {
                return shopifyStoreName;
            }

            public String getShopifyVariantId() {
                return shopifyVariantId;
            }

            public String getSku() {
                return sku;
            }

            public String getTaxCode() {
                return taxCode;
            }

            @SuppressWarnings("WeakerAccess")
            public Boolean getTaxable() {
                return taxable;
            }

            public Double getWeight() {
                return weight;
            }

            public String getWeightUnit() {
                return weightUnit;
            }

            @Exclude
            @SuppressWarnings("unused")
            public WeightUnit getWeightUnitAsEnum() {
                return WeightUnit.asEnum(weightUnit);
            }

            public void setBarcode(String barcode) {
                this.barcode = barcode;
            }

            @SuppressWarnings("unused")
            public void setCostPerItem(Price costPerItem) {
                this.costPerItem = costPerItem;
            }

            @SuppressWarnings("unused")
            public void setDeliveryFee(Price deliveryFee) {
                this.deliveryFee = deliveryFee;
            }

            public void setFulfillmentService(String fulfillmentService) {
                this.fulfillmentService = fulfillmentService;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setInventoryPolicy(String inventoryPolicy) {
                this.inventoryPolicy = inventoryPolicy;
            }

            public void setInventoryTracker(String inventoryTracker) {
                this.inventoryTracker = inventoryTracker;
            }

            @SuppressWarnings("unused")
            public void setManufacturer(String manufacturer) {
                this.manufacturer = manufacturer;
            }

            public void setModel(String model) {
                this.model = model;
            }

            @SuppressWarnings("unused")
            public void setMsrp(Price msrp) {
                this.msrp = msrp;
            }

            public void setOptionKey1(String optionKey1) {
                this.optionKey1 = optionKey1;
            }

            public void setOptionKey2(String optionKey2) {
                this.optionKey2 = optionKey2;
            }

            public void setOptionKey3(String optionKey3) {
                this.optionKey3 = optionKey3;
            }

            public void setOriginalPrice(Price originalPrice) {
                this.originalPrice = originalPrice;
            }

            public void setPrice(Price price) {
                this.price = price;
            }

            public void setPriceType(String priceType) {
                this.priceType = priceType;
            }

            public void setQuantity(Double quantity) {
                this.quantity = quantity;
            }

            public void setRequiresShipping(Boolean requiresShipping) {
                this.requiresShipping = requiresShipping;
            }

            public void setResellerPrice(Price resellerPrice) {
                this.resellerPrice = resellerPrice;
            }

            public void setShopifyStoreName(String shopifyStoreName) {
                this.shopifyStoreName = shopifyStoreName;
            }

            public void setShopifyVariantId(String shopifyVariantId) {
                this.shopifyVariantId = shopifyVariantId;
            }

            public void setSku(String sku) {
                this.sku = sku;
            }

            public void setTaxCode(String taxCode) {
                this.taxCode = taxCode;
            }

            public void setTaxable(Boolean taxable) {
                this.taxable = taxable;
            }

            public void setWeight(Double weight) {
                this.weight = weight;
            }

            public void setWeightUnit(String weightUnit) {
                this.weightUnit = weightUnit;
            }

            @SuppressWarnings("unused")
            public ProductSpecificInfo() {
            }

            /**
             * Assigns every field as passed, in declaration order, with no copying of the Price
             * objects.
             */
            public ProductSpecificInfo(String sku,
                                       String shopifyStoreName,
                                       String shopifyVariantId,
                                       String optionKey1,
                                       String optionKey2,
                                       String optionKey3,
                                       String manufacturer,
                                       String model,
                                       Double weight,
                                       String weightUnit,
                                       String inventoryTracker,
                                       Double quantity,
                                       String inventoryPolicy,
                                       String fulfillmentService,
                                       Price price,
                                       Price originalPrice,
                                       Price resellerPrice,
                                       String priceType,
                                       Price msrp,
                                       Price costPerItem,
                                       Price deliveryFee,
                                       String barcode,
                                       String imageUrl,
                                       Boolean requiresShipping,
                                       Boolean taxable,
                                       String taxCode) {
                this.sku = sku;
                this.shopifyStoreName = shopifyStoreName;
                this.shopifyVariantId = shopifyVariantId;
                this.optionKey1 = optionKey1;
                this.optionKey2 = optionKey2;
                this.optionKey3 = optionKey3;
                this.manufacturer = manufacturer;
                this.model = model;
                this.weight = weight;
                this.weightUnit = weightUnit;
                this.inventoryTracker = inventoryTracker;
                this.quantity = quantity;
                this.inventoryPolicy = inventoryPolicy;
                this.fulfillmentService = fulfillmentService;
                this.price = price;
                this.originalPrice = originalPrice;
                this.resellerPrice = resellerPrice;
                this.priceType = priceType;
                this.msrp = msrp;
                this.costPerItem = costPerItem;
                this.deliveryFee = deliveryFee;
                this.barcode = barcode;
                this.imageUrl = imageUrl;
                this.requiresShipping = requiresShipping;
                this.taxable = taxable;
                this.taxCode = taxCode;
            }

            /**
             * Compares all 26 fields: boxed numbers and booleans first, then strings and prices,
             * each with the same null rules as the other equals methods.
             */
            @Override
            public boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (!(o instanceof ProductSpecificInfo)) {
                    return false;
                }
                ProductSpecificInfo other = (ProductSpecificInfo) o;
                if (!other.canEqual(this)) {
                    return false;
                }
                Double this_weight = getWeight();
                Object other_weight = other.getWeight();
                if (this_weight == null ? other_weight != null : !this_weight.equals(other_weight)) {
                    return false;
                }
                Double this_quantity = getQuantity();
                Object other_quantity = other.getQuantity();
                if (this_quantity == null ? other_quantity != null : !this_quantity.equals(other_quantity)) {
                    return false;
                }
                Boolean this_requiresShipping = getRequiresShipping();
                Object other_requiresShipping = other.getRequiresShipping();
                if (this_requiresShipping == null ? other_requiresShipping != null : !this_requiresShipping.equals(other_requiresShipping)) {
                    return false;
                }
                Boolean this_taxable = getTaxable();
                Object other_taxable = other.getTaxable();
                if (this_taxable == null ? other_taxable != null : !this_taxable.equals(other_taxable)) {
                    return false;
                }
                String this_sku = getSku();
                Object other_sku = other.getSku();
                if (this_sku == null ? other_sku != null : !this_sku.equals(other_sku)) {
                    return false;
                }
                String this_shopifyStoreName = getShopifyStoreName();
                Object other_shopifyStoreName = other.getShopifyStoreName();
                if (this_shopifyStoreName == null ? other_shopifyStoreName != null : !this_shopifyStoreName.equals(other_shopifyStoreName)) {
                    return false;
                }
                String this_shopifyVariantId = getShopifyVariantId();
                Object other_shopifyVariantId = other.getShopifyVariantId();
                if (this_shopifyVariantId == null ? other_shopifyVariantId != null : !this_shopifyVariantId.equals(other_shopifyVariantId)) {
                    return false;
                }
                String this_optionKey1 = getOptionKey1();
                Object other_optionKey1 = other.getOptionKey1();
                if (this_optionKey1 == null ? other_optionKey1 != null : !this_optionKey1.equals(other_optionKey1)) {
                    return false;
                }
                String this_optionKey2 = getOptionKey2();
                Object other_optionKey2 = other.getOptionKey2();
                if (this_optionKey2 == null ? other_optionKey2 != null : !this_optionKey2.equals(other_optionKey2)) {
                    return false;
                }
                String this_optionKey3 = getOptionKey3();
                Object other_optionKey3 = other.getOptionKey3();
                if (this_optionKey3 == null ? other_optionKey3 != null : !this_optionKey3.equals(other_optionKey3)) {
                    return false;
                }
                String this_manufacturer = getManufacturer();
                Object other_manufacturer = other.getManufacturer();
                if (this_manufacturer == null ? other_manufacturer != null : !this_manufacturer.equals(other_manufacturer)) {
                    return false;
                }
                String this_model = getModel();
                Object other_model = other.getModel();
                if (this_model == null ? other_model != null : !this_model.equals(other_model)) {
                    return false;
                }
                String this_weightUnit = getWeightUnit();
                Object other_weightUnit = other.getWeightUnit();
                if (this_weightUnit == null ? other_weightUnit != null : !this_weightUnit.equals(other_weightUnit)) {
                    return false;
                }
                String this_inventoryTracker = getInventoryTracker();
                Object other_inventoryTracker = other.getInventoryTracker();
                if (this_inventoryTracker == null ? other_inventoryTracker != null : !this_inventoryTracker.equals(other_inventoryTracker)) {
                    return false;
                }
                String this_inventoryPolicy = getInventoryPolicy();
                Object other_inventoryPolicy = other.getInventoryPolicy();
                if (this_inventoryPolicy == null ? other_inventoryPolicy != null : !this_inventoryPolicy.equals(other_inventoryPolicy)) {
                    return false;
                }
                String this_fulfillmentService = getFulfillmentService();
                Object other_fulfillmentService = other.getFulfillmentService();
                if (this_fulfillmentService == null ? other_fulfillmentService != null : !this_fulfillmentService.equals(other_fulfillmentService)) {
                    return false;
                }
                Price this_price = getPrice();
                Object other_price = other.getPrice();
                if (this_price == null ? other_price != null : !this_price.equals(other_price)) {
                    return false;
                }
                Price this_originalPrice = getOriginalPrice();
                Object other_originalPrice = other.getOriginalPrice();
                if (this_originalPrice == null ? other_originalPrice != null : !this_originalPrice.equals(other_originalPrice)) {
                    return false;
                }
                Price this_resellerPrice = getResellerPrice();
                Object other_resellerPrice = other.getResellerPrice();
                if (this_resellerPrice == null ? other_resellerPrice != null : !this_resellerPrice.equals(other_resellerPrice)) {
                    return false;
                }
                String this_priceType = getPriceType();
                Object other_priceType = other.getPriceType();
                if (this_priceType == null ? other_priceType != null : !this_priceType.equals(other_priceType)) {
                    return false;
                }
                Price this_msrp = getMsrp();
                Object other_msrp = other.getMsrp();
                if (this_msrp == null ? other_msrp != null : !this_msrp.equals(other_msrp)) {
                    return false;
                }
                Price this_costPerItem = getCostPerItem();
                Object other_costPerItem = other.getCostPerItem();
                if (this_costPerItem == null ? other_costPerItem != null : !this_costPerItem.equals(other_costPerItem)) {
                    return false;
                }
                Price this_deliveryFee = getDeliveryFee();
                Object other_deliveryFee = other.getDeliveryFee();
                if (this_deliveryFee == null ? other_deliveryFee != null : !this_deliveryFee.equals(other_deliveryFee)) {
                    return false;
                }
                String this_barcode = getBarcode();
                Object other_barcode = other.getBarcode();
                if (this_barcode == null ? other_barcode != null : !this_barcode.equals(other_barcode)) {
                    return false;
                }
                String this_imageUrl = getImageUrl();
                Object other_imageUrl = other.getImageUrl();
                if (this_imageUrl == null ? other_imageUrl != null : !this_imageUrl.equals(other_imageUrl)) {
                    return false;
                }
                String this_taxCode = getTaxCode();
                Object other_taxCode = other.getTaxCode();
                if (this_taxCode == null ? other_taxCode != null : !this_taxCode.equals(other_taxCode)) {
                    return false;
                }
                return true;
            }

            protected boolean canEqual(Object other) {
                return other instanceof ProductSpecificInfo;
            }

            /**
             * Same order as equals and the 59/43 scheme.
             */
            @Override
            public int hashCode() {
                final int PRIME = 59;
                int result = 1;
                final Double weight = getWeight();
                result = result * PRIME + (weight == null ? 43 : weight.hashCode());
                final Double quantity = getQuantity();
                result = result * PRIME + (quantity == null ? 43 : quantity.hashCode());
                final Boolean requiresShipping = getRequiresShipping();
                result = result * PRIME + (requiresShipping == null ? 43 : requiresShipping.hashCode());
                final Boolean taxable = getTaxable();
                result = result * PRIME + (taxable == null ? 43 : taxable.hashCode());
                final String sku = getSku();
                result = result * PRIME + (sku == null ? 43 : sku.hashCode());
                final String shopifyStoreName = getShopifyStoreName();
                result = result * PRIME + (shopifyStoreName == null ? 43 : shopifyStoreName.hashCode());
                final String shopifyVariantId = getShopifyVariantId();
                result = result * PRIME + (shopifyVariantId == null ? 43 : shopifyVariantId.hashCode());
                final String optionKey1 = getOptionKey1();
                result = result * PRIME + (optionKey1 == null ? 43 : optionKey1.hashCode());
                final String optionKey2 = getOptionKey2();
                result = result * PRIME + (optionKey2 == null ? 43 : optionKey2.hashCode());
                final String optionKey3 = getOptionKey3();
                result = result * PRIME + (optionKey3 == null ? 43 : optionKey3.hashCode());
                final String manufacturer = getManufacturer();
                result = result * PRIME + (manufacturer == null ? 43 : manufacturer.hashCode());
                final String model = getModel();
                result = result * PRIME + (model == null ? 43 : model.hashCode());
                final String weightUnit = getWeightUnit();
                result = result * PRIME + (weightUnit == null ? 43 : weightUnit.hashCode());
                final String inventoryTracker = getInventoryTracker();
                result = result * PRIME + (inventoryTracker == null ? 43 : inventoryTracker.hashCode());
                final String inventoryPolicy = getInventoryPolicy();
                result = result * PRIME + (inventoryPolicy == null ? 43 : inventoryPolicy.hashCode());
                final String fulfillmentService = getFulfillmentService();
                result = result * PRIME + (fulfillmentService == null ? 43 : fulfillmentService.hashCode());
                final Price price = getPrice();
                result = result * PRIME + (price == null ? 43 : price.hashCode());
                final Price originalPrice = getOriginalPrice();
                result = result * PRIME + (originalPrice == null ? 43 : originalPrice.hashCode());
                final Price resellerPrice = getResellerPrice();
                result = result * PRIME + (resellerPrice == null ? 43 : resellerPrice.hashCode());
                final String priceType = getPriceType();
                result = result * PRIME + (priceType == null ? 43 : priceType.hashCode());
                final Price msrp = getMsrp();
                result = result * PRIME + (msrp == null ? 43 : msrp.hashCode());
                final Price costPerItem = getCostPerItem();
                result = result * PRIME + (costPerItem == null ? 43 : costPerItem.hashCode());
                final Price deliveryFee = getDeliveryFee();
                result = result * PRIME + (deliveryFee == null ? 43 : deliveryFee.hashCode());
                final String barcode = getBarcode();
                result = result * PRIME + (barcode == null ? 43 : barcode.hashCode());
                final String imageUrl = getImageUrl();
                result = result * PRIME + (imageUrl == null ? 43 : imageUrl.hashCode());
                final String taxCode = getTaxCode();
                result = result * PRIME + (taxCode == null ? 43 : taxCode.hashCode());
                return result;
            }

            /** Copies every non-null field of the given info onto this one. */
            @Exclude
            public void inheritFrom(ProductSpecificInfo fromObject) {
                // Walks the declared fields of ProductSpecificInfo by reflection; reading its
                // private fields is allowed because the calling code is in the same class. A field
                // that fails to read or write is skipped without notice, and a null source leaves
                // this object unchanged.
                if (fromObject == null) {
                    return;
                }
                Class aClass = ProductSpecificInfo.class;
                for (Field field : aClass.getDeclaredFields()) {
                    try {
                        Object fromObjectValue = field.get(fromObject);
                        if (fromObjectValue != null) {
                            field.set(this, fromObjectValue);
                        }
                    } catch (IllegalArgumentException | IllegalAccessException ignored) {

                    }
                }
            }

            @Override
            public String toString() {
                return "Bounty.Product.ProductSpecificInfo(sku=" + this.getSku() +
                        ", shopifyStoreName=" + this.getShopifyStoreName() +
                        ", shopifyVariantId=" + this.getShopifyVariantId() +
                        ", optionKey1=" + this.getOptionKey1() +
                        ", optionKey2=" + this.getOptionKey2() +
                        ", optionKey3=" + this.getOptionKey3() +
                        ", manufacturer=" + this.getManufacturer() +
                        ", model=" + this.getModel() +
                        ", weight=" + this.getWeight() +
                        ", weightUnit=" + this.getWeightUnit() +
                        ", inventoryTracker=" + this.getInventoryTracker() +
                        ", quantity=" + this.getQuantity() +
                        ", inventoryPolicy=" + this.getInventoryPolicy() +
                        ", fulfillmentService=" + this.getFulfillmentService() +
                        ", price=" + this.getPrice() +
                        ", originalPrice=" + this.getOriginalPrice() +
                        ", resellerPrice=" + this.getResellerPrice() +
                        ", priceType=" + this.getPriceType() +
                        ", msrp=" + this.getMsrp() +
                        ", costPerItem=" + this.getCostPerItem() +
                        ", deliveryFee=" + this.getDeliveryFee() +
                        ", barcode=" + this.getBarcode() +
                        ", imageUrl=" + this.getImageUrl() +
                        ", requiresShipping=" + this.getRequiresShipping() +
                        ", taxable=" + this.getTaxable() +
                        ", taxCode=" + this.getTaxCode() +
                        ")";
            }
        }

        /**
         * Up to three option groups, addressed by number 1 to 3.
         */
        @Data
        public static class Options {
            private Option option1;
            private Option option2;
            private Option option3;

            /**
             * Any index other than 1, 2 or 3 throws IllegalArgumentException, and every
             * index-based lookup on Product goes through here.
             */
            @Exclude
            public Option get(int index) {
                switch (index) {
                    case 1:
                        return option1;
                    case 2:
                        return option2;
                    case 3:
                        return option3;
                    default:
                        throw new IllegalArgumentException("Index can be only 1, 2, or 3: " + index);
                }
            }

            /**
             * Package-private; it goes through get, so it throws for an index outside 1 to 3 as
             * well.
             */
            @Exclude
            OptionItem getItem(int optionIndex, String itemKey) {
                Option option = get(optionIndex);
                return option != null ? option.get(itemKey) : null;
            }

            @Exclude
            public boolean isEmpty() {
                return getCount() == 0;
            }

            /** Number of options that are set and hold at least one item. */
            @Exclude
            public int getCount() {
                // Example: option1 with two items, option2 null and option3 with no items gives 1.
                int count = 0;
                if (option1 != null && !option1.isEmpty()) count++;
                if (option2 != null && !option2.isEmpty()) count++;
                if (option3 != null && !option3.isEmpty()) count++;
                return count;
            }
        }

        /**
         * A named option group whose items are keyed by item key.
         */
        @Data
        public static class Option {
            private String displayName;
            private Map<String, OptionItem> items;

            public Option() {
            }

            public Option(String displayName, Map<String, OptionItem> items) {
                this.displayName = displayName;
                this.items = items;
            }

            /**
             * True when there is no items map or it is empty.
             */
            @Exclude
            public boolean isEmpty() {
                return size() == 0;
            }

            @Exclude
            public int size() {
                return items != null ? items.size() : 0;
            }

            @Exclude
            public boolean contains(String optionItemKey) {
                return items != null && items.containsKey(optionItemKey);
            }

            @Exclude
            public OptionItem get(String optionItemKey) {
                // A null key returns null rather than being looked up.
                return items != null && optionItemKey != null
                        ? items.get(optionItemKey) : null;
            }

            /**
             * Items without a key are dropped; an item whose key is already present replaces the
             * old one.
             */
            @Exclude
            public void add(OptionItem item) {
                if (item != null && item.key != null) {
                    if (items == null) {
                        items = new HashMap<>();
                    }
                    items.put(item.key, item);
                }
            }

            /**
             * A null or empty collection is ignored; each item goes through add, so keyless items
             * are dropped.
             */
            @Exclude
            public void addAll(Collection<OptionItem> itemCollection) {
                if (itemCollection == null || itemCollection.isEmpty()) {
                    return;
                }
                for (OptionItem item : itemCollection) {
                    add(item);
                }
            }

            /**
             * isEmpty also guards against a null items map.
             */
            @Exclude
            public void remove(String itemKey) {
                if (itemKey != null && !isEmpty()) {
                    items.remove(itemKey);
                }
            }
        }

        /**
         * Option value with a display name and an optional position used for sorting.
         */
        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class OptionItem implements Comparable<OptionItem> {
            private String key;
            private String displayName;
            private Integer order;

            /** Items with an order come first, sorted by it; the rest are sorted by key. */
            @Override
            public int compareTo(@NonNull OptionItem other) {
                // Example: orders 1 and 2 compare by order; order 1 against null gives -1; two
                // nulls compare keys with StringUtils.compare, where a null key sorts first.
                if (this.order == null) {
                    if (other.order == null)
                        return StringUtils.compare(key, other.key);
                    else return 1;
                } else if (other.order == null) {
                    return -1;
                }
                return this.order.compareTo(other.order);
            }
        }

    } // End of Product class

    /**
     * Rebounties made from a bounty, keyed by the rebounty's id; Lombok supplies the map's getter
     * and setter that Firebase uses.
     */
    @Data
    @ToString
    @FieldNameConstants
    public static class Rebounties {

        /**
         * Copy of a rebounty's id, type and reward; deeplink is set only from outside this class.
         */
        @Data
        public static class RebountyInfo {
            private String id;
            private String type;
            private Reward reward;
            private String deeplink;

            public RebountyInfo() {}

            /**
             * Takes the id once and then fills the rest through update.
             */
            public RebountyInfo(@NonNull Bounty bounty) {
                id = bounty.id;
                update(bounty);
            }

            /**
             * Refreshes type and a cloned reward; the id is not changed, so an entry keeps the key
             * it was stored under.
             */
            void update(@NonNull Bounty bounty) {
                this.type = bounty.getType();
                this.reward = bounty.reward != null ? bounty.reward.cloneReward() : null;
            }

            @Exclude
            public BountyType getTypeAsEnum() {
                return BountyType.asEnum(type);
            }
        }

        private Map<String, RebountyInfo> map;

        @Exclude
        public boolean hasRebounties() {
            return map != null && !map.isEmpty();
        }

        /**
         * Inserts or updates by bounty id: creates the map if needed, updates an existing entry in
         * place, or adds a new one. Returns the stored entry itself, so changes to it show in the
         * map.
         */
        public RebountyInfo addOrUpdate(@NonNull Bounty bounty) {
            if (map == null) {
                map = new HashMap<>();
            }

            RebountyInfo rebountyInfo = getRebountyInfo(bounty.getId());
            if (rebountyInfo != null) {
                rebountyInfo.update(bounty);
            } else {
                rebountyInfo = new RebountyInfo(bounty);
                map.put(bounty.getId(), rebountyInfo);
            }

            return rebountyInfo;
        }

        /**
         * False when the map is missing.
         */
        @Exclude
        public boolean hasRebounty(@NonNull String bountyId) {
            return map != null && map.containsKey(bountyId);
        }

        @Exclude
        public RebountyInfo getRebountyInfo(@NonNull String bountyId) {
            return map != null ? map.get(bountyId) : null;
        }

        @Exclude
        public void remove(@NonNull String bountyId) {
            if (map != null) {
                map.remove(bountyId);
            }
        }
    }

    /**
     * A claim on the bounty, stored in Snippets.claims.
     */
    @Data
    @ToString
    @FieldNameConstants
    public static class ClaimSnippet {
        private User from;
        private String claimId;
        private Rejection rejection;
        /**
         * Primitive, so a missing value reads as 0; getLastClaimSnippet compares it directly.
         */
        private long claimedAt;
        private String status;

        /**
         * Replaces any earlier rejection with one stamped at the device time; status is not
         * changed.
         */
        @Exclude
        public void reject(String reason) {
            rejection = new Rejection(reason, System.currentTimeMillis());
        }

        /**
         * A Rejection whose rejectedAt is 0 does not count.
         */
        @Exclude
        public boolean isRejected() {
            return rejection != null && rejection.rejectedAt > 0;
        }

        @Exclude
        public ClaimStatus getStatusAsEnum() {
            return ClaimStatus.asEnum(status);
        }

        @AllArgsConstructor
        @NoArgsConstructor
        @Data
        public static class Rejection {
            private String reason;
            private long rejectedAt;
        }

        /**
         * Upper-cased with Locale.US; empty and unrecognised values read as CLAIMED.
         */
        public enum ClaimStatus {
            CLAIMED,
            CANCELED,
            REJECTED;

            @NonNull
            public static ClaimStatus asEnum(String status) {
                if (StringUtils.isEmpty(status)) return CLAIMED;

                try {
                    return ClaimStatus.valueOf(status.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return CLAIMED;
                }
            }
        }

        /**
         * False when the claim has no sender; otherwise User.isMe decides.
         */
        @Exclude
        public boolean isMine(User user) {
            return from != null && from.isMe(user);
        }
    }

    /**
     * Counters attached to a bounty; hopsToLive gates Bounty.getEffectiveRebountyTypeAsEnum.
     */
    @Data
    @ToString
    @FieldNameConstants
    public static class VarTerms {
        private int hopsToLive;

        /**
         * No lower bound: 0 becomes -1, which the check hopsToLive > 0 treats the same as 0.
         */
        @Exclude
        public void decrHopsToLive() {
            hopsToLive--;
        }
    }

    /**
     * Work state of the user on a bounty: status, progress, ticket and the time of each status
     * change.
     */
    @Data
    @ToString
    @FieldNameConstants
    public static class Work {

        @Data
        @ToString
        public static class TicketInfo {
            private String ticketId;
            private long issuedAt;

        }

        /**
         * Upper-cased with Locale.US; empty gives NONE and an unrecognised value UNKNOWN.
         */
        public enum Status {
            NONE,
            APPLIED,
            ACCEPTED,
            WORKING,
            PAUSED,
            COMPLETED,
            DROPPED,
            REJECTED,
            UNKNOWN;

            public static Status asEnum(String status) {
                if (StringUtils.isEmpty(status)) return NONE;
                try {
                    return Status.valueOf(status.toUpperCase(Locale.US));
                } catch (Exception e) {
                    return UNKNOWN;
                }
            }
        }

        private String status;
        private Float progress;
        private TicketInfo ticketInfo;
        private Long appliedAt;
        private Long acceptedAt;
        private Long rejectedAt;
        private Long workStartedAt;
        private Long workPausedAt;
        private Long workCompletedAt;
        private Long droppedOffAt;
        private Long progressUpdatedAt;

        @Exclude
        public Status getStatusAsEnum() {
            return Status.asEnum(status);
        }

        /**
         * Only WORKING counts; APPLIED, ACCEPTED, PAUSED or COMPLETED work does not.
         */
        @Exclude
        public boolean isWorkedOn() {
            return getStatusAsEnum() == Status.WORKING;
        }

        /**
         * Marks the work completed in one step: status COMPLETED, stored as the enum name,
         * progress 1.0, and both the start and the completion time set to completedAt, so no
         * separate start time is kept.
         */
        @Exclude
        public void setSurveyCompleted(long completedAt) {
            setStatus(Work.Status.COMPLETED.toString());
            setProgress(1.0F);
            setWorkCompletedAt(completedAt);
            setWorkStartedAt(completedAt);
        }

    }
    /**
     * Job details for a JOB bounty. Pay and bonus periods, benefits and experience level are
     * stored as strings and parsed by the nested enums, and isValid checks those parses together
     * with the age range.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public static class JobInfo
    {
        // enum types
        public enum Benefit
        {
            /**
             * Benefit names; the benefits map uses them as keys.
             */
            NONE,
            TRAVEL,
            HOUSING,
            MEALS,
            HEALTH_INSURANCE,
            UNKNOWN;

            /**
             * Trims and upper-cases, so " travel " reads as TRAVEL; empty gives NONE and unknown
             * gives UNKNOWN.
             */
            public static Benefit asEnum(String value)
            {
                if (StringUtils.isEmpty(value))
                    return NONE;
                try
                {
                    return valueOf(value.trim().toUpperCase(Locale.US));
                }
                catch (IllegalArgumentException e)
                {
                    return UNKNOWN;
                }
            }

            /**
             * NONE and UNKNOWN are the two values that fail.
             */
            public boolean isValid()
            {
                return this != NONE && this != UNKNOWN;
            }
        }

        /**
         * Wraps one flag; hasBenefit requires enabled to be true.
         */
        @Getter
        @Setter
        @EqualsAndHashCode
        @ToString
        public static class BenefitInfo
        {
            private boolean enabled;

            public BenefitInfo()
            {
            }

            public BenefitInfo(boolean enabled)
            {
                this.enabled = enabled;
            }

            // field name constants
            public static final class Fields
            {
                public static final String enabled = "enabled";
            }
        }

        /**
         * Units for pay and bonus periods; payPeriod and bonusPeriod store these names. Parsing
         * follows the same trim, upper-case and NONE/UNKNOWN rules as Benefit.
         */
        public enum JobUnit
        {
            NONE,
            HOUR,
            DAY,
            WEEK,
            MONTH,
            YEAR,
            JOB,
            KILOGRAM,
            POUND,
            LINEAR_METER,
            LINEAR_FOOT,
            SQ_METER,
            SQ_FOOT,
            UNKNOWN;

            public static JobUnit asEnum(String value)
            {
                if (StringUtils.isEmpty(value))
                    return NONE;
                try
                {
                    return valueOf(value.trim().toUpperCase(Locale.US));
                }
                catch (IllegalArgumentException e)
                {
                    return UNKNOWN;
                }
            }

            public boolean isValid()
            {
                return this != NONE && this != UNKNOWN;
            }
        }

        /**
         * Same parsing rules as Benefit; isValid rejects NONE and UNKNOWN.
         */
        public enum JobExperienceLevel
        {
            NONE,
            LOW,
            MEDIUM,
            HIGH,
            UNKNOWN;

            public static JobExperienceLevel asEnum(String value)
            {
                if (StringUtils.isEmpty(value))
                    return NONE;
                try
                {
                    return valueOf(value.trim().toUpperCase(Locale.US));
                }
                catch (IllegalArgumentException e)
                {
                    return UNKNOWN;
                }
            }

            public boolean isValid()
            {
                return this != NONE && this != UNKNOWN;
            }
        }

        // fields
        private Reward payLowEnd;
        private Reward payHighEnd;
        private Reward minFee;

        private Reward maxFee;
        private Reward minGrossPay;
        private Reward maxGrossPay;
        private Reward minNetPay;
        private Reward maxNetPay;
        private String payPeriod;            // type: JobUnit
        private Reward bonus;
        private String bonusPeriod;            // type: JobUnit
        private String countryCode;
        private String placeOfWork;
        private Long expirationDate;
        private Integer hrsPerWeekMin;
        private Integer hrsPerWeekMax;
        private Integer termYrs;            // term in years
        private Integer probationDays;        // probation in days
        private Integer minAge;
        private Integer maxAge;
        private Integer maxPositions;
        private Integer remainingPositions; // left over slots
        private Map<String, BenefitInfo> benefits;        // specifies which benefits apply
        /**
         * Keyed by skill name; hasSkill checks the key only.
         */
        private Map<String, SkillInfo> skillSet;
        /**
         * isValid requires at least one entry here and one in skillSet.
         */
        private Map<String, IndustryInfo> industries;
        private String experienceLevel;

        // methods
        @Exclude
        public List<Benefit> getBenefitsAsList()
        {
            // Lists the parsed keys of the benefits map, skipping keys that parse to NONE or
            // UNKNOWN; it does not look at the enabled flag, unlike hasBenefit, and follows the
            // map's iteration order.
            if (benefits == null)
                return Collections.emptyList();

            List<Benefit> benefitsAsList = new ArrayList<>();
            for (String key : benefits.keySet())
            {
                Benefit benefit = Benefit.asEnum(key);
                if (!benefit.isValid()) continue;
                benefitsAsList.add(benefit);
            }

            return benefitsAsList;
        }

        @Exclude
        public JobUnit getPayPeriodAsEnum()
        {
            return JobUnit.asEnum(payPeriod);
        }

        @Exclude
        public JobUnit getBonusPeriodAsEnum()
        {
            return JobUnit.asEnum(bonusPeriod);
        }

        @Exclude
        public JobExperienceLevel getJobExperienceLevelAsEnum()
        {
            return JobExperienceLevel.asEnum(experienceLevel);
        }

        @Exclude
        public boolean isValid()
        {
            // Rejects, in this order: a set pay period, bonus period or experience level that
            // parses to NONE or UNKNOWN, a negative age, a maximum age below the minimum (min 30
            // with max 25 fails), and missing or empty industries or skills. Null optional fields
            // pass.
            if (payPeriod != null && !getPayPeriodAsEnum().isValid())
                return false;
            else if (bonusPeriod != null && !getBonusPeriodAsEnum().isValid())
                return false;
            else if (experienceLevel != null && !getJobExperienceLevelAsEnum().isValid())
                return false;
            else if ((minAge != null && minAge < 0) || (maxAge != null && maxAge < 0))
                return false;
            else if ((minAge != null && maxAge != null) && maxAge < minAge)
                return false;
            else if ((industries == null || industries.isEmpty()) ||
                    (skillSet == null || skillSet.isEmpty()))
                return false;

            return true;
        }

        @Exclude
        public boolean hasSkill(String skillName)
        {
            if (skillSet == null)
                return false;

            // False when there is no skill map or no entry under that name.
            SkillInfo skill = skillSet.get(skillName);
            return skill != null;
        }

        @Exclude
        public boolean hasBenefit(Benefit benefit)
        {
            if (benefits == null)
                return false;

            // Looks up the enum name as key, so keys must be stored upper-case, such as "MEALS"; a
            // present but disabled entry gives false.
            BenefitInfo info = benefits.get(benefit.name());
            //noinspection SimplifiableIfStatement
            if (info == null || !info.isEnabled())
                return false;

            return true;
        }

        /**
         * One skill with an optional duration in months.
         */
        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        public static class SkillInfo {

            public static final class Fields {

                public static final String name = "name";

                public static final String monthDuration = "monthDuration";
            }

            private String name;

            private Integer monthDuration;
        }

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        public static class IndustryInfo {

            public static final class Fields {

                public static final String name = "name";
            }

            private String name;
        }

        public static final class Fields {

            public static final String countryCode = "countryCode";

            public static final String placeOfWork = "placeOfWork";

            public static final String expirationDate = "expirationDate";

            public static final String experienceLevel = "experienceLevel";

            public static final String payPeriod = "payPeriod";

            public static final String bonus = "bonus";

            public static final String bonusPeriod = "bonusPeriod";

            public static final String hrsPerWeekMin = "hrsPerWeekMin";

            public static final String hrsPerWeekMax = "hrsPerWeekMax";

            public static final String termYrs = "termYrs";

            public static final String probationDays = "probationDays";

            public static final String minFee = "minFee";

            public static final String maxFee = "maxFee";

            public static final String minGrossPay = "minGrossPay";

            public static final String maxGrossPay = "maxGrossPay";

            public static final String minNetPay = "minNetPay";

            public static final String maxNetPay = "maxNetPay";

            public static final String payLowEnd = "payLowEnd";

            public static final String payHighEnd = "payHighEnd";

            public static final String minAge = "minAge";

            public static final String maxAge = "maxAge";

            public static final String maxPositions = "maxPositions";

            public static final String remainingPositions = "remainingPositions";

            public static final String benefits = "benefits";

            public static final String skillSet = "skillSet";

            public static final String industries = "industries";
        }
    }

    /**
     * One boolean per Interaction constant.
     */
    @Data
    public static class Interactions {

        private boolean seen;
        private boolean chat;
        private boolean share;
        private boolean rebounty;
        private boolean recommend;
        private boolean officialResponse;

        // Sets the given interaction and returns whether its value changed.
        public boolean editInteraction(@NonNull Interaction interaction, boolean itemValue) {
            // The old value is read before the write so the return can report a change: setting
            // CHAT to true when it was false returns true, and setting it again returns false.
            boolean previousValue = isInteraction(interaction);
            switch (interaction) {
                case SEEN:
                    seen = itemValue;
                    break;
                case CHAT:
                    chat = itemValue;
                    break;
                case SHARE:
                    share = itemValue;
                    break;
                case REBOUNTY:
                    rebounty = itemValue;
                    break;
                case RECOMMEND:
                    recommend = itemValue;
                    break;
                case OFFICIAL_RESPONSE:
                    officialResponse = itemValue;
                    break;
            }
            return previousValue != itemValue;
        }

        @Exclude
        public boolean isInteraction(@NonNull Interaction interaction) {
            switch (interaction) {
                case SEEN:
                    return seen;
                case CHAT:
                    return chat;
                case SHARE:
                    return share;
                case REBOUNTY:
                    return rebounty;
                case RECOMMEND:
                    return recommend;
                case OFFICIAL_RESPONSE:
                    return officialResponse;
            }
            // Reached by no current constant, since each has a case; the method still needs a
            // return after the switch.
            return false;
        }

        public static final class Fields {

            public static final String seen = "seen";

            public static final String chat = "chat";

            public static final String share = "share";

            public static final String rebounty = "rebounty";

            public static final String recommend = "recommend";

            public static final String officialResponse = "officialResponse";
        }
    }

    /**
     * Start and end times of a contest bounty.
     */
    @Data
    public static class ContestInfo {

        private Long startedAt;
        private Long endedAt;

        public static final class Fields {

            public static final String startedAt = "startedAt";

            public static final String endedAt = "endedAt";
        }
    }

    /**
     * Reference from a sub-bounty to its parent by id and type.
     */
    @Data
    public static class ParentBounty {

        private String id;

        private String type;

        @Exclude
        public Bounty toBounty(Bounty childBounty) {
            Bounty bounty = new Bounty();
            bounty.setId(id);
            bounty.setType(type != null ? type : BountyType.BUNDLE.toString());
            bounty.setCreator(childBounty.creator);
            bounty.setIncomplete(true);
            return bounty;
        }

        public static final class Fields {

            public static final String id = "id";

            public static final String type = "type";
        }
    }

    /**
     * Stream settings and state of a broadcast; status and type are raw strings parsed by the
     * enums below.
     */
    @Data
    public static class BroadcastInfo {

        public static final class Fields {
            public static final String status = "status";
            public static final String type = "type";
            public static final String rtmpURL = "rtmpURL";
            public static final String streamId = "streamId";
            public static final String streamToken = "streamToken";
            public static final String plannedStartDate = "plannedStartDate";
            public static final String streamUrl = "streamUrl";
            public static final String viewerCount = "viewerCount";
        }

        private String status;
        private String type;
        private String rtmpURL;
        private String streamId;
        private String streamToken;
        private Long plannedStartDate;
        private String streamUrl;
        private int viewerCount;

        /**
         * Empty gives NONE, and any name that does not match gives UNKNOWN.
         */
        public enum Status {
            NONE,
            FINISHED,
            BROADCASTING,
            CREATED,
            PAUSED,
            UNKNOWN;

            public static Status asEnum(String value) {
                if (StringUtils.isEmpty(value)) {
                    return NONE;
                }

                try {
                    return Enum.valueOf(Status.class, value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                }

                return UNKNOWN;
            }
        }

        /**
         * Unlike Status, both an empty value and an unrecognised one give UNKNOWN.
         */
        public enum Type {
            LIVE_STREAM,
            IP_CAMERA,
            STREAM_SOURCE,
            VOD,
            UNKNOWN;

            public static Type asEnum(String value) {
                if (StringUtils.isEmpty(value)) {
                    return UNKNOWN;
                }

                try {
                    return Enum.valueOf(Type.class, value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                }

                return UNKNOWN;
            }
        }

    }

    /**
     * Aggregated progress of a bounty; Bounty.getSurveyTotalCount and isSurveyCompleted read it.
     */
    @Data
    public static class Summary {

        public static final class Fields {

            public static final String surveyResult = "surveyResult";

            public static final String expectedResponders = "expectedResponders";

            public static final String expectedResponses = "expectedResponses";

            public static final String progressPercentage = "progressPercentage";

            public static final String progressText = "progressText";

            public static final String progressState = "progressState";
        }

        private Survey.SurveyResult surveyResult;

        private Integer expectedResponders;

        private Integer expectedResponses;

        private Float progressPercentage;

        private String progressText;

        private String progressState;

        /**
         * Empty gives NONE and an unknown name UNKNOWN.
         */
        @Exclude
        public ProgressState getProgressStateAsEnum() {
            return ProgressState.asEnum(progressState);
        }
    }

	/**
	 * Targeting areas of a bounty, as a list of Areas groups in which each Area is included or
	 * excluded. The filters take a Boolean: false for includes, true for excludes, null for both.
	 */
	@Getter
	@Setter
	@Data
	@NoArgsConstructor
	public static class Distribution {
		/**
		 * add fills only the first group of this list.
		 */
		@Nullable
		private List<Areas> areasList;

		// Get multiple areas/types for specified exclusion flag, e.g. for 'target' or 'exclude' area of restriction
		@Exclude
		public List<Area> getAreas(
				@Nullable Boolean exclude,
				@NonNull AreaType... areaTypes) {

			// Example: exclude false with type GEO returns the included GEO areas of every group;
			// exclude null with no types returns every area.
			List<Area> selected = new ArrayList<>();

			if (areasList == null) {
				return selected;
			}

			for (Areas areas : areasList) {
				for (Area area : areas.areas) {
					// A null exclude keeps areas of both kinds.
					if (exclude != null && area.exclude != exclude) {
						continue;
					}

					// Filter out types if passed
					if (areaTypes.length > 0) {
						AreaType areaType = area.getTypeAsEnum();
						boolean proceed = false;
						for (AreaType type: areaTypes) {
							if (type == areaType) {
								proceed = true;
								break;
							}
						}
						if (!proceed) {
							continue;
						}
					}

					selected.add(area);
				}
			}

			return selected;
		}

		/**
		 * Included areas of the given types, or of every type when none are passed.
		 */
		@Exclude
		public @NonNull List<Area> getIncludes(@NonNull AreaType... types) {
			return getAreas(false, types);
		}

		/**
		 * Excluded areas of the given types, or of every type when none are passed.
		 */
		@Exclude
		public @NonNull List<Area> getExcludes(@NonNull AreaType... types) {
			return getAreas(true, types);
		}

		// Get 'target' area part
		@Exclude
		public @NonNull String getTargetArea() {
			return format(false);
		}

		// Get 'exclude' area part
		@Exclude
		public @NonNull String getExcludeArea() {
			return format(true);
		}

		// Get formatted presentation of distribution for specified exclusion flag, e.g. for 'target' or 'exclude' area of restriction
		public @NonNull String format(@Nullable Boolean exclude) {
			// Each group formats its own areas joined by "; ", and the non-empty group texts are
			// joined by newlines; one group with included "North" and "South" gives "North;
			// South". The result is the empty string rather than null when nothing qualifies.
			if (areasList == null || areasList.isEmpty()) {
				return "";
			}

			List<String> result = new ArrayList<>();

			for (Areas areas : areasList) {
				String selected = areas.format(exclude);
				if (!StringUtils.isEmpty(selected)) {
					result.add(selected);
				}
			}

			if (result.isEmpty()) {
				return "";
			}

			return MiscStringUtils.join(result, "\n");
		}

		// Check if distribution is fully empty
		@Exclude
		public boolean isEmpty() {
			// Null means both kinds of area count.
			return isEmpty(null);
		}

		// Check if distribution is empty
		@Exclude
		public boolean isEmpty(@Nullable Boolean exclude) {
			// True when no group holds a non-empty area of the requested kind.
			if (areasList == null || areasList.isEmpty()) {
				return true;
			}

			for (Areas areas : areasList) {
				if (!areas.isEmpty(exclude)) {
					return false;
				}
			}

			return true;
		}

		// Check if include distribution is fully empty
		@Exclude
		public boolean isIncludesEmpty() {
			// True when there is no non-empty included area.
			return isEmpty(false);
		}

		// Check if exclude distribution is empty
		@Exclude
		public boolean isExcludesEmpty() {
			// True when there is no non-empty excluded area.
			return isEmpty(true);
		}

		/**
		 * Converts the area to the requested kind first; as() returns a new Area rather than
		 * changing the one passed, and a null exclude keeps the area's own flag.
		 */
		public void add(@Nullable Area area, @Nullable Boolean exclude) {
			if (area != null && exclude != null) {
				area = area.as(exclude);
			}
			add(area);
		}

		@SuppressWarnings("SimplifiableIfStatement")
		public void add(@Nullable Area area) {
			if (area == null || area.isEmpty()) {
				return;
			}
			if (areasList == null) {
				areasList = new ArrayList<>();
			}
			if (areasList.isEmpty()) {
				areasList.add(new Areas());
			}
			// Only one element is currently used
			areasList.get(0).add(area);
		}

		/**
		 * Null-tolerant comparison: two nulls are equal, a null and a non-null are not, otherwise
		 * the generated equals decides.
		 */
		@SuppressWarnings("SimplifiableIfStatement")
		public static boolean equals(@Nullable Distribution distribution1,
		                             @Nullable Distribution distribution2) {
			if (distribution1 == null && distribution2 == null) {
				return true;
			}
			if (distribution1 == null || distribution2 == null) {
				return false;
			}
			return distribution1.equals(distribution2);
		}

		/**
		 * One entry, the list under its field name, stored as the list object itself.
		 */
		@Exclude
		public Map<String, Object> toMap() {
			HashMap<String, Object> result = new HashMap<>();
			result.put(Fields.areasList, areasList);
			return result;
		}

		// Group of area labels used for targeting
		@Data
		@NoArgsConstructor
		public static class Areas {
			/**
			 * Areas of this group in insertion order; add skips duplicates.
			 */
			private List<Area> areas;

			/**
			 * With exclude null the stored list itself is returned, possibly null and not a copy;
			 * otherwise a new filtered list, empty when there are no areas.
			 */
			public @Nullable List<Area> select(@Nullable Boolean exclude) {
				// Return 'all' areas
				if (exclude == null) {
					return areas;
				}

				// Return nothing
				if (areas == null || areas.isEmpty()) {
					return Collections.emptyList();
				}

				// Filter areas by exclusion flag
				List<Area> selected = new ArrayList<>();

				for (Area area : areas) {
					if (exclude != area.exclude) {
						continue;
					}
					selected.add(area);
				}

				return selected;
			}

			/**
			 * Empty when no area has both a real type and text.
			 */
			@Exclude
			public boolean isEmpty() {
				if (areas == null || areas.isEmpty()) {
					return true;
				}
				for (Area area : areas) {
					if (!area.isEmpty()) {
						return false;
					}
				}
				return true;
			}

			/**
			 * Like isEmpty, but areas of the other kind are skipped when exclude is given.
			 */
			@Exclude
			public boolean isEmpty(@Nullable Boolean exclude) {
				if (areas == null || areas.isEmpty()) {
					return true;
				}
				for (Area area : areas) {
					if (exclude != null && exclude != area.isExclude()) {
						continue;
					}
					if (!area.isEmpty()) {
						return false;
					}
				}
				return true;
			}

			/**
			 * Checks overall emptiness first, then keeps the non-empty areas of the requested
			 * kind; areas "North" (include) and "South" (exclude) with exclude true give "South".
			 */
			public @NonNull String format(@Nullable Boolean exclude) {
				if (isEmpty()) {
					return "";
				}
				List<String> result = new ArrayList<>();
				for (Area area : areas) {
					if (exclude != null && exclude != area.isExclude()) {
						continue;
					}
					String areaText = area.getText();
					if (!area.isEmpty()) {
						result.add(areaText);
					}
				}
				if (result.isEmpty()) {
					return "";
				}
				return MiscStringUtils.join(result, "; ");
			}

			/**
			 * Skips empty areas and areas already present by equals, which compares all five Area
			 * fields, so the same label with a different count is added again.
			 */
			public void add(Area area) {
				if (area == null || area.isEmpty()) {
					return;
				}
				if (areas == null) {
					areas = new ArrayList<>();
				}
				if (!areas.contains(area)) {
					areas.add(area);
				}
			}
		}

		// Type of label within area
		public enum AreaType {
			NONE,
			GROUP,
			SURVEY_CHOICE,
			SSO_MANAGER,
			GEO,
			FAMILIES_CONTENT,
			UNKNOWN;

			/**
			 * Empty gives NONE, unknown names UNKNOWN; NONE makes an Area empty.
			 */
			public static AreaType asEnum(String value) {
				if (StringUtils.isEmpty(value)) {
					return AreaType.NONE;
				}

				try {
					return valueOf(value.toUpperCase(Locale.US));
				} catch (IllegalArgumentException e) {
					return AreaType.UNKNOWN;
				}
			}

			/**
			 * An included Area of this type with the given text and code and no count.
			 */
			@Exclude
			public @NonNull Area include(@NonNull String text, String code) {
				return new Area(toString(), false, text, code, null);
			}

			/**
			 * An excluded Area of this type with the given text and code and no count.
			 */
			@Exclude
			public @NonNull Area exclude(@NonNull String text, String code) {
				return new Area(toString(), true, text, code, null);
			}
		}

		// Single area label used for targeting
		@Getter
		@Setter
		@Data
		@NoArgsConstructor
		@AllArgsConstructor
		public static class Area {
			// Type of area, as defined in AreaType
			private String type;

			// Inclusion or exclusion
			private boolean exclude;

			// Area label
			private String text;

			// Area value code
			private String code;

			// Area related count
			private Integer count;

			/**
			 * An unrecognised type string reads as UNKNOWN, which is not empty; only a missing
			 * type or missing text makes an area empty.
			 */
			@Exclude
			public boolean isEmpty() {
				return getTypeAsEnum() == AreaType.NONE || StringUtils.isEmpty(text);
			}

			/**
			 * Returns this same object when no change is needed, otherwise a copy with the flag
			 * set to the requested kind.
			 */
			@Exclude
			public Area as(@Nullable Boolean exclude) {
				if (exclude == null) {
					return this;
				}
				if (this.exclude == exclude) {
					return this;
				}
				return new Area(this.type, exclude, this.text, this.code, this.count);
			}

			/**
			 * Parsed from the raw type on every call.
			 */
			@Exclude
			public AreaType getTypeAsEnum() {
				return AreaType.asEnum(type);
			}
		}

		public static final class Fields {
			public static final String areasList = "areasList";
		}
	}

	// Addressee text and app link
	@Getter
	@Setter
	@Data
	@NoArgsConstructor
	public static class AddressedTo {
		@Getter
		@Setter
		@Nullable
		private String text;

		// App link
		@Getter
		@Setter
		@Nullable
		private String appLink;

		public static final class Fields {
			public static final String text = "text";
			public static final String appLink = "appLink";
		}
	}

	@Getter
	@Setter
	@Data
	@NoArgsConstructor
	public static class AgentInfo {
		@Nullable
		private String createdOn;

		@Nullable
		private String editedOn;

		public static final class Fields {
			public static final String createdOn = "createdOn";
			public static final String editedOn = "editedOn";
		}
	}

	/**
	 * SortFilter describes how some constants should be filtered
	 */
	public enum SortFilter {
		/**
		 * Needs to be filtered by type
		 */
		TYPE,
		/**
		 * Needs to be filtered by list name
		 */
		LIST,
		/**
		 * No filtering
		 */
		NONE
	}

	/**
	 * SortOrder describes how all constants in current filter should be sorted
	 */
	public enum SortOrder {
		/**
		 * PRIORITY has no matching SortKey, so getSortKeys(PRIORITY) returns an empty array.
		 */
		PRIORITY,
		RECENT,
		POPULAR,
		DISCUSSED,
		UPDATED
	}

	/**
	 * Sorting key that is used to sort bounty streams
	 */
	public enum SortKey {

		// Sort keys when UPDATED is selected:
		SORT_ORDER_CREATOR(SortFilter.NONE, SortOrder.UPDATED, "creatorUpdatedAtSortKey"),

		// Sort keys filtered by type
		SORT_ORDER_BY_TYPE_RECENT(SortFilter.TYPE, SortOrder.RECENT, "typeCreatedAtSortKey"),
		SORT_ORDER_BY_TYPE_POPULAR(SortFilter.TYPE, SortOrder.POPULAR, "typePopularitySortKey"),
		SORT_ORDER_BY_TYPE_DISCUSSED(SortFilter.TYPE, SortOrder.DISCUSSED, "typeDiscussedSortKey"),

		// Sort keys filtered by list
		SORT_ORDER_BY_LIST_RECENT(SortFilter.LIST, SortOrder.RECENT, "listCreatedAtSortKey"),
		SORT_ORDER_BY_LIST_POPULAR(SortFilter.LIST, SortOrder.POPULAR, "listPopularitySortKey"),
		SORT_ORDER_BY_LIST_DISCUSSED(SortFilter.LIST, SortOrder.DISCUSSED, "listDiscussedSortKey"),

		// Sort keys without filter
		SORT_ORDER_BY_STREAM_RECENT(SortFilter.NONE, SortOrder.RECENT, "streamCreatedAtSortKey"),
		SORT_ORDER_BY_STREAM_POPULAR(SortFilter.NONE, SortOrder.POPULAR, "streamPopularitySortKey"),
		SORT_ORDER_BY_STREAM_DISCUSSED(SortFilter.NONE, SortOrder.DISCUSSED, "streamDiscussedSortKey");

		/**
		 * The filter that is used to sort this item
		 */
		private final SortFilter sortFilter;

		/**
		 * The order that is used to sort this item
		 */
		private final SortOrder sortOrder;

		/**
		 * The key that is used to sort
		 */
		private final String sortKeyName;

		/**
		 * Get enum value by sort key name
		 *
		 * @param sortKeyName the sort key which we want to get enum for it
		 * @return The {@link SortKey} that represents this sort key, or null otherwise
		 */
		@Nullable
		public static SortKey bySortKeyName(String sortKeyName) {
			SortKey[] keys = SortKey.values();
			for (SortKey key : keys) {
				// The constant's key name is the receiver of equals, so a null argument gives null
				// rather than an exception.
				if (key.sortKeyName.equals(sortKeyName)) {
					return key;
				}
			}

			return null;
		}

		/**
		 * @param sortFilter helps to choose sort keys
		 * @return sort keys for specific sort filter
		 */
		public static SortKey[] getSortKeys(SortFilter sortFilter) {
			// Each filter has three keys in the order recent, popular, discussed;
			// SORT_ORDER_CREATOR is not listed under NONE although its filter is NONE.
			switch (sortFilter) {
				case NONE:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_STREAM_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_DISCUSSED
					};
				case TYPE:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_TYPE_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_TYPE_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_TYPE_DISCUSSED
					};
				case LIST:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_LIST_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_LIST_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_LIST_DISCUSSED
					};
				default:
					throw new IllegalArgumentException("Unhandled filter: " + sortFilter);
			}
		}

		/**
		 * @param sortOrder helps to choose desired order
		 * @return sort keys for specific sort order
		 */
		public static SortKey[] getSortKeys(SortOrder sortOrder) {
			// Each order lists its keys as type, list, stream; UPDATED has only the creator key.
			switch (sortOrder) {
				case PRIORITY:
					return new Bounty.SortKey[]{
					};
				case RECENT:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_TYPE_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_LIST_RECENT,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_RECENT
					};
				case POPULAR:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_TYPE_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_LIST_POPULAR,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_POPULAR
					};
				case DISCUSSED:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_BY_TYPE_DISCUSSED,
							Bounty.SortKey.SORT_ORDER_BY_LIST_DISCUSSED,
							Bounty.SortKey.SORT_ORDER_BY_STREAM_DISCUSSED
					};
				case UPDATED:
					return new Bounty.SortKey[]{
							Bounty.SortKey.SORT_ORDER_CREATOR
					};
				default:
					throw new IllegalArgumentException("Unhandled order: " + sortOrder);
			}
		}

		public static SortKey[] getSortKeysForRecent() {
			return getSortKeys(SortOrder.RECENT);
		}

		public static SortKey[] getSortKeysForPopular() {
			return getSortKeys(SortOrder.POPULAR);
		}

		public static SortKey[] getSortKeysForDiscussed() {
			return getSortKeys(SortOrder.DISCUSSED);
		}

		/**
		 * First constant in declaration order with both the filter and the order; (NONE, UPDATED)
		 * gives SORT_ORDER_CREATOR and (LIST, UPDATED) gives null.
		 */
		@Nullable
		public static SortKey valueOf(SortFilter filter, SortOrder order) {
			SortKey[] keys = SortKey.values();
			for (SortKey key : keys) {
				if (key.is(filter, order))  {
					return key;
				}
			}
			return null;
		}

		/**
		 * key is the exact name of the Bounty field holding this sort key; setSortKey and
		 * bySortKeyName depend on that match.
		 */
		SortKey(SortFilter sortFilter, SortOrder sortOrder, String key) {
			this.sortFilter = sortFilter;
			this.sortOrder = sortOrder;
			this.sortKeyName = key;
		}

		public SortFilter getSortFilter() {
			return this.sortFilter;
		}

		public SortOrder getSortOrder() {
			return this.sortOrder;
		}

		public String getSortKeyName() {
			return this.sortKeyName;
		}

		/**
		 * True only when both the filter and the order match.
		 */
		public boolean is(SortFilter filter, SortOrder order) {
			return this.sortFilter == filter && this.sortOrder == order;
		}

		/**
		 * Keeps the sort order and switches the filter to LIST, so SORT_ORDER_BY_STREAM_POPULAR
		 * gives SORT_ORDER_BY_LIST_POPULAR.
		 */
		public SortKey getSortByList() {
			switch (this) {
				case SORT_ORDER_BY_TYPE_DISCUSSED:
				case SORT_ORDER_BY_LIST_DISCUSSED:
				case SORT_ORDER_BY_STREAM_DISCUSSED: return SORT_ORDER_BY_LIST_DISCUSSED;
				case SORT_ORDER_BY_TYPE_POPULAR:
				case SORT_ORDER_BY_LIST_POPULAR:
				case SORT_ORDER_BY_STREAM_POPULAR: return SORT_ORDER_BY_LIST_POPULAR;
				case SORT_ORDER_BY_TYPE_RECENT:
				case SORT_ORDER_BY_LIST_RECENT:
				case SORT_ORDER_BY_STREAM_RECENT: return SORT_ORDER_BY_LIST_RECENT;
				default: // no type or list filter when creator updated sort order is set
					return this;
			}
		}

		/**
		 * Keeps the sort order and switches the filter to TYPE; the creator key maps to itself.
		 */
		public SortKey getSortByType() {
			switch (this) {
				case SORT_ORDER_BY_LIST_DISCUSSED:
				case SORT_ORDER_BY_STREAM_DISCUSSED:
				case SORT_ORDER_BY_TYPE_DISCUSSED: return SORT_ORDER_BY_TYPE_DISCUSSED;
				case SORT_ORDER_BY_LIST_POPULAR:
				case SORT_ORDER_BY_STREAM_POPULAR:
				case SORT_ORDER_BY_TYPE_POPULAR: return SORT_ORDER_BY_TYPE_POPULAR;
				case SORT_ORDER_BY_LIST_RECENT:
				case SORT_ORDER_BY_STREAM_RECENT:
				case SORT_ORDER_BY_TYPE_RECENT: return SORT_ORDER_BY_TYPE_RECENT;
				default: // no type or list filter when creator updated sort order is set
					return this;
			}
		}

		/**
		 * Keeps the sort order and switches the filter to NONE (the stream keys); the creator key
		 * maps to itself.
		 */
		public SortKey getSortByStream() {
			switch (this) {
				case SORT_ORDER_BY_LIST_DISCUSSED:
				case SORT_ORDER_BY_TYPE_DISCUSSED:
				case SORT_ORDER_BY_STREAM_DISCUSSED: return SORT_ORDER_BY_STREAM_DISCUSSED;
				case SORT_ORDER_BY_LIST_POPULAR:
				case SORT_ORDER_BY_TYPE_POPULAR:
				case SORT_ORDER_BY_STREAM_POPULAR: return SORT_ORDER_BY_STREAM_POPULAR;
				case SORT_ORDER_BY_LIST_RECENT:
				case SORT_ORDER_BY_TYPE_RECENT:
				case SORT_ORDER_BY_STREAM_RECENT: return SORT_ORDER_BY_STREAM_RECENT;
				default: // no type or list filter when creator updated sort order is set
					return this;
			}
		}
	}

    /**
     * A point given by two doubles; Lombok generates equals, hashCode and toString.
     */
    @ToString
    @EqualsAndHashCode
    public static class LatLng {
        public static final class Fields {

            public static final String latitude = "latitude";

            public static final String longitude = "longitude";
        }

        @Getter
        @Setter
        private double longitude;
        @Getter
        @Setter
        private double latitude;

        public LatLng() {
        }

        /**
         * Longitude comes first in this constructor, then latitude.
         */
        public LatLng(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    /**
     * Match data for a MATCH bounty; Lombok supplies accessors, equals and hashCode, and toString
     * is written out by hand.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    public static class MatchInfo {
        private String matchId;
        private String leagueType;
        private String leagueName;
        private String leagueShortName;
        private String subLeagueName;
        private Long matchTime;
        private Long halfStartTime;
        private String status;
        private String homeId;
        private String homeName;
        private Integer homeScore;
        private String awayId;
        private String awayName;
        private Integer awayScore;
        private Integer homeHalfScore;
        private Integer awayHalfScore;
        private String homeRank;
        private String awayRank;
        private String season;
        private String round;
        private String group;
        private String location;
        private String weather;
        private String temperature;
        private Integer homeRed;
        private Integer awayRed;
        private Integer homeYellow;
        private Integer awayYellow;
        private Integer homeCorner;
        private Integer awayCorner;
        private Boolean neutral;
        private String explain;
        private ExtraTime extraTime;
        private Map<String, MatchEvent> events;
        private Map<String, LiveText> liveTexts;
        private Map<String, Stats> stats;
        private Map<String, Injury> injury;
        private Lineups lineups;
        private TeamInfo homeTeam;
        private TeamInfo awayTeam;
        private boolean mainMatch;

        public MatchInfo() {
        }

        /**
         * Lists the scalar fields first, then the nested objects and maps.
         */
        public String toString() {
            return "Bounty.MatchInfo(matchId=" + getMatchId() + ", leagueType=" + getLeagueType() + ", leagueName=" + getLeagueName() + ", leagueShortName=" + getLeagueShortName() + ", subLeagueName=" + getSubLeagueName() + ", matchTime=" + getMatchTime() + ", halfStartTime=" + getHalfStartTime() + ", status=" + getStatus() + ", homeId=" + getHomeId() + ", homeName=" + getHomeName() + ", awayId=" + getAwayId() + ", awayName=" + getAwayName() + ", homeScore=" + getHomeScore() + ", awayScore=" + getAwayScore() + ", homeHalfScore=" + getHomeHalfScore() + ", awayHalfScore=" + getAwayHalfScore() + ", homeRed=" + getHomeRed() + ", awayRed=" + getAwayRed() + ", homeYellow=" + getHomeYellow() + ", awayYellow=" + getAwayYellow() + ", homeCorner=" + getHomeCorner() + ", awayCorner=" + getAwayCorner() + ", homeRank=" + getHomeRank() + ", awayRank=" + getAwayRank() + ", season=" + getSeason() + ", round=" + getRound() + ", group=" + getGroup() + ", location=" + getLocation() + ", weather=" + getWeather() + ", temperature=" + getTemperature() + ", explain=" + getExplain() + ", extraTime=" + getExtraTime() + ", neutral=" + getNeutral() + ", events=" + getEvents() + ", liveTexts=" + getLiveTexts() + ", stats=" + getStats() + ", injury=" + getInjury() + ", lineups=" + getLineups() + ", homeTeam=" + getHomeTeam() + ", awayTeam=" + getAwayTeam() + ", mainMatch=" + isMainMatch() + ")";
        }

        /**
         * Extra-time and penalty scores of a match, with hand-written accessors, equality and
         * hashing.
         */
        public static class ExtraTime {
            private Integer awayScore;
            private Integer extraAwayScore;
            private Integer extraHomeScore;
            private String extraTimeStatus;
            private Integer homeScore;
            private Integer kickOff;
            private Integer minute;
            private Integer penAwayScore;
            private Integer penHomeScore;
            private Integer twoRoundsAwayScore;
            private Integer twoRoundsHomeScore;
            private String winner;

            public static final class Fields {
                public static final String awayScore = "awayScore";
                public static final String extraAwayScore = "extraAwayScore";
                public static final String extraHomeScore = "extraHomeScore";
                public static final String extraTimeStatus = "extraTimeStatus";
                public static final String homeScore = "homeScore";
                public static final String kickOff = "kickOff";
                public static final String minute = "minute";
                public static final String penAwayScore = "penAwayScore";
                public static final String penHomeScore = "penHomeScore";
                public static final String twoRoundsAwayScore = "twoRoundsAwayScore";
                public static final String twoRoundsHomeScore = "twoRoundsHomeScore";
                public static final String winner = "winner";
            }

            protected boolean canEqual(Object obj) {
                return obj instanceof ExtraTime;
            }

            /**
             * Compares all twelve fields with the usual null rules; two nulls are equal.
             */
            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof ExtraTime)) {
                    return false;
                }
                ExtraTime extraTime = (ExtraTime) obj;
                if (!extraTime.canEqual(this)) {
                    return false;
                }
                Integer kickOff = getKickOff();
                Integer otherKickOff = extraTime.getKickOff();
                if (kickOff == null) {
                    if (otherKickOff != null) {
                        return false;
                    }
                } else if (!kickOff.equals(otherKickOff)) {
                    return false;
                }
                Integer minute = getMinute();
                Integer otherMinute = extraTime.getMinute();
                if (minute == null) {
                    if (otherMinute != null) {
                        return false;
                    }
                } else if (!minute.equals(otherMinute)) {
                    return false;
                }
                Integer homeScore = getHomeScore();
                Integer otherHomeScore = extraTime.getHomeScore();
                if (homeScore == null) {
                    if (otherHomeScore != null) {
                        return false;
                    }
                } else if (!homeScore.equals(otherHomeScore)) {
                    return false;
                }
                Integer awayScore = getAwayScore();
                Integer otherAwayScore = extraTime.getAwayScore();
                if (awayScore == null) {
                    if (otherAwayScore != null) {
                        return false;
                    }
                } else if (!awayScore.equals(otherAwayScore)) {
                    return false;
                }
                Integer extraHomeScore = getExtraHomeScore();
                Integer otherExtraHomeScore = extraTime.getExtraHomeScore();
                if (extraHomeScore == null) {
                    if (otherExtraHomeScore != null) {
                        return false;
                    }
                } else if (!extraHomeScore.equals(otherExtraHomeScore)) {
                    return false;
                }
                Integer extraAwayScore = getExtraAwayScore();
                Integer otherExtraAwayScore = extraTime.getExtraAwayScore();
                if (extraAwayScore == null) {
                    if (otherExtraAwayScore != null) {
                        return false;
                    }
                } else if (!extraAwayScore.equals(otherExtraAwayScore)) {
                    return false;
                }
                Integer penHomeScore = getPenHomeScore();
                Integer otherPenHomeScore = extraTime.getPenHomeScore();
                if (penHomeScore == null) {
                    if (otherPenHomeScore != null) {
                        return false;
                    }
                } else if (!penHomeScore.equals(otherPenHomeScore)) {
                    return false;
                }
                Integer penAwayScore = getPenAwayScore();
                Integer otherPenAwayScore = extraTime.getPenAwayScore();
                if (penAwayScore == null) {
                    if (otherPenAwayScore != null) {
                        return false;
                    }
                } else if (!penAwayScore.equals(otherPenAwayScore)) {
                    return false;
                }
                Integer twoRoundsHomeScore = getTwoRoundsHomeScore();
                Integer otherTwoRoundsHomeScore = extraTime.getTwoRoundsHomeScore();
                if (twoRoundsHomeScore == null) {
                    if (otherTwoRoundsHomeScore != null) {
                        return false;
                    }
                } else if (!twoRoundsHomeScore.equals(otherTwoRoundsHomeScore)) {
                    return false;
                }
                Integer twoRoundsAwayScore = getTwoRoundsAwayScore();
                Integer otherTwoRoundsAwayScore = extraTime.getTwoRoundsAwayScore();
                if (twoRoundsAwayScore == null) {
                    if (otherTwoRoundsAwayScore != null) {
                        return false;
                    }
                } else if (!twoRoundsAwayScore.equals(otherTwoRoundsAwayScore)) {
                    return false;
                }
                String extraTimeStatus = getExtraTimeStatus();
                String otherExtraTimeStatus = extraTime.getExtraTimeStatus();
                if (extraTimeStatus == null) {
                    if (otherExtraTimeStatus != null) {
                        return false;
                    }
                } else if (!extraTimeStatus.equals(otherExtraTimeStatus)) {
                    return false;
                }
                String winner = getWinner();
                String otherWinner = extraTime.getWinner();
                if (winner == null) {
                    if (otherWinner != null) {
                        return false;
                    }
                } else if (!winner.equals(otherWinner)) {
                    return false;
                }
                return true;
            }

            public Integer getAwayScore() {
                return this.awayScore;
            }

            public Integer getExtraAwayScore() {
                return this.extraAwayScore;
            }

            public Integer getExtraHomeScore() {
                return this.extraHomeScore;
            }

            public String getExtraTimeStatus() {
                return this.extraTimeStatus;
            }

            public Integer getHomeScore() {
                return this.homeScore;
            }

            public Integer getKickOff() {
                return this.kickOff;
            }

            public Integer getMinute() {
                return this.minute;
            }

            public Integer getPenAwayScore() {
                return this.penAwayScore;
            }

            public Integer getPenHomeScore() {
                return this.penHomeScore;
            }

            public Integer getTwoRoundsAwayScore() {
                return this.twoRoundsAwayScore;
            }

            public Integer getTwoRoundsHomeScore() {
                return this.twoRoundsHomeScore;
            }

            public String getWinner() {
                return this.winner;
            }

            /**
             * Expanded form of the 59/43 scheme: starting from 1, each step computes previous*59
             * plus the field's hash, using 43 for null, and the last field is added without a
             * further multiply.
             */
            public int hashCode() {
                Integer kickOff = getKickOff();
                int i = 43;
                int hashCode = ((kickOff == null ? 43 : kickOff.hashCode()) + 59) * 59;
                Integer minute = getMinute();
                int hashCode2 = (hashCode + (minute == null ? 43 : minute.hashCode())) * 59;
                Integer homeScore = getHomeScore();
                int hashCode3 = (hashCode2 + (homeScore == null ? 43 : homeScore.hashCode())) * 59;
                Integer awayScore = getAwayScore();
                int hashCode4 = (hashCode3 + (awayScore == null ? 43 : awayScore.hashCode())) * 59;
                Integer extraHomeScore = getExtraHomeScore();
                int hashCode5 = (hashCode4 + (extraHomeScore == null ? 43 : extraHomeScore.hashCode())) * 59;
                Integer extraAwayScore = getExtraAwayScore();
                int hashCode6 = (hashCode5 + (extraAwayScore == null ? 43 : extraAwayScore.hashCode())) * 59;
                Integer penHomeScore = getPenHomeScore();
                int hashCode7 = (hashCode6 + (penHomeScore == null ? 43 : penHomeScore.hashCode())) * 59;
                Integer penAwayScore = getPenAwayScore();
                int hashCode8 = (hashCode7 + (penAwayScore == null ? 43 : penAwayScore.hashCode())) * 59;
                Integer twoRoundsHomeScore = getTwoRoundsHomeScore();
                int hashCode9 = (hashCode8 + (twoRoundsHomeScore == null ? 43 : twoRoundsHomeScore.hashCode())) * 59;
                Integer twoRoundsAwayScore = getTwoRoundsAwayScore();
                int hashCode10 = (hashCode9 + (twoRoundsAwayScore == null ? 43 : twoRoundsAwayScore.hashCode())) * 59;
                String extraTimeStatus = getExtraTimeStatus();
                int hashCode11 = (hashCode10 + (extraTimeStatus == null ? 43 : extraTimeStatus.hashCode())) * 59;
                String winner = getWinner();
                return hashCode11 + (winner != null ? winner.hashCode() : i);
            }

            public void setAwayScore(Integer awayScore) {
                this.awayScore = awayScore;
            }

            public void setExtraAwayScore(Integer extraAwayScore) {
                this.extraAwayScore = extraAwayScore;
            }

            public void setExtraHomeScore(Integer extraHomeScore) {
                this.extraHomeScore = extraHomeScore;
            }

            public void setExtraTimeStatus(String extraTimeStatus) {
                this.extraTimeStatus = extraTimeStatus;
            }

            public void setHomeScore(Integer homeScore) {
                this.homeScore = homeScore;
            }

            public void setKickOff(Integer kickOff) {
                this.kickOff = kickOff;
            }

            public void setMinute(Integer minute) {
                this.minute = minute;
            }

            public void setPenAwayScore(Integer penAwayScore) {
                this.penAwayScore = penAwayScore;
            }

            public void setPenHomeScore(Integer penHomeScore) {
                this.penHomeScore = penHomeScore;
            }

            public void setTwoRoundsAwayScore(Integer twoRoundsAwayScore) {
                this.twoRoundsAwayScore = twoRoundsAwayScore;
            }

            public void setTwoRoundsHomeScore(Integer twoRoundsHomeScore) {
                this.twoRoundsHomeScore = twoRoundsHomeScore;
            }

            public void setWinner(String winner) {
                this.winner = winner;
            }

            public String toString() {
                return "Bounty.MatchInfo.ExtraTime(kickOff=" + getKickOff() + ", minute=" + getMinute() + ", homeScore=" + getHomeScore() + ", awayScore=" + getAwayScore() + ", extraTimeStatus=" + getExtraTimeStatus() + ", extraHomeScore=" + getExtraHomeScore() + ", extraAwayScore=" + getExtraAwayScore() + ", penHomeScore=" + getPenHomeScore() + ", penAwayScore=" + getPenAwayScore() + ", twoRoundsHomeScore=" + getTwoRoundsHomeScore() + ", twoRoundsAwayScore=" + getTwoRoundsAwayScore() + ", winner=" + getWinner() + ")";
            }
        }

        /**
         * Formations, line-ups and substitutes of both teams, keyed by string.
         */
        public static class Lineups {
            private Map<String, LineupInfo> awayBackup;
            private String awayFormation;
            private Map<String, LineupInfo> awayLineup;
            private Map<String, LineupInfo> homeBackup;
            private String homeFormation;
            private Map<String, LineupInfo> homeLineup;
            private String matchId;

            /**
             * One player entry in a line-up.
             */
            public static class LineupInfo {
                private String name;
                private Integer number;
                private String playerId;
                private Integer position;

                protected boolean canEqual(Object obj) {
                    return obj instanceof LineupInfo;
                }

                /**
                 * Compares number, position, player id and name with the usual null rules.
                 */
                public boolean equals(Object obj) {
                    if (obj == this) {
                        return true;
                    }
                    if (!(obj instanceof LineupInfo)) {
                        return false;
                    }
                    LineupInfo lineupInfo = (LineupInfo) obj;
                    if (!lineupInfo.canEqual(this)) {
                        return false;
                    }
                    Integer number = getNumber();
                    Integer otherNumber = lineupInfo.getNumber();
                    if (number == null) {
                        if (otherNumber != null) {
                            return false;
                        }
                    } else if (!number.equals(otherNumber)) {
                        return false;
                    }
                    Integer position = getPosition();
                    Integer otherPosition = lineupInfo.getPosition();
                    if (position == null) {
                        if (otherPosition != null) {
                            return false;
                        }
                    } else if (!position.equals(otherPosition)) {
                        return false;
                    }
                    String playerId = getPlayerId();
                    String otherPlayerId = lineupInfo.getPlayerId();
                    if (playerId == null) {
                        if (otherPlayerId != null) {
                            return false;
                        }
                    } else if (!playerId.equals(otherPlayerId)) {
                        return false;
                    }
                    String name = getName();
                    String otherName = lineupInfo.getName();
                    if (name == null) {
                        if (otherName != null) {
                            return false;
                        }
                    } else if (!name.equals(otherName)) {
                        return false;
                    }
                    return true;
                }

                public String getName() {
                    return this.name;
                }

                public Integer getNumber() {
                    return this.number;
                }

                public String getPlayerId() {
                    return this.playerId;
                }

                public Integer getPosition() {
                    return this.position;
                }

                /**
                 * With all four fields null this gives 21100921: (43+59)*59 = 6018, (6018+43)*59 =
                 * 357599, (357599+43)*59 = 21100878, plus 43.
                 */
                public int hashCode() {
                    Integer number = getNumber();
                    int i = 43;
                    int hashCode = ((number == null ? 43 : number.hashCode()) + 59) * 59;
                    Integer position = getPosition();
                    int hashCode2 = (hashCode + (position == null ? 43 : position.hashCode())) * 59;
                    String playerId = getPlayerId();
                    int hashCode3 = (hashCode2 + (playerId == null ? 43 : playerId.hashCode())) * 59;
                    String name = getName();
                    return hashCode3 + (name != null ? name.hashCode() : i);
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setNumber(Integer number) {
                    this.number = number;
                }

                public void setPlayerId(String playerId) {
                    this.playerId = playerId;
                }

                public void setPosition(Integer position) {
                    this.position = position;
                }

                public String toString() {
                    return "Bounty.MatchInfo.Lineups.LineupInfo(playerId=" + getPlayerId() + ", name=" + getName() + ", number=" + getNumber() + ", position=" + getPosition() + ")";
                }
            }

            protected boolean canEqual(Object obj) {
                return obj instanceof Lineups;
            }

            /**
             * Compares the match id, both formations and the four player maps; the maps compare
             * entry by entry through LineupInfo.equals.
             */
            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof Lineups)) {
                    return false;
                }
                Lineups lineups = (Lineups) obj;
                if (!lineups.canEqual(this)) {
                    return false;
                }
                String matchId = getMatchId();
                String otherMatchId = lineups.getMatchId();
                if (matchId == null) {
                    if (otherMatchId != null) {
                        return false;
                    }
                } else if (!matchId.equals(otherMatchId)) {
                    return false;
                }
                String homeFormation = getHomeFormation();
                String otherHomeFormation = lineups.getHomeFormation();
                if (homeFormation == null) {
                    if (otherHomeFormation != null) {
                        return false;
                    }
                } else if (!homeFormation.equals(otherHomeFormation)) {
                    return false;
                }
                String awayFormation = getAwayFormation();
                String otherAwayFormation = lineups.getAwayFormation();
                if (awayFormation == null) {
                    if (otherAwayFormation != null) {
                        return false;
                    }
                } else if (!awayFormation.equals(otherAwayFormation)) {
                    return false;
                }
                Map<String, LineupInfo> homeLineup = getHomeLineup();
                Map<String, LineupInfo> otherHomeLineup = lineups.getHomeLineup();
                if (homeLineup == null) {
                    if (otherHomeLineup != null) {
                        return false;
                    }
                } else if (!homeLineup.equals(otherHomeLineup)) {
                    return false;
                }
                Map<String, LineupInfo> awayLineup = getAwayLineup();
                Map<String, LineupInfo> otherAwayLineup = lineups.getAwayLineup();
                if (awayLineup == null) {
                    if (otherAwayLineup != null) {
                        return false;
                    }
                } else if (!awayLineup.equals(otherAwayLineup)) {
                    return false;
                }
                Map<String, LineupInfo> homeBackup = getHomeBackup();
                Map<String, LineupInfo> otherHomeBackup = lineups.getHomeBackup();
                if (homeBackup == null) {
                    if (otherHomeBackup != null) {
                        return false;
                    }
                } else if (!homeBackup.equals(otherHomeBackup)) {
                    return false;
                }
                Map<String, LineupInfo> awayBackup = getAwayBackup();
                Map<String, LineupInfo> otherAwayBackup = lineups.getAwayBackup();
                if (awayBackup == null) {
                    if (otherAwayBackup != null) {
                        return false;
                    }
                } else if (!awayBackup.equals(otherAwayBackup)) {
                    return false;
                }
                return true;
            }

            public Map<String, LineupInfo> getAwayBackup() {
                return this.awayBackup;
            }

            public String getAwayFormation() {
                return this.awayFormation;
            }

            public Map<String, LineupInfo> getAwayLineup() {
                return this.awayLineup;
            }

            public Map<String, LineupInfo> getHomeBackup() {
                return this.homeBackup;
            }

            public String getHomeFormation() {
                return this.homeFormation;
            }

            public Map<String, LineupInfo> getHomeLineup() {
                return this.homeLineup;
            }

            public String getMatchId() {
                return this.matchId;
            }

            /**
             * Same expanded 59/43 scheme as LineupInfo, over seven fields.
             */
            public int hashCode() {
                String matchId = getMatchId();
                int i = 43;
                int hashCode = ((matchId == null ? 43 : matchId.hashCode()) + 59) * 59;
                String homeFormation = getHomeFormation();
                int hashCode2 = (hashCode + (homeFormation == null ? 43 : homeFormation.hashCode())) * 59;
                String awayFormation = getAwayFormation();
                int hashCode3 = (hashCode2 + (awayFormation == null ? 43 : awayFormation.hashCode())) * 59;
                Map<String, LineupInfo> homeLineup = getHomeLineup();
                int hashCode4 = (hashCode3 + (homeLineup == null ? 43 : homeLineup.hashCode())) * 59;
                Map<String, LineupInfo> awayLineup = getAwayLineup();
                int hashCode5 = (hashCode4 + (awayLineup == null ? 43 : awayLineup.hashCode())) * 59;
                Map<String, LineupInfo> homeBackup = getHomeBackup();
                int hashCode6 = (hashCode5 + (homeBackup == null ? 43 : homeBackup.hashCode())) * 59;
                Map<String, LineupInfo> awayBackup = getAwayBackup();
                return hashCode6 + (awayBackup != null ? awayBackup.hashCode() : i);
            }

            public void setAwayBackup(Map<String, LineupInfo> awayBackup) {
                this.awayBackup = awayBackup;
            }

            public void setAwayFormation(String awayFormation) {
                this.awayFormation = awayFormation;
            }

            public void setAwayLineup(Map<String, LineupInfo> awayLineup) {
                this.awayLineup = awayLineup;
            }

            public void setHomeBackup(Map<String, LineupInfo> homeBackup) {
                this.homeBackup = homeBackup;
            }

            public void setHomeFormation(String homeFormation) {
                this.homeFormation = homeFormation;
            }

            public void setHomeLineup(Map<String, LineupInfo> homeLineup) {
                this.homeLineup = homeLineup;
            }

            public void setMatchId(String matchId) {
                this.matchId = matchId;
            }

            public String toString() {
                return "Bounty.MatchInfo.Lineups(matchId=" + getMatchId() + ", homeFormation=" + getHomeFormation() + ", awayFormation=" + getAwayFormation() + ", homeLineup=" + getHomeLineup() + ", awayLineup=" + getAwayLineup() + ", homeBackup=" + getHomeBackup() + ", awayBackup=" + getAwayBackup() + ")";
            }
        }
        /**
         * One match event (goal, card, substitution...). Events made by the app for the start
         * and end rows carry only customText and an extreme minute.
         */
        @Data
        @NoArgsConstructor
        @IgnoreExtraProperties
        public static class MatchEvent {
            private String type;
            private String minute;
            private Boolean homeEvent;
            private String playerName;
            private String customText;
        }

        /**
         * Live commentary entry of the match; the app reads none of its properties.
         */
        @Data
        @NoArgsConstructor
        @IgnoreExtraProperties
        public static class LiveText {
        }

        /**
         * Injury entry of the match; the app reads none of its properties.
         */
        @Data
        @NoArgsConstructor
        @IgnoreExtraProperties
        public static class Injury {
        }

        /**
         * One statistic of the match; the home and away counts are kept as the strings sent by the
         * feed and parsed where they are shown.
         */
        @Data
        @NoArgsConstructor
        @IgnoreExtraProperties
        public static class Stats {
            private String type;
            private String home;
            private String away;
        }

        /**
         * Name, logo and coach of one team.
         */
        @Data
        @NoArgsConstructor
        @IgnoreExtraProperties
        public static class TeamInfo {
            private String name;
            private String logo;
            private String coach;
        }

    }

	public enum DismissReason {
		NO_INTEREST,
		REPORT_PROBLEM
	}

	/**
	 * Capability flags of one bounty type, built by BountyType.initBehaviour and shared by all
	 * bounties of that type; userBountyOps apply to the bounty and userResponseOps to its
	 * responses.
	 */
	@Data
	public static class BountyBehaviour {

		public static final class Fields {

			public static final String allowResponseSorting = "allowResponseSorting";
			public static final String approvable = "approvable";
			public static final String closable = "closable";
			public static final String defaultResponseSorting = "defaultResponseSorting";
			public static final String immutableResponse = "immutableResponse";
			public static final String noExplicitResponse = "noExplicitResponse";
			public static final String noShare = "noShare";
			public static final String onlyPrivateResponses = "onlyPrivateResponses";
			public static final String responseAsComments = "responseAsComments";
			public static final String userBountyOps = "userBountyOps";
			public static final String userResponseOps = "userResponseOps";

		}

		/**
		 * What users may do on a bounty or a response; all flags start false.
		 */
		@Data
		public static class UserOps {

			public static final class Fields {

				public static final String allowBookmarks = "allowBookmarks";
				public static final String allowComments = "allowComments";
				public static final String allowLike = "allowLike";
				public static final String allowRating = "allowRating";
				public static final String commentAsIcon = "commentAsIcon";

			}

			private boolean allowComments;
			private boolean commentAsIcon;
			private boolean allowRating;
			private boolean allowLike;
			private boolean allowBookmarks;

			// enables every operation except showing comments as an icon
			private void allowAll() {
				allowComments = true;
				allowRating = true;
				allowLike = true;
				allowBookmarks = true;
			}

			/**
			 * Static entry point to the private allowAll, used by BountyType.initBehaviour;
			 * commentAsIcon stays as it was.
			 */
			static void enableAll(UserOps o) {
				o.allowAll();
			}

		}

		/**
		 * Recent-first unless initBehaviour picks popularity.
		 */
		private BountyResponse.SortKey defaultResponseSorting;

		private boolean allowResponseSorting;

		/**
		 * Set once in initBehaviour; each BountyBehaviour gets its own two UserOps objects.
		 */
		private UserOps userBountyOps;
		private UserOps userResponseOps;

		private boolean closable;
		private boolean immutableResponse;
		private boolean onlyPrivateResponses;
		private boolean responseAsComments;
		private boolean noExplicitResponse;
		private boolean noShare;
		private boolean approvable;
	}

	/**
	 * A promise within Terms, matched by type through Terms.getPromiseByType.
	 */
	@Data
	public static class Promise {

		public static final class Fields {

			public static final String promisor = "promisor";
			public static final String promiseType = "promiseType";
			public static final String reward = "reward";

		}

		private User promisor;
		private String promiseType;
		private Reward reward;

		/**
		 * Empty gives NONE and an unknown name UNKNOWN.
		 */
		@Exclude
		public PromiseType getPromiseTypeAsEnum() {
			return PromiseType.asEnum(promiseType);
		}

	}

    /**
     * Shop order carried by an ORDER bounty. The merchant and the image are read from the ordered
     * products, and the overall price section from the invoice summary.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class Order {
        /**
         * Raw status name, parsed by getStatusAsEnum.
         */
        private String status;
        private UserData.Address shippingAddress;
        private UserData.Address billingAddress;
        private CardInfo creditCardInfo;
        private InvoiceInfo invoiceInfo;
        private ShoppingCart.ProductsInfo productsInfo;
        private ShippingInfo shippingInfo;

        public enum OrderStatus {
            NEW,
            PAYED,
            SHIPPED,
            PENDING,
            SETTLED,
            CHARGEBACK,
            DISPUTED,
            UNKNOWN;

            /**
             * Null, empty and unrecognised values all give UNKNOWN, so callers always get a
             * non-null status to switch on.
             */
            @NonNull
            public static OrderStatus asEnum(String status) {
                if (StringUtils.isEmpty(status)) return UNKNOWN;
                try {
                    return OrderStatus.valueOf(status.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }
        }

        /**
         * Chargeback details of an order, sent as part of the order changes.
         */
        @Data
        @NoArgsConstructor
        @IgnoreExtraProperties
        public static class ChargebackInfo {
        }

        @Exclude
        @NonNull
        public OrderStatus getStatusAsEnum() {
            return OrderStatus.asEnum(status);
        }

        /**
         * The merchant of the first ordered product that has one; null without products.
         */
        @Exclude
        @Nullable
        public User getMerchant() {
            return productsInfo != null ? productsInfo.getMerchant() : null;
        }

        /**
         * The merchant id of the first ordered product; null without products.
         */
        @Exclude
        @Nullable
        public String getMerchantId() {
            return productsInfo != null ? productsInfo.getMerchantId() : null;
        }

        /**
         * Image of the first ordered product that has one, shown as the order's icon.
         */
        @Exclude
        @Nullable
        public String getImageUrl() {
            // hasProducts rules out both a missing products info and an empty one before the loop
            // reads the products map.
            if (!hasProducts()) return null;
            for (ShoppingCart.ProductInfo product : productsInfo.getProducts().values()) {
                if (product != null && StringUtils.isNotEmpty(product.getImageUrl())) {
                    return product.getImageUrl();
                }
            }
            return null;
        }

        /**
         * Needs products info that reports itself non-empty.
         */
        @Exclude
        public boolean hasProducts() {
            return productsInfo != null && !productsInfo.isEmpty();
        }

        /**
         * All sections of the invoice summary added up; null when the order has no invoice or the
         * invoice has no summary.
         */
        @Exclude
        @Nullable
        public ShoppingCart.OrderSummary.OrderSection getOverallSection() {
            if (invoiceInfo == null || invoiceInfo.getSummary() == null) return null;
            return invoiceInfo.getSummary().getOverallSection();
        }

        /**
         * Only a paid order that is not already charged back or disputed can be refunded: PAYED,
         * SHIPPED and SETTLED qualify.
         */
        @Exclude
        public boolean canChargeback() {
            final OrderStatus orderStatus = getStatusAsEnum();
            return orderStatus == OrderStatus.PAYED || orderStatus == OrderStatus.SHIPPED
                    || orderStatus == OrderStatus.SETTLED;
        }
    }

    /**
     * One publication of the bounty on a social network; postings are keyed by network name.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class Posting {
        private String postingId;
        /**
         * Primitive, so a missing stored value reads as 0.
         */
        private long postedAt;
    }

    /**
     * A category attached to a bounty. The app only passes categories along (bounty, filter and
     * changes maps) and reads none of their properties.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class BountyCategory {
    }

    /**
     * One card charge listed on an order's invoice.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class CardCharge {
        private Money charge;
    }

    /**
     * Latest chat message shown as a snippet on the bounty card. sentAt is a primitive, so a
     * missing value reads as 0 and getLastChatSnippet can compare it directly.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class ChatSnippet {
        private User from;
        private String msg;
        private long sentAt;
    }

    /**
     * A response or recommendation shown as a snippet on the bounty card. The stored key is
     * spelled "responedAt".
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class ResponseSnippet {
        private User from;
        private BountyResponse.Recommendation recommendation;
        private long responedAt;
    }

    /**
     * The rejection of the bounty, with the reason given by the rejecting user.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class RejectSnippet {
        private User from;
        private String msg;
        private long rejectedAt;
    }

    /**
     * A rating with a message; either one alone makes it non-empty.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class ReviewSnippet {
        private Integer rating;
        private String message;

        /**
         * Empty only when there is neither a message nor a rating, as in BountyResponse's review
         * snippet; a rating of zero still makes it non-empty.
         */
        @Exclude
        public boolean isEmpty() {
            return StringUtils.isEmpty(message) && rating == null;
        }
    }

    /**
     * A payment received for the bounty; shown together with the review snippet.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class PaymentRecvSnippet {
        /**
         * paidAt is primitive, so a missing value reads as 0.
         */
        private User sender;
        private long paidAt;
    }
}
