/*
 * Stand-in for FirebaseUI's FirebaseUiException: a failed sign-in, with one of the ErrorCodes.
 */
package com.firebase.ui.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(final int errorCode, @NonNull final String message,
            @Nullable final Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
