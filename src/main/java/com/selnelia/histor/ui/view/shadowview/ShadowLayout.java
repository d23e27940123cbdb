/*
 * Gives itself at construction a white GradientDrawable background with 8 dp rounded corners and a
 * 4 dp elevation, so the platform draws a shadow that follows the rounded outline.
 */
package com.selnelia.histor.ui.view.shadowview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A card-like FrameLayout: rounded white background with an elevation shadow. */
public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density converts dp to pixels; at density 3, 8 dp is 24 px.
        float d = context.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * d);
        setBackground(bg);
        setElevation(4 * d);
    }
}
