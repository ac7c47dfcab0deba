/*
 * Supplies the container with a SmartReplyGeneratorFactory. Its create method takes the
 * SmartReplyModelMap and ExecutorSelector instances from the container and passes them to the
 * factory's constructor.
 */
package com.google.mlkit.nl.smartreply.component;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.nl.smartreply.SmartReplyGeneratorFactory;
import com.google.mlkit.nl.smartreply.api.SmartReplyModelMap;

public final class SmartReplyClientFactory implements ComponentFactory {
  /**
   * Shared instance that the registrar hands to the component builder. The private constructor
   * allows no other instance.
   */
  public static final SmartReplyClientFactory INSTANCE = new SmartReplyClientFactory();

  private SmartReplyClientFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    // The model map is the one SmartReplyEngineFactory builds.
    return new SmartReplyGeneratorFactory(
        container.get(SmartReplyModelMap.class),
        container.get(ExecutorSelector.class));
  }
}
