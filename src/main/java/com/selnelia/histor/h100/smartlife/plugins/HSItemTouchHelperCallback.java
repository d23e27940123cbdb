/*
 * Keeps drags inside one section. getMovementFlags gives header and other non-normal rows no
 * flags, and onMove refuses any target that is not a normal row or that lies on the other side of
 * the install header. An accepted move rotates the adapter's total data list in place and then
 * notifies the adapter, so adapter positions must index that list directly. Rows that implement
 * ItemTouchHelperViewHolder hear onItemSelected when a drag starts and onItemClear when it ends.
 */
package com.selnelia.histor.h100.smartlife.plugins;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

/**
 * Drag-to-reorder for the plugin list. Drags start from the row's drag handle (startDrag); a row
 * moves only among plugin rows of its own section, never onto a header.
 */
public class HSItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final HSPluginItemAdapter mAdapter;

    public HSItemTouchHelperCallback(HSPluginItemAdapter adapter) {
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
        if (mAdapter.getItemViewType(viewHolder.getAdapterPosition()) != HSPluginItemAdapter.TYPE_NORMAL) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A position of -1 (NO_POSITION), which can occur during a layout change, rejects the
        // move.
        if (from < 0 || to < 0 || mAdapter.getItemViewType(to) != HSPluginItemAdapter.TYPE_NORMAL) {
            return false;
        }
        int header = mAdapter.getInstallHeaderPos();
        // With the header at 4, a move from 2 to 6 compares false with true and is refused. With a
        // negative header position, any move from one normal row to another passes.
        if (header >= 0 && (from > header) != (to > header)) {
            return false;
        }
        // Adjacent swaps shift the run between the two ends. From 2 to 5 the swaps are 2-3, 3-4
        // and 4-5, so the dragged item lands at 5 and items 3 to 5 each move up one, which matches
        // notifyItemMoved.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mAdapter.getTotalData(), i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mAdapter.getTotalData(), i, i - 1);
            }
        }
        mAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
