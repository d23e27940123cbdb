/*
 * A vertical LinearLayout that lets the user drag a header ExtendLayout down from above its
 * content view, with an optional footer below, by changing this layout's own scrollY. The header
 * and footer are hidden by negative padding, so a negative scrollY reveals the header and a
 * positive one the footer. onInterceptTouchEvent decides whether a vertical drag belongs to this
 * layout. onTouchEvent then moves the scroll through pullHeaderLayout, and on release
 * resetHeaderLayout picks a target (0, the refreshing bar, or the full header) that
 * SmoothScrollRunnable animates toward. Sizes are read from the header and footer after layout,
 * and the refresh and header-shown listeners are told about the outcomes.
 */
package com.selnelia.histor.main2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.socks.library.KLog;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.newVideo.helper.UIHelper;
import com.selnelia.histor.h100.newVideo.pullextand.ExtendLayout;
import com.selnelia.histor.h100.newVideo.pullextand.ExtendListHeader;
import com.selnelia.histor.h100.newVideo.pullextand.IExtendLayout;
import com.selnelia.histor.h100.newVideo.pullextand.IPullToExtend;
import com.selnelia.histor.h100.newVideo.pullextand.PullExtendLayout;

/**
 * getScrollY() doubles as the drag offset throughout: 0 shows only the content, -mHeaderHeight
 * shows the whole header, and -refreshingStateBarHeight leaves just the refreshing bar visible.
 */
public class MainPullExtendLayout extends LinearLayout implements IPullToExtend {
    /**
     * Called from resetHeaderLayout when a release lands inside the refresh window; the layout
     * settles at the refreshing bar only if the listener calls setRefreshing(true) before
     * returning, otherwise it snaps back to 0.
     */
    PullExtendLayout.OnRefreshListener onRefreshListener;

    /**
     * The header's list size; once the pull reaches it the header enters arrivedListHeight, and a
     * release at or past it opens or closes the whole header instead of refreshing.
     */
    private int headerNeedOpen;

    /**
     * Header content size clamped to at least 0; it is the scroll target for a fully opened
     * header, and 0 turns off all header state updates during drags and animations.
     */
    private int mHeaderHeight;

    private ScrollView scrollView;

    /**
     * Footer content size clamped to at least 0; a footer release beyond it scrolls to
     * footerListHeight, and 0 turns off footer updates in the animation.
     */
    private int mFooterHeight;
    private int footerListHeight;

    private ExtendLayout mHeaderLayout;
    private ExtendLayout mFooterLayout;

    /**
     * The animation in flight; smoothScrollTo stops it before creating a new one, so only one runs
     * at a time.
     */
    private SmoothScrollRunnable mSmoothScrollRunnable;

    public static final String tag = "zyqpl";

