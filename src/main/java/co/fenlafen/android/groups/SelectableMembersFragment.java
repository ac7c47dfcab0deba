/*
 * Shows a dialog of team members in one of two modes. When the host context implements
 * GenericItemSelectionListener, clicking a member sends that member's user to the host and closes
 * the dialog. Otherwise a multi-select list is shown, and the select button reports which users
 * were removed and added through SelectActionListener. Candidates come from a live query on the
 * team's employees. When a group is given, its current active members are loaded as the initial
 * selection so the adapter can compute the difference. editGroupMembers wires this to the group
 * service and a summary toast, and both database listeners are removed in onDestroy.
 */
package co.fenlafen.android.groups;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.GenericItemSelectionListener;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.MemberUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * <p>
 * Dialog displaying group members to select them.
 * </p>
 */
public class SelectableMembersFragment extends BaseDialogFragment {

    /**
     * Both lists are users rather than members; removed users come first, added users second.
     */
    public interface SelectActionListener {
        void onMembersSelected(@NonNull List<User> removedMembers, @NonNull List<User> addedMembers);
    }

    /**
     * Allows a user to de/select other members and invokes a callback with the results.
     */
    public static void editGroupMembers(@Nullable FragmentActivity activity, User group) {
        // Without an activity there is no fragment manager, so the method returns without showing
        // anything.
        if (activity == null) {
            return;
        }

        SelectableMembersFragment frag = newInstance(group, (removedMembers, addedMembers) -> {
            // An unchanged selection skips both the service update and the toast.
            if (removedMembers.isEmpty() && addedMembers.isEmpty()) {
                return;
            }

            Services.get().getGroupService().updateMembers(group, removedMembers, addedMembers);

            String msg;
            int numAdded = addedMembers.size();
            int numRemoved = removedMembers.size();
            // With changes in only one direction, a single member is named and several are
            // counted. For example, 1 added and 0 removed names the added member, while 0 added
            // and 3 removed gives the plural removed message with 3. Changes in both directions,
            // such as 2 added and 1 removed, fall to the generic message in the else branch.
            if (numAdded == 0 || numRemoved == 0) {
                if (numAdded == 1) {
                    msg = activity
                            .getString(R.string.frm_added_to_group, addedMembers.get(0).getName());
                } else if (numRemoved == 1) {
                    msg = activity
                            .getString(R.string.frm_removed_from_group, removedMembers.get(0).getName());
                } else {
                    if (numAdded != 0) {
                        msg = activity.getResources().getQuantityString(R.plurals.members_added_to_group,
                                numAdded, numAdded);
                    } else {
                        msg = activity.getResources().getQuantityString(R.plurals.members_removed_from_group,
                                numRemoved, numRemoved);
                    }
                }
            } else {
                // Returns here so the shared toast below is not shown a second time.
                Salute.info(activity, R.string.group_members_updated, Toast.LENGTH_SHORT).show();
                return;
            }

            Salute.info(activity, msg, Toast.LENGTH_SHORT).show();
        });
        // The simple class name serves as the fragment tag.
        frag.show(activity.getSupportFragmentManager(), SelectableMembersFragment.class.getSimpleName());
    }

    public static SelectableMembersFragment newInstance() {
        // Overloads without a group target a new group, so no current members are loaded.
        return newInstance(null);
    }

    public static SelectableMembersFragment newInstance(SelectActionListener listener) {
        return newInstance(null, listener);
    }

    /**
     * @param group null if this dialog is presented for a new group.
     */
    public static SelectableMembersFragment newInstance(User group,
                                                        SelectActionListener listener) {
        // The group goes into the arguments and the listener onto the instance; onCreateDialog
        // reads the group back.
        SelectableMembersFragment frag = new SelectableMembersFragment();

        Bundle args = new Bundle();
        BundleUtil.addUserToBundle(args, group);
        frag.setArguments(args);

        frag.setListener(listener);

        return frag;
    }

    /**
     * Created in onCreateDialog; both database callbacks and the search listener write into it.
     */
    private MembersRecyclerAdapter mAdapter;

