/*
 * Tracks USB storage being mounted and ejected. On mount it builds an id from the attached USB
 * devices and stores it in HSApplication.uuid_key. It also saves the mount path and sets
 * HSApplication.isInsertUDisk, then tells the subclass through changeNetStatus(true). On eject it
 * calls changeNetStatus(false) before clearing the flag and the stored preferences, and shows a
 * toast.
 */
package com.selnelia.histor.ui.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Abstract so that each screen that registers it can decide what changeNetStatus does.
 */
public abstract class HSSDCardChangeReceiver extends BroadcastReceiver {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            UsbManager manager = (UsbManager) HSApplication.mContext.getApplicationContext().getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            // With several USB devices attached, the id of the last one in map order wins.
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                // getDeviceId and getProductId are ints added together before the serial is
                // appended; for example 1002 and 5 with serial "A1" give "1007A1".
                String uuid = device.getDeviceId()+device.getProductId()+device.getSerialNumber();
                if(!ToolUtils.isEmpty(uuid)){
                    HSApplication.uuid_key = uuid;
                }
                Log.e("onReceive", "onReceive: uuid:"+HSApplication.uuid_key);
            }
            // The path comes from the mount point in the intent data, and getInstance().setUpath
            // stores it.
            String path = intent.getData().getPath();
            boolean is_read_only = intent.getBooleanExtra("read-only", true);
            HikistorSharedPreference.getInstance().setUpath(path);
            Log.e("U盘的路径：", "onReceive: " + path);
            HSApplication.isInsertUDisk = true;
            changeNetStatus(true);
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            // The subclass is notified first, so it still sees isInsertUDisk as true when handling
            // removal.
            changeNetStatus(false);
            HSApplication.isInsertUDisk = false;
            HikistorSharedPreference.getInstance().clearData();
            Toast.makeText(context,"U盘移除", Toast.LENGTH_SHORT).show();
        }
    }

    public abstract void changeNetStatus(boolean status);
}
