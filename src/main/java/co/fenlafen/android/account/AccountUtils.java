/*
 * Static helpers for the cashout flow. cashout runs its checks in a fixed order: the fragment and
 * activity are present, user data is available, the cashable balance reaches the remote-config
 * minimum, and the user's email is valid. After those checks it shows an amount dialog with a
 * breakdown of the balances and the fee. Confirming the dialog calls sendMoney, which asks the
 * user service for the cashout and shows a confirmation. handleIntentExtras starts the same flow,
 * after a short delay, when the account route asks for cash out.
 */
package co.fenlafen.android.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.routing.AccountRoute;
import co.fenlafen.android.routing.SettingsRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.Producer;

import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigDecimal;

public class AccountUtils {
    /**
     * Kick off cashout flow. All confirmations and application-level action is taken
     * within this method.
     */
    public static void cashout(Fragment mFragment, Producer<Account> mAccount) {
        // In case we're disposing fragment
        if (mFragment == null) {
            return;
        }

        final Activity activity = mFragment.getActivity();
        final UserData user;

        if (activity == null) {
            return;
        }

        // The host activity must be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        if ((user = ((BaseActivity) activity).getUserData()) == null) {
            // Failed to retrieve user data
            Salute.error(activity, R.string.account_data_retrieval_warn, Toast.LENGTH_LONG).show();
            return;
        }

        // Check if user has enough money to cashout
        final Account account = mAccount.get();
        final Money totalBalance = account != null ?
                account.getTotalBalance() : null;
        final Money inkindBalance = account != null ?
                account.getInkindBalance() : null;
        final Money cashableBalance = account != null ?
                account.getCashableBalance() : null;
        // The amount is null when either the total or the cashable balance is missing, including
        // when there is no account at all; that case falls through to the not-enough-funds dialog.
        final BigDecimal cashableAmount = totalBalance != null && cashableBalance != null ?
                cashableBalance.getAmountAsBigDecimal() : null;
        final String minAmount = Services.get()
                .getRemoteConfig()
                .minBalanceForCashout();

        // The minimum is a string from remote config parsed as a BigDecimal, and a non-numeric
        // value throws NumberFormatException. compareTo ignores scale, so a balance of 10.00
        // against a minimum of "10" passes, while 9.99 shows the dialog.
        if (cashableAmount == null || cashableAmount.compareTo(new BigDecimal(minAmount)) < 0) {
            // Not enough funds to cashout
            Currency myCurrency = Services.get().getUserService().getSettings().getMyCurrency();
            String minBalance = CurrencyUtils.formatMoney(activity, new Money(
                    new BigDecimal(minAmount), myCurrency));
            new MaterialDialog.Builder(activity)
                    .title(R.string.not_enough_funds)
                    .content(activity.getString(R.string.not_enough_funds_desc, minBalance))
                    .positiveText(android.R.string.ok)
                    .show();
            return;
        }

        // An email that fails validation stops the flow; choosing OK in the dialog opens the
        // settings screen.
        if (!MiscStringUtils.isEmailValid(user.getEmail())) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.paypal_missing)
                    .content(R.string.paypal_missing_desc)
                    .negativeText(android.R.string.cancel)
                    .positiveText(android.R.string.ok)
                    .onPositive((dialog, which) -> {
                        // Redirect to settings page
                        new SettingsRoute(activity).startActivity();
                    })
                    .show();
            return;
        }

        // Kick-off amount selection flow
        final Money requestAmount = Services.get().getRemoteConfig().getCashoutFee(cashableBalance);
        final Money send = cashableBalance.subtract(requestAmount);
        final String formattedTotal = CurrencyUtils.formatMoney(activity, totalBalance);
        final String formattedInKind = CurrencyUtils.formatMoney(activity, inkindBalance);
        final String formattedCashable = CurrencyUtils.formatMoney(activity, cashableBalance);
        final String formattedFee = CurrencyUtils.formatMoney(activity, requestAmount);
        final String formattedSend = CurrencyUtils.formatMoney(activity, send);
        // Total, in-kind, cashable, fee and net amount fill the five placeholders of the
        // description, in that order.
        final String desc = activity.getString(
                R.string.cashout_amt_desc,
                formattedTotal,
                formattedInKind,
                formattedCashable,
                formattedFee,
                formattedSend);

        new MaterialDialog.Builder(activity)
                .title(R.string.cashout_amt)
                .content(desc)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.cashout_amt_action)
                .onPositive((dialog, which) -> {
                    // The request carries the full cashable balance, while the remittance is the
                    // amount after the fee.
                    sendMoney(activity, cashableBalance, send);
                })
                .show();
    }

    /**
     * Does nothing without a context or a route part; CASH_OUT is the only part that triggers an
     * action.
     */
    public static void handleIntentExtras(Fragment fragment, Producer<Account> mAccount) {
        // Handle incoming intent extras to trigger actions
        if (fragment.getContext() == null) return;
        AccountRoute route = new AccountRoute(fragment.getContext(), fragment);
        if (route.getPart() == null) return;

        switch (route.getPart()) {
            case CASH_OUT:
                // Delay execution a little to allow for fragments to finish constructing
                new Handler().postDelayed(
                        () -> AccountUtils.cashout(fragment, mAccount),
                        1000);
                break;
        }
    }

    /**
     * Send money to user. All confirmation and application-level action is handled here.
     * <p/>
     * This method assumes all checks are completed, especially validation of user amount.
     */
    private static void sendMoney(final Context context, Money requestAmount, Money remittanceAmount) {
        Services.get().getUserService().requestCashout(requestAmount, remittanceAmount);

        new MaterialDialog.Builder(context)
                .title(R.string.cashout_confirmation)
                .content(R.string.cashout_confirmation_desc)
                .positiveText(android.R.string.ok)
                .show();
    }
}
