/*
 * Signs out from the home screen's drawer and checks each place where a later launch could still
 * find the old user. Nothing may remain: no current Firebase user and no sticky FirebaseUser event
 * on the default EventBus. The home activity must also be finishing, and a fresh StartUpActivity
 * must start the splash screen next. The seed sets only the setup flow flag for the test user id.
 */
package co.fenlafen.android.drawer;

import static co.fenlafen.android.JobTestSupport.UID;
import static co.fenlafen.android.JobTestSupport.openDrawer;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.start.SplashscreenActivity;
import co.fenlafen.android.start.StartUpActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.greenrobot.eventbus.EventBus;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign out from the drawer (J05): the user ends signed out with no trace of the old user left for
 * new services (no sticky FirebaseUser), the home screen closes, and a new launch reaches the
 * sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @ClassRule
    public static final TestRule DB = seeded("{'userData': {'" + UID + "': {'flows': {'setup': true}}}}");

    @Test
    public void signOutFromTheDrawerEndsSignedOut() throws Exception {
        final Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle runs after the activity is set up and before the drawer is used, as it is again
        // after the second launch.
        settle();
        openDrawer(home);
        tap(home, "Sign out");

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A sticky event is handed to any subscriber that registers later, so clearing auth alone
        // would still leak the old user to new services.
        assertNull(EventBus.getDefault().getStickyEvent(FirebaseUser.class));
        assertTrue(home.isFinishing());
        // A new StartUpActivity is built after sign-out; its next started activity shows where a
        // signed-out launch goes.
        final Activity launch = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        settle();
        final Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
