/*
 * Draws a ring gauge that sweeps 270°: a full background arc, a foreground arc whose length
 * follows the value given to setValue, and the value as a percentage centred inside.
 */
package com.selnelia.histor.ui.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.selnelia.histor.R;

/** A ring gauge for a percentage (the device's CPU or memory use) with the value in the middle. */
public class CircleProgress extends View {

    /**
     * Reused on every draw; style, colour and size are set again each time in onDraw, so the order
     * of the steps below matters.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        // Clamped to 0–100, so 130 shows as 100 and -5 as 0; invalidate() schedules the redraw.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one twelfth of the width and never less than 2 px; a 120 px view gives 10
        // px, and the oval is inset by half of it so the stroke stays inside the bounds.
        float stroke = Math.max(2f, getWidth() / 12f);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.bottom_progress));
        // Starting at 135° and sweeping 270° leaves the gap at the bottom; a value of 50 sweeps
        // 135° of the foreground.
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.bottom_progress_solid));
        canvas.drawArc(oval, 135, 270f * value / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 4f);
        // Ascent is negative, so subtracting half of descent plus ascent centres the text
        // vertically on the middle of the view.
        canvas.drawText(value + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
