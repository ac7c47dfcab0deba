package com.google.mlkit.nl.smartreply;

import androidx.annotation.NonNull;
import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.mlkit_smart_reply.zzx;
import com.google.mlkit.nl.smartreply.api.SmartReplyNative;
import com.google.mlkit.nl.smartreply.api.SmartReplyResultNative;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents the result of generating smart reply suggestions. When no replies are
 * generated, the status is set to {@code STATUS_NOT_SUPPORTED_LANGUAGE} or
 * {@code STATUS_NO_REPLY} and the list of suggestions is empty.
 */
public class SmartReplySuggestionResult {

  /** Status code indicating that there was no error encountered. */
  public static final int STATUS_SUCCESS = 0;

  /**
   * Status code indicating that the predicted language from the conversation was not supported by the
   * library. The list of suggestions is empty.
   */
  public static final int STATUS_NOT_SUPPORTED_LANGUAGE = 1;

  /**
   * Status code indicating that there were no predicted replies to the conversation. The list of
   * suggestions is empty.
   */
  public static final int STATUS_NO_REPLY = 2;

  private final List<SmartReplySuggestion> zza;
  private final int zzc;

  // Predicting status code for the smart reply generation.
  @Status private final int zzb;

  @Retention(RetentionPolicy.CLASS)
  public @interface Status {}

  // Builds the result from the native replies; suggestions are only read when the native status is 0.
  SmartReplySuggestionResult(@NonNull SmartReplyResultNative nativeResult) {
    List<SmartReplySuggestion> suggestions = new ArrayList<>();
    // A nonzero native status drops any replies, so the result then has no suggestions.
    if (nativeResult.getStatus() == 0) {
      SmartReplyNative[] replies = nativeResult.getSuggestions();
      if (replies != null) {
        for (SmartReplyNative reply : replies) {
          suggestions.add(new SmartReplySuggestion(reply));
        }
      }
    }
    this.zza = Collections.unmodifiableList(suggestions);
    // The public status reports only whether there are suggestions: a zero native status with no
    // replies still yields STATUS_NO_REPLY.
    this.zzb = suggestions.isEmpty() ? STATUS_NO_REPLY : STATUS_SUCCESS;
    // The raw native status is kept apart from the public status and read back by zza().
    this.zzc = nativeResult.getStatus();
  }

  /**
   * The status argument is ignored: this always builds a not-supported result with no suggestions
   * and internal code 3.
   */
  SmartReplySuggestionResult(@Status int status) {
    this.zzb = STATUS_NOT_SUPPORTED_LANGUAGE;
    this.zza = zzx.zzi();
    this.zzc = 3;
  }

  /** Returns the status code from generating smart reply suggestions. */
  @Status
  public int getStatus() {
    return zzb;
  }

  /**
   * Returns the list of smart reply suggestions for the smart reply generation operation.
   * @return List of suggestions
   */
  @NonNull
  public List<SmartReplySuggestion> getSuggestions() {
    return zza;
  }

  @Override
  @RecentlyNonNull
  public String toString() {
    com.google.android.gms.internal.mlkit_smart_reply.zzg stringHelper =
        com.google.android.gms.internal.mlkit_smart_reply.zzh.zza(this);
    stringHelper.zza("suggestions", zza.toArray());
    return stringHelper.toString();
  }

  final int zza() {
    return zzc;
  }
}