    public void setOnRefreshListener(PullExtendLayout.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public MainPullExtendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    private boolean isRefreshing = false;

    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * mHeaderLayout must already be set; switching refreshing off also collapses the refreshing
     * bar if it is still on screen.
     */
    public void setRefreshing(boolean refreshing) {
        KLog.e("zyqpl", "refreshing = " + refreshing);
        isRefreshing = refreshing;
        mHeaderLayout.setRefreshing(refreshing);

        if (!isRefreshing())
            hideRefreshingBarifBarShowing();
    }


    /**
     * While a drag owns the gesture the bar is left where the finger put it, so an animation does
     * not fight the touch.
     */
    private void hideRefreshingBarifBarShowing() {
        KLog.e(tag, " hideRefreshingBarShowing方法调用了 isRefreshBarShowing = " + isRefreshingBarShowing());

        if (!mIsHandledTouchEvent && isRefreshingBarShowing()) {
            smoothScrollTo(0);
        }
    }

    //正在刷新,上滑过程中，刷新状态栏是否在屏幕中显示
    private boolean isRefreshingBarShowing() {


        KLog.e(tag, ("getScrollYValue() = " + getScrollYValue() + " , refreshingBarHeight : " + refreshingStateBarHeight));

        // A scrollY of 0 or above means the header is not pulled at all. With a bar of 180 px
        // (60dp at density 3), -200 gives true, while -100 and exactly -headerNeedOpen give false.
        if (getScrollYValue() < 0) {

            KLog.e(tag, ("getScrollYValue() <= -refreshingStateBarHeight = " + (getScrollYValue() <= -refreshingStateBarHeight)));
            KLog.e(tag, ("-headerNeedOpen = " + (-headerNeedOpen)));
            KLog.e(tag, ("getScrollYValue() > -headerNeedOpen * ExtendListHeader.refreshThreshold = " + (getScrollYValue() > -headerNeedOpen * 0.5F)));

            if (getScrollYValue() > -refreshingStateBarHeight || getScrollYValue() == -headerNeedOpen) {
                return false;
            } else {
                return true;
            }


        } else {
            return false;
        }


    }

    private boolean isVideoRecordCompletelyVisible() {
        // True only when the scroll rests exactly at the list height, not when it is beyond it.
        if (getScrollYValue() == -headerNeedOpen) {
            return true;
        } else {
            return false;
        }
    }


    public MainPullExtendLayout(Context context) {
        this(context, null);
    }

    public MainPullExtendLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Two children mean header plus content when the first is an ExtendLayout, otherwise content
     * plus footer (the second is cast to ExtendLayout). With three, the content is always at index
     * 1 and the footer at index 2. Any other count throws.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        if (childCount == 2) {
            if (getChildAt(0) instanceof ExtendLayout) {
                mHeaderLayout = (ExtendLayout) getChildAt(0);
                mRefreshableView = getChildAt(1);
            } else {
                mRefreshableView = getChildAt(0);
                mFooterLayout = (ExtendLayout) getChildAt(1);
            }
        } else if (childCount == 3) {
            if (getChildAt(0) instanceof ExtendLayout) {
                mHeaderLayout = (ExtendLayout) getChildAt(0);
            }
            mRefreshableView = getChildAt(1);
            mFooterLayout = (ExtendLayout) getChildAt(2);
        } else {
            throw new IllegalStateException("布局异常，最多三个，最少一个");
        }
        if (null == mRefreshableView) {
            throw new IllegalStateException("布局异常，一定要有内容布局");
        }
        // Runs only after the children are assigned, because init searches inside
        // mRefreshableView.
        init(getContext());
    }

    /**
     * 可刷新可加的View
     */
    View mRefreshableView;

    /**
     * 上下拉的阻尼系数，值越大，需要手指移动越大距离
     */
    private float offsetRadio = 1;

    /**
     * Y坐标上一次touch的值
     */
    private float mLastMotionY = -1;

    float yForPop;

    /**
     * 是否可以下啦刷新
     */

    private boolean mPullRefreshEnabled = true;

    /**
     * 是否可以上啦加载
     */
    private boolean mPullLoadEnabled = true;

    /**
     * 是否拦截事件，也是事件处理函数的开关
     */
    private boolean mInterceptEventEnable = true;

    /**
     * 系统滑动最小距离
     */
    private int mTouchSlop;

    /**
     * 是否已处理事件
     */
    private boolean mIsHandledTouchEvent = false;

