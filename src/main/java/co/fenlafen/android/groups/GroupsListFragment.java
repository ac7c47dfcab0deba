/*
 * Lists the groups of the user's company and lets the user open their profiles or create a group.
 * onViewCreated sets up the adapter and reads the owner once. It shows the create button only when
 * there is an owner and the operation is allowed. With no owner it shows the empty state and
 * stops. Otherwise it observes GroupsViewModel's loading flag and group list before calling
 * loadContent. The empty view is decided by both observers: the list observer hides it as soon as
 * any group arrives, and the loading observer shows it only when loading ends with no items.
 * GroupsAdapter keeps its own copy of the list and diffs each new list against it.
 */
package co.fenlafen.android.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.User;
import co.fenlafen.android.profile.GroupProfileActivity;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.UserUtil;
import co.fenlafen.android.viewmodel.GroupsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of the user's company (its owner), as worked out by GroupsViewModel: the company-wide
 * entry first, then the groups by name. A tap opens the profile of the group or, for the
 * company-wide entry, of the company. Users who may create groups get a button for it.
 */
public class GroupsListFragment extends Fragment {

    /**
     * Created in onViewCreated. Both observers and the loading check read its item count.
     */
    private GroupsAdapter mAdapter;
    private ProgressBar mProgressBar;
    private EmptyLayout mEmptyLayout;

    @NonNull
    public static GroupsListFragment newInstance() {
        return new GroupsListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_groups_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = view.findViewById(R.id.groups_progress);
        mEmptyLayout = view.findViewById(R.id.groups_empty_layout);

        mAdapter = new GroupsAdapter();
        RecyclerView recyclerView = view.findViewById(R.id.groups_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        // Read once here. The same value decides the create button, the early return and what
        // loadContent loads.
        final User owner = Services.get().getUserService().getMyOwner();

        View createBtn = view.findViewById(R.id.groups_create_btn);
        // Both an owner and permission are needed; otherwise the button is hidden.
        if (owner != null && OpManager.isAllowed(Op.CREATE_GROUP)) {
            createBtn.setVisibility(View.VISIBLE);
            createBtn.setOnClickListener(v -> CreateGroupActivity.createGroup(getActivity(), owner));
        } else {
            createBtn.setVisibility(View.GONE);
        }

        if (owner == null) {
            // Without a company there are no groups.
            refreshEmptyState(true);
            // Returning here means the view model is never created or asked to load.
            return;
        }

        // Scoped to the fragment, so the same model and its data survive a configuration change.
        GroupsViewModel viewModel = new ViewModelProvider(this).get(GroupsViewModel.class);
        viewModel.getLoading().observe(getViewLifecycleOwner(), loading -> {
            // A null loading value counts as not loading.
            boolean isLoading = Boolean.TRUE.equals(loading);
            mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            if (!isLoading) {
                // For example, loading becomes false while the adapter holds 0 items, so the empty
                // view appears.
                refreshEmptyState(mAdapter.getItemCount() == 0);
            }
        });
        viewModel.getGroupsLiveData().observe(getViewLifecycleOwner(), groups -> {
            mAdapter.updateGroups(groups);
            // An empty list here leaves the empty view as it is. Only the end of loading may show
            // it, so it does not flash while groups still arrive.
            if (mAdapter.getItemCount() > 0) {
                refreshEmptyState(false);
            }
        });
        // Called after both observers are attached.
        viewModel.loadContent(this, owner);
    }

    private void refreshEmptyState(boolean isEmpty) {
        if (isEmpty) {
            mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), -1, R.string.lbl_no_groups, false);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void onGroupClicked(@NonNull Member member) {
        // The profile openers need a BaseActivity. Any other host, or no host, makes the tap do
        // nothing.
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        // The company-wide entry is the member whose user id equals UserUtil.TEAM_COMPANY_ID; it
        // opens the owner's company profile, read again at tap time.
        if (member.getUser() != null && UserUtil.TEAM_COMPANY_ID.equals(member.getUser().getId())) {
            GroupProfileActivity.openCompanyProfile(activity, Services.get().getUserService().getMyOwner());
        } else {
            GroupProfileActivity.openGroupProfile(activity, member.getUser());
        }
    }

    private class GroupsAdapter extends RecyclerView.Adapter<GroupHolder> {

        /**
         * A copy: the view model posts the same list instance again as it grows, so the old
         * content must be kept apart to diff against.
         */
        private List<Member> mGroups = new ArrayList<>();

        void updateGroups(@Nullable List<Member> groups) {
            // A null list clears the adapter.
            List<Member> newGroups = groups == null ? new ArrayList<>() : new ArrayList<>(groups);
            // The diff is computed before mGroups is replaced, because it compares the old list
            // with the new one. Updates are dispatched after the swap, so rebinds read the new
            // list.
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new GroupsDiffCallback(mGroups, newGroups));
            mGroups = newGroups;
            diff.dispatchUpdatesTo(this);
        }

        @NonNull
        @Override
        public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
            Member member = mGroups.get(position);
            // Each bind captures its own member, so a recycled holder's click always opens the
            // group it shows now.
            holder.setGroup(GroupsListFragment.this, member, v -> onGroupClicked(member));
        }

        @Override
        public int getItemCount() {
            return mGroups.size();
        }
    }
}
