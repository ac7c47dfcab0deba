package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Builder of the {@link zziq} statistics of one smart reply request; unset values stay null.
 */
public final class zzio {

    /**
     * Boxed types, so a value that was never set stays null instead of defaulting to 0 or false.
     */
    private Long zza;
    private zzix zzb;
    private Boolean zzc;
    private Boolean zzd;
    private Boolean zze;

    public zzio() {
    }

    /** Sets the first of the two flags that the completed-request path sets to true. */
    public final zzio zza(boolean flag) {
        this.zzc = flag;
        return this;
    }

    /** Sets the second of the two flags that the completed-request path sets to true. */
    public final zzio zzb(boolean flag) {
        this.zzd = flag;
        return this;
    }

    /** Sets the request's duration in milliseconds. */
    public final zzio zzc(long durationMs) {
        this.zza = durationMs;
        return this;
    }

    /**
     * Sets the error code as given; null is accepted and leaves the code unset.
     */
    public final zzio zzd(zzix errorCode) {
        this.zzb = errorCode;
        return this;
    }

    /** Sets whether the request had to load the model first. */
    public final zzio zze(boolean downloadPerformed) {
        this.zze = downloadPerformed;
        return this;
    }

    /** Returns the values set so far; later setter calls do not change it. */
    public final zziq zzf() {
        return new zziq(zza, zzb, zzc, zzd, zze);
    }
}
