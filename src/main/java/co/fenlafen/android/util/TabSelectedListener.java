package co.fenlafen.android.util;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab listener that reacts only to a tab being selected; unselect and reselect are ignored.
 */
public abstract class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    /**
     * Called for every selection; unselect and reselect never reach it.
     */
    protected abstract void handleTabSelected(TabLayout.Tab tab);

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        handleTabSelected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
