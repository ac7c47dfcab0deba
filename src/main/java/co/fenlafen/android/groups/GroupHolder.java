/*
 * Draws one group row from a Member: name, member count, join-state label and avatar with an
 * overlay. setGroup handles a fixed TEAM_COMPANY row by itself. For every other row it hides the
 * fields, stores the count and avatar, and lets handleJoiningStrategy show the row either normally
 * or as a private row with a blurred avatar. It then reads the group's profile once from Firebase
 * to fill in a missing avatar or member count. avatarUrl, membersCount and avatarHidden are shared
 * between the binding code and that asynchronous callback.
 */
package co.fenlafen.android.groups;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class GroupHolder extends RecyclerView.ViewHolder {
    private final AppCompatImageView groupItemIcon;
    private final TextView groupItemName;
    private final TextView groupItemMembers;
    private final TextView groupItemJoinState;
    private final View groupIconOverlay;
    private String avatarUrl;
    private int membersCount;
    /**
     * Id of the row this holder currently shows; the profile callback compares against it to drop
     * results for recycled holders.
     */
    private String boundGroupId;
    /**
     * Remembers whether the current row is shown as private, so an avatar loaded later keeps the
     * same blur.
     */
    private boolean avatarHidden;

    GroupHolder(View itemView) {
        super(itemView);
        groupItemIcon = itemView.findViewById(R.id.group_item_icon);
        groupItemName = itemView.findViewById(R.id.group_item_name);
        groupItemMembers = itemView.findViewById(R.id.group_item_members);
        groupItemJoinState = itemView.findViewById(R.id.group_item_join_state);
        groupIconOverlay = itemView.findViewById(R.id.group_icon_overlay);
    }

    /**
     * Entry point used from the anonymous Firebase listener; it simply forwards to refreshAvatar.
     */
    static void refreshAvatarOf(GroupHolder holder, boolean hidden) {
        holder.refreshAvatar(hidden);
    }

    /**
     * deferClick true means the row shows normally with the caller's click listener. OPEN, CLOSED
     * and NEEDS_APPROVAL always show normally, INVITE_ONLY only when joined is true, and any other
     * strategy falls to the private row.
     */
    private void handleJoiningStrategy(@NonNull Group.JoiningStrategy joiningPolicy,
                                       @Nullable String name,
                                       Member member, View.OnClickListener onClickListener) {
        boolean deferClick = true;
        switch (joiningPolicy) {
            case OPEN:
                groupItemJoinState.setText(BooleanUtils.isTrue(member.getJoined()) ?
                        R.string.leave_message : R.string.join_message);
                break;
            case CLOSED:
                groupItemJoinState.setText(BooleanUtils.isTrue(member.getJoined()) ?
                        R.string.lbl_subscribed : R.string.lbl_subscribe);
                break;
            case NEEDS_APPROVAL:
                // A three-state check: joined false shows the request as pending, true offers
                // leave, and null (never joined) offers join.
                groupItemJoinState.setText(BooleanUtils.isFalse(member.getJoined()) ?
                        R.string.join_requested : (BooleanUtils.isTrue(member.getJoined()) ?
                        R.string.leave_message : R.string.join_message));
                break;
            case INVITE_ONLY:
                deferClick = BooleanUtils.isTrue(member.getJoined());
                groupItemJoinState.setText(R.string.leave_message);
                break;
            default:
                deferClick = false;
                break;
        }
        ViewUtils.setVisibility(View.VISIBLE, groupItemName);
        // A row that is not shown normally is treated as private, with its name hidden and its
        // avatar blurred.
        avatarHidden = !deferClick;
        if (!deferClick) {
            // Private rows replace the real name and answer taps with a toast instead of the
            // caller's listener.
            groupItemName.setText(R.string.lbl_private_group);
            itemView.setOnClickListener(v -> Salute.info(itemView.getContext(),
                    R.string.msg_private_group, Toast.LENGTH_SHORT).show());
            refreshAvatar(true);
        } else {
            ViewUtils.setVisibility(View.VISIBLE, groupItemJoinState);
            // Visibility is decided here from the count known at bind time.
            groupItemMembers.setVisibility(membersCount > 0 ? View.VISIBLE : View.GONE);
            groupItemName.setText(name);
            groupIconOverlay.setBackgroundResource(R.color.color_black_50op);
            itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * An empty URL falls back to the default drawable. The blur overlay is set only when blur is
     * true, since normal rows get their dark overlay in handleJoiningStrategy.
     */
    private void refreshAvatar(boolean blur) {
        if (StringUtils.isNotEmpty(avatarUrl)) {
            ViewUtils.loadImage(groupItemIcon, avatarUrl, R.drawable.loadimg_placeholder, null,
                    false, true, blur);
        } else {
            groupItemIcon.setImageResource(R.drawable.bg_profile_icon);
        }
        if (blur) {
            groupIconOverlay.setBackgroundResource(R.color.color_blur_overlay);
        }
    }

    void setGroup(Fragment fragment, Member member, View.OnClickListener onClickListener) {
        User group = User.ensureUser(member.getUser());
        boundGroupId = group.getId();
        // This fixed id gets a static row with the drawer header image. It skips the join logic
        // and the profile read by returning early.
        if ("TEAM_COMPANY".equals(group.getId())) {
            ViewUtils.populateOrHide(groupItemName, group.getName());
            ViewUtils.setVisibility(View.GONE, groupItemMembers, groupItemJoinState);
            groupItemIcon.setImageResource(IconsUtils.getDefaultDrawerHeaderBkgnd(fragment.getContext()));
            groupIconOverlay.setBackgroundResource(R.color.color_black_50op);
            itemView.setOnClickListener(onClickListener);
            return;
        }
        // Starts hidden; handleJoiningStrategy then shows the parts that apply to this row.
        ViewUtils.setVisibility(View.GONE, groupItemName, groupItemMembers, groupItemJoinState);
        // A null member count counts as zero, which hides the count and lets the profile read fill
        // it in.
        membersCount = member.getMemberCount() == null ? 0 : member.getMemberCount();
        groupItemMembers.setText(itemView.getContext().getString(R.string.lbl_frm_members, membersCount));

        // Reassigned on every bind, so a recycled holder never keeps the previous row's avatar
        // URL.
        avatarUrl = group.getAvatar();
        refreshAvatar(false);
        handleJoiningStrategy(member.getJoiningStrategyAsEnum(), group.getName(), member, onClickListener);

        // One-shot read; holders are recycled, so results arriving after this holder is bound to
        // another row are ignored.
        Services.get().getUserService().getUserProfileRef(
                group.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserProfile userProfile = snapshot.getValue(UserProfile.class);
                // Drops a missing profile, and drops results that arrive after this holder has
                // been bound to another group.
                if (userProfile == null || !StringUtils.equals(group.getId(), boundGroupId)) {
                    return;
                }
                // Used only when the group has no avatar: the first inline image attachment
                // becomes the avatar, with the stored blur state reused.
                if (StringUtils.isEmpty(avatarUrl)) {
                    Attachments attachments = userProfile.getAttachments();
                    if (attachments != null) {
                        List<Attachments.Attachment> attachmentList = attachments
                                .getAttachments(Attachments.Attachment.DisplayStyle.INLINE,
                                        Attachments.Attachment.AttachmentType.IMAGE);
                        if (!attachmentList.isEmpty()) {
                            Attachments.Attachment firstAttachment = attachmentList.get(0);
                            if (firstAttachment != null) {
                                avatarUrl = firstAttachment.getUrl();
                                refreshAvatarOf(GroupHolder.this, avatarHidden);
                            }
                        }
                    }
                }
                // Used only when the bind-time count was zero; it takes the member total from the
                // profile stats, or zero when there are no stats.
                if (membersCount <= 0) {
                    membersCount = userProfile.getStats() == null ? 0 : userProfile.getStats().getMembers();
                    groupItemMembers.setText(itemView.getContext().getString(R.string.lbl_frm_members, membersCount));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read is only logged, and the row keeps what was set at bind time.
                Timber.e("onCancelled DatabaseError=%s", error);
            }
        });
    }
}
