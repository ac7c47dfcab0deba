package co.fenlafen.android.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.EnumSet;
import java.util.List;

/**
 * Adds the same offset on the chosen sides of every list item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    public enum Direction {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    /**
     * Pixels, the same on every chosen side.
     */
    private final int mOffset;
    /**
     * Duplicate sides count once, and an empty list gives no offsets at all.
     */
    private final EnumSet<Direction> mDirections = EnumSet.noneOf(Direction.class);

    /**
     * @param offset offset in pixels
     * @param directions sides that get the offset; the other sides get none
     */
    public ItemOffsetDecoration(int offset, @NonNull List<Direction> directions) {
        mOffset = offset;
        mDirections.addAll(directions);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every side is set, so sides not chosen get 0 instead of keeping an earlier value.
        outRect.set(mDirections.contains(Direction.LEFT) ? mOffset : 0,
                mDirections.contains(Direction.TOP) ? mOffset : 0,
                mDirections.contains(Direction.RIGHT) ? mOffset : 0,
                mDirections.contains(Direction.BOTTOM) ? mOffset : 0);
    }
}
