/*
 * Shared base for leaderboard ranking pages built on ApiHeaderRecyclerFragment. Subclasses supply
 * the request and titles, while this class fixes the adapter, page margins, the landscape-only
 * header and how a Rankings response fills the list.
 */
package co.fenlafen.android.leaderboard;

import android.content.res.Configuration;

import co.fenlafen.android.R;
import co.fenlafen.android.home.ApiHeaderRecyclerFragment;
import co.fenlafen.android.model.Rankings;
import co.fenlafen.android.ui.BaseActivity;

import retrofit2.Call;

public abstract class RankingsFragment extends ApiHeaderRecyclerFragment<BestPerformingAdapter, Rankings> {

    @Override
    protected BestPerformingAdapter createAdapter(Call<Rankings> source) {
        // The source call is not used here. The cast needs the host activity to be a BaseActivity,
        // or it throws ClassCastException.
        return new BestPerformingAdapter((BaseActivity) getActivity());
    }

    @Override
    protected int getPageLeftMargin() {
        return getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding);
    }

    @Override
    protected int getPageRightMargin() {
        return getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding);
    }

    @Override
    protected boolean hasHeader() {
        // Read from the current configuration on each call, so the header exists only in
        // landscape.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    protected boolean populateAdapter(Rankings items) {
        // Passes on whatever setRankings reports about the new data.
        return getAdapter().setRankings(items);
    }
}
