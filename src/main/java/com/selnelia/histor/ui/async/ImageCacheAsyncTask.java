/*
 * Loads the image at path into a SubsamplingScaleImageView while imgLoading shows a rotating
 * indicator. doInBackground fetches the original-size file through Glide's disk cache.
 * onPostExecute decodes it, passes the bitmap through PictureUtils.reviewPicRotate, hands it to
 * the view and stops the indicator. If the download or the decode fails, loadImage asks Glide to
 * load the URL straight into the view. On error it retries once with newUrlPrefix replaced by
 * oldUrlPrefix.
 */
package com.selnelia.histor.ui.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.subscaleview.ImageSource;
import com.selnelia.histor.subscaleview.SubsamplingScaleImageView;
import com.selnelia.histor.utils.PictureUtils;
import com.selnelia.histor.utils.SSIVUtil;

import java.io.File;

public class ImageCacheAsyncTask extends AsyncTask<String, Void, File> {
    private Context mContext;
    private SubsamplingScaleImageView imageView;
    private String path;
    private ImageView imgLoading;
    private Animation animation;
    private Bitmap bitmap;
    private String oldUrlPrefix;
    private String newUrlPrefix;

    public ImageCacheAsyncTask(Context context, SubsamplingScaleImageView imageView, ImageView imgLoading,
                               String path, String oldUrlPrefix, String newUrlPrefix) {
        // The context argument is ignored; HSApplication.mContext is used for Glide and for
        // loading the animation, so requests follow the application's lifecycle rather than an
        // activity's.
        this.mContext = HSApplication.mContext;
        this.imageView = imageView;
        this.imgLoading = imgLoading;
        this.path = path;
        // Each success path cancels this animation and also clears imgLoading's animation.
        this.animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
        this.oldUrlPrefix = oldUrlPrefix;
        this.newUrlPrefix = newUrlPrefix;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected File doInBackground(String... strings) {
        try {
            FutureTarget<File> future = Glide.with(mContext)
                    .load(path)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(File cacheFile) {
        super.onPostExecute(cacheFile);
        if (cacheFile != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            try {
                // Decoding runs on the main thread inside onPostExecute; an OutOfMemoryError is
                // caught, and like a null decode result it sends the task to loadImage.
                bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                bitmap = null;
            }
            if (bitmap != null) {
                // The indicator is hidden only once a bitmap exists; the view shows the bitmap
                // returned by reviewPicRotate for this file's path.
                imgLoading.setVisibility(View.GONE);
                imgLoading.clearAnimation();
                animation.cancel();
                imageView.setImage(ImageSource.bitmap(PictureUtils.reviewPicRotate(bitmap, cacheFile.getPath())));
            } else {
                loadImage();
            }
        } else {
            loadImage();
        }
    }

    private void loadImage() {
        Glide.with(mContext)
                .load(path)
                .dontAnimate()
                .placeholder(R.color.transparent)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Swaps the new prefix for the old one, so a URL beginning with
                        // newUrlPrefix is retried under oldUrlPrefix; if the prefix does not
                        // occur, the same URL is requested again.
                        String imgUrl = model.replace(newUrlPrefix, oldUrlPrefix);
                        Glide.with(mContext)
                                .load(imgUrl)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        // If the retry also fails, the loading indicator keeps
                                        // running and Glide's normal failure handling applies to
                                        // the target.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        imgLoading.setVisibility(View.GONE);
                                        imgLoading.clearAnimation();
                                        animation.cancel();
                                        return false;
                                    }
                                })
                                .into(new SSIVUtil.ImageTarget(imageView));
                        // Returning true stops Glide's own failure handling for the first request
                        // while the retry is in flight.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        imgLoading.setVisibility(View.GONE);
                        imgLoading.clearAnimation();
                        animation.cancel();
                        // Returning false lets Glide still deliver the resource into
                        // SSIVUtil.ImageTarget after the indicator is hidden.
                        return false;
                    }
                })
                .priority(Priority.HIGH)
                .into(new SSIVUtil.ImageTarget(imageView));
    }
}
