/*
 * Decides whether to ask the user for a Play in-app review, using the launch count, days since
 * first launch and a stored reminder timestamp, all kept in SharedPreferences.
 * showRateDialogIfMeetsConditions is the entry point. It loads remote-config thresholds into the
 * shared singleton, counts this launch, and checks the conditions. When all of them hold, it
 * requests and launches the review flow. A successful request clears the agree flag, so later
 * checks return false.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import co.fenlafen.android.service.RemoteConfig;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.Date;

import timber.log.Timber;

public class AppRate {
    /**
     * Defaults of 10 days, 10 launches and 1 day; showRateDialogIfMeetsConditions replaces all
     * three before each check.
     */
    private int installDate = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    /**
     * Created lazily by with() and holding only the application context, so no activity is kept
     * alive by it.
     */
    private static AppRate singleton = null;
    private final Context context;

    /**
     * Constructor.
     *
     * @param context context
     */
    private AppRate(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * True once numDays whole days of milliseconds have passed since targetDate. For example, 10
     * days needs 864,000,000 ms. The long literals keep the product from overflowing int. A stored
     * value of 0 (the epoch) passes any realistic day count.
     */
    private static boolean isOverDate(long targetDate, int numDays) {
        long currentDate = new Date().getTime();
        long dateDiff = currentDate - targetDate;
        return dateDiff >= numDays * 24L * 60L * 60L * 1000L;
    }

    private boolean isOverInstallDate () {
        return isOverDate(PreferenceHelper.getInstallDate(context), installDate);
    }

    private boolean isOverLaunchTimes () {
        return (PreferenceHelper.getLaunchTimes(context) >= launchTimes);
    }

    /**
     * The preference holds a timestamp, not an interval. It defaults to 0, so this check passes
     * until setRemindInterval stores a time.
     */
    private boolean isOverRemindDate() {
        return isOverDate(PreferenceHelper.getRemindInterval(context), remindInterval);
    }

    /**
     * Must run before the check so this launch is counted. On the first launch it records the
     * current time as the install date. On the third launch it stores 3.
     */
    private AppRate monitorLaunch() {
        boolean firstLaunch = PreferenceHelper.isFirstLaunch(context);
        if (firstLaunch) {
            PreferenceHelper.setInstallDate(context);
        }
        PreferenceHelper.setLaunchTimes(context, PreferenceHelper.getLaunchTimes(context) + 1);
        return this;
    }

    /**
     * Remote values overwrite the singleton's fields on every call, and they stay set for any
     * other user of with().
     */
    public static void showRateDialogIfMeetsConditions(@NonNull BaseActivity activity) {
        RemoteConfig remoteConfig = Services.get().getRemoteConfig();
        AppRate.with(activity)
                .setInstallDays(remoteConfig.getAppRateInstallDays())
                .setLaunchTimes(remoteConfig.getAppRateLaunchTimes())
                .setRemindInterval(remoteConfig.getAppRateRemindInterval())
                .monitorLaunch()
                .startIfItMeetsConditions(activity);
    }

    private void startIfItMeetsConditions(@NonNull BaseActivity activity) {
        Timber.d("startIfItMeetsConditions");
        // singleton is the same object as this here, because the method is reached only through
        // with().
        if (singleton.shouldShowRateDialog()) {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> requestFlow = manager.requestReviewFlow();
            // Runs asynchronously once the request completes; the activity captured here is used
            // to launch the flow.
            requestFlow.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Timber.d("startIfItMeetsConditions: success, result=%s", reviewInfo);
                    // Cleared before launching, so a failed launch or a dismissed sheet still
                    // stops future requests.
                    PreferenceHelper.setAgreeShowDialog(context,false);
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(launchTask -> {
                        Timber.d("startIfItMeetsConditions: launch completed [success=%s]", launchTask.isSuccessful());
                    });
                } else {
                    // On failure the flag stays true, so a later qualifying launch tries again.
                    Timber.e(task.getException(), "startIfItMeetsConditions: failed");
                }
            });
        }
    }

    /**
     * get Singleton AppRate instance.
     * @param context context
     * @return AppRate instance
     */
    public static AppRate with(Context context) {
        // Checks null before and inside the lock so only the first call creates the instance; the
        // context passed on later calls is ignored.
        if (singleton == null) {
            synchronized (AppRate.class) {
                if (singleton == null) singleton = new AppRate(context);
            }
        }
        return singleton;
    }

    /**
     * set how long user used app
     * @param days days
     * @return AppRate instance
     */
    public AppRate setInstallDays(int days) {
        this.installDate = days;
        return this;
    }

    /**
     * set how many user used app
     * @param launchTimes usage count
     * @return AppRate instance
     */
    public AppRate setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    /**
     * dialog shown interval
     * @param remindInterval interval
     * @return AppRate instance
     */
    public AppRate setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    /**
     * return true if rate dialog should be shown to user
     * @return true if it should show dialog else return false.
     */
    public boolean shouldShowRateDialog() {
        // All four values are computed up front, rather than short-circuited, so the log line
        // shows each one.
        boolean isAgreeShowDialog = PreferenceHelper.getIsAgreeShowDialog(context);
        boolean isOverLaunchTimes = isOverLaunchTimes();
        boolean isOverInstallDate = isOverInstallDate();
        boolean isOverRemindDate = isOverRemindDate();

        Timber.d("shouldShowRateDialog? shouldShow=%s overLaunchTimes=%s overInstallDate=%s overRemindDate=%s",
                isAgreeShowDialog, isOverLaunchTimes, isOverInstallDate, isOverRemindDate);

        return isAgreeShowDialog
                && isOverLaunchTimes
                && isOverInstallDate
                && isOverRemindDate;
    }

    /**
     * Preference helper
     */
    static class PreferenceHelper {

        /**
         * If the user agreed to show the dialog.
         */
        private final static String PREF_KEY_IS_AGREE_SHOW_DIALOG = "android_rate_is_agree_show_dialog";

        /**
         * Name of preferences file.
         */
        private static final String PREF_FILE_NAME = "android_rate_pref_file";

        /**
         * Key of launch times.
         */
        private static final String PREF_KEY_LAUNCH_TIMES = "android_rate_launch_times";

        /**
         * Key of install date.
         * Milliseconds, declared to long value.
         */
        private static final String PREF_KEY_INSTALL_DATE = "android_rate_install_date";

        /**
         * Key of remind interval.
         * Milliseconds, declared to long value.
         */
        private static final String PREF_KEY_REMIND_INTERVAL = "android_rate_remind_interval";

        private PreferenceHelper() {}

        /**
         * Defaults to true, so prompting is allowed until false is stored.
         */
        static boolean getIsAgreeShowDialog(Context context) {
            return getPreferences(context).getBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, true);
        }

        static int getLaunchTimes(Context context) {
            return getPreferences(context).getInt(PREF_KEY_LAUNCH_TIMES, 0);
        }

        static long getInstallDate(Context context) {
            return getPreferences(context).getLong(PREF_KEY_INSTALL_DATE, 0);
        }

        static SharedPreferences getPreferences(Context context) {
            // Mode 0 is Context.MODE_PRIVATE.
            return context.getSharedPreferences(PREF_FILE_NAME, 0);
        }

        static SharedPreferences.Editor getPreferencesEditor(Context context) {
            return getPreferences(context).edit();
        }

        static long getRemindInterval(Context context) {
            return getPreferences(context).getLong(PREF_KEY_REMIND_INTERVAL, 0);
        }

        static boolean isFirstLaunch(Context context) {
            // First launch means no install date is stored yet; once setInstallDate runs, this
            // returns false.
            return getPreferences(context).getLong(PREF_KEY_INSTALL_DATE, 0) == 0L;
        }

        static void setAgreeShowDialog(Context context, boolean clicked) {
            SharedPreferences.Editor editor = getPreferencesEditor(context);
            editor.putBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, clicked);
            // apply writes to disk asynchronously, but later reads through the same preferences
            // see the new value at once.
            editor.apply();
        }

        static void setInstallDate(Context context) {
            SharedPreferences.Editor editor = getPreferencesEditor(context);
            editor.putLong(PREF_KEY_INSTALL_DATE, new Date().getTime());
            editor.apply();
        }

        static void setLaunchTimes(Context context, int launchTimes) {
            SharedPreferences.Editor editor = getPreferencesEditor(context);
            editor.putInt(PREF_KEY_LAUNCH_TIMES, launchTimes);
            editor.apply();
        }

        static void setRemindInterval(Context context) {
            SharedPreferences.Editor editor = getPreferencesEditor(context);
            // The put on the same key replaces the pending remove in this editor, so the stored
            // value is the current time.
            editor.remove(PREF_KEY_REMIND_INTERVAL);
            editor.putLong(PREF_KEY_REMIND_INTERVAL, new Date().getTime());
            editor.apply();
        }
    }
}
