/*
 * Binds one member to its row. Three flags given at creation fix the row's mode: display-only,
 * more menu and action buttons. setMember fills in the picture, name and info, sets which controls
 * show, and routes every tap to the given listener with the member. It ends by clearing the
 * selection, so setSelected must be called after it to mark a chosen row.
 */
package co.fenlafen.android.groups;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Row of one group member (R.layout.member_list_item): picture, name and roles (member count for
 * a group), accept and reject buttons for a pending member when allowed, a more-menu button when
 * allowed, and a selection mark for multi-choice lists. A display-only row takes no taps.
 */
class MemberHolder extends RecyclerView.ViewHolder {

    private final ImageView mAvatar;
    private final TextView mName;
    private final TextView mInfo;
    private final View mMoreBtn;
    private final View mActions;
    private final View mAcceptBtn;
    private final View mRejectBtn;
    private final View mSelectedMark;
    /**
     * Fixed for the holder's life; each bind reads them to decide what shows and what takes taps.
     */
    private final boolean mIsDisplayOnly;
    private final boolean mShowMoreMenu;
    private final boolean mCanShowActionBtns;

    MemberHolder(@NonNull View itemView, boolean isDisplayOnly, boolean showMoreMenu, boolean canShowActionBtns) {
        super(itemView);
        mAvatar = itemView.findViewById(R.id.member_avatar);
        mName = itemView.findViewById(R.id.member_name);
        mInfo = itemView.findViewById(R.id.member_info);
        mMoreBtn = itemView.findViewById(R.id.member_more_btn);
        mActions = itemView.findViewById(R.id.member_actions);
        mAcceptBtn = itemView.findViewById(R.id.member_accept_btn);
        mRejectBtn = itemView.findViewById(R.id.member_reject_btn);
        mSelectedMark = itemView.findViewById(R.id.member_selected_mark);
        mIsDisplayOnly = isDisplayOnly;
        mShowMoreMenu = showMoreMenu;
        mCanShowActionBtns = canShowActionBtns;
    }

    void setMember(@NonNull Member member, @NonNull MembersRecyclerAdapter.OnMemberActionListener listener) {
        User user = User.ensureUser(member.getUser());
        // A group without a picture shows its initials, like in the groups list.
        if (member.isGroup() && StringUtils.isEmpty(user.getAvatar())) {
            ViewUtils.loadGroupImage(mAvatar, user.getName());
        } else {
            ViewUtils.loadImage(mAvatar, user.getAvatar(), IconsUtils.getIcUnknownAvatar(user));
        }
        mName.setText(user.getName());

        // A group row shows its member count, with a missing count shown as 0. A person row shows
        // its roles joined with commas, and the result goes to populateOrHide.
        String info = member.isGroup()
                ? itemView.getContext().getString(R.string.lbl_frm_members,
                member.getMemberCount() != null ? member.getMemberCount() : 0)
                : MiscStringUtils.join(member.getMemberRolesList(), ", ");
        ViewUtils.populateOrHide(mInfo, info);

        boolean pending = member.getStateAsEnum() == Member.MemberState.PENDING;
        // Accept and reject show only for a pending member in an interactive row that allows them.
        // The listeners are set on every bind, so a reused row never reports a member it showed
        // before.
        mActions.setVisibility(!mIsDisplayOnly && mCanShowActionBtns && pending ? View.VISIBLE : View.GONE);
        mAcceptBtn.setOnClickListener(v -> listener.onActionBtnClicked(MembersRecyclerAdapter.MemberAction.ACCEPT, member));
        mRejectBtn.setOnClickListener(v -> listener.onActionBtnClicked(MembersRecyclerAdapter.MemberAction.REJECT, member));

        // The more button needs only an interactive row and the menu flag, whatever the member's
        // state.
        mMoreBtn.setVisibility(!mIsDisplayOnly && mShowMoreMenu ? View.VISIBLE : View.GONE);
        mMoreBtn.setOnClickListener(v -> listener.onMoreMenuClicked(v, member));

        if (mIsDisplayOnly) {
            // setOnClickListener marks a view clickable even when it is given null, so the
            // clickable flag is turned off after it.
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        } else {
            itemView.setOnClickListener(v -> listener.onMemberClicked(v, member));
        }
        // A reused row starts unselected; multi-choice lists set the selection after binding.
        setSelected(false);
    }

    void setSelected(boolean selected) {
        // The row's activated state and the mark's visibility are set together, which keeps them
        // in step.
        itemView.setActivated(selected);
        mSelectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
