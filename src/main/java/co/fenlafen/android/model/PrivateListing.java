package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.math.BigDecimal;
import java.util.Locale;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * A listing of a product, or of all products of a merchant, in the user's own marketplace. It
 * travels as the description of a PRIVATE_LISTING bounty, with the listing data in the meta
 * block, the same way as DealInfo. Amounts are kept as strings in the meta and read through the
 * typed getters below.
 */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrivateListing extends BaseMetaModel<PrivateListing.MetaInfo> {

    public PrivateListing() {
        this(null);
    }

    private PrivateListing(String json) {
        super(MetaInfo.class, json);
    }

    /**
     * Null or empty text gives null instead of an empty listing.
     */
    public static PrivateListing valueOf(String json) {
        // Blank but non-empty text still builds a listing.
        return !StringUtils.isEmpty(json) ? new PrivateListing(json) : null;
    }

    /**
     * Builds the product-level listing in HIDE mode that takes one product of a merchant-level
     * listing out of the marketplace.
     */
    @NonNull
    public static PrivateListing createHideProductListing(@NonNull Bounty productBounty) {
        MetaInfo metaInfo = new MetaInfo();
        metaInfo.setListingLevel(ListingLevel.PRODUCT.name());
        metaInfo.setListingMode(ListingMode.HIDE.name());
        // A bounty without a product leaves the merchant id null, and isValid then fails.
        metaInfo.setMerchantId(productBounty.getProduct() != null ? productBounty.getProduct().getMerchantId() : null);
        metaInfo.setProductBountyId(productBounty.getId());

        PrivateListing listing = new PrivateListing();
        listing.setMeta(metaInfo);
        return listing;
    }

    @JsonIgnore
    @NonNull
    public ListingLevel getListingLevelAsEnum() {
        // A missing meta block counts as an empty level, so the result is NONE.
        return ListingLevel.asEnum(meta != null ? meta.listingLevel : null);
    }

    @JsonIgnore
    @NonNull
    public ListingMode getListingModeAsEnum() {
        return ListingMode.asEnum(meta != null ? meta.listingMode : null);
    }

    /**
     * Percentage the merchant grants resellers, for example 20 for 20%.
     */
    @JsonIgnore
    @Nullable
    public BigDecimal getResellerDiscountAsBigDecimal() {
        return toBigDecimal(meta != null ? meta.resellerDiscount : null);
    }

    /**
     * Merchant listings price every product at this fraction of the seller's price, for example
     * 0.15.
     */
    @JsonIgnore
    @Nullable
    public BigDecimal getMoneyFactorAsBigDecimal() {
        return toBigDecimal(meta != null ? meta.moneyFactor : null);
    }

    @JsonIgnore
    @Nullable
    public BigDecimal getMoneyAmountAsBigDecimal() {
        return toBigDecimal(meta != null ? meta.moneyAmount : null);
    }

    @JsonIgnore
    @NonNull
    public Currency getMoneyCurrencyAsEnum() {
        return Currency.asEnum(meta != null ? meta.moneyCurrency : null);
    }

    @JsonIgnore
    @Nullable
    public BigDecimal getPointsAmountAsBigDecimal() {
        return toBigDecimal(meta != null ? meta.pointsAmount : null);
    }

    @JsonIgnore
    @NonNull
    public PointCurrency getPointsCurrencyAsEnum() {
        return PointCurrency.asEnum(meta != null ? meta.pointsCurrency : null);
    }

    /**
     * A listing needs a known level and mode and a merchant. A merchant listing needs its money
     * factor, plus a whole points multiplier when its mode carries points, and cannot hide. A
     * product listing needs the product bounty and, unless it only hides the product, a price with
     * currency for each of money and points that its mode carries. Amounts must not be negative.
     */
    @JsonIgnore
    public boolean isValid() {
        final ListingLevel listingLevel = getListingLevelAsEnum();
        final ListingMode listingMode = getListingModeAsEnum();
        // NONE and UNKNOWN fail here, so the switch sees only MERCHANT or PRODUCT.
        if (meta == null || !listingLevel.isValid() || !listingMode.isValid()
                || StringUtils.isEmpty(meta.merchantId)) {
            return false;
        }

        switch (listingLevel) {
            case MERCHANT:
                // The money factor is required even in POINTS mode.
                if (listingMode == ListingMode.HIDE || !isNotNegative(getMoneyFactorAsBigDecimal())) {
                    return false;
                }
                if (listingMode.hasPoints()) {
                    try {
                        // A null multiplier becomes "", which fails to parse. "3" and "0" pass;
                        // "1.5", "-1" and blank fail.
                        return Integer.parseInt(StringUtils.trimToEmpty(meta.pointsMultiplier)) >= 0;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
                return true;

            case PRODUCT:
                if (StringUtils.isEmpty(meta.productBountyId)) {
                    return false;
                }
                // EITHER and BOTH carry money and points, so they need both prices.
                if (listingMode.hasMoney() && (!isNotNegative(getMoneyAmountAsBigDecimal())
                        || !getMoneyCurrencyAsEnum().isValid())) {
                    return false;
                }
                return !listingMode.hasPoints() || (isNotNegative(getPointsAmountAsBigDecimal())
                        && getPointsCurrencyAsEnum().isValid());

            // Not reached after the validity check above.
            default:
                return false;
        }
    }

    private static boolean isNotNegative(@Nullable BigDecimal value) {
        // Zero passes and null fails, so a missing amount is invalid rather than free.
        return value != null && value.signum() >= 0;
    }

    /**
     * Blank or unparsable text gives null.
     */
    @Nullable
    private static BigDecimal toBigDecimal(@Nullable String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            // Any BigDecimal syntax is accepted: "1e3" gives 1000, while "1,5" gives null.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public enum ListingLevel {
        NONE,
        /**
         * Every product of one merchant.
         */
        MERCHANT,
        /**
         * One product.
         */
        PRODUCT,
        UNKNOWN;

        /**
         * Empty gives NONE and an unknown name UNKNOWN; case and surrounding spaces are ignored.
         */
        @NonNull
        public static ListingLevel asEnum(String value) {
            if (StringUtils.isBlank(value)) {
                return NONE;
            }
            try {
                // A fixed locale keeps the upper-casing the same everywhere. In a Turkish locale
                // "hide" would become "HİDE" and not match.
                return valueOf(value.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        public boolean isValid() {
            return this != NONE && this != UNKNOWN;
        }
    }

    /**
     * What the buyer pays. The order matters: the listing screen's price spinner lists the modes
     * from MONEY to BOTH, one position below their ordinal.
     */
    public enum ListingMode {
        NONE,
        MONEY,
        POINTS,
        /**
         * Money or points, at the buyer's choice.
         */
        EITHER,
        /**
         * Money and points together.
         */
        BOTH,
        /**
         * Not offered: keeps a product out of a merchant-level listing.
         */
        HIDE,
        UNKNOWN;

        /**
         * Empty gives NONE and an unknown name UNKNOWN; case and surrounding spaces are ignored.
         */
        @NonNull
        public static ListingMode asEnum(String value) {
            if (StringUtils.isBlank(value)) {
                return NONE;
            }
            try {
                return valueOf(value.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        public boolean isValid() {
            return this != NONE && this != UNKNOWN;
        }

        public boolean hasMoney() {
            return this == MONEY || this == EITHER || this == BOTH;
        }

        public boolean hasPoints() {
            return this == POINTS || this == EITHER || this == BOTH;
        }
    }

    /**
     * The meta block of the description. Unknown keys are skipped, so extra fields written by the
     * server do not make parsing fail.
     */
    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MetaInfo {
        /**
         * Kept as strings so values stay exactly as written. They are parsed only by the getters
         * above.
         */
        private String listingLevel;
        private String listingMode;
        private String merchantId;
        private String productBountyId;
        private String resellerDiscount;
        private String moneyFactor;
        private String pointsMultiplier;
        private String moneyAmount;
        private String moneyCurrency;
        private String pointsAmount;
        private String pointsCurrency;
    }

    /**
     * Listing state of a product as stored with the product (Bounty.Product, PreferredSupplier):
     * which private-listing bounty lists it, in which mode, and whether it is listed or was
     * delisted.
     */
    @Data
    @NoArgsConstructor
    @IgnoreExtraProperties
    public static class PrivateListingInfo {
        private String privateListingBountyId;
        private String listingMode;
        private boolean listed;
        private boolean delisted;

        /**
         * Describes the given private-listing bounty: listed in its mode, or delisted when it only
         * hides the product. A null bounty gives an info that is neither listed nor delisted.
         */
        @NonNull
        public static PrivateListingInfo create(@Nullable Bounty privateListingBounty) {
            PrivateListingInfo info = new PrivateListingInfo();
            if (privateListingBounty == null) {
                return info;
            }
            info.privateListingBountyId = privateListingBounty.getId();
            PrivateListing listing = privateListingBounty.getAsPrivateListing();
            ListingMode listingMode = listing != null ? listing.getListingModeAsEnum() : ListingMode.NONE;
            // HIDE is valid and is stored; NONE and UNKNOWN are stored as null.
            info.listingMode = listingMode.isValid() ? listingMode.name() : null;
            // Anything but HIDE counts as listed, including a bounty that holds no listing at all.
            if (listingMode == ListingMode.HIDE) {
                info.delisted = true;
            } else {
                info.listed = true;
            }
            return info;
        }

        @Exclude
        @NonNull
        public ListingMode getListingModeAsEnum() {
            // A null or blank mode gives NONE.
            return ListingMode.asEnum(listingMode);
        }
    }
}
