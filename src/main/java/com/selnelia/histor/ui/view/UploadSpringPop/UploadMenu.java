/*
 * Places a floating upload button, a Lottie animation in a small frame, at the bottom-end corner
 * of the activity's content view, attached once in the constructor. A tap passes through checks in
 * order: network, device online flag, disk list present, at least one mounted disk, stored disk
 * list non-empty. A failed check shows a toast and stops. A tap that passes all checks opens or
 * closes a PopMenu created by HSUploadFileManager and plays the matching open or close animation.
 * show and hide only change the frame's visibility, and removeView detaches it.
 */
package com.selnelia.histor.ui.view.UploadSpringPop;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.UmAppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传菜单
 */
public class UploadMenu extends BaseMenu {

    /**
     * Bottom margin in dp, 72 by default, converted to pixels in initView.
     */
    private int mEndMargin;
    private static final int DEFAULT_DURATION = 300;
    private static final int DEFAULT_RIGHT_MARGIN = 14;
    private static final int DEFAULT_END_MARGIN = 72;
    private static final int POP_TYPE = 1;

    private int mDuration;
    private FrameLayout mAnimateLayout;
    private boolean isShowing = false;
    private int mScreenHeight;
    private int mScreenWidth;

    private SpringSystem mSpringSystem = SpringSystem.create();
    private Activity mActivity;
    private int mRightMargin;
    /**
     * Null means no menu; otherwise the menu exists and may be showing or hidden. It is set back
     * to null whenever the menu is closed.
     */
    private PopMenu popMenu;
    private View.OnClickListener onClickListener;
    private View.OnClickListener onUploadOnclick;
    /**
     * Passed to UmAppUtil.onUploadEvent on every tap.
     */
    private int mInx;

    /**
     * Private so instances come only from Builder; the activity must be set, and initView attaches
     * the button to the screen during construction.
     */
    private UploadMenu(Builder builder) {
        this.mActivity = builder.activity;
        this.mDuration = builder.duration;
        this.mRightMargin = builder.mRightMargin;
        this.mEndMargin = builder.mEndMargin;
        this.onClickListener = builder.onClickListener;
        this.onUploadOnclick = builder.onUploadOnclick;
        this.mScreenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        this.mScreenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        this.mInx = builder.inx;
        initView();

    }

    public static class Builder {

        private Activity activity;
        private View.OnClickListener onClickListener;
        private View.OnClickListener onUploadOnclick;
        private int duration = DEFAULT_DURATION;
        private int mRightMargin = DEFAULT_RIGHT_MARGIN;
        private int mEndMargin = DEFAULT_END_MARGIN;
        /**
         * Stays 0 unless Inx is called.
         */
        private int inx;

        public Builder Inx(int inx) {
            this.inx = inx;
            return this;
        }

        public Builder attachToActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder rightMargin(int rightMargin) {
            this.mRightMargin = rightMargin;
            return this;
        }


        public Builder endMargin(int endMargin) {
            this.mEndMargin = endMargin;
            return this;
        }

        /**
         * Stored listener that is later handed to HSUploadFileManager.startUploadFile when the pop
         * menu is created.
         */
        public Builder setOutClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * Called only on the tap that creates a new pop menu, before it is created.
         */
        public Builder setUploadClickListener(View.OnClickListener onClickListener) {
            this.onUploadOnclick = onClickListener;
            return this;
        }

        public UploadMenu build() {
            return new UploadMenu(this);
        }

    }

    @Override
    public void show() {
        // After removeView the frame is detached, so show only changes visibility and the flag
        // without putting the button back.
        if (mAnimateLayout != null) {
            mAnimateLayout.setVisibility(View.VISIBLE);
            isShowing = true;
        }
    }

    /**
     * The argument is ignored; this runs the same checks and toggle as a real tap on the button.
     */
    public void showClick(int inx) {
        mAnimateLayout.callOnClick();
    }

    @Override
    public void hide() {
        if (mAnimateLayout != null) {
            mAnimateLayout.setVisibility(View.GONE);
            isShowing = false;
        }
    }

    public void removeView() {
        if (mAnimateLayout != null) {
            ((ViewGroup) ((ViewGroup) mActivity.getWindow().getDecorView()).findViewById(android.R.id.content)).removeView(mAnimateLayout);
            isShowing = false;
        }
    }

    @Override
    void initView() {
        mAnimateLayout = new FrameLayout(mActivity);
        // Wrap-content frame anchored bottom-end; with the defaults at density 2.0 the margins are
        // 14 dp = 28 px on the right and 72 dp = 144 px at the bottom.
        FrameLayout.LayoutParams animateLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM);
        animateLayoutParams.rightMargin = dp2px(mActivity, mRightMargin);
        animateLayoutParams.bottomMargin = dp2px(mActivity, mEndMargin);
        mAnimateLayout.setLayoutParams(animateLayoutParams);

