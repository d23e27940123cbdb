package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A picture pager that can be closed by dragging the shown picture down: the picture follows the
 * finger, and released far enough down it is handed to IAnimClose; otherwise it springs back.
 */
public class BaseAnimCloseViewPager extends ViewPager {

    public interface IAnimClose {
        void onPictureRelease(View view);
    }

    private IAnimClose iAnimClose;
    private View currentShowView;
    private boolean canBack = true;
    private boolean newMotionEvent = true;
    private float downY;

    public BaseAnimCloseViewPager(Context context) {
        super(context);
    }

    public BaseAnimCloseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIAnimClose(IAnimClose iAnimClose) {
        this.iAnimClose = iAnimClose;
    }

    /** The picture view of the current page, which the drag moves. */
    public void setCurrentShowView(View view) {
        this.currentShowView = view;
    }

    /** false turns drag-to-close off. */
    public void setBack(boolean back) {
        this.canBack = back;
    }

    /** true starts the next drag afresh (after a page change). */
    public void setNewMotionEvent(boolean newMotionEvent) {
        this.newMotionEvent = newMotionEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canBack || currentShowView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                newMotionEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (newMotionEvent) {
                    downY = ev.getRawY();
                    newMotionEvent = false;
                }
                float dy = ev.getRawY() - downY;
                if (dy > 0) {
                    currentShowView.setTranslationY(dy);
                    float scale = Math.max(0.5f, 1f - dy / getHeight());
                    currentShowView.setScaleX(scale);
                    currentShowView.setScaleY(scale);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                newMotionEvent = true;
                if (currentShowView.getTranslationY() > getHeight() / 6f && iAnimClose != null) {
                    iAnimClose.onPictureRelease(currentShowView);
                    return true;
                }
                currentShowView.animate().translationY(0).scaleX(1f).scaleY(1f).setDuration(200).start();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
