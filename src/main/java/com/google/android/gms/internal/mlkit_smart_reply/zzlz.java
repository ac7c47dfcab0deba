/*
 * Singleton pass-through Transformer used by zzmb's proto transport; apply returns the byte array
 * unchanged.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import com.google.android.datatransport.Transformer;

public final class zzlz implements Transformer {
    public static final zzlz zza = new zzlz();

    private zzlz() {
    }

    public final Object apply(Object obj) {
        return (byte[]) obj;
    }
}
