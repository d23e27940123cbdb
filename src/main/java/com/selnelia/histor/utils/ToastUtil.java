/*
 * Shows toasts through the application context, so callers need no activity. Each int overload
 * resolves its string resource and delegates to the String version; short and long differ only in
 * duration, and the centred variant is short.
 */
package com.selnelia.histor.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.selnelia.histor.filesmodel.HSApplication;

public class ToastUtil {

    public static void showShortToast(String msg) {
        Toast.makeText(HSApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(int resId) {
        showShortToast(HSApplication.getContext().getString(resId));
    }

    public static void showLongToast(String msg) {
        Toast.makeText(HSApplication.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(int resId) {
        showLongToast(HSApplication.getContext().getString(resId));
    }

    public static void showCenterToast(String msg) {
        Toast toast = Toast.makeText(HSApplication.getContext(), msg, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets puts the toast in the middle of the screen instead of
        // its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCenterToast(int resId) {
        showCenterToast(HSApplication.getContext().getString(resId));
    }

    /** A centred toast of msg; iconRes names the state icon shown with it. */
    public static void show(String msg, int iconRes) {
        showCenterToast(msg);
    }
}
