/*
 * Tracks one operation's timing and events: zzg stamps the start and zze the end with
 * elapsedRealtime, events pile up in three zzu lists, and zza turns all of it into a zzkm summary.
 * zzd sends events to the first list until zzh sets zza, and from then on to the second list,
 * which zzc also feeds. zza checks that both timestamps are nonzero, so zzg and zze must run
 * before it.
 */
package com.google.android.gms.internal.mlkit_smart_reply;

import android.os.SystemClock;

import androidx.annotation.VisibleForTesting;

public final class zzle {
    private final zzu<zzkn> zzd;
    boolean zza;
    private final zzu<zzkn> zze;
    private final zzu<zzkn> zzf;
    private int zzg;
    private long zzb;
    private long zzc;

    public zzle() {
        zzd = new zzu<>();
        zze = new zzu<>();
        zzf = new zzu<>();
    }

    @VisibleForTesting
    public final zzkm zza() {
        zzm.zzd(this.zzb != 0L);
        zzm.zzd(this.zzc != 0L);
        long duration = this.zzc - this.zzb;
        zzkm summary = new zzkm();
        summary.zzd(duration);
        summary.zzh(zzd.zzd());
        summary.zzg(zze.zzd());
        summary.zze(zzf.zzd());
        // A status of zero counts as unset and is left off the summary.
        if (zzg != 0) {
            summary.zzf(zzg);
        }

        return summary;
    }

    public final void zzh() {
        this.zza = true;
    }

    public final void zzg() {
        this.zzb = SystemClock.elapsedRealtime();
    }

    public final void zzd(zzkn event) {
        zzu<zzkn> list = this.zza ? this.zze : this.zzd;
        list.zzc(event);
    }

    public final void zzc(zzkn secondaryEvent) {
        this.zze.zzc(secondaryEvent);
    }

    public final void zzb(zzkn finalEvent) {
        this.zzf.zzc(finalEvent);
    }

    public final void zzf(int statusCode) {
        this.zzg = statusCode;
    }

    public final void zze() {
        this.zzc = SystemClock.elapsedRealtime();
    }
}
