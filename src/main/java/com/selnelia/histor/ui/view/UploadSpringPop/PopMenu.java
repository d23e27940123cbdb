/*
 * Builds a full-screen, nearly opaque white layer holding the upload choices. show adds it to the
 * activity's content view and brings each choice row up from the bottom of the screen on its own
 * rebound spring. A choice starts HSLocalFileActivity with an index for its kind and the device
 * list from preferences. close goes through IPopMenuClick when one is set and otherwise straight
 * to hide, which slides the rows down and then detaches the layer. isShowing stops hide from
 * running twice.
 */
package com.selnelia.histor.ui.view.UploadSpringPop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.activities.HSLocalFileActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

/**
 * The upload sheet behind the main screen's "+" button: pick what to upload from the phone
 * (photos, videos, music, documents or any file); each opens the phone's file screen of that
 * kind, from which the files go to the device. The sheet slides up on a spring; a tap outside,
 * back, or a choice closes it and tells the button through IPopMenuClick.
 */
public class PopMenu extends BaseMenu {

    public interface IPopMenuClick {
        void onPopMenuClick();
    }

    /**
     * Origami tension and friction for the show springs, unless the Builder overrides them; hide
     * uses a fixed 200 ms animation.
     */
    private static final int DEFAULT_TENSION = 40;
    private static final int DEFAULT_FRICTION = 5;
    private static final int DEFAULT_HIDE_DURATION = 200;

    private final Activity mActivity;
    private final View.OnClickListener mOutListener;
    private final double mTension;
    private final double mFriction;
    /**
     * Read once at construction; rows start from, and leave to, this distance below their resting
     * place.
     */
    private final int mScreenHeight;
    private final SpringSystem mSpringSystem = SpringSystem.create();
    private FrameLayout mAnimateLayout;
    private View mView;
    private boolean isShowing = false;
    private IPopMenuClick iPopMenuClick;

    /**
     * attachToActivity must come before build, because the screen height and the views come from
     * the activity.
     */
    private PopMenu(Builder builder) {
        mActivity = builder.activity;
        mOutListener = builder.outListener;
        mTension = builder.tension;
        mFriction = builder.friction;
        mScreenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        initView();
    }

    public static class Builder {
        private Activity activity;
        private View.OnClickListener outListener;
        private double tension = DEFAULT_TENSION;
        private double friction = DEFAULT_FRICTION;

        public Builder attachToActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Hears taps outside the sheet's choices (the sheet then closes). */
        public Builder setOutListener(View.OnClickListener listener) {
            this.outListener = listener;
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

        public PopMenu build() {
            return new PopMenu(this);
        }
    }

    public void setiPopMenuClickListener(IPopMenuClick listener) {
        this.iPopMenuClick = listener;
    }

    /**
     * Maps the tapped row to the index extra: 1 picture, 2 video, 3 music, 4 document, and 0 for
     * the all-files row or any other id.
     */
    private final View.OnClickListener onChoiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index;
            int id = v.getId();
            if (id == R.id.tv_upload_pic) {
                index = 1;
            } else if (id == R.id.tv_upload_video) {
                index = 2;
            } else if (id == R.id.tv_upload_music) {
                index = 3;
            } else if (id == R.id.tv_upload_doc) {
                index = 4;
            } else {
                index = 0;
            }
            Intent intent = new Intent(mActivity, HSLocalFileActivity.class);
            intent.putExtra("index", index);
            // currentItem carries the string resource id itself, an int, not the text.
            intent.putExtra("currentItem", R.string.local);
            intent.putIntegerArrayListExtra("mDeviceList", SharedPreferencesUtil.getDeviceList(mActivity, "deviceList"));
            mActivity.startActivity(intent);
            close();
        }
    };

    @Override
    void initView() {
        mAnimateLayout = new FrameLayout(mActivity);
        mAnimateLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mAnimateLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mAnimateLayout.setAlpha(0.98f);
        mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_upload_menu, null);
        ((TextView) mView.findViewById(R.id.tv_upload_pic)).setOnClickListener(onChoiceClick);
        ((TextView) mView.findViewById(R.id.tv_upload_video)).setOnClickListener(onChoiceClick);
        ((TextView) mView.findViewById(R.id.tv_upload_music)).setOnClickListener(onChoiceClick);
        ((TextView) mView.findViewById(R.id.tv_upload_doc)).setOnClickListener(onChoiceClick);
        ((TextView) mView.findViewById(R.id.tv_upload_all)).setOnClickListener(onChoiceClick);
        mAnimateLayout.addView(mView);
        // Taps that miss the choice rows land on the layer: the out listener is told first, then
        // the menu closes.
        mAnimateLayout.setOnClickListener(v -> {
            if (mOutListener != null) {
                mOutListener.onClick(v);
            }
            close();
        });
        // Focusable in touch mode so that requestFocus in show can give the layer key events,
        // which the back listener needs.
        mAnimateLayout.setFocusableInTouchMode(true);
        mAnimateLayout.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                close();
            }
            // Every back event is consumed, down and up, so the activity does not also handle back
            // while the layer has focus; only the up closes.
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    /** Closes through the owner, which animates its button and drops this menu. */
    private void close() {
        if (iPopMenuClick != null) {
            iPopMenuClick.onPopMenuClick();
        } else {
            hide();
        }
    }

    @Override
    public void show() {
        // Removes any earlier parent first, since ViewGroup.addView rejects a view that already
        // has one.
        if (mAnimateLayout.getParent() != null) {
            ((ViewGroup) mAnimateLayout.getParent()).removeView(mAnimateLayout);
        }
        ((ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content)).addView(mAnimateLayout);
        mAnimateLayout.requestFocus();
        ViewGroup group = (ViewGroup) mView;
        // Only the inflated layout's direct children are animated, each on its own spring from the
        // screen height to 0.
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            Spring s = mSpringSystem.createSpring();
            s.setCurrentValue(mScreenHeight);
            s.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(mTension, mFriction));
            s.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    child.setTranslationY((float) spring.getCurrentValue());
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    // Each spring is released once it settles.
                    spring.destroy();
                }
            });
            s.setEndValue(0);
        }
        isShowing = true;
    }

    @Override
    public void hide() {
        if (!isShowing) {
            return;
        }
        isShowing = false;
        ViewGroup group = (ViewGroup) mView;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each row gets its own end listener, so the removal runs once per row; only the first
            // finds a parent, and the rest do nothing.
            group.getChildAt(i).animate().translationY(mScreenHeight).setDuration(DEFAULT_HIDE_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ViewGroup parent = (ViewGroup) mAnimateLayout.getParent();
                            if (parent != null) {
                                parent.removeView(mAnimateLayout);
                            }
                        }
                    }).start();
        }
    }

    public boolean isShowing() {
        return isShowing;
    }
}
