/*
 * Firebase component factory that builds a zzlc from the container's Context and
 * zzla.zza(container); the private constructor leaves zza as its single instance.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class zzlb implements ComponentFactory {

    public static final zzlb zza = new zzlb();

    private zzlb() {
    }

    @Override
    public final Object create(ComponentContainer container) {
        return new zzlc(
                container.get(Context.class),
                zzla.zza(container));
    }

}
