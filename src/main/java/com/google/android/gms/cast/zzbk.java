package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * Connection state of a cast client, as the runnables zzbc, zzbd, zzbg and zzbh update it. It
 * holds state only; it opens no connection itself.
 */
final class zzbk {

    /** The client's callback stub. */
    final zzbj zza;

    /** Connection listeners; lock on the set while iterating it. */
    final Set<zzp> zzy = new HashSet<>();

    /** Connection state: 1 when not connected, 2 when connected. */
    int zzz = 1;

    /**
     * zzb and zzc are set separately by access$36400 and access$37400. access$39600 clears both
     * together.
     */
    private boolean zzb;
    private boolean zzc;
    @Nullable
    private com.google.android.gms.cast.internal.zzy zzd;
    @Nullable
    private com.google.android.gms.cast.internal.zza zze;
    /**
     * Separate from zza. zzU can register another stub, while zza stays the one built in the
     * constructor.
     */
    @Nullable
    private zzbj zzf;

    /**
     * this escapes to zzbj before construction ends; zzbj only stores the reference.
     */
    zzbk() {
        this.zza = new zzbj(this);
    }

    /** Clears both connection flags when the connection is lost. */
    static void access$39600(zzbk client) {
        client.zzb = false;
        client.zzc = false;
    }

    /** Sets the first connection flag. */
    static void access$36400(zzbk client, boolean value) {
        client.zzb = value;
    }

    /** Sets the second connection flag. */
    static void access$37400(zzbk client, boolean value) {
        client.zzc = value;
    }

    /** Keeps the latest device status. */
    static void access$34400(zzbk client, com.google.android.gms.cast.internal.zzy details) {
        client.zzd = details;
    }

    /** Keeps the latest application status. */
    static void access$32400(zzbk client, com.google.android.gms.cast.internal.zza result) {
        client.zze = result;
    }

    /** Drops the statuses of the ended connection. */
    void zzV() {
        // Leaves zzb, zzc and zzz unchanged. Only access$39600 clears the flags.
        zzd = null;
        zze = null;
    }

    /** Registers the callback stub that the next connection reports to. */
    void zzU(zzbj callbacks) {
        zzf = callbacks;
    }
}
