/*
 * Shows an image in a SubsamplingScaleImageView in two stages. doInBackground downloads the small
 * thumbnail URL through Glide's disk cache. onPostExecute turns that file, or a transparent colour
 * when there is none, into a placeholder drawable, and loadImage then requests the large image
 * with that placeholder. The large request writes download progress onto the given button. If it
 * fails, the URL is rewritten to an older file endpoint with a plain download action and fetched
 * once more. Successful loads are recorded in HSCachePolicyDao, keyed by the text that follows
 * "path=" in the URL.
 */
package com.selnelia.histor.ui.async;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.CachePolicy.HSCachePolicyDao;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.subscaleview.SubsamplingScaleImageView;
import com.selnelia.histor.ui.view.GlideProgress.ProgressHandler;
import com.selnelia.histor.ui.view.GlideProgress.ProgressModelLoader;
import com.selnelia.histor.utils.SSIVUtil;

import java.io.File;

public class H100ImageAsyncTask extends AsyncTask<String, Void, File> {
    private Context mContext;
    private SubsamplingScaleImageView imageView;
    private String smallThumPath;
    private String bigThumPath;
    private Button button;
    /**
     * Holds the decoded small thumbnail that becomes the placeholder; any earlier bitmap in this
     * field is recycled before a new one is decoded.
     */
    private Bitmap bitmap;
    /**
     * When true, a successful small-thumbnail download is recorded in the cache-policy table under
     * a key ending in "&quality=3".
     */
    private boolean isFirstLoad = false;

    public H100ImageAsyncTask(Context context, SubsamplingScaleImageView imageView, String smallThumPath,
                              String bigThumPath, Button button, boolean isFirstLoad) {
        this.mContext = context;
        this.imageView = imageView;
        this.smallThumPath = smallThumPath;
        this.bigThumPath = bigThumPath;
        this.button = button;
        this.isFirstLoad = isFirstLoad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected File doInBackground(String... strings) {
        File cacheFile = null;
        try {
            // future.get() blocks this worker thread until Glide has the file in its disk cache;
            // downloadOnly(500, 500) returns the cached file itself, not a decoded bitmap.
            FutureTarget<File> future = Glide.with(HSApplication.getInstance())
                    .load(smallThumPath)
                    .downloadOnly(500, 500);
            cacheFile = future.get();
            if (cacheFile != null) {
                if (isFirstLoad) {
                    // Takes everything after the first "path=", so "...?path=/a/b.jpg&x=1" gives
                    // "/a/b.jpg&x=1", and "&quality=3" is appended to form the key; without
                    // "path=" indexOf gives -1 and the text starts at index 4.
                    String path = smallThumPath.substring(smallThumPath.indexOf("path=") + 5);
                    path += "&quality=3";
                    HSCachePolicyDao.getInstance().insert(path, smallThumPath, "0");
                }
                return cacheFile;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        Drawable drawable = null;
        if (file != null) {
            KLog.i("thumImage", "获取小缩略图成功: " + smallThumPath);

            // 回收并且置为null
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
            try {
                // An OutOfMemoryError during decoding is caught and leaves bitmap null; the
                // BitmapDrawable built next is passed on as the placeholder either way.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;
            }
            drawable = new BitmapDrawable(bitmap);
            loadImage(drawable);
        } else {
            KLog.i("thumImage", "获取不到小缩略图");
            if (mContext != null) {
                try {
                    // With no downloaded thumbnail the placeholder is the transparent colour
                    // resource; if mContext is null, drawable stays null and loadImage still runs.
                    drawable = mContext.getResources().getDrawable(R.color.transparent);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
            loadImage(drawable);
        }
    }

    private void loadImage(final Drawable drawable) {
        try {
            // The cast needs mContext to be an Activity; a ClassCastException falls to the generic
            // catch at the end, and nothing is loaded.
            final Activity activity = (Activity) mContext;
            if (bigThumPath == null) {
                // With no large URL given, it is derived from the small one by changing
                // "&quality=3" to "&quality=1".
                bigThumPath = smallThumPath.replace("&quality=3", "&quality=1");
            }


            // Resets the progress text before the request starts; ProgressModelLoader with
            // ProgressHandler updates this button as bytes arrive.
            button.setText("0%");
            Glide.with(mContext)
                    .using(new ProgressModelLoader(new ProgressHandler(activity, button)))
                    .load(bigThumPath)
                    .dontAnimate()
                    .placeholder(drawable)
                    .error(R.mipmap.pic_fail_def)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Fallback: on the saved HTTP gateway, switches the failed model from
                            // the 1.1 file endpoint to the 1.0 one and turns a quality-1 thumbnail
                            // action into a full download. It then loads that URL into the same
                            // view with the same placeholder.
                            String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                            String url = gateway + "/rest/1.1/file";
                            String newUrl = gateway + "/rest/1.0/file";
                            String imgUrl = model.replace(url, newUrl);
                            imgUrl = imgUrl.replace("&action=get_thumbnail&quality=1", "&action=download");
                            Glide.with(mContext)
                                    .load(imgUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(drawable)
                                    .error(R.mipmap.pic_fail_def)
                                    .listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            try {
                                                ((ViewGroup) imageView.getParent()).getChildAt(2).setVisibility(View.VISIBLE);
                                                button.setEnabled(true);
                                                button.setText(R.string.show_pic);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                            // Returning false lets Glide go on and apply the
                                            // pic_fail_def error drawable to the target.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            if (resource.getIntrinsicWidth() == 0 || resource.getIntrinsicHeight() == 0) {
                                                // A zero intrinsic width or height tags the view
                                                // with "NO_ANIM" under R.id.is_anim.
                                                imageView.setTag(R.id.is_anim, "NO_ANIM");
                                            }
                                            button.setVisibility(View.GONE);
                                            // The fallback URL is stored under the bare text after
                                            // "path=", with no quality suffix, unlike the other
                                            // two inserts in this class.
                                            String path = model.substring(model.indexOf("path=") + 5);
                                            HSCachePolicyDao.getInstance().insert(path, model, "0");
                                            return false;
                                        }
                                    })
                                    .into(new SSIVUtil.ImageTarget(imageView, drawable, imgUrl));
                            // Returning true marks the first failure as handled, so Glide does not
                            // show its error drawable while the fallback is loading.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (resource.getIntrinsicWidth() == 0 || resource.getIntrinsicHeight() == 0) {
                                imageView.setTag(R.id.is_anim, "NO_ANIM");
                            }
                            // The large image arrived: the button stays visible and becomes
                            // enabled with the show-picture label, whereas the fallback path hides
                            // it.
                            button.setEnabled(true);
                            button.setText(R.string.show_pic);
                            String path = model.substring(model.indexOf("path=") + 5);
                            // The key gets "&quality=1", matching the large-thumbnail quality, so
                            // it differs from the "&quality=3" key written for the small one.
                            path += "&quality=1";
                            HSCachePolicyDao.getInstance().insert(path, model, "0");
                            return false;
                        }
                    })
                    .into(new SSIVUtil.ImageTarget(imageView, drawable, bigThumPath));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
