/*
 * Stand-in for Play Core's InstallStateUpdatedListener: told how a flexible update's download and
 * install go. The in-app update stand-in starts none, so it is never called.
 */
package com.google.android.play.core.install;

import androidx.annotation.NonNull;

public interface InstallStateUpdatedListener {

    void onStateUpdate(@NonNull InstallState state);
}
