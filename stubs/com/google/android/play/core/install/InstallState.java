/*
 * Stand-in for Play Core's InstallState: the state of an update's download and install.
 */
package com.google.android.play.core.install;

public abstract class InstallState {

    /**
     * An InstallStatus.
     */
    public abstract int installStatus();
}
