/*
 * Shows the details of a single order using one OrderHolder bound to the merchant summary view,
 * with the see-details link turned off. The bounty travels through the arguments bundle from
 * newInstance to onCreate, the view is bound in onViewCreated, and update() swaps in a new bounty
 * and rebinds it when the view already exists.
 */
package co.fenlafen.android.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.UpdatableFragment;

public class OrderDetailsFragment extends UpdatableFragment<Bounty> {

    private OrderHolder mOrderHolder;
    private Bounty mBounty;

    public OrderDetailsFragment() {

    }

    public static OrderDetailsFragment newInstance(@NonNull Bounty bounty) {
        OrderDetailsFragment odf = new OrderDetailsFragment();
        // Keeping the bounty in the arguments lets onCreate read it again after the fragment is
        // recreated.
        odf.setArguments(BundleUtil.bountyToBundle(bounty));
        return odf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBounty = BundleUtil.getBountyFromBundle(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_details_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // OrderHolder is a RecyclerView holder reused here outside any list, simply wrapping the
        // merchant_summary view.
        mOrderHolder = new OrderHolder(view.findViewById(R.id.merchant_summary));
        // linkToDetails is false because this screen already is the detail view.
        mOrderHolder.setBounty(getActivity(), mBounty, false);
    }

    @Override
    public void update(Bounty bounty) {
        mBounty = bounty;
        // An update that arrives before the view exists only stores the bounty, and onViewCreated
        // binds it later.
        if (mOrderHolder != null) {
            mOrderHolder.setBounty(getActivity(), mBounty, false);
        }
    }
}
