package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Type of the unused second parameter of the {@link zzks} constructor; {@link zzkq#zzl()} always
 * passes null, so it is never instantiated.
 */
final class zzkr {

    /**
     * The constructor is private and there is no factory, so no instance can exist.
     */
    private zzkr() {
    }
}
