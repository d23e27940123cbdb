/*
 * Binds the activity's mWebview field to the view with id wb_xunlei. When no source view is given,
 * it looks the view up from the window's decor view, and unbind clears the field again.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class XunLeiH5Activity_ViewBinding implements Unbinder {
  private XunLeiH5Activity target;

  @UiThread
  public XunLeiH5Activity_ViewBinding(XunLeiH5Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XunLeiH5Activity_ViewBinding(XunLeiH5Activity target, View source) {
    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.wb_xunlei, "field 'mWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XunLeiH5Activity target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
  }
}
