// Stand-in for the NewbieGuide library (com.app.hubert.guide.model.HighLight): a highlighted view on a guide page.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape {
        CIRCLE
    }

    private final View view;
    private final int padding;
    private final HighlightOptions options;

    HighLight(View view, Shape shape, int padding, HighlightOptions options) {
        this.view = view;
        this.padding = padding;
        this.options = options;
    }

    /** The view's bounds, widened by the padding, relative to a layout at {@code origin} in the window. */
    public RectF getRectF(int[] origin) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        float left = loc[0] - origin[0] - padding;
        float top = loc[1] - origin[1] - padding;
        return new RectF(left, top, left + view.getWidth() + 2 * padding, top + view.getHeight() + 2 * padding);
    }

    public HighlightOptions getOptions() {
        return options;
    }
}
