/*
 * A multi-choice dialog for picking distribution areas, with search. show puts the areas and the
 * currently selected string into the arguments and sets the listener directly on the instance.
 * onCreateDialog reads the arguments back, preselects matching areas and wires the search box to
 * the adapter's filter. The select button hands the adapter's selected list to the listener. With
 * no areas, only a cancel button that dismisses is shown. Selection state lives in the adapter
 * apart from the filtered list, so choices survive while the user searches.
 */
package co.fenlafen.android.dialogs;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Bounty.Distribution;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ItemOffsetDecoration;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.chip.Chip;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DistributionsListSelector extends BaseDialogFragment {

    /**
     * Passed to BountyUtils.filterSelectedDistributionAreas as the separator within the
     * selected-areas string.
     */
    public static final String SPLIT_DELIMITER = "; ";
    /**
     * Kept only in a field, not in the arguments. A recreated instance has no listener, and the
     * select handler checks for null.
     */
    private ItemSelectionListener<List<Distribution.Area>> listener;

    public static void show(BaseActivity activity, @NonNull List<Distribution.Area> areas,
                            String selectedAreasStr, ItemSelectionListener<List<Distribution.Area>> listener) {
        DistributionsListSelector selector = new DistributionsListSelector();
        Bundle bundle = new Bundle();
        BundleUtil.addAreasToBundle(bundle, areas);
        BundleUtil.putExtraString(bundle, selectedAreasStr);
        selector.setArguments(bundle);
        selector.setListener(listener);
        selector.show(activity.getSupportFragmentManager(), "multi_choice_dialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);
        View view = View.inflate(getContext(), R.layout.multi_choice_dialog_layout, null);
        dialog.setContentView(view);
        List<Distribution.Area> areas = BundleUtil.getAreasFromBundle(getArguments());
        String selectedAreasStr = BundleUtil.getExtraString(getArguments());
        View.OnClickListener clickListener;
        Button button = (Button) view.findViewById(R.id.multi_choice_accept_btn);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.lbl_audience);

        // Search, the list and the select button are set up only when there is at least one area
        // to show.
        if (areas != null && !areas.isEmpty()) {
            List<Distribution.Area> selected = BountyUtils.filterSelectedDistributionAreas(areas,
                    selectedAreasStr, SPLIT_DELIMITER);
            //add search item
            toolbar.inflateMenu(R.menu.menu_search);
            SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
            MenuItem item = toolbar.getMenu().findItem(R.id.search);
            item.setIcon(new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_search)
                    .sizePx(getResources().getDimensionPixelSize(R.dimen.menu_icon_size)));
            final SearchView searchView = (SearchView) item.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconified(true);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.multi_choice_recycler_view);
            DistributionChoicesAdapter adapter = new DistributionChoicesAdapter(areas,
                    selected);
            recyclerView.setAdapter(adapter);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.filter(newText);
                    return true;
                }
            });
            // Below Lollipop, rows are split by line separators. From Lollipop on, each row gets a
            // bottom offset of default_padding.
            recyclerView.addItemDecoration(
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                            ? new LineSeparatorDecorator(getContext())
                            : new ItemOffsetDecoration(getResources().getDimensionPixelSize(R.dimen.default_padding),
                            Collections.singletonList(ItemOffsetDecoration.Direction.BOTTOM))
            );
            button.setText(R.string.lbl_select);
            clickListener = view1 -> {
                if (listener != null) {
                    listener.onItemSelected(adapter.getSelectedItems());
                }
                dismiss();
            };
        } else {
            button.setText(R.string.cancel);
            clickListener = view1 -> {
                dismiss();
            };
        }

        button.setOnClickListener(clickListener);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.setDialogSize(this, 0.95, 0.95);
    }

    public void setListener(ItemSelectionListener<List<Distribution.Area>> listener) {
        this.listener = listener;
    }

    private static class FilterChoicesHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;

        public FilterChoicesHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.filter_item_tv);
        }

        /**
         * A Chip shows selection through its checked state. Any other TextView uses a green
         * background when selected and a transparent one otherwise. A click reports only this
         * row's area, and the caller decides what to do with it.
         */
        public void populate(Distribution.Area area, boolean isSelected, ItemSelectionListener<Distribution.Area> listener) {
            mTextView.setText(area.getText());
            if (mTextView instanceof Chip) {
                ((Chip) mTextView).setChecked(isSelected);
            } else {
                int color = isSelected ? R.color.md_green_200 : R.color.color_transparent;
                mTextView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), color));
            }
            itemView.setOnClickListener(view -> {
                listener.onItemSelected(area);
            });
        }
    }

    /**
     * Not static, so onCreateViewHolder can inflate with the enclosing fragment's getContext().
     */
    private class DistributionChoicesAdapter extends RecyclerView.Adapter<FilterChoicesHolder> {

        /**
         * The caller's list is kept by reference, while the filtered and selected lists are this
         * adapter's own copies.
         */
        private final List<Distribution.Area> mItemsList;
        private final List<Distribution.Area> selectedItems;
        private final List<Distribution.Area> mFilteredItemsList;

        public DistributionChoicesAdapter(@NonNull List<Distribution.Area> items, @NonNull List<Distribution.Area> checked) {
            mItemsList = items;
            mFilteredItemsList = new ArrayList<>(mItemsList);
            selectedItems = new ArrayList<>(checked);
        }

        /**
         * A null, empty or whitespace-only query restores the full list. Any other query keeps
         * areas whose text contains it exactly, case-sensitive and without trimming, so "Nor"
         * matches "North" but "nor" does not.
         */
        public void filter(String searchText) {
            mFilteredItemsList.clear();
            if (StringUtils.trimToNull(searchText) == null) {
                mFilteredItemsList.addAll(mItemsList);
            } else {
                for (Distribution.Area area : mItemsList) {
                    if (area.getText().contains(searchText)) {
                        mFilteredItemsList.add(area);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mFilteredItemsList.size();
        }

        /**
         * Returns the live list, not a copy, in the order the areas were selected.
         */
        public List<Distribution.Area> getSelectedItems() {
            return selectedItems;
        }

        @Override
        public void onBindViewHolder(@NonNull FilterChoicesHolder holder, int position) {
            final Distribution.Area area = mFilteredItemsList.get(position);
            // Toggles the area: remove returns true when it was selected. For example, with A
            // selected, a tap removes it and the next tap adds it back. The row is then rebound so
            // its look follows.
            holder.populate(area, selectedItems.contains(area), selectedArea -> {
                if (!selectedItems.remove(area)) {
                    selectedItems.add(area);
                }
                notifyItemChanged(position);
            });
        }

        @NonNull
        @Override
        public FilterChoicesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterChoicesHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.filter_list_item_layout, parent, false));
        }
    }
}
