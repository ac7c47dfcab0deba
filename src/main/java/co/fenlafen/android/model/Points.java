/*
 * Represents an integer amount of a point currency, stored as the currency's name so it
 * round-trips through Firebase and Jackson. Arithmetic returns this or a new Points and never
 * modifies the receiver. Static helpers compare, scale and test whole maps keyed by currency. The
 * text form "amount CURRENCY" from toString is the format that valueOf parses.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@NoArgsConstructor
@IgnoreExtraProperties
@Data
@AllArgsConstructor
public class Points implements Comparable<Points> {
    private int amount;
    /**
     * Compared as raw text by add, but converted to an enum by getCurrencyAsEnum, so odd spellings
     * only matter in some paths.
     */
    private String currency;

    public Points(int amount, @NonNull PointCurrency currency) {
        this.amount = amount;
        this.currency = currency.toString();
    }

    public static int compare(@Nullable Points lhs, @Nullable Points rhs, boolean negativesFirst) {
        if (lhs != null) {
            if (rhs != null) {
                return lhs.compareTo(rhs, negativesFirst);
            }
            // When one side is null, the present value sorts after it unless negativesFirst is set
            // and that value is negative; for example, -2 STAR against null gives -1.
            return (negativesFirst && lhs.isNegative()) ? -1 : 1;
        }

        if (rhs != null) {
            return (negativesFirst && rhs.isNegative()) ? 1 : -1;
        } else {
            return 0;
        }
    }

    /**
     * @return negative if lhs &lt; rhs; 0 if lhs == rhs; positive if lhs &gt; rhs
     */
    public static int compare(@Nullable Map<String, Points> lhs, @Nullable Map<String, Points> rhs, boolean negativesFirst) {
        // Null maps are treated as empty.
        if (lhs == null) {
            lhs = Collections.emptyMap();
        }
        if (rhs == null) {
            rhs = Collections.emptyMap();
        }

        if (lhs.isEmpty() && rhs.isEmpty()) {
            return 0;
        }
        // With an empty lhs and negativesFirst set, an all-zero rhs ties, an rhs with no positive
        // entry sorts first (returns 1), and anything else sorts after.
        if (lhs.isEmpty()) {
            if (negativesFirst) {
                if (isZero(rhs)) {
                    return 0;
                }
                return isNegative(rhs) ? 1 : -1;
            }
            return -1;
        }
        if (rhs.isEmpty()) {
            if (negativesFirst) {
                if (isZero(lhs)) {
                    return 0;
                }
                return isNegative(lhs) ? -1 : 1;
            }
            return 1;
        }

        if (lhs.size() == 1 && rhs.size() == 1) { // Shortcut pass for single-points entries
            // The keys are not checked here: {STAR: 3} against {POINT: 5} compares the amounts 3
            // and 5 and returns negative.
            return compare(lhs.values().iterator().next(), rhs.values().iterator().next(), negativesFirst); // Assume same key for the single entry
        }

        // Compare common entries

        // Intersection of lhs and rhs
        List<String> list = new ArrayList<>(lhs.keySet());
        list.retainAll(rhs.keySet());
        // Shared currencies are checked in sorted key order, and the first difference decides.
        Collections.sort(list);
        for (String currency : list) {
            int result = compare(lhs.get(currency), rhs.get(currency), negativesFirst);
            if (result != 0) {
                return result;
            }
        }

        // Union of lhs and rhs, excluding common elements processed
        Set<String> union = new HashSet<>(lhs.keySet());
        union.addAll(rhs.keySet());
        // What remains are currencies present in only one map, each compared against null; HashSet
        // order means the first deciding currency is not fixed.
        union.removeAll(list);
        for (String currency : union) {
            int result = compare(lhs.get(currency), rhs.get(currency), negativesFirst);
            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    @Nullable
    public static Points multiply(@Nullable Points points, @Nullable Integer multiplier) {
        if (points == null || multiplier == null) {
            return null;
        }

        return points.multiply(multiplier);
    }

    @Nullable
    public static Map<String, Points> multiply(@Nullable Map<String, Points> points, @Nullable Integer multiplier) {
        if (points == null || multiplier == null) {
            return null;
        }

        if (points.isEmpty()) {
            // An empty input map is returned as the same instance rather than a copy.
            return points;
        }

        Map<String, Points> result = new HashMap<>();
        for (Map.Entry<String, Points> entry : points.entrySet()) {
            result.put(entry.getKey(), multiply(entry.getValue(), multiplier));
        }
        return result;
    }

    public static boolean isNegative(@Nullable Map<String, Points> points) {
        if (points == null || points.isEmpty()) {
            return false;
        }

        for (Points p : points.values()) {
            // Zero entries are skipped, so a map holding only zeros, such as {STAR: 0}, also
            // counts as negative; a null or empty map does not.
            if (p.isZero() || p.isNegative()) {
                continue;
            }
            return false;
        }
        return true;
    }

    public static boolean isZero(@Nullable Map<String, Points> points) {
        if (points == null || points.isEmpty()) {
            // A null or empty map counts as zero.
            return true;
        }

        for (Points p : points.values()) {
            if (!p.isZero()) {
                return false;
            }
        }
        return true;
    }

    public static Points valueOf(String text) {
        // Example: 3 STAR

        if (StringUtils.isBlank(text)) {
            return null;
        }
        // The text is split on single spaces: "3 STAR" gives amount 3 and STAR. "3  STAR" leaves
        // an empty second token, which maps to NONE and is rejected. Text with no space fails on
        // `parts[1]` with an index exception, and a non-numeric amount throws
        // NumberFormatException.
        String[] parts = text.trim().split(" ");
        PointCurrency pc = PointCurrency.asEnum(parts[1]);
        if (pc == PointCurrency.NONE || pc == PointCurrency.UNKNOWN) {
            throw new IllegalArgumentException("Unknown points: " + text);
        }
        int amount = Integer.parseInt(parts[0]);
        return new Points(amount, pc);
    }

    @Exclude
    @NonNull
    public Points add(Points delta) {
        if (delta == null || delta.isZero()) {
            return this;
        }

        if (isZero()) {
            // When this is zero, delta is returned even if its currency differs; for example, 0
            // POINT plus 2 STAR gives 2 STAR.
            return delta;
        }

        // Currency mismatch; takes self
        if (!StringUtils.equals(this.currency, delta.currency)) {
            // Mismatched currency strings, including different letter case, leave this unchanged
            // rather than failing.
            return this;
        }

        return new Points(this.amount + delta.amount, this.currency);
    }

    @Override
    public int compareTo(@NotNull Points o) {
        return compareTo(o, false);
    }

    public int compareTo(@NotNull Points o, boolean negativesFirst) {
        // Equality comes from Lombok and covers amount and currency text.
        if (this.equals(o)) {
            return 0;
        }

        int result = Integer.compare(amount, o.amount);
        if (result != 0) {
            return result;
        }

        // On equal amounts, the enum declaration order decides; for example, 3 STAR sorts before 3
        // POINT.
        return getCurrencyAsEnum().compareTo(o.getCurrencyAsEnum());
    }

    @Exclude
    @NonNull
    public Points convertTo(int multiplier, PointCurrency to) {
        // A multiplier of 0 is treated as 1, so the amount is kept while the currency changes.
        multiplier = multiplier == 0 ? 1 : multiplier;
        return new Points(amount * multiplier, to);
    }

    @JsonIgnore
    @Exclude
    @NonNull
    public PointCurrency getCurrencyAsEnum() {
        return PointCurrency.asEnum(currency);
    }

    @JsonIgnore
    @Exclude
    public boolean isNegative() {
        return amount < 0;
    }

    @JsonIgnore
    @Exclude
    public boolean isZero() {
        return amount == 0;
    }

    @NonNull
    public Points multiply(float times) {
        if (times == 0) {
            // Zero and non-identity factors build the result from the enum form, so an
            // unrecognised currency string comes back as "UNKNOWN".
            return new Points(0, getCurrencyAsEnum());
        }

        if (times == 1) {
            return this;
        }

        // Rounds half up; for example, 3 × 0.5 = 1.5 gives 2.
        int amount = Math.round(this.amount * times);
        return new Points(amount, getCurrencyAsEnum());
    }

    @Exclude
    @NonNull
    public Points negate() {
        return isZero() ? this : new Points(-amount, currency);
    }

    @Exclude
    @NonNull
    public Points normalize() {
        PointCurrency pc = getCurrencyAsEnum();
        PointCurrency fundsCurrency = pc.normalize();
        if (pc == fundsCurrency) {
            return this;
        } else {
            // Converts a tier into STAR; for example, 2 STAR3 becomes 6 STAR.
            int fundsAmount = amount * pc.multiplier();
            return new Points(fundsAmount, fundsCurrency);
        }
    }

    @Override
    @NotNull
    public String toString() {
        // Produces text such as "3 STAR", the form valueOf reads back.
        return String.format("%s %s", this.amount, this.currency);
    }
}
