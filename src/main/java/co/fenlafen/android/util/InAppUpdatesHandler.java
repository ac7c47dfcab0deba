package co.fenlafen.android.util;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import co.fenlafen.android.R;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import timber.log.Timber;

/**
 * Google Play in-app updates (flexible flow). A status view offers the update when the store has
 * a newer version and, once it is downloaded, offers to restart into it; it is hidden otherwise.
 */
public class InAppUpdatesHandler {

    /**
     * Request code of the update flow; the hosting activity refreshes the state when it gets this
     * result.
     */
    public static final int REQUEST_CODE_APP_UPDATE = 12321;

    private static final String TAG = "!IAU!";

    @NonNull
    private final FragmentActivity mActivity;
    @Nullable
    private final TextView mStatusView;
    @NonNull
    private final AppUpdateManager mAppUpdateManager;

    /**
     * Only a finished download triggers a new read, which turns the status view into the restart
     * offer.
     */
    private final InstallStateUpdatedListener mInstallListener = state -> {
        Timber.d("%s install status=%s", TAG, state.installStatus());
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            refreshState();
        }
    };

    /**
     * @param activity activity that runs the update flow; the handler stops listening to the
     * download when it is destroyed
     * @param statusView view that shows the update state
     */
    public InAppUpdatesHandler(@NonNull FragmentActivity activity, @Nullable TextView statusView) {
        mActivity = activity;
        mStatusView = statusView;
        mAppUpdateManager = AppUpdateManagerFactory.create(activity);
        // Hidden until the store reports an update.
        ViewUtils.hide(statusView);

        // Registered for the whole life of the activity and dropped on destroy, so the listener
        // does not outlive the activity.
        mAppUpdateManager.registerListener(mInstallListener);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                mAppUpdateManager.unregisterListener(mInstallListener);
            }
        });
        refreshState();
    }

    /**
     * Only the flexible flow is used, so an update that allows only the immediate flow is not
     * offered.
     */
    private static boolean isUpdateAvailable(@NonNull AppUpdateInfo info) {
        return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);
    }

    /**
     * Reads the current update state from the store and shows it.
     */
    public void refreshState() {
        // Only success is handled. On failure the view keeps its last state.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::showState);
    }

    private void showState(@NonNull AppUpdateInfo info) {
        Timber.d("%s availability=%s status=%s", TAG, info.updateAvailability(), info.installStatus());
        // Without a status view the state is only logged.
        if (mStatusView == null) {
            return;
        }
        // Checked first, so a downloaded update is offered as a restart, not as another download.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            mStatusView.setText(R.string.lbl_app_update_downloaded);
            // completeUpdate installs the downloaded update and restarts the app.
            mStatusView.setOnClickListener(v -> mAppUpdateManager.completeUpdate());
            mStatusView.setVisibility(View.VISIBLE);
        } else if (isUpdateAvailable(info)) {
            mStatusView.setText(R.string.lbl_app_update_available);
            mStatusView.setOnClickListener(v -> startUpdate(info));
            mStatusView.setVisibility(View.VISIBLE);
        } else {
            // The old click listener is cleared so it cannot start a flow with stale info.
            mStatusView.setOnClickListener(null);
            mStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the update when one is available, or installs an update already downloaded.
     */
    public void triggerUpdateIfAvailable() {
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                mAppUpdateManager.completeUpdate();
            } else if (isUpdateAvailable(info)) {
                startUpdate(info);
            } else {
                Timber.d("%s no update available", TAG);
            }
        });
    }

    private void startUpdate(@NonNull AppUpdateInfo info) {
        try {
            // The result arrives in the activity with REQUEST_CODE_APP_UPDATE.
            mAppUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, mActivity,
                    REQUEST_CODE_APP_UPDATE);
        } catch (Exception e) {
            // IntentSender.SendIntentException when the store cannot start the flow.
            Timber.w(e, "%s cannot start the update flow", TAG);
        }
    }
}
