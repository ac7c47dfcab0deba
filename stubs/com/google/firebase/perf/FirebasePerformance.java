/*
 * Stand-in for Firebase Performance Monitoring's FirebasePerformance (firebase-perf is not served,
 * and it reports to Google's servers): traces time themselves and write their duration to the
 * debug log; nothing is sent.
 */
package com.google.firebase.perf;

import androidx.annotation.NonNull;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    @NonNull
    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    /**
     * A new trace, already started.
     */
    @NonNull
    public static Trace startTrace(@NonNull final String traceName) {
        final Trace trace = getInstance().newTrace(traceName);
        trace.start();
        return trace;
    }

    /**
     * A new trace, not started yet.
     */
    @NonNull
    public Trace newTrace(@NonNull final String traceName) {
        return new Trace(traceName);
    }
}
