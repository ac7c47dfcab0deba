/*
 * Stand-in for the LinkedIn SDK's APIHelper: requests to the LinkedIn API fail as the SDK fails
 * them without a session token, since nobody can sign in here.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;

/**
 * Calls the LinkedIn REST API with the session's token.
 */
public class APIHelper {

    private static APIHelper instance;

    private APIHelper() {
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    /**
     * Reports on the main thread that the access token is not set.
     */
    public void postRequest(Activity activity, String url, String body, ApiListener listener) {
        // The URL and body are ignored; every request fails the same way.
        new Handler(Looper.getMainLooper()).post(() -> listener.onApiError(new LIApiError(
                LIApiError.ErrorType.accessTokenIsNotSet, "access token is not set", null)));
    }
}
