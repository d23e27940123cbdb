package com.selnelia.histor.push;

import android.content.Context;

import com.selnelia.histor.R;
import com.selnelia.histor.utils.NotificationUtils;

/**
 * Notifications the app posts on the phone about its device.
 */
public class PushMessageManager {
    private static final PushMessageManager instance = new PushMessageManager();

    public static PushMessageManager getInstance() {
        return instance;
    }

    /**
     * Tells the user that the device's firmware update finished; tapping it opens the main screen.
     */
    public void sendDeviceUpdateSuccessNotification(Context context) {
        if (context == null) {
            return;
        }
        new NotificationUtils(context).sendNotification(context, context.getString(R.string.app_name),
                context.getString(R.string.device_update_success), R.mipmap.icon);
    }
}
