/*
 * Product-option picker built on FlavourDialogFragment. Each item has a String key, a name shown
 * as the main line, a price formatted as the second line, and its own enabled flag. Callers build
 * the item list; choosing an enabled row returns its key.
 */
package co.fenlafen.android.product;

import android.content.Context;

import co.fenlafen.android.model.Price;
import co.fenlafen.android.util.CurrencyUtils;

import java.util.List;

import lombok.Getter;

public class ProductFlavourDialogFragment extends FlavourDialogFragment<ProductFlavourDialogFragment.Item, String> {

    public static ProductFlavourDialogFragment newInstance(final int requestCode, final String title, final List<Item> items, final boolean backButtonVisible) {
        return initInstance(new ProductFlavourDialogFragment(), requestCode, title, items, backButtonVisible);
    }

    @Override
    protected Class<Item> getItemClass() {
        return Item.class;
    }

    @Override
    protected String getPrimaryText(final Item item) {
        return item.getName();
    }

    @Override
    protected String getSecondaryText(final Item item) {
        final Context context = getContext();
        // Null when there is no context or no price, which hides the second line.
        return item == null || context == null || item.getPrice() == null
                ? null
                : CurrencyUtils.formatPrice(context, item.getPrice());
    }

    public static class Item extends FlavourBaseItem<String> {
        @Getter private final String name;
        @Getter private final Price price;
        /**
         * Passing enabled as false dims the row and makes it unclickable in the menu.
         */
        public Item(final String key, final String name, final Price price, final boolean enabled) {
            super(key, enabled);
            this.name = name;
            this.price = price;
        }
    }
}
