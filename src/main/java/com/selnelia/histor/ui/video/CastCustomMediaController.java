package com.selnelia.histor.ui.video;

import android.content.Context;
import android.view.View;

/**
 * The control bar for videos on the device: the plain bar plus previous / next video buttons and
 * a lock that keeps the screen from rotating.
 */
public class CastCustomMediaController extends CustomMediaController {

    private boolean mRotateLocked;

    public CastCustomMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        mPrevButton.setVisibility(VISIBLE);
        mNextButton.setVisibility(VISIBLE);
        mRotateLock.setVisibility(VISIBLE);
        mRotateLock.setOnClickListener(v -> {
            mRotateLocked = !mRotateLocked;
            mRotateLock.setSelected(mRotateLocked);
            show();
        });
    }

    public void setNextPreVisibility(boolean visible) {
        mPrevButton.setVisibility(visible ? VISIBLE : GONE);
        mNextButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
        mNextButton.setOnClickListener(next);
        mPrevButton.setOnClickListener(prev);
    }

    /** Whether the screen may follow the phone's rotation (the lock is off). */
    public boolean isScreenCanRotate() {
        return !mRotateLocked;
    }
}
