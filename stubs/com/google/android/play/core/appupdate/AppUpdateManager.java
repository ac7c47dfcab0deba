/*
 * Stand-in for Play Core's AppUpdateManager: checks for and runs in-app updates (see
 * AppUpdateManagerFactory).
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public interface AppUpdateManager {

    @NonNull
    Task<Void> completeUpdate();

    @NonNull
    Task<AppUpdateInfo> getAppUpdateInfo();

    void registerListener(@NonNull InstallStateUpdatedListener listener);

    /**
     * @param appUpdateType an AppUpdateType
     * @return whether the update flow started
     */
    boolean startUpdateFlowForResult(@NonNull AppUpdateInfo appUpdateInfo, int appUpdateType,
            @NonNull Activity activity, int requestCode);

    void unregisterListener(@NonNull InstallStateUpdatedListener listener);
}
