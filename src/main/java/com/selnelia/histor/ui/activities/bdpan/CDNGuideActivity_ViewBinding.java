/*
 * Binds and releases CDNGuideActivity's three view fields. The constructor finds each id in a
 * source view, which is the window's decor view by default, and fails if the view is missing or of
 * another type. unbind nulls the fields again.
 */
package com.selnelia.histor.ui.activities.bdpan;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class CDNGuideActivity_ViewBinding implements Unbinder {
  private CDNGuideActivity target;

  @UiThread
  public CDNGuideActivity_ViewBinding(CDNGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CDNGuideActivity_ViewBinding(CDNGuideActivity target, View source) {
    this.target = target;

    target.tvStepOne = Utils.findRequiredViewAsType(source, R.id.tv_step_one, "field 'tvStepOne'", TextView.class);
    target.tvStepTwo = Utils.findRequiredViewAsType(source, R.id.tv_step_two, "field 'tvStepTwo'", TextView.class);
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btnStart'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CDNGuideActivity target = this.target;
    // The first unbind clears target, so a second call throws and each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStepOne = null;
    target.tvStepTwo = null;
    target.btnStart = null;
  }
}
