/*
 * Tracks application-wide activity lifecycle events to tell when the app moves between foreground
 * and background, and which activity was last resumed. init registers one shared instance with the
 * Application. After that, onActivityStarted and onActivityStopped keep a count of visible
 * activities, ignoring the welcome and third-share-empty screens. When the count rises from zero,
 * each listener gets onBackToFront with the time spent in the background. When the count falls to
 * zero, the stop time is recorded and each listener gets onFrontToBack.
 */
package com.selnelia.histor.filesmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.socks.library.KLog;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.ui.activities.HSWelcomeActivity;
import com.selnelia.histor.ui.thirdshare.HSThirdShareEmptyActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly so a finished activity can still be garbage-collected; getTopActivity then
     * returns null.
     */
    private WeakReference<Activity> topActivity;
    /**
     * Counts started, not yet stopped activities, leaving out the two skipped classes. Android
     * starts a new activity before stopping the one it replaces, so navigating inside the app
     * keeps this above zero.
     */
    private int activityNum;
    private ArrayList<FrontBackListener> listeners = new ArrayList<>();
    /**
     * Set each time the count drops to zero; it stays 0 until the first trip to the background.
     */
    public long frontToBackTime;
    private long backToFrontTime;
    private boolean hasTipedProtect = false;
    private boolean hasTipedDiskSpace = false;
    public static BaseActivityLifeCycle mBaseLifecycle;

    /**
     * Only the first call creates and registers the instance. Later calls return it and ignore
     * their argument, so the callbacks are never registered twice.
     */
    public static BaseActivityLifeCycle init(Application application) {
        if (mBaseLifecycle == null) {
            mBaseLifecycle = new BaseActivityLifeCycle();
            application.registerActivityLifecycleCallbacks(mBaseLifecycle);
        }
        return mBaseLifecycle;

    }

    public Activity getTopActivity() {
        if (null != topActivity) {
            return topActivity.get();
        }
        return null;
    }

    private void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        KLog.d("life", activity.getClass().getSimpleName() + "  onActivityCreated");


    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (activity instanceof HSWelcomeActivity)
            return;
        if (activity instanceof HSThirdShareEmptyActivity)
            return;
        // Example: stopped at 10,000 ms and started again at 25,000 ms gives an intervalTime of
        // 15,000. Before any trip to the background frontToBackTime is 0, so the interval equals
        // the current time. backToFrontTime is updated only when at least one listener exists.
        if (activityNum == 0) {
            for (FrontBackListener frontBackListener : listeners) {
                backToFrontTime = System.currentTimeMillis();
                frontBackListener.onBackToFront(activity, backToFrontTime - frontToBackTime);
            }
        }
        activityNum++;
        KLog.d("life", activity.getClass().getSimpleName() + "  onActivityStarted  activityNum  " + activityNum);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        KLog.d("life", activity.getClass().getSimpleName() + "  onActivityResumed");
        // Set on resume rather than on start, so it follows the activity the user is interacting
        // with.
        setTopActivity(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        KLog.d("life", activity.getClass().getSimpleName() + "  onActivityPaused");
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Uses the same exclusions as onActivityStarted, so every increment is paired with a
        // decrement.
        if (activity instanceof HSWelcomeActivity)
            return;
        if (activity instanceof HSThirdShareEmptyActivity)
            return;
        activityNum--;
        KLog.d("life", activity.getClass().getSimpleName() + "  onActivityStopped  activityNum  " + activityNum);
        if (activityNum == 0) {
            frontToBackTime = System.currentTimeMillis();
            for (FrontBackListener frontBackListener : listeners) {
                frontBackListener.onFrontToBack();
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        KLog.d("life", activity.getClass().getSimpleName() + "  onActivityDestroyed");
        // Every destroyed activity is passed to TaskStatusConnect.removeListener, whatever its
        // class.
        TaskStatusConnect.INSTANCE.removeListener(activity);
    }

    public void addFrontBackListener(FrontBackListener listener) {
        // Null and already-present listeners are ignored, so each listener is notified once per
        // transition.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeFrontBackListener(FrontBackListener listener) {
        listeners.remove(listener);
    }


    public interface FrontBackListener {
        void onBackToFront(Activity activity, long intervalTime);

        void onFrontToBack();
    }

    public int getActivityNum() {
        return activityNum;
    }

    /**
     * Overwrites the count directly. A value out of step with the visible activities shifts when
     * the next front/back transition fires.
     */
    public void setActivityNum(int activityNum) {
        this.activityNum = activityNum;
    }
}
