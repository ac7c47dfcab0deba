package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Type of the unused last parameter of the {@link zzll} constructor; {@link zzlj#zzd()} always
 * passes null, so it is never instantiated.
 */
final class zzlk {

    /**
     * The constructor is private and there is no factory, so no instance can exist.
     */
    private zzlk() {
    }
}
