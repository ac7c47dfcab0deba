/*
 * Lists the sort orders offered for bounties, each pairing a bounty sort key with a string
 * resource for its label.
 */
package co.fenlafen.android.model;

import android.content.res.Resources;

import androidx.annotation.StringRes;

import co.fenlafen.android.R;

import java.util.ArrayList;
import java.util.List;

public enum SortOrder {
    SORT_ORDER_RECENT(Bounty.SortKey.SORT_ORDER_BY_TYPE_RECENT, R.string.recent),
    SORT_ORDER_POPULAR(Bounty.SortKey.SORT_ORDER_BY_TYPE_POPULAR, R.string.popular),
    SORT_ORDER_DISCUSSED(Bounty.SortKey.SORT_ORDER_BY_TYPE_DISCUSSED, R.string.discussed);


    public final Bounty.SortKey sortKey;

    public final int mTextResId;

    SortOrder(Bounty.SortKey sortKey, @StringRes int textResId) {
        this.sortKey = sortKey;
        this.mTextResId = textResId;
    }

    /**
     * Labels come out in declaration order, so position i matches values()[i]; for example,
     * position 1 is the popular label, which lets a chosen index map back to a SortOrder.
     */
    public static List<String> getSortOptions(Resources res) {
        List<String> sortOptions = new ArrayList<>(SortOrder.values().length);
        for (SortOrder sortOrder : SortOrder.values()) {
            sortOptions.add(res.getString(sortOrder.mTextResId));
        }
        return sortOptions;
    }
}
