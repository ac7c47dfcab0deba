package co.fenlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.start.DeeplinkBountyActivity;
import co.fenlafen.android.util.BundleUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A signed-out visitor taps a Branch link to a card shared by another user: the card shows with a
 * sign-in button, and after signing in the card itself opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchShareLinkTest {

    /**
     * Set before the test's application is created, since it loads app.db, and before launch()
     * reads app.data.
     */
    @BeforeClass
    public static void sampleDatabase() {
        // The card travels in the link's bounty parameter as URL-safe Base64 of this JSON.
        final String card = "{\"bountyId\": \"b_question\", \"type\": \"QUESTION\", \"state\": \"ACTIVE\","
                + " \"description\": {\"text\": \"Who was our best player?\"}, \"author\": {\"id\": \"u_coach\", \"name\": \"Sam Carter\"}}";
        System.setProperty("app.db", "stubs/sample-db.json");
        System.setProperty("app.data", "https://link.fenlafen.co/s1?~feature=share&sharerId=u_coach&bounty="
                + Base64.getUrlEncoder().encodeToString(card.getBytes(StandardCharsets.UTF_8)));
    }

    @AfterClass
    public static void clear() {
        // Cleared so later test classes in the same JVM start without this link.
        System.clearProperty("app.db");
        System.clearProperty("app.data");
    }

    @Test
    public void sharedCardOpensAfterSignIn() throws Exception {
        final AppLauncher run = new AppLauncher();
        run.launch();
        final Activity shared = run.current();
        assertSame(DeeplinkBountyActivity.class, shared.getClass());

        // follow(true) then fills in and sends the sign-in screen that this button opens.
        shared.findViewById(R.id.deeplink_sign_in_btn).performClick();
        run.follow(true);
        // Signed in, the home screen opens and the card on it.
        final Activity card = run.open().stream().filter(BountyDetailsActivity.class::isInstance)
                .findFirst().orElseThrow(() -> new AssertionError(run.open()));
        // The card that opened must be the shared one, not just any card.
        final Bounty bounty = BundleUtil.getBountyFromBundle(card.getIntent().getExtras());
        assertEquals("b_question", bounty.getId());
    }
}
