package com.google.android.gms.cast.internal;

/**
 * Application status that the cast client receives (see zzbh); the own code only hands it on to
 * the client.
 */
public final class zza {

    /**
     * Has no fields. zzbk keeps the latest instance in zze until zzV clears it.
     */
    public zza() {
    }
}
