package com.selnelia.histor.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

/** Where a SubsamplingScaleImageView takes its picture from: a file path or URI, a bitmap or a resource. */
public final class ImageSource {

    final String uri;
    final Bitmap bitmap;
    final int resource;
    boolean tiling = true;

    private ImageSource(String uri, Bitmap bitmap, int resource) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.resource = resource;
    }

    /** A file path or a content/file URI. */
    public static ImageSource uri(String uri) {
        return new ImageSource(uri, null, 0);
    }

    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri.toString(), null, 0);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(null, bitmap, 0);
    }

    public static ImageSource resource(int resId) {
        return new ImageSource(null, null, resId);
    }

    /** Decode the picture whole (scaled to the screen) instead of in tiles. */
    public ImageSource tilingDisabled() {
        tiling = false;
        return this;
    }
}
