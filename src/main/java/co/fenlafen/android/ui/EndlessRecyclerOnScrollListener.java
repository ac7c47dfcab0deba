package co.fenlafen.android.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.jetbrains.annotations.NotNull;

/**
 * Smooth endless scrolling for all types of RecyclerView layouts
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final RecyclerView.LayoutManager mLayoutManager;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 3;
    /**
     * Counts loads requested so far; the first onLoadMore call receives page 1, not 0.
     */
    private int currentPage = 0;
    /**
     * Item count recorded when the last load finished; a load ends only once the count grows past
     * this value.
     */
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = false;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        if (layoutManager instanceof GridLayoutManager) {
            // Three rows' worth of items, e.g. 4 spans give a threshold of 12.
            visibleThreshold = 3 * ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Multiplies the default of 3, so 2 spans give a threshold of 6.
            visibleThreshold *= ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
    }

    public abstract void onLoadMore(int page);

    public abstract boolean canLoadMore();

    @Override
    public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItemPosition;

        int totalItemCount = mLayoutManager.getItemCount();

        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else {
            // Unknown layout managers report position 0, so loading triggers only while the total
            // is below the threshold.
            lastVisibleItemPosition = 0;
        }

        // A list refreshed to fewer items counts from its new size.
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            loading = false;
        }

        // If it is still loading and the item count has grown, the data has arrived
        if (loading) {
            // A load that returns no new items leaves loading true, so no further page is ever
            // requested.
            if (totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > visibleThreshold && canLoadMore()) {
            currentPage++;
            onLoadMore(currentPage);
            // Set after onLoadMore, so a synchronous item insert inside onLoadMore is seen on the
            // next scroll event, not cleared.
            loading = true;
        }
    }

    // get maximum element within the list
    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        // Returns 0 for an empty array; otherwise the largest position across all spans.
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

}
