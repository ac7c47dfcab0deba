/*
 * Turns a list definition's id into the fragment that shows it: schedule, livescore and standings
 * ids get their stats screens, and every other id gets a bounty list.
 */
package co.fenlafen.android.isports;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.home.BountyListFragment;
import co.fenlafen.android.model.Lists;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum Stats {
    STATS_SCHEDULE,
    STATS_STANDINGS,
    STATS_LIVESCORE,
    UNKNOWN;

    /**
     * Uppercasing with Locale.US keeps the match independent of the device language, so
     * "stats_standings" gives STATS_STANDINGS; null, empty or unmatched strings give UNKNOWN
     * instead of throwing.
     */
    public static Stats asEnum(String statsStr) {
        if (StringUtils.isEmpty(statsStr)) return UNKNOWN;
        try {
            return Stats.valueOf(statsStr.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }

    /**
     * UNKNOWN falls to the default branch, and only that branch uses displayContext.
     */
    public static Fragment newFragment(@NonNull Lists.ListDef listDef, DisplayContext displayContext) {
        Stats key = asEnum(listDef.getId());
        switch (key) {
            case STATS_SCHEDULE:
                return ScheduleListFragment.newInstance(listDef);
            case STATS_LIVESCORE:
                return LivescoreFragment.newInstance(listDef);
            case STATS_STANDINGS:
                return StandingsListFragment.newInstance(listDef);
            default:
                return BountyListFragment.newInstance(listDef, displayContext);
        }
    }

}
