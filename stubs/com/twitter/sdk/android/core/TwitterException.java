/*
 * Stand-in for the Twitter kit's TwitterException: why a Twitter call failed.
 */
package com.twitter.sdk.android.core;

/**
 * A failed Twitter call.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
