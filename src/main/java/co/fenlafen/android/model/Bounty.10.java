package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

@IgnoreExtraProperties
public class Bounty implements HasId, HasAttachments, HasFavorite,
        HasBadges, HasTags, HasIdentityMode, HasLikes {

    private Order order;

    /**
     * Holds up to three product options; the slot number (1, 2 or 3) is how callers pick one.
     */
    public static class Product {
        private Options options;

        @Data
        public static class Options {
            private Option option1;
            private Option option2;
            private Option option3;

            /**
             * Excluded from Firebase mapping so this lookup is not taken for a bean property; any
             * index outside 1 to 3 throws rather than returning null.
             */
            @Exclude
            public Option get(int index) {
                switch (index) {
                    case 1:
                        return option1;
                    case 2:
                        return option2;
                    case 3:
                        return option3;
                    default:
                        throw new IllegalArgumentException("Index can be only 1, 2, or 3: " + index);
                }
            }

            /**
             * Returns null when the option slot is unset or the key is absent, but still throws
             * for an index outside 1 to 3.
             */
            @Exclude
            OptionItem getItem(int optionIndex, String itemKey) {
                Option option = get(optionIndex);
                return option != null ? option.get(itemKey) : null;
            }

            @Exclude
            public boolean isEmpty() {
                return getCount() == 0;
            }

            /** Number of options that are set and hold at least one item. */
            @Exclude
            public int getCount() {
                // An option that is set but has no items does not count, so an Options with all
                // three slots set to empty options has a count of 0 and reports isEmpty.
                int count = 0;
                if (option1 != null && !option1.isEmpty()) count++;
                if (option2 != null && !option2.isEmpty()) count++;
                if (option3 != null && !option3.isEmpty()) count++;
                return count;
            }
        }

        @Data
        public static class Option {
            private String displayName;
            private Map<String, OptionItem> items;

            public Option() {
            }

            public Option(String displayName, Map<String, OptionItem> items) {
                this.displayName = displayName;
                this.items = items;
            }

            /**
             * A null items map counts as empty, the same as a map with no entries.
             */
            @Exclude
            public boolean isEmpty() {
                return size() == 0;
            }

            @Exclude
            public int size() {
                return items != null ? items.size() : 0;
            }

            @Exclude
            public boolean contains(String optionItemKey) {
                return items != null && items.containsKey(optionItemKey);
            }

            @Exclude
            public OptionItem get(String optionItemKey) {
                // A null key returns null here, so a null key never reaches the map lookup.
                return items != null && optionItemKey != null
                        ? items.get(optionItemKey) : null;
            }

            @Exclude
            public void add(OptionItem item) {
                // Items without a key are dropped silently, since the key is what they are stored
                // under; adding a second item with the same key replaces the first.
                if (item != null && item.key != null) {
                    // The map is created on first add, so an Option built with the no-argument
                    // constructor starts with null items.
                    if (items == null) {
                        items = new HashMap<>();
                    }
                    items.put(item.key, item);
                }
            }

            @Exclude
            public void addAll(Collection<OptionItem> itemCollection) {
                // A null or empty collection leaves items untouched, so it stays null if it was
                // never created.
                if (itemCollection == null || itemCollection.isEmpty()) {
                    return;
                }
                for (OptionItem item : itemCollection) {
                    add(item);
                }
            }

            @Exclude
            public void remove(String itemKey) {
                // The isEmpty check also covers a null map, so remove never dereferences null.
                if (itemKey != null && !isEmpty()) {
                    items.remove(itemKey);
                }
            }
        }

        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class OptionItem implements Comparable<OptionItem> {
            private String key;
            private String displayName;
            private Integer order;

            /** Items with an order come first, sorted by it; the rest are sorted by key. */
            @Override
            public int compareTo(@NonNull OptionItem other) {
                // Ordered items sort before unordered ones. For example, items with orders 2 and 1
                // and keys "b" and "a" without orders sort as order 1, order 2, "a", "b".
                if (this.order == null) {
                    if (other.order == null)
                        return StringUtils.compare(key, other.key);
                    else return 1;
                } else if (other.order == null) {
                    return -1;
                }
                return this.order.compareTo(other.order);
            }
        }

        @Data
        public static class GoogleShoppingMetafields {
        }

        public enum WeightUnit {
            G, KG, LB, OZ;

            /**
             * Blank input and unknown names both fall back to KG. Input is trimmed and upper-cased
             * with Locale.US, so " lb " gives LB regardless of the device locale.
             */
            public static WeightUnit asEnum(String unit) {
                if (StringUtils.isEmpty(unit)) {
                    return KG;
                }
                try {

                    return WeightUnit.valueOf(unit.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                    return KG;
                }
            }
        }

        public enum InventoryPolicy {
            DENY, CONTINUE;

            /**
             * Blank input and unknown names both fall back to DENY.
             */
            public static InventoryPolicy asEnum(String policy) {
                if (StringUtils.isEmpty(policy)) {
                    return DENY;
                }
                try {

                    return InventoryPolicy.valueOf(policy.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                    return DENY;
                }
            }
        }

        public enum InventoryTracker {
            NONE, SHOPIFY, SHIPWIRE, AMAZON_MARKETPLACE_WEB, CUSTOM;

            /**
             * Blank input means NONE, but an unknown non-blank name gives CUSTOM, so any
             * unrecognised tracker still counts as one being set.
             */
            public static InventoryTracker asEnum(String tracker) {
                if (StringUtils.isEmpty(tracker)) {
                    return NONE;
                }
                try {

                    return InventoryTracker.valueOf(tracker.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                    return CUSTOM;
                }
            }
        }

        public enum FulfillmentService {
            NONE, MANUAL, SHIPWIRE, WEBGISTIX, AMAZON_MARKETPLACE_WEB, CUSTOM;

            /**
             * Like InventoryTracker, blank input gives NONE and an unknown non-blank name gives
             * CUSTOM.
             */
            public static FulfillmentService asEnum(String service) {
                if (StringUtils.isEmpty(service)) {
                    return NONE;
                }
                try {
                    return FulfillmentService.valueOf(service.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException ignored) {
                    return CUSTOM;
                }
            }
        }

        /**
         * Database field names as string constants, so that queries and updates can name fields
         * without repeating the literals.
         */
        public static final class Fields {
            public static final String kind = "kind";
            public static final String name = "name";
            public static final String description = "description";
            public static final String tags = "tags";
            public static final String trustedTags = "trustedTags";
            public static final String merchantSku = "merchantSku";
            public static final String merchantId = "merchantId";
            public static final String shopifyId = "shopifyId";
            public static final String promotionId = "promotionId";
            public static final String deliveryType = "deliveryType";
            public static final String options = "options";
            public static final String published = "published";
            public static final String variants = "variants";
            public static final String privateListingInfo = "privateListingInfo";
            public static final String imageUrl = "imageUrl";
            public static final String imageAltText = "imageAltText";
            public static final String seoTitle = "seoTitle";
            public static final String seoDescription = "seoDescription";
            public static final String additionalInfo = "additionalInfo";
            public static final String type = "type";
            public static final String handle = "handle";
            public static final String merchant = "merchant";
            public static final String googleMetafields = "googleMetafields";
        }
    }

}
