package com.selnelia.histor.utils;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

/** Identity of the phone's removable SD card. */
public class SDCardUtils {

    /** UUID of the first removable volume, or "" when there is none. */
    public static String getSdUuid(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm != null) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (volume.isRemovable() && volume.getUuid() != null) {
                    return volume.getUuid();
                }
            }
        }
        return "";
    }
}
