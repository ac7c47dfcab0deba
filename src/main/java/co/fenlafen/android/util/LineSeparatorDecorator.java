/*
 * Reads the theme's divider drawable once, reserves its height below every row except the last in
 * getItemOffsets, and draws it into that gap in onDraw.
 */
package co.fenlafen.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the rows of a vertical list. Nothing is drawn below the
 * last row, and nothing at all when the theme has no divider.
 */
public class LineSeparatorDecorator extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public LineSeparatorDecorator(Context context) {
        // mDivider is null when the theme defines no list divider, and both callbacks then do
        // nothing.
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    private boolean isLast(@NonNull View view, @NonNull RecyclerView parent) {
        final int position = parent.getChildAdapterPosition(view);
        final RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With no adapter, or with a child not bound to a position, the row counts as last and
        // gets neither a gap nor a divider.
        return adapter == null || position == RecyclerView.NO_POSITION
                || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null || isLast(view, parent)) {
            outRect.setEmpty();
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Dividers span the list's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin and follows its translationY, so the divider
            // moves with rows that are being animated.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }
}
