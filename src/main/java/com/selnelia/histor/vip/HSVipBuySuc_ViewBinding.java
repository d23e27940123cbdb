/*
 * Connects HSVipBuySuc's annotated fields and click handler to views. The constructor finds each
 * view by id, stores it in the activity and routes clicks on the confirm and back views to
 * onClick; unbind reverses this once, clearing fields and listeners.
 */
package com.selnelia.histor.vip;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.ui.view.TaskStatusView;

public class HSVipBuySuc_ViewBinding implements Unbinder {
  private HSVipBuySuc target;

  /**
   * Kept so unbind can detach the listeners it set.
   */
  private View sureView;
  private View ivBackView;

  @UiThread
  public HSVipBuySuc_ViewBinding(HSVipBuySuc target) {
    // Views are searched in the window's whole decor view, so setContentView must run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSVipBuySuc_ViewBinding(final HSVipBuySuc target, View source) {
    this.target = target;

    // The title id comes from ButterKnife's own R class, matching the field's annotation; a
    // missing view or wrong type throws here rather than leaving the field null.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.rightsRecycle = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.rights_recycle, "field 'rightsRecycle'", RecyclerView.class);
    target.edit = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.edit, "field 'edit'", ImageView.class);
    target.transfer = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.transfer, "field 'transfer'", TaskStatusView.class);
    target.buySuc = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.buy_suc, "field 'buySuc'", TextView.class);
    target.buySucTips = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.buy_suc_tips, "field 'buySucTips'", TextView.class);
    target.validTimeTv = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.valid_time, "field 'validTimeTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, com.selnelia.histor.R.id.sure, "method 'onClick'");
    sureView = view;
    // Further clicks are ignored until the main thread has handled this one, so a double tap runs
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.selnelia.histor.R.id.iv_back, "method 'onClick'");
    ivBackView = view;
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
    HSVipBuySuc target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.rightsRecycle = null;
    target.edit = null;
    target.transfer = null;
    target.buySuc = null;
    target.buySucTips = null;
    target.validTimeTv = null;

    sureView.setOnClickListener(null);
    sureView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
