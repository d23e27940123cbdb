/*
 * A ViewPager of images that decides, gesture by gesture, whether to take a touch itself or leave
 * it to the page's zoomable image and slide-out details panel, and that fills each page from a
 * list of path or URL strings. onInterceptTouchEvent and onTouchEvent share the coordinates and
 * time of the last down event: a downward vertical drag on an unzoomed image with the panel closed
 * is captured and reported through OnDownListener, while a two-finger spread is left to the child
 * for pinch zoom. The inner adapter inflates each page and, keyed by the device resource id, loads
 * it through ImageDownloader with small, big and original URLs or through Glide. Panel animation
 * callbacks update mStatus and show or hide the rl_show_pic bar on the current page.
 */
package com.selnelia.histor.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.CachePolicy.HSCachePolicyDao;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.subscaleview.ImageSource;
import com.selnelia.histor.subscaleview.SubsamplingScaleImageView;
import com.selnelia.histor.subscaleview.strategy.ImageCallback;
import com.selnelia.histor.subscaleview.strategy.ImageData;
import com.selnelia.histor.subscaleview.strategy.ImageDownloader;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;
import com.selnelia.histor.ui.imageloader.DisplayImageOptions;
import com.selnelia.histor.ui.imageloader.ImageLoader;
import com.selnelia.histor.ui.view.GlideProgress.ProgressHandler;
import com.selnelia.histor.ui.viewholder.ShareImageHolder;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.SSIVUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the panel listener so that every page's SlideDetailsLayout reports to this pager,
 * which forwards each callback to mOnSlideDetailsListener before acting on it.
 */
public class CustomViewPager extends ScaleViewPager implements SlideDetailsLayout.OnSlideDetailsListener {

