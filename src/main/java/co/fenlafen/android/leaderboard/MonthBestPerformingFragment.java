/*
 * A sortable rankings page whose sort options are the month labels from
 * LeaderboardPagerAdapter.getMonths(). Its data call fetches rankings for the month value at the
 * currently chosen sort index.
 */
package co.fenlafen.android.leaderboard;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Rankings;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.IconsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class MonthBestPerformingFragment extends RankingsFragment {

    public static MonthBestPerformingFragment newInstance() {
        return new MonthBestPerformingFragment();
    }

    @Override
    protected List<String> getSortOptions() {
        // Returns a fresh list of the month keys, in the same order the header spinner shows.
        return new ArrayList<>(LeaderboardPagerAdapter.getMonths().keySet());
    }

    @NonNull
    @Override
    protected Call<Rankings> getSource() {
        // Takes the value at mCurrentSortIndex from the same map, so position 2 in the options
        // list maps to the third value. An index past the map's size throws
        // IndexOutOfBoundsException.
        return Services.get().getEdgeAPI().fetchRankings(
                new ArrayList<>(LeaderboardPagerAdapter.getMonths().values()).get(mCurrentSortIndex), true);
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(),
                R.string.empty_state_leaderboard_monthly, -1, true);
    }

    @Override
    public String getTitle() {
        return getString(R.string.lbl_best_performing);
    }

    @Override
    public boolean isSortable() {
        // Overrides the base class, which marks rankings pages as not sortable.
        return true;
    }
}
