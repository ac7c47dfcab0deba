/*
 * Provider of a datatransport Transport named "FIREBASE_ML_SDK" that sends pre-encoded byte arrays
 * declared as JSON, with zzly as the transformer; each get call asks the factory again.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportFactory;
import com.google.firebase.inject.Provider;

public final class zzma implements Provider {
    public final TransportFactory zza;

    public zzma(TransportFactory transportFactory) {
        this.zza = transportFactory;
    }

    public final Object get() {
        return zza.getTransport("FIREBASE_ML_SDK", byte[].class, Encoding.of("json"), zzly.zza);
    }
}
