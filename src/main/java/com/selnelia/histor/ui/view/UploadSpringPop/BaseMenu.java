package com.selnelia.histor.ui.view.UploadSpringPop;

/**
 * Menu contract: initView builds the views, and show and hide toggle them.
 */
public abstract class BaseMenu {
    abstract void initView();

    abstract void show();

    abstract void hide();
}
