/*
 * Turns a finger drag into range selection. setStartSelectPosition arms the listener with a start
 * position. While it is armed, move events are claimed, and each new item under the finger becomes
 * the range end. updateRange reports to the listener only the positions whose state changes.
 * Lifting or cancelling the finger disarms the listener, so each drag needs a new start position.
 */
package com.selnelia.histor.ui.filebrowser;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag selection in a grid or list: after a long press sets the start position, moving the finger
 * selects every item between the start and the item under the finger, and unselects items the
 * range no longer covers. Lifting the finger ends the drag.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Both range ends are inclusive.
     */
    public interface onSelectListener {
        void onSelectChange(int start, int end, boolean isSelected);
    }

    private onSelectListener selectListener;
    private boolean isActive;
    /**
     * Both positions are NO_POSITION whenever no drag is active.
     */
    private int start = RecyclerView.NO_POSITION;
    private int end = RecyclerView.NO_POSITION;

    public void setSelectListener(onSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setStartSelectPosition(int position) {
        // An invalid position leaves the listener inactive, so no drag starts.
        if (position == RecyclerView.NO_POSITION) return;
        isActive = true;
        start = position;
        end = position;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // An empty or missing adapter leaves every touch to RecyclerView.
        if (!isActive || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) {
            return false;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            reset();
            return false;
        }
        // Claiming a move sends the rest of the gesture to onTouchEvent instead of the children,
        // so the finger selects rather than scrolls. A down event is not claimed.
        return action == MotionEvent.ACTION_MOVE;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!isActive) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = rv.getChildAdapterPosition(child);
                    // Nothing is reported while the finger stays on the current end item or over a
                    // gap between items.
                    if (position != RecyclerView.NO_POSITION && position != end) {
                        updateRange(position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
    }

    /**
     * Compares the old and new ranges around the fixed start and reports only the changes. With
     * start 5, end 8 and a new end of 3, the old range is 5..8 and the new one 3..5. So 6..8 are
     * reported unselected and 3..4 selected, while 5 is not reported again.
     */
    private void updateRange(int newEnd) {
        if (selectListener != null) {
            int oldMin = Math.min(start, end), oldMax = Math.max(start, end);
            int newMin = Math.min(start, newEnd), newMax = Math.max(start, newEnd);
            if (newMin > oldMin) selectListener.onSelectChange(oldMin, newMin - 1, false);
            if (newMax < oldMax) selectListener.onSelectChange(newMax + 1, oldMax, false);
            if (newMin < oldMin) selectListener.onSelectChange(newMin, oldMin - 1, true);
            if (newMax > oldMax) selectListener.onSelectChange(oldMax + 1, newMax, true);
        }
        // The end moves even without a listener, so a listener set later starts from the current
        // range.
        end = newEnd;
    }

    private void reset() {
        isActive = false;
        start = RecyclerView.NO_POSITION;
        end = RecyclerView.NO_POSITION;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
