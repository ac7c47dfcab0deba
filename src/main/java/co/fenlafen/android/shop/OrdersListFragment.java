/*
 * Lists orders as cards from a Firebase query. The query returns either the user's own orders or
 * the company's ORDER-type bounties, sorted by priority. onCreate reads the showMine flag from the
 * arguments, and onViewCreated uses it to build the query and a CardRecyclerAdapter. The adapter's
 * completion listener ends the progress indicator and toggles the empty state. The empty-state
 * "continue shopping" button closes the host with RESULT_OK.
 */
package co.fenlafen.android.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.card.CardRecyclerAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

import com.google.firebase.database.Query;

public class OrdersListFragment extends RecyclerFragment {
    private boolean showMine;

    public static OrdersListFragment newInstance(boolean showMine) {

        Bundle args = new Bundle();
        BundleUtil.putExtraBoolean(args, showMine);

        OrdersListFragment fragment = new OrdersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getButtonTextResId() {
        return R.string.lbl_continue_shopping;
    }

    @Override
    protected int getEmptyStateIconResId() {
        return R.drawable.es_no_results;
    }

    @Override
    protected int getEmptyStateSubtitleResId() {
        return R.string.empty_state_orders_history_subtitle;
    }

    @Override
    protected int getEmptyStateTitleResId() {
        return R.string.empty_state_orders_history_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The instance is retained across configuration changes, so showMine and other fields
        // survive while the view is rebuilt.
        setRetainInstance(true);

        showMine = BundleUtil.getExtraBoolean(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The superclass may return no view. When it does return one, horizontal and top page
        // margins are applied as padding, with zero bottom padding.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            int horizontalMargin =
                    getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            int verticalMargin =
                    getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);

            view.setPadding(horizontalMargin, verticalMargin, horizontalMargin, 0);
        }
        return view;
    }

    @Override
    protected void onEmptyStateButtonClick() {
        // Reports success to the activity that started the list and closes it.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Query baseQuery = showMine ?
                Services.get().getBountyService().getMyOrdersRef() :
                Services.get().getBountyService().getCompanySpecialRef(Bounty.BountyType.ORDER);

        // Results are sorted by Firebase priority on top of whichever base reference was chosen.
        Query query = baseQuery.orderByPriority();

        CardRecyclerAdapter adapter =
                new CardRecyclerAdapter(((BaseActivity) getActivity()), this, query,
                        DisplayContext.builder().location(DisplayLocation.ORDERS).build());
        // The error argument is not inspected. Progress is hidden and the empty state follows
        // whether the adapter holds any items.
        adapter.setCompletionListener(this, databaseError -> {
            showProgress(false);
            updateEmptyState(adapter.isEmpty());
        });

        // mRecyclerView belongs to RecyclerFragment and exists once super.onViewCreated has run.
        mRecyclerView.setAdapter(adapter);
    }
}
