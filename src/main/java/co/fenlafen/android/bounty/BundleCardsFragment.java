/*
 * Shows the sub-bounties of a parent bounty as a list of cards. The parent is put into the
 * fragment arguments by newInstance and read back in onCreate. onViewCreated then builds a query
 * for that parent's sub-bounties and hands it to a card adapter, which copies the parent's
 * outbound flag onto each loaded bounty. On each load completion it hides progress and reports the
 * item count to the host listener. updateBounty swaps the parent that later card mapping reads,
 * but the query already given to the adapter stays as built.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.card.CardRecyclerAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CardsListItemsDecoration;

import com.google.firebase.database.Query;

public class BundleCardsFragment extends RecyclerFragment {

    private Bounty parent;
    /**
     * Item count from the most recent load completion, which is also the value passed to the host
     * listener.
     */
    private int mCurrentCount;

    public BundleCardsFragment() {

    }

    /**
     * The parent goes into the arguments rather than a field so that it is still there when the
     * system recreates the fragment; onCreate reads it back.
     */
    public static BundleCardsFragment newInstance(@NonNull final Bounty parent) {
        BundleCardsFragment fragment = new BundleCardsFragment();
        Bundle args = new Bundle();
        BundleUtil.addBountyToBundle(args, parent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so parent is set by the time the sub-bounty query is built
        // from it.
        this.parent = BundleUtil.getBountyFromBundle(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may return no view, so padding is only applied when one exists; only the
        // top edge gets the page margin.
        if (v != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);
            v.setPadding(0, padding, 0, 0);
        }
        return v;
    }

    @Override
    protected int getEmptyStateIconResId() {
        // 0 is not a valid resource id, so no empty-state icon resource is supplied.
        return 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Services services = Services.get();

        Query query = services.getBountyService().getBountySubbounties(parent);
        CardRecyclerAdapter adapter = new CardRecyclerAdapter(
                (BaseActivity) getActivity(),
                this,
                query,
                false,
                DisplayContext.builder()
                        .location(DisplayLocation.BUNDLE)
                        .build(),
                (snapshot, result) -> {
                    // The mapper reads the parent field on each call, so after updateBounty newly
                    // mapped cards take the new parent's outbound flag; results without a bounty
                    // pass through unchanged.
                    if (result.getBounty() != null) {
                        result.getBounty().setOutbound(parent.isOutbound());
                    }
                    return result;
                }
        );
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new CardsListItemsDecoration(getContext()));
        // Runs after each load, including one that fails with an error, so progress is hidden and
        // the count is reported either way.
        adapter.setCompletionListener(this, error -> {
            showProgress(false);
            int currentCount = adapter.getItemCount();
            mCurrentCount = currentCount;
            mOnRecyclerFragmentActionListener.onDataChanged(RecyclerFragment.ContentType.TYPE_BUNDLE_CARDS, mCurrentCount);
            // Called after the count changes so the decoration can recompute which items are at
            // the visible edges.
            CardsListItemsDecoration.refreshVisibleBoundsIndexes(mRecyclerView);
        });
        AppUtil.subscribeToEventBus(this);
    }

    /**
     * Only replaces the parent read by the card mapper; the adapter keeps the query it was built
     * with.
     */
    public void updateBounty(@NonNull Bounty parent) {
        this.parent = parent;
    }

}
