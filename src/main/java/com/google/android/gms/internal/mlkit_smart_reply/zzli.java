/*
 * Holds a zzkw value together with a library name, a version tag and an absolute expiry time in
 * epoch milliseconds.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import javax.annotation.concurrent.Immutable;

/**
 * POJO for storing a value with an expiry time.
 */

@Immutable
final class zzli {

    private final zzkw zza;
    private final String zzb;
    private final String zzc;
    private final long zzd;

    public zzli(zzkw config, String libraryName, String versionTag, long expiryMillis) {
        this.zza = config;
        this.zzb = libraryName;
        this.zzc = versionTag;
        this.zzd = expiryMillis;
    }

    public final long zza() {
        return zzd;
    }
    public final zzkw zzb() {
        return zza;
    }
    public final String zzc() {
        return zzb;
    }
    public final String zzd() {
        return zzc;
    }

	
    /**
     * Expiry is inclusive: with zzd at 1000, a clock reading of exactly 1000 already counts as
     * expired.
     */
    public final boolean zze() {
        return System.currentTimeMillis() >= zzd;
    }

}
