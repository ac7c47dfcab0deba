/*
 * Stand-in for the Twitter kit's TwitterAuthClient: sign-in fails with "Twitter is not available",
 * since the service is not reachable.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs a user in to Twitter.
 */
public class TwitterAuthClient {

    /**
     * Reports the failure to the callback on the main thread.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.failure(new TwitterException("Twitter is not available")));
    }

    /**
     * No sign-in screen is started, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
