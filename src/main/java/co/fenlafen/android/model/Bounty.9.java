package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.lang.reflect.Field;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Keys in stored data that have no matching property are ignored when read, instead of causing a
 * failure.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    public static class Product {
        private String imageUrl;

        @SuppressWarnings("unused")
        public static final class Fields {
            public static final String additionalInfo = "additionalInfo";
            public static final String deliveryType = "deliveryType";
            public static final String description = "description";
            public static final String googleMetafields = "googleMetafields";
            public static final String handle = "handle";
            public static final String imageAltText = "imageAltText";
            public static final String imageUrl = "imageUrl";
            public static final String kind = "kind";
            public static final String merchant = "merchant";
            public static final String merchantId = "merchantId";
            public static final String merchantSku = "merchantSku";
            public static final String name = "name";
            public static final String options = "options";
            public static final String privateListingInfo = "privateListingInfo";
            public static final String promotionId = "promotionId";
            public static final String published = "published";
            public static final String seoDescription = "seoDescription";
            public static final String seoTitle = "seoTitle";
            public static final String shopifyId = "shopifyId";
            public static final String tags = "tags";
            public static final String trustedTags = "trustedTags";
            public static final String type = "type";
            public static final String variants = "variants";
        }

        public enum WeightUnit {
            G, KG, LB, OZ;

            public static WeightUnit asEnum(String weightUnit) {
                // Null or empty input defaults to KG. Unknown units also fall back to KG, so a bad
                // value reads as kilograms rather than failing.
                if (StringUtils.isEmpty(weightUnit)) {
                    return KG;
                }
                try {
                    // Trimming and upper-casing with Locale.US lets " lb " match LB. Using
                    // Locale.US avoids locale-specific case rules, such as the Turkish dotless i,
                    // changing the result. Whitespace-only input trims to "", which valueOf
                    // rejects, so it ends in the fallback.
                    return WeightUnit.valueOf(weightUnit.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException illegal) {
                    return KG;
                }
            }
        }

        public enum FulfillmentService {
            NONE,
            MANUAL,
            SHIPWIRE,
            WEBGISTIX,
            AMAZON_MARKETPLACE_WEB,
            CUSTOM;

            public static FulfillmentService asEnum(String fulfillmentService) {
                // No value means no fulfillment service. A value that is present but unknown maps
                // to CUSTOM instead, so the two cases stay distinct.
                if (StringUtils.isEmpty(fulfillmentService)) {
                    return NONE;
                }
                try {
                    return FulfillmentService.valueOf(fulfillmentService.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException illegal) {
                    return CUSTOM;
                }
            }
        }

        public enum InventoryPolicy {
            DENY,
            CONTINUE;

            public static InventoryPolicy asEnum(String inventoryPolicy) {
                // Missing or unrecognised policies both default to DENY.
                if (StringUtils.isEmpty(inventoryPolicy)) {
                    return DENY;
                }
                try {
                    return InventoryPolicy.valueOf(inventoryPolicy.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException illegal) {
                    return DENY;
                }
            }
        }

        public enum InventoryTracker {
            NONE,
            SHOPIFY,
            SHIPWIRE,
            AMAZON_MARKETPLACE_WEB,
            CUSTOM;

            public static InventoryTracker asEnum(String inventoryTracker) {
                // No value maps to NONE, while an unrecognised tracker name maps to CUSTOM.
                if (StringUtils.isEmpty(inventoryTracker)) {
                    return NONE;
                }
                try {
                    return InventoryTracker.valueOf(inventoryTracker.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException illegal) {
                    return CUSTOM;
                }
            }
        }

        /**
         * This holds the per-variant or per-listing details of a product. Getters and setters
         * carry the raw stored strings, and the *AsEnum helpers read them leniently.
         */
        public static class ProductSpecificInfo {
            private String sku;
            private String shopifyStoreName;
            private String shopifyVariantId;
            private String optionKey1;
            private String optionKey2;
            private String optionKey3;
            private String manufacturer;
            private String model;
            private Double weight;
            private String weightUnit;
            private String inventoryTracker;
            private Double quantity;
            private String inventoryPolicy;
            private String fulfillmentService;
            private Price price;
            private Price originalPrice;
            private Price resellerPrice;
            private String priceType;
            private Price msrp;
            private Price costPerItem;
            private Price deliveryFee;
            private String barcode;
            private String imageUrl;
            private Boolean requiresShipping;
            private Boolean taxable;
            private String taxCode;

            @SuppressWarnings("unused")
            public static final class Fields {
                public static final String sku = "sku";
                public static final String shopifyStoreName = "shopifyStoreName";
                public static final String shopifyVariantId = "shopifyVariantId";
                public static final String optionKey1 = "optionKey1";
                public static final String optionKey2 = "optionKey2";
                public static final String optionKey3 = "optionKey3";
                public static final String manufacturer = "manufacturer";
                public static final String model = "model";
                public static final String weight = "weight";
                public static final String weightUnit = "weightUnit";
                public static final String inventoryTracker = "inventoryTracker";
                public static final String quantity = "quantity";
                public static final String inventoryPolicy = "inventoryPolicy";
                public static final String fulfillmentService = "fulfillmentService";
                public static final String price = "price";
                public static final String originalPrice = "originalPrice";
                public static final String resellerPrice = "resellerPrice";
                public static final String priceType = "priceType";
                public static final String msrp = "msrp";
                public static final String costPerItem = "costPerItem";
                public static final String deliveryFee = "deliveryFee";
                public static final String barcode = "barcode";
                public static final String imageUrl = "imageUrl";
                public static final String requiresShipping = "requiresShipping";
                public static final String taxable = "taxable";
                public static final String taxCode = "taxCode";
            }

            @SuppressWarnings("unused")
            public String getBarcode() {
                return barcode;
            }

            @SuppressWarnings("unused")
            public Price getCostPerItem() {
                return costPerItem;
            }

            @SuppressWarnings("unused")
            public Price getDeliveryFee() {
                return deliveryFee;
            }

            @Exclude
            public Price getEffectiveOriginalPrice() {
                // A missing original price falls back to msrp. If both are null the result is
                // null, so callers must handle null.
                return ObjectUtils.firstNonNull(originalPrice, msrp);
            }

            @Exclude
            public Price getEffectivePrice() {
                // The selling price falls back to msrp when no explicit price is set. Example:
                // with price null and msrp 20, the result is 20; with both null, the result is
                // null.
                return ObjectUtils.firstNonNull(price, msrp);
            }

            public String getFulfillmentService() {
                return fulfillmentService;
            }

            @Exclude
            @SuppressWarnings("unused")
            public FulfillmentService getFulfillmentServiceAsEnum() {
                // The stored string stays as it was written; only this view is normalised, and
                // unknown values come back as CUSTOM.
                return FulfillmentService.asEnum(fulfillmentService);
            }

            public String getImageUrl() {
                return imageUrl;
            }

            @SuppressWarnings("unused")
            public String getInventoryPolicy() {
                return inventoryPolicy;
            }

            @Exclude
            @SuppressWarnings("unused")
            public InventoryPolicy getInventoryPolicyAsEnum() {
                // A missing or unrecognised policy reads as DENY.
                return InventoryPolicy.asEnum(inventoryPolicy);
            }

            public String getInventoryTracker() {
                return inventoryTracker;
            }

            @Exclude
            @SuppressWarnings("unused")
            public InventoryTracker getInventoryTrackerAsEnum() {
                // A missing tracker reads as NONE and an unknown one as CUSTOM.
                return InventoryTracker.asEnum(inventoryTracker);
            }

            @SuppressWarnings("unused")
            public String getManufacturer() {
                return manufacturer;
            }

            public String getModel() {
                return model;
            }

            public Price getMsrp() {
                return msrp;
            }

            public String getOptionKey1() {
                return optionKey1;
            }

            public String getOptionKey2() {
                return optionKey2;
            }

            public String getOptionKey3() {
                return optionKey3;
            }

            @SuppressWarnings("unused")
            public Price getOriginalPrice() {
                return originalPrice;
            }

            public Price getPrice() {
                return price;
            }

            public String getPriceType() {
                return priceType;
            }

            public Double getQuantity() {
                return quantity;
            }

            @SuppressWarnings("WeakerAccess")
            public Boolean getRequiresShipping() {
                return requiresShipping;
            }

            public Price getResellerPrice() {
                return resellerPrice;
            }

            public String getShopifyStoreName() {
                return shopifyStoreName;
            }

            public String getShopifyVariantId() {
                return shopifyVariantId;
            }

            public String getSku() {
                return sku;
            }

            public String getTaxCode() {
                return taxCode;
            }

            @SuppressWarnings("WeakerAccess")
            public Boolean getTaxable() {
                return taxable;
            }

            public Double getWeight() {
                return weight;
            }

            public String getWeightUnit() {
                return weightUnit;
            }

            @Exclude
            @SuppressWarnings("unused")
            public WeightUnit getWeightUnitAsEnum() {
                // Reading a missing or unrecognised unit yields KG, so weight math assumes
                // kilograms when the unit is absent.
                return WeightUnit.asEnum(weightUnit);
            }

            public void setBarcode(String barcode) {
                this.barcode = barcode;
            }

            @SuppressWarnings("unused")
            public void setCostPerItem(Price costPerItem) {
                this.costPerItem = costPerItem;
            }

            @SuppressWarnings("unused")
            public void setDeliveryFee(Price deliveryFee) {
                this.deliveryFee = deliveryFee;
            }

            public void setFulfillmentService(String fulfillmentService) {
                this.fulfillmentService = fulfillmentService;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setInventoryPolicy(String inventoryPolicy) {
                this.inventoryPolicy = inventoryPolicy;
            }

            public void setInventoryTracker(String inventoryTracker) {
                this.inventoryTracker = inventoryTracker;
            }

            @SuppressWarnings("unused")
            public void setManufacturer(String manufacturer) {
                this.manufacturer = manufacturer;
            }

            public void setModel(String model) {
                this.model = model;
            }

            @SuppressWarnings("unused")
            public void setMsrp(Price msrp) {
                this.msrp = msrp;
            }

            public void setOptionKey1(String optionKey1) {
                this.optionKey1 = optionKey1;
            }

            public void setOptionKey2(String optionKey2) {
                this.optionKey2 = optionKey2;
            }

            public void setOptionKey3(String optionKey3) {
                this.optionKey3 = optionKey3;
            }

            public void setOriginalPrice(Price originalPrice) {
                this.originalPrice = originalPrice;
            }

            public void setPrice(Price price) {
                this.price = price;
            }

            public void setPriceType(String priceType) {
                this.priceType = priceType;
            }

            public void setQuantity(Double quantity) {
                this.quantity = quantity;
            }

            public void setRequiresShipping(Boolean requiresShipping) {
                this.requiresShipping = requiresShipping;
            }

            public void setResellerPrice(Price resellerPrice) {
                this.resellerPrice = resellerPrice;
            }

            public void setShopifyStoreName(String shopifyStoreName) {
                this.shopifyStoreName = shopifyStoreName;
            }

            public void setShopifyVariantId(String shopifyVariantId) {
                this.shopifyVariantId = shopifyVariantId;
            }

            public void setSku(String sku) {
                this.sku = sku;
            }

            public void setTaxCode(String taxCode) {
                this.taxCode = taxCode;
            }

            public void setTaxable(Boolean taxable) {
                this.taxable = taxable;
            }

            public void setWeight(Double weight) {
                this.weight = weight;
            }

            public void setWeightUnit(String weightUnit) {
                this.weightUnit = weightUnit;
            }

            /**
             * The database deserializer needs this no-argument constructor to build instances
             * before it calls the setters.
             */
            @SuppressWarnings("unused")
            public ProductSpecificInfo() {
            }

            /**
             * Parameters are matched by position, and several adjacent ones share a type, such as
             * the String and Price runs. Swapped arguments compile without error, so keep call
             * sites in this exact order.
             */
            public ProductSpecificInfo(String sku,
                                       String shopifyStoreName,
                                       String shopifyVariantId,
                                       String optionKey1,
                                       String optionKey2,
                                       String optionKey3,
                                       String manufacturer,
                                       String model,
                                       Double weight,
                                       String weightUnit,
                                       String inventoryTracker,
                                       Double quantity,
                                       String inventoryPolicy,
                                       String fulfillmentService,
                                       Price price,
                                       Price originalPrice,
                                       Price resellerPrice,
                                       String priceType,
                                       Price msrp,
                                       Price costPerItem,
                                       Price deliveryFee,
                                       String barcode,
                                       String imageUrl,
                                       Boolean requiresShipping,
                                       Boolean taxable,
                                       String taxCode) {
                this.sku = sku;
                this.shopifyStoreName = shopifyStoreName;
                this.shopifyVariantId = shopifyVariantId;
                this.optionKey1 = optionKey1;
                this.optionKey2 = optionKey2;
                this.optionKey3 = optionKey3;
                this.manufacturer = manufacturer;
                this.model = model;
                this.weight = weight;
                this.weightUnit = weightUnit;
                this.inventoryTracker = inventoryTracker;
                this.quantity = quantity;
                this.inventoryPolicy = inventoryPolicy;
                this.fulfillmentService = fulfillmentService;
                this.price = price;
                this.originalPrice = originalPrice;
                this.resellerPrice = resellerPrice;
                this.priceType = priceType;
                this.msrp = msrp;
                this.costPerItem = costPerItem;
                this.deliveryFee = deliveryFee;
                this.barcode = barcode;
                this.imageUrl = imageUrl;
                this.requiresShipping = requiresShipping;
                this.taxable = taxable;
                this.taxCode = taxCode;
            }

            /**
             * Every persisted field takes part in equality. A field added to the class has to be
             * added both here and in hashCode, or equal objects could end up with different
             * hashes.
             */
            @Override
            public boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (!(o instanceof ProductSpecificInfo)) {
                    return false;
                }
                ProductSpecificInfo other = (ProductSpecificInfo) o;
                // This canEqual check keeps equals symmetric when a subclass overrides canEqual. A
                // subclass instance that rejects plain ProductSpecificInfo objects then compares
                // unequal from both sides, not only one.
                if (!other.canEqual(this)) {
                    return false;
                }
                Double this_weight = getWeight();
                Object other_weight = other.getWeight();
                // Double.equals compares bit patterns, so NaN equals NaN here while 0.0 and -0.0
                // are unequal. This differs from the == operator, and hashCode follows the same
                // rule.
                if (this_weight == null ? other_weight != null : !this_weight.equals(other_weight)) {
                    return false;
                }
                Double this_quantity = getQuantity();
                Object other_quantity = other.getQuantity();
                if (this_quantity == null ? other_quantity != null : !this_quantity.equals(other_quantity)) {
                    return false;
                }
                Boolean this_requiresShipping = getRequiresShipping();
                Object other_requiresShipping = other.getRequiresShipping();
                if (this_requiresShipping == null ? other_requiresShipping != null : !this_requiresShipping.equals(other_requiresShipping)) {
                    return false;
                }
                Boolean this_taxable = getTaxable();
                Object other_taxable = other.getTaxable();
                if (this_taxable == null ? other_taxable != null : !this_taxable.equals(other_taxable)) {
                    return false;
                }
                String this_sku = getSku();
                Object other_sku = other.getSku();
                if (this_sku == null ? other_sku != null : !this_sku.equals(other_sku)) {
                    return false;
                }
                String this_shopifyStoreName = getShopifyStoreName();
                Object other_shopifyStoreName = other.getShopifyStoreName();
                if (this_shopifyStoreName == null ? other_shopifyStoreName != null : !this_shopifyStoreName.equals(other_shopifyStoreName)) {
                    return false;
                }
                String this_shopifyVariantId = getShopifyVariantId();
                Object other_shopifyVariantId = other.getShopifyVariantId();
                if (this_shopifyVariantId == null ? other_shopifyVariantId != null : !this_shopifyVariantId.equals(other_shopifyVariantId)) {
                    return false;
                }
                String this_optionKey1 = getOptionKey1();
                Object other_optionKey1 = other.getOptionKey1();
                if (this_optionKey1 == null ? other_optionKey1 != null : !this_optionKey1.equals(other_optionKey1)) {
                    return false;
                }
                String this_optionKey2 = getOptionKey2();
                Object other_optionKey2 = other.getOptionKey2();
                if (this_optionKey2 == null ? other_optionKey2 != null : !this_optionKey2.equals(other_optionKey2)) {
                    return false;
                }
                String this_optionKey3 = getOptionKey3();
                Object other_optionKey3 = other.getOptionKey3();
                if (this_optionKey3 == null ? other_optionKey3 != null : !this_optionKey3.equals(other_optionKey3)) {
                    return false;
                }
                String this_manufacturer = getManufacturer();
                Object other_manufacturer = other.getManufacturer();
                if (this_manufacturer == null ? other_manufacturer != null : !this_manufacturer.equals(other_manufacturer)) {
                    return false;
                }
                String this_model = getModel();
                Object other_model = other.getModel();
                if (this_model == null ? other_model != null : !this_model.equals(other_model)) {
                    return false;
                }
                // Weight unit, tracker, policy and fulfillment service are compared as raw
                // strings, not as their enums. So "kg" and "KG" make two infos unequal even though
                // both map to WeightUnit.KG.
                String this_weightUnit = getWeightUnit();
                Object other_weightUnit = other.getWeightUnit();
                if (this_weightUnit == null ? other_weightUnit != null : !this_weightUnit.equals(other_weightUnit)) {
                    return false;
                }
                String this_inventoryTracker = getInventoryTracker();
                Object other_inventoryTracker = other.getInventoryTracker();
                if (this_inventoryTracker == null ? other_inventoryTracker != null : !this_inventoryTracker.equals(other_inventoryTracker)) {
                    return false;
                }
                String this_inventoryPolicy = getInventoryPolicy();
                Object other_inventoryPolicy = other.getInventoryPolicy();
                if (this_inventoryPolicy == null ? other_inventoryPolicy != null : !this_inventoryPolicy.equals(other_inventoryPolicy)) {
                    return false;
                }
                String this_fulfillmentService = getFulfillmentService();
                Object other_fulfillmentService = other.getFulfillmentService();
                if (this_fulfillmentService == null ? other_fulfillmentService != null : !this_fulfillmentService.equals(other_fulfillmentService)) {
                    return false;
                }
                Price this_price = getPrice();
                Object other_price = other.getPrice();
                // This relies on Price having its own value-based equals; otherwise two infos with
                // equal prices held in separate objects would compare unequal.
                if (this_price == null ? other_price != null : !this_price.equals(other_price)) {
                    return false;
                }
                Price this_originalPrice = getOriginalPrice();
                Object other_originalPrice = other.getOriginalPrice();
                if (this_originalPrice == null ? other_originalPrice != null : !this_originalPrice.equals(other_originalPrice)) {
                    return false;
                }
                Price this_resellerPrice = getResellerPrice();
                Object other_resellerPrice = other.getResellerPrice();
                if (this_resellerPrice == null ? other_resellerPrice != null : !this_resellerPrice.equals(other_resellerPrice)) {
                    return false;
                }
                String this_priceType = getPriceType();
                Object other_priceType = other.getPriceType();
                if (this_priceType == null ? other_priceType != null : !this_priceType.equals(other_priceType)) {
                    return false;
                }
                Price this_msrp = getMsrp();
                Object other_msrp = other.getMsrp();
                if (this_msrp == null ? other_msrp != null : !this_msrp.equals(other_msrp)) {
                    return false;
                }
                Price this_costPerItem = getCostPerItem();
                Object other_costPerItem = other.getCostPerItem();
                if (this_costPerItem == null ? other_costPerItem != null : !this_costPerItem.equals(other_costPerItem)) {
                    return false;
                }
                Price this_deliveryFee = getDeliveryFee();
                Object other_deliveryFee = other.getDeliveryFee();
                if (this_deliveryFee == null ? other_deliveryFee != null : !this_deliveryFee.equals(other_deliveryFee)) {
                    return false;
                }
                String this_barcode = getBarcode();
                Object other_barcode = other.getBarcode();
                if (this_barcode == null ? other_barcode != null : !this_barcode.equals(other_barcode)) {
                    return false;
                }
                String this_imageUrl = getImageUrl();
                Object other_imageUrl = other.getImageUrl();
                if (this_imageUrl == null ? other_imageUrl != null : !this_imageUrl.equals(other_imageUrl)) {
                    return false;
                }
                String this_taxCode = getTaxCode();
                Object other_taxCode = other.getTaxCode();
                if (this_taxCode == null ? other_taxCode != null : !this_taxCode.equals(other_taxCode)) {
                    return false;
                }
                return true;
            }

            protected boolean canEqual(Object other) {
                return other instanceof ProductSpecificInfo;
            }

            @Override
            public int hashCode() {
                // These constants set the shape of the hash: 59 is the multiplier and 43 stands in
                // for a null field. Example: with every field null, each step computes
                // result*59+43.
                final int PRIME = 59;
                // Fields are folded in the same order that equals checks them. Reordering changes
                // hash values but stays correct as long as equals and hashCode still cover the
                // same fields.
                int result = 1;
                final Double weight = getWeight();
                // Int overflow in result*PRIME is expected and harmless, since only consistency
                // with equals matters.
                result = result * PRIME + (weight == null ? 43 : weight.hashCode());
                final Double quantity = getQuantity();
                result = result * PRIME + (quantity == null ? 43 : quantity.hashCode());
                final Boolean requiresShipping = getRequiresShipping();
                result = result * PRIME + (requiresShipping == null ? 43 : requiresShipping.hashCode());
                final Boolean taxable = getTaxable();
                result = result * PRIME + (taxable == null ? 43 : taxable.hashCode());
                final String sku = getSku();
                result = result * PRIME + (sku == null ? 43 : sku.hashCode());
                final String shopifyStoreName = getShopifyStoreName();
                result = result * PRIME + (shopifyStoreName == null ? 43 : shopifyStoreName.hashCode());
                final String shopifyVariantId = getShopifyVariantId();
                result = result * PRIME + (shopifyVariantId == null ? 43 : shopifyVariantId.hashCode());
                final String optionKey1 = getOptionKey1();
                result = result * PRIME + (optionKey1 == null ? 43 : optionKey1.hashCode());
                final String optionKey2 = getOptionKey2();
                result = result * PRIME + (optionKey2 == null ? 43 : optionKey2.hashCode());
                final String optionKey3 = getOptionKey3();
                result = result * PRIME + (optionKey3 == null ? 43 : optionKey3.hashCode());
                final String manufacturer = getManufacturer();
                result = result * PRIME + (manufacturer == null ? 43 : manufacturer.hashCode());
                final String model = getModel();
                result = result * PRIME + (model == null ? 43 : model.hashCode());
                final String weightUnit = getWeightUnit();
                result = result * PRIME + (weightUnit == null ? 43 : weightUnit.hashCode());
                final String inventoryTracker = getInventoryTracker();
                result = result * PRIME + (inventoryTracker == null ? 43 : inventoryTracker.hashCode());
                final String inventoryPolicy = getInventoryPolicy();
                result = result * PRIME + (inventoryPolicy == null ? 43 : inventoryPolicy.hashCode());
                final String fulfillmentService = getFulfillmentService();
                result = result * PRIME + (fulfillmentService == null ? 43 : fulfillmentService.hashCode());
                final Price price = getPrice();
                // Price objects that are equal must also return equal hash codes, or this hash
                // would break the equals contract.
                result = result * PRIME + (price == null ? 43 : price.hashCode());
                final Price originalPrice = getOriginalPrice();
                result = result * PRIME + (originalPrice == null ? 43 : originalPrice.hashCode());
                final Price resellerPrice = getResellerPrice();
                result = result * PRIME + (resellerPrice == null ? 43 : resellerPrice.hashCode());
                final String priceType = getPriceType();
                result = result * PRIME + (priceType == null ? 43 : priceType.hashCode());
                final Price msrp = getMsrp();
                result = result * PRIME + (msrp == null ? 43 : msrp.hashCode());
                final Price costPerItem = getCostPerItem();
                result = result * PRIME + (costPerItem == null ? 43 : costPerItem.hashCode());
                final Price deliveryFee = getDeliveryFee();
                result = result * PRIME + (deliveryFee == null ? 43 : deliveryFee.hashCode());
                final String barcode = getBarcode();
                result = result * PRIME + (barcode == null ? 43 : barcode.hashCode());
                final String imageUrl = getImageUrl();
                result = result * PRIME + (imageUrl == null ? 43 : imageUrl.hashCode());
                final String taxCode = getTaxCode();
                result = result * PRIME + (taxCode == null ? 43 : taxCode.hashCode());
                return result;
            }

            /** Copies every non-null field of the given info onto this one. */
            @Exclude
            public void inheritFrom(ProductSpecificInfo fromObject) {
                // A null source means there is nothing to inherit, so this object is left exactly
                // as it was.
                if (fromObject == null) {
                    return;
                }
                // Only instance fields declared directly on ProductSpecificInfo are visited, so
                // fields added by a subclass are never copied. Each field declared here is an
                // object type, so a null value is how "not set" shows up.
                Class aClass = ProductSpecificInfo.class;
                for (Field field : aClass.getDeclaredFields()) {
                    try {
                        Object fromObjectValue = field.get(fromObject);
                        // A null source value is skipped, so this merge can fill in or overwrite
                        // values but can never clear one back to null. Example: if this has sku
                        // "A" and the source has sku null and model "M", the result keeps sku "A"
                        // and gets model "M".
                        if (fromObjectValue != null) {
                            // The reflective get and set run from inside ProductSpecificInfo
                            // itself, so Java's access check lets them reach the private fields
                            // without setAccessible.
                            field.set(this, fromObjectValue);
                        }
                    } catch (IllegalArgumentException | IllegalAccessException ignored) {

                    }
                }
            }

            @Override
            public String toString() {
                // Every field is printed except none are hidden, so prices and identifiers will
                // show up wherever this string is logged.
                return "Bounty.Product.ProductSpecificInfo(sku=" + this.getSku() +
                        ", shopifyStoreName=" + this.getShopifyStoreName() +
                        ", shopifyVariantId=" + this.getShopifyVariantId() +
                        ", optionKey1=" + this.getOptionKey1() +
                        ", optionKey2=" + this.getOptionKey2() +
                        ", optionKey3=" + this.getOptionKey3() +
                        ", manufacturer=" + this.getManufacturer() +
                        ", model=" + this.getModel() +
                        ", weight=" + this.getWeight() +
                        ", weightUnit=" + this.getWeightUnit() +
                        ", inventoryTracker=" + this.getInventoryTracker() +
                        ", quantity=" + this.getQuantity() +
                        ", inventoryPolicy=" + this.getInventoryPolicy() +
                        ", fulfillmentService=" + this.getFulfillmentService() +
                        ", price=" + this.getPrice() +
                        ", originalPrice=" + this.getOriginalPrice() +
                        ", resellerPrice=" + this.getResellerPrice() +
                        ", priceType=" + this.getPriceType() +
                        ", msrp=" + this.getMsrp() +
                        ", costPerItem=" + this.getCostPerItem() +
                        ", deliveryFee=" + this.getDeliveryFee() +
                        ", barcode=" + this.getBarcode() +
                        ", imageUrl=" + this.getImageUrl() +
                        ", requiresShipping=" + this.getRequiresShipping() +
                        ", taxable=" + this.getTaxable() +
                        ", taxCode=" + this.getTaxCode() +
                        ")";
            }
        }
    }


}
