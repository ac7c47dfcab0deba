/*
 * A Firebase-mapped shopping cart model. The cart holds product entries, a delivery address,
 * payment details, a coupon and an optional negotiated amount. assertValid checks the cart and
 * then each ProductInfo in turn. getShoppingCartHash turns the address, coupon and key-sorted
 * products into an MD5 digest. ProductsInfo holds a keyed subset of products, such as one
 * merchant's, and can filter it. OrderSummary keeps per-type OrderSection totals keyed by the
 * enum's name and merges them through addSection and addSummary. Members marked @Exclude are left
 * out of Firebase database mapping, while Lombok @Data supplies the accessors, equals, hashCode
 * and toString.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.util.MiscStringUtils;

import com.google.android.gms.common.util.Predicate;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
@ToString
public class ShoppingCart implements HasId {

    public enum ShoppingCartStatus {
        NONE, ACTIVE, ABANDONED, CLOSED, UNKNOWN;

        /**
         * Null or empty input gives null, a known constant name in any letter case gives that
         * constant, and any other text gives NONE; for example "active" gives ACTIVE, "pending"
         * gives NONE and "" gives null. Locale.US keeps the upper-casing independent of the device
         * locale.
         */
        public static ShoppingCartStatus asEnum(String status) {
            if (StringUtils.isEmpty(status)) {
                return null;
            }

            try {
                return ShoppingCartStatus.valueOf(status.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // fall through
            }

            // return the fallback type
            return NONE;
        }
    }

    /**
     * String constants equal to the property names of the cart's fields.
     */
    public static final class Fields {
        public static final String id = "id";
        public static final String status = "status";
        public static final String deliveryAddress = "deliveryAddress";
        public static final String paymentInfo = "paymentInfo";
        public static final String paymentType = "paymentType";
        public static final String coupon = "coupon";
        public static final String negotiatedAmount = "negotiatedAmount";
        public static final String products = "products";
    }
    /**
     * Required: assertValid rejects a cart whose id is null.
     */
    private String id;
    /**
     * Raw stored text, read as an enum through getStatusAsEnum.
     */
    private String status;
    private UserData.Address deliveryAddress;
    private CardInfo paymentInfo;
    /**
     * Raw stored text, parsed by getPaymentTypeAsEnum.
     */
    private String paymentType;
    /**
     * Part of the cart hash, so changing the coupon changes getShoppingCartHash.
     */
    private String coupon;
    /**
     * Use this amount instead of the sum of all product prices in the cart
     * Only allowed if all products are from 1 merchant.
     */
    private String negotiatedAmount;
    /**
     * Entries added through addProduct are keyed by bounty id. The map stays null until the first
     * add or set.
     */
    private Map<String, ProductInfo> products;

    /**
     * Checks run in this order and the first failure throws: the id, a non-empty product map, each
     * key and product, and then the negotiated-amount rule.
     */
    @Exclude
    public void assertValid() throws ShoppingCartValidationException {
        if (id == null) {
            throw new ShoppingCartValidationException("Missing cart id");
        }

        if (products == null || products.isEmpty()) {
            throw new ShoppingCartValidationException("No products");
        }

        for (Map.Entry<String, ProductInfo> entry: products.entrySet()) {
            // The literal text "null" as a key is rejected in the same way as a real null key.
            if (entry.getKey() == null || entry.getKey().equals("null")) {
                throw new ShoppingCartValidationException("Missing product info key");
            }

            entry.getValue().assertValid();
        }

        // By this point every product has passed its own check, which requires a merchantId, so
        // the set counts the distinct merchants of all products. Two products from one merchant
        // give a size of 1 and pass.
        if (getNegotiatedAmountAsReward() != null && getMerchantIds().size() > 1) {
            throw new ShoppingCartValidationException("Negotiate with more than 1 merchant");
        }
    }

    @Exclude
    public BaseSettings.PaymentOptions.PaymentType getPaymentTypeAsEnum() {
        return BaseSettings.PaymentOptions.PaymentType.asEnum(paymentType);
    }

    /**
     * Uses the bounty id as the key, so adding a second product with the same bounty id replaces
     * the first entry rather than raising its quantity.
     */
    @Exclude
    public void addProduct(@NonNull ProductInfo product) {
        if (products == null) {
            products = new HashMap<>();
        }
        products.put(product.getBountyId(), product);
    }

    /**
     * Only the address, coupon and products feed the digest; id, status, payment fields and
     * negotiatedAmount do not. With no address, coupon "X" and products under keys "a" and "b",
     * the input is "::X:/" + a + "/" + b, where a and b are those products' toString output.
     */
    @Exclude
    public String getShoppingCartHash() {
        StringBuilder sb = new StringBuilder();
        sb.append(':'); // separator for anything after address
        if (deliveryAddress != null) {
            sb.append(deliveryAddress.toString());
        }
        sb.append(':'); // separator for anything after coupon
        if (coupon != null) {
            sb.append(coupon);
        }
        sb.append(':');
        if (products != null) {
            List<String> keys = new ArrayList<>(products.keySet());
            // HashMap iteration order is not fixed, so sorting the keys makes equal carts produce
            // equal strings and equal digests.
            Collections.sort(keys);
            for (String key : keys) {
                sb.append('/');
                ProductInfo info = products.get(key);
                // A null entry still adds its '/' separator, so the positions of later products
                // are kept.
                if (info != null) {
                    // ProductInfo's Lombok toString covers every field, including quantity and the
                    // timestamps, so any change to them changes the hash.
                    sb.append(info.toString());
                }
            }
        }
        return "md5:" + MiscStringUtils.getMD5EncryptedString(sb.toString());
    }

    @Exclude
    public ShoppingCartStatus getStatusAsEnum() {
        return ShoppingCartStatus.asEnum(status);
    }

    /**
     * Returns a new ProductsInfo holding the entries whose merchantId matches, under their
     * original keys; the ProductInfo objects themselves are shared with this cart. When nothing
     * matches, the result's map stays null and its isEmpty() is true.
     */
    public ProductsInfo getProductsInfoByMerchant(@NonNull String merchantId) {
        ProductsInfo productsInfo = new ProductsInfo();
        if (products != null) {
            for (Map.Entry<String, ProductInfo> entry: products.entrySet()) {
                ProductInfo product = entry.getValue();
                if (merchantId.equals(product.getMerchantId())) {
                    productsInfo.put(entry.getKey(), product);
                }
            }
        }
        return productsInfo;
    }

    /**
     * Null when no amount has been negotiated; otherwise the stored text is parsed through
     * Reward.valueOf.
     */
    @Exclude
    public Reward getNegotiatedAmountAsReward() {
        return negotiatedAmount != null ? Reward.valueOf(negotiatedAmount) : null;
    }

    /**
     * Distinct non-null merchant ids; the set is empty when the cart has no products.
     */
    @Exclude
    public Set<String> getMerchantIds() {
        final Set<String> merchantIds = new HashSet<>();

        if (products != null) {
            for (ProductInfo product : products.values()) {
                if (product.getMerchantId() != null) {
                    merchantIds.add(product.getMerchantId());
                }
            }
        }
        return merchantIds;
    }

    // ==== inner classes ====

    public static class ShoppingCartValidationException extends Exception {

        /**
         * Carries the message of the first check that failed.
         */
        public ShoppingCartValidationException(String msg) {
            super(msg);
        }
    }

    /**
     * One line of the cart. Its Lombok toString is part of the cart hash input.
     */
    @Data
    public static class ProductInfo {

        public static final class Fields {
            public static final String id = "id";
            public static final String bountyId = "bountyId";
            public static final String merchant = "merchant";
            public static final String merchantId = "merchantId";
            public static final String productSku = "productSku";
            public static final String opt1Name = "opt1Name";
            public static final String opt2Name = "opt2Name";
            public static final String opt3Name = "opt3Name";
            public static final String promotionId = "promotionId";
            public static final String name = "name";
            public static final String description = "description";
            public static final String imageUrl = "imageUrl";
            public static final String price = "price";
            public static final String priceType = "priceType";
            public static final String msrp = "msrp";
            public static final String deliveryType = "deliveryType";

            public static final String quantity = "quantity";
            public static final String addedAt = "addedAt";
            public static final String updatedAt = "updatedAt";
        }

        private String id;
        private String bountyId;
        private User merchant;
        private String merchantId;
        private String productSku;
        private String opt1Name;
        private String opt2Name;
        private String opt3Name;
        private String promotionId;
        private String name;
        private String description;
        private String imageUrl;
        private Reward price;
        private String priceType;
        private Price msrp;
        private String deliveryType;
        private Integer quantity;
        private Long addedAt;
        private Long updatedAt;

        /**
         * Copies the product-level and variant-level details from the bounty. The price is the
         * reward passed in, not a value read from the variant. Quantity starts at 1 and addedAt is
         * the current time in milliseconds, while id and updatedAt stay null.
         */
        @NonNull
        public static ProductInfo valueOf(Bounty bounty, String variantId, Reward bountyReward) {
            Bounty.Product product = bounty.getProduct();
            // The variant chosen for variantId supplies the SKU, option keys, image, price type
            // and MSRP.
            Bounty.Product.ProductSpecificInfo variant = product.getEffectiveVariant(variantId);

            ProductInfo item = new ProductInfo();

            item.setBountyId(bounty.getId());
            item.setMerchant(product.getMerchant());
            item.setMerchantId(product.getMerchantId());
            item.setProductSku(variant.getSku());
            // options
            item.setOpt1Name(product.getOptionItemName(1, variant.getOptionKey1()));
            item.setOpt2Name(product.getOptionItemName(2, variant.getOptionKey2()));
            item.setOpt3Name(product.getOptionItemName(3, variant.getOptionKey3()));
            // product
            item.setName(product.getName());
            item.setDescription(product.getDescription());
            item.setImageUrl(variant.getImageUrl());
            // price
            item.setPrice(bountyReward);
            item.setPriceType(variant.getPriceType());
            item.setMsrp(variant.getMsrp());
            // delivery
            item.setDeliveryType(product.getDeliveryType());
            item.setQuantity(1);
            item.setAddedAt(System.currentTimeMillis());

            item.setPromotionId(product.getPromotionId());

            return item;
        }

        @Exclude
        public void assertValid() throws ShoppingCartValidationException {
            if (bountyId == null) {
                throw new ShoppingCartValidationException("Missing bounty Id in product info");
            }
            if (quantity == null) {
                throw new ShoppingCartValidationException("Missing quantity in product info");
            }
            // Together these two tests reject any quantity of 0 or below; for example 0 and -2
            // fail and 1 passes.
            if (quantity == 0 || quantity < 0) {
                throw new ShoppingCartValidationException("Invalid quantity in product info");
            }
            if (merchant == null || merchantId == null || productSku == null) {
                throw new ShoppingCartValidationException("Invalid product in product info");
            }
        }

        @Exclude
        public Price.PriceType getPriceTypeAsEnum() {
            return Price.PriceType.asEnum(priceType);
        }

        @Exclude
        public boolean isFastDelivery() {
            // True only when the stored delivery type parses to DRIVER.
            return Bounty.Product.DeliveryType.asEnum(deliveryType) == Bounty.Product.DeliveryType.DRIVER;
        }
    }

    /**
     * A keyed group of cart products, such as the one built by getProductsInfoByMerchant.
     */
    @Data
    public static class ProductsInfo {

        public static final class Fields {
            public static final String products = "products";
        }

        private Map<String, ProductInfo> products;

        public ProductsInfo() {
            // empty constructor
        }

        /**
         * Keeps the given map itself, so a later put writes into that same map.
         */
        public ProductsInfo(Map<String, ProductInfo> products) {
            this.products = products;
        }

        /**
         * A null key falls back to the product's bounty id, the same key addProduct uses. The map
         * is created on the first put.
         */
        public void put(String key, ProductInfo product) {
            if (products == null) {
                products = new HashMap<>();
            }
            if (key == null) {
                key = product.getBountyId();
            }
            products.put(key, product);
        }

        /**
         * Builds a new group of the entries that pass the predicate, keeping their keys. An empty
         * group gives an empty result whose map is null.
         */
        public ProductsInfo filter(Predicate<ShoppingCart.ProductInfo> predicate) {
            ProductsInfo result = new ProductsInfo();
            if (!isEmpty()) {
                for (Map.Entry<String, ProductInfo> entry: getProducts().entrySet()) {
                    if (predicate.apply(entry.getValue())) {
                        result.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return result;
        }

        @Exclude
        public boolean isEmpty() {
            return products == null || products.isEmpty();
        }

        /**
         * Get 1 single merchant Id
         * @return The merchantId of the first product
         */
        @Exclude
        @Nullable
        public String getMerchantId() {
            if (isEmpty()) {
                return null;
            }

            // "First" means first in the map's iteration order, which a HashMap does not tie to
            // insertion order; the result is only dependable when all products share one merchant.
            ProductInfo product = products.values().iterator().next();
            return product.getMerchantId();
        }

        /**
         * Returns 1 single merchant
         * @return The 1st non-null merchant
         */
        @Exclude
        @Nullable
        public User getMerchant() {
            if (isEmpty()) {
                return null;
            }

            // Skips products whose merchant object is null and returns the first one set, in
            // iteration order.
            for (ProductInfo product: products.values()) {
                if (product.getMerchant() != null) {
                    return product.getMerchant();
                }
            }
            return null;
        }

        /**
         * Return the merchants of all products
         * @return The list of non-null merch users
         */
        @Exclude
        List<User> getMerchants() {
            if (isEmpty()) {
                return Collections.emptyList();
            }
            List<User> merchants = new ArrayList<>();
            for (ProductInfo product: products.values()) {
                if (product.getMerchant() != null) {
                    merchants.add(product.getMerchant());
                }
            }
            return merchants;
        }

        @Exclude
        public Set<String> getMerchantIds() {
            Set<String> merchantIds = new HashSet<>();

            if (products != null) {
                for (ProductInfo product : products.values()) {
                    if (product.getMerchantId() != null) {
                        merchantIds.add(product.getMerchantId());
                    }
                }
            }
            return merchantIds;
        }
    }

    /**
     * Order totals split by OrderSectionType. The map keys are the enum constant names, since the
     * enum does not override toString.
     */
    @Data
    public static class OrderSummary {

        @Data
        public static class OrderSection {

            private String message;
            private Reward itemsTotal;
            private Reward deliveryFee;
            private List<DiscountInfo> discounts;
            private List<TaxInfo> taxes;
            private Reward total;

            /**
             * Merges another section into this one. This section's message wins if already set,
             * and each amount is combined through Reward.add. The lists are concatenated with this
             * section's entries first; for example discounts [A] plus [B] gives [A, B].
             */
            public void addSection(OrderSection another) {
                if (message == null) {
                    message = another.message;
                }
                itemsTotal = Reward.add(itemsTotal, another.itemsTotal);
                deliveryFee = Reward.add(deliveryFee, another.deliveryFee);
                if (discounts == null) {
                    // A copy of the other section's list, so a later addAll or addDiscountInfo
                    // here leaves the list held by that section as it is.
                    discounts = another.discounts != null ? new ArrayList<>(another.discounts) : null;
                } else if (another.discounts != null) {
                    discounts.addAll(another.discounts);
                }
                if (taxes == null) {
                    // Same rule as the discounts: the other list is copied when this one is null,
                    // and appended otherwise.
                    taxes = another.taxes != null ? new ArrayList<>(another.taxes) : null;
                } else if (another.taxes != null) {
                    taxes.addAll(another.taxes);
                }
                total = Reward.add(total, another.total);
            }

            /**
             * Creates the list on first use.
             */
            public void addDiscountInfo(DiscountInfo discount) {
                if (discounts == null) {
                    discounts = new ArrayList<>();
                }
                discounts.add(discount);
            }

            /**
             * Creates the list on first use.
             */
            public void addTaxInfo(TaxInfo tax) {
                if (taxes == null) {
                    taxes = new ArrayList<>();
                }
                taxes.add(tax);
            }
        }

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        public static class DiscountInfo {

            private String name;
            private Reward amount;
        }

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        public static class TaxInfo {

            private String name;
            /**
             * Tax amounts are Money while discount amounts are Reward.
             */
            private Money amount;
        }

        /**
         * Every constant belongs to exactly one of the two lists below: three user sections and
         * two reseller sections.
         */
        public enum OrderSectionType {

            IN_APP,
            ON_DELIVERY,
            PRIVATE_USER_PAYMENT,
            IN_APP_RESELLER_PAYMENT,
            ON_DELIVERY_RESELLER_PAYMENT;

            /**
             * True for exactly the constants that getResellerSections returns.
             */
            public boolean isResellerPayment() {
                return (this == IN_APP_RESELLER_PAYMENT) || (this == ON_DELIVERY_RESELLER_PAYMENT);
            }

            public static List<OrderSectionType> getUserSections() {
                // Arrays.asList returns a new fixed-size list on each call, so add or remove on it
                // throws UnsupportedOperationException.
                return Arrays.asList(
                        IN_APP,
                        ON_DELIVERY,
                        PRIVATE_USER_PAYMENT);
            }

            public static List<OrderSectionType> getResellerSections() {
                return Arrays.asList(
                        IN_APP_RESELLER_PAYMENT,
                        ON_DELIVERY_RESELLER_PAYMENT);
            }
        }

        private Map<String, OrderSection> sections;

        @Exclude
        public boolean isEmpty() {
            return sections == null || sections.isEmpty();
        }

        /**
         * A null or empty other summary leaves this one unchanged.
         */
        @Exclude
        public void addSummary(OrderSummary another) {
            if (another == null || another.isEmpty()) {
                return;
            }
            // sections is a map of "OrderSectionType": OrderSection
            if (isEmpty()) {
                // Copies only the map, so the OrderSection values are shared with the other
                // summary; a later merge replaces a shared section with a merged copy.
                sections = new HashMap<>(another.sections);
            } else {
                if (sections == null) {
                    sections = new HashMap<>();
                }
                // A type present only in the other summary is inserted with its section shared. A
                // type present in both gets a new merged section, built from this summary's
                // section first and then the other's, so neither original object is changed.
                for (Map.Entry<String, OrderSection> entry : another.sections.entrySet()) {
                    if (!sections.containsKey(entry.getKey())) {
                        sections.put(entry.getKey(), entry.getValue());
                    } else {
                        OrderSection merged = new OrderSection();
                        merged.addSection(sections.get(entry.getKey()));
                        merged.addSection(entry.getValue());
                        sections.put(entry.getKey(), merged);
                    }
                }
            }
        }

        @Exclude
        public void putSection(OrderSectionType type, OrderSection section) {
            if (sections == null) {
                sections = new HashMap<>();
            }
            sections.put(type.toString(), section);
        }

        @Exclude
        public OrderSection getSection(OrderSectionType type) {
            if (sections != null) {
                return sections.get(type.toString());
            } else {
                return null;
            }
        }

        /**
         * Get the summary of all order sections
         * @return The adjusted section object
         */
        @Exclude
        public OrderSection getOverallSection() {
            // Builds a fresh section; addSection copies the discount and tax lists it meets, so
            // the stored sections are left as they are. Iterating in enum order keeps the merge
            // order fixed, so the message comes from the first section in that order that has one.
            final OrderSection section = new OrderSection();
            // With no sections the result is an empty OrderSection whose fields are all null,
            // never null itself.
            if (null != sections && !sections.isEmpty()) {
                List<OrderSectionType> types = Arrays.asList(OrderSectionType.values());

                for (OrderSectionType type: types) {
                    OrderSection sect = sections.get(type.toString());
                    if (sect != null) {
                        section.addSection(sect);
                    }
                }
            }
            return section;
        }

        /**
         * Get the summary of 1 or more order sections
         * @return The adjusted section object
         */
        @Exclude
        public OrderSection getOverallSection(List<OrderSectionType> types) {
            final OrderSection section = new OrderSection();
            if (null != sections && !types.isEmpty()) {
                for (OrderSectionType type: types) {
                    OrderSection sect = sections.get(type.toString());
                    if (sect != null) {
                        section.addSection(sect);
                    }
                }
            }
            return section;
        }
    }
}
