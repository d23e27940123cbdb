/*
 * A Dialog that calls a single listener when a touch lands outside its window, then passes the
 * event to Dialog's own handling, which may cancel it.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

/** A Dialog that tells a listener when the user taps outside it (before it closes, if it does). */
public class DialogCanDetectTouchOutside extends Dialog {

    public interface OnTouchOutsideListener {
        void onTouchOutside();
    }

    private OnTouchOutsideListener onTouchOutsideListener;

    public DialogCanDetectTouchOutside(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnTouchOutsideListener(OnTouchOutsideListener listener) {
        this.onTouchOutsideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Two cases count as outside: an ACTION_OUTSIDE event, or an ACTION_UP whose point lies
        // beyond the decor view's bounds.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE || (event.getAction() == MotionEvent.ACTION_UP
                && getWindow() != null && isOutside(event))) {
            if (onTouchOutsideListener != null) {
                onTouchOutsideListener.onTouchOutside();
            }
        }
        // Super runs after the listener, so the listener is called before any cancel on the
        // outside touch.
        return super.onTouchEvent(event);
    }

    private boolean isOutside(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        android.view.View decor = getWindow().getDecorView();
        // Event coordinates are relative to the window, so a negative value or one past the
        // decor's width or height is outside it.
        return x < 0 || y < 0 || x > decor.getWidth() || y > decor.getHeight();
    }
}
