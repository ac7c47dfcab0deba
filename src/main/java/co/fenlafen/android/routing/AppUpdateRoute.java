/*
 * Route to the app-update section of the main screen, addressed by the /app/update path. Lombok's
 * all-args constructor skips the two initialised final fields, so it takes only the context. The
 * class-level getter supplies getMainPart, which replaces the resolver lookup in BaseRoute.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@ToString
public class AppUpdateRoute extends BaseRoute {

    @NonNull
    private final Context context;

    private final int notificationId = NotificationIds.APP_UPDATE.getId();
    
    @NonNull
    private final MainPart mainPart = MainPart.APP_UPDATE;

    @Override
    public Intent getIntent() {
        return MainActivity.newIntent(context, null, mainPart);
    }

    @Override
    public String getAppPath() {
        return "/app/update";
    }
}
