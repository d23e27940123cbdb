/*
 * Turns a click on the image into a call to OnSingleTapListener by wrapping it in a plain click
 * listener.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A picture view that reports single taps to its OnSingleTapListener. */
public class TouchImageView extends AppCompatImageView {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(final OnSingleTapListener listener) {
        // Each call replaces the view's click listener.
        setOnClickListener(v -> listener.onSingleTap());
    }
}
