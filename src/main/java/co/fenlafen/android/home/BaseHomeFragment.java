/*
 * Base for home list screens. It inflates a layout with a RecyclerView, a progress bar and an
 * empty-state view, then gives the list rounded top and bottom edge decoration. Once the view
 * exists and the user is logged in, it creates the subclass's adapter. Subclasses supply the
 * adapter and the empty-state content, and call showProgress and showEmptyHome as data arrives.
 */
package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.util.RoundedVerticalEdgesDecoration;

public abstract class BaseHomeFragment<A extends RecyclerView.Adapter<?>> extends Fragment {

    protected EmptyLayout mEmptyLayout;
    protected RecyclerView mRecyclerView;
    protected ProgressBar mProgressView;
    /**
     * Stays null until refreshContent runs, so getAdapter returns null before login or before the
     * view is created.
     */
    private A mAdapter;

    protected abstract A createAdapter();

    protected abstract void populateEmptyListLayout();

    public A getAdapter() {
        return mAdapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.recycler_view_fragment, container, false);
        mRecyclerView = fragmentView.findViewById(R.id.recycler_view);
        mProgressView = fragmentView.findViewById(R.id.progress_bar);
        mEmptyLayout = fragmentView.findViewById(R.id.empty_layout);
        // Runs inside onCreateView and calls getContext, so it relies on the fragment being
        // attached at that point.
        setupRecyclerView();
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When logged out, no adapter is created and no progress is shown.
        if (OpManager.isLoggedIn()) {
            refreshContent();
        }
    }

    /**
     * Each call replaces the previous adapter with a new one. Progress is left visible for the
     * subclass to hide when data lands.
     */
    protected void refreshContent() {
        showProgress(true);
        mAdapter = createAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    protected void setupRecyclerView() {
        mRecyclerView.addItemDecoration(new RoundedVerticalEdgesDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.rounded_top),
                ContextCompat.getDrawable(getContext(), R.drawable.rounded_bottom),
                getContext().getResources().getDimensionPixelSize(R.dimen.default_padding)));
    }

    protected void showProgress(boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing the empty state is left to populateEmptyListLayout, which has to make the layout
     * visible itself. Hiding it is done here directly.
     */
    protected void showEmptyHome(boolean showEmptyList) {
        if (showEmptyList) {
            populateEmptyListLayout();
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }
}
