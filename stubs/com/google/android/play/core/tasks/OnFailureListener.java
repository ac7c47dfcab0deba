/*
 * Stand-in for Play Core's OnFailureListener: told when a Task fails.
 */
package com.google.android.play.core.tasks;

import androidx.annotation.NonNull;

public interface OnFailureListener {

    void onFailure(@NonNull Exception e);
}
