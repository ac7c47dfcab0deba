/*
 * Lists each match statistic as a row with home and away values, plus a bar showing the current
 * team's share, inside the header/recycler base fragment. The match bounty comes from the
 * arguments in onCreate or from updateContent. updateContent always stores it and, once an adapter
 * and view exist, hands the match info to the adapter so it reloads its rows. onCreate also
 * decides once whether the home side is the current team. The adapter keeps that flag and the
 * custom color, and each holder uses them to color the counts and size the bar. refreshAdapter
 * rebuilds the adapter from the latest stored bounty.
 */
package co.fenlafen.android.isports;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.HeaderRecyclerFragment;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ProgressViewBar;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.Updatable;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class MatchStatsFragment extends HeaderRecyclerFragment<MatchStatsFragment.MatchStatsListAdapter, Bounty.MatchInfo>
        implements Updatable<Bounty> {
    private Bounty mMatchBounty;
    /**
     * Set once in onCreate from the home team id; later updates do not recompute it.
     */
    private boolean mIsHomeGame;

    public static MatchStatsFragment newInstance(Bounty matchBounty) {
        MatchStatsFragment f = new MatchStatsFragment();

        Bundle b = new Bundle();
        BundleUtil.addBountyToBundle(b, matchBounty);
        f.setArguments(b);

        return f;
    }

    @Override
    protected MatchStatsListAdapter createAdapter(Bounty.MatchInfo dataSource) {
        // The stats map values are copied into the adapter's own list, so later changes to the map
        // do not reach the adapter. A stored update without stats gives an empty list.
        return new MatchStatsListAdapter(getContext(), mIsHomeGame, dataSource.getStats() == null
                ? Collections.emptyList() : dataSource.getStats().values());
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    protected Bounty.MatchInfo getSource() {
        // Relies on mMatchBounty having been set in onCreate or by an earlier update.
        return mMatchBounty.getMatchInfo();
    }

    @Override
    protected void populateEmptyListLayout() {
        // stub
    }

    @Override
    protected boolean hasHeader() {
        // The header is shown only in landscape orientation.
        return getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lbl_stats);
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An update that arrived before onCreate is newer than the arguments and is kept.
        if (mMatchBounty == null) {
            mMatchBounty = BundleUtil.getBountyFromBundle(getArguments());
        }
        // Needs the bounty, so it must run after the block above.
        mIsHomeGame = Services.get().getISportsService()
                .isCurrentTeam(mMatchBounty.getMatchInfo().getHomeId());
    }

    @Override
    protected void onPostViewCreated() {
        // stub
    }

    @Override
    protected void refreshAdapter() {
        // The adapter is rebuilt from the latest stored bounty.
        mAdapter = createAdapter(getSource());
        mRecyclerView.setAdapter(mAdapter);
        showProgress(false);
    }

    /**
     * Updates the bounty with new content.
     *
     * @param newBounty updated content
     */
    @Override
    public void updateContent(@NonNull Bounty newBounty) {
        // The bounty is always kept, so a view built later shows it; the list is only updated
        // while the adapter exists and the fragment has a view.
        mMatchBounty = newBounty;
        if (getAdapter() == null || !isAdded() || getView() == null) {
            return;
        }
        getAdapter().updateContent(newBounty.getMatchInfo());
    }

    public static class MatchStatsListAdapter extends RecyclerView.Adapter<MatchStatsListHolder> {
        /**
         * The adapter's own copy of the stats, replaced as a whole by updateContent.
         */
        private final List<Bounty.MatchInfo.Stats> mDataItems = new ArrayList<>();
        private final LayoutInflater mLayoutInflater;
        private final boolean mHomeGame;
        @ColorInt
        private final int mCustomColor;

        public MatchStatsListAdapter(Context context, boolean homeGame, Collection<Bounty.MatchInfo.Stats> dataItems) {
            mLayoutInflater = LayoutInflater.from(context);
            mHomeGame = homeGame;
            // Custom action bar background color, falling back to black when none is set.
            mCustomColor = ObjectUtil.firstNonNull(
                    IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getBkgndColor),
                    Integer.valueOf(ContextCompat.getColor(context, R.color.color_black))).intValue();
            mDataItems.addAll(dataItems);
        }

        @Override
        public int getItemCount() {
            return mDataItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MatchStatsListHolder holder, int position) {
            holder.populate(mDataItems.get(position), mHomeGame, mCustomColor);
        }

        @Override
        @NonNull
        public MatchStatsListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = mLayoutInflater.inflate(R.layout.match_stats_list_item, parent, false);
            return new MatchStatsListHolder(itemView);
        }

        /**
         * Null match info or null stats leave the list empty. The full reload redraws every row.
         * Returns whether any stats remain.
         */
        public boolean updateContent(@Nullable Bounty.MatchInfo newContent) {
            mDataItems.clear();
            if (newContent != null && newContent.getStats() != null) {
                mDataItems.addAll(newContent.getStats().values());
            }

            notifyDataSetChanged();
            return !mDataItems.isEmpty();
        }
    }

    public static class MatchStatsListHolder extends RecyclerView.ViewHolder {
        private final TextView mHomeCount;
        private final TextView mAwayCount;
        private final TextView mStatsLabel;
        /**
         * mBkg is the full-width grey track, and mOwn is the filled part showing the current
         * team's share.
         */
        private final View mBkg;
        private final ProgressViewBar mOwn;

        public MatchStatsListHolder(View itemView) {
            super(itemView);
            mHomeCount = itemView.findViewById(R.id.match_stats_home_count);
            mAwayCount = itemView.findViewById(R.id.match_stats_away_count);
            mStatsLabel = itemView.findViewById(R.id.match_stats_stats_label);
            mBkg = itemView.findViewById(R.id.match_stats_progress_bkg);
            mOwn = itemView.findViewById(R.id.match_stats_progress_own);
        }

        public void populate(Bounty.MatchInfo.Stats item, final boolean isHomeGame,
                             @ColorInt final int teamColor) {
            mHomeCount.setText(item.getHome());
            // The current team's count uses the team color; the other count uses black.
            mHomeCount.setTextColor(isHomeGame ? teamColor :
                    ContextCompat.getColor(itemView.getContext(), R.color.color_black));
            mAwayCount.setText(item.getAway());
            mAwayCount.setTextColor(isHomeGame ? ContextCompat.getColor(itemView.getContext(), R.color.color_black) :
                    teamColor);
            mStatsLabel.setText(ISportsUtils.getFriendlyName(itemView.getContext(),
                    ISports.StatsType.asEnum(item.getType())));
            // NumberUtils.toInt gives 0 for null or non-numeric text, so such values count as
            // zero.
            int own = NumberUtils.toInt(isHomeGame ? item.getHome() : item.getAway());
            int other = NumberUtils.toInt(isHomeGame ? item.getAway() : item.getHome());
            // The current team's share in percent. Example: own 3 and other 1 gives 100 * 3 / 4 =
            // 75; own 2 and other 0 gives 100; both 0 gives an even 50; own 0 and other 5 gives 0.
            float progress = other == 0 ? own == 0 ? 50f : 100f : 100f * own / (own + other);
            int cornerRadius = itemView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.default_corner_radius);
            mBkg.setBackground(ViewUtils.getRoundedColorBackground(
                    ContextCompat.getColor(itemView.getContext(), R.color.color_black_20op), cornerRadius));
            // The fill uses the team color with the same corner radius as the track, and the home
            // flag is passed along with the percentage.
            mOwn.updateContent(progress,
                    ViewUtils.getRoundedColorBackground(teamColor, cornerRadius),
                    isHomeGame);
        }
    }
}
