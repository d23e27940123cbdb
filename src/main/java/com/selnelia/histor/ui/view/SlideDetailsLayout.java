/*
 * Moves both children by one shared vertical translation, mOffset: zero shows the front child,
 * while openOffset, a negative value, lifts the back child over it. Touch handling picks a
 * direction from the drag, and animateTo moves the offset, either at once or with a ValueAnimator,
 * and tells the listener at start and end. mStatus changes only when the move ends. onLayout
 * reapplies the offset for the current status, so a relayout keeps the open position.
 */
package com.selnelia.histor.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children stacked: the front (the picture) fills the layout; the back (the details panel)
 * sits below it. An upward drag, or smoothOpen/smoothChange, slides the details up over the
 * picture; a downward drag or smoothClose slides them away.
 */
public class SlideDetailsLayout extends ViewGroup {

    public enum Status {
        OPEN, CLOSE
    }

    public interface OnSlideDetailsListener {
        void onAnimatorStart(Status status);

        void onAnimatorEnd(Status status);
    }

    /**
     * Caps how far the details rise: at most 60% of this layout's height, even when the back child
     * is taller.
     */
    private static final float OPEN_FRACTION = 0.6f;

    private Status mStatus = Status.CLOSE;
    private OnSlideDetailsListener mListener;
    private boolean mIntercept = true;
    /**
     * Translation shared by every child: 0 when closed, openOffset() when fully open.
     */
    private float mOffset;
    private float mDownY;
    private float mDownX;
    private final int mTouchSlop;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        mListener = listener;
    }

    /** false leaves vertical drags to the children (e.g. while the picture is zoomed). */
    public void setIntercept(boolean intercept) {
        mIntercept = intercept;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void smoothOpen(boolean smooth) {
        animateTo(Status.OPEN, smooth);
    }

    public void smoothClose(boolean smooth) {
        animateTo(Status.CLOSE, smooth);
    }

    /** Opens the details if closed, closes them if open. */
    public void smoothChange(boolean smooth) {
        animateTo(mStatus == Status.OPEN ? Status.CLOSE : Status.OPEN, smooth);
    }

    private float openOffset() {
        // A back child 800 px tall in a 1000 px layout gives min(800, 600) = 600, so the offset is
        // -600; with no second child it is 0 and opening moves nothing.
        View back = getChildCount() > 1 ? getChildAt(1) : null;
        float h = back == null ? 0 : Math.min(back.getMeasuredHeight(), getHeight() * OPEN_FRACTION);
        return -h;
    }

    private void animateTo(final Status status, boolean smooth) {
        final float target = status == Status.OPEN ? openOffset() : 0;
        if (mListener != null) {
            mListener.onAnimatorStart(status);
        }
        // Without animation the offset jumps, and status and the end callback follow at once, so
        // the listener still hears start and then end.
        if (!smooth) {
            setOffset(target);
            mStatus = status;
            if (mListener != null) {
                mListener.onAnimatorEnd(status);
            }
            return;
        }
        // The animation starts from the current offset rather than a resting value; mStatus keeps
        // its old value until onAnimationEnd.
        ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mStatus = status;
                if (mListener != null) {
                    mListener.onAnimatorEnd(status);
                }
            }
        });
        animator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        // Translating instead of relaying out moves front and back together, so the back stays
        // directly under the front.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            // The front is forced to exactly this layout's size; the back may be shorter
            // (AT_MOST), and openOffset uses that measured height.
            getChildAt(0).measure(w, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 1) {
            getChildAt(1).measure(w, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        if (getChildCount() > 0) {
            View front = getChildAt(0);
            front.layout(0, 0, front.getMeasuredWidth(), h);
        }
        if (getChildCount() > 1) {
            View back = getChildAt(1);
            // The back is placed just below the visible area, at y = h, so it shows only once
            // translated upward.
            back.layout(0, h, back.getMeasuredWidth(), h + back.getMeasuredHeight());
        }
        // Layout recomputes the translation from the status, so after a size change the open
        // offset matches the new height.
        setOffset(mStatus == Status.OPEN ? openOffset() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interception off, the children get every event.
        if (!isEnabled() || !mIntercept) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = Math.abs(ev.getX() - mDownX);
                // A drag past the touch slop that is more vertical than horizontal is taken only
                // when it points toward the other state: up while closed, down while open.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > dx) {
                    return (mStatus == Status.CLOSE && dy < 0) || (mStatus == Status.OPEN && dy > 0);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming the down event keeps the move and up events coming here when no child
                // consumed the touch.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the total displacement at release counts: more than the touch slop upward
                // while closed opens, downward while open closes, and smaller drags leave the
                // state as it is. mDownY comes from whichever handler saw the down event.
                float dy = ev.getY() - mDownY;
                if (mStatus == Status.CLOSE && dy < -mTouchSlop) {
                    smoothOpen(true);
                } else if (mStatus == Status.OPEN && dy > mTouchSlop) {
                    smoothClose(true);
                }
                return true;
            default:
                return true;
        }
    }
}
