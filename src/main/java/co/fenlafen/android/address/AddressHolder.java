package co.fenlafen.android.address;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;

class AddressHolder extends RecyclerView.ViewHolder {

    private final TextView addressLine1;
    private final TextView addressLine2;
    private final View moreMenu;

    AddressHolder(View item) {
        super(item);
        addressLine1 = item.findViewById(R.id.address_line_1);
        addressLine2 = item.findViewById(R.id.address_line_2);
        moreMenu = item.findViewById(R.id.address_more_menu);
    }

    void setAddress(final UserData.Address address,
                    final AddressesRecyclerViewAdapter.AddressInteractionListener addressInteractionListener) {

        addressLine1.setText(address.getLine1());
        addressLine2.setText(AddressUtil.listAddressContent(address, false));

        // Set again on every bind, so a recycled row reports the address it now shows and not an
        // earlier one.
        moreMenu.setOnClickListener(view -> addressInteractionListener.onMoreClicked(address));

        itemView.setOnClickListener(view -> addressInteractionListener.onAddressClicked(address));
    }
}
