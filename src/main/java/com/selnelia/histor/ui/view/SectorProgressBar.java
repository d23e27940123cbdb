/*
 * Keeps a progress value clamped to 0–100 and redraws on each change; onDraw shades, with the
 * paint colour set in the constructor, the pie sector from the current progress angle clockwise
 * back to the top, so the shaded part shrinks as progress grows.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Progress (0–100) drawn as a pie sector over an icon: the part still to go is shaded. */
public class SectorProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public SectorProgressBar(Context context) {
        this(context, null);
    }

    public SectorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#80000000"));
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0; invalidate then
        // schedules onDraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        oval.set(0, 0, getWidth(), getHeight());
        // Progress 25 gives done = 90, so the arc starts at 0 degrees (three o'clock, as -90 is
        // twelve o'clock) and sweeps 270 degrees back to twelve; useCenter closes it into a pie,
        // and at 100 the sweep is 0 and nothing is shaded.
        float done = 360f * progress / 100;
        canvas.drawArc(oval, -90 + done, 360 - done, true, paint);
    }
}
