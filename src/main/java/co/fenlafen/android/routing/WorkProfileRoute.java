/*
 * Route that opens the main screen on its WORK_PROFILE part, at app path "/my/work_profile". The
 * constructor takes only the context. The notification id is fixed, and the part is passed inline
 * in getIntent rather than kept as a field.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class WorkProfileRoute extends BaseRoute {
    @NonNull
    private final Context context;

    private final int notificationId = NotificationIds.WORK_PROFILE.getId();

    @Override
    public String getAppPath() {
        return "/my/work_profile";
    }

    @Override
    public Intent getIntent() {
        return MainActivity.newIntent(context, null, MainPart.WORK_PROFILE);
    }
}
