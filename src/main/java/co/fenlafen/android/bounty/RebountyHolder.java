/*
 * Fills the preview card on the rebounty screen: the description cut to two lines, the signed-in
 * user's name and picture, a single draft badge and the reward amount. RebountyActivity builds it
 * once over the card's view, calls bindBounty when it receives a bounty and calls
 * updateRebountyAmount whenever the split changes.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.MediaView;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.flexbox.FlexboxLayout;

public class RebountyHolder {
    private static final int DESCRIPTION_MAX_LINES = 2;

    final ImageView userPicture;
    final MediaView rewardIcon;
    final TextView userName, description;
    final LinearLayout amountDetailsContainer;
    final FlexboxLayout badgesLayout;

    final View itemView;
    final ResCache res;
    final Context mContext;

    RebountyHolder(Context context, ResCache resCache, View itemView, ViewGroup root) {
        mContext = context;
        res = resCache;
        this.itemView = itemView;

        userPicture = itemView.findViewById(R.id.user_picture);
        userName = itemView.findViewById(R.id.user_name);

        description = itemView.findViewById(R.id.description);
        description.setMaxLines(DESCRIPTION_MAX_LINES);

        amountDetailsContainer = itemView.findViewById(R.id.amount_details_container);
        badgesLayout = itemView.findViewById(R.id.badges_layout);
        rewardIcon = itemView.findViewById(R.id.reward_icon);
    }

    /**
     * Shows the current user from the user service rather than the original author, and clears the
     * badges before drawing the one DRAFT label, so repeated binds never stack labels.
     */
    public void bindBounty(Bounty bounty) {
        ViewUtils.setRichViewText(description, bounty, true);
        ViewUtils.populateUser(Services.get().getUserService().getMyUser(), userName, userPicture);

        // draw status labels
        badgesLayout.removeAllViews();
        BountyUserState state = BountyUserState.OUT_DRAFT;
        BountyUtils.drawStatusLabel(badgesLayout, state, "DRAFT", res);
    }

    /**
     * Rebuilds the amount view on every call. The container is emptied first and stays empty when
     * CurrencyUtils.isEmptyReward rejects the text; otherwise it gets one bold text in the draft
     * reward colour.
     */
    public void updateRebountyAmount(String text) {
        amountDetailsContainer.removeAllViews();
        if (CurrencyUtils.isEmptyReward(text)) {
            return;
        }

        TextView amountTextView = new TextView(mContext);
        amountTextView.setTextAppearance(mContext, R.style.BountyAmount);
        amountTextView.setTypeface(Typeface.DEFAULT_BOLD);
        amountTextView.setText(text);
        amountTextView.setTextColor(res.getRewardColorByBountyState(BountyUserState.OUT_DRAFT));

        amountDetailsContainer.addView(amountTextView);
    }
}
