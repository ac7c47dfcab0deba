/*
 * Stand-in for the LinkedIn SDK's LIApiError: why a LinkedIn API request failed.
 */
package com.linkedin.platform.errors;

/**
 * A failed API request and its kind.
 */
public class LIApiError extends Exception {

    public enum ErrorType {
        accessTokenIsNotSet,
        apiErrorResponse,
        other
    }

    private final ErrorType errorType;

    public LIApiError(ErrorType errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
