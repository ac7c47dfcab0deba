/*
 * Runs the bounty payment flow for a host activity. onInvoiceBounty shows a progress dialog, asks
 * the bounty service for an invoice, and passes any returned payment summary to the first
 * confirmPayment overload. That overload chooses one of three outcomes: a toast for an empty
 * invoice, a dialog offering to add a card when no payment means exist, or a summary dialog whose
 * OK button calls the second overload with the summary's payment id. The second overload asks the
 * service to pay, then reports either a scheduled payment or a validation failure.
 */
package co.fenlafen.android.bounty;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.PaymentSummary;
import co.fenlafen.android.payment.PaymentActivity;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class BountyPayment {

    private final BaseActivity activity;

    /**
     * The checks run in order. An empty summary wins over missing payment means, so an empty
     * invoice never prompts the user to add a card.
     */
    private void confirmPayment(@NonNull Bounty bounty, PaymentSummary summary) {
        if(summary.isEmpty()) {
            Salute.info(getActivity(), activity.getString(R.string.empty_invoice), Toast.LENGTH_LONG).show();
        } else if(!summary.isPaymentMeansAvailable()) {

            // The positive button opens the add-card screen with -1 as its second argument.
            // Nothing in this flow pays afterwards, so the invoice must be requested again.
            new MaterialDialog.Builder(getActivity())
                .content(R.string.no_payment_method)
                .positiveText(R.string.lbl_add_a_card)
                .onPositive((dialog, action) -> PaymentActivity.startAddCreditCard(activity, -1))
                .negativeText(android.R.string.cancel)
                .build()
                .show();

        } else {
            // This dialog is the only place where the user confirms a payment. Cancel closes it
            // without paying.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.bounty_payment_summary_title)
                    .content(ViewUtils.renderPaymentSummary(getActivity(), summary))
                    .positiveText(android.R.string.ok)
                    .onPositive((dialog, action) -> confirmPayment(bounty, summary.getPaymentId()))
                    .negativeText(android.R.string.cancel)
                    .build()
                    .show();
        }

    }

    /**
     * payBounty's outcome is seen only through whether it throws. A ValidationException skips the
     * scheduled-payment toast and goes to AppUtil.handle instead.
     */
    private void confirmPayment(@NonNull Bounty bounty, String paymentId) {
        try {
            Services.get().getBountyService().payBounty(bounty, paymentId);
            Salute.info(getActivity(), activity.getString(R.string.payment_scheduled), Toast.LENGTH_LONG).show();
        } catch (BaseService.ValidationException e) {
            AppUtil.handle(e);
        }
    }

    /**
     * Request the invoice for selected model.
     *
     * @param bounty bounty
     * @param response response, may be null
     */
    public void onInvoiceBounty(@NonNull Bounty bounty, @Nullable BountyResponse response) {
        // The progress dialog is shown before the asynchronous request. The callback hides it
        // whether or not data arrived.
        getActivity().showProgressDialog();
        Services.get().getBountyService().invoiceBounty(bounty, response, (result) -> {
            getActivity().hideProgressDialog();
            // A result without data ends the flow without showing anything more.
            if (result.hasData()) {
                confirmPayment(bounty, result.getData());
            }
        });
    }
}
