/*
 * Shows a full-screen, nearly opaque white overlay offering three upload sources: device images,
 * device videos and local albums. showBabyUpload builds a new overlay from dialog_baby_upload,
 * adds it over the activity's content view and springs each child of the inflated view up from the
 * bottom of the screen. Option clicks, the close view, a tap on the overlay and the Back key all
 * go to babyHide, which slides the children down over 200 ms and removes the overlay when the
 * animation ends. The isShowing flag keeps babyHide from running twice for one show.
 */
package com.selnelia.histor.ui.view.UploadSpringPop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.babyAlbum.main.BabyAlbumBrowser;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.HSImageCategoryActivity;
import com.selnelia.histor.ui.activities.h100.UploadAlbumsActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝相册上传
 */
public class BabyPopMenu {

    private static final int DEFAULT_COLUMN_COUNT = 3;
    private static final int DEFAULT_DURATION = 500;
    /**
     * Slide-down time in milliseconds for hiding; showing uses a spring instead of a fixed
     * duration.
     */
    private static final int DEFAULT_HIDE_DURATION = 200;
    /**
     * Tension and friction defaults are passed to SpringConfig.fromOrigamiTensionAndFriction for
     * the show animation.
     */
    private static final int DEFAULT_TENSION = 40;
    private static final int DEFAULT_FRICTION = 5;
    private static final int DEFAULT_HORIZONTAL_PADDING = 32;
    private static final int DEFAULT_VERTICAL_PADDING = 16;

    private int mColumnCount;
    private List<PopMenuItem> mMenuItems = new ArrayList<>();
    private PopMenuItemListener mPopMenuItemListener;
    private FrameLayout mAnimateLayout;
    private GridLayout mGridLayout;
    /**
     * Set true at the end of showBabyUpload and false as soon as hiding starts, so repeated hide
     * calls during the slide-down do nothing.
     */
    private boolean isShowing = false;
    /**
     * Screen height in pixels is the off-screen offset: children start, and finish hiding,
     * translated down by this amount.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    private int mDuration;
    private int mHorizontalPadding;
    private int mVerticalPadding;
    private double mTension;
    private double mFriction;
    /**
     * One spring system for the menu; each show creates a new spring per child.
     */
    private SpringSystem mSpringSystem = SpringSystem.create();
    private Activity mActivity;
    private View mView;
    /**
     * Re-read from preferences on every option click so each started activity gets the current
     * device list.
     */
    private ArrayList<Integer> mDeiviceList;
    private ImageView mCloseIv;

    /**
     * attachToActivity must be called before build(), because display metrics are read from the
     * activity here.
     */
    public BabyPopMenu(Builder builder) {
        this.mActivity = builder.activity;
        this.mMenuItems.clear();
        this.mMenuItems.addAll(builder.itemList);
        this.mColumnCount = builder.columnCount;
        this.mDuration = builder.duration;
        this.mTension = builder.tension;
        this.mFriction = builder.friction;
        this.mHorizontalPadding = builder.horizontalPadding;
        this.mVerticalPadding = builder.verticalPadding;
        this.mPopMenuItemListener = builder.popMenuItemListener;
        this.mScreenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        this.mScreenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;


    }

