/*
 * Small working replacement of Firebase Realtime Database's OnDisconnect (see FirebaseDatabase).
 */
package com.google.firebase.database;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Writes that Firebase's server makes when the client's connection drops. The database lives in
 * the app's own process and never loses its client, so these writes are accepted and never run.
 */
public class OnDisconnect {

    OnDisconnect() {
    }

    public Task<Void> setValue(@Nullable final Object value) {
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return Tasks.forResult(null);
    }
}
