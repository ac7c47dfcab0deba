/*
 * Stand-in for the LinkedIn SDK's LISession: the LinkedIn session, which here never has a token.
 */
package com.linkedin.platform;

/**
 * The session and its token.
 */
public class LISession {

    /**
     * @return null, as nobody signs in to LinkedIn here
     */
    public AccessToken getAccessToken() {
        return null;
    }
}
