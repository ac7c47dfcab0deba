package co.fenlafen.android.groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import co.fenlafen.android.JobTestSupport;
import co.fenlafen.android.R;
import co.fenlafen.android.model.User;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J46: from the groups list (/team/groups) a group is created with a join policy and members, and
 * a group is edited from its profile; from the team screen an invite is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @BeforeClass
    public static void seed() throws Exception {
        JobTestSupport.seed("'groupMembers': {'c1': {"
                + "'g1': {'user': {'id': 'g1', 'name': 'Under-18s', 'kind': 'GROUP'}, 'group': true, 'state': 'ACTIVE', 'joiningStrategy': 'OPEN'},"
                + " 'u2': {'user': {'id': 'u2', 'name': 'Jamie Lee'}, 'state': 'ACTIVE'}}},"
                + " 'userProfiles': {'g1': {'user': {'id': 'g1', 'name': 'Under-18s', 'kind': 'GROUP'},"
                + " 'description': 'Youth team', 'joiningStrategy': 'NEEDS_APPROVAL'}}", "CREATE_GROUP", "EDIT_GROUPS", "ADMIN_TEAM");
    }

    @AfterClass
    public static void clear() {
        JobTestSupport.clear();
    }

    @Test
    public void aGroupIsCreatedFromTheList() throws Exception {
        final Activity list = JobTestSupport.start(JobTestSupport.link("/team/groups"));
        list.findViewById(R.id.groups_create_btn).performClick();
        final Activity create = JobTestSupport.next(list);
        ((EditText) create.findViewById(R.id.group_name_et)).setText("Goalkeepers");
        ((EditText) create.findViewById(R.id.group_description_et)).setText("Keeper training");
        ((Spinner) create.findViewById(R.id.groupJoinSpinner)).setSelection(3);
        JobTestSupport.tap(create.getWindow().getDecorView(), JobTestSupport.string(R.string.lbl_create));
        JobTestSupport.tap(JobTestSupport.dialog(), "Jamie Lee");
        JobTestSupport.tap(JobTestSupport.dialog(), JobTestSupport.string(R.string.lbl_create));

        final List<DataSnapshot> groups = JobTestSupport.requests("group_add");
        assertEquals(1, groups.size());
        assertEquals("c1", groups.get(0).child("ownerId").getValue());
        assertEquals("Goalkeepers", groups.get(0).child("name").getValue());
        assertEquals("OPEN", groups.get(0).child("joiningStrategy").getValue());
        final List<DataSnapshot> members = JobTestSupport.requests("member_add");
        assertEquals(1, members.size());
        assertEquals("u2", members.get(0).child("memberId").getValue());
    }

    @Test
    public void aGroupIsEditedFromItsProfile() throws Exception {
        final Activity list = JobTestSupport.start(JobTestSupport.link("/team/groups"));
        JobTestSupport.tap(list.getWindow().getDecorView(), "Under-18s");
        final Activity profile = JobTestSupport.next(list);
        shadowOf(profile).clickMenuItem(1);
        final Activity edit = JobTestSupport.next(profile);
        // The join policy shown is the group's own.
        JobTestSupport.tap(edit.getWindow().getDecorView(), JobTestSupport.string(R.string.lbl_save));

        final List<DataSnapshot> updates = JobTestSupport.requests("group_update");
        assertEquals(1, updates.size());
        assertEquals("g1", updates.get(0).child("groupId").getValue());
        assertEquals("NEEDS_APPROVAL", updates.get(0).child("joiningStrategy").getValue());
    }

    @Test
    public void anInviteIsSentFromTheTeam() throws Exception {
        final User group = new User();
        group.setId("g1");
        group.setName("Under-18s");
        group.setKind("GROUP");
        final Activity team = JobTestSupport.start(TeamActivity.newIntent(RuntimeEnvironment.getApplication(), group));
        ((TabLayout) team.findViewById(R.id.tabs)).getTabAt(1).select();
        JobTestSupport.idle(1000);
        team.findViewById(R.id.invites_add_btn).performClick();
        JobTestSupport.idle(500);
        final View dialog = JobTestSupport.dialog();
        ((EditText) dialog.findViewById(R.id.nameEdit)).setText("Kim Park");
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText("kim.park@example.com");
        JobTestSupport.tap(dialog, JobTestSupport.string(android.R.string.ok));

        final List<DataSnapshot> invites = JobTestSupport.requests("invite_send");
        assertEquals(1, invites.size());
        assertEquals("g1", invites.get(0).child("groupId").getValue());
        assertEquals("kim.park@example.com", invites.get(0).child("userInvite/email").getValue());
    }
}
