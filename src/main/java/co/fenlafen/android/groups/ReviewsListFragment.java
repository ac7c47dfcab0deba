/*
 * Lists the comments stored for one user as reviews in a recycler view. The User passed to
 * newInstance goes into the arguments and is restored in onCreate. onViewCreated then queries that
 * user's comments ordered by priority and binds them through ProductReviewsAdapter. When the
 * adapter reports completion, the progress indicator is hidden and the empty state shown if
 * nothing loaded; the empty-state icon and subtitle come from the two overrides.
 */
package co.fenlafen.android.groups;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.model.User;
import co.fenlafen.android.product.ProductReviewsAdapter;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ItemOffsetDecoration;
import co.fenlafen.android.util.LineSeparatorDecorator;

import com.google.firebase.database.Query;

import java.util.Arrays;

/**
 * <p>Displays a list of reviews related to a specific product.</p>
 */
public class ReviewsListFragment extends RecyclerFragment {

    public static ReviewsListFragment newInstance(@NonNull User product) {
        ReviewsListFragment fragment = new ReviewsListFragment();

        Bundle args = new Bundle();
        BundleUtil.addUserToBundle(args, product);
        fragment.setArguments(args);

        return fragment;
    }

    private User mUser;

    @Override
    protected int getEmptyStateIconResId() {
        // Icon for the base class's empty state, shown when the query returns no reviews.
        return R.drawable.es_no_results;
    }

    @Override
    protected int getEmptyStateSubtitleResId() {
        return R.string.lbl_no_reviews;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to be set here, before onViewCreated, because the query is built from mUser's id.
        mUser = BundleUtil.getUserFromBundle(getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Query items = Services.get().getUserService()
                .getUserCommentsRef(mUser.getId()).orderByPriority();
        ProductReviewsAdapter adapter = new ProductReviewsAdapter(items, this);
        // The callback does the same work whether or not databaseError is set, so a failed load
        // also ends the progress display and shows the empty state.
        adapter.setCompletionListener(this, databaseError -> {
            showProgress(false);
            updateEmptyState(adapter.isEmpty());
        });
        mRecyclerView.setAdapter(adapter);
        // Adds default_padding on the left, top and right of each item; there is no bottom offset,
        // and a line separator is drawn between rows.
        mRecyclerView.addItemDecoration(
                new ItemOffsetDecoration(getResources().getDimensionPixelSize(R.dimen.default_padding),
                        Arrays.asList(ItemOffsetDecoration.Direction.LEFT, ItemOffsetDecoration.Direction.TOP,
                                ItemOffsetDecoration.Direction.RIGHT)));
        mRecyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));
    }
}
