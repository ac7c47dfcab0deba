/*
 * Lists the social networks and parses a name into one, returning null instead of throwing on
 * empty or unknown text.
 */
package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum SocialNetwork {
    REBOUNTY,
    FACEBOOK,
    TWITTER,
    LINKEDIN,
    MY_LISTS;

    public static SocialNetwork toEnum(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        } else {
            try {
                // Upper-casing with Locale.US makes matching independent of the device locale.
                return valueOf(str.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

}
