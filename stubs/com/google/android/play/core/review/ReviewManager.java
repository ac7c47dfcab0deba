/*
 * Stand-in for Play Core's ReviewManager: the in-app review flow (see ReviewManagerFactory).
 */
package com.google.android.play.core.review;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {

    /**
     * Completes when the flow is over, whether or not a review was asked for or given.
     */
    @NonNull
    Task<Void> launchReviewFlow(@NonNull Activity activity, @NonNull ReviewInfo reviewInfo);

    @NonNull
    Task<ReviewInfo> requestReviewFlow();
}
