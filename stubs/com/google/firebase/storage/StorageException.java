/*
 * Stand-in for Firebase Storage's StorageException: a failed operation of the storage replacement,
 * with Firebase's error code.
 */
package com.google.firebase.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {

    /**
     * Defines only two of Firebase's error codes.
     */
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    StorageException(final int errorCode, @NonNull final String message, @Nullable final Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
