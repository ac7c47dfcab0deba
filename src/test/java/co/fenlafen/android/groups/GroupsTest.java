/*
 * Covers group work for a member seeded with the CREATE_GROUP, EDIT_GROUPS and ADMIN_TEAM rights.
 * One test creates a group from the list screen and checks the group_add and member_add requests.
 * One edits an existing group from its profile and checks that group_update keeps the profile's
 * join policy. One opens the group's team screen and checks that invite_send carries the group id
 * and the typed email. The seed holds one group and one member in company c1, plus a profile for
 * that group whose join policy differs from its list entry.
 */
package co.fenlafen.android.groups;

import static co.fenlafen.android.JobTestSupport.at;
import static co.fenlafen.android.JobTestSupport.dialog;
import static co.fenlafen.android.JobTestSupport.link;
import static co.fenlafen.android.JobTestSupport.member;
import static co.fenlafen.android.JobTestSupport.next;
import static co.fenlafen.android.JobTestSupport.requests;
import static co.fenlafen.android.JobTestSupport.seeded;
import static co.fenlafen.android.JobTestSupport.settle;
import static co.fenlafen.android.JobTestSupport.start;
import static co.fenlafen.android.JobTestSupport.string;
import static co.fenlafen.android.JobTestSupport.tap;
import static co.fenlafen.android.JobTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import co.fenlafen.android.R;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J46: from the groups list (/team/groups) a group is created with a join policy and members, and
 * a group is edited from its profile; from the team screen an invite is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * The list entry says OPEN while the profile says NEEDS_APPROVAL, so the edit test can tell
     * which of the two the edit screen reads.
     */
    @ClassRule
    public static final TestRule DB = seeded(member("CREATE_GROUP", "EDIT_GROUPS", "ADMIN_TEAM"), "{'groupMembers': {'c1': {"
            + "'g1': {'user': {'id': 'g1', 'name': 'Under-18s', 'kind': 'GROUP'}, 'group': true, 'state': 'ACTIVE', 'joiningStrategy': 'OPEN'},"
            + " 'u2': {'user': {'id': 'u2', 'name': 'Jamie Lee'}, 'state': 'ACTIVE'}}},"
            + " 'userProfiles': {'g1': {'user': {'id': 'g1', 'name': 'Under-18s', 'kind': 'GROUP'},"
            + " 'description': 'Youth team', 'joiningStrategy': 'NEEDS_APPROVAL'}}}");

    @Test
    public void aGroupIsCreatedFromTheList() throws Exception {
        final Activity list = start(link("/team/groups"));
        list.findViewById(R.id.groups_create_btn).performClick();
        // next returns the activity the click started; its fields are then filled with setText
        // rather than typed.
        final Activity create = next(list);
        ((EditText) create.findViewById(R.id.group_name_et)).setText("Goalkeepers");
        ((EditText) create.findViewById(R.id.group_description_et)).setText("Keeper training");
        ((Spinner) create.findViewById(R.id.groupJoinSpinner)).setSelection(3);
        // Create is tapped twice with the member tapped in between; the expected result is
        // group_add with the form values followed by one member_add for that member.
        tap(create, string(R.string.lbl_create));
        tap(create, "Jamie Lee");
        tap(create, string(R.string.lbl_create));

        final List<JSONObject> groups = requests("group_add");
        assertEquals(1, groups.size());
        assertEquals("c1", groups.get(0).get("ownerId"));
        assertEquals("Goalkeepers", groups.get(0).get("name"));
        // Spinner position 3 is expected to go out as OPEN.
        assertEquals("OPEN", groups.get(0).get("joiningStrategy"));
        final List<JSONObject> members = requests("member_add");
        assertEquals(1, members.size());
        assertEquals("u2", members.get(0).get("memberId"));
    }

    @Test
    public void aGroupIsEditedFromItsProfile() throws Exception {
        final Activity list = start(link("/team/groups"));
        tap(list, "Under-18s");
        final Activity profile = next(list);
        // Opens the edit screen through the profile's menu item whose id is 1.
        shadowOf(profile).clickMenuItem(1);
        final Activity edit = next(profile);
        // The join policy shown is the group's own.
        tap(edit, string(R.string.lbl_save));

        final List<JSONObject> updates = requests("group_update");
        assertEquals(1, updates.size());
        assertEquals("g1", updates.get(0).get("groupId"));
        // NEEDS_APPROVAL comes from the profile, not from the list's OPEN, which matches the
        // comment inside the test.
        assertEquals("NEEDS_APPROVAL", updates.get(0).get("joiningStrategy"));
    }

    @Test
    public void anInviteIsSentFromTheTeam() throws Exception {
        // The team screen is opened by intent for g1 as a user of kind GROUP, not by an app link.
        final Activity team = start(TeamActivity.newIntent(RuntimeEnvironment.getApplication(), user("g1", "Under-18s", "GROUP")));
        ((TabLayout) team.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 holds the invites; settle lets it build before its add button is looked up.
        settle();
        team.findViewById(R.id.invites_add_btn).performClick();
        settle();
        final View dialog = dialog();
        ((EditText) dialog.findViewById(R.id.nameEdit)).setText("Kim Park");
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText("kim.park@example.com");
        // The OK button is tapped through the team activity while the fields live in the dialog
        // view.
        tap(team, string(android.R.string.ok));

        final List<JSONObject> invites = requests("invite_send");
        assertEquals(1, invites.size());
        assertEquals("g1", invites.get(0).get("groupId"));
        // The email sits nested under userInvite and is read with a slash path through at.
        assertEquals("kim.park@example.com", at(invites.get(0), "userInvite/email"));
    }
}
