/*
 * Shows a dialog listing promotions read once from the bounty service's promotions reference, lets
 * the user toggle any number of them, and hands the chosen ones to the host context when Select is
 * pressed. newInstance stores a Bounty in the arguments, and onViewCreated reads it back to
 * collect the action URLs of its promotion attachments as the initial ids. When the data arrives,
 * the adapter marks promotions whose id is in that set as selected. The adapter owns the selection
 * list and reports through a callback whether it is non-empty, which toggles the Select button.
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
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.HasAttachments;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseDialogFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class SelectablePromotionDialog extends BaseDialogFragment {
    /**
     * Filled in onViewCreated from the bounty's promotion attachments and passed to the adapter
     * once promotions load; being a set, repeated URLs collapse to one entry.
     */
    private final Set<String> mInitialIds = new HashSet<>();
    /**
     * Stays null when the host context does not implement the interface, in which case Select only
     * dismisses the dialog.
     */
    @Nullable private GenericItemSelectionListener mSelectionListener;

    public SelectablePromotionDialog() { }

    public static SelectablePromotionDialog newInstance(HasAttachments hasAttachments) {
        SelectablePromotionDialog dialog = new SelectablePromotionDialog();
        // Only a Bounty is stored; any other HasAttachments leaves the dialog without arguments
        // and so with nothing preselected.
        if (hasAttachments instanceof Bounty) {
            dialog.setArguments(BundleUtil.bountyToBundle((Bounty) hasAttachments));
        }
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof GenericItemSelectionListener) {
            //noinspection unchecked
            mSelectionListener = (GenericItemSelectionListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(R.layout.selectable_attachments_fragment, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume rather than once, so the size is set again whenever the dialog
        // comes back to the foreground.
        ViewUtils.setDialogSize(this, 0.95, 0.95);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null bounty, as with no arguments, leaves the initial set empty.
        Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
        if (bounty != null) {
            for (Attachments.Attachment attachment : AttachmentsUtils.getAttachmentsByMeaning(bounty.getAttachments(),
                    Attachments.Attachment.Meaning.PROMOTION)) {
                mInitialIds.add(attachment.getActionUrl());
            }
        }

        TextView tvTitle = view.findViewById(R.id.selectable_attachments_dialog_title);
        tvTitle.setText(R.string.attach_promotion);

        TextView tvEmpty = view.findViewById(R.id.selectable_attachments_empty_tv);
        tvEmpty.setText(R.string.no_promotion_available);

        RecyclerView recyclerView = view.findViewById(R.id.selectable_attachments_recyclerView);

        ProgressBar progressBar = view.findViewById(R.id.selectable_attachments_progress_bar);

        TextView tvSelect = view.findViewById(R.id.selectable_attachments_select_btn);
        // Starts enabled only when something is preselected; afterwards the adapter callback
        // drives it.
        tvSelect.setEnabled(!mInitialIds.isEmpty());

        final SelectablePromotionsAdapter adapter = new SelectablePromotionsAdapter(enabled -> tvSelect.setEnabled(enabled));
        recyclerView.setAdapter(adapter);

        // A single-value read, so the list does not follow later database changes; both callbacks
        // hide the progress bar.
        Services.get().getBountyService().getPromotionsRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                List<Promotion> promotions = new ArrayList<>();
                for (DataSnapshot promoSnapshot : dataSnapshot.getChildren()) {
                    // Children that DataUtils cannot turn into a Promotion come back null and are
                    // skipped.
                    Promotion promotion = DataUtils.getValue(promoSnapshot, Promotion.class);
                    if (promotion != null) {
                        promotions.add(promotion);
                    }
                }

                // Also seeds the adapter's selection. For example, initial ids {"a"} with
                // promotions "a" and "b" gives a selection of [a] and a returned size of 2.
                int size = adapter.updateContent(promotions, mInitialIds);

                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                tvEmpty.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);

                recyclerView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }
        });

        tvSelect.setOnClickListener(v -> {
            if (mSelectionListener != null) {
                // Passes the adapter's own selection list, the same object the adapter keeps
                // editing.
                mSelectionListener.onGenericItemSelected(adapter.getSelectedPromotions());
            }
            dismiss();
        });

        view.findViewById(R.id.selectable_attachments_cancel_btn).setOnClickListener(v -> dismiss());
    }

    private static class SelectablePromotionHolder extends RecyclerView.ViewHolder {
        private final ImageView mIcon;
        private final TextView mDescription;

        public SelectablePromotionHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.selectable_item_icon);
            mDescription = itemView.findViewById(R.id.selectable_attachment_item_description);
        }

        /**
         * isSelected is captured at bind time, so the click handler always flips relative to the
         * state the row was bound with.
         */
        public void populate(Promotion promotion, boolean isSelected, ItemSelectionListener<Pair<Promotion, Boolean>> listener) {
            setSelected(isSelected);
            ViewUtils.loadImage(mIcon, BountyUtils.getPromotionCoverUrl(promotion), R.drawable.loadimg_placeholder, null, false);
            mDescription.setText(promotion.getDescription());
            itemView.setOnClickListener(view -> {
                // The listener removes itself so a second tap before the rebind cannot fire again;
                // the adapter's notifyDataSetChanged rebinds the row with fresh state and a new
                // listener.
                view.setOnClickListener(null);
                setSelected(!isSelected);
                listener.onItemSelected(Pair.of(promotion, !isSelected));
            });
        }

        public void setSelected(boolean selected) {
            // Green marks a selected row; unselected rows are transparent.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                    selected ? R.color.md_green_200 : R.color.color_transparent));
        }
    }

    private static class SelectablePromotionsAdapter extends RecyclerView.Adapter<SelectablePromotionHolder> {
        private final List<Promotion> mPromotions = new ArrayList<>();
        private final List<Promotion> mSelectedPromotions = new ArrayList<>();
        private final ItemSelectionListener<Boolean> mListener;

        public SelectablePromotionsAdapter(ItemSelectionListener<Boolean> listener) {
            mListener = listener;
        }

        /**
         * Returns the number of promotions now shown, which the dialog uses to choose between the
         * list and the empty text.
         */
        public int updateContent(@NonNull List<Promotion> promotions, Set<String> initialIds) {
            mPromotions.clear();
            for (Promotion promotion : promotions) {
                if (AppUtil.contains(initialIds, id -> StringUtils.equals(id, promotion.getId()))) {
                    mSelectedPromotions.add(promotion);
                }
                mPromotions.add(promotion);
            }
            notifyDataSetChanged();
            return mPromotions.size();
        }

        @Override
        public int getItemCount() {
            return mPromotions.size();
        }

        public List<Promotion> getSelectedPromotions() {
            return mSelectedPromotions;
        }

        @Override
        public void onBindViewHolder(@NonNull SelectablePromotionHolder holder, int position) {
            final Promotion promotion = mPromotions.get(position);
            // Selection is decided by matching ids rather than object identity, so a promotion
            // added from a different list instance still shows as selected.
            holder.populate(promotion, AppUtil.contains(mSelectedPromotions, p ->
                            StringUtils.equals(p.getId(), promotion.getId())),
                    pair -> {
                        // The right value is the new state: true adds the promotion, false removes
                        // every selected entry with the same id.
                        if (pair.getRight()) {
                            mSelectedPromotions.add(pair.getLeft());
                        }
                        else {
                            AppUtil.removeIf(mSelectedPromotions, p -> StringUtils.equals(p.getId(), pair.getLeft().getId()));
                        }
                        // Tells the dialog whether anything remains selected, which enables or
                        // disables Select; the full rebind then refreshes every row's background
                        // and click listener.
                        mListener.onItemSelected(!mSelectedPromotions.isEmpty());
                        notifyDataSetChanged();
                    });
        }

        @NonNull
        @Override
        public SelectablePromotionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectablePromotionHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.selectable_attachment_item, parent, false));
        }
    }
}
