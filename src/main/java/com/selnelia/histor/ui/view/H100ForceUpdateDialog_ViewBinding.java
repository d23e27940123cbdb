/*
 * Binds the views of the H100 force-update dialog's layout onto the dialog's fields and wires its
 * update button, following ButterKnife's Unbinder contract. The constructor looks up each id under
 * a root view and assigns the matching field, failing with the field's name if a required view is
 * absent or of the wrong type. unbind reverses this by nulling every field it set and detaching
 * the button's listener. The two calls pair up: construct once, then unbind once, because a
 * non-null target is the marker that the bindings are still live.
 */
package com.selnelia.histor.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class H100ForceUpdateDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields get filled; unbind sets this to null, so a second unbind throws
   * instead of clearing the fields twice.
   */
  private H100ForceUpdateDialog target;

  /**
   * Kept so unbind can remove the click listener from this exact view even after target.btnUpdate
   * has been nulled.
   */
  private View btnUpdateView;

  /**
   * Uses the dialog window's decor view as the search root, so ids anywhere in the window's view
   * tree can be found.
   */
  @UiThread
  public H100ForceUpdateDialog_ViewBinding(H100ForceUpdateDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup puts the field name in its message, so a missing or mistyped view fails naming
   * that field; the assignments do not depend on one another's order.
   */
  @UiThread
  public H100ForceUpdateDialog_ViewBinding(final H100ForceUpdateDialog target, View source) {
    this.target = target;

    View view;
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvVersionNum = Utils.findRequiredViewAsType(source, R.id.tv_version_num, "field 'tvVersionNum'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvUpdateContent = Utils.findRequiredViewAsType(source, R.id.tv_update_content, "field 'tvUpdateContent'", TextView.class);
    target.pbDownload = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pbDownload'", CircleProgressView.class);
    target.ivDownloadStatus = Utils.findRequiredViewAsType(source, R.id.iv_download_status, "field 'ivDownloadStatus'", ImageView.class);
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rl_download, "field 'rlDownload'", RelativeLayout.class);
    target.fl1 = Utils.findRequiredViewAsType(source, R.id.fl_1, "field 'fl1'", FrameLayout.class);
    target.pbRestart = Utils.findRequiredViewAsType(source, R.id.pb_restart, "field 'pbRestart'", CircleProgressView.class);
    target.rlRestart = Utils.findRequiredViewAsType(source, R.id.rl_restart, "field 'rlRestart'", RelativeLayout.class);
    target.fl2 = Utils.findRequiredViewAsType(source, R.id.fl_2, "field 'fl2'", FrameLayout.class);
    target.rlSuccess = Utils.findRequiredViewAsType(source, R.id.rl_success, "field 'rlSuccess'", RelativeLayout.class);
    target.fl3 = Utils.findRequiredViewAsType(source, R.id.fl_3, "field 'fl3'", FrameLayout.class);
    // lineLeft and lineRight, like dot1 to dot3 below, are bound as plain View, so no type cast is
    // checked for them.
    target.lineLeft = Utils.findRequiredView(source, R.id.line_left, "field 'lineLeft'");
    target.lineRight = Utils.findRequiredView(source, R.id.line_right, "field 'lineRight'");
    target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'tvDownload'", TextView.class);
    target.tvRestart = Utils.findRequiredViewAsType(source, R.id.tv_restart, "field 'tvRestart'", TextView.class);
    target.tvSuccess = Utils.findRequiredViewAsType(source, R.id.tv_success, "field 'tvSuccess'", TextView.class);
    // The button is fetched once as a plain View so that the same instance can be cast into the
    // field, stored for unbinding and given the listener.
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onViewClicked'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    btnUpdateView = view;
    // The debouncing listener drops further clicks until it re-enables itself on a later
    // main-thread pass, so a burst of taps does not run onViewClicked repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.ivDownloadDot = Utils.findRequiredViewAsType(source, R.id.iv_download_dot, "field 'ivDownloadDot'", ImageView.class);
    target.ivRestartDot = Utils.findRequiredViewAsType(source, R.id.iv_restart_dot, "field 'ivRestartDot'", ImageView.class);
    target.ivSuccessDot = Utils.findRequiredViewAsType(source, R.id.iv_success_dot, "field 'ivSuccessDot'", ImageView.class);
    target.ivRestartStatus = Utils.findRequiredViewAsType(source, R.id.iv_restart_status, "field 'ivRestartStatus'", ImageView.class);
    target.ivSuccessStatus = Utils.findRequiredViewAsType(source, R.id.iv_success_status, "field 'ivSuccessStatus'", ImageView.class);
    target.imgUpdateTitle = Utils.findRequiredViewAsType(source, R.id.img_update_title, "field 'imgUpdateTitle'", ImageView.class);
    target.dot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'dot1'");
    target.dot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'dot2'");
    target.dot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'dot3'");
  }

  @Override
  @CallSuper
  public void unbind() {
    H100ForceUpdateDialog target = this.target;
    // Target is read and cleared first, so a repeated call fails fast with this message rather
    // than working on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the dialog's references to the bound views, so none of them stay
    // reachable through the dialog after unbind.
    target.tvDeviceName = null;
    target.tvVersionNum = null;
    target.tvTip = null;
    target.tvUpdateContent = null;
    target.pbDownload = null;
    target.ivDownloadStatus = null;
    target.rlDownload = null;
    target.fl1 = null;
    target.pbRestart = null;
    target.rlRestart = null;
    target.fl2 = null;
    target.rlSuccess = null;
    target.fl3 = null;
    target.lineLeft = null;
    target.lineRight = null;
    target.tvDownload = null;
    target.tvRestart = null;
    target.tvSuccess = null;
    target.btnUpdate = null;
    target.ivDownloadDot = null;
    target.ivRestartDot = null;
    target.ivSuccessDot = null;
    target.ivRestartStatus = null;
    target.ivSuccessStatus = null;
    target.imgUpdateTitle = null;
    target.dot1 = null;
    target.dot2 = null;
    target.dot3 = null;

    // Detaching the listener removes its reference to the dialog, so a late click on the view can
    // no longer call into it.
    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;
  }
}
