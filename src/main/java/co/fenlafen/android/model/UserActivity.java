/*
 * Holds a user's notification timestamps and chat and comment counts as a Firebase Realtime
 * Database record, skipping unknown stored keys on read. Fields gives the stored key names of the
 * three properties.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

@Data
@IgnoreExtraProperties
public class UserActivity {

    private Long lastNotificationSentAt;
    private Long lastNotificationReadAt;
    private UserStats stats;

    @Exclude
    public boolean isNewNotificationPending() {
        // With no read time, any sent time counts as pending; otherwise sent must be strictly
        // later, so sent 200 and read 150 gives true and equal times give false.
        if (lastNotificationReadAt == null) {
            return lastNotificationSentAt != null;
        } else {
            return lastNotificationSentAt != null
                    && lastNotificationSentAt > lastNotificationReadAt;
        }
    }

    @Data
    public static class UserStats {

        private int chats;
        private int pendingChats;
        private int commentCount;

    }

    public static final class Fields {

        public static final String lastNotificationSentAt = "lastNotificationSentAt";
        public static final String lastNotificationReadAt = "lastNotificationReadAt";
        public static final String stats = "stats";
    }
}
