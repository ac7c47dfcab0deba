package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.Locale;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

/**
 * Properties in the database that have no matching field are ignored instead of causing a mapping
 * failure, so newer server data can still be read.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    private String id;

    private String type;

    private User creator;

    private Interactions interactions;

    private Summary summary;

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
            // The value is read before the switch so the return can report whether this call
            // changed anything. For example, setting SEEN to true when it is already true returns
            // false.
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
            // The return is true only when the stored flag actually flipped, so callers can skip
            // work when nothing changed.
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
            // The switch covers every Interaction constant. This return is reached only if a
            // constant is added without a case here.
            return false;
        }

        /**
         * These names must match the Java field names, because Firebase maps stored keys to
         * properties by name.
         */
        public static final class Fields {

            public static final String seen = "seen";

            public static final String chat = "chat";

            public static final String share = "share";

            public static final String rebounty = "rebounty";

            public static final String recommend = "recommend";

            public static final String officialResponse = "officialResponse";
        }
    }

    public enum Interaction {
        SEEN,
        REBOUNTY,
        CHAT,
        SHARE,
        RECOMMEND,
        OFFICIAL_RESPONSE
    }

    public static class JobInfo {

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        public static class SkillInfo {

            public static final class Fields {

                public static final String name = "name";

                public static final String monthDuration = "monthDuration";
            }

            private String name;

            /**
             * A boxed Integer, so a missing value stays null instead of becoming 0.
             */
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

    @Data
    public static class ContestInfo {

        private Long startedAt;
        private Long endedAt;

        public static final class Fields {

            public static final String startedAt = "startedAt";

            public static final String endedAt = "endedAt";
        }
    }

    @Data
    public static class ParentBounty {

        private String id;

        private String type;

        @Exclude
        public Bounty toBounty(Bounty childBounty) {
            Bounty bounty = new Bounty();
            bounty.setId(id);
            // A parent stored without a type is treated as a bundle.
            bounty.setType(type != null ? type : BountyType.BUNDLE.toString());
            // The parent takes its creator from the child, because ParentBounty does not store
            // one. childBounty must not be null.
            bounty.setCreator(childBounty.creator);
            bounty.setIncomplete(true);
            return bounty;
        }

        public static final class Fields {

            public static final String id = "id";

            public static final String type = "type";
        }
    }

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
        /**
         * A primitive int, so a missing viewerCount reads as 0 rather than null.
         */
        private int viewerCount;

        public enum Status {
            NONE,
            FINISHED,
            BROADCASTING,
            CREATED,
            PAUSED,
            UNKNOWN;

            /**
             * Null and empty input both map to NONE, so "no status" stays apart from an
             * unrecognised one. Matching is case-insensitive, e.g. "broadcasting" gives
             * BROADCASTING.
             */
            public static Status asEnum(String value) {
                if (StringUtils.isEmpty(value)) {
                    return NONE;
                }

                try {
                    // Locale.US keeps the uppercasing independent of the device locale; under a
                    // Turkish locale "i" would otherwise become a dotted capital and no constant
                    // would match.
                    return Enum.valueOf(Status.class, value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                }

                // Any value with no matching constant, such as a status added later on the server,
                // falls back to UNKNOWN instead of throwing.
                return UNKNOWN;
            }
        }

        public enum Type {
            LIVE_STREAM,
            IP_CAMERA,
            STREAM_SOURCE,
            VOD,
            UNKNOWN;

            /**
             * Unlike Status, a null or empty value maps to UNKNOWN, because this enum has no NONE
             * constant.
             */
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

        @Exclude
        public ProgressState getProgressStateAsEnum() {
            return ProgressState.asEnum(progressState);
        }
    }

    public enum ProgressState {
        NONE,
        IN_PROGRESS,
        COMPLETED,
        UNKNOWN;

        /**
         * Null or empty gives NONE; an unrecognised value gives UNKNOWN. This catches Exception,
         * not only IllegalArgumentException, so any failure in the lookup also yields UNKNOWN.
         */
        public static ProgressState asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return NONE;
            }

            try {
                return Enum.valueOf(ProgressState.class, value.toUpperCase(Locale.US));
            } catch (Exception ignored) {
            }

            return UNKNOWN;
        }
    }

    public enum RebountyType {
        NONE, DISTRIBUTION, INTERMEDIATION, UNKNOWN;

        /**
         * Follows the same rules as ProgressState.asEnum: empty gives NONE, an unmatched value
         * gives UNKNOWN, and case is ignored.
         */
        public static RebountyType asEnum(String value) {
            if (StringUtils.isEmpty(value)) {
                return NONE;
            }

            try {
                return Enum.valueOf(RebountyType.class, value.toUpperCase(Locale.US));
            } catch (Exception ignored) {
            }

            return UNKNOWN;
        }
    }
}
