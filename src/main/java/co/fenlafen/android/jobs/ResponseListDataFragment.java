/*
 * Shows one content type's list of job responses as an endlessly scrolling RecyclerView fed by
 * ApplicantsViewModel. The content type travels through the fragment arguments from newInstance to
 * onCreate, so it is set before onViewCreated and getSource read it. onViewCreated observes that
 * type's result and refreshing LiveData. Results reach onResult, which updates the adapter and the
 * paging flags. Refreshes come from onResume and refreshContent, and load-more comes from the
 * scroll listener. Both go through getSource and enqueueSource, and they share mCurrentPage,
 * mIsLoadingMore, mIsLastPage and mRefreshAllContent.
 */
package co.fenlafen.android.jobs;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.HeaderRecyclerFragment;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EndlessRecyclerOnScrollListener;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.viewmodel.ApplicantsViewModel;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

public class ResponseListDataFragment extends HeaderRecyclerFragment<ResponseDataListAdapter, Task<EdgeApiData.ResponseListResult>> {

    /**
     * Holds the activity-scoped view model once looked up, or the reference itself as a marker for
     * a null lookup.
     */
    private final AtomicReference<Object> viewModel = new AtomicReference<>();
    private ApplicantsViewModel.ContentType mContentType;
    /**
     * Last page number handed over by the scroll listener. Refreshes reuse it rather than
     * resetting it to zero.
     */
    private int         mCurrentPage;
    /**
     * True from a load-more request until its result arrives in onResult, which blocks further
     * load-more calls in the meantime.
     */
    private boolean     mIsLoadingMore;
    /**
     * Set when a short page arrives, and cleared by every refreshContent call.
     */
    private boolean     mIsLastPage;
    private boolean     mRefreshAllContent = true;

    public static ResponseListDataFragment newInstance(@NonNull ApplicantsViewModel.ContentType contentType) {
        final Bundle            args     = new Bundle();
        ResponseListDataFragment _return = null;

        // onCreate reads this back with ContentType.valueOf, so the stored name must match an enum
        // constant exactly.
        BundleUtil.putExtraString(args, contentType.name());

        _return = new ResponseListDataFragment();
        _return.setArguments(args);

        return (_return);
    }

    @NonNull
    @Override
    protected ResponseDataListAdapter createAdapter(Task<EdgeApiData.ResponseListResult> source) {
        // The source argument is ignored. Content arrives later through the observed LiveData, not
        // from this task.
        return (new ResponseDataListAdapter((BaseActivity) requireActivity(), getViewModel()));
    }

