/*
 * Holds the five parts of one event, fixed at construction in the order zziz passes its fields.
 * Each getter returns its part unchanged, or null when the builder never set it.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

/** Immutable log event, made by {@link zziz#zzh()} and encoded by {@link zzlx}. */
public final class zzjb {

    @Nullable private final zziw zza;
    @Nullable private final zziy zzb;
    @Nullable private final zzks zzc;
    @Nullable private final zzkf zzd;
    @Nullable private final zzko zze;

    zzjb(@Nullable zziw sdkType, @Nullable zziy eventName, @Nullable zzks systemInfo,
            @Nullable zzkf smartReplyEvent, @Nullable zzko installationIdEvent) {
        this.zza = sdkType;
        this.zzb = eventName;
        this.zzc = systemInfo;
        this.zzd = smartReplyEvent;
        this.zze = installationIdEvent;
    }

    @Nullable
    @zzas(zza = 1)
    public final zziw zza() {
        return zza;
    }

    @Nullable
    @zzas(zza = 2)
    public final zziy zzb() {
        return zzb;
    }

    @Nullable
    @zzas(zza = 4)
    public final zzkf zzc() {
        return zzd;
    }

    @Nullable
    @zzas(zza = 5)
    public final zzko zzd() {
        return zze;
    }

    /** The system information, or null when none was set. */
    @Nullable
    @zzas(zza = 3)
    public final zzks zze() {
        return zzc;
    }
}
