/*
 * Connects two buttons, btnCrash and btnANR, to HSDeveloperActivity.onClick through debounced
 * listeners, and keeps the two views so unbind can detach them.
 */
package com.selnelia.histor.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Sends clicks on btnCrash and btnANR to target.onClick(). The activity binds no fields.
 */
public class HSDeveloperActivity_ViewBinding implements Unbinder {
  private HSDeveloperActivity target;

  private View btnCrashView;
  private View btnANRView;

  @UiThread
  public HSDeveloperActivity_ViewBinding(HSDeveloperActivity target) {
    // Lookups start from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSDeveloperActivity_ViewBinding(final HSDeveloperActivity target, View source) {
    this.target = target;

    View view;
    // Throws if btnCrash is absent from the layout, naming onClick in the message.
    view = Utils.findRequiredView(source, R.id.btnCrash, "method 'onClick'");
    btnCrashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnANR, "method 'onClick'");
    btnANRView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSDeveloperActivity target = this.target;
    // A second unbind throws here, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnCrashView.setOnClickListener(null);
    btnCrashView = null;
    // Removing the listeners drops their reference to the activity.
    btnANRView.setOnClickListener(null);
    btnANRView = null;
  }
}
