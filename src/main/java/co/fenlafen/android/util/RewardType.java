/*
 * Kinds of reward, with helpers that list which kinds may be offered and turn them into display
 * names. listRewardTypes picks types from settings and OpManager permissions, and listRewardNames
 * maps each type to a string through getRewardName, keeping the same order.
 */
package co.fenlafen.android.util;

import android.content.Context;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Currency;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.service.OpManager;

import java.util.ArrayList;
import java.util.List;

public enum RewardType {
    MONEY,
    POINTS,
    VOUCHER,
    BADGE,
    PROMOTION,
    NONE;

    public static String getRewardName(@NonNull Context context, RewardType rewardType, Currency currency) {
        switch (rewardType) {
            case VOUCHER:
                return context.getString(R.string.voucher);
            case BADGE:
                return context.getString(R.string.badge);
            case PROMOTION:
                return context.getString(R.string.promotion);
            case POINTS:
                return CurrencyUtils.getPointsNoun(context, 100);
            case MONEY:
                // MONEY is named after the given currency. Without a currency, and for NONE, the
                // name is an empty string.
                return currency != null ? currency.toString() : "";
            default:
                return "";
        }
    }

    public static List<String> listRewardNames(@NonNull Context context, List<RewardType> rewardTypes, Currency currency) {
        List<String> list = new ArrayList<>();

        // One name per type, so empty strings for NONE or for MONEY without a currency keep their
        // positions in the list.
        for (RewardType rewardType : rewardTypes) {
            list.add(getRewardName(context, rewardType, currency));
        }

        return list;
    }

    public static List<RewardType>  listRewardTypes(@NonNull Settings settings) {
        List<RewardType> types = new ArrayList<>();

        if (OpManager.isAllowed(Op.CAN_REWARD_MONEY)) {
            types.add(MONEY);
        }
        // POINTS is added unconditionally. The others need a permission, and vouchers and badges
        // also need a settings flag. The order is fixed and NONE is never added.
        types.add(POINTS);
        if (settings.isVouchersEnabled() && OpManager.isAllowed(Op.VOUCHERS)) {
            types.add(VOUCHER);
        }
        if (settings.isPartOfCompany() && OpManager.isAllowed(Op.BADGES)) {
            types.add(BADGE);
        }
        if (OpManager.isAllowed(Op.CAN_REWARD_PROMOTION)) {
            types.add(PROMOTION);
        }

        return types;
    }
}
