package com.google.android.gms.internal.mlkit_smart_reply;

import java.util.concurrent.Callable;

/**
 * Retries a call with exponential backoff.
 */
final class zznc {

    private static final int MAX_ATTEMPTS = 3;
    private static final long FIRST_BACKOFF_MILLIS = 1000L;

    private zznc() {
    }

    /**
     * Runs the attempt until it returns true, at most three times, waiting one and then two
     * seconds between attempts. An attempt that throws counts as failed.
     *
     * @return true if an attempt succeeded, false if all failed
     * @throws InterruptedException if interrupted while waiting
     */
    static boolean zza(Callable<Boolean> attempt) throws InterruptedException {
        // The wait is 1000 ms before the second attempt and 2000 ms before the third; the final
        // doubling to 4000 is never used.
        long backoff = FIRST_BACKOFF_MILLIS;
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            if (i > 0) {
                Thread.sleep(backoff);
                backoff *= 2;
            }
            try {
                // A null result counts as a failed attempt, not as an error.
                if (Boolean.TRUE.equals(attempt.call())) {
                    return true;
                }
            } catch (InterruptedException e) {
                // Rethrown, so an interrupt stops the retries instead of counting as one failed
                // attempt.
                throw e;
            } catch (Exception e) {
                // A failed attempt is retried like one that returned false.
            }
        }
        return false;
    }
}
