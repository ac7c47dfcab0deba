/*
 * Lists the addresses under the user service's address reference, ordered by Firebase priority,
 * using RecyclerFragment's recycler, progress and empty-state views. The select flag from its
 * arguments is handed to the adapter, so the same list serves both managing and picking. The add
 * menu action and the empty-state button both open CreateAddressActivity with no address, which
 * puts it in add mode.
 */
package co.fenlafen.android.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;

import com.google.firebase.database.Query;

public class MyAddressesFragment extends RecyclerFragment {

    public static MyAddressesFragment newInstance(boolean isAddressSelect) {
        Bundle args = new Bundle();
        BundleUtil.putExtraBoolean(args, isAddressSelect);
        MyAddressesFragment fragment = new MyAddressesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the add action never appears.
        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes, but its view, and so the adapter built
        // in onViewCreated, is still recreated each time.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The super view may be null; when present it gets the horizontal page margin on both
        // sides and the vertical margin on top only, leaving the bottom at 0.
        if (view != null) {
            final int pagePadding = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            view.setPadding(
                    pagePadding,
                    getResources().getDimensionPixelSize(R.dimen.page_vertical_margins),
                    pagePadding,
                    0);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add: {
                // A null address opens the form in add mode with the add-address title.
                CreateAddressActivity.startActivity(getActivity(), null);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Query query = Services.get()
                .getUserService()
                .getMyUserAddressesRef()
                .orderByPriority();
        final AddressesRecyclerViewAdapter addressesRecyclerViewAdapter =
                new AddressesRecyclerViewAdapter(query, this, (BaseActivity) getActivity(), BundleUtil.getExtraBoolean(getArguments()));
        // When the adapter reports completion, the progress view is hidden, and the empty state is
        // shown or hidden by whether any address arrived.
        addressesRecyclerViewAdapter.setCompletionListener(this, e -> {
            showProgress(false);
            updateEmptyState(addressesRecyclerViewAdapter.isEmpty());
        });

        mRecyclerView.setAdapter(addressesRecyclerViewAdapter);
    }

    @Override
    protected int getButtonTextResId() {
        return R.string.lbl_add_a_delivery_address;
    }

    @Override
    protected int getEmptyStateIconResId() {
        return R.drawable.es_no_results;
    }

    @Override
    protected int getEmptyStateSubtitleResId() {
        return R.string.empty_state_my_addresses_subtitle;
    }

    @Override
    protected int getEmptyStateTitleResId() {
        return -1;
    }

    @Override
    protected void onEmptyStateButtonClick() {
        CreateAddressActivity.startActivity(getActivity(), null);
    }
}