    public static final String TAG = "CustomViewPager";
    private boolean mChildIsBeingDragged = false;
    /**
     * checkRlDownloadPic keeps the w100 bar hidden for any page whose tag is in this list.
     */
    private List<String> downPaths = new ArrayList<String>();
    private ImageLoader mImageLoader;
    /**
     * System touch slop in pixels: interception needs a vertical move above it, and onTouchEvent
     * needs a move above twice it.
     */
    private float mTouchSlop;
    /**
     * The page that touch decisions and bar visibility act on; it is set through setItemView, or
     * by the adapter when it creates position 0.
     */
    private View itemView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN seen in onInterceptTouchEvent; both touch
     * methods measure drag distance from here.
     */
    private float lastx = 0;
    private float lasty = 0;
    /**
     * Panel state, starting as CLOSE; a downward drag is captured only while it is CLOSE.
     */
    private SlideDetailsLayout.Status mStatus = SlideDetailsLayout.Status.CLOSE;
    private SlideDetailsLayout.OnSlideDetailsListener mOnSlideDetailsListener;
    private DisplayImageOptions mOptions;
    /**
     * Device resource id copied in by the adapter constructor; checkRlDownloadPic acts only for
     * w100 and h100.
     */
    private int device;
    private Intent intent;
    /**
     * Time of the last down event; pinch spacing is compared only once more than 50 ms have passed
     * since it.
     */
    private long mStartTime;
    /**
     * Finger spacing at the first two-pointer event after a down; 0 means no spacing has been
     * recorded yet for this gesture.
     */
    private float mFingerSpace;
    /**
     * Change in finger spacing, in pixels, above which the gesture is treated as a pinch.
     */
    private static final float MIN_MOVE_DISTANCE = 15;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageLoader = ImageLoader.getInstance(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    public void setItemView(View itemView) {

        this.itemView = itemView;
    }


    public void setStatus(SlideDetailsLayout.Status mStatus) {
        this.mStatus = mStatus;
    }


    /**
     * Returns true to take a downward swipe, returns false to hand a pinch to the child, and
     * otherwise lets ViewPager decide; any exception is printed and the event is not intercepted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw coordinates are screen based, so they stay comparable even if the pager's own offset
        // changes during the gesture.
        float xMove = ev.getRawX();
        float yMove = ev.getRawY();
        try {
            switch ((ev.getActionMasked())) {
                case MotionEvent.ACTION_DOWN:
                    lastx = xMove;
                    lasty = yMove;

                    // Resetting the spacing makes each new gesture record a fresh baseline.
                    mStartTime = System.currentTimeMillis();
                    mFingerSpace = 0;

                    break;
                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_MOVE:
                // The second finger landing is handled like a move, so the baseline spacing can be
                // stored as soon as two pointers exist.
                case MotionEvent.ACTION_POINTER_DOWN:
                    SubsamplingScaleImageView touchImage = null;
                    SlideDetailsLayout slideDetailLayout = null;
                    // Views are looked up on every event because itemView changes with the current
                    // page.
                    if (itemView != null) {
                        touchImage = (SubsamplingScaleImageView) itemView.findViewById(R.id.touch_image);
                        slideDetailLayout = (SlideDetailsLayout) itemView.findViewById(R.id.slideDetailLayout);
                    }


                    if (ev.getPointerCount() >= 2) {

                        float dx = ev.getX(0) - ev.getX(1);
                        float dy = ev.getY(0) - ev.getY(1);
                        //计算手势间距
                        float spacing = (float) Math.sqrt(dx * dx + dy * dy);

                        // Example: the first two-finger event stores 200 px. A later event 80 ms
                        // after down with spacing 220 gives a change of 20 > 15, so the panel
                        // stops intercepting and the child gets the pinch. At 30 ms the event
                        // falls through to super instead.
                        if (mFingerSpace == 0) {
                            //保存手势间间距
                            mFingerSpace = spacing;
                        } else {
                            //保持两次MotionEvent时长超过50毫秒，才进行比较，否则两次MotionEvent的时间太短，两次手势间间距变化太小
                            if (System.currentTimeMillis() - mStartTime > 50
                                    && Math.abs(spacing - mFingerSpace) > MIN_MOVE_DISTANCE) {
                                //不截断事件，交给子View自行处理

                                if (slideDetailLayout != null) {
                                    slideDetailLayout.setIntercept(false);
                                }
                                return false;
                            }
                        }
                    } else {
                        // Single-finger drag measured from the down point; a positive dY means the
                        // finger moved down.
                        float dX = xMove - lastx;
                        float dY = yMove - lasty;
                        float diffY = Math.abs(dY);
                        float diffX = Math.abs(dX);

                        // The panel may intercept only while the image is at its original scale,
                        // so a zoomed image keeps its pan gestures.
                        if (itemView != null && touchImage != null) {
                            if (touchImage.isOriginalScale()) {
                                slideDetailLayout.setIntercept(true);
                            } else {
                                slideDetailLayout.setIntercept(false);
                            }
                        }
                        // Example with a slop of 16: a down at y=500 and a move to y=530 with 10
                        // px sideways gives dY=30 > 16 and 30 > 10. If the panel is closed, the
                        // image is unzoomed and SSIVUtil.canScrollVertically reports false for
                        // -30, the event is taken and later events go to onTouchEvent.
                        if (diffY > mTouchSlop && diffY > diffX && mStatus == SlideDetailsLayout.Status.CLOSE
                                && dY > 0 && (touchImage == null || touchImage.isOriginalScale())
                                && (touchImage == null || !SSIVUtil.canScrollVertically(touchImage, (int) -dY))) {

                            return true;
                        }
                        break;
                    }

            }
            // Any event not decided above goes to ViewPager's own paging logic.
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private OnDownListener onDownListener;

    public void setOnDownListener(OnDownListener onDownListener) {
        this.onDownListener = onDownListener;
    }

    /**
     * Uses the down point stored by onInterceptTouchEvent and needs twice the slop (more than 32
     * px downward for a slop of 16). The action is not checked, so every event past that point, up
     * to and including ACTION_UP, calls onDown again and is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            float xMove = event.getRawX();
            float yMove = event.getRawY();

            float dX = xMove - lastx;
            float dY = yMove - lasty;
            float diffY = Math.abs(dY);
            float diffX = Math.abs(dX);
            SubsamplingScaleImageView touchImage = null;
            if (itemView != null) {
                touchImage = (SubsamplingScaleImageView) itemView.findViewById(R.id.touch_image);
            }
            if (diffY > mTouchSlop * 2 && diffY > diffX && mStatus == SlideDetailsLayout.Status.CLOSE && dY > 0 && (touchImage == null || touchImage.isOriginalScale())) {
                if (onDownListener != null) {
                    onDownListener.onDown();
                }
                return true;
            }


            // Horizontal and small moves go to ViewPager for normal paging.
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires setOnSlideDetailsListener to have been called first. The status is recorded before
     * the bar check so that the check sees the state the panel has just reached.
     */
    @Override
    public void onAnimatorEnd(SlideDetailsLayout.Status status) {
        mOnSlideDetailsListener.onAnimatorEnd(status);
        this.mStatus = status;
        checkRlDownloadPic(mStatus);

    }

    /**
     * Shows the rl_show_pic bar on the current page, only for w100 and h100 and only once the
     * panel is CLOSE. The page tag set in instantiateItem decides the result.
     */
    public void checkRlDownloadPic(SlideDetailsLayout.Status status) {
        if ((device != R.string.w100 && device != R.string.h100) || status != SlideDetailsLayout.Status.CLOSE) {
            return;
        }

        if (itemView == null) {

            return;
        }
        // The tag is the page's path string, set when the page is inflated.
        String item = (String) itemView.getTag();
        if (item == null) {
            return;
        }
        if (device == R.string.w100) {
            if (downPaths.contains(item)) {
                return;
            }
            itemView.findViewById(R.id.rl_show_pic).setVisibility(View.VISIBLE);
        }
        if (device == R.string.h100) {

            // Example: a tag ending "&path=/a/b.jpg" gives "/a/b.jpg". If "path=" is absent,
            // indexOf returns -1, so the substring starts at index 4.
            String originalUrl = item.substring(item.indexOf("path=") + 5);

            // The bar appears only for non-GIF items when the cache table has no record for that path.
            if (HSCachePolicyDao.getInstance().queryByPath(originalUrl) == null
                    && !item.endsWith(".gif") && !item.endsWith(".GIF")) {
                itemView.findViewById(R.id.rl_show_pic).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The bar is hidden as soon as the panel starts opening; onAnimatorEnd shows it again after
     * the panel closes.
     */
    @Override
    public void onAnimatorStart(SlideDetailsLayout.Status status) {
        mOnSlideDetailsListener.onAnimatorStart(status);
        if (SlideDetailsLayout.Status.OPEN == status && itemView != null) {
            itemView.findViewById(R.id.rl_show_pic).setVisibility(View.GONE);
        }
    }

    /**
     * Requires the pager's adapter to be this class's ViewPagerAdapter, because of the cast.
     */
    public boolean deleteCurrentPath() {
        return ((ViewPagerAdapter) getAdapter()).deleteCurrentItem(getCurrentItem());
    }

    /**
     * An inner class, so it can write the pager's device and itemView fields and use the pager's
     * context.
     */
    public class ViewPagerAdapter extends PagerAdapter {


        private List<String> paths;
        private int device;
        private String newUrlPrefix;//w100 thumbnail
        private String oldUrlPrefix;//w100 source
        private String h100bigUrlPrefix, h100smallUrlPrefix;// h100 thumbnails
        private String h100oldUrlPrefix;//h100 source
        private HSImageDetailActivity activity;
        private boolean isSel = false;
        private boolean canSlide = true;
        private List<String> downloadpaths = new ArrayList<String>();

        /**
         * The w100 token and gateway come from SharedPreferences; the h100 token comes from the
         * constructor, and its gateway from HSDeviceManager.
         */
        String w100AccessToken, h100AccessToken;
        String saveGatewayHttp, h100saveGateway;

        /**
         * The list is kept by reference, so deleteCurrentItem also removes entries from the
         * caller's list. The device id is copied to the pager too, so that checkRlDownloadPic
         * applies the matching rules.
         */
        public ViewPagerAdapter(List<String> paths, int device, HSImageDetailActivity activity, String accessToken) {
            this.paths = paths;
            this.device = device;
            CustomViewPager.this.device = device;
            this.activity = activity;
            h100AccessToken = accessToken;
            h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            w100AccessToken = SharedPreferencesUtil.getParam(getContext(), "w100AccessToken", "");
            saveGatewayHttp = SharedPreferencesUtil.getParam(getContext(), "saveGatewayHttp", "");
        }


        @Override
        public int getCount() {

            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its inflated view, which instantiateItem returns.
            return view == object;
        }

        public void setCanSlide(boolean canSlide) {
            this.canSlide = canSlide;
        }

        /**
         * Inflates one page, wires its tap and panel listeners, tags it with its path and starts
         * loading according to the device.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final View inflate = View.inflate(getContext(), R.layout.item_image, null);

            container.addView(inflate);
            final SubsamplingScaleImageView touchImageView = (SubsamplingScaleImageView) inflate.findViewById(R.id.touch_image);
            touchImageView.setOrientation(-1);
            final ImageView imgLoading = (ImageView) inflate.findViewById(R.id.imgLoading);

            final RelativeLayout rl_show_pic = (RelativeLayout) inflate.findViewById(R.id.rl_show_pic);
            final Button btn_show_pic = (Button) inflate.findViewById(R.id.btn_show_pic);

            final SlideDetailsLayout slideDetailLayout = (SlideDetailsLayout)inflate.findViewById(R.id.slideDetailLayout);
            slideDetailLayout.setOnSlideDetailsListener(CustomViewPager.this);
            // canSlide is read only when a page is created, so changing it later affects only
            // pages inflated afterwards.
            slideDetailLayout.setEnabled(canSlide);

            touchImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Requires setOnSingleTapListener to have been called before the first tap.
                    onSingleTapListener.onSingleTap();
                }
            });

            final String item = paths.get(position);
            inflate.setTag(item);
            // Only page 0 becomes itemView here; other pages reach touch handling only through
            // setItemView.
            if (position == 0) {

                itemView = inflate;
            }

            activity.getInfor();
            final Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);

            // The prefixes are rebuilt for every page from the tokens and gateways read in the
            // constructor.
            newUrlPrefix = saveGatewayHttp + "/rest/1.1/file?access_token=" + w100AccessToken + "&action=get_thumbnail" + "&quality=" + 1;
            oldUrlPrefix = saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download";
            //h100
            h100bigUrlPrefix = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail" + "&quality=" + 1;
            h100smallUrlPrefix = h100saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail" + "&quality=" + 3;
            h100oldUrlPrefix = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download";
            switch (device) {
                case R.string.w100:

                    break;
                case R.string.h100:

                    // An h100 item is expected to start with h100bigUrlPrefix. Example: big prefix
                    // + "&path=/x.jpg" becomes the download prefix + "&path=/x.jpg", and the
                    // small-thumbnail URL is built the same way. An item without the prefix is
                    // left unchanged.
                    String url = item.replace(h100bigUrlPrefix, h100oldUrlPrefix);
                    String sUrl = item.replace(h100bigUrlPrefix, h100smallUrlPrefix);
                    final ImageData imageData = new ImageData();
                    imgLoading.setVisibility(View.GONE);
                    rl_show_pic.setVisibility(View.VISIBLE);
                    // GIFs skip ImageDownloader and the bar; Glide loads them from the download
                    // URL.
                    if (item.endsWith(".gif") || item.endsWith(".GIF")) {
                        rl_show_pic.setVisibility(View.GONE);
                        loadgifimg(url, imgLoading, rotate, touchImageView);
                    } else {
                        imageData.setContext(activity);
                        imageData.setHandler(new ProgressHandler(activity, btn_show_pic));
                        imageData.setSmallUrl(sUrl);
                        imageData.setBigUrl(item);
                        imageData.setOriginalUrl(url);
                        imageData.setPath(item);
                        // Both success overloads hide the button once the ORIGINAL image arrived,
                        // and otherwise offer it again. The two-file form passes the cached file
                        // as the preview and the result as the full image.
                        imageData.setCallback(new ImageCallback() {
                            @Override
                            public void onSuc(File cache, File result, ImageDownloader.Image image) {
                                if (image == ImageDownloader.Image.ORIGINAL) {
                                    btn_show_pic.setVisibility(View.GONE);
                                } else {
                                    btn_show_pic.setText(R.string.show_pic);
                                    btn_show_pic.setVisibility(View.VISIBLE);
                                }
                                if (item.endsWith(".ico") || item.endsWith(".bmp")) {
                                    touchImageView.setImage(ImageSource.uri(cache.getPath()).tilingDisabled(), ImageSource.uri(result.getPath()).tilingDisabled());
                                } else {
                                    touchImageView.setImage(ImageSource.uri(cache.getPath()), ImageSource.uri(result.getPath()));
                                }
                            }

                            @Override
                            public void onSuc(File file, ImageDownloader.Image image) {
                                if (image == ImageDownloader.Image.ORIGINAL) {
                                    btn_show_pic.setVisibility(View.GONE);
                                } else {
                                    btn_show_pic.setText(R.string.show_pic);
                                    btn_show_pic.setVisibility(View.VISIBLE);
                                }
                                if (item.endsWith(".ico") || item.endsWith(".bmp")) {
                                    touchImageView.setImage(ImageSource.uri(file.getPath()).tilingDisabled());
                                } else {
                                    touchImageView.setImage(ImageSource.uri(file.getPath()));
                                }

                            }

                            @Override
                            public void onFail(Exception e) {
                                // A ToastException re-enables the button and shows a toast only
                                // when the original was requested. Any other error shows the
                                // failure image and posts the path after "path=" on EventBus.
                                if (e instanceof ImageDownloader.ToastException) {
                                    if (imageData.getType() == ImageData.Type.ORIGINAL) {
                                        ToastUtil.showShortToast(R.string.download_fail);
                                    }
                                    btn_show_pic.setText(R.string.show_pic);
                                    btn_show_pic.setEnabled(true);
                                } else {
                                    touchImageView.setImage(ImageSource.resource(R.mipmap.pic_fail_def));
                                    btn_show_pic.setVisibility(View.GONE);
                                    HSImageDetailActivity.FailImgPath failImgPath = new HSImageDetailActivity.FailImgPath(item.substring(item.indexOf("path=")+5));
                                    EventBus.getDefault().post(failImgPath);
                                }

                            }


                        });
                        rl_show_pic.setVisibility(View.VISIBLE);
                        // The first download uses type OPEN; the button later switches the same
                        // imageData to ORIGINAL and starts a new downloader.
                        imageData.setType(ImageData.Type.OPEN);
                        new ImageDownloader(imageData).start();
                    }
                    btn_show_pic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmAppUtil.onLookPic("lookPhoto_original");
                            List<HSFileItemForOperation> items = HSApplication.getInstance().getItemForOperations();
                            // The position indexes the application's operation list, so a shorter
                            // list makes the click do nothing.
                            if (position >= items.size()) {
                                return;
                            }
                            if (ToolUtils.remoteRestrictionTip(items.get(position).getFileItem())) {
                                return;
                            }

                            // The button stays disabled showing "0%" while ProgressHandler updates
                            // it; onFail re-enables it for a ToastException.
                            btn_show_pic.setEnabled(false);
                            btn_show_pic.setText("0%");
                            imageData.setType(ImageData.Type.ORIGINAL);
                            new ImageDownloader(imageData).start();
                        }
                    });

                    break;
                case R.string.udisk:
                // These sources are loaded by Glide directly from the item string, without the
                // bar.
                case R.string.local:
                case R.string.ezcloud:
                    rl_show_pic.setVisibility(View.GONE);
                    if (item.endsWith(".gif") || item.endsWith(".GIF")) {
                        loadgifimg(item, imgLoading, rotate, touchImageView);
                    } else {
                        loadlocalimg(item, imgLoading, rotate, touchImageView, ShareImageHolder.getSharedImageHolder().getSharedDrawable());
                    }
                    break;
            }
            // ViewPager also creates neighbouring pages, so the activity is told about index 0 for
            // each page created while page 0 is current.
            if (getCurrentItem() == 0) {
                activity.updateCurrentImageView(0);
            }

            return inflate;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);


        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so tags and itemView
            // match the list after a delete.
            return POSITION_NONE;
        }

        /**
         * The source file is deleted first, and the list entry is removed only on success; the
         * adapter is notified either way. remove(path) drops the first equal string, which is the
         * one at position unless an equal path appears earlier in the list.
         */
        public boolean deleteCurrentItem(int position) {
            boolean deleteOK = false;
            String path = paths.get(position);
            if (path != null) {
                deleteOK = FileUtil.deleteSourceFile(path);
                if (deleteOK) {
                    paths.remove(path);
                }
                notifyDataSetChanged();
            }
            return deleteOK;
        }


        public List<String> getDownloadpaths() {
            return downloadpaths;
        }

        public void setDownloadpaths(List<String> downloadpaths) {
            this.downloadpaths = downloadpaths;
        }


        /**
         * Loads a still image with Glide into the zoomable view, showing pic_fail_def on error.
         * Both listener methods stop the spinner, and success also resets the shared drawable to
         * transparent. Returning false lets Glide go on to the target or the error image. Only an
         * OutOfMemoryError thrown while the request is being built is caught.
         */
        private void loadlocalimg(String url, final ImageView imgLoading, final Animation rotate, SubsamplingScaleImageView touchImageView, Drawable defaultdrawable) {
            try {
                Glide.with(getContext()).load(url).dontAnimate()
                        .error(R.mipmap.pic_fail_def)
                        .placeholder(R.color.transparent)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable>
                                    target, boolean isFirstResource) {
                                imgLoading.setVisibility(View.GONE);
                                imgLoading.clearAnimation();
                                rotate.cancel();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                                    target, boolean isFromMemoryCache, boolean isFirstResource) {
                                imgLoading.setVisibility(View.GONE);
                                imgLoading.clearAnimation();
                                rotate.cancel();
                                if (!getContext().getResources().getDrawable(R.color.transparent).equals(ShareImageHolder.getSharedImageHolder().getSharedDrawable())) {
                                    ShareImageHolder.getSharedImageHolder().setSharedDrawable(getContext().getResources().getDrawable(R.color.transparent));
                                }
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SSIVUtil.ImageTarget(touchImageView));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }


        /**
         * Same flow as loadlocalimg for animated GIFs, with no error image and no change to the
         * shared drawable.
         */
        private void loadgifimg(String url, final ImageView imgLoading, final Animation rotate, SubsamplingScaleImageView touchImageView) {

            Glide.with(getContext()).load(url).asGif().dontAnimate()
                    .placeholder(R.color.transparent).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GifDrawable>() {


                        @Override
                        public boolean onException(Exception e, String model, Target<GifDrawable>
                                target, boolean isFirstResource) {
                            imgLoading.setVisibility(View.GONE);
                            imgLoading.clearAnimation();
                            rotate.cancel();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable>
                                target, boolean isFromMemoryCache, boolean isFirstResource) {

                            imgLoading.setVisibility(View.GONE);
                            imgLoading.clearAnimation();
                            rotate.cancel();
                            return false;
                        }
                    }).into(new SSIVUtil.GifTarget(touchImageView));
        }

    }

    public void setOnSingleTapListener(TouchImageView.OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    private TouchImageView.OnSingleTapListener onSingleTapListener;

    /**
     * Must be set before any panel animation, because both animator callbacks forward to it
     * without a check.
     */
    public void setOnSlideDetailsListener(SlideDetailsLayout.OnSlideDetailsListener onSlideDetailsListener) {
        mOnSlideDetailsListener = onSlideDetailsListener;
    }

    /**
     * Called from onTouchEvent each time a downward drag past twice the slop is captured.
     */
    public interface OnDownListener {
        void onDown();
    }

    /**
     * Loads a URL at high Glide priority into the zoomable view and stops the spinner on either
     * outcome.
     */
    private void originalimg(String url, final ImageView imgLoading, final Animation rotate, SubsamplingScaleImageView subsamplingScaleImageView) {

        try {
            Glide.with(getContext())
                    .load(url)
                    .dontAnimate()
                    .placeholder(R.color.transparent)
                    .listener(new RequestListener<String, GlideDrawable>() {


                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            imgLoading.setVisibility(View.GONE);
                            imgLoading.clearAnimation();
                            rotate.cancel();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            imgLoading.setVisibility(View.GONE);
                            imgLoading.clearAnimation();
                            rotate.cancel();
                            return false;
                        }
                    })
                    .priority(Priority.HIGH)
                    .into(new SSIVUtil.ImageTarget(subsamplingScaleImageView));

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

    }

    /**
     * A single Intent is reused: each call overwrites its isLoad extra and sends it app-wide with
     * the fixed action.
     */
    public void sendImgStateBroadcast(boolean isLoad) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("isLoad", isLoad);
        intent.setAction("com.histor.imgload");
        HSApplication.getInstance().sendBroadcast(intent);
    }
}
