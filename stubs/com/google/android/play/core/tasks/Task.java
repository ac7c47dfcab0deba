/*
 * Stand-in for Play Core's Task: the result of a Play Core call. The review and in-app update
 * stand-ins hand out tasks that are already complete; listeners are called on the main thread.
 */
package com.google.android.play.core.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class Task<ResultT> {

    @NonNull
    public abstract Task<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener);

    @NonNull
    public abstract Task<ResultT> addOnFailureListener(@NonNull OnFailureListener listener);

    @NonNull
    public abstract Task<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener);

    @Nullable
    public abstract Exception getException();

    public abstract ResultT getResult();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
