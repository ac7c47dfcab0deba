package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Builder of the {@link zzkf} smart reply part of a log event; unset values stay null.
 */
public final class zzkd {

    /**
     * Boxed, so unset values stay null: zza holds the avoid list status and zzd the suggestion
     * count.
     */
    private Integer zza;
    private zziq zzb;
    private zzke zzc;
    private Integer zzd;

    public zzkd() {
    }

    /** Sets the status the native code returned for an avoid list update. */
    public final zzkd zzb(int avoidlistStatus) {
        this.zza = avoidlistStatus;
        return this;
    }

    public final zzkd zzc(zziq requestStats) {
        this.zzb = requestStats;
        return this;
    }

    /**
     * Sets the prediction outcome; unlike the other outcomes, STATUS_NOT_SUPPORTED_LANGUAGE has no
     * native code.
     */
    public final zzkd zzd(zzke status) {
        this.zzc = status;
        return this;
    }

    /** Sets the number of suggested replies. */
    public final zzkd zze(int suggestionCount) {
        this.zzd = suggestionCount;
        return this;
    }

    /** Returns the values set so far; later setter calls do not change it. */
    public final zzkf zzg() {
        return new zzkf(zza, zzb, zzc, zzd);
    }
}
