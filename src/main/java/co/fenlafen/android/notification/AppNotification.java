/*
 * Holds the content of one user notification, filled through setters from a push message, a Route
 * or direct values, and show() then posts it to the Android notification manager. show() first
 * supplies a fallback pending intent and small icon. It can also toast the body in the current
 * foreground activity. If a large-icon URL is present, it fetches the bitmap and posts from the
 * fetch callback; otherwise it posts at once. doShow picks a notification channel from the alert
 * type's sound type. setAlertId must come before setRoute, because the route's pending intent is
 * built from the alert id, and alertType must be set before show.
 */
package co.fenlafen.android.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.R;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.model.AlertSoundType;
import co.fenlafen.android.model.AlertType;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.NotificationUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.messaging.RemoteMessage;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Renders a user notification.
 *
 * <p/>Some values may come from AlertType properties.
 */
public class AppNotification {

    public static final int DEFAULT_SMALL_ICON_RES = R.mipmap.ic_launcher;

    private final Context context;
    private String alertId;
    /**
     * Id given to NotificationManager.notify, so posting again with the same id replaces the
     * earlier notification. setRoute overwrites it.
     */
    private int notificationId;
    /**
     * Zero or negative values are replaced by DEFAULT_SMALL_ICON_RES in show().
     */
    private int smallIconRes;
    private String title;
    private String body;
    private AlertType alertType;
    private Bitmap largeIcon;
    private String largeIconUrl;
    PendingIntent pendingIntent;
    private String notificationLargeIconUrl;
    /**
     * Null means fall back to the alert type's own isToastInApp setting.
     */
    private Boolean toastInApp;

    public AppNotification(Context context) {
        this.context = context;
    }

    private void doShow() {
        NotificationUtils.ChannelSpecs channelSpecs = getCustomChannelSpecs();
        // A custom channel is registered before the builder references its id. The default spec is
        // used as returned, without a setup call here.
        if (channelSpecs != null) {
            NotificationUtils.setupNotificationChannel(context, channelSpecs);
        } else {
            channelSpecs = NotificationUtils.ChannelSpecs.getDefault(context);
        }
        Timber.d("!notifications! send id[%d] title[%s] [%s]", notificationId, title, body);
        // Priority comes from alertType, so alertType must be non-null here. The sound is the
        // channel's raw resource, with the system default notification sound as the alternative
        // passed to ObjectUtil.firstNonNull.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelSpecs.getChannelId())
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(context, R.color.notification_color))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setPriority(alertType.getImportance().getAndroidPriority())
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                        .setSound(ObjectUtil.firstNonNull(AppUtil.getUriFromRawResName(context, channelSpecs.getSoundRawResName()), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)))
                        .setContentIntent(pendingIntent);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the system service is unavailable, the notification is silently not posted.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Event sound types called "channel" on Android.
     * @return a channel, or null if the alert type has no sound type
     */
    @Nullable
    private NotificationUtils.ChannelSpecs getCustomChannelSpecs() {
        AlertSoundType alertSoundType = getAlertSoundType();
        if (alertSoundType == null) {
            return null;
        }
        return new NotificationUtils.ChannelSpecs(
                alertSoundType.name(),
                context.getString(R.string.lbl_match_notifications),
                alertSoundType.getSoundName());
    }

    public String getAlertId() {
        return alertId;
    }

    @Nullable
    public AlertSoundType getAlertSoundType() {
        // Several alert types share a sound; for example, MATCH_OTHER_TEAM_OWN_GOAL plays the same
        // sound as MATCH_MY_TEAM_GOAL. Switching on a null alertType throws NullPointerException.
        switch (alertType) {
            case MATCH_STARTED:
            case MATCH_SECOND_HALF_STARTED:
                return AlertSoundType.MATCH_STARTED;
            case MATCH_MY_TEAM_GOAL:
            case MATCH_OTHER_TEAM_OWN_GOAL:
                return AlertSoundType.MATCH_MY_TEAM_GOAL;
            case MATCH_HALF_TIME_BREAK:
                return AlertSoundType.MATCH_HALF_BREAK;
            case MATCH_FINISHED:
                return AlertSoundType.MATCH_FINISHED;
            default:
                return null;
        }
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public String getBody() {
        return body;
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationLargeIconUrl() {
        return notificationLargeIconUrl;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getToastInApp() {
        return toastInApp;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationLargeIconUrl(String notificationLargeIconUrl) {
        this.notificationLargeIconUrl = notificationLargeIconUrl;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * A null message leaves all fields unchanged. Otherwise title, body and largeIconUrl are
     * overwritten, even with null values.
     */
    public void setRemoteNotification(RemoteMessage.Notification pushNotification) {
        if (pushNotification == null) {
            return;
        }
        this.title = pushNotification.getTitle();
        this.body = pushNotification.getBody();
        this.largeIconUrl = pushNotification.getIcon();
    }

    /**
     * notificationId is always taken from the route. The small icon and large-icon URL keep their
     * current values when the route supplies none, and the pending intent is built from the alert
     * id set at this moment.
     */
    public void setRoute(Route route) {
        this.notificationId = route.getNotificationId();
        this.smallIconRes = route.getSmallIconRes() != null ? route.getSmallIconRes() : this.smallIconRes;
        this.largeIconUrl = StringUtils.defaultString(route.getLargeIconUrl(), this.largeIconUrl);
        this.pendingIntent = route.getPendingIntent(alertId);
    }

    public void setSmallIconRes(int smallIconRes) {
        this.smallIconRes = smallIconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToastInApp(Boolean toastInApp) {
        this.toastInApp = toastInApp;
    }

    /**
     * Intended to be called once all setters have run; show reads the fields at call time, and
     * doShow may run later from the bitmap callback.
     */
    public void show() {
        if (pendingIntent == null) {
            // The fallback intent opens MainActivity and is built from the current notificationId.
            pendingIntent = MainActivity.newPendingIntent(context, notificationId, null);
        }
        if (smallIconRes <= 0) {
            smallIconRes = DEFAULT_SMALL_ICON_RES;
        }
        Activity currentActivity = EdgeApplication.getInstance().getCurrentActivity();
        // An explicit toastInApp overrides the alert type's default. The toast appears only while
        // some activity is current.
        Boolean toast = (toastInApp != null) ? toastInApp : alertType.isToastInApp();
        if (toast && currentActivity != null) {
            // The toast is posted to that activity's UI thread, whichever thread calls show().
            currentActivity.runOnUiThread(() -> Salute.info(currentActivity, body, Toast.LENGTH_LONG).show());
        }
        if (!StringUtils.isEmpty(largeIconUrl)) {
            // Posting waits for the fetched bitmap, which is stored as largeIcon so that doShow
            // attaches it.
            ViewUtils.fetchBitmap(context, largeIconUrl,
                    bitmap -> {
                        AppNotification.this.largeIcon = bitmap;
                        doShow();
                    });
        }
        else {
            doShow();
        }
    }
}
