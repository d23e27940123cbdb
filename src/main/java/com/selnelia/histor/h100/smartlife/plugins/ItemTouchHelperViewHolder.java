/*
 * Interface with two no-argument hooks, onItemSelected and onItemClear, for view holders.
 */
package com.selnelia.histor.h100.smartlife.plugins;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
