package com.google.android.gms.cast;

/**
 * Listener of a {@link zzbk} cast client's connection.
 */
interface zzp {

    /** The client connected. */
    void zza();

    /** Connecting failed with the given status code. */
    void zzb(int statusCode);

    /** The connection was lost for the given reason. */
    void zzd(int reason);
}
