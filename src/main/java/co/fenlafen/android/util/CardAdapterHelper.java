/*
 * Builds and fills RecyclerView holders for feed cards. getItemViewType turns a card into its
 * CardType ordinal, or the HIDDEN ordinal when the card is null, untyped, empty, a bulletin the
 * user may not see, or not visible to the current user. getViewHolder inflates the matching holder
 * for that type, and populateViewHolder binds the card's data into it. The user id, bulletin
 * permission, display mode and action listeners are fixed in the constructor and shared by every
 * holder this helper fills, so the three methods agree on how each card is shown.
 */
package co.fenlafen.android.util;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyHolder;
import co.fenlafen.android.bounty.BountyPreviewHolder;
import co.fenlafen.android.bounty.DefaultBountyActionListener;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionHandler;
import co.fenlafen.android.bounty.OnApplicantResponseItemActionListener;
import co.fenlafen.android.bounty.OnBountyActionListener;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.databinding.ContestStreamLayoutBinding;
import co.fenlafen.android.home.BulletinHolder;
import co.fenlafen.android.home.DefaultBulletinActionListener;
import co.fenlafen.android.home.OnBulletinActionListener;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.User;
import co.fenlafen.android.response.BountyResponseActionListener;
import co.fenlafen.android.response.BountyResponseHolder;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.shop.OrdersHistoryHolder;
import co.fenlafen.android.ui.AlbumHolder;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.ContestStreamHolder;
import co.fenlafen.android.ui.DealHolder;
import co.fenlafen.android.ui.MarketProductHolder;
import co.fenlafen.android.ui.ResCache;

import timber.log.Timber;

public class CardAdapterHelper {
    private final BaseActivity mActivity;
    private final ResCache res;
    private final LayoutInflater mInflater;
    /**
     * Fixed for the helper's life; getViewHolder and populateBounty both branch on it, so a bounty
     * card's holder and its binding code pick the same class.
     */
    private final Lists.DisplayMode displayMode;
    private final DisplayContext mDisplayContext;

    private final OnBountyActionListener mBountyActionListener;
    private final OnBulletinActionListener mBulletinActionListener;
    private final BountyResponseActionListener mBountyResponseActionListener;
    private final OnApplicantResponseItemActionListener mOnApplicantResponseItemActionListener;
    /**
     * Captured once in the constructor; cards whose isVisibleTo rejects this id are given the
     * HIDDEN type.
     */
    private final String myselfId;
    /**
     * The permission is read once, so a change takes effect only for a helper created afterwards.
     */
    private final boolean canSeeBulletins;
    /**
     * The bounty that response cards are shown against; populateResponse passes it together with
     * each card's own response.
     */
    private final Bounty mBounty;

    public CardAdapterHelper(BaseActivity activity,
                             Bounty bounty,
                             DisplayContext dc,
                             Lists.DisplayMode displayMode) {

        this.res = new ResCache(activity);
        this.mActivity = activity;
        this.mBounty = bounty;
        this.mInflater = LayoutInflater.from(activity);
        this.mDisplayContext = dc;
        // One listener instance of each kind is created here and shared by every holder this
        // helper binds.
        this.mBountyActionListener = new DefaultBountyActionListener(activity, dc);
        this.mBulletinActionListener = new DefaultBulletinActionListener(activity);
        this.mBountyResponseActionListener = new BountyResponseActionListener(activity);
        this.mOnApplicantResponseItemActionListener =
                new OnApplicantResponseItemActionHandler(activity);

        myselfId = User.ensureUser(Services.get().getUserService().getMyUser()).getId();
        canSeeBulletins = OpManager.isAllowed(Op.SEE_BULLETINS);

        this.displayMode = displayMode;
    }

