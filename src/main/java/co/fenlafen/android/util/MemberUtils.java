/*
 * Gathers group and member helpers: a confirm dialog that deletes the group, role editors that
 * write changes back through the group service, and readers that turn a Firebase snapshot of
 * members into filtered Member or User lists. getMembersList keeps a child only if it decodes to a
 * Member with a user id, matches one of the requested states, is not the current user when
 * excludeMe is set, and passes the OpManager role check on its visibility roles.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MemberUtils {

    public static void deleteGroup(Context context, User myOwner, @Nullable DialogInterface.OnDismissListener dismissListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(context.getString(R.string.delete_group_alert, MemberUtils.getTeamCompanyName(context)))
                .positiveText(R.string.option_delete)
                .onPositive((dialog, which) -> {
                    // Deletion runs only on the positive button; the confirmation toast is shown
                    // right after the delete call returns, without waiting for a result.
                    Services.get().getGroupService().deleteGroup(myOwner);
                    Salute.info(context, R.string.msg_group_delete_confirmation)
                            .show();
                })
                .negativeText(R.string.lbl_keep_group);
        // Optional; without it the dialog is shown with no dismiss callback.
        if (dismissListener != null) {
            builder.dismissListener(dismissListener);
        }
        builder.show();
    }

    public static void editGroupRoles(Context context, User groupId, boolean visibility) {
        // The group is loaded asynchronously; visibility chooses whether its visibility roles or
        // its inherit roles are edited, and the same flag tells updateGroupRoles which set to
        // overwrite.
        Services.get().getGroupService().getGroup(groupId, groupResult -> {
            if (groupResult.hasData()) {
                Group group = groupResult.getData();
                RoleUtils.editRoles(context, visibility ? group.getVisibilityRoles() : group.getInheritRoles(), roleMap -> {
                    Services.get().getGroupService().updateGroupRoles(groupId, visibility, roleMap);
                });
            } else {
                Salute.warn(context, context.getString(R.string.no_group_data), Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    public static void editRoles(Context context, Member member) {
        RoleUtils.editRoles(context, member.getRoles(), roleMap -> Services.get().getGroupService().updateRoles(member.getUser(), roleMap));
    }

    @NonNull
    public static List<Member> getMembersList(@Nullable DataSnapshot memberData, boolean alsoPending) {
        if (alsoPending) {
            // Both branches pass excludeMe as false, so the current user is kept.
            return getMembersList(memberData, false, Member.MemberState.ACTIVE, Member.MemberState.PENDING);
        }
        return getMembersList(memberData, false, Member.MemberState.ACTIVE);
    }

    @NonNull
    public static List<Member> getMembersList(@Nullable DataSnapshot memberData, boolean excludeMe, Member.MemberState... states) {
        List<Member> members = new ArrayList<>();
        if (memberData != null && memberData.exists()) {
            for (DataSnapshot data : memberData.getChildren()) {
                Member member = DataUtils.getValue(data, Member.class);
                // Example: with excludeMe true, a valid ACTIVE member who is the current user is
                // dropped before the role check runs.
                if (isValid(member, states) && (!excludeMe || !Services.get().getUserService().isMe(member.getUser()))) {
                    if (OpManager.isAllowedByRole(member.getVisibilityRolesList(), true)) {
                        members.add(member);
                    }
                }
            }
        }
        return members;
    }

    public static String getTeamCompanyName(Context context) {
        User myOwner = Services.get().getUserService().getMyOwner();
        String teamCompanyName = myOwner != null ? myOwner.getName() : null;

        // Falls back to the anonymous-team label when there is no owner or the owner's name is
        // null or empty.
        if (TextUtils.isEmpty(teamCompanyName)) {
            teamCompanyName = context.getString(R.string.drawer_item_team_anonymous);
        }

        return teamCompanyName;
    }

    private static boolean isValid(@Nullable Member member, Member.MemberState... desiredStates) {
        if (member == null) {
            return false;
        }

        if ((member.getUser() == null) || TextUtils.isEmpty(member.getUser().getId())) {
            Timber.e("Invalid member detected: %s", member);
            return false;
        }

        // Calling the varargs overload with no states accepts any state, leaving only the user id
        // and role checks.
        if (desiredStates == null || desiredStates.length == 0) {
            return true;
        }

        Member.MemberState memberState = member.getStateAsEnum();
        for (Member.MemberState s : desiredStates) {
            if (memberState == s) {
                return true;
            }
        }

        Timber.i("Invalid member state detected: %s (valid states: %s)", memberState, TextUtils.join(",", desiredStates));
        return false;
    }

    @NonNull
    public static List<User> members2users(List<Member> members) {
        // Members without a user are skipped, so the result can be shorter than the input; order
        // is kept.
        List<User> me = new ArrayList<User>();
        for (Member member : members) {
            if (member.getUser() != null) {
                me.add(member.getUser());
            }
        }
        return me;
    }
}
