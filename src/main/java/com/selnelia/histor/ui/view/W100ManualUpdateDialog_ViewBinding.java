/*
 * Connects a W100ManualUpdateDialog to its layout. The constructor looks up each required view by
 * id, casts it into the dialog's field, and hooks click listeners on the close icon and the update
 * button. unbind() undoes all of this once: it nulls the dialog's fields and removes the two
 * listeners kept here, and a second call throws.
 */
package com.selnelia.histor.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Binds W100ManualUpdateDialog's views in the dialog window and sends clicks on close and update
 * to target.onViewClicked().
 */
public class W100ManualUpdateDialog_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind(); unbind() uses null here to mean the bindings are
   * already cleared.
   */
  private W100ManualUpdateDialog target;

  /**
   * The clickable views are remembered separately so unbind() can detach their listeners after the
   * dialog's fields are nulled.
   */
  private View imgCloseView;
  private View btnUpdateView;

  @UiThread
  public W100ManualUpdateDialog_ViewBinding(W100ManualUpdateDialog target) {
    // Binding to the window's decor view needs the dialog's content to be set already, because the
    // required-view lookups below throw when an id is missing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public W100ManualUpdateDialog_ViewBinding(final W100ManualUpdateDialog target, View source) {
    this.target = target;

    View view;
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
    // Looked up as a plain View so it can be both cast into the field and kept in imgCloseView.
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    // A DebouncingOnClickListener ignores repeat clicks that arrive right after one has been
    // handled, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvVersionNum = Utils.findRequiredViewAsType(source, R.id.tv_version_num, "field 'tvVersionNum'", TextView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onViewClicked'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    btnUpdateView = view;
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
    W100ManualUpdateDialog target = this.target;
    // The field is read and cleared before anything else, so a repeated unbind() fails here
    // instead of writing to fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llHeader = null;
    target.imgClose = null;
    target.tvDeviceName = null;
    target.tvVersionNum = null;
    target.lv = null;
    target.btnUpdate = null;

    // The listeners capture target, so detaching them drops this binding's last reference to the
    // dialog.
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;
  }
}
