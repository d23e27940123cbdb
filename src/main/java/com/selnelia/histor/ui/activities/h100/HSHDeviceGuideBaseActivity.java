package com.selnelia.histor.ui.activities.h100;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.BottomProgressRect;
import com.selnelia.histor.utils.SoftKeyboardStateWatcher;

/**
 * Base of the device set-up guide steps: the top bar, and a step bar at the bottom that
 * setBottomProgress fills up to the current step. Steps with text fields hear when the soft
 * keyboard opens and closes (onActivitySoftKeyboardOpened/Closed), e.g. to shrink their picture
 * (img, whose size they keep in imgOriginalWidth/Height) meanwhile.
 */
public class HSHDeviceGuideBaseActivity extends BaseActivity {

    private BottomProgressRect mBottomProgress;
    private SoftKeyboardStateWatcher mKeyboardWatcher;
    protected ImageView img;
    protected int imgOriginalWidth;
    protected int imgOriginalHeight;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initBaseActivity();
        mBottomProgress = (BottomProgressRect) findViewById(R.id.bottom_progress);
        if (mBottomProgress == null && mBaseRoot != null) {
            mBottomProgress = new BottomProgressRect(this);
            mBaseRoot.addView(mBottomProgress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mKeyboardWatcher == null) {
            mKeyboardWatcher = new SoftKeyboardStateWatcher(findViewById(android.R.id.content), this);
            mKeyboardWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    onActivitySoftKeyboardOpened(keyboardHeightInPx);
                }

                @Override
                public void onSoftKeyboardClosed() {
                    onActivitySoftKeyboardClosed();
                }
            });
        }
    }

    public void onActivitySoftKeyboardOpened(int keyboardHeightInPx) {
    }

    public void onActivitySoftKeyboardClosed() {
    }

    /** Fills the first {@code step} segments of the step bar. */
    protected void setBottomProgress(int step) {
        if (mBottomProgress != null) {
            mBottomProgress.setStatus(step);
        }
    }
}
