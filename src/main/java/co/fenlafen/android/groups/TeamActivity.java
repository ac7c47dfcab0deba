/*
 * Shows one team's screen as two swipeable tabs, members first and invites second. The team
 * travels in the launch Intent's extras through BundleUtil, and onCreate reads it back or finishes
 * at once. The tab strip and the ViewPager each drive the other through a pair of listeners, so
 * tapping a tab and swiping a page stay in step. The nested adapter builds each page's fragment
 * from the team and from whether the current user may administer teams. Those fragments report
 * their item counts back through onDataChanged, which rewrites the members tab label.
 */
package co.fenlafen.android.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.tabs.TabLayout;

public class TeamActivity extends BaseActivity implements RecyclerFragment.OnRecyclerFragmentActionListener {

    private TabLayout mTabLayout;
    private ViewPager viewPager;

    /**
     * Wraps the team in a fresh Bundle so that onCreate can read it back with the matching
     * BundleUtil getter.
     */
    @NonNull
    public static Intent newIntent(@NonNull Context context,
                                   User team) {
        Intent intent = new Intent(context, TeamActivity.class);
        Bundle bundle = new Bundle();
        BundleUtil.addUserToBundle(bundle, team);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Returns silently when context is null, so callers need no guard of their own.
     */
    public static void startActivity(@Nullable Context context,
                                     User team) {
        if (context == null) {
            return;
        }
        context.startActivity(newIntent(context, team));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        User team = BundleUtil.getUserFromBundle(getIntent().getExtras());
        // Leaving before any view setup means mTabLayout stays null on this path, which is why
        // onDataChanged null-checks it.
        if (team == null) {
            smartFinish();
            return;
        }

        initActionBar(true, true);
        setScreenTitle(team.getName());

        // setup TabLayout & ViewPager
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup rootView = findViewById(R.id.frame_fragment_containers);
        // With attachToRoot set to true, inflate returns rootView itself, so the tabs are looked
        // up inside the container that now holds the inflated content.
        View contentView = inflater.inflate(R.layout.team_rebounty_content, rootView, true);
        mTabLayout = contentView.findViewById(R.id.tabs);
        // Tab order is a contract: index 0 must be members and index 1 invites, to match the
        // adapter's positions and onDataChanged's getTabAt(0).
        ViewUtils.addCustomTab(mTabLayout, inflater, R.string.lbl_members);
        ViewUtils.addCustomTab(mTabLayout, inflater, R.string.lbl_invites);

        viewPager = findViewById(R.id.team_rebounty_viewpager);
        // The page count comes from the tab count (2 here). Any extra tab would get a page from
        // getItem's default branch.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), mTabLayout.getTabCount(), team));
        // This listener carries swipes to the tab strip, and the tab listener below carries taps
        // back to the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // nothing to do here
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // nothing to do here
            }
        });
    }

    @Override
    public void onEmptyButtonClicked(int tabIndex) {
        // nothing to do here
    }

    /**
     * Only member counts change a label. For example, a count of 5 formats members_frm with 5,
     * while 0 restores the plain members label. Any tab view that is not a TextView is left alone.
     */
    @Override
    public void onDataChanged(int contentType, long itemsCount) {
        if (contentType == RecyclerFragment.ContentType.TYPE_MEMBERS) {
            if (mTabLayout == null || mTabLayout.getTabCount() <= 0) {
                return;
            }
            TabLayout.Tab firstTab = mTabLayout.getTabAt(0);
            if (firstTab == null) {
                return;
            }
            View tabView = firstTab.getCustomView();
            if (!(tabView instanceof TextView)) {
                return;
            }
            TextView membersTextView = (TextView) tabView;
            membersTextView.setText(itemsCount > 0 ? getString(R.string.members_frm, itemsCount) : getString(R.string.lbl_members));
        }
    }

    @Override
    protected void refreshLookAndFeel() {
        super.refreshLookAndFeel();
        IconsUtils.tintActionBarViews(mTabLayout);
    }

    public static class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final int mNumOfTabs;
        private final User mGroup;

        TabPagerAdapter(FragmentManager fragmentManager, int numOfTabs, User group) {
            // With this behavior only the visible page is resumed. The state adapter also keeps
            // the saved state of pages it destroys.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mNumOfTabs = numOfTabs;
            this.mGroup = group;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Permission is read each time a page fragment is created, so a fragment reflects the
            // state at its creation, not later changes.
            boolean allowsManagement = OpManager.isAllowed(Op.ADMIN_TEAM);
            switch (position) {
                case 0: {
                    return MembersFragment.newInstance(mGroup, false, Group.JoiningStrategy.INVITE_ONLY, true, allowsManagement);
                }
                // Every position other than 0 yields the invites page.
                default: {
                    return InvitesFragment.newInstance(mGroup, Group.JoiningStrategy.INVITE_ONLY, true, allowsManagement);
                }
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
