/*
 * Stand-in for the LinkedIn SDK's LIAuthError: why a LinkedIn sign-in failed.
 */
package com.linkedin.platform.errors;

/**
 * A failed sign-in; {@link #toString()} gives its message.
 */
public class LIAuthError {

    private final String message;

    public LIAuthError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
