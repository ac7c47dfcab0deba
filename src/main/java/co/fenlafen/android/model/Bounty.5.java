package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import co.fenlafen.android.model.Bounty.BountyBehaviour.UserOps;
import co.fenlafen.android.model.BountyResponse.ResponseType;
import co.fenlafen.android.model.BountyResponse.SortKey;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

/**
 * Firebase skips stored fields that have no matching property here, so extra keys in the database
 * do not fail deserialisation.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {
    private String type;

    public enum IntentType {
        NONE,
        SAMPLE,
        UNKNOWN;

        /**
         * Null or empty input gives NONE and unrecognised text gives UNKNOWN. Upper-casing uses
         * Locale.US.
         */
        public static IntentType asEnum(String type) {
            if (StringUtils.isEmpty(type)) {
                return IntentType.NONE;
            }
            try {
                return IntentType.valueOf(type.toUpperCase(Locale.US));
            } catch (Exception e) {
                return IntentType.UNKNOWN;
            }
        }
    }

    public enum BountyType {
        NONE, QUESTION, THREAD, TALENT_SEARCH, TALENT_RECOMMENDATION, TMOB_CHALLENGE, TMOB_COACHING, ORDER, REALESTATE_CUSTOMER, REALESTATE_RECOMMENDATION, SURVEY, CLASSIFIED, PRODUCT, BUNDLE, SCORE, CHECKLIST, SUPPORT, DEAL, PROMOTION, AUTOSUGGESTION, APPROVAL, MCQ, FUNDING, ROLEPLAY, PRIVATE_LISTING, SUBSCRIPTION, QUEST, JOB, LIVE_STREAM, ALBUM, NEWS, BANNER, MATCH, CONTEST, TRIVIA, LOTTERY, UNKNOWN;
        /**
         * Each constant builds one BountyBehaviour and keeps it, so every caller of getBehaviour
         * shares the same mutable object for that type.
         */
        private final @NonNull AtomicReference<Object> behaviour = new AtomicReference<>();

        private BountyBehaviour initBehaviour() {
            final BountyBehaviour.UserOps bountyOps = new BountyBehaviour.UserOps();
            final BountyBehaviour.UserOps responseOps = new BountyBehaviour.UserOps();

            final BountyBehaviour behaviour = new BountyBehaviour();
            // Responses sort by most recent unless a branch overrides this; only QUESTION and
            // TMOB_CHALLENGE switch to popular.
            behaviour.setDefaultResponseSorting(SortKey.SORT_ORDER_RECENT);
            behaviour.setUserBountyOps(bountyOps);
            behaviour.setUserResponseOps(responseOps);
            behaviour.setClosable(true);
            // Survey types start with private-only responses; CLASSIFIED and the talent and
            // real-estate branches switch it on for themselves as well.
            behaviour.setOnlyPrivateResponses(isSurveyType());

            switch (this) {
                case FUNDING:
                case LOTTERY:
                case SURVEY:
                case SCORE:
                case CHECKLIST:
                case MCQ:
                    // MCQ shares the survey setup below and also makes its responses immutable.
                    if (this == MCQ) {
                        behaviour.setImmutableResponse(true);
                    }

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
                    // MATCH responses allow comments, comment icons and likes; for BANNER all
                    // three are false.
                    responseOps.setAllowComments(this == MATCH);
                    responseOps.setCommentAsIcon(this == MATCH);
                    responseOps.setAllowLike(this == MATCH);
                    break;
                case CLASSIFIED:
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    // Classified responses get every op enabled except likes.
                    responseOps.setAllowLike(false);
                    behaviour.setOnlyPrivateResponses(true);
                    break;
                case TMOB_COACHING:
                    behaviour.setAllowResponseSorting(true);
                    // TMOB_COACHING is the only type here that cannot be closed.
                    behaviour.setClosable(false);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    responseOps.setCommentAsIcon(true);
                    break;
                case JOB:
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    bountyOps.setAllowComments(false);
                    // The default of false is set here explicitly, unlike the other no-share
                    // types.
                    behaviour.setNoShare(false);
                    behaviour.setNoExplicitResponse(true);
                    break;
                case APPROVAL:
                    behaviour.setApprovable(true);
                    break;
                case THREAD:
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    bountyOps.setAllowComments(false);
                    behaviour.setResponseAsComments(true);
                    responseOps.setCommentAsIcon(true);
                    break;
                case TMOB_CHALLENGE:
                    behaviour.setAllowResponseSorting(true);
                    behaviour.setDefaultResponseSorting(SortKey.SORT_ORDER_POPULAR);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    bountyOps.setAllowComments(false);
                    responseOps.setCommentAsIcon(true);
                    break;
                case TALENT_SEARCH:
                case TALENT_RECOMMENDATION:
                case REALESTATE_CUSTOMER:
                case REALESTATE_RECOMMENDATION:
                    behaviour.setAllowResponseSorting(true);
                    behaviour.setOnlyPrivateResponses(true);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    break;
                case QUESTION:
                    behaviour.setAllowResponseSorting(true);
                    behaviour.setDefaultResponseSorting(SortKey.SORT_ORDER_POPULAR);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    break;
                // Covers every type not listed, including NONE and UNKNOWN: response sorting on
                // and all user ops enabled for both the bounty and its responses.
                default:
                    behaviour.setAllowResponseSorting(true);
                    UserOps.enableAll(bountyOps);
                    UserOps.enableAll(responseOps);
                    break;
            }

            return behaviour;
        }

        @NonNull
        public BountyBehaviour getBehaviour() {
            // lazily initialised; the reference itself marks a null result
            Object were = behaviour.get();
            if (were == null) {
                synchronized (behaviour) {
                    were = behaviour.get();
                    if (were == null) {
                        were = initBehaviour();
                        if (were == null) {
                            // A null result is stored as the reference object itself, so a null
                            // from initBehaviour is cached too and never rebuilt.
                            were = behaviour;
                        }
                        behaviour.set(were);
                    }
                }
            }
            // Turns the stored reference object back into null for the caller.
            return were == behaviour ? null : (BountyBehaviour) were;
        }

        /**
         * Returns null for every type that has no folder.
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

        public boolean isRecommendation() {
            switch (this) {
                case TALENT_RECOMMENDATION:
                case REALESTATE_RECOMMENDATION:
                    return true;
                default:
                    return false;
            }
        }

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
         * ORDER maps to itself, so hasRecommendationResponse is true for ORDER as well as
         * TALENT_SEARCH and REALESTATE_CUSTOMER.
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

        public boolean hasRecommendationResponse() {
            return BountyType.this.getRecommendationType() != BountyType.NONE;
        }

        public boolean hasStructuredDescription() {
            return isSurveyType() || this == DEAL || this == PROMOTION || this == PRIVATE_LISTING || this == APPROVAL;
        }

        public boolean shouldNotify() {
            return this != MATCH && this != BANNER && this != NEWS;
        }

        public boolean hasInboundBounty() {
            return this != JOB && this != PRODUCT;
        }

        /**
         * Only TRIVIA counts here; CONTEST returns false.
         */
        public boolean isContest() {
            return this == TRIVIA;
        }

        public boolean isSpecialBounty() {
            return this == JOB || this == PRODUCT || this == MATCH || this == NEWS || this == BANNER;
        }

        public boolean isServerManaged() {
            return this == ORDER || this == SUPPORT || this == APPROVAL;
        }

        public boolean isSurveyType() {
            return this == SURVEY || this == MCQ || this == SCORE || this == CHECKLIST || this == FUNDING || this == LOTTERY;
        }

        public boolean isBundle() {
            return this == BUNDLE || this == QUEST || this == CONTEST || this == TRIVIA || this == LOTTERY;
        }

        public boolean isDistributableToPublicStream() {
            // Server-managed types (ORDER, SUPPORT and APPROVAL) are always excluded, along with
            // the special and commercial types listed after them.
            return !isServerManaged() && this != DEAL && this != PRODUCT && this != AUTOSUGGESTION && this != ROLEPLAY && this != PRIVATE_LISTING && this != SUBSCRIPTION && this != JOB && this != MATCH && this != NEWS && this != BANNER && this != PROMOTION;
        }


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
         * Null or empty input gives NONE, and text that is not a constant name gives UNKNOWN, so
         * this never throws.
         */
        public static BountyType asEnum(String type) {
            if (StringUtils.isEmpty(type)) {
                return NONE;
            }
            try {
                return BountyType.valueOf(type.toUpperCase(Locale.US));
            } catch (Exception e) {
                // "CHALLENGE" is accepted as another name for TMOB_CHALLENGE, in any case. Other
                // names that are not constants map to UNKNOWN.
                if (StringUtils.equalsAnyIgnoreCase(type, "CHALLENGE")) {
                    return TMOB_CHALLENGE;
                }
                return UNKNOWN;
            }
        }
    }

    public enum BountyState {
        NONE, DRAFT, PENDING, ACTIVE, SEALED, PAUSED, CLOSED, EXPIRED, RETRACTED, REJECTED, ARCHIVED, DELETED, UNKNOWN;

        public boolean isDraft() {
            // NONE counts as a draft, so a missing state reads as unpublished.
            return this == NONE || this == DRAFT || this == PENDING || this == REJECTED || this == RETRACTED;
        }

        public boolean isActive() {
            return this == ACTIVE || this == PAUSED || this == SEALED;
        }

        public boolean isClosed() {
            // ARCHIVED is both closed and gone. isDistributable therefore rejects it, but still
            // accepts CLOSED and EXPIRED.
            return this == CLOSED || this == EXPIRED || this == ARCHIVED;
        }

        public boolean isEditable() {
            // PAUSED and SEALED bounties stay editable because they count as active.
            return isDraft() || isActive();
        }

        public boolean isGone() {
            return this == ARCHIVED || this == DELETED;
        }

        /**
         * UNKNOWN is neither a draft nor gone, so an unrecognised state counts as distributable.
         */
        public boolean isDistributable() {
            return !isDraft() && !isGone();
        }

        /**
         * Null or empty input gives NONE, and anything else that does not match gives UNKNOWN.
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




    public enum RebountyType {
        NONE, DISTRIBUTION, INTERMEDIATION, UNKNOWN;

        /**
         * Null or empty input gives NONE and unrecognised text gives UNKNOWN.
         */
        public static RebountyType asEnum(String type) {
            if (StringUtils.isEmpty(type)) {
                return NONE;
            }
            try {
                return RebountyType.valueOf(type.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Lombok generates the getters, setters, equals and hashCode, and both constructors, for these
     * preview fields.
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

}
