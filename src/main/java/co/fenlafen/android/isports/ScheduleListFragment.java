/*
 * Shows a football schedule from the iSports service as a recycler list. The adapter keeps only
 * matches where ISportsUtils.anyIsCurrentTeam accepts the home or away id, and sorts them by match
 * time. It flags the first match that has not yet started as the next match and passes that row
 * index back to the fragment, which then scrolls to it. Each holder draws logos, names, scores and
 * a league-and-status line, bolding the winner or the next match. Tapping a row looks the match up
 * and opens its bounty details, or shows a message when no bounty is found.
 */
package co.fenlafen.android.isports;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.home.ApiHeaderRecyclerFragment;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

import timber.log.Timber;

public class ScheduleListFragment extends ApiHeaderRecyclerFragment<ScheduleListFragment.ScheduleListAdapter, EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> {

    /**
     * Read from the arguments in onCreate; every use falls back to the not_available string when
     * it is null.
     */
    protected Lists.ListDef mListDef;

    /**
     * The list definition goes into the fragment arguments rather than a field, so it is restored
     * when the system recreates the fragment.
     */
    public static ScheduleListFragment newInstance(Lists.ListDef listDef) {
        ScheduleListFragment fragment = new ScheduleListFragment();

        Bundle bundle = new Bundle();
        BundleUtil.addListDefToBundle(bundle, listDef);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        // Copying the base list lets the line separator be appended without changing the list the
        // base class returned.
        List<RecyclerView.ItemDecoration> itemDecorations = new ArrayList<>(super.getItemDecorations());
        itemDecorations.add(new LineSeparatorDecorator(getContext()));
        return itemDecorations;
    }

