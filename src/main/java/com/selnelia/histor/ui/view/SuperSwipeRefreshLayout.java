/*
 * Places the header above, the footer below and the content child between them, and moves all of
 * them through one shared offset, mOffset: positive pulls the header into view, negative pushes
 * the footer up. Interception starts a drag only when the content can no longer scroll that way.
 * onTouchEvent then moves by half the finger travel, reports the distance and any crossing of the
 * header or footer height, and on release refreshes, loads more or springs back. While mRefreshing
 * or mLoadMore is set, touches are ignored until setRefreshing(false) or setLoadMore(false).
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-down-to-refresh (and, when a footer is set, push-up-to-load-more) around one content child.
 * The caller supplies the header and footer views and animates them through the listeners.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    /**
     * The offset is half the finger travel: a 200 px drag moves the views 100 px.
     */
    private static final float DRAG_RATE = 0.5f;

    private View mHeaderView;
    private View mFooterView;
    private View mTarget;
    private OnPullRefreshListener mPullListener;
    private OnPushLoadMoreListener mPushListener;
    /**
     * When false, the content stays still on pull-down while the header slides in; a push-up still
     * moves the content (see applyOffset).
     */
    private boolean mTargetScrollWithLayout = true;
    private boolean mIsIndexAll;
    private boolean mRefreshing;
    private boolean mLoadMore;
    private boolean mBeingDragged;
    /**
     * Shared by pull and push: whether the current drag has passed the header or footer height. It
     * is cleared on release.
     */
    private boolean mPullEnable;
    private float mInitialY;
    private int mOffset;
    private final int mTouchSlop;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The old header is removed before the new one is added, so there is at most one; null leaves
     * no header, and pull-down then never starts.
     */
    public void setHeaderView(View view) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooterView(View view) {
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mFooterView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        mTargetScrollWithLayout = targetScrollWithLayout;
    }

    /** With true, any scrollable view inside the content counts when deciding if it is at its top. */
    public void setIsIndexAll(boolean isIndexAll) {
        mIsIndexAll = isIndexAll;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mPullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        mPushListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * true moves to the header's full height and calls onRefresh right away, including when called
     * from code rather than a drag; false slides everything back to 0.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            moveTo(mHeaderView != null ? mHeaderView.getMeasuredHeight() : 0);
            if (mPullListener != null) {
                mPullListener.onRefresh();
            }
        } else {
            moveTo(0);
        }
    }

    /**
     * true only sets the flag, because the release handler has already moved to the footer height;
     * false returns to 0 and lets touches through again.
     */
    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
        if (!loadMore) {
            moveTo(0);
        }
    }

    /**
     * The first child that is neither header nor footer; it is cached on the first lookup and
     * never reset.
     */
    private View target() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterView) {
                    mTarget = child;
                    break;
                }
            }
        }
        return mTarget;
    }

    /**
     * Checks the view itself, then, with mIsIndexAll, its visible descendants recursively;
     * direction -1 asks whether it can still scroll up (is not at its top), 1 whether it can
     * scroll down.
     */
    private boolean canScroll(View v, int direction) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (mIsIndexAll && v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c.getVisibility() == VISIBLE && canScroll(c, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Header and footer get the full width but may be shorter than this layout; the
            // content fills the padded area exactly.
            if (child == mHeaderView || child == mFooterView) {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = r - l;
        int height = b - t;
        View target = target();
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        if (mHeaderView != null) {
            int hh = mHeaderView.getMeasuredHeight();
            // The header sits just above the top padding edge and the footer starts at this
            // layout's full height, so both stay hidden until translated.
            mHeaderView.layout(left, top - hh, left + mHeaderView.getMeasuredWidth(), top);
        }
        if (mFooterView != null) {
            int fh = mFooterView.getMeasuredHeight();
            mFooterView.layout(left, height, left + mFooterView.getMeasuredWidth(), height + fh);
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        // No new drag starts while refreshing or loading, or without a content child.
        if (!isEnabled() || target == null || mRefreshing || mLoadMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                // Pull-down needs a header and content already at its top; push-up needs a footer,
                // a push listener and content already at its bottom.
                if (dy > mTouchSlop && mHeaderView != null && !canScroll(target, -1)) {
                    mBeingDragged = true;
                } else if (dy < -mTouchSlop && mFooterView != null && mPushListener != null && !canScroll(target, 1)) {
                    mBeingDragged = true;
                }
                break;
            default:
                // Up, cancel and other actions end the drag.
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mLoadMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Measured from the down point: a finger 300 px below it gives 150, and moving
                // back above it turns the same gesture from pull into push.
                int offset = (int) ((ev.getY() - mInitialY) * DRAG_RATE);
                if (offset > 0 && mHeaderView != null) {
                    moveTo(offset);
                    if (mPullListener != null) {
                        mPullListener.onPullDistance(offset);
                        // With a 120 px header, enable turns true once the offset reaches 120,
                        // which is 240 px of finger travel; the listener hears only changes, not
                        // every move.
                        boolean enable = offset >= mHeaderView.getMeasuredHeight();
                        if (enable != mPullEnable) {
                            mPullEnable = enable;
                            mPullListener.onPullEnable(enable);
                        }
                    }
                } else if (offset < 0 && mFooterView != null && mPushListener != null) {
                    moveTo(offset);
                    mPushListener.onPushDistance(-offset);
                    boolean enable = -offset >= mFooterView.getMeasuredHeight();
                    if (enable != mPullEnable) {
                        mPullEnable = enable;
                        mPushListener.onPushEnable(enable);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mBeingDragged = false;
                // On release: past the threshold with a positive offset, refreshing holds the
                // header open; with a negative offset, the footer is held at its full height and
                // onLoadMore fires; otherwise everything returns to 0.
                boolean enable = mPullEnable;
                mPullEnable = false;
                if (enable && mOffset > 0) {
                    setRefreshing(true);
                } else if (enable && mOffset < 0) {
                    mLoadMore = true;
                    moveTo(-mFooterView.getMeasuredHeight());
                    mPushListener.onLoadMore();
                } else {
                    moveTo(0);
                }
                return true;
            }
            default:
                return true;
        }
    }

    private void moveTo(int offset) {
        mOffset = offset;
        applyOffset();
    }

    private void applyOffset() {
        if (mHeaderView != null) {
            // The header follows only positive offsets and the footer only negative ones, so each
            // stays hidden during the other gesture.
            mHeaderView.setTranslationY(Math.max(mOffset, 0));
        }
        if (mFooterView != null) {
            mFooterView.setTranslationY(Math.min(mOffset, 0));
        }
        View target = target();
        if (target != null) {
            target.setTranslationY(mTargetScrollWithLayout || mOffset < 0 ? mOffset : 0);
        }
    }
}
