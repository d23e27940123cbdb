/*
 * Fills the dialog's imgClose and btnGet fields from its view tree and clears them again on
 * unbind. The one-argument constructor searches the window's decor view, so the content view must
 * already be set.
 */
package com.selnelia.histor.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSGetMemberBenefitsDialog_ViewBinding implements Unbinder {
  private HSGetMemberBenefitsDialog target;

  @UiThread
  public HSGetMemberBenefitsDialog_ViewBinding(HSGetMemberBenefitsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSGetMemberBenefitsDialog_ViewBinding(HSGetMemberBenefitsDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, and names the
    // field in its message.
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'imgClose'", ImageView.class);
    target.btnGet = Utils.findRequiredViewAsType(source, R.id.get, "field 'btnGet'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSGetMemberBenefitsDialog target = this.target;
    // target is nulled below, so a second unbind fails here instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.btnGet = null;
  }
}
