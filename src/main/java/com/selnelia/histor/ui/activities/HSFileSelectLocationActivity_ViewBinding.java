/*
 * Looks up eight required views in the location-choosing screen's layout and stores them in that
 * screen's fields. A missing id or a wrong view type fails during binding. No click listeners are
 * attached. unbind clears the fields and throws if called a second time on the same binding.
 */
package com.selnelia.histor.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.mvvm.all.NaviBar;

public class HSFileSelectLocationActivity_ViewBinding implements Unbinder {
    private HSFileSelectLocationActivity target;

    @UiThread
    public HSFileSelectLocationActivity_ViewBinding(HSFileSelectLocationActivity target) {
        // Searches the window's decor view, so the screen's content view must be set first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HSFileSelectLocationActivity_ViewBinding(HSFileSelectLocationActivity target, View view) {
        this.target = target;
        target.tvChooseTip = Utils.findRequiredViewAsType(view, R.id.tv_choose_tip, "field 'tvChooseTip'", TextView.class);
        target.llUpload = Utils.findRequiredViewAsType(view, R.id.ll_upload, "field 'llUpload'", LinearLayout.class);
        target.ivOperate = Utils.findRequiredViewAsType(view, R.id.iv_operate, "field 'ivOperate'", ImageView.class);
        target.tvChoosePath = Utils.findRequiredViewAsType(view, R.id.tv_choose_path, "field 'tvChoosePath'", TextView.class);
        target.llPath = Utils.findRequiredViewAsType(view, R.id.ll_path, "field 'llPath'", LinearLayout.class);
        target.btnUpload = Utils.findRequiredViewAsType(view, R.id.btn_upload, "field 'btnUpload'", Button.class);
        target.rlUpload = Utils.findRequiredViewAsType(view, R.id.rl_upload, "field 'rlUpload'", LinearLayout.class);
        // naviBar is the project's own NaviBar type, and the cast is checked like the platform
        // views above.
        target.naviBar = Utils.findRequiredViewAsType(view, R.id.navi_bar, "field 'naviBar'", NaviBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HSFileSelectLocationActivity target = this.target;
        // The target reference is cleared before the fields, so a repeated unbind stops at this
        // check.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvChooseTip = null;
        target.llUpload = null;
        target.ivOperate = null;
        target.tvChoosePath = null;
        target.llPath = null;
        target.btnUpload = null;
        target.rlUpload = null;
        target.naviBar = null;
    }
}
