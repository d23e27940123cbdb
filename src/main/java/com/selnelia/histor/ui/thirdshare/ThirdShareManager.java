/*
 * A single eagerly created instance holds the queued items, a haveTask flag and the target device
 * id, which the preview screen reads and clears. getDiskState returns nothing. The answer arrives
 * later as one of two EventBus strings. The disk counts as present only when at least one entry
 * reports "mounted". A null result, a null or empty list, or a failed request all give the
 * not-exist message.
 */
package com.selnelia.histor.ui.thirdshare;

import android.app.Activity;

import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the files another app shared to this one until the device is connected, then checks
 * that the device has a usable disk and tells the main screen ("VALUE_DISK_EXIST" /
 * "VALUE_DISK_NOT_EXIST" on EventBus), which opens the upload preview.
 */
public class ThirdShareManager {
    /**
     * Created when the class loads; getInstance always returns this object.
     */
    private static final ThirdShareManager INSTANCE = new ThirdShareManager();

    /**
     * getFileItems hands out this list itself, so callers see later adds and clears.
     */
    private final List<HSFileItemForOperation> fileItems = new ArrayList<>();
    /**
     * Set by callers. The preview screen clears it on upload or cancel.
     */
    private boolean haveTask;
    private int device;

    public static ThirdShareManager getInstance() {
        return INSTANCE;
    }

    public void addFileItem(HSFileItemForOperation item) {
        fileItems.add(item);
    }

    public List<HSFileItemForOperation> getFileItems() {
        return fileItems;
    }

    public void clearFileItem() {
        fileItems.clear();
    }

    public boolean isHaveTask() {
        return haveTask;
    }

    public void setHaveTask(boolean haveTask) {
        this.haveTask = haveTask;
    }

    /** The device (R.string.h100 / R.string.w100) the files go to. */
    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public void getDiskState(Activity activity) {
        // The result is delivered through the callback, so the method returns before the disk
        // state is known.
        RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList result) {
                boolean exist = false;
                // A null result or a missing list is treated as having no disk.
                if (result != null && result.getDisk_list() != null) {
                    for (HSH100DiskList.DiskListBean disk : result.getDisk_list()) {
                        // Only the exact status "mounted" counts. Putting the constant first means
                        // a null status compares as false instead of throwing.
                        if ("mounted".equals(disk.getStatus())) {
                            exist = true;
                            break;
                        }
                    }
                }
                EventBus.getDefault().post(exist ? "VALUE_DISK_EXIST" : "VALUE_DISK_NOT_EXIST");
            }

            @Override
            public void onFail(int statusCode, String responseString) {
                KLog.e("ThirdShareManager", "get_space failed: " + statusCode + " " + responseString);
                // A failed request posts the same message as having no disk, so subscribers cannot
                // tell the two apart.
                EventBus.getDefault().post("VALUE_DISK_NOT_EXIST");
            }
        });
    }
}
