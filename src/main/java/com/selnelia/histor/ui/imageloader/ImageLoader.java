package com.selnelia.histor.ui.imageloader;

import android.content.Context;

/**
 * Shared image loader of the picture pager (one per process).
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Context mContext;

    private ImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }
}
