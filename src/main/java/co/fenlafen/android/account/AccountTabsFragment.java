/*
 * Builds the account tab pager. The transactions and tickets pages are always added, then the
 * badges and vouchers pages when the matching operations are allowed, in that order. With more
 * than one page, swipes and tab taps are linked both ways, the fragment subscribes to settings
 * events to restyle the tab strip, and the page index from the arguments is selected when it is in
 * range. With a single page the tab strip is hidden and the transactions page shows its own header
 * instead.
 */
package co.fenlafen.android.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.events.SettingsChangeEvent;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.TabbedPagerAdapter;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountTabsFragment extends Fragment {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    public static AccountTabsFragment newInstance(int initialPageIndex) {
        final Bundle args = new Bundle();
        BundleUtil.putExtraInt(args, initialPageIndex);

        final AccountTabsFragment newInstance = new AccountTabsFragment();
        newInstance.setArguments(args);
        return newInstance;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void on(SettingsChangeEvent event) {
        // Skips events delivered while the fragment has no view, since the tab layout belongs to
        // that view.
        if (getView() == null) {
            return;
        }

        // Company and system settings changes restyle the tab layout; other reasons are ignored.
        AppUtil.executeIfMemberOf(
                () -> IconsUtils.applyCustomLookAndFeel(getActivity(), true, new View[]{mTabLayout}),
                event.getReason(), new SettingsChangeEvent.Reason[]{SettingsChangeEvent.Reason.COMPANY_SETTINGS,
                        SettingsChangeEvent.Reason.SYSTEM_SETTINGS}
        );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.account_tabs_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The requested start page, read before the pager exists and applied only after the
        // adapter is set.
        final int initialItem = BundleUtil.getExtraInt(getArguments());

        // Setup the tabs and the view pager content
        mTabLayout = view.findViewById(R.id.account_tab_layout);
        mViewPager = view.findViewById(R.id.account_view_pager);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_page_margins));
        // Keeps up to two pages on each side of the current one in memory instead of destroying
        // them when they scroll out of view.
        mViewPager.setOffscreenPageLimit(2);

        // Pages are child fragments of this fragment, and the adapter also receives the tab layout
        // it titles.
        final TabbedPagerAdapter tabbedPagerAdapter = new TabbedPagerAdapter(getChildFragmentManager(), mTabLayout);

        final AccountTransactionsFragment accountTransactionsFragment = AccountTransactionsFragment.newInstance();
        tabbedPagerAdapter.addFragment(accountTransactionsFragment, accountTransactionsFragment.getTitle(getContext()));

        final Fragment myTicketsFragment = AccountTicketsFragment.newInstance();
        tabbedPagerAdapter.addFragment(myTicketsFragment, getString(R.string.lbl_tickets));

        if (OpManager.isAllowed(Op.BADGES)) {
            // The badges page shows the signed-in user with the profile-page flag false, so it
            // gets the account-tab empty state and the rounded background.
            final AccountBadgesFragment accountBadgesFragment = AccountBadgesFragment.newInstance(Services.get().getUserService().getMyUser(), false);
            tabbedPagerAdapter.addFragment(accountBadgesFragment, getString(R.string.badges_title));
        }

        if (OpManager.isAllowed(Op.VOUCHERS)) {
            final AccountVouchersFragment accountVouchersFragment = AccountVouchersFragment.newInstance();
            tabbedPagerAdapter.addFragment(accountVouchersFragment, accountVouchersFragment.getTitle(getContext()));
        }

        // Set after all pages are added so the pager sees the final page count.
        mViewPager.setAdapter(tabbedPagerAdapter);

        // Setup the tab layout and view pager relationship
        if (tabbedPagerAdapter.getCount() <= 1) {
            // There's only one tab here. Add the title to the pager as a header.
            accountTransactionsFragment.setHasHeader(true);
            mTabLayout.setVisibility(View.GONE);
        } else {
            // This listener moves the tab indicator when the user swipes; the tab listener below
            // moves the pager when a tab is tapped.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    mViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
            });

            // Subscribing only in this branch means settings events restyle the tab strip only
            // when it is shown.
            AppUtil.subscribeToEventBus(this);

            // Select the requested account tab, or the first one if it's out of range.
            final int selectedPosition;
            // An index past the last page falls back to 0; for example, index 3 with badges
            // allowed and vouchers not (three pages) selects the first page.
            if (initialItem > tabbedPagerAdapter.getCount() - 1) {
                selectedPosition = 0;
            } else {
                selectedPosition = initialItem;
            }
            // Runs after the listeners are attached, so the tab indicator follows the initial
            // selection.
            mViewPager.setCurrentItem(selectedPosition);
        }
    }
}
