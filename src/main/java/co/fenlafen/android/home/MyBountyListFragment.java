/*
 * Shows one kind of the user's sent content, picked by a BountyService.SentType. The type's
 * ordinal is stored in the arguments and read back in onCreate. createAdapter queries the items of
 * that type. A mapper hides bounties and responses that do not belong in that list by nulling
 * them, and marks the rest outbound. The empty-state text also depends on the type.
 */
package co.fenlafen.android.home;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.card.CardRecyclerAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.User;
import co.fenlafen.android.service.BountyService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.CardsListItemsDecoration;

import com.google.firebase.database.Query;

public class MyBountyListFragment extends BaseHomeFragment<CardRecyclerAdapter>  {
    private BountyService.SentType mSentType;

    public static MyBountyListFragment newInstance(@NonNull BountyService.SentType type) {
        Bundle args = new Bundle();
        // Stores the ordinal, so the SentType constant order must stay stable between writing and
        // reading the arguments.
        BundleUtil.putExtraInt(args, type.ordinal());

        MyBountyListFragment f = new MyBountyListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected CardRecyclerAdapter createAdapter() {
        // mSentType must already be set by onCreate, since both the query and the mapper read it.
        Query query = Services.get().getBountyService().getMySentByType(mSentType);
        // The logged-in user is read once here and captured by the mapper to spot the user's own
        // responses.
        User loggedInUser = Services.get().getUserService().getMyUser();

        // Each item is returned with filtered parts nulled rather than dropped. A sub-bounty is
        // always hidden. Under POSTED, a draft bounty and any response are hidden. For example, a
        // POSTED item holding a draft bounty comes back with its bounty null.
        CardRecyclerAdapter a = new CardRecyclerAdapter((BaseActivity) getActivity(), this, query, false,
                DisplayContext.builder().location(DisplayLocation.SENT).build(),
                (ds, item) -> {
                    // Hide not needed details
                    if (item.getBounty() != null) {
                        if (item.getBounty().isSubBounty()) {
                            item.setBounty(null);
                            return item;
                        }

                        // Filter Bounty by Sent Type
                        if (mSentType == BountyService.SentType.POSTED && item.getBounty().getStateAsEnum().isDraft()) {
                            item.setBounty(null);
                            return item;
                        }

                        item.getBounty().setOutbound(true);
                    }
                    if (item.getResponse() != null) {

                        // Filter Response by Sent Type
                        if (mSentType == BountyService.SentType.POSTED) {
                            item.setResponse(null);
                            return item;
                        }

                        // Hide your own Bounty Checklist Choice Response.
                        if (item.getResponse().getTypeAsEnum() == BountyResponse.ResponseType.CHOICE &&
                                item.getResponse().getBountyInfo() != null) {
                            // A checklist CHOICE response created by the logged-in user is hidden;
                            // a choice on any other bounty type stays visible.
                            Bounty.BountyType bountyType = Bounty.BountyType.asEnum(item.getResponse().getBountyInfo().getType());
                            if (bountyType == Bounty.BountyType.CHECKLIST &&
                                    item.getResponse().isCreatedByMe(loggedInUser)) {
                                item.setResponse(null);
                                return item;
                            }
                        }
                        item.getResponse().setOutbound(true);
                    }

                    return item;
                }
        );

        // When loading completes, the spinner is hidden, the empty state follows whether the
        // adapter is empty, and the decoration bounds for visible cards are recomputed.
        a.setCompletionListener(this, result -> {
            showProgress(false);
            showEmptyHome(a.isEmpty());
            CardsListItemsDecoration.refreshVisibleBoundsIndexes(mRecyclerView);
        });
        return a;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSentType = BountyService.SentType.values()[BundleUtil.getExtraInt(getArguments())];
    }

    @Override
    protected void populateEmptyListLayout() {
        switch (mSentType) {
            case MY_DRAFTS:
                // The call-to-action label is shown only when creating a bounty is allowed, with
                // -1 passed otherwise; tapping it starts creation with no preset.
                this.mEmptyLayout.populateEmptyListLayout(R.drawable.es_no_results,
                        R.string.empty_state_outgoing_bounties_title,
                        R.string.empty_state_outgoig_bounties_subtitle,
                        OpManager.isAllowed(Op.CREATE_BOUNTY) ? R.string.empty_state_outgoing_bounties_cta : -1,
                        view -> BaseCreateActivity.handleCreateClick((BaseActivity) getActivity(), null), true);
                break;
            case POSTED:
                this.mEmptyLayout.populateEmptyListLayout(R.drawable.es_no_results,
                        R.string.empty_state_outgoing_bounties_title,
                        R.string.empty_state_outgoig_bounties_subtitle, true);
                break;
            case MY_RESPONSES:
                this.mEmptyLayout.populateEmptyListLayout(R.drawable.es_no_results,
                        R.string.empty_state_bounty_responses_title,
                        R.string.empty_state_bounty_responses_subtitle, true);
                break;
            case NEWS:
            // NEWS and BANNERS share a generic no-data title with -1 as the subtitle.
            case BANNERS:
                this.mEmptyLayout.populateEmptyListLayout(R.drawable.es_no_results, R.string.lbl_no_data, -1, true);
        }
    }

    @Override
    protected void setupRecyclerView() {
        mRecyclerView.addItemDecoration(new CardsListItemsDecoration(getContext()));
    }
}
