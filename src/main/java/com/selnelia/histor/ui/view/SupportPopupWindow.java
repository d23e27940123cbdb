package com.selnelia.histor.ui.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow whose drop-down, when its height is MATCH_PARENT, ends at the bottom of the
 * screen instead of covering the anchor (the behaviour of Android 7.0 and later).
 */
public class SupportPopupWindow extends PopupWindow {

    private int mAutoHeight = -1;

    public SupportPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (getHeight() == ViewGroup.LayoutParams.MATCH_PARENT || (mAutoHeight != -1 && getHeight() == mAutoHeight)) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - visible.bottom;
            setHeight(h);
            mAutoHeight = h;
        }
        super.showAsDropDown(anchor);
    }
}
