/*
 * Stand-in for the LinkedIn SDK's LISessionManager: sign-in fails with "LinkedIn is not
 * available", since the service is not reachable, and the session never has a token.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

/**
 * Signs a user in to LinkedIn.
 */
public class LISessionManager {

    private static LISessionManager instance;

    private final LISession session = new LISession();

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    public LISession getSession() {
        return session;
    }

    /**
     * Reports the failure to the listener on the main thread.
     */
    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        // Activity, scope and dialog flag are ignored; the LinkedIn SDK starts sign-in.
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onAuthError(new LIAuthError("LinkedIn is not available")));
    }

    /**
     * No sign-in screen is started, so there is no result to take.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
