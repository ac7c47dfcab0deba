/*
 * Holds a user's social action record: when it was taken and whether it is pending. Field-name
 * constants and the action names are defined alongside it.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.IgnoreExtraProperties;

import lombok.Data;

@IgnoreExtraProperties
@Data
public class UserSocial {

    /**
     * These constants equal the property names, so code can refer to stored fields without
     * repeating string literals.
     */
    public static final class Fields {

        public static final String actedAt = "actedAt";
        public static final String pending = "pending";
    }

    /**
     * Each action carries a lower-case name, for example ENDORSE gives "endorse".
     */
    public enum SocialActionType {
        FOLLOW("follow"),
        ENDORSE("endorse"),
        BLOCK("block"),
        ;

        private final String actionName;

        SocialActionType(String actionName) {
            this.actionName = actionName;
        }

        public String getActionName() {
            return actionName;
        }
    }

    private Long actedAt;
    private Boolean pending;

    public UserSocial() {
    }

    public UserSocial(Long actedAt, Boolean pending) {
        this.actedAt = actedAt;
        this.pending = pending;
    }
}
