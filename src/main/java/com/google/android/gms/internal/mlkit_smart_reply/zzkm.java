package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Builder of the {@link zzko} summary of one installation id call, filled by
 * {@link zzle#zza()}; unset values stay null.
 */
public final class zzkm {

    private Long zza;
    /**
     * The three lists come from the tracker's primary, secondary and final lists; setters zzh, zzg
     * and zze fill zzb, zzc and zzd.
     */
    private zzx<zzkn> zzb;
    private zzx<zzkn> zzc;
    private zzx<zzkn> zzd;
    private Integer zze;

    public zzkm() {
    }

    public final zzkm zzd(long durationMs) {
        this.zza = durationMs;
        return this;
    }

    /** Sets the errors recorded on the tracker's final list. */
    public final zzkm zze(zzx<zzkn> finalErrors) {
        this.zzd = finalErrors;
        return this;
    }

    public final zzkm zzf(int statusCode) {
        this.zze = statusCode;
        return this;
    }

    /** Sets the errors recorded on the tracker's secondary list. */
    public final zzkm zzg(zzx<zzkn> secondaryErrors) {
        this.zzc = secondaryErrors;
        return this;
    }

    /** Sets the errors recorded on the tracker's primary list. */
    public final zzkm zzh(zzx<zzkn> errors) {
        this.zzb = errors;
        return this;
    }

    /** Returns the values set so far; later setter calls do not change it. */
    public final zzko zzi() {
        // The arguments go in the zzko constructor's order: duration, primary, secondary and final
        // errors, then status.
        return new zzko(zza, zzb, zzc, zzd, zze);
    }
}
