/*
 * Opens two profiles against a seeded member with the CAN_FOLLOW and PROFILE_RATINGS arguments and
 * checks what reaches the backend or the screen. The friend's profile, opened by app link, must
 * record a user_follow request with follow set to true, then, through its report menu item and
 * dialog, a user_report request carrying the typed reason. The group profile is opened by intent
 * with the GROUP part and its comments tab is selected. The texts of each reviews fragment are
 * then gathered and searched for the seeded comment's author line.
 */
package co.fenlafen.android.profile;

import static co.fenlafen.android.JobTestSupport.allTexts;
import static co.fenlafen.android.JobTestSupport.dialog;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.member;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.string;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.type;
import static co.fenlafen.android.JobTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.fenlafen.android.R;
import co.fenlafen.android.groups.ReviewsListFragment;
import co.fenlafen.android.routing.GroupProfileRoute;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J44: a friend's profile from /profiles/{id}, followed and then reported from its menu; a group's
 * profile shows the comments on it as reviews.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Seeds a person's profile, a group's profile marked with kind GROUP, and one comment on the
     * group whose author is that person.
     */
    @ClassRule
    public static final TestRule DB = seeded(member("CAN_FOLLOW", "PROFILE_RATINGS"),
            "{'userProfiles': {'u2': {'user': {'id': 'u2', 'name': 'Jamie Lee'}, 'description': 'Striker'},"
            + " 'g1': {'user': {'id': 'g1', 'name': 'Under-18s', 'kind': 'GROUP'}, 'description': 'Youth team'}},"
            + " 'userComments': {'users': {'g1': {'k1': {'id': 'k1', 'text': 'Great coaching', 'sentAt': 1734000000000,"
            + " 'author': {'id': 'u2', 'name': 'Jamie Lee'}}}}}}");

    @Test
    public void aFriendIsFollowedAndReported() throws Exception {
        // Follow is tapped by its label; exactly one request must result, naming the profile's id.
        final Activity profile = start(link("/profiles/u2"));
        tap(profile, string(R.string.lbl_follow));
        final List<JSONObject> follows = requests("user_follow");
        assertEquals(1, follows.size());
        assertEquals("u2", follows.get(0).get("userId"));
        assertEquals(true, follows.get(0).get("follow"));

        // The report item is clicked through the shadow's menu; the reason is typed into the
        // dialog and confirmed with OK.
        shadowOf(profile).clickMenuItem(R.id.action_report_user);
        type(dialog(), "Fake account");
        tap(profile, string(android.R.string.ok));
        final List<JSONObject> reports = requests("user_report");
        assertEquals(1, reports.size());
        assertEquals("u2", reports.get(0).get("reportedUserId"));
        assertEquals("Fake account", reports.get(0).get("reason"));
    }

    @Test
    public void aGroupProfileShowsItsReviews() throws Exception {
        final FragmentActivity profile = start(GroupProfileActivity.newIntent(
                RuntimeEnvironment.getApplication(), user("g1", "Under-18s", "GROUP"), GroupProfileRoute.Part.GROUP));
        // Posts, badges, then the tab of the comments on the profile.
        ((TabLayout) profile.findViewById(R.id.user_profile_tab_layout)).getTabAt(2).select();
        // settle runs the pending work so the reviews fragment has loaded its list before the
        // fragments are read.
        settle();
        final List<String> reviews = new ArrayList<>();
        // Every ReviewsListFragment among the activity's fragments is searched, so the check needs
        // no fragment tag.
        for (Fragment tab : profile.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ReviewsListFragment) {
                reviews.addAll(allTexts(tab.requireView()));
            }
        }
        // The format is filled with an empty second argument, which leaves only the prefix that
        // the author's line begins with; matching by prefix leaves whatever follows it free.
        final String byJamie = string(R.string.review_details_frm, "Jamie Lee", "");
        assertTrue(reviews.toString(), reviews.stream().anyMatch(text -> text.startsWith(byJamie)));
    }
}
