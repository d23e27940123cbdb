package com.selnelia.histor.utils;

import android.content.Context;

import com.selnelia.histor.constants.PathConstants;

/**
 * Where a video being played comes from, judged by its path or URL.
 */
public class VideoURLUtil {

    /** A file streamed from the storage device's REST API. */
    public static boolean isHInnerVideo(String path) {
        return path != null && path.contains("/rest/1.") && path.contains("path=");
    }

    public static boolean isLocalVideo(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://") || path.startsWith("content://"));
    }

    /** A video in the camera cloud (played through the camera SDK's URLs). */
    public static boolean isCloudVideo(String path) {
        return path != null && (path.startsWith("ezopen://") || path.startsWith("rtmp://"));
    }

    /** A camera recording in the device's surveillance folder. */
    public static boolean isSurveillanceVideo(Context context, String path) {
        return path != null && path.contains(PathConstants.SURVEILLANCE);
    }
}
