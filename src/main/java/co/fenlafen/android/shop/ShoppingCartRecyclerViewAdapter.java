/*
 * Binds the cart items from a Firebase query into CartItemHolder rows. Every holder gets the same
 * quantity listener, so quantity changes in any row go back to the adapter's owner.
 */
package co.fenlafen.android.shop;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.ui.BaseRecyclerAdapter;

import com.google.firebase.database.Query;

public class ShoppingCartRecyclerViewAdapter extends BaseRecyclerAdapter<ShoppingCart.ProductInfo, CartItemHolder> {

    @NonNull
    private final QuantityChangeListener quantityChangeListener;

    public ShoppingCartRecyclerViewAdapter(Query query, LifecycleOwner lifecycleOwner, @NonNull QuantityChangeListener quantityChangeListener) {
        super(ShoppingCart.ProductInfo.class, CartItemHolder.class, query, lifecycleOwner);
        this.quantityChangeListener = quantityChangeListener;
    }

    @NonNull
    @Override
    public CartItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CartItemHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.cart_item_layout, parent, false));
    }

    @Override
    protected void populateViewHolder(CartItemHolder vh, final ShoppingCart.ProductInfo cartItem, int position) {
        // The holder is re-bound on each call, so the item and listener must be set again every
        // time a recycled row shows new data.
        vh.setCartItem(cartItem, quantityChangeListener);
    }
    
    /**
     * Gets the cart item together with the new quantity the user chose for it.
     */
    public interface QuantityChangeListener {

        void onQuantityChange(ShoppingCart.ProductInfo cartItem, int newQuantity);

    }

}
