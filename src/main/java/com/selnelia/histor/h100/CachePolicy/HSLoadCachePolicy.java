package com.selnelia.histor.h100.CachePolicy;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;

/**
 * Loads device thumbnails through Glide with a cache key made of the file's path and modify time
 * instead of the URL: the URL carries the access token, which changes with every login, and the
 * gateway, which changes with the connection, so keying by URL would refetch every thumbnail.
 */
public class HSLoadCachePolicy {

    public static void loadSmallCache(Context context, HSFileItem fileItem, String url, ImageView imageView, String token) {
        load(context, new KeyedUrl(url, "thumb:" + key(fileItem)), imageView);
    }

    public static void loadVideoThumbnail(Context context, HSFileItem fileItem, String url, ImageView imageView) {
        load(context, new KeyedUrl(url, "movie:" + key(fileItem)), imageView);
    }

    private static void load(Context context, GlideUrl url, ImageView imageView) {
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.l_pic)
                .into(imageView);
    }

    private static String key(HSFileItem fileItem) {
        return fileItem.getFilePath() + "@" + fileItem.getModifyDate();
    }

    private static class KeyedUrl extends GlideUrl {
        private final String cacheKey;

        KeyedUrl(String url, String cacheKey) {
            super(url);
            this.cacheKey = cacheKey;
        }

        @Override
        public String getCacheKey() {
            return cacheKey;
        }
    }
}
