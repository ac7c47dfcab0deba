/*
 * Holds an in-memory list of cards for a RecyclerView and delegates card views to a
 * CardAdapterHelper. The list is replaced either by a DiffUtil-computed update or, for search
 * results, by a full refresh. With pagination enabled, a blank Card appended at the end stands in
 * for a loading row. The visible flag plus a last-position check map that card to the loading view
 * type, and removeLoadMoreProgress takes it off before new content is applied. Each updateContent
 * overload returns the size of the new list.
 */
package co.fenlafen.android.card;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.ListResult;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.SearchResults;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.CardAdapterHelper;
import co.fenlafen.android.util.CardsDiffCallback;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ProgressHolder;
import co.fenlafen.android.viewmodel.ItemsViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class CardsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the loading row. onCreateViewHolder checks it before asking the helper, so a
     * helper type with the same value would get a progress holder.
     */
    private static final int VIEW_TYPE_LOADING = 101;
    private final List<Card> mCardsList = new ArrayList<>();
    private final CardAdapterHelper mCardAdapterHelper;
    private final boolean mHasPagination;
    /**
     * True while the placeholder card occupies the last slot of mCardsList.
     */
    private boolean mIsLoadMoreProgressVisible = false;


    public CardsListAdapter(@NonNull BaseActivity activity, DisplayContext displayContext) {
        this(activity, displayContext, Lists.DisplayMode.LIST, false);
    }

    public CardsListAdapter(@NonNull BaseActivity activity, DisplayContext displayContext, Lists.DisplayMode displayMode, boolean hasPagination) {
        this.mCardAdapterHelper = new CardAdapterHelper(activity, null, displayContext, displayMode);
        this.mHasPagination = hasPagination;
    }

    @Override
    public int getItemCount() {
        return mCardsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last slot is the loading row, and only while the flag is set.
        if (mHasPagination && mIsLoadMoreProgressVisible && position == mCardsList.size() - 1) {
            return VIEW_TYPE_LOADING;
        }
        Card item = mCardsList.get(position);
        return mCardAdapterHelper.getItemViewType(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row has no card content to bind.
        if (!(holder instanceof ProgressHolder)) {
            Card card = mCardsList.get(position);
            mCardAdapterHelper.populateViewHolder(holder, card);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_LOADING) {
            holder = new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
        } else {
            holder = mCardAdapterHelper.getViewHolder(parent, viewType);
        }
        return holder;
    }


    public void removeLoadMoreProgress() {
        if (!mHasPagination) {
            return;
        }
        Timber.d("PAGINATION removeLoadMoreProgress was loading? %s", mIsLoadMoreProgressVisible);
        if (!mIsLoadMoreProgressVisible) {
            return;
        }
        mIsLoadMoreProgressVisible = false;
        // Removes the last element, which is where showLoadMoreProgress appended the placeholder.
        // Any failure here is logged and swallowed.
        int position = mCardsList.size() - 1;
        try {
            Card item = mCardsList.remove(position);
            if (item != null) {
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
            Timber.e(e, "removeLoadMoreProgress %s", position);
        }
    }

    public void showLoadMoreProgress() {
        if (!mHasPagination) {
            return;
        }
        mIsLoadMoreProgressVisible = true;
        // Appends a blank card as the placeholder. With 10 cards it lands at index 10, the list
        // grows to 11, and the insertion is reported at 10.
        mCardsList.add(new Card());
        int position = mCardsList.size();
        Timber.d("PAGINATION showLoadMoreProgress at %s", position);
        notifyItemInserted(position - 1);
    }


    public int updateContent(BaseService.Result<ListResult> result) {
        List<Card> list = Collections.emptyList();
        // An error, any null layer or an empty list yields an empty list, which clears the
        // adapter.
        if (result != null && !result.isError() && result.getData() != null && result.getData().getList() != null && !result.getData().getList().isEmpty()) {
            list = new ArrayList<>();
            for (Bounty b : result.getData().getList()) {
                Card item = new Card();
                item.setBounty(b);
                list.add(item);
            }
        }
        return updateContent(list);
    }

    public int updateContent(@Nullable ItemsViewModel.ListData listData) {
        return updateContent(listData != null && listData.getItems() != null ? listData.getItems() : Collections.emptyList());
    }

    public int updateContent(@NonNull List<Card> freshList) {
        // Takes off the loading placeholder first, so it is neither diffed nor kept.
        removeLoadMoreProgress();
        int newSize = freshList.size();
        // The diff is computed with move detection against the current contents before they are
        // replaced. It is dispatched after the swap, so the notifications describe the new list.
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                new CardsDiffCallback(mCardsList, ObjectUtil.firstNonNull(freshList, Collections.emptyList())),
                true);
        mCardsList.clear();
        if (newSize > 0) {
            mCardsList.addAll(freshList);
        }
        result.dispatchUpdatesTo(this);
        return newSize;
    }

    /**
     * Replaces the whole list without diffing and redraws every row. A null result or a null card
     * list leaves the list empty.
     */
    void updateSearchResults(SearchResults searchResults) {
        if (searchResults == null || searchResults.getCards() == null) {
            mCardsList.clear();
        } else {
            mCardsList.clear();
            mCardsList.addAll(searchResults.getCards());
        }
        notifyDataSetChanged();
    }

}
