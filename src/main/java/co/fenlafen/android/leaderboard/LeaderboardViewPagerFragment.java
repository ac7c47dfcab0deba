/*
 * Hosts the leaderboard screen: a ViewPager backed by LeaderboardPagerAdapter, a tab row with one
 * tab per LeaderboardPagerAdapter.Type, and a month spinner in the header. Picking a tab moves the
 * pager, and swiping the pager moves the tab selection. The spinner is shown only while the
 * monthly best-performing tab is picked, and each spinner choice asks the adapter to refresh the
 * current page with that month index. The header views are kept in fields so a SettingsChangeEvent
 * can restyle them, and the toolbar icons, once the view exists.
 */
package co.fenlafen.android.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.search.SearchActivity;
import co.fenlafen.android.ui.ToolbarIconHandler;
import co.fenlafen.android.util.ActionBarIconsHandler;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeaderboardViewPagerFragment extends Fragment {
    private ActionBarIconsHandler actionBarIconsHandler;

    private View mHeaderLayout;
    private TabLayout mTabLayout;
    private View mTopSeparator;

    public static LeaderboardViewPagerFragment newInstance() {
        return new LeaderboardViewPagerFragment();
    }

    /**
     * Because the subscription is sticky, the last posted event arrives right after onCreate
     * registers, before any view exists. The null-view check skips that delivery, and onCreateView
     * applies the current look itself.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(final SettingsChangeEvent event) {
        if (getView() == null) {
            return;
        }
        // Hands the restyle action to AppUtil.executeIfMemberOf together with the event reason and
        // the company and system settings reasons.
        AppUtil.executeIfMemberOf(() -> {
            IconsUtils.applyCustomLookAndFeel(
                    getActivity(), true, mHeaderLayout, mTabLayout, mTopSeparator);
            actionBarIconsHandler.refreshIconsColor();
        }, event.getReason(), SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                SettingsChangeEvent.Reason.SYSTEM_SETTINGS);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView, because both the toolbar setup and the settings
        // handler use it.
        actionBarIconsHandler = new ActionBarIconsHandler(getContext());
        setHasOptionsMenu(true);

        // subscribe to EventBus
        AppUtil.subscribeToEventBus(this);
    }

    @Override
    public View onCreateView(
            final @NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager_layout, container, false);

        ViewPager viewPager = view.findViewById(R.id.view_pager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_page_margins));
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        LeaderboardPagerAdapter pagerAdapter = new LeaderboardPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        mHeaderLayout = view.findViewById(R.id.view_pager_header_layout);
        mTabLayout = mHeaderLayout.findViewById(R.id.view_pager_header_tab_layout);

        final Spinner spinner = mHeaderLayout.findViewById(R.id.view_pager_header_sort_spinner);
        // Spinner positions follow the key order of getMonths(). MonthBestPerformingFragment looks
        // up values() by the same index, so keys and values must iterate in matching order.
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item_layout, new ArrayList<>(LeaderboardPagerAdapter.getMonths().keySet()));
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Refreshes only the page now showing, passing the chosen month's position.
                pagerAdapter.refreshPageContent(viewPager.getCurrentItem(), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }
        });
        spinner.setVisibility(View.VISIBLE);

        mTopSeparator = view.findViewById(R.id.view_pager_toolbar_top_divider);

        // Tabs are rebuilt in Type.values() order. Tab positions go straight to setCurrentItem, so
        // that order must match the adapter's page order.
        mTabLayout.removeAllTabs();
        for (LeaderboardPagerAdapter.Type type : LeaderboardPagerAdapter.Type.values()) {
            ViewUtils.addCustomTab(mTabLayout, inflater, type.mTextResId);
        }

        // Keeps the selected tab in step with swipes; the tab listener below handles the other
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The spinner applies only to the monthly best-performing page, so it is hidden on
                // every other tab.
                spinner.setVisibility(position == LeaderboardPagerAdapter.Type.MONTHLY_BEST_PERFORMING.ordinal()
                        ? View.VISIBLE : View.GONE);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // nothing
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // nothing
            }
        });

        IconsUtils.applyCustomLookAndFeel(getActivity(), true, mHeaderLayout, mTabLayout, mTopSeparator);

        // The toolbar is looked up in the host activity and is null when the fragment has no
        // activity.
        Toolbar toolbar = getActivity() == null ? null :
                (Toolbar) getActivity().findViewById(R.id.toolbar);
        ToolbarIconHandler.setupToolbarIcon(toolbar, ToolbarIconHandler.IconType.SEARCH, actionBarIconsHandler,
                v -> SearchActivity.startActivity(getActivity()));

        return view;
    }
}
