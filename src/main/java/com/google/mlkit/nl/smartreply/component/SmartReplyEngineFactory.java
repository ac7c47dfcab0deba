/*
 * Builds the SmartReplyModelMap component from the container's Context and zzms instances. The
 * client factory later takes this map from the same container.
 */
package com.google.mlkit.nl.smartreply.component;

import android.content.Context;

import com.google.android.gms.internal.mlkit_smart_reply.zzms;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.nl.smartreply.api.SmartReplyModelMap;

public final class SmartReplyEngineFactory implements ComponentFactory {
  /**
   * Shared instance that the registrar hands to the component builder. The private constructor
   * allows no other instance.
   */
  public static final SmartReplyEngineFactory INSTANCE = new SmartReplyEngineFactory();

  private SmartReplyEngineFactory() {}

  @Override
  public final Object create(ComponentContainer container) {
    return new SmartReplyModelMap(
        container.get(Context.class), container.get(zzms.class));
  }
}
