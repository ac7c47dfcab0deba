/*
 * Shows a dialog listing product bounties loaded from the bounty service and lets the user toggle
 * which ones to attach. Products whose id equals an action URL of the bounty's existing product
 * attachments start out selected. The adapter owns the selection list, and the Select button is
 * enabled only while that list is non-empty. On Select, the list goes to the host context if it
 * implements GenericItemSelectionListener, and the dialog then closes.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.attachments.AttachmentsUtils;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.HasAttachments;
import co.fenlafen.android.model.ListResult;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public class SelectableProductsDialog extends BaseDialogFragment {

    /**
     * Set only when the attached context implements the listener. Without it, Select just
     * dismisses the dialog.
     */
    @Nullable
    private GenericItemSelectionListener mSelectionListener;
    /**
     * Filled in onViewCreated. updateContent uses it to pre-select matching products.
     */
    private final Set<String> mInitialIds = new HashSet<>();

    public static SelectableProductsDialog newInstance(HasAttachments holder) {
        SelectableProductsDialog instance = new SelectableProductsDialog();
        // Only a Bounty is written into the arguments. Other holders leave the arguments unset.
        if (holder instanceof Bounty) {
            Bundle args = BundleUtil.bountyToBundle((Bounty) holder);
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof GenericItemSelectionListener) {
            mSelectionListener = (GenericItemSelectionListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selectable_attachments_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.setDialogSize(this, 0.95, 0.95);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
        if (bounty != null) {
            for (Attachments.Attachment attachment : AttachmentsUtils.getAttachmentsByMeaning(bounty.getAttachments(),
                    Attachments.Attachment.Meaning.PRODUCT)) {
                mInitialIds.add(attachment.getActionUrl());
            }
        }

        TextView title = (TextView) view.findViewById(R.id.selectable_attachments_dialog_title);
        title.setText(R.string.attach_product);

        TextView placeholder = (TextView) view.findViewById(R.id.selectable_attachments_empty_tv);
        placeholder.setText(R.string.no_products_available);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.selectable_attachments_recyclerView);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.selectable_attachments_progress_bar);
        TextView selectBtn = (TextView) view.findViewById(R.id.selectable_attachments_select_btn);
        // Before the list loads, the button reflects only whether initial ids exist. After that,
        // the adapter callback drives it.
        selectBtn.setEnabled(!mInitialIds.isEmpty());
        SelectableProductAdapter adapter = new SelectableProductAdapter(itemsSelected -> {
            selectBtn.setEnabled(itemsSelected);
        });
        recyclerView.setAdapter(adapter);

        // Requests product-type bounties with the default market-mode filter, passing 0 and 50.
        // The callback fills the adapter, hides the progress bar, and shows either the list or the
        // placeholder depending on how many products were loaded.
        Services.get()
                .getBountyService()
                .getList(Bounty.BountyType.PRODUCT.name(), null,
                        Filter.forMarketMode(BaseSettings.MarketMode.DEFAULT), 0, 50,
                        result -> {
                            int productsCount = adapter.updateContent(result, mInitialIds);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility((productsCount > 0) ? View.VISIBLE : View.GONE);
                            placeholder.setVisibility((productsCount > 0) ? View.GONE : View.VISIBLE);
                        });

        selectBtn.setOnClickListener(v -> {
            if (mSelectionListener != null) {
                // Passes the adapter's own selection list, not a copy.
                mSelectionListener.onGenericItemSelected(adapter.getSelectedProducts());
            }
            dismiss();
        });

        view.findViewById(R.id.selectable_attachments_cancel_btn)
                .setOnClickListener(v -> dismiss());
    }

    private static class SelectableProductHolder extends RecyclerView.ViewHolder {

        private final ImageView mIcon;
        private final TextView mDescription;

        public SelectableProductHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.selectable_item_icon);
            mDescription = (TextView) itemView.findViewById(R.id.selectable_attachment_item_description);
        }

        /**
         * Clicking a row flips its state, paints the new background at once, and reports the
         * product with its new state.
         */
        public void populate(Bounty product, boolean selected,
                ItemSelectionListener<Pair<Bounty, Boolean>> selectionListener) {

            setSelected(selected);

            ViewUtils.loadImage(mIcon, product.getProduct().getImageUrl(), R.drawable.loadimg_placeholder,
                    null, false);

            mDescription.setText(product.getProduct().getName());

            itemView.setOnClickListener(v -> {
                // Removing the listener makes a second tap do nothing until the row is bound
                // again. The adapter's notifyDataSetChanged rebinds the row with its new state and
                // a fresh listener.
                v.setOnClickListener(null);
                setSelected(!selected);
                selectionListener.onItemSelected(Pair.of(product, !selected));
            });
        }

        /**
         * Uses a green background when selected and a transparent one otherwise.
         */
        public void setSelected(boolean selected) {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                    selected ? R.color.md_green_200 : R.color.color_transparent));
        }
    }

    private static class SelectableProductAdapter extends RecyclerView.Adapter<SelectableProductHolder> {

        /**
         * Products currently shown, in the order the service returned them.
         */
        private final List<Bounty> mProducts = new ArrayList<>();
        /**
         * Selected products, matched to shown products by id rather than by instance.
         */
        private final List<Bounty> mSelectedProducts = new ArrayList<>();
        /**
         * Told after every toggle whether any product is selected.
         */
        private final ItemSelectionListener<Boolean> mListener;

        public SelectableProductAdapter(ItemSelectionListener<Boolean> listener) {
            mListener = listener;
        }

        @Override
        public int getItemCount() {
            return mProducts.size();
        }

        public List<Bounty> getSelectedProducts() {
            return mSelectedProducts;
        }

        @Override
        public @NonNull @NotNull SelectableProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectableProductHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.selectable_attachment_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull @NotNull SelectableProductHolder holder, int position) {
            Bounty product = mProducts.get(position);
            // A product counts as selected if any entry in the selection list has the same id.
            boolean selected = AppUtil.contains(mSelectedProducts,
                    pr -> StringUtils.equals(pr.getId(), product.getId()));
            holder.populate(product, selected, result -> {
                if (result.getRight()) {
                    // On deselect, every entry with that id is removed. For example, removing the
                    // only selected product reports false, which disables the Select button.
                    mSelectedProducts.add(result.getLeft());
                }
                else {
                    AppUtil.removeIf(mSelectedProducts,
                            pr -> StringUtils.equals(pr.getId(), result.getLeft().getId()));
                }
                mListener.onItemSelected(!mSelectedProducts.isEmpty());
                // Rebinding every row refreshes the backgrounds and re-arms the click listeners
                // that populate cleared.
                notifyDataSetChanged();
            });
        }

        /**
         * Clears the shown products but not the current selection. A null, failed or empty result
         * leaves zero rows. Otherwise each product whose id is in initialIds is added to the
         * selection before being listed. The returned count decides whether the list or the
         * placeholder is visible.
         */
        public int updateContent(BaseService.Result<ListResult> result, Set<String> initialIds) {
            mProducts.clear();
            if (result != null && !result.isError() && result.getData() != null
                    && result.getData().getList() != null && !result.getData().getList().isEmpty()) {
                for (Bounty product : result.getData().getList()) {
                    if (AppUtil.contains(initialIds, id -> StringUtils.equals(id, product.getId()))) {
                        mSelectedProducts.add(product);
                    }
                    mProducts.add(product);
                }
            }
            notifyDataSetChanged();
            return mProducts.size();
        }
    }
}
