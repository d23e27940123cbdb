/*
 * A view that draws a faint full ring, then a bright arc from the top going clockwise for the
 * progress share, then the percentage centred inside. The setters store a value and call
 * invalidate, and onDraw derives all sizes from the view's current width and height.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filling with the progress (0–100) with the percentage written in its middle. */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int textColor = Color.WHITE;
    private int circleProgressColor = Color.WHITE;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0–100; for example, 130 shows as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /**
     * Sets the colour for both the faint track and the bright arc.
     */
    public void setCricleProgressColor(int color) {
        circleProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one fourteenth of the width, but never under 2 px; a 140 px view gets a 10
        // px stroke.
        float stroke = Math.max(2f, getWidth() / 14f);
        // Inset by half the stroke so the ring's outer edge is not clipped at the view bounds.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(circleProgressColor);
        // The full track uses the same colour at alpha 60; the next arc restores full opacity.
        paint.setAlpha(60);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setAlpha(255);
        // -90 degrees is twelve o'clock. The float maths keeps fractions, so progress 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent moves the baseline so the text is centred
        // vertically, not resting on the middle line.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
