/*
 * A TabLayout whose tab views can all be made unclickable and disabled at once, by walking the
 * internal strip that TabLayout keeps as its first child.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/** A TabLayout whose tabs can be made untappable (while the task list is in edit mode). */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCanScroll(boolean canScroll) {
        // TabLayout holds its tab views inside the strip at child 0; the method does nothing
        // before that strip exists.
        ViewGroup strip = (ViewGroup) getChildAt(0);
        if (strip == null) {
            return;
        }
        // Only tabs present now are changed; tabs added later keep their default state until this
        // is called again.
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setClickable(canScroll);
            tab.setEnabled(canScroll);
        }
    }
}
