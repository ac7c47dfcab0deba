/*
 * Small working replacement of Firebase Realtime Database's DatabaseException (see
 * FirebaseDatabase).
 */
package com.google.firebase.database;

/**
 * Thrown when data cannot be converted to or from a class.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(final String message) {
        super(message);
    }

    public DatabaseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
