/*
 * Defines the promotion record stored in Firebase, plus static helpers that merge, subtract,
 * negate and order maps of promotions keyed by id. A promotion's "negative" flag drives ordering:
 * compareTo puts negative promotions first and then sorts by id, and the null-aware compare
 * overloads build on compareTo. Lifecycle state is either the stored state string or, when that is
 * null, a value computed from the start and end times against the current clock. The nested enums
 * turn free-form strings into fixed constants, falling back to UNKNOWN for unrecognized text.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Firebase ignores stored properties that have no matching field when reading a snapshot into this
 * class, and the methods marked Exclude are left out when it is written.
 */
@IgnoreExtraProperties
@Data
public class Promotion implements Comparable<Promotion>, HasId {
    private String id;
    private String type;
    private String state;
    private String couponCode;
    private String description;
    /**
     * startsAt and endsAt are compared directly with System.currentTimeMillis(), so they are epoch
     * milliseconds; null means open-ended on that side.
     */
    private Long startsAt;
    private Long endsAt;
    private Long ttl;
    private Map<String,Bounty> products;
    private Discount discount;
    private Reward deliveryFee;
    /**
     * negative has three states: TRUE, FALSE or null. Only TRUE counts as negative in
     * isNegative(), and negate() produces TRUE or null, never FALSE.
     */
    private Boolean negative;

    public Promotion() {
        // Do nothing here
    }

    /**
     * Add promotions excluding duplicates
     */
    public static Map<String,Promotion> add(Map<String,Promotion> promotions1, Map<String,Promotion> promotions2) {
        // Returns null instead of an empty map when there is nothing to merge, matching the
        // null-for-empty convention used by removeProduct.
        Map<String,Promotion> ret = null;
        if((promotions1 != null && !promotions1.isEmpty()) || (promotions2 != null && !promotions2.isEmpty())) {
            ret = new HashMap<>();
            if(promotions1 != null)
                ret.putAll(promotions1);
            // promotions2 is copied last, so on a duplicate key its promotion replaces the one
            // from promotions1.
            if(promotions2 != null)
                ret.putAll(promotions2);
            if(ret.isEmpty())
                ret = null;
        }
        return ret;
    }

    /**
     * Compare promotions
     */
    public static int compare(@Nullable Promotion promotion1, @Nullable Promotion promotion2, boolean negativePromotionsFirst) {
        // A null promotion normally sorts first. With negativePromotionsFirst, a negative
        // promotion sorts before null; for example, compare(neg, null, true) is -1 and
        // compare(null, neg, true) is 1.
        if(promotion1 != null) {
            if(promotion2 != null)
                return promotion1.compareTo(promotion2);
            else if(negativePromotionsFirst && promotion1.isNegative())
                return -1;
            else
                return 1;
        } else if(promotion2 != null)
            return negativePromotionsFirst && promotion2.isNegative() ? 1 : -1;
        else
            return 0;
    }

    /**
     * Compare promotion maps entry by entry, matched by key
     */
    public static int compare(@Nullable Map<String,Promotion> promotions1, @Nullable Map<String,Promotion> promotions2, boolean negativePromotionsFirst) {
        // An empty or null map sorts after a non-empty one, so compare(null, {a}) is 1.
        if((promotions1 == null || promotions1.isEmpty()) && (promotions2 == null || promotions2.isEmpty()))
            return 0;
        else if(promotions1 == null || promotions1.isEmpty())
            return 1;
        else if(promotions2 == null || promotions2.isEmpty())
            return -1;
        // Entries are visited in promotions1's iteration order, which a HashMap does not fix. The
        // first key whose promotions differ decides the result, and a key missing from promotions2
        // is compared against null.
        for(Map.Entry<String,Promotion> entry1 : promotions1.entrySet()) {
            int ret = compare(entry1.getValue(), promotions2.get(entry1.getKey()), negativePromotionsFirst);
            if(ret != 0)
                return ret;
        }
        return 0;
    }

