package com.selnelia.histor.ui.view.recyclerviewfastscroller.sectionindicator;

/** A bubble beside the fast scroller's handle that shows the section at the handle. */
public interface SectionIndicator<T> {

    /** Moves the bubble to this fraction (0–1) of the scroller's height. */
    void setProgress(float progress);

    void setSection(T section);

    /** Shows (1) or hides (0) the bubble. */
    void animateAlpha(float targetAlpha);
}
