/*
 * Colours five segment views from its inflated layout, filling the first ones to mark progress.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selnelia.histor.R;

/** The five-step bar at the bottom of the set-up guide; like TwoBottomProgressRect. */
public class BottomProgressRect extends LinearLayout {
    private int[] viewId = {R.id.view1, R.id.view2, R.id.view3, R.id.view4, R.id.view5};
    /**
     * Field initializers run in order, so this must stay below viewId; placed above it, viewId
     * would still be null.
     */
    private final int COUNT = viewId.length;
    private View[] views = new View[COUNT];

    public BottomProgressRect(Context context) {
        super(context);
        init();
    }

    public BottomProgressRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_bottom_progress_rect, this);
        for (int i = 0; i < COUNT; i++) {
            views[i] = findViewById(viewId[i]);
        }
    }

    /** index is the count of filled segments, 0..5. */
    public void setStatus(int index) {
        for (int i = 0; i < COUNT; i++) {
            // index 2 fills segments 0 and 1 and leaves 2 to 4 plain; 0 or less fills none, and 6
            // or more fills all.
            views[i].setBackgroundColor(getResources().getColor(i < index ? R.color.bottom_progress_solid : R.color.bottom_progress));
        }
    }
}
