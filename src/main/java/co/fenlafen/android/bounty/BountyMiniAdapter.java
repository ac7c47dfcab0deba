/*
 * Lists bounties as checkable rows. Each holder is bound to one bounty. The checked state is kept
 * per adapter position in a SparseBooleanArray, so a recycled holder is reset to the state of its
 * new position. Every change is reported to an optional listener together with the bounty and its
 * new checked state.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.ResCache;

import java.util.List;

public class BountyMiniAdapter extends RecyclerView.Adapter<BountyMiniHolder> {
    private final List<Bounty> bounties;
    private OnBountyActionListener bountyActionListener;
    private final ResCache resCache;
    /**
     * Checked state by position, so a recycled holder shows its own bounty's state.
     */
    private final SparseBooleanArray checkedPositions = new SparseBooleanArray();

    public BountyMiniAdapter(Context context, List<Bounty> bounties) {
        // One ResCache is built here and shared by every holder this adapter creates.
        resCache = new ResCache(context);
        this.bounties = bounties;
    }

    @Override
    public int getItemCount() {
        return bounties.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BountyMiniHolder holder, int position) {
        // Rows here always use the left-aligned, white-card style.
        holder.setBounty(bounties.get(position), false);
        // A position that was never recorded reads as false, so a new row starts unchecked.
        holder.getCheckBox().setChecked(checkedPositions.get(position));

        // A row click toggles only while a listener is set. Without one, tapping the row does
        // nothing, but tapping the checkbox still records its state.
        holder.itemView.setOnClickListener(v -> {
            if (bountyActionListener != null) {
                boolean checked = holder.onItemClick();
                checkedPositions.put(position, checked);
                bountyActionListener.onBountySelected(bounties.get(position), checked);
            }
        });

        holder.getCheckBox().setOnClickListener(v -> {
            // By the time the click listener runs, the checkbox has already toggled itself, so
            // isChecked gives the new state.
            checkedPositions.put(position, holder.getCheckBox().isChecked());
            if (bountyActionListener != null) {
                bountyActionListener.onBountySelected(bounties.get(position), holder.getCheckBox().isChecked());
            }
        });
    }

    @NonNull
    @Override
    public BountyMiniHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_send_bounty_to_user, parent, false);
        return new BountyMiniHolder(v, resCache);
    }

    public void setBountyActionListener(OnBountyActionListener bountyActionListener) {
        this.bountyActionListener = bountyActionListener;
    }


    public interface OnBountyActionListener {
        void onBountySelected(@NonNull Bounty bounty, boolean isSelected);
    }
}
