/*
 * A Firebase Realtime Database model of an account's balances, counts and points per currency,
 * with Lombok generating accessors, equals/hashCode and field-name constants. Unknown database
 * keys are ignored, and the two derived helpers are excluded from serialization.
 */
package co.fenlafen.android.model;

import co.fenlafen.android.util.PointsUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Map;

import lombok.Data;
import lombok.experimental.FieldNameConstants;

@IgnoreExtraProperties
@FieldNameConstants
@Data
public class Account implements HasId {
    private String id;
    private String ownerId;
    private Money totalBalance;
    private Money inkindBalance;
    private Money cashableBalance;
    private Integer badgesCount;
    private Integer vouchersCount;
    private Map<String, Points> points;
    private Map<String, Points> currentMonthPoints;

    @Exclude
    public Reward asReward() {
        Reward reward = new Reward();
        reward.setMoney(totalBalance);
        reward.setPoints(points);
        return reward;
    }

    @Exclude
    public boolean hasStarsLeft() {
        // True when any one of the three star currencies has a positive amount, as read through
        // PointsUtils.
        return PointsUtils.getPointsAmount(this, PointCurrency.STAR) > 0 ||
                PointsUtils.getPointsAmount(this, PointCurrency.STAR2) > 0 ||
                PointsUtils.getPointsAmount(this, PointCurrency.STAR3) > 0;
    }
}
