/*
 * Connects HSVipActivity's annotated fields and click handler to its layout. The constructor looks
 * up each view by id under a root view and stores it in the activity's field. For the five
 * clickable views, it installs a debouncing listener that forwards to target.onClick and keeps
 * those views in its own fields. unbind later reverses both steps. The required-view lookups fail
 * with an exception naming the field when an id is absent from the layout.
 */
package com.selnelia.histor.vip;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.TaskStatusView;

public class HSVipActivity_ViewBinding implements Unbinder {
  private HSVipActivity target;

  /**
   * References to the five clickable views, kept so unbind can remove their listeners.
   */
  private View view2131296958;

  private View view2131296454;

  private View view2131297438;

  private View view2131296311;

  private View view2131298193;

  @UiThread
  public HSVipActivity_ViewBinding(HSVipActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSVipActivity_ViewBinding(final HSVipActivity target, View source) {
    this.target = target;

    View view;
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.validTime = Utils.findRequiredViewAsType(source, R.id.valid_time, "field 'validTime'", TextView.class);
    target.vipRecycle = Utils.findRequiredViewAsType(source, R.id.vip_recycle, "field 'vipRecycle'", RecyclerView.class);
    // The button is bound both as a field and as a click source; castView checks that the view is
    // a TextView.
    view = Utils.findRequiredView(source, R.id.buy_button, "field 'buyButton' and method 'onClick'");
    target.buyButton = Utils.castView(view, R.id.buy_button, "field 'buyButton'", TextView.class);
    view2131296454 = view;
    // Clicks pass through this library listener first and then through the one-second gate in
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.redeem_code, "field 'redeemCode' and method 'onClick'");
    target.redeemCode = Utils.castView(view, R.id.redeem_code, "field 'redeemCode'", TextView.class);
    view2131297438 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rightsRecycle = Utils.findRequiredViewAsType(source, R.id.rights_recycle, "field 'rightsRecycle'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.agreement, "field 'agreement' and method 'onClick'");
    target.agreement = Utils.castView(view, R.id.agreement, "field 'agreement'", TextView.class);
    view2131296311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
    target.transfer = Utils.findRequiredViewAsType(source, R.id.transfer, "field 'transfer'", TaskStatusView.class);
    target.loadTipsLayout = Utils.findRequiredViewAsType(source, R.id.ll_load_tips, "field 'loadTipsLayout'", RelativeLayout.class);
    target.mLoadImg = Utils.findRequiredViewAsType(source, R.id.iv_load_img, "field 'mLoadImg'", ImageView.class);
    target.loadLayout = Utils.findRequiredViewAsType(source, R.id.rl_load, "field 'loadLayout'", RelativeLayout.class);
    // Back and refresh are click-only: no field receives them, but their views are kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view2131296958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refresh, "method 'onClick'");
    view2131298193 = view;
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
    // A second call throws, because the first call clears target.
    HSVipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.userIcon = null;
    target.userName = null;
    target.validTime = null;
    target.vipRecycle = null;
    target.buyButton = null;
    target.redeemCode = null;
    target.rightsRecycle = null;
    target.agreement = null;
    target.title = null;
    target.scrollView = null;
    target.edit = null;
    target.transfer = null;
    target.loadTipsLayout = null;
    target.mLoadImg = null;
    target.loadLayout = null;

    // Detaching the listeners removes the views' references back to the activity through the
    // forwarding listeners.
    view2131296454.setOnClickListener(null);
    view2131296454 = null;
    view2131297438.setOnClickListener(null);
    view2131297438 = null;
    view2131296311.setOnClickListener(null);
    view2131296311 = null;
    view2131296958.setOnClickListener(null);
    view2131296958 = null;
    view2131298193.setOnClickListener(null);
    view2131298193 = null;
  }
}
