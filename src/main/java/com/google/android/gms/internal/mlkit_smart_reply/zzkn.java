package com.google.android.gms.internal.mlkit_smart_reply;

/**
 * Error recorded by a {@link zzle} latency tracker during an installation id call.
 */
public enum zzkn {
    /**
     * These are error kinds only, so one zzx list may hold the same kind more than once.
     */
    RPC_ERROR,
    RPC_EXPONENTIAL_BACKOFF_FAILED
}
