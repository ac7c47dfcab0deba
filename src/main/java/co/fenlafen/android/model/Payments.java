/*
 * Accumulates what is held: money and points are summed per currency string, and vouchers are
 * collected in a list. isMet then checks whether those holdings cover a required Reward. Each
 * collection is created lazily on first add, so any of them may stay null. The getters treat a
 * null collection or a missing currency as zero.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Payments {
    /**
     * Keyed by the Money's own currency string, so a lookup by enum relies on
     * `Currency.toString()` producing the same text.
     */
    private Map<String, Money> monies;
    private Map<String, Points> points;
    private List<Voucher> vouchers;

    void add(Money money) {
        if (monies == null) {
            monies = new HashMap<>();
        }
        Money existing = monies.get(money.getCurrency());
        // A first amount in a currency is stored as given; later ones are combined through
        // Money.add.
        Money sum = existing != null ? existing.add(money) : money;
        monies.put(money.getCurrency(), sum);
    }

    void add(Points delta) {
        if (points == null) {
            points = new HashMap<>();
        }
        Points existing = points.get(delta.getCurrency());
        Points sum = existing != null ? existing.add(delta) : delta;
        points.put(delta.getCurrency(), sum);
    }

    /**
     * Splits a Reward into its money, points and vouchers, and adds each part that is present.
     */
    void add(Reward reward) {
        if (reward.hasMoney()) {
            add(reward.getMoney());
        }
        if (reward.hasPoints()) {
            add(reward.getPoints());
        }
        if (reward.hasVouchers()) {
            addVoucher(reward.getVouchers());
        }
    }

    void add(Voucher voucher) {
        if (voucher == null) {
            return;
        }
        if (vouchers == null) {
            vouchers = new ArrayList<>();
        }
        vouchers.add(voucher);
    }

    /**
     * The map keys are not used; each Points is filed under its own currency, so a mismatched key
     * cannot create a wrong entry.
     */
    void add(Map<String, Points> points) {
        for (Map.Entry<String, Points> entry : points.entrySet()) {
            add(entry.getValue());
        }
    }

    void addVoucher(Map<String, Voucher> vouchers) {
        if (vouchers == null || vouchers.isEmpty()) {
            return;
        }
        if (this.vouchers == null) {
            this.vouchers = new ArrayList<>();
        }
        // Only the voucher values are kept, and duplicates are appended again.
        this.vouchers.addAll(vouchers.values());
    }

    @NonNull
    public BigDecimal getMoneyAmount(Currency currency) {
        BigDecimal result = BigDecimal.ZERO;
        if (monies != null) {
            Money money = monies.get(currency.toString());
            if (money != null) {
                result = money.getAmountAsBigDecimal();
            }
        }
        return result;
    }

    public int getPointsAmount(PointCurrency pointCurrency) {
        int result = 0;
        if (points != null) {
            Points found = points.get(pointCurrency.toString());
            if (found != null) {
                result = found.getAmount();
            }
        }
        return result;
    }

    /**
     * @return true if the current value at hand meets the given reward
     */
    public boolean isMet(Reward reward) {
        // A null or empty requirement counts as met, even if nothing is held.
        if (reward == null || reward.isEmpty()) {
            return true;
        }
        if (reward.hasMoney()) {
            Money money = reward.getMoney();
            BigDecimal amount = getMoneyAmount(money.getCurrencyAsEnum());
            // Fails as soon as the held amount is strictly less; equal amounts pass, so holding 5
            // against a required 5 is met.
            if (amount.compareTo(money.getAmountAsBigDecimal()) < 0) {
                return false;
            }
        }
        if (reward.hasPoints()) {
            for (Points points : reward.getPoints().values()) {
                // Every required point currency must be covered separately; for example, requiring
                // 3 STAR and 2 POINT while holding 5 STAR and 1 POINT fails on POINT.
                if (getPointsAmount(points.getCurrencyAsEnum()) < points.getAmount()) {
                    return false;
                }
            }
        }
        if (reward.hasVouchers()) {
            for (Voucher voucher : reward.getVouchers().values()) {
                // Uses List.contains, so matching depends on Voucher's equals; one held voucher
                // satisfies every required entry equal to it.
                if (vouchers == null || !vouchers.contains(voucher)) {
                    return false;
                }
            }
        }

        return true;
    }


}
