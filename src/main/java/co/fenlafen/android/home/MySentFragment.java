/*
 * Shows the user's sent content as swipeable tabs, each a MyBountyListFragment filtered by a
 * BountyService.SentType. Posted, drafts and responses tabs are always added. News and banners
 * tabs are added only when CREATE_BOUNTY is allowed and that bounty type is available. All tabs
 * are added to the adapter before it is set on the pager, and the pager is then linked to the tab
 * layout.
 */
package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.BountyService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.ui.TabbedPagerAdapter;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class MySentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.my_sent_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewPager viewPager = view.findViewById(R.id.sent_view_pager);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_page_margins));
        // Keeps up to two pages on each side of the current one alive, so nearby tabs are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(2);

        final TabLayout tabLayout = view.findViewById(R.id.sent_tab_layout);

        // The child fragment manager makes this fragment own the tab fragments.
        final TabbedPagerAdapter pagerAdapter = new TabbedPagerAdapter(getChildFragmentManager(), tabLayout);
        pagerAdapter.addFragment(MyBountyListFragment.newInstance(BountyService.SentType.POSTED), getString(R.string.lbl_posted));
        pagerAdapter.addFragment(MyBountyListFragment.newInstance(BountyService.SentType.MY_DRAFTS), getString(R.string.lbl_drafts));
        pagerAdapter.addFragment(MyBountyListFragment.newInstance(BountyService.SentType.MY_RESPONSES), getString(R.string.lbl_responses));

        // News is added before banners; if only banners is available it becomes the fourth tab.
        if (OpManager.isAllowed(Op.CREATE_BOUNTY)) {

            final List<Bounty.BountyType> availableBountyTypes = OpManager.getAvailableBountyTypes();
            if (availableBountyTypes.contains(Bounty.BountyType.NEWS)) {
                pagerAdapter.addFragment(MyBountyListFragment.newInstance(BountyService.SentType.NEWS), getString(R.string.lbl_sent_shared_news));

            }
            if (availableBountyTypes.contains(Bounty.BountyType.BANNER)) {
                pagerAdapter.addFragment(MyBountyListFragment.newInstance(BountyService.SentType.BANNERS), getString(R.string.lbl_sent_shared_banners));

            }
        }

        // Set only after every tab is added, so the pager sees the final tab count.
        viewPager.setAdapter(pagerAdapter);

        ViewUtils.linkViewPagerToTabLayout(viewPager, tabLayout);
    }
}
