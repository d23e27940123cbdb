/*
 * Binds and releases the four child views of a disk-list row holder. The constructor looks up each
 * view by id under the row's root view and stores it in a field of the holder, and unbind sets
 * those fields back to null. Only one unbind is allowed per binding, because a second call finds
 * the target already cleared and throws.
 */
package com.selnelia.histor.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class ThunderChooseDiskAdapter$MyHolder_ViewBinding implements Unbinder {
  private ThunderChooseDiskAdapter.MyHolder target;

  @UiThread
  public ThunderChooseDiskAdapter$MyHolder_ViewBinding(ThunderChooseDiskAdapter.MyHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong class, and the
    // quoted field name appears in that error message.
    target.diskName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'diskName'", TextView.class);
    target.diskType = Utils.findRequiredViewAsType(source, R.id.tvDiskType, "field 'diskType'", TextView.class);
    target.diskSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'diskSize'", TextView.class);
    target.choosed = Utils.findRequiredViewAsType(source, R.id.ivStatus, "field 'choosed'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThunderChooseDiskAdapter.MyHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a repeated unbind stops at the check
    // above.
    this.target = null;

    target.diskName = null;
    target.diskType = null;
    target.diskSize = null;
    target.choosed = null;
  }
}
