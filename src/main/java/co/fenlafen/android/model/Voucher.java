/*
 * Holds a voucher as read from and written to the Firebase database, keeping type and state as raw
 * strings that are parsed into enums on demand, and a nullable negative flag that gives each
 * voucher a sign of plus or minus one. The static helpers treat string-keyed maps of vouchers as
 * signed collections: add merges them, negate flips each entry's sign on copies, and subtract is
 * add of the negated second map. compareTo and the two compare overloads sort negative vouchers
 * first and then by id. toString gives the "type:id" form that valueOf parses and cloneVouchers
 * uses as keys, and toMap builds the map written back to storage.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import co.fenlafen.android.util.DataUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@IgnoreExtraProperties
public class Voucher implements HasId, Comparable<Voucher> {

    /**
     * Shared instance built in the static block with gist "voucher" and type "INTRINSIC" and no
     * id, so its toString is "INTRINSIC:null".
     */
    public static final Voucher INTRINSIC;

    static {
        INTRINSIC = new Voucher();
        INTRINSIC.setGist("voucher");
        INTRINSIC.setType(VoucherType.INTRINSIC.toString());
    }

    public enum VoucherType {
        NONE,
        INTRINSIC,
        CUSTOM;

        /**
         * Null or empty gives NONE, and names match in any case, so "custom" gives CUSTOM. Any
         * other text, such as "promo", also falls to CUSTOM. Locale.US keeps the upper-casing
         * independent of the device locale.
         */
        public static VoucherType asEnum(String s) {
            if (StringUtils.isEmpty(s)) {
                return NONE;
            }
            try {
                return VoucherType.valueOf(s.toUpperCase(Locale.US));
            } catch (Exception e) {
                return CUSTOM;
            }
        }
    }

    public enum VoucherState {
        NONE,
        PENDING,
        ACTIVE,
        PLEDGED,
        REDEEMED,
        EXPIRED,
        UNKNOWN;

        /**
         * Null or empty gives NONE, case is ignored so "redeemed" gives REDEEMED, and any
         * unrecognized text gives UNKNOWN.
         */
        public static VoucherState asEnum(String s) {
            if (StringUtils.isEmpty(s)) {
                return NONE;
            }
            try {
                return VoucherState.valueOf(s.toUpperCase(Locale.US));
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    private String id;
    private String type;
    private String gist;
    private String description;
    /**
     * Null and false both read as not negative in isNegative, but negate stores only true or null.
     */
    private Boolean negative = null;
    private Long expiresAt;
    private Long redeemedAt;
    private Long createdAt;
    private String promotionId;
    private PromotionInfo promotionInfo;
    // Issuer of Voucher
    private User issuer;

    private String state;

    private RedemptionData redemptionData;

    public Voucher() {
    }

    public Voucher(String id, String type, String gist, String description, String state, String promotionId,
                   PromotionInfo promotionInfo, Long expiresAt,
                   Long createdAt, User issuer, Boolean negative, RedemptionData redemptionData, Long redeemedAt) {
        this.id = id;
        this.type = type;
        this.gist = gist;
        this.description = description;
        this.state = state;
        this.promotionId = promotionId;
        this.promotionInfo = promotionInfo;
        this.expiresAt = expiresAt;
        this.createdAt = createdAt;
        this.issuer = issuer;
        this.negative = negative;
        this.redemptionData = redemptionData;
        this.redeemedAt = redeemedAt;
    }

    /**
     * Returns a new union of both maps, with list2's entry winning when a key is in both. Two null
     * or empty inputs give null, not an empty map. Voucher objects are put into the result as they
     * are, not copied.
     */
    public static Map<String, Voucher> add(Map<String, Voucher> list1, Map<String, Voucher> list2) {
        Map<String, Voucher> sum = null;
        if ((list1 != null && !list1.isEmpty()) || (list2 != null && !list2.isEmpty())) {
            sum = new HashMap<>();

            if (list1 != null) {
                sum.putAll(list1);
            }

            if (list2 != null) {
                sum.putAll(list2);
            }
            if (sum.isEmpty()) {
                sum = null;
            }
        }
        return sum;
    }

    /**
     * Each clone is keyed by its toString, "type:id", not by its original key, so two vouchers
     * sharing type and id leave only one entry. A null or empty source gives null.
     */
    public static Map<String, Voucher> cloneVouchers(Map<String, Voucher> src) {
        Map<String, Voucher> clone = null;
        if (src != null && !src.isEmpty()) {
            clone = new HashMap<>();
            for (Voucher voucher : src.values()) {
                Voucher voucherClone = voucher.cloneVoucher();
                clone.put(voucherClone.toString(), voucherClone);
            }
        }
        return clone;
    }

    /**
     * When both are present, compareTo decides. A lone non-null voucher sorts after the null one,
     * unless negativeFirst is set and it is negative. For example, compare(negativeVoucher, null,
     * true) is -1, and compare(negativeVoucher, null, false) is 1.
     */
    public static int compare(@Nullable Voucher a, @Nullable Voucher b, boolean negativeFirst) {
        if (a != null) {
            if (b != null) {
                return a.compareTo(b);
            } else {
                if (negativeFirst && a.isNegative()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        } else if (b != null) {
            if (negativeFirst && b.isNegative()) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Two null or empty maps are equal, and an empty side sorts after a non-empty one. Otherwise
     * a's entries are visited in the map's iteration order, each paired with b's value for the
     * same key (null when absent), and the first non-zero result wins. Keys present only in b are
     * never visited.
     */
    public static int compare(@Nullable Map<String, Voucher> a, @Nullable Map<String, Voucher> b, boolean negativeFirst) {
        if ((a != null && !a.isEmpty()) || (b != null && !b.isEmpty())) {
            if (a == null || a.isEmpty()) {
                return 1;
            }
            if (b == null || b.isEmpty()) {
                return -1;
            }
            for (Map.Entry<String, Voucher> entry : a.entrySet()) {
                int value = compare(entry.getValue(), b.get(entry.getKey()), negativeFirst);
                if (value != 0) {
                    return value;
                }
            }
        }
        return 0;
    }


    /**
     * Null gives null and empty gives a new empty map. Matching uses the null-safe
     * StringUtils.equals, and each match is stored under its original key as the copy returned by
     * negate().
     */
    public static Map<String, Voucher> getByType(Map<String, Voucher> src, String type) {
        if (src == null) {
            return null;
        }
        Map<String, Voucher> results = new HashMap<>();
        if (src.isEmpty()) {
            return results;
        }

        for (Map.Entry<String, Voucher> e : src.entrySet()) {
            if (e.getValue() != null && StringUtils.equals(e.getValue().getType(), type)) {
                results.put(e.getKey(), e.getValue().negate());
            }
        }
        return results;
    }

    /**
     * Majority vote over the values: negative wins only with strictly more votes, so two negative
     * and two positive vouchers give false.
     */
    public static boolean isNegative(Map<String, Voucher> source) {
        if (source == null || source.isEmpty()) {
            return false;
        }
        int positive = 0;
        int negative = 0;
        for (Voucher voucher : source.values()) {
            if (voucher.isNegative()) {
                ++negative;
            } else {
                ++positive;
            }
        }
        return negative > positive;
    }

    /**
     * Keeps the keys and stores a sign-flipped copy of each value, so the source map's vouchers
     * are not changed by this method.
     */
    public static Map<String, Voucher> negate(Map<String, Voucher> src) {
        if (src == null) {
            return null;
        }
        Map<String, Voucher> results = new HashMap<>();
        if (src.isEmpty()) {
            return results;
        }

        for (Map.Entry<String, Voucher> e : src.entrySet()) {
            results.put(e.getKey(), e.getValue().negate());
        }
        return results;
    }

    /**
     * Takes one of three paths. With list2 empty, it returns a shallow copy of list1, or null when
     * both are empty. With list1 empty, it returns list2 negated. Otherwise it adds list1 to list2
     * negated. For example, {a:+} minus {b:+} gives {a:+, b:-}. A key present in both maps ends up
     * holding list2's negated voucher, because add lets the second map win.
     */
    public static Map<String, Voucher> subtract(Map<String, Voucher> list1, Map<String, Voucher> list2) {
        if (list2 == null || list2.isEmpty()) {
            if (list1 == null || list1.isEmpty()) {
                return null;
            } else {
                return new HashMap<>(list1);
            }
        } else if (list1 == null || list1.isEmpty()) {
            return negate(list2);
        } else {
            // list1 and list2 are both non-empty
            return add(list1, negate(list2));
        }
    }

    /**
     * Reverses toString by splitting at the first colon only, so "CUSTOM:a:b" gives type "CUSTOM"
     * and id "a:b". Blank input gives null. Text without a colon has no second part, so parts[1]
     * throws ArrayIndexOutOfBoundsException.
     */
    public static Voucher valueOf(String vid) {
        if (StringUtils.isBlank(vid)) {
            return null;
        }
        String[] parts = vid.split(":", 2);
        Voucher voucher = new Voucher();
        voucher.setType(parts[0]);
        voucher.setId(parts[1]);
        return voucher;
    }

    /**
     * equals asks the other object this question as well, so a subclass that overrides it can
     * refuse equality with a plain Voucher.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Voucher;
    }

    @Exclude
    public Voucher cloneVoucher() {
        // negate and cloneVouchers build their results from this copy rather than from the
        // receiver.
        return DataUtils.cloneObj(this, Voucher.class);
    }

    @Override
    public int compareTo(@NotNull Voucher o) {
        if (isNegative()) {
            if (!o.isNegative()) {
                return -1;
            }
        } else if (o.isNegative()) {
            return 1;
        }
        return StringUtils.compare(id, o.id);
    }

    @Override
    public boolean equals(Object o) {
        // Compares all thirteen fields null-safely. Because negative is compared as a Boolean,
        // null and false differ here even though isNegative treats them the same.
        if (o == this) return true;
        if (!(o instanceof Voucher)) return false;
        final Voucher other = (Voucher) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$expiresAt = this.getExpiresAt();
        final Object other$expiresAt = other.getExpiresAt();
        if (this$expiresAt == null ? other$expiresAt != null : !this$expiresAt.equals(other$expiresAt))
            return false;
        final Object this$createdAt = this.getCreatedAt();
        final Object other$createdAt = other.getCreatedAt();
        if (this$createdAt == null ? other$createdAt != null : !this$createdAt.equals(other$createdAt))
            return false;
        final Object this$negative = this.getNegative();
        final Object other$negative = other.getNegative();
        if (this$negative == null ? other$negative != null : !this$negative.equals(other$negative))
            return false;
        final Object this$redeemedAt = this.getRedeemedAt();
        final Object other$redeemedAt = other.getRedeemedAt();
        if (this$redeemedAt == null ? other$redeemedAt != null : !this$redeemedAt.equals(other$redeemedAt))
            return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$gist = this.getGist();
        final Object other$gist = other.getGist();
        if (this$gist == null ? other$gist != null : !this$gist.equals(other$gist)) return false;
        final Object this$description = this.getDescription();
        final Object other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
            return false;
        final Object this$state = this.getState();
        final Object other$state = other.getState();
        if (this$state == null ? other$state != null : !this$state.equals(other$state)) return false;
        final Object this$promotionId = this.getPromotionId();
        final Object other$promotionId = other.getPromotionId();
        if (this$promotionId == null ? other$promotionId != null : !this$promotionId.equals(other$promotionId))
            return false;
        final Object this$promotionInfo = this.getPromotionInfo();
        final Object other$promotionInfo = other.getPromotionInfo();
        if (this$promotionInfo == null ? other$promotionInfo != null : !this$promotionInfo.equals(other$promotionInfo))
            return false;
        final Object this$issuer = this.getIssuer();
        final Object other$issuer = other.getIssuer();
        if (this$issuer == null ? other$issuer != null : !this$issuer.equals(other$issuer)) return false;
        final Object this$redemptionData = this.getRedemptionData();
        final Object other$redemptionData = other.getRedemptionData();
        if (this$redemptionData == null ? other$redemptionData != null : !this$redemptionData.equals(other$redemptionData))
            return false;
        return true;
    }

    public Long getCreatedAt() {
        return this.createdAt;
    }

    @Exclude
    public BigDecimal getDecimalValue() {
        // Turns the sign into a number: -1 for negative, 1 otherwise.
        if (isNegative()) {
            return BigDecimal.ONE.negate();
        } else {
            return BigDecimal.ONE;
        }
    }

    public String getDescription() {
        return this.description;
    }

    public Long getExpiresAt() {
        return this.expiresAt;
    }

    public String getGist() {
        return this.gist;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public User getIssuer() {
        return this.issuer;
    }

    public Boolean getNegative() {
        return this.negative;
    }

    public String getPromotionId() {
        return this.promotionId;
    }

    public PromotionInfo getPromotionInfo() {
        return this.promotionInfo;
    }

    public Long getRedeemedAt() {
        return this.redeemedAt;
    }

    public RedemptionData getRedemptionData() {
        return this.redemptionData;
    }

    public String getState() {
        return this.state;
    }

    @Exclude
    public VoucherState getStateAsEnum() {
        // Parses the state on every call. @Exclude keeps this derived value out of Firebase
        // serialization.
        return VoucherState.asEnum(state);
    }

    public String getType() {
        return this.type;
    }

    @Exclude
    public VoucherType getVoucherTypeAsEnum() {
        // Parses the type on every call and is likewise excluded from serialization.
        return VoucherType.asEnum(type);
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, using 43 for a null field, so equal vouchers get equal
        // hashes.
        final int PRIME = 59;
        int result = 1;
        final Object $expiresAt = this.getExpiresAt();
        result = result * PRIME + ($expiresAt == null ? 43 : $expiresAt.hashCode());
        final Object $createdAt = this.getCreatedAt();
        result = result * PRIME + ($createdAt == null ? 43 : $createdAt.hashCode());
        final Object $negative = this.getNegative();
        result = result * PRIME + ($negative == null ? 43 : $negative.hashCode());
        final Object $redeemedAt = this.getRedeemedAt();
        result = result * PRIME + ($redeemedAt == null ? 43 : $redeemedAt.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $gist = this.getGist();
        result = result * PRIME + ($gist == null ? 43 : $gist.hashCode());
        final Object $description = this.getDescription();
        result = result * PRIME + ($description == null ? 43 : $description.hashCode());
        final Object $state = this.getState();
        result = result * PRIME + ($state == null ? 43 : $state.hashCode());
        final Object $promotionId = this.getPromotionId();
        result = result * PRIME + ($promotionId == null ? 43 : $promotionId.hashCode());
        final Object $promotionInfo = this.getPromotionInfo();
        result = result * PRIME + ($promotionInfo == null ? 43 : $promotionInfo.hashCode());
        final Object $issuer = this.getIssuer();
        result = result * PRIME + ($issuer == null ? 43 : $issuer.hashCode());
        final Object $redemptionData = this.getRedemptionData();
        result = result * PRIME + ($redemptionData == null ? 43 : $redemptionData.hashCode());
        return result;
    }

    @Exclude
    public boolean isIntrinsic() {
        // True for a type of "intrinsic" in any letter case.
        return getVoucherTypeAsEnum() == VoucherType.INTRINSIC;
    }

    @Exclude
    public boolean isNegative() {
        return negative != null && negative;
    }

    @Exclude
    public boolean isValid() {
        // A value of 0 means the voucher never expires; otherwise it is valid while the expiry, in
        // epoch milliseconds, is still in the future. A null expiresAt throws NullPointerException
        // when unboxed.
        return expiresAt == 0 || expiresAt > System.currentTimeMillis();
    }

    @Exclude
    public Voucher negate() {
        Voucher voucher = cloneVoucher();
        // A null or false flag becomes true, and true becomes null rather than false. Negating
        // twice therefore turns an original false into null, which equals and hashCode treat as a
        // different value.
        voucher.negative = voucher.negative == null || !voucher.negative ? true : null;
        return voucher;
    }

    public void setCreatedAt(final Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setExpiresAt(final Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setGist(final String gist) {
        this.gist = gist;
    }

    @Override
    public void setId(final String id) {
        this.id = id;
    }

    public void setIssuer(final User issuer) {
        this.issuer = issuer;
    }

    public void setNegative(final Boolean negative) {
        this.negative = negative;
    }

    public void setPromotionId(final String promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionInfo(final PromotionInfo promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    public void setRedeemedAt(final Long redeemedAt) {
        this.redeemedAt = redeemedAt;
    }

    public void setRedemptionData(final RedemptionData redemptionData) {
        this.redemptionData = redemptionData;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Exclude
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("type", type);
        map.put("gist", gist);
        map.put("description", description);
        map.put("negative", negative);
        if (redemptionData != null) {
            map.put("redemptionData", redemptionData.toMap());
        }
        map.put("expiresAt", expiresAt);
        map.put("redeemedAt", redeemedAt);
        return map;
    }

    @NotNull
    @Override
    public String toString() {
        // This "type:id" form is the key format that cloneVouchers uses and that valueOf parses.
        return type + ":" + id;
    }

    @Data
    public static class RedemptionData {
        public enum OpticalCodeType {
            NONE,
            QR_CODE,
            UNKNOWN;

            /**
             * Null or empty gives NONE, "qr_code" in any case gives QR_CODE, and anything else
             * gives UNKNOWN.
             */
            public static Voucher.RedemptionData.OpticalCodeType asEnum(String s) {
                if (StringUtils.isEmpty(s)) {
                    return NONE;
                }
                try {
                    return OpticalCodeType.valueOf(s.toUpperCase(Locale.US));
                } catch (Exception e) {
                    return UNKNOWN;
                }
            }
        }

        @Data
        public static class OpticalCodeData {
            private String type;
            private String imageUrl;
            private Integer imageWidth;
            private Integer imageHeight;

            @Exclude
            public Voucher.RedemptionData.OpticalCodeType getCodeTypeAsEnum() {
                return RedemptionData.OpticalCodeType.asEnum(type);
            }

            @Exclude
            public Map<String, Object> toMap() {
                Map<String, Object> map = new HashMap<>();
                map.put("type", type);
                map.put("imageUrl", imageUrl);
                map.put("imageWidth", imageWidth);
                map.put("imageHeight", imageHeight);
                return map;
            }
        }

        private OpticalCodeData opticalCode;
        private String redemptionUrl;
        private Boolean tapToRedeem;
        private String redemptionNote;

        @Exclude
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            if (opticalCode != null) {
                map.put("opticalCode", opticalCode.toMap());
            }
            map.put("redemptionUrl", redemptionUrl);
            map.put("tapToRedeem", tapToRedeem);
            map.put("redemptionNote", redemptionNote);
            return map;
        }
    }
}
