/*
 * Keeps a thumb View at the right edge of this layout and links it both ways to a RecyclerView.
 * Scroll events arrive through the listener returned by getOnScrollListener(), which the caller
 * must add to the list, and they move the thumb by way of the calculator. A touch on this layout
 * turns its y into progress, scrolls the list to the matching item, updates the section bubble
 * from a SectionIndexer adapter and reports the position. The calculator exists only after the
 * first size change, and touches are ignored until then and until setRecyclerView supplies a list
 * with an adapter.
 */
package com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.ui.view.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.calculation.progress.VerticalLinearLayoutManagerScrollProgressCalculator;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/**
 * A draggable handle at the right edge of a long list: it follows the list's scroll position,
 * dragging it scrolls the list, and the OnPositionListener hears the position dragged to. It shows
 * only while the list holds more than a few screens of items.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    public interface OnPositionListener {
        void onPosition(int position);
    }

    /**
     * Lists of 50 items or fewer keep the scroller hidden; 51 items show it.
     */
    private static final int MIN_ITEMS = 50;

    private final View handle;
    private RecyclerView recyclerView;
    private OnPositionListener positionListener;
    private SectionIndicator sectionIndicator;
    private VerticalLinearLayoutManagerScrollProgressCalculator calculator;
    private int sortMode;
    private String currentPath;
    /**
     * Set by the last data change; scroll events move the thumb only while it is true.
     */
    private boolean enough;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // The thumb is left alone while pressed, so a drag isn't fought by the scroll it
            // causes. With no children there is nothing to measure.
            if (!enough || handle.isPressed() || calculator == null || rv.getChildCount() == 0) {
                return;
            }
            try {
                moveHandle(calculator.calculateScrollProgress(rv, sectionIndicator));
            } catch (RuntimeException ignored) {
                // the list changed under the estimate; the next scroll corrects the handle
            }
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(Color.parseColor("#99888888"));
        addView(handle, new LayoutParams((int) (6 * d), (int) (48 * d), android.view.Gravity.END));
        // Hidden until onAdapterDataChange reports a long enough list.
        setVisibility(GONE);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setPositionListener(OnPositionListener listener) {
        this.positionListener = listener;
    }

    public void setSectionIndicator(SectionIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    /** The list's sort mode changed (name or time); the handle goes back to the top. */
    public void sortModeChange(int mode) {
        sortMode = mode;
        moveHandle(0);
    }

    /** The list now holds {@code count} items of {@code path}; shows the scroller for long lists. */
    public void onAdapterDataChange(int count, String path) {
        enough = count > MIN_ITEMS;
        setVisibility(enough ? VISIBLE : GONE);
        // A new path resets the thumb to the top, while the same path keeps its place. A null path
        // leaves currentPath and the thumb as they are.
        if (path != null && !path.equals(currentPath)) {
            currentPath = path;
            moveHandle(0);
        }
    }

    /** Leaving the folder: the scroller is hidden until the next folder's data arrives. */
    public void onKeyDownBack() {
        setVisibility(GONE);
        // Clearing currentPath makes the next folder, even the same one opened again, count as new
        // and reset the thumb.
        currentPath = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every resize so the touch range runs from 0 to the height minus the thumb's
        // height, and never below 1; 800 px with a 48 px thumb gives 0–752.
        calculator = new VerticalLinearLayoutManagerScrollProgressCalculator(
                new VerticalScrollBoundsProvider(0, Math.max(1, h - handle.getHeight())));
    }

    private void moveHandle(float progress) {
        progress = Math.max(0f, Math.min(1f, progress));
        // Progress is clamped to 0–1 and scaled over the free track; 0.5 on 800 px with a 48 px
        // thumb moves it 376 px.
        handle.setTranslationY(progress * Math.max(0, getHeight() - handle.getHeight()));
        if (sectionIndicator != null) {
            sectionIndicator.setProgress(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches pass through until a list with an adapter is attached and the layout has been
        // sized.
        if (recyclerView == null || recyclerView.getAdapter() == null || calculator == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            // A press marks the thumb pressed, which stops onScrolled from moving it, and shows
            // the bubble. It then falls into MOVE so the press itself jumps the list.
            case MotionEvent.ACTION_DOWN:
                handle.setPressed(true);
                if (sectionIndicator != null) {
                    sectionIndicator.animateAlpha(1f);
                }
                // fall through
            case MotionEvent.ACTION_MOVE: {
                float progress = calculator.calculateProgress(event);
                moveHandle(progress);
                int count = recyclerView.getAdapter().getItemCount();
                // Progress picks an item proportionally, capped at the last one: 0.5 of 200 items
                // is 100, and 1 gives 199, not 200. An empty adapter gives -1, which is skipped
                // below.
                int position = Math.min(count - 1, (int) (progress * count));
                if (position >= 0) {
                    // With a LinearLayoutManager, an offset of 0 puts the chosen item at the top
                    // of the list.
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    } else {
                        recyclerView.scrollToPosition(position);
                    }
                    // The bubble text is the adapter's section for that item, used only when the
                    // section index falls within the sections array.
                    if (sectionIndicator != null && recyclerView.getAdapter() instanceof SectionIndexer) {
                        SectionIndexer indexer = (SectionIndexer) recyclerView.getAdapter();
                        Object[] sections = indexer.getSections();
                        int s = indexer.getSectionForPosition(position);
                        if (sections != null && s >= 0 && s < sections.length) {
                            sectionIndicator.setSection(sections[s]);
                        }
                    }
                    if (positionListener != null) {
                        positionListener.onPosition(position);
                    }
                }
                return true;
            }
            // Release hides the bubble and, by clearing the pressed state, lets scroll events move
            // the thumb again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setPressed(false);
                if (sectionIndicator != null) {
                    sectionIndicator.animateAlpha(0f);
                }
                return true;
            default:
                return true;
        }
    }
}
