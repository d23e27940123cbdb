/*
 * Drives drag-to-reorder in the shortcut RecyclerView. Items move only up or down, swiping is off,
 * and long-press drag is off. onMove shifts the item through the adapter's total list one swap at
 * a time and refuses any move to or from position 0. onSelectedChanged and clearView tell
 * ItemTouchHelperViewHolder holders when a drag starts and ends. onChildDraw clamps the vertical
 * offset so that row 1 and the last row cannot be dragged out of range.
 */
package com.selnelia.histor.h100.shortcuts.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public class HSItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private HSShortcutItemAdapter mShortcutItemAdapter;

    public HSItemTouchHelperCallback(HSShortcutItemAdapter shortcutItemAdapter) {
        mShortcutItemAdapter = shortcutItemAdapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A drag must be started in code, for example through ItemTouchHelper.startDrag, instead
        // of by a long press.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Drag flags allow only up and down, and the swipe flags are zero.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        final int fromPosition = source.getAdapterPosition();
        final int toPosition = target.getAdapterPosition();
        // Position 0 fails as source or target, so the first row never moves and nothing lands
        // above row 1. NO_POSITION, which is -1, also fails this check.
        if (fromPosition > 0 && toPosition > 0) {
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mShortcutItemAdapter.getTotalData(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mShortcutItemAdapter.getTotalData(), i, i - 1);
                }
            }
            // The data is already rearranged, so the adapter only needs to animate this single
            // move.
            mShortcutItemAdapter.notifyItemMoved(fromPosition, toPosition);
            // Returning true tells ItemTouchHelper the move was made, and returning false keeps
            // the item where it was.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states report a selection. The end of a drag is reported in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The base reset runs first, and then the holder can restore its own look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only dY is clamped. dX passes through unchanged.
        super.onChildDraw(c, recyclerView, viewHolder, dX, getLimitedDy(recyclerView, viewHolder, dY), actionState, isCurrentlyActive);
    }

    /**
     * 竖直列表中限制首尾item的拖动距离，使其不能拖出列表范围
     */
    @SuppressLint("WrongConstant")
    private float getLimitedDy(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY) {
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) manager).getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Row 1 counts as the first draggable row, which matches onMove refusing position
                // 0.
                int adapterPosition = viewHolder.getLayoutPosition();
                int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
                //当前拖动的index是第1个，不允许向上拖动
                if (adapterPosition == 1) {
                    // For example, a dY of -40 on row 1 becomes 0, while +40 is kept.
                    dY = dY < 0 ? 0 : dY;
                }
                //当前拖动的index是最后一个，不允许向下拖动
                else if (adapterPosition == lastPosition) {
                    // On the last row, a dY of +40 becomes 0, while -40 is kept.
                    dY = dY > 0 ? 0 : dY;
                }
            }
        }
        return dY;
    }
}
