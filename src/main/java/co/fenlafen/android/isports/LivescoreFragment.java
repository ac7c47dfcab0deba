/*
 * Shows one live-score match in a paged tab, fetching it through ISportsUtils.fetchLivescores,
 * tied to the view lifecycle, and filling the date, team names, logos and scores. Before kick-off
 * the score is hidden, the half-time slot shows "vs", and a countdown ticks every second; when it
 * ends it calls refreshContent again, so the match is fetched anew. While a fetch is pending the
 * progress bar and empty message are visible; a null result hides only the progress bar. The list
 * definition from the arguments supplies the title and the empty-state text.
 */
package co.fenlafen.android.isports;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.PagedFragment;
import co.fenlafen.android.util.ViewUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LivescoreFragment extends Fragment implements PagedFragment {

    /**
     * Set in onCreate from the arguments written by newInstance; getTitle and the empty-state
     * message read it.
     */
    protected Lists.ListDef mListDef;
    private TextView mCountdownTv;
    private TextView mDateTv;
    private TextView mHalfTimesScoreTv;
    private TextView mScoreTv;
    private TextView mHomeTeamName;
    private TextView mAwayTeamName;
    private ImageView mHomeTeamIcon;
    private ImageView mAwayTeamIcon;
    private View mProgressBar;
    private TextView mEmptyTv;
    private View mContentContainer;

    public LivescoreFragment() {
        // Default constructor.
    }

    /**
     * The list definition travels in the argument bundle, which Android restores when it recreates
     * the fragment through the default constructor.
     */
    public static LivescoreFragment newInstance(Lists.ListDef listDef) {
        LivescoreFragment fragment = new LivescoreFragment();
        Bundle args = new Bundle();
        BundleUtil.addListDefToBundle(args, listDef);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return mListDef.getName();
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    //
    // Callbacks from life cycle events.
    //

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListDef = BundleUtil.getListDefFromBundle(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_livescore,
                container,
                false);
        this.mCountdownTv = view.findViewById(R.id.livescore_countdown_tv);
        this.mDateTv = view.findViewById(R.id.livescore_date_tv);
        this.mHomeTeamName = view.findViewById(R.id.livescore_homw_team_name);
        this.mAwayTeamName = view.findViewById(R.id.livescore_away_team_name);
        this.mHomeTeamIcon = view.findViewById(R.id.livescore_home_team_icon);
        this.mAwayTeamIcon = view.findViewById(R.id.livescore_away_team_icon);
        this.mScoreTv = view.findViewById(R.id.livescore_score_tv);
        this.mHalfTimesScoreTv = view.findViewById(R.id.livescore_halftime_score_tv);
        this.mEmptyTv = view.findViewById(R.id.livescore_empty_tv);
        this.mContentContainer = view.findViewById(R.id.livescore_container);
        this.mProgressBar = view.findViewById(R.id.livescore_progress_bar);
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view,
                               int position,
                               long id) {
        // Do nothing.
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // firstNonEmpty falls back to the generic no-matches string when the list definition gives
        // a null or empty message.
        this.mEmptyTv.setText(StringUtils.firstNonEmpty(this.mListDef.getEmptyListMsg(), getString(R.string.no_matches_found)));
        // refreshContent never reads its position argument, so any value works here.
        refreshContent(0);
    }

    @Override
    public void refreshContent(int position) {
        // Each refresh starts in the loading state, with progress and empty message shown and
        // content hidden, until the callback replaces it.
        ViewUtils.setVisibility(View.VISIBLE, mEmptyTv, mProgressBar);
        mContentContainer.setVisibility(View.GONE);
        ISportsUtils.fetchLivescores(getViewLifecycleOwner(), data -> {
            // Views are filled only when data arrived and the fragment still has a view; in every
            // other case only the progress bar is hidden.
            if (data != null && getView() != null) {
                ISportsUtils.debug("fetchLiveScoreDatum", data.toString());
                ViewUtils.setVisibility(View.GONE, mEmptyTv, mProgressBar);
                mContentContainer.setVisibility(View.VISIBLE);
                mDateTv.setText(ISportsUtils.formatMatchTime(data.getMatchTime().longValue()));
                // The match time is multiplied by 1000 to compare with currentTimeMillis, so it is
                // taken as seconds: 90 becomes 90,000 ms.
                long matchStartTime = data.getMatchTime() * 1000;
                long now = System.currentTimeMillis();
                if (now < matchStartTime) {
                    mScoreTv.setVisibility(View.GONE);
                    mHalfTimesScoreTv.setText("vs");
                    mCountdownTv.setVisibility(View.VISIBLE);

                    // Counts the remaining milliseconds down in one-second steps; onFinish re-runs
                    // refreshContent, which shows scores if the new data's match time has passed.
                    final CountDownTimer countDownTimer = new CountDownTimer(matchStartTime - now, 1000) {

                        @Override
                        public void onFinish() {
                            refreshContent(0);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Splits the remainder into fields, e.g. 90,061,000 ms gives days 1,
                            // hours 1, minutes 1, seconds 1, shown as "01:01:01:01"; days is not
                            // wrapped, so it may exceed two digits.
                            int seconds = (int) (millisUntilFinished / 1000) % 60;
                            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                            int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                            int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                            mCountdownTv.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d:%02d", days, hours, minutes, seconds));
                        }
                    };
                    countDownTimer.start();
                    // Cancels the timer when the view lifecycle is destroyed so it stops updating
                    // old views; every refresh that starts a timer adds its own observer.
                    getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleObserver() {
                        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                        private void onDestroy() {
                            countDownTimer.cancel();
                        }
                    });
                } else {
                    // From the match time on, full-time and half-time scores are shown as home and
                    // away values joined by the format_join_minus string.
                    mCountdownTv.setVisibility(View.GONE);
                    mScoreTv.setVisibility(View.VISIBLE);
                    mScoreTv.setText(getString(R.string.format_join_minus, String.valueOf(data.getHomeScore()), String.valueOf(data.getAwayScore())));
                    mHalfTimesScoreTv.setText(getString(R.string.format_join_minus, String.valueOf(data.getHomeHalfScore()), String.valueOf(data.getAwayHalfScore())));
                }
                mHomeTeamName.setText(data.getHomeName());
                mAwayTeamName.setText(data.getAwayName());
                // Logos are loaded by team id with the view lifecycle owner, as in the fetch
                // above.
                ISportsUtils.populateTeamLogo(getViewLifecycleOwner(), mHomeTeamIcon, data.getHomeId());
                ISportsUtils.populateTeamLogo(getViewLifecycleOwner(), mAwayTeamIcon, data.getAwayId());
            } else {
                ISportsUtils.debug("fetchLiveScoreDatum null");
                // Only the progress bar is hidden, so the empty message set in onViewCreated stays
                // visible.
                ViewUtils.setVisibility(View.GONE, mProgressBar);
            }
        });
    }
}
