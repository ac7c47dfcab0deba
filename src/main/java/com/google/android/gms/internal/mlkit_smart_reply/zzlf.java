/*
 * Base class for loggers: zza asks the latency tracker for its summary, wraps it in a zziz event
 * of type 0, and hands it with the event data to a zzlu for sending.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

public class zzlf {
    private final zzlu zza;

    public zzlf() {
        zzlu logEventSender = zzmf.zzb("shared-installation-id");
        this.zza = logEventSender;
    }

    protected zzlf(zzlu logger) {
        this.zza = logger;
    }

    protected final void zza(zziy logEventData, zzle latencyTracker) {
        zzlu logEventSender = this.zza;
        zziz event = new zziz();
        event.zzf(latencyTracker.zza().zzi());

        logEventSender.zzd(zzlx.zzd(event), logEventData, "o:a:mlkit:1.0.0");
    }
}
