/*
 * Stand-in for the Twitter kit's Session: a signed-in session and its token.
 */
package com.twitter.sdk.android.core;

/**
 * A session with its token.
 */
public class Session<T extends AuthToken> {

    private final T authToken;

    public Session(T authToken) {
        this.authToken = authToken;
    }

    public T getAuthToken() {
        return authToken;
    }
}
