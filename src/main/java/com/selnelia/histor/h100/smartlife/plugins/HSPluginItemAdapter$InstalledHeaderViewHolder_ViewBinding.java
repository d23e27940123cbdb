/*
 * Binds the title, cancel and sort views of the installed-plugins header row into an
 * InstalledHeaderViewHolder, and releases them on unbind. The constructor must get the row's root
 * view, since each field is found by id under it. unbind clears the holder fields and drops the
 * target, so a second call throws.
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
 * Fills InstalledHeaderViewHolder's view fields from the installed-plugins header row by id.
 */
public class HSPluginItemAdapter$InstalledHeaderViewHolder_ViewBinding implements Unbinder {
  private HSPluginItemAdapter.InstalledHeaderViewHolder target;

  @UiThread
  public HSPluginItemAdapter$InstalledHeaderViewHolder_ViewBinding(HSPluginItemAdapter.InstalledHeaderViewHolder target, View source) {
    this.target = target;

    // A missing or wrongly typed view makes this lookup throw right away, and the message names
    // the field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tvSort'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSPluginItemAdapter.InstalledHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvCancel = null;
    target.tvSort = null;
  }
}
