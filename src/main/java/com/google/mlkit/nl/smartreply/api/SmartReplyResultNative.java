package com.google.mlkit.nl.smartreply.api;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNullable;

import com.google.android.apps.common.proguard.UsedByNative;

/**
 * Represents the result of a Smart Reply Generation request.
 *
 * <p>The object contains both a status code and a list of suggestions. In case of an error the
 * list of suggestions can be empty.
 */
@UsedByNative("predictor_jni.cc")
public final class SmartReplyResultNative {

  /**  Status code that holds potential error occurring during the prediction. */
  private final int status;

  /** Array of smart reply suggestions (optional). */
  @Nullable private final SmartReplyNative[] suggestions;

    /** Class constructor used to build up an empty error result. */
    public SmartReplyResultNative() {
      // Status 3 is mapped to an internal error by SmartReplyResultContinuation. The empty array
      // keeps getSuggestions non-null for this result.
      this(3, new SmartReplyNative[0]);
    }

    /** Class constructor used to build up error or result. */
    @UsedByNative("predictor_jni.cc")
    public SmartReplyResultNative(int status, @Nullable SmartReplyNative[] suggestions) {
      this.status = status;
      this.suggestions = suggestions;
    }

  public final int getStatus() {
    return status;
  }

  @RecentlyNullable
  public final SmartReplyNative[] getSuggestions() {
    // Returns the stored array itself, not a copy, and it may be null when native code passes
    // none.
    return suggestions;
  }



}
