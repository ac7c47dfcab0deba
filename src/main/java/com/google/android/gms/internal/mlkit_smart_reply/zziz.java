package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Builder of a {@link zzjb} log event; unset parts stay null. {@link zzlx} keeps one and fills in
 * the event name and system information before encoding.
 */
public final class zziz {

    /**
     * Any part may stay null, and zzh() passes nulls through to zzjb as they are.
     */
    private zziw zza;
    private zziy zzb;
    private zzks zzc;
    private zzkf zzd;
    private zzko zze;

    public zziz() {
    }

    public final zziz zzc(zziw sdkType) {
        this.zza = sdkType;
        return this;
    }

    public final zziz zzd(zziy eventName) {
        this.zzb = eventName;
        return this;
    }

    public final zziz zze(zzkf smartReplyEvent) {
        this.zzd = smartReplyEvent;
        return this;
    }

    public final zziz zzf(zzko installationIdEvent) {
        this.zze = installationIdEvent;
        return this;
    }

    /**
     * Setter letters do not match field letters: zzg sets zzc, the system information.
     */
    public final zziz zzg(zzks systemInfo) {
        this.zzc = systemInfo;
        return this;
    }

    /** Returns the event as set so far; later setter calls do not change it. */
    public final zzjb zzh() {
        return new zzjb(zza, zzb, zzc, zzd, zze);
    }
}
