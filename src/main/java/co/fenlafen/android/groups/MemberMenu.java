package co.fenlafen.android.groups;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;

import java.util.ArrayList;
import java.util.List;

/**
 * Which more-menu actions a member row offers. Anyone can message another member; a group admin
 * can also edit roles and grant or take admin rights of active members other than themselves,
 * and remove anyone but themselves.
 */
final class MemberMenu {

    /**
     * The actions in menu order.
     */
    final List<MemberAction> mExtraActions = new ArrayList<>();

    private MemberMenu() {
    }

    @NonNull
    static MemberMenu forMember(@Nullable User group, boolean isAdmin, @Nullable Member member) {
        MemberMenu menu = new MemberMenu();
        User user = member != null ? member.getUser() : null;
        if (user == null) {
            return menu;
        }
        boolean isMe = Services.get().getUserService().isMe(user);
        boolean active = member.getStateAsEnum() == Member.MemberState.ACTIVE;

        // A user is never offered a message to themselves.
        if (!isMe) {
            menu.mExtraActions.add(MemberAction.MESSAGE);
        }
        // Roles and admin rights apply only to active members, and admins may edit their own
        // roles. Removal covers members in any state, pending ones included.
        if (isAdmin) {
            if (active) {
                menu.mExtraActions.add(MemberAction.ROLES);
                if (!isMe) {
                    menu.mExtraActions.add(member.isGroupAdmin()
                            ? MemberAction.REMOVE_GROUP_ADMIN : MemberAction.MAKE_GROUP_ADMIN);
                }
            }
            if (!isMe) {
                menu.mExtraActions.add(MemberAction.REMOVE);
            }
        }
        return menu;
    }
}
