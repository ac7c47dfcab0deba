package com.google.mlkit.nl.smartreply;

import androidx.annotation.NonNull;
import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

import java.util.UUID;

/**
 * Representation of a text message in a conversation.
 *
 */
public final class TextMessage {
  /**
   * One random id per process shared by every local-user message, so all of them map to the same
   * participant.
   */
  private static final String zza = UUID.randomUUID().toString();
  private final String zzb;
  private final long zzc;
  private final String zzd;
  private final boolean zze;

  /**
   * Text is stored without a check; a null text would only fail later where it is used.
   */
  private TextMessage(String text, long timestampMillis, String userId, boolean isLocalUser) {
    this.zzb = text;
    this.zzc = timestampMillis;
    // An empty or null userId fails here; remote users are told apart only by this id.
    this.zzd = Preconditions.checkNotEmpty(userId, "Please provide non-empty userId");
    this.zze = isLocalUser;
  }

  /**
   * Create a {@link TextMessage} for local user.
   *
   * @param text text on the message
   * @param timestampMillis timestamp for when the message occurred.
   * @return instance of {@link TextMessage} configured for local user
   */
  @NonNull
  public static TextMessage createForLocalUser(
      @RecentlyNonNull String text, long timestampMillis) {
    return new TextMessage(text, timestampMillis, zza, true);
  }

  /**
   * Create a {@link TextMessage} for remote user.
   *
   * @param text text on the message
   * @param timestampMillis timestamp for when the message occurred.
   * @param userId id of the remote user
   * @return instance of {@link TextMessage} configured for any remote user (not local user).
   */
  @NonNull
  public static TextMessage createForRemoteUser(
      @RecentlyNonNull String text, long timestampMillis, @RecentlyNonNull String userId) {
    return new TextMessage(text, timestampMillis, userId, false);
  }

  /**
   * Returns the time at which message was created or received, in milliseconds since the epoch.
   */
  public final long zza() {
    return zzc;
  }

  /** Returns the text of the message. */
  @RecentlyNonNull
  public final String zzb() {
    return zzb;
  }

  /**
   * Returns a string identifier for author of text message. All participants of conversation should
   * be identified with unique string per participant. Two messages sent by same user (local user or
   * remote user) should have same user id.
   */
  @RecentlyNonNull
  public final String zzc() {
    return zzd;
  }

  /**
   * Returns whether the message is from the local user (user of this phone), as opposed to a remote
   * user (participant of the conversation, but not the current phone user).
   */
  public final boolean zzd() {
    return zze;
  }
}
