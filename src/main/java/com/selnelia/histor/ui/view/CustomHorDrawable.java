/*
 * A drawable that paints a solid bar from the left edge across the given percentage of its bounds,
 * in one colour read at construction. setCurrentValue clamps the value and asks the host to
 * redraw.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selnelia.histor.R;

/** A list-row background that fills from the left with the current value (0–100), e.g. unzip progress. */
public class CustomHorDrawable extends Drawable {

    private final Paint paint = new Paint();
    /**
     * Read once from resources in the constructor; the colour cannot change later.
     */
    private final int fillColor;
    private float currentValue;

    public CustomHorDrawable(Context context) {
        fillColor = ContextCompat.getColor(context, R.color.gray_item_bg);
    }

    public void setCurrentValue(float value) {
        // Clamps to 0..100, so 120 becomes 100 and -3 becomes 0.
        currentValue = Math.max(0, Math.min(100, value));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        paint.setColor(fillColor);
        // With bounds 400 px wide from left 0 and value 25, the bar runs from x = 0 to 0 + 400 *
        // 25 / 100 = 100.
        canvas.drawRect(b.left, b.top, b.left + b.width() * currentValue / 100f, b.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area right of the bar is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
