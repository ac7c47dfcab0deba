/*
 * Holds the views of one endorsement card and fills them from a Comment: the author's name, avatar
 * and reputation, the comment text, and a star rating taken from the comment's reward.
 */
package co.fenlafen.android.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Comment;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.ViewUtils;

class EndorsementHolder extends RecyclerView.ViewHolder {

    private final TextView userName;
    private final ImageView userAvatar;
    private final TextView userReputation;
    private final TextView description;
    private final RatingBar ratingBar;

    public EndorsementHolder(final View view) {
        super(view);
        userName = view.findViewById(R.id.endorsement_user_name);
        userAvatar = view.findViewById(R.id.endorsement_user_picture);
        userReputation = view.findViewById(R.id.endorsement_user_reputation);
        description = view.findViewById(R.id.endorsement_comment);
        ratingBar = view.findViewById(R.id.endorsement_rating);
    }

    public TextView getDescription() {
        return description;
    }

    public RatingBar getRatingBar() {
        return ratingBar;
    }

    public ImageView getUserAvatar() {
        return userAvatar;
    }

    public TextView getUserName() {
        return userName;
    }

    public TextView getUserReputation() {
        return userReputation;
    }

    /**
     * The author is taken from getDisplayAuthor(false) and drawn into the three user views by
     * ViewUtils.populateUser.
     */
    void setComment(final Comment comment) {
        ViewUtils.populateUser(itemView.getContext(),
                comment.getDisplayAuthor(false),
                userName,
                userAvatar,
                userReputation);
        ViewUtils.populateOrHide(description, comment.getText());
        // The rating is the reward's RATING points amount. Zero or less hides the bar, and an
        // amount of 4 shows the bar with rating 4.
        final int rating = PointsUtils.getPointsAmount(comment.getReward(), PointCurrency.RATING);
        ratingBar.setVisibility(rating <= 0 ? View.GONE : View.VISIBLE);
        ratingBar.setRating(rating);
    }
}
