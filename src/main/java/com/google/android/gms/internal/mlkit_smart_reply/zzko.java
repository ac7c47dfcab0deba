/*
 * Holds the duration, three error lists and status code of one installation id call, fixed at
 * construction from zzkm's setters. Each getter returns its value unchanged, or null when the
 * builder never set it, numbered by @zzas 1 to 5 in constructor order.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

/** Immutable summary of one installation id call, made by {@link zzkm#zzi()}. */
public final class zzko {

    @Nullable private final Long zza;
    /**
     * The primary, secondary and final error lists keep the tracker's order of recording, and zzx
     * lists throw on every mutator.
     */
    @Nullable private final zzx<zzkn> zzb;
    @Nullable private final zzx<zzkn> zzc;
    @Nullable private final zzx<zzkn> zzd;
    @Nullable private final Integer zze;

    zzko(@Nullable Long durationMs, @Nullable zzx<zzkn> errors, @Nullable zzx<zzkn> secondaryErrors,
            @Nullable zzx<zzkn> finalErrors, @Nullable Integer statusCode) {
        this.zza = durationMs;
        this.zzb = errors;
        this.zzc = secondaryErrors;
        this.zzd = finalErrors;
        this.zze = statusCode;
    }

    @Nullable
    @zzas(zza = 1)
    public final Long zza() {
        return zza;
    }

    @Nullable
    @zzas(zza = 2)
    public final zzx<zzkn> zzb() {
        return zzb;
    }

    @Nullable
    @zzas(zza = 3)
    public final zzx<zzkn> zzc() {
        return zzc;
    }

    @Nullable
    @zzas(zza = 4)
    public final zzx<zzkn> zzd() {
        return zzd;
    }

    @Nullable
    @zzas(zza = 5)
    public final Integer zze() {
        return zze;
    }
}
