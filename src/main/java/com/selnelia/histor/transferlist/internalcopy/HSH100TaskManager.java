package com.selnelia.histor.transferlist.internalcopy;

import android.os.Handler;
import android.os.Looper;

import com.selnelia.histor.bean.HSTaskListItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the device's task list as last read for the current device and the timer that re-reads it;
 * the list is dropped when the device changes and the timer stops with the screen.
 */
public class HSH100TaskManager {
    private static final HSH100TaskManager INSTANCE = new HSH100TaskManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<HSTaskListItemBean> deviceTasks = new ArrayList<>();

    public static HSH100TaskManager getInstance() {
        return INSTANCE;
    }

    /** Stops re-reading the task list from the device. */
    public void stopUpdateDataFromDevice() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Stops re-reading and forgets the list (device switch). */
    public void cancelUpdate() {
        stopUpdateDataFromDevice();
        deleteDeviceData();
    }

    /** Forgets the task list read from the device. */
    public synchronized void deleteDeviceData() {
        deviceTasks.clear();
    }
}
