/*
 * Shows a user's picture from a URL, either cut to a circle or as loaded, through Glide with disk
 * caching, and falls back to a given resource when there is no URL or loading fails. Both methods
 * build the same cache signature from key, user name and path.
 */
package com.selnelia.histor.h100;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;

/**
 * Shows a user's head picture (a URL from the account server), or the given default picture
 * when the user has none. The key and user name tell one user's cached picture from another's.
 */
public class UserInfoManager {
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public void showCircleUserIcon(Context context, String path, String key, String userName, int defaultRes,
                                   final ImageView imageView) {
        // A null or empty path sets the default at once and starts no Glide request.
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        // The signature joins key, user name and path, so the same URL under another key or user
        // is cached apart, and a change to any part loads afresh instead of reusing an old
        // picture.
        Glide.with(context).load(path).asBitmap()
                .signature(new StringSignature(key + ":" + userName + ":" + path))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultRes).error(defaultRes)
                .into(new BitmapImageViewTarget(imageView) {
                    // Replaces the plain bitmap with a circular drawable of the same bitmap;
                    // placeholder and error images are set without this clipping.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                        circle.setCircular(true);
                        imageView.setImageDrawable(circle);
                    }
                });
    }

    public void showRectUserIcon(Context context, String path, String key, String userName, int defaultRes,
                                 ImageView imageView) {
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        // Same cache rules as the circular version, but Glide puts the image into the view
        // unchanged.
        Glide.with(context).load(path)
                .signature(new StringSignature(key + ":" + userName + ":" + path))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultRes).error(defaultRes)
                .into(imageView);
    }
}
