/*
 * Holds the settings read from a zzkq builder when zzkq.zzl is called, in final fields exposed
 * through nullable getters, each tagged with a zzas number. Field names mirror the builder's, but
 * getter names follow a separate order, so the getter zze returns the field zzj.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import androidx.annotation.Nullable;

/** Immutable values taken from a {@link zzkq}. */
public final class zzks {

    private final String zza;

    private final String zzb;

    private final Integer zzj;

    private final Boolean zzg;

    private final Boolean zzi;

    private final Boolean zzh;

    private final zzx<String> zze;

    private final String zzf;

    private final String zzc;

    private final String zzd;

    /**
     * Reads every builder field through zzkq's static readers; the zzkr parameter is never read,
     * and zzkq.zzl passes null for it.
     */
    zzks(zzkq builder, zzkr unused) {
        this.zza = zzkq.zzq(builder);
        this.zzb = zzkq.zzr(builder);
        this.zzc = zzkq.zzt(builder);
        this.zzd = zzkq.zzu(builder);
        this.zze = zzkq.zza(builder);
        this.zzf = zzkq.zzs(builder);
        this.zzg = zzkq.zzm(builder);
        this.zzh = zzkq.zzo(builder);
        this.zzi = zzkq.zzn(builder);
        this.zzj = zzkq.zzp(builder);
    }

    /**
     * The zzas numbers run 1, 2, 4, 5 and 8 to 13, so each getter has a distinct number.
     */
    @Nullable
    @zzas(zza = 8)
    public final zzx<String> zza() {
        return this.zze;
    }

    @Nullable
    @zzas(zza = 10)
    public final Boolean zzb() {
        return this.zzg;
    }

    @Nullable
    @zzas(zza = 12)
    public final Boolean zzc() {
        return this.zzi;
    }

    @Nullable
    @zzas(zza = 11)
    public final Boolean zzd() {
        return this.zzh;
    }

    @Nullable
    @zzas(zza = 13)
    public final Integer zze() {
        return this.zzj;
    }

    @Nullable
    @zzas(zza = 1)
    public final String zzf() {
        return this.zza;
    }

    @Nullable
    @zzas(zza = 2)
    public final String zzg() {
        return this.zzb;
    }

    @Nullable
    @zzas(zza = 9)
    public final String zzh() {
        return this.zzf;
    }

    @Nullable
    @zzas(zza = 4)
    public final String zzi() {
        return this.zzc;
    }

    @Nullable
    @zzas(zza = 5)
    public final String zzj() {
        return this.zzd;
    }
}
