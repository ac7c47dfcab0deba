package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

/**
 * Unknown keys in stored data are ignored during mapping instead of causing an error.
 */
@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite, HasBadges, HasTags, HasIdentityMode, HasLikes {

    private Description description;
    private Tags tags;
    private String type;

    public static class Product {

        // -------------------------------------------------------------------------------------------------------------
        // Fields
        // -------------------------------------------------------------------------------------------------------------

        private User merchant;
        private String merchantId;

        /**
         * The SKU by which the merchant identifies this product.
         */
        private String merchantSku;

        private String shopifyId;
        private PrivateListing.PrivateListingInfo privateListingInfo;

        /**
         * Shopify handle
         */
        private String handle;

        /**
         * Indicates whether a Product is a PRODUCT or GIFTCARD
         */
        private String kind;

        private String type;

        /**
         * Product Name.
         */
        private String name;

        /**
         * Product Description.
         */
        private String description;


        private String additionalInfo;

        /**
         * Product tags.
         */
        private Tags tags;

        /**
         * Trusted product tags.
         */
        private Tags trustedTags;

        /**
         * Indicates whether a Product is published
         */
        private Boolean published;

        /**
         * Product options.
         */
        private Options options;

        /**
         * Top-level image url.
         * <p>
         * Variants can contain images.
         */
        private String imageUrl;

        /**
         * Top-level image alt text.
         */
        private String imageAltText;

        /**
         * The SEO title of the product.
         */
        private String seoTitle;

        /**
         * The SEO description of the product.
         */
        private String seoDescription;

        /**
         * The delivery type for a bounty
         */
        private String deliveryType;

        private Map<String, ProductSpecificInfo> variants;

        private GoogleShoppingMetafields googleMetafields;

        private String promotionId;

        // -------------------------------------------------------------------------------------------------------------
        // Constructors
        // -------------------------------------------------------------------------------------------------------------

        public Product() {
        }

        /**
         * Takes every stored field in declaration order. Many parameters share the String type, so
         * swapped arguments compile without complaint.
         */
        public Product(User merchant, String merchantId, String merchantSku, String shopifyId, PrivateListing.PrivateListingInfo privateListingInfo, String handle, String kind, String type, String name, String description, String additionalInfo, Tags tags, Tags trustedTags, Boolean published, Options options, String imageUrl, String imageAltText, String seoTitle, String seoDescription, String deliveryType, Map<String, ProductSpecificInfo> variants, GoogleShoppingMetafields googleMetafields, String promotionId) {
            this.merchant = merchant;
            this.merchantId = merchantId;
            this.merchantSku = merchantSku;
            this.shopifyId = shopifyId;
            this.privateListingInfo = privateListingInfo;
            this.handle = handle;
            this.kind = kind;
            this.type = type;
            this.name = name;
            this.description = description;
            this.additionalInfo = additionalInfo;
            this.tags = tags;
            this.trustedTags = trustedTags;
            this.published = published;
            this.options = options;
            this.imageUrl = imageUrl;
            this.imageAltText = imageAltText;
            this.seoTitle = seoTitle;
            this.seoDescription = seoDescription;
            this.deliveryType = deliveryType;
            this.variants = variants;
            this.googleMetafields = googleMetafields;
            this.promotionId = promotionId;
        }
        // -------------------------------------------------------------------------------------------------------------
        // Public Interface
        // -------------------------------------------------------------------------------------------------------------

        @Exclude
        public void addVariant(ProductSpecificInfo variant) {
            // The map is created lazily, so variants stays null until the first add or set.
            // Callers must go through hasVariants or null checks before reading it.
            if (variants == null) {
                variants = new HashMap<>();
            }

            // The variant's sku is the map key, so adding a variant with an existing sku replaces
            // the old one. A null sku is accepted, because HashMap permits a null key.
            variants.put(variant.sku, variant);
        }

        @Exclude
        public Product cloneProduct() {
            // Delegates to ObjectUtil.clone with the Product class. How deep the copy goes depends
            // on that helper.
            return ObjectUtil.clone(this, Product.class);
        }

        @Exclude
        public void deleteVariant(String sku) {
            if (sku != null && hasVariants()) {
                // Removing an absent key is already a no-op. This early return changes nothing
                // beyond skipping the remove call.
                if (!variants.containsKey(sku)) return;
                variants.remove(sku);
            }

        }

        @Exclude
        public ProductSpecificInfo getEffectiveVariant(String variantSku) {
            final ProductSpecificInfo topLevelVariant = getTopLevelVariant();

            if (StringUtils.isEmpty(variantSku) || StringUtils.equals(merchantSku, variantSku)) {
                return topLevelVariant;
            } else {
                final ProductSpecificInfo variant = getVariant(variantSku);

                if (variant == null) return null;

                // The top-level object is created fresh by getTopLevelVariant on each call, so
                // this merge never writes into the stored variants map.
                topLevelVariant.inheritFrom(variant);
                // The SKU is set after the merge, so the result reports the requested variant
                // rather than merchantSku, whatever inheritFrom leaves in sku.
                topLevelVariant.sku = variantSku;

                return topLevelVariant;
            }
        }

        @Exclude
        public OptionItem getOptionItem(int optionNo, String optionItemKey) {
            // A null options value is treated as having no options. The item and name lookups
            // return null, and the count is 0.
            return options != null ? options.getItem(optionNo, optionItemKey) : null;
        }

        @Exclude
        public int getOptionCount() {
            return options != null ? options.getCount() : 0;
        }

        @Exclude
        public String getOptionItemName(int optionNo, String optionItemKey) {
            final OptionItem option = getOptionItem(optionNo, optionItemKey);
            return option != null ? option.getDisplayName() : null;
        }

        @Exclude
        public Option getOption(int optionNo) {
            return options != null ? options.get(optionNo) : null;
        }

        /**
         * Checks whether some variant matches the given option keys. The keys given before
         * {@code optionKey3} must match in order; {@code optionKey3} is compared at the first
         * level whose key is null.
         *
         * @return True if found, false otherwise
         */
        @Exclude
        public boolean isOptionAvailable(@Nullable String optionKey1, @Nullable String optionKey2, @NonNull String optionKey3) {
            if (this.variants == null || this.variants.isEmpty()) {
                return false;
            }

            for (final ProductSpecificInfo variant : this.variants.values()) {
                // Without a first key, the last key is matched against the first option
                if (optionKey1 == null) {
                    if (StringUtils.equals(variant.optionKey1, optionKey3)) {
                        return true;
                    }
                } else {
                    if (StringUtils.equals(variant.optionKey1, optionKey1)) {
                        if (optionKey2 == null) {
                            if (StringUtils.equals(variant.optionKey2, optionKey3)) {
                                return true;
                            }
                        } else {
                            if (StringUtils.equals(variant.optionKey2, optionKey2)) {
                                if (StringUtils.equals(variant.optionKey3, optionKey3)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }

        @Exclude
        @Nullable
        public String getSku(@Nullable String optionKey1, @Nullable String optionKey2, @Nullable String optionKey3) {
            // With no option keys at all the product's own SKU is returned, even when variants
            // exist.
            if (optionKey1 == null && optionKey2 == null && optionKey3 == null) return merchantSku;
            if (variants == null || variants.isEmpty()) return null;

            // All three keys must match exactly, nulls included. If several variants carry the
            // same keys, the one returned depends on HashMap iteration order.
            for (Map.Entry<String, ProductSpecificInfo> variantEntry : variants.entrySet()) {
                final ProductSpecificInfo variant = variantEntry.getValue();

                if (StringUtils.equals(variant.optionKey1, optionKey1) &&
                        StringUtils.equals(variant.optionKey2, optionKey2) &&
                        StringUtils.equals(variant.optionKey3, optionKey3)) {
                    // The map key is returned rather than variant.sku. addVariant stores each
                    // variant under its sku, but a map passed to setVariants may have keys that
                    // differ from the stored sku.
                    return variantEntry.getKey();
                }
            }

            return null;
        }

        @Exclude
        public boolean hasVariants() {
            return variants != null && !variants.isEmpty();
        }

        @Exclude
        public ProductSpecificInfo getVariant(String sku) {
            // A null SKU, or a product without variants, returns null without touching the map.
            return sku == null || !hasVariants()
                    ? null
                    : variants.get(sku);
        }

        @Exclude
        @NonNull
        public ProductSpecificInfo getTopLevelVariant() {
            final ProductSpecificInfo variant = new ProductSpecificInfo();

            variant.inheritFrom(getVariant(merchantSku));

            // The SKU and image fallbacks run after the merge, so only values the stored variant
            // leaves unset are filled from the product.
            if (variant.sku == null) variant.setSku(merchantSku);
            if (StringUtils.isEmpty(variant.getImageUrl())) variant.setImageUrl(imageUrl);

            return variant;
        }

        /**
         * @return Sum of the quantities of all variants
         */
        @Exclude
        public double getTotalQuantity() {
            if (!hasVariants()) return 0.0;

            double totalQuantity = 0.0;

            for (final ProductSpecificInfo variant : variants.values()) {
                if (variant.getQuantity() != null) {
                    totalQuantity += variant.getQuantity();
                }
            }

            return totalQuantity;
        }

        @Exclude
        public boolean isValid() {
            // Only merchantId and merchantSku are required. Name, kind and the variants are not
            // checked.
            return getMerchantId() != null && merchantSku != null;
        }

        @Exclude
        public DeliveryType getDeliveryTypeAsEnum() {
            return DeliveryType.asEnum(this.deliveryType);
        }

        @Exclude
        public boolean isFastDelivery() {
            final DeliveryType deliveryType = getDeliveryTypeAsEnum();
            // Only DRIVER counts as fast. STANDARD, UNKNOWN and an empty delivery type all give
            // false.
            return deliveryType == DeliveryType.DRIVER;
        }

        @Exclude
        public ProductKind getKindAsEnum() {
            return ProductKind.asEnum(this.kind);
        }

        // -------------------------------------------------------------------------------------------------------------
        // Getters
        // -------------------------------------------------------------------------------------------------------------

        public String getDeliveryType() {
            return deliveryType;
        }

        public PrivateListing.PrivateListingInfo getPrivateListingInfo() {
            return privateListingInfo;
        }

        public User getMerchant() {
            return merchant;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public String getMerchantSku() {
            return merchantSku;
        }

        public String getShopifyId() {
            return shopifyId;
        }

        public String getHandle() {
            return handle;
        }

        public String getKind() {
            return kind;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getAdditionalInfo() {
            return additionalInfo;
        }

        public Tags getTags() {
            return tags;
        }

        public Tags getTrustedTags() {
            return trustedTags;
        }

        public Boolean getPublished() {
            return published;
        }

        public Options getOptions() {
            return options;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageAltText() {
            return imageAltText;
        }

        public String getSeoTitle() {
            return seoTitle;
        }

        public String getSeoDescription() {
            return seoDescription;
        }

        public Map<String, ProductSpecificInfo> getVariants() {
            return variants;
        }

        public GoogleShoppingMetafields getGoogleMetafields() {
            return googleMetafields;
        }

        public String getPromotionId() {
            return promotionId;
        }

        public String getType() {
            return type;
        }

        // -------------------------------------------------------------------------------------------------------------
        // Setters
        // -------------------------------------------------------------------------------------------------------------

        public void setDeliveryType(String deliveryType) {
            this.deliveryType = deliveryType;
        }

        public void setPrivateListingInfo(PrivateListing.PrivateListingInfo privateListingInfo) {
            this.privateListingInfo = privateListingInfo;
        }

        public void setMerchant(User merchant) {
            this.merchant = merchant;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public void setMerchantSku(String merchantSku) {
            this.merchantSku = merchantSku;
        }

        public void setShopifyId(String shopifyId) {
            this.shopifyId = shopifyId;
        }

        public void setHandle(String handle) {
            this.handle = handle;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setAdditionalInfo(String additionalInfo) {
            this.additionalInfo = additionalInfo;
        }

        public void setTags(Tags tags) {
            this.tags = tags;
        }

        public void setTrustedTags(Tags trustedTags) {
            this.trustedTags = trustedTags;
        }

        public void setPublished(Boolean published) {
            this.published = published;
        }

        public void setOptions(Options options) {
            this.options = options;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageAltText(String imageAltText) {
            this.imageAltText = imageAltText;
        }

        public void setSeoTitle(String seoTitle) {
            this.seoTitle = seoTitle;
        }

        public void setSeoDescription(String seoDescription) {
            this.seoDescription = seoDescription;
        }

        public void setVariants(Map<String, ProductSpecificInfo> variants) {
            this.variants = variants;
        }

        public void setGoogleMetafields(GoogleShoppingMetafields googleMetafields) {
            this.googleMetafields = googleMetafields;
        }

        public void setPromotionId(String promotionId) {
            this.promotionId = promotionId;
        }

        protected boolean canEqual(Object other) {
            return other instanceof Product;
        }

        /**
         * Compares every field, including variants and merchant. Two products are equal only when
         * all nested objects are equal by their own equals. canEqual keeps equality symmetric with
         * subclasses that override it.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Product)) return false;
            final Product other = (Product) o;
            if (!other.canEqual((Object) this)) return false;
            final Object this$published = getPublished();
            final Object other$published = other.getPublished();
            if (this$published == null ? other$published != null : !this$published.equals(other$published)) return false;
            final Object this$merchant = getMerchant();
            final Object other$merchant = other.getMerchant();
            if (this$merchant == null ? other$merchant != null : !this$merchant.equals(other$merchant)) return false;
            final Object this$merchantId = getMerchantId();
            final Object other$merchantId = other.getMerchantId();
            if (this$merchantId == null ? other$merchantId != null : !this$merchantId.equals(other$merchantId)) return false;
            final Object this$merchantSku = getMerchantSku();
            final Object other$merchantSku = other.getMerchantSku();
            if (this$merchantSku == null ? other$merchantSku != null : !this$merchantSku.equals(other$merchantSku)) return false;
            final Object this$shopifyId = getShopifyId();
            final Object other$shopifyId = other.getShopifyId();
            if (this$shopifyId == null ? other$shopifyId != null : !this$shopifyId.equals(other$shopifyId)) return false;
            final Object this$privateListingInfo = getPrivateListingInfo();
            final Object other$privateListingInfo = other.getPrivateListingInfo();
            if (this$privateListingInfo == null ? other$privateListingInfo != null : !this$privateListingInfo.equals(other$privateListingInfo))
                return false;
            final Object this$handle = getHandle();
            final Object other$handle = other.getHandle();
            if (this$handle == null ? other$handle != null : !this$handle.equals(other$handle)) return false;
            final Object this$kind = getKind();
            final Object other$kind = other.getKind();
            if (this$kind == null ? other$kind != null : !this$kind.equals(other$kind)) return false;
            final Object this$type = getType();
            final Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            final Object this$name = getName();
            final Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            final Object this$description = getDescription();
            final Object other$description = other.getDescription();
            if (this$description == null ? other$description != null : !this$description.equals(other$description)) return false;
            final Object this$additionalInfo = getAdditionalInfo();
            final Object other$additionalInfo = other.getAdditionalInfo();
            if (this$additionalInfo == null ? other$additionalInfo != null : !this$additionalInfo.equals(other$additionalInfo))
                return false;
            final Object this$tags = getTags();
            final Object other$tags = other.getTags();
            if (this$tags == null ? other$tags != null : !this$tags.equals(other$tags)) return false;
            final Object this$trustedTags = getTrustedTags();
            final Object other$trustedTags = other.getTrustedTags();
            if (this$trustedTags == null ? other$trustedTags != null : !this$trustedTags.equals(other$trustedTags)) return false;
            final Object this$options = getOptions();
            final Object other$options = other.getOptions();
            if (this$options == null ? other$options != null : !this$options.equals(other$options)) return false;
            final Object this$imageUrl = getImageUrl();
            final Object other$imageUrl = other.getImageUrl();
            if (this$imageUrl == null ? other$imageUrl != null : !this$imageUrl.equals(other$imageUrl)) return false;
            final Object this$imageAltText = getImageAltText();
            final Object other$imageAltText = other.getImageAltText();
            if (this$imageAltText == null ? other$imageAltText != null : !this$imageAltText.equals(other$imageAltText))
                return false;
            final Object this$seoTitle = getSeoTitle();
            final Object other$seoTitle = other.getSeoTitle();
            if (this$seoTitle == null ? other$seoTitle != null : !this$seoTitle.equals(other$seoTitle)) return false;
            final Object this$seoDescription = getSeoDescription();
            final Object other$seoDescription = other.getSeoDescription();
            if (this$seoDescription == null ? other$seoDescription != null : !this$seoDescription.equals(other$seoDescription))
                return false;
            final Object this$deliveryType = getDeliveryType();
            final Object other$deliveryType = other.getDeliveryType();
            if (this$deliveryType == null ? other$deliveryType != null : !this$deliveryType.equals(other$deliveryType))
                return false;
            final Object this$variants = getVariants();
            final Object other$variants = other.getVariants();
            if (this$variants == null ? other$variants != null : !this$variants.equals(other$variants)) return false;
            final Object this$googleMetafields = getGoogleMetafields();
            final Object other$googleMetafields = other.getGoogleMetafields();
            if (this$googleMetafields == null ? other$googleMetafields != null : !this$googleMetafields.equals(other$googleMetafields))
                return false;
            final Object this$promotionId = getPromotionId();
            final Object other$promotionId = other.getPromotionId();
            if (this$promotionId == null ? other$promotionId != null : !this$promotionId.equals(other$promotionId)) return false;
            return true;
        }

        /**
         * Uses the same fields as equals, so equal products hash alike. A null field contributes
         * 43, and each step multiplies the running result by 59 before adding the next field.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $published = getPublished();
            result = result * PRIME + ($published == null ? 43 : $published.hashCode());
            final Object $merchant = getMerchant();
            result = result * PRIME + ($merchant == null ? 43 : $merchant.hashCode());
            final Object $merchantId = getMerchantId();
            result = result * PRIME + ($merchantId == null ? 43 : $merchantId.hashCode());
            final Object $merchantSku = getMerchantSku();
            result = result * PRIME + ($merchantSku == null ? 43 : $merchantSku.hashCode());
            final Object $shopifyId = getShopifyId();
            result = result * PRIME + ($shopifyId == null ? 43 : $shopifyId.hashCode());
            final Object $privateListingInfo = getPrivateListingInfo();
            result = result * PRIME + ($privateListingInfo == null ? 43 : $privateListingInfo.hashCode());
            final Object $handle = getHandle();
            result = result * PRIME + ($handle == null ? 43 : $handle.hashCode());
            final Object $kind = getKind();
            result = result * PRIME + ($kind == null ? 43 : $kind.hashCode());
            final Object $type = getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            final Object $name = getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            final Object $description = getDescription();
            result = result * PRIME + ($description == null ? 43 : $description.hashCode());
            final Object $additionalInfo = getAdditionalInfo();
            result = result * PRIME + ($additionalInfo == null ? 43 : $additionalInfo.hashCode());
            final Object $tags = getTags();
            result = result * PRIME + ($tags == null ? 43 : $tags.hashCode());
            final Object $trustedTags = getTrustedTags();
            result = result * PRIME + ($trustedTags == null ? 43 : $trustedTags.hashCode());
            final Object $options = getOptions();
            result = result * PRIME + ($options == null ? 43 : $options.hashCode());
            final Object $imageUrl = getImageUrl();
            result = result * PRIME + ($imageUrl == null ? 43 : $imageUrl.hashCode());
            final Object $imageAltText = getImageAltText();
            result = result * PRIME + ($imageAltText == null ? 43 : $imageAltText.hashCode());
            final Object $seoTitle = getSeoTitle();
            result = result * PRIME + ($seoTitle == null ? 43 : $seoTitle.hashCode());
            final Object $seoDescription = getSeoDescription();
            result = result * PRIME + ($seoDescription == null ? 43 : $seoDescription.hashCode());
            final Object $deliveryType = getDeliveryType();
            result = result * PRIME + ($deliveryType == null ? 43 : $deliveryType.hashCode());
            final Object $variants = getVariants();
            result = result * PRIME + ($variants == null ? 43 : $variants.hashCode());
            final Object $googleMetafields = getGoogleMetafields();
            result = result * PRIME + ($googleMetafields == null ? 43 : $googleMetafields.hashCode());
            final Object $promotionId = getPromotionId();
            result = result * PRIME + ($promotionId == null ? 43 : $promotionId.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "Bounty.Product(merchant=" + this.getMerchant() + ", merchantId=" + this.getMerchantId() + ", merchantSku=" + this.getMerchantSku() + ", shopifyId=" + this.getShopifyId() + ", privateListingInfo=" + this.getPrivateListingInfo() + ", handle=" + this.getHandle() + ", kind=" + this.getKind() + ", type=" + this.getType() + ", name=" + this.getName() + ", description=" + this.getDescription() + ", additionalInfo=" + this.getAdditionalInfo() + ", tags=" + this.getTags() + ", trustedTags=" + this.getTrustedTags() + ", published=" + this.getPublished() + ", options=" + this.getOptions() + ", imageUrl=" + this.getImageUrl() + ", imageAltText=" + this.getImageAltText() + ", seoTitle=" + this.getSeoTitle() + ", seoDescription=" + this.getSeoDescription() + ", deliveryType=" + this.getDeliveryType() + ", variants=" + this.getVariants() + ", googleMetafields=" + this.getGoogleMetafields() + ", promotionId=" + this.getPromotionId() + ")";
        }

        // -------------------------------------------------------------------------------------------------------------
        // Nested Components
        // -------------------------------------------------------------------------------------------------------------

        public static class GoogleShoppingMetafields {
            // -------------------------------------------------------------------------------------------------------------
            // Constructors
            // -------------------------------------------------------------------------------------------------------------

            public GoogleShoppingMetafields() {
            }

            protected boolean canEqual(Object other) {
                return other instanceof GoogleShoppingMetafields;
            }

            @Override
            public boolean equals(Object o) {
                if (o == this) return true;
                if (!(o instanceof GoogleShoppingMetafields)) return false;
                final GoogleShoppingMetafields other = (GoogleShoppingMetafields) o;
                if (!other.canEqual((Object) this)) return false;
                return true;
            }

            @Override
            public int hashCode() {
                int result = 1;
                return result;
            }

            @Override
            public String toString() {
                return "Bounty.Product.GoogleShoppingMetafields()";
            }
        }

        public enum ProductKind {
            PRODUCT,
            GIFTCARD,
            UNKNOWN;

            /**
             * An empty or null value defaults to PRODUCT, while any unrecognised text maps to
             * UNKNOWN instead of throwing. The value is trimmed and upper-cased with Locale.US, so
             * " giftcard " parses as GIFTCARD whatever the device locale.
             */
            public static ProductKind asEnum(String value) {
                if (StringUtils.isEmpty(value)) return PRODUCT;
                try {
                    return ProductKind.valueOf(value.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }
        }

        public enum DeliveryType {
            STANDARD,
            DRIVER,
            UNKNOWN;

            /**
             * An empty or null value defaults to STANDARD, and unrecognised text maps to UNKNOWN.
             * Parsing trims and upper-cases with Locale.US, so "driver" gives DRIVER on every
             * device locale.
             */
            public static DeliveryType asEnum(String value) {
                if (StringUtils.isEmpty(value)) return STANDARD;
                try {
                    return DeliveryType.valueOf(value.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    return UNKNOWN;
                }
            }
        }

    } // End of Product class

}
