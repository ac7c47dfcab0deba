package com.google.mlkit.nl.smartreply.component;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.nl.smartreply.zzf;

/**
 * Stateless factory, so the single INSTANCE is shared.
 */
public final class SmartReplyClientFactory implements ComponentFactory {
  public static final SmartReplyClientFactory INSTANCE = new SmartReplyClientFactory();

  private SmartReplyClientFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    // Two classes are named zzf. The fully qualified name selects the api-package type that
    // SmartReplyEngineFactory builds.
    return new zzf(
        container.get(com.google.mlkit.nl.smartreply.api.zzf.class),
        container.get(ExecutorSelector.class));
  }
}
