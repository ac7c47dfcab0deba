/*
 * Binds one shopping cart product into a list row: image, name, expandable description, optional
 * flavour line, formatted price, fast-delivery icon, and a quantity label with a spinner. The
 * constructor looks up the child views once. setCartItem fills them on each bind and attaches a
 * spinner listener that updates the label and reports the new quantity to the adapter's listener.
 */
package co.fenlafen.android.shop;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.ui.EllipsizingTextView;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.ViewUtils;

public class CartItemHolder extends RecyclerView.ViewHolder {
    private static final int DESCRIPTION_MAX_CHARS = 140;
    /**
     * Each option's position equals the number it shows, so a selected position can be used
     * directly as the quantity from 0 to 3.
     */
    private final String[] QUANTITY_OPTIONS = new String[]{"0", "1", "2", "3"};

    private final TextView title;
    private final TextView xQuantity;
    private final EllipsizingTextView description;
    private final TextView optInfo;
    private final TextView price;
    private final View deliveryIcon;
    private final ImageView picture;
    private final AppCompatSpinner quantitySpinner;

    CartItemHolder(View view) {
        super(view);
        this.picture = view.findViewById(R.id.cart_item_picture);
        this.title = view.findViewById(R.id.cart_item_title);
        this.xQuantity = view.findViewById(R.id.cart_item_quantity);
        this.description = view.findViewById(R.id.cart_item_description);
        this.optInfo = view.findViewById(R.id.cart_item_opt_info);
        this.price = view.findViewById(R.id.cart_item_price);
        this.deliveryIcon = view.findViewById(R.id.cart_item_delivery_icon);
        this.quantitySpinner = view.findViewById(R.id.cart_item_qty_spinner);
    }

    /**
     * Runs on every bind, so it sets a new spinner adapter and listener each time. A recycled row
     * therefore never reports changes against the product it showed before.
     */
    void setCartItem(final ShoppingCart.ProductInfo productInfo, @NonNull final ShoppingCartRecyclerViewAdapter.QuantityChangeListener listener) {
        ViewUtils.loadImage(picture, productInfo.getImageUrl(), R.drawable.loadimg_placeholder, null, false);
        title.setText(productInfo.getName());
        description.setText(productInfo.getDescription());
        ViewUtils.setupExpandableTextView(description, DESCRIPTION_MAX_CHARS);
        String mainFlavor = BountyUtils.getFlavourInfo(productInfo);
        // TextUtils.isEmpty treats null and "" alike, so either hides the flavour line instead of
        // leaving a blank gap.
        if (TextUtils.isEmpty(mainFlavor)) {
            optInfo.setVisibility(View.GONE);
        } else {
            optInfo.setVisibility(View.VISIBLE);
            optInfo.setText(mainFlavor);
        }
        price.setText(CurrencyUtils.formatReward(itemView.getContext(), productInfo.getPrice()));
        deliveryIcon.setVisibility(productInfo.isFastDelivery() ? View.VISIBLE : View.GONE);
        // A null quantity shows as 1, and a negative one shows as positive, so -2 becomes x2.
        final int quantity = Math.abs(productInfo.getQuantity() != null ? productInfo.getQuantity() : 1);
        xQuantity.setText(itemView.getContext().getString(R.string.lbl_x_frm, quantity));
        ArrayAdapter<String> quantityAdapter = new ArrayAdapter<>(itemView.getContext(), R.layout.quantity_spinner_item, QUANTITY_OPTIONS);
        quantitySpinner.setAdapter(quantityAdapter);
//        on below line we are setting our selection to spinner.
        final int initialPosition = Math.min(quantity, QUANTITY_OPTIONS.length - 1);
        // Quantities above the last option are clamped. For example, 5 selects position 3 (showing
        // "3") while the label still reads x5.
        quantitySpinner.setSelection(initialPosition);
//        on below line we are adding on item selected listener for our spinner widget.
        quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int id, long l) {
                // The spinner also fires this callback for the selection set during binding.
                // Comparing the position with the initially selected position keeps that
                // callback from reporting a change.
                if (id != initialPosition) {

                    // The position is the chosen quantity. Choosing "0" shows x0 and reports zero
                    // to the listener with this row's product.
                    xQuantity.setText(itemView.getContext().getString(R.string.lbl_x_frm, id));
                    listener.onQuantityChange(productInfo, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
}
