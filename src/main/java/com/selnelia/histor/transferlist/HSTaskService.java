package com.selnelia.histor.transferlist;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnelia.histor.transferlist.internalcopy.HSH100InternalCopyManager;

/**
 * Service of the transfer tasks; it hands out the engine that runs copy and move tasks on the
 * device (HSH100InternalCopyManager).
 */
public class HSTaskService extends Service {

    public static HSH100InternalCopyManager getH100InternalCopyManager() {
        return HSH100InternalCopyManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
