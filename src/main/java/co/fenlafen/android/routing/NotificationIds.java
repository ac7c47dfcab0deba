/*
 * Gives each routed screen a fixed notification id, and derives ids for other cases from a string
 * seed. Routes read these through getId to supply their notification ids.
 */
package co.fenlafen.android.routing;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public enum NotificationIds {

    NONE(0),

    HOME_STREAM(10),
    HOME_MY_BOUNTIES(12),
    HOME_NOTIFICATIONS(14),

    INVITEE(15),

    CONNECTION_TYPES(17),
    INVITE(18),

    PROFILE_MAIN(40),

    PROFILE_ENDORSE(42),
    PROFILE_SEND(44),
    PROFILE_BLOCK(46),
    PROFILE_REPORT(48),
    PROFILE_GROUP(50),
    PROFILE_IDENTITY(52),

    TERMS(60),
    PRIVACY(62),
    LICENSES(64),

    ACCOUNT(80),

    PAYMENT(85),

    CHATS(100),

    SETTINGS(140),
    PHONE_VALIDATION(142),

    BOUNTIES_NEW(160),
    BOUNTIES_EDIT(162),
    BOUNTIES_DETAILS(164),

    SHAREE(177),

    PROMOTION(185),

    RESPONSE_NEW(190),
    RESPONSE_EDIT(192),
    RESPONSE_DETAILS(194),

    DEVICES(210),

    LEADERBOARD(212),

    GROUPS(214),

    APP_UPDATE(216),

    PASSPORT(218),
    WORK_PROFILE(220),
    ;

    private final int id;

    NotificationIds(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    // Dynamic id generator
    public static int generateDynamicId(@NonNull String seed) {
        return generateDynamicId(seed, NONE);
    }

    /**
     * An empty or null seed gives the default's id. Otherwise the string's hash is offset by 256,
     * e.g. "a" hashes to 97 and yields 353. The sum follows Java int arithmetic, so a hash near
     * Integer.MAX_VALUE wraps to a negative id. The same seed always yields the same id.
     */
    public static int generateDynamicId(@NonNull String seed, NotificationIds defaultId) {
        if (TextUtils.isEmpty(seed)) {
            return defaultId.getId();
        }

        return seed.hashCode() + 256;
    }

}
