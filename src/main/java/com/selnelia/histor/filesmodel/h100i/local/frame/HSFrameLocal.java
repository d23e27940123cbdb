package com.selnelia.histor.filesmodel.h100i.local.frame;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread queue for loads of the stored frame lists (HSLocalDataSource). Nothing queues such a load
 * yet: HSH100IBaseBrowser.h100iLoadLocal asks the device. removeTask, called when the file screen
 * closes, drops whatever is still queued.
 */
public class HSFrameLocal {
    private static HSFrameLocal instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HSFrameLocal getInstance() {
        if (instance == null) {
            instance = new HSFrameLocal();
        }
        return instance;
    }

    public void removeTask() {
        handler.removeCallbacksAndMessages(null);
    }
}
