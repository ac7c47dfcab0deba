/*
 * Picks the first screen at startup from the login state and the user's data. The public getIntent
 * passes null user data when nobody is logged in, and the private overload then checks in order.
 * Setup still required goes to signup. Any pending promotion intent comes next. With no user data
 * it goes to the splash screen. Otherwise it uses the Router's default route. It has no app path
 * and its notification id is NONE.
 */
package co.fenlafen.android.routing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.service.Timing;
import co.fenlafen.android.shop.PromotionFlowHandler;
import co.fenlafen.android.start.SignupActivity;
import co.fenlafen.android.start.SplashscreenActivity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class StartupRoute extends BaseRoute {
    @NonNull
    private final Context context;

    private final int notificationId = NotificationIds.NONE.getId();

    @Override
    public String getAppPath() {
        return null;
    }

    /**
     * Example: a logged-in user who has finished setup and has no promotion gets the default
     * route's intent. A logged-out user with no promotion gets the splash screen.
     */
    private Intent getIntent(@Nullable UserData myUserData) {
        if (myUserData != null && myUserData.isSetupRequired()) {
            return SignupActivity.newIntent(getContext());
        } else {
            // Checked before the null test, so a promotion also takes precedence over the splash
            // screen for logged-out users.
            var promoIntent = PromotionFlowHandler.getInstance().getNewIntent(getContext());

            if (promoIntent != null) {
                return promoIntent;
            }

            if (myUserData == null) {
                return SplashscreenActivity.newIntent(getContext());
            } else {
                return new Router(getContext())
                        .getDefaultRoute()
                        .getIntent();
            }
        }
    }

    @Override
    public Intent getIntent() {
        return getIntent(!OpManager.isLoggedIn() ? null : Services.get().getUserService().getMyUserDataOpt());
    }

    @Override
    protected void postStartActivity() {
        // Records a startup timing split once the activity has been started.
        Timing.get().addStartupSplit("StartupRoute.postStartActivity");
    }
}
