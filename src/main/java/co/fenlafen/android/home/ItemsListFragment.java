/*
 * Shows the cards of one list definition in a two-column staggered grid that loads further pages
 * as the user scrolls. newInstance picks the fragment class from the list type and stores the
 * definition and display context as arguments, which onCreate reads back. Requests go from
 * getSource to the view model's fetchContent and are handed to enqueueSource; answers come back
 * through the view model's LiveData, which onViewCreated observes and routes to onResult. Two
 * flags, mIsLoadingMore and mIsLastPage, gate the endless-scroll listener, and refreshContent
 * restarts the load from scratch. The request filter is built in getFilter from the list's filter
 * mode, the display location, persisted filters and the shared MarketFilter state, which is also
 * shown as a banner.
 */
package co.fenlafen.android.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import co.fenlafen.android.R;
import co.fenlafen.android.card.CardsListAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.jobs.CompanyJobsFragment;
import co.fenlafen.android.jobs.JobsFragment;
import co.fenlafen.android.jobs.MyJobsFragment;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.ListResult;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EndlessRecyclerOnScrollListener;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.ActionBarIconsHandler;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.FilterUtils;
import co.fenlafen.android.util.GridItemsDecoration;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.MarketFilter;
import co.fenlafen.android.util.ObjectUtil;
import co.fenlafen.android.util.ViewUtils;
import co.fenlafen.android.viewmodel.ItemsViewModel;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Fragment to handle conventional lists, those that display Cards
 */
public class ItemsListFragment extends HeaderRecyclerFragment<CardsListAdapter, Task<ListResult>> {

    /**
     * Set when a further page is requested and cleared in onResult, so the scroll listener never
     * asks for a second page while one is pending.
     */
    private boolean mIsLoadingMore;
    /**
     * Set in onResult when a page comes back short and cleared by refreshContent.
     */
    private boolean mIsLastPage;

    /**
     * Built in onCreate from the display location and recoloured in onSettingsChanged.
     */
    private ActionBarIconsHandler actionBarIconsHandler;

    /**
     * Read from the arguments in onCreate; null is handled by most readers, which fall back to
     * empty or "not available" values.
     */
    protected Lists.ListDef mListDef;
    protected DisplayContext mDisplayContext;

    // It will be updated everytime we need to load more pages
    private int mCurrentPage;
    // If the user requested to refresh all list content
    private boolean mRefreshAllContent;

    /**
     * Created in onViewCreated; getSource and onResult call it, so they depend on the view having
     * been set up.
     */
    private ItemsViewModel mViewModel;

