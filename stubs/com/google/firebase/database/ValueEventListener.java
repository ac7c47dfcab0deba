/*
 * Small working replacement of Firebase Realtime Database's ValueEventListener (see
 * FirebaseDatabase).
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

/**
 * Gets the whole data of a location or query, once when added and again after each change to it,
 * on the main thread.
 */
public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
