package com.selnelia.histor.filesmodel.h100i.local.category;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread queue for loads of the stored files of frames (HSLocalDataSource). Nothing queues such a load
 * yet: HSH100IBaseBrowser.h100iLoadLocal asks the device. removeTask, called when the file screen
 * closes, drops whatever is still queued.
 */
public class HSCategoryLocal {
    private static HSCategoryLocal instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HSCategoryLocal getInstance() {
        if (instance == null) {
            instance = new HSCategoryLocal();
        }
        return instance;
    }

    public void removeTask() {
        handler.removeCallbacksAndMessages(null);
    }
}
