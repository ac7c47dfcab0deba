package com.google.android.gms.internal.mlkit_smart_reply;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

/**
 * Registers the smart reply models' remote configuration (zzms) with ML Kit's component
 * container, where SmartReplyComponentRegistrar's model map depends on it. The manifest lists this
 * registrar beside the others for MlKitComponentDiscoveryService.
 */
public class zzmt implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        // The factory needs nothing from the container; the container makes one zzms and shares it
        // with every dependent.
        return Collections.singletonList(Component.builder(zzms.class).factory(container -> new zzms()).build());
    }
}
