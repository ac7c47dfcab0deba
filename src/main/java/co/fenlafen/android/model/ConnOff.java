/*
 * Data written when a device goes offline: its id and a server-side timestamp.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.ServerValue;

import lombok.Data;

@Data
public class ConnOff {

    private final String deviceId;

    /**
     * The placeholder is replaced by the database server's own time in milliseconds when written.
     */
    private final Object lastOnlineAt = ServerValue.TIMESTAMP;

    public ConnOff(String deviceId) {
        this.deviceId = deviceId;
    }

}
