/*
 * Shows a group's members in a searchable list fed live from a Firebase database reference, and
 * routes taps to profile screens, accept/reject calls and more-menu dialogs. newInstance packs the
 * group and flags into the arguments, onCreateView reads the membership and admin flags back, and
 * onViewCreated builds the adapter and calls setupContentSource. That method attaches the value
 * listener only when the viewer is a member or the group is open. Each snapshot goes through
 * refreshAdapterContent, which sorts the members, hands them to the adapter, draws the empty state
 * and reports the count to the host activity. onDestroyView detaches the listener so that the next
 * view can attach it again.
 */
package co.fenlafen.android.groups;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.EdgeApplication;
import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.chat.ChatActivity;
import co.fenlafen.android.groups.MembersRecyclerAdapter.MemberAction;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.profile.BaseProfileActivity;
import co.fenlafen.android.profile.GroupProfileActivity;
import co.fenlafen.android.service.GroupService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.MemberUtils;
import co.fenlafen.android.util.UserUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.List;

public class MembersFragment extends Fragment {

    private MembersRecyclerAdapter mAdapter;
    private RecyclerView groupsRecyclerView;
    private EmptyLayout emptyLayout;
    private ProgressBar progressBar;
    public RecyclerFragment.OnRecyclerFragmentActionListener mListener;
    private DatabaseReference mGroupMembersRef;
    private User mGroup;
    private boolean mContentLoaded;
    private boolean isGroupMember;
    private boolean isGroupAdmin;
    private Group.JoiningStrategy mJoiningStrategy;

    private EditText searchField;

