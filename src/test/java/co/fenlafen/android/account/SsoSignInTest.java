package co.fenlafen.android.account;

import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seededSignedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.fenlafen.android.R;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.start.SplashscreenActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Single sign-on (J03): for a client whose logins are "sso", the splash opens LoginActivity; the
 * backend's answer for the typed account carries a JWT, which AuthHelper exchanges for a Firebase
 * session, and the app goes on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoSignInTest {

    private static final String UID = "u_sso";

    /**
     * JWT segments are base64url without '=' padding, so the encoder must be URL-safe and padless,
     * or the segments would not decode as such.
     */
    private static final Base64.Encoder BASE64 = Base64.getUrlEncoder().withoutPadding();
    private static final String JWT = BASE64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + BASE64.encodeToString(("{\"uid\":\"" + UID + "\",\"claims\":{\"email\":\"kim@example.com\"}}")
            .getBytes(StandardCharsets.UTF_8)) + ".sig";
    /** A token of an account with no email, whose user has no userData node yet. */
    private static final String NEW_JWT = BASE64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + BASE64.encodeToString("{\"uid\":\"u_new\"}".getBytes(StandardCharsets.UTF_8)) + ".sig";

    /**
     * A class rule seeds the database once for both tests. Only UID has a userData node, so "lee"
     * signs in as a user without data.
     */
    @ClassRule
    public static final TestRule DB = seededSignedOut("{\"clients\": {\"90003\": {\"id\": \"90003\", \"name\": \"Riverside FC\", \"logins\": \"sso\"}},"
            + " \"userData\": {\"" + UID + "\": {\"flows\": {\"setup\": true}}},"
            + " \"standin\": {\"api\": {\"api\": {\"v1\": {\"clients\": {\"90003\": {\"users\": {\"kim\": {\"auth\": {\"jwt\": \""
            + JWT + "\"}}, \"lee\": {\"auth\": {\"jwt\": \"" + NEW_JWT + "\"}}}}}}}}}}");

    /** Signs in on the sso login screen that the splash opens, as the user of the login, and returns the splash. */
    private static Activity signIn(String user) {
        final Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // The splash starts the login screen asynchronously, so wait until it is queued before
        // taking it.
        runUntil(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        // This consumes the queued intent, so later getNextStartedActivity calls see only what the
        // splash starts afterwards.
        final ShadowActivity.IntentForResult login = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // Built from the splash's intent, so the login screen gets the same extras.
        final Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) loginScreen.findViewById(R.id.login_user)).setText(user);
        ((EditText) loginScreen.findViewById(R.id.login_password)).setText("secret");
        loginScreen.findViewById(R.id.login_btn).performClick();
        // The login screen finishes only after the backend answer and the token exchange complete.
        runUntil(loginScreen::isFinishing);
        // Robolectric does not pass results between activities, so the result is handed to the
        // splash here.
        shadowOf(splash).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(),
                shadowOf(loginScreen).getResultIntent());
        return splash;
    }

    @Test
    public void ssoLoginReachesTheHomeScreen() throws Exception {
        final Activity splash = signIn("kim");
        runUntil(splash::isFinishing);
        final Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null
                && MainActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    /**
     * A user with no userData node in the database gets through sign-in: the splash finishes and
     * opens the startup route (for a user without data, the splash again, until their data comes).
     */
    @Test
    public void ssoLoginWithoutUserDataCompletes() throws Exception {
        final Activity splash = signIn("lee");
        runUntil(splash::isFinishing);
        assertTrue(splash.isFinishing());
        // The expected route comes from Router rather than a fixed class, because it depends on
        // the user's data.
        assertEquals(new Router(splash).getStartupRoute().getIntent().getComponent(),
                shadowOf(splash).getNextStartedActivity().getComponent());
    }
}
