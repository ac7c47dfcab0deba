package com.google.mlkit.nl.smartreply.api;

import androidx.annotation.RecentlyNonNull;

import com.google.android.apps.common.proguard.UsedByNative;

/** Container for a single element in the contextual-reply interface. */
@UsedByNative("predictor_jni.cc")
public class ReplyContextElementNative {

  /** Conversational text. */
  private final String text;

    /**
     * Interlocutor id.
     */
   private final int userId;


  /**
   * Constructs a ReplyContextElement. Use {@link ReplyContextElementBuilder} to create instances.
   *
   * @param text The input text for this element.
   * @param timestampMs Timestamp in ms of when this message was sent.
   * @param userId The user id of this input.
   * @param extras Extra elements, not stored.
   */
  ReplyContextElementNative(
          String text, long timestampMs, int userId, ReplyContextExtras extras) {
       // timestampMs and extras are accepted but not kept, so native code sees only the text and
       // user id.
       this.text = text;
       this.userId = userId;
  }

  /** Gets the element text. */
  @RecentlyNonNull
  @UsedByNative("predictor_jni.cc")
  public String getText() {
    return text;
  }

  /**
   * Gets the user id.
   *
   * @return The user id that produced the text for this element.
   */
  @UsedByNative("predictor_jni.cc")
  public int getUserId() {
    // This is 1 when the builder's setUserId was never called.
    return userId;
  }

}
