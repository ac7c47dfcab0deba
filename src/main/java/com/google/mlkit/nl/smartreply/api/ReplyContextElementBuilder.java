package com.google.mlkit.nl.smartreply.api;

/** Builder to package an element in contextual-reply interactions. */
public final class ReplyContextElementBuilder {

  /**
   * Stays null unless setText is called, and build passes it on unchecked.
   */
  private String text;
  /**
   * When the setters are not called, the timestamp is 0 and the user id is 1. The element
   * constructor drops the timestamp.
   */
  private long timestampMs = 0L;
  private int userId = 1;

  /** Creates a new builder of {@code ReplyContextElement}. */
  public ReplyContextElementBuilder() {}

  /**
   * Sets the text for this element.
   *
   * @param text The text for this element.
   */
  public final ReplyContextElementBuilder setText(String text) {
    this.text = text;
    return this;
  }

  /**
   * Sets the timestamp for this element. It is optional.
   *
   * @param timestampMs Timestamp in ms.
    */
  public final ReplyContextElementBuilder setTimestampMs(long timestampMs) {
    this.timestampMs = timestampMs;
    return this;
  }

  /**
   * Sets the user id for this element.
   * This is used to identify the utterances within
   * a conversation.
   * @param userId Specifies which user uttered this message.
      */
  public final ReplyContextElementBuilder setUserId(int userId) {
    this.userId = userId;
    return this;
  }

  /** Builds the ReplyContextElement defined by this builder. */
  public final ReplyContextElementNative build() {
   // Each call creates a new element from the current values, so the builder can be reused.
   return new ReplyContextElementNative(text, timestampMs, userId, null);
  }
}
