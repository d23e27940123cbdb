/*
 * Two static helpers for pictures: one writes a bitmap to a timestamped PNG in a share subfolder
 * of the cache folder, the other turns a gallery uri into a file path, either straight from a
 * file: uri or by asking the content resolver for the media DATA column. Both return null instead
 * of throwing when input is missing or the work fails, and they log the cause.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnelia.histor.constants.FileConstants;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /** The bitmap saved as a PNG in the app cache folder, for sharing; null when it cannot be written. */
    public static File bitMap2File(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(FileConstants.CACHE_PATH, "share");
        // The mkdirs result is not checked; if the folder can't be made, opening the stream throws
        // and lands in the catch below.
        dir.mkdirs();
        // The current time in milliseconds makes the name, so repeated saves don't overwrite each
        // other unless two happen in the same millisecond.
        File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            KLog.e(TAG, "save bitmap: " + e);
            return null;
        }
    }

    /** The file path of a picture picked from the gallery (file: or content: uri). */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, mainly content:, is looked up through the DATA column, and
        // try-with-resources closes the cursor.
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            KLog.e(TAG, "path of " + uri + ": " + e);
        }
        return null;
    }
}
