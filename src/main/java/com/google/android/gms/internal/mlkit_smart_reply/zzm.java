package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Precondition checks.
 */
public final class zzm {

    private zzm() {
    }

    /**
     * Checks a condition on the caller's state.
     *
     * @throws IllegalStateException if the condition is false
     */
    public static void zzd(boolean expression) {
        // No message is given, so only the stack trace shows which check failed.
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
