/*
 * Binds one bounty into a compact card row with a checkbox. setBounty stores the bounty and picks
 * the card's alignment and colours. It sets a click that opens the details screen when the context
 * is a ChatActivity, and fills or hides the rebounty header. It then renders the text and calls
 * setBountyState. setBountyState shows the reward badge, coloured by the user's state through
 * setAmount, or hides it when there is no reward. onItemClick toggles the checkbox for the
 * adapter, and the getters expose the views and resources to callers.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.ViewUtils;

import timber.log.Timber;

public class BountyMiniHolder extends RecyclerView.ViewHolder {
    private final View view;
    private Bounty bounty;
    private final Context context;
    private final CardView bountyView;
    protected final ResCache res;
    private final RelativeLayout rebountyPrefix;
    private final TextView prefixText;
    private final TextView prefixKeepingText;
    private final TextView bountyAmountText;
    private final TextView bountyStatusText;
    private final TextView bountyText;
    private final CheckBox checkBox;

    public BountyMiniHolder(View view, ResCache resCache) {
        super(view);

        this.view = view;
        // This context supplies the strings and colours and is checked against ChatActivity in
        // setBounty.
        this.context = view.getContext();
        this.res = resCache;
        bountyView = view.findViewById(R.id.bounty_card_view);
        rebountyPrefix = view.findViewById(R.id.prefix);
        prefixText = view.findViewById(R.id.prefix_text);
        prefixKeepingText = view.findViewById(R.id.prefix_keynote);
        bountyStatusText = view.findViewById(R.id.bounty_status);
        bountyAmountText = view.findViewById(R.id.bounty_amount);
        bountyText = view.findViewById(R.id.bounty_text_content);

        // A tap on the selectable bounty text is forwarded as a click on the card, so text taps
        // act like card taps.
        ViewUtils.listenToSelectableTextViewClicks(bountyText, v ->
                bountyView.callOnClick());

        checkBox = view.findViewById(R.id.send_bounty_item_checkbox);
    }

    /**
     * Maps the user's state to badge colours. For example, IN_RECEIVED gives a white background
     * with green text, and OUT_REJECTED gives a black background with orange text. The closed,
     * unknown and none states share a red background.
     */
    private void setAmount(TextView amountView, BountyUserState userState, String amount) {
        amountView.setText(amount);
        int bgColor;
        switch (userState) {
            case IN_ACTIVE:
            case IN_WIP:
            case IN_REBOUNTIED:
            case OUT_POSTED:
                bgColor = res.mEdgeGreenColor;
                amountView.setTextColor(res.mColorWhite);
                break;
            case OUT_DRAFT:
            case OUT_RETRACTED:
            case OUT_EXPIRED:
            case OUT_ARCHIVED:
            case IN_EXPIRED:
            case OUT_ACTIVE:
            case OUT_SCHEDULED:
            case IN_PAUSED:
            case OUT_PAUSED:
                bgColor = res.mColorBlack25;
                amountView.setTextColor(res.mColorWhite);
                break;
            case IN_RECEIVED:
                bgColor = res.mColorWhite;
                amountView.setTextColor(res.mEdgeGreenColor);
                break;
            case OUT_REJECTED:
                bgColor = res.mColorBlack;
                amountView.setTextColor(res.mColorEdgeOrange);
                break;
            case IN_CLOSED:
            case OUT_CLOSED:
            case UNKNOWN:
            case NONE:
                bgColor = res.mColorEdgeRed;
                amountView.setTextColor(res.mColorWhite);
                break;
            // Only enum constants not listed above reach this branch. The text has already been
            // set, but the return skips setBackgroundColor, so the background and text colour keep
            // the values from the previous bind.
            default:
                Timber.w("Unknown state: %s", userState);
                return;
        }
        amountView.setBackgroundColor(bgColor);
    }

    private void setBountyState() {
        BountyUserState userState = BountyUserState.fromBounty(bounty);
        // A null or empty reward hides the badge instead of showing a blank one.
        if (bounty.getReward() != null && !bounty.getReward().isEmpty()) {
            String reward = CurrencyUtils.formatReward(context, bounty.getReward());
            setAmount(bountyAmountText, userState, reward);
            bountyAmountText.setVisibility(View.VISIBLE);
        } else {
            bountyAmountText.setVisibility(View.GONE);
        }
        // The status text is hidden on every bind in this compact row.
        bountyStatusText.setVisibility(View.GONE);
    }

    public Bounty getBounty() {
        return bounty;
    }

    public TextView getBountyAmountText() {
        return bountyAmountText;
    }

    public TextView getBountyStatusText() {
        return bountyStatusText;
    }

    public TextView getBountyText() {
        return bountyText;
    }

    public CardView getBountyView() {
        return bountyView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public Context getContext() {
        return context;
    }

    public TextView getPrefixKeepingText() {
        return prefixKeepingText;
    }

    public TextView getPrefixText() {
        return prefixText;
    }

    public RelativeLayout getRebountyPrefix() {
        return rebountyPrefix;
    }

    public ResCache getRes() {
        return res;
    }

    public View getView() {
        return view;
    }

    /**
     * Flips the checkbox and returns the new state, which the adapter stores for this position.
     */
    public boolean onItemClick() {
        checkBox.setChecked(!checkBox.isChecked());
        return checkBox.isChecked();
    }

    /**
     * alignRight picks the side of the card and its palette: a dark grey card with white text on
     * the right, or a white card with dark text on the left.
     */
    public void setBounty(@NonNull Bounty bounty, boolean alignRight) {
        this.bounty = bounty;
        if (alignRight) {
            ((RelativeLayout.LayoutParams) bountyView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bountyView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.edge_dark_grey));
            bountyText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        } else {
            ((RelativeLayout.LayoutParams) bountyView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bountyView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_white));
            bountyText.setTextColor(ContextCompat.getColor(context, R.color.edge_chat_msg_dark));
        }
        // A holder's context never changes, so either every bind sets this click or none does.
        // Outside a chat, card clicks are left to whatever the caller has set.
        if (context instanceof ChatActivity) {
            bountyView.setOnClickListener(v ->
                    BountyDetailsActivity.startActivity(context, bounty, DisplayContext.builder().
                            location(DisplayLocation.CHAT).build()));
        }

        // The prefix is made visible for rebounties and hidden otherwise, so a recycled holder
        // does not show a stale header.
        if (this.bounty.isRebounty()) {
            rebountyPrefix.setVisibility(View.VISIBLE);
            String parentBountyUser = ViewUtils.getParentBountyDisplayAuthor(bounty).getName();
            // The header text is the rebounty_from format string filled in with the display name
            // of the parent bounty's author.
            prefixText.setText(String.format(context.getString(R.string.rebounty_from), parentBountyUser));
            String keptReward = CurrencyUtils.formatReward(context, bounty.getKeptReward());
            // The kept reward is formatted as currency and then inserted into an HTML string,
            // which is rendered as styled text.
            prefixKeepingText.setText(ViewUtils.fromHtml(context.getString(R.string.rebounty_keeping_amount, keptReward)));
        } else {
            rebountyPrefix.setVisibility(View.GONE);
        }
        ViewUtils.setRichViewText(bountyText, bounty, false);
        // This runs last, after this.bounty is set, because setBountyState reads the stored field.
        setBountyState();
    }
}
