package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

/**
 * Properties in stored data without a matching field are ignored instead of failing
 * deserialization.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    private String type;
    private Terms terms;
    private Snippets snippets;

    /**
     * Rebounty types
     */
    public enum RebountyType {
        NONE, DISTRIBUTION, INTERMEDIATION, UNKNOWN;

        // Util
        public static RebountyType asEnum(String value) {
            // Null or empty means no rebounty; any other unknown text maps to UNKNOWN rather than
            // NONE.
            if (StringUtils.isEmpty(value)) return NONE;
            try {
                // Matching ignores case by upper-casing with Locale.US, so "distribution" maps to
                // DISTRIBUTION; a fixed locale avoids the Turkish dotless-i mapping that would
                // break names containing "i".
                return valueOf(value.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Promise types
     */
    public enum PromiseType {
        NONE, MAIN, DISTRIBUTION, UNKNOWN;

        public static PromiseType asEnum(String value) {
            // Null or empty maps to NONE, while unrecognised text maps to UNKNOWN, so callers can
            // tell "absent" from "unsupported".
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

        public enum RewardReceiver {
            PARTICIPANT, WINNER;

            // Util
            public static RewardReceiver asEnum(String value) {
                // Missing or unrecognised receivers both default to PARTICIPANT.
                if (StringUtils.isEmpty(value)) return PARTICIPANT;
                try {
                    // Unlike the rebounty and promise types, matching here is case-sensitive:
                    // "winner" falls back to PARTICIPANT.
                    return valueOf(value);
                } catch (IllegalArgumentException e) {
                    return PARTICIPANT;
                }
            }
        }

        public enum AdmissionStrategy {
            NONE, FCFS, SCREEN, RANDOM;

            // Util
            public static AdmissionStrategy asEnum(String value) {
                // Case-sensitive; missing or unrecognised strategies default to NONE.
                if (StringUtils.isEmpty(value)) return NONE;
                try {
                    return AdmissionStrategy.valueOf(value);
                } catch (Exception e) {
                    return NONE;
                }
            }
        }

        public enum FundingStrategy {
            CLOSE, CONTINUE;

            // Util
            public static FundingStrategy asEnum(String value) {
                // Case-sensitive; missing or unrecognised values default to CLOSE.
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
                HashMap<String, Object> result = new HashMap<>();
                result.put(Fields.admissionStrategy, admissionStrategy);
                result.put(Fields.allowedParticipants, allowedParticipants);
                return result;
            }
        }

        private String receiver;
        private AdmissionRule admissionRule;
        private Integer allowedResponseCount;
        private Integer participantResponseCount;
        private String rebountyType;
        private String rebountyShareText;
        private Reward minReward;
        private Reward goalReward;
        private String fundingStrategy;
        private Boolean autoClose;
        private Map<String, Promise> promises;

        // Util
        @Exclude
        public RewardReceiver getReceiverAsEnum() {
            return RewardReceiver.asEnum(receiver);
        }

        @Exclude
        public AdmissionStrategy getAdmissionStrategyAsEnum() {
            // A missing admission rule is treated like a missing strategy and yields NONE.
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
            // Keys come from Fields so they match the stored property names; null values are kept
            // in the map.
            HashMap<String, Object> result = new HashMap<>();
            result.put(Terms.Fields.receiver, receiver);
            // The nested rule object goes in as is, not as its own toMap() result.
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

        @Exclude
        public Promise getPromiseByType(PromiseType type) {
            // Null or empty promises give null, the same as no promise of the requested type.
            if (promises != null && !promises.isEmpty()) {
                for (Promise promise : promises.values()) {
                    // Returns the first matching promise in map iteration order; with several of
                    // the same type, which one comes back is not fixed.
                    if (promise.getPromiseTypeAsEnum() == type) {
                        return promise;
                    }
                }
            }
            return null;
        }

        @Exclude
        public Reward getDistributionReward() {
            final Promise promise = getPromiseByType(PromiseType.DISTRIBUTION);
            // Null when there is no DISTRIBUTION promise, or when that promise carries no reward.
            return promise != null ? promise.reward : null;
        }
    }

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
            // Created lazily because deserialized instances may have no payments yet.
            if (paymentsRecv == null) paymentsRecv = new HashMap<>();
            // One entry per receiver key; a second payment for the same receiver replaces the
            // first.
            paymentsRecv.put(receiver, snippet);
        }

        // Remove the claim stored under the given key
        @Exclude
        public void cancelClaim(@NonNull String uid) {
            // No-op when there are no claims or the key is absent.
            if (claims != null) {
                claims.remove(uid);
            }
        }

        // Util
        @Exclude
        public String getClaimIdByClaimantId(@NonNull String uid) {
            if (claims != null) {
                for (ClaimSnippet claim : claims.values()) {
                    // Claims without a sender are skipped; returns the first match in iteration
                    // order, or null.
                    if (claim.getFrom() != null && uid.equals(claim.getFrom().getId())) {
                        return claim.getClaimId();
                    }
                }
            }
            return null;
        }

        @Exclude
        public ChatSnippet getLastChatSnippet() {
            // Null for no chats as well as for an empty map.
            if (chats == null || chats.isEmpty()) return null;
            ChatSnippet lastChatSnippet = null;
            for (ChatSnippet chatSnippet : chats.values()) {
                // Strict greater-than keeps the first snippet met when two share the same sentAt,
                // and map iteration gives no fixed order, so ties pick an arbitrary one.
                if (lastChatSnippet == null || chatSnippet.sentAt > lastChatSnippet.sentAt) {
                    lastChatSnippet = chatSnippet;
                }
            }
            return lastChatSnippet;
        }

        @Exclude
        public ClaimSnippet getLastClaimSnippet(boolean includeRejections) {
            if (claims == null || claims.isEmpty()) return null;
            ClaimSnippet lastClaimSnippet = null;
            for (ClaimSnippet claimSnippet : claims.values()) {
                // When includeRejections is true, snippets whose isRejected() is true are skipped;
                // if every claim is skipped the result is null.
                if (includeRejections && claimSnippet.isRejected()) continue;
                // Strict greater-than means equal claimedAt values keep whichever snippet the map
                // yielded first.
                if (lastClaimSnippet == null || claimSnippet.claimedAt > lastClaimSnippet.claimedAt) {
                    lastClaimSnippet = claimSnippet;
                }
            }
            return lastClaimSnippet;
        }

        @Exclude
        public boolean isPaymentReceived() {
            // True once at least one payment entry exists, regardless of its content.
            return paymentsRecv != null && !paymentsRecv.isEmpty();
        }

        @Exclude
        public PaymentRecvSnippet getFirstPaymentRecv() {
            // The map is a HashMap, so "first" is whatever its iteration yields, not the earliest
            // payment; the isPaymentReceived check guards next() against an empty map.
            return isPaymentReceived() ? paymentsRecv.values().iterator().next() : null;
        }
    }
}
