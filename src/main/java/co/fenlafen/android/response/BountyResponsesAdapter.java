/*
 * Feeds a Firebase query of response cards into a recycler list. Each snapshot's "response" child
 * is parsed into a BountyResponse by SafeSnapshotParser, and each row is a BountyResponseHolder
 * bound with the single bounty given to the constructor. Holders are built in list mode with
 * description, translation and ellipsis turned off. One ResCache and one pair of action listeners
 * are created up front and shared by every row.
 */
package co.fenlafen.android.response;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionHandler;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionListener;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.ResCache;

import com.google.firebase.database.Query;

public class BountyResponsesAdapter extends BaseRecyclerAdapter<BountyResponse, BountyResponseHolder> {

    private final Context mContext;
    private final ResCache resCache;
    private final Bounty mBounty;
    private final BountyResponseActionListener mBountyResponseActionListener;
    private final OnApplicantResponseItemActionListener mOnApplicantResponseItemActionListener;

    public BountyResponsesAdapter(final BaseActivity activity, final Bounty bounty,
                                  final Query reference) {

        // The query lists response cards, so each row is read from its "response" child.
        super(buildOptions(snapshot -> new SafeSnapshotParser<>(BountyResponse.class, BountyResponseHolder.class, null)
                .parseSnapshot(snapshot.child("response")), reference), activity);
        // Created once per adapter, so every holder shares the same cached colours and drawables.
        this.resCache = new ResCache(activity);
        mContext = activity;
        mBounty = bounty;
        // Both listeners wrap the activity and are reused for every bind instead of being created
        // per row.
        mBountyResponseActionListener = new BountyResponseActionListener(activity);
        mOnApplicantResponseItemActionListener = new OnApplicantResponseItemActionHandler(activity);
    }

    @NonNull
    @Override
    public BountyResponseHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bounty_response_layout, viewGroup,
                false);
        // With showDescription false, the holder hides the description and state views, drops its
        // start margin and loads comments for each row.
        return new BountyResponseHolder(view, this.resCache,
                DisplayContext.builder()
                        .ellipsizeText(false)
                        .showDescription(false)
                        .showTranslation(false)
                        .build(),
                Lists.DisplayMode.LIST);
    }

    @Override
    protected void populateViewHolder(BountyResponseHolder holder, final BountyResponse response, int position) {
        // Every row is bound with the same bounty, so the holder falls back to the response's own
        // bounty info only when that bounty is null.
        holder.setBountyResponse(mBounty, response, mBountyResponseActionListener,
                mOnApplicantResponseItemActionListener);
    }
}
