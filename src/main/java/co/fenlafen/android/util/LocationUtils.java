package co.fenlafen.android.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.ui.PhoneNumberView;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Conversions between ISO 3166 country codes (stored in profiles) and the country names shown to
 * the user in the device language.
 */
public class LocationUtils {

    /**
     * @return the country name in the device language, "" for an empty code, or the code itself
     * when it is unknown
     */
    @NonNull
    public static String getCountryName(Context context, @Nullable String countryCode) {
        if (StringUtils.isBlank(countryCode)) {
            return "";
        }
        // The language is empty, so the name comes in the device's default locale. An unknown code
        // gives back the code itself.
        return new Locale("", countryCode.trim().toUpperCase(Locale.US)).getDisplayCountry();
    }

    /**
     * Reverse of {@link #getCountryName}: matches the name in the device language, ignoring case.
     * A text that already is an ISO country code is returned upper-cased.
     *
     * @return the code, or null for an empty or unknown name
     */
    @Nullable
    public static String getCountryCode(Context context, @Nullable String countryName) {
        // Trimmed, and a blank name counts as empty.
        final String name = StringUtils.trimToNull(countryName);
        if (name == null) {
            return null;
        }
        for (String code : Locale.getISOCountries()) {
            // The first match wins, and the code itself is tried before the name.
            if (code.equalsIgnoreCase(name)
                    || new Locale("", code).getDisplayCountry().equalsIgnoreCase(name)) {
                return code;
            }
        }
        return null;
    }

    /**
     * Preselects the phone country of a phone field that holds no number yet; a typed number keeps
     * its own country.
     */
    public static void refreshPhoneCountry(@Nullable PhoneNumberView phoneNumberView,
            @Nullable String countryCode) {
        // A blank code leaves the field as it is.
        if (phoneNumberView == null || StringUtils.isBlank(countryCode)) {
            return;
        }
        // Normalised the same way as in getCountryName: trimmed and upper-cased.
        phoneNumberView.setEmptyDefault(countryCode.trim().toUpperCase(Locale.US));
    }
}