    /**
     * 偏移拖动的方法
     *
     * @param radio
     */
    public void setOffsetRadio(float radio) {
        // onTouchEvent divides each finger move by this value; pullHeaderLayout sets 2 before the
        // list height and 3 after, so a 30 px move scrolls 15 px and then 10 px.
        offsetRadio = radio;
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        mTouchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5);
        int childCount;
        // Only direct children of the content view are checked and the first ScrollView wins; the
        // intercept logic uses it to tell whether the content is at its top.
        if (mRefreshableView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) mRefreshableView;
            childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (viewGroup.getChildAt(i) instanceof ScrollView) {
                    scrollView = (ScrollView) viewGroup.getChildAt(i);
                    break;
                }
            }
        }
        // Header and footer sizes are only meaningful after a layout pass, so they are read in a
        // global layout callback that removes itself after its first call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 防止多次调用
                refreshLoadingViewsSize();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    /**
     * Height of the system status bar from the platform dimen resource, or 0 when the resource is
     * not found.
     */
    public static int getTitleHeight() {
        int statusBarHeight = 0;
        int resourceId = HSApplication.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = HSApplication.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Before measuring, the header's height is forced to the real screen height minus the
     * navigation and status bars; e.g. 2400 - 126 - 72 = 2202. A one-shot layout listener is added
     * whenever that differs from the last mHeaderHeight, so padding and sizes follow the new
     * height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        LayoutParams layoutParams = (LayoutParams) mHeaderLayout.getLayoutParams();
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                manager.getDefaultDisplay().getRealMetrics(dm);
                // getNavigationBarHeight casts the context to Activity; a non-Activity context
                // throws inside this try, and the header keeps its earlier height.
                layoutParams.height = dm.heightPixels - getNavigationBarHeight(getContext()) - getTitleHeight();
                KLog.d("xxxx", "Height1 : " + layoutParams.height + "  height2  : " + manager.getDefaultDisplay().getHeight() + " titleHeight : " + getTitleHeight()+"  Navigation : "+getNavigationBarHeight(getContext()));
                if (layoutParams.height!=mHeaderHeight){
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // 防止多次调用
                            refreshLoadingViewsSize();
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHeaderLayout.setLayoutParams(layoutParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static final String NAVIGATION = "navigationBarBackground";

    /**
     * Returns 0 when the window decor has no navigation bar background view, even if the dimen
     * resource exists.
     */
    public static int getNavigationBarHeight(Context activity) {
        if (!isNavigationBarExist((Activity) activity))
            return 0;
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //获取NavigationBar的高度
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * description:判断是否存在NavigationBar
     */
    public static boolean isNavigationBarExist(@NonNull Activity activity) {
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                if (vp.getChildAt(i).getId() != -1 && NAVIGATION.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Sets the top and bottom padding to minus the measured header and footer heights, so at
     * scrollY 0 they sit outside the visible area. For example, a 2202 px header gives a top
     * padding of -2202 and is revealed as the scroll goes negative.
     */
    private void refreshLoadingViewsSize() {
        final int pLeft = getPaddingLeft(); //左padding
        final int pRight = getPaddingRight(); //右padding


        int headerHeight = 0;
        if (mHeaderLayout != null) {
            headerHeight = mHeaderLayout.getContentSize(); //建议头部高度
            headerNeedOpen = mHeaderLayout.getListSize();
        }
        int footerHeight = 0;
        if (mFooterLayout != null) {
            footerHeight = mFooterLayout.getContentSize(); //建议尾部高度
            footerListHeight = mFooterLayout.getListSize();
        }
        // Negative sizes are clamped to 0, which the other methods treat as having no header or
        // footer to update.
        if (footerHeight < 0) {
            footerHeight = 0;
        }
        if (headerHeight < 0) {
            headerHeight = 0;
        }
        mHeaderHeight = headerHeight;
        mFooterHeight = footerHeight;

        int headerHeightTemp = 0;
        if (null != mHeaderLayout) {
            headerHeightTemp = mHeaderLayout.getMeasuredHeight(); //建议头部高度
        }

        int footerHeightTemp = 0;
        if (null != mFooterLayout) {
            footerHeightTemp = mFooterLayout.getMeasuredHeight(); //建议尾部高度
        }
        setPadding(pLeft, -headerHeightTemp, pRight, -footerHeightTemp);
    }

    /**
     * Padding and the content height change here, during a layout pass, so requestLayout is posted
     * to run one more pass after this one.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        refreshLoadingViewsSize();

        refreshRefreshableViewSize(w, h);

        // Set updated padding, post to guarantee padding has been layed out
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * 重置大小
     *
     * @param w
     * @param h
     */
    protected void refreshRefreshableViewSize(int w, int h) {
        // The content view is made exactly as tall as this layout so it fills the visible area,
        // while the header and footer stay outside it through the padding.
        LayoutParams lp = (LayoutParams) mRefreshableView.getLayoutParams();
        if (lp.height != h) {
            lp.height = h;
            mRefreshableView.requestLayout();
        }
    }

    /**
     * Takes the gesture away from the content only for a header pull. Once mIsHandledTouchEvent is
     * true, every later move is intercepted without checking again.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        KLog.i(tag, "start" + ev.getAction());
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_MOVE) {
            KLog.i(tag, "onIntercept    ACTION_MOVE");
        }

        // 是否应该拦截
        if (!isInterceptTouchEventEnabled()) {
            return false;
        }

        // With both pull directions off, or with no header and no footer, there is nothing to
        // drag.
        if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Flags are cleared at the end of each gesture so the next one is decided from
                // scratch.
                mIsHandledTouchEvent = false;
                actionDownY = -1;
                return false;

            case MotionEvent.ACTION_DOWN:
                actionDownY = ev.getY();
                // maxScrollY tracks the most negative scrollY of the gesture, i.e. the deepest
                // pull; resetHeaderLayout refuses to refresh after pulls deeper than 120dp.
                maxScrollY = 0;
                // 记录手指按下的位置
                mLastMotionY = ev.getY();
                // 初始化标志位
                mIsHandledTouchEvent = false;

                KLog.i(tag, "onIntercept    ACTION_DOWN  && mIsHandledTouchEvent被置为 false;");
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsHandledTouchEvent) {
                    KLog.i(tag, "onIntercept    ACTION_MOVE  && mIsHandledTouchEvent");
                    return true;
                }

                // mLastMotionY is updated on every move, so deltaY is the change since the
                // previous event, not since the press.
                float deltaY = ev.getY() - mLastMotionY;
                KLog.i(tag, "onIntercept ACTIONMOVE  deltay = " + deltaY + " getScrollY() = " + getScrollYValue());
                final float absDiff = Math.abs(deltaY);
                mLastMotionY = ev.getY();

                if (getScrollYValue() < maxScrollY) {
                    maxScrollY = getScrollYValue();
                }

                if (isPullRefreshEnabled()) {
                    // Nothing is decided until the finger is more than 20 px (not density scaled)
                    // from where it went down.
                    if (Math.abs(actionDownY - ev.getY()) > 20) {
                        // With the header open to its list height, an upward drag is taken only
                        // when the header content is scrolled to its end. An upward drag is never
                        // taken before that height, so it scrolls the content.
                        if (deltaY < 0) {
                            if (mHeaderLayout.getState() == IExtendLayout.State.arrivedListHeight) {
                                mIsHandledTouchEvent = mHeaderLayout.isScrollToEnd();
                            }
                        } else if (deltaY >= 0) {
                            // A downward drag with the header at list height is taken only when
                            // the header content is at its top.
                            if (mHeaderLayout.getState() == IExtendLayout.State.arrivedListHeight) {
                                mIsHandledTouchEvent = mHeaderLayout.isScrollToTop();
                            } else {
                                // scrollView is only found when it is a direct child of the
                                // content view; without one the subclass says whether its
                                // content is at its top.
                                mIsHandledTouchEvent = scrollView == null ? isReadyForPullDown(deltaY) : scrollView.getScrollY() <= 0;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        KLog.i(tag, "return mIsHandledTouchEvent : " + mIsHandledTouchEvent);
        return mIsHandledTouchEvent;
    }


    /**
     * Y of the current press, or -1 between gestures.
     */
    private float actionDownY;
    int maxScrollY = 0;

    /**
     * Returning true on ACTION_DOWN keeps the rest of the event stream coming here.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        KLog.e("zyqpl", "onTouchEvent" + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                mIsHandledTouchEvent = false;

                KLog.i(tag, "onTouchEvent    ACTION_DOWN  && mIsHandledTouchEvent设为false");
                return true;

            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastMotionY;
                KLog.e("zyqpl", "ACTION MOVE" + deltaY);
                mLastMotionY = ev.getY();

                if (isPullRefreshEnabled()) {
                    // With the default isReadyForPullDown every move is pulled; the else branch
                    // only runs when a subclass returns false, and then the event goes to the
                    // content view.
                    if (isReadyForPullDown(deltaY)) {
                        KLog.i(tag, "deltaY = " + deltaY + " , offsetRadio : " + offsetRadio);
                        pullHeaderLayout(deltaY / offsetRadio);
                        if (getScrollYValue() < maxScrollY) {
                            maxScrollY = getScrollYValue();
                        }

                    } else {
                        KLog.i(tag, "   ACTION_MOVE  手动调用子View的onTouchEvent,"+"deltaY = "+ deltaY);
                        mRefreshableView.onTouchEvent(ev);
                        return super.onTouchEvent(ev);
                    }

                } else {
                    mIsHandledTouchEvent = false;
                    KLog.i(tag, "onTouchEvent    ACTION_MOVE  && mIsHandledTouchEvent设为false");
                    return false;
                }
                return true;

            // ACTION_CANCEL falls through on purpose so a cancelled drag still settles like a
            // release.
            case MotionEvent.ACTION_CANCEL:
                KLog.i(tag, "onTouchEvent    ACTION_CANCEL");
            case MotionEvent.ACTION_UP:
                mIsHandledTouchEvent = false;
                KLog.i(tag, "onTouchEvent    ACTION_UP  && mIsHandledTouchEvent设为false");
                // Passing 0 asks the subclass hook whether to settle; by default every release
                // runs resetHeaderLayout.
                if (isReadyForPullDown(0.0F)) {
                    resetHeaderLayout();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    @Override
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    @Override
    public boolean isPullRefreshEnabled() {
        // Pull-to-refresh also needs a header; without one it reports disabled whatever the flag
        // says.
        return mPullRefreshEnabled && null != mHeaderLayout;
    }

    @Override
    public boolean isPullLoadEnabled() {
        // Loading also needs a footer present.
        return mPullLoadEnabled && null != mFooterLayout;
    }

    @Override
    public ExtendLayout getHeaderExtendLayout() {
        return mHeaderLayout;
    }

    @Override
    public ExtendLayout getFooterExtendLayout() {
        return mFooterLayout;
    }

    /**
     * 滚动到刷新中的状态
     *
     * @param smoothScroll
     * @param delayMillis
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                final int newScrollValue = -mHeaderHeight;
                final int duration = smoothScroll ? SCROLL_DURATION : 0;
                smoothScrollTo(newScrollValue, duration, 0);
            }
        }, delayMillis);
    }


    /**
     * 子类复写控制，header的动作是否需要执行
     *
     * @param delta
     * @return true为需要执行，默认为执行
     */
    protected boolean shouldHeaderLayoutMove(float delta) {
        if (isRefreshing()) {
            if (delta < 0) {
                return getScrollYValue() < -refreshingStateBarHeight;
            } else if (delta > 0) {
                return getScrollYValue() == -refreshingStateBarHeight;
            } else {
                return false;
            }
        } else {
            return isReadyForPullDown(delta);
        }
    }

    /**
     * 子类复写控制，是否可以执行加载动作
     *
     * @param delta
     * @return 默认ScrollY大于0，或ScrollY等于0且向上滑动
     */
    protected boolean isReadyForPullUp(float delta) {
        // True once scrolled into the footer side, or at 0 with an upward finger move.
        return getScrollYValue() > 0 || (getScrollYValue() == 0 && delta < 0);
    }

    /**
     * 子类复写控制，是否可以执行刷新动作
     *
     * @param delta
     * @return 默认为true
     */
    protected boolean isReadyForPullDown(float delta) {
        // Hook for subclasses; returning true means every downward or upward move pulls the
        // header.
        return true;
    }

    /**
     * 拖动头部布局方法
     *
     * @param deltaY
     */
    protected void pullHeaderLayout(float deltaY) {
        int scrollY = getScrollYValue();

        // mHeaderLayout在y轴拖动完成后进行重置
        if (deltaY < 0 && (scrollY - deltaY) >= 0) {
            setScrollTo(0, 0);
            if (null != mHeaderLayout && 0 != mHeaderHeight) {
                mHeaderLayout.setState(IExtendLayout.State.RESET);
                mHeaderLayout.onPull(0);
            }
        } else {
            KLog.e("zyqpl", "setScrollBy : " + -deltaY);
            setScrollBy(0, -(int) deltaY);
            int currentY = Math.abs(getScrollYValue());
            //更新头部Layout
            if (null != mHeaderLayout && 0 != mHeaderHeight) {
                // Past the list height the header is marked arrived and the damping rises from 2
                // to 3; the new value only affects the next move event.
                if (currentY >= headerNeedOpen) {
                    mHeaderLayout.setState(IExtendLayout.State.arrivedListHeight);
                    setOffsetRadio(3);
                } else {
                    setOffsetRadio(2);
                }
                mHeaderLayout.onPull(currentY);
            }
        }
    }


    /**
     * 重置Header布局方法
     */
    public void resetHeaderLayout() {

        KLog.e(tag, "resetHeaderLayout方法被调用了");
        final int scrollValue = Math.abs(getScrollYValue());
        if (scrollValue < headerNeedOpen) {
            if (isRefreshing()) {
                KLog.e(tag, "滑动到-refreshingStateBarHeight位置");
                smoothScrollTo(-refreshingStateBarHeight);
            } else {
                // The upper bound is converted with dip2px but the lower bound is used as raw
                // pixels. With containerHeight 100 at density 3, a refresh needs 50 < release <
                // 300 px and a deepest pull under 360 px.
                final int screenheightState = ExtendListHeader.containerHeight * 1;
                final int headerHeightState = (int) (ExtendListHeader.containerHeight * 0.5f);

                // 最大下拉距离超过120dp时不触发刷新
                boolean shouldStartRefresh = (scrollValue < UIHelper.dip2px(screenheightState)) & (scrollValue > headerHeightState) & (Math.abs(maxScrollY) < UIHelper.dip2px(120));
                if (!isRefreshing() && shouldStartRefresh) {        //开始刷新
                    KLog.e(tag, "1    刷新le scrollY = " + scrollValue);
                    if (null != onRefreshListener) {
                        onRefreshListener.onRefresh();
                        // The listener is expected to switch refreshing on synchronously; only
                        // then does the layout stop at the bar instead of returning to 0.
                        if (isRefreshing()) {
                            KLog.e(tag, "滑动到-refreshingStateBarHeight位置");
                            smoothScrollTo(-refreshingStateBarHeight);
                            return;
                        }
                    }
                }
                smoothScrollTo(0);
            }
            maxScrollY = 0;

            KLog.e(tag, "smoothScrollTO    0");
        } else {
            // A release between 70% and 90% of mHeaderHeight closes the header. For example, with
            // 2000 that is 1400 to 1800 px, while 1900 or a value just past the list height opens
            // it fully.
            if (scrollValue > (mHeaderHeight * 0.7) && scrollValue < (mHeaderHeight * 0.9)) {
                smoothScrollTo(0);
                mHeaderLayout.setState(IExtendLayout.State.RESET);
                // headerShownListener is called without a null check here, in closeHeader and in
                // the animation.
                headerShownListener.hideHeader();
            } else {
                KLog.e(tag, "上去了");
                KLog.e(tag, "smoothScrollTO    -headerNeedOpen :" + headerNeedOpen);
                smoothScrollTo(-mHeaderHeight);
                headerShownListener.showHeader();
            }

        }
    }


    /**
     * 重置Footer布局方法
     */
    protected void resetFooterLayout() {

        // Uses the absolute scroll, so any offset at least mFooterHeight in either direction
        // settles at +footerListHeight.
        int scrollValue = Math.abs(getScrollYValue());
        if (scrollValue < mFooterHeight) {
            KLog.e(tag, "smoothScrollTO    0");
            smoothScrollTo(0);
        } else if (scrollValue >= mFooterHeight) {
            KLog.e(tag, "上去了");
            KLog.e(tag, "smoothScrollTO    -headerNeedOpen :" + headerNeedOpen);
            smoothScrollTo(footerListHeight);
        }

    }

    public void closeExtendHeadAndFooter() {
        smoothScrollTo(0);
    }

    private void setScrollTo(int x, int y) {
        scrollTo(x, y);
    }

    private void setScrollBy(int x, int y) {
        scrollBy(x, y);
    }

    private int getScrollYValue() {
        return getScrollY();
    }

    private void smoothScrollTo(int newScrollValue) {
        smoothScrollTo(newScrollValue, getSmoothScrollDuration(), 0);
    }


    public void closeHeader() {
        smoothScrollTo(0);
        headerShownListener.hideHeader();
    }

    /**
     * Any running animation is stopped first. If the scroll is already at the target nothing is
     * posted, so header and footer states are not touched.
     */
    private void smoothScrollTo(int newScrollValue, long duration, long delayMillis) {
        if (null != mSmoothScrollRunnable) {
            mSmoothScrollRunnable.stop();
        }

        int oldScrollValue = getScrollYValue();
        boolean post = oldScrollValue != newScrollValue;
        if (post) {
            mSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration);
        }
        if (post) {
            if (delayMillis > 0) {
                postDelayed(mSmoothScrollRunnable, delayMillis);
            } else {
                post(mSmoothScrollRunnable);
            }
        }
    }


    private void setInterceptTouchEventEnabled(boolean enabled) {
        mInterceptEventEnable = enabled;
    }

    private boolean isInterceptTouchEventEnabled() {
        return mInterceptEventEnable;
    }


    protected long getSmoothScrollDuration() {
        return SCROLL_DURATION;
    }

    /**
     * Animates scrollY from mScrollFromY to mScrollToY with a decelerating curve, reposting itself
     * about every 16 ms and updating header and footer states on the way.
     */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator;
        private final int mScrollToY;
        private final int mScrollFromY;
        private final long mDuration;
        private boolean mContinueRunning = true;
        private long mStartTime = -1;
        private int mCurrentY = -1;

        public SmoothScrollRunnable(int fromY, int toY, long duration) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mDuration = duration;
            mInterpolator = new DecelerateInterpolator();
        }

        @Override
        public void run() {

            /**
             * Only set mStartTime if this is the first time we're starting,
             * else actually calculate the Y delta
             */
            if (mDuration <= 0) {
                // 如果持续时间小于等于0直接滚到最后位置
                setScrollTo(0, mScrollToY);
                return;
            }

            // The first run only records the start time and moves nothing; movement starts on the
            // next frame.
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            } else {

                /**
                 * We do do all calculations in long to reduce software float
                 * calculations. We use 1000 as it gives us good accuracy and
                 * small rounding errors
                 */
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaY = Math.round((mScrollFromY - mScrollToY)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentY = mScrollFromY - deltaY;

                setScrollTo(0, mCurrentY);

                // Reaching exactly 0 resets the header and reports it hidden; reaching exactly
                // headerNeedOpen marks it arrived. Frames that skip past those values change no
                // state.
                if (null != mHeaderLayout && 0 != mHeaderHeight) {

                    mHeaderLayout.onPull(Math.abs(mCurrentY));
                    if (mCurrentY == 0) {

                        mHeaderLayout.setState(IExtendLayout.State.RESET);
                        headerShownListener.hideHeader();
                    }
                    if(Math.abs(mCurrentY) ==headerNeedOpen){
                        mHeaderLayout.setState(IExtendLayout.State.arrivedListHeight);
                    }
                }

                // The footer gets the same treatment with its own list height.
                if (null != mFooterLayout && 0 != mFooterHeight) {

                    mFooterLayout.onPull(Math.abs(mCurrentY));
                    if (mCurrentY == 0) {
                        mFooterLayout.setState(IExtendLayout.State.RESET);
                    }
                    if(Math.abs(mCurrentY ) ==footerListHeight){
                        mFooterLayout.setState(IExtendLayout.State.arrivedListHeight);
                    }
                }
            }

            // 如果没有滚到最后位置，则递归
            if (mContinueRunning && mScrollToY != mCurrentY) {
                postDelayed(this, 16);
            }
        }

        /**
         * Clears the flag and drops any pending frame, so a stopped animation never moves the
         * scroll again.
         */
        public void stop() {
            mContinueRunning = false;
            removeCallbacks(this);
        }
    }


    private static final int SCROLL_DURATION = 200;
    /**
     * 60dp in pixels, computed once when the class loads; the scroll rests at minus this value
     * while refreshing.
     */
    public static final int refreshingStateBarHeight = UIHelper.dip2px(60);

    private OnHeaderShownListener headerShownListener;


    public OnHeaderShownListener getHeaderShownListener() {
        return headerShownListener;
    }

    /**
     * Set this before any release can reach 0 or the list height, since those paths call it
     * unchecked.
     */
    public void setHeaderShownListener(OnHeaderShownListener headerShownListener) {
        this.headerShownListener = headerShownListener;
    }

    /**
     * showHeader fires when a release opens the full header; hideHeader fires when it closes or
     * the animation returns to 0.
     */
    public interface OnHeaderShownListener {
        void showHeader();

        void hideHeader();
    }
}
