/*
 * Turns rewards and job pay data into display text, validates and limits amount fields, builds
 * Reward values from form input, and drives a countdown label. Money validation runs from
 * isValidMoneyAmount through getMyCurrency and parseMoneyAmount. Failures travel as
 * IllegalArgumentException messages and end up as field errors or in a consumer. Amount fields
 * share state through their view tag: toggleAmountFieldsContentRestrictionsState sets or clears
 * it, and the watcher added by setupMoneyContentRestrictions enforces the maximum only while it is
 * set. Job pay views are built from getPaymentInfo results, and the countdown calls
 * formatRemainingTime on every tick until its owner is destroyed.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.Voucher;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.RoundedBackgroundSpan;
import co.fenlafen.android.ui.Salute;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class RewardUtils {

    /**
     * Package-private entry to the exceeded-maximum handling. The watcher in
     * setupMoneyContentRestrictions calls it both when a value is too large and when it cannot be
     * parsed.
     */
    static void notifyMaxAmountExceeded(EditText editText, @StringRes int stringRes, int maxAmount) {
        onMaxAmountExceeded(editText, stringRes, maxAmount);
    }

    /**
     * Maps a job unit name to its localized label through Bounty.JobInfo.JobUnit.asEnum. A unit
     * not listed below falls to the default and gives null, so callers must handle a missing
     * label.
     */
    @Nullable
    public static String asString(Context context, String jobTypeName) {
        final Bounty.JobInfo.JobUnit jobUnit = Bounty.JobInfo.JobUnit.asEnum(jobTypeName);
        switch (jobUnit) {
            case HOUR:
                return context.getString(R.string.lbl_hourly);
            case DAY:
                return context.getString(R.string.lbl_daily);
            case WEEK:
                return context.getString(R.string.lbl_weekly);
            case MONTH:
                return context.getString(R.string.lbl_monthly);
            case YEAR:
                return context.getString(R.string.lbl_yearly);
            case JOB:
                return context.getString(R.string.lbl_on_job_done);
            case KILOGRAM:
                return context.getString(R.string.lbl_per_kg);
            case POUND:
                return context.getString(R.string.lbl_per_lb);
            case LINEAR_METER:
                return context.getString(R.string.lbl_per_m);
            case LINEAR_FOOT:
                return context.getString(R.string.lbl_per_ft);
            case SQ_METER:
                return context.getString(R.string.lbl_per_sq_m);
            case SQ_FOOT:
                return context.getString(R.string.lbl_per_sq_ft);
            default:
                return null;
        }
    }

    /**
     * Splits millis into hours, minutes and seconds, and hours never wrap, so a full day shows as
     * 24 hours. For example, 3,725,000 ms gives s = 3725 % 60 = 5, m = 62 % 60 = 2 and h = 1,
     * which yields "1:02:05". Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
     */
    public static CharSequence formatRemainingTime(long millis) {
        final int s = (int) (millis / 1000) % 60;
        final int m = (int) (millis / (1000 * 60) % 60);
        final int h = (int) (millis / (1000 * 60 * 60));
        final String result;
        // Under one hour the hours part is left out, so the text shrinks from "h:mm:ss" to "m:ss";
        // 65,000 ms gives "1:05".
        if (h == 0) {
            result = String.format(Locale.ENGLISH, "%d:%02d", m, s);
        } else {
            result = String.format(Locale.ENGLISH, "%d:%02d:%02d", h, m, s);
        }
        // This logs on every call, which under setupRemainingTime means once per second while a
        // countdown runs.
        Timber.d("formatRemainingTime: %s -> %s\ns=[%s] m=[%s] h=[%s]", millis, result, s, m, h);
        return result;
    }

    /**
     * Zero or negative time shows the promotion-ended label as plain text; any positive time is
     * styled character by character.
     */
    public static CharSequence formatRemainingTime(Context context, long millis) {
        if (millis <= 0) {
            return context.getString(R.string.lbl_promotion_ended);
        }

        final SpannableString result = new SpannableString(formatRemainingTime(millis));
        final int bgColor = ContextCompat.getColor(context, R.color.light_grey_stroke);
        final int textColor = ContextCompat.getColor(context, R.color.color_black);
        final int corner = context.getResources().getDimensionPixelSize(R.dimen.smaller_corner_radius);
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        // Each digit gets its own rounded grey chip with black text. Each colon is colored in the
        // chip's grey, so it reads as a faint separator. For example, "1:05" becomes chip, grey
        // colon, chip, chip.
        for (int i = 0; i < result.length(); i++) {
            final Object span = result.charAt(i) == ':'
                    ? new ForegroundColorSpan(bgColor)
                    : new RoundedBackgroundSpan(bgColor, textColor, corner, padding);
            result.setSpan(span, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return result;
    }

    /**
     * Reads the user's currency from settings. NONE and UNKNOWN become an IllegalArgumentException
     * whose message is localized text fit to show the user, which is how isValidMoneyAmount uses
     * it.
     */
    public static Currency getMyCurrency(Context context) throws IllegalArgumentException {
        final Currency currency = Services.get().getUserService().getSettings().getMyCurrency();
        switch (currency) {
            case NONE:
                throw new IllegalArgumentException(context.getString(R.string.bounty_currency_missing));
            case UNKNOWN:
                throw new IllegalArgumentException(context.getString(R.string.bounty_currency_invalid));
            default:
                return currency;
        }
    }

    /**
     * Builds the amount text for a pay range. A bound that is null, has no money or has zero money
     * counts as absent. With one bound present its amount is used alone; with both, they are
     * joined through format_join_minus and the currency comes from minNetPay. Returns null when
     * neither bound gives an amount.
     */
    public static PaymentInfo getPaymentInfo(Context context, @Nullable final Reward minNetPay,
            @Nullable final Reward maxNetPay) {
        if (minNetPay == null && maxNetPay == null) {
            return null;
        }
        final String lowNetPay = minNetPay != null && minNetPay.getMoney() != null && !minNetPay.getMoney().isZero()
                ? minNetPay.getMoney().getAmount()
                : null;
        final String highNetPay = maxNetPay != null && maxNetPay.getMoney() != null && !maxNetPay.getMoney().isZero()
                ? maxNetPay.getMoney().getAmount()
                : null;
        if (TextUtils.isEmpty(lowNetPay)) {
            if (TextUtils.isEmpty(highNetPay)) {
                return null;
            } else {
                return new PaymentInfo(highNetPay, maxNetPay.getMoney().getCurrency());
            }
        } else if (TextUtils.isEmpty(highNetPay)) {
            if (TextUtils.isEmpty(lowNetPay)) {
                return null;
            } else {
                return new PaymentInfo(lowNetPay, minNetPay.getMoney().getCurrency());
            }
        } else {
            return new PaymentInfo(context.getString(R.string.format_join_minus, lowNetPay, highNetPay),
                    minNetPay.getMoney().getCurrency());
        }
    }

    /**
     * Voucher, badge and promotion rewards ignore amount entirely. For points and money, a blank
     * amount gives null.
     */
    public static Reward getReward(RewardType selectedRewardType, String amount,
            @Nullable Badges.Badge selectedBadge, @Nullable Promotion selectedPromo) {
        if (selectedRewardType == RewardType.VOUCHER) {
            return Reward.valueOf(Voucher.INTRINSIC);
        }

        if (selectedRewardType == RewardType.BADGE) {
            return Reward.valueOf(selectedBadge);
        }

        if (selectedRewardType == RewardType.PROMOTION) {
            return Reward.valueOf(selectedPromo);
        }

        if (StringUtils.isBlank(amount)) {
            return null;
        }

        // Points must be a plain integer, so "12.5" or a value beyond int range gives null rather
        // than a Reward.
        if (selectedRewardType == RewardType.POINTS) {
            int points;
            try {
                points = Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                return null;
            }

            return Reward.valueOf(new Points(points, PointCurrency.POINT));
        }

        // Any other type is money in the user's currency, read straight from settings without
        // getMyCurrency's NONE/UNKNOWN check. new BigDecimal throws NumberFormatException for text
        // it cannot read, and that exception is not caught here.
        return Reward.valueOf(new Money(new BigDecimal(amount),
                Services.get().getUserService().getSettings().getMyCurrency()));
    }

    /**
     * When the user's currency is unusable, the method reports through errorConsumer (not the
     * field) and returns false. Parse and limit failures are instead set as the field's error.
     * Because edgeLimitUsd is an int here, the limit passed on is always non-null.
     */
    public static boolean isValidMoneyAmount(final EditText editText, int edgeLimitUsd,
            boolean amountOptional, final int reqErrorRes, final int invalidErrorRes,
            @Nullable final BaseService.Consumer<String> errorConsumer) {
        Currency currency = null;
        boolean hasError = false;

        try {
            currency = getMyCurrency(editText.getContext());
        } catch (IllegalArgumentException e) {
            if (errorConsumer != null) {
                errorConsumer.accept(e.getMessage());
            }
            hasError = true;
        }
        if (hasError) {
            return false;
        }

        try {
            RewardUtils.parseMoneyAmount(editText, edgeLimitUsd, amountOptional, currency,
                    editText.getContext().getString(reqErrorRes), editText.getContext().getString(invalidErrorRes));
        } catch (IllegalArgumentException e) {
            hasError = true;
            editText.setError(e.getMessage());
        }

        return !hasError;
    }

    public static boolean isValidPointsAmount(final EditText editText, boolean amountOptional,
            final int reqErrorRes, final int invalidErrorRes, final int onlyPremiumRes) {
        boolean hasError = false;
        // Leading zeros are stripped before trimming, so "0" or "000" becomes null and counts as
        // no amount, while "007" becomes "7".
        String amount = StringUtils.trimToNull(editText.getText().toString().replaceAll("^0*", ""));
        // An empty optional field passes. An empty required field reaches parsePointsAmount as
        // null and gets the required message.
        if (amount == null && amountOptional) {
            return true;
        }

        try {
            RewardUtils.parsePointsAmount(editText.getContext(), amount, reqErrorRes, invalidErrorRes,
                    onlyPremiumRes);
        } catch (IllegalArgumentException e) {
            hasError = true;
            editText.setError(e.getMessage());
        }

        return !hasError;
    }

    /**
     * Shows a warning toast naming the field and its maximum, then replaces the text with the
     * maximum and moves the cursor to the end. Setting the text runs the watcher again. The
     * written maximum has exactly maxLength characters and compares equal, not greater, so the
     * warning does not fire a second time.
     */
    private static void onMaxAmountExceeded(EditText editText, @StringRes int stringRes, int maxAmount) {
        final Context context = editText.getContext();
        Salute.warn(context,
                context.getString(R.string.frm_exceeds_maximum_value_frm, context.getString(stringRes),
                        maxAmount), Toast.LENGTH_SHORT)
                .show();
        editText.setText(String.valueOf(maxAmount));
        editText.setSelection(editText.getText().length());
    }

    /**
     * Same as the full overload, with the limit always enforced.
     */
    public static BigDecimal parseMoneyAmount(@NonNull final EditText editText, @Nullable Integer edgeLimitUsd,
            boolean amountOptional, Currency currencyCode, @NonNull String reqErrorMessage,
            @NonNull String invalidErrorMessage) throws IllegalArgumentException {
        return parseMoneyAmount(editText, edgeLimitUsd, amountOptional, currencyCode,
                reqErrorMessage, invalidErrorMessage, true);
    }

    /**
     * Returns null for an empty optional field and throws the required message for an empty
     * required one. Parsing uses the device locale's decimal symbols. DecimalFormat.parse(String)
     * stops at the first character it cannot use, so "12abc" reads as 12. Only text with no
     * leading number raises ParseException, which becomes the invalid message.
     */
    public static BigDecimal parseMoneyAmount(@NonNull final EditText editText, @Nullable Integer edgeLimitUsd,
            boolean amountOptional, Currency currencyCode, @NonNull String reqErrorMessage,
            @NonNull String invalidErrorMessage, boolean enforceLimit) throws IllegalArgumentException {
        // A lone "0" becomes empty here and so is treated as missing, not as zero.
        String amount = StringUtils.trimToNull(editText.getText().toString().replaceAll("^0*", ""));
        if (amount == null) {
            if (amountOptional) {
                return null;
            } else {
                throw new IllegalArgumentException(reqErrorMessage);
            }
        }

        BigDecimal parsedAmount;
        try {
            final DecimalFormat parser = new DecimalFormat("0.0", new DecimalFormatSymbols());
            parser.setParseBigDecimal(true);
            parsedAmount = (BigDecimal) parser.parse(amount);
        } catch (ParseException e) {
            throw new IllegalArgumentException(invalidErrorMessage);
        }

        if (enforceLimit) {
            // Without an explicit limit, the remote config maximum for the currency is used.
            edgeLimitUsd = ObjectUtil.firstNonNull(edgeLimitUsd,
                    Services.get().getRemoteConfig().getMaxAmount(currencyCode));
            // The amount is rounded to 16 significant digits before the checks.
            final BigDecimal intamount = parsedAmount != null
                    ? parsedAmount.round(MathContext.DECIMAL64)
                    : BigDecimal.ZERO;
            // The digit-count test catches integer parts too long for the int comparison, since
            // intValue keeps only the low 32 bits of larger numbers. Fractions are ignored: with a
            // limit of 5000, "5000.99" has integer part 5000, which is not greater, so it passes.
            // "5001" and "123456789012" (12 digits against 4) both throw the too-big message.
            if (String.valueOf(edgeLimitUsd).length() < intamount.toBigInteger().toString().length()
                    || intamount.intValue() > edgeLimitUsd) {
                throw new IllegalArgumentException(editText.getContext().getString(R.string.bounty_amount_too_big));
            }
        }

        return parsedAmount;
    }

    /**
     * Null gives the required message. Text that Integer.parseInt rejects, such as decimals or
     * values past int range, gives the invalid message. Counts above 1,000,000 give the
     * onlyPremiumRes message; 1,000,000 itself passes.
     */
    public static int parsePointsAmount(final Context context, String amount,
            final int reqErrorRes, final int invalidErrorRes, final int onlyPremiumRes)
            throws IllegalArgumentException {
        if (amount == null) {
            throw new IllegalArgumentException(context.getString(reqErrorRes));
        }

        int points;
        try {
            points = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(context.getString(invalidErrorRes));
        }

        if (points > 1000000) {
            throw new IllegalArgumentException(context.getString(onlyPremiumRes));
        }

        return points;
    }

    /**
     * A null jobInfo hides viewGroup and leaves list untouched. Otherwise list is cleared and gets
     * views describing the pay. With useTypeface, one multi-line TextView lists net pay, gross
     * pay, weekly hours and bonus, with colored amounts. Otherwise a row shows one net or gross
     * amount on a green background next to its period, optionally followed by a part-time or
     * full-time line.
     */
    public static void populateJobInfoPayment(View viewGroup, LinearLayout list, final Bounty.JobInfo jobInfo,
            boolean useTypeface) {
        if (jobInfo == null) {
            ViewUtils.hide(viewGroup);
            return;
        }
        list.removeAllViews();
        final Context context = viewGroup.getContext();
        final View payment;
        if (useTypeface) {
            final StringBuilder textContent = new StringBuilder();
            // colorEnds holds the offsets of the colored part of each line: [0] ends the net
            // amount (which starts at 0), [1]/[2] bound gross, [3]/[4] hours and [5]/[6] bonus. A
            // zero end means that line is absent and gets no span. Each start is taken before its
            // newline is appended, so each span also covers the preceding line break.
            final int[] colorEnds = new int[7];

            PaymentInfo netpayInfo = RewardUtils.getPaymentInfo(context, jobInfo.getMinNetPay(),
                    jobInfo.getMaxNetPay());
            if (netpayInfo != null) {
                // For example, only a maximum net of 200 in USD gives "200 USD", so colorEnds[0] =
                // 7 and the green span covers 0..7, before the period suffix is added.
                textContent.append(netpayInfo.interval).append(" ").append(netpayInfo.currency);
                colorEnds[0] = textContent.toString().length();
                textContent.append(" ").append(context.getString(R.string.format_per_frm_par_frm_par,
                        StringUtils.lowerCase(jobInfo.getPayPeriodAsEnum().name()),
                        context.getString(R.string.lbl_est_net)));
            }

            // Gross pay prefers the explicit gross bounds and falls back to the pay low and high
            // ends, bound by bound.
            PaymentInfo grossPayInfo = RewardUtils.getPaymentInfo(context,
                    ObjectUtil.firstNonNull(jobInfo.getMinGrossPay(), jobInfo.getPayLowEnd()),
                    ObjectUtil.firstNonNull(jobInfo.getMaxGrossPay(), jobInfo.getPayHighEnd()));
            if (grossPayInfo != null) {
                colorEnds[1] = textContent.toString().length();
                if (textContent.length() > 0) {
                    textContent.append("\n");
                }
                textContent.append(grossPayInfo.interval).append(" ").append(grossPayInfo.currency);
                colorEnds[2] = textContent.toString().length();
                textContent.append(" ").append(context.getString(R.string.format_per_frm_par_frm_par,
                        StringUtils.lowerCase(jobInfo.getPayPeriodAsEnum().name()),
                        context.getString(R.string.lbl_gross)));
            }

            // Missing hours count as 0 and only positive values are shown. With only one bound
            // set, that bound is shown alone.
            int minHrsPerWeek = jobInfo.getHrsPerWeekMin() != null ? jobInfo.getHrsPerWeekMin() : 0;
            int maxHrsPerWeek = jobInfo.getHrsPerWeekMax() != null ? jobInfo.getHrsPerWeekMax() : 0;
            if (minHrsPerWeek > 0 || maxHrsPerWeek > 0) {
                String minHours = null;
                String maxHours = null;
                if (minHrsPerWeek > 0) {
                    minHours = context.getString(R.string.frm_h, minHrsPerWeek);
                }
                if (maxHrsPerWeek > 0) {
                    maxHours = context.getString(R.string.frm_h, maxHrsPerWeek);
                }
                colorEnds[3] = textContent.toString().length();
                if (textContent.length() > 0) {
                    textContent.append("\n");
                }
                textContent.append(TextUtils.isEmpty(minHours)
                        ? maxHours
                        : TextUtils.isEmpty(maxHours) ? minHours : context.getString(R.string.format_join_minus,
                                minHours, maxHours));
                colorEnds[4] = textContent.toString().length();
                // Hours are always labelled per week, whatever the job's pay period.
                textContent.append(" ").append(context.getString(R.string.format_per_frm,
                        StringUtils.lowerCase(Bounty.JobInfo.JobUnit.WEEK.name())));
            }

            // The bonus is formatted by CurrencyUtils and labelled with its own bonus period.
            if (jobInfo.getBonus() != null && jobInfo.getBonus().hasMoney()) {
                colorEnds[5] = textContent.toString().length();
                if (textContent.length() > 0) {
                    textContent.append("\n");
                }
                textContent.append(CurrencyUtils.formatReward(context, jobInfo.getBonus()));
                colorEnds[6] = textContent.toString().length();
                textContent.append(" ").append(context.getString(R.string.format_per_frm_par_frm_par,
                        StringUtils.lowerCase(jobInfo.getBonusPeriodAsEnum().name()),
                        context.getString(R.string.lbl_bonus)));
            }

            final SpannableString result = new SpannableString(textContent.toString());
            if (colorEnds[0] > 0) {
                result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.edge_green)), 0,
                        colorEnds[0], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (colorEnds[2] > 0) {
                result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.edge_green)),
                        colorEnds[1], colorEnds[2], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (colorEnds[4] > 0) {
                result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_black)),
                        colorEnds[3], colorEnds[4], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (colorEnds[6] > 0) {
                result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.edge_green)),
                        colorEnds[5], colorEnds[6], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The size span is applied even to empty text; the check below then hides the group.
            result.setSpan(
                    new AbsoluteSizeSpan(
                            context.getResources().getDimensionPixelSize(R.dimen.text_small_size)),
                    0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // When all four sections are absent the text is empty, so viewGroup is hidden and list
            // stays empty.
            if (result.length() <= 0) {
                ViewUtils.hide(viewGroup);
                return;
            }

            ViewUtils.show(viewGroup);
            // Background and padding are cleared here and again in the other layout before the new
            // content is added.
            viewGroup.setBackgroundResource(0);
            viewGroup.setPadding(0, 0, 0, 0);
            payment = new TextView(context);
            ((TextView) payment).setTextAppearance(context, R.style.EdgeTextViewFont);
            ((TextView) payment).setTextColor(ContextCompat.getColor(context, R.color.edge_dark_grey));
            ((TextView) payment).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.text_small_size));
            ((TextView) payment).setText(result);
        } else {
            final boolean isNet;
            final Reward minReward;
            final Reward maxReward;
            // Net pay is chosen as soon as either net bound is non-null. Only otherwise are gross
            // bounds, with the pay-end fallback, used; isNet then picks the matching label.
            if (jobInfo.getMinNetPay() != null || jobInfo.getMaxNetPay() != null) {
                isNet = true;
                minReward = jobInfo.getMinNetPay();
                maxReward = jobInfo.getMaxNetPay();
            } else {
                isNet = false;
                minReward = ObjectUtil.firstNonNull(jobInfo.getMinGrossPay(), jobInfo.getPayLowEnd());
                maxReward = ObjectUtil.firstNonNull(jobInfo.getMaxGrossPay(), jobInfo.getPayHighEnd());
            }
            if (minReward == null && maxReward == null) {
                ViewUtils.hide(viewGroup);
                return;
            }

            ViewUtils.show(viewGroup);
            viewGroup.setBackgroundResource(0);
            viewGroup.setPadding(0, 0, 0, 0);
            final LinearLayout netpayRow = new LinearLayout(context);
            netpayRow.setOrientation(LinearLayout.HORIZONTAL);
            netpayRow.setGravity(Gravity.CENTER_VERTICAL);

            final TextView estnetValue = new TextView(context);
            estnetValue.setTextAppearance(context, R.style.EdgeTextView);
            estnetValue.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            final int horizontal = context.getResources().getDimensionPixelSize(R.dimen.spacing_middle);
            final int vertical = context.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
            estnetValue.setPadding(horizontal, vertical, horizontal, vertical);
            final CurrencyUtils.DisplayStyle moneyStyle;
            final Reward singleAmount;
            // When a minimum exists, only the minimum is shown, styled AT_LEAST if a maximum also
            // exists, so a range displays as its lower bound.
            if (minReward != null) {
                singleAmount = minReward;
                moneyStyle = maxReward != null ? CurrencyUtils.DisplayStyle.AT_LEAST
                        : CurrencyUtils.DisplayStyle.DEFAULT;
            } else {
                // Only the maximum is known here, so maxReward is shown.
                singleAmount = maxReward;
                moneyStyle = CurrencyUtils.DisplayStyle.DEFAULT;
            }
            estnetValue.setText(CurrencyUtils.formatReward(context, singleAmount, moneyStyle));
            estnetValue.setBackgroundResource(R.drawable.bg_dark_green_rect);
            netpayRow.addView(estnetValue);

            final TextView est = new TextView(context);
            est.setTextAppearance(context, R.style.EdgeTextView);
            est.setTextColor(ContextCompat.getColor(context, R.color.edge_dark_grey));
            est.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.text_small_size));
            est.setPadding(context.getResources().getDimensionPixelSize(R.dimen.spacing_medium), 0, 0, 0);
            est.setText(context.getString(R.string.format_per_frm_par_frm_par,
                    StringUtils.lowerCase(jobInfo.getPayPeriodAsEnum().name()),
                    context.getString(isNet ? R.string.lbl_est_net : R.string.lbl_gross)));
            netpayRow.addView(est);

            list.addView(netpayRow);
            // Without a minimum weekly hours value, only the pay row is added and no part-time or
            // full-time line.
            if (jobInfo.getHrsPerWeekMin() == null) {
                return;
            }
            final int minHrsPerWeek = jobInfo.getHrsPerWeekMin();

            // A minimum below 30 hours per week counts as part time; 30 or more counts as full
            // time.
            payment = new TextView(context);
            ((TextView) payment).setTextAppearance(context, R.style.EdgeTextView);
            ((TextView) payment).setTextColor(ContextCompat.getColor(context, R.color.edge_dark_grey));
            ((TextView) payment).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.text_small_size));
            ((TextView) payment).setText(
                    context.getString(minHrsPerWeek < 30 ? R.string.lbl_part_time : R.string.lbl_full_time));
        }
        list.addView(payment);
    }

    /**
     * Puts an existing reward back into an input: money as its amount text, points as the POINT
     * count, vouchers as their number. A null reward or any other kind leaves the field as it is.
     */
    public static void populateReward(final EditText input, @Nullable Reward reward) {
        if (reward == null) {
            return;
        }
        if (reward.hasMoney()) {
            input.setText(reward.getMoney().getAmount());
        } else if (reward.hasPoints()) {
            input.setText(String.valueOf(PointsUtils.getPointsAmount(reward, PointCurrency.POINT)));
        } else if (reward.hasVouchers()) {
            input.setText(String.valueOf(reward.getVouchers().size()));
        }
    }

    /**
     * maxLength is the digit count of maxAmount, e.g. 5000 gives 4. Bounty fields are limited to
     * that length and tagged as restricted; other fields get defaultLength and no tag. Returns
     * maxLength. Each call adds one more watcher per field.
     */
    public static int setupMoneyContentRestrictions(final int maxAmount, int defaultLength,
            boolean forBounty, @StringRes final int fieldTypeStringRes, final EditText... fields) {
        final int maxLength = String.valueOf(maxAmount).length();

        toggleAmountFieldsContentRestrictionsState(forBounty, forBounty ? maxLength : defaultLength, fields);

        for (EditText field : fields) {
            field.addTextChangedListener(new AfterTextChangedWatcher() {
                @Override public void afterTextChanged(Editable s) {
                    // Untagged fields are skipped, so toggleAmountFieldsContentRestrictionsState
                    // can switch enforcement on and off without removing the watcher.
                    if (field.getTag() == null) {
                        return;
                    }
                    // Text shorter than maxLength is not parsed or checked, e.g. "999" against
                    // 5000.
                    if (s.toString().length() < maxLength) {
                        return;
                    }
                    // Text that cannot be parsed is treated like an exceeded value and replaced
                    // with the maximum.
                    try {
                        final DecimalFormat parser = new DecimalFormat("0.0", new DecimalFormatSymbols());
                        parser.setParseBigDecimal(true);
                        if (((BigDecimal) parser.parse(s.toString())).compareTo(BigDecimal.valueOf(maxAmount)) > 0) {
                            notifyMaxAmountExceeded(field, fieldTypeStringRes, maxAmount);
                        }
                    } catch (ParseException ignored) {
                        notifyMaxAmountExceeded(field, fieldTypeStringRes, maxAmount);
                    }
                }
            });
        }

        return maxLength;
    }

    /**
     * Shows the remaining time at once, updates it each second through a CountDownTimer, and calls
     * done.onDone() when time runs out. The timer is cancelled when owner reaches ON_DESTROY,
     * which stops further ticks and the onFinish call once the owner is gone.
     */
    public static void setupRemainingTime(final LifecycleOwner owner, final TextView remainingTimeTv, long remainingTime,
            final OnDoneListener done) {
        remainingTimeTv.setIncludeFontPadding(false);
        remainingTimeTv.setText(formatRemainingTime(remainingTimeTv.getContext(), remainingTime));
        final CountDownTimer timer = new CountDownTimer(remainingTime, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                remainingTimeTv.setText(formatRemainingTime(remainingTimeTv.getContext(), millisUntilFinished));
            }

            @Override public void onFinish() {
                done.onDone();
            }
        };
        ViewUtils.startAndTagTimer(remainingTimeTv, timer);
        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private void onDestroy() {
                timer.cancel();
            }
        });
    }

    /**
     * Replaces all of each field's filters with a single LengthFilter of newMaxLength. When
     * restricted, the text is set again so the new filter and the max amount watcher apply to what
     * is already there; a longer value is cut to the new length.
     */
    public static void toggleAmountFieldsContentRestrictionsState(boolean restrictedState, int newMaxLength,
            EditText... fields) {
        for (EditText field : fields) {
            field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(newMaxLength) });
            // a non-null tag marks the field as restricted for the max amount watcher
            field.setTag(restrictedState ? Integer.valueOf(1) : null);
            if (restrictedState) {
                field.setText(field.getText().toString());
            }
        }
    }

    /**
     * Display pieces built by getPaymentInfo: interval is one amount or a joined range, and
     * currency comes from the reward's money.
     */
    public static class PaymentInfo {

        public final String interval;
        public final String currency;

        public PaymentInfo(String interval, String currency) {
            this.interval = interval;
            this.currency = currency;
        }
    }
}
