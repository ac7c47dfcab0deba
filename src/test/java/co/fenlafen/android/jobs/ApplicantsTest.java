package co.fenlafen.android.jobs;

import static co.fenlafen.android.UiSteps.next;
import static co.fenlafen.android.UiSteps.root;
import static co.fenlafen.android.UiSteps.tap;
import static co.fenlafen.android.UiSteps.withText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.fenlafen.android.R;
import co.fenlafen.android.UiSteps;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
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

    @BeforeClass
    public static void seed() throws Exception {
        // The entry needs the SEE_RESPONSES op.
        UiSteps.seedOverSample("{'companies': {'c_riverside': {'settings': {'capInfos': {'SEE_RESPONSES': {'allowMode': 'SHOULD'}}}}},"
                + " 'standin': {'api': {'api': {'v1': {'responses': {'JOB': {'totalCount': 1, 'list': [{"
                + "'userData': {'name': 'Robin Lee'}, 'response': {'id': 'r_j1', 'state': 'ACTIVE', 'note': 'I coached U12.',"
                + " 'creator': {'id': 'u_robin', 'name': 'Robin Lee'}, 'bountyInfo': {'id': 'b_job', 'type': 'JOB', 'title': 'Assistant coach'}}}]}}}}}}}");
    }

    @AfterClass
    public static void clear() {
        UiSteps.clear();
    }

    @Test
    public void applicantsFromTheDrawer() throws Exception {
        final Activity main = UiSteps.launch();
        UiSteps.openDrawer(main);
        tap(withText(root(main), main.getString(R.string.drawer_item_applicants)));
        final Activity applicants = next(main);
        assertTrue(String.valueOf(applicants), applicants instanceof ApplicantsActivity);
        assertNotNull(withText(root(applicants), "Robin Lee"));
        assertNotNull(withText(root(applicants), "Assistant coach"));
    }
}
