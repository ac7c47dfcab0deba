/*
 * Singleton pass-through Transformer for zzma's JSON transport: payloads arrive already encoded as
 * byte arrays, so apply only casts them.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import com.google.android.datatransport.Transformer;

/**
 * Identity {@link Transformer} for byte arrays.
 */
public final class zzly implements Transformer {
    public static final zzly zza = new zzly();

    private zzly() {
    }

    public final Object apply(Object obj) {
        return (byte[]) obj;
    }
}
