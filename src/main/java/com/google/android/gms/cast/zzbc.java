/*
 * Runnable that calls access$39600 on the owner's zzbk and sets its zzz to 1. It then passes the
 * captured state to each listener's zzd, and finally calls zzV and zzU.
 */
package com.google.android.gms.cast;

import java.util.Iterator;

final class zzbc implements Runnable {
    private final zzbj zza;
    private final int zzb;

    zzbc(zzbj owner, int state) {
        this.zza = owner;
        this.zzb = state;
    }

    public final void run() {
        zzbj owner = this.zza;
        int state = this.zzb;
        zzbk.access$39600(owner.zza);
        owner.zza.zzz = 1;
        // Holding the lock on zzy during the loop stops other code that synchronizes on zzy from
        // changing the set mid-iteration.
        synchronized (owner.zza.zzy) {
            for (Iterator iterator = owner.zza.zzy.iterator(); iterator.hasNext();) {
                zzp listener = (zzp) iterator.next();
                listener.zzd(state);
            }
        }
        owner.zza.zzV();
        zzbk client = owner.zza;
        client.zzU(client.zza);
    }
}
