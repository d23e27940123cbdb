/*
 * Looks up the header holder's title TextView and jump ImageView by id with ButterKnife, and
 * unbind later clears those references so the holder no longer keeps the views. Lookup fails when
 * an id is absent or the view has another type.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSH100SmartLifeAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private HSH100SmartLifeAdapter.HeaderViewHolder target;

  @UiThread
  public HSH100SmartLifeAdapter$HeaderViewHolder_ViewBinding(
      HSH100SmartLifeAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imgRightJump = Utils.findRequiredViewAsType(source, R.id.img_right_jump, "field 'imgRightJump'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSH100SmartLifeAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so a repeated unbind throws instead
    // of running twice.
    this.target = null;

    target.tvTitle = null;
    target.imgRightJump = null;
  }
}
