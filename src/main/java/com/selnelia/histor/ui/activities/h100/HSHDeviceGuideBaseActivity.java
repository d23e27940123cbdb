package com.selnelia.histor.ui.activities.h100;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.BottomProgressRect;

/**
 * Base of the device set-up guide steps: the top bar, and a step bar at the bottom that
 * setBottomProgress fills up to the current step.
 */
public class HSHDeviceGuideBaseActivity extends BaseActivity {

    private BottomProgressRect mBottomProgress;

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
    }

    /** Fills the first {@code step} segments of the step bar. */
    protected void setBottomProgress(int step) {
        if (mBottomProgress != null) {
            mBottomProgress.setStatus(step);
        }
    }
}
