/*
 * Lists the sub-orders of a bounty through a Firebase query from the bounty service. The bounty is
 * passed in the fragment arguments and read back in onCreate, before the query is built. Progress
 * stays visible until the adapter reports completion, and at that point the empty state follows
 * whether the adapter holds any rows. Sorting is off.
 */
package co.fenlafen.android.shop;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.HeaderRecyclerFragment;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ItemOffsetDecoration;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import java.util.Collections;
import java.util.List;

public class SubOrdersListFragment extends HeaderRecyclerFragment<OrdersRecyclerAdapter, Query> {

    private Bounty mBounty;

    public static SubOrdersListFragment newInstance(@NonNull Bounty b) {
        final SubOrdersListFragment frag = new SubOrdersListFragment();
        frag.setArguments(BundleUtil.bountyToBundle(b));
        return frag;
    }

    @Override
    protected OrdersRecyclerAdapter createAdapter(Query source) {
        // The override hides progress and updates the empty state on every completion, whether or
        // not databaseError is set.
        return new OrdersRecyclerAdapter(getActivity(), source) {
            @Override
            public void onCompletion(DatabaseError databaseError) {
                showProgress(false);

                showEmptyHome(getAdapter().isEmpty());
            }
        };
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        return Collections.singletonList(
                new ItemOffsetDecoration(getResources().getDimensionPixelSize(R.dimen.default_padding),
                        Collections.singletonList(ItemOffsetDecoration.Direction.BOTTOM)
                )
        );
    }

    @Override
    protected List<String> getSortOptions() {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    protected Query getSource() {
        // Depends on mBounty from onCreate, so it must not be called earlier.
        return Services.get().getBountyService().getSubOrdersRef(mBounty);
    }

    @Override
    public String getTitle() {
        return getString(R.string.lbl_order_details_by_merchants);
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBounty = BundleUtil.getBountyFromBundle(getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Unlike the order products list, progress is not hidden here; onCompletion hides it once
        // the query has loaded.
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(
                R.drawable.es_no_results,
                R.string.empty_state_order_by_merchants_title,
                R.string.empty_state_order_by_merchants_subtitle, false);
    }
}
