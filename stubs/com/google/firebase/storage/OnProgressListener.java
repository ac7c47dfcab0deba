/*
 * Stand-in for Firebase Storage's OnProgressListener: told of a CancellableTask's progress.
 */
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public interface OnProgressListener<ProgressT> {

    void onProgress(@NonNull ProgressT snapshot);
}
