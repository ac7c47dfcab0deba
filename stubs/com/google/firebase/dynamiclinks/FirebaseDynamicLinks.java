/*
 * Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (the served AAR resolves links through
 * Google Play services): the link of a launching intent is its data URI, taken as it is.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    @NonNull
    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /**
     * Succeeds at once: with the intent's data URI, or with null when the intent carries none.
     */
    @NonNull
    public Task<PendingDynamicLinkData> getDynamicLink(@Nullable final Intent intent) {
        // Any data URI counts, where Firebase recognizes only its own dynamic links.
        return Tasks.forResult(intent != null && intent.getData() != null
                ? new PendingDynamicLinkData(intent.getData())
                : null);
    }
}
