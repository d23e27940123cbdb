/*
 * Connects an H100ManualUpdateDialog to its views. The constructor looks up each required view by
 * id under the source view and stores it in the dialog's fields. It gives the five clickable views
 * debounced listeners that all call the dialog's single onViewClicked, which must tell them apart
 * by the view it receives. The binding keeps its own references to those five views so that unbind
 * can detach their listeners. Bind after the dialog's layout is in its window, and unbind at most
 * once.
 */
package com.selnelia.histor.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Binds H100ManualUpdateDialog's views in the dialog window and sends clicks on close and the
 * update buttons to target.onViewClicked().
 */
public class H100ManualUpdateDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. unbind sets this to null, which is how a second unbind is detected.
   */
  private H100ManualUpdateDialog target;

  /**
   * These five views are kept only so unbind can remove their click listeners after the dialog's
   * own fields have been cleared.
   */
  private View btnUpdateView;
  private View btnUpdateImmediatelyView;
  private View btnUpdateLaterView;
  private View btnRestartView;
  private View imgCloseView;

  @UiThread
  public H100ManualUpdateDialog_ViewBinding(H100ManualUpdateDialog target) {
    // Searches from the window's decor view, so the dialog's content view must already be set, or
    // every required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public H100ManualUpdateDialog_ViewBinding(final H100ManualUpdateDialog target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws an exception naming the field if the id is absent from the
    // layout or is of the wrong type. The layout and these ids must therefore change together.
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvVersionNum = Utils.findRequiredViewAsType(source, R.id.tv_version_num, "field 'tvVersionNum'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    // For a clickable view the plain view is fetched first. The same object is then cast into the
    // dialog's field, remembered for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onViewClicked'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    btnUpdateView = view;
    // DebouncingOnClickListener ignores a click that arrives before an earlier one has been
    // handled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update_immediately, "field 'btnUpdateImmediately' and method 'onViewClicked'");
    target.btnUpdateImmediately = Utils.castView(view, R.id.btn_update_immediately, "field 'btnUpdateImmediately'", Button.class);
    btnUpdateImmediatelyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update_later, "field 'btnUpdateLater' and method 'onViewClicked'");
    target.btnUpdateLater = Utils.castView(view, R.id.btn_update_later, "field 'btnUpdateLater'", Button.class);
    btnUpdateLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_restart, "field 'btnRestart' and method 'onViewClicked'");
    target.btnRestart = Utils.castView(view, R.id.btn_restart, "field 'btnRestart'", Button.class);
    btnRestartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining views are looked up and stored only; they get no listener here.
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    target.rlAutoUpdate = Utils.findRequiredViewAsType(source, R.id.rl_auto_update, "field 'rlAutoUpdate'", RelativeLayout.class);
    target.imgUpdateTitle = Utils.findRequiredViewAsType(source, R.id.img_update_title, "field 'imgUpdateTitle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvPcTip = Utils.findRequiredViewAsType(source, R.id.tv_pc_tip, "field 'tvPcTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    H100ManualUpdateDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the work below makes any later unbind fail at the check above.
    this.target = null;

    // Nulling the fields drops the dialog's references to its views.
    target.tvDeviceName = null;
    target.tvVersionNum = null;
    target.tvTip = null;
    target.btnUpdate = null;
    target.btnUpdateImmediately = null;
    target.btnUpdateLater = null;
    target.btnRestart = null;
    target.lv = null;
    target.llHeader = null;
    target.rlAutoUpdate = null;
    target.imgUpdateTitle = null;
    target.imgClose = null;
    target.tvPcTip = null;

    // Removing the listeners stops the views from holding anonymous listeners that reference the
    // dialog.
    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;
    btnUpdateImmediatelyView.setOnClickListener(null);
    btnUpdateImmediatelyView = null;
    btnUpdateLaterView.setOnClickListener(null);
    btnUpdateLaterView = null;
    btnRestartView.setOnClickListener(null);
    btnRestartView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
  }
}
