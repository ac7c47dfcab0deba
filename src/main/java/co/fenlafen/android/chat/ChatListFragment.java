/*
 * Shows a list of chats on a home tab, fed by a Firebase database query that is ordered by
 * priority. The base fragment asks createAdapter for the adapter. When the adapter reports that
 * loading is complete, the progress indicator is hidden and updateEmptyState chooses between the
 * list, the empty-state layout and a hint view that appears only for one or two rows. onCreateView
 * pads the root view and onViewCreated adds swipe-to-dismiss. populateEmptyListLayout picks the
 * empty-state title by whether the user has a company.
 */
package co.fenlafen.android.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.home.BaseHomeFragment;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.Query;

public class ChatListFragment extends BaseHomeFragment<UserChatRecyclerAdapter> {

    /**
     * Hint view looked up in onCreateView; it stays null if the layout lacks it, which
     * updateEmptyState checks.
     */
    private View mFewRowsIndicator;

    public static ChatListFragment newInstance() {
        return new ChatListFragment();
    }

    /**
     * Example: count 0 hides the list and shows the empty home; count 2 shows the list and the
     * hint; count 5 shows only the list.
     */
    private void updateEmptyState(int count) {
        mRecyclerView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        showEmptyHome(count == 0);
        if (mFewRowsIndicator != null) {
            mFewRowsIndicator.setVisibility(count == 1 || count == 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected UserChatRecyclerAdapter createAdapter() {
        Query ref = Services.get().getChatService().getMyUserChatsRef().orderByPriority();
        final UserChatRecyclerAdapter adapter =
                new UserChatRecyclerAdapter(ref, getActivity());
        // Reads the item count when loading finishes, so the empty state matches the rows that
        // were loaded.
        adapter.setCompletionListener(this, e -> {
            showProgress(false);
            updateEmptyState(adapter.getItemCount());
        });
        return adapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            mFewRowsIndicator = rootView.findViewById(R.id.few_rows_indicator);
            int hPadding = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            int vPadding = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);
            // The bottom padding is zero, so only the top and sides get page margins.
            rootView.setPadding(hPadding, vPadding, hPadding, 0);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // attach listener for swipe-to-dismiss chat functionality
        ViewUtils.attachSwipeToDismiss(mRecyclerView, (BaseRecyclerAdapter) getAdapter());
    }

    @Override
    protected void populateEmptyListLayout() {
        final boolean hasCompany = Services.get().getUserService().getMyCompany() != null;
        mEmptyLayout.populateEmptyListLayout(
                R.drawable.es_chat_grey,
                hasCompany ? R.string.empty_state_chats_company_title
                           : R.string.empty_state_chats_title,
                R.string.empty_state_chats_subtitle,
                true);
    }
}
