/*
 * Binds a header row's title view into a HeaderViewHolder. The constructor looks the view up by id
 * in the given row and stores it in the holder. unbind later clears that field and this binding's
 * reference.
 */
package com.selnelia.histor.h100.smartlife.plugins;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Fills HeaderViewHolder's title from a header row by id.
 */
public class HSPluginItemAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private HSPluginItemAdapter.HeaderViewHolder target;

  @UiThread
  public HSPluginItemAdapter$HeaderViewHolder_ViewBinding(HSPluginItemAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSPluginItemAdapter.HeaderViewHolder target = this.target;
    // Unbinding twice throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
