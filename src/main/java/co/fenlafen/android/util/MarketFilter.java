/*
 * Holds one process-wide market filter, built from a merchant and/or a product, and turns it into
 * a Filter for a given market mode. init stores the data, cleanup clears it, and getFilter prefers
 * it over the caller's own filter.
 */
package co.fenlafen.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.User;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

public enum MarketFilter {
    INSTANCE;

    public FilterData filterData;

    public void cleanup() {
        filterData = null;
    }

    public Filter getFilter(@Nullable Filter mine, BaseSettings.MarketMode marketMode) {
        // toFilter always returns an object, so once filterData is set the caller's filter is
        // passed over, even when merchant and product are both null and isEmpty reports true.
        return ObjectUtil.firstNonNull(filterData == null ? null : filterData.toFilter(marketMode), mine);
    }

    public void init(@NonNull FilterData f) {
        this.filterData = f;
    }

    public boolean isEmpty() {
        return filterData == null || (filterData.merchant == null && filterData.product == null);
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @Builder
    public static class FilterData {
        private final User merchant;
        private final Bounty product;

        public Filter toFilter(BaseSettings.MarketMode marketMode) {
            Filter toFilter = new Filter();
            toFilter.setMerchantId(merchant == null ? null : merchant.getId());
            toFilter.setProductId(product != null ? product.getId() : null);
            toFilter.setMarketMode(marketMode.name());
            return toFilter;
        }
    }
}
