/*
 * Sizes and draws the drawables that frame each card in a RecyclerView, so neighbouring items read
 * as separate rounded cards. refreshVisibleBoundsIndexes finds the instance attached to a list and
 * calls refresh, which rebuilds one CardConfig per adapter position from the item view types and
 * then invalidates the decorations. getItemOffsets reserves space above and below each child,
 * found by adapter position, and onDraw paints the drawables into that space. Until refresh runs
 * after the adapter changes, positions beyond the stored list get neither space nor drawables.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.model.Card;
import co.fenlafen.android.ui.ResCache;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Puts rounded edge dividers overlapping the list views to prepare items to look like cards
 */
public class CardsListItemsDecoration extends RecyclerView.ItemDecoration {

    /**
     * Marks "no visible card seen yet" in refresh; adapter positions start at 0, so -1 cannot
     * clash with a real index, and both bounds stay -1 when every item is HIDDEN.
     */
    private static final int DEFAULT = -1;

    @NonNull
    private final ResCache mResCache;

    public CardsListItemsDecoration(Context context) {
        // One ResCache serves both getItemOffsets and onDraw, so space is measured with the same
        // drawables that are painted.
        mResCache = new ResCache(context);
    }

    /**
     * cards are bounded by rounded bottoms for these types
     */
    @NonNull
    static DrawableType getBottomDrawable(@NonNull Card.CardType type, boolean isLastVisible, boolean hasRoundedEdgeBelow) {
        // List-style types close with a rounded bottom only when they are the last visible card or
        // the next visible card has a rounded edge; otherwise they get nothing, except BOUNTY,
        // which falls back to a divider. A BOUNTY between two cards without rounded edges gets
        // DIVIDER, while JOB and SUBBOUNTY are closed wherever they sit.
        switch (type) {
            case PRODUCT:
            case BULLETIN:
            case DEAL:
            case ORDER:
            case RESPONSE:
                return isLastVisible || hasRoundedEdgeBelow ? DrawableType.ROUNDED_BOTTOM : DrawableType.NONE;
            case BOUNTY:
                return isLastVisible || hasRoundedEdgeBelow ? DrawableType.ROUNDED_BOTTOM : DrawableType.DIVIDER;
            case JOB:
            case SUBBOUNTY:
                return DrawableType.ROUNDED_BOTTOM;
            case ALBUM:
                return DrawableType.ALBUM_INDICATOR;
            case BUNDLE:
                return DrawableType.BUNDLE_INDICATOR;
            case HIDDEN:
            default:
                return DrawableType.NONE;
        }
    }

    /**
     * say some ofsset in case items does not have a spacing or a regular divider
     */
    static int getBottomOffset(@NonNull ResCache resCache, @NonNull Card.CardType type, boolean isLastVisible) {
        // The extra-offset check comes before the rounded-edge check, so a type reporting both
        // takes the space offset; the last visible card gets no gap.
        return (isLastVisible) ? 0 : type.hasExtraOffset() ? resCache.getSpaceOffset() : type.hasRoundedEdge() ? resCache.getRoundedSeparatorOffset() : 0;
    }

    /**
     * cards are bounded by rounded tops for these types
     */
    @NonNull
    static DrawableType getTopDrawable(@NonNull Card.CardType type, boolean isFirstVisible, boolean hasRoundedEdgeAbove) {
        // Since && binds tighter than ||, types without their own rounded edge read as (first
        // visible, or after a rounded edge without extra offset) and not hidden.
        if (type.hasRoundedEdge())
            return type == Card.CardType.ALBUM ? DrawableType.BLACK_ROUNDED_TOP : DrawableType.ROUNDED_TOP;
        return (isFirstVisible || hasRoundedEdgeAbove && !type.hasExtraOffset()) && !type.isHidden() ? DrawableType.ROUNDED_TOP : DrawableType.NONE;
    }

    /**
     * say some ofsset in case items does not have a spacing or a regular divider
     */
    static int getTopOffset(@NonNull ResCache resCache, @NonNull Card.CardType type, boolean isFirstVisible) {
        return (isFirstVisible) ? 0 : type.hasExtraOffset() ? resCache.getSpaceOffset() : type.hasRoundedEdge() ? resCache.getRoundedSeparatorOffset() : 0;
    }

