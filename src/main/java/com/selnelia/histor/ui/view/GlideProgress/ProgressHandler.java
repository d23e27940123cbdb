/*
 * Shows download progress as percentage text on a button, handling messages on the main looper.
 * The activity is held weakly, and messages are dropped once it is collected or when the button is
 * null.
 */
package com.selnelia.histor.ui.view.GlideProgress;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import java.lang.ref.WeakReference;

/**
 * ProgressBar更新UI的Handler
 */
public class ProgressHandler extends Handler {

    private final WeakReference<Activity> mActivity;
    private final Button button;

    /**
     * 传递一个弱引用的Activity防止内存泄漏
     * @param activity
     */
    public ProgressHandler(Activity activity, Button button) {
        // Bound to the main looper so messages sent from any thread update the button on the UI
        // thread.
        super(Looper.getMainLooper());
        this.mActivity = new WeakReference<>(activity);
        this.button = button;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        Activity activity = mActivity.get();
        if (activity != null) {
            if (button != null) {
                switch (msg.what) {
                    // Only what equal to 1 is handled: arg1 is the amount done and arg2 the total,
                    // so 512 and 2048 give 512 * 100 / 2048 = 25, shown as 25%.
                    case 1:
                        //更新进度
                        int percent = msg.arg1 * 100 / msg.arg2;
                        //设置进度文案为  0%-100%
                        if (percent < 0) {
                            // A negative result, for example when arg1 * 100 overflows int, is
                            // shown as 100%.
                            percent = 100;
                        }
                        button.setText(percent + "%");
                        break;
                }
            }
        }
    }
}
