/*
 * Shows one bounty as a card inside a fragment. newInstance puts the bounty and a display context
 * into the arguments, and onCreate reads the bounty back. onViewCreated hands the activity, the
 * bounty, the whole argument bundle and a refresh callback to the card layout. The refresh
 * callback shows a processing dialog, fetches the bounty again by id and passes the result to
 * update, which stores it and pushes it to the card.
 */
package co.fenlafen.android.bounty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.AppUtil;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.UpdatableFragment;

public class BountyDetailsFragment extends UpdatableFragment<Bounty> {
    private Bounty mBounty;
    private BountyCardLayout mBountyCardLayout;

    /**
     * Works only after onViewCreated has set the card layout; before that the field is null and
     * this call throws.
     */
    public BountyHolder getBountyHolder() {
        return mBountyCardLayout.getBountyHolder();
    }

    public static BountyDetailsFragment newInstance(@NonNull Bounty myBounty, @NonNull DisplayContext displayContext) {
        BountyDetailsFragment answerFragment = new BountyDetailsFragment();

        Bundle bundle = BundleUtil.bountyToBundle(myBounty);
        // The display context goes into the same bundle as the bounty, so the card layout receives
        // it through getArguments in onViewCreated.
        BundleUtil.addDisplayContextToBundle(bundle, displayContext);
        answerFragment.setArguments(bundle);

        return answerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before any view exists, so onViewCreated and onShareBounty can rely on
        // mBounty.
        mBounty = BundleUtil.getBountyFromBundle(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bounty_details_fragment, container, false);
    }

    public void onShareBounty() {
        AppUtil.sendShare(getActivity(), mBounty);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBountyCardLayout = view.findViewById(R.id.bounty_card);
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        mBountyCardLayout.init((BaseActivity) getActivity(), mBounty, getArguments(), () -> {
            AppUtil.displayProcessingDialog(getActivity(), dialog -> {
                // The id is read from mBounty each time the callback runs, and the fetched result
                // goes through update, so later refreshes use the newest bounty.
                BountyUtils.fetchBountyById(getActivity(), this, mBounty.getId(), this::update);
            });
        });
    }

    @Override
    public void update(Bounty data) {
        mBounty = data;
        // An update that arrives before the view exists is still stored, and onViewCreated later
        // passes it to init.
        if (mBountyCardLayout != null) {
            mBountyCardLayout.update(data);
        }
    }
}
