/*
 * Binds one ordered product into a list row, showing its picture, name, description, optional
 * flavour text and formatted price. The constructor looks up the child views once, and setProduct
 * fills them for whatever product the row currently shows. A tap on the row opens the product's
 * bounty details screen. A tap on the more-menu icon goes to a listener that the adapter supplies.
 */
package co.fenlafen.android.shop;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.ViewUtils;

public class OrderProductHolder extends RecyclerView.ViewHolder {
    private final ImageView picture;
    private final TextView title;
    private final TextView description;
    private final TextView flavour;
    private final TextView price;
    private final ImageView moreMenu;

    OrderProductHolder(View itemView) {
        super(itemView);

        picture = itemView.findViewById(R.id.product_item_picture);
        title = itemView.findViewById(R.id.product_item_title);
        moreMenu = itemView.findViewById(R.id.product_more_menu);
        description = itemView.findViewById(R.id.product_description);
        flavour = itemView.findViewById(R.id.product_flavour);
        price = itemView.findViewById(R.id.product_price);
    }

    /**
     * Both click listeners are replaced on every bind, so a recycled row never keeps the handlers
     * of the product it showed before.
     */
    public void setProduct(ShoppingCart.ProductInfo productInfo,
                           View.OnClickListener onClickListener) {
        ViewUtils.loadImage(picture, productInfo.getImageUrl(), R.drawable.loadimg_placeholder,
                null, false);
        title.setText(productInfo.getName());
        description.setText(productInfo.getDescription());

        String flavourText = BountyUtils.getFlavourInfo(productInfo);
        // The flavour row is hidden when the text is null or empty. It is set visible again in the
        // other branch because a recycled row may still be hidden from an earlier product.
        if (TextUtils.isEmpty(flavourText)) {
            flavour.setVisibility(View.GONE);
        } else {
            flavour.setVisibility(View.VISIBLE);
            flavour.setText(flavourText);
        }

        price.setText(CurrencyUtils.formatReward(itemView.getContext(), productInfo.getPrice()));
        itemView.setOnClickListener((v) -> {
            // Only the product's bounty id is known here. The stub bounty is therefore flagged
            // incomplete before it is handed to the details screen, tagged with the ORDER_PRODUCT
            // location.
            Bounty bounty = new Bounty();
            bounty.setId(productInfo.getBountyId());
            bounty.setIncomplete(true);
            BountyDetailsActivity.startActivity(itemView.getContext(), bounty,
                    DisplayContext.builder().location(DisplayLocation.ORDER_PRODUCT).build());
        });

        moreMenu.setOnClickListener(onClickListener);
    }
}
