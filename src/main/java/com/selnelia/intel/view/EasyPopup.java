/*
 * Wraps one PopupWindow whose settings are collected by the chained setters and only pushed onto
 * the window in apply(). That means apply() must run after setContentView and the other setters,
 * and before showAtLocation. Dimming changes the alpha of the host Activity's window:
 * showAtLocation lowers it to 0.5 when dimming is on, and the dismiss listener set in apply() puts
 * it back to 1. The OnViewListener is called once from apply() with the inflated view, so callers
 * can find and wire child views, including a call to dismiss().
 */
package com.selnelia.intel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow built in a chain: create().setContentView(...)...apply(). Optionally dims the
 * screen behind it while shown; setOnViewListener hands the inflated view over for wiring.
 */
public class EasyPopup {

    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }

    /**
     * One window per EasyPopup; calling apply() again reconfigures this same window.
     */
    private final PopupWindow popupWindow = new PopupWindow();
    /**
     * Kept only so dim() can reach the Activity window; any other kind of Context makes dimming do
     * nothing.
     */
    private Context context;
    private View contentView;
    private boolean dimEnable;
    private boolean focusable;
    private boolean focusAndOutside;
    private OnViewListener onViewListener;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        this.context = context;
        // Inflated with a null parent, so the root's own layout params are not applied; apply()
        // sets full width and wrapped height instead.
        this.contentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    public EasyPopup setAnimationStyle(int style) {
        popupWindow.setAnimationStyle(style);
        return this;
    }

    public EasyPopup setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        this.dimEnable = enable;
        return this;
    }

    /** Taps outside close the popup. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutside = enable;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        this.onViewListener = listener;
        return this;
    }

    public EasyPopup apply() {
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-tap dismissal needs a focusable window, so enabling focusAndOutside turns focus
        // on even after setFocusable(false).
        popupWindow.setFocusable(focusable || focusAndOutside);
        popupWindow.setOutsideTouchable(focusAndOutside);
        // Color 0 is fully transparent, so the window gets a background without changing how the
        // content looks.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Restores full opacity on every dismiss, including outside taps, whether or not dimming
        // was enabled.
        popupWindow.setOnDismissListener(() -> dim(1f));
        if (onViewListener != null) {
            // Runs after the window is configured, so the listener may already dismiss or show the
            // popup it is given.
            onViewListener.initViews(contentView, this);
        }
        return this;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        if (dimEnable) {
            // Dims only after the show call; 0.5 halves the opacity of the whole Activity window
            // behind the popup.
            dim(0.5f);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void dim(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
