/*
 * Binds the SMS verification activity's views to its fields and sends clicks on the receive label
 * and the confirm button to the activity's onViewClicked. unbind undoes this by clearing the
 * fields and detaching both listeners. The activity's layout must already be set before
 * construction, because each lookup is a required one.
 */
package com.selnelia.histor.login.acount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSSMSVerificationActivity_ViewBinding implements Unbinder {
  private HSSMSVerificationActivity target;

  private View tvReceiveView;

  private View btnConfirmView;

  @UiThread
  public HSSMSVerificationActivity_ViewBinding(HSSMSVerificationActivity target) {
    // The window's decor view is used as the root for every lookup, so all five ids must sit
    // somewhere under the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSSMSVerificationActivity_ViewBinding(final HSSMSVerificationActivity target, View source) {
    this.target = target;

    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_receive, "field 'tvReceive' and method 'onViewClicked'");
    target.tvReceive = Utils.castView(view, R.id.tv_receive, "field 'tvReceive'", TextView.class);
    // The view is kept so that unbind can remove its listener later, even after target.tvReceive
    // has been nulled.
    tvReceiveView = view;
    // The debouncing listener drops a click that arrives before the previous click has been reset,
    // so a double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both clickable views share this one handler, so the activity tells them apart by the
        // view passed in.
        target.onViewClicked(p0);
      }
    });
    target.etVn = Utils.findRequiredViewAsType(source, R.id.et_vn, "field 'etVn'", EditText.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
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
    HSSMSVerificationActivity target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPhone = null;
    target.tvReceive = null;
    target.etVn = null;
    target.tvError = null;
    target.btnConfirm = null;

    // Removing the listeners stops the views from holding references back to the activity through
    // the anonymous classes.
    tvReceiveView.setOnClickListener(null);
    tvReceiveView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
