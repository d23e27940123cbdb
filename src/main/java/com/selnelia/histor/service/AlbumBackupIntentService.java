package com.selnelia.histor.service;

import android.app.IntentService;
import android.content.Intent;

import com.selnelia.histor.backup.HSPhoneAlbumBackupManager;
import com.selnelia.histor.filesmodel.HSApplication;
import com.socks.library.KLog;

/**
 * Starts the phone album backup to the device (HSPhoneAlbumBackupManager.autoBackup) off the main
 * thread; the manager carries the run on with its own requests.
 */
public class AlbumBackupIntentService extends IntentService {
    private static final String TAG = "AlbumBackupIntentService";

    public AlbumBackupIntentService() {
        super(TAG);
    }

    public static void startService() {
        HSApplication.getInstance().startService(new Intent(HSApplication.getInstance(), AlbumBackupIntentService.class));
    }

    /** Stops the service; the running backup no longer counts as running, so a later start begins anew. */
    public static void stopBackupService() {
        HSApplication.hasBackupAlbumH100Task = false;
        HSApplication.getInstance().stopService(new Intent(HSApplication.getInstance(), AlbumBackupIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KLog.d(TAG, "album backup");
        HSPhoneAlbumBackupManager.getInstance().autoBackup();
    }
}
