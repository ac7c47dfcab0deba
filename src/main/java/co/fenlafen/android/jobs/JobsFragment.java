/*
 * Base jobs list on ItemsListFragment. It supplies a vertical LinearLayoutManager, a single
 * CardsListItemsDecoration and the UNSPECIFIED display location. Once the view exists, it makes
 * the RecyclerView transparent and removes its padding. CompanyJobsFragment and MyJobsFragment
 * extend it and supply their own filters.
 */
package co.fenlafen.android.jobs;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.home.ItemsListFragment;
import co.fenlafen.android.util.CardsListItemsDecoration;
import co.fenlafen.android.viewmodel.ItemsViewModel;

import java.util.Collections;
import java.util.List;

public class JobsFragment extends ItemsListFragment {

    @Override
    protected DisplayLocation getDisplayLocation() {
        return DisplayLocation.UNSPECIFIED;
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        return Collections.singletonList(new CardsListItemsDecoration(getContext()));
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces whatever display context super.onCreate may have set with one that carries only
        // this fragment's display location.
        mDisplayContext = DisplayContext.builder().location(getDisplayLocation()).build();
    }

    @Override
    protected void onResult(@Nullable ItemsViewModel.ListData resultData) {
        super.onResult(resultData);

        // Runs after super.onResult has applied the new data, so the decoration recomputes its
        // visible bounds from the updated list.
        CardsListItemsDecoration.refreshVisibleBoundsIndexes(mRecyclerView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, which the code relies on to set mRecyclerView, and
        // overrides its background and padding.
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_transparent));
        mRecyclerView.setPadding(0,0,0,0);
    }
}
