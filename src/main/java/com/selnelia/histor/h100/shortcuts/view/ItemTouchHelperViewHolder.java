/*
 * Lets a view holder react when a drag selects it and when that drag ends.
 * HSItemTouchHelperCallback calls it.
 */
package com.selnelia.histor.h100.shortcuts.view;

public interface ItemTouchHelperViewHolder {

    /**
     * 当item被选中的时候回调
     */
    void onItemSelected();

    /**
     * 当拖拽结束后回调
     */
    void onItemClear();
}
