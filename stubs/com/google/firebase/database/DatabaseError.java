/*
 * Small working replacement of Firebase Realtime Database's DatabaseError (see FirebaseDatabase).
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

/**
 * An error passed to onCancelled. The in-process database has no access rules and no network, so
 * it never cancels a listener itself.
 */
public class DatabaseError {

    private final String message;

    private DatabaseError(final String message) {
        this.message = message;
    }

    /**
     * Used by firebase-ui-database's paging source for failed reads.
     */
    @NonNull
    public static DatabaseError fromStatus(@NonNull final String status, final String reason,
            final String details) {
        // details is dropped; Firebase keeps it for getDetails.
        return new DatabaseError(reason != null ? reason : status);
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
