package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.NewsFragment;
import co.fenlafen.android.isports.MatchesFragment;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.BannersFragment;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.Updatable;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.HeaderedFragmentViewModel;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Shows a list definition as tabs of lists under a header. The header holds the banners, matches
 * and news of the lists, each shown only when there is some. The tabs are the sublists of a
 * MULTI list, the lists shown on the home screen for the HOME list, or else the list itself, in
 * which case the tab bar is hidden.
 */
public class HeaderedViewPagerFragment extends Fragment {

    private static final String TAG_BANNERS = "header_banners";
    private static final String TAG_MATCHES = "header_matches";
    private static final String TAG_NEWS = "header_news";

    private Lists.ListDef mListDef;

    /**
     * The cards each header section shows, by tag, so a cache change that leaves a section's
     * cards alone does not reload it.
     */
    private final Map<String, List<Card>> mShownSections = new HashMap<>();

    @NonNull
    public static HeaderedViewPagerFragment newInstance(@NonNull Lists.ListDef listDef) {
        HeaderedViewPagerFragment fragment = new HeaderedViewPagerFragment();
        Bundle args = new Bundle();
        BundleUtil.addListDefToBundle(args, listDef);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sublists go by their order value; an id that resolves to no list the user may see is left
     * out.
     */
    @NonNull
    private static List<Lists.ListDef> getTabListDefs(@NonNull ListManager listManager, @NonNull Lists.ListDef listDef) {
        // The HOME list ignores its own sublists and shows every list the user may see on the home
        // screen.
        if (listDef.getTypeAsEnum() == Lists.ListType.HOME) {
            return listManager.getViewableListDefs(Lists.ShownIn.HOME);
        }
        // A single list, or a MULTI list without sublists, gives one tab, and the tab bar is then
        // hidden.
        if (!listDef.isMulti() || listDef.getSublists() == null) {
            return Collections.singletonList(listDef);
        }
        List<Map.Entry<String, Lists.ListDef.SublistInfo>> sublists = new ArrayList<>(listDef.getSublists().entrySet());
        // Collections.sort is stable, so sublists with the same order keep the map's iteration
        // order.
        Collections.sort(sublists, (o1, o2) -> Integer.compare(o1.getValue().getOrder(), o2.getValue().getOrder()));
        List<Lists.ListDef> listDefs = new ArrayList<>();
        for (Map.Entry<String, Lists.ListDef.SublistInfo> sublist : sublists) {
            // Unresolved ids are skipped. There can be fewer tabs than sublists, or none, which
            // leaves the pager empty.
            Lists.ListDef subListDef = listManager.getListDef(sublist.getKey());
            if (subListDef != null) {
                listDefs.add(subListDef);
            }
        }
        return listDefs;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListDef = BundleUtil.getListDefFromBundle(getArguments());
    }

    @Override
    public void onDestroyView() {
        // A new view starts with nothing shown. The first cache value after it then refills every
        // section instead of being skipped as unchanged.
        mShownSections.clear();
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_headered_view_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a list definition the view stays blank.
        if (mListDef == null) {
            return;
        }

        List<Lists.ListDef> tabListDefs = getTabListDefs(new ListManager(getContext()), mListDef);

        final TabLayout tabLayout = view.findViewById(R.id.headered_tabs);
        final ViewPager viewPager = view.findViewById(R.id.headered_view_pager);
        viewPager.setAdapter(new ListPagerAdapter(getChildFragmentManager(), requireContext(), tabListDefs));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Lists.ListDef listDef : tabListDefs) {
            ViewUtils.addCustomTab(tabLayout, inflater, listDef.getName());
        }
        // The bar is shown only with at least two tabs. One tab needs no switching.
        tabLayout.setVisibility(tabListDefs.size() > 1 ? View.VISIBLE : View.GONE);
        // Together with the tab listener below, this keeps the pager and the tabs in step in both
        // directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The header cache is kept per activity, keyed by list id, so every pager of the
        // activity reads from the same one.
        HeaderedFragmentViewModel viewModel = new ViewModelProvider(requireActivity()).get(HeaderedFragmentViewModel.class);
        viewModel.setupWith(getViewLifecycleOwner(), mListDef, tabListDefs);
        // Fires on any change to the shared cache. Each time it re-reads this list's header, and
        // showHeaderSection skips sections whose cards are unchanged.
        viewModel.getHeaderDataCache().observe(getViewLifecycleOwner(),
                cache -> updateHeader(viewModel.getHeaderData(mListDef)));
    }

    private void updateHeader(@Nullable HeaderedFragmentViewModel.HeaderData headerData) {
        showHeaderSection(R.id.headered_banners, TAG_BANNERS,
                headerData == null ? null : headerData.getBanners(), BannersFragment::newInstance);
        showHeaderSection(R.id.headered_matches, TAG_MATCHES,
                headerData == null ? null : headerData.getMatches(), MatchesFragment::newInstance);
        showHeaderSection(R.id.headered_news, TAG_NEWS,
                headerData == null ? null : headerData.getNews(), NewsFragment::newInstance);
    }

    /**
     * A section is created with its first cards and then updated in place.
     */
    @SuppressWarnings("unchecked")
    private void showHeaderSection(@IdRes int containerId, @NonNull String tag, @Nullable List<Card> cards,
                                   @NonNull Function<List<Card>, Fragment> factory) {
        View view = getView();
        if (view == null) {
            return;
        }
        View container = view.findViewById(containerId);
        // Hiding keeps the section fragment and its recorded cards. If the same cards come back,
        // the section reappears without a reload.
        if (cards == null || cards.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        // List.equals compares element by element in order, so this relies on Card.equals.
        if (cards.equals(mShownSections.get(tag))) {
            return;
        }
        // A copy is stored, so later changes to the caller's list cannot alter the comparison.
        mShownSections.put(tag, new ArrayList<>(cards));
        Fragment section = getChildFragmentManager().findFragmentByTag(tag);
        // A section that can update takes the new cards in place. Otherwise a new fragment
        // replaces it, and allowing state loss keeps a late cache update from throwing after the
        // state was saved.
        if (section instanceof Updatable) {
            ((Updatable<List<Card>>) section).updateContent(cards);
        } else {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(containerId, factory.apply(cards), tag)
                    .commitAllowingStateLoss();
        }
    }
}
