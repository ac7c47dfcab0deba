/*
 * A release Timber tree that drops verbose, debug and info logs. It sends the rest to Firebase
 * Crashlytics and also writes them to logcat, splitting messages of 4000 characters or more.
 */
package co.fenlafen.android.log;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public class ReleaseTree extends Timber.Tree {
    /**
     * Upper bound on the length of each logcat write.
     */
    private static final int MAX_LONG_LENGTH = 4000;

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO;
    }

    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        if (!isLoggable(tag, priority)) {
            return;
        }

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // An error with a throwable only records the exception; its message goes neither to
        // Crashlytics nor to logcat.
        if (priority == Log.ERROR && t != null) {
            crashlytics.recordException(t);
            return;
        }

        if (message != null) {
            crashlytics.log(message);
        }

        if (t != null) {
            crashlytics.recordException(t);
        }

        // Messages under the limit are written in one call, with ASSERT going through Log.wtf.
        if (message.length() < MAX_LONG_LENGTH) {
            if (priority == Log.ASSERT) {
                Log.wtf(tag, message);
            } else {
                Log.println(priority, tag, message);
            }
            return;
        }

        // Split long messages by line, and long lines into chunks
        for (int i = 0, length = message.length(); i < length; i++) {
            // Each outer pass finds the next newline, or the end of the message for the last line.
            // The inner loop writes chunks of at most 4000 characters up to it, then the outer i++
            // skips the newline itself. A 9000-character line is written as 0–4000, 4000–8000 and
            // 8000–9000.
            int newline = message.indexOf('\n', i);
            newline = newline != -1 ? newline : length;
            do {
                int end = Math.min(newline, i + MAX_LONG_LENGTH);
                String part = message.substring(i, end);
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, part);
                } else {
                    Log.println(priority, tag, part);
                }
                i = end;
            } while (i < newline);
        }
    }
}
