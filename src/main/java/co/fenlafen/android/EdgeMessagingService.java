/*
 * Receives Firebase Cloud Messaging traffic for the app. Each incoming message's data map is
 * turned into FcmData and checked against the signed-in company and user. It is then either shown
 * as a user-facing notification, when it carries a notification part, or acted on as a control
 * alert such as a forced sign-out or a call event. Refreshed push tokens are handed to the user
 * service to be saved.
 */
package co.fenlafen.android;

import android.content.Intent;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.FcmData;
import co.fenlafen.android.model.User;
import co.fenlafen.android.notification.AppNotification;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.NotificationUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.videocall.RolePlayActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

public class EdgeMessagingService extends FirebaseMessagingService {

    private void handleAppNotification(@NonNull FcmData data) {
        // Alert types other than these three are ignored.
        switch (data.getAlertTypeAsEnum()) {
            case SIGN_OUT:
                Timber.w("Forced signout");
                AppUtil.signOut(this, null);
                break;
            case INCOMING_CALL:
                RolePlayActivity.startActivity(getApplicationContext(), data.getVideoCallInfo());
                break;
            case DISMISS_CALL:
                // Any receiver registered for the cancel_call action gets this broadcast.
                Intent intent = new Intent("cancel_call");
                sendBroadcast(intent);
                break;
        }
    }

    private void handleUserNotification(RemoteMessage.Notification notification, @NonNull FcmData data) {
        Router router = new Router(this);
        AppNotification appNotification = new AppNotification(this);
        appNotification.setAlertType(data.getAlertTypeAsEnum());
        appNotification.setAlertId(data.getAlertId());
        appNotification.setToastInApp(data.getToastInApp());
        appNotification.setRemoteNotification(notification);
        appNotification.setSmallIconRes(NotificationUtils.getSmallIconRes(data.getSmallIcon()));
        String appLink = data.getAppLink();
        // The route comes from ObjectUtil.firstNonNull applied to the app-link route and the
        // router's default route.
        appNotification.setRoute(ObjectUtil.firstNonNull(router.getRouteByAppLink(appLink, data),
                router.getDefaultRoute()));
        appNotification.show();
    }

    /**
     * Null data is ignored; otherwise the user service marks the last notification read using
     * sentAt, and only when sentAt is present.
     */
    private void onFcmData(FcmData data) {
        if (data == null) {
            return;
        }
        if (data.getSentAt() != null) {
            Services.get().getUserService().markLastNotificationRead(data.getSentAt());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.i("From: %s", remoteMessage.getFrom());
        FcmData fcmData = BundleUtil.mapToObject(remoteMessage.getData(), FcmData.class);
        // A payload that cannot be mapped still goes on as an empty FcmData, which has no company
        // id or recipient id.
        if (fcmData == null) {
            fcmData = new FcmData();
        }
        User myCompany = Services.get().getUserService().getMyCompany();
        // Company filter: a member of company c1 keeps only messages with companyId c1 and drops
        // both null and c2. A user with no company drops any message that names a company.
        if (myCompany != null) {
            if (fcmData.getCompanyId() == null) {
                Timber.i("This message belongs to an individual, we are part of company %s, bailing out", myCompany.getId());
                return;
            } else if (!myCompany.getId().equals(fcmData.getCompanyId())) {
                Timber.i("This message belongs to company %s, we are part of company %s, bailing out", fcmData.getCompanyId(), myCompany.getId());
                return;
            }
        } else if (fcmData.getCompanyId() != null) {
            Timber.i("This message belongs to company %s, we are individuals, bailing out", fcmData.getCompanyId());
            return;
        }
        User myUser = Services.get().getUserService().getMyUser();
        // The recipient filter applies only when a user is signed in and the message names a
        // recipient; a mismatch drops the message.
        if (myUser != null && fcmData.getRecipientId() != null && !myUser.getId().equals(fcmData.getRecipientId())) {
            Timber.i("This message belongs to user %s, we are user %s, bailing out", fcmData.getRecipientId(), myUser.getId());
            return;
        }
        // Messages with a notification payload take the user-notification path; data-only messages
        // are handled as app control alerts.
        if (remoteMessage.getNotification() != null) {
            handleUserNotification(remoteMessage.getNotification(), fcmData);
        } else {
            handleAppNotification(fcmData);
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Timber.i("Refreshed token: %s", s);
        // An IllegalStateException from the save is swallowed, so a token refreshed at such a
        // moment is logged but not stored.
        try {
            Services.get().getUserService().saveToken(s);
        } catch (IllegalStateException e) {
            // Ignored: the token cannot be saved at this point.
        }
    }

}
