/*
 * Draws a column of letters, each in an equal slice of the view's height, and maps touches to
 * slices. A press reports start and the letter, a drag reports each new letter, and a lift or
 * cancel reports the end. The list's scroll-state calls show the bar at full alpha while it
 * scrolls and fade it 2 s after it goes idle. A touch cancels a pending fade and posts a new one
 * on release, and the single hideRunnable is what removeCallbacks cancels.
 */
package com.selnelia.histor.ui.view.recyclerviewfastscroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar beside a list sorted by name: touching a letter tells the listener, which
 * scrolls the list there. It shows while the list scrolls and fades out when it stops.
 */
public class IndexBar extends View {

    public interface OnTouchingLetterChangeListener {
        void onTouchingLetterChanged(String s);

        void onTouchingStart(String s);

        void onTouchingEnd(String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> navigators = new ArrayList<>();
    private OnTouchingLetterChangeListener listener;
    /**
     * Index of the highlighted letter, or -1 when no touch is in progress.
     */
    private int choose = -1;
    private int sortMode;
    /**
     * A single Runnable instance so removeCallbacks can cancel a fade that was already posted.
     */
    private final Runnable hideRunnable = this::hideScrollbar;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangeListener listener) {
        this.listener = listener;
    }

    /** The letters (the name sections present in the list), top to bottom. */
    public void setNavigators(List<String> navigators) {
        // A null list becomes empty, and with no letters onDraw draws nothing and onTouchEvent
        // ignores touches.
        this.navigators = navigators == null ? new ArrayList<>() : navigators;
        requestLayout();
        invalidate();
    }

    /** The list's sort mode changed; the bar starts hidden until the list scrolls. */
    public void sortModeChange(int mode) {
        sortMode = mode;
        choose = -1;
        hideScrollbar();
    }

    public void hideScrollbar() {
        animate().alpha(0f).setDuration(300).start();
    }

    public void onRecyclerViewScrollStateChange(int newState) {
        // Any new scroll state cancels the pending fade. Idle posts a new fade 2 s later; any
        // other state shows the bar at once and stops a fade in progress.
        removeCallbacks(hideRunnable);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            postDelayed(hideRunnable, 2000);
        } else {
            animate().cancel();
            setAlpha(1f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (navigators.isEmpty()) {
            return;
        }
        // Each letter gets an equal slice; 26 letters on 520 px gives 20 px each.
        float cell = (float) getHeight() / navigators.size();
        // The text size is 80% of the slice or of the width, whichever is smaller, so the letters
        // fit both ways.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < navigators.size(); i++) {
            paint.setColor(i == choose ? Color.parseColor("#51a3ff") : Color.GRAY);
            canvas.drawText(navigators.get(i), getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press is ignored while the bar is fully faded, so touching the invisible bar does
        // nothing. Touches are also ignored with no letters or when the view isn't shown.
        if (navigators.isEmpty() || getAlpha() == 0f && event.getAction() == MotionEvent.ACTION_DOWN || !isShown()) {
            return false;
        }
        // Y maps proportionally to an index, clamped because a drag can leave the view: y 250 of
        // 520 px with 26 letters gives 12, and y -10 gives 0.
        int index = (int) (event.getY() / getHeight() * navigators.size());
        index = Math.max(0, Math.min(navigators.size() - 1, index));
        String letter = navigators.get(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(hideRunnable);
                setAlpha(1f);
                choose = index;
                if (listener != null) {
                    listener.onTouchingStart(letter);
                    listener.onTouchingLetterChanged(letter);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a change of letter is reported, so moving within one slice sends nothing.
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                }
                break;
            // Up, cancel and any other action end the touch: the letter under the last point is
            // reported and the fade is posted for 2 s later.
            default:
                choose = -1;
                if (listener != null) {
                    listener.onTouchingEnd(letter);
                }
                postDelayed(hideRunnable, 2000);
                break;
        }
        invalidate();
        return true;
    }
}
