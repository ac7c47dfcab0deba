package com.google.android.gms.internal.mlkit_smart_reply;

import java.util.concurrent.Executor;

/**
 * Executor that runs each task at once on the calling thread, so a task continuation runs on the
 * thread that completed the task.
 */
public final class zzam {

    /**
     * A single shared instance. A task blocks the caller, and its exceptions propagate to whoever
     * calls execute.
     */
    private static final Executor DIRECT = Runnable::run;

    private zzam() {
    }

    public static Executor zza() {
        return DIRECT;
    }
}
