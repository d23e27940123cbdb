package com.selnelia.histor.h100.newVideo.pullextand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the headers a pull layout opens. A subclass builds its content in createLoadingView
 * and wires it in bindView (both run from the constructor), reports its sizes, follows the pull
 * in onPull, and hears state changes through onReset / onArrivedListHeight.
 */
public abstract class ExtendLayout extends FrameLayout implements IExtendLayout {

    private State mState = State.NONE;
    private boolean mRefreshing;

    public ExtendLayout(Context context) {
        this(context, null);
    }

    public ExtendLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = createLoadingView(context, attrs);
        if (view != null) {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        bindView(view);
    }

    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    protected abstract void bindView(View view);

    @Override
    public void setState(State state) {
        if (mState == state) {
            return;
        }
        mState = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case startShowList:
                onStartShowList();
                break;
            case arrivedListHeight:
                onArrivedListHeight();
                break;
            case beyondListHeight:
                onBeyondListHeight();
                break;
            default:
                break;
        }
    }

    @Override
    public State getState() {
        return mState;
    }

    /** Marks the header as refreshing (its owner shows the refreshing bar meanwhile). */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Whether the header's own content is scrolled to its end (a pull up may then close it). */
    public boolean isScrollToEnd() {
        return true;
    }

    /** Whether the header's own content is scrolled to its top (a pull down then goes to the layout). */
    public boolean isScrollToTop() {
        return true;
    }

    protected void onReset() {
    }

    protected void onStartShowList() {
    }

    protected void onArrivedListHeight() {
    }

    protected void onBeyondListHeight() {
    }
}