    /**
     * MY_JOBS lists get a MyJobsFragment; JOBS_STREAM lists get a company jobs fragment for
     * employers and a JobsFragment otherwise; every other type gets a plain ItemsListFragment.
     */
    public static ItemsListFragment newInstance(Lists.ListDef listDef, DisplayContext displayContext) {

        final ItemsListFragment out;
        switch (listDef.getTypeAsEnum()) {
            case MY_JOBS:
                out = new MyJobsFragment();
                break;
            case JOBS_STREAM:
                BaseSettings.OrganizationType orgType = Services.get().getUserService().getSettings().getOrganizationType();
                if(BaseSettings.OrganizationType.EMPLOYER == orgType) {
                    // Returned as built by CompanyJobsFragment, so the arguments set below are not
                    // applied here.
                    return CompanyJobsFragment.newInstance(listDef, displayContext,
                            Services.get().getUserService().getMyCompany());
                } else {
                    out = new JobsFragment();
                }
                break;
            default:
                out = new ItemsListFragment();
        }

        // Save fragment dependencies
        Bundle args = new Bundle();
        // Carried as arguments so onCreate can read them back when the framework recreates the
        // fragment.
        BundleUtil.addListDefToBundle(args, listDef);
        BundleUtil.addDisplayContextToBundle(args, displayContext);
        out.setArguments(args);

        return out;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListDef = BundleUtil.getListDefFromBundle(getArguments());
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(getArguments());

        // Falls back to HOME when there is no display context; only the LIST location has no
        // options menu.
        final DisplayLocation location = getDisplayLocation();

        // TODO: check hasOptions config according to list/orientation
        setHasOptionsMenu(DisplayLocation.LIST != location);

        // Company product pages use white action bar icons; other locations take the colours from
        // the context.
        actionBarIconsHandler = location == DisplayLocation.COMPANY_PRODUCTS
                ? new ActionBarIconsHandler(ContextCompat.getColor(requireContext(), R.color.color_white), true)
                : new ActionBarIconsHandler(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        ViewUtils.inflateConfigMenu(getActivity(), menu, inflater, actionBarIconsHandler, null, mListDef);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A null view from the superclass is passed on without applying padding.
        final View out = super.onCreateView(inflater, container, savedInstanceState);

        if (out == null) {
            return null;
        }
        // Page margins when shown in a list definition or on home
        if (mDisplayContext.getLocation() == DisplayLocation.LIST_DEF ||
                mDisplayContext.getLocation() == DisplayLocation.HOME) {
            // Only LIST_DEF and HOME get page margins, with no bottom padding.
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            int topPadding = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);
            out.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
        }

        return out;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.config_icon) {
            // The filter drawer is opened by the host activity with refreshContent as its
            // callback.
            if (getActivity() instanceof FilterUtils.DrawerFilterable) {
                ((FilterUtils.DrawerFilterable) getActivity()).openFilterDrawer(mListDef,
                        BaseSettings.MarketMode.DEFAULT, this::refreshContent);
            } else {
                // A host without a filter drawer only gets a toast, yet the tap is still reported
                // as handled.
                Salute.info(getActivity(), "Developer error!", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Returning false leaves other menu items to other handlers.
        return false;
    }

    @Override
    protected boolean hasHeader() {
        // The header is shown only in landscape.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    @NonNull
    protected Task<ListResult> getSource() {
        // With no list definition an already completed empty result is returned and nothing is
        // fetched.
        if (mListDef == null) {
            return Tasks.forResult(new ListResult());
        }
        // The flag is read and cleared, so only the first request after refreshContent asks for a
        // full refresh. For example, refreshContent sets it, the next getSource passes true, and a
        // later scroll to page 2 passes false.
        boolean refreshAllContent = mRefreshAllContent;
        // The request override the pager and start from scratch
        mRefreshAllContent = false;

        // The bounty type falls back to PRODUCT when the list definition gives none.
        return mViewModel.fetchContent(mListDef.getId(), getFilter(),
                ObjectUtil.firstNonNull(mListDef.getEffectiveMainBountyType(), Bounty.BountyType.PRODUCT), mCurrentPage, refreshAllContent);
    }

    @Override
    public String getTitle() {
        return mListDef != null ? mListDef.getName() : getString(R.string.not_available);
    }

    @Override
    protected void onSettingsChanged() {
        super.onSettingsChanged();
        // Icon colours follow the new settings.
        actionBarIconsHandler.refreshIconsColor();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a host activity no adapter, observer or listener is set up.
        if (getActivity() == null) {
            return;
        }

        // createAdapter ignores its argument, so null is enough.
        mAdapter = createAdapter(null);
        mRecyclerView.setAdapter(mAdapter);

        final int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        mRecyclerView.setPadding(padding, padding, padding, padding);

        // Scoped to this fragment, so the view model and its loaded data survive configuration
        // changes.
        mViewModel = new ViewModelProvider(this).get(ItemsViewModel.class);
        // The map is keyed by list id; a null map or a missing key reaches onResult as null, which
        // still clears the loading state.
        mViewModel.getItemsListsData().observe(getViewLifecycleOwner(), map ->
                onResult(map == null ? null : map.get(mListDef.getId())));

        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mRecyclerView.getLayoutManager()) {
            @Override
            public boolean canLoadMore() {
                Timber.d("canLoadMore isLoadingMore=%s isLastPage=%s", mIsLoadingMore, mIsLastPage);
                // Paging continues only when no page is pending and the last page has not been
                // reached.
                return !mIsLoadingMore && !mIsLastPage;
            }

            @Override
            public void onLoadMore(int nextPage) {
                final int currentCount = ItemsListFragment.this.getAdapter().getItemCount();
                // An empty adapter stops paging here; the first page comes from refreshContent
                // instead.
                if (currentCount == 0) {
                    Timber.d("onLoadMore %s stopped, currentCount=%s isLastPage=%s isLoadingMore=%s",
                            currentCount, nextPage, mIsLastPage, mIsLoadingMore);
                    return;
                }

                // Flag and page number are set before the request, so getSource asks for nextPage
                // and repeated scroll events are refused.
                mIsLoadingMore = true;
                mCurrentPage = nextPage;
                Timber.d("onLoadMore %s currentCount=%s", nextPage, currentCount);
                ItemsListFragment.this.getAdapter().showLoadMoreProgress();
                // Unless a full refresh is pending, this request goes out without the refresh
                // flag, so it asks for a further page.
                ItemsListFragment.this.enqueueSource(ItemsListFragment.this.getSource());
            }
        });

        // Clearing the banner filter resets the shared MarketFilter, hides the banner and reloads
        // the list from scratch.
        mFiltersCancelBtn.setOnClickListener(clickedView -> {
            MarketFilter.INSTANCE.cleanup();
            refreshBannerFilterState();

            // refreshContent in this class ignores its count, so 0 is only a placeholder.
            refreshContent(0);
        });
    }

    @Override
    protected void populateEmptyListLayout() {
        // Without an activity there is no context for the strings, so the empty layout is left
        // alone.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // Market lists get the market icon and every other list gets the default one; the message
        // comes from the list definition, and the subtitle is fixed.
        mEmptyLayout.populateEmptyListLayout(mListDef != null && mListDef.getTypeAsEnum() == Lists.ListType.MARKET
                        ? getMarketEmptyIconResId()
                        : getDefaultEmptyIconResId(),
                (mListDef != null ? mListDef.getEmptyListMsg() : context
                        .getString(R.string.not_available)),
                context.getString(R.string.empty_state_incoming_coaching_subtitle));
    }

    @Override
    protected void refreshAdapter() {
        // Nothing to refresh here
    }

    @Override
    public void refreshContent(int currentCount) {
        // When no one is logged in, nothing is loaded and the paging flags are left unchanged.
        if (!OpManager.isLoggedIn()) {
            return;
        }
        // getSource consumes this flag, and clearing mIsLastPage lets scrolling page again after a
        // reload.
        mRefreshAllContent = true;
        mIsLastPage = false;

        // The progress indicator stays up until onResult hides it.
        showProgress(true);

        enqueueSource(getSource());
    }

    protected void onResult(@Nullable ItemsViewModel.ListData listData) {

        // Both the pending flag and the progress indicator are cleared for every result, including
        // null.
        mIsLoadingMore = false;
        showProgress(false);
        int result = getAdapter().updateContent(listData);

        // A result shorter than the page size marks the end; for example, 7 items with a page size
        // of 20 stops endless loading. A full refresh in refreshContent sets the flag back to false.
        if (result < mViewModel.getPageSize()) {
            mIsLastPage = true; // this is the last recyclerview page
        }

        // The empty state is shown only when this result is empty and the adapter holds no items.
        showEmptyHome(result == 0 && getAdapter().getItemCount() == 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner and content are rebuilt on every resume, so changes to the shared MarketFilter
        // state show up when the fragment returns.
        refreshBannerFilterState();
        refreshContent(0);
    }

    private void refreshBannerFilterState() {
        // Old chips are removed first so repeated calls do not stack them.
        mFiltersContainer.removeAllViews();
        // The banner shows only for a non-empty MarketFilter on a market list displayed at LIST or
        // LIST_DEF.
        if (MarketFilter.INSTANCE.isEmpty()
                || mListDef == null
                || mListDef.getTypeAsEnum() != Lists.ListType.MARKET
                || (mDisplayContext.getLocation() != DisplayLocation.LIST
                    && mDisplayContext.getLocation() != DisplayLocation.LIST_DEF)) {

            mFiltersHeaderLayout.setVisibility(View.GONE);
        } else {
            mFiltersHeaderLayout.setVisibility(View.VISIBLE);
            // Each chip is added only when its merchant or product is set.
            if (MarketFilter.INSTANCE.filterData.getMerchant() != null) {
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.filter_tv, mFiltersContainer, false);
                textView.setText(getString(R.string.lbl_brand_frm, MarketFilter.INSTANCE.filterData.getMerchant().getName()));
                mFiltersContainer.addView(textView);
            }

            if (MarketFilter.INSTANCE.filterData.getProduct() != null) {
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.filter_tv, mFiltersContainer, false);
                textView.setText(MarketFilter.INSTANCE.filterData.getProduct().getProduct().getName());
                mFiltersContainer.addView(textView);
            }
        }
    }

