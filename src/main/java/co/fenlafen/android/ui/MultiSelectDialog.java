/*
 * Presents a titled, searchable list of text items that the user can toggle, then reports the
 * picks as one string. show packs the title and items into the fragment arguments and sets the
 * listener. onCreateDialog builds the views and an Adapter that holds the full list, the filtered
 * list and the selection. The search box refilters the Adapter on each change, each selection
 * change enables or disables the Select button, and Select joins the chosen items with
 * SPLIT_DELIMITER before it calls the listener and dismisses the dialog.
 */
package co.fenlafen.android.ui;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.ItemOffsetDecoration;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.MiscStringUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.android.material.chip.Chip;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MultiSelectDialog extends BaseDialogFragment
{
    /**
     * Separator placed between the chosen items in the result; an item that contains it cannot be
     * separated out again by splitting.
     */
    public static final String SPLIT_DELIMITER = ", ";
    private static final String EXTRAS = "extras";
    /**
     * Kept only in this field, not in the arguments; when it is null, Select just dismisses the
     * dialog.
     */
    @Nullable
    private ItemSelectionListener<String> mListener;

    public static void show(FragmentManager fragmentManager, String title, ArrayList<CharSequence> itemList, ItemSelectionListener<String> listener)
    {
        MultiSelectDialog fragment = new MultiSelectDialog();
        Bundle b = new Bundle();
        // The title is stored as the first extra string and read back with index 0; it also serves
        // as the fragment tag.
        BundleUtil.putExtraString(b, title);
        b.putCharSequenceArrayList(EXTRAS, itemList);
        fragment.setArguments(b);
        fragment.setListener(listener);
        fragment.show(fragmentManager, title);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog d = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(d);

        View view = View.inflate(getContext(), R.layout.multi_select_dialog_layout, null);
        d.setContentView(view);

        // Without arguments the dialog lists nothing.
        List<CharSequence> items = getArguments() == null ? Collections.emptyList() : getArguments().getCharSequenceArrayList(EXTRAS);

        view.findViewById(R.id.multi_select_cancel_btn).setOnClickListener(v -> dismiss());
        TextView selectBtn = view.findViewById(R.id.multi_select_select_btn);
        // Stays disabled until at least one item is selected; the Adapter drives it through
        // selectBtn::setEnabled.
        selectBtn.setEnabled(false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(BundleUtil.getExtraString(getArguments(), 0));

        toolbar.inflateMenu(R.menu.menu_search);
        SearchManager searchManager = (SearchManager) requireContext().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.search);
        searchItem.setIcon(new IconicsDrawable(requireContext())
                .icon(GoogleMaterial.Icon.gmd_search)
                .sizePx(getResources().getDimensionPixelSize(R.dimen.menu_icon_size)));
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setIconified(true);

        RecyclerView recyclerView = view.findViewById(R.id.multi_choice_recycler_view);
        // Starts with no preselected items.
        Adapter adapter = new Adapter(items, Collections.emptyList(), selectBtn::setEnabled);
        recyclerView.setAdapter(adapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Filtering already follows every change of the text, so submitting only takes
                // focus from the search box.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                adapter.filter(newText);
                return true;
            }
        });

        // Before Lollipop, rows are divided by drawn lines; later versions space them with a
        // bottom offset of default_padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            recyclerView.addItemDecoration(new LineSeparatorDecorator(getContext()));
        }
        else
        {
            ItemOffsetDecoration decoration = new ItemOffsetDecoration(getResources()
                    .getDimensionPixelSize(R.dimen.default_padding), Collections.singletonList(ItemOffsetDecoration.Direction.BOTTOM));
            recyclerView.addItemDecoration(decoration);
        }

        selectBtn.setOnClickListener(v ->
        {
            if (mListener != null)
            {
                // Items are joined in the order they were selected, so picking "B" then "A" yields
                // "B, A".
                mListener.onItemSelected(MiscStringUtils.join(adapter.getSelectedItems(), SPLIT_DELIMITER));
            }

            dismiss();
        });

        return d;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sizes the dialog once it is showing, passing 0.95 for both arguments.
        ViewUtils.setDialogSize(this, 0.95, 0.95);
    }

    public void setListener(@Nullable ItemSelectionListener<String> listener)
    {
        this.mListener = listener;
    }

    private class Adapter extends RecyclerView.Adapter<Holder>
    {
        /**
         * mItemsList is never changed, and mFilteredItemsList is what is shown and is rebuilt by
         * filter. selectedItems does not depend on the filter, so items hidden by a search stay
         * selected.
         */
        private final List<CharSequence> mItemsList;
        private final List<CharSequence> mFilteredItemsList;
        private final List<CharSequence> selectedItems;
        private final ItemSelectionListener<Boolean> selectionChangeListener;

        public Adapter(@NonNull List<CharSequence> items, @NonNull List<CharSequence> initialItems, @NonNull ItemSelectionListener<Boolean> selectionChangeListener)
        {
            mItemsList = items;
            mFilteredItemsList = new ArrayList<>(items);
            selectedItems = new ArrayList<>(initialItems);
            this.selectionChangeListener = selectionChangeListener;
        }

        /**
         * A null or whitespace-only query restores every item. Otherwise it keeps the items that
         * contain the untrimmed query, ignoring case: "an" keeps "Banana" and "ANT", while " an"
         * keeps neither.
         */
        public void filter(String query)
        {
            mFilteredItemsList.clear();

            if (StringUtils.trimToNull(query) == null)
            {
                mFilteredItemsList.addAll(mItemsList);
            }
            else
            {
                for (CharSequence item : mItemsList)
                {
                    if (StringUtils.containsIgnoreCase(item, query))
                    {
                        mFilteredItemsList.add(item);
                    }
                }
            }

            // Positions shift after refiltering, so the whole list is rebound.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return mFilteredItemsList.size();
        }

        public List<CharSequence> getSelectedItems()
        {
            // Returns the live list, in the order the items were selected.
            return selectedItems;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position)
        {
            CharSequence item = mFilteredItemsList.get(position);
            // Selection is matched with equals, so equal items share one selected state.
            holder.populate(item, selectedItems.contains(item), i ->
            {
                // remove returns false when the item was not selected, which turns this into a
                // toggle.
                if (!selectedItems.remove(item))
                {
                    selectedItems.add(item);
                }

                // Reports whether anything is still selected, so Select is enabled while one or
                // more items are chosen.
                selectionChangeListener.onItemSelected(!selectedItems.isEmpty());
                // Rebinds only this row to show its new state.
                notifyItemChanged(position);
            });
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.filter_list_item_layout, parent, false));
        }
    }

    private static class Holder extends RecyclerView.ViewHolder
    {
        private final TextView mTextView;

        public Holder(View itemView)
        {
            super(itemView);
            mTextView = itemView.findViewById(R.id.filter_item_tv);
        }

        public void populate(CharSequence item, boolean selected, ItemSelectionListener<CharSequence> listener)
        {
            mTextView.setText(item);

            // A Chip row shows selection through its checked state, and any other TextView through
            // a green or transparent background.
            if (mTextView instanceof Chip)
            {
                ((Chip) mTextView).setChecked(selected);
            }
            else
            {
                mTextView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), selected ? R.color.md_green_200 : R.color.color_transparent));
            }

            // Set again on every bind, so a recycled row reports the item it now shows.
            itemView.setOnClickListener(v -> listener.onItemSelected(item));
        }
    }
}
