package com.google.android.gms.cast;

/**
 * Callback stub of a {@link zzbk} cast client; the runnables zzbc, zzbd, zzbg and zzbh apply what
 * it receives to its client.
 */
final class zzbj {

    final zzbk zza;

    /**
     * zzbk creates exactly one of these in its constructor, passing itself.
     */
    zzbj(zzbk client) {
        this.zza = client;
    }
}
