/*
 * Route to the settings screen at app path "/my/settings". It opens SettingsActivity directly
 * rather than a part of the main screen, and its only constructor argument is the context.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import co.fenlafen.android.settings.SettingsActivity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class SettingsRoute extends BaseRoute {
    @NonNull
    private final Context context;

    private final int notificationId = NotificationIds.SETTINGS.getId();

    @Override
    public String getAppPath() {
        return "/my/settings";
    }

    @Override
    public Intent getIntent() {
        // An explicit intent, so it only needs the context to resolve the target activity.
        return new Intent(context, SettingsActivity.class);
    }
}
