/*
 * Finds the activity's start button and its loading layout, image and text by resource id and
 * stores them in the activity's fields; unbind clears them again. The one-argument constructor
 * searches the window's decor view. unbind may run only once per binding, because a second call
 * throws.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class XunleiStatementActivity_ViewBinding implements Unbinder {
  private XunleiStatementActivity target;

  @UiThread
  public XunleiStatementActivity_ViewBinding(XunleiStatementActivity target) {
    // The decor view is the search root, so the activity's content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XunleiStatementActivity_ViewBinding(XunleiStatementActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another class, and the
    // quoted field name appears in that error.
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btnStart'", Button.class);
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.rlLoading, "field 'mLoadLayout'", RelativeLayout.class);
    target.mLoadImg = Utils.findRequiredViewAsType(source, R.id.imgLoading, "field 'mLoadImg'", ImageView.class);
    target.mLoadTv = Utils.findRequiredViewAsType(source, R.id.load_tv, "field 'mLoadTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XunleiStatementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call fails the null check
    // above.
    this.target = null;

    target.btnStart = null;
    target.mLoadLayout = null;
    target.mLoadImg = null;
    target.mLoadTv = null;
  }
}
