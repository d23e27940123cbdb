/*
 * Loads video frames narrowed by length and date bounds, reporting through its own message codes.
 * The base frame parameters are set first, then the non-null bounds are added.
 */
package com.selnelia.histor.filesmodel.h100i;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

/**
 * Frames of the videos that pass the video filter (st/et: length bounds, sd/ed: date bounds);
 * results come as 2039, 1959 and 2295.
 */
public class H100GetFilteredVideoFrame extends HSH100IGetFrame {

    public H100GetFilteredVideoFrame(Context context, Handler handler, boolean isRefresh) {
        super(context, handler, isRefresh);
        okWhat = 2039;
        failWhat = 1959;
        refreshWhat = 2295;
    }

    public void setParam(String st, String et, String sd, String ed, int mode, String folder, long dirTime) {
        // The base setParam runs first; the filter keys are then added to params.
        setParam(HSDeviceInfo.CURRENT_SN, mode, folder, dirTime);
        putFilter(params, st, et, sd, ed);
    }

    static void putFilter(java.util.Map<String, String> params, String st, String et, String sd, String ed) {
        String[] keys = {"st", "et", "sd", "ed"};
        String[] values = {st, et, sd, ed};
        for (int i = 0; i < keys.length; i++) {
            // Null bounds are left out. For example, st "10" with et, sd and ed null adds only st.
            if (values[i] != null) {
                params.put(keys[i], values[i]);
            }
        }
    }
}
