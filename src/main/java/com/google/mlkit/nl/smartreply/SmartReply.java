package com.google.mlkit.nl.smartreply;

import androidx.annotation.NonNull;
import androidx.annotation.RecentlyNonNull;

import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * Entry point to the Smart Reply SDK. It allows you to get an instance of the {@link
 * SmartReplyGenerator}, which can be used to generate a set of reply suggestions.
 */
public class SmartReply {

  /**
   * Only static factories are exposed.
   */
  private SmartReply() {}

  /**
   * Get a client to generate reply suggestions with the default options.
   *
   * @return client to generate reply suggestions
   */
  @NonNull
  public static SmartReplyGenerator getClient() {
    // Both overloads go through the same component, so a call with no options behaves like one
    // passing the default options.
    return MlKitContext.getInstance()
        .get(SmartReplyGeneratorFactory.class)
        .createGenerator(SmartReplyGeneratorOptions.zza);
  }

  /**
   * Get a client to generate reply suggestions with options as configured in the {@link
   * SmartReplyGeneratorOptions}.
   *
   * @param options options to configure the client
   * @return client configured with the given options
   */
  @NonNull
  public static SmartReplyGenerator getClient(@RecentlyNonNull SmartReplyGeneratorOptions options) {
    return MlKitContext.getInstance()
        .get(SmartReplyGeneratorFactory.class)
        .createGenerator(options);
  }
}
