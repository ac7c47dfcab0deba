/*
 * Stand-in for the Twitter kit's TwitterCore: holds the Twitter session manager, which never has a
 * session here.
 */
package com.twitter.sdk.android.core;

/**
 * The Twitter kit's core.
 */
public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /**
     * Nothing to keep, since the client's calls don't reach the service.
     */
    public void addApiClient(TwitterSession session, TwitterApiClient client) {
    }
}
