/*
 * Posts a notification that opens MainActivitySecondVer when tapped. sendNotification picks a path
 * by API level. On Android 8.0 and later it registers the high-importance channel and builds
 * through a Notification.Builder bound to that channel; below that it uses
 * NotificationCompat.Builder with default sound, vibration and lights. Both paths post under
 * notification id 1 through the lazily fetched NotificationManager.
 */
package com.selnelia.histor.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.selnelia.histor.main2.MainActivitySecondVer;

public class NotificationUtils extends ContextWrapper {
    private NotificationManager manager;
    /**
     * Channel id; getChannelNotification must use the same id that createNotificationChannel
     * registers.
     */
    public static final String id = "hikvision_channel_1";
    public static final String name = "hikvision_channel_name_1";


    public NotificationUtils(Context base) {
        super(base);
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationChannel(){
        // High importance with lights and vibration, but setSound(null, null) leaves the channel
        // silent; on 8.0 and later the channel's settings, not per-notification defaults, govern
        // alerts.
        NotificationChannel channel = new NotificationChannel(id,name,NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setSound(null, null);
        getManager().createNotificationChannel(channel);
    }
    private NotificationManager getManager(){
        // Fetched once and cached in the field; all posting goes through this instance.
        if (manager == null){
            manager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
    /**
     * android 8.0使用
     * @param title
     * @param content
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(Context context, String title, String content,int smallIcon){
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same
        // activity intent before making a new one, so only the latest notification's tap action is
        // live.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivitySecondVer.class), PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context,id);
        builder.setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        builder.setOnlyAlertOnce(true);//设置仅在通知第一次出现时发出音频警报，
        Notification notification=builder.build();
        notification.defaults=Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS;
        return builder;
    }

    /**
     * android 7.1使用
     * @param title
     * @param content
     * @return
     */
    public NotificationCompat.Builder getNotification_25(Context context, String title, String content,int smallIcon){
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
        // Same request code and flag as the channel path; here the intent is built from this
        // wrapper rather than from the context argument.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(this, MainActivitySecondVer.class), PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setSmallIcon(smallIcon)
                .setContentText(content)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Below 8.0 there is no channel, so sound, vibration and lights are requested on the
        // builder itself.
        builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);

        Notification notification=builder.build();
        notification.defaults=Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS;
        return builder;
    }

    public void sendNotification(Context context, String title, String content,int smallIcon) {
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Runs on every send; registering an existing channel id again does not create a
            // second channel.
            createNotificationChannel();
            Notification.Builder builder = getChannelNotification(context, title, content, smallIcon);
            notification = builder.build();
            // Fixed id 1, so each call replaces the notification shown by the previous one instead
            // of adding another.
            getManager().notify(1, notification);
        } else {
            NotificationCompat.Builder builder = getNotification_25(context, title, content, smallIcon);
            notification = builder.build();
            getManager().notify(1, notification);
        }

    }
}
