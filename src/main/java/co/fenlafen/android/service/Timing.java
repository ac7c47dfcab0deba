/*
 * Collects startup timing splits through a single shared instance. The first addStartupSplit
 * creates a TimingLogger and schedules endStartup 7 seconds later, which writes the intervals
 * between splits to the log. TimingLogger stamps each label with elapsedRealtime and prints the
 * differences, and it does nothing outside debug mode.
 */
package co.fenlafen.android.service;

import android.os.Handler;
import android.os.SystemClock;

import co.fenlafen.android.util.AppUtil;

import java.util.ArrayList;

import timber.log.Timber;

/*
 * Utility class for recording timings in the application.
 */

public class Timing {
    public static final String TAG = "TIMING";

    /**
     * Created at class initialization, so its Handler binds to the looper of the thread that first
     * loads the class.
     */
    private static final Timing INSTANCE = new Timing();

    public static Timing get() {
        return INSTANCE;
    }

    private final Handler handler = new Handler();
    private TimingLogger startupTiming;

    /**
     * The first call starts the 7-second window. Splits added after the dump go into the same
     * logger but are logged only if endStartup runs again.
     */
    public synchronized void addStartupSplit(String label) {
        if (startupTiming == null) {
            startupTiming = new TimingLogger(TAG, "STARTUP");
            handler.postDelayed(this::endStartup, 7000);
        }
        startupTiming.addSplit(label);
    }

    /**
     * If called before the scheduled run, the delayed call dumps the log a second time.
     */
    public synchronized void endStartup() {
        if (startupTiming != null) {
            startupTiming.dumpToLog();
        }
    }

    public static class TimingLogger {
        /** The tag written with each log message. */
        private final String mTag;

        private final String mLabel;
        /**
         * Fixed at construction; when disabled, every method returns at once and the lists stay
         * empty.
         */
        private final boolean mDisabled;
        private final ArrayList<Long> mSplits;
        private final ArrayList<String> mSplitLabels;

        private void log(String message) {
            Timber.d("%s: %s: %s", mTag, mLabel, message);
        }

        /**
         * Create and initialize a TimingLogger object that will log using the specific tag.
         *
         * @param tag the log tag to use while logging timing messages
         * @param label a string to be displayed with each log
         */
        public TimingLogger(String tag, String label) {
            mDisabled = !AppUtil.isDebugMode();
            mSplits = new ArrayList<>();
            mSplitLabels = new ArrayList<>();
            mTag = tag;
            mLabel = label;
            // reset() seeds a null-labelled first split that serves as the starting point for all
            // intervals.
            reset();
        }

        public void addSplit(String splitLabel) {
            if (mDisabled) return;
            long now = SystemClock.elapsedRealtime();
            mSplits.add(now);
            mSplitLabels.add(splitLabel);
        }

        /**
         * Example: splits at 100, 130 and 180 ms labelled null, a and b log "30 ms, a", then "50
         * ms, b", then "end, 80 ms".
         */
        public void dumpToLog() {
            if (mDisabled) return;
            log("begin");
            long first = mSplits.get(0);
            long now = first;
            for (int i = 1; i < mSplits.size(); i++) {
                now = mSplits.get(i);
                String splitLabel = mSplitLabels.get(i);
                long prev = mSplits.get(i - 1);
                log("     " + (now - prev) + " ms, " + splitLabel);
            }
            log("end, " + (now - first) + " ms");
        }

        /**
         * Clears both lists together so that split times and labels stay aligned by index, then
         * re-adds the starting split.
         */
        public void reset() {
            if (mDisabled) return;
            mSplits.clear();
            mSplitLabels.clear();
            addSplit(null);
        }
    }
}
