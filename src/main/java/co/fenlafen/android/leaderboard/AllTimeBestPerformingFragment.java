/*
 * Leaderboard page that ranks users over all time. It fetches rankings from the edge API with
 * arguments null and true, and shows a leaderboard-specific empty state.
 */
package co.fenlafen.android.leaderboard;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Rankings;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.IconsUtils;

import retrofit2.Call;

public class AllTimeBestPerformingFragment extends RankingsFragment {

    public static AllTimeBestPerformingFragment newInstance() {
        final AllTimeBestPerformingFragment _new = new AllTimeBestPerformingFragment();

        return (_new);
    }

    @NonNull
    @Override
    protected Call<Rankings> getSource() {
        // Builds a new Retrofit Call on each invocation, since a Retrofit Call can be executed
        // only once.
        return (Services.get().getEdgeAPI().fetchRankings(null, true));
    }

    @Override
    public String getTitle() {
        return (getString(R.string.lbl_all_time_best_performing));
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(),
                R.string.empty_state_leaderboard_all_time, -1, true);
    }
}