    /**
     * Registered on mGroupMembersRef in setupContentSource and removed in onDestroyView. A
     * cancelled read goes through the same refresh path with no snapshot, so the progress bar is
     * still hidden.
     */
    private final ValueEventListener mGroupMembersValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            refreshAdapterContent(snapshot);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            refreshAdapterContent(null);
        }
    };
    /**
     * Only afterTextChanged acts: each edit re-filters the adapter with the whole text of the
     * field. It is added in onViewCreated after mAdapter is assigned, so the adapter exists
     * whenever it fires.
     */
    private final TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //no-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            mAdapter.applySearchFilter(s.toString());
        }
    };

    /**
     * Boolean slot 0 holds the padding flag, slot 1 membership and slot 2 admin status.
     * onCreateView reads slots 1 and 2 back. A null strategy is stored as UNKNOWN's ordinal.
     */
    public static MembersFragment newInstance(@NonNull User group, boolean hasPadding, @Nullable Group.JoiningStrategy joiningStrategy, boolean isMember, boolean isAdmin) {
        MembersFragment fragment = new MembersFragment();

        Bundle args = new Bundle();
        BundleUtil.addUserToBundle(args, group);
        BundleUtil.putExtraBoolean(args, 0, hasPadding);
        BundleUtil.putExtraInt(args, joiningStrategy == null ? Group.JoiningStrategy.UNKNOWN.ordinal() : joiningStrategy.ordinal());
        BundleUtil.putExtraBoolean(args, 1, isMember);
        BundleUtil.putExtraBoolean(args, 2, isAdmin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called for every snapshot, for a cancelled read, and once with no snapshot when loading is
     * not allowed. The admin flag is passed on so the member list can be built for the viewer's
     * role.
     */
    private void refreshAdapterContent(@Nullable DataSnapshot snapshot) {
        List<Member> membersList = MemberUtils.getMembersList(snapshot, isGroupAdmin);

        // Collections.sort is stable, and the comparator returns 0 for two pending members or two
        // non-pending ones, so only pending members move. For example, [A active, B pending, C
        // active, D pending] becomes [B, D, A, C].
        Collections.sort(membersList, (o1, o2) -> {
            boolean o1Pending = o1.getStateAsEnum() == Member.MemberState.PENDING;
            boolean o2Pending = o2.getStateAsEnum() == Member.MemberState.PENDING;
            //Make pending member pinned to the top
            if (o1Pending) {
                return o2Pending ? 0 : -1;
            } else {
                return o2Pending ? 1 : 0;
            }
        });
        mAdapter.updateMembersList(membersList);

        // When the fragment is detached, getContext() is null and the empty-state styling is
        // skipped.
        if (membersList.isEmpty() && getContext() != null) {
            emptyLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
            emptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), -1, UserUtil.getEmptyContentResId(isGroupMember, mJoiningStrategy, R.string.lbl_no_data), false);
        }

        // mListener is set only if the host activity implements the interface; otherwise no count
        // is reported.
        if (mListener != null) {
            mListener.onDataChanged(RecyclerFragment.ContentType.TYPE_MEMBERS, membersList.size());
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * mContentLoaded makes repeat calls do nothing until onDestroyView clears it, so
     * handleJoiningStrategy and onViewCreated cannot attach the listener twice on one view.
     */
    private void setupContentSource() {
        if (mContentLoaded) {
            return;
        }

        //we should load these members only when user has got permission to do so i.e. if user is a member or if this group is open group
        if (isGroupMember || mJoiningStrategy == Group.JoiningStrategy.OPEN) {
            mContentLoaded = true;
            // Without a group id no reference is created here, and control falls through to the
            // empty refresh below unless a reference already exists.
            if (mGroup != null && mGroup.getId() != null) {
                final GroupService groupService = Services.get().getGroupService();
                mGroupMembersRef = groupService.getGroupMembersRef(mGroup);
                mGroupMembersRef.addValueEventListener(mGroupMembersValueListener);
            }

            // Data will arrive through the listener, so the spinner stays visible until the first
            // snapshot. Every other path draws the empty state immediately.
            if (mGroupMembersRef != null) {
                progressBar.setVisibility(View.VISIBLE);
                return;
            }
        }
        refreshAdapterContent(null);
    }

    /**
     * The strategy can arrive after the view exists, for example once the group loads. Before
     * onViewCreated the adapter is null, and onViewCreated keeps the delivered strategy instead of
     * the one in the arguments.
     */
    public void handleJoiningStrategy(@NonNull Group.JoiningStrategy joiningStrategy) {
        mJoiningStrategy = joiningStrategy;
        if (mAdapter != null) {
            setupContentSource();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof RecyclerFragment.OnRecyclerFragmentActionListener) {
            mListener = (RecyclerFragment.OnRecyclerFragmentActionListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //notify the system that this fragment has an options menu
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_members, container, false);
        groupsRecyclerView = view.findViewById(R.id.members_recyclerView);
        progressBar = view.findViewById(R.id.members_progress_bar);
        emptyLayout = view.findViewById(R.id.empty_layout);
        searchField = view.findViewById(R.id.members_search_field);

        // These are read here, before onViewCreated, because isGroupAdmin is needed when the
        // adapter is built.
        isGroupMember = BundleUtil.getExtraBoolean(getArguments(), 1);
        isGroupAdmin = BundleUtil.getExtraBoolean(getArguments(), 2);

        if (BundleUtil.getExtraBoolean(getArguments())) {
            Resources resources = getResources();
            int horizontalMargin = resources.getDimensionPixelSize(R.dimen.page_horizontal_margins);
            int verticalMargin = resources.getDimensionPixelSize(R.dimen.page_vertical_margins);
            // Padding is applied on the top and both sides only. The bottom stays 0.
            view.setPadding(horizontalMargin, verticalMargin, horizontalMargin, 0);
        }

        return view;
    }

    /**
     * The listener is removed along with the view, and mContentLoaded is cleared, so a recreated
     * view on the same instance registers it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGroupMembersRef != null) {
            mGroupMembersRef.removeEventListener(mGroupMembersValueListener);
        }
        mContentLoaded = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGroup = BundleUtil.getUserFromBundle(getArguments());
        // The stored int is always an ordinal written by newInstance, with UNKNOWN for null, so
        // this index stays within range. A strategy delivered through handleJoiningStrategy wins.
        if (mJoiningStrategy == null) {
            mJoiningStrategy = Group.JoiningStrategy.values()[BundleUtil.getExtraInt(getArguments())];
        }
        // The arguments mean: not multi-choice, not display-only, more menu shown, and
        // accept/reject buttons only when the viewer is a group admin.
        mAdapter = new MembersRecyclerAdapter(false, false, true, isGroupAdmin);
        mAdapter.setMemberActionListener(new MembersRecyclerAdapter.OnMemberActionListener() {
            @Override
            public void onMemberClicked(View view, Member member) {
                // The host is expected to be a BaseActivity. A tap that arrives after detach finds
                // no activity and is ignored.
                final BaseActivity activity = (BaseActivity) getActivity();

                if (activity == null) {
                    return;
                }

                if (member.isGroup()) {
                    GroupProfileActivity.openGroupProfile(activity, member.getUser());
                } else {
                    BaseProfileActivity.navigate(activity, view, member.getUser());
                }
            }

            @Override
            public void onActionBtnClicked(MemberAction action, Member member) {
                // MemberAction has only ACCEPT and REJECT, so this switch covers every value.
                switch (action) {
                    case ACCEPT:
                        Services.get().getGroupService().acceptMember(mGroup, member.getUser());
                        break;
                    case REJECT:
                        Services.get().getGroupService().rejectMember(mGroup, member.getUser());
                        break;
                }
            }

            @Override
            public void onMoreMenuClicked(View view, Member member) {
                // A member that is itself a group gets the group dialog. The viewer's own
                // membership in that group is fetched asynchronously first, and the dialog opens
                // from the callback.
                if (member.isGroup()) {
                    final User me = member.getUser();
                    Services.get().getGroupService().getMyGroupMembership(me, result -> {
                        boolean isMember = result.hasData() && result.getData().getStateAsEnum() == Member.MemberState.ACTIVE;
                        // Admin rights count only for an ACTIVE membership. A pending or missing
                        // membership yields false for both flags.
                        boolean isAdmin = isMember && result.getData().isGroupAdmin();
                        MoreMenuGroupDialogFragment.newInstance(mJoiningStrategy, isMember, isAdmin, (action, groupId) -> {
                            switch (action) {
                                case EDIT:
                                    CreateGroupActivity.editGroup(getActivity(), me);
                                    break;
                                case ADD_MEMBER:
                                    SelectableMembersFragment.editGroupMembers(getActivity(), me);
                                    break;
                                case DELETE:
                                    MemberUtils.deleteGroup(getActivity(), me, null);
                                    break;
                            }
                        }).show(getActivity(), MoreMenuGroupDialogFragment.class.getSimpleName());
                    });
                } else {
                    // Person members get the member dialog, which is given this group and the
                    // viewer's admin status.
                    MoreMenuMembersDialogFragment.newInstance(mGroup, isGroupAdmin, member, (action, userId) -> {
                        switch (action) {
                            case MESSAGE:
                                if (getActivity() instanceof BaseActivity) {
                                    ChatActivity.navigateToPrivateChat(((BaseActivity) getActivity()), view, member.getUser(), null);
                                }
                                break;
                            case ROLES:
                                MemberUtils.editRoles(getContext(), member);
                                break;
                            case REMOVE:
                                // Removal from the menu always goes through the permission check.
                                removeMember(member, true);
                                break;
                            case MAKE_GROUP_ADMIN:
                                Services.get().getGroupService().makeMemberAdmin(mGroup, member, true);
                                break;
                            case REMOVE_GROUP_ADMIN:
                                Services.get().getGroupService().makeMemberAdmin(mGroup, member, false);
                                break;
                        }
                    }).show(getActivity(), MoreMenuMembersDialogFragment.class.getSimpleName());
                }
            }
        });

        groupsRecyclerView.setAdapter(mAdapter);
        groupsRecyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));
        searchField.addTextChangedListener(textChangeListener);
        setupContentSource();
    }

    /**
     * With checkPermission set, removing an admin first asks the service for permission. If it is
     * allowed, the method calls itself with false and takes the direct branch. Non-admins, or
     * calls with false, are removed at once. For example, an admin whose permission result has no
     * data triggers a warning with an empty reason.
     */
    public void removeMember(Member member, boolean checkPermission) {
       if (checkPermission && member.isGroupAdmin()) {
           Services.get().getGroupService().getPermissionToDeleteGroupMember(mGroup, member, result -> {
               if (result.hasData() && result.getData().isAllowed()){
                   removeMember(member, false);
               } else {
                   String reason = result.hasData() ? result.getData().getReason() : "";
                   // The application's resources, since the screen may be gone by now.
                   Salute.warn(getContext(),
                           EdgeApplication.getInstance().getString(R.string.cannot_remove_member, reason),
                           Toast.LENGTH_LONG).show();
               }
           });
       } else {
           // The confirmation message uses the member's name and does not wait for the removal
           // result.
           Services.get().getGroupService().removeMember(mGroup, member.getUser());
           Salute.info(getContext(), EdgeApplication.getInstance().getString(R.string.frm_removed_from_group, member.getUser().getName()), Toast.LENGTH_SHORT).show();
       }
    }
}
