/*
 * Binds the fourteen views of one plugin row into an ItemViewHolder and releases them again. The
 * constructor finds each view by id under the row passed in and assigns it to the holder. unbind
 * nulls the same fields and drops its target reference, so the holder keeps no views after unbind,
 * and a second unbind throws.
 */
package com.selnelia.histor.h100.smartlife.plugins;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.RoundProgressBar;

/**
 * Fills ItemViewHolder's view fields from a plugin row by id.
 */
public class HSPluginItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private HSPluginItemAdapter.ItemViewHolder target;

  @UiThread
  public HSPluginItemAdapter$ItemViewHolder_ViewBinding(HSPluginItemAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // progressView, statusView and rootView are bound as plain View with no type check. The other
    // fields are checked against their declared widget type.
    target.progressView = Utils.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.statusView = Utils.findRequiredView(source, R.id.status_view, "field 'statusView'");
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_status, "field 'relativeLayout'", RelativeLayout.class);
    // The field named tvDrag holds the ImageView with id img_drag, not a text view.
    target.tvDrag = Utils.findRequiredViewAsType(source, R.id.img_drag, "field 'tvDrag'", ImageView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvProStatus = Utils.findRequiredViewAsType(source, R.id.tv_pro_status, "field 'tvProStatus'", TextView.class);
    target.tvPluginName = Utils.findRequiredViewAsType(source, R.id.tv_plugin_name, "field 'tvPluginName'", TextView.class);
    target.tvCDN = Utils.findRequiredViewAsType(source, R.id.tv_cdn, "field 'tvCDN'", TextView.class);
    target.btnOperate = Utils.findRequiredViewAsType(source, R.id.btn_operate, "field 'btnOperate'", TextView.class);
    target.imgPlugin = Utils.findRequiredViewAsType(source, R.id.img_plugin, "field 'imgPlugin'", ImageView.class);
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    // The layout must place this app's RoundProgressBar under circle_progressbar, or the type
    // check here fails.
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.circle_progressbar, "field 'progressbar'", RoundProgressBar.class);
    target.rlName = Utils.findRequiredViewAsType(source, R.id.rl_name, "field 'rlName'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSPluginItemAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here. A field added to one list must also be
    // added to the other.
    target.progressView = null;
    target.statusView = null;
    target.relativeLayout = null;
    target.tvDrag = null;
    target.tvStatus = null;
    target.tvProStatus = null;
    target.tvPluginName = null;
    target.tvCDN = null;
    target.btnOperate = null;
    target.imgPlugin = null;
    target.rootView = null;
    target.tvDescription = null;
    target.progressbar = null;
    target.rlName = null;
  }
}
