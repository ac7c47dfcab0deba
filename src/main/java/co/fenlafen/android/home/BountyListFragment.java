/*
 * Lists bounties from a Firebase Query for one list definition. The list definition and display
 * context arrive as fragment arguments. The persisted spinner index chooses a SortOrder constant,
 * whose sort key shapes the query. The card adapter reports completion, and at that point progress
 * is hidden and the empty state is toggled. In the LIST_DEF location the root view gets page
 * padding, and a header is used only in landscape.
 */
package co.fenlafen.android.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.card.CardRecyclerAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.SortOrder;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CardsListItemsDecoration;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ObjectUtil;

import com.google.firebase.database.Query;

import java.util.Collections;
import java.util.List;

public class BountyListFragment extends HeaderRecyclerFragment<CardRecyclerAdapter, Query> {
    private Lists.ListDef mListDef;
    private DisplayContext mDisplayContext;

    /**
     * The list definition is kept both in a field and in the arguments, and onCreate prefers the
     * arguments copy.
     */
    public static BountyListFragment newInstance(@NonNull Lists.ListDef listDef,
                                                 DisplayContext displayContext) {
        BountyListFragment frag = new BountyListFragment();
        frag.mListDef = listDef;
        Bundle args = new Bundle();
        BundleUtil.addListDefToBundle(args, listDef);
        BundleUtil.addDisplayContextToBundle(args, displayContext);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments copy survives fragment recreation. The field fallback only helps on the
        // same instance when the bundle lookup yields null.
        mListDef = ObjectUtil.firstNonNull(BundleUtil.getListDefFromBundle(getArguments()), mListDef);
        mDisplayContext = BundleUtil.getDisplayContextFromBundle(getArguments());
        // mCurrentSortIndex is inherited and later indexes SortOrder.values(), so the persisted
        // value must be a valid index.
        mCurrentSortIndex = AppUtil.getPersistedSpinnerIndex(getContext(), mListDef, BaseSettings.MarketMode.DEFAULT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Each side gets page_horizontal_margins plus page_horizontal_padding. For example, with
        // values of 16 and 8 px the left and right padding are both 24 px, the top takes
        // page_vertical_margins and the bottom is 0.
        if (mDisplayContext.getLocation() == DisplayLocation.LIST_DEF) {
            if (rootView != null) {
                int sectionPadding = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
                int leftPadding = sectionPadding + getPageLeftMargin();
                int rightPadding = sectionPadding + getPageRightMargin();
                rootView.setPadding(leftPadding, getResources().getDimensionPixelSize(R.dimen.page_vertical_margins), rightPadding, 0);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the transparent background is applied to the
        // RecyclerView once it is set up.
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
    }


    @NonNull
    @Override
    protected Query getSource() {
        // The persisted index maps by position. For example, index 1 picks the second SortOrder
        // constant, so reordering that enum changes what a stored index means.
        Bounty.SortKey sortKey = SortOrder.values()[mCurrentSortIndex].sortKey;
        return Services.get().getBountyService().getBountiesQuery(mListDef, sortKey);
    }

    @Override
    protected CardRecyclerAdapter createAdapter(Query source) {
        final CardRecyclerAdapter adapter;
        // Favorites pass the extra true flag and no filter, while other lists filter items through
        // BountyUtils::canShowInStream.
        if (mListDef.isFavorites()) {
            adapter = new CardRecyclerAdapter((BaseActivity) getActivity(), this, source, true, mDisplayContext, null);
        } else {
            adapter = new CardRecyclerAdapter((BaseActivity) getActivity(), this, source, mDisplayContext,
                    BountyUtils::canShowInStream);
        }

        // The error argument is ignored. Progress is hidden, the empty state follows
        // adapter.isEmpty, and the decoration's visible bounds are refreshed for the new items.
        adapter.setCompletionListener(this, error -> {
            showProgress(false);
            showEmptyHome(adapter.isEmpty());
            CardsListItemsDecoration.refreshVisibleBoundsIndexes(mRecyclerView);
        });
        return adapter;
    }

    @Override
    protected void populateEmptyListLayout() {
        // Nothing is populated when the fragment has no activity.
        Context context = getActivity();
        if (context == null) {
            return;
        }
        mEmptyLayout.populateEmptyListLayout(
                IconsUtils.getIncomingIcon(),
                mListDef.getEmptyListMsg(),
                context.getString(R.string.empty_state_incoming_coaching_subtitle));
    }

    @Override
    protected boolean hasHeader() {
        // A header is used only in landscape.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public String getTitle() {
        return mListDef.getName();
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        return Collections.singletonList(new CardsListItemsDecoration(getContext()));
    }

    @Override
    public boolean isSortable() {
        return true;
    }

    /**
     * Both side margins use page_horizontal_padding, so the list is padded evenly.
     */
    @Override
    protected int getPageRightMargin() {
        return getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding);
    }

    @Override
    protected int getPageLeftMargin() {
        return getResources().getDimensionPixelSize(R.dimen.page_horizontal_padding);
    }


}
