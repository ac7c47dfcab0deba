/*
 * Holds the duration, error code, two flags and the model load flag of one request, all fixed at
 * construction; zzio collects them and passes them in through this package private constructor.
 * Each getter returns its value unchanged, with null meaning the builder never set it, and carries
 * a @zzas number from 1 to 5 in constructor order.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

/** Immutable statistics of one smart reply request, made by {@link zzio#zzf()}. */
public final class zziq {

    @Nullable private final Long zza;
    @Nullable private final zzix zzb;
    @Nullable private final Boolean zzc;
    @Nullable private final Boolean zzd;
    @Nullable private final Boolean zze;

    /**
     * Package private, so outside this package instances come only from zzio#zzf().
     */
    zziq(@Nullable Long durationMs, @Nullable zzix errorCode, @Nullable Boolean flag1,
            @Nullable Boolean flag2, @Nullable Boolean downloadPerformed) {
        this.zza = durationMs;
        this.zzb = errorCode;
        this.zzc = flag1;
        this.zzd = flag2;
        this.zze = downloadPerformed;
    }

    @Nullable
    @zzas(zza = 1)
    public final Long zza() {
        return zza;
    }

    @Nullable
    @zzas(zza = 2)
    public final zzix zzb() {
        return zzb;
    }

    @Nullable
    @zzas(zza = 3)
    public final Boolean zzc() {
        return zzc;
    }

    @Nullable
    @zzas(zza = 4)
    public final Boolean zzd() {
        return zzd;
    }

    @Nullable
    @zzas(zza = 5)
    public final Boolean zze() {
        return zze;
    }
}
