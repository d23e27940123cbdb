/*
 * Decodes a picture in two passes, first reading only its bounds and then decoding at a
 * power-of-two sample size. It scales the result down exactly to maxSide and, for a quality below
 * 100, round-trips it through JPEG so the returned bitmap carries that compression. It returns
 * null when the file can't be decoded.
 */
package com.selnelia.histor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails of local pictures: the picture scaled so that its longer side is at most maxSide,
 * then JPEG-compressed at the given quality (0-100).
 */
public class CompressUtil {

    public static Bitmap process(String path, int maxSide, float quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // No dimensions means the file is missing or isn't a decodable image.
        if (longer <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the size divided by twice the sample still reaches maxSide.
        // With 4000 px and maxSide 800: 2000 gives 2, 1000 gives 4, and 500 stops, so the decode
        // is 1000 px.
        while (longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The power-of-two decode can still exceed maxSide, so it is scaled exactly; 1000 px to
        // 800 gives a scale of 0.8.
        if (longer > maxSide) {
            float scale = (float) maxSide / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same object, which must not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        // A quality of 100 or more skips the JPEG pass and returns the scaled bitmap.
        if (quality >= 100) {
            return bitmap;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The quality is truncated to an int, so 85.9 becomes 85.
        bitmap.compress(Bitmap.CompressFormat.JPEG, (int) quality, out);
        bitmap.recycle();
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
