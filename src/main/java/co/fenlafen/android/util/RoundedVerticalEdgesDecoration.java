/*
 * Adds rounded caps to the top and bottom of a vertical RecyclerView list. getItemOffsets reserves
 * room above the first adapter item and below the last one. onDrawOver then paints the top
 * drawable for the first visible child and the bottom drawable for the last visible child. Both
 * drawables are stretched across the parent's width between its horizontal padding.
 */
package co.fenlafen.android.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RoundedVerticalEdgesDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic height is both the space reserved above position 0 and the height it is drawn
     * at.
     */
    private final Drawable mTopDrawable;
    private final Drawable mBottomDrawable;
    /**
     * Extra space in pixels reserved below the last adapter item; it is independent of the bottom
     * drawable's height.
     */
    private final int mBottomOffset;

    public RoundedVerticalEdgesDecoration(Drawable topDrawable, Drawable bottomDrawable, int bottomOffset) {
        mTopDrawable = topDrawable;
        mBottomDrawable = bottomDrawable;
        mBottomOffset = bottomOffset;
    }

    /**
     * The two drawable arguments only act as flags: when one is non-null, the matching field
     * drawable is drawn, not the argument. The top cap starts at the child's own top padding,
     * taken as a canvas y value. The bottom cap starts just below the child's bottom margin.
     */
    private void decorateChild(@NonNull View child, @NonNull Canvas c,
            int left, int right, @Nullable Drawable topDrawableToDraw, @Nullable Drawable bottomDrawableToDraw) {

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        if (topDrawableToDraw != null) {
            final int top = child.getPaddingTop();
            final int bottom = top + mTopDrawable.getIntrinsicHeight();
            mTopDrawable.setBounds(left, top, right, bottom);
            mTopDrawable.draw(c);
        }

        if (bottomDrawableToDraw != null) {
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mBottomDrawable.getIntrinsicHeight();
            mBottomDrawable.setBounds(left, top, right, bottom);
            mBottomDrawable.draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The item count comes from State rather than the adapter, so it matches the current
        // layout pass.
        int itemCount = state.getItemCount();

        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = mTopDrawable.getIntrinsicHeight();
        }
        // The pre-decrement turns the count into the last index. For example, 5 items give 4. With
        // a single item, position 0 gets both the top and the bottom offset.
        if (position == --itemCount) {
            outRect.bottom = mBottomOffset;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int childCount = parent.getChildCount();
        if (childCount == 0) { // nothing to draw
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        View child = parent.getChildAt(0);

        // With one visible child, that child gets both caps in a single call. With more, e.g. 3
        // children, child 0 gets only the top cap and child 2 gets only the bottom cap.
        Drawable topDrawableToDraw = mTopDrawable;
        Drawable bottomDrawableToDraw = null;
        if (childCount == 1) {
            bottomDrawableToDraw = mBottomDrawable;
        }
        else {
            decorateChild(child, c, left, right, topDrawableToDraw, null);
            topDrawableToDraw = null;
            child = parent.getChildAt(childCount - 1);
            bottomDrawableToDraw = mBottomDrawable;
        }
        decorateChild(child, c, left, right, topDrawableToDraw, bottomDrawableToDraw);
    }
}
