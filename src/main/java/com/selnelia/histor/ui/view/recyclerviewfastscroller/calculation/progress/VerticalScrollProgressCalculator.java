package com.selnelia.histor.ui.view.recyclerviewfastscroller.calculation.progress;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.ui.view.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/** Converts between a list's scroll position and the fast scroller's progress (0–1). */
public abstract class VerticalScrollProgressCalculator {

    protected final VerticalScrollBoundsProvider mScrollBoundsProvider;

    public VerticalScrollProgressCalculator(VerticalScrollBoundsProvider scrollBoundsProvider) {
        mScrollBoundsProvider = scrollBoundsProvider;
    }

    /** How far the list is scrolled, 0 at the top and 1 at the bottom. */
    public abstract float calculateScrollProgress(RecyclerView recyclerView, SectionIndicator sectionIndicator);

    /** The progress that a touch at this y on the scroller stands for. */
    public float calculateProgress(MotionEvent event) {
        float y = event.getY();
        float min = mScrollBoundsProvider.getMinimumScrollY();
        float max = mScrollBoundsProvider.getMaximumScrollY();
        if (y <= min) {
            return 0;
        }
        if (y >= max) {
            return 1;
        }
        return (y - min) / (max - min);
    }
}
