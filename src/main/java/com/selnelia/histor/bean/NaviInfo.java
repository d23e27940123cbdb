/*
 * Pairs a View with an int value, both given once at construction; only the view can be read back.
 */
package com.selnelia.histor.bean;

import android.view.View;

public class NaviInfo {
    private View view;
    private int value;

    public NaviInfo(View view, int value) {
        this.view = view;
        this.value = value;
    }

    public View getView() {
        return view;
    }

}
