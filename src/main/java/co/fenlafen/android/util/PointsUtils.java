/*
 * Arithmetic and lookups on points held as maps from a currency string to a Points value, plus
 * helpers that read totals, star values and per-user votes out of accounts, bounties, rewards and
 * ratings. Map lookups go through getPointsAmount, keyed by a PointCurrency's toString(). add,
 * subtract, negate and multiply build new maps, though add and subtract may hold the same Points
 * objects as their inputs. addInPlace and addRating change their arguments. Most getters treat a
 * null holder or map as zero.
 */
package co.fenlafen.android.util;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Account;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.PointCurrency;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.Rating;
import co.fenlafen.android.model.Reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PointsUtils {
    /**
     * Star value used when the default rating gives none or gives zero.
     */
    public static final Integer DEFAULT_STAR_POINTS_VALUE = 1;

    private PointsUtils() {}

    public static Map<String, Points> add(Map<String, Points> mapA, Map<String, Points> mapB) {
        // If both maps are null or empty the result is null, not an empty map. If only one side is
        // empty, the result is a new HashMap holding the other side's Points objects.
        if (mapB == null || mapB.isEmpty()) return mapA == null || mapA.isEmpty() ? null : new HashMap<>(mapA);
        if (mapA == null || mapA.isEmpty()) return new HashMap<>(mapB);

        Set<String> keys = new HashSet<>(mapA.keySet());
        keys.addAll(mapB.keySet());

        Map<String, Points> map = new HashMap<>();

        for (String key : keys) {
            Points a = mapA.get(key);
            Points b = mapB.get(key);
            if (a == null) {
                map.put(key, b);
            } else if (b == null) {
                map.put(key, a);
            } else {
                // Example: {"A":3} plus {"A":2,"B":1} gives A as a new Points of 5 with a's
                // currency, and B as mapB's own object.
                map.put(key, new Points(a.getAmount() + b.getAmount(), a.getCurrency()));
            }
        }

        return map;
    }

    public static void addInPlace(@NonNull Map<String, Points> map, Points addition) {
        if (addition == null) return;
        // Mutates the existing Points object in the map, so any other map sharing that object sees
        // the change.
        Points point = map.get(addition.getCurrency());
        if (point != null) {
            point.setAmount(point.getAmount() + addition.getAmount());
        } else {
            // The addition object itself is stored, not a copy.
            map.put(addition.getCurrency(), addition);
        }
    }

    public static Rating addRating(Rating rating, String userId, Points addition) {
        if (addition == null) return rating;
        if (rating == null) {
            rating = new Rating();
        }

        if (rating.getPoints() == null) {
            rating.setPoints(new HashMap<>());
        }
        // Copied first because the same addition is also stored as the user's entry below. Adding
        // it in place would otherwise let later additions change that entry.
        addInPlace(rating.getPoints(), new Points(addition.getAmount(), addition.getCurrency()));

        if (rating.getUserRatings() == null) {
            rating.setUserRatings(new HashMap<>());
        }

        // Replaces any earlier entry for userId, but the earlier amount stays in the totals.
        rating.getUserRatings().put(userId, addition);

        return rating;
    }

    public static Map<String, Points> asMap(Points... pointsArr) {
        Map<String, Points> map = new HashMap<>();
        if (pointsArr.length == 0) return map;

        for (Points points : pointsArr) {
            // Later elements with the same currency overwrite earlier ones.
            map.put(points.getCurrency(), points);
        }
        return map;
    }

    public static Float getAvgStartRating(Bounty bounty) {
        return bounty != null && bounty.getRating() != null ? bounty.getRating().getAvgStartRating() : null;
    }

    public static int getCurrentMonthPointsAmount(Account account, PointCurrency pointCurrency) {
        return account != null ? getPointsAmount(account.getCurrentMonthPoints(), pointCurrency) : 0;
    }

    public static int getEffectiveStarPointsValue(Rating rating, Rating defaultRating) {
        Integer starPointsValue = defaultRating != null ? defaultRating.getStarPointsValue() : null;
        // Example: with no default rating the fallback is 1. A non-null rating then decides the
        // final value from that fallback.
        if (starPointsValue == null || starPointsValue == 0) {
            starPointsValue = DEFAULT_STAR_POINTS_VALUE;
        }
        return rating != null ? rating.getEffectiveStartPointsValue(starPointsValue) : starPointsValue;
    }

    public static List<PointCurrency> getNormalizedPointCurrencies(Map<String, Points> points) {
        if (points == null || points.isEmpty()) return Collections.emptyList();

        List<PointCurrency> list = new ArrayList<>();
        for (Points pts : points.values()) {
            PointCurrency pointCurrency = pts.getCurrencyAsEnum().normalize();
            // Several raw currencies can normalize to one, so duplicates are skipped. The order
            // follows the map's value iteration.
            if (!list.contains(pointCurrency)) {
                list.add(pointCurrency);
            }
        }

        return list;
    }

    public static int getNormalizedPoints(Map<String, Points> points, PointCurrency pointCurrency) {
        int amount= 0;

        if (points != null && !points.isEmpty()) {
            for (Points pts : points.values()) {
                // Each entry is normalized before comparing, so amounts of different raw
                // currencies that share a normalized currency are summed.
                pts = pts.normalize();
                if (pts.getCurrencyAsEnum() == pointCurrency) {
                    amount += pts.getAmount();
                }
            }
        }

        return amount;
    }

    public static Points getPoints(Account account, PointCurrency pointCurrency) {
        return new Points(account != null ? getPointsAmount(account.getPoints(), pointCurrency) : 0, pointCurrency);
    }

    public static Points getPoints(Rating rating, PointCurrency pointCurrency) {
        return new Points(rating != null ? getPointsAmount(rating.getPoints(), pointCurrency) : 0, pointCurrency);
    }

    public static int getPointsAmount(Account account, PointCurrency pointCurrency) {
        return account != null ? getPointsAmount(account.getPoints(), pointCurrency) : 0;
    }

    public static int getPointsAmount(Bounty bounty, PointCurrency pointCurrency) {
        return bounty != null ? getPointsAmount(bounty.getReward(), pointCurrency) : 0;
    }

    public static int getPointsAmount(Rating rating, PointCurrency pointCurrency) {
        return rating != null ? getPointsAmount(rating.getPoints(), pointCurrency) : 0;
    }

    public static int getPointsAmount(Reward reward, PointCurrency pointCurrency) {
        return reward != null ?  getPointsAmount(reward.getPoints(), pointCurrency) : 0;
    }

    public static int getPointsAmount(Map<String, Points> map, PointCurrency pointCurrency) {
        int amount = 0;

        if (map != null && !map.isEmpty()) {
            // Keys must equal the enum's toString(), and a missing key yields 0.
            Points points = map.get(pointCurrency.toString());
            if (points != null) {
                amount = points.getAmount();
            }
        }

        return amount;
    }

    public static int getStarRating(Rating rating) {
        return rating != null ? rating.getTotalStars() : 0;
    }

    public static int getTotalPointsRating(Rating rating, Rating starPointsSource) {
        // Example: an effective star value of 5 and 3 total stars give 15.
        return rating != null ? getEffectiveStarPointsValue(rating, starPointsSource) * getStarRating(rating) : 0;
    }

    private static Points getUserPoints(Rating rating, String userId) {
        return rating != null && rating.getUserRatings() != null ? rating.getUserRatings().get(userId) : null;
    }

    @NonNull
    public static PointCurrency getUserRating(Rating rating, String userId) {
        Points points = getUserPoints(rating, userId);
        // If this user has no vote, the result is PointCurrency.NONE.
        return points != null ? points.getCurrencyAsEnum() : PointCurrency.NONE;
    }

    public static boolean isRatedByUser(Rating rating, String userId) {
        Points points = getUserPoints(rating, userId);
        // A stored entry with an amount of 0 or less counts as not rated.
        return points != null && points.getAmount() > 0;
    }

    public static Map<String, Points> multiply(Map<String, Points> points, float multiplier) {
        // A multiplier of exactly 1 returns the input map itself, not a copy.
        if (points == null || points.isEmpty() || multiplier == 1.0f) return points;

        Map<String, Points> map = new HashMap<>();
        for (Points pts : points.values()) {
            pts = pts.multiply(multiplier);
            // The result is keyed by the multiplied Points' currency, not by the original key.
            map.put(pts.getCurrency(), pts);
        }

        return map;
    }

    public static Map<String, Points> negate(Map<String, Points> map) {
        // Null stays null, while an empty map gives a new empty map.
        if (map == null) return null;

        Map<String, Points> newMap = new HashMap<>();
        if (map.isEmpty()) return newMap;

        for (Map.Entry<String, Points> entry : map.entrySet()) {
            newMap.put(entry.getKey(), entry.getValue().negate());
        }
        return newMap;
    }

    public static void setStarPointsValue(Bounty bounty, Integer starPointsValue) {
        // bounty must be non-null. A missing Rating is created so the value has somewhere to go.
        if (bounty.getRating() == null) {
            bounty.setRating(new Rating());
        }

        bounty.getRating().setStarPointsValue(starPointsValue);
    }

    public static void setStarPointsValue(BountyResponse response, Integer starPointsValue) {
        if (response.getRating() == null) {
            response.setRating(new Rating());
        }

        response.getRating().setStarPointsValue(starPointsValue);
    }

    public static Map<String, Points> subtract(Map<String, Points> mapA, Map<String, Points> mapB) {
        // When mapB is empty, an empty non-null mapA gives an empty map here, whereas add would
        // give null.
        if (mapB == null || mapB.isEmpty()) return mapA == null ? null : new HashMap<>(mapA);
        if (mapA == null || mapA.isEmpty()) return negate(mapB);

        // Example: {"A":5} minus {"A":2,"B":1} becomes add of {"A":5} and {"A":-2,"B":-1}, giving
        // {"A":3,"B":-1}.
        return add(mapA, negate(mapB));
    }

    public static int sum(Map<String, Points> map) {
        int total = 0;

        if (map == null || map.isEmpty()) return total;

        for (Map.Entry<String, Points> entry : map.entrySet()) {
            // For {"A":3,"B":-1} the sum is 2, while sumOfAbs below gives 4.
            total += entry.getValue().getAmount();
        }

        return total;
    }

    public static int sumOfAbs(Map<String, Points> map) {
        int total = 0;

        if (map == null || map.isEmpty()) return total;

        for (Map.Entry<String, Points> entry : map.entrySet()) {
            total += Math.abs(entry.getValue().getAmount());
        }

        return total;
    }
}
