/*
 * Lists a group's invitations from the user service's query, ordered by creation time, and lets
 * managers send new invites and resend or cancel sent ones. newInstance packs the group, the
 * joining strategy and two flags into the arguments, and onCreate unpacks them. onViewCreated then
 * wires the invite button, the adapter and the list. The adapter's completion callback hides the
 * progress bar and shows or hides the empty layout, and the menu of each manageable row sends its
 * choice to the user service.
 */
package co.fenlafen.android.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserInvite;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.Query;

/**
 * The invitations sent for a group, newest last. Users who manage the group can send new invites
 * and resend or cancel the ones sent.
 */
public class InvitesFragment extends Fragment {

    /**
     * The group whose invites are listed, also passed to the add-member dialog and to every resend
     * and cancel.
     */
    private User mGroup;
    private Group.JoiningStrategy mJoiningStrategy;
    private boolean mIsMember;
    private boolean mAllowsManagement;
    private EmptyLayout mEmptyLayout;

    /**
     * The flag slots match those read in onCreate: 0 membership, 1 management.
     */
    @NonNull
    public static InvitesFragment newInstance(@NonNull User group, @Nullable Group.JoiningStrategy joiningStrategy,
                                              boolean isMember, boolean allowsManagement) {
        InvitesFragment fragment = new InvitesFragment();
        Bundle args = new Bundle();
        BundleUtil.addUserToBundle(args, group);
        // A null strategy is stored as UNKNOWN's ordinal, so the index that onCreate looks up in
        // values() stays in range.
        BundleUtil.putExtraInt(args, joiningStrategy == null
                ? Group.JoiningStrategy.UNKNOWN.ordinal() : joiningStrategy.ordinal());
        BundleUtil.putExtraBoolean(args, 0, isMember);
        BundleUtil.putExtraBoolean(args, 1, allowsManagement);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mGroup = BundleUtil.getUserFromBundle(args);
        // Reverses newInstance: the stored int is the constant's ordinal, turned back into the
        // constant through values().
        mJoiningStrategy = Group.JoiningStrategy.values()[BundleUtil.getExtraInt(args)];
        mIsMember = BundleUtil.getExtraBoolean(args, 0);
        mAllowsManagement = BundleUtil.getExtraBoolean(args, 1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invites, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressBar progressBar = view.findViewById(R.id.invites_progress);
        mEmptyLayout = view.findViewById(R.id.invites_empty_layout);

        View inviteBtn = view.findViewById(R.id.invites_add_btn);
        // Only managers see the button; for everyone else it is GONE, so it takes no space.
        if (mAllowsManagement) {
            inviteBtn.setVisibility(View.VISIBLE);
            inviteBtn.setOnClickListener(v -> AddNewMemberDialogFragment.showAddNewMemberDialog(getActivity(), mGroup));
        } else {
            inviteBtn.setVisibility(View.GONE);
        }

        // The adapter is tied to the view lifecycle owner, which ends in onDestroyView even while
        // the fragment itself lives on.
        InvitesAdapter adapter = new InvitesAdapter(
                Services.get().getUserService().getGroupInvites(mGroup).orderByChild("createdAt"),
                getViewLifecycleOwner());
        // When the adapter reports completion, with or without an error, the spinner goes away and
        // the empty state follows whatever rows the adapter holds.
        adapter.setCompletionListener(this, error -> {
            progressBar.setVisibility(View.GONE);
            refreshEmptyState(adapter.isEmpty());
        });
        RecyclerView recyclerView = view.findViewById(R.id.invites_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called from the completion listener, so mEmptyLayout is set by then; UserUtil picks the
     * message from membership, the joining strategy and the no-invites string.
     */
    private void refreshEmptyState(boolean isEmpty) {
        if (isEmpty) {
            mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), -1,
                    UserUtil.getEmptyContentResId(mIsMember, mJoiningStrategy, R.string.lbl_no_invites), false);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void showInviteMenu(@NonNull UserInvite invite) {
        MoreMenuInvitesDialogFragment.newInstance((option, data) -> {
            switch (option) {
                case RESEND:
                    // The new send time is set on the invite before resendInvite, so the call
                    // carries it; options other than RESEND and CANCEL do nothing.
                    invite.setLastSentAt(System.currentTimeMillis());
                    Services.get().getUserService().resendInvite(mGroup, invite);
                    break;
                case CANCEL:
                    Services.get().getUserService().cancelInvite(mGroup, invite);
                    break;
            }
        }).show(getParentFragmentManager(), "more_menu_invites_dialog_fragment");
    }

    private class InvitesAdapter extends BaseRecyclerAdapter<UserInvite, InviteHolder> {

        InvitesAdapter(Query query, LifecycleOwner lifecycleOwner) {
            super(UserInvite.class, InviteHolder.class, query, lifecycleOwner);
        }

        @NonNull
        @Override
        public InviteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new InviteHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_invite, parent, false));
        }

        @Override
        protected void populateViewHolder(InviteHolder holder, UserInvite invite, int position) {
            holder.contactTv.setText(invite.getContactDetail());
            ViewUtils.populateAge(holder.sentAtTv, invite.getLastSentAt());
            // Only pending invites can still be resent or cancelled.
            boolean canManage = mAllowsManagement && invite.getStatusAsEnum() == UserInvite.InviteStatus.PENDING;
            holder.moreBtn.setVisibility(canManage ? View.VISIBLE : View.GONE);
            // The listener is cleared when the row cannot be managed, because a reused holder
            // would otherwise keep the tap handler of an invite it showed before.
            holder.moreBtn.setOnClickListener(canManage ? v -> showInviteMenu(invite) : null);
        }
    }

    /**
     * Looks up the row's three views once, when the holder is created, rather than on each bind.
     */
    static class InviteHolder extends RecyclerView.ViewHolder {
        final TextView contactTv;
        final TextView sentAtTv;
        final View moreBtn;

        InviteHolder(@NonNull View itemView) {
            super(itemView);
            contactTv = itemView.findViewById(R.id.invite_contact);
            sentAtTv = itemView.findViewById(R.id.invite_sent_at);
            moreBtn = itemView.findViewById(R.id.invite_more_btn);
        }
    }
}
