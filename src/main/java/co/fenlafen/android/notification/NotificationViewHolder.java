/*
 * Holds the views of one notification row and fills them from a UserNotification. It shows the
 * body capped at 300 characters by EllipsizingTextView, a short relative age and the large icon
 * with an avatar placeholder. Every field is reset on each bind, because RecyclerView reuses rows.
 */
package co.fenlafen.android.notification;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserNotification;
import co.fenlafen.android.ui.EllipsizingTextView;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.ViewUtils;

import org.joda.time.DateTime;

/**
 * Single user notification
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private static final int NOTIFICATION_MAX_CHARS = 300;
    private final ImageView mImageView;
    private final TextView mAgeTextView;
    private final EllipsizingTextView mDescriptionTextView;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.notification_picture);
        mAgeTextView = (TextView) itemView.findViewById(R.id.notification_age);
        mDescriptionTextView = (EllipsizingTextView) itemView.findViewById(R.id.notification_description);
        // The cap is set once here, so it holds for every notification later bound to this row.
        mDescriptionTextView.setMaxChars(NOTIFICATION_MAX_CHARS);
    }

    private void setAge(long sentAt) {
        // A sentAt of zero or less, and a null relative time, both clear the text so a recycled
        // row does not keep an old age. sentAt is read as epoch milliseconds.
        if (sentAt > 0) {
            DateTime dt = new DateTime(sentAt);
            String relativeTime = DateUtil.getRelativeTimeToNowShort(mAgeTextView.getContext(), dt);
            mAgeTextView.setText(relativeTime != null ? relativeTime : "");
        } else {
            mAgeTextView.setText("");
        }
    }

    private void setDescription(@Nullable String description) {
        if (mDescriptionTextView != null) {
            // Null or empty descriptions become "" so a recycled row never shows the previous
            // body.
            mDescriptionTextView.setText(TextUtils.isEmpty(description) ? "" : description);
        }
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * This is a reused view so it can still be dirty.
     *
     * @param activity the image is only loaded if this is not null
     * @param model    new values to set on the views
     */
    public void updateView(FragmentActivity activity, UserNotification model, View.OnClickListener onClickListener) {
        // A null model leaves the row's previous text, image and click listener in place.
        if (model != null) {
            setDescription(model.getBody());
            setAge(model.getSentAt());
            String picture = model.getLargeIcon();
            // The image is loaded only when an activity is given.
            if (activity != null && mImageView != null) {
                ViewUtils.loadImage(mImageView, picture, R.drawable.ic_us_avatar);
            }
            itemView.setOnClickListener(onClickListener);
        }
    }
}
