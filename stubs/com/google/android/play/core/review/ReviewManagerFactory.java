/*
 * Stand-in for Play Core's ReviewManagerFactory (in-app review is a Play Store service): the
 * review flow is allowed and then ends at once without showing anything, which Play may do as
 * well, so the app cannot tell.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    @NonNull
    public static ReviewManager create(@NonNull final Context context) {
        return new ReviewManager() {
            @NonNull
            @Override
            public Task<Void> launchReviewFlow(@NonNull final Activity activity,
                    @NonNull final ReviewInfo reviewInfo) {
                return Tasks.forResult(null);
            }

            @NonNull
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }
        };
    }
}
