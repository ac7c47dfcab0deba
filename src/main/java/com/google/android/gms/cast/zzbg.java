/*
 * Runnable that passes its captured internal.zzy object, together with the owner's zzbk, to
 * zzbk.access$34400, so that call happens on whichever thread runs it.
 */
package com.google.android.gms.cast;

final class zzbg implements Runnable {
    private final zzbj zza;
    private final com.google.android.gms.cast.internal.zzy zzb;

    zzbg(zzbj owner, com.google.android.gms.cast.internal.zzy details) {
        this.zza = owner;
        this.zzb = details;
    }

    public final void run() {
        zzbj owner = this.zza;
        com.google.android.gms.cast.internal.zzy details = this.zzb;
        zzbk.access$34400(owner.zza, details);
    }
}
