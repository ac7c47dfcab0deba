/*
 * Routes to the notification list, either as an activity, which is the home screen opened on its
 * NOTIFICATIONS part, or as a standalone NotificationListFragment. The app path is
 * /my/notifications and the id is HOME_NOTIFICATIONS.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;
import co.fenlafen.android.notification.NotificationListFragment;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class NotificationsRoute extends BaseRoute {

    @Nullable @Override
    public String getAppPath() {
        return "/my/notifications";
    }

    @NonNull private final Context context;

    @NonNull private final MainPart mainPart = MainPart.NOTIFICATIONS;

    @Override public Intent getIntent() {
        return MainActivity.newIntent(context, null, mainPart);
    }

    private final int notificationId = NotificationIds.HOME_NOTIFICATIONS.getId();

    /**
     * Builds a fresh fragment with no arguments on each call.
     */
    @Override @Nullable public Fragment getFragment() {
        return new NotificationListFragment();
    }

}