    /**
     * Returns without changes when there is no adapter, the adapter is empty or no
     * CardsListItemsDecoration is attached; call it after the adapter's items change.
     */
    public static <VH extends RecyclerView.ViewHolder> void refreshVisibleBoundsIndexes(@NonNull RecyclerView recyclerView) {
        final RecyclerView.Adapter<VH> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0)
            return;
        CardsListItemsDecoration decoration = null;
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++)
            if (recyclerView.getItemDecorationAt(i) instanceof CardsListItemsDecoration) {
                decoration = (CardsListItemsDecoration) recyclerView.getItemDecorationAt(i);
                break;
            }
        if (decoration == null)
            return;
        decoration.refresh(adapter);
        // Makes RecyclerView ask getItemOffsets again and redraw, so the rebuilt configs take
        // effect.
        recyclerView.invalidateItemDecorations();
    }

    /**
     * A position of -1, for a view not bound to an adapter item, or one past the configs leaves
     * outRect untouched.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        if (index < 0 || index >= mCardConfigs.size()) {
            Timber.d("getItemOffsets tooEarly for %s (cardConfig: %s)", index, mCardConfigs.size());
            return;
        }
        final CardConfig config = mCardConfigs.get(index);
        Drawable topDrawable = config.topDrawable.getDrawable(mResCache);
        // The reserved height is intrinsic height plus offset, e.g. a 12 px rounded top with an 8
        // px separator offset gives 20; NONE yields a null drawable and just the offset.
        outRect.top = (topDrawable != null) ? topDrawable.getIntrinsicHeight() + config.topOffset : config.topOffset;
        final Drawable bottomDrawable = config.bottomDrawable.getDrawable(mResCache);
        if (bottomDrawable != null)
            outRect.bottom = bottomDrawable.getIntrinsicHeight() + config.bottomOffset;
        else
            outRect.bottom = config.bottomOffset;
    }

    /**
     * Runs before RecyclerView draws its children, so drawables sit behind the items, across the
     * parent's width less its horizontal padding.
     */
    @Override
    public void onDraw(@NonNull Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i <= childCount - 1; i++) {
            final View child = parent.getChildAt(i);

            int index = parent.getChildAdapterPosition(child);
            if (index < 0 || index >= mCardConfigs.size()) {
                Timber.d("onDraw tooEarly for %s (cardConfig: %s)", index, mCardConfigs.size());
                // Returning rather than skipping leaves this child and every later one in the loop
                // undrawn for this frame.
                return;
            }
            final CardConfig config = mCardConfigs.get(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            Drawable topDrawable = config.topDrawable.getDrawable(mResCache);
            // draw frame around this view
            if (topDrawable != null) {
                // The top drawable ends at the child's margin edge and extends upward by its
                // intrinsic height, leaving the topOffset gap above it; the bottom drawable
                // mirrors this below.
                int dividerTop = child.getTop() - params.topMargin;
                topDrawable.setBounds(dividerLeft, dividerTop - topDrawable.getIntrinsicHeight(), dividerRight, dividerTop);
                topDrawable.draw(c);
            }

            // draw frame around this view
            final Drawable bottomDrawable = config.bottomDrawable.getDrawable(mResCache);
            if (bottomDrawable != null) {
                int dividerTop = child.getBottom() + params.bottomMargin;
                bottomDrawable.setBounds(dividerLeft, dividerTop, dividerRight, dividerTop + bottomDrawable.getIntrinsicHeight());
                bottomDrawable.draw(c);
            }
        }
    }

    /**
     * One entry per adapter position, rebuilt only by refresh; HIDDEN entries keep NONE drawables
     * and zero offsets.
     */
    private final List<CardConfig> mCardConfigs = new ArrayList<>();

    /**
     * Walks back past HIDDEN entries to the nearest visible card and reports whether its type has
     * a rounded edge; false at position 0 or when all earlier items are hidden. For types [X,
     * HIDDEN, Y], position 2 answers from X.
     */
    private boolean isAfterRoundedEdge(int index) {
        if (index < 1)
            return false;
        for (int i = index - 1; i >= 0; i--) {
            final Card.CardType type = mCardConfigs.get(i).cardType;
            if (type != Card.CardType.HIDDEN)
                return type.hasRoundedEdge();
        }
        return false;
    }

    /**
     * Same search forward, with false at the last position or when all later items are hidden.
     */
    private boolean isBeforeRoundedEdge(int index) {
        if (index >= mCardConfigs.size() - 1)
            return false;
        for (int i = index + 1; i < mCardConfigs.size(); i++) {
            final Card.CardType type = mCardConfigs.get(i).cardType;
            if (type != Card.CardType.HIDDEN)
                return type.hasRoundedEdge();
        }
        return false;
    }

    /**
     * Two passes are needed because the visible bounds and neighbour lookups depend on the whole
     * list: the first records configs and bounds, the second fills drawables and offsets for
     * visible cards. For [HIDDEN, PRODUCT, BOUNTY, HIDDEN] the bounds are 1 and 2.
     */
    private <VH extends RecyclerView.ViewHolder> void refresh(@NonNull RecyclerView.Adapter<VH> adapter) {
        mCardConfigs.clear();
        int firstVisibleIndex = DEFAULT, lastVisibleIndex = DEFAULT;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Card.CardType type = Card.CardType.valueOf(adapter.getItemViewType(i));

            mCardConfigs.add(new CardConfig(i, type));

            if (type != Card.CardType.HIDDEN) {
                if (firstVisibleIndex == DEFAULT) firstVisibleIndex = i;
                lastVisibleIndex = i;
            }
        }
        Timber.d("refresh firstVisible %s lastVisible %s", firstVisibleIndex, lastVisibleIndex);
        for (int i = 0; i < mCardConfigs.size(); i++)
            if (mCardConfigs.get(i).cardType != Card.CardType.HIDDEN) {
                CardConfig config = mCardConfigs.get(i);
                config.topDrawable = getTopDrawable(config.cardType, config.index == firstVisibleIndex, isAfterRoundedEdge(i));
                config.bottomDrawable = getBottomDrawable(config.cardType, config.index == lastVisibleIndex, isBeforeRoundedEdge(i));
                config.topOffset = getTopOffset(mResCache, config.cardType, config.index == firstVisibleIndex);
                config.bottomOffset = getBottomOffset(mResCache, config.cardType, config.index == lastVisibleIndex);
            }
    }

    /**
     * getDrawable resolves each kind through ResCache; NONE gives null, which the callers treat as
     * no drawable and no extra height.
     */
    public enum DrawableType {
        ROUNDED_TOP, BLACK_ROUNDED_TOP, ROUNDED_BOTTOM, BUNDLE_INDICATOR, ALBUM_INDICATOR, DIVIDER, NONE;

        @Nullable
        public Drawable getDrawable(@NonNull ResCache resCache) {
            switch (this) {
                case ROUNDED_TOP:
                    return resCache.getRoundedTop();
                case BLACK_ROUNDED_TOP:
                    return resCache.getBlackRoundedTop();
                case ROUNDED_BOTTOM:
                    return resCache.getRoundedBottom();
                case BUNDLE_INDICATOR:
                    return resCache.getBundleIndicator();
                case ALBUM_INDICATOR:
                    return resCache.getAlbumIndicator();
                case DIVIDER:
                    return resCache.getDivider();
                case NONE:
                default:
                    return null;
            }
        }
    }

    /**
     * index is the adapter position at refresh time; drawables default to NONE and offsets to 0,
     * which HIDDEN cards keep.
     */
    private static class CardConfig {
        final int index;
        final Card.CardType cardType;
        @NonNull
        DrawableType topDrawable = DrawableType.NONE;
        @NonNull
        DrawableType bottomDrawable = DrawableType.NONE;
        int topOffset;
        int bottomOffset;

        public CardConfig(int index, Card.CardType cardType) {
            this.index = index;
            this.cardType = cardType;
        }

        @NonNull
        @Override
        public String toString() {
            return "index " + this.index + " type " + this.cardType + ": top " + this.topDrawable + " -offset " + this.topOffset + " bottom " + this.bottomDrawable + " -offset " + this.bottomOffset;
        }
    }
}
