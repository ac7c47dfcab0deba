/*
 * Holds a user's badge tally and the badge value types, plus static helpers that treat a badge map
 * keyed by string as a set that can be added, subtracted, negated and ordered. Badge carries an
 * optional negative flag: subtract merges the first map with a negated copy of the second, and
 * ordering puts negative badges before positive ones. The Badges instance keeps a per-code stash
 * of counts that is created on the first add and dropped again once the last code is removed.
 * Derived getters are marked @Exclude so Firebase does not write them as stored properties.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@Data
public class Badges {

    @Data
    public static class BadgeInfo implements HasId {
        /**
         * Doubles as the id through getId/setId, so the code is the identity of a badge
         * definition.
         */
        private String code;
        private String icon;
        private String label;
        private String image;
        private String description;

        @Exclude
        @Override
        public String getId() {
            return getCode();
        }

        @Exclude
        @Override
        public void setId(String id) {
            setCode(id);
        }
    }

    /**
     * One entry of the stash: the first BadgeInfo added for a code and how many times that code
     * was added.
     */
    @Data
    @IgnoreExtraProperties
    public static class BadgeStash {
        private BadgeInfo info;
        private int count;

        @Exclude
        public String getCode() {
            return info != null ? info.getCode() : null;
        }

        @Exclude
        public BadgeType getType() {
            return BadgeType.asEnum(getCode());
        }
    }

    @Data
    @IgnoreExtraProperties
    public static class Badge implements Comparable<Badge>, HasId, Cloneable {
        /**
         * Property names used as keys by toMap.
         */
        public static final class Fields {
            public static final String id = "id";
            public static final String info = "info";
            public static final String awardedAt = "awardedAt";
            public static final String negative = "negative";
            public static final String reward = "reward";
        }

        private String id;
        private BadgeInfo info;
        private Long awardedAt;
        private Boolean negative;
        private Reward reward;

        @Override
        public int compareTo(@NotNull Badge that) {
            return compareTo(that, false);
        }

        /**
         * Negative badges order before positive ones, then ids are compared with
         * StringUtils.compare, where a null id sorts before any non-null id, and only equal ids
         * fall through to the reward comparison.
         */
        public int compareTo(@NotNull Badge that, boolean isReversedRewarded) {
            if (this.isNegative() && !that.isNegative()) {
                return -1;
            } else if (!this.isNegative() && that.isNegative()) {
                return 1;
            } else {
                int code = StringUtils.compare(this.id, that.id);
                if (code != 0) {
                    return code;
                } else {
                    return Reward.compare(this.reward, that.reward, isReversedRewarded);
                }
            }
        }

        /**
         * With both badges present this defers to compareTo. A null badge normally sorts first,
         * but in reversed mode it sorts after a negative one: one null and two negative with
         * isReversedRewarded true gives 1, and with it false gives -1.
         */
        public static int compare(@Nullable Badge one, @Nullable Badge two, boolean isReversedRewarded) {
            if (one == null && two == null) {
                return 0;
            } else if (one == null) {
                return isReversedRewarded && two.isNegative() ? 1 : -1;
            } else if (two == null) {
                return isReversedRewarded && one.isNegative() ? -1 : 1;
            } else {
                return one.compareTo(two, isReversedRewarded);
            }
        }

        @Exclude
        public boolean isVirtual() {
            // True only when the id and the code are both set and equal, for example id "x" with
            // code "x".
            return getId() != null && getCode() != null && StringUtils.equals(getId(), getCode());
        }

        @Override
        @NonNull
        public String toString() {
            return getCode() + ":" + getId();
        }

        @Exclude
        public String getCode() {
            return info != null ? info.getCode() : null;
        }

        @Exclude
        public String getLabel() {
            return info != null ? info.getLabel() : null;
        }

        @Exclude
        public BadgeType getType() {
            return BadgeType.asEnum(getCode());
        }

        @Exclude
        public boolean isNegative() {
            // A null flag counts as positive.
            return negative != null && negative;
        }

        @Exclude
        public boolean isValid() {
            return true;
        }

        @Exclude
        public Badge negate() {
            Badge badge = cloneBadge();
            // Flips on the copy: null or false becomes true, and true becomes null rather than
            // false, so a badge negated twice has a null flag and still reads as positive.
            badge.negative = badge.negative == null || !badge.negative ? true : null;
            return badge;
        }

        @Exclude
        public Badge cloneBadge() {
            // Object.clone makes a shallow copy, so the copy shares the info and reward objects
            // with this badge.
            try {
                return (Badge)clone();
            } catch (CloneNotSupportedException e) {
                return this;
            }
        }

        @Exclude
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();

            map.put(Badge.Fields.id, id);
            map.put(Badge.Fields.info, info);
            map.put(Badge.Fields.awardedAt, awardedAt);
            map.put(Badge.Fields.negative, negative);
            map.put(Badge.Fields.reward, reward != null ? reward.toMap() : null);

            return map;
        }

        /**
         * Parses the code:id form that toString produces. The split limit of 2 keeps any later
         * colons in the id, so "a:b:c" gives code "a" and id "b:c". Blank input yields null.
         */
        public static Badge valueOf(String value) {
            if (StringUtils.isNotBlank(value)) {
                String[] parts = value.split(":", 2);
                Badge badge = new Badge();
                BadgeInfo info = new BadgeInfo();
                info.setCode(parts[0]);
                badge.setId(parts[1]);
                badge.setInfo(info);
                return badge;
            }
            return null;
        }
    }

    public enum BadgeType {
        NONE, OFFICIAL, REQUEST_OFFICIAL_RESPONSE, COUNTRY, CUSTOM;

        /**
         * A null or empty name gives NONE. Matching ignores case by upper-casing in Locale.US,
         * which avoids locale-specific case rules, so "country" gives COUNTRY. Any name that is
         * not a constant, such as "gold", gives CUSTOM.
         */
        public static BadgeType asEnum(String name) {
            if (StringUtils.isEmpty(name)) {
                return BadgeType.NONE;
            }
            try {
                return BadgeType.valueOf(name.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return BadgeType.CUSTOM;
            }
        }
    }

    /**
     * Keyed by badge code. It stays null rather than empty whenever nothing is held.
     */
    private Map<String, BadgeStash> stash;

    public Badges() {}

    public Object toMap() {
        return null;
    }

    public void addBadge(BadgeInfo badgeInfo) {
        if (stash == null) {
            stash = new HashMap<>();
        }

        String code = badgeInfo.getCode();

        // A repeated code only raises the count and keeps the BadgeInfo that was stored first.
        BadgeStash st = stash.get(code);
        if (st != null) {
            st.count += 1;
        } else {
            st = new BadgeStash();
            st.info = badgeInfo;
            st.count = 1;
            stash.put(code, st);
        }
    }

    /**
     * Drops the code's whole entry whatever its count, then resets the stash to null once it is
     * empty.
     */
    public void removeBadge(final String code) {
        if (stash != null) {
            stash.remove(code);
            if (stash.isEmpty()) {
                stash = null;
            }
        }
    }

    @Exclude
    public boolean hasBadge(BadgeType type) {
        // Matches only a key equal to the constant name, such as "OFFICIAL", so a code stored in
        // lower case does not match.
        return stash != null && stash.containsKey(type.toString());
    }

    @Exclude
    public int getBadgesCount() {
        if (stash == null) {
            return 0;
        }

        // Sums the per-code counts: OFFICIAL added twice and COUNTRY once gives 3.
        int totalCount = 0;
        Iterator<BadgeStash> iter = stash.values().iterator();
        while (iter.hasNext()) {
            BadgeStash st = iter.next();
            totalCount += st.count;
        }

        return totalCount;
    }

    /**
     * Union in which badges from two replace those from one under the same key. Returns null
     * instead of an empty map when both inputs are null or empty.
     */
    public static Map<String, Badge> add(Map<String, Badge> one, Map<String, Badge> two) {
        Map<String, Badge> result = null;
        if ((one != null && !one.isEmpty()) || (two != null && !two.isEmpty())) {
            Map<String, Badge> merge = new HashMap<>();
            if (one != null) {
                merge.putAll(one);
            }
            if (two != null) {
                merge.putAll(two);
            }
            if (!merge.isEmpty()) {
                result = merge;
            }
        }
        return result;
    }

    /**
     * Returns one merged with negated copies of two's badges, so a key present in both ends up
     * holding two's badge negated. With two empty the result is a copy of one, or null if one is
     * also empty.
     */
    public static Map<String, Badge> subtract(Map<String, Badge> one, Map<String, Badge> two) {
        Map<String, Badge> result = null;
        if (two == null || two.isEmpty()) {
            if (one != null && !one.isEmpty()) {
                result = new HashMap<>(one);
            }
        } else if (one == null || one.isEmpty()) {
            result = negate(two);
        } else {
            result = add(one, negate(two));
        }
        return result;
    }

    /**
     * An empty or null map sorts after a non-empty one. Otherwise each entry of one is compared
     * with the badge under the same key in two, a missing key counting as null, and the first
     * non-zero result wins. Keys found only in two are never examined, and the order in which
     * entries are checked follows the map's iteration order.
     */
    public static int compare(@Nullable Map<String, Badge> one, @Nullable Map<String, Badge> two, boolean isReversedRewarded) {
        if ((one == null || one.isEmpty()) && (two == null || two.isEmpty())) {
            return 0;
        } else if (one == null || one.isEmpty()) {
            return 1;
        } else if (two == null || two.isEmpty()) {
            return -1;
        } else {
            for (Map.Entry<String, Badge> entry : one.entrySet()) {
                Badge badge2 = two.get(entry.getKey());
                int code = Badge.compare(entry.getValue(), badge2, isReversedRewarded);

                if (code != 0) {
                    return code;
                }
            }

            return 0;
        }
    }

    public static boolean isNegative(Map<String, Badge> badges) {
        if (badges == null || badges.isEmpty()) {
            return false;
        }

        int negCount = 0;
        int posCount = 0;

        for (Badge badge : badges.values()) {
            if (badge.isNegative()) {
                negCount++;
            } else {
                posCount++;
            }
        }

        // Only a strict majority counts: two negative and two positive badges give false.
        return negCount > posCount;
    }

    public static Map<String, Badge> negate(Map<String, Badge> badges) {
        if (badges == null || badges.isEmpty()) {
            // Returns the same map object for null or empty input, but builds a new map of negated
            // copies otherwise.
            return badges;
        }

        Map<String, Badge> negativeBadges = new HashMap<>();
        for (Map.Entry<String, Badge> entry : badges.entrySet()) {
            negativeBadges.put(entry.getKey(), entry.getValue().negate());
        }

        return negativeBadges;
    }
}
