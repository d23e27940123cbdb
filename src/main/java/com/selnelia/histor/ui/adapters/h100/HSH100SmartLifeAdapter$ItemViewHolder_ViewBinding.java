/*
 * Fills the six view fields of an item holder by id with ButterKnife, typing five of them and
 * keeping the content view as a plain View, and unbind clears them all. A missing id or a view of
 * the wrong type makes construction fail. unbind is one-shot: it takes the target out and throws
 * if called again.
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
import com.selnelia.histor.ui.view.SectorProgressBar;

public class HSH100SmartLifeAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private HSH100SmartLifeAdapter.ItemViewHolder target;

  @UiThread
  public HSH100SmartLifeAdapter$ItemViewHolder_ViewBinding(HSH100SmartLifeAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Fetched untyped, so any View subclass is accepted for the content view.
    target.itemContentView = Utils.findRequiredView(source, R.id.item_content_view, "field 'itemContentView'");
    target.imgPlugin = Utils.findRequiredViewAsType(source, R.id.img_plugin, "field 'imgPlugin'", ImageView.class);
    target.tvPluginName = Utils.findRequiredViewAsType(source, R.id.tv_plugin_name, "field 'tvPluginName'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    // The view under this id must be a SectorProgressBar, the project's own view class.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.sectorProgressBar, "field 'progressBar'", SectorProgressBar.class);
    target.imgTip = Utils.findRequiredViewAsType(source, R.id.img_tip, "field 'imgTip'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSH100SmartLifeAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemContentView = null;
    target.imgPlugin = null;
    target.tvPluginName = null;
    target.tvDescription = null;
    target.progressBar = null;
    target.imgTip = null;
  }
}
