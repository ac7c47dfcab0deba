package co.fenlafen.android.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.start.SplashscreenActivity;
import co.fenlafen.android.start.StartUpActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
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

    @BeforeClass
    public static void seed() throws Exception {
        final File db = File.createTempFile("signout", ".json");
        db.deleteOnExit();
        Files.write(db.toPath(), "{\"userData\": {\"6db61e6dcbcf2390e4a46af426f2\": {\"flows\": {\"setup\": true}}}}"
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("app.db", db.getPath());
        System.setProperty("app.signedIn", "true");
    }

    @AfterClass
    public static void clear() {
        System.clearProperty("app.db");
        System.clearProperty("app.signedIn");
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void signOutFromTheDrawerEndsSignedOut() throws Exception {
        final Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View item = findText(home.getWindow().getDecorView(), "Sign out");
        assertNotNull("no Sign out in the drawer", item);
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(EventBus.getDefault().getStickyEvent(FirebaseUser.class));
        assertTrue(home.isFinishing());
        final Activity launch = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        idle();
        final Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
