/*
 * Holds a user's profile record as mapped to and from the Firebase Realtime Database, together
 * with the nested value types it stores. Every status or category is kept as a plain string and
 * turned into an enum on read through an asEnum method, which gives NONE for empty input and
 * UNKNOWN (or a default) for unmatched text. Promotion tracking goes through markPromotion, which
 * writes entries to promotionInfos, and shouldShowPromotion, which reads them back. Identity
 * checks nest Flows, then IdentityConfig, then one KycInfo per entry; each KycInfo derives its
 * state from gathered card names via getCardsByRequirement, getMissingCount and computeState.
 */
package co.fenlafen.android.model;

import co.fenlafen.android.service.BaseService;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

@IgnoreExtraProperties
@ToString
@Data
public class UserData {

    /**
     * Account category; the enum only classifies, and the stored value lives elsewhere as a
     * string.
     */
    public enum UserType {
        NONE,

        INDIVIDUAL,
        EMPLOYEE,
        ANON,

        COMPANY,
        EMPLOYEES,
        APPLICANTS,
        INFLUENCERS,

        GROUP,

        GROUPS_ROOT,

        UNKNOWN;

        /**
         * Trims and upper-cases with Locale.US so casing does not depend on the device locale; for
         * example " company " gives COMPANY, null or "" gives NONE and "admin" gives UNKNOWN.
         */
        public static UserType asEnum(final String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            } else {
                try {
                    return UserType.valueOf(str.trim().toUpperCase(Locale.US));
                } catch (final IllegalArgumentException ex) {
                    return UNKNOWN;
                }
            }
        }

        /**
         * Only COMPANY, EMPLOYEES, GROUP and GROUPS_ROOT map away from USER; INFLUENCERS and
         * APPLICANTS fall to USER here, even though isGroup counts INFLUENCERS as a group.
         */
        public User.UserKind getKind() {
            switch (this) {
                case COMPANY:
                    return User.UserKind.COMPANY;
                case EMPLOYEES:
                case GROUP:
                case GROUPS_ROOT:
                    return User.UserKind.GROUP;
                default:
                    return User.UserKind.USER;
            }
        }

        public boolean isCompany() {
            return this == COMPANY;
        }

        /**
         * Every value except NONE and INDIVIDUAL returns true, so ANON, EMPLOYEE and UNKNOWN count
         * as company accounts.
         */
        public boolean isCompanyAccount() {
            switch (this) {
                case NONE:
                case INDIVIDUAL:
                    return false;
                default:
                    return true;
            }
        }

        /**
         * UNKNOWN, APPLICANTS and NONE are not groups; UNKNOWN is also not a person, so it is the
         * one value both isGroup and isPerson reject.
         */
        public boolean isGroup() {
            switch (this) {
                case COMPANY:
                case GROUP:
                case GROUPS_ROOT:
                case EMPLOYEES:
                case INFLUENCERS:
                    return true;

                default: return false;
            }
        }

        /**
         * NONE counts as a person, so an unset type is treated like an individual.
         */
        public boolean isPerson() {
            switch (this) {
                case NONE:
                case INDIVIDUAL:
                case EMPLOYEE:
                case ANON:
                    return true;

                default: return false;
            }
        }

