package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Hook that {@link zzlx} runs before a log event is made or encoded. The encoders here are plain
 * static configuration ({@link zzhr}), so there is nothing to set up first.
 */
final class zznd {

    private zznd() {
    }

    /**
     * Does nothing, so calling it any number of times is harmless.
     */
    static void zza() {
    }
}
