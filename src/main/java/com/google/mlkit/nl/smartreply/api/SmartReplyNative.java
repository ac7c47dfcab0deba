package com.google.mlkit.nl.smartreply.api;

import androidx.annotation.RecentlyNonNull;

import com.google.android.apps.common.proguard.UsedByNative;

/**
 * Represents a smart reply suggestion.
 *
 * <p>A smart reply suggestion consists of the suggested text and the confidence score.
 */
@UsedByNative("predictor_jni.cc")
public class SmartReplyNative {

  /** Predicted text. */
  private final String text;

  /** Confidence score. */
  private final float score;

  /**
   * Native code constructs this object, so the signature of this constructor must stay unchanged.
   */
  @UsedByNative("predictor_jni.cc")
  public SmartReplyNative(@RecentlyNonNull String text, float score) {
    this.text = text;
    this.score = score;
  }

  @Override
  @RecentlyNonNull
  public final String toString() {
    // Only the text is printed; the score is left out of the string form.
    return String.format("{%s}", text);
  }

  /** Gets the score. */
  public final float getScore() {
    return score;
  }

  /** Gets the suggested text. */
  @RecentlyNonNull
  public final String getText() {
    return text;
  }
}
