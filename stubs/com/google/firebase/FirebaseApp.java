/*
 * Stand-in for Firebase's FirebaseApp: the plainest one, written for the Realtime Database
 * replacement (stubs/com/google/firebase/database), which takes it in getInstance(FirebaseApp),
 * and for the other Firebase stand-ins in stubs/. There is one app, and nothing to configure.
 *
 * The served firebase-common AAR links and runs under Robolectric, but only after an explicit
 * FirebaseApp.initializeApp: on a device its FirebaseInitProvider does that, and Robolectric starts
 * no content provider of the manifest, while the app itself never calls it. Each service that
 * get(Class) hands out would also need a ComponentRegistrar listed in the manifest.
 */
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    @NonNull
    public static FirebaseApp getInstance() {
        // Always the one app; Firebase's getInstance() throws IllegalStateException when the
        // default app was never initialized.
        return INSTANCE;
    }

    /**
     * The component of the given type, as Firebase's component runtime hands it out; null for a
     * type that no stand-in provides.
     */
    @Nullable
    public <T> T get(@NonNull final Class<T> type) {
        if (type == FirebaseMessaging.class) {
            return type.cast(FirebaseMessaging.getInstance());
        }
        return null;
    }

    /**
     * The application the process runs. The real one keeps the context that its start-up provider
     * passes in; here the framework is asked for its current Application.
     */
    @NonNull
    public Context getApplicationContext() {
        try {
            final Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
        throw new IllegalStateException("No application has started in this process");
    }
}