        LottieAnimationView mCloseIv = new LottieAnimationView(mActivity);
        // The open animation is loaded but not played until the first successful tap.
        mCloseIv.setAnimation("id_uploadmenu_open.json");
        //设置了一个点击事件
        mAnimateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before any check, so refused taps are counted too.
                UmAppUtil.onUploadEvent(mInx);
                if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) return;
                if (!HSWIFIUtil.isConnectNetwork(mActivity)) {
                    ToastUtil.showShortToast(R.string.phone_network_error);
                    return;
                }
                // Online state comes from stored H100 parameters and defaults to false when
                // absent.
                boolean deviceConnect = (boolean) SharedPreferencesUtil.getH100Param(mActivity, "isOnline", false);
                if (!deviceConnect) {
                    ToastUtil.showShortToast(mActivity.getString(R.string.device_connect_fail, ""));
                    return;
                }
                // A missing disk list or a missing inner list gives the same connection-failure
                // toast.
                if (HSApplication.getInstance().getDiskList() == null || HSApplication.getInstance().getDiskList().getDisk_list() == null) {
                    ToastUtil.showShortToast(mActivity.getString(R.string.device_connect_fail, ""));
                    return;
                }
                //有可用磁盘
                List<HSH100DiskList.DiskListBean> listArr = new ArrayList<>();
                // Only disks whose status equals Constants.DISK_STATUS_MOUNTED count; two disks
                // with one mounted give a list of one, and the check passes.
                for (int index = 0; index < HSApplication.getInstance().getDiskList().getDisk_list().size(); index++) {
                    if (HSApplication.getInstance().getDiskList().getDisk_list().get(index).getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
                        listArr.add(HSApplication.getInstance().getDiskList().getDisk_list().get(index));
                    }
                }
                if (listArr.isEmpty()) {
                    ToastUtil.showShortToast(mActivity.getString(R.string.no_available_disk));
                    return;
                }
                // A second check on the disks stored under DISK_KEY; both this list and the
                // mounted list must be non-empty.
                List<HSH100DiskList.DiskListBean> diskList = SharedPreferencesUtil.getTList(HSApplication.getInstance(), "DISK_KEY", HSH100DiskList.DiskListBean.class);
                if (diskList.isEmpty()) {
                    ToastUtil.showShortToast(R.string.no_available_disk);
                    return;
                }
                // Three states: no menu means create and open, showing means close and drop,
                // hidden means show the same menu again.
                if (popMenu == null) {
                    if (onUploadOnclick != null) {
                        onUploadOnclick.onClick(v);
                    }
                    mCloseIv.setAnimation("id_uploadmenu_open.json");
                    popMenu = HSUploadFileManager.getInstance().startUploadFile(mActivity, HSApplication.CURRENT_MAIN_DEVICE, onClickListener);
                    // Clicking inside the menu closes it the same way as tapping the button while
                    // it shows, and clears the field so the next tap builds a new menu.
                    popMenu.setiPopMenuClickListener(new PopMenu.IPopMenuClick() {
                        @Override
                        public void onPopMenuClick() {
                            if (popMenu != null) {
                                mCloseIv.setAnimation("id_uploadmenu_close.json");
                                popMenu.hide();
                                popMenu = null;
                                mCloseIv.playAnimation();

                            }
                        }
                    });
                    // Moves the button to the top of its parent's drawing order, so it stays above
                    // views added to the content view after it.
                    mAnimateLayout.bringToFront();
                    mCloseIv.playAnimation();
                } else {
                    if (popMenu.isShowing()) {
                        mCloseIv.setAnimation("id_uploadmenu_close.json");
                        mCloseIv.playAnimation();
                        popMenu.hide();
                        // Dropping the reference means the next tap goes through creation again
                        // instead of reshowing this menu.
                        popMenu = null;

                    } else {
                        mCloseIv.setAnimation("id_uploadmenu_open.json");
                        mCloseIv.playAnimation();
                        popMenu.show();
                        mAnimateLayout.bringToFront();
                    }
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        // The Lottie view is centred inside the wrap-content frame.
        mAnimateLayout.addView(mCloseIv,layoutParams);
        //add menu to the Activity, and cover it
        ((ViewGroup) ((ViewGroup) mActivity.getWindow().getDecorView()).findViewById(android.R.id.content))
                .addView(mAnimateLayout);
    }


    /**
     * 判断状态
     *
     * @return
     */
    public boolean isShowing() {
        // Reflects only show, hide and removeView; it starts false although the button is visible
        // once the constructor returns.
        return isShowing;
    }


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

        s.setEndValue(toY);
    }

    /**
     * Converts dp to whole pixels, truncating: 14 dp at density 2.75 gives 38 px.
     */
    private int dp2px(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
