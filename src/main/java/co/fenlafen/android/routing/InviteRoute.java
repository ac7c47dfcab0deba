/*
 * Builds the route to the home screen opened on its invite part, at the app path /invite, tagged
 * with the INVITE notification id.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class InviteRoute extends BaseRoute {

    @Nullable
    @Override public String getAppPath() { return "/invite"; }

    @NonNull private final Context context;

    /**
     * Initialised here, so Lombok leaves it out of the generated constructor, which takes only the
     * context; getIntent passes it to MainActivity.
     */
    @NonNull private final MainPart mainPart = MainPart.INVITE;

    @Override public Intent getIntent() {
        return MainActivity.newIntent(context, null, mainPart);
    }

    /**
     * Lombok's getter on this field supplies getNotificationId.
     */
    private final int notificationId = NotificationIds.INVITE.getId();

}
