package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import co.fenlafen.android.util.DateUtil;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes
{


    public enum Interaction
    {
        SEEN, REBOUNTY, CHAT, SHARE, RECOMMEND, OFFICIAL_RESPONSE
    }


    public enum RebountyType
    {
        NONE, DISTRIBUTION, INTERMEDIATION, UNKNOWN;


        /**
         * Null or empty input maps to NONE. Any other string is upper-cased with Locale.US, so the
         * device locale cannot change letters (for example the Turkish dotted i). A name that
         * matches no constant maps to UNKNOWN instead of throwing.
         */
        public static @NonNull RebountyType asEnum(final String id)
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


    public enum ProgressState
    {
        NONE, IN_PROGRESS, COMPLETED, UNKNOWN;


        /**
         * Same mapping as RebountyType.asEnum: null or empty gives NONE, an unrecognised name
         * gives UNKNOWN, and case is ignored under Locale.US.
         */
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


    private User creator;
    private User author;
    private long createdAt;
    private String id;
    private String intent;
    private String type;
    private String listId;
    private String listCode;
    private Long editedAt;
    private Long expiresAt;
    private Long activateAt;
    private Long postAt;
    private IdentityMode identityMode;
    private ParentBounty parentBounty;
    private OriginBounty originBounty;
    private Description description;
    private Terms terms;
    private Map<String, Posting> postings;
    private Map<String, BountyResponse> outboundResponses;

    private String orderInParentSortKey;

    private String creatorUpdatedAtSortKey;

    private String listCreatedAtSortKey;
    private String listPopularitySortKey;
    private String listDiscussedSortKey;


    private User myself;
    private User onBehalfOf;
    private AgentInfo agentInfo;


    private Distribution distribution;
    private Rebounties rebounties;
    private Work work;
    private Summary summary;

    private MetaInfo metaInfo;


    private Attachments attachments;

    private Product product;
    private Order order;
    private JobInfo jobInfo;
    private LatLng locationGeo;

    private Map<String, BountyCategory> bountyCategories;

    private Interactions interactions;


    private BountyStats stats;


    private Badges badges;


    private BroadcastInfo broadcastInfo;


    private ContestInfo contestInfo;


    private MatchInfo matchInfo;

    private Long favoritedAt;
    private Long likedAt;


    @Override
    public int hashCode()
    {
        // Hash over createdAt and all the getter-backed fields, so it changes whenever any of them
        // is set; do not mutate a Bounty while it is a key in a hash-based collection. The long is
        // folded into an int by XOR-ing its high and low halves, e.g. 0x0000000100000002 gives 1 ^
        // 2 = 3.
        final long $id = this.getCreatedAt();
        int result = 1;
        result = result * 59 + (int) ($id ^ ($id >>> 32));
        final Object $updatedAt = this.getUpdatedAt();
        // A null field contributes the fixed value 43 instead of its hash, so null and non-null
        // fields still shift the result differently at each position.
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
     * Auto-close is the default: a missing terms object or an unset autoClose flag both count as
     * true, and only an explicit false disables it.
     */
    @Exclude
    public boolean isAutoClose()
    {
        return terms == null || terms.getAutoClose() == null || terms.getAutoClose();
    }


    /**
     * What counts as claimable depends on the type. A talent search needs at least one outbound
     * response or a rebounty by me. A talent recommendation needs a reward and an INTERESTED
     * applicant response. Every other type needs my own work or a rebounty by me.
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
     * Comments are allowed on both active and closed bounties, and on no other state.
     */
    @Exclude
    public boolean isCommentingAllowed()
    {
        final BountyState state = getStateAsEnum();
        return state.isActive() || state.isClosed();
    }


    /**
     * A distribution rebounty must first be a rebounty at all, meaning it has an origin bounty,
     * and its rebounty type must parse to DISTRIBUTION.
     */
    @Exclude
    public boolean isDistroRebounty()
    {
        return isRebounty() && getRebountyTypeAsEnum() == RebountyType.DISTRIBUTION;
    }


    /**
     * An explicit EXPIRED state is enough. Otherwise the expiry time is compared only when
     * shouldCheckForExpiry() allows it, so a passed expiresAt alone does not always make a bounty
     * expired.
     */
    @Exclude
    public boolean isExpired()
    {
        return getStateAsEnum() == BountyState.EXPIRED || (shouldCheckForExpiry() && DateUtil.isExpired(getExpiresAt()));
    }


    /**
     * A null, zero or negative timestamp all mean not favorited, so clearing with 0 works as well
     * as clearing with null.
     */
    @Override
    @Exclude
    public boolean isFavorite()
    {
        return favoritedAt != null && favoritedAt > 0;
    }


    @Exclude
    public boolean isIncomplete()
    {
        // A missing MetaInfo means complete.
        return metaInfo != null && metaInfo.incomplete;
    }


    @Exclude
    public boolean isInteraction(@NonNull final Interaction interaction)
    {
        return interactions != null && interactions.isInteraction(interaction);
    }


    /**
     * A null, zero or negative timestamp all mean not liked.
     */
    @Override
    @Exclude
    public boolean isLiked()
    {
        return likedAt != null && likedAt > 0;
    }


    @Exclude
    public boolean isOutbound()
    {
        // A missing MetaInfo means inbound.
        return metaInfo != null && metaInfo.outbound;
    }


    @Exclude
    public boolean isPaymentReceived()
    {
        return getSnippets() != null && getSnippets().isPaymentReceived();
    }


    /**
     * Any posting entry counts; a null or empty map means not posted.
     */
    @Exclude
    public boolean isPosted()
    {
        return postings != null && !postings.isEmpty();
    }


    /**
     * Needs a product with private listing info; without either the bounty is neither delisted nor
     * listed.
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
     * Counts only for outbound bounties; rebounties attached to an inbound bounty do not make it
     * "rebountied by me".
     */
    @Exclude
    public boolean isRebountiedByMe()
    {
        return isOutbound() && rebounties != null && rebounties.hasRebounties();
    }


    /**
     * Only the presence of originBounty decides this; the origin's contents are not checked.
     */
    @Exclude
    public boolean isRebounty()
    {
        return originBounty != null;
    }


    /**
     * Requires the ACTIVE state, no expiry and room for another response. The comparison is
     * strict, so once the outbound count reaches the effective limit no more responses are
     * allowed; a limit of zero never allows one.
     */
    @Exclude
    public boolean isResponseAllowed()
    {
        return getStateAsEnum() == BountyState.ACTIVE && !isExpired() && getOutboundResponseCount() < getEffectiveParticipantResponseCount();
    }


    /**
     * True as soon as any outbound response has a recommendation with a resume sent; a missing or
     * empty map gives false.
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
     * Compared against the device clock at call time, so the result turns false by itself once
     * postAt passes. A null postAt means not scheduled.
     */
    public boolean isScheduled()
    {
        return postAt != null && postAt > System.currentTimeMillis();
    }


    /**
     * Classified, job and product bounties are stored only when outbound; every other type is
     * always stored.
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
     * A parent object without an id does not count, so an empty parentBounty left by the data
     * mapper is not treated as a sub-bounty.
     */
    @Exclude
    public boolean isSubBounty()
    {
        return parentBounty != null && parentBounty.getId() != null;
    }


    @Exclude
    public boolean isSuccessMessageAdded()
    {
        return stats != null && stats.isSuccessMessageAdded();
    }


    /**
     * Answerable only on inbound bounties that are live (not expired, draft or closed) and that
     * have neither been answered nor completed yet.
     */
    @Exclude
    public boolean isSurveyAnswerable()
    {
        return !isOutbound() && !isExpired() && !getStateAsEnum().isDraft() && !getStateAsEnum().isClosed() && !isSurveyAnswered() && !isSurveyCompleted();
    }


    /**
     * Checklists are never reported as answered, whatever survey choices they hold, so the
     * answered check never blocks them in isSurveyAnswerable.
     */
    @Exclude
    public boolean isSurveyAnswered()
    {
        if (getTypeAsEnum() == BountyType.CHECKLIST) return false;
        return !getSurveyChoices().isEmpty();
    }


    /**
     * Checklists are never reported as completed. For other types completion needs both a survey
     * result and a COMPLETED progress state in the summary.
     */
    @Exclude
    public boolean isSurveyCompleted()
    {
        if (getTypeAsEnum() == BountyType.CHECKLIST) return false;
        return summary != null && summary.getSurveyResult() != null && summary.getProgressStateAsEnum() == ProgressState.COMPLETED;
    }


    /**
     * Either a creator or a type is enough; a bounty with neither is treated as invalid.
     */
    @Exclude
    public boolean isValid()
    {
        return creator != null || type != null;
    }


    @Exclude
    public boolean isWorkedByMe()
    {
        return work != null && work.isWorkedOn();
    }


    /**
     * Creates the Work object when it is missing, so the completion time is never lost on a bounty
     * that had no work yet.
     */
    @Exclude
    public void markSurveyCompleted()
    {
        if (work == null) work = new Work();
        // Records the local device time as the moment of completion.
        work.setSurveyCompleted(System.currentTimeMillis());
    }


    /**
     * Returns false when there are no interactions at all; otherwise it returns whatever the edit
     * reports.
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
     * Stamps the local device time, which isFavorite treats as favorited because it is positive.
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
     * Creates MetaInfo when it is missing so the flag can always be stored; isIncomplete treats a
     * missing MetaInfo as false.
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
     * Stamps the local device time, which isLiked treats as liked.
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
     * A CUSTOM list keeps only its id and clears the code. NONE and STREAM clear both. Every other
     * list type sets both id and code and returns early so the shared clearing below does not wipe
     * the code. A null listDef clears both.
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
                default:
                    listId = listDef.getId();
                    listCode = listDef.getEffectiveCode();
                    return;
            }
        }
        else listId = null;
        // Reached by CUSTOM, NONE, STREAM and null listDef, never by the default branch, which
        // returns before this.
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


}
