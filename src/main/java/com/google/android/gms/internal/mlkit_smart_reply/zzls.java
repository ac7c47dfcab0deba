package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Makes a log event on demand; {@link zzlu#zza(zzls, zziy)} calls it only for events it does not
 * throttle.
 */
public interface zzls {

    /**
     * Called lazily, so building an event costs nothing when the event is throttled.
     */
    zzlx zza();
}
