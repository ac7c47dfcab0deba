/*
 * Event value carrying why settings changed, chosen from the nested Reason enum; Lombok @Data
 * supplies accessors and equality.
 */
package co.fenlafen.android.events;

import lombok.Data;

@Data
public class SettingsChangeEvent {
    private final Reason reason;

    public enum Reason {
        INIT,
        SYSTEM_SETTINGS,
        REMOTE_CONFIG,
        COMPANY_SETTINGS,
        USER_DATA,
        SIGN_OUT
    }
}
