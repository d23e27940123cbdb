/*
 * Lets the user reorder custom albums by long-press drag, and keeps the header rows and the system
 * albums where they are. getMovementFlags refuses to start a drag at or above the custom header.
 * onMove refuses any target at or above it. Every accepted move is applied at once to the
 * adapter's own list, so the order the grid shows is the order that list holds.
 */
package com.selnelia.histor.ui.adapters.album;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

/**
 * Long-press drag in the album grid: only the custom albums (the rows after the custom header)
 * move, and only among themselves. The new order is read from the adapter's data when saved.
 */
public class DragItemTouchHelperCallBack extends ItemTouchHelper.Callback {

    private final FirstClassAlbumAdapter mAdapter;

    public DragItemTouchHelperCallBack(FirstClassAlbumAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Positions up to and including the custom header get no flags, so neither header and no
        // system album can be picked up.
        if (viewHolder.getAdapterPosition() <= mAdapter.getCustomHeaderPosition()) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        int header = mAdapter.getCustomHeaderPosition();
        // Checking both ends also stops a custom album from being dropped onto its header or into
        // the system part.
        if (from <= header || to <= header) {
            return false;
        }
        // Neighbouring swaps shift every row in between by one place instead of exchanging the two
        // ends. For example, moving from 5 to 2 swaps 5↔4, 4↔3 and 3↔2, so the rows that were at 2
        // and 3 end up at 3 and 4. This matches what notifyItemMoved tells RecyclerView.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mAdapter.getTotalData(), i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mAdapter.getTotalData(), i, i - 1);
            }
        }
        // The list changes first, so the positions RecyclerView uses after this call agree with
        // the data.
        mAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
