package com.selnelia.histor.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.audio.HSAudioPlayerActivity;
import com.selnelia.histor.ui.audio.HSAudioPlayerService;

/**
 * Receives the taps on the music player's notification: the notification itself brings the
 * playing player screen to the front, its buttons drive the player service.
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static final int ID = 1001;
    public static final String ACTION_PREVIOUS = "notification_previous";
    public static final String ACTION_PLAY_PAUSE = "notification_play_pause";
    public static final String ACTION_NEXT = "notification_next";

    @Override
    public void onReceive(Context context, Intent intent) {
        HSAudioPlayerService service = HSApplication.getmService();
        if ("notification".equals(intent.getAction())) {
            Intent player = new Intent(context, HSAudioPlayerActivity.class);
            // as AudioUtils opens it: the player shows what the service plays
            player.putExtra("fromWindowPlayer", true);
            player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(player);
        } else if (service == null) {
            return;
        } else if (ACTION_PREVIOUS.equals(intent.getAction())) {
            service.previous(true);
        } else if (ACTION_NEXT.equals(intent.getAction())) {
            service.next(true);
        } else if (ACTION_PLAY_PAUSE.equals(intent.getAction())) {
            // as the player's own button: a pause by the user is remembered
            boolean pause = service.isPlaying();
            if (pause) {
                service.pause();
            } else {
                service.play();
            }
            service.setPause(pause);
        }
    }
}
