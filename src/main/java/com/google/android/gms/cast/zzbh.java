/*
 * Runnable that passes its captured internal.zza object, together with the owner's zzbk, to
 * zzbk.access$32400, so that call happens on whichever thread runs it.
 */
package com.google.android.gms.cast;

final class zzbh implements Runnable {
    private final zzbj zza;
    private final com.google.android.gms.cast.internal.zza zzb;

    zzbh(zzbj owner, com.google.android.gms.cast.internal.zza result) {
        this.zza = owner;
        this.zzb = result;
    }

    public final void run() {
        zzbj owner = this.zza;
        com.google.android.gms.cast.internal.zza result = this.zzb;
        zzbk.access$32400(owner.zza, result);
    }
}
