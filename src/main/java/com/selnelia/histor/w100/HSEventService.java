/*
 * Gives the rest of the app one shared event manager and makes sure this service is running
 * whenever that manager is requested. The service does not support binding, so it runs only as a
 * started service. Whether it is running is decided by scanning the system's running-services list
 * for this class name.
 */
package com.selnelia.histor.w100;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.selnelia.histor.filesmodel.HSApplication;

import java.util.List;

public class HSEventService extends Service {

    /**
     * Cached on the first call to getEventManager and reused afterwards.
     */
    private static HSEventManager EVENT_MANAGER = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Starts the service first if it is not found running, then lazily fills the cache, so callers
     * never need to start the service themselves.
     */
    public static HSEventManager getEventManager() {
        Context mCtx = HSApplication.getInstance();

        if (!isServiceRunning(mCtx)) {
            Intent intent = new Intent(mCtx, HSEventService.class);
            mCtx.startService(intent);
        }

        if (null == EVENT_MANAGER) {
            EVENT_MANAGER = HSEventManager.getInstance();
        }

        return EVENT_MANAGER;
    }

    public static boolean isServiceRunning(Context mContext) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match below is not cut off by a
        // limit.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        // A null or empty list counts as not running.
        if (null == serviceList || serviceList.size() == 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(HSEventService.class.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Stops the service only when it is found running, so calling this on a stopped service does
     * nothing.
     */
    public static void StopEventService(Context context) {
        if (isServiceRunning(context)) {
            Intent intent = new Intent(context, HSEventService.class);
            context.stopService(intent);
        }
    }
}
