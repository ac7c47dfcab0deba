package com.google.mlkit.nl.smartreply;

import androidx.annotation.NonNull;
import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_smart_reply.zzn;
import com.google.mlkit.nl.smartreply.api.SmartReplyNative;

/**
 * Representation of a single smart reply corresponding to a conversation. E.g.
 * reply: "Alrighty" Is suggested as a smart reply to "That pizza are great.
 * Pizza?"
 */
public class SmartReplySuggestion {
  private final String zza;
  private final float zzb;

  SmartReplySuggestion(@NonNull SmartReplyNative replyPrediction) {
    Preconditions.checkNotNull(replyPrediction);
    // The reply text is passed through zzn.zzb before being stored.
    this.zza = zzn.zzb(replyPrediction.getText());
    // Get the prediction score.
    this.zzb = replyPrediction.getScore();
  }

  /**
   * Returns a single suggested smart reply.
   * @return String of smart reply
   */
  @NonNull
  public String getText() {
    return zza;
  }

  @Override
  @RecentlyNonNull
  public String toString() {
    com.google.android.gms.internal.mlkit_smart_reply.zzg stringHelper =
        com.google.android.gms.internal.mlkit_smart_reply.zzh.zza(this);
    stringHelper.zza("text", zza);
    return stringHelper.toString();
  }

  /**
   * The score is kept but left out of toString, which shows only the text.
   */
  final float zza() {
    return zzb;
  }
}
