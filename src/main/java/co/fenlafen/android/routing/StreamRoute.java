/*
 * Route that opens the main screen on its STREAM part, at app path "/my/stream", with
 * HomeScreenFragment as its fragment. Only the context goes into Lombok's constructor. The part
 * and notification id are fixed field values.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.home.HomeScreenFragment;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
@SuppressWarnings("SpellCheckingInspection")
public class StreamRoute extends BaseRoute {
    @NonNull
    private final Context context;

    @NonNull
    private final MainPart mainPart = MainPart.STREAM;

    private final int notificationId = NotificationIds.HOME_STREAM.getId();

    @Override
    public String getAppPath() {
        return "/my/stream";
    }

    @Override
    public Fragment getFragment() {
        return new HomeScreenFragment();
    }

    @Override
    public Intent getIntent() {
        // Uses mainPart, so the activity opens the same part that getMainPart reports.
        return MainActivity.newIntent(context, null, mainPart);
    }
}
