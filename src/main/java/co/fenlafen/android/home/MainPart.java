package co.fenlafen.android.home;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Parts of the App which can be accessed if they are visible on the Main Tab Bar
 */
public enum MainPart {
    NEW,
    STREAM,
    MY_BOUNTIES,
    NOTIFICATIONS,
    CHATS,
    INVITE,
    ACCOUNT,
    MARKET,
    JOBS,
    WORK_PROFILE, BOOKMARKS, APP_UPDATE, HUB, UNKNOWN;

    /**
     * Trims and upper-cases with Locale.US before matching, so " market " gives MARKET. Null,
     * empty or unmatched names give UNKNOWN.
     */
    public static MainPart asEnum(String name) {
        if (StringUtils.isEmpty(name)) return UNKNOWN;
        MainPart t;
        try {
            t = MainPart.valueOf(name.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            t = UNKNOWN;
        }
        return t;
    }
}
