package com.selnelia.histor.ui.video;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selnelia.histor.R;

/**
 * The control bar for videos on the device: the plain bar plus previous / next video buttons and
 * a lock that keeps the screen from rotating.
 */
public class CastCustomMediaController extends CustomMediaController {

    private final ImageView mPrevButton;
    private final ImageView mNextButton;
    private final ImageView mRotateLock;
    private boolean mRotateLocked;

    public CastCustomMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        mPrevButton = (ImageView) mRoot.findViewById(R.id.iv_controller_prev);
        mNextButton = (ImageView) mRoot.findViewById(R.id.iv_controller_next);
        mRotateLock = (ImageView) mRoot.findViewById(R.id.iv_controller_rotate_lock);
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
