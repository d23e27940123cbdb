/*
 * Animates a dots indicator by posting a self-repeating runnable on a main-thread handler every
 * 500 ms. startLoading begins the loop once, and stopLoading or detaching removes the pending
 * post, which ends it.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view that shows ".", "..", "..." in turn while loading. */
public class DotLoadingTextView extends AppCompatTextView {
    private static final long STEP_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int dots;
    private boolean loading;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Cycles 1, 2, 3, 1 and so on: from 3, 3%3+1 is 1. A char array of that length is then
            // filled with dots.
            dots = dots % 3 + 1;
            setText(new String(new char[dots]).replace('\0', '.'));
            handler.postDelayed(this, STEP_MS);
        }
    };

    public DotLoadingTextView(Context context) {
        super(context);
    }

    public DotLoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        // The flag stops a second start from posting a second loop, which would double the rate.
        if (!loading) {
            loading = true;
            handler.post(step);
        }
    }

    public void stopLoading() {
        loading = false;
        handler.removeCallbacks(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }
}
