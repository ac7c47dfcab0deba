/*
 * Stand-in for the Twitter kit's AuthToken: the token of a signed-in session.
 */
package com.twitter.sdk.android.core;

/**
 * A session token.
 */
public abstract class AuthToken {

    public abstract boolean isExpired();
}
