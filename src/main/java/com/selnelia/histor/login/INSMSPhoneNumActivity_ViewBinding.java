/*
 * Connects INSMSPhoneNumActivity's fields to its layout. The constructor finds each view by id and
 * puts debounced click listeners on iv_delete, btn_next, tv_protocol and tv_policy, each of which
 * calls onViewClicked with the clicked view. unbind nulls the activity's fields and removes those
 * four listeners. The clickable views are also kept in this object's own fields, so unbind can
 * still reach them after it has cleared the activity's fields. unbind can run only once.
 */
package com.selnelia.histor.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Binds INSMSPhoneNumActivity's views by id and sends clicks on next, delete, protocol and
 * policy to target.onViewClicked().
 */
public class INSMSPhoneNumActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; a null value here is how a repeated unbind is detected.
   */
  private INSMSPhoneNumActivity target;

  private View ivDeleteView;
  private View btnNextView;
  private View tvProtocolView;
  private View tvPolicyView;

  @UiThread
  public INSMSPhoneNumActivity_ViewBinding(INSMSPhoneNumActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public INSMSPhoneNumActivity_ViewBinding(final INSMSPhoneNumActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent from the layout; the quoted text names the
    // field in that error.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onViewClicked'");
    // castView checks that the view found above is an ImageView, and that same view instance then
    // receives the listener.
    target.ivDelete = Utils.castView(view, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    ivDeleteView = view;
    // The debouncing listener ignores a click that arrives right after a previous one, so a quick
    // double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four views share this one handler, so onViewClicked has to branch on the view's id.
        target.onViewClicked(p0);
      }
    });
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onViewClicked'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTop = Utils.findRequiredViewAsType(source, R.id.tv_top, "field 'tvTop'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_protocol, "field 'tvProtocol' and method 'onViewClicked'");
    target.tvProtocol = Utils.castView(view, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
    tvProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_policy, "field 'tvPolicy' and method 'onViewClicked'");
    target.tvPolicy = Utils.castView(view, R.id.tv_policy, "field 'tvPolicy'", TextView.class);
    tvPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llProtocol = Utils.findRequiredViewAsType(source, R.id.ll_protocol, "field 'llProtocol'", LinearLayout.class);
    // The field rlLoginTop is bound to the rl_top id; the field name and id name differ.
    target.rlLoginTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlLoginTop'", RelativeLayout.class);
    target.tvTopTag = Utils.findRequiredViewAsType(source, R.id.tv_top_tag, "field 'tvTopTag'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    INSMSPhoneNumActivity target = this.target;
    // A second unbind fails loudly here rather than touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.ivDelete = null;
    target.tvError = null;
    target.btnNext = null;
    target.tvTop = null;
    target.tvProtocol = null;
    target.tvPolicy = null;
    target.llProtocol = null;
    target.rlLoginTop = null;
    target.tvTopTag = null;
    target.container = null;

    // Listeners are removed from the views themselves, because a view that outlives the binding
    // would otherwise still call into the activity.
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    tvProtocolView.setOnClickListener(null);
    tvProtocolView = null;
    tvPolicyView.setOnClickListener(null);
    tvPolicyView = null;
  }
}
