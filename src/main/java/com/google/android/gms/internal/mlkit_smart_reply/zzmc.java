package com.google.android.gms.internal.mlkit_smart_reply;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;
import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * Firelog sink: sends each event, encoded by {@link zzlx#zzc(int, boolean)}, through the JSON
 * transport ({@link zzma}) for event type 0 and through the protobuf transport ({@link zzmb})
 * otherwise. The transports come from the {@link TransportFactory} registered in the ML Kit
 * component container; when none is registered (no transport backend in the app), events are
 * dropped.
 */
final class zzmc implements zzlt {

    @Nullable
    private final Provider<Transport<byte[]>> zza;
    @Nullable
    private final Provider<Transport<byte[]>> zzb;

    /**
     * @param context not needed here: the transport factory comes from the component container
     * @param options the library's logging options
     */
    @SuppressWarnings("unchecked")
    zzmc(Context context, zzln options) {
        // The factory is looked up once here, so one registered later is never used by this sink.
        TransportFactory factory = MlKitContext.getInstance().get(TransportFactory.class);
        if (factory == null) {
            zza = null;
            zzb = null;
        } else {
            // Lazy makes each transport only once, on the first event of its format.
            zza = new Lazy<>((Provider<Transport<byte[]>>) new zzma(factory));
            zzb = new Lazy<>((Provider<Transport<byte[]>>) new zzmb(factory));
        }
    }

    @Override
    public final void zza(zzlx logEvent) {
        int format = logEvent.zza();
        // Event type 0 selects JSON and any other value selects protobuf. The same value goes to
        // the encoder, so the format and the transport agree.
        Provider<Transport<byte[]>> transport = format == 0 ? zza : zzb;
        // Both providers are null together, so without a factory events of every type are dropped.
        if (transport == null) {
            return;
        }
        transport.get().send(Event.ofData(logEvent.zzc(format, false)));
    }
}
