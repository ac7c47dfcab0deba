/*
 * Lists the card charges of an order, one text row per charge, showing a 1-based charge number and
 * the formatted amount. The constructor copies the given collection into a list in its iteration
 * order, which fixes the row positions. onBindViewHolder hands each position and charge to the
 * holder, which formats the row text.
 */
package co.fenlafen.android.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.util.CurrencyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrderCardChargesAdapter extends RecyclerView.Adapter<OrderCardChargesAdapter.OrderCardChargeHolder> {

    private final List<Bounty.CardCharge> mCardCharges;

    OrderCardChargesAdapter(@NonNull Collection<Bounty.CardCharge> cardCharges) {
        // Copying into an ArrayList gives index access by adapter position and keeps the row list
        // separate from later changes to the caller's collection.
        mCardCharges = new ArrayList<>(cardCharges);
    }

    @Override
    public int getItemCount() {
        return mCardCharges.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OrderCardChargeHolder holder, int position) {
        // Position is zero-based here; the holder turns it into the displayed number.
        holder.setCardCharge(position, mCardCharges.get(position));
    }

    @NonNull
    @Override
    public OrderCardChargeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_card_charge_item_layout, parent, false);
        return new OrderCardChargeHolder(v);
    }

    static class OrderCardChargeHolder extends RecyclerView.ViewHolder {

        private final TextView text;

        OrderCardChargeHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.order_card_charge_text);
        }

        void setCardCharge(int pos, Bounty.CardCharge card) {
            // The number is pos + 1, so the charge at position 0 is shown as charge 1 and the one
            // at position 2 as charge 3.
            text.setText(itemView.getContext().getString(R.string.lbl_charge_frm_frm, pos + 1,
                    CurrencyUtils.formatMoney(itemView.getContext(), card.getCharge())
            ));
        }
    }
}
