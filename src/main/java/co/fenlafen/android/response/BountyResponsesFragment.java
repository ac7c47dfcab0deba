/*
 * Lists the responses to one bounty as cards and applies per-type rules about which cards the
 * current user may see. The bounty comes in through the fragment arguments and is read in onCreate
 * together with its type. That type then drives the title, header, empty-state text, sortability
 * and default sort. getSource builds a Query from the response service, sorted by the selected
 * ResponsesSort. createAdapter wraps that query in a CardRecyclerAdapter whose filter decides
 * visibility and whose completion callback switches between the list and the empty state. onCreate
 * must run before the other overrides, because they dereference mBountyType.
 */
package co.fenlafen.android.response;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import co.fenlafen.android.R;
import co.fenlafen.android.card.CardRecyclerAdapter;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.home.HeaderRecyclerFragment;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.VisibilityMode;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

public class BountyResponsesFragment extends HeaderRecyclerFragment<CardRecyclerAdapter, Query> {

    public static final boolean HIDE_CONTENT_WHEN_EMPTY = false;

    private Bounty mBounty;
    /**
     * Falls back to UNKNOWN when the arguments hold no bounty, so the type checks below never see
     * null; UNKNOWN reaches the default branch of the filter and shows every card.
     */
    private Bounty.BountyType mBountyType;