    /**
     * Shared by the three option views and the close view. Each option starts its activity with
     * fromBabyPhotos set to true, the device list and BabyAlbumBrowser.setFrom(2); every click,
     * known id or not, then hides the menu.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDeiviceList = SharedPreferencesUtil.getDeviceList(mActivity, "deviceList");
            switch (v.getId()) {
                case R.id.tv_choose_baby_img:
                    Intent intent = new Intent(mActivity, HSImageCategoryActivity.class);
                    intent.putExtra("index",1);
                    // currentItem carries a string resource id as an int, not the resolved text.
                    intent.putExtra("currentItem", R.string.h100);
                    intent.putExtra("fromBabyPhotos", true);
                    intent.putIntegerArrayListExtra("mDeviceList",mDeiviceList);
                    BabyAlbumBrowser.setFrom(2);
                    mActivity.startActivity(intent);
                    break;
                case R.id.tv_choose_baby_vid:
                    // With SINGLE_TOP and CLEAR_TOP, an HSFileActivity already in the task has the
                    // activities above it finished and receives this intent instead of being
                    // recreated.
                    Intent videoIntent = new Intent(mActivity, HSFileActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    videoIntent.putExtra("index", 2);
                    videoIntent.putExtra("currentItem", R.string.h100);
                    videoIntent.putExtra("fromBabyPhotos", true);
                    videoIntent.putIntegerArrayListExtra("mDeviceList",mDeiviceList);
                    // Only the video path sets this application-wide flag.
                    HSApplication.fromBaby = true;
                    BabyAlbumBrowser.setFrom(2);
                    mActivity.startActivity(videoIntent);
                    break;
                case R.id.tv_choose_baby_local:

                    Intent localIntent = new Intent(mActivity, UploadAlbumsActivity.class);
                    localIntent.putExtra("fromBabyPhotos", true);
                    // The local path passes R.string.local instead of R.string.h100 as
                    // currentItem.
                    localIntent.putExtra("currentItem", R.string.local);
                    localIntent.putExtra("index",1);
                    localIntent.putIntegerArrayListExtra("mDeviceList",mDeiviceList);
                    BabyAlbumBrowser.setFrom(2);
                    mActivity.startActivity(localIntent);

                    break;
                // The close view only hides; hiding happens below for every case.
                case R.id.tv_cancel:
                    break;
            }
            // Runs after startActivity, so the overlay slides away while the chosen screen opens.
            babyHide();
        }
    };

    /**
     * Collects menu settings, starting from the DEFAULT_ constants, and hands them to the
     * BabyPopMenu constructor through build().
     */
    public static class Builder {

        private Activity activity;
        private int columnCount = DEFAULT_COLUMN_COUNT;
        private List<PopMenuItem> itemList = new ArrayList<>();
        private int duration = DEFAULT_DURATION;
        private double tension = DEFAULT_TENSION;
        private double friction = DEFAULT_FRICTION;
        private int horizontalPadding = DEFAULT_HORIZONTAL_PADDING;
        private int verticalPadding = DEFAULT_VERTICAL_PADDING;
        private PopMenuItemListener popMenuItemListener;

        public Builder attachToActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder columnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        public Builder addMenuItem(PopMenuItem menuItem) {
            itemList.add(menuItem);
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder tension(double tension) {
            this.tension = tension;
            return this;
        }

        public Builder friction(double friction) {
            this.friction = friction;
            return this;
        }

        public Builder horizontalPadding(int padding) {
            this.horizontalPadding = padding;
            return this;
        }

        public Builder verticalPadding(int padding) {
            this.verticalPadding = padding;
            return this;
        }

        public Builder setOnItemClickListener(PopMenuItemListener menuItemListener) {
            this.popMenuItemListener = menuItemListener;
            return this;
        }

        public BabyPopMenu build() {
            return new BabyPopMenu(this);
        }
    }

    public void showBabyUpload() {
        // A new overlay and inflated view are built on every call, so nothing from an earlier show
        // is reused.
        buildBabyAnimateGridLayout();
        //add menu to the Activity, and cover it
        if (mAnimateLayout.getParent() != null) {
            ((ViewGroup) mAnimateLayout.getParent()).removeView(mAnimateLayout);
        }
        ((ViewGroup) ((ViewGroup) mActivity.getWindow().getDecorView()).findViewById(android.R.id.content))
                .addView(mAnimateLayout);
        // Children start at screen height and spring to translation 0, so they rise into place
        // together.
        showSubMenus((ViewGroup) mView);
        isShowing = true;
    }

