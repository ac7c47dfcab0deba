/*
 * Shows one response to a bounty in a details layout and keeps it current while the view exists.
 * The arguments bundle carries the starting bounty and response. onViewCreated reads them,
 * registers one database value listener for the bounty and one for the response, then builds the
 * holder and renders it once. Each listener replaces only its own field and re-renders the holder
 * with the other field's latest value, so both share mBounty, mBountyResponse and the same pair of
 * action listeners. The outbound flag is taken from the argument bounty and copied onto every
 * refreshed bounty.
 */
package co.fenlafen.android.response;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionHandler;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionListener;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ResCache;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.DataUtils;
import co.fenlafen.android.util.FirebaseUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import timber.log.Timber;

public class ResponseDetailsFragment extends Fragment {
    private BountyResponseActionListener mBountyResponseActionListener;
    private OnApplicantResponseItemActionListener mOnApplicantResponseItemActionListener;

    private BountyResponse mBountyResponse;
    private Bounty mBounty;

    private BountyResponseHolder mBountyResponseHolder;

    /**
     * Copied from the argument bounty so that bounties rebuilt from database snapshots keep the
     * same direction. It stays false when no bounty argument was given.
     */
    private boolean mOutboundBounty;

    /**
     * Both objects go into the arguments rather than fields because onViewCreated reads them back
     * from getArguments(). Android restores arguments when it recreates a fragment, so building
     * the fragment any other way leaves both values null.
     */
    public static ResponseDetailsFragment newInstance(final Bounty bounty, final BountyResponse bountyResponse) {
        final var responseDetailsFragment = new ResponseDetailsFragment();

        final var bundle = new Bundle();

        BundleUtil.addBountyToBundle(bundle, bounty);
        BundleUtil.addBountyResponseToBundle(bundle, bountyResponse);

        responseDetailsFragment.setArguments(bundle);

        return responseDetailsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.bounty_response_details_fragment_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBounty = BundleUtil.getBountyFromBundle(getArguments());
        mBountyResponse = BundleUtil.getBountyResponseFromBundle(getArguments());

        // Only the bounty listener depends on a bounty argument. The response listener below is
        // registered whether or not mBounty is set.
        if(null != mBounty) {
            mOutboundBounty = mBounty.isOutbound();

            // Passes the view's lifecycle owner, not the fragment's, and hands the argument bounty
            // to the helper along with the listener.
            FirebaseUtils.setupValueEventListener(getViewLifecycleOwner(),
                    Services.get().getBountyService().getInboundBountyRef(mBounty),
                    mBountyListener, false, Bounty::isStoredInFirebase, mBounty);
        }

        FirebaseUtils.setupValueEventListener(getViewLifecycleOwner(), Services.get().getResponseService().getResponseRef(mBounty, mBountyResponse), mBountyResponseListener, false);

        // The host activity must be a BaseActivity, otherwise this cast throws ClassCastException.
        mBountyResponseActionListener = new BountyResponseActionListener((BaseActivity) getActivity());
        mOnApplicantResponseItemActionListener = new OnApplicantResponseItemActionHandler(getActivity());
        // Both listeners call mBountyResponseHolder. It is assigned here, in the same main-thread
        // call that registered them, before any Firebase callback can run on the main thread. Text
        // is shown in full, with description and translation, in DETAILS mode.
        mBountyResponseHolder = new BountyResponseHolder(view.findViewById(R.id.bounty_response_details_layout), new ResCache(getContext()), DisplayContext.builder().ellipsizeText(false).showDescription(true).showTranslation(true).build(), Lists.DisplayMode.DETAILS);
        mBountyResponseHolder.setBountyResponse(mBounty, mBountyResponse, mBountyResponseActionListener, mOnApplicantResponseItemActionListener);
    }

    /**
     * A null snapshot value is ignored, so the last bounty stays on screen.
     */
    private final ValueEventListener mBountyListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
            final var bounty = DataUtils.getValue(dataSnapshot, Bounty.class);
            if(null != bounty) {
                // Restores the direction captured at start, because the deserialized bounty does
                // not carry it here.
                bounty.setOutbound(mOutboundBounty);
                mBounty = bounty;
                mBountyResponseHolder.setBountyResponse(mBounty, mBountyResponse, mBountyResponseActionListener, mOnApplicantResponseItemActionListener);
            }
        }

        @Override
        public void onCancelled(@NonNull final DatabaseError databaseError) {
            Timber.e(databaseError.getMessage());
        }
    };

    /**
     * Replaces the shown response on each change. A null value, such as a missing node, leaves the
     * previous response in place.
     */
    private final ValueEventListener mBountyResponseListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
            final var updatedResponse = DataUtils.getValue(dataSnapshot, BountyResponse.class);
            if(null != updatedResponse) {
                mBountyResponse = updatedResponse;
                mBountyResponseHolder.setBountyResponse(mBounty, mBountyResponse, mBountyResponseActionListener, mOnApplicantResponseItemActionListener);
            }
        }

        @Override
        public void onCancelled(@NonNull final DatabaseError databaseError) {
            Timber.e(databaseError.getMessage());
        }
    };
}