    /**
     * Resolves a concrete filter mode first; for example, DEFAULT at SUPPLY_MARKET becomes
     * MARKET_SUPPLY and uses the persisted supply filter, while DEFAULT at HOME becomes
     * MARKET_DEFAULT.
     */
    protected Filter getFilter() {
        // If there is a List Filter Mode, then use it. Otherwise it depends from where this list is displayed
        Lists.FilterMode filterMode = mListDef != null ? mListDef.getEffectiveFilterModeAsEnum() : Lists.FilterMode.NONE;
        if (filterMode == Lists.FilterMode.DEFAULT) {
            switch (mDisplayContext.getLocation()) {
                case SUPPLY_MARKET:
                    filterMode = Lists.FilterMode.MARKET_SUPPLY;
                    break;
                case COMPANY_PRODUCTS:
                    filterMode = Lists.FilterMode.MARKET_COMPANY;
                    break;
                default:
                    filterMode = Lists.FilterMode.MARKET_DEFAULT;
            }
        }
        // NONE leaves the filter null, so no tags are added and the request goes out unfiltered.
        Filter filter = null;
        switch (filterMode) {
            case NONE:
                break;
            case MARKET_DEFAULT: {
                // The persisted default filter is combined with the shared MarketFilter state by
                // its getFilter.
                Filter currentFilter = AppUtil.getPersistedFilter(getContext(), mListDef, BaseSettings.MarketMode.DEFAULT);
                filter = MarketFilter.INSTANCE.getFilter(currentFilter, BaseSettings.MarketMode.DEFAULT);
            }
            break;
            case MARKET_SUPPLY:
                filter = AppUtil.getPersistedFilter(getContext(), mListDef, BaseSettings.MarketMode.SUPPLY);
                break;
            case MARKET_COMPANY:
                // Company product lists filter by the display context's source id in SUPPLY mode.
                filter = new Filter();
                filter.setMerchantId(mDisplayContext.getSourceId());
                filter.setMarketMode(BaseSettings.MarketMode.SUPPLY.name());
                break;
        }
        // Tags are split on commas without trimming; for example, "a,b" becomes ["a","b"] and "a,
        // b" becomes ["a"," b"].
        if (null != mListDef && null != mListDef.getTags() && null != filter) {
            filter.setTags(Arrays.asList(mListDef.getTags().split(",")));
        }
        return filter;
    }

