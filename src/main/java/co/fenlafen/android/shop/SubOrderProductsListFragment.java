/*
 * Lists the products of a bounty's order from data already held in memory, with no database query.
 * The bounty travels in the fragment arguments and is read back in onCreate. The list is built
 * from the order's product map, and an empty list switches to an empty state. Sorting is off.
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
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubOrderProductsListFragment extends HeaderRecyclerFragment<OrderProductsRecyclerAdapter, List<ShoppingCart.ProductInfo>> {

    private Bounty mBounty;

    /**
     * Keeping the bounty in the arguments bundle lets it survive fragment recreation, and onCreate
     * reads it back from there.
     */
    public static SubOrderProductsListFragment newInstance(Bounty b) {
        final SubOrderProductsListFragment frag = new SubOrderProductsListFragment();
        Bundle args = new Bundle();

        BundleUtil.addBountyToBundle(args, b);

        frag.setArguments(args);
        return frag;
    }

    @Override
    protected OrderProductsRecyclerAdapter createAdapter(List<ShoppingCart.ProductInfo> source) {
        // The empty state is shown here because no load completes later to trigger it.
        if (source.isEmpty()) {
            showEmptyHome(true);
        }
        return new OrderProductsRecyclerAdapter(getActivity(), source);
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        return Collections.singletonList(new ItemOffsetDecoration(getResources().
                getDimensionPixelSize(R.dimen.default_padding),
                Collections.singletonList(ItemOffsetDecoration.Direction.BOTTOM)));
    }

    @Override
    protected List<String> getSortOptions() {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    protected List<ShoppingCart.ProductInfo> getSource() {
        // Any missing link from order to products map yields an empty list. Otherwise the map
        // values are copied into a new list in the map's iteration order.
        if (mBounty.getOrder() != null && mBounty.getOrder().getProductsInfo() != null && mBounty.getOrder().getProductsInfo().getProducts() != null) {
            return new ArrayList<ShoppingCart.ProductInfo>(mBounty.getOrder().getProductsInfo().getProducts().values());
        }
        return Collections.emptyList();
    }

    @Override
    public String getTitle() {
        return getString(R.string.lbl_ordered_products);
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSource reads mBounty, so it must not run before this assignment.
        mBounty = BundleUtil.getBountyFromBundle(getArguments());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
        // Progress is hidden right away because the list comes from the bounty itself and there is
        // nothing to wait for.
        showProgress(false);
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(
                R.drawable.es_no_results,
                R.string.empty_state_order_products_title,
                R.string.empty_state_order_products_subtitle, false);
    }
}
