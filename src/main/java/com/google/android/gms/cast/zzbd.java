/*
 * Runnable that applies a captured int state to the owner's zzbk and notifies every listener in
 * zzy, while holding zzy's lock. It takes one of two paths, chosen by whether the state is zero.
 */
package com.google.android.gms.cast;

import java.util.Iterator;

final class zzbd implements Runnable {
    private final zzbj zza;
    private final int zzb;

    zzbd(zzbj owner, int state) {
        this.zza = owner;
        this.zzb = state;
    }

    public final void run() {
        zzbj owner = this.zza;
        int state = this.zzb;
        // State 0 sets zzz to 2, calls two access methods with true, and invokes zza() on each
        // listener. Any other value sets zzz to 1, passes the state to each listener's zzb, then
        // calls zzV.
        if (state == 0) {
            owner.zza.zzz = 2;
            zzbk.access$36400(owner.zza, true);
            zzbk.access$37400(owner.zza, true);
            synchronized (owner.zza.zzy) {
                for (Iterator iterator = owner.zza.zzy.iterator(); iterator.hasNext();) {
                    zzp listener = (zzp) iterator.next();
                    listener.zza();
                }
            }
            return;
        }
        owner.zza.zzz = 1;
        synchronized (owner.zza.zzy) {
            for (Iterator iterator = owner.zza.zzy.iterator(); iterator.hasNext();) {
                zzp listener = (zzp) iterator.next();
                listener.zzb(state);
            }
        }
        owner.zza.zzV();
    }
}
