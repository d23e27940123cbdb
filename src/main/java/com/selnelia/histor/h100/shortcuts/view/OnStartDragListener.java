/*
 * Reports that a finger is holding an item so a drag can begin. HSItemTouchHelperCallback turns
 * long-press drag off, so a drag needs an explicit start.
 */
package com.selnelia.histor.h100.shortcuts.view;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    /**
     * 当某个Item被手指按住开始拖拽的时候调用。
     */
    void onStartDrag(RecyclerView.ViewHolder holder);
}
