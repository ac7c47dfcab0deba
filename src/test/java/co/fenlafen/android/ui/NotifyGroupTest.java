/*
 * Starts NotifyGroupActivity with a QUESTION bounty b1 packed as extras and the target spec s1. It
 * finds the send control by its label text and types into the activity's root view. The
 * notification_push requests are then read back to check that nothing is sent for an empty message
 * and that exactly one request goes out for a written one.
 */
package co.fenlafen.android.ui;

import static co.fenlafen.android.JobTestSupport.member;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.string;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.BundleUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J47: notifying a card's audience, as the card's insights menu opens it, refuses an empty message
 * and sends a written one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyGroupTest {

    @ClassRule
    public static final TestRule DB = seeded(member());

    @Test
    public void anEmptyMessageIsRefusedAndAWrittenOneSent() throws Exception {
        // Only the id and type are set, and BundleUtil turns the bounty into the extras the
        // activity reads.
        final Bounty bounty = new Bounty();
        bounty.setId("b1");
        bounty.setType("QUESTION");
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyGroupActivity.class)
                .putExtras(BundleUtil.bountyToBundle(bounty)).putExtra(NotifyGroupActivity.EXTRA_TARGET_SPEC, "s1");
        final Activity notify = start(intent);
        final String send = string(R.string.send);
        // With no text typed, tapping send must post no notification_push request and leave the
        // screen open.
        tap(notify, send);
        assertTrue(requests("notification_push").isEmpty());
        assertFalse(notify.isFinishing());

        type(root(notify), "Training moves to 6pm");
        // The written message goes out once, carrying the target spec from the intent and the
        // typed text unchanged.
        tap(notify, send);
        final List<JSONObject> sent = requests("notification_push");
        assertEquals(1, sent.size());
        assertEquals("s1", sent.get(0).get("targetSpec"));
        assertEquals("Training moves to 6pm", sent.get(0).get("message"));
    }
}
