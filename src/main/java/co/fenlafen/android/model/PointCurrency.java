/*
 * Lists the point currencies and maps free text onto them. Two sentinels mark a missing value
 * (NONE) and an unrecognised one (UNKNOWN). The STAR2 and STAR3 tiers fold into STAR, and
 * normalize and multiplier are used together to give the STAR equivalent.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.google.firebase.database.Exclude;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum PointCurrency {
    NONE,
    UNKNOWN,
    STAR,
    STAR2,
    STAR3,
    POINT,
    RATING,
    REPU,
    LIKE,
    MIN,
    INVITE;

    @Exclude
    @NonNull
    public static PointCurrency asEnum(String currency) {
        if (currency != null) {
            currency = currency.trim();
        }
        if (StringUtils.isNotEmpty(currency)) {
            try {
                // Input is trimmed and upper-cased with Locale.US, so " star2 " gives STAR2; null
                // or blank gives NONE and any unmatched text gives UNKNOWN.
                return PointCurrency.valueOf(currency.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        } else {
            return NONE;
        }
    }

    @Exclude
    public boolean isValid() {
        return !(this == NONE || this == UNKNOWN);
    }

    @Exclude
    @NonNull
    public static PointCurrency getStars(int rating) {
        // A rating of 0 or below also maps to STAR, and anything from 3 up maps to STAR3; for
        // example, 5 gives STAR3.
        if (rating <= 1) {
            return STAR;
        } else if (rating == 2) {
            return STAR2;
        } else {
            return STAR3;
        }
    }

    @Exclude
    @NonNull
    public PointCurrency normalize() {
        // Pairs with multiplier: STAR3 normalizes to STAR with multiplier 3, so one STAR3 is worth
        // three STAR.
        switch (this) {
            case STAR2:
            case STAR3:
                return STAR;
        }

        return this;
    }

    @Exclude
    public int multiplier() {
        switch (this) {
            case STAR2:
                return 2;
            case STAR3:
                return 3;
        }

        return 1;
    }
}
