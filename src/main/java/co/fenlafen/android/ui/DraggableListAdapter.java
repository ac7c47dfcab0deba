/*
 * Adapter for a reorderable list of HasId items. It keeps its own list, binds each row with a
 * DraggableListHolder and starts a drag through the ItemTouchHelper as soon as the row's drag
 * handle is touched. Moves reorder the list, while swipes only rebind the row. getOrderedItems
 * returns the ids in their current order. setTouchHelper must be called before any handle is
 * touched, since the touch listener calls the helper directly.
 */
package co.fenlafen.android.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.HasId;

import java.util.ArrayList;
import java.util.List;

public class DraggableListAdapter<T extends HasId>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DragListItemHelper.ActionCompletionContract {

    /**
     * The adapter's own list; setItems copies the caller's list into it.
     */
    private final List<T> items = new ArrayList<>();

    private ItemTouchHelper touchHelper;
    /**
     * Fixed at construction and passed to every holder; the no-argument constructor uses
     * INTERESTS.
     */
    private final ItemStyle itemStyle;

    public DraggableListAdapter() {
        itemStyle = ItemStyle.INTERESTS;
    }

    public DraggableListAdapter(ItemStyle itemStyle) {
        this.itemStyle = itemStyle;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds a new list of ids in display order each time it is called, so the result reflects any
     * moves made so far.
     */
    public List<String> getOrderedItems() {
        final List<String> interestIds = new ArrayList<>();
        for (T item : items) {
            interestIds.add(item.getId());
        }
        return interestIds;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        final DraggableListHolder draggableListHolder = (DraggableListHolder) viewHolder;
        draggableListHolder.populate(items.get(position));
        // A touch-down starts the drag at once. Returning false leaves the event unconsumed, so
        // other touch handling on the view still runs.
        draggableListHolder.getDragHandle().setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(viewHolder);
            }
            return false;
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DraggableListHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.draggable_item, parent, false),
                itemStyle);
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // Example: with A B C D, moving 0 to 2 removes A to leave B C D, then inserts at 2 to give
        // B C A D.
        final T targetItem = items.get(oldPosition);
        items.remove(oldPosition);
        items.add(newPosition, targetItem);
        notifyItemMoved(oldPosition, newPosition);
    }

    /**
     * Swipe is allowed by the callback but removes nothing here: the row is rebound, so it comes
     * back and the item stays in the list.
     */
    @Override
    public void onViewSwiped(int position) {
        notifyItemChanged(position);
    }

    public void setItems(@Nullable List<T> items) {
        this.items.clear();
        // A null list leaves the adapter empty. No change notification is sent here, so the caller
        // refreshes the adapter afterwards.
        if (null != items) this.items.addAll(items);
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public enum ItemStyle {
        INTERESTS,
        BOUNTY
    }
}
