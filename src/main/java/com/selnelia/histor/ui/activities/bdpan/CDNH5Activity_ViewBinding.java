/*
 * Binds and releases CDNH5Activity's five annotated view fields. The constructor finds each
 * required id in the source view, which is the decor view by default, as the expected type, and
 * unbind nulls them. That activity's other views are looked up in its initView rather than here.
 */
package com.selnelia.histor.ui.activities.bdpan;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class CDNH5Activity_ViewBinding implements Unbinder {
  private CDNH5Activity target;

  @UiThread
  public CDNH5Activity_ViewBinding(CDNH5Activity target) {
    // The one-argument form binds against the window's decor view, so it only works after the
    // activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CDNH5Activity_ViewBinding(CDNH5Activity target, View source) {
    this.target = target;

    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rl_header, "field 'rlHeader'", RelativeLayout.class);
    target.ivState = Utils.findRequiredViewAsType(source, R.id.iv_state, "field 'ivState'", ImageView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvHow = Utils.findRequiredViewAsType(source, R.id.tv_how, "field 'tvHow'", TextView.class);
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.wb_cdn, "field 'mWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CDNH5Activity target = this.target;
    // The first call clears target, so a second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlHeader = null;
    target.ivState = null;
    target.tvState = null;
    target.tvHow = null;
    target.mWebview = null;
  }
}
