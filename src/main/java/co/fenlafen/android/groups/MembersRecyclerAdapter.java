/*
 * Backs a RecyclerView of members with a full list and a view of it filtered by a case-insensitive
 * name search. In multi-choice mode it tracks the selection as three lists compared by user id:
 * the initial selection, newly added members and initial members to drop. getAllSelected combines
 * these into the final selection. Otherwise, clicks, action buttons and more-menu taps are
 * forwarded to the listener set by the owner.
 */
package co.fenlafen.android.groups;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class MembersRecyclerAdapter extends RecyclerView.Adapter<MemberHolder> {

    /**
     * Every member last given to updateMembersList. mFilteredList is the subset that is actually
     * bound, so positions index into it.
     */
    private final List<Member> mFullMembersList = new ArrayList<>();
    private final List<Member> mFilteredList = new ArrayList<>();
    /**
     * With the initial selection unchanged, newMembers only ever holds members outside
     * initialSelection, and membersToRemove only members inside it, because of how the click
     * toggle branches.
     */
    private final List<Member> initialSelection = new ArrayList<>();
    private final List<Member> newMembers = new ArrayList<>();
    private final List<Member> membersToRemove = new ArrayList<>();
    private final boolean mIsMultiChoice;
    private final boolean mIsDisplayOnly;
    private final boolean mShowMoreMenu;
    private final boolean mCanShowActionBtns;
    private OnMemberActionListener memberActionListener;
    private String searchFilter = "";

    MembersRecyclerAdapter(boolean isMultiChoice) {
        this(isMultiChoice, false, false, false);
    }

    MembersRecyclerAdapter(boolean isMultiChoice, boolean isDisplayOnly, boolean showMoreMenu, boolean showActionBtns) {
        mIsMultiChoice = isMultiChoice;
        mIsDisplayOnly = isDisplayOnly;
        mShowMoreMenu = showMoreMenu;
        mCanShowActionBtns = showActionBtns;
    }

    /**
     * Membership is by user id, not object identity. StringUtils.equals treats two null ids as
     * equal.
     */
    private boolean contains(List<Member> list, Member member) {
        for (Member listedMember : list) {
            if (StringUtils.equals(member.getUser().getId(), listedMember.getUser().getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first entry with a matching id is removed.
     */
    private void remove(List<Member> list, Member member) {
        for (int i = 0; i < list.size(); i++) {
            if (StringUtils.equals(member.getUser().getId(), list.get(i).getUser().getId())) {
                list.remove(i);
                return;
            }
        }
    }

    /**
     * An empty or null filter shows all members. Otherwise a member is kept when its non-empty
     * name contains the filter, ignoring case, and entries with no member or user are dropped. For
     * example, "an" keeps "Dana" and "ANNA".
     */
    void applySearchFilter(String filter) {
        mFilteredList.clear();
        if (TextUtils.isEmpty(filter)) {
            mFilteredList.addAll(mFullMembersList);
        } else {
            for (Member member : mFullMembersList) {
                if (member != null && member.getUser() != null) {
                    final String memberName = member.getUser().getName();
                    if (!TextUtils.isEmpty(memberName) && StringUtils.containsIgnoreCase(memberName, filter)) {
                        mFilteredList.add(member);
                    }
                }
            }
        }
        // Positions may all shift, so every row is rebound.
        notifyDataSetChanged();
        Timber.d("updateTeamMembers [%d]", mFilteredList.size());
    }

    /**
     * New picks come first, followed by initial members not marked for removal. For example,
     * initial {A, B}, remove {B} and new {C} give [C, A].
     */
    List<Member> getAllSelected() {
        List<Member> allSelected = new ArrayList<>(newMembers);
        for (Member member : initialSelection) {
            if (!contains(membersToRemove, member)) {
                allSelected.add(member);
            }
        }
        Timber.d("Final selection: %s\n", allSelected.size());
        for (Member member : allSelected) {
            Timber.d("--ID %s name %s", member.getUser().getId(), member.getUser().getName());
        }
        return allSelected;
    }

    /**
     * These getters return the live internal lists, so changes made by callers alter the adapter's
     * selection state.
     */
    public List<Member> getInitialSelection() {
        return initialSelection;
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    public List<Member> getMembersToRemove() {
        return membersToRemove;
    }

    public List<Member> getNewMembers() {
        return newMembers;
    }

    @Override
    public void onBindViewHolder(@NonNull final MemberHolder holder, int position) {
        final Member member = mFilteredList.get(position);
        // A new listener is made for each bind and captures this holder, so the toggle can repaint
        // the row it was tapped on.
        holder.setMember(member, new OnMemberActionListener() {
            @Override
            public void onMemberClicked(View view, Member member) {
                if (mIsMultiChoice) {
                    boolean newSelection = contains(newMembers, member);
                    boolean initialSelected = contains(initialSelection, member);
                    // A member counts as selected if it was newly added, or if it was initially
                    // selected and not marked for removal.
                    boolean currentSelected = (newSelection || (initialSelected && !contains(membersToRemove, member)));
                    if (currentSelected) {
                        // Deselecting undoes a new pick, or marks an initial member for removal.
                        // Selecting again cancels that removal or adds a new pick. So clicking
                        // twice always restores the starting state.
                        if (newSelection) {
                            remove(newMembers, member);
                            Timber.d("unselected new -> new selections size: %d", newMembers.size());
                        } else {
                            membersToRemove.add(member);
                            Timber.d("unselected initial -> membersToRemove size: %d", membersToRemove.size());
                        }
                    } else {
                        if (contains(membersToRemove, member)) {
                            remove(membersToRemove, member);
                            Timber.d("reselected initial -> membersToRemove size: %d", membersToRemove.size());
                        } else {
                            newMembers.add(member);
                            Timber.d("selected new -> new selections %d", newMembers.size());
                        }
                    }
                    holder.setSelected(!currentSelected);
                } else {
                    // setMemberActionListener must be called before rows are clicked outside
                    // multi-choice mode.
                    memberActionListener.onMemberClicked(view, member);
                }
            }

            @Override
            public void onActionBtnClicked(MemberAction action, Member member) {
                memberActionListener.onActionBtnClicked(action, member);
            }

            @Override
            public void onMoreMenuClicked(View view, Member member) {
                memberActionListener.onMoreMenuClicked(view, member);
            }
        });
        // Holders are recycled, so the check state is recomputed from the lists on every bind.
        if (mIsMultiChoice) {
            boolean newSelection = contains(newMembers, member);
            boolean initialSelected = contains(initialSelection, member);
            boolean currentSelected = (newSelection || (initialSelected && !contains(membersToRemove, member)));
            holder.setSelected(currentSelected);
        }
    }

    @NonNull
    @Override
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list_item, parent, false);
        return new MemberHolder(view, mIsDisplayOnly, mShowMoreMenu, mCanShowActionBtns);
    }

    /**
     * The list is copied, and null leaves it empty. Rows are rebound to show the check marks.
     */
    void setInitialSelection(List<Member> selection) {
        initialSelection.clear();
        if (selection != null) {
            initialSelection.addAll(selection);
            Timber.d("Initial selection:\n");
            for (Member member : selection) {
                Timber.d("--ID %s name %s", member.getUser().getId(), member.getUser().getName());
            }
        }
        notifyDataSetChanged();
    }

    public void setMemberActionListener(OnMemberActionListener memberActionListener) {
        this.memberActionListener = memberActionListener;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter;
    }

    /**
     * The list is copied, and null clears it. Then the stored searchFilter is applied to rebuild
     * the visible rows.
     */
    void updateMembersList(@Nullable List<Member> members) {
        mFullMembersList.clear();

        if (members != null) {
            mFullMembersList.addAll(members);
        }
        applySearchFilter(searchFilter);
    }

    public interface OnMemberActionListener {
        void onMemberClicked(View view, Member member);
        void onActionBtnClicked(MemberAction action, Member member);
        void onMoreMenuClicked(View view, Member member);
    }

    public enum MemberAction {
        ACCEPT,
        REJECT
    }
}
