/*
 * Immutable action metadata. createdAt is the client clock at construction, while addedAt holds
 * Firebase's server-timestamp placeholder, which the server fills in on write.
 */
package co.fenlafen.android.model;

import com.google.firebase.database.ServerValue;

import lombok.Data;

@Data
public class Meta {
  private final String action;
  private final String clientId;
  private final String userId;
  private final long createdAt = System.currentTimeMillis();
  private final Object addedAt = ServerValue.TIMESTAMP;
  private final String agent;
  private final Boolean sync;
}
