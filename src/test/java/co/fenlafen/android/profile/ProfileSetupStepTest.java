package co.fenlafen.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import co.fenlafen.android.JobTestSupport;
import co.fenlafen.android.R;

import com.google.firebase.database.DataSnapshot;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J45: the education step of the work profile, opened as its state view opens it, can't be saved
 * with "yes" while the school's fields are empty; "no" saves the step to the user's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSetupStepTest {

    @BeforeClass
    public static void seed() throws Exception {
        JobTestSupport.seed("");
    }

    @AfterClass
    public static void clear() {
        JobTestSupport.clear();
    }

    @Test
    public void educationStepNeedsItsFieldsAndSavesTheAnswer() throws Exception {
        final Activity setup = JobTestSupport.start(ProfileSetupActivity.newIntent(RuntimeEnvironment.getApplication(),
                ProfileSetupActivity.Category.EDUCATION_EXPERIENCE.ordinal(), true, null));
        final View screen = setup.getWindow().getDecorView();
        final String save = JobTestSupport.string(R.string.lbl_save_and_continue);
        JobTestSupport.tap(screen, "Yes");
        assertFalse(setup.findViewById(R.id.profile_action_btn).isEnabled());
        JobTestSupport.tap(screen, save);
        assertTrue(JobTestSupport.requests("user_profile_update").isEmpty());

        JobTestSupport.tap(screen, "No");
        JobTestSupport.tap(screen, save);
        final List<DataSnapshot> sent = JobTestSupport.requests("user_profile_update");
        assertEquals(1, sent.size());
        assertEquals(false, sent.get(0).child("educationExperience/didAttendSchool").getValue());
    }
}