    /**
     * Returns the view type for this card: its CardType ordinal, or the HIDDEN ordinal when it
     * should not be shown. Each check returns HIDDEN on its own, so, for example, a BULLETIN card
     * for a user without SEE_BULLETINS is hidden before emptiness or visibility is examined.
     */
    public int getItemViewType(@Nullable Card feedItem) {
        final int htype = Card.CardType.HIDDEN.ordinal();

        if (feedItem == null) {
            return htype;
        }

        Card.CardType ef = feedItem.getCardType();
        if (ef == null) {
            return htype;
        }

        // Skip this card if the current user doesn't
        // have permission to see bulletins and the card
        // is a bulletin
        if (!canSeeBulletins && ef == Card.CardType.BULLETIN) {
            return htype;
        }

        // Skip this card if it's empty.
        if (BaseRecyclerAdapter.Empty.isEmpty(feedItem)) {
            return htype;
        }

        // Skip this card if there are visible-to
        // criteria and the current user isn't included
        // in that list.
        if (!feedItem.isVisibleTo(myselfId)) {
            return htype;
        }

        // Non-hidden types use their own ordinal, which getViewHolder turns back into a CardType
        // with Card.CardType.valueOf.
        return ef.ordinal();
    }

    /**
     * Creates a holder for a viewType produced by getItemViewType. Layouts are inflated with
     * attachToRoot false, because the RecyclerView attaches item views itself. The four
     * bounty-like types share one holder class chosen by displayMode, and a type with no case here
     * throws IllegalArgumentException.
     */
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder vh;
        final Card.CardType itemType = Card.CardType.valueOf(viewType);

        switch (itemType) {
            case DEAL:
                vh = new DealHolder(
                        mInflater.inflate(R.layout.deal_item_layout, parent, false));
                break;
            case BOUNTY:
            case SUBBOUNTY:
            case BUNDLE:
            case JOB:
                // ICON_PREVIEW uses the compact preview holder; any other mode uses the full card
                // holder, which also receives the display mode.
                if (displayMode == Lists.DisplayMode.ICON_PREVIEW) {
                    vh = new BountyPreviewHolder(mActivity,
                            mInflater.inflate(R.layout.bounty_preview_layout, parent, false), parent);
                } else {
                    vh = new BountyHolder(mActivity, res,
                            mInflater.inflate(R.layout.bounty_card_layout, parent, false),
                            parent,
                            mDisplayContext,
                            displayMode);
                }
                break;
            case BULLETIN:
                vh = new BulletinHolder(mActivity,
                        mInflater.inflate(R.layout.bulletin_card_layout, parent, false));
                break;
            case RESPONSE:
                vh = new BountyResponseHolder(
                        mInflater.inflate(R.layout.bounty_response_layout, parent, false),
                        res,
                        mDisplayContext,
                        displayMode);
                break;
            case ALBUM:
                vh = new AlbumHolder(
                        mInflater.inflate(R.layout.album_item_layouyt, parent, false));
                break;
            case ORDER:
                vh = new OrdersHistoryHolder(
                        mInflater.inflate(R.layout.orders_history_list_item, parent, false));
                break;
            case PRODUCT:
                vh = new MarketProductHolder(
                        mInflater.inflate(R.layout.market_product_layout, parent, false),
                        mDisplayContext);
                break;
            case CONTEST:
                vh = new ContestStreamHolder(ContestStreamLayoutBinding.inflate(mInflater, parent, false));
                break;
            case HIDDEN:
                // HIDDEN cards still need a holder so the adapter has a view to place; ViewUtils
                // supplies it.
                vh = ViewUtils.newHiddenHolder(mActivity);
                break;
            default:
                throw new IllegalArgumentException("Cannot create holder: " + viewType);
        }

