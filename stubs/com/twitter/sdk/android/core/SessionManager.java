/*
 * Stand-in for the Twitter kit's SessionManager: keeps the signed-in session, which here there
 * never is.
 */
package com.twitter.sdk.android.core;

/**
 * The sessions of one kind.
 */
public class SessionManager<T extends Session> {

    /**
     * @return null, as nobody signs in to Twitter here
     */
    public T getActiveSession() {
        return null;
    }
}
