/*
 * Dialog for choosing one promotion from a list result passed to newInstance. The list is stored
 * as JSON in the arguments, rebuilt in createAdapter, and shown one row per promotion. Tapping a
 * selectable row stores that promotion in mSelection and dismisses the dialog, so the base class
 * reports it to the host. Promotions with no id are shown greyed and ignore taps.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Promotion;

import com.google.gson.Gson;

import java.util.List;

public class PickPromotionDialogFragment extends PickDialogFragment<Promotion, PickPromotionDialogFragment.PromotionHolder> {
    public static PickPromotionDialogFragment newInstance(@NonNull EdgeApiData.ListPromotionsResult listResult) {
        Bundle bundle = new Bundle();
        // The result travels as a JSON string in the arguments so it survives fragment recreation;
        // createAdapter parses it back.
        BundleUtil.putExtraString(bundle, new Gson().toJson(listResult));
        PickPromotionDialogFragment dialog = new PickPromotionDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    int getTitleResId() {
        return R.string.lbl_pick_promotion;
    }

    @Override
    RecyclerView.Adapter<PromotionHolder> createAdapter() {
        String json = BundleUtil.getExtraString(getArguments());
        // Relies on the arguments written by newInstance.
        EdgeApiData.ListPromotionsResult listResult = new Gson().fromJson(json, EdgeApiData.ListPromotionsResult.class);

        return new PromotionAdapter(
                getActivity(),
                listResult.getList(), item -> {
            // Assigned before dismiss() because onDismiss in the base class reads mSelection to
            // notify the host.
            mSelection = item;
            dismiss();
        });
    }

    /**
     * Inner class: onCreateViewHolder inflates rows with the enclosing fragment's getContext().
     */
    private class PromotionAdapter extends RecyclerView.Adapter<PromotionHolder> {
        private final List<Promotion> mItemsList;
        private final Activity mActivity;
        /**
         * Per-item click callback, separate from the fragment's GenericItemSelectionListener of
         * the same name.
         */
        private final ItemSelectionListener<Promotion> mSelectionListener;

        public PromotionAdapter(Activity activity, List<Promotion> itemsList, ItemSelectionListener<Promotion> selectionListener) {
            mActivity = activity;
            mItemsList = itemsList;
            mSelectionListener = selectionListener;
        }

        @Override
        public int getItemCount() {
            return mItemsList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PromotionHolder holder, int position) {
            holder.populate(mActivity, mItemsList.get(position), mSelectionListener);
        }

        @NonNull
        @Override
        public PromotionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.promotion_list_item_layout, parent, false);
            return new PromotionHolder(view);
        }
    }

    public static class PromotionHolder extends RecyclerView.ViewHolder {
        private final TextView mDescriptionView;

        public PromotionHolder(View itemView) {
            super(itemView);
            mDescriptionView = itemView.findViewById(R.id.promotion_description);
        }

        public void populate(Activity activity, Promotion promotion, ItemSelectionListener<Promotion> selectionListener) {
            // A promotion with a null id is not selectable. It gets a plain grey background
            // instead of the list selector, and its click listener does nothing.
            boolean isValidPromotion = promotion.getId() != null;

            itemView.setBackground(isValidPromotion ? ContextCompat.getDrawable(itemView.getContext(), R.drawable.list_item_selector) : new ColorDrawable(ContextCompat.getColor(itemView.getContext(), R.color.edge_light_grey)));
            ViewUtils.populateOrHide(mDescriptionView, promotion.getDescription());
            // A listener is set on every bind, even for invalid rows, so a recycled view that held
            // a valid promotion does not keep its old callback.
            itemView.setOnClickListener(v -> {
                if (isValidPromotion) {
                    selectionListener.onItemSelected(promotion);
                }
            });
        }
    }
}
