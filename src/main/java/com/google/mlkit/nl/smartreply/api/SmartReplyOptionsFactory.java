package com.google.mlkit.nl.smartreply.api;

/** Access to the pre-defined Smart Reply options. */
public final class SmartReplyOptionsFactory {

  /**
   * Create a SmartReplyOptions instance requesting three suggestions.
   *
   * @param inferenceType Not used.
   */
  public static final SmartReplyOptions createOptions(int inferenceType) {
    // inferenceType is ignored, so every call builds options from the same arguments.
    SmartReplyOptions options =
        new SmartReplyOptions(3, null);
    return options;
  }

}
