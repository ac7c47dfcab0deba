/*
 * Runs a filter drawer on the activity's end edge. refreshFilterContent opens it and builds a sort
 * spinner for the list's sorting mode from the persisted filter and spinner index. JOBS lists then
 * load lookup lists through a LookupsViewModel; other lists fetch filter definitions over the
 * network and add checkboxes for the extra tags. Each result reaches the adapter through
 * updateContent, and the back arrow walks the adapter's tree of definitions. Clear and Apply close
 * the drawer, persist the filter and spinner position and notify the config listener, while
 * closing the drawer or destroying the activity cancels pending requests.
 */
package co.fenlafen.android.drawer;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.LookupType;
import co.fenlafen.android.model.SortOrder;
import co.fenlafen.android.profile.LookupsViewModel;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.FilterUtils;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.ViewUtils;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialize.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterDrawer {

    /**
     * Order matters: the JOBS spinner shows one label per entry in this order, and
     * reloadLookupsList maps a spinner position straight back into this array, so 0 is COUNTRY, 1
     * INDUSTRY and 2 SKILL.
     */
    private static final LookupType[] SUPPORTED_LOOKUP_TYPES = new LookupType[] {
            LookupType.COUNTRY, LookupType.INDUSTRY, LookupType.SKILL};

    // -------------------------------------------------- Fields -------------------------------------------------

    private final FilterItemsAdapter mAdapter;

    private final BaseActivity mActivity;
    private final TextView mTitleView;
    private final Spinner mSortSpinner;
    private final View mSortIcon;
    private final LinearLayout mOptionsContainer;
    private final View mProgressView;
    private final RecyclerView mRecyclerView;
    private final View mBackArrow;
    private final View mClearBtn;
    private final View mApplyBtn;
    /**
     * Cleared on each refresh and filled in only for non-JOBS lists; applyExtraTags reads the
     * checkboxes of the list shown.
     */
    private final Map<FilterUtils.FilterTag, Checkable> mExtrasCache = new HashMap<>();

    /**
     * Pending filter-definition request for non-JOBS lists, held so cleanup can cancel it.
     */
    private Call<EdgeApiData.GetFiltersResult> mFiltersCall;
    /**
     * Created lazily on the first JOBS reload and scoped to the activity by ViewModelProvider, so
     * later refreshes reuse the same instance.
     */
    private LookupsViewModel lookupsViewModel;

    private final Drawer mDrawer;

    public FilterDrawer(BaseActivity activity, final View filterContentView, DrawerBuilder drawerBuilder) {
        mActivity = activity;
        // Top padding equal to the status bar height keeps the drawer content below the status
        // bar.
        filterContentView.setPadding(
                0, UIUtils.getStatusBarHeight(mActivity), 0, 0
        );

        mTitleView = filterContentView.findViewById(R.id.filter_title_tv);
        mSortSpinner = filterContentView.findViewById(R.id.filter_sort_spinner);
        mSortIcon = filterContentView.findViewById(R.id.filter_sort_icon);
        mOptionsContainer = filterContentView.findViewById(R.id.filter_options_container);
        mProgressView = filterContentView.findViewById(R.id.filter_progress_bar);
        mRecyclerView = filterContentView.findViewById(R.id.filter_recycler_view);
        // Selecting an item drills down: its children replace the list and the back arrow returns
        // to its parent's level. mBackArrow is assigned further down, but this callback reads it
        // only on a click, after construction has finished.
        mAdapter = new FilterItemsAdapter(activity, new ItemSelectionListener<FilterUtils.DisplayItem>() {
            @Override
            public void onItemSelected(FilterUtils.DisplayItem displayItem) {
                mAdapter.refreshDisplayList(displayItem.getItemDef());
                mBackArrow.setVisibility(View.VISIBLE);
                mBackArrow.setOnClickListener(view -> navigateUp(displayItem.getItemDef().getParent()));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mBackArrow = filterContentView.findViewById(R.id.filter_back_arrow);
        mBackArrow.setVisibility(View.GONE);

        mClearBtn = filterContentView.findViewById(R.id.filter_clear_button);
        mApplyBtn = filterContentView.findViewById(R.id.filter_apply_button);

        // builds/attach the drawer here
        mDrawer = drawerBuilder.withOnDrawerListener(new Drawer.OnDrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // Only the arrow is hidden on open; the adapter's current level is not reset here.
                mBackArrow.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View view) {
                // Closing the drawer cancels any pending filter or lookup requests.
                cleanup();
            }
        }).build();

        // lock the drawer layout so it cannot be opened by a swipe gesture
        mDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /** Factory method for creating a new instance of this drawer */
    public static FilterDrawer create(BaseActivity activity) {

        // Inflated without a parent because the DrawerBuilder attaches it as the drawer's custom
        // view.
        final View filterContentView = LayoutInflater.from(activity).inflate(R.layout.filter_drawer, null);

        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(activity)
                .withDrawerGravity(Gravity.END)
                .withCustomView(filterContentView)
                .withDrawerWidthDp(250);

        return new FilterDrawer(activity, filterContentView, drawerBuilder);
    }

    // ---------------------------------------------- Helper methods -------------------------------------------------------

    /** Applies the selected extra tags to the filter */
    private void applyExtraTags(@NonNull Filter filter) {
        // FREE and WITH_PRICE_TAG are gathered first and folded into one three-state value at the
        // end, while WITH_FREE_DELIVERY is written to the filter directly.
        boolean free = false;
        boolean withPriceTag = false;

        // For JOBS lists the cache is empty, so the loop does nothing and only the final
        // withPriceTag step runs.
        for (FilterUtils.FilterTag tag : mExtrasCache.keySet()) { // apply the extras selected
            Checkable checkable = mExtrasCache.get(tag);
            // A missing checkbox counts as unchecked.
            boolean isChecked = checkable != null && checkable.isChecked();
            switch (tag) {
                case FREE:
                    free = isChecked;
                    break;

                case WITH_PRICE_TAG:
                    withPriceTag = isChecked;
                    break;

                case WITH_FREE_DELIVERY:
                    filter.setWithFreeDelivery(isChecked);
                    break;
            }
        }

        if (free && withPriceTag) {
            // 'free' and 'with price tag' conflict, so neither is applied
            free = false;
            withPriceTag = false;
        }

        // Worked cases: only FREE checked gives FALSE, only WITH_PRICE_TAG gives TRUE, and neither
        // or both (reset above) gives null.
        filter.setWithPriceTag(!free && !withPriceTag ? null : Boolean.valueOf(withPriceTag));
    }

    private void cleanup() {
        // Can run before any request exists, since each target is null-checked.
        if (mFiltersCall != null) {
            mFiltersCall.cancel();
        }

        if (lookupsViewModel != null) {
            lookupsViewModel.cancelCalls();
        }
    }

    /**
     * Shows upNode's children; the next back press goes to upNode's parent, the level above what
     * is shown.
     */
    private void navigateUp(FilterUtils.FilterDefNode upNode) {
        // Example: viewing B's children where B sits under A, the back arrow calls navigateUp(A),
        // which shows A's children and points the arrow at A's parent; when that parent is null
        // the next press refreshes with null and hides the arrow.
        if (upNode == null) {
            mBackArrow.setVisibility(View.GONE);
        } else {
            mBackArrow.setVisibility(View.VISIBLE);
            mBackArrow.setOnClickListener(view -> navigateUp(upNode.getParent()));
        }

        mAdapter.refreshDisplayList(upNode);
    }

    /**
     * position picks the lookup type, and filter is passed on to updateContent with every result.
     */
    private void reloadLookupsList(int position, @NonNull Filter filter) {
        if (lookupsViewModel == null) {
            lookupsViewModel = new ViewModelProvider(mActivity).get(LookupsViewModel.class);
        }

        // Earlier lookup calls are cancelled before the new type is requested.
        lookupsViewModel.cancelCalls();
        setInProgress(true); // show the progress view while executing the call

        // position must be 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
        LookupType type = SUPPORTED_LOOKUP_TYPES[position];
        lookupsViewModel.refreshLookups(type);
        // Each branch observes the LiveData for its type, converts the items into LOOKUP
        // definitions and hands them to updateContent, which also hides the progress view.
        switch (type) {
            case SKILL:
                // With the activity as lifecycle owner, LiveData delivers only while the activity
                // is active and drops the observer when it is destroyed.
                lookupsViewModel.getSkillsets().observe(mActivity, skillsets -> {
                    updateContent(filter, toFilterDefs(type, skillsets));
                });
                break;

            case INDUSTRY:
                lookupsViewModel.getIndustries().observe(mActivity, industries -> {
                    updateContent(filter, toFilterDefs(type, industries));
                });
                break;

            case COUNTRY:
                lookupsViewModel.getCountries().observe(mActivity, countries -> {
                    updateContent(filter, toFilterDefs(type, countries));
                });
                break;
        }
    }

    /**
     * The progress view and the list always have opposite visibility.
     */
    private void setInProgress(boolean inProgress) {
        mProgressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(inProgress ? View.GONE : View.VISIBLE);
    }

    private List<Filter.FilterDef> toFilterDefs(@NonNull LookupType type,
                                                @Nullable List<EdgeApiData.LookupResult.LookupItem> lookupItems) {
        // Returns an empty list, not null, when lookupItems is null. Each definition takes the
        // item's key as id and its value as name, and the type name as parentId, so a COUNTRY item
        // gets parentId "COUNTRY".
        List<Filter.FilterDef> filterDefs = new ArrayList<>();
        if (lookupItems != null) {
            for (EdgeApiData.LookupResult.LookupItem item : lookupItems) {
                Filter.FilterDef def = new Filter.FilterDef();
                def.setId(item.getKey());
                def.setName(item.getValue());
                def.setType(Filter.FilterDef.FilterType.LOOKUP.name());
                def.setParentId(type.name());

                filterDefs.add(def);
            }
        }

        return filterDefs;
    }

    @NonNull
    private List<String> getJobsFilteringOptions() {
        // Labels follow SUPPORTED_LOOKUP_TYPES order, so a spinner position indexes that array.
        final List<String> options = new ArrayList<>();
        for (LookupType type :SUPPORTED_LOOKUP_TYPES) {
            options.add(getSortLabel(type));
        }

        return options;
    }

    @NonNull
    private String getSortLabel(LookupType type) {
        // SKILL, and any other type, falls through to the skillset label.
        switch (type) {
            case INDUSTRY: {
                return mActivity.getString(R.string.lbl_filter_by_frm,
                        mActivity.getString(R.string.lbl_industry));
            }

            case COUNTRY: {
                return mActivity.getString(R.string.lbl_filter_by_frm,
                        mActivity.getString(R.string.lbl_country));
            }

            default: {
                return mActivity.getString(R.string.lbl_filter_by_frm,
                        mActivity.getString(R.string.lbl_skillset));
            }
        }
    }

    // ------------------------------------------------ Public Methods -------------------------------------------------------

    public void closeDrawer() {
        mDrawer.closeDrawer();
    }

    public boolean isDrawerOpen() {
        return mDrawer != null && mDrawer.isDrawerOpen();
    }

    public void refreshFilterContent(
            final Lists.ListDef listDef,

            final BaseSettings.MarketMode marketMode,
            final FilterUtils.ConfigChangeListener configChangeListener
    ) {

        // The drawer is opened first, then its content is rebuilt for this list; the title is
        // formatted with the list's name.
        mDrawer.openDrawer();
        mTitleView.setText(mActivity.getString(R.string.lbl_filter_frm, listDef.getName()));

        // set up the filter/sort options to be
        // shown on the selectable spinner
        final List<String> options;
        final Lists.SortingMode sortingMode = listDef.getSortingModeAsEnum();
        // Unknown sorting modes get an empty list, which hides both the spinner and the sort icon
        // below.
        switch (sortingMode) {
            case POSTS: {
                options = SortOrder.getSortOptions(mActivity.getResources());
                break;
            }

            case JOBS: {
                options = getJobsFilteringOptions();
                break;
            }

            case MARKET: {
                options = Arrays.asList(mActivity.getResources().getStringArray(R.array.products_sort_options));
                break;
            }

            default: {
                options = Collections.emptyList();
            }
        }

        mSortSpinner.setAdapter(new ArrayAdapter<>(mActivity,
                android.R.layout.simple_spinner_dropdown_item, options));

        // For JOBS lists this persisted index also selects the lookup type loaded below.
        final int persistedSpinnerIndex = AppUtil.getPersistedSpinnerIndex(mActivity, listDef, marketMode);
        mSortSpinner.setSelection(persistedSpinnerIndex);
        ViewUtils.setVisibility(options.isEmpty() ? View.GONE : View.VISIBLE,  mSortSpinner, mSortIcon);

        final Filter persistedFilter = AppUtil.getPersistedFilter(mActivity, listDef, marketMode);
        // Extras are cleared on the loaded filter and the checkbox cache emptied, so only the
        // checkboxes built for this refresh feed applyExtraTags.
        persistedFilter.clearAllExtras();
        mExtrasCache.clear();
        mOptionsContainer.removeAllViews();

        if (sortingMode == Lists.SortingMode.JOBS) {
            reloadLookupsList(persistedSpinnerIndex, persistedFilter);
            // Each JOBS refresh installs a new listener, so every spinner change reloads the
            // lookups for the chosen type against this refresh's filter.
            mSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    reloadLookupsList(i, persistedFilter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            setInProgress(true);
            // Both outcomes go through updateContent: a missing body or a failure passes null, so
            // the progress view is hidden once the call completes.
            mFiltersCall = Services.get().getEdgeAPI().getFilters(listDef, marketMode, persistedFilter);
            mFiltersCall.enqueue(new Callback<EdgeApiData.GetFiltersResult>() {
                @Override
                public void onResponse(@NonNull Call<EdgeApiData.GetFiltersResult> call,
                                       @NonNull Response<EdgeApiData.GetFiltersResult> response) {
                    updateContent(persistedFilter,
                            response.body() == null ? null : response.body().getFilterDefs());
                }

                @Override
                public void onFailure(@NonNull Call<EdgeApiData.GetFiltersResult> call, @NonNull Throwable t) {
                    updateContent(persistedFilter, null);
                }
            });

            // An observer is added on each non-JOBS refresh; when the activity is destroyed it
            // cancels pending requests.
            mActivity.getLifecycle().addObserver(new LifecycleObserver() {
                @SuppressWarnings("unused")
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                private void onDestroy() {
                    cleanup();
                }
            });

            // set up the extras for the drawer
            final LayoutInflater inflater = LayoutInflater.from(mActivity);
            mOptionsContainer.removeAllViews();
            // One checkbox per tag of this list. FREE is checked when withPriceTag is FALSE and
            // WITH_PRICE_TAG when it is TRUE, so null leaves both unchecked, matching how
            // applyExtraTags writes the value back.
            for (FilterUtils.FilterTag filterTag : FilterUtils.getFilterTagsBy(listDef)) {
                final CheckBox extraCheckBox = (AppCompatCheckBox) inflater.inflate(R.layout.filter_checkbox_entry, mOptionsContainer, false);
                extraCheckBox.setText(filterTag.labelResId);
                switch (filterTag) {
                    case FREE:
                        extraCheckBox.setChecked(persistedFilter.getWithPriceTag() == Boolean.FALSE);
                        break;

                    case WITH_PRICE_TAG:
                        extraCheckBox.setChecked(persistedFilter.getWithPriceTag() == Boolean.TRUE);
                        break;

                    case WITH_FREE_DELIVERY:
                        extraCheckBox.setChecked(persistedFilter.getWithFreeDelivery() == Boolean.TRUE);
                        break;
                }

                mExtrasCache.put(filterTag, extraCheckBox);
                mOptionsContainer.addView(extraCheckBox);
            }

        }

        // setup the listeners for the buttons
        mClearBtn.setOnClickListener(v -> {
            closeDrawer();
            persistedFilter.clearAllExtras();
            persistedFilter.clearAllLookups();

            int position = mSortSpinner.getSelectedItemPosition();

            if (listDef.isFilterable()) {
                // The spinner position indexes Filter.SortType directly, so it must lie within
                // that enum's range or values() throws.
                persistedFilter.setOrder(Filter.SortType.values()[position].order);
                AppUtil.persistFilter(mActivity, listDef, marketMode, persistedFilter);
            }

            // The spinner index is persisted and reported even for lists that are not filterable.
            AppUtil.persistSpinnerIndex(mActivity, listDef, marketMode, position);
            configChangeListener.onConfigChanged(position);
        });

        // Apply works like Clear except that the checkbox extras are written to the filter instead
        // of clearing extras and lookups.
        mApplyBtn.setOnClickListener(view -> {
            closeDrawer();

            int position = mSortSpinner.getSelectedItemPosition();

            if (listDef.isFilterable()) {
                persistedFilter.setOrder(Filter.SortType.values()[position].order);
                // Must run after the order is set and before persisting, so the saved filter
                // carries the checkbox states.
                applyExtraTags(persistedFilter);
                AppUtil.persistFilter(mActivity, listDef, marketMode, persistedFilter);
            }

            AppUtil.persistSpinnerIndex(mActivity, listDef, marketMode, position);

            configChangeListener.onConfigChanged(position);
        });
    }

    /**
     * Called by the network and lookup callbacks: hides the progress view and hands the filter and
     * the definitions, which may be null, to the adapter.
     */
    public void updateContent(@NonNull Filter filter, @Nullable List<Filter.FilterDef> filterList) {
        setInProgress(false);
        mAdapter.updateContent(filter, filterList);
    }
}
