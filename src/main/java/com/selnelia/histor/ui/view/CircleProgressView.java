/*
 * Draws a circular progress ring: a full background circle in the track colour, then an arc from
 * the top, clockwise, whose length is the clamped progress. Both setters store their value and
 * call invalidate(), so each change causes one redraw through onDraw.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selnelia.histor.R;

/** A ring that fills with the progress (0–100); grey while paused, coloured while running. */
public class CircleProgressView extends View {

    /**
     * One paint is reused for both arcs; onDraw resets its width and colour before each draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * Starts true, so a new ring is drawn in the running colour until setStatus(false).
     */
    private boolean running = true;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so setProgress(150) stores 100 and setProgress(-5) stores 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** true while the task runs, false while it is paused or failed. */
    public void setStatus(boolean running) {
        this.running = running;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, but never under 2 px: a 120 px view gets a 10 px
        // stroke, a 12 px view gets 2 px.
        float stroke = Math.max(2f, getWidth() / 12f);
        paint.setStrokeWidth(stroke);
        // Insets the oval by half a stroke on each side so the stroke's outer edge stays inside
        // the view's bounds.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.bottom_progress));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), running ? R.color.bottom_progress_solid : R.color.grey_999999));
        // Starts at -90° (12 o'clock); progress 25 sweeps 360 * 25 / 100 = 90°, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
