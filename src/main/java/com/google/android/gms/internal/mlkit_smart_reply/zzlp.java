package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

/**
 * Sends one log event through {@link zzlu#zzb(zzlx, zziy, String)}; {@link zzlu} runs it on the ML
 * Kit worker thread.
 */
final class zzlp implements Runnable {

    private final zzlu zza;
    private final zzlx zzb;
    private final zziy zzc;
    private final String zzd;

    /**
     * The last argument is ignored and not stored.
     */
    zzlp(zzlu logger, zzlx logEvent, zziy eventName, String libraryVersion,
            @Nullable Object unused) {
        this.zza = logger;
        this.zzb = logEvent;
        this.zzc = eventName;
        this.zzd = libraryVersion;
    }

    @Override
    public final void run() {
        // This runs on the worker thread, not the caller's, so zzlu.zzb must not rely on caller
        // thread state.
        zza.zzb(zzb, zzc, zzd);
    }
}
