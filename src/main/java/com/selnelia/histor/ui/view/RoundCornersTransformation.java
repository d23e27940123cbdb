/*
 * A Glide bitmap transformation that redraws the picture as a rounded rectangle. The corners
 * outside the rectangle stay transparent. getId supplies Glide with a cache key, so the radius and
 * corner type must appear in it to keep differently rounded results apart.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** A Glide transformation that rounds the picture's corners by the given radius (px). */
public class RoundCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        ALL
    }

    private final int radius;
    private final CornerType cornerType;

    public RoundCornersTransformation(Context context, int radius, CornerType cornerType) {
        super(Glide.get(context).getBitmapPool());
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // The result keeps the source's own width and height. A bitmap of that size is taken from
        // Glide's pool when one is free.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            // The pool returns null when it has no matching bitmap, so a new one is allocated.
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP tiling suffices because the shader draws exactly over the bitmap's own bounds.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is used for both axes; with a radius of 8, each corner becomes an 8 px
        // quarter circle.
        new Canvas(result).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Bitmaps rounded with different radii get different cache entries because the radius is
        // part of this key.
        return "RoundCornersTransformation(radius=" + radius + ", cornerType=" + cornerType + ")";
    }
}
