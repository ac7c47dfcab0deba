/*
 * A callback handed to the promotion tagging service call that holds the dialog's label, action
 * button, dialog, discount, coupon code and deal bounty from when it was built. When the service
 * delivers its answer, it passes the answer and those values to the fragment's static
 * onDealBountyResult, so the fragment can update the views once tagging finishes.
 */
package co.fenlafen.android.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.BaseService;

public final class PromotionTagConsumer implements BaseService.Consumer {

    public final RewardDetailsDialogFragment fragment;
    public final TextView label;
    public final View actionButton;
    public final Dialog dialog;
    public final float discount;
    public final String couponCode;
    public final Bounty bounty;


    public PromotionTagConsumer(RewardDetailsDialogFragment fragment, TextView label, View actionButton, Dialog dialog, float discount, String couponCode, Bounty bounty) {
        this.fragment = fragment;
        this.label = label;
        this.actionButton = actionButton;
        this.dialog = dialog;
        this.discount = discount;
        this.couponCode = couponCode;
        this.bounty = bounty;
    }

    @Override
    public final void accept(Object result) {
        // The raw Consumer interface hands over a plain Object, so the cast assumes the service
        // always delivers a BaseService.Result; any other type would throw ClassCastException
        // here.
        RewardDetailsDialogFragment.onDealBountyResult(this.fragment, this.label, this.actionButton, this.dialog, this.discount, this.couponCode, this.bounty, (BaseService.Result) result);
    }
}
