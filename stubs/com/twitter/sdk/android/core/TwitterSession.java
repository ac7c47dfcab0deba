/*
 * Stand-in for the Twitter kit's TwitterSession: a signed-in Twitter user. Sign-in never succeeds
 * here, so none is made.
 */
package com.twitter.sdk.android.core;

/**
 * The session of a Twitter user.
 */
public class TwitterSession extends Session<TwitterAuthToken> {

    private final long userId;

    public TwitterSession(TwitterAuthToken authToken, long userId) {
        super(authToken);
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
