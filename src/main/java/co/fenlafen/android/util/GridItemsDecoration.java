package co.fenlafen.android.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even spacing for grid and staggered-grid lists: the same gap between columns, between rows and
 * along the outer edges. Items of a plain linear list are only spaced below.
 */
public class GridItemsDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    /**
     * @param spacing gap in pixels
     */
    public GridItemsDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        // An item being removed has no adapter position, so its offsets are left as they are.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        final int spanCount;
        final int spanIndex;
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) lm;
            spanCount = glm.getSpanCount();
            spanIndex = glm.getSpanSizeLookup().getSpanIndex(position, spanCount);
        } else if (lm instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            // A staggered grid gives the column only through the laid-out item's params.
            spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else {
            outRect.set(0, 0, 0, mSpacing);
            return;
        }
        // Each column gets an equal share of the total horizontal spacing, e.g. with 2 columns and
        // 12px spacing every item gets 12px on its outer side and 6px on its inner side.
        outRect.left = mSpacing - spanIndex * mSpacing / spanCount;
        // Integer division. For example, with 3 columns and 12px the right sides are 4, 8, 12 and
        // the left sides 12, 8, 4, so neighbours add up to 12.
        outRect.right = (spanIndex + 1) * mSpacing / spanCount;
        // Positions below spanCount form the first row, which also gets the top edge gap. Other
        // rows rely on the bottom gap of the row above.
        if (position < spanCount) {
            outRect.top = mSpacing;
        }
        outRect.bottom = mSpacing;
    }
}
