package com.google.android.gms.cast.internal;

/**
 * Device status that the cast client receives (see zzbg); the own code only hands it on to the
 * client.
 */
public final class zzy {

    /**
     * Has no fields. zzbk keeps the latest instance in zzd until zzV clears it.
     */
    public zzy() {
    }
}