    /**
     * Negate all promotions
     */
    public static Map<String,Promotion> negate(Map<String,Promotion> promotions) {
        Map<String,Promotion> ret = promotions;
        if(promotions != null && !promotions.isEmpty()) {
            // Builds a new map rather than editing the input. A null or empty input is returned as
            // is.
            ret = new HashMap<>();
            for(Map.Entry<String,Promotion> entry : promotions.entrySet())
                ret.put(entry.getKey(), entry.getValue().negate());
        }
        return ret;
    }

    /**
     * Subtract promotions2 from promotions1
     */
    public static Map<String,Promotion> subtract(Map<String,Promotion> promotions1, Map<String,Promotion> promotions2) {
        Map<String,Promotion> ret = null;
        // With nothing to remove, returns a copy of promotions1, or null if it is empty, so
        // callers never share the caller's map.
        if(promotions2 == null || promotions2.isEmpty())
            ret = promotions1 != null && !promotions1.isEmpty() ? new HashMap<>(promotions1) : null;
        else {
            ret = new HashMap<>(promotions1);
            for(String key : promotions2.keySet())
                ret.remove(key);
        }
        return ret;
    }

    /**
     * Return promotion from type:id string
     */
    public static Promotion valueOf(String value) {
        Promotion ret = null;

        if(!StringUtils.isBlank(value)) {
            // The limit of 2 splits only on the first colon, so "DISCOUNT:a:b" gives type DISCOUNT
            // and id "a:b". This mirrors toString's "type:id" form.
            String[] values = value.split(":", 2);

            // Only type and id are filled; every other field stays null. A blank or null value
            // yields null.
            ret = new Promotion();
            ret.setType(values[0]);
            ret.setId(values[1]);
        }

        return ret;
    }

    /**
     * Add product
     */
    @Exclude
    public void addProduct(Bounty product) {
        // The map is created lazily and keyed by the product's id, so adding a product with an
        // existing id replaces the earlier one.
        if(products == null)
            products = new HashMap<>();

        products.put(product.getId(), product);
    }

    /**
     * equals calls canEqual on the other object, so both sides must accept each other and equality
     * stays symmetric if a subclass narrows canEqual.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Promotion;
    }

    /**
     * Compare promotions for sorting (negative first, then by id)
     */
    @Override
    public int compareTo(@NotNull Promotion promotion) {
        // Sign decides first: a negative promotion is less than a non-negative one. Only when both
        // have the same sign does the id comparison below run.
        if(isNegative()) {
            if(!promotion.isNegative())
                return -1;
        } else if(promotion.isNegative())
            return 1;

        // StringUtils.compare treats null as less than any string, so promotions without an id
        // sort first within their sign group.
        return StringUtils.compare(id, promotion.id);
    }

    /**
     * Compute state of promotion
     */
    @Exclude
    public PromotionState computeState() {
        // Reads the wall clock, so the result can change between calls for the same object.
        return PromotionState.computeState(System.currentTimeMillis(), getStartsAt(), getEndsAt());
    }

    @Override
    public boolean equals(final Object other) {
        // Compares all twelve fields, the same set hashCode mixes, so equal promotions always get
        // equal hash codes.
        if (other == this) return true;
        if (!(other instanceof Promotion)) return false;
        final Promotion other1 = (Promotion) other;
        if (!other1.canEqual(this)) return false;
        final Object this$startsAt = getStartsAt();
        final Object other$startsAt = other1.getStartsAt();
        if (this$startsAt == null ? other$startsAt != null : !this$startsAt.equals(other$startsAt)) return false;
        final Object this$endsAt = getEndsAt();
        final Object other$endsAt = other1.getEndsAt();
        if (this$endsAt == null ? other$endsAt != null : !this$endsAt.equals(other$endsAt)) return false;
        final Object this$ttl = getTtl();
        final Object other$ttl = other1.getTtl();
        if (this$ttl == null ? other$ttl != null : !this$ttl.equals(other$ttl)) return false;
        final Object this$negative = getNegative();
        final Object other$negative = other1.getNegative();
        if (this$negative == null ? other$negative != null : !this$negative.equals(other$negative)) return false;
        final Object this$id = getId();
        final Object other$id = other1.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$type = getType();
        final Object other$type = other1.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$state = getState();
        final Object other$state = other1.getState();
        if (this$state == null ? other$state != null : !this$state.equals(other$state)) return false;
        final Object this$couponCode = getCouponCode();
        final Object other$couponCode = other1.getCouponCode();
        if (this$couponCode == null ? other$couponCode != null : !this$couponCode.equals(other$couponCode)) return false;
        final Object this$discount = getDiscount();
        final Object other$discount = other1.getDiscount();
        if (this$discount == null ? other$discount != null : !this$discount.equals(other$discount)) return false;
        final Object this$description = getDescription();
        final Object other$description = other1.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
            return false;
        final Object this$products = getProducts();
        final Object other$products = other1.getProducts();
        if (this$products == null ? other$products != null : !this$products.equals(other$products)) return false;
        final Object this$deliveryFee = getDeliveryFee();
        final Object other$deliveryFee = other1.getDeliveryFee();
        if (this$deliveryFee == null ? other$deliveryFee != null : !this$deliveryFee.equals(other$deliveryFee))
            return false;
        return true;
    }

