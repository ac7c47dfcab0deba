/*
 * Shows one layer of a tree of filter definitions as RecyclerView rows, with checkable rows
 * writing their state straight into a shared Filter and other rows handed to a listener.
 * updateContent must come first: it stores the Filter, builds the tree root and lists that root's
 * first layer. refreshDisplayList then swaps in another layer, either the root's first layer again
 * or a given node's children. Each bind reads the row's checked state from the Filter, and each
 * toggle changes the Filter and then rebinds every row.
 */
package co.fenlafen.android.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.FilterUtils;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterItemsAdapter extends RecyclerView.Adapter<FilterItemsAdapter.DisplayItemHolder> {
    /**
     * Rows of the layer now shown; refreshDisplayList clears and refills this list in place.
     */
    private final List<FilterUtils.DisplayItem> mDisplayList = new ArrayList<>();
    /**
     * Drawable ids for the two check marks, resolved once from the host's theme attributes when
     * the adapter is built.
     */
    @DrawableRes
    private final int mSingleChoiceIndicator, mMultiChoiceIndicator;
    private final ItemSelectionListener<FilterUtils.DisplayItem> mListener;
    /**
     * Null until updateContent runs. The display list is empty until then, so no row binds while
     * this is null.
     */
    private Filter mFilter;
    private FilterUtils.FilterDefNode mFilterDefRootNode;

    public FilterItemsAdapter(BaseActivity host, ItemSelectionListener<FilterUtils.DisplayItem> listener) {
        mListener = listener;
        mSingleChoiceIndicator = ViewUtils.getResource(host, android.R.attr.listChoiceIndicatorSingle);
        mMultiChoiceIndicator = ViewUtils.getResource(host, android.R.attr.listChoiceIndicatorMultiple);
    }

    @Override
    public int getItemCount() {
        return mDisplayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DisplayItemHolder holder, int position) {
        final FilterUtils.DisplayItem item = mDisplayList.get(position);
        final Filter.FilterDef filterDef = item.getItemDef().getFilterDef();
        // A LOOKUP row is checked when the filter holds a lookup for its definition. Any other row
        // is checked when the filter holds that row's option under the definition.
        final boolean checked = item.getType() == Filter.FilterDef.FilterType.LOOKUP
                ? mFilter.containsLookup(filterDef)
                : mFilter.contains(filterDef, item.getOption());

        // A new listener is made on each bind and reads mFilter and mListener from the adapter, so
        // a toggle always changes the filter currently stored.
        holder.populate(item, checked, mSingleChoiceIndicator, mMultiChoiceIndicator, new FilterUtils.DisplayItemInteractionListener() {
            @Override
            public void onItemCheckStateChange(FilterUtils.DisplayItem item, boolean checked) {
                final Filter.FilterDef def = item.getItemDef().getFilterDef();
                switch (item.getType()) {
                    // The option's code is stored as an extra under the definition, so unchecking
                    // removes that same code.
                    case CHECK: {
                        final String id = item.getOption().getCode();
                        if (checked)
                            mFilter.addExtra(def, id);
                        else
                            mFilter.rmExtra(def, id);
                        break;
                    }
                    case LOOKUP:
                        if (checked)
                            mFilter.addLookup(def);
                        else
                            mFilter.removeLookup(def);
                        break;
                    // Other row types change nothing, but the rows are still rebound.
                    default:
                }
                // Rebinds every row, so each mark is worked out again from mFilter rather than
                // from the view's own state.
                notifyDataSetChanged();
            }

            @Override
            public void onItemClick(FilterUtils.DisplayItem item) {
                mListener.onItemSelected(item);
            }
        });
    }

    @NonNull
    @Override
    public DisplayItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DisplayItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_display_item, parent, false));
    }

    /**
     * With null, rows come from the first layer under the stored root; otherwise rows come from
     * that node's children.
     */
    protected void refreshDisplayList(@Nullable FilterUtils.FilterDefNode parent) {
        mDisplayList.clear();
        if (parent == null) {
            for (final FilterUtils.FilterDefNode child : FilterUtils.getFirstLayer(mFilterDefRootNode))
                mDisplayList.add(FilterUtils.DisplayItem.fromChildDef(child));
        } else
            mDisplayList.addAll(FilterUtils.DisplayItem.fromParentDef(parent));
        notifyDataSetChanged();
    }

    public void updateContent(@NonNull Filter currentFilter, @Nullable List<Filter.FilterDef> filterDefs) {
        mFilter = currentFilter;
        // The root is rebuilt from the definitions on each call, so any earlier tree is dropped.
        mFilterDefRootNode = FilterUtils.populateRelationships(filterDefs);
        refreshDisplayList(null);
    }

    static class DisplayItemHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView mCheckbox;
        private final TextView mDetails;
        private final View mArrow;

        public DisplayItemHolder(@NonNull View itemView) {
            super(itemView);
            mCheckbox = itemView.findViewById(R.id.filter_checkbox);
            mDetails = itemView.findViewById(R.id.filter_details);
            mArrow = itemView.findViewById(R.id.filter_arrow);
        }

        /**
         * Returns 0 unless the item, its item definition and its filter definition are all
         * non-null and the type is SELECT, MULTI_SELECT or LOOKUP. For example, a MULTI_SELECT
         * definition gives the multi-choice mark.
         */
        private @DrawableRes int getIndicatorId(FilterUtils.DisplayItem item, @DrawableRes int single, @DrawableRes int multi) {
            if (item != null && item.getItemDef() != null && item.getItemDef().getFilterDef() != null) {
                switch (item.getItemDef().getFilterDef().getFilterTypeAsEnum()) {
                    case SELECT:
                        return single;
                    case MULTI_SELECT:
                    case LOOKUP:
                        return multi;
                }
            }
            return 0;
        }

        public void populate(FilterUtils.DisplayItem item, boolean checked, @DrawableRes int single, @DrawableRes int multi, FilterUtils.DisplayItemInteractionListener listener) {
            mCheckbox.setText(item.getTitle());
            mDetails.setText(item.getDetails());
            switch (item.getType()) {
                case CHECK:
                case LOOKUP:
                    ViewUtils.setVisibility(View.GONE, mDetails, mArrow);
                    ViewUtils.setVisibility(View.VISIBLE, mCheckbox);
                    // The mark follows the definition's type, not the row type, so a CHECK row
                    // under a SELECT definition shows a single-choice mark. No mark (0) is set as no
                    // drawable: AppCompat's setCheckMarkDrawable(0) looks up resource 0.
                    final int indicatorId = getIndicatorId(item, single, multi);
                    if (indicatorId != 0)
                        mCheckbox.setCheckMarkDrawable(indicatorId);
                    else
                        mCheckbox.setCheckMarkDrawable(null);
                    mCheckbox.setChecked(checked);
                    // The click asks for the opposite of the mark now shown and does not toggle
                    // the view itself. The listener updates the filter, and the rebind that
                    // follows sets the mark.
                    itemView.setOnClickListener(v -> listener.onItemCheckStateChange(item, !mCheckbox.isChecked()));
                    break;
                case SELECT:
                case MULTI_SELECT:
                case CATEGORY:
                    ViewUtils.setVisibility(View.VISIBLE, mCheckbox, mDetails, mArrow);
                    // The row shows its title without a mark; the mark is cleared because holders
                    // are recycled, and a holder may still carry the mark of an earlier checkable row.
                    mCheckbox.setCheckMarkDrawable(null);
                    itemView.setOnClickListener(v -> listener.onItemClick(item));
                    break;
                default:
                    // Rows of any other type hide all three views.
                    ViewUtils.setVisibility(View.GONE, mCheckbox, mDetails, mArrow);
            }
        }
    }

}
