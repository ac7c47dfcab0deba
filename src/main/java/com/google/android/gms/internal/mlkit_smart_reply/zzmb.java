/*
 * Proto counterpart of zzma: each get asks the factory for a "FIREBASE_ML_SDK" transport of byte
 * arrays declared with proto encoding, with zzlz as the pass-through transformer.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportFactory;
import com.google.firebase.inject.Provider;

public final class zzmb implements Provider {
    public final TransportFactory zza;

    public zzmb(TransportFactory transportFactory) {
        this.zza = transportFactory;
    }

    public final Object get() {
        return zza.getTransport("FIREBASE_ML_SDK", byte[].class, Encoding.of("proto"), zzlz.zza);
    }
}
