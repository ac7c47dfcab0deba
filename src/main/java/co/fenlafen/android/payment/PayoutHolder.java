/*
 * Binds one payee candidate into a chat-style row: the user's name and picture, plus a subtitle
 * saying how long ago that user claimed, responded, commented or messaged.
 */
package co.fenlafen.android.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.PayeeCandidate;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.ViewUtils;

class PayoutHolder extends RecyclerView.ViewHolder {
    private final TextView mSubtitleText;
    private final ImageView mUserPicture;

    private final TextView mUserName;

    PayoutHolder(View itemView) {
        super(itemView);

        mUserPicture = itemView.findViewById(R.id.user_picture);
        mUserName = itemView.findViewById(R.id.user_name);
        mSubtitleText = itemView.findViewById(R.id.last_message);
        // The row's date field is hidden because the relative time is shown in the subtitle
        // instead.
        itemView.findViewById(R.id.short_date).setVisibility(View.GONE);
    }

    public void setUser(PayeeCandidate payeeCandidate) {

        ViewUtils.populateUser(payeeCandidate.getUser(), mUserName, mUserPicture);

        // Computed before the switch because every case puts the same relative time into its own
        // format string.
        String relativeTime = DateUtil.getRelativeTimeToNowSmart(
                itemView.getContext(), payeeCandidate.getLastInteractionAt());

        // The action type selects the format string, so a CHAT candidate reads as messaged some
        // time ago; action types without a case leave the subtitle text unchanged.
        switch (payeeCandidate.getActionTypeAsEnum()) {
            case CLAIM:
                mSubtitleText.setText(
                    String.format(
                        itemView.getContext().getString(R.string.payment_claimed_ago),
                        relativeTime));
                break;
            case RESPONSE:
                mSubtitleText.setText(
                    String.format(
                        itemView.getContext().getString(R.string.payment_responded_ago),
                        relativeTime));
                break;
            case COMMENT:
                mSubtitleText.setText(
                    String.format(
                        itemView.getContext().getString(R.string.payment_commented_ago),
                        relativeTime));
                break;
            case CHAT:
                mSubtitleText.setText(
                    String.format(
                        itemView.getContext().getString(R.string.payment_messaged_ago),
                        relativeTime));
                break;
        }
    }
}
