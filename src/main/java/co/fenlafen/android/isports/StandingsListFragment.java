/*
 * Shows a football standings table as a recycler list. The fragment supplies the standings request
 * through getSource, and the result it receives in populateAdapter has its data passed to the
 * adapter's updateContent. That call uses Standing.listFrom to pair each total-standing row with
 * its team info, then refreshes the list. StandingsListHolder.populate binds each row, showing
 * placeholders for missing data and marking the current team's row. The ListDef put in the
 * arguments by newInstance is read back in onCreate and supplies the title and the empty-state
 * message.
 */
package co.fenlafen.android.isports;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.ApiHeaderRecyclerFragment;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import retrofit2.Call;

public class StandingsListFragment extends ApiHeaderRecyclerFragment<StandingsListFragment.StandingsListAdapter,
        EdgeApiData.ISportsApiResult<ISports.StandingsInfo>> {
    /**
     * Null until onCreate has run, or when the arguments carry no list definition; getTitle and
     * populateEmptyListLayout then fall back to the not_available string.
     */
    protected Lists.ListDef mListDef;

    /**
     * Stores the list definition in the fragment's arguments rather than in a field, because
     * Android restores arguments when it recreates the fragment; onCreate reads them back.
     */
    public static StandingsListFragment newInstance(Lists.ListDef listDef) {
        StandingsListFragment frag = new StandingsListFragment();

        Bundle args = new Bundle();
        BundleUtil.addListDefToBundle(args, listDef);
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected boolean hasHeader() {
        // Decided from the configuration current at call time, so a header is used only while the
        // device is in landscape.
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @NonNull
    @Override
    protected Call<EdgeApiData.ISportsApiResult<ISports.StandingsInfo>> getSource() {
        return Services.get().getISportsService().getFootballStandings();
    }

    @Override
    protected StandingsListAdapter createAdapter(@NonNull Call<EdgeApiData.ISportsApiResult<ISports.StandingsInfo>> source) {
        // The source call is not needed here; the adapter takes the fragment, whose context must
        // already be available because the adapter constructor calls requireContext.
        return new StandingsListAdapter(this);
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        // Copies the superclass's decorations into a new list so the separator is added without
        // changing the list the superclass returned.
        List<RecyclerView.ItemDecoration> decos = new ArrayList<>(super.getItemDecorations());
        decos.add(new LineSeparatorDecorator(getContext()));
        return decos;
    }

    @Override
    protected boolean populateAdapter(EdgeApiData.ISportsApiResult<ISports.StandingsInfo> result) {
        // A null result passes null through, which listFrom turns into an empty list, so this
        // returns false; it returns true only when at least one standing row exists.
        return getAdapter().updateContent(result == null ? null : result.getData());
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(
                IconsUtils.getIncomingIcon(),
                mListDef != null ? mListDef.getEmptyListMsg() : getString(R.string.not_available),
                getString(R.string.empty_state_incoming_coaching_subtitle)
        );
    }

    @Override
    public String getTitle() {
        return mListDef != null ? mListDef.getName() : getString(R.string.not_available);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in the constructor; any code that runs before this sees a null
        // list definition and uses the fallback strings.
        mListDef = BundleUtil.getListDefFromBundle(getArguments());
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    public static class StandingsListHolder extends RecyclerView.ViewHolder {
        private final View currentIndicator;
        private final ImageView teamIcon;
        private final TextView positionTv;
        private final TextView teamNameTv;
        private final TextView playedTv;
        private final TextView wonTv;
        private final TextView drawTv;
        private final TextView lossTv;
        private final TextView goalsForTv;
        private final TextView goalsAgainstTv;
        private final TextView goalsDiffTv;
        private final TextView pointsTv;

        public StandingsListHolder(View itemView) {
            super(itemView);

            currentIndicator = itemView.findViewById(R.id.standings_current_indicator);
            teamIcon = itemView.findViewById(R.id.standings_team_icon);
            positionTv = itemView.findViewById(R.id.standings_position);
            teamNameTv = itemView.findViewById(R.id.standings_team_name);
            playedTv = itemView.findViewById(R.id.standings_played_tv);
            wonTv = itemView.findViewById(R.id.standings_won_tv);
            drawTv = itemView.findViewById(R.id.standings_draw_tv);
            lossTv = itemView.findViewById(R.id.standings_loss_tv);
            goalsForTv = itemView.findViewById(R.id.standings_goals_for_tv);
            goalsAgainstTv = itemView.findViewById(R.id.standings_goals_against_tv);
            goalsDiffTv = itemView.findViewById(R.id.standings_goals_diff_tv);
            pointsTv = itemView.findViewById(R.id.standings_points_tv);
        }

        /**
         * When the totals are missing, each numeric column shows the placeholder string instead,
         * and String.valueOf turns whichever branch the ternary takes into text.
         */
        public void populate(Fragment fragment, Standing standing) {
            String logoIn = standing.getTeamInfo() != null ? standing.getTeamInfo().getLogo() : null;
            ISportsUtils.populateTeamLogo(teamIcon, logoIn);

            teamNameTv.setText(standing.getTeamInfo() != null ? standing.getTeamInfo().getName() : fragment.getString(R.string.placeholder));
            positionTv.setText(String.valueOf(standing.getTotalStanding() != null ? standing.getTotalStanding().getRank() : fragment.getString(R.string.placeholder)));
            playedTv.setText(String.valueOf(standing.getTotalStanding() != null ? standing.getTotalStanding().getTotalCount() : fragment.getString(R.string.placeholder)));
            wonTv.setText(String.valueOf(standing.getTotalStanding() != null ? standing.getTotalStanding().getWinCount() : fragment.getString(R.string.placeholder)));
            drawTv.setText(String.valueOf(standing.getTotalStanding() != null ? standing.getTotalStanding().getDrawCount() : fragment.getString(R.string.placeholder)));
            lossTv.setText(String.valueOf(standing.getTotalStanding() != null ? standing.getTotalStanding().getLoseCount() : fragment.getString(R.string.placeholder)));
            goalsForTv.setText(String.valueOf(standing.getTotalStanding() != null ? standing.getTotalStanding().getGetScore() : fragment.getString(R.string.placeholder)));
            goalsAgainstTv.setText(String.valueOf(standing.getTotalStanding() != null ? standing.getTotalStanding().getLoseScore() : fragment.getString(R.string.placeholder)));
            goalsDiffTv.setText(String.valueOf(standing.getTotalStanding() != null ? standing.getTotalStanding().getGoalDifference() : fragment.getString(R.string.placeholder)));
            pointsTv.setText(String.valueOf(standing.getTotalStanding() != null ? standing.getTotalStanding().getIntegral() : fragment.getString(R.string.placeholder)));

            // When the totals are missing, a null team id is passed, so the row's current-team
            // status then rests on isCurrentTeam(null).
            boolean isCurrent = Services.get().getISportsService().isCurrentTeam(standing.getTotalStanding() != null ? standing.getTotalStanding().getTeamId() : null);
            // The hidden state is set explicitly because holders are recycled; a row that once
            // showed the indicator would otherwise keep it when rebound to another team.
            currentIndicator.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
            if (isCurrent) {
                ISportsUtils.debug("!!!Main team detected!!! " + standing);
            }

            // The NORMAL branch matters for the same reason as the indicator: a recycled holder
            // that last showed the current team would otherwise stay bold.
            ViewUtils.setTextViewsStyle(isCurrent ? Typeface.BOLD : Typeface.NORMAL, teamNameTv, positionTv, playedTv, wonTv, drawTv, lossTv, goalsForTv, goalsAgainstTv, goalsDiffTv, pointsTv);
        }
    }

    public static class StandingsListAdapter extends RecyclerView.Adapter<StandingsListHolder> {
        private final Fragment mFragment;
        private final LayoutInflater mLayoutInflater;
        /**
         * Owned by the adapter and replaced wholesale on each updateContent call; row positions
         * index straight into it.
         */
        private final List<Standing> mStandings = new ArrayList<>();

        public StandingsListAdapter(@NonNull Fragment fragment) {
            mFragment = fragment;
            // requireContext throws IllegalStateException if the fragment is not attached, so the
            // adapter can only be built while it has a context.
            mLayoutInflater = LayoutInflater.from(fragment.requireContext());
        }

        @Override
        public int getItemCount() {
            return mStandings.size();
        }

        @Override
        public void onBindViewHolder(@NonNull StandingsListHolder holder, int position) {
            holder.populate(mFragment, mStandings.get(position));
        }

        @NonNull
        @Override
        public StandingsListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = mLayoutInflater.inflate(R.layout.standings_list_item, parent, false);
            return new StandingsListHolder(itemView);
        }

        public boolean updateContent(@Nullable ISports.StandingsInfo standingsInfo) {
            // Clear, refill, then notifyDataSetChanged gives a full refresh; a second call
            // replaces the rows rather than appending to them.
            mStandings.clear();

            List<Standing> all = Standing.listFrom(standingsInfo);
            mStandings.addAll(all);

            ISportsUtils.debug("LeagueStandingResult", TextUtils.join("\n", mStandings));
            notifyDataSetChanged();

            return !mStandings.isEmpty();
        }
    }

    @Data
    static class Standing {
        private ISports.StandingsInfo.TotalStandings totalStanding;
        private ISports.StandingsInfo.TeamInfo teamInfo;

        @NonNull
        static List<Standing> listFrom(@Nullable ISports.StandingsInfo standingsInfo) {
            List<Standing> result = new ArrayList<>();

            // A null payload or a null totals list yields the empty list, which the adapter
            // reports as no content.
            if (standingsInfo != null && standingsInfo.getTotalStandings() != null) {
                for (ISports.StandingsInfo.TotalStandings rawTotalStanding : standingsInfo.getTotalStandings()) {
                    Standing standing = new Standing();

                    standing.setTotalStanding(rawTotalStanding);

                    // attach the first team info whose id matches the standing's team id
                    if (!TextUtils.isEmpty(rawTotalStanding.getTeamId()) && standingsInfo.getTeamInfos() != null) {
                        // getTeamInfos is only iterated when present, so a payload with totals
                        // that have ids but no team-info list leaves the team info null.
                        for (ISports.StandingsInfo.TeamInfo rawTeamInfo : standingsInfo.getTeamInfos()) {
                            // Entries that are null or lack a team id are skipped, so they can
                            // never match.
                            if (rawTeamInfo != null && !TextUtils.isEmpty(rawTeamInfo.getTeamId())) {
                                // The emptiness check above guarantees the standing's team id is
                                // not null, so this equals call cannot throw; the break keeps the
                                // first match among duplicate ids.
                                if (rawTotalStanding.getTeamId().equals(rawTeamInfo.getTeamId())) {
                                    standing.setTeamInfo(rawTeamInfo);
                                    break;
                                }
                            }
                        }
                    }

                    result.add(standing);
                }
            }

            return result;
        }
    }
}
