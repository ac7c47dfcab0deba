/*
 * Models one response to a bounty as a record that Firebase Realtime Database reads and writes,
 * with Lombok generating accessors, equality and field-name constants. Values such as type, state,
 * display mode and refusal reason are stored as strings, and the nested enums' asEnum methods turn
 * them back into constants, mapping empty text to a default and unrecognized text to a fallback.
 * Members marked @Exclude are computed or client-only, and the database mapping skips them.
 * newInstance builds a fresh draft from a bounty summary, and the nested classes hold the summary,
 * recommendation, stats and snippet data kept inside a response.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.KeyUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldNameConstants;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unused")
@IgnoreExtraProperties
@Data
@NoArgsConstructor
@EqualsAndHashCode
@FieldNameConstants
public class BountyResponse implements HasId,
                                       HasAttachments,
                                       HasFavorite,
                                       HasBadges,
                                       HasTags,
                                       HasIdentityMode,
                                       HasLikes {

    /**
     * Builds a draft response for the given bounty summary and stamps it with one creation time.
     * The sort-key helper runs last, so any field it reads is already set.
     */
    @Exclude
    public static BountyResponse newInstance(@NonNull final BountyInfo bountyInfo, final IdentityMode identityMode) {
        final BountyResponse bountyResponse = new BountyResponse();
        bountyResponse.setBountyInfo(bountyInfo);
        // The bounty's type is mapped to its response type and stored as the enum's string name,
        // which getTypeAsEnum later parses back.
        bountyResponse.setType(Bounty.BountyType.asEnum(bountyInfo.getType()).getResponseType().toString());
        bountyResponse.setState(ResponseState.DRAFT.toString());
        bountyResponse.setRating(new Rating());
        bountyResponse.setIdentityMode(identityMode);
        bountyResponse.setCreatedAt(System.currentTimeMillis());
        // Reads createdAt back instead of calling currentTimeMillis again, so a new response
        // starts with both timestamps exactly equal.
        bountyResponse.setUpdatedAt(bountyResponse.getCreatedAt());
        KeyUtils.updateAllSortKeys(bountyResponse);
        return bountyResponse;
    }

    private String id;
    private String shortId;
    private User creator;
    private User author;
    private IdentityMode identityMode;
    private VisibilityMode visibilityMode;

    private BountyInfo bountyInfo;
    private String type;
    private String displayMode;
    private String state;
    private String milestone;
    private String originResponseId;
    private String refusalReason;
    private String refBountyId;
    private Recommendation recommendation;
    private ResponseStats stats;
    private Rating rating;

    /**
     * Excluded from the database mapping, so this is a client-side flag only; a response loaded
     * from the database always starts with false.
     */
    @Exclude
    private boolean outbound;

    private Snippets snippets;
    private String note; // public note
    private String choice; // choice made
    private ChoiceExtras choiceExtras;
    private Attachments attachments;
    private Badges badges;

    /**
     * Primitive timestamps read as 0 when absent; the boxed Long fields below stay null instead,
     * and isLiked and isFavorite treat both null and non-positive values as unset.
     */
    private long updatedAt;
    private long createdAt;
    private long expiresAt;
    private Long editedAt;
    private Long pinnedAt;
    private Long favoritedAt;
    private Long likedAt;

    /* own sort orders */
    private String creatorUpdatedAtSortKey;
    /**
     * These field names are repeated as string literals in SortKey, so renaming a field here means
     * changing the matching enum string too.
     */
    private String bountyCreatedAtSortKey;
    private String bountyPopularitySortKey;
    private String bountyDiscussedSortKey;

    @Exclude
    public boolean isExpired() {
        // Passes expiresAt as stored, which is 0 when the record never had an expiry.
        return DateUtil.isExpired(getExpiresAt());
    }

    @Override
    @Exclude
    public boolean isLiked() {
        // setLiked stores the current time, so a liked response always holds a positive timestamp;
        // null or 0 both read as not liked.
        return likedAt != null && likedAt > 0;
    }

    @Override
    @Exclude
    public boolean isFavorite() {
        return favoritedAt != null && favoritedAt > 0;
    }

    @Exclude
    public DisplayMode getDisplayModeAsEnum() {
        // Empty text gives NONE and unrecognized text gives UNKNOWN, and both collapse to DEFAULT.
        // For example, "highlighted" yields HIGHLIGHTED, while null or "bold" yields DEFAULT, so
        // callers only ever see DEFAULT or HIGHLIGHTED.
        final DisplayMode displayMode = DisplayMode.asEnum(this.displayMode);
        return displayMode == DisplayMode.NONE || displayMode == DisplayMode.UNKNOWN
               ? DisplayMode.DEFAULT
               : displayMode;
    }

    @Override
    @Exclude
    public String getLevel1Id() {
        // The bounty id is the first level and this response's id the second; without a bounty
        // summary the first level is null.
        return bountyInfo != null ? bountyInfo.getId() : null;
    }

    @Override
    @Exclude
    public String getLevel2Id() {
        return id;
    }

    @Override
    @Exclude
    public EntityType getEntityType() {
        return EntityType.RESPONSE;
    }

    @Override
    public String getEntityId() {
        return AttachmentIdUtil.firstAttachmentId(this);
    }

    @Exclude
    public boolean isOutbound() {
        return outbound;
    }

    @Exclude
    public void setOutbound(boolean isOutbound) {
        this.outbound = isOutbound;
    }

    @Override
    @Exclude
    public void setLiked() {
        likedAt = System.currentTimeMillis();
    }

    @Override
    @Exclude
    public void setFavorite() {
        favoritedAt = System.currentTimeMillis();
    }

    @Exclude
    public ResponseState getStateAsEnum() {
        // A missing or empty state reads as ACTIVE, but unrecognized text stays UNKNOWN. For
        // example, null becomes NONE and then ACTIVE, and "paid" becomes PAID.
        final ResponseState state = ResponseState.asEnum(this.state);
        return state == ResponseState.NONE ? ResponseState.ACTIVE : state;
    }

    @Exclude
    public ResponseType getTypeAsEnum() {
        final ResponseType type = ResponseType.asEnum(this.type);
        // An empty type with a recommendation present is treated as a recommendation; an empty
        // type without one stays NONE. Unrecognized text never reaches here as NONE, because
        // ResponseType.asEnum maps it to NOTE.
        return type == ResponseType.NONE && recommendation != null
               ? ResponseType.RECOMMENDATION
               : type;
    }

    @Exclude
    public boolean isPending() {
        // ApplicantResponse.asEnum maps an empty reply to PENDING, so a recommendation whose
        // applicant has not answered counts as pending.
        return recommendation != null
               && recommendation.getApplicantResponseAsEnum() == Recommendation.ApplicantResponse.PENDING;
    }

    @Exclude
    public boolean isVisibleTo(final String userId) {
        // A null user id is never shown anything, and a missing visibility mode means visible to
        // all.
        if (userId == null) {
            return false;
        }
        if (visibilityMode == null) {
            return true;
        }
        if (visibilityMode.getVisibilityTypeAsEnum() == VisibilityMode.VisibilityType.PRIVATE) {
            // A private response is visible only to its own creator or to the creator of the
            // bounty it answers; because && binds tighter than ||, each side is checked with its
            // own null guards.
            return creator != null && StringUtils.equals(userId, creator.getId())
                   || bountyInfo != null && bountyInfo.creator != null
                      && StringUtils.equals(userId, bountyInfo.creator.getId());
        } else {
            return true;
        }
    }

    @Exclude
    public boolean isValid() {
        // Any one populated field is enough. An object built from an empty or missing node has all
        // three unset and fails.
        return type != null || bountyInfo != null || createdAt > 0;
    }

    @Exclude
    public boolean isCreatedByMe(final User me) {
        return creator != null && creator.isMe(me);
    }

    @Exclude
    public ResponseRefusalReason getRefusalReasonAsEnum() {
        return ResponseRefusalReason.asEnum(refusalReason);
    }

    @Exclude
    public Applicant getApplicant() {
        return recommendation != null ? recommendation.getApplicant() : null;
    }

    /**
     * Creates the recommendation lazily and returns the same instance on later calls, so callers
     * can set fields on it directly and those changes stay in this response.
     */
    @Exclude
    public Recommendation ensureRecommendation() {
        if (recommendation == null) {
            recommendation = new Recommendation();
        }
        return recommendation;
    }

    /**
     * Links each sort order to the name of the stored property that holds its key, for callers
     * that need the property name as a string.
     */
    public enum SortKey {
        SORT_ORDER_CREATOR("creatorUpdatedAtSortKey"),
        SORT_ORDER_RECENT("bountyCreatedAtSortKey"),
        SORT_ORDER_POPULAR("bountyPopularitySortKey"),
        SORT_ORDER_DISCUSSED("bountyDiscussedSortKey");

        private final String sortKeyName;

        SortKey(String sortKeyName) {
            this.sortKeyName = sortKeyName;
        }

        public String getSortKeyName() {
            return sortKeyName;
        }
    }

    public enum ResponseType {
        NONE,
        RECOMMENDATION,
        NOTE,
        CHOICE,
        SUBSCRIPTION,
        CANCEL_SUBSCRIPTION,
        ORDER;

        /**
         * Parsing ignores case by upper-casing with Locale.US, so device locale rules such as
         * Turkish dotted i cannot break matching. Empty text gives NONE, while any unrecognized
         * text gives NOTE rather than an error.
         */
        public static ResponseType asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            }
            try {
                return ResponseType.valueOf(str.toUpperCase(Locale.US));
            } catch (Exception ignored) {
            }
            return NOTE;
        }

        public boolean isPerson() {
            return this == RECOMMENDATION;
        }
    }

    public enum DisplayMode {
        NONE,
        DEFAULT,
        HIGHLIGHTED,
        UNKNOWN;

        /**
         * Empty text gives NONE and unrecognized text gives UNKNOWN; getDisplayModeAsEnum folds
         * both into DEFAULT.
         */
        public static DisplayMode asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            }
            try {
                return DisplayMode.valueOf(str.toUpperCase(Locale.US));
            } catch (Exception ignored) {
            }
            return UNKNOWN;
        }
    }

    public enum ResponseState {
        NONE,
        DRAFT,
        APPROVAL,
        PENDING,
        ACTIVE,
        ACKED,
        PROGRESSING,
        ACCEPTED,
        REFUSED,
        PAYING,
        PAID,
        RETRACTED,
        REJECTED,
        DELETED,
        UNKNOWN;

        /**
         * Holds the six published states plus PENDING, which getPublishedStates leaves out.
         */
        public static final List<ResponseState> SUBMITTED_RESPONSE_STATES = Arrays.asList(ResponseState.PENDING,
                                                                                          ResponseState.ACTIVE,
                                                                                          ResponseState.ACKED,
                                                                                          ResponseState.PROGRESSING,
                                                                                          ResponseState.ACCEPTED,
                                                                                          ResponseState.PAYING,
                                                                                          ResponseState.PAID);

        /**
         * valueOf on a non-null, upper-cased string can only fail with IllegalArgumentException,
         * which becomes UNKNOWN.
         */
        public static ResponseState asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            }
            try {
                return ResponseState.valueOf(str.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignored) {
            }
            return UNKNOWN;
        }

        /**
         * Builds a new list on each call.
         */
        public static List<ResponseState> getPublishedStates() {
            return Arrays.asList(ACTIVE, ACKED, PROGRESSING, ACCEPTED, PAYING, PAID);
        }

        /**
         * Refused, rejected and retracted responses count as drafts alongside unsaved ones, so
         * isInboundPresent excludes them too.
         */
        public boolean isDraft() {
            return this == NONE || this == DRAFT || this == REJECTED || this == RETRACTED || this == REFUSED;
        }

        public boolean isNew() {
            return this == NONE || this == DRAFT || this == APPROVAL;
        }

        /**
         * Traced: PENDING and REFUSED give false, while APPROVAL, ACTIVE and DELETED give true.
         */
        public boolean isInboundPresent() {
            //exclude draft and pending
            return !isDraft() && this != PENDING;
        }

        public boolean isVisible() {
            // Every state except these four returns true; for example, DRAFT and PAID give true
            // and ACTIVE gives false.
            return this != NONE && this != ACTIVE && this != DELETED && this != UNKNOWN;
        }
    }

    public enum ResponseRefusalReason {
        NONE,
        DUPLICATE,
        NOT_GOOD,
        UNKNOWN;

        /**
         * Empty text gives NONE, and a reason not among the constants gives UNKNOWN.
         */
        public static ResponseRefusalReason asEnum(String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            }
            try {
                return ResponseRefusalReason.valueOf(str.toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignored) {
            }
            return UNKNOWN;
        }
    }

    @Data
    @EqualsAndHashCode
    @IgnoreExtraProperties
    @FieldNameConstants
    @NoArgsConstructor
    public static class Recommendation {
        private Applicant applicant;
        private User applicantUser;
        private String applicantResponse;
        private String applicantDismissReason;
        private String applicantMessage;
        private long applicantRespondedAt;
        private String resumeUrl;
        private long resumeSentAt;
        private String applicantSortKey;

        @Exclude
        public ApplicantResponse getApplicantResponseAsEnum() {
            return ApplicantResponse.asEnum(applicantResponse);
        }


        /**
         * Prefers the stored applicant user. Otherwise it returns a new User carrying only the
         * applicant's name, or a blank User when there is no applicant, so the result is never
         * null.
         */
        public User getApplicantAsUser() {
            if (applicantUser != null) {
                return applicantUser;
            }
            final User user = new User();
            if (applicant != null) {
                user.setName(applicant.getName());
            }
            return user;
        }

        @Exclude
        public boolean isResumeSent() {
            // Sent status depends only on resumeUrl being non-null, not on resumeSentAt.
            return resumeUrl != null;
        }

        public enum ApplicantResponse {
            PENDING,
            INTERESTED,
            DECLINED,
            UNKNOWN;

            /**
             * There is no NONE constant here: an empty reply means PENDING, and only unrecognized
             * text gives UNKNOWN.
             */
            public static ApplicantResponse asEnum(String str) {
                if (StringUtils.isEmpty(str)) {
                    return PENDING;
                }
                try {
                    return ApplicantResponse.valueOf(str.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }
        }

        public enum ApplicantDismissReason {
            NONE,
            CURRENTLY_EMPLOYED,
            FULLY_BOOKED,
            NOT_APPEALING,
            UNKNOWN;

            /**
             * Empty text gives NONE and unrecognized text gives UNKNOWN.
             */
            public static ApplicantDismissReason asEnum(String str) {
                if (StringUtils.isEmpty(str)) {
                    return NONE;
                }
                try {
                    return ApplicantDismissReason.valueOf(str.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }
        }
    }

    @Data
    @EqualsAndHashCode
    @NoArgsConstructor
    @FieldNameConstants
    public static class ResponseStats {
        /**
         * Counters read as 0 when the stored stats omit them.
         */
        private int commentCount;
        private int likesCount;
    }

    @Data
    @EqualsAndHashCode
    @IgnoreExtraProperties
    @FieldNameConstants
    @ToString
    public static class BountyInfo {
        /**
         * Carries only the bounty fields needed to show a response, embedded in the response
         * record itself.
         */
        private String id;
        private String shortId;
        private User creator;
        private User author;
        private String type;
        private String title;
        private String description;

        @Exclude
        public Bounty toBounty() {
            // Rebuilds a Bounty from the summary, wrapping the description text in
            // Bounty.Description and marking the result incomplete so callers can tell it lacks
            // the full bounty's data.
            final Bounty bounty = new Bounty();
            bounty.setId(this.getId());
            bounty.setShortId(this.shortId);
            bounty.setCreator(this.creator);
            bounty.setAuthor(this.author);
            bounty.setType(this.type);
            bounty.setTitle(this.title);
            bounty.setDescription(new Bounty.Description(this.description));
            bounty.setIncomplete(true); // it has minimum data only
            return bounty;
        }
    }

    @Data
    @FieldNameConstants
    @NoArgsConstructor
    @ToString
    @EqualsAndHashCode
    public static class Snippets {

        /**
         * Payment snippets are keyed by transaction id.
         */
        private HashMap<String, PaymentRecvSnippet> paymentsRecv;
        private ReviewSnippet review;
        private RejectSnippet reject;

        public void addPaymentRecv(@NonNull final String transactionId,
                                   @NonNull final PaymentRecvSnippet paymentRecvSnippet) {
            // The map is created on first use; reusing a transaction id replaces the earlier
            // snippet rather than adding a second entry.
            if (paymentsRecv == null) {
                paymentsRecv = new HashMap<>();
            }
            paymentsRecv.put(transactionId, paymentRecvSnippet);
        }

        @Exclude
        public boolean isPaymentReceived() {
            return paymentsRecv != null && !paymentsRecv.isEmpty();
        }

        @Exclude
        public PaymentRecvSnippet getFirstPaymentRecv() {
            // HashMap iteration order is not insertion order, so with several payments this
            // returns any one of them.
            return isPaymentReceived() ? paymentsRecv.values().iterator().next() : null;
        }
    }

    @NoArgsConstructor
    @Data
    @EqualsAndHashCode
    @FieldNameConstants
    public static class PaymentRecvSnippet {
        private User sender;
        private Reward reward;
        private long paidAt;
    }

    @Data
    @EqualsAndHashCode
    @FieldNameConstants
    @NoArgsConstructor
    public static class ReviewSnippet {
        private User from;
        private Integer rating;
        private String message;
        private long reviewedAt;

        @Exclude
        public boolean isEmpty() {
            // Counts as empty only when both the message and the rating are missing; the reviewer
            // and the timestamp are not checked.
            return StringUtils.isEmpty(message) && rating == null;
        }
    }

    @Data
    @EqualsAndHashCode
    @FieldNameConstants
    @NoArgsConstructor
    public static class RejectSnippet {
        private User from;
        private String msg;
        private long rejectedAt;
    }

    @Data
    @EqualsAndHashCode
    @IgnoreExtraProperties
    @NoArgsConstructor
    @FieldNameConstants
    public static class ChoiceExtras {
        /**
         * Holds the reward attached to the choice stored in the response's choice field.
         */
        private Reward reward;
    }
}
