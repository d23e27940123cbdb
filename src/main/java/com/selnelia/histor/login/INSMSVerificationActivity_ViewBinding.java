/*
 * Binds et_vn, tv_phone, tv_receive, tv_error and btn_confirm into INSMSVerificationActivity's
 * fields. It sends debounced clicks on tv_receive and btn_confirm to onViewClicked with the
 * clicked view. unbind nulls those fields and removes both listeners, and it may run only once.
 */
package com.selnelia.histor.login;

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

/**
 * Binds INSMSVerificationActivity's views by id and sends clicks on confirm and receive to
 * target.onViewClicked().
 */
public class INSMSVerificationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private INSMSVerificationActivity target;

  /**
   * The two clickable views are kept here so unbind can remove their listeners after the
   * activity's fields are nulled.
   */
  private View tvReceiveView;
  private View btnConfirmView;

  @UiThread
  public INSMSVerificationActivity_ViewBinding(INSMSVerificationActivity target) {
    // The decor view is the search root, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public INSMSVerificationActivity_ViewBinding(final INSMSVerificationActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws with the quoted field name when the id is missing.
    target.etVn = Utils.findRequiredViewAsType(source, R.id.et_vn, "field 'etVn'", EditText.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_receive, "field 'tvReceive' and method 'onViewClicked'");
    target.tvReceive = Utils.castView(view, R.id.tv_receive, "field 'tvReceive'", TextView.class);
    tvReceiveView = view;
    // Debounced, so a rapid second tap on tv_receive is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Shared with tv_receive; onViewClicked tells the two views apart by id.
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    INSMSVerificationActivity target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etVn = null;
    target.tvPhone = null;
    target.tvReceive = null;
    target.tvError = null;
    target.btnConfirm = null;

    // The listeners are detached from the views because the views may outlive the activity's
    // nulled fields.
    tvReceiveView.setOnClickListener(null);
    tvReceiveView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
