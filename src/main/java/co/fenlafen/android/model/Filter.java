/*
 * Holds the criteria for a marketplace query: scalar fields, plus two mutable collections edited
 * through the helper methods. Extras pair a filter definition id with its selected option codes.
 * They are changed only through findExtra, which finds the first entry with that id, hands it to a
 * callback and drops it when the callback returns true. Lookups group selected ids under their
 * parent id. Both collections are set back to null once they hold nothing. The FilterType of a
 * definition decides how codes build up, and SortType turns the stored order string into a sort.
 */
package co.fenlafen.android.model;

import co.fenlafen.android.model.Application.ApplicantStatus;
import co.fenlafen.android.model.Application.ApplicationStatus;
import co.fenlafen.android.model.BaseSettings.MarketMode;
import co.fenlafen.android.model.Bounty.BountyCategory;
import co.fenlafen.android.model.BountyResponse.ResponseState;
import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldNameConstants;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
@FieldNameConstants
public class Filter {

    /**
     * Holds either a SortType constant name or a SortType order value; getSortTypeAsEnum accepts
     * both.
     */
    private String order;
    /**
     * Stored as the MarketMode constant name and read back through getMarketModeAsEnum.
     */
    private String marketMode;
    private String merchantId;
    private String companyId;
    private String userId;
    private String bountyId;
    private String productId;
    private String applicantId;
    private Boolean withPriceTag;
    private Boolean withFreeDelivery;
    private ResponseState responseState;
    private String country;
    private String gender;
    private ApplicantStatus applicantStatus;
    private List<ApplicationStatus> applicationStatuses;
    private List<KycStatus> kycStatuses;
    private List<String> skillset;
    private List<BountyCategory> categories;
    private List<String> tags;
    /**
     * Null rather than empty once the last entry is removed through findExtra or clearAllExtras.
     */
    private List<FilterVal> extras;
    /**
     * A value may be null after removeLookup empties its list; the map itself becomes null once
     * every value is null.
     */
    private Map<String, List<String>> lookups;
    private String searchCriteria;
    private Boolean skipAgeFilter;
    private Boolean skipCountryFilter;

    // Applies the consumer to the extra matching the filter; removes it when the consumer returns true
    private boolean findExtra(FilterDef filter, FilterValConsumer consumer) {
        if (extras == null || extras.isEmpty()) {
            return false;
        }

        boolean found = false;
        for (Iterator<FilterVal> it = extras.iterator(); it.hasNext(); ) {
            FilterVal filterVal = it.next();
            if (StringUtils.equals(filterVal.id, filter.id)) {
                found = true;

                boolean delete = consumer.apply(filterVal);

                if (delete) {
                    it.remove();
                }

                // Only the first entry with a matching id is handled; any later entry with the
                // same id is left as it is.
                break;
            }
        }

        // Runs whether or not anything was removed, so an empty list is always replaced by null
        // here.
        if (extras.isEmpty()) {
            extras = null;
        }

        // Reports that a match existed, even when the callback deleted it.
        return found;
    }

    public static Filter forMarketMode(MarketMode marketMode) {
        Filter filter = new Filter();
        filter.setMarketMode(marketMode.name());
        return filter;
    }

    public static Filter forOrder(String order) {
        Filter filter = new Filter();
        filter.setOrder(order);
        return filter;
    }

    @Exclude
    public MarketMode getMarketModeAsEnum() {
        return MarketMode.asEnum(marketMode);
    }

    @Exclude
    public SortType getSortTypeAsEnum() {
        return SortType.asEnum(order);
    }

    public void addExtra(FilterDef filter, String code) {
        // The callback returns false, so an existing entry is merged and never deleted. For
        // example, a SELECT entry with [a] becomes [b] after adding b.
        boolean found = findExtra(filter, filterVal -> {
            filterVal.addCode(filter.getFilterTypeAsEnum(), code);
            return false;
        });
        if (!found) {
            if (extras == null) {
                extras = new ArrayList<>();
            }
            // For CATEGORY, CHECK or LOOKUP types, the new entry's code list stays empty because
            // addCode adds nothing for them.
            extras.add(FilterVal.create(filter, code));
        }
    }

    public void addLookup(FilterDef filter) {
        String parentId = filter.getParentId();
        if (lookups == null) {
            lookups = new HashMap<>();
        }
        List<String> lookup = ObjectUtil.firstNonNull(lookups.get(parentId), new ArrayList());
        // There is no duplicate check, so adding the same id twice stores it twice.
        lookup.add(filter.getId());
        lookups.put(parentId, lookup);
    }

    public void clearAllExtras() {
        extras = null;
    }

    public void clearAllLookups() {
        lookups = null;
    }

    public void clearExtras(FilterDef filter) {
        // Returning true drops the whole entry, whatever codes it holds.
        findExtra(filter, filterVal -> true);
    }

    /**
     * Returns false for a null or empty option code. Only the first entry with the filter's id is
     * consulted.
     */
    public boolean contains(FilterDef filter, FilterDef.FilterOption option) {
        if (extras == null || extras.isEmpty() || filter == null || option == null
            || StringUtils.isEmpty(option.getCode())) {
            return false;
        }

        for (FilterVal filterVal : extras) {
            if (StringUtils.equals(filterVal.id, filter.id)) {
                if (filterVal.getCodes() == null || filterVal.getCodes().isEmpty()) {
                    return false;
                } else {
                    return filterVal.getCodes().contains(option.getCode());
                }
            }
        }

        return false;
    }

