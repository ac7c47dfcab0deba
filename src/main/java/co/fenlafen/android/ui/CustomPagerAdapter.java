/*
 * Fragment pager over an in-memory list, with only the current fragment resumed. Item ids are the
 * base id plus the position. clear advances the base by the number of dropped pages, so new
 * fragments at the same positions get fresh ids and FragmentPagerAdapter does not reuse the old
 * fragments filed under the old ids.
 */
package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomPagerAdapter extends FragmentPagerAdapter {
    @NonNull
    protected final List<Fragment> mFragmentsList = new ArrayList<>();

    /**
     * For example, three pages then clear gives a base of 3, so the next first page gets id 3
     * instead of 0.
     */
    private long mBaseId = 0;

    public CustomPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentsList.add(fragment);
        // Notifies right away, so each added fragment becomes a page immediately.
        notifyDataSetChanged();
    }

    public void clear() {
        mBaseId += mFragmentsList.size();
        mFragmentsList.clear();
        notifyDataSetChanged();
    }

    public void updateTabsVisibility() {
        // do nothing
    }

    @Override
    public int getCount() {
        return mFragmentsList.size();
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        return mFragmentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mBaseId + position;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A listed fragment reports its current index, so pages move when the list changes.
        int index = mFragmentsList.indexOf(object);
        // Until clear() drops pages, a page the FragmentManager restored after a recreation is not
        // in the list but stays where it is.
        return index >= 0 ? index : mBaseId == 0 ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
