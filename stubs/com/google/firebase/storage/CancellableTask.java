/*
 * Stand-in for Firebase Storage's CancellableTask: a Task that reports progress and can be
 * cancelled. The project's BaseService.SimpleCancellableTask and the upload task of the storage
 * replacement (UploadTask) extend it.
 */
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public abstract class CancellableTask<StateT> extends Task<StateT> {

    /**
     * Progress listeners are called on the main thread.
     */
    @NonNull
    public abstract CancellableTask<StateT> addOnProgressListener(
            @NonNull OnProgressListener<? super StateT> listener);

    /**
     * As addOnProgressListener(listener); the activity is not watched.
     */
    @NonNull
    public abstract CancellableTask<StateT> addOnProgressListener(@NonNull Activity activity,
            @NonNull OnProgressListener<? super StateT> listener);

    @NonNull
    public abstract CancellableTask<StateT> addOnProgressListener(@NonNull Executor executor,
            @NonNull OnProgressListener<? super StateT> listener);

    /**
     * @return whether the task was still running and is now cancelled
     */
    public abstract boolean cancel();

    public abstract boolean isInProgress();
}
