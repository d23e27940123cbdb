/*
 * Helpers for pictures from the camera or gallery. One writes a bitmap as a full-quality JPEG into
 * a chosen folder. The other reads the EXIF orientation tag of the source file and returns a
 * rotated copy so the picture shows upright. Failures are logged, not thrown: saving then writes
 * nothing, and an unreadable EXIF header leaves the bitmap unrotated.
 */
package com.selnelia.histor.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtils {
    private static final String TAG = "PictureUtils";

    /** Writes the bitmap as a JPEG named name into the folder dir (created when missing). */
    public static void saveImageToSD(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        // A file with the same name is overwritten; if the folder could not be made, the open
        // fails and goes to the catch.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            KLog.e(TAG, "save " + name + ": " + e);
        }
    }

    /** The bitmap turned upright by the EXIF orientation of the picture file at path. */
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return null;
        }
        // Orientations other than the three plain rotations, such as the mirrored ones, leave
        // degree at 0, so the bitmap comes back unchanged.
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            KLog.e(TAG, "exif " + path + ": " + e);
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The result is a new bitmap whose width and height swap for 90 or 270, e.g. 4000x3000
        // becomes 3000x4000; filter true smooths the resampling, and the input bitmap is not
        // changed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
