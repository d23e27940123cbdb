/*
 * Binds the footer holder's two TextViews by id with ButterKnife, and unbind later drops them. The
 * constructor fails if either id is missing or holds another view type, and unbind may run only
 * once.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSH100SmartLifeAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private HSH100SmartLifeAdapter.FooterViewHolder target;

  @UiThread
  public HSH100SmartLifeAdapter$FooterViewHolder_ViewBinding(
      HSH100SmartLifeAdapter.FooterViewHolder target, View source) {
    this.target = target;

    target.tvMove = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMove'", TextView.class);
    target.tvCDN = Utils.findRequiredViewAsType(source, R.id.tv_cdn, "field 'tvCDN'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSH100SmartLifeAdapter.FooterViewHolder target = this.target;
    // Clearing the target before nulling the fields makes a second unbind call hit this check and
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMove = null;
    target.tvCDN = null;
  }
}
