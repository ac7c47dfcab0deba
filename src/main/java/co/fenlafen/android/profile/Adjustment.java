/*
 * Parses a text command such as "+5 <currency>" into an immutable pair: a flag that is true only
 * for '=', and a Reward holding a single Points entry. A leading '-' negates the amount, and any
 * malformed input gives null. Lombok's @Data supplies getters, equals, hashCode and toString for
 * the final fields.
 */
package co.fenlafen.android.profile;

import android.text.TextUtils;

import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.Reward;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class Adjustment {

    private final boolean set;

    private final Reward reward;

    public Adjustment(boolean set, Reward reward) {
        super();
        this.set = set;
        this.reward = reward;
    }

    public static Adjustment valueOf(String adjustmentString) {
        if (TextUtils.isEmpty(adjustmentString)) {
            return null;
        }
        char operation = adjustmentString.charAt(0);
        if (operation != '-' && operation != '+' && operation != '=') {
            return null;
        }
        // The text after the operator is trimmed and must split on single spaces into exactly two
        // tokens: "- 10 X" gives ["10","X"], but "-10  X" gives ["10","","X"] and returns null.
        String[] params = adjustmentString.substring(1).trim().split(" ");
        if (params.length != 2) {
            return null;
        }
        int amount;
        try {
            amount = Integer.parseInt(params[0]);
        } catch (IllegalArgumentException ignore) {
            return null;
        }
        PointCurrency currency = PointCurrency.asEnum(params[1]);
        if (currency == PointCurrency.NONE || currency == PointCurrency.UNKNOWN) {
            return null;
        }

        Points points = new Points(amount, currency);
        if (operation == '-') {
            points = points.negate();
        }
        Reward reward = new Reward();
        Map<String, Points> pointsMap = new HashMap<>();
        pointsMap.put(points.getCurrency(), points);
        reward.setPoints(pointsMap);
        return new Adjustment(operation == '=', reward);
    }

}
