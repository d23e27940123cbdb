/*
 * Caches one Http object per version triple in a static SparseArray. getInstance is synchronized,
 * so concurrent callers asking for the same triple get the same object.
 */
package com.selnelia.histor.network;

import android.util.SparseArray;

public class HttpPool {
    private static SparseArray<Http> pool = new SparseArray<Http>();

    public static synchronized Http getInstance(int major, int minor, int patch) {
        if (major > 1000) major /= 1000;
        if (minor > 1000) minor /= 1000;
        if (patch > 1000) patch /= 1000;
        // Parts above 1000 are first divided by 1000; e.g. 15, 15, 15 gives key 151515.
        final int code = major * 10000 + minor * 100 + patch;
        Http http = pool.get(code);
        if (http == null) {
            http = new Http(major, minor, patch);
            pool.put(code, http);
        }
        return http;
    }

    public static Http getInstance() {
        return getInstance(15, 15, 15);
    }
}