    @NonNull
    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        return Collections.singletonList(new LineSeparatorDecorator(getContext()));
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return (new LinearLayoutManager(getContext()));
    }

    @Override
    protected int getPageLeftMargin() {
        return (getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding));
    }

    @Override
    protected int getPageRightMargin() {
        return (getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding));
    }

    @NonNull
    @Override
    protected Task<EdgeApiData.ResponseListResult> getSource() {
        // A refresh asks for a full refresh; load-more only appends. The flag is cleared before
        // fetching, so it applies just once per refresh.
        final boolean refreshAll = mRefreshAllContent;

        mRefreshAllContent = false;

        // On load-more, mCurrentPage has just been set by the scroll listener. On a refresh it
        // still holds the last loaded page.
        return (getViewModel().fetchContent(mContentType, mCurrentPage, refreshAll));
    }

    @Override
    public String getTitle() {
        return (getString(R.string.lbl_all));
    }

    public ApplicantsViewModel getViewModel() {
        // Lazily created once; the reference itself is stored to remember a null result
        Object value = this.viewModel.get();

        if (value == null) {
            synchronized (this.viewModel) {
                value = this.viewModel.get();

                if (value == null) {
                    // Scoped to the activity, so every fragment of this class in the same activity
                    // shares one ApplicantsViewModel.
                    final ApplicantsViewModel created = new ViewModelProvider(requireActivity()).get(ApplicantsViewModel.class);

                    value = (created == null) ? this.viewModel : created;

                    this.viewModel.set(value);
                }
            }
        }

        // Maps the self-reference marker back to null for callers.
        return ((ApplicantsViewModel) (value == this.viewModel ? null : value));
    }

    @Override
    protected boolean hasHeader() {
        // The header is shown only in landscape orientation.
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public boolean isSortable() {
        return (false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws IllegalArgumentException if the arguments hold a name that is not a ContentType
        // constant.
        mContentType = ApplicantsViewModel.ContentType.valueOf(BundleUtil.getExtraString(getArguments()));
    }

    protected void onResult(@Nullable EdgeApiData.ResponseListResult result) {
        mIsLoadingMore = false;

        // Example: with a page size of 20, a result of 7 items marks the last page. A result of
        // exactly 20 leaves load-more enabled.
        final int size = getAdapter().updateContent(result);

        // A page shorter than the page size is taken as the end of the data; until the next
        // refresh, later scrolling stops loading more.
        if (size < getViewModel().getPageSize()) {
            mIsLastPage = true;
        }

        // The empty state appears only when this result and the whole adapter are both empty. An
        // empty load-more page after earlier items keeps the list visible.
        showEmptyHome(size == 0 && getAdapter().getItemCount() == 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. Each call reloads every page fetched so far with a full
        // refresh.
        refreshContent(0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Replaces whatever adapter the base class may hold, so the observers below feed this
        // instance.
        mAdapter = createAdapter(null);

        mRecyclerView.setAdapter(mAdapter);

        final int rvPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);

        mRecyclerView.setPadding(rvPadding, rvPadding, rvPadding, rvPadding);

        // Each content type binds its own result and refreshing streams. Binding them to the view
        // lifecycle drops the observers when the view is destroyed, which avoids duplicates when
        // the view is recreated.
        switch (mContentType) {
            case ALL:
                getViewModel().getAll().observe(getViewLifecycleOwner(), this::onResult);
                getViewModel().getIsAllRefreshing().observe(getViewLifecycleOwner(), this::showProgress);
                break;

            case PENDING:
                getViewModel().getPending().observe(getViewLifecycleOwner(), this::onResult);
                getViewModel().getIsPendingRefreshing().observe(getViewLifecycleOwner(), this::showProgress);
                break;

            case ACCEPTED:
                getViewModel().getAccepted().observe(getViewLifecycleOwner(), this::onResult);
                getViewModel().getIsAcceptedRefreshing().observe(getViewLifecycleOwner(), this::showProgress);
                break;

            case REJECTED:
                getViewModel().getRejected().observe(getViewLifecycleOwner(), this::onResult);
                getViewModel().getIsRejectedRefreshing().observe(getViewLifecycleOwner(), this::showProgress);
                break;
        }

        mRecyclerView.addOnScrollListener(
                new EndlessRecyclerOnScrollListener(mRecyclerView.getLayoutManager()) {
                    @Override
                    public boolean canLoadMore() {
                        Timber.d("canLoadMore isLoadingMore=%s isLastPage=%s", mIsLoadingMore, mIsLastPage);

                        // Load-more is refused while a page is in flight or after a short page.
                        return (!mIsLoadingMore && !mIsLastPage);
                    }

                    @Override
                    public void onLoadMore(int currentPage) {
                        final int currentCount = getAdapter().getItemCount();

                        // With an empty list no load-more is started, so a first page must come
                        // from a refresh.
                        if (currentCount != 0) {
                            mIsLoadingMore = true;

                            mCurrentPage = currentPage;

                            Timber.d("onLoadMore %s currentCount=%s", currentPage, currentCount);

                            getAdapter().showLoadMoreProgress();
                            // mRefreshAllContent is normally false here, so this fetch appends. It
                            // stays true only if a refresh has set it and not yet fetched.
                            enqueueSource(getSource());
                        } else {
                            Timber.d("onLoadMore %s stopped, currentCount=%s isLastPage=%s isLoadingMore=%s",
                                    currentCount, currentPage, mIsLastPage, mIsLoadingMore);
                        }
                    }
                });
    }

    @Override
    protected void populateEmptyListLayout() {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), getString(R.string.lbl_no_data), null);
    }

    @Override
    protected void refreshAdapter() {
    }

    @Override
    public void refreshContent(int what) {
        switch (what) {
            default:
                // Every value of what takes this path. It re-enables paging, then fetches with a
                // full refresh of the page held in mCurrentPage.
                mIsLastPage = false;
                mRefreshAllContent = true;
                enqueueSource(getSource());
        }
    }
}
