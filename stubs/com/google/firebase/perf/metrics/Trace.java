/*
 * Stand-in for Firebase Performance Monitoring's Trace: times the span from start() to stop() and
 * writes it to the debug log.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import timber.log.Timber;

public class Trace {

    private final String name;
    private long startedAt = -1;

    public Trace(@NonNull final String name) {
        this.name = name;
    }

    public void start() {
        // A second call restarts timing; Firebase ignores it.
        startedAt = SystemClock.elapsedRealtime();
    }

    /**
     * A trace that was never started logs nothing, as Firebase ignores it.
     */
    public void stop() {
        if (startedAt >= 0) {
            Timber.d("Trace %s: %d ms", name, SystemClock.elapsedRealtime() - startedAt);
            startedAt = -1;
        }
    }
}
