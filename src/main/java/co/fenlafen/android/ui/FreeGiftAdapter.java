/*
 * Shows Bounty items from a Firebase Query, tied to the given lifecycle owner, as rows of the
 * free_gift_list_item layout held by FreeGiftHolder. Each bind hands the holder its item along
 * with the current selection listener.
 */
package co.fenlafen.android.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.ItemSelectionListener;

import com.google.firebase.database.Query;

public class FreeGiftAdapter extends BaseRecyclerAdapter<Bounty, FreeGiftHolder> {
    private ItemSelectionListener<Bounty> itemSelectionListener;

    public FreeGiftAdapter(Query ref, LifecycleOwner lifecycleOwner) {
        super(Bounty.class, FreeGiftHolder.class, ref, lifecycleOwner);
    }

    @NonNull
    @Override
    public FreeGiftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        return new FreeGiftHolder(layoutInflater.inflate(R.layout.free_gift_list_item, parent, false));
    }

    @Override
    protected void populateViewHolder(FreeGiftHolder holder, Bounty model, int position) {
        // The listener is read at bind time, so a listener set after rows are bound reaches those
        // rows only when they are bound again. Until a listener is set, it is null.
        holder.setProduct(model, itemSelectionListener);
    }

    /**
     * Does not rebind the visible rows.
     */
    public void setItemSelectionListener(ItemSelectionListener<Bounty> itemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener;
    }
}