    @Override
    protected ScheduleListAdapter createAdapter(Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> source) {
        // The lambda receives the next-match index that updateContent reports.
        return new ScheduleListAdapter(this, index -> {
            // The scroll is posted 300 ms later rather than run inside updateContent, which calls
            // notifyDataSetChanged only after reporting the index.
            mRecyclerView.postDelayed(() -> {
                try {
                    ISportsUtils.debug("Try scrolling to position: " + index);
                    // Only a LinearLayoutManager offers scrollToPositionWithOffset; offset 0 puts
                    // the row at the top, and any other manager means no scroll.
                    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                                .scrollToPositionWithOffset(index, 0);
                    }
                } catch (Exception e) {
                    // A failed scroll is only logged, so the list still shows even if positioning
                    // fails.
                    Timber.e(e, "ISports Schedule - failed to scroll to index %s", index);
                }
            }, 300);
        });
    }

    @NonNull
    @Override
    protected Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> getSource() {
        // Each call builds a new request for the full football schedule; filtering to the current
        // teams happens later in the adapter.
        return Services.get().getISportsService().getFootballSchedule();
    }

    @Override
    public String getTitle() {
        return mListDef != null ? mListDef.getName() : getString(R.string.not_available);
    }

    @Override
    protected boolean hasHeader() {
        // The list header is shown only in landscape, so rotating the device changes whether it
        // appears.
        return getResources()
                .getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isSortable() {
        // User sorting is off because updateContent always orders rows by match time.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListDef = BundleUtil.getListDefFromBundle(getArguments());
    }

    @Override
    protected boolean populateAdapter(EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>> result) {
        // A null result passes null, which empties the adapter and makes this return false.
        return getAdapter().updateContent(result == null ? null : result.getData());
    }

    @Override
    protected void populateEmptyListLayout() {
        // Uses the list definition's empty message as the title when one exists.
        mEmptyLayout.populateEmptyListLayout(
                IconsUtils.getIncomingIcon(),
                mListDef != null
                        ? mListDef.getEmptyListMsg()
                        : getString(R.string.not_available),
                getString(R.string.empty_state_incoming_coaching_subtitle));
    }

    public static class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListHolder> {

        @NonNull
        private final Fragment mFragment;
        private final LayoutInflater mLayoutInflater;
        /**
         * Owned by the adapter and rebuilt from scratch on every updateContent call.
         */
        private final List<ISports.MatchInfo> mDataItems = new ArrayList<>();
        private final BaseService.Consumer<Integer> mNextMatchIndexConsumer;
        /**
         * A single listener instance is shared by every holder the adapter creates.
         */
        private final ItemSelectionListener<ISports.MatchInfo> mListener = new ItemSelectionListener<ISports.MatchInfo>() {
            @Override
            public void onItemSelected(ISports.MatchInfo item) {
                // The lookup is tied to the view lifecycle, but its callback can still arrive
                // after the fragment has lost its context, hence the check below.
                ISportsUtils.findMatch(mFragment.getViewLifecycleOwner(), item.getMatchId(), bounty -> {
                    if (mFragment.getContext() == null) {
                        // Fragment already detached
                        return;
                    }

                    // A match with no bounty gets a short info message instead of a details
                    // screen.
                    if (bounty == null) {
                        Salute.info(mFragment.getContext(), R.string.msg_details_not_available).show();
                    } else {
                        BountyDetailsActivity.startActivity(mFragment.getContext(), bounty, DisplayContext.builder().build());
                    }
                });
            }
        };

        public ScheduleListAdapter(@NonNull Fragment fragment, BaseService.Consumer<Integer> nextMatchIndexConsumer) {
            mFragment = fragment;
            // requireContext throws if the fragment is not attached, so the adapter must be
            // created while it is attached.
            mLayoutInflater = LayoutInflater.from(fragment.requireContext());
            mNextMatchIndexConsumer = nextMatchIndexConsumer;
        }

        @Override
        public int getItemCount() {
            return mDataItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ScheduleListHolder holder, int position) {
            holder.populate(mFragment, mDataItems.get(position));
        }

        @NonNull
        @Override
        public ScheduleListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ScheduleListHolder(mLayoutInflater.inflate(R.layout.schedule_list_item, parent, false),
                    mListener);
        }

        /**
         * Replaces the rows and returns whether any remain. For example, with kept match times
         * 100, 300, 200 and a current time of 250 seconds, sorting gives 100, 200, 300. Index 2 is
         * flagged as next and reported to the consumer. If every match is in the past, nothing is
         * flagged and the consumer is not called.
         */
        public boolean updateContent(@Nullable List<ISports.MatchInfo> newItems) {
            // Clearing first means a null or empty input leaves an empty list.
            mDataItems.clear();

            if (newItems != null) {
                for (ISports.MatchInfo matchInfo : newItems) {
                    if (ISportsUtils.anyIsCurrentTeam(
                            matchInfo.getHomeId(),
                            matchInfo.getAwayId())) {
                        mDataItems.add(matchInfo);
                    }
                }
            }

            // Sorts ascending by match time; Long.compare avoids the overflow a subtraction of two
            // longs could cause.
            Collections.sort(mDataItems, (o1, o2) -> Long.compare(o1.getMatchTime(), o2.getMatchTime()));
            ISportsUtils.debug("ScheduleResult", TextUtils.join("\n", mDataItems));

            // Match times are compared in seconds, so the millisecond clock is divided by 1000.
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            for (int i = 0; i < mDataItems.size(); ++i) {
                // Only strictly earlier matches are skipped, so a match whose time equals now
                // counts as next.
                if (currentTimeSeconds > mDataItems.get(i).getMatchTime()) {
                    continue;
                }

                // The flag is set on the MatchInfo object itself, and the holder reads it when
                // binding.
                mDataItems.get(i).setNextMatch(true);

                if (mNextMatchIndexConsumer != null) {
                    mNextMatchIndexConsumer.accept(i);
                }

                // Stopping here ensures at most one match is flagged and reported per update.
                break;
            }

            // The whole list is redrawn because the contents may have changed in any position.
            notifyDataSetChanged();
            return !mDataItems.isEmpty();
        }
    }

    /**
     * Caches the row's views once; populate must set every visual state because recycled holders
     * keep the previous row's styling.
     */
    public static class ScheduleListHolder extends RecyclerView.ViewHolder {

        private final ItemSelectionListener<ISports.MatchInfo> mListener;
        private final View nextIndicator;
        private final ImageView homeTeamIcon;
        private final TextView homeTeamName;
        private final TextView homeTeamScore;
        private final ImageView awayTeamIcon;
        private final TextView awayTeamName;
        private final TextView awayTeamScore;
        private final TextView matchLeagueAndDate;

        public ScheduleListHolder(View itemView, ItemSelectionListener<ISports.MatchInfo> listener) {
            super(itemView);
            nextIndicator = itemView.findViewById(R.id.schedule_next_indicator);
            homeTeamIcon = itemView.findViewById(R.id.schedule_team_1_icon);
            homeTeamName = itemView.findViewById(R.id.schedule_team_1_name);
            homeTeamScore = itemView.findViewById(R.id.schedule_team_1_score);
            awayTeamIcon = itemView.findViewById(R.id.schedule_team_2_icon);
            awayTeamName = itemView.findViewById(R.id.schedule_team_2_name);
            awayTeamScore = itemView.findViewById(R.id.schedule_team_2_score);
            matchLeagueAndDate = itemView.findViewById(R.id.schedule_match_league_and_date);
            mListener = listener;
        }

        public void populate(Fragment fragment, ISports.MatchInfo item) {
            // The click listener is replaced on each bind so a recycled view always selects its
            // current item.
            itemView.setOnClickListener(view -> mListener.onItemSelected(item));

            // Logo loads are tied to the fragment's view lifecycle rather than to the holder.
            ISportsUtils.populateTeamLogo(fragment.getViewLifecycleOwner(),
                    homeTeamIcon,
                    item.getHomeId());
            ISportsUtils.populateTeamLogo(fragment.getViewLifecycleOwner(),
                    awayTeamIcon,
                    item.getAwayId());

            homeTeamName.setText(item.getHomeName());
            awayTeamName.setText(item.getAwayName());

            // The status decides both the text of the date line and whether scores are shown.
            ISports.MatchStatus matchStatus = ISports.MatchStatus.asEnum(item.getStatus());

            // Set league and date
            int boldTextEndIndex = 0;
            SpannableString matchLeagueAndDateText;
            // Without a league name the start index stays 0, so the size and colour spans cover
            // the whole text.
            if (TextUtils.isEmpty(item.getLeagueName())) {
                matchLeagueAndDateText =
                        new SpannableString(matchStatus.toString(itemView.getContext(), item.getMatchTime()));
            } else {
                matchLeagueAndDateText =
                        new SpannableString(item.getLeagueName()
                                + "\n"
                                + matchStatus.toString(itemView.getContext(), item.getMatchTime()));
                // With a league such as "Premier League" (14 characters), the spans start at index
                // 14. They then cover the newline and the status text, while the league name keeps
                // the layout's own size and colour.
                boldTextEndIndex = item.getLeagueName().length();
            }
            // SPAN_INCLUSIVE_INCLUSIVE means the span also covers text inserted at its edges.
            matchLeagueAndDateText.setSpan(new AbsoluteSizeSpan(
                            fragment.getResources().getDimensionPixelSize(R.dimen.text_regular_size)),
                    boldTextEndIndex, matchLeagueAndDateText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            matchLeagueAndDateText.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(fragment.requireContext(), R.color.color_black)),
                    boldTextEndIndex, matchLeagueAndDateText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            matchLeagueAndDate.setText(matchLeagueAndDateText);

            // The next match always shows placeholders and bold text, whatever its status or score
            // fields hold.
            if (item.isNextMatch()) {
                ViewUtils.setVisibility(View.VISIBLE, nextIndicator);
                ViewUtils.setTextViewsStyle(
                        Typeface.BOLD,
                        homeTeamName,
                        awayTeamName,
                        homeTeamScore,
                        awayTeamScore,
                        matchLeagueAndDate);
                homeTeamScore.setText(R.string.placeholder);
                awayTeamScore.setText(R.string.placeholder);
            } else {
                // The indicator must be hidden explicitly, since a recycled view may have shown it
                // for a previous next match.
                ViewUtils.setVisibility(View.GONE, nextIndicator);

                // Scores appear only for statuses that carry them; the rest show placeholders.
                if (matchStatus.hasScore) {
                    long homeScore = item.getHomeScore();
                    long awayScore = item.getAwayScore();

                    homeTeamScore.setText(String.valueOf(homeScore));
                    awayTeamScore.setText(String.valueOf(awayScore));

                    // The higher score's side is bolded, and the other side and the date line are
                    // reset to normal to clear styling left by recycling.
                    if (homeScore > awayScore) {
                        ViewUtils.setTextViewsStyle(
                                Typeface.BOLD,
                                homeTeamName,
                                homeTeamScore);
                        ViewUtils.setTextViewsStyle(
                                Typeface.NORMAL,
                                awayTeamName,
                                awayTeamScore,
                                matchLeagueAndDate);
                    } else if (homeScore < awayScore) {
                        ViewUtils.setTextViewsStyle(
                                Typeface.BOLD,
                                awayTeamName,
                                awayTeamScore);
                        ViewUtils.setTextViewsStyle(
                                Typeface.NORMAL,
                                homeTeamName,
                                homeTeamScore,
                                matchLeagueAndDate);
                    } else {
                        // In a draw nobody is bolded, so every text view is reset to normal.
                        ViewUtils.setTextViewsStyle(
                                Typeface.NORMAL,
                                homeTeamName,
                                awayTeamName,
                                homeTeamScore,
                                awayTeamScore,
                                matchLeagueAndDate);
                    }
                } else {
                    // Without a score, placeholders replace any numbers left from a recycled row.
                    homeTeamScore.setText(R.string.placeholder);
                    awayTeamScore.setText(R.string.placeholder);
                    ViewUtils.setTextViewsStyle(
                            Typeface.NORMAL,
                            homeTeamName,
                            awayTeamName,
                            homeTeamScore,
                            awayTeamScore,
                            matchLeagueAndDate);
                }
            }
        }
    }
}