    /**
     * @param bounty which this fragment will show responses for
     * @return an instance of {@link BountyResponsesFragment}
     */
    public static BountyResponsesFragment newInstance(@NonNull Bounty bounty) {
        BountyResponsesFragment fragment = new BountyResponsesFragment();
        // The bounty travels in the arguments Bundle so it survives fragment recreation; onCreate
        // reads it back with the matching BundleUtil getter.
        Bundle b = BundleUtil.bountyToBundle(bounty);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected CardRecyclerAdapter createAdapter(Query query) {

        // Cards are shown in the responses location with full, non-ellipsized text, no description
        // and translation enabled.
        return new CardRecyclerAdapter(
                (BaseActivity)getActivity(),
                this,
                mBounty,
                query,
                DisplayContext.builder().location(DisplayLocation.RESPONSES).ellipsizeText(false).showDescription(false).showTranslation(true).build(),
                card -> {
                    // Each card starts hidden, and each case opts it in. For CLASSIFIED, a card
                    // shows only when its response was created by the current user. For CHECKLIST,
                    // every card shows on an outbound bounty, and otherwise only the user's own
                    // response. Cards without a response stay hidden in both cases.
                    boolean show = false;
                    switch (mBountyType) {
                        case CLASSIFIED:
                            if (card.getResponse() !=null && card.getResponse().isCreatedByMe(Services.get().getUserService().getMyUser()))
                                show = true;
                            break;
                        case CHECKLIST:
                            if (mBounty.isOutbound()) {
                                show = true;
                            } else {
                                if (card.getResponse() !=null && card.getResponse().isCreatedByMe(Services.get().getUserService().getMyUser())) {
                                    show = true;
                                }
                            }
                            break;
                        // A challenge card shows when response visibility is anything but PRIVATE,
                        // when the current user wrote it, or when the current user created the
                        // bounty. For example, in a PRIVATE challenge another responder sees only
                        // their own card.
                        case TMOB_CHALLENGE:
                            // As in the branches above, the null check on getResponse() keeps a
                            // card without a response in a PRIVATE challenge from throwing; only
                            // the bounty creator sees it.
                            if (mBounty.getEffectiveResponseVisibilityMode().getVisibilityTypeAsEnum() != VisibilityMode.VisibilityType.PRIVATE
                                    || (card.getResponse() != null && card.getResponse().isCreatedByMe(Services.get().getUserService().getMyUser()))
                                    || Services.get().getUserService().isMe(mBounty.getCreator())) {
                                show = true;
                            }
                            break;
                        default:
                            // Every other type, including UNKNOWN and MATCH, shows all cards.
                            show = true;
                    }
                    return show;
                }
        ) {
            @Override
            public void onCompletion(DatabaseError nullableError) {
                // Runs when loading finishes, regardless of nullableError. It hides progress,
                // reveals the root view and shows the empty state when the adapter holds zero
                // items after filtering.
                BountyResponsesFragment.this.showProgress(false);
                int count = getItemCount();
                // The fragment's view can already be gone when the load completes, so it is only
                // made visible if it still exists.
                if (BountyResponsesFragment.this.getView() != null) {
                    BountyResponsesFragment.this.getView().setVisibility(View.VISIBLE);
                }
                BountyResponsesFragment.this.showEmptyHome(count <= 0);
            }
        };
    }

    @Override
    protected Integer getDefaultSortOption() {
        // Returns the position in ResponsesSort.values() whose sortKey equals the type's default.
        // For example, a default of SORT_ORDER_POPULAR gives 1. If no entry matches, it returns
        // null. The index lines up with getSortOptions because both follow declaration order.
        BountyResponse.SortKey defaultSortKey = mBountyType.getBehaviour().getDefaultResponseSorting();
        int i=0;
        for (ResponsesSort responsesSort: ResponsesSort.values()) {
            if (responsesSort.sortKey == defaultSortKey) {
                return i;
            }
            i++;
        }
        return null;
    }

    @Override
    protected List<String> getSortOptions() {
        return ResponsesSort.getSortOptions(getResources());
    }

    @Override
    @NonNull
    protected Query getSource() {
        // mCurrentSortIndex indexes ResponsesSort.values() directly, so it must stay within 0 to
        // 2, the range produced by getSortOptions and getDefaultSortOption.
        return Services.get().getResponseService().getInboundResponsesByBountySortedBy(mBounty, ResponsesSort.values()[mCurrentSortIndex].sortKey);
    }

    @Override
    public String getTitle() {
        // CLASSIFIED bounties title the list as the user's own offer; other types use comments or
        // answers, depending on whether their behaviour treats responses as comments.
        return mBountyType == Bounty.BountyType.CLASSIFIED ? getString(R.string.lbl_my_offer) :
                getString(mBountyType.getBehaviour().isResponseAsComments() ? R.string.comments : R.string.answers);
    }

    @Override
    protected boolean hasHeader() {
        // MATCH bounties never get a header, whatever the base class allows.
        return mBountyType != Bounty.BountyType.MATCH && super.hasHeader();
    }

    @Override
    public boolean isSortable() {
        // Sorting needs both the bounty type's behaviour and the CAN_SORT_REPLIES permission.
        return mBountyType.getBehaviour().isAllowResponseSorting() && OpManager.isAllowed(Op.CAN_SORT_REPLIES);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBounty = BundleUtil.getBountyFromBundle(getArguments());
        // Runs before the view and adapter are created, so every later override can rely on
        // mBountyType being set.
        mBountyType = mBounty == null ? Bounty.BountyType.UNKNOWN : mBounty.getTypeAsEnum();
    }

    @Override
    protected void populateEmptyListLayout() {
        // CLASSIFIED and MATCH pass -1 instead of a title string resource. CLASSIFIED also swaps
        // the subtitle for the my-offer wording.
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(),
                mBountyType != Bounty.BountyType.CLASSIFIED && mBountyType != Bounty.BountyType.MATCH ? R.string.empty_state_bounty_responses_title : -1,
                mBountyType == Bounty.BountyType.CLASSIFIED ? R.string.empty_state_bounty_my_offer_subtitle : R.string.empty_state_bounty_responses_subtitle,
                true);
    }


    /**
     * Declaration order defines the sort indices shared by getSortOptions, getDefaultSortOption
     * and getSource, so reordering entries changes which sort a stored index selects.
     */
    public enum ResponsesSort {
        SORT_ORDER_RECENT(BountyResponse.SortKey.SORT_ORDER_RECENT, R.string.recent),
        SORT_ORDER_POPULAR(BountyResponse.SortKey.SORT_ORDER_POPULAR, R.string.popular),
        SORT_ORDER_DISCUSSED(BountyResponse.SortKey.SORT_ORDER_DISCUSSED, R.string.discussed);

        final BountyResponse.SortKey sortKey;
        final int mTextResId;

        ResponsesSort(BountyResponse.SortKey sortKey, @StringRes int textResId) {
            this.sortKey = sortKey;
            this.mTextResId = textResId;
        }

        /**
         * Builds the user-visible labels in the same order as values(), so label i corresponds to
         * ResponsesSort.values()[i].
         */
        static List<String> getSortOptions(Resources resources) {
            ResponsesSort[] values = values();
            List<String> result = new ArrayList<>(values.length);
            for (ResponsesSort sort : values()) {
                result.add(resources.getString(sort.mTextResId));
            }
            return result;
        }

    }

}
