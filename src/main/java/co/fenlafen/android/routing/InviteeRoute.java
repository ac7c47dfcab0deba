/*
 * Routes a user who follows an inviter's link, and has no app path. When nobody is logged in, the
 * route itself is posted as a sticky PostSignupEvent and the splash screen opens; a sticky event
 * stays with EventBus, so a subscriber that registers later still receives this route. When logged
 * in, the home screen opens with a welcome chosen by whether the inviter is the current user.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.events.PostSignupEvent;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainWelcomeType;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.start.SplashscreenActivity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.greenrobot.eventbus.EventBus;

@Getter
@ToString
@RequiredArgsConstructor
public class InviteeRoute extends BaseRoute {

    @Nullable @Override
    public String getAppPath() {
        return null;
    }

    @NonNull private final Context context;

    /**
     * Compared against the logged-in user, and for someone else's invite passed on as the
     * inviter_id extra.
     */
    @NonNull private final String inviterId;

    private final boolean firstInstall;

    @Override public Intent getIntent() {
        // Login is checked on each call, so the same route object can yield either branch
        // depending on when getIntent runs.
        if (!Services.get().getUserService().isLoggedIn()) {
            // Save action for future
            EventBus.getDefault().postSticky(new PostSignupEvent(this));
            // Run splash screen (normally)
            return SplashscreenActivity.newIntent(context);
        } else {
            // If the inviter is me (the user), show the invite callback welcome,
            // otherwise the invite welcome without bonus
            if (Services.get().getUserService().isMe(inviterId)) {
                return MainActivity.newIntent(context, MainWelcomeType.INVITE_CALLBACK);
            } else {
                Intent intent = MainActivity.newIntent(context, MainWelcomeType.INVITE_NO_BONUS);
                // Only this branch sets the extra; the callback branch opens its welcome without
                // an inviter.
                intent.putExtra("inviter_id", inviterId);
                return intent;
            }
        }
    }

    private final int notificationId = NotificationIds.INVITEE.getId();

}
