/*
 * Stand-in for the Twitter kit's TwitterAuthToken: the OAuth token of a Twitter session. No
 * session is ever signed in here, so none is made.
 */
package com.twitter.sdk.android.core;

/**
 * An OAuth token; Twitter's tokens don't expire.
 */
public class TwitterAuthToken extends AuthToken {

    public final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }

    @Override
    public boolean isExpired() {
        return false;
    }
}
