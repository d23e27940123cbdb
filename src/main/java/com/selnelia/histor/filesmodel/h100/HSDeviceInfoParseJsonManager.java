package com.selnelia.histor.filesmodel.h100;

import com.google.gson.Gson;
import com.selnelia.histor.bean.h100.HSDeviceInfo;
import com.socks.library.KLog;

/**
 * Parses one chunk of the streamed config?action=get_hw_resource_info answer: the chunk holds a
 * reading (cpu, memory, upload, download, temperature, fanspeed, disk_manage) as a JSON object
 * after a "--myboundary" line. Returns the last complete reading of the chunk, or null.
 */
public class HSDeviceInfoParseJsonManager {
    private static final String TAG = "HSDeviceInfoParseJson";
    private static final String BOUNDARY = "--myboundary";
    private final Gson gson = new Gson();

    public HSDeviceInfo appendString(String str) {
        HSDeviceInfo info = null;
        for (String part : str.split(BOUNDARY)) {
            int start = part.indexOf('{');
            int end = part.lastIndexOf('}');
            if (start < 0 || end <= start) {
                continue;
            }
            try {
                HSDeviceInfo parsed = gson.fromJson(part.substring(start, end + 1), HSDeviceInfo.class);
                if (parsed != null) {
                    info = parsed;
                }
            } catch (Exception e) {
                KLog.e(TAG, "appendString: " + e);
            }
        }
        return info;
    }
}
