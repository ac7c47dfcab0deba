/*
 * Stand-in for Play Core's AppUpdateManagerFactory (in-app updates are a Play Store service):
 * there is never an update available, so no update flow starts and no install state changes.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    @NonNull
    public static AppUpdateManager create(@NonNull final Context context) {
        return new AppUpdateManager() {
            /**
             * Nothing was downloaded, so there is nothing to install.
             */
            @NonNull
            @Override
            public Task<Void> completeUpdate() {
                return Tasks.forResult(null);
            }

            @NonNull
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return Tasks.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE,
                        InstallStatus.UNKNOWN));
            }

            // The listener is dropped; Play Core would call it on install state changes, of which
            // there are none here.
            @Override
            public void registerListener(@NonNull final InstallStateUpdatedListener listener) {
            }

            /**
             * False: with no update available, no flow starts.
             */
            @Override
            public boolean startUpdateFlowForResult(@NonNull final AppUpdateInfo appUpdateInfo,
                    final int appUpdateType, @NonNull final Activity activity, final int requestCode) {
                return false;
            }

            @Override
            public void unregisterListener(@NonNull final InstallStateUpdatedListener listener) {
            }
        };
    }
}