    /**
     * Members of the group we are editing. Will be null if this is a new group.
     */
    private Query mCurrentGroupRef;
    /**
     * Each update of the current group's members resets the initial selection; a cancelled query
     * leaves no preselection.
     */
    private final ValueEventListener mCurrentGroupValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            updateInitialSelection(dataSnapshot);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // Nothing to do.
        }
    };

    /**
     * Members of the same team as the one we are editing.
     */
    private Query mSameTeamGroupRef;

    /**
     * On cancellation it still calls updateTeamMembers with null, so the progress bar is hidden
     * instead of spinning forever.
     */
    private final ValueEventListener mSameTeamGroupValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            updateTeamMembers(dataSnapshot);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            updateTeamMembers(null);
        }
    };

    /**
     * If the initial selection contains any members, updates selection.
     *
     * @param initialMembers group's current members.
     */
    private void updateInitialSelection(@Nullable DataSnapshot initialMembers) {
        // Only members in the ACTIVE state are counted for the initial selection.
        List<Member> members = MemberUtils
                .getMembersList(initialMembers, true, Member.MemberState.ACTIVE);
        // An empty result leaves the adapter's selection untouched instead of clearing it.
        if (members.isEmpty()) {
            Timber.d("updateInitialSelection [no members selected]");
        } else {
            Timber.d("updateInitialSelection [%d]", members.size());
            mAdapter.setInitialSelection(members);
        }
    }

    /**
     * Updates the possible selections.
     */
    private void updateTeamMembers(@Nullable DataSnapshot teamMembersSnapshot) {
        // Runs on both data and error, so the first callback of either kind ends the loading
        // state.
        mProgressBar.setVisibility(View.GONE);
        mAdapter.updateMembersList(
                MemberUtils.getMembersList(teamMembersSnapshot, true, Member.MemberState.ACTIVE));
    }


    /**
     * Kept as a field so settings events can restyle it after the dialog is built.
     */
    private View mTitleSeparator;

    /**
     * Because the subscription is sticky, the latest SettingsChangeEvent is delivered as soon as
     * onCreateDialog subscribes, as well as on later changes, always on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        if (getView() == null) {
            return;
        }

        // The look is reapplied only when the event's reason is company settings or system
        // settings; other reasons are ignored.
        AppUtil.executeIfMemberOf(() -> IconsUtils.applyCustomLookAndFeel(getActivity(),
                mTitleSeparator), event.getReason(), SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                SettingsChangeEvent.Reason.SYSTEM_SETTINGS);
    }

    private SelectActionListener mListener;
    @Nullable
    private GenericItemSelectionListener mSingleChoiceListener;
    private ProgressBar mProgressBar;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that implements the interface switches the dialog into single-choice mode;
        // otherwise the field stays null.
        if (context instanceof GenericItemSelectionListener) {
            mSingleChoiceListener = (GenericItemSelectionListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        ViewUtils.removeTitle(dialog);
        View dialogView = View.inflate(getContext(), R.layout.fragment_members, null);
        mProgressBar = dialogView.findViewById(R.id.members_progress_bar);
        dialog.setContentView(dialogView);

        // Search is provided by the toolbar instead of this field.
        dialogView.findViewById(R.id.members_search_field).setVisibility(View.GONE);
        View titleContainer = dialogView.findViewById(R.id.members_dialog_title);
        titleContainer.setVisibility(View.VISIBLE);
        mTitleSeparator = titleContainer.findViewById(R.id.members_title_separator);
        IconsUtils.applyCustomLookAndFeel(getActivity(), mTitleSeparator);

        Toolbar toolbar = dialogView.findViewById(R.id.toolbar);
        // True whenever the host is not a single-choice listener, which includes editing an
        // existing group, not only creating one.
        final boolean isCreateMode = mSingleChoiceListener == null;

        // Set the title of the toolbar.
        TextView tv = toolbar.findViewById(R.id.toolbar_title);
        tv.setText(isCreateMode ? R.string.lbl_select_group_members : R.string.lbl_on_behalf_of);

        // Search bar
        toolbar.inflateMenu(R.menu.menu_search);

        // Lookup the SearchableInfo from SearchManager
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = toolbar.getMenu().findItem(R.id.search);
        searchMenuItem.setIcon(new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_search)
                .sizePx(getResources().getDimensionPixelSize(R.dimen.menu_icon_size)));

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconified(true);
        final SearchView finalSearchView = searchView;
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens on every keystroke; submitting only clears the search view's
                // focus.
                mAdapter.applySearchFilter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                finalSearchView.clearFocus();

                return true;
            }
        });

        // Select section.
        View selectSection = dialogView.findViewById(R.id.members_select_container);
        selectSection.setVisibility(View.VISIBLE);

        Bundle args = getArguments();

        User group = BundleUtil.getUserFromBundle(args);

        // This listener is registered every time the dialog is built and removed in onDestroy.
        mSameTeamGroupRef = Services.get().getGroupService()
                .getMyEmployeesRef().orderByPriority();
        mSameTeamGroupRef.addValueEventListener(mSameTeamGroupValueListener);

        TextView selectBtn = selectSection.findViewById(R.id.members_select_btn);
        // The select button has three cases: with a group, it keeps its layout text and current
        // members are loaded; when creating with no group, it reads Create; in single-choice mode,
        // it is hidden.
        if (group != null) {
            // Look up the current members of the given group.
            mCurrentGroupRef = Services.get().getGroupService().getGroupMembersRef(group).orderByPriority();
            mCurrentGroupRef.addValueEventListener(mCurrentGroupValueListener);
        } else if (isCreateMode) {
            // Creating a new group and we are not within a group context.
            selectBtn.setText(R.string.lbl_create);
        } else {
            // Single choice: clicking a member selects it, so no select button is needed.
            selectBtn.setVisibility(View.GONE);
        }

        // Firebase delivers events asynchronously on the main thread, so mAdapter is assigned
        // before either listener registered above first fires.
        mAdapter = new MembersRecyclerAdapter(isCreateMode);
        if (!isCreateMode) {
            mAdapter.setMemberActionListener(new MembersRecyclerAdapter.OnMemberActionListener() {
                @Override
                public void onActionBtnClicked(MembersRecyclerAdapter.MemberAction action, Member member) {
                    // not applicable
                }

                @Override
                public void onMemberClicked(View view, Member member) {
                    // Reports the member's User to the host and closes the dialog at once.
                    mSingleChoiceListener.onGenericItemSelected(member.getUser());
                    dismiss();
                }

                @Override
                public void onMoreMenuClicked(View view, Member member) {
                    // not applicable
                }
            });
        }
        RecyclerView recyclerView = dialogView.findViewById(R.id.members_recyclerView);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));

        selectSection.findViewById(R.id.members_cancel_btn).setOnClickListener(v -> dismiss());
        selectBtn.setOnClickListener(v -> {
            // An empty selection shows a prompt and keeps the dialog open, so a group cannot be
            // submitted with every member deselected.
            List<Member> selectedMembers = mAdapter.getAllSelected();
            if (selectedMembers.isEmpty()) {
                Salute.info(getActivity(), isCreateMode ? R.string.lbl_select_group_members
                        : R.string.please_select).show();
            } else {
                // Dismisses before calling back; the results are read from the adapter, not from
                // the dialog's views.
                dismiss();
                if (mListener != null) {
                    // The removed and added lists come from the adapter's comparison of the
                    // current selection with the initial selection.
                    mListener.onMembersSelected(MemberUtils.members2users(mAdapter.getMembersToRemove()),
                            MemberUtils.members2users(mAdapter.getNewMembers()));
                }
            }
        });

        AppUtil.subscribeToEventBus(this);

        return dialog;
    }

    @Override
    public void onDestroy() {
        // The team query is always set up in onCreateDialog, but the group query only when a group
        // was given, hence the null check.
        mSameTeamGroupRef.removeEventListener(mSameTeamGroupValueListener);
        if (mCurrentGroupRef != null) {
            mCurrentGroupRef.removeEventListener(mCurrentGroupValueListener);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizes the dialog to 95% of both dimensions on each resume.
        ViewUtils.setDialogSize(this, .95, .95);
    }

    /**
     * The listener is held in a field, not in the arguments bundle.
     */
    public void setListener(SelectActionListener listener) {
        this.mListener = listener;
    }
}
