/*
 * Sets the fragment's rvPluginsList to the rv_plugins_list view found in the given root, and
 * clears it again in unbind. unbind nulls target first, so a second call throws
 * IllegalStateException.
 */
package com.selnelia.histor.h100.smartlife.plugins;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSPluginsFragment_ViewBinding implements Unbinder {
  private HSPluginsFragment target;

  @UiThread
  public HSPluginsFragment_ViewBinding(HSPluginsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a RecyclerView, and the
    // quoted field text names the field in that error.
    target.rvPluginsList = Utils.findRequiredViewAsType(source, R.id.rv_plugins_list, "field 'rvPluginsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSPluginsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPluginsList = null;
  }
}
