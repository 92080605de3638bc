/*
 * Hooks a RecyclerView's ItemTouchHelper to an adapter and its rows for vertical reordering. Each
 * move step goes to MoveHelperAdapter.onItemMove with the two adapter positions, and its answer
 * decides whether ItemTouchHelper counts the move as done. Rows that implement TouchViewHolder
 * hear onItemSelected when a drag starts and onItemClear when it ends, so they can change and
 * restore their look.
 */
package io.renlera.todolist.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Moves rows up and down by drag; no swipe. Drags are started by the adapter through
 * ItemTouchHelper.startDrag, not by a long press.
 */
public class DragItemTouchHelper extends ItemTouchHelper.Callback {

    /**
     * Receives every move step while a drag lasts.
     */
    private final MoveHelperAdapter mAdapter;

    public DragItemTouchHelper(MoveHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down for dragging; 0 turns off every swipe direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        int from = source.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        // A row being removed or not yet laid out has no position.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION)
            return false;
        // Returning true tells ItemTouchHelper the row now sits at the target position.
        return mAdapter.onItemMove(from, to);
    }

    /**
     * Empty because swiping is turned off, so it is never called.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag is passed on; when the drag ends viewHolder is null and the
        // state is idle.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Runs once the drag and its settle animation end; the super call resets the row's
        // translation and elevation before the holder restores itself.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof TouchViewHolder) {
            ((TouchViewHolder) viewHolder).onItemClear();
        }
    }

    /**
     * Implemented by the adapter; it moves the item between the two positions and reports whether
     * it did.
     */
    public interface MoveHelperAdapter {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    public interface TouchViewHolder {
        void onItemSelected();

        void onItemClear();
    }
}
