package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

@IgnoreExtraProperties
public class Bounty
        implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    private String id;
    private String shortId;
    private Long updatedAt;
    private long createdAt;
    private Long postAt;
    private String creatorUpdatedAtSortKey;
    private User creator;
    private User owner;
    private String state;
    private AddressedTo to;
    private String type;
    private Long postedAt;
    private Reward reward;
    private Long expiresAt;
    private Long timeLimit;
    private String title;
    private Description description;
    private String visibility; // GLOBAL, INTERNAL
    private IdentityMode identityMode;
    private String intent;
    private String listCode;
    private String listId;
    private String streamDiscussedSortKey;
    private String streamPopularitySortKey;
    private String streamCreatedAtSortKey;
    private String typeDiscussedSortKey;
    private String typePopularitySortKey;
    private String typeCreatedAtSortKey;
    private String listDiscussedSortKey;
    private String listPopularitySortKey;
    private String listCreatedAtSortKey;
    private Attachments attachments;
    private User author;
    private User onBehalfOf;
    private Badges badges;
    private Tags tags;
    private IdentityMode replyIdentityMode;
    private Work work;
    private LatLng locationGeo;
    private Map<String, Posting> postings;
    private JobInfo jobInfo;
    private Distribution distribution;
    private Rebounties rebounties;
    private BountyStats stats;
    private Order order;
    private Snippets snippets;
    private Terms terms;
    private Product product;
    private String responseKey;
    private VisibilityMode responseVisibilityMode;
    private Interactions interactions;
    private MetaInfo metaInfo;
    private Rating rating;
    private Long editedAt;
    private ParentBounty parentBounty;
    private OriginBounty originBounty;
    private String orderInParentSortKey;
    private RootBounty rootBounty;
    private ContestInfo contestInfo;
    private String targetUrl;
    private Long likedAt;
    private Summary summary;
    private User myself;
    private Long pinnedAt;
    private Long favoritedAt;
    private Map<String, BountyCategory> bountyCategories;
    private MatchInfo matchInfo;
    private BroadcastInfo broadcastInfo;
    private Map<String, BountyResponse> outboundResponses;
    private VarTerms varTerms;

    public enum Visibility {
        GLOBAL,
        INTERNAL;

        /**
         * Empty or unrecognised values fall back to INTERNAL, so a missing or misspelled
         * visibility never widens a bounty to GLOBAL.
         */
        public static Visibility asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return Visibility.INTERNAL;
            }
            try {
                // Locale.US keeps the upper-casing stable on devices whose default locale maps
                // letters differently, e.g. Turkish dotted i, which would fail valueOf.
                return Visibility.valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                // ignore exception and default
            }
            return Visibility.INTERNAL;//default to INTERNAL
        }
    }

    public enum IntentType {
        NONE,
        SAMPLE,
        UNKNOWN;

        /**
         * Empty means NONE, while a non-empty value that matches no constant means UNKNOWN, so
         * callers can tell "no intent" from "unrecognised intent".
         */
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

    public static enum RebountyType {
        NONE,
        DISTRIBUTION,
        INTERMEDIATION,
        UNKNOWN;

        /**
         * Same split as IntentType: empty gives NONE, an unmatched value gives UNKNOWN.
         */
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
     * The PROMOTION, APPROVAL and SUBSCRIPTION getters below read their payload from the
     * description text; each returns null for other types or when description is null.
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

    @Exclude
    public Survey getAsSurvey() {
        // Unlike the getters above, this calls getTypeAsEnum() before any null check and relies on
        // it returning a value whose isSurveyType() can be called.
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

    @Exclude
    public ClaimSnippet getClaim(@NonNull String key) {
        Snippets snippets = this.snippets;
        // Returns null both when there are no claims and when the key is absent; the value is cast
        // to ClaimSnippet, so a stored entry of another type throws.
        if (snippets != null && snippets.getClaims() != null && !this.snippets.getClaims().isEmpty()) {
            return (ClaimSnippet) this.snippets.getClaims().get(key);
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
     * Terms may set the allowed response count explicitly; otherwise recommendation types allow
     * exactly 1 and every other type is effectively unlimited.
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
                // Integer.MAX_VALUE stands for "no limit"; callers adding to this value can
                // overflow.
                return Integer.MAX_VALUE;
        }
    }

    /**
     * Only FUNDING bounties have a goal, and only when terms exist; the goal falls back to the
     * bounty's own reward when terms carry no goalReward.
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

    @Exclude
    public String getEffectiveListId() {
        return Lists.ListDef.getEffectiveListId(listId, listCode, getTypeAsEnum());
    }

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

    @Exclude
    @NonNull
    public User getEffectiveOwner() {
        User owner = this.owner;
        return owner == null ? creator : owner;
    }

    /**
     * The inverse of the allowed-count default: the listed multi-reply types allow unlimited
     * replies per participant, every other type allows 1.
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

    @Exclude
    public long getEffectivePostedAt() {
        // postedAt falls back to createdAt, which is a primitive and reads 0 when never set.
        return ObjectUtil.firstNonNull(postedAt, Long.valueOf(createdAt)).longValue();
    }

    /**
     * Rebountying only applies while varTerms.hopsToLive is positive; with no varTerms or no hops
     * left the effective type is NONE whatever the terms say.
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
     * Response key falls back to the bounty id when none is stored.
     */
    @Exclude
    public String getEffectiveResponseKey() {
        String responseKey = this.responseKey;
        return responseKey == null ? id : responseKey;
    }

    @Exclude
    public VisibilityMode getEffectiveResponseVisibilityMode() {
        VisibilityMode responseVisibilityMode = this.responseVisibilityMode;
        return responseVisibilityMode == null ? VisibilityMode.DEFAULT : responseVisibilityMode;
    }

    @Override
    public String getEntityId() {
        return EntityIds.buildEntityId(this);
    }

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
     * Empty shortId is reported as null, so callers only need one check.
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
        if (isRebounty()) {
            if (isDistroRebounty()) {
                Terms terms = this.terms;
                return terms != null ? terms.getDistributionReward() : null;
            }
            if (originBounty.reward == null) {
                // With no origin reward, the kept amount is the negated own reward, e.g. reward 7
                // keeps -7.
                return getReward().negate();
            }
            return originBounty.reward.subtract(reward);
        }
        return getReward();
    }

    @Override
    @Exclude
    public String getLevel1Id() {
        return id;
    }

    /**
     * A bounty is a top-level entity, so it has no second-level id.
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
     * Returns the first outbound response created by the given user; map iteration order decides
     * which if there are several.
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

    @Exclude
    public Reward getOriginReward() {
        OriginBounty originBounty = this.originBounty;
        if (originBounty != null) {
            return originBounty.reward;
        }
        return null;
    }

    @Exclude
    public BountyResponse getOutboundResponseByResponseOriginId(String originResponseId) {
        if (originResponseId == null) {
            return null;
        }
        Map<String, BountyResponse> outboundResponses = this.outboundResponses;
        // Matches on the response's origin id, not on the map key.
        if (outboundResponses != null && !outboundResponses.isEmpty()) {
            for (Map.Entry<String, BountyResponse> entry : this.outboundResponses.entrySet()) {
                if (StringUtils.equals(originResponseId, entry.getValue().getOriginResponseId())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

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

    @Exclude
    public int getRebountiesCount() {
        Rebounties rebounties = this.rebounties;
        // Counts entries in rebounties.map; 0 when either the container or its map is null.
        return rebounties != null && rebounties.map != null ? this.rebounties.map.size() : 0;
    }

    /**
     * An explicit rebountyType in terms wins; otherwise the default comes from the bounty type.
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
     * Always PARTICIPANT for a bounty, whatever its terms hold.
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
     * Collects the choice of every CHOICE response in map iteration order; duplicates are kept and
     * never null list is returned.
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

    @Exclude
    public int getSurveyTotalCount() {
        Summary summary = this.summary;
        // 0 when there is no summary or no survey result yet.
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

    @Exclude
    public boolean hasBadge(Badges.BadgeType type) {
        Badges badges = this.badges;
        return badges != null && badges.hasBadge(type);
    }

    @Exclude
    public boolean hasNewRebountyCount() {
        // True only when stats report a positive new-rebounty count.
        BountyStats stats = this.stats;
        return stats != null && stats.getRebounties() > 0;
    }

    @Exclude
    public boolean hasNewTalkAndReach() {
        BountyStats stats = this.stats;
        return stats != null && (stats.getTalking() > 0 || this.stats.getReach() > 0);
    }

    @Exclude
    public boolean hasReward() {
        Reward reward = this.reward;
        // A present but empty reward counts as no reward.
        return reward != null && !reward.isEmpty();
    }

    @Exclude
    public boolean hasStats() {
        return getStats() != null && getStats().isValid();
    }

}
