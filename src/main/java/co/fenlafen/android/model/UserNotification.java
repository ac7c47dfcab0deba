/*
 * Holds one notification record read from Firebase Realtime Database, with Lombok accessors and
 * two derived views: the parsed alert type and an unread flag.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

@IgnoreExtraProperties
@Data
public class UserNotification implements HasId {

    private String id;
    private String title;
    private String body;
    private String alertType;
    private String alertId;
    private String largeIcon;
    private String smallIcon;
    private String link;
    private Boolean showContent;
    private Boolean read;
    private long sentAt;

    @Exclude
    public AlertType getAlertTypeAsEnum() {
        return AlertType.asEnum(alertType);
    }

    /**
     * Missing read state counts as unread, so only an explicit true marks it read.
     */
    @Exclude
    public boolean isUnread() {
        return read == null || !read;
    }
}