    @Override
    public boolean isSortable() {
        // Cards in this list cannot be sorted.
        return false;
    }

    @Override
    protected CardsListAdapter createAdapter(Task<ListResult> items) {
        // The host activity must be a BaseActivity for this cast; with no list definition the
        // display mode is NONE.
        return new CardsListAdapter((BaseActivity) requireActivity(), mDisplayContext,
                mListDef != null ? mListDef.getEffectiveDisplayModeAsEnum() : Lists.DisplayMode.NONE, true);
    }

    protected DisplayLocation getDisplayLocation() {
        return mDisplayContext != null ? mDisplayContext.getLocation() : DisplayLocation.HOME;
    }

    @DrawableRes
    protected int getDefaultEmptyIconResId() {
        return IconsUtils.getIncomingIcon();
    }

    @DrawableRes
    protected int getMarketEmptyIconResId() {
        return R.drawable.empty_market;
    }

    @Override
    protected int getPageLeftMargin() {
        // Left and right use the same dimension.
        return getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding);
    }

    @Override
    protected int getPageRightMargin() {
        return getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Two columns that scroll vertically.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        // Grid spacing uses the same default_padding as the recycler padding set in onViewCreated.
        return Collections.singletonList(new GridItemsDecoration(getResources().getDimensionPixelSize(R.dimen.default_padding)));
    }

}
