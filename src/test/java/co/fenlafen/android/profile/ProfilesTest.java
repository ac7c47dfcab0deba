package co.fenlafen.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.JobTestSupport;
import co.fenlafen.android.R;
import co.fenlafen.android.groups.ReviewsListFragment;
import co.fenlafen.android.model.User;
import co.fenlafen.android.routing.GroupProfileRoute;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J44: a friend's profile from /profiles/{id}, followed and then reported from its menu; a group's
 * profile shows the comments on it as reviews.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @BeforeClass
    public static void seed() throws Exception {
        JobTestSupport.seed("'userProfiles': {'u2': {'user': {'id': 'u2', 'name': 'Jamie Lee'}, 'description': 'Striker'},"
                + " 'g1': {'user': {'id': 'g1', 'name': 'Under-18s', 'kind': 'GROUP'}, 'description': 'Youth team'}},"
                + " 'userComments': {'users': {'g1': {'k1': {'id': 'k1', 'text': 'Great coaching', 'sentAt': 1734000000000,"
                + " 'author': {'id': 'u2', 'name': 'Jamie Lee'}}}}}", "CAN_FOLLOW", "PROFILE_RATINGS");
    }

    @AfterClass
    public static void clear() {
        JobTestSupport.clear();
    }

    @Test
    public void aFriendIsFollowedAndReported() throws Exception {
        final Activity profile = JobTestSupport.start(JobTestSupport.link("/profiles/u2"));
        JobTestSupport.tap(profile.getWindow().getDecorView(), JobTestSupport.string(R.string.lbl_follow));
        final List<DataSnapshot> follows = JobTestSupport.requests("user_follow");
        assertEquals(1, follows.size());
        assertEquals("u2", follows.get(0).child("userId").getValue());
        assertEquals(true, follows.get(0).child("follow").getValue());

        shadowOf(profile).clickMenuItem(R.id.action_report_user);
        JobTestSupport.type(JobTestSupport.dialog(), "Fake account");
        JobTestSupport.tap(JobTestSupport.dialog(), JobTestSupport.string(android.R.string.ok));
        final List<DataSnapshot> reports = JobTestSupport.requests("user_report");
        assertEquals(1, reports.size());
        assertEquals("u2", reports.get(0).child("reportedUserId").getValue());
        assertEquals("Fake account", reports.get(0).child("reason").getValue());
    }

    @Test
    public void aGroupProfileShowsItsReviews() throws Exception {
        final User group = new User();
        group.setId("g1");
        group.setName("Under-18s");
        group.setKind("GROUP");
        final FragmentActivity profile = (FragmentActivity) JobTestSupport.start(GroupProfileActivity.newIntent(
                RuntimeEnvironment.getApplication(), group, GroupProfileRoute.Part.GROUP));
        // Posts, badges, then the tab of the comments on the profile.
        ((TabLayout) profile.findViewById(R.id.user_profile_tab_layout)).getTabAt(2).select();
        JobTestSupport.idle(1000);
        final List<String> reviews = new ArrayList<>();
        for (Fragment tab : profile.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ReviewsListFragment) {
                reviews.addAll(JobTestSupport.allTexts(tab.requireView()));
            }
        }
        final String byJamie = JobTestSupport.string(R.string.review_details_frm, "Jamie Lee", "");
        assertTrue(reviews.toString(), reviews.stream().anyMatch(text -> text.startsWith(byJamie)));
    }
}
