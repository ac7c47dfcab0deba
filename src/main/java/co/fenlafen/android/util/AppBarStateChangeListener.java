/*
 * Turns AppBarLayout offset updates into three states (expanded, collapsed, idle) and tells the
 * subclass about each change through onStateChanged, which gets true only on entering collapsed.
 * mExtraOffset lets collapse be declared that many pixels before the full scroll range is reached.
 */
package co.fenlafen.android.util;

import com.google.android.material.appbar.AppBarLayout;

import timber.log.Timber;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum  State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset in the middle range produces no callback.
     */
    private State mCurrentState = State.IDLE;
    private final int mExtraOffset;

    public AppBarStateChangeListener(int extraCollapseOffset) {
        mExtraOffset = extraCollapseOffset;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Example: with a scroll range of 300 and an extra offset of 20, offset 0 is expanded,
        // -280 or beyond is collapsed, and -100 is idle. Moving from expanded to idle reports
        // false again.
        if (i == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(false);
            }
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange() - mExtraOffset) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(true);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            if (mCurrentState != State.IDLE) {
                onStateChanged(false);
            }
            mCurrentState = State.IDLE;
        }
        Timber.i("onOffsetChanged %d -> %s offset = %d", i, mCurrentState, mExtraOffset);
    }

    public abstract void onStateChanged(boolean collapsed);

}
