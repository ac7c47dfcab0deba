/*
 * Shows the user's addresses from a Firebase query as rows, each bound through AddressHolder to
 * one shared listener built in the constructor. Tapping a row's menu icon opens the bottom-sheet
 * menu: delete asks for confirmation before calling the user service, and edit opens
 * CreateAddressActivity with that address. Tapping the row itself matters only in select mode,
 * where the address goes back as the activity's result and the activity closes.
 */
package co.fenlafen.android.address;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.BundleUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.Query;

public class AddressesRecyclerViewAdapter extends BaseRecyclerAdapter<UserData.Address, AddressHolder> {

    /**
     * Callbacks from a row; the constructor supplies the one implementation used here.
     */
    public interface AddressInteractionListener {
        void onMoreClicked(UserData.Address address);
        void onAddressClicked(UserData.Address address);
    }

    private final AddressInteractionListener addressInteractionListener;
    /**
     * When true, a row tap returns the address to the caller and finishes the activity.
     */
    private final boolean mIsAddressSelect;

    public AddressesRecyclerViewAdapter(Query query,
                                        LifecycleOwner owner,
                                        final BaseActivity activity,
                                        boolean isAddressSelect) {
        super(UserData.Address.class, AddressHolder.class, query, owner);
        this.mIsAddressSelect = isAddressSelect;

        addressInteractionListener = new AddressInteractionListener() {
            @Override
            public void onMoreClicked(final UserData.Address address) {
                final AddressMoreMenuDialogFragment addressMoreDialogFragment = AddressMoreMenuDialogFragment.newInstance();
                addressMoreDialogFragment.show(activity.getSupportFragmentManager(), addressMoreDialogFragment.getTag());
                // Registered right after show and before the user can pick an option; the address
                // captured here is the row that was tapped.
                addressMoreDialogFragment.setOptionListener((option, extra) -> {
                    switch (option) {
                        case DELETE: {
                            new MaterialDialog.Builder(activity)
                                    .title(R.string.Delete_this_address)
                                    .negativeText(R.string.cancel)
                                    .positiveText(android.R.string.ok)
                                    .onPositive(((dialog, which) -> {
                                        // Runs only when the user confirms with OK; cancel just
                                        // closes the dialog.
                                        Services.get().getUserService().deleteMyAddress(address);
                                    }))
                                    .build()
                                    .show();
                            break;
                        }

                        case EDIT: {
                            CreateAddressActivity.startActivity(activity, address);
                            break;
                        }
                    }
                });
            }

            @Override
            public void onAddressClicked(UserData.Address address) {
                // Outside select mode a row tap does nothing.
                if (mIsAddressSelect) {
                    activity.setResult(Activity.RESULT_OK, BundleUtil.addressToIntent(address));
                    activity.finish();
                }
            }
        };
    }

    @NonNull
    @Override
    public AddressHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so its layout params apply.
        final View addressItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_list_item, parent, false);
        return new AddressHolder(addressItemView);
    }

    @Override
    protected void populateViewHolder(AddressHolder viewHolder,
                                      UserData.Address model,
                                      int position) {
        // All rows share one listener, and the address travels as the callback argument.
        viewHolder.setAddress(model, addressInteractionListener);
    }
}