    /**
     * Return state enum
     */
    @Exclude
    public PromotionState getStateAsEnum() {
        // A stored state string takes priority even if it disagrees with the time window; the
        // clock is consulted only when state is null.
        return state == null ? computeState() : PromotionState.asEnum(state);
    }

    /**
     * Return type enum
     */
    @Exclude
    public PromotionType getTypeAsEnum() {
        return PromotionType.asEnum(type);
    }

    @Override
    public int hashCode() {
        // Each field shifts the running result by 59 and adds the field's hash, or 43 when it is
        // null, so two null fields still change the hash.
        final int PRIME = 59;
        int result = 1;
        final Object $startsAt = getStartsAt();
        result = result * PRIME + ($startsAt == null ? 43 : $startsAt.hashCode());
        final Object $endsAt = getEndsAt();
        result = result * PRIME + ($endsAt == null ? 43 : $endsAt.hashCode());
        final Object $ttl = getTtl();
        result = result * PRIME + ($ttl == null ? 43 : $ttl.hashCode());
        final Object $negative = getNegative();
        result = result * PRIME + ($negative == null ? 43 : $negative.hashCode());
        final Object $id = getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $type = getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $state = getState();
        result = result * PRIME + ($state == null ? 43 : $state.hashCode());
        final Object $couponCode = getCouponCode();
        result = result * PRIME + ($couponCode == null ? 43 : $couponCode.hashCode());
        final Object $discount = getDiscount();
        result = result * PRIME + ($discount == null ? 43 : $discount.hashCode());
        final Object $description = getDescription();
        result = result * PRIME + ($description == null ? 43 : $description.hashCode());
        final Object $products = getProducts();
        result = result * PRIME + ($products == null ? 43 : $products.hashCode());
        final Object $deliveryFee = getDeliveryFee();
        result = result * PRIME + ($deliveryFee == null ? 43 : $deliveryFee.hashCode());
        return result;
    }

    /**
     * Check if promotion is negative
     */
    @Exclude
    public boolean isNegative() {
        return Boolean.TRUE.equals(negative);
    }

    /**
     * Return clone of self but negated
     */
    @Exclude
    public Promotion negate() {
        Promotion ret = ObjectUtil.clone(this, Promotion.class);
        // Toggles the flag on the clone, leaving this object unchanged: null or FALSE becomes
        // TRUE, and TRUE becomes null. Negating twice therefore gives null, which isNegative still
        // reads as false.
        ret.setNegative(ret.negative == null || !ret.negative ? Boolean.TRUE : null);
        return ret;
    }

    /**
     * Remove product
     */
    @Exclude
    public void removeProduct(String productId) {
        if(products != null) {
            products.remove(productId);
            // An emptied map is reset to null, so an object with no products looks the same
            // whether or not products were once added.
            if(products.isEmpty())
                products = null;
        }
    }

    @Override
    @NotNull
    public String toString() {
        // Produces the "type:id" text that valueOf parses; null parts print as "null".
        return type + ":" + id;
    }

