/*
 * ItemTouchHelper callback that lets any row be dragged up or down and swiped left or right, and
 * fades a row as it slides sideways. Finished moves and swipes are passed to an
 * ActionCompletionContract as adapter positions. Long-press dragging is off, so a drag starts only
 * when code calls startDrag.
 */
package co.fenlafen.android.ui;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragListItemHelper extends ItemTouchHelper.Callback {
    private final ActionCompletionContract contract;

    public DragListItemHelper(ActionCompletionContract contract) {
        this.contract = contract;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls as the row moves. With a list 1000 px wide and dX of -250, alpha is 1 -
            // 250/1000 = 0.75; at a full-width swipe it reaches 0.
            final float alpha = 1.0f - Math.abs(dX) / (float) recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        // super still runs so the row is translated by dX and dY as usual.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder s, @NonNull RecyclerView.ViewHolder t) {
        // Every move is accepted. The contract must reorder its data on each call, because the
        // helper reports the drag one step at a time.
        this.contract.onViewMoved(s.getAdapterPosition(), t.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        this.contract.onViewSwiped(viewHolder.getAdapterPosition());
    }

    public interface ActionCompletionContract {
        void onViewMoved(int oldPosition, int newPosition);

        void onViewSwiped(int position);
    }
}
