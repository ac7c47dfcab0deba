package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldNameConstants;
import org.apache.commons.lang3.StringUtils;

/**
 * Unknown fields in stored data are ignored on read instead of failing deserialisation.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes{

    @Data
    @ToString
    @NoArgsConstructor
    public static class Product {
        private User merchant;
        private String merchantId;
        private String merchantSku;
        private String shopifyId;
        private PrivateListing.PrivateListingInfo privateListingInfo;
        private String handle;
        private String kind;
        private String type;
        private String name;
        private String description;
        private String additionalInfo;
        private Tags tags;
        private Tags trustedTags;
        private Boolean published;
        private Options options;
        private String imageUrl;
        private String imageAltText;
        private String seoTitle;
        private String seoDescription;
        private String deliveryType;
        private Map<String, ProductSpecificInfo> variants;
    }

    @Data
    @ToString
    @FieldNameConstants
    public static class Rebounties {

        @Data
        public static class RebountyInfo {
            private String id;
            private String type;
            private Reward reward;
            private String deeplink;

            public RebountyInfo() {}

            /**
             * The id is copied only here; update() refreshes type and reward but never changes the
             * id.
             */
            public RebountyInfo(@NonNull Bounty bounty) {
                id = bounty.id;
                update(bounty);
            }

            void update(@NonNull Bounty bounty) {
                this.type = bounty.getType();
                // The reward is cloned so later changes to the source bounty's reward do not leak
                // into the stored snapshot; a null reward stays null.
                this.reward = bounty.reward != null ? bounty.reward.cloneReward() : null;
            }

            /**
             * Excluded so Firebase does not serialise the derived enum as an extra property
             * alongside the raw type string.
             */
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
         * Creates the map on first use, then refreshes the existing entry for this bounty's id in
         * place or inserts a new one, so each id appears at most once.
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

    @Data
    @ToString
    @FieldNameConstants
    public static class ClaimSnippet {
        private User from;
        private String claimId;
        private Rejection rejection;
        private long claimedAt;
        private String status;

        @Exclude
        public void reject(String reason) {
            // Stamps the rejection with the current wall-clock time in milliseconds, replacing any
            // earlier rejection.
            rejection = new Rejection(reason, System.currentTimeMillis());
        }

        @Exclude
        public boolean isRejected() {
            // A rejection only counts once it has a positive timestamp; a Rejection object with
            // rejectedAt of zero is treated as not rejected.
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

        public enum ClaimStatus {
            CLAIMED,
            CANCELED,
            REJECTED;

            @NonNull
            public static ClaimStatus asEnum(String status) {
                // Null, empty and unrecognised status strings all fall back to CLAIMED, so callers
                // always get a non-null value and cannot tell an unknown status from a real claim.
                if (StringUtils.isEmpty(status)) return CLAIMED;

                try {
                    return ClaimStatus.valueOf(status.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return CLAIMED;
                }
            }
        }

        @Exclude
        public boolean isMine(User user) {
            // A snippet with no sender never counts as belonging to any user.
            return from != null && from.isMe(user);
        }
    }

    @Data
    @ToString
    @FieldNameConstants
    public static class VarTerms {
        private int hopsToLive;

        /**
         * No lower bound is enforced, so repeated calls can drive hopsToLive to zero and below.
         */
        @Exclude
        public void decrHopsToLive() {
            hopsToLive--;
        }
    }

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

        @Exclude
        public boolean isWorkedOn() {
            // A status string that matches no constant maps to UNKNOWN, but a null or empty one
            // maps to NONE, so a missing field and an unrecognised value stay distinguishable.
            return getStatusAsEnum() == Status.WORKING;
        }

        /**
         * Marks the work as finished in one step: status COMPLETED, progress 1.0, and both start
         * and completion times set to the same timestamp, so the recorded duration is zero.
         */
        @Exclude
        public void setSurveyCompleted(long completedAt) {
            setStatus(Work.Status.COMPLETED.toString());
            setProgress(1.0F);
            setWorkCompletedAt(completedAt);
            setWorkStartedAt(completedAt);
        }

    }

    private String id;
    private Reward reward;
    private Terms terms;
    private Rebounties rebounties;
    private String type;
    private Work work;
}
