/*
 * Shows the signed-in user's deals as a card list, reusing RecyclerFragment's recycler view,
 * progress indicator and empty-state view. The three getEmptyState overrides supply the empty
 * view's icon, title and subtitle, and onCreateView pads the root view. onViewCreated attaches an
 * adapter fed by the user's deals query, ordered by priority, but only for a logged-in user. When
 * the adapter reports completion, the progress indicator is hidden and the empty state is shown or
 * hidden according to whether the adapter has items.
 */
package co.fenlafen.android.shop;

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
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.ItemOffsetDecoration;

import com.google.firebase.database.Query;

import java.util.Collections;

public class DealsListFragment extends RecyclerFragment {
    public DealsListFragment() {

    }

    public static DealsListFragment newInstance() {
        return new DealsListFragment();
    }

    @Override
    protected int getEmptyStateIconResId() {
        return R.drawable.es_no_results;
    }

    @Override
    protected int getEmptyStateSubtitleResId() {
        return R.string.empty_state_deals_subtitle;
    }

    @Override
    protected int getEmptyStateTitleResId() {
        return R.string.empty_state_deals_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps this fragment object across configuration changes instead
        // of building a new one.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View r = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may return no view, so padding is applied only when a root view exists.
        if(r != null) {
            int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            int verticalMargin = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);
            // Bottom padding is zero, so the vertical margin applies only above the list.
            r.setPadding(horizontalMargin, verticalMargin,
                    horizontalMargin, 0);
        }
        return r;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Guests get no adapter, so the completion listener never runs and the progress and empty
        // state stay as the base class left them.
        if (!Services.get().isLoggedInUser()) {
            return;
        }
        Query myDealsQuery = Services.get().getBountyService().getMyDealsRef().orderByPriority();
        CardRecyclerAdapter adapter = new CardRecyclerAdapter((BaseActivity)getActivity(), this, myDealsQuery, DisplayContext.builder().location
                (DisplayLocation.DEALS).build());
        // The error argument is not inspected: whether loading succeeds or fails, the progress
        // indicator is hidden and the empty state follows adapter.isEmpty().
        adapter.setCompletionListener(this, databaseError -> {
            showProgress(false);
            updateEmptyState(adapter.isEmpty());
        });
        mRecyclerView.setAdapter(adapter);
        // Each card gets only a bottom offset of default_padding, which spaces consecutive cards
        // apart.
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelSize(R.dimen.default_padding), Collections.singletonList(ItemOffsetDecoration.Direction.BOTTOM)));
    }

}
