package co.fenlafen.android;

import static co.fenlafen.android.JobTestSupport.SAMPLE;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.start.StartUpActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/**
 * A launch of the signed-in sample user with a link goes to the screen of that link, and to that
 * screen only: a notification's app link, a dynamic link, a Branch link that carries an app link.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    private static final String CHAT_LINK = "fenlafen://fenlafen.co/chats/r_coach";

    @ClassRule
    public static final TestRule DB = seeded(SAMPLE);

    /** Starts StartUpActivity with the intent; returns the screens it starts. */
    private static List<Intent> launch(Intent intent) {
        final Activity start = Robolectric.buildActivity(StartUpActivity.class, intent).setup().get();
        runUntil(start::isFinishing);
        // Time for a second route, if one were on its way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
        }
        return started;
    }

    private static Intent launcherTap() {
        final Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static void assertOpensTheChat(List<Intent> started) {
        assertEquals(started.toString(), 1, started.size());
        assertEquals(ChatActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(started.get(0).getExtras().toString().contains("r_coach"));
    }

    @Test
    public void notificationTapOpensTheScreenOfItsAppLink() throws Exception {
        assertOpensTheChat(launch(launcherTap().putExtra("appLink", CHAT_LINK)));

        // /app/update opens the home screen, which asks the store for an update (the stand-in has none).
        final List<Intent> started = launch(launcherTap().putExtra("appLink", "fenlafen://fenlafen.co/app/update"));
        assertEquals(started.toString(), 1, started.size());
        assertEquals("APP_UPDATE", started.get(0).getStringExtra("part"));
        final List<String> logged = new ArrayList<>();
        final Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        };
        Timber.plant(tree);
        try {
            Robolectric.buildActivity(MainActivity.class, started.get(0)).setup();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Timber.uproot(tree);
        }
        assertTrue(logged.toString(), logged.contains("!IAU! no update available"));
    }

    @Test
    public void oneLinkStartsOneScreen() throws Exception {
        // A dynamic link (Branch reports no link of its own), then a Branch link with no feature
        // and no card: its "link" parameter is followed.
        assertOpensTheChat(launch(launcherTap().setData(Uri.parse(CHAT_LINK))));
        assertOpensTheChat(launch(launcherTap().setData(Uri.parse(
                "https://link.fenlafen.co/a1?link=" + Uri.encode(CHAT_LINK)))));
    }
}
