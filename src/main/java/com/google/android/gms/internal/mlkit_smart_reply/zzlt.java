package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * A sink that log events are sent to.
 */
public interface zzlt {

    /**
     * A sink may drop the event silently; zzmc does so when it has no transport.
     */
    void zza(zzlx logEvent);
}
