/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics (the served firebase-analytics AAR is a shell
 * over play-services-measurement, which talks to Google Play services and Google's servers):
 * events and the user id go to the debug log; nothing is sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import timber.log.Timber;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    @NonNull
    public static FirebaseAnalytics getInstance(@NonNull final Context context) {
        return INSTANCE;
    }

    public void logEvent(@NonNull final String name, @Nullable final Bundle params) {
        // Every name is logged here; Firebase drops events whose names are over 40 characters or
        // not letters, digits and underscores.
        Timber.d("Analytics event %s %s", name, params);
    }

    /**
     * Taken and not used: there are no sessions without a server.
     */
    public void setSessionTimeoutDuration(final long milliseconds) {
    }

    public void setUserId(@Nullable final String id) {
        Timber.d("Analytics user id %s", id);
    }

    /**
     * Names of Firebase's suggested events.
     */
    public static class Event {

        public static final String LOGIN = "login";
        public static final String SCREEN_VIEW = "screen_view";
        public static final String SIGN_UP = "sign_up";

        protected Event() {
        }
    }

    /**
     * Names of Firebase's suggested event parameters.
     */
    public static class Param {

        public static final String METHOD = "method";
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SCREEN_NAME = "screen_name";
        public static final String SEARCH_TERM = "search_term";

        protected Param() {
        }
    }
}
