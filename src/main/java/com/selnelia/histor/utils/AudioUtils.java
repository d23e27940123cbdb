package com.selnelia.histor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.audio.HSAudioPlayerService;
import com.selnelia.histor.ui.audio.HSIJKAudioPlayerActivity;

/**
 * Background-music helpers: is the player service running, open its screen, device session check.
 */
public class AudioUtils {

    static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (HSAudioPlayerService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the player screen when music is playing in the background. */
    public static void goToPlayActivityIfAlreadyHaveService(Activity activity) {
        if (activity != null && isServiceRunning(activity)) {
            Intent intent = new Intent(activity, HSIJKAudioPlayerActivity.class);
            intent.putExtra("fromWindowPlayer", true);
            activity.startActivity(intent);
        }
    }

    /** Shows the music icon only while the player service runs. */
    public static void showBackgroundMusicIcon(Activity activity, ImageView icon) {
        if (icon != null) {
            icon.setVisibility(isServiceRunning(activity) ? View.VISIBLE : View.GONE);
        }
    }

    /** The device session can still serve files: an access code is stored and the device is online. */
    public static boolean isTokenValid() {
        Context context = HSApplication.getContext();
        return !ToolUtils.isEmpty(SharedPreferencesUtil.getH100Param(context, "h100AccessToken", ""))
                && (boolean) SharedPreferencesUtil.getH100Param(context, "isOnline", false);
    }
}
