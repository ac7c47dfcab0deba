/*
 * Binds one review Comment to a list row: a star rating when the comment carries reward points,
 * the quoted review text, and a line with the author's display name and the date. The views are
 * looked up once in the constructor and reused on every bind.
 */
package co.fenlafen.android.product;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.util.ViewUtils;

import java.text.DateFormat;
import java.util.Date;

public class ProductReviewHolder extends RecyclerView.ViewHolder {

    private final RatingBar productReviewRating;
    private final TextView productReviewText;
    private final TextView productReviewDetails;

    public ProductReviewHolder(@NonNull View itemView) {
        super(itemView);

        productReviewRating = itemView.findViewById(R.id.product_review_rating);
        productReviewText = itemView.findViewById(R.id.product_review_text);
        productReviewDetails = itemView.findViewById(R.id.product_review_details);
    }

    void setProductReview(Comment comment) {
        // Visibility is set in both branches so that a recycled row does not keep showing a rating
        // from an earlier comment.
        if (comment.getReward() != null && !comment.getReward().getPoints().isEmpty()) {
            productReviewRating.setVisibility(View.VISIBLE);
            // Takes the first value of the points map; when there are several entries, which one
            // comes first depends on the map's iteration order.
            Points points = comment.getReward().getPoints().values().iterator().next();
            productReviewRating.setRating(points.getAmount());
        } else {
            productReviewRating.setVisibility(View.GONE);
        }
        productReviewText.setText(itemView.getContext().getString(R.string.quoted_text_frm, comment.getText()));
        // The date is editedAt when present, otherwise sentAt. It is read as milliseconds and
        // formatted in the default locale's date style.
        String reviewSaidText = itemView.getContext().getString(
                R.string.review_details_frm,
                ViewUtils.getDisplayAuthor(comment).getName(),
                DateFormat.getDateInstance().format(new Date(comment.getEditedAt() != null ? comment.getEditedAt() : comment.getSentAt()))
        );
        productReviewDetails.setText(reviewSaidText);
    }
}
