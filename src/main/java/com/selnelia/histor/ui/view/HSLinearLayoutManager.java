/*
 * Adds an on/off switch to LinearLayoutManager's vertical scrolling. While the switch is off, the
 * manager reports that it cannot scroll vertically, so the RecyclerView ignores vertical drags and
 * flings.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A vertical LinearLayoutManager whose scrolling can be switched off. */
public class HSLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public HSLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Takes effect on the next scroll check; no relayout is needed.
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, and the parent's check is already false in horizontal
        // orientation.
        return scrollEnabled && super.canScrollVertically();
    }
}