    private void buildBabyAnimateGridLayout() {

        mAnimateLayout = new FrameLayout(mActivity);
        FrameLayout.LayoutParams animateLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // White at 0.98 alpha hides the activity underneath almost completely.
        mAnimateLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mAnimateLayout.setLayoutParams(animateLayoutParams);
        mAnimateLayout.setAlpha(0.98f);

        // Inflated with a null root, so the root's XML layout attributes are dropped and the
        // FrameLayout's default parameters apply when it is added.
        mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_baby_upload, null);

        TextView video_item = mView.findViewById(R.id.tv_choose_baby_vid);
        TextView pic_item = mView.findViewById(R.id.tv_choose_baby_img);
        TextView baby_item = mView.findViewById(R.id.tv_choose_baby_local);
        TextView device_tip = mView.findViewById(R.id.tv_device_tip);
        // The close view has id tv_cancel, which the shared listener handles by only hiding.
        ImageView mCloseIv = mView.findViewById(R.id.tv_cancel);
        String stringByDevice = StringDeviceUitl.getStringByDevice(R.string.baby_upload_from_h100, -1);
        device_tip.setText(stringByDevice);
        video_item.setOnClickListener(onClickListener);
        pic_item.setOnClickListener(onClickListener);
        baby_item.setOnClickListener(onClickListener);
        mCloseIv.setOnClickListener(onClickListener);

        mAnimateLayout.addView(mView);
        // A tap that lands on the overlay and not on a child that handles it closes the menu.
        mAnimateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                babyHide();
            }
        });

        // The overlay must be focusable and focused to receive key events, otherwise the Back
        // handler below never runs.
        mAnimateLayout.setFocusableInTouchMode(true);
        mAnimateLayout.requestFocus();
        mAnimateLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Hides on release of Back; returning true consumes every key event, Back press
                // and other keys included, while the overlay has focus.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    babyHide();
                }
                return true;
            }
        });

    }

    /**
     * 隐藏menu
     */
    public void babyHide() {
        // Does nothing before the first show or while a hide is already running.
        if (isShowing && mView != null) {
            // Captured in a final local so the removal at animation end targets this overlay, even
            // if a later showBabyUpload has replaced mAnimateLayout.
            final FrameLayout animateLayout = mAnimateLayout;
            // The same listener is attached to every child animation, so onAnimationEnd runs once
            // per child, each time removing the same overlay; if the view had no children, nothing
            // would animate and the overlay would stay attached.
            hideSubMenus((ViewGroup) mView, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ((ViewGroup) ((ViewGroup) mActivity.getWindow().getDecorView()).findViewById(android.R.id.content))
                            .removeView(animateLayout);
                }
            });
            // Cleared right away rather than at animation end, so isShowing() reports false during
            // the slide-down.
            isShowing = false;
        }
    }

    /**
     * 判断状态
     *
     * @return
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Only direct children are animated; nested views move with their parent.
     */
    private void showSubMenus(ViewGroup viewGroup) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View view = viewGroup.getChildAt(i);
                animateViewDirection(view, mScreenHeight, 0, mTension, mFriction);
            }
        }
    }

    private void hideSubMenus(ViewGroup viewGroup, AnimatorListenerAdapter listener) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                // Slides to screen height over DEFAULT_HIDE_DURATION, 200 ms.
                view.animate().translationY(mScreenHeight).setDuration(DEFAULT_HIDE_DURATION)
                        .setListener(listener).start();
            }
        }
    }

    /**
     * The spring starts at fromY, and its listener copies the current value into translationY on
     * each update; for a 1920 px screen, fromY is 1920 and the view ends at 0.
     */
    private void animateViewDirection(final View view, float fromY, float toY, double tension, double friction) {
        Spring s = mSpringSystem.createSpring();
        s.setCurrentValue(fromY);
        s.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(tension, friction));
        s.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {

                final float value = (float) spring.getCurrentValue();
                view.setTranslationY(value);
            }
        });

        // Setting the end value last starts the motion only after the listener is attached, so no
        // update is missed.
        s.setEndValue(toY);
    }

    /**
     * Converts dp to whole pixels, truncating: 16 dp at density 2.75 gives 44 px.
     */
    protected int dp2px(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