    /**
     * Deal bounty
     */
    @Data
    public static class DealBounty {
        private Bounty dealBounty;

        public DealBounty() {
            // Do nothing here
        }
    }

    @Data
    public static class Discount {
        /**
         * Float.equals is used in equals below, so NaN equals NaN while 0.0f and -0.0f are
         * unequal.
         */
        private Float percentageDiscount;

        public Discount() {
            // Do nothing here
        }

        public Discount(Float percentageDiscount) {
            this.percentageDiscount = percentageDiscount;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof Discount;
        }

        @Override
        public boolean equals(final Object other) {
            if (other == this) return true;
            if (!(other instanceof Discount)) return false;
            final Discount other1 = (Discount) other;
            // Like Promotion's equals, this checks canEqual in the reverse direction to keep
            // equality symmetric with subclasses.
            if (!other1.canEqual(this)) return false;
            final Object this$percentageDiscount = getPercentageDiscount();
            final Object other$percentageDiscount = other1.getPercentageDiscount();
            if (this$percentageDiscount == null ? other$percentageDiscount != null : !this$percentageDiscount.equals(other$percentageDiscount))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $percentageDiscount = getPercentageDiscount();
            result = result * PRIME + ($percentageDiscount == null ? 43 : $percentageDiscount.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "Promotion.Discount(percentageDiscount=" + getPercentageDiscount() + ")";
        }
    }

    /**
     * Fields
     */
    public static final class Fields {

        /**
         * Each constant's value equals the name of the matching Promotion field, giving typo-safe
         * property keys.
         */
        public static final String couponCode = "couponCode";
        public static final String deliveryFee = "deliveryFee";
        public static final String description = "description";
        public static final String discount = "discount";
        public static final String endsAt = "endsAt";
        public static final String id = "id";
        public static final String negative = "negative";
        public static final String products = "products";
        public static final String startsAt = "startsAt";
        public static final String state = "state";
        public static final String ttl = "ttl";
        public static final String type = "type";
    }

    /**
     * Promotion state
     */
    public enum PromotionState {
        NONE,
        PENDING,
        ACTIVE,
        CLOSED,
        UNKNOWN;

        /**
         * Return state enum from string
         */
        public static PromotionState asEnum(String state) {
            PromotionState ret = PENDING;

            // A null or empty string maps to PENDING, while unrecognized text maps to UNKNOWN.
            if(StringUtils.isEmpty(state))
                ret = PENDING;
            else try {
                // Uppercasing with Locale.US makes the lookup case-insensitive regardless of the
                // device locale; "active" gives ACTIVE. Enum valueOf throws on unknown names, and
                // that exception is caught below.
                ret = PromotionState.valueOf(state.toUpperCase(Locale.US));
            } catch(Exception e) {
                // Use fallback
                ret = UNKNOWN;
            }

            return ret;
        }

        /**
         * Compute state for promotion
         */
        @Exclude
        public static PromotionState computeState(long now, Long startTime, Long endTime) {
            // ACTIVE is the default, so a promotion with no start and no end time is always
            // active.
            PromotionState ret = ACTIVE;

            // Both bounds are strict. With start 500 and end 900, a now of 900 is still ACTIVE, a
            // now of 901 is CLOSED, and a now of 400 is PENDING.
            if(startTime != null && now < startTime)
                ret = PENDING;
            else if(endTime != null && now > endTime)
                ret = CLOSED;

            return ret;
        }
    }

    /**
     * Promotion type
     */
    public enum PromotionType {
        NONE,
        SELECT_ONE,
        DISCOUNT,
        UNKNOWN;

        /**
         * Return type enum from string
         */
        public static PromotionType asEnum(String type) {
            PromotionType ret = NONE;

            // Unlike PromotionState, an empty type maps to NONE rather than a pending value, while
            // unrecognized text still gives UNKNOWN.
            if(StringUtils.isEmpty(type))
                ret = NONE;
            else try {
                ret = PromotionType.valueOf(type.toUpperCase(Locale.US));
            } catch(Exception e) {
                // Use fallback
                ret = UNKNOWN;
            }

            return ret;
        }
    }
}
