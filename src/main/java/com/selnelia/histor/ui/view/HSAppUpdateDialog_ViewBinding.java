/*
 * Connects an HSAppUpdateDialog to its views. The constructor finds each required view by id under
 * the source view, stores it in the matching dialog field, and gives the four clickable views
 * debounced listeners. Every listener calls the dialog's one onViewClicked with the clicked view,
 * so that method must branch on the view or its id. Views needed for unbinding are also kept here.
 * unbind clears the dialog's fields and detaches the listeners, and may run only once.
 */
package com.selnelia.histor.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Binds HSAppUpdateDialog's views in the dialog window and sends clicks on close and the update
 * buttons to target.onViewClicked().
 */
public class HSAppUpdateDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound; null after unbind.
   */
  private HSAppUpdateDialog target;

  /**
   * Kept so unbind can detach the listeners; the dialog's own fields are nulled before that
   * happens.
   */
  private View imgCloseView;
  private View btnUpdateView;
  private View btnFirAPPUpdateView;
  private View btnPgyAPPUpdateView;

  @UiThread
  public HSAppUpdateDialog_ViewBinding(HSAppUpdateDialog target) {
    // Looks views up from the window's decor view, so the dialog's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSAppUpdateDialog_ViewBinding(final HSAppUpdateDialog target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view of another type, throws an exception naming the field. The layout
    // must therefore contain every id used here.
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    // Debouncing drops a click that comes before an earlier one has been handled, so a double tap
    // triggers onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvVersionNum = Utils.findRequiredViewAsType(source, R.id.tv_version_num, "field 'tvVersionNum'", TextView.class);
    target.tvUpdateContent = Utils.findRequiredViewAsType(source, R.id.tv_update_content, "field 'tvUpdateContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onViewClicked'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    btnUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The next two buttons follow the same pattern: fetch, cast into the field, remember, then
    // forward clicks to onViewClicked.
    view = Utils.findRequiredView(source, R.id.btn_fir_app_update, "field 'btnFirAPPUpdate' and method 'onViewClicked'");
    target.btnFirAPPUpdate = Utils.castView(view, R.id.btn_fir_app_update, "field 'btnFirAPPUpdate'", Button.class);
    btnFirAPPUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pgy_app_update, "field 'btnPgyAPPUpdate' and method 'onViewClicked'");
    target.btnPgyAPPUpdate = Utils.castView(view, R.id.btn_pgy_app_update, "field 'btnPgyAPPUpdate'", Button.class);
    btnPgyAPPUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSAppUpdateDialog target = this.target;
    // Fails loudly on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llHeader = null;
    target.imgClose = null;
    target.tvDeviceName = null;
    target.tvVersionNum = null;
    target.tvUpdateContent = null;
    target.btnUpdate = null;
    target.btnFirAPPUpdate = null;
    target.btnPgyAPPUpdate = null;

    // Detaching the listeners stops the views from keeping references to the dialog.
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;
    btnFirAPPUpdateView.setOnClickListener(null);
    btnFirAPPUpdateView = null;
    btnPgyAPPUpdateView.setOnClickListener(null);
    btnPgyAPPUpdateView = null;
  }
}
