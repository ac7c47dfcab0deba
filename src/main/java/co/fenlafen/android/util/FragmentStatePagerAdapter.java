/*
 * Hands a ViewPager one fragment per page and adds and removes them in a single transaction. That
 * transaction opens on the first add or remove of an update pass and is committed in finishUpdate.
 * Live fragments and the saved states of removed ones sit in two maps keyed by the page id from
 * getItemId, so instantiateItem either reuses a live fragment or seeds a new one with that id's
 * saved state. setPrimaryItem moves menu visibility and the user-visible hint to the shown page,
 * and saveState and restoreState carry both maps through a Bundle.
 */
package co.fenlafen.android.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import timber.log.Timber;

/**
 * Pager adapter that, like androidx's FragmentStatePagerAdapter, keeps only the pages near the
 * current one and saves the state of the others. Unlike it, pages and their saved states are keyed
 * by {@link #getItemId(int)} rather than by position, so a page keeps its fragment and state when
 * the list of pages changes and it moves to another position.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    /**
     * Key prefixes in the saved Bundle, followed by the page id: id 7 is stored as "s7" for its
     * saved state and "f7" for its live fragment.
     */
    private static final String KEY_STATE = "s";
    private static final String KEY_FRAGMENT = "f";

    private final FragmentManager mFragmentManager;
    /**
     * May hold null for an id whose fragment was removed before it was added; saveState skips such
     * entries.
     */
    private final LongSparseArray<Fragment.SavedState> mSavedState = new LongSparseArray<>();
    private final LongSparseArray<Fragment> mFragments = new LongSparseArray<>();
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public FragmentStatePagerAdapter(@NonNull FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Creates the fragment for a position; called only when no fragment for its id is alive.
     */
    public abstract Fragment getItem(int position);

    /**
     * Stable id of the page at a position. Defaults to the position itself, which behaves like the
     * androidx adapter.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scans the values by identity, so it works even when the position passed to destroyItem is
     * stale; Long.MIN_VALUE marks a fragment not in the map.
     */
    private long idOf(@NonNull Fragment fragment) {
        final int index = mFragments.indexOfValue(fragment);
        return index >= 0 ? mFragments.keyAt(index) : Long.MIN_VALUE;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added to the container by its id, so a container without one cannot hold
        // pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final long id = getItemId(position);
        final Fragment existing = mFragments.get(id);
        // A live fragment is reused even if its page moved to another position, and no transaction
        // is opened for it.
        if (existing != null) {
            return existing;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        final Fragment fragment = getItem(position);
        // State saved when this id's page was last destroyed, set before the fragment is added so
        // it restores from it.
        final Fragment.SavedState fss = mSavedState.get(id);
        if (fss != null) {
            fragment.setInitialSavedState(fss);
        }
        // New pages start hidden from the menu and the user; only setPrimaryItem turns these on,
        // for the shown page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(id, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        final Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The position may be stale after a data change, so the id is looked up by fragment.
        final long id = idOf(fragment);
        if (id != Long.MIN_VALUE) {
            // Storing null for a fragment that was never added drops any older state kept under
            // the same id.
            mSavedState.put(id, fragment.isAdded()
                    ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
            mFragments.remove(id);
        }
        mCurTransaction.remove(fragment);
        // Cleared so that setPrimaryItem does not later try to hide a fragment that is gone.
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Runs the pass's adds and removes at once, so the fragment views exist when this
            // returns; allowing state loss keeps it from failing after the activity has saved its
            // state.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        final Bundle state = new Bundle();
        for (int i = 0; i < mSavedState.size(); i++) {
            final Fragment.SavedState fss = mSavedState.valueAt(i);
            if (fss != null) {
                state.putParcelable(KEY_STATE + mSavedState.keyAt(i), fss);
            }
        }
        for (int i = 0; i < mFragments.size(); i++) {
            final Fragment f = mFragments.valueAt(i);
            if (f != null && f.isAdded()) {
                mFragmentManager.putFragment(state, KEY_FRAGMENT + mFragments.keyAt(i), f);
            }
        }
        return state;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        if (!(state instanceof Bundle)) {
            return;
        }
        final Bundle bundle = (Bundle) state;
        // The loader is needed to unparcel the Fragment.SavedState entries.
        bundle.setClassLoader(loader);
        mSavedState.clear();
        mFragments.clear();
        for (String key : bundle.keySet()) {
            try {
                // The two prefixes are different single letters, so each key enters at most one
                // branch; "s12" parses to id 12.
                if (key.startsWith(KEY_STATE)) {
                    final long id = Long.parseLong(key.substring(KEY_STATE.length()));
                    mSavedState.put(id, bundle.getParcelable(key));
                } else if (key.startsWith(KEY_FRAGMENT)) {
                    final long id = Long.parseLong(key.substring(KEY_FRAGMENT.length()));
                    final Fragment f = mFragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        f.setMenuVisibility(false);
                        mFragments.put(id, f);
                    }
                }
            } catch (NumberFormatException e) {
                // A key whose suffix is not a number is logged and skipped, and the rest of the
                // restore goes on.
                Timber.w("Bad pager state key: %s", key);
            }
        }
    }
}