    public boolean containsLookup(FilterDef filter) {
        if (lookups == null) {
            return false;
        }
        List<String> lookup = lookups.get(filter.getParentId());
        // The null check covers parents whose list removeLookup has set to null.
        return lookup != null && lookup.contains(filter.getId());
    }

    public void removeLookup(FilterDef filter) {
        String parentId = filter.getParentId();
        if (lookups == null) {
            return;
        }

        if (lookups.containsKey(parentId)) {
            List<String> lookup = lookups.get(parentId);
            if (lookup == null || !lookup.contains(filter.getId())) {
                return;
            }
            // Only one occurrence is removed if the id was added more than once.
            lookup.remove(filter.getId());
            if (lookup.isEmpty()) {
                // An emptied list is kept as a null value under its key rather than removing the
                // key.
                lookup = null;
            }
            lookups.put(parentId, lookup);

            // Stops while any parent still has ids left.
            if (!ObjectUtils.allNull(lookups.values().toArray())) {
                return;
            }

        }
        // Also reached when parentId was never a key. Example: {p1:[a]} minus a gives {p1:null},
        // and then lookups becomes null.
        if (ObjectUtils.allNull(lookups.values().toArray())) {
            lookups = null;
        }
    }

    public void rmExtra(FilterDef filter, String code) {
        // The entry is dropped once its codes are null or empty. Example: MULTI_SELECT [a,b] minus
        // a keeps [b]; minus b removes the entry, and extras becomes null if it was the last one.
        findExtra(filter, filterVal -> {
            if (filterVal.codes != null) {
                filterVal.codes.remove(code);
            }
            return filterVal.codes == null || filterVal.codes.isEmpty();
        });
    }

    @FieldNameConstants
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class FilterDef {

        private String id;
        private String parentId;
        private String name;
        private String type;
        private List<FilterOption> options;

        public FilterType getFilterTypeAsEnum() {
            return FilterType.asEnum(type);
        }

        @FieldNameConstants
        @NoArgsConstructor
        @AllArgsConstructor
        @Data
        public static class FilterOption {

            private String code;
            private String name;

        }

        public enum FilterType {
            SELECT, MULTI_SELECT, CATEGORY, CHECK, LOOKUP;

            /**
             * A null or empty type means MULTI_SELECT, and an unknown type means CHECK. Matching
             * ignores case by upper-casing with Locale.US, so "select" gives SELECT and any
             * unmatched text gives CHECK.
             */
            public static FilterType asEnum(String type) {
                if (StringUtils.isEmpty(type)) {
                    return FilterType.MULTI_SELECT;
                }
                try {
                    return FilterType.valueOf(type.toUpperCase(Locale.US));
                } catch (IllegalArgumentException ex) {
                    return FilterType.CHECK;
                }
            }

        }

    }

    @NoArgsConstructor
    @AllArgsConstructor
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    @FieldNameConstants
    public static class FilterVal {

        private String id;
        private List<String> codes;

        static FilterVal create(FilterDef filter, String code) {
            FilterVal filterVal = new FilterVal();
            filterVal.setId(filter.id);
            filterVal.addCode(filter.getFilterTypeAsEnum(), code);
            return filterVal;
        }

        /**
         * SELECT replaces any earlier code and MULTI_SELECT keeps distinct codes. The default
         * branch covers CATEGORY, CHECK and LOOKUP, which still get an empty list but no code.
         */
        void addCode(FilterDef.FilterType type, String code) {
            if (codes == null) {
                codes = new ArrayList<>();
            }
            switch (type) {
                case SELECT:
                    codes.clear();
                    codes.add(code);
                    break;
                case MULTI_SELECT:
                    if (codes.contains(code)) {
                        return;
                    }
                    codes.add(code);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Returning true tells findExtra to remove the entry it was given.
     */
    interface FilterValConsumer {

        boolean apply(FilterVal filterVal);

    }

    public enum KycStatus {
        ACCEPTED_GLOBAL,
        ACCEPTED_EUROPE,
        ACCEPTED_LOCAL,
        REJECTED,
        PENDING
    }

    public enum SortType {
        NONE(""),

        NOVELTY("created_at"),

        RATING("cur_value&nullslast$desc"),

        PRICE_DESC("price_value$desc"),

        PRICE_ASC("price_value$asc");

        /**
         * Matched case-insensitively by asEnum when the stored string is not a constant name.
         */
        public final String order;

        SortType(String order) {
            this.order = order;
        }

        /**
         * Tries the constant name first, then each order value. For example, "novelty" gives
         * NOVELTY, "PRICE_VALUE$ASC" gives PRICE_ASC, and null, empty or unmatched text gives
         * NONE.
         */
        public static SortType asEnum(String order) {
            if (StringUtils.isEmpty(order)) {
                return NONE;
            }

            try {
                return valueOf(order.toUpperCase(Locale.US));
            } catch (Exception e) {
                for (SortType sort : values()) {
                    if (sort.order.equalsIgnoreCase(order)) {
                        return sort;
                    }
                }
                return NONE;
            }
        }

    }

}
