/*
 * Shows Comment records from a Firebase Realtime Database query as review rows. The query and
 * lifecycle owner are passed to BaseRecyclerAdapter, and this class only creates and binds the row
 * holders.
 */
package co.fenlafen.android.product;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.ui.BaseRecyclerAdapter;

import com.google.firebase.database.Query;

public class ProductReviewsAdapter extends BaseRecyclerAdapter<Comment, ProductReviewHolder> {

    public ProductReviewsAdapter(final Query baseQuery, final LifecycleOwner lifecycleOwner) {
        super(Comment.class, ProductReviewHolder.class, baseQuery, lifecycleOwner);
    }

    @NonNull @Override
    public ProductReviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds item views to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_review_item, parent, false);
        return new ProductReviewHolder(view);
    }

    @Override
    protected void populateViewHolder(ProductReviewHolder viewHolder, Comment model, int position) {
        // setProductReview rewrites all three views in the row, so a recycled holder keeps none of
        // its earlier content.
        viewHolder.setProductReview(model);
    }
}
