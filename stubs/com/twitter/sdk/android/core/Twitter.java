/*
 * Stand-in for the Twitter kit's Twitter: no Twitter service is reached here; see TwitterAuthClient
 * and StatusesService.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Set-up of the Twitter kit.
 */
public class Twitter {

    private Twitter() {
    }

    /**
     * Nothing to set up, since no service is reached.
     */
    public static void initialize(Context context) {
    }
}
