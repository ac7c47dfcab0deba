/*
 * Binds a list of cart products to recycler rows, each showing the product's image and its name
 * with quantity. Rows are inflated from item_order_product and filled by the view holder's bind.
 * The list is kept by reference, not copied, so changes made to it later show only after the owner
 * notifies the adapter.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.ShoppingCart;

import com.bumptech.glide.Glide;

import java.util.List;

public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.OrderProductViewHolder> {
    private final List<ShoppingCart.ProductInfo> products;

    public OrderProductAdapter(List<ShoppingCart.ProductInfo> products) {
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OrderProductViewHolder holder, int position) {
        holder.bind(products.get(position));
    }

    @NonNull
    @Override
    public OrderProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product, parent, false);
        return new OrderProductViewHolder(itemView);
    }

    static class OrderProductViewHolder extends RecyclerView.ViewHolder {
        private final ImageView productImageView;
        private final TextView productNameTextView;

        public OrderProductViewHolder(@NonNull View itemView) {
            super(itemView);
            productImageView = itemView.findViewById(R.id.orderProductImage);
            productNameTextView = itemView.findViewById(R.id.productNameTextView);
        }

        public void bind(ShoppingCart.ProductInfo item) {
            // Glide ties the load to the image view, so a recycled row gets its new image in place
            // of the previous product's request.
            Glide.with(productImageView)
                .load(item.getImageUrl())
                .into(productImageView);
            // The x_frm string is formatted with the name and the quantity as its two arguments.
            productNameTextView.setText(productImageView.getContext().getString(R.string.x_frm,
                item.getName(), item.getQuantity()));
        }
    }
}
