/*
 * Drives EdgeMessagingService with intents shaped like FCM deliveries and checks what the app
 * makes of them: the notifications posted to the NotificationManager, the intent each one's
 * PendingIntent holds, the backend requests sent after a click, and the auth state after a
 * sign-out message. receive delivers one message, notifications and opened read back what was
 * posted, and runUntil waits for the asynchronous handling before each check. All tests share the
 * class-wide seeded database, so each starts from the signed-in sample user.
 */
package co.fenlafen.android;

import static co.fenlafen.android.JobTestSupport.SAMPLE;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.routing.BaseRoute;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages through EdgeMessagingService, in FCM's wire form, for the signed-in sample user
 * (of the company c_riverside): a notification opens the screen of its app link, which reports the
 * click once, and a SIGN_OUT data message signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @ClassRule
    public static final TestRule DB = seeded(SAMPLE);

    /**
     * Arguments are read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static void receive(String... keysAndValues) {
        final Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("companyId", "c_riverside");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A fresh service is created for each message and given the intent through onStartCommand,
        // as a delivered push would be.
        Robolectric.buildService(EdgeMessagingService.class, message).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the posted notifications through the Robolectric shadow.
        return shadowOf(manager).getAllNotifications();
    }

    /** What the notification of the given title opens. */
    private static Intent opened(String title) {
        for (Notification notification : notifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                final PendingIntent pendingIntent = notification.contentIntent;
                // The flag is tested bitwise, so other flags set on the PendingIntent do not
                // affect the check.
                assertTrue("not immutable", (shadowOf(pendingIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
                // The saved intent is the one the system would start when the notification is
                // tapped.
                return shadowOf(pendingIntent).getSavedIntent();
            }
        }
        // Reached when no posted notification has the title, so a missing notification fails the
        // test here, not as a null.
        throw new AssertionError("No notification " + title);
    }

    @Test
    public void eachNotificationOpensItsOwnRoute() throws Exception {
        receive("gcm.n.title", "Sam Carter", "gcm.n.body", "See you at training",
                "alertType", "CHAT", "alertId", "a1", "appLink", "fenlafen://fenlafen.co/chats/r_coach");
        // Waiting here before the second message keeps the two notifications in a known order and
        // count.
        runUntil(() -> notifications().size() == 1);
        receive("gcm.n.title", "Jo", "gcm.n.body", "Lift to the match?",
                "alertType", "CHAT", "alertId", "a2", "appLink", "fenlafen://fenlafen.co/chats/r_jo");
        runUntil(() -> notifications().size() == 2);
        assertEquals(2, notifications().size());
        assertEquals(ChatActivity.class.getName(), opened("Sam Carter").getComponent().getClassName());
        // The room id is matched anywhere in the extras' text, so the test does not depend on the
        // extra's key.
        assertTrue(opened("Sam Carter").getExtras().toString().contains("r_coach"));
        assertTrue(opened("Jo").getExtras().toString().contains("r_jo"));

        // The support chat's room is looked up when it opens, so its notification opens the home
        // screen.
        receive("gcm.n.title", "Support", "gcm.n.body", "We answered", "appLink", "fenlafen://fenlafen.co/support/chat");
        runUntil(() -> notifications().size() == 3);
        assertEquals(MainActivity.class.getName(), opened("Support").getComponent().getClassName());
    }

    @Test
    public void theSecondPushOfOneRouteOpensItsOwnTarget() throws Exception {
        // Both pushes target /my/account; the second differs only in its #cash_out fragment.
        receive("gcm.n.title", "Your account", "alertId", "a3", "appLink", "fenlafen://fenlafen.co/my/account");
        runUntil(() -> notifications().size() == 1);
        receive("gcm.n.title", "Cash out", "alertId", "a4", "appLink", "fenlafen://fenlafen.co/my/account#cash_out");
        // The count stays 1 because the second push replaces the first notification, so the wait
        // is on the title changing instead.
        runUntil(() -> "Cash out".equals(notifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        assertEquals(1, notifications().size());
        // The fragment cash_out reaches the screen as the argExtra CASH_OUT, and the alert id is
        // the newer one, a4.
        assertEquals("CASH_OUT", opened("Cash out").getStringExtra("argExtra"));
        assertEquals("a4", opened("Cash out").getStringExtra(BaseRoute.ALERT_ID_KEY));
    }

    @Test
    public void theScreenThatAPushOpensReportsTheClickOnce() throws Exception {
        receive("gcm.n.title", "Sam Carter", "alertType", "CHAT", "alertId", "a5",
                "appLink", "fenlafen://fenlafen.co/chats/r_coach");
        runUntil(() -> notifications().size() == 1);
        final Activity chat = start(opened("Sam Carter"));
        // Recreating the activity runs its creation again with the same intent; the click must
        // still be reported only once.
        chat.recreate();
        settle();
        // Only user_action requests about a push notification count; other actions the chat screen
        // reports are left out.
        final List<JSONObject> clicks = requests("user_action").stream()
                .filter(a -> "PUSH_NOTIFICATION".equals(a.opt("objectType"))).collect(Collectors.toList());
        assertEquals(clicks.toString(), 1, clicks.size());
        assertEquals("a5", clicks.get(0).get("objectId"));
        assertEquals("CLICK", clicks.get(0).get("verb"));
    }

    @Test
    public void signOutMessageSignsTheUserOut() throws Exception {
        // Precondition: the seeded sample database starts the run signed in, so the sign-out below
        // is a real change.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        receive("alertType", "SIGN_OUT");
        runUntil(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
