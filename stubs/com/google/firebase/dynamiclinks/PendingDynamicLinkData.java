/*
 * Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: the deep link found in a launching
 * intent (see FirebaseDynamicLinks).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(@NonNull final Uri link) {
        this.link = link;
    }

    @Nullable
    public Uri getLink() {
        // Never null in this stub.
        return link;
    }
}
