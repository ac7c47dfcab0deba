/*
 * Shows a match's two team names, coaches and the starting and substitute lineups of both sides,
 * all read from one stored match bounty. The bounty comes from the fragment arguments in onCreate
 * or from a later call to the public updateContent, which always stores it and redraws only while
 * the view exists. onCreateView looks up the text views and four lineup containers. onViewCreated
 * styles the section headers and then runs the same public updateContent, so the first draw and
 * later updates take one path. The private updateContent fills the four containers and tints the
 * player numbers of whichever side is the app's current team.
 */
package co.fenlafen.android.isports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.Updatable;
import co.fenlafen.android.util.ViewUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MatchLineupFragment extends Fragment implements Updatable<Bounty> {
    /**
     * Latest match data. Every draw reads it, so it must be set before onViewCreated runs.
     */
    private Bounty mMatchBounty;

    private TextView mHomeTeamName;
    private TextView mAwayTeamName;
    private TextView mHomeCoachName;
    private TextView mAwayCoachName;
    /**
     * One container each for home starters, away starters, home substitutes and away substitutes.
     * Each is emptied and refilled on every update.
     */
    private LinearLayout mHomeLineupContainer;
    private LinearLayout mAwayLineupContainer;
    private LinearLayout mHomeBackupContainer;
    private LinearLayout mAwayBackupContainer;



    /**
     * Packs the bounty into the arguments so it survives the system recreating the fragment, and
     * onCreate reads it back.
     */
    public static MatchLineupFragment newInstance(@NonNull Bounty matchBounty) {
        MatchLineupFragment f = new MatchLineupFragment();

        Bundle b = new Bundle();
        BundleUtil.addBountyToBundle(b, matchBounty);
        f.setArguments(b);

        return f;
    }

    private void populate(LinearLayout lineupContainer, Map<String, Bounty.MatchInfo.Lineups.LineupInfo> lineups,
                          boolean isHome, @ColorInt int textColor) {
        // Old rows are removed first, so repeated updates replace rows rather than append them,
        // and a null or empty map leaves the container blank. Rows follow the map's own iteration
        // order of its values.
        lineupContainer.removeAllViews();
        if (lineups == null || lineups.isEmpty()) {
            return;
        }

        for (Bounty.MatchInfo.Lineups.LineupInfo lineup : lineups.values()) {
            addLineup(lineupContainer, lineup, isHome, textColor);
        }
    }

    private void addLineup(LinearLayout container, Bounty.MatchInfo.Lineups.LineupInfo lineup,
                           boolean isHome, @ColorInt int textColor) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Home and away rows use separate layouts. attachToRoot is false because the row is added
        // explicitly below, exactly once.
        View lineupView = inflater.inflate(isHome ? R.layout.lineup_home_layout : R.layout.lineup_away_layout,
                container, false);
        TextView number = lineupView.findViewById(R.id.lineup_number);
        number.setTextColor(textColor);
        number.setText(String.valueOf(lineup.getNumber()));
        TextView name = lineupView.findViewById(R.id.lineup_name);
        name.setText(lineup.getName());

        container.addView(lineupView);
    }

    private void updateContent(@NonNull Bounty.MatchInfo.Lineups lineups) {
        // True when the home side is the app's current team. That side gets the custom color and
        // the other side gets black.
        boolean isHomeTeam = Services.get().getISportsService()
                .isCurrentTeam(mMatchBounty.getMatchInfo().getHomeId());
        @ColorInt int defaultColor = ContextCompat.getColor(requireContext(), R.color.color_black);
        // Uses the custom action bar background color if one is set, else black. Example: with the
        // home team current, both home containers get this color and both away containers get
        // black; with the away team current, it is the reverse.
        @ColorInt int ourColor = ObjectUtil.firstNonNull(
                IconsUtils.getCustomActionBarColor(BaseSettings.CustomActionBar::getBkgndColor),
                Integer.valueOf(defaultColor)).intValue();

        populate(mHomeLineupContainer, lineups.getHomeLineup(), true,
                isHomeTeam ? ourColor : defaultColor);
        populate(mHomeBackupContainer, lineups.getHomeBackup(), true,
                isHomeTeam ? ourColor : defaultColor);
        populate(mAwayLineupContainer, lineups.getAwayLineup(), false,
                isHomeTeam ? defaultColor : ourColor);
        populate(mAwayBackupContainer, lineups.getAwayBackup(), false,
                isHomeTeam ? defaultColor : ourColor);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bounty is read here, before any view exists, so it is already set when onViewCreated
        // calls updateContent. An update that arrived before onCreate is newer and is kept.
        if (mMatchBounty == null) {
            mMatchBounty = BundleUtil.getBountyFromBundle(getArguments());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_match_lineup,
                container, false);
        mHomeTeamName = v.findViewById(R.id.match_lineup_home_team_name);
        mAwayTeamName = v.findViewById(R.id.match_lineup_away_team_name);
        mHomeCoachName = v.findViewById(R.id.match_lineup_home_coach_name);
        mAwayCoachName = v.findViewById(R.id.match_lineup_away_coach_name);
        mHomeLineupContainer = v.findViewById(R.id.match_lineup_home_lineup_container);
        mAwayLineupContainer = v.findViewById(R.id.match_lineup_away_lineup_container);
        mHomeBackupContainer = v.findViewById(R.id.match_lineup_home_backup_container);
        mAwayBackupContainer = v.findViewById(R.id.match_lineup_away_backup_container);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The team name bar and the substitutes and coaches headers all get the same translucent
        // rounded background.
        ViewUtils.setRoundedColorBackground(view.findViewById(R.id.match_lineup_team_names_container),
                ContextCompat.getColor(requireContext(), R.color.color_black_10op), R.dimen.default_corner_radius);
        ViewUtils.setRoundedColorBackground(view.findViewById(R.id.match_lineup_substitutes_tv),
                ContextCompat.getColor(requireContext(), R.color.color_black_10op), R.dimen.default_corner_radius);
        ViewUtils.setRoundedColorBackground(view.findViewById(R.id.match_lineup_coaches_tv),
                ContextCompat.getColor(requireContext(), R.color.color_black_10op), R.dimen.default_corner_radius);
        // Resolves to the public overload with the stored bounty, which draws every view.
        updateContent(mMatchBounty);
    }

    /**
     * Updates the bounty with new content.
     *
     * @param newBounty updated content
     */
    @Override
    public void updateContent(@NonNull Bounty newBounty) {
        // The new bounty is always stored, so a view built later shows it; the views are only
        // updated while they exist.
        mMatchBounty = newBounty;
        // Before the fragment is added, or once its view is gone, the view fields point at no
        // current view, so drawing stops here.
        if (!isAdded() || getView() == null) {
            return;
        }

        // A missing team shows the placeholder string instead of a name.
        mHomeTeamName.setText(mMatchBounty.getMatchInfo().getHomeTeam() == null ? getString(R.string.placeholder) :
                mMatchBounty.getMatchInfo().getHomeTeam().getName());
        mAwayTeamName.setText(mMatchBounty.getMatchInfo().getAwayTeam() == null ? getString(R.string.placeholder) :
                mMatchBounty.getMatchInfo().getAwayTeam().getName());
        updateContent(mMatchBounty.getMatchInfo().getLineups());

        // A missing team, or a null or empty coach, shows the placeholder. getCoach is only called
        // again in the last branch, where the team is known to be non-null.
        mHomeCoachName.setText(StringUtils.isEmpty(mMatchBounty.getMatchInfo().getHomeTeam() == null ? null :
                mMatchBounty.getMatchInfo().getHomeTeam().getCoach()) ?
                getString(R.string.placeholder) :
                mMatchBounty.getMatchInfo().getHomeTeam().getCoach());
        mAwayCoachName.setText(StringUtils.isEmpty(mMatchBounty.getMatchInfo().getAwayTeam() == null ? null :
                mMatchBounty.getMatchInfo().getAwayTeam().getCoach()) ?
                getString(R.string.placeholder) :
                mMatchBounty.getMatchInfo().getAwayTeam().getCoach());
    }

}
