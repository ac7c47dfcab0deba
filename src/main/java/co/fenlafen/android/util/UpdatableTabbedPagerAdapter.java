package co.fenlafen.android.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.fenlafen.android.ui.TabbedPagerAdapter;

import com.google.android.material.tabs.TabLayout;

/**
 * Tabbed pager whose pages can all be refreshed at once: every page that implements
 * {@link Updatable} gets the new content, the others are left alone.
 */
public class UpdatableTabbedPagerAdapter<T> extends TabbedPagerAdapter {

    public UpdatableTabbedPagerAdapter(FragmentManager fm, TabLayout tabLayout) {
        super(fm, tabLayout);
    }

    /**
     * The cast is unchecked, so every Updatable page is taken to accept T. The type is not
     * verified here.
     */
    @SuppressWarnings("unchecked")
    public void updateContent(T content) {
        // Only pages already held in mFragmentsList receive the content.
        for (Fragment fragment : mFragmentsList) {
            if (fragment instanceof Updatable) {
                ((Updatable<T>) fragment).updateContent(content);
            }
        }
    }
}
