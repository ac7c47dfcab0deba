/*
 * Stand-in for the LinkedIn SDK's AccessToken: the token of a LinkedIn session. Sign-in never
 * succeeds here, so none is made.
 */
package com.linkedin.platform;

/**
 * A token with its expiry time.
 */
public class AccessToken {

    private final String value;
    private final long expiresOn;

    public AccessToken(String value, long expiresOn) {
        this.value = value;
        this.expiresOn = expiresOn;
    }

    public String getValue() {
        return value;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expiresOn;
    }
}
