/*
 * Supplies one list fragment per list definition to a ViewPager, and shows two pages side by side
 * in landscape. getItem builds each page through ListManager at the LIST location and keeps it in
 * mObservers by position, so refreshPageContent can reach it later. After refreshContent swaps the
 * definitions, each existing page is matched back to a position by comparing its title with the
 * definition names, and unmatched pages are dropped. Item ids come from the definition rank.
 */
package co.fenlafen.android.home;

import android.content.Context;
import android.content.res.Configuration;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.FragmentStatePagerAdapter;
import co.fenlafen.android.util.PagedFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * ViewPager adapter that hosts different tabs for lists
 */
public class ListPagerAdapter extends FragmentStatePagerAdapter {

    protected final Context mContext;

    /**
     * Filled in getItem, so a position can be refreshed only after its fragment has been created.
     */
    final SparseArray<PagedFragment> mObservers = new SparseArray<>();
    @NonNull
    final List<Lists.ListDef> mListDefs = new ArrayList<>();

    private final boolean mIsLandscape;

    /**
     * Orientation is read once here; a null list gives an adapter with no pages.
     */
    ListPagerAdapter(FragmentManager fm, Context ctx, List<Lists.ListDef> listDefs) {
        super(fm);
        mContext = ctx;
        mIsLandscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if(listDefs != null) {
            mListDefs.addAll(listDefs);
        }
    }

    /**
     * Matches a page title to a definition name; the first match wins, and blank titles or other
     * objects give -1.
     */
    private int indexOf(@NonNull Object object) {

        if(!(object instanceof PagedFragment)) {
            return -1;
        }
        String title = ((PagedFragment)object).getTitle();
        if(StringUtils.trimToNull(title) == null) {
            return -1;
        }
        for(int i = 0; i < mListDefs.size(); i++) {
            final Lists.ListDef ldef = mListDefs.get(i);
            if(title.equals(ldef.getName())) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public float getPageWidth(int position) {
        // Two pages side by side in landscape
        return mIsLandscape ? 0.5F : 1F;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {

        int position = indexOf(object);
        // Pages whose title no longer matches are reported as gone, so the ViewPager removes them.
        if(position < 0) {
            return PagerAdapter.POSITION_NONE;
        }
        return position;
    }

    void refreshContent(List<Lists.ListDef> listDefs) {

        // notifyDataSetChanged makes the ViewPager ask getItemPosition about each page it holds.
        mListDefs.clear();
        mListDefs.addAll(listDefs);
        notifyDataSetChanged();
    }

    void refreshPageContent(int position, int currentCount) {
        mObservers.get(position).refreshContent(currentCount);
    }

    @Override
    public long getItemId(int position) {
        // For example, a definition without a rank at position 3 gets 2147483647 + 1 + 3 =
        // 2147483651; adding 1L keeps the sum from overflowing int.
        Lists.ListDef ldef = mListDefs.get(position);
        // The rank serves as a stable id; a definition without a rank gets an id past every rank,
        // by its position, so each page has its own.
        return ldef != null && ldef.getRank() != null ? ldef.getRank() : Integer.MAX_VALUE + 1L + position;
    }

    @Override
    public Fragment getItem(int position) {

        Lists.ListDef listDef = mListDefs.get(position);

        // Every page is set up for the LIST location, so an ItemsListFragment page shows no
        // options menu.
        final Fragment pagedFragment = ListManager.setupFragment(listDef,
                DisplayContext.builder().location(DisplayLocation.LIST).build());

        // The cast requires setupFragment to return a PagedFragment; a recreated page replaces the
        // entry for its position.
        mObservers.put(position, (PagedFragment) pagedFragment);
        return pagedFragment;
    }

    @Override
    public int getCount() {
        return mListDefs.size();
    }

}
