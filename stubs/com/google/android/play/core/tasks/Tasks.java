/*
 * Stand-in for Play Core's Tasks: here only the making of a task that has succeeded, for the
 * review and in-app update stand-ins.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Tasks {

    private Tasks() {
    }

    /**
     * A task that has succeeded with this result; its listeners are called on the main thread.
     */
    @NonNull
    public static <ResultT> Task<ResultT> forResult(final ResultT result) {
        return new Task<ResultT>() {
            private final Handler mainHandler = new Handler(Looper.getMainLooper());

            @NonNull
            @Override
            public Task<ResultT> addOnCompleteListener(@NonNull final OnCompleteListener<ResultT> listener) {
                mainHandler.post(() -> listener.onComplete(this));
                return this;
            }

            @NonNull
            @Override
            public Task<ResultT> addOnFailureListener(@NonNull final OnFailureListener listener) {
                // The listener is dropped; this task never fails, so Play Core would not call it
                // either.
                return this;
            }

            @NonNull
            @Override
            public Task<ResultT> addOnSuccessListener(@NonNull final OnSuccessListener<? super ResultT> listener) {
                mainHandler.post(() -> listener.onSuccess(result));
                return this;
            }

            @Nullable
            @Override
            public Exception getException() {
                return null;
            }

            @Override
            public ResultT getResult() {
                return result;
            }

            @Override
            public boolean isComplete() {
                return true;
            }

            @Override
            public boolean isSuccessful() {
                return true;
            }
        };
    }
}
