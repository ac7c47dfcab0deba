/*
 * Shows the cards that match a search text in the home-style list. newInstance stores the text and
 * display context in the arguments, and onCreateView reads them back and pads the page.
 * onViewCreated starts the user search. Its result replaces the adapter contents, hides progress,
 * toggles the empty layout and refreshes the item decoration's visible bounds.
 */
package co.fenlafen.android.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.home.BaseHomeFragment;
import co.fenlafen.android.model.SearchResults;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CardsListItemsDecoration;
import co.fenlafen.android.util.IconsUtils;

public class CardsListFragment extends BaseHomeFragment<CardsListAdapter> {

    private final static String EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";

    private String mSearchString;
    private DisplayContext mDisplayContext;

    public CardsListFragment() {
    }

    public static CardsListFragment newInstance(String searchString, DisplayContext displayContext) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SEARCH_TEXT, searchString);
        BundleUtil.addDisplayContextToBundle(args, displayContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CardsListAdapter createAdapter() {
        // The cast requires the host activity to be a BaseActivity.
        return new CardsListAdapter((BaseActivity) getActivity(), mDisplayContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must already be set, as newInstance does, because getArguments() is
        // dereferenced without a null check.
        mSearchString = getArguments().getString(EXTRA_SEARCH_TEXT);
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(getArguments());
        if (view != null) {
            int horizontalMargins = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            int verticalMargins = getResources().getDimensionPixelSize(R.dimen.page_vertical_margins);
            // Applies the horizontal margin on both sides and the vertical margin on top only,
            // leaving the bottom padding at zero.
            view.setPadding(horizontalMargins,
                    verticalMargins,
                    horizontalMargins,
                    0);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Services.get().getUserService().search(mSearchString,
                result -> {
                    // Skips the result when the view it was requested for no longer exists.
                    if (getView() != view) {
                        return;
                    }
                    // A null data payload clears the list, since updateSearchResults treats null
                    // as no results.
                    getAdapter().updateSearchResults(result.getData());
                    showProgress(false);
                    // The empty layout is shown exactly when the search returned no cards.
                    showEmptyHome(getAdapter().getItemCount() == 0);
                    // Recomputes the decoration's visible bounds indexes after the list contents
                    // change.
                    CardsListItemsDecoration.refreshVisibleBoundsIndexes(mRecyclerView);
                }
        );

    }

    @Override
    protected void populateEmptyListLayout() {
        // The empty state uses the incoming icon and the placeholder string for both texts.
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(),
                R.string.placeholder,
                R.string.placeholder,
                false);
    }

    @Override
    protected void setupRecyclerView() {
        mRecyclerView.addItemDecoration(new CardsListItemsDecoration(getContext()));
    }

}
