/*
 * getThumbnail turns a local video into a JPEG in the cache, and uploadVideoThumbnail sends that
 * file with its action parameters to the saved HTTP gateway, then deletes it. execute offers one
 * shared worker thread, so jobs handed to it run in order and never overlap. Whether the device
 * takes thumbnails at all is read through isDeviceHasVideoThumbnailInterface.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of uploaded videos: a frame of the local video saved as a JPEG in the cache and sent
 * to the device with the 1.1 file upload_thumbnail action, one video at a time.
 */
public class VideoThumbnailUtil {
    private static final String TAG = "VideoThumbnailUtil";
    /** Firmware from which the device takes thumbnails for videos. */
    private static final String VIDEO_THUMBNAIL_VERSION = "V1.10.0";
    /**
     * One worker thread, so runnables passed to execute run one at a time in the order given.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static boolean isDeviceHasVideoThumbnailInterface() {
        return HSH100Util.isSupportVersion(HSApplication.mContext, VIDEO_THUMBNAIL_VERSION);
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** The saved frame, or null when the video gives none. */
    public static File getThumbnail(Context context, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime() with no time lets the retriever pick a representative frame; null
            // means no frame could be decoded.
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            File dir = new File(context.getCacheDir(), "VideoThumbnails");
            // The JPEG is named after the video's file name plus .jpg, so the video's folder does
            // not enter the name.
            String name = new File(videoPath).getName() + ".jpg";
            PictureUtils.saveImageToSD(frame, dir.getPath(), name);
            // The bitmap is recycled once written, and success is judged by the file existing
            // afterwards, not by the save call.
            frame.recycle();
            File file = new File(dir, name);
            return file.exists() ? file : null;
        } catch (RuntimeException e) {
            KLog.e(TAG, "frame of " + videoPath + ": " + e);
            return null;
        } finally {
            try {
                // Released in finally so the retriever is freed on every path; errors from release
                // itself are dropped.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * thumbnail must not be null, since both callbacks read its name; quality is always sent as 1.
     */
    public static void uploadVideoThumbnail(Context context, final File thumbnail, String devicePath) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "upload_thumbnail");
        params.put("access_token", ToolUtils.getH100Token());
        params.put("quality", "1");
        params.put("path", devicePath);
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        HSOkHttp.getInstance().upload(context, gateway + "/rest/1.1/file", params, thumbnail, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d(TAG, "thumbnail sent " + thumbnail.getName() + ": " + response);
                // The JPEG is deleted on success and failure alike, so each thumbnail gets exactly
                // one upload attempt.
                thumbnail.delete();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "thumbnail " + thumbnail.getName() + ": " + error_msg);
                thumbnail.delete();
            }
        });
    }
}
