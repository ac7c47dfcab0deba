/*
 * Written on connect, this record stores the server's timestamp as connectedAt.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.ServerValue;

import lombok.Data;

@Data
public class ConnOn {

    private final Object connectedAt = ServerValue.TIMESTAMP;

}
