/*
 * Pager adapter with one page per Type: a monthly and an all-time leaderboard. It keeps each
 * fragment it creates, by position, so refreshPageContent can reach it. It also keeps a static
 * ordered map from month name to date for the last twelve months, newest first.
 */
package co.fenlafen.android.leaderboard;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.fenlafen.android.R;
import co.fenlafen.android.util.FragmentStatePagerAdapter;
import co.fenlafen.android.util.PagedFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import timber.log.Timber;

public class LeaderboardPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Built once at class load. Both its keys and its dates reflect the locale and clock at that
     * moment.
     */
    private final static LinkedHashMap<String, Date> sMonths = new LinkedHashMap<>();

    static {
        // "MMMM" gives the full localized month name, so keys such as "March" carry no year and
        // twelve consecutive months stay distinct.
        final DateFormat dateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        final Calendar   calendar   = Calendar.getInstance();

        // Starts at the current month and steps back one month per pass, giving twelve entries.
        // LinkedHashMap keeps them in that newest-first order.
        for (int index = 0; index < 12; index++) {
            sMonths.put(dateFormat.format(calendar.getTime()), calendar.getTime());

            calendar.add(Calendar.MONTH, -1);
        }
    }

    /**
     * Only positions that getItem has created appear here. A lookup for any other position returns
     * null.
     */
    final SparseArray<PagedFragment> mObservers;

    LeaderboardPagerAdapter(FragmentManager fm) {
        super(fm);

        mObservers = new SparseArray<>();
    }

    public static LinkedHashMap<String, Date> getMonths() {
        return sMonths;
    }

    @Override
    public int getCount() {
        // Two pages, one per Type constant.
        return Type.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        final RankingsFragment fragment;

        // Position 1 maps to the all-time page. Position 0 and any invalid position map to the
        // monthly page.
        switch (Type.getByIndex(position)) {
            case ALLTIME_BEST_PERFORMING:
                fragment = AllTimeBestPerformingFragment.newInstance();
                break;

            default:
                fragment = MonthBestPerformingFragment.newInstance();
                break;
        }

        mObservers.put(position, fragment);

        return fragment;
    }

    /**
     * Does nothing for a page that has not been created yet.
     */
    void refreshPageContent(int position, int when) {
        PagedFragment pagedFragment = mObservers.get(position);
        if (pagedFragment != null) {
            pagedFragment.refreshContent(when);
        }
    }

    /**
     * Pages of the leaderboard
     */
    public enum Type {
        MONTHLY_BEST_PERFORMING(R.string.lbl_best_performing),
        ALLTIME_BEST_PERFORMING(R.string.lbl_all_time_best_performing);

        final int mTextResId;

        Type(int textResId) {
            mTextResId = textResId;
        }

        /**
         * Indices come from pager positions. Anything other than 0 or 1 is logged and falls back
         * to MONTHLY_BEST_PERFORMING rather than returning null.
         */
        public static Type getByIndex(int position) {
            Type type = null;

            switch (position) {
                case 0: {
                    type = MONTHLY_BEST_PERFORMING;
                    break;
                }

                case 1: {
                    type = ALLTIME_BEST_PERFORMING;
                    break;
                }

                default: {
                    Timber.w("Invalid leaderboard type index: %s", position);

                    type = MONTHLY_BEST_PERFORMING;
                    break;
                }
            }

            return (type);
        }
    }
}
