package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.Map;

/**
 * Firebase maps this class to and from database snapshots. Stored keys with no matching property
 * are skipped, not treated as errors, so older clients can read nodes that carry newer keys.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    /**
     * Per-bounty counters stored as a nested node. Every counter is a plain int, so a missing key
     * reads as 0.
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

        private boolean successMessageAdded;

        /**
         * Lets a subclass refuse equality with a plain BountyStats. Without it, equals could be
         * true one way and false the other when a subclass adds state.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof BountyStats;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof BountyStats)) {
                return false;
            }
            final BountyStats other = (BountyStats) o;
            // Asks the other object rather than this one, so a subclass that overrides canEqual
            // can veto the match and keep equals symmetric.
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
            // Every counter plus the flag must match. Any field added later needs to be compared
            // here and mixed into hashCode, or equal objects could hash differently.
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

        @Exclude
        public boolean hasShares() {
            // Only strictly positive counts count as shares. A zero or negative counter on both
            // sides gives false.
            return sharesSent > 0 || sharesRecv > 0;
        }

        @Override
        public int hashCode() {
            // Uses a standard multiply-by-59 fold in field order. For example, with pendingChats 2
            // and everything else 0, the first step gives 1*59+2=61. Overflow just wraps, which is
            // harmless for a hash.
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
            // Two distinct odd constants encode the boolean, so true and false feed different
            // values into the fold, instead of 1 and 0 colliding with small counters.
            result = result * 59 + (isSuccessMessageAdded() ? 79 : 97);
            return result;
        }

        public boolean isSuccessMessageAdded() {
            return successMessageAdded;
        }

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
         * Property names as used in database paths. Each string must stay equal to its field name,
         * because Firebase derives the stored key from the getter/setter name.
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
     * Wraps the text in its own object so it is stored as a nested node with a "text" child rather
     * than as a bare string.
     */
    public static class Description {

        private String text;

        /**
         * A no-argument constructor is needed for Firebase to build the object when reading a
         * snapshot.
         */
        public Description() {
        }

        public Description(final String text) {
            this.text = text;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof Description;
        }

        @Exclude
        public Description cloneDescription() {
            return new Description(text);
        }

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
            // A null text equals only another null text, so two empty wrappers compare equal.
            if (thisText == null ? otherText != null : !thisText.equals(otherText)) {
                return false;
            }
            return true;
        }

        public String getText() {
            return text;
        }

        @Override
        public int hashCode() {
            final String thisText = getText();
            // A null text hashes to 59+43=102, matching equals, which treats two null texts as
            // equal.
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
     * Reference data about another bounty: id, author and reward. Equality covers all three, so
     * two copies with the same id but a different reward are not equal.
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
            // Author equality is delegated to User.equals, so it is only as strict as that class
            // makes it.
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
     * Like OriginBounty but without a reward. Equality depends on id and author only.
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
     * Fields below are read and written by Firebase through the public getters and setters.
     * Renaming an accessor changes the stored key.
     */
    private String id;
    private String shortId;

    private User owner;
    private User author;

    private IdentityMode replyIdentityMode;

    private AddressedTo to;

    private ParentBounty parentBounty;
    private OriginBounty originBounty;
    private RootBounty rootBounty;

    private String title;
    private Description description;
    private Reward reward;
    private Terms terms;
    private VarTerms varTerms;
    private String targetUrl;
    private String responseKey;
    private MetaInfo metaInfo;

    private String type;
    private String state;

    private Map<String, Posting> postings;
    private Rebounties rebounties;

    private Work work;
    private Summary summary;

    private BountyStats stats;
    private Snippets snippets;

    private Map<String, BountyResponse> outboundResponses;
    private VisibilityMode responseVisibilityMode;

    private Rating rating;

    private Product product;

    private Long updatedAt;
    private Long postAt;
    private Long postedAt;
    private Long pinnedAt;
    private Long timeLimit;

    private String visibility;
    private Tags tags;

    /**
     * Sort-key strings, filled either directly through their setters or by name through
     * setSortKey.
     */
    private String typeCreatedAtSortKey;
    private String typePopularitySortKey;
    private String typeDiscussedSortKey;
    private String streamCreatedAtSortKey;
    private String streamPopularitySortKey;
    private String streamDiscussedSortKey;

    public void setOriginBounty(final OriginBounty originBounty) {
        this.originBounty = originBounty;
    }

    @Exclude
    public void setOutbound(final boolean outbound) {
        // MetaInfo is created on demand, so calling this even with false leaves a non-null
        // metaInfo on a bounty that had none.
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

    /**
     * This overrides an interface setter, so one of the implemented interfaces also relies on
     * pinnedAt.
     */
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
            // The name in key.sortKeyName must match a field declared on Bounty exactly, including
            // case. If no field matches, the call changes nothing and the caller gets no signal.
            Bounty.class.getField(key.sortKeyName).set(this, value);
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

    @Exclude
    public boolean shouldCheckForExpiry() {
        final BountyState state = getStateAsEnum();
        return state.isActive();
    }

    /**
     * Includes values reached through interface getters that have no field in this class, such as
     * createdAt and attachments. Nested objects print through their own toString, so the output
     * can be long.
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

}
