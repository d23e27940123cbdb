package com.selnelia.histor.h100.smartlife.plugins;

import androidx.recyclerview.widget.RecyclerView;

/**
 * description:  当View被创建，ViewHolder需要被拖动以重新排序ViewHolder时触发的接口
 */
public interface OnStartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
