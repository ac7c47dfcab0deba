package co.fenlafen.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import co.fenlafen.android.JobTestSupport;
import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.BundleUtil;

import com.google.firebase.database.DataSnapshot;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J47: notifying a card's audience, as the card's insights menu opens it, refuses an empty message
 * and sends a written one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyGroupTest {

    @BeforeClass
    public static void seed() throws Exception {
        JobTestSupport.seed("");
    }

    @AfterClass
    public static void clear() {
        JobTestSupport.clear();
    }

    @Test
    public void anEmptyMessageIsRefusedAndAWrittenOneSent() throws Exception {
        final Bounty bounty = new Bounty();
        bounty.setId("b1");
        bounty.setType("QUESTION");
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyGroupActivity.class)
                .putExtras(BundleUtil.bountyToBundle(bounty)).putExtra(NotifyGroupActivity.EXTRA_TARGET_SPEC, "s1");
        final Activity notify = JobTestSupport.start(intent);
        final View screen = notify.getWindow().getDecorView();
        final String send = JobTestSupport.string(R.string.send);
        JobTestSupport.tap(screen, send);
        assertTrue(JobTestSupport.requests("notification_push").isEmpty());
        assertFalse(notify.isFinishing());

        JobTestSupport.type(screen, "Training moves to 6pm");
        JobTestSupport.tap(screen, send);
        final List<DataSnapshot> sent = JobTestSupport.requests("notification_push");
        assertEquals(1, sent.size());
        assertEquals("s1", sent.get(0).child("targetSpec").getValue());
        assertEquals("Training moves to 6pm", sent.get(0).child("message").getValue());
    }
}
