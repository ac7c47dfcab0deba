package com.google.mlkit.nl.smartreply.component;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_smart_reply.zzms;
import com.google.android.gms.internal.mlkit_smart_reply.zzx;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.nl.smartreply.SmartReplyGeneratorFactory;
import com.google.mlkit.nl.smartreply.api.SmartReplyModelMap;

import java.util.List;

@SuppressLint("RestrictedApi")
@KeepForSdk
public class SmartReplyComponentRegistrar implements ComponentRegistrar {
  public static final int DEFAULT_VALUE = 0;

  @RecentlyNonNull
  @Override
  public final List<Component<?>> getComponents() {
    // Two components are registered here. The engine needs Context and zzms. The client resolves
    // the engine's SmartReplyModelMap through the container, so that dependency must stay declared
    // for the client factory to work.
    return zzx.zzj(
        Component.builder(SmartReplyModelMap.class)
            .add(Dependency.required(Context.class))
            .add(Dependency.required(zzms.class))
            .factory(SmartReplyEngineFactory.INSTANCE)
            .build(),
        Component.builder(SmartReplyGeneratorFactory.class)
            .add(Dependency.required(SmartReplyModelMap.class))
            .add(Dependency.required(ExecutorSelector.class))
            .factory(SmartReplyClientFactory.INSTANCE)
            .build());
  }
}
