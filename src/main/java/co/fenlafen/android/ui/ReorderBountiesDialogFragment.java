/*
 * Lets the user drag the sub-bounties of a bundle into a new order. The bounty arrives in the
 * arguments: a bundle is reordered directly, a sub-bounty reorders its parent's children, and any
 * other bounty gets a bare dialog. Items are loaded from the database through mBountyListener into
 * a draggable adapter. The submit button sends the adapter's current order to the bounty service
 * and closes the dialog.
 */
package co.fenlafen.android.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ReorderBountiesDialogFragment extends BaseDialogFragment {

    private ProgressBar progressBar;
    private DraggableListAdapter<Card> adapter;

    /**
     * Public no-argument constructor, as fragment recreation requires; arguments must be supplied
     * through newInstance.
     */
    public ReorderBountiesDialogFragment() {
    }

    public static ReorderBountiesDialogFragment newInstance(@NonNull Bounty bounty) {
        final ReorderBountiesDialogFragment fragment = new ReorderBountiesDialogFragment();
        final Bundle args = new Bundle();
        BundleUtil.addBountyToBundle(args, bounty);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);

        final Bounty bounty = BundleUtil.getBountyFromBundle(getArguments());
        // A bundle is reordered itself; a sub-bounty reorders within its parent
        final Bounty canReorderBounty = bounty == null ? null
                : bounty.getTypeAsEnum().isBundle() ? bounty
                : bounty.isSubBounty() ? bounty.getParentBounty().toBounty(bounty) : null;

        // With no bounty to reorder, the bare dialog is returned with no content and no database
        // subscription.
        if (canReorderBounty == null) {
            return dialog;
        }

        final View reorderView = View.inflate(getContext(), R.layout.reorder_bounties_layout, null);
        dialog.setContentView(reorderView);

        progressBar = reorderView.findViewById(R.id.reorder_bounties_progress);

        final RecyclerView bountiesRv =
                reorderView.findViewById(R.id.reorder_bounties_recycler_view);

        adapter = new DraggableListAdapter<>(DraggableListAdapter.ItemStyle.BOUNTY);

        // DragListItemHelper turns drag gestures into moves on the adapter; the same
        // ItemTouchHelper is given to the adapter and attached to the RecyclerView.
        DragListItemHelper itemHelper = new DragListItemHelper(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemHelper);
        adapter.setTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(bountiesRv);

        bountiesRv.setAdapter(adapter);

        reorderView.findViewById(R.id.reorder_cancel_btn).setOnClickListener(view -> dismiss());

        reorderView.findViewById(R.id.reorder_submit_btn).setOnClickListener(view -> {
            Services.get()
                    .getBountyService()
                    .updateOrderInParent(canReorderBounty, adapter.getOrderedItems());
            dismiss();
        });

        // Subscribes to the sub-bounties of the reorderable bounty, with this fragment passed as
        // owner; the filter o -> true keeps every item.
        FirebaseUtils.setupValueEventListener(this,
                Services.get().getBountyService().getBountySubbounties(canReorderBounty),
                mBountyListener, false, o -> true, null);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width and content height, applied in onStart when the dialog's window exists.
        ViewUtils.setDialogSize(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Created with the fragment, but its callbacks use adapter and progressBar, which are only
     * assigned in onCreateDialog before the subscription starts.
     */
    private final ValueEventListener mBountyListener = new ValueEventListener() {
        @Override
        public void onCancelled(@NonNull final DatabaseError error) {
            Timber.e(error.getMessage());
            // On failure the list is cleared and the spinner hidden so the dialog does not stay in
            // a loading state.
            adapter.setItems(null);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
            final List<Card> bounties = new ArrayList<>();

            // A missing node gives an empty list, so the spinner still hides; otherwise each child
            // becomes a Card in snapshot order.
            if (dataSnapshot.exists()) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    bounties.add(DataUtils.getValue(snapshot, Card.class));
                }
            }

            adapter.setItems(bounties);
            progressBar.setVisibility(View.GONE);
        }
    };
}
