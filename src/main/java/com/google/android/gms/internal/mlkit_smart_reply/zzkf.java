/*
 * Holds the avoid list status, request statistics, prediction outcome and suggestion count of one
 * event, fixed at construction from zzkd's setters. Each getter returns its value unchanged, or
 * null when never set, numbered by @zzas 1 to 4 in constructor order.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

/** Immutable smart reply part of a log event, made by {@link zzkd#zzg()}. */
public final class zzkf {

    @Nullable private final Integer zza;
    @Nullable private final zziq zzb;
    @Nullable private final zzke zzc;
    @Nullable private final Integer zzd;

    /**
     * Package private, so only code in this package, such as zzkd#zzg(), makes one.
     */
    zzkf(@Nullable Integer avoidlistStatus, @Nullable zziq requestStats, @Nullable zzke status,
            @Nullable Integer suggestionCount) {
        this.zza = avoidlistStatus;
        this.zzb = requestStats;
        this.zzc = status;
        this.zzd = suggestionCount;
    }

    @Nullable
    @zzas(zza = 1)
    public final Integer zza() {
        return zza;
    }

    @Nullable
    @zzas(zza = 2)
    public final zziq zzb() {
        return zzb;
    }

    @Nullable
    @zzas(zza = 3)
    public final zzke zzc() {
        return zzc;
    }

    @Nullable
    @zzas(zza = 4)
    public final Integer zzd() {
        return zzd;
    }
}
