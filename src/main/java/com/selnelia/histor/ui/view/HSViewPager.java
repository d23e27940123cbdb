/*
 * ViewPager whose swiping can be switched off with setScroll; it is on by default.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HSViewPager extends ViewPager {
    private boolean scroll = true;
    public HSViewPager(Context context) {
        super(context);
    }

    public HSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev){
        if (scroll) {
            return super.onTouchEvent(ev);
        }
        // While disabled, every touch is reported as handled here, so the pager's own swipe
        // handling never runs.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scroll) {
            return super.onInterceptTouchEvent(ev);
        }
        // Never intercepting while disabled lets child views still receive their own touches.
        return false;
    }

    public boolean isScroll() {
        return scroll;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

}
