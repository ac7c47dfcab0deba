package co.fenlafen.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start as the README's command runs it: a signed-out launch on the sample database goes to
 * the sign-in screen, signs in there, and reaches the home tab with the sample cards.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void sampleDatabase() {
        System.setProperty("app.db", "stubs/sample-db.json");
        System.setProperty("app.signIn", "true");
    }

    @AfterClass
    public static void clear() {
        System.clearProperty("app.db");
        System.clearProperty("app.signIn");
    }

    @Test
    public void signingInReachesTheHomeCards() throws Exception {
        final AppLauncher run = new AppLauncher();
        run.launch();

        final Activity screen = run.current();
        assertTrue(String.valueOf(screen), screen instanceof MainActivity);
        final List<String> texts = new ArrayList<>();
        AppLauncher.collectTexts(screen.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Who was our best player")));
    }
}
