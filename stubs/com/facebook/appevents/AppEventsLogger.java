/*
 * Stand-in for the Facebook SDK's AppEventsLogger: app events are not sent anywhere, since the
 * service is not reachable; they are only logged.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import timber.log.Timber;

/**
 * Logs app events.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only logs, whereas the SDK sends the event.
        Timber.v("Facebook app event %s %s", eventName, parameters);
    }
}
