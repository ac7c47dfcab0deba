/*
 * Stand-in for the Twitter kit's TwitterApiClient: gives the Twitter API services of a session,
 * whose calls fail here since the service is not reachable.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

/**
 * The API of one session.
 */
public class TwitterApiClient {

    /**
     * The session is ignored.
     */
    public TwitterApiClient(TwitterSession session) {
    }

    public StatusesService getStatusesService() {
        return new StatusesService();
    }
}
