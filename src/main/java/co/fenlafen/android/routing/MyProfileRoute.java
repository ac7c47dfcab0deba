/*
 * Opens the user's own profile screen by activity class, at the app path /profiles/me, with the
 * PROFILE_MAIN notification id; the Lombok constructor takes only the context.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.profile.MyProfileActivity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class MyProfileRoute extends BaseRoute {

    @Nullable @Override
    public String getAppPath() {
        return "/profiles/me";
    }

    @NonNull private final Context context;

    @Override public Intent getIntent() {
        return new Intent(context, MyProfileActivity.class);
    }

    private final int notificationId = NotificationIds.PROFILE_MAIN.getId();

}
