/*
 * Maps currency codes and country codes onto a fixed set of supported currencies. NONE stands for
 * missing input and UNKNOWN for an unrecognized code. Each real constant lazily resolves and
 * caches its java.util.Currency, which supplies its default fraction digits. NONE and UNKNOWN have
 * no Java counterpart and report zero digits. isValid is excluded from Firebase database mapping,
 * so it is not stored as a field.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.Exclude;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public enum Currency {
    NONE,
    USD,
    CAD,
    EUR,
    RON,
    GBP,
    PLN,
    GEL,
    ARS,
    AED,
    SAR, // Saudi Riyal
    MXN, // Mexican Peso
    NGN, // Nigerian Naira
    PKR, // Pakistani Rupee
    MDL, // Moldovan Leu
    RUB, // Russian Rouble
    UAH, // Ukrainian Hryvnia
    KZT, // Kazakhstan Tenge
    KES, // Kenyan Shilling
    UGX, // Uganda Shilling
    UZS, // Uzbekistan Som
    XAF, // Central African CFA Franc
    EGP, // Egyptian Pound
    MWK, // Malawi Kwacha
    AMD, // Armenian Dram
    UNKNOWN;

    /**
     * Returns currency enum for <code>currency</code>.
     *
     * @param currency a currency string
     * @return currency enum
     */
    @NonNull
    public static Currency asEnum(String currency) {
        // Null and empty strings both give NONE, so callers never get null back.
        if (StringUtils.isEmpty(currency))
            return NONE;
        try {
            // Matching ignores case but not whitespace: "usd" gives USD, while " usd" or "XYZ"
            // make valueOf throw and end up as UNKNOWN.
            return valueOf(currency.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }

    /**
     * Returns currency based on <code>countryId</code>.
     *
     * @param countryId two-letter country ISO code, for example, US for United States, GB for United Kingdom, DE for Germany.
     * @return currency enum
     */
    @NonNull
    public static Currency getCurrencyByCountry(String countryId) {
        // A null countryId throws NullPointerException here. The fixed locale makes "gb" match
        // "GB" whatever the device language.
        switch (countryId.toUpperCase(Locale.US)) {
            case "US":
                return USD;
            case "CA":
                return CAD;
            case "RO":
                return RON;
            case "GB":
                return GBP;
            case "PL":
                return PLN;
            case "GE":
                return GEL;
            case "AR":
                return ARS;
            case "AE":
                return AED;
            case "SA":
                return SAR;
            case "MX":
                return MXN;
            case "NG":
                return NGN;
            case "PK":
                return PKR;
            case "MD":
                return MDL;
            case "RU":
                return RUB;
            case "UA":
                return UAH;
            case "KZ":
                return KZT;
            case "KE":
                return KES;
            case "UG":
                return UGX;
            case "UZ":
                return UZS;
            case "CM":
                return XAF;
            case "EG":
                return EGP;
            case "MW":
                return MWK;
            case "AM":
                return AMD;
            // The euro countries share one branch, so "de" becomes "DE" and returns EUR.
            case "AT":
            case "AD":
            case "BE":
            case "CY":
            case "EE":
            case "FI":
            case "FR":
            case "DE":
            case "GR":
            case "IE":
            case "IT":
            case "XK":
            case "LV":
            case "LT":
            case "LU":
            case "MT":
            case "MC":
            case "ME":
            case "NL":
            case "PT":
            case "SM":
            case "SK":
            case "SI":
            case "ES":
            case "VA":
                return EUR;
        }

        // Any country not listed, such as "JP", falls back to USD rather than NONE or UNKNOWN.
        return USD;
    }

    /**
     * Returns an instance of Java's supported currency.
     *
     * @return Java's currency instance
     */
    @Nullable
    private java.util.Currency initJavaCurrency() {
        return switch (this) {
            case NONE, UNKNOWN -> null;
            default -> java.util.Currency.getInstance(toString());
        };
    }

    public int getDefaultFractionDigits() {
        return switch (this) {
            // NONE and UNKNOWN return 0 without calling getJavaCurrency, which gives null for
            // them.
            case NONE, UNKNOWN -> 0;
            default -> getJavaCurrency().getDefaultFractionDigits();
        };
    }

    /**
     * Double-checked lookup: the unsynchronized read serves an already cached value. The second
     * read under the lock stops two threads from both resolving it.
     */
    public java.util.Currency getJavaCurrency() {
        var cur = javaCurrency.get();
        if (cur == null) {
            synchronized (javaCurrency) {
                cur = javaCurrency.get();
                if (cur == null) {
                    cur = initJavaCurrency();
                    // The AtomicReference itself is stored as a marker meaning "resolved to null",
                    // so NONE and UNKNOWN do not rerun initJavaCurrency on every call.
                    if (cur == null)
                        cur = javaCurrency;
                    javaCurrency.set(cur);
                }
            }
        }

        // Turns the marker back into null for callers.
        return (java.util.Currency) (cur == javaCurrency ? null : cur);
    }

    public @Exclude boolean isValid() {
        return this != NONE && this != UNKNOWN;
    }

    /**
     * Per-constant cache. It holds null before the first lookup, then either a java.util.Currency
     * or this reference itself as the null marker.
     */
    private final AtomicReference<Object> javaCurrency = new AtomicReference<>();
}
