package com.selnelia.histor.ui.view.UploadSpringPop;

/**
 * 加号选项的点击事件
 */

public interface PopMenuItemListener {

    /**
     * Called with the menu and the position of the tapped item.
     */
    void onItemClick(PopMenu menu, int position);
}
