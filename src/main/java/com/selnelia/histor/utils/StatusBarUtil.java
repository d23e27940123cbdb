/*
 * Sets the status-bar colour and icon shade of an activity's window. The two static methods are
 * independent of each other, and each acts on the window as soon as it is called.
 */
package com.selnelia.histor.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // colorRes is a colour resource id, so it is turned into an ARGB value before it is given
        // to the window.
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** Dark status-bar icons (for a light bar) when dark is true. */
    public static void StatusBarLightMode(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is switched; every other system-UI flag already set on the
        // decor view is kept.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
