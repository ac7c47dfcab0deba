/*
 * Dialog that lists the current user's active bounties from their sent cards and sends the checked
 * ones to one target user. newInstance stores the target id in the fragment arguments.
 * onCreateDialog reads it back, builds the view and obtains the query of sent cards. The query
 * listener is attached in onResume and removed in onPause, so the list refreshes only while the
 * dialog is in the foreground. Each refresh rebuilds the adapter and clears mSelectedBounties, and
 * updateEmptyState switches between the list with its send button and an empty-state panel.
 */
package co.fenlafen.android.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.bounty.BountyMiniAdapter;
import co.fenlafen.android.bounty.BountyStrings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseDialogFragment;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import timber.log.Timber;

public class SendBountyToUserDialogFragment extends BaseDialogFragment {

    private RecyclerView mBountyPicker;
    private Button mSendBtn;
    protected EmptyLayout mEmptyLayout;
    /**
     * Bounties currently checked in the picker; the adapter callback fills it, and it is cleared
     * whenever the data reloads because the old rows are replaced.
     */
    private final ArrayList<Bounty> mSelectedBounties = new ArrayList<>();
    /**
     * Stays null when the dialog closes early for a missing user id, which is why the lifecycle
     * methods check it.
     */
    private Query mMyBountiesRef;

    public static SendBountyToUserDialogFragment newInstance(@NonNull String userId) {
        SendBountyToUserDialogFragment result = new SendBountyToUserDialogFragment();
        Bundle body = new Bundle();
        BundleUtil.putExtraString(body, userId);
        result.setArguments(body);
        return result;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        ViewUtils.removeTitle(dialog);
        final String targetUserId = BundleUtil.getExtraString(getArguments());
        // Without a target there is nothing to send to, so the dialog dismisses itself and returns
        // without content.
        if(targetUserId == null) {
            Timber.e("UserId null in SendBountyToUser dialog");
            dismiss();
            return dialog;
        }

        View view = View.inflate(getContext(), R.layout.dialog_fragment_send_bounty_to_user, null);
        dialog.setContentView(view);
        view.findViewById(R.id.send_bounty_dismiss_dialog).setOnClickListener(v -> dismiss());

        mEmptyLayout = view.findViewById(R.id.empty_layout);

        mBountyPicker = view.findViewById(R.id.send_bounty_bounty_picker);
        mSendBtn = view.findViewById(R.id.send_bounty_button);
        // On a validation error the exception goes to AppUtil.handle and the dialog stays open; on
        // success a toast is shown and the dialog closes.
        mSendBtn.setOnClickListener(v -> {
            try {
                Services.get().getBountyService().sendBountiesToUser(mSelectedBounties, targetUserId);
                Salute.info(getContext(), getString(R.string.frm_sent_successfully, BountyStrings.getBountyTypeCapitalized(getContext(), Bounty.BountyType.NONE)), Toast.LENGTH_LONG).show();
                dismiss();
            } catch (BaseService.ValidationException e) {
                AppUtil.handle(e);
            }
        });

        mMyBountiesRef = Services.get().getBountyService().getMySentCards();

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMyBountiesRef != null) mMyBountiesRef.removeEventListener(myBountiesListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtils.setDialogSize(this, 0.95, 0.9);
        if(mMyBountiesRef != null) mMyBountiesRef.addValueEventListener(myBountiesListener);
    }

    private final ValueEventListener myBountiesListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // A new snapshot replaces every row, so earlier selections no longer match visible
            // checkboxes and are dropped.
            mSelectedBounties.clear();
            final ArrayList<Bounty> bounties = new ArrayList<>();
            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                // Children that don't parse as a Card, or that carry no bounty, are skipped; only
                // ACTIVE bounties are listed.
                Card card = DataUtils.getValue(dataSnapshot, Card.class);
                if(card == null) {
                    continue;
                }
                Bounty bounty = card.getBounty();
                if(bounty == null) {
                    continue;
                }
                // Marked outbound because these come from the user's sent cards.
                bounty.setOutbound(true);
                if(bounty.getStateAsEnum() == Bounty.BountyState.ACTIVE) {
                    bounties.add(bounty);
                }
            }
            updateEmptyState(bounties.isEmpty());
            BountyMiniAdapter adapter = new BountyMiniAdapter(getContext(), bounties);
            adapter.setBountyActionListener((bounty, checked) -> {
                if(checked) {
                    mSelectedBounties.add(bounty);
                } else {
                    mSelectedBounties.remove(bounty);
                }
            });
            mBountyPicker.setAdapter(adapter);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // On a failed read the empty state appears only if the picker has no rows yet, so rows
            // from an earlier load stay visible.
            updateEmptyState(mBountyPicker.getChildCount() == 0);
        }
    };

    protected void updateEmptyState(boolean isEmpty) {
        // The send button is hidden whenever there is nothing to pick.
        mSendBtn.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        if(isEmpty) {
            // When the user may not create bounties, -1 is passed in place of the call-to-action
            // label.
            mEmptyLayout.populateEmptyListLayout(
                    R.drawable.es_no_results,
                    R.string.empty_state_outgoing_bounties_title,
                    R.string.empty_state_outgoig_bounties_subtitle,
                    OpManager.isAllowed(Op.CREATE_BOUNTY) ? R.string.empty_state_outgoing_bounties_cta : -1,
                    v -> {
                        // Opens the create flow with the send-bounty request code, then closes
                        // this dialog.
                        BaseCreateActivity.handleCreateClick((BaseActivity)getActivity(), null, FriendProfileActivity.REQUEST_CODE_SEND_BOUNTY);
                        dismiss();
                    }, true);
        }
        else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }
}
