/*
 * Connects ItemTouchHelper swipes to a BaseRecyclerAdapter. A drag never moves an item, because
 * onMove always returns false. A finished swipe in any direction given to the constructor passes
 * the row's adapter position to the adapter's onItemSwiped.
 */
package co.fenlafen.android.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeToDeleteCallback<T, VH extends RecyclerView.ViewHolder> extends
        ItemTouchHelper.SimpleCallback {

    private final BaseRecyclerAdapter<T, VH> adapter;

    public SwipeToDeleteCallback(int dragDirs, int swipeDirs, BaseRecyclerAdapter<T, VH> adapter) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }
}
