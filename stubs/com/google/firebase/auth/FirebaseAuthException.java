/*
 * Stand-in for Firebase Authentication's FirebaseAuthException: a failed sign-in, with Firebase's
 * error code (e.g. "ERROR_INVALID_CUSTOM_TOKEN").
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(@NonNull final String errorCode, @NonNull final String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    @NonNull
    public String getErrorCode() {
        return errorCode;
    }
}
