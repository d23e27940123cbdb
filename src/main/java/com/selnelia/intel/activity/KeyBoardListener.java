/*
 * Resizes an activity's content view when an on-screen keyboard opens or closes, so the keyboard
 * does not cover inputs. It hooks a global layout listener on the first child of the content
 * frame. On each layout it compares the bottom of the visible window frame with the root view's
 * height, then sets the child's height and requests a new layout.
 */
package com.selnelia.intel.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.selnelia.histor.main2.MainPullExtendLayout;

public class KeyBoardListener {

    public static int mTabHeight = 250;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * The instance is kept alive only by the listener it registers, so the return value is not
     * needed.
     */
    public static void assistActivity(Activity activity) {
        new KeyBoardListener(activity);
    }

    private KeyBoardListener(final Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent(activity);
                    }


                });


        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
                .getLayoutParams();

    }

    // 当键盘弹出隐藏的时候会 调整内容高度，防止输入法挡住输入框
    private void possiblyResizeChildOfContent(Activity activity) {
        int usableHeightNow = computeUsableHeight();
        // Acts only when the visible bottom has changed, so the requestLayout it triggers does not
        // start another resize.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView()
                    .getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // If more than a quarter of the root height is covered, a keyboard is assumed. For
            // example, a root of 2000 and visible bottom of 1200 gives a difference of 800, which
            // is over 500, so the height becomes 1200. Otherwise the height is the root minus the
            // navigation bar.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard
                        - heightDifference;
            } else {
                // keyboard probably just became hidden
                int navigationBarHeight = MainPullExtendLayout
                        .getNavigationBarHeight(activity);
                frameLayoutParams.height = usableHeightSansKeyboard
                        - navigationBarHeight;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 计算mChildOfContent可见高度 (mChildOfContent.getRootView().getHeight()是总体内容高度)
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Returns the visible frame's bottom edge, which serves as the usable height.
        return (r.bottom);
    }
}
