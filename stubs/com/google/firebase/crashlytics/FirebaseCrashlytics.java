/*
 * Stand-in for Firebase Crashlytics' FirebaseCrashlytics (the served firebase-crashlytics AAR's
 * POM needs firebase-installations and firebase-sessions, which are not served, and it reports to
 * Google's servers): log lines and recorded exceptions go to logcat under the tag
 * "FirebaseCrashlytics", with the custom keys and user id set so far, unless collection is
 * turned off. It writes with android.util.Log, not Timber, because the app's release Timber tree
 * writes to Crashlytics.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new TreeMap<>();
    private boolean collectionEnabled = true;
    private String userId;

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(@NonNull final String message) {
        if (collectionEnabled) {
            Log.i(TAG, message);
        }
    }

    public synchronized void recordException(@NonNull final Throwable throwable) {
        if (collectionEnabled) {
            Log.w(TAG, "Non-fatal exception (user " + userId + ", keys " + customKeys + ")", throwable);
        }
    }

    /**
     * Kept only in memory and applied at once here; Crashlytics stores this setting and keeps it
     * across app runs.
     */
    public synchronized void setCrashlyticsCollectionEnabled(final boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCustomKey(@NonNull final String key, final boolean value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(@NonNull final String key, final double value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(@NonNull final String key, final float value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(@NonNull final String key, final int value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(@NonNull final String key, final long value) {
        setCustomKey(key, String.valueOf(value));
    }

    public synchronized void setCustomKey(@NonNull final String key, @Nullable final String value) {
        customKeys.put(key, value);
    }

    public synchronized void setUserId(@NonNull final String identifier) {
        userId = identifier;
    }
}
