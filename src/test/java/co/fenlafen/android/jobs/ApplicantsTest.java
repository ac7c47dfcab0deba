/*
 * Opens the main screen from the sample seed, with the SEE_RESPONSES capability added and a seeded
 * backend answer for job responses. It follows the drawer's Applicants entry, checks that the
 * started activity is ApplicantsActivity, and waits for the one seeded reply to load. The reply
 * must show its applicant's name and the title of the job it answers.
 */
package co.fenlafen.android.jobs;

import static co.fenlafen.android.JobTestSupport.SAMPLE;
import static co.fenlafen.android.JobTestSupport.launch;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.openDrawer;
import static co.fenlafen.android.JobTestSupport.root;
import static co.fenlafen.android.JobTestSupport.runUntil;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.withText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J32: the drawer's Applicants entry lists the job replies that the backend answers for
 * /api/v1/responses/JOB.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ApplicantsTest {

    // The entry needs the SEE_RESPONSES op.
    @ClassRule
    public static final TestRule DB = seeded(SAMPLE, "{'companies': {'c_riverside': {'settings': {'capInfos': {'SEE_RESPONSES': {'allowMode': 'SHOULD'}}}}},"
            + " 'standin': {'api': {'api': {'v1': {'responses': {'JOB': {'totalCount': 1, 'list': [{"
            + "'userData': {'name': 'Robin Lee'}, 'response': {'id': 'r_j1', 'state': 'ACTIVE', 'note': 'I coached U12.',"
            + " 'creator': {'id': 'u_robin', 'name': 'Robin Lee'}, 'bountyInfo': {'id': 'b_job', 'type': 'JOB', 'title': 'Assistant coach'}}}]}}}}}}}");

    @Test
    public void applicantsFromTheDrawer() throws Exception {
        // Launched with null, so no app link is opened.
        final Activity main = launch(null);
        openDrawer(main);
        // The entry is found by the text of its string resource in main's view tree.
        tap(withText(root(main), main.getString(R.string.drawer_item_applicants)));
        final Activity applicants = next(main);
        // The activity itself serves as the failure message, so the assert names a wrong screen.
        assertTrue(String.valueOf(applicants), applicants instanceof ApplicantsActivity);
        // Replies load after a request, so the test waits for the applicant name before asserting.
        runUntil(() -> withText(root(applicants), "Robin Lee") != null);
        assertNotNull(withText(root(applicants), "Robin Lee"));
        // The title comes from the reply's bountyInfo, which holds the job the reply answers.
        assertNotNull(withText(root(applicants), "Assistant coach"));
    }
}
