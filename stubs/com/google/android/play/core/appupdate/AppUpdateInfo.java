/*
 * Stand-in for Play Core's AppUpdateInfo: whether an update is available, as the in-app update
 * stand-in reports it (see AppUpdateManagerFactory).
 */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    private final int installStatus;
    private final int updateAvailability;

    AppUpdateInfo(final int updateAvailability, final int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    /**
     * An InstallStatus.
     */
    public int installStatus() {
        return installStatus;
    }

    /**
     * False: only an available update may be allowed.
     */
    public boolean isUpdateTypeAllowed(final int appUpdateType) {
        return false;
    }

    /**
     * An UpdateAvailability.
     */
    public int updateAvailability() {
        return updateAvailability;
    }
}
