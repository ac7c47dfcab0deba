/*
 * Small working replacement of Firebase Realtime Database's ChildEventListener (see
 * FirebaseDatabase).
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Gets the changes to the children of a location or query, in query order, on the main thread.
 * previousChildName is the key of the child just before, null for the first.
 */
public interface ChildEventListener {

    void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName);

    void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName);

    void onChildRemoved(@NonNull DataSnapshot snapshot);

    void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName);

    void onCancelled(@NonNull DatabaseError error);
}