        return vh;
    }

    /**
     * Cards that getItemViewType marks HIDDEN are left unbound, which matches the HIDDEN holder
     * given to them. The casts below assume the holder came from getViewHolder for this card's
     * type.
     */
    public void populateViewHolder(RecyclerView.ViewHolder vh, Card feedItem) {
        // Reuses the same hiding rules, so a hidden card is never bound, and a null card returns
        // here before getCardType is called on it.
        if (getItemViewType(feedItem) == Card.CardType.HIDDEN.ordinal()) {
            return;
        }
        switch (feedItem.getCardType()) {
            case BULLETIN:
                // Bulletins are the only type checked with instanceof, so a mismatched holder is
                // skipped silently; the other types are cast directly, and a mismatch there throws
                // ClassCastException.
                if (vh instanceof BulletinHolder) {
                    populateBulletin((BulletinHolder) vh, feedItem);
                }
                break;
            case BOUNTY:
            case BUNDLE:
            case JOB:
            case SUBBOUNTY:
                // The holder is passed uncast because its class depends on displayMode;
                // populateBounty does the cast.
                populateBounty(vh, feedItem);
                break;
            case RESPONSE:
                populateResponse((BountyResponseHolder) vh, feedItem);
                break;
            case PRODUCT:
                populateProduct((MarketProductHolder) vh, feedItem);
                break;
            case ORDER:
                populateOrder((OrdersHistoryHolder) vh, feedItem);
                break;
            case DEAL:
                populateDeal((DealHolder) vh, feedItem);
                break;
            case ALBUM:
                populateAlbum((AlbumHolder) vh, feedItem);
                break;
            case CONTEST:
                populateContest((ContestStreamHolder) vh, feedItem);
                break;
            case HIDDEN:
                break;
            // Reached only for a CardType that has no case in this switch.
            default:
                throw new IllegalStateException("Unknown card type: " + feedItem.getCardType());
        }
    }

    /**
     * Product, order, deal, album and contest cards all carry their data in getBounty; the order
     * holder also gets the resource cache, and the deal, album and contest holders share
     * mBountyActionListener.
     */
    private void populateProduct(MarketProductHolder ph, Card card) {
        ph.setProduct(card.getBounty());
    }

    private void populateOrder(OrdersHistoryHolder ordersHistoryHolder, Card card) {
        ordersHistoryHolder.setBounty(card.getBounty(), res);
    }

    private void populateDeal(DealHolder dealHolder, Card card) {
        dealHolder.setBounty(card.getBounty(), mBountyActionListener);
    }

    private void populateAlbum(AlbumHolder albumHolder, Card card) {
        albumHolder.setBounty(card.getBounty(), mBountyActionListener);
    }

    private void populateContest(ContestStreamHolder contestHolder, Card card) {
        contestHolder.setBounty(card.getBounty(), mBountyActionListener);
    }

    /**
     * Binds the card's response together with the helper's mBounty and both response listeners.
     */
    private void populateResponse(BountyResponseHolder bh, Card feedItem) {
        bh.setBountyResponse(mBounty,
                feedItem.getResponse(),
                mBountyResponseActionListener,
                mOnApplicantResponseItemActionListener);
    }

    /**
     * Casts using the same displayMode test that getViewHolder used, so the cast matches the
     * holder created by this helper.
     */
    private void populateBounty(RecyclerView.ViewHolder vh, Card feedItem) {
        if (displayMode == Lists.DisplayMode.ICON_PREVIEW) {
            BountyPreviewHolder bountyPreviewHolder = (BountyPreviewHolder) vh;
            bountyPreviewHolder.setBounty(feedItem.getBounty(), mBountyActionListener);
        } else {
            BountyHolder bh = (BountyHolder) vh;
            bh.setBounty(feedItem.getBounty(), mBountyActionListener);
        }
    }

    private void populateBulletin(BulletinHolder bh, Card feedItem) {
        // Any exception thrown while binding is logged with the holder's class and not rethrown,
        // so one bad bulletin does not stop the rest of the list from binding.
        try {
            bh.setBulletin(feedItem.getBulletin(), mBulletinActionListener);
        } catch (Exception e) {
            Timber.e(e, "Cannot convert view to bulletin: %s", bh.getClass());
        }
    }
}
