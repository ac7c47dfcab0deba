/*
 * Lists the current user's devices in a recycler view. It queries the user service's devices
 * reference, ordered by priority, and feeds the query to DevicesRecyclerViewAdapter. When the
 * adapter reports that loading is complete, it hides the progress indicator and shows the empty
 * state if no devices came back. The fragment also pads its root view with the page margins.
 */
package co.fenlafen.android.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.RecyclerFragment;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;

import com.google.firebase.database.Query;

public class DevicesListFragment extends RecyclerFragment {

    public static DevicesListFragment newInstance() {
        return new DevicesListFragment();
    }


    @Override
    protected int getEmptyStateIconResId() {
        return R.drawable.es_chat_grey;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The horizontal margin is applied to both sides and the vertical margin to the top
            // only, which leaves the bottom padding at zero.
            int horizontal = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margins);
            view.setPadding(horizontal,
                    getResources().getDimensionPixelSize(R.dimen.page_vertical_margins),
                    horizontal, 0);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Query messagesQuery = Services.get().getUserService().getDevicesRef()
                .orderByPriority();

        final DevicesRecyclerViewAdapter adapter =
                new DevicesRecyclerViewAdapter(messagesQuery, this,
                        (BaseActivity) getActivity());

        // Runs whether or not an error is reported: the progress indicator is hidden either way,
        // and the empty state follows the adapter's contents.
        adapter.setCompletionListener(this, error -> {
            showProgress(false);
            updateEmptyState(adapter.isEmpty());
        });

        mRecyclerView.setAdapter(adapter);
    }

}
