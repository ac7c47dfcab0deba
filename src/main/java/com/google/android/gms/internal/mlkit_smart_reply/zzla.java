package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

import com.google.firebase.components.ComponentContainer;

import java.util.Iterator;

/**
 * Configuration of the installation id service, which components may register into a set.
 */
public final class zzla {

    private zzla() {
    }

    /** Returns one of the registered configurations, or null when none is registered. */
    @Nullable
    static zzla zza(ComponentContainer container) {
        // A set has no defined order, so with several configurations registered any one may come
        // back; an empty set gives null.
        Iterator<zzla> configs = container.setOf(zzla.class).iterator();
        return configs.hasNext() ? configs.next() : null;
    }
}
