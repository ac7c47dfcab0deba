/*
 * Reward is a value that combines money, per-currency points, vouchers, badges and promotions, and
 * it is serialized through Firebase and Jackson. The instance methods add, subtract, negate and
 * multiply build a new Reward by passing each component to its own type's helper, and the static
 * overloads tolerate null before calling them. Badges live either in the single badge field or in
 * the badges map. getEffectiveBadges reconciles the two, and addBadge folds the single badge into
 * the map. The valueOf(String) parser splits on the same ", " and " __ " separators that toString
 * joins with.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.PointsUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@IgnoreExtraProperties
@AllArgsConstructor
@Data
@NoArgsConstructor
public class Reward implements Comparable<Reward> {
    /**
     * A zero amount counts as no money for hasMoney, isEmpty and the parser's duplicate check.
     */
    private Money money;
    /**
     * Keyed by each Points' getCurrency() value, as addPoints does. percentOf looks entries up by
     * PointCurrency.toString(), so the two must match.
     */
    private Map<String, Points> points;
    /**
     * Keyed by the voucher's toString(), so vouchers with the same text collapse into one entry.
     */
    private Map<String, Voucher> vouchers;
    private Map<String, Badges.Badge> badges;
    /**
     * When set, this single badge hides the badges map in getEffectiveBadges. Results built by
     * add, subtract, negate and cloneReward leave it null and keep every badge in the map.
     */
    private Badges.Badge badge;
    private Map<String, Promotion> promotions;

    /**
     * If reward1 is null, reward2 is returned as the same instance, which may itself be null.
     */
    @Nullable
    public static Reward add(@Nullable Reward reward1, @Nullable Reward reward2) {
        return reward1 != null ? reward1.add(reward2) : reward2;
    }

    /**
     * If reward1 is null, the result is the negation of reward2. If both are null, the result is
     * null.
     */
    @Nullable
    public static Reward subtract(@Nullable Reward reward1, @Nullable Reward reward2) {
        return reward1 != null ? reward1.subtract(reward2) : reward2 != null ? reward2.negate() : null;
    }

    /**
     * Turns a Reward with no non-zero content into null, so callers can test a single null.
     */
    @Nullable
    public static Reward trim(@Nullable Reward value) {
        return value != null && value.isEmpty() ? null : value;
    }

    /**
     * The null and empty checks come first, so an empty reward comes back unchanged even for
     * factor 0. A zero factor returns a fresh empty Reward before the instance multiply runs, so
     * rewards holding vouchers, badges or promotions don't throw in that case.
     */
    @Nullable
    public static Reward multiply(@Nullable Reward reward, @Nullable Integer factor) {
        if (reward == null || factor == null) {
            return null;
        }
        if (reward.isEmpty()) {
            return reward;
        }
        if (factor == 0) {
            return new Reward();
        }
        return reward.multiply(factor);
    }

    /**
     * Unlike the Integer overload, a factor of 0 here still goes through the instance multiply and
     * its component checks.
     */
    @Nullable
    public static Reward multiply(@Nullable Reward reward, float factor) {
        return reward == null ? null : reward.multiply(factor);
    }

    /**
     * A null reward sorts below a non-null one, unless negativesFirst is set and the non-null one
     * is negative. For example, compare(negative, null, true) returns -1, so the negative reward
     * comes first. The flag is forwarded as includeNegativeAsZero.
     */
    public static int compare(@Nullable Reward reward1, @Nullable Reward reward2, boolean negativesFirst) {
        if (reward1 != null) {
            if (reward2 == null) {
                return negativesFirst && reward1.isNegative() ? -1 : 1;
            }
            return reward1.compareTo(reward2, negativesFirst);
        }
        if (reward2 == null) {
            return 0;
        } else {
            return negativesFirst && reward2.isNegative() ? 1 : -1;
        }
    }

    @Exclude
    public boolean hasMoney() {
        return money != null && !money.isZero();
    }

    @Exclude
    public boolean hasBadges() {
        return !((badges == null || badges.isEmpty()) && badge == null);
    }

    @Exclude
    public boolean hasVouchers() {
        return vouchers != null && !vouchers.isEmpty();
    }

    /**
     * It tests the sum of absolute values, so a map whose entries are all zero counts as no
     * points, while +5 and -5 together (absolute sum 10) still count.
     */
    @Exclude
    public boolean hasPoints() {
        return points != null && PointsUtils.sumOfAbs(points) > 0;
    }

    @Exclude
    public boolean hasPromotions() {
        return promotions != null && !promotions.isEmpty();
    }

    public static Reward valueOf(Money money) {
        Reward reward = new Reward();
        reward.setMoney(money);
        return reward;
    }

    public static Reward valueOf(Points points) {
        Reward reward = new Reward();
        reward.addPoints(points);
        return reward;
    }

    /**
     * A null array yields null, and null elements are skipped by addVoucher.
     */
    public static Reward valueOf(Voucher...vouchers) {
        if (vouchers == null) {
            return null;
        }
        Reward reward = new Reward();
        for (Voucher voucher : vouchers) {
            reward.addVoucher(voucher);
        }
        return reward;
    }

    /**
     * The given map is stored as it is, so later changes to the caller's map show up in this
     * reward.
     */
    public static Reward valueOf(Map<String, Points> pointsMap) {
        Reward reward = new Reward();
        reward.setPoints(pointsMap);
        return reward;
    }

    public static Reward valueOf(Badges.Badge badge) {
        Reward reward = new Reward();
        reward.addBadge(badge);
        return reward;
    }

    public static Reward valueOf(Promotion promotion) {
        Reward reward = new Reward();
        reward.addPromotion(promotion);
        return reward;
    }

    /**
     * Parses comma-separated parts. Each part is either a prefixed group whose items are split on
     * "__" and trimmed, or an "amount name" pair. Blank input gives null, and malformed parts
     * throw IllegalArgumentException. Points parts for the same currency are summed through
     * addPoints.
     */
    public static Reward valueOf(String rewardString) {
        if (StringUtils.isBlank(rewardString)) {
            return null;
        }
        Reward reward = new Reward();
        for (String part : rewardString.split(",")) {
            part = part.trim();
            // vouchers:a __ b __ c
            if (part.startsWith("vouchers:")) {
                for (String item : part.substring(part.indexOf(':') + 1).split("__")) {
                    reward.addVoucher(Voucher.valueOf(item.trim()));
                }
            }
            // promotions:a __ b __ c
            else if (part.startsWith("promotions:")) {
                for (String item : part.substring(part.indexOf(':') + 1).split("__")) {
                    reward.addPromotion(Promotion.valueOf(item.trim()));
                }
            }
            // badge:x
            else if (part.startsWith("badge:")) {
                // Unlike the grouped forms, the single badge value is not trimmed.
                reward.addBadge(Badges.Badge.valueOf(part.substring(part.indexOf(":") + 1)));
            }
            // badges:a __ b __ c
            else if (part.startsWith("badges:")) {
                for (String item : part.substring(part.indexOf(':') + 1).split("__")) {
                    reward.addBadge(Badges.Badge.valueOf(item.trim()));
                }
            }
            // amount and currency
            else {
                // The part must split on single spaces into exactly two tokens, so "10  X" with a
                // double space is rejected.
                String[] kv = part.split(" ");
                if (kv.length != 2) {
                    throw new IllegalArgumentException("Bad part: " + part);
                }
                // The name is tried as a point currency first. Only when that lookup gives NONE or
                // UNKNOWN is it read as money.
                PointCurrency pCurrency = PointCurrency.asEnum(kv[1]);
                if (pCurrency == PointCurrency.NONE || pCurrency == PointCurrency.UNKNOWN) {
                    // Money case
                    Currency currency = Currency.asEnum(kv[1]);
                    if (currency == Currency.NONE || currency == Currency.UNKNOWN) {
                        throw new IllegalArgumentException("Unknown part: " + part);
                    }
                    BigDecimal amount = new BigDecimal(kv[0]);
                    Money money = new Money(amount, currency);
                    // The check runs after parsing, and hasMoney ignores a zero amount, so a zero
                    // money part followed by another money part is accepted and the later one is
                    // kept.
                    if (reward.hasMoney()) {
                        throw new IllegalArgumentException("Already has money: " + part);
                    }
                    reward.setMoney(money);
                } else {
                    // Point case
                    int amount = new BigDecimal(kv[0]).setScale(0, RoundingMode.HALF_UP).intValueExact();
                    reward.addPoints(new Points(amount, pCurrency));
                }
            }
        }
        return reward;
    }

    /**
     * Try to find a matching valid currency name, money first, then points.
     */
    public static Reward valueOf(BigDecimal amount, String currency) {
        // Money is tried before points here, which is the reverse of the order used by the string
        // parser. For points, intValue() drops the fraction, so 2.9 becomes 2.
        Currency c = Currency.asEnum(currency);
        if (c.isValid()) {
            return valueOf(new Money(amount, c));
        }
        PointCurrency p = PointCurrency.asEnum(currency);
        if (p.isValid()) {
            return valueOf(new Points(amount.intValue(), p));
        }
        return null;
    }

    @JsonIgnore
    @Exclude
    public boolean isPointsOnly() {
        // Promotions are not checked here.
        return hasPoints() && !hasMoney() && !hasVouchers() && !hasBadges();
    }

    @JsonIgnore
    @Exclude
    public boolean isPayableDirectly() {
        return (hasPoints() || hasVouchers()) && !hasMoney() && !hasBadges();
    }

    @NonNull
    public Reward multiply(double value) {
        // Returns this same instance when the reward is empty or the factor is 1. Otherwise money
        // and points are scaled into a new Reward.
        if (isEmpty() || value == 1) {
            return this;
        }
        Reward result = new Reward();
        if (money != null) {
            result.setMoney(money.multiply(value));
        }
        if (points != null) {
            result.setPoints(PointsUtils.multiply(points, (float) value));
        }
        // These checks run after money and points are scaled, so any voucher, badge or promotion
        // throws and discards the partial result.
        if (hasVouchers()) {
            throw new IllegalArgumentException("Cannot multiply a vouchers");
        }
        if (hasBadges()) {
            throw new IllegalArgumentException("Cannot multiply a badge");
        }
        if (hasPromotions()) {
            throw new IllegalArgumentException("Cannot multiply a promotion");
        }
        return result;
    }

    /**
     * The early returns hand back this or the argument itself, not a copy, so the result may share
     * state with either input.
     */
    @NonNull
    public Reward add(@Nullable Reward reward) {
        if (reward == null || reward.isEmpty()) {
            return this;
        }
        if (isEmpty()) {
            return reward;
        }
        // The currency clash is only detected when both sides hold non-zero money.
        if (hasMoney() && reward.hasMoney()
                && !money.getCurrencyAsEnum().equals(reward.getMoney().getCurrencyAsEnum())) {
            throw new IllegalArgumentException("Cannot have more than one currency in a reward");
        }
        // Badges are merged through getEffectiveBadges, so a set single badge is included, and the
        // result stores all badges in the map.
        Reward result = new Reward();
        // merge monies
        result.setMoney(Money.add(money, reward.money));
        // merge points
        result.setPoints(PointsUtils.add(points, reward.points));
        // merge vouchers
        result.setVouchers(Voucher.add(vouchers, reward.vouchers));
        // merge badges
        result.setBadges(Badges.add(getEffectiveBadges(), reward.getEffectiveBadges()));
        // merge promotions
        result.setPromotions(Promotion.add(promotions, reward.promotions));
        return result;
    }

    /**
     * Arguments follow field order: money, points, vouchers, badges, single badge (always null
     * here), promotions. An empty argument gives a copy rather than this.
     */
    @NonNull
    public Reward subtract(@Nullable Reward reward) {
        if (reward == null || reward.isEmpty()) {
            return this.cloneReward();
        } else if (this.isEmpty()) {
            return reward.negate();
        }
        return new Reward(
                // subtract monies
                Money.subtract(money, reward.money),
                // subtract points
                PointsUtils.subtract(points, reward.getPoints()),
                // subtract vouchers
                Voucher.subtract(vouchers, reward.vouchers),
                // subtract badges
                Badges.subtract(getEffectiveBadges(), reward.getEffectiveBadges()),
                null,
                // subtract promotions
                Promotion.subtract(promotions, reward.promotions)
        );
    }

    @JsonIgnore
    @Exclude
    public boolean isEmpty() {
        return !hasMoney() && !hasPoints() && !hasVouchers() && !hasBadges() && !hasPromotions();
    }

    @JsonIgnore
    @Exclude
    public boolean isSingleItemReward() {
        if (hasMoney()) {
            return !hasPoints() && !hasVouchers() && !hasBadges() && !hasPromotions();
        }
        if (hasPoints()) {
            if (points.size() > 1) {
                return false;
            }
            return !hasMoney() && !hasVouchers() && !hasBadges() && !hasPromotions();
        }
        if (hasVouchers()) {
            if (vouchers.size() > 1) {
                return false;
            }
            return !hasMoney() && !hasPoints() && !hasBadges() && !hasPromotions();
        }
        if (hasBadges()) {
            if (getEffectiveBadges().size() > 1) {
                return false;
            }
            return !hasMoney() && !hasPoints() && !hasVouchers() && !hasPromotions();
        }
        if (hasPromotions()) {
            if (promotions.size() > 1) {
                return false;
            }
            return !hasMoney() && !hasPoints() && !hasVouchers() && !hasBadges();
        }
        return false;
    }

    /**
     * Equal rewards (all fields, by the Lombok-generated equals) give 0. Otherwise the first
     * non-zero result of money, then points, badges, vouchers and promotions decides.
     */
    public int compareTo(@NonNull Reward value, boolean includeNegativeAsZero) {
        if (this.equals(value)) {
            return 0;
        }
        // Compare money
        int ret = Money.compare(money, value.money, includeNegativeAsZero);
        if (ret != 0) {
            return ret;
        }
        // compare points
        ret = Points.compare(points, value.points, includeNegativeAsZero);
        if (ret != 0) {
            return ret;
        }
        // compare badges
        ret = Badges.compare(getEffectiveBadges(), value.getEffectiveBadges(), includeNegativeAsZero);
        if (ret != 0) {
            return ret;
        }
        // compare vouchers
        ret = Voucher.compare(vouchers, value.vouchers, includeNegativeAsZero);
        if (ret != 0) {
            return ret;
        }
        // compare promotions
        return Promotion.compare(promotions, value.promotions, includeNegativeAsZero);
    }

    @Override
    public int compareTo(@NonNull Reward value) {
        return compareTo(value, false);
    }

    @JsonIgnore
    @Exclude
    public boolean isNegative() {
        if (hasMoney()) {
            return money.isNegative();
        }
        if (hasPoints()) {
            return PointsUtils.sum(points) < 0;
        }
        if (hasVouchers()) {
            return Voucher.isNegative(vouchers);
        }
        if (hasBadges()) {
            return Badges.isNegative(getEffectiveBadges());
        }
        return false;
    }

    /**
     * An empty reward returns this. Otherwise every component is negated into a new Reward whose
     * badges all sit in the map.
     */
    @NonNull
    public Reward negate() {
        if (isEmpty()) {
            return this;
        }
        return new Reward(
                // negate money
                money != null ? money.negate() : null,
                // negate points
                PointsUtils.negate(points),
                // negate vouchers
                Voucher.negate(vouchers),
                // negate badges
                Badges.negate(getEffectiveBadges()),
                null,
                // negate promotions
                Promotion.negate(promotions));
    }

    @JsonIgnore
    @Exclude
    public boolean isBadgeOnly() {
        return hasBadges() && !hasMoney() && !hasVouchers() && !hasPoints();
    }

    /**
     * Copies only the entries whose sign matches the negative flag. Zero money and zero points are
     * skipped, and promotions are never copied. For example, money -3 with points +5 gives money
     * -3 for true and points +5 for false. Returns null when nothing matches.
     */
    public Reward getPart(boolean negative) {
        if (isEmpty()) {
            return null;
        }
        Reward reward = new Reward();
        if (money != null && !money.isZero() && money.isNegative() == negative) {
            reward.setMoney(money);
        }
        if (points != null && !points.isEmpty()) {
            for (Points p : points.values()) {
                if (!p.isZero() && p.isNegative() == negative) {
                    reward.addPoints(p);
                }
            }
        }
        if (vouchers != null && !vouchers.isEmpty()) {
            for (Voucher voucher : vouchers.values()) {
                if (voucher.isNegative() == negative) {
                    reward.addVoucher(voucher);
                }
            }
        }
        if (badges != null && !badges.isEmpty()) {
            for (Badges.Badge badge : badges.values()) {
                if (badge.isNegative() == negative) {
                    reward.addBadge(badge);
                }
            }
        }
        if (badge != null && badge.isNegative() == negative) {
            reward.setBadge(badge);
        }
        return reward.isEmpty() ? null : reward;
    }

    /**
     * Splits a reward into one single-component Reward per entry. Money 10 with two point
     * currencies gives three rewards. A single-item reward is returned as itself inside the list.
     */
    public List<Reward> unrollReward() {
        if (isEmpty()) {
            return Collections.emptyList();
        }
        if (isSingleItemReward()) {
            return Collections.singletonList(this);
        }
        List<Reward> rewardList = new ArrayList<>();
        if (hasMoney()) {
            rewardList.add(valueOf(getMoney()));
        }
        if (hasPoints()) {
            for (Points p : points.values()) {
                rewardList.add(valueOf(p));
            }
        }
        if (hasVouchers()) {
            for (Voucher voucher : vouchers.values()) {
                rewardList.add(valueOf(voucher));
            }
        }
        if (hasBadges()) {
            for (Badges.Badge badge : getEffectiveBadges().values()) {
                rewardList.add(valueOf(badge));
            }
        }
        if (hasPromotions()) {
            for (Promotion promotion : promotions.values()) {
                rewardList.add(valueOf(promotion));
            }
        }
        return rewardList;
    }

    @Exclude
    public Map<String, Object> toMap() {
        Map<String, Object> toMap = new HashMap<>();
        toMap.put("money", money == null ? null : money.toMap());
        toMap.put("points", points);
        toMap.put("vouchers", vouchers);
        toMap.put("badges", getEffectiveBadges());
        toMap.put("promotions", promotions);
        return toMap;
    }

    /**
     * Money is copied with cloneMoney and each map is copied into a new HashMap, but the entries
     * themselves are shared. Points are copied whenever the map is non-null, while the other maps
     * are copied only when non-empty.
     */
    @Exclude
    public Reward cloneReward() {
        if (isEmpty()) {
            return new Reward();
        }
        return new Reward(
                money != null ? money.cloneMoney() : null,
                points != null ? new HashMap<>(points) : null,
                hasVouchers() ? new HashMap<>(vouchers) : null,
                hasBadges() ? new HashMap<>(getEffectiveBadges()) : null,
                null,
                hasPromotions() ? new HashMap<>(promotions) : null);
    }

    @Override
    @NonNull
    public String toString() {
        if (isEmpty()) {
            return "";
        }
        List<String> result = new ArrayList<>();
        if (hasMoney()) {
            result.add(money.toString());
        }
        if (hasPoints()) {
            for (Points p : points.values()) {
                result.add(p.toString());
            }
        }
        if (hasVouchers()) {
            result.add("vouchers:" + MiscStringUtils.join(vouchers.values(), " __ "));
        }
        if (hasBadges()) {
            result.add("badges:" + MiscStringUtils.join(getEffectiveBadges().values(), " __ "));
        }
        if (hasPromotions()) {
            result.add("promotions:" + MiscStringUtils.join(promotions.values(), " __ "));
        }
        return MiscStringUtils.join(result, ", ");
    }

    /**
     * 0 means impossible to have it all in the other
     * 1 means possible to have it all in the other
     */
    public float percentOf(Reward part) {
        if (part == null) {
            return 0;
        }
        if (this.equals(part)) {
            return 1;
        }
        List<Float> ratios = new ArrayList<>();
        if (hasMoney() && (!part.hasMoney() || part.getMoney().isZero())) {
            ratios.add(1f);
        } else if ((!hasMoney() || getMoney().isZero()) && part.hasMoney()) {
            ratios.add(0f);
        } else if (hasMoney() && part.hasMoney() && this.money.getCurrency().equals(part.money.getCurrency())) {
            // The division is rounded up at five decimal places, so 1 divided by 3 becomes
            // 0.33334.
            ratios.add(this.money.getAmountAsBigDecimal().divide(part.money.getAmountAsBigDecimal(), 5, RoundingMode.CEILING).floatValue());
        }
        if (hasPoints() && (!part.hasPoints() || part.getPoints().isEmpty())) {
            ratios.add(1f);
        }
        else if ((!hasPoints() || getPoints().isEmpty()) && part.hasPoints()) {
            ratios.add(0f);
        } else if (hasPoints() && part.hasPoints()) {
            // Every PointCurrency constant is looked up, so a currency present only in the part
            // adds 0. One present here but zero or absent in the part adds 1.
            for (PointCurrency point : PointCurrency.values()) {
                Points thisPoint = points.get(point.toString());
                Points partPoint = part.points.get(point.toString());
                if (thisPoint == null && partPoint != null) {
                    ratios.add(0f);
                } else if (thisPoint != null && (partPoint == null || partPoint.isZero())) {
                    ratios.add(1f);
                } else if (thisPoint != null) {
                    // The integer amounts are cast to float before dividing, so 3 against 4 gives
                    // 0.75 rather than 0.
                    ratios.add((float) thisPoint.getAmount() / partPoint.getAmount());
                }
            }
        }
        // Badges, vouchers and promotions add a ratio only when exactly one side has them. When
        // both sides have them, nothing is added for that component.
        if (!hasBadges() && part.hasBadges()) {
            ratios.add(0f);
        }
        if (hasBadges() && !part.hasBadges()) {
            ratios.add(1f);
        }
        if (!hasVouchers() && part.hasVouchers()) {
            ratios.add(0f);
        }
        if (hasVouchers() && !part.hasVouchers()) {
            ratios.add(1f);
        }
        if (!hasPromotions() && part.hasPromotions()) {
            ratios.add(0f);
        }
        if (hasPromotions() && !part.hasPromotions()) {
            ratios.add(1f);
        }
        // No comparable component (for example, money in different currencies and nothing else)
        // gives 1.
        if (ratios.isEmpty()) {
            return 1;
        }
        if (ratios.size() == 1) {
            return ratios.get(0);
        }
        double avg = 0;
        for (float r : ratios) {
            avg += r;
        }
        return (float) (avg / ratios.size());
    }

    @Exclude
    public int getPartCount() {
        int partCount = hasMoney() ? 1 : 0;
        if (hasPoints()) {
            partCount += points.size();
        }
        if (hasVouchers()) {
            partCount += 1;
        }
        if (hasBadges()) {
            partCount += 1;
        }
        if (hasPromotions()) {
            partCount += 1;
        }
        return partCount;
    }

    @Exclude
    public boolean isSimpleReward() {
        return getPartCount() <= 1;
    }

    /**
     * Returns null when any link on the path to the first received payment is null.
     */
    public static Reward obtainFrom(BountyResponse res) {
        if (res != null && res.getSnippets() != null
                && res.getSnippets().getFirstPaymentRecv() != null) {
            return res.getSnippets().getFirstPaymentRecv().getReward();
        }
        return null;
    }

    @Exclude
    public void addBadge(Badges.Badge badge) {
        if (badge == null) {
            return;
        }
        if (badges == null) {
            badges = new HashMap<>();
        }
        // move the single badge into the map
        if (this.badge != null) {
            badges.put(this.badge.getId(), this.badge);
            this.badge = null;
        }
        badges.put(badge.getId(), badge);
    }

    @Exclude
    public void addVoucher(Voucher voucher) {
        if (voucher == null) {
            return;
        }
        if (vouchers == null) {
            vouchers = new HashMap<>();
        }
        vouchers.put(voucher.toString(), voucher);
    }

    @Exclude
    public void addPoints(Points points) {
        if (this.points == null) {
            this.points = new HashMap<>();
        }
        Points existing = this.points.get(points.getCurrency());
        this.points.put(points.getCurrency(), points.add(existing));
    }

    @Exclude
    public void addPromotion(Promotion promotion) {
        if (promotion == null) {
            return;
        }
        if (promotions == null) {
            promotions = new HashMap<>();
        }
        promotions.put(promotion.getId(), promotion);
    }

    @Exclude
    public Map<String, Badges.Badge> getEffectiveBadges() {
        // the single badge, when set, takes precedence over the map
        return this.badge != null
                ? Collections.singletonMap(this.badge.getId(), this.badge)
                : badges;
    }

    @Exclude
    public void addPromotions(Map<String, Promotion> promotions) {
        if (promotions == null || promotions.isEmpty()) {
            return;
        }
        if (this.promotions == null) {
            this.promotions = new HashMap<>();
        }
        this.promotions.putAll(promotions);
    }

    @Exclude
    public void addVouchers(Map<String, Voucher> vouchers) {
        if (vouchers == null || vouchers.isEmpty()) {
            return;
        }
        if (this.vouchers == null) {
            this.vouchers = new HashMap<>();
        }
        this.vouchers.putAll(vouchers);
    }

    @Exclude
    public void addBadges(Map<String, Badges.Badge> badges) {
        if (badges == null || badges.isEmpty()) {
            return;
        }
        for (Badges.Badge badge : badges.values()) {
            addBadge(badge);
        }
    }

    @NonNull
    public static Reward sum(@Nullable List<Reward> rewards) {
        if (rewards == null || rewards.isEmpty()) {
            return new Reward();
        }
        if (rewards.size() == 1) {
            return rewards.get(0);
        }
        Reward sum = new Reward();
        for (Reward reward : rewards) {
            sum = sum.add(reward);
        }
        return sum;
    }
}
