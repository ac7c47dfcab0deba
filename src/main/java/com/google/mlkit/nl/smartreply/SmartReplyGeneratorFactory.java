/*
 * Builds SmartReplyGeneratorImpl instances that share one model map and one logger across every
 * generator this factory creates. Each generator gets an executor chosen from its options, and
 * that same executor is also handed to a new language identification client, so both run on it.
 */
package com.google.mlkit.nl.smartreply;

import com.google.android.gms.internal.mlkit_smart_reply.zzlu;
import com.google.android.gms.internal.mlkit_smart_reply.zzmf;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions;
import com.google.mlkit.nl.smartreply.api.SmartReplyModelMap;

import java.util.concurrent.Executor;

/**
 * Creator class of {@link SmartReplyGeneratorImpl}.
 */
public final class SmartReplyGeneratorFactory {

  private final ExecutorSelector executorSelector;

  private final SmartReplyModelMap instanceMap;

   /* The logger to report smart reply metrics. */
   private final zzlu logger;

  /** Create a factory object to create {@link SmartReplyGeneratorImpl} objects. */
  public SmartReplyGeneratorFactory(
      SmartReplyModelMap instanceMap,
      ExecutorSelector executorSelector) {
    this.instanceMap =
        instanceMap;
    this.executorSelector = executorSelector;
    // Assigned once in the constructor, so every generator made by this factory reports through
    // the same logger reference.
    this.logger =
        zzmf.zzb("smart-reply");
  }

  /** Creates a SmartReplyGenerator based on provided options. */
  public final SmartReplyGenerator createGenerator(SmartReplyGeneratorOptions options) {
    // The executor is chosen first because both the language identification client and the
    // generator are built with it.
    Executor executor = executorSelector.getExecutorToUse(options.zza());
    return new SmartReplyGeneratorImpl(
        instanceMap,
        LanguageIdentification.getClient(
            new LanguageIdentificationOptions.Builder().setExecutor(executor).build()),
        logger,
        null,
        executor);
  }
}
