/*
 * A pager adapter that keeps a TabLayout in step with its pages. Each added fragment also gets a
 * custom tab with the same title, and the tab strip is shown only when there is more than one
 * page.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.tabs.TabLayout;

public class TabbedPagerAdapter extends CustomPagerAdapter {

    private final TabLayout mTabLayout;
    private final LayoutInflater mInflater;

    public TabbedPagerAdapter(FragmentManager fm, TabLayout tabLayout) {
        super(fm);
        mTabLayout = tabLayout;
        mInflater = LayoutInflater.from(mTabLayout.getContext());
    }

    @Override
    public void addFragment(Fragment fragment, String title) {
        super.addFragment(fragment, title);
        ViewUtils.addCustomTab(mTabLayout, mInflater, title);
    }

    @Override
    public void updateTabsVisibility() {
        mTabLayout.setVisibility(getCount() > 1 ? View.VISIBLE : View.GONE);
    }
}
