/*
 * Route that opens the main screen on its MY_BOUNTIES part, at app path "/my/bounties", with
 * MySentFragment as its fragment. Lombok's constructor takes only the context, because mainPart
 * and notificationId are final and already initialized.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;
import co.fenlafen.android.home.MySentFragment;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
@SuppressWarnings("SpellCheckingInspection")
public class SentItemsRoute extends BaseRoute {
    @NonNull
    private final Context context;

    @NonNull
    private final MainPart mainPart = MainPart.MY_BOUNTIES;

    /**
     * Exposed as getNotificationId by the class-level getter; fixed per route type rather than
     * passed in.
     */
    private final int notificationId = NotificationIds.HOME_MY_BOUNTIES.getId();

    @Override
    public String getAppPath() {
        return "/my/bounties";
    }

    @Override
    public Fragment getFragment() {
        return new MySentFragment();
    }

    @Override
    public Intent getIntent() {
        // The intent carries the same part held in mainPart, so the fragment and the activity
        // point at one section.
        return MainActivity.newIntent(context, null, mainPart);
    }
}
