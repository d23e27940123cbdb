/*
 * Hides the soft keyboard when a touch goes down outside the focused EditText, then passes every
 * touch on as usual.
 */
package com.selnelia.histor.ui.core.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** A top-bar screen with text input: a tap outside the focused field hides the keyboard. */
public class EditBaseActivity extends BaseActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                Rect r = new Rect();
                focus.getGlobalVisibleRect(r);
                // The field's visible rectangle and the raw touch point are both in screen
                // coordinates, so a tap anywhere outside the field counts. The field keeps its
                // focus, and the tapped view still gets the touch.
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
