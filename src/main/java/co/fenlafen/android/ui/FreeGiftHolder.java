package co.fenlafen.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.ViewUtils;

/**
 * Row of one free gift of a promotion (R.layout.free_gift_list_item): the product's picture and
 * name; tapping the row picks the gift.
 */
public class FreeGiftHolder extends RecyclerView.ViewHolder {

    private final ImageView mImage;
    private final TextView mName;

    public FreeGiftHolder(@NonNull View itemView) {
        super(itemView);
        mImage = itemView.findViewById(R.id.free_gift_image);
        mName = itemView.findViewById(R.id.free_gift_name);
    }

    /**
     * A bounty without a product shows the placeholder picture and no name.
     */
    public void setProduct(@NonNull Bounty bounty, @Nullable ItemSelectionListener<Bounty> listener) {
        Bounty.Product product = bounty.getProduct();
        // Runs even when there is no product, so every bind sets the picture and a reused row
        // never keeps the previous gift's image.
        ViewUtils.loadImage(mImage, product != null ? product.getImageUrl() : null,
                R.drawable.loadimg_placeholder, null, false, true);
        // A null name clears the text left by the gift this row showed before.
        mName.setText(product != null ? product.getName() : null);
        // Set or cleared on every bind, so a reused row never picks the bounty it was bound to
        // earlier.
        itemView.setOnClickListener(listener != null ? v -> listener.onItemSelected(bounty) : null);
    }
}
