/*
 * Turns money amounts, point balances, rewards, prices and vouchers into display strings, and also
 * picks a currency icon and suggests a fee. Each formatMoney overload ends in the five-argument
 * version, and each formatPoints overload ends in the int-based version. formatReward gathers one
 * part per selected reward type (money, points, badges, vouchers, promotions) and joins them with
 * " + ". formatPrice runs formatReward over the up to three rewards of a Price and joins those
 * with " / ". All members are static and share no mutable state.
 */
package co.fenlafen.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Badges;
import co.fenlafen.android.model.Money;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.Price;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.Voucher;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class CurrencyUtils {

    /**
     * Length above which badge labels and promotion descriptions are shortened with an ellipsis,
     * but only under DisplayStyle.SHORT_TEXTS.
     */
    public static final int MAX_REWARD_NAME_LENGTH = 20;
    /**
     * Default empty text for formatReward; isEmptyReward also treats this value as empty after
     * trimming, ignoring case.
     */
    public static final String EMPTY_REWARD = "0";

    @NonNull
    public static String formatMoney(@NonNull Context context, @Nullable Money pMoney) {
        // Keeps cents and uses the placeholder string resource when there is no amount.
        return formatMoney(context, pMoney, true, context.getString(R.string.placeholder));
    }

    @NonNull
    public static String formatMoney(@NonNull Context context, @Nullable Money pMoney,
                                     boolean keepCents) {
        return formatMoney(context, pMoney, keepCents, context.getString(R.string.placeholder));
    }

    public static String formatMoney(@NonNull Context context, @Nullable Money pMoney,
                                     boolean keepCents, String emptyText) {
        return formatMoney(context, pMoney, keepCents, emptyText, DisplayStyle.DEFAULT);
    }

    public static String formatMoney(@NonNull Context context, @Nullable Money pMoney,
                                     boolean keepCents, String emptyText, DisplayStyle style) {

        // A null Money and a Money with an empty amount both give emptyText, not a formatted zero.
        if (pMoney == null) {
            return emptyText;
        }
        if (TextUtils.isEmpty(pMoney.getAmount())) {
            return emptyText;
        }

        Currency javaCurrency = pMoney.getCurrencyAsEnum().getJavaCurrency();

        // If the currency has no java.util.Currency, the raw Money.toString() is shown
        // unformatted.
        if (javaCurrency == null) {
            return pMoney.toString();
        }

        // Currency.getDefaultFractionDigits returns -1 for pseudo-currencies, so the value is
        // clamped to zero before it is used as a scale.
        int defaultFractionDigits = Math.max(javaCurrency.getDefaultFractionDigits(), 0);

        BigDecimal amount = pMoney.getAmountAsBigDecimal();
        // HALF_UP rounding to the currency scale, so a USD amount of 12.345 becomes 12.35.
        amount = amount.setScale(defaultFractionDigits, RoundingMode.HALF_UP);

        // Uses the device's default locale. Only the AED branch outside its country and the
        // default branch read this formatter; the other branches print amount.toPlainString()
        // without grouping.
        final NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(javaCurrency);
        format.setGroupingUsed(true);
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMinimumFractionDigits(defaultFractionDigits);
        format.setMaximumFractionDigits(defaultFractionDigits);

        // intValueExact throws when the rounded amount has a non-zero fraction or does not fit in
        // an int. So 12.00 becomes "12", while 12.50, or a value too large for an int, keeps its
        // cents.
        if (!keepCents) {
            try {
                amount.intValueExact();
                // amount didn't loose precision
                // cents are always zero
                amount = amount.setScale(0, RoundingMode.HALF_UP);
                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(0);
            } catch (ArithmeticException ignored) {
                // amount has a fraction part, cents are displayed normally
            }
        }
        // Each currency case accepts both the two-letter and the three-letter country code.
        String countryCode = AppUtil.getCountryCode(context);

        // The "+" goes directly after the number, or after the whole formatted string in the AED
        // and default branches. It is added only for AT_LEAST.
        String plus = "";
        if (style == DisplayStyle.AT_LEAST) {
            plus = "+";
        }
        // MDL and RON use the lei label at home and the ISO code elsewhere. For example, RON
        // 1234.50 in RO gives format_any with "1234.50" and the lei label.
        switch (pMoney.getCurrencyAsEnum()){
            case MDL:
                if ("MD".equals(countryCode) || "MDA".equals(countryCode)) {
                    return context.getString(R.string.format_any, amount.toPlainString() + plus,
                            context.getString(R.string.lbl_lei));
                } else {
                    return context.getString(R.string.format_any, amount.toPlainString() + plus,
                            pMoney.getCurrency());
                }
            case RON:
                if ("RO".equals(countryCode) || "ROU".equals(countryCode)) {
                    return context.getString(R.string.format_any, amount.toPlainString() + plus,
                            context.getString(R.string.lbl_lei));
                } else {
                    return context.getString(R.string.format_any, amount.toPlainString() + plus,
                            pMoney.getCurrency());
                }
            // USD, CAD and ARS share the dollar format. Outside their own country the ISO code is
            // appended after a space to tell them apart.
            case USD:
                if ("US".equals(countryCode) || "USA".equals(countryCode)) {
                    return context.getString(R.string.format_usd, amount.toPlainString() + plus);
                } else {
                    return context.getString(R.string.format_usd, amount.toPlainString() + plus)
                            + " " + pMoney.getCurrency();
                }
            case CAD:
                if ("CA".equals(countryCode) || "CAN".equals(countryCode)) {
                    return context.getString(R.string.format_usd, amount.toPlainString() + plus);
                } else {
                    return context.getString(R.string.format_usd, amount.toPlainString() + plus)
                            + " " + pMoney.getCurrency();
                }
            case ARS:
                if ("AR".equals(countryCode) || "ARG".equals(countryCode)) {
                    return context.getString(R.string.format_usd, amount.toPlainString() + plus);
                } else {
                    return context.getString(R.string.format_usd, amount.toPlainString() + plus)
                            + " " + pMoney.getCurrency();
                }
            // At home, AED uses its own string resource. Elsewhere it falls back to the locale
            // currency formatter.
            case AED:
                if ("AE".equals(countryCode) || "ARE".equals(countryCode)) {
                    return context.getString(R.string.format_aed, amount.toPlainString() + plus);
                } else {
                    return format.format(amount) + plus;
                }
            case NONE:
                // NONE has no currency marker at all: only the bare number and any "+".
                return amount.toPlainString() + plus;
            default:
                return format.format(amount) + plus;
        }
    }

    /**
     * The skipZero check runs before the multiplier is applied. After that, the switch uses the
     * normalized currency while the plural quantity uses the multiplied amount. The default branch
     * labels with the lowercased name of the un-normalized currency.
     */
    public static String formatPoints(@NonNull Context context, int amount, PointCurrency currency,
                                      boolean skipZero, boolean shortText) {
        if (amount == 0 && skipZero) {
            return "";
        }
        amount = amount * currency.multiplier();
        switch (currency.normalize()) {
            case STAR:
                return context.getResources().getQuantityString(R.plurals.lbl_stars_count, amount,
                        amount);
            case POINT:
                // The noun comes from getPointsNoun, where shortText selects the short form when
                // the resource provides one.
                return String.format(Locale.getDefault(), "%d %s", amount,
                        getPointsNoun(context, currency, amount, shortText));
            case MIN:
                return context.getResources().getQuantityString(R.plurals.lbl_mins_quantity, amount,
                        amount);
            case INVITE:
                return context.getResources().getQuantityString(R.plurals.lbl_invites_quantity,
                        amount, amount);
            default:
                return String.format("%s %s", amount, currency.name().toLowerCase(Locale.US));
        }
    }

    @NonNull
    public static String formatPoints(@NonNull Context context, Points pPoints) {
        return formatPoints(context, pPoints, false, false);
    }

    public static String formatPoints(@NonNull Context context, Points pPoints, boolean skipZero,
                                      boolean shortText) {
        // A null Points gives an empty string rather than a zero count.
        if (pPoints == null) {
            return "";
        }
        return formatPoints(context, pPoints.getAmount(), pPoints.getCurrencyAsEnum(),
                skipZero, shortText);
    }

    /**
     * Appends one entry per normalized currency with a non-zero total, in PointCurrency
     * declaration order. Zero and blank results are left out, so resultList may gain nothing.
     */
    public static void formatPoints(@NonNull Context context, List<String> resultList,
                                    Map<String, Points> pMap, boolean shortText) {
        for (PointCurrency currency : PointCurrency.values()) {
            // Visiting only currencies that equal their own normalized form means each normalized
            // currency is looked up once.
            if (currency == currency.normalize()) {
                int amount = PointsUtils.getPointsAmount(pMap, currency);
                if (amount != 0) {
                    String formattedPoints = formatPoints(context, amount, currency, true,
                            shortText);
                    if (!StringUtils.isBlank(formattedPoints)) {
                        resultList.add(formattedPoints);
                    }
                }
            }
        }
    }

    @NonNull
    public static String formatPrice(@NonNull Context context, @Nullable Price pPrice) {
        // Prices always use the short style, which abbreviates long texts and uses short point
        // nouns.
        return formatPrice(context, pPrice, DisplayStyle.SHORT_TEXTS);
    }

    @NonNull
    private static String formatPrice(@NonNull Context context, @Nullable Price pPrice,
                                      DisplayStyle style) {

        if (pPrice == null) {
            return "";
        }

        List<String> values = new ArrayList<>();

        // Each alternative is added only when it is non-null and not empty, so two present rewards
        // A and B give "A / B".
        formatReward(context, values, pPrice.getMainPrice(), style);
        formatReward(context, values, pPrice.getAltPrice1(), style);
        formatReward(context, values, pPrice.getAltPrice2(), style);

        return MiscStringUtils.join(values, " / ");
    }

    @NonNull
    public static String formatReward(@NonNull Context context, @Nullable Reward pReward) {
        return formatReward(context, pReward, EMPTY_REWARD);
    }

    /**
     * Uses EMPTY_REWARD when the reward is null and includes every reward type.
     */
    public static String formatReward(Context context, Reward pReward, DisplayStyle style ) {
        return formatReward(context, pReward, EMPTY_REWARD, style);
    }

    /**
     * An empty or null type list means every RewardType. Parts are added in a fixed order: money,
     * points, badges, vouchers, promotions.
     */
    @NonNull
    private static String formatReward(@NonNull Context context, @Nullable Reward pReward,
                                       String emptyString, DisplayStyle style,
                                       RewardType... pRewardTypes) {
        if (pReward == null) {
            return emptyString;
        }

        if ((pRewardTypes == null) || (pRewardTypes.length == 0)) {
            pRewardTypes = RewardType.values();
        }

        List<String> values = new ArrayList<>();

        // A zero money part is held back and shown only if no other part is produced, so "0" does
        // not clutter a reward that has points or badges.
        boolean zeroMoney = false;

        if (ArrayUtils.contains(pRewardTypes, RewardType.MONEY)) {
            if (pReward.getMoney() != null) {
                zeroMoney = pReward.getMoney().isZero();
                if (!zeroMoney) {
                    // keepCents is false, so whole amounts are shown without decimals.
                    String formattedMoney = formatMoney(context, pReward.getMoney(), false,
                            emptyString, style);
                    values.add(formattedMoney);
                }
            }
        }
        if (ArrayUtils.contains(pRewardTypes, RewardType.POINTS)) {
            if (pReward.getPoints() != null) {
                formatPoints(context, values, pReward.getPoints(),
                        style == DisplayStyle.SHORT_TEXTS);
            }
        }
        if (ArrayUtils.contains(pRewardTypes, RewardType.BADGE)) {
            if (pReward.hasBadges()) {
                for (Badges.Badge badge : pReward.getEffectiveBadges().values()) {
                    if (badge != null && badge.getInfo() != null) {
                        String badgePrice = badge.getInfo().getLabel();

                        // StringUtils.abbreviate counts the "..." within the 20 characters, so the
                        // label keeps its first 17 characters.
                        if (StringUtils.length(badgePrice) > MAX_REWARD_NAME_LENGTH
                                && style == DisplayStyle.SHORT_TEXTS) {
                            badgePrice = StringUtils.abbreviate(badgePrice,
                                    MAX_REWARD_NAME_LENGTH);
                        }
                        values.add(badgePrice);
                    }
                }
            }
        }
        if (ArrayUtils.contains(pRewardTypes, RewardType.VOUCHER)) {
            if (pReward.hasVouchers()) {
                values.add(CurrencyUtils.formatVouchers(context, pReward.getVouchers()));
            }
        }
        if (ArrayUtils.contains(pRewardTypes, RewardType.PROMOTION)) {
            if (pReward.hasPromotions()) {
                for (Promotion promotion : pReward.getPromotions().values()) {
                    if (promotion != null) {
                        String description = promotion.getDescription();
                        // Promotions without a description add nothing at all, even under DEFAULT.
                        if (StringUtils.isEmpty(description)) {
                            continue;
                        }
                        if (StringUtils.length(description) > MAX_REWARD_NAME_LENGTH
                                && style == DisplayStyle.SHORT_TEXTS) {
                            description = StringUtils.abbreviate(description,
                                    MAX_REWARD_NAME_LENGTH);
                        }
                        values.add(description);
                    }
                }
            }
        }

        // For example, a reward whose only content is money of 0 still shows the formatted zero
        // amount instead of an empty string.
        if (values.isEmpty()) {
            if (zeroMoney) {
                values.add(formatMoney(context, pReward.getMoney(), false,
                        emptyString, style));
            }
        }

        // remove all still blank
        AppUtil.removeIf(values, StringUtils::isBlank);

        // A non-null reward that yields no parts returns "", not emptyString.
        return TextUtils.join(" + ", values);
    }

    @NonNull
    public static String formatReward(@NonNull Context context, @Nullable Reward pReward,
                                       String emptyString, RewardType... pRewardTypes) {
        // Uses the default style, limited to the given reward types.
        return formatReward(context, pReward, emptyString, DisplayStyle.DEFAULT, pRewardTypes);
    }

    /**
     * Helper for formatPrice: null or empty rewards add no entry, so the " / " join has no empty
     * slots.
     */
    private static void formatReward(@NonNull Context context, List<String> pResultList,
                             Reward pReward, DisplayStyle style) {
        if (pReward != null && !pReward.isEmpty()) {
            pResultList.add(formatReward(context, pReward, style));
        }
    }

    /**
     * A null or empty map gives the no_vouchers text. A single type gives "count gist". Mixed
     * types are split per type, each group is formatted recursively, and the groups are joined
     * with ", ".
     */
    @SuppressLint("DefaultLocale")
    public static String formatVouchers(Context context, Map<String, Voucher> vouchers) {
        if (vouchers == null || vouchers.isEmpty()) {
            return context.getString(R.string.no_vouchers);
        }

        Voucher firstVoucher = null;
        boolean multiTypes = false;
        for (Voucher voucher : vouchers.values()) {
            // A null first value leaves firstVoucher null, so it ends up as the first non-null
            // voucher. StringUtils.equals treats two null types as equal.
            if (firstVoucher == null) {
                firstVoucher = voucher;
            } else if (voucher != null
                    && !StringUtils.equals(voucher.getType(), firstVoucher.getType())) {
                multiTypes = true;
                break;
            }
        }
        // Reached only when every value in the map is null.
        if (firstVoucher == null) {
            return "";
        }
        if (!multiTypes) {
            // The count is the size of the whole map, including any null values, so three vouchers
            // of one type give "3 " followed by the first voucher's gist.
            return String.format("%d %s", vouchers.size(), firstVoucher.getGist());
        } else {
            // The HashSet drops null types and does not fix the order of the groups in the result.
            Set<String> types = new HashSet<>();
            for (Voucher voucher : vouchers.values()) {
                if (voucher != null && voucher.getType() != null) {
                    types.add(voucher.getType());
                }
            }
            List<String> values = new ArrayList<>();
            for (String type : types) {
                String formattedVoucher = formatVouchers(context, Voucher.getByType(vouchers, type));
                if (StringUtils.isNotBlank(formattedVoucher)) {
                    values.add(formattedVoucher);
                }
            }
            return MiscStringUtils.join(values, ", ");
        }
    }

    @DrawableRes
    private static int getCurrencyIconRes(co.fenlafen.android.model.Currency currency) {
        if (currency != null) {
            switch (currency){
                case EUR:
                    return R.drawable.ic_currency_eur_black_24dp;
                case ARS:
                case USD:
                case CAD:
                    return R.drawable.ic_currency_usd_black_24dp;
            }
        }
        return 0;
    }

    @DrawableRes
    public static int getCurrencyIconRes(@Nullable Money money) {
        return getCurrencyIconRes(money != null ? money.getCurrencyAsEnum() : null);
    }

    public static String getPointsNoun(@NonNull Context context, int count) {
        // Long-form noun for plain points.
        return getPointsNoun(context, PointCurrency.POINT, count, false);
    }

    /**
     * A non-POINT currency logs a warning and uses its lowercased enum name. The chosen text is
     * split on "/", so a value such as "points/pts" gives "pts" when shortText is set and "points"
     * otherwise.
     */
    public static String getPointsNoun(@NonNull Context context, PointCurrency currency,
                                       int count, boolean shortText) {
        String result;
        switch (currency) {
            case POINT:
                result = context.getResources().getQuantityString(R.plurals.lbl_points_noun, count);
                break;
            default:
                Timber.w("Unknown currency: %s", currency);
                result = currency.name().toLowerCase(Locale.US).toString();
                break;
        }
        String[] names = result.split("/");
        if (names.length > 1 && shortText) {
            return names[1];
        }
        return names[0];
    }

    /**
     * Suggests a middle fee for the money part of the given reward.
     */
    @Nullable
    public static BigDecimal getRecommendedMiddleFee(@Nullable Reward pReward) {
        if (pReward == null) {
            return null;
        }
        if (!pReward.hasMoney()) {
            return null;
        }

        String amount = pReward.getMoney().getAmount();
        if (!TextUtils.isEmpty(amount)) {
            BigDecimal rewardAmount = Money.getAmountAsBigDecimal(amount);
            // BigDecimal.equals compares scale too, so only "0" returns here. An amount like
            // "0.00" falls through to the under-2 branch, which also returns zero.
            if (BigDecimal.ZERO.equals(rewardAmount)) {
                return rewardAmount;
            }
            double amountValue = rewardAmount.doubleValue();
            // Below 2 there is no fee, and from 2 up to under 10 the fee is 1.
            if (amountValue < 2) {
                return BigDecimal.ZERO;
            }
            if (amountValue < 10) {
                return BigDecimal.ONE;
            }
            // Every integer part from 10 to 19 is covered. The cast truncates, so 15.9 counts as
            // 15 and gets a fee of 3.
            if (amountValue < 20) {
                switch ((int) amountValue) {
                    case 10:
                    case 11:
                    case 13:
                        return BigDecimal.ONE;
                    case 12:
                    case 14:
                    case 16:
                    case 17:
                    case 19:
                        return BigDecimal.valueOf(2);
                    case 15:
                    case 18:
                        return BigDecimal.valueOf(3);
                }
            }
            // From 20 up, the merchant price is 90% of the amount rounded to an int. Its last
            // digit is then lowered to 0, 5 or 8. For example, 100 becomes 90, giving a fee of 10,
            // and 37.5 becomes 33.75, rounds to 34, snaps to 35, giving a fee of 2.5.
            int merchantPrice = (int) Math.round(amountValue - 0.10 * amountValue);
            int lastDigit = merchantPrice % 10;
            switch (lastDigit) {
                case 0:
                case 1:
                case 2:
                    lastDigit = 0;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    lastDigit = 5;
                    break;
                case 8:
                case 9:
                    lastDigit = 8;
                    break;
            }
            // The fee is subtracted from the exact BigDecimal amount, so any fraction in the
            // reward stays in the fee.
            return rewardAmount.subtract(BigDecimal.valueOf((merchantPrice / 10) * 10 + lastDigit));
        }
        // A reward whose money amount is empty gives null, the same as having no money.
        return null;
    }

    public static boolean isEmptyReward(String pReward) {
        return TextUtils.isEmpty(pReward) || pReward.trim().equalsIgnoreCase(EMPTY_REWARD);
    }

    /**
     * Controls the optional behaviour: SHORT_TEXTS shortens badge and promotion texts and point
     * nouns, AT_LEAST adds "+" to money, and DEFAULT does neither.
     */
    public enum DisplayStyle {
        DEFAULT,
        SHORT_TEXTS,

        /**
         * Suffix text with plus
         */
        AT_LEAST
    }
}
