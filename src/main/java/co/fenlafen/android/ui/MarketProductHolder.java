/*
 * Binds one product to a recycled list row. The constructor looks up the row's child views once.
 * Each call to setProduct then fills them from the product's top-level variant, using the display
 * location to pick the old and new prices. It also shows or hides the discount badge, the delivery
 * marker and the listing ribbon. The same display context goes with the product to the details
 * screen when the row is tapped.
 */
package co.fenlafen.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.Price;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.ShopUtils;
import co.fenlafen.android.util.ViewUtils;

import timber.log.Timber;

public class MarketProductHolder extends RecyclerView.ViewHolder {

    private final ImageView shopItemImage;

    private final TextView shopItemPercentOff;
    private final TextView shopItemTimer;

    private final TextView shopItemDescription;

    private final ImageView shopItemPriceIcon;
    private final TextView shopItemPrice;
    private final TextView shopItemAdIndicator;
    
    private final View shopItemDelivery;

    private final TextView shopItemRibbon;

    /**
     * Its location decides which prices are read and whether the ribbon may appear, and it is
     * passed on unchanged when the row is tapped.
     */
    private final DisplayContext displayContext;

    /**
     * Looks up each child view a single time so that rebinding a recycled holder needs no further
     * lookups.
     */
    public MarketProductHolder(View view, DisplayContext displayContext) {
        super(view);
        shopItemImage = view.findViewById(R.id.item_shop_image);
        shopItemPercentOff = view.findViewById(R.id.item_shop_percent_off);
        shopItemTimer = view.findViewById(R.id.item_shop_timer);
        shopItemDescription = view.findViewById(R.id.item_shop_description);
        shopItemPriceIcon = view.findViewById(R.id.item_shop_price_icon);
        shopItemPrice = view.findViewById(R.id.item_shop_price);
        shopItemAdIndicator = view.findViewById(R.id.item_shop_ad_indicator);
        shopItemDelivery = view.findViewById(R.id.item_shop_delivery);
        shopItemRibbon = view.findViewById(R.id.item_shop_listed_marker);
        this.displayContext = displayContext;
    }

    /**
     * Every view it touches is given an explicit state on each call, so a recycled row keeps
     * nothing from the product it showed before.
     */
    public void setProduct(@NonNull Bounty product) {
        ViewUtils.loadImage(shopItemImage,
                product.getProduct().getImageUrl(),
                R.drawable.loadimg_placeholder, null,
                false, true);
        shopItemDescription.setText(product.getProduct().getName());
        shopItemDescription.setSelected(true);

        // Both prices come from the top-level variant only, read for the current display location.
        Bounty.Product.ProductSpecificInfo productSpecificInfo = product.getProduct().getTopLevelVariant();
        final Price oldPrice = ShopUtils.getOldPrice(productSpecificInfo, displayContext.getLocation());
        final Price newPrice = ShopUtils.getNewPrice(productSpecificInfo, displayContext.getLocation());
        shopItemPrice.setSelected(true);
        ShopUtils.populateOldAndNewPrice(shopItemPrice,
                oldPrice,
                newPrice,
                R.color.comment_color, R.color.color_black, false);

        // Starting at zero means a mixed-currency failure falls through to hiding the badge: an
        // old price and a new price in different currencies are logged, and no discount is shown.
        int percentOff = 0;
        try {
            percentOff = Price.discountPercent(oldPrice, newPrice);
        } catch (Money.MixedCurrenciesException e) {
            Timber.i("failed to calculate discountPercent [msrp: %s] [price: %s]",
                    CurrencyUtils.formatPrice(itemView.getContext(), oldPrice),
                    CurrencyUtils.formatPrice(itemView.getContext(), newPrice));
        }
        // A zero or negative discount hides the badge. A positive one, such as 25, is formatted
        // through the discount string.
        if (percentOff <= 0) {
            shopItemPercentOff.setVisibility(View.GONE);
        } else {
            shopItemPercentOff.setVisibility(View.VISIBLE);
            shopItemPercentOff.setText(itemView.getContext()
                    .getString(R.string.discount_frm, percentOff));
            shopItemPercentOff.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_black_70op));
        }
        // The timer, ad indicator and price icon are always hidden in this row, while fast
        // delivery is toggled for each product.
        shopItemTimer.setVisibility(View.GONE);
        shopItemDelivery.setVisibility(product.getProduct().isFastDelivery() ? View.VISIBLE : View.GONE);
        shopItemAdIndicator.setVisibility(View.GONE);
        shopItemPriceIcon.setVisibility(View.GONE);


        // The ribbon can only appear in the two market locations. Listed is tested before
        // delisted, so a product flagged both ways shows the listed ribbon.
        boolean isMarketLocation = displayContext.getLocation() == DisplayLocation.SUPPLY_MARKET || displayContext.getLocation() == DisplayLocation.COMPANY_PRODUCTS;
        if (isMarketLocation && product.isPrivatelyListed()) {
            shopItemRibbon.setVisibility(View.VISIBLE);
            shopItemRibbon.setText(R.string.lbl_listed);
            shopItemRibbon.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.edge_orange));
        } else if (isMarketLocation && product.isPrivatelyDelisted()) {
            shopItemRibbon.setVisibility(View.VISIBLE);
            shopItemRibbon.setText(R.string.lbl_delisted);
            shopItemRibbon.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_black));
        } else {
            // Hiding the ribbon here clears one left over from a previously bound product.
            shopItemRibbon.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a tap opens details for the product bound
        // last.
        itemView.setOnClickListener(view -> BountyDetailsActivity.startActivity(itemView.getContext(), product, displayContext));
    }
}
