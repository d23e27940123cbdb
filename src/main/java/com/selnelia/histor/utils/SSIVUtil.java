/*
 * Glide targets that feed loaded pictures into a SubsamplingScaleImageView, plus a scroll test for
 * that view. Still images go through show, which turns the drawable into an ARGB_8888 bitmap copy
 * so the view holds its own bitmap. GIFs are played by GifTarget, which steps the GIF decoder from
 * a repeating ValueAnimator and hands each new frame to the view as a fresh copy. The public
 * static fields are shared by every caller, so there is one GIF animator and one set of thumbnail
 * sizes at a time.
 */
package com.selnelia.histor.utils;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selnelia.histor.subscaleview.ImageSource;
import com.selnelia.histor.subscaleview.SubsamplingScaleImageView;
import com.socks.library.KLog;

/**
 * Glide targets that show their picture in a SubsamplingScaleImageView, and the size of the
 * thumbnail an image viewer opens from (set by the album grid for the opening transition).
 */
public class SSIVUtil {
    private static final String TAG = "SSIVUtil";
    public static boolean valid;
    public static int drawableHeight;
    public static int drawableWidth;
    public static int viewHeight;
    public static int viewWidth;

    /** Like View.canScrollVertically: whether the zoomed picture can still move up (direction < 0) or down. */
    public static boolean canScrollVertically(SubsamplingScaleImageView view, int direction) {
        // center.y is compared with 0 and with getSHeight, so it is measured in source-image
        // pixels; with no center or no image height, nothing can scroll.
        PointF center = view.getCenter();
        if (center == null || view.getSHeight() <= 0) {
            return false;
        }
        // Half the view height in source pixels: a 1000 px tall view at scale 2 covers 500 source
        // pixels, so halfHeight is 250.
        float halfHeight = view.getHeight() / 2f / view.getScale();
        if (direction < 0) {
            // Up is possible while the top visible edge is still below the image top, e.g.
            // center.y 300 minus 250 is 50, which is more than 0.
            return center.y - halfHeight > 0;
        }
        // Down is possible while the bottom visible edge is short of the image height; a direction
        // of 0 also takes this branch.
        return center.y + halfHeight < view.getSHeight();
    }

    /**
     * Bitmap-backed drawables are copied into immutable ARGB_8888 bitmaps. Any other drawable is
     * drawn onto a new canvas at its intrinsic size, and null is returned when it has no size; a
     * colour drawable, for example, reports -1.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because with the default empty bounds nothing would be
        // painted.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Null drawables and drawables that give no bitmap are skipped, so the view keeps what it
     * showed before.
     */
    private static void show(SubsamplingScaleImageView view, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap != null) {
            view.setImage(ImageSource.bitmap(bitmap));
        }
    }

    /**
     * With the one-argument constructor nothing is shown when loading starts, and a failure logs
     * an empty url.
     */
    public static class ImageTarget extends SimpleTarget<GlideDrawable> {
        private final SubsamplingScaleImageView view;
        private final Drawable placeholder;
        private final String url;

        public ImageTarget(SubsamplingScaleImageView view) {
            this(view, null, null);
        }

        /** placeholder shows while url loads and stays when it fails. */
        public ImageTarget(SubsamplingScaleImageView view, Drawable placeholder, String url) {
            this.view = view;
            this.placeholder = placeholder;
            this.url = url;
        }

        @Override
        public void onLoadStarted(Drawable drawable) {
            show(view, placeholder);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            KLog.e(TAG, "load failed " + (url == null ? "" : url) + ": " + e);
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            show(view, resource);
        }
    }

    /** Shows a GIF frame by frame; the running animation is the static animator. */
    public static class GifTarget extends SimpleTarget<GifDrawable> {
        public static ValueAnimator animator;
        private final SubsamplingScaleImageView view;

        public GifTarget(SubsamplingScaleImageView view) {
            this.view = view;
        }

        @Override
        public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
            // The animator is static, so this stops the GIF of any earlier GifTarget; otherwise
            // that one would keep writing frames into its own view.
            if (animator != null) {
                animator.cancel();
            }
            // The first frame shows at once, and it is all that shows for a GIF with one frame.
            view.setImage(ImageSource.bitmap(resource.getFirstFrame().copy(Bitmap.Config.ARGB_8888, false)));
            final GifDecoder decoder = resource.getDecoder();
            final int count = resource.getFrameCount();
            if (count <= 1) {
                return;
            }
            // The loop time is the sum of frame delays, each raised to at least 20 ms, e.g. delays
            // 0, 100 and 50 give 20 + 100 + 50 = 170 ms.
            long duration = 0;
            for (int i = 0; i < count; i++) {
                duration += Math.max(decoder.getDelay(i), 20);
            }
            // Resetting puts the decoder back at the start, so the listener's advance calls begin
            // again from the first frame.
            decoder.resetFrameIndex();
            // With a linear interpolator every frame gets the same share of the loop rather than
            // its own delay: 170 ms over 3 frames is about 57 ms each; the final value count is
            // clamped to the last frame in the listener.
            animator = ValueAnimator.ofInt(0, count);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // shown holds the last index drawn, so repeated updates within one slot do
                // nothing; the decoder advances one step per index change, so the frame shown
                // follows decoder order, not the index value.
                private int shown = -1;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int index = Math.min((Integer) animation.getAnimatedValue(), count - 1);
                    if (index == shown) {
                        return;
                    }
                    shown = index;
                    decoder.advance();
                    Bitmap frame = decoder.getNextFrame();
                    if (frame != null) {
                        // The frame is copied so the view holds its own bitmap apart from the
                        // decoder's.
                        view.setImage(ImageSource.bitmap(frame.copy(Bitmap.Config.ARGB_8888, false)));
                    }
                }
            });
            animator.start();
        }
    }
}