        public boolean isUserGroup() {
            return this == GROUP;
        }
    }

    public enum UserSubType {
        NONE,

        UNKNOWN;

        public static UserSubType asEnum(final String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            } else {
                try {
                    return UserSubType.valueOf(str.trim().toUpperCase(Locale.US));
                } catch (final IllegalArgumentException ex) {
                    return UNKNOWN;
                }
            }
        }

        /**
         * With only NONE and UNKNOWN declared, this currently returns false for every value.
         */
        public boolean isValid() {
            return this != NONE && this != UNKNOWN;
        }
    }

    public enum AddressType {
        NONE,
        SHIPPING,
        BILLING,
        TAX,
        UNKNOWN;

        public static AddressType asEnum(final String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            } else {
                try {
                    return AddressType.valueOf(str.trim().toUpperCase(Locale.US));
                } catch (final IllegalArgumentException ex) {
                    return UNKNOWN;
                }
            }
        }
    }

    /**
     * Parsed with the same NONE and UNKNOWN fallbacks as UserType.
     */
    public enum KycLevel {
        NONE,
        EUROPE,
        INTERNATIONAL,
        LOCAL,
        UNKNOWN;

        public static KycLevel asEnum(final String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            } else {
                try {
                    return KycLevel.valueOf(str.trim().toUpperCase(Locale.US));
                } catch (final IllegalArgumentException ex) {
                    return UNKNOWN;
                }
            }
        }

        public boolean isValid() {
            return this != NONE && this != UNKNOWN;
        }

        /**
         * Runs the action for each valid KycLevel
         */
        public static void forEachValid(BaseService.Consumer<KycLevel> action) {
            for (KycLevel kycLevel : KycLevel.values()) {
                if (kycLevel.isValid()) {
                    action.accept(kycLevel);
                }
            }
        }
    }

    public enum IdentityConfigState {
        NONE,
        NOT_VERIFIED,
        REQUIRED,
        INCOMPLETE,
        READY_FOR_KYC,
        VERIFIED,
        REJECTED,
        PENDING,
        UNKNOWN;

        public static IdentityConfigState asEnum(final String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            } else {
                try {
                    return IdentityConfigState.valueOf(str.trim().toUpperCase(Locale.US));
                } catch (final IllegalArgumentException ex) {
                    return UNKNOWN;
                }
            }
        }

        /**
         * PENDING is neither complete, incomplete nor reviewed, so callers that test only these
         * helpers treat it as in between.
         */
        public boolean isComplete() {
            return this == READY_FOR_KYC || this == VERIFIED;
        }

        public boolean isIncomplete() {
            return this == REQUIRED || this == INCOMPLETE;
        }

        public boolean isReviewed() {
            return this == VERIFIED || this == REJECTED;
        }

        public boolean isValid() {
            return this != NONE && this != UNKNOWN;
        }
    }

    public enum RequestedCap {
        NONE,
        CREATE,
        UNKNOWN;

        public static RequestedCap asEnum(final String str) {
            if (StringUtils.isEmpty(str)) {
                return NONE;
            } else {
                try {
                    return RequestedCap.valueOf(str.trim().toUpperCase(Locale.US));
                } catch (final IllegalArgumentException ex) {
                    return UNKNOWN;
                }
            }
        }
    }

    /**
     * Each constant equals the name of the matching property, so code can address a child key by
     * name instead of repeating the literal.
     */
    public static final class Fields {
        public static final String company = "company";
        public static final String owner = "owner";
        public static final String influencers = "influencers";
        public static final String myself = "myself";
        public static final String email = "email";
        public static final String dob = "dob";
        public static final String age = "age";
        public static final String gender = "gender";
        public static final String ageAt = "ageAt";
        public static final String legal = "legal";
        public static final String countryCode = "countryCode";
        public static final String locale = "locale";
        public static final String timeZone = "timeZone";
        public static final String city = "city";
        public static final String accountId = "accountId";
        public static final String validatedPhone = "validatedPhone";
        public static final String newBountyPushStrategy = "newBountyPushStrategy";
        public static final String paypalEmail = "paypalEmail";
        public static final String connectionTypes = "connectionTypes";
        public static final String defaultInviteDealId = "defaultInviteDealId";
        public static final String searchInfo = "searchInfo";
        public static final String flows = "flows";
        public static final String roles = "roles";
        public static final String socialNetworks = "socialNetworks";
        public static final String promotionInfos = "promotionInfos";
        public static final String payments = "payments";
        public static final String settings = "settings";
    }

    private User company;
    private User owner;
    private User influencers;
    private User myself;
    private String email;
    private String dob;
    private Integer age;
    private String gender;
    /**
     * Stored with no unit conversion here.
     */
    private Long ageAt;
    private Legal legal;
    private String countryCode;
    private String locale;
    private String timeZone;
    private String city;
    private String accountId;
    private String validatedPhone;
    private String newBountyPushStrategy;
    private String paypalEmail;
    private String connectionTypes;
    private String defaultInviteDealId;
    private SearchInfo searchInfo;
    //flows
    private Flows flows;
    private String roles;
    /**
     * The fully qualified name keeps this apart from the nested KycInfo.CardInfo type.
     */
    private Map<String, co.fenlafen.android.model.CardInfo> payments;
    private Map<String, SocialNetworkState> socialNetworks;
    //per user promotions viewed
    private Map<String, PromotionInfo> promotionInfos;
    //per user settings
    private UserSettings settings;

    /**
     * Creates the map and the entry lazily, so the first call for an itemId always returns a new
     * PromotionInfo already stored in the map. The status is saved as the enum name string, and
     * lastViewedAt is reset to the current epoch milliseconds on every call.
     */
    public PromotionInfo markPromotion(final String itemId, final boolean followedLink, final boolean used) {
        if (this.promotionInfos == null) {
            this.promotionInfos = new HashMap<>();
        }
        PromotionInfo promotionInfo = this.promotionInfos.get(itemId);
        if (promotionInfo == null) {
            promotionInfo = new PromotionInfo();
            this.promotionInfos.put(itemId, promotionInfo);
        }

        // USED takes priority over followedLink; a later call with used false downgrades a USED
        // entry back to a shown state.
        promotionInfo.setStatus((used ? PromotionInfo.PromotionStatus.USED
                : (followedLink ? PromotionInfo.PromotionStatus.FOLLOWED_LINK_TO_IT : PromotionInfo.PromotionStatus.VIEWD_DEFAULT)).name());
        promotionInfo.setLastViewedAt(System.currentTimeMillis());

        return promotionInfo;
    }

    /**
     * A null itemId never shows. With no map or no entry it always shows. USED hides it,
     * VIEWD_DEFAULT returns the caller's defaultValue, and FOLLOWED_LINK_TO_IT, NONE or an
     * unparseable status show it.
     */
    public boolean shouldShowPromotion(final String itemId, boolean defaultValue) {
        if (itemId == null) {
            return false;
        }

        if (this.promotionInfos == null) {
            return true;
        }

        final PromotionInfo promotionInfo = this.promotionInfos.get(itemId);
        if (promotionInfo == null) {
            return true;
        }

        switch (promotionInfo.getStatusAsEnum()) {
            case USED: return false;
            case VIEWD_DEFAULT: return defaultValue;
            default: return true;
        }
    }

    /**
     * Excluded so the derived flag is never written back as a stored property.
     */
    @Exclude
    //true until the setup flow is done
    public boolean isSetupRequired() {
        // A Flows object with setup left at its default false still counts as required.
        return this.flows == null || !this.flows.setup;
    }

    @Exclude
    //true until the connections flow is done
    public boolean isConnectionsSetupRequired() {
        return this.flows == null || !this.flows.connections;
    }

    /**
     * Returns null rather than an empty map when either flows or identityConfig is missing, so
     * callers must check for null.
     */
    @Exclude
    public Map<String, UserData.KycInfo> getKycLevels() {
        return (this.flows == null || this.flows.identityConfig == null) ? null : this.flows.identityConfig.getKycLevels();
    }

    @IgnoreExtraProperties
    @Data
    public static class PromotionInfo {
        public static final class Fields {
            public static final String status = "status";
            public static final String lastViewedAt = "lastViewedAt";
        }

        public enum PromotionStatus {
            NONE,

            FOLLOWED_LINK_TO_IT,

            VIEWD_DEFAULT, //just was shown

            USED, //never show again

            UNKNOWN;

            /**
             * Unlike the other parsers this one does not trim, so " USED" becomes UNKNOWN and the
             * entry is shown again by shouldShowPromotion.
             */
            public static UserData.PromotionInfo.PromotionStatus asEnum(final String str) {
                if (StringUtils.isEmpty(str)) {
                    return UserData.PromotionInfo.PromotionStatus.NONE;
                } else {
                    try {
                        return UserData.PromotionInfo.PromotionStatus.valueOf(str.toUpperCase(Locale.US));
                    } catch (final IllegalArgumentException ex) {
                        return UserData.PromotionInfo.PromotionStatus.UNKNOWN;
                    }
                }
            }
        }

        //status
        private String status; //PromotionStatus
        /**
         * Parsed on each call from the stored string, so a status written by another client with
         * an unmatched name reads as UNKNOWN.
         */
        @Exclude
        public PromotionStatus getStatusAsEnum() {
            return PromotionStatus.asEnum(status);
        }

        /**
         * Set by markPromotion from System.currentTimeMillis.
         */
        private Long lastViewedAt;
    }

    @Data
    public static class Legal {
        public static final class Fields {
            public static final String agreedAt = "agreedAt";
            public static final String agreedToVersion = "agreedToVersion";
        }

        private Long agreedAt;
        private String agreedToVersion;
    }

    @Data
    public static class Address {
        public static final class Fields {
            public static final String id = "id";
            public static final String type = "type";
            public static final String line1 = "line1";
            public static final String line2 = "line2";
            public static final String city = "city";
            public static final String state = "state";
            public static final String postalCode = "postalCode";
            public static final String countryCode = "countryCode";
            public static final String phoneNumber = "phoneNumber";
            public static final String instructions = "instructions";
        }

        private String id;
        private String type; //AddressType
        @Exclude
        public AddressType getTypeAsEnum() {
            return AddressType.asEnum(type);
        }
        private String line1;
        private String line2;
        private String city;
        private String state;
        private String postalCode;
        private String countryCode;
        private String phoneNumber;
        private String instructions;

        /**
         * Copies only the fields that are non-null in other, so a null there leaves the current
         * value. Text fields pass through trimToNull, so merging "  " clears the field and " Main
         * St " stores "Main St"; id and type are copied without trimming. A null other changes
         * nothing.
         */
        public void merge(final UserData.Address other) {
            if (other == null) {
                return;
            } else {
                if (other.id != null) { this.id = other.id; }
                if (other.type != null) { this.type = other.type; }

                if (other.line1 != null) { this.line1 = StringUtils.trimToNull(other.line1); }

                if (other.line2 != null) { this.line2 = StringUtils.trimToNull(other.line2); }

                if (other.city != null) { this.city = StringUtils.trimToNull(other.city); }

                if (other.state != null) { this.state = StringUtils.trimToNull(other.state); }

                if (other.postalCode != null) { this.postalCode = StringUtils.trimToNull(other.postalCode); }

                if (other.countryCode != null) { this.countryCode = StringUtils.trimToNull(other.countryCode); }

                if (other.phoneNumber != null) { this.phoneNumber = StringUtils.trimToNull(other.phoneNumber); }

                if (other.instructions != null) { this.instructions = StringUtils.trimToNull(other.instructions); }
            }
        }
    }

    @Data
    public static class SocialNetworkState {
        public final static class Fields {
            public static final String userId = "userId";
            public static final String authToken = "authToken";
            public static final String checked = "checked";
        }

        private String userId;
        private String authToken;
        /**
         * Primitive, so a record without this key reads as false.
         */
        private boolean checked;
    }

    @Data
    public static class Flows {
        public static final class Fields {
            public static final String setup = "setup";
            public static final String connections = "connections";
            public static final String rebountyIntro = "rebountyIntro";
            public static final String identityConfig = "identityConfig";
        }

        /**
         * All three flags are primitives that default to false, so a flow step absent from the
         * stored data counts as not done.
         */
        private boolean setup;
        private boolean connections;
        private boolean rebountyIntro;
        private IdentityConfig identityConfig;
    }

    @Data
    public static class IdentityConfig {
        public static final class Fields {
            public static final String kycLevels = "kycLevels";
        }

        //every kyc level and its info
        private Map<String, KycInfo> kycLevels;

        @Exclude
        //returns true if there are kyc levels and none of them is incomplete
        public boolean isComplete() {
            // An empty or missing map is never complete.
            if (kycLevels == null || kycLevels.isEmpty()) {
                return false;
            }

            for (KycInfo kycInfo : kycLevels.values()) {
                // A null state parses to NONE, which is not incomplete, so entries in states NONE,
                // VERIFIED and PENDING all pass; only REQUIRED or INCOMPLETE fails the check.
                if (kycInfo.getStateAsEnum().isIncomplete()) {
                    return false;//can be REQUIRED or INCOMPLETE
                }
            }

            return true;
        }

        @Exclude
        public boolean isVerified() {
            if (kycLevels == null || kycLevels.isEmpty()) {
                return false;
            } else {
                for (KycInfo kycInfo : kycLevels.values()) {
                    if (kycInfo.getStateAsEnum() == IdentityConfigState.VERIFIED) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    @Data
    public static class KycRejectReason {
        public static final class Fields {
            public static final String type = "type";
            public static final String note = "note";
        }

        public enum KycRejectType {
            NONE,
            FRAUD,
            UNVERIFIABLE,
            BLACKLISTED,
            OTHER,
            UNKNOWN;

            public static KycRejectType asEnum(final String str) {
                if (StringUtils.isEmpty(str)) {
                    return NONE;
                } else {
                    try {
                        // Catches every exception and, unlike most parsers here, does not trim
                        // input.
                        return KycRejectType.valueOf(str.toUpperCase(Locale.US));
                    } catch (final Exception ex) {
                        return UNKNOWN;
                    }
                }
            }

            public boolean isValid() {
                return this != KycRejectType.NONE && this != KycRejectType.UNKNOWN;
            }
        }

        private String type;
        @Exclude
        public KycRejectType getTypeAsEnum() {
            return KycRejectType.asEnum(this.type);
        }

        private String note;

        /**
         * No-argument constructor so the database mapper can create the object before filling its
         * properties.
         */
        public KycRejectReason() {}

        public KycRejectReason(final String type, final String note) {
            this.type = type;
            this.note = note;
        }
    }

    @Data
    public static class KycInfo {
        public final static class Fields {
            public static final String state = "state";
            public static final String kycRejectReason = "kycRejectReason";
            public static final String requiredCards = "requiredCards";
            public static final String minOptionalCards = "minOptionalCards";
            public static final String stateHistory = "stateHistory";
        }

        private String state;
        /**
         * A missing state string reads as NONE.
         */
        @Exclude
        public IdentityConfigState getStateAsEnum() {
            return IdentityConfigState.asEnum(this.state);
        }
        private KycRejectReason kycRejectReason;

        //a card to collect and whether it is optional or required
        @Data
        public static class CardInfo {
            public enum Requirement {
                REQUIRED,
                OPTIONAL;

                /**
                 * Empty or unmatched text defaults to OPTIONAL, so a card is REQUIRED only when
                 * its value says so explicitly.
                 */
                public static Requirement asEnum(final String str) {
                    if (StringUtils.isEmpty(str)) {
                        return OPTIONAL;
                    } else {
                        try {
                            return Requirement.valueOf(str.trim().toUpperCase(Locale.US));
                        } catch (final IllegalArgumentException ex) {
                            return OPTIONAL;
                        }
                    }
                }
            }

            private String requirement;
            @Exclude
            public Requirement getRequirementAsEnum() {
                return Requirement.asEnum(this.requirement);
            }

            public CardInfo() {}

            public CardInfo(final String requirement) {
                this.requirement = requirement;
            }
        }
        /**
         * Keyed by card name; both required and optional cards live in this one map, told apart by
         * each CardInfo's requirement.
         */
        private Map<String, CardInfo> requiredCards;
        private Integer minOptionalCards;

        /**
         * Kept only as stored data; no method here reads it.
         */
        private Map<String, StateInfo> stateHistory;
        @Data
        public static class StateInfo {
            private String state;
            private String updatedAt;
            private String updatedBy;
        }

        @Exclude
        public Set<String> getCardsByRequirement(final CardInfo.Requirement requirement) {
            final Set<String> cardNames = new HashSet<>();
            if (this.requiredCards == null) {
                return cardNames;
            }

            for (Map.Entry<String, CardInfo> cardEntrySet : this.requiredCards.entrySet()) {
                // A card whose requirement string is null counts as OPTIONAL, as in
                // getRequirementAsEnum. Matching ignores case and trims.
                if (cardEntrySet.getValue().getRequirementAsEnum() == requirement) {
                    cardNames.add(cardEntrySet.getKey());
                }
            }

            return cardNames;
        }

        @Exclude
        public Pair<Integer, Integer> getMissingCount(final Set<String> gatheredCards) {
            //(total, missing)

            int totalRequired = 0;
            int missingRequired = 0;

            // Copied before retainAll so the caller's set is not changed.
            final Set<String> gatheredRequired = new HashSet<>(gatheredCards);
            final Set<String> requiredCards = getCardsByRequirement(CardInfo.Requirement.REQUIRED);
            totalRequired = requiredCards.size();

            //missing REQUIRED
            gatheredRequired.retainAll(requiredCards);
            missingRequired = requiredCards.size() - gatheredRequired.size();

            //total optional
            this.minOptionalCards = this.minOptionalCards != null ? this.minOptionalCards.intValue() : 0;
            totalRequired += this.minOptionalCards;

            //missing w/o removing required
            final Set<String> gatheredOptional = new HashSet<>(gatheredCards);
            gatheredOptional.retainAll(getCardsByRequirement(CardInfo.Requirement.OPTIONAL));
            // Can go negative when more optional cards are gathered than the minimum, which is why
            // the next step adds it only when positive.
            final int missingOptional = this.minOptionalCards - gatheredOptional.size();

            //missing is missingRequired plus any missingOptional
            missingRequired = missingOptional > 0 ? missingRequired + missingOptional : missingRequired;

            // Example: required {a,b}, optional {c,d}, minOptionalCards 1 and gathered {a,c} give
            // total 3, missingRequired 1 and missingOptional 0, so (3, 1).
            return Pair.of(totalRequired, missingRequired);
        }

        @Exclude
        public IdentityConfigState computeState(final Set<String> gatheredCards) {
            final Pair<Integer, Integer> counts = getMissingCount(gatheredCards);
            final int total = counts.getLeft();
            final int missing = counts.getRight();

            // Some but not all missing gives INCOMPLETE, as (3, 1) does; all missing, such as (3,
            // 3) with nothing gathered, gives REQUIRED; none missing with total above zero gives
            // READY_FOR_KYC. Since missing >= total is checked first, (0, 0) gives REQUIRED.
            return missing > 0 && missing < total ? IdentityConfigState.INCOMPLETE : (missing >= total ? IdentityConfigState.REQUIRED : IdentityConfigState.READY_FOR_KYC);
        }
    }
}
