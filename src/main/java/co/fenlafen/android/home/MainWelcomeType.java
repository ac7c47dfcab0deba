/*
 * Welcome message kinds for MainActivity; asEnum trims and upper-cases the name, and maps a null,
 * empty or unknown name to UNKNOWN.
 */
package co.fenlafen.android.home;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum MainWelcomeType {
    INVITE_CALLBACK, INVITE_BONUS, INVITE_NO_BONUS, UNKNOWN;

    public static MainWelcomeType asEnum(String name) {
        if (StringUtils.isEmpty(name)) return UNKNOWN;
        MainWelcomeType t;
        try {
            t = MainWelcomeType.valueOf(name.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            t = UNKNOWN;
        }
        return t;
    }
}
