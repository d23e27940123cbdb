/*
 * The watcher registers itself on the root view's layout observer in its constructor. On each
 * layout pass it compares the window height with the visible frame. A difference above a quarter
 * of the height counts as an open keyboard. Listeners hear only when that state flips, and the
 * difference is passed as the keyboard height.
 */
package com.selnelia.histor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/** Tells listeners when the soft keyboard opens or closes, from the visible height of a root view. */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View rootView;
    /**
     * Starts false, so a keyboard that is already open is reported on the first layout pass.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateWatcher(View rootView, Activity activity) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Example: a 2000 px window with a 1200 px visible frame gives 800, which is more than
        // 500, so the keyboard counts as open and 800 is reported.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        boolean opened = heightDiff > rootView.getRootView().getHeight() / 4;
        if (opened && !isSoftKeyboardOpened) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener l : listeners) {
                l.onSoftKeyboardOpened(heightDiff);
            }
        } else if (!opened && isSoftKeyboardOpened) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener l : listeners) {
                l.onSoftKeyboardClosed();
            }
        }
    }
}
