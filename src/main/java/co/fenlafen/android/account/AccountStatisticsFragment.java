/*
 * Renders the account summary header: badges, cash, points, vouchers and remaining star votes,
 * each a row shown only when its value is positive. refreshContent is the entry point. It stores
 * the account, runs the five setup methods in turn and finally hides the whole view when none of
 * them set mHasContent. The account is kept even when no view exists yet, so onResume can render
 * it later, while setAccount only stores it. Most counts are drawn with their leading number in
 * bold black through spans over a localized string, and sticky settings events restyle the header
 * text.
 */
package co.fenlafen.android.account;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.CurrencyUtils;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.PointsUtils;
import co.fenlafen.android.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountStatisticsFragment extends Fragment {

    private TextView mCashAmount;
    private TextView mPointsAmount;
    private TextView mPointsMonth;
    private TextView mVouchersAmount;
    private TextView mBadgesAmount;
    private TextView mHeaderText;
    private TextView mRemainingPointsAmount;
    private TextView mRemainingPointsTextView;
    /**
     * Full month name in the default locale, captured when the view is created and used in the
     * points and remaining-stars messages.
     */
    private String mCurrentMonth;
    private Account mAccount;
    /**
     * Reset to false at the start of refreshContent; each setup method sets it when its row is
     * visible, and the whole view's final visibility depends on it.
     */
    private boolean mHasContent;

    public static AccountStatisticsFragment newInstance() {
        return new AccountStatisticsFragment();
    }

    private void setupBadges(@NonNull View parent) {
        // A null badge count is treated as zero, which hides the row.
        final int size = mAccount.getBadgesCount() == null ? 0 : mAccount.getBadgesCount();

        // Setup the badges info
        final boolean hasBadges = (size > 0);
        ViewUtils.setVisibility(hasBadges ? View.VISIBLE : View.GONE,
                parent.findViewById(R.id.account_badges_icon),
                mBadgesAmount,
                parent.findViewById(R.id.account_badges_description_tv),
                parent.findViewById(R.id.account_badges_separator));

        // The badges description is always hidden
        parent.findViewById(R.id.account_badges_description_tv).setVisibility(View.GONE);

        if (hasBadges) {
            final String badgesInfo = getResources().getQuantityString(R.plurals.lbl_badges_quantity, size, size);
            final SpannableString spannableString = new SpannableString(badgesInfo);
            // The number ends at the first space, so for a string like "3 badges" the span covers
            // "3". With no space, Math.max turns the -1 from indexOf into 0 and the span is empty.
            final int spanEnd = Math.max(badgesInfo.indexOf(' '), 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBadgesAmount.setText(spannableString);
        }

        // OR keeps a true value set earlier; a false result here never clears it.
        mHasContent |= hasBadges;
    }

    private void setupCashAndCurrency(@NonNull View parent) {
        // The cash row's visibility follows whether the reward built from the account has money.
        final Reward reward = mAccount.asReward();

        final boolean hasMoneyInfo = reward.hasMoney();

        mCashAmount.setVisibility(hasMoneyInfo ? View.VISIBLE : View.GONE);
        parent.findViewById(R.id.account_cash_icon).setVisibility(hasMoneyInfo ? View.VISIBLE : View.GONE);
        parent.findViewById(R.id.account_cash_separator).setVisibility(hasMoneyInfo ? View.VISIBLE : View.GONE);

        if (hasMoneyInfo) {
            final String cashAmount = CurrencyUtils.formatMoney(getContext(), reward.getMoney());
            final Currency currency = reward.getMoney().getCurrencyAsEnum();

            // Joins the formatted amount with the currency enum name; StringUtils.capitalize
            // changes only the first character of that name.
            final String moneyString = getString(R.string.format_any, cashAmount, StringUtils.capitalize(currency.name()));
            final SpannableString spannableString = new SpannableString(moneyString);
            // The bold black span covers the first cashAmount.length() characters, which is the
            // amount only if the format_any string places it first.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, cashAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, cashAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCashAmount.setText(spannableString);
        }

        mHasContent |= hasMoneyInfo;
    }

    @Nullable
    private String setupPointsAmount(@NonNull View parent, int points) {
        // Zero or negative points hide the amount, month, icon and separator together, and the
        // method returns null.
        if (points <= 0) {
            mPointsAmount.setVisibility(View.GONE);
            mPointsMonth.setVisibility(View.GONE);
            parent.findViewById(R.id.account_star_points_icon).setVisibility(View.GONE);
            parent.findViewById(R.id.account_star_points_separator).setVisibility(View.GONE);
            return null;
        } else {
            mPointsAmount.setVisibility(View.VISIBLE);
            mPointsMonth.setVisibility(View.VISIBLE);
            parent.findViewById(R.id.account_star_points_icon).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.account_star_points_separator).setVisibility(View.VISIBLE);

            final String pointsAmount = CurrencyUtils.formatPoints(getContext(), points, PointCurrency.POINT, false, false);
            final SpannableString spannableString = new SpannableString(pointsAmount);
            // The span ends at the first space of the formatted points, so only the number is
            // emphasized.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, pointsAmount.indexOf(' '), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, pointsAmount.indexOf(' '), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPointsAmount.setText(spannableString);
            mPointsMonth.setText(getString(R.string.frm_points_frm, mCurrentMonth));
            // The text is set and then hidden, so the month line stays invisible even though the
            // rest of the points row shows.
            mPointsMonth.setVisibility(View.GONE); // The month info stays hidden
            // Assigned directly rather than ORed because this branch always has content.
            mHasContent = true;
            return pointsAmount;
        }
    }

    private void setupRemainingVotes(@NonNull View parent) {
        // Check the number of remaining votes, and
        // display or hide the information accordingly.
        final int starVotesRemaining = PointsUtils.getPointsAmount(mAccount, PointCurrency.STAR)
                + PointsUtils.getPointsAmount(mAccount, PointCurrency.STAR2)
                + PointsUtils.getPointsAmount(mAccount, PointCurrency.STAR3);
        if (starVotesRemaining <= 0) {
            mRemainingPointsAmount.setVisibility(View.GONE);
            mRemainingPointsTextView.setVisibility(View.GONE);
            parent.findViewById(R.id.account_stars_icon).setVisibility(View.GONE);
        } else {
            mRemainingPointsAmount.setVisibility(View.VISIBLE);
            mRemainingPointsTextView.setVisibility(View.VISIBLE);
            parent.findViewById(R.id.account_stars_icon).setVisibility(View.VISIBLE);

            mRemainingPointsAmount.setText(getResources().getQuantityString(R.plurals.stars_remaining, starVotesRemaining, starVotesRemaining));
            mRemainingPointsTextView.setText(getString(R.string.remaining_stars_info_message, mCurrentMonth));
            mHasContent = true;
        }
    }

    private void setupVouchers(@NonNull View parent) {
        // Same null-as-zero rule as for badges: a missing voucher count hides the row.
        final int size = mAccount.getVouchersCount() == null ? 0 : mAccount.getVouchersCount();
        final boolean hasVouchers = (size > 0);
        ViewUtils.setVisibility(hasVouchers ? View.VISIBLE : View.GONE,
                parent.findViewById(R.id.account_voucher_icon),
                mVouchersAmount,
                parent.findViewById(R.id.account_voucher_separator));

        if (hasVouchers) {
            final String vouchersInfo = getResources().getQuantityString(R.plurals.lbl_vouchers_quantity, size, size);
            final SpannableString spannableString = new SpannableString(vouchersInfo);
            // As with badges, bold black covers the text before the first space, or nothing when
            // there is none.
            final int spanEnd = Math.max(vouchersInfo.indexOf(' '), 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVouchersAmount.setText(spannableString);
        }

        mHasContent |= hasVouchers;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        // Skips events delivered while the fragment has no view, since the header TextView belongs
        // to that view.
        if (getView() == null) {
            return;
        }

        // Only company or system settings changes reapply the custom look to the header text;
        // other reasons are ignored.
        AppUtil.executeIfMemberOf(
                () -> IconsUtils.applyCustomLookAndFeel(getActivity(), new View[]{mHeaderText}),
                event.getReason(), new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                        SettingsChangeEvent.Reason.SYSTEM_SETTINGS}
        );
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.account_statistics_layout, parent, false);

        // Header text, styled with the custom look and feel
        mHeaderText = rootView.findViewById(R.id.account_header_text);

        // Get the current month name
        mCurrentMonth = new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date());

        // Do the static components setup
        mBadgesAmount = rootView.findViewById(R.id.account_badges_amount_text);
        mCashAmount = rootView.findViewById(R.id.account_cash_amount_text);
        mPointsAmount = rootView.findViewById(R.id.account_star_points_amount_text);
        mPointsMonth = rootView.findViewById(R.id.account_star_points_earned_month);
        mVouchersAmount = rootView.findViewById(R.id.account_voucher_amount_text);
        mRemainingPointsAmount = rootView.findViewById(R.id.account_stars_amount_text);
        mRemainingPointsTextView = rootView.findViewById(R.id.account_stars_message);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders the last stored account, including one received while the view did not exist.
        refreshContent(mAccount);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration waits until the view exists, so a sticky settings event delivered on
        // subscription finds the header text in place.
        AppUtil.subscribeToEventBus(this);
    }

    void refreshContent(@Nullable Account account) {
        final View rootView = getView();
        // Stored before the view check so that a later onResume can render it.
        mAccount = account;

        if (rootView == null) {
            return;
        }

        if (mAccount == null) {
            rootView.setVisibility(View.GONE);
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        // Cleared so rows from a previous account do not keep the view visible.
        mHasContent = false;

        // Yes, we should have an account
        setupBadges(rootView);

        setupCashAndCurrency(rootView);

        setupPointsAmount(rootView, PointsUtils.getPointsAmount(mAccount, PointCurrency.POINT));

        setupVouchers(rootView);

        setupRemainingVotes(rootView);

        // Example: no badges, no money, zero points, 3 vouchers and no stars leave only the
        // vouchers row visible, and mHasContent being true keeps the root shown; all zeros hide
        // it.
        rootView.setVisibility(mHasContent ? View.VISIBLE : View.GONE);
    }

    public void setAccount(Account account) {
        // Only stores the account; nothing is drawn until refreshContent runs, for example from
        // onResume.
        mAccount = account;
    }
}
