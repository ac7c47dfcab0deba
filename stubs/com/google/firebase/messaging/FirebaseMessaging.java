/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the served firebase-messaging AAR's
 * POM needs firebase-installations, which is not served, and its token comes from Google's
 * servers). The registration token is made once per process: "fcm-stand-in-" and a random UUID.
 * No message arrives from outside; FirebaseMessagingService shows how one is delivered.
 */
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Changes at each process start; Firebase's token persists across launches.
     */
    private final String token = "fcm-stand-in-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    @NonNull
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Complete when returned.
     */
    @NonNull
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
