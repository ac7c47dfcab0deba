/*
 * Price picker built on FlavourDialogFragment that offers the main price and up to two alternative
 * prices from a product's scanned price. It returns the chosen Reward as the key. Each row shows
 * only the formatted reward, and every row is enabled.
 */
package co.fenlafen.android.product;

import android.content.Context;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Price;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.util.CurrencyUtils;

import java.util.ArrayList;
import java.util.List;

public class PriceFlavourDialogFragment extends FlavourDialogFragment<PriceFlavourDialogFragment.Item, Reward> {

    /**
     * Rows are added in a fixed order, main then alternative 1 then alternative 2, and null prices
     * are skipped. If all three are null the list is empty and buildMenu dismisses the menu at
     * once. productSpecificInfo and its price are dereferenced, so both must be non-null.
     */
    public static PriceFlavourDialogFragment newInstance(Context context, final int requestCode, final Bounty.Product.ProductSpecificInfo productSpecificInfo, final boolean backButtonVisible) {
        List<Item> items = new ArrayList<>();
        Price scannedPrice = productSpecificInfo.getPrice();
        if (scannedPrice.getMainPrice() != null) {
            items.add(new Item(scannedPrice.getMainPrice()));
        }
        if (scannedPrice.getAltPrice1() != null) {
            items.add(new Item(scannedPrice.getAltPrice1()));
        }
        if (scannedPrice.getAltPrice2() != null) {
            items.add(new Item(scannedPrice.getAltPrice2()));
        }
        String title = context.getString(R.string.lbl_price);
        return initInstance(new PriceFlavourDialogFragment(), requestCode, title, items, backButtonVisible);
    }

    @Override
    protected Class<Item> getItemClass() {
        return Item.class;
    }

    @Override
    protected String getPrimaryText(final Item item) {
        final Context context = getContext();
        // Null when the fragment has no context yet or the reward is missing, which leaves the
        // row's main text empty.
        return item == null || context == null || item.getKey() == null
            ? null
            : CurrencyUtils.formatReward(context, item.getKey());
    }

    @Override
    protected String getSecondaryText(final Item _item) {
        // Returning null makes addFlavourMenu hide the second line.
        return null;
    }

    /**
     * Passes enabled as true, so every price row can be selected.
     */
    public static class Item extends FlavourBaseItem<Reward> {
        public Item(Reward key) {
            super(key, true);
        }
    }
}
