package com.selnelia.histor.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnelia.histor.ui.audio.HSAudioPlayerActivity;

/**
 * Receives the tap on the music player's notification and brings the player screen to the front.
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static final int ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("notification".equals(intent.getAction())) {
            Intent player = new Intent(context, HSAudioPlayerActivity.class);
            player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(player);
        }
    }
}
