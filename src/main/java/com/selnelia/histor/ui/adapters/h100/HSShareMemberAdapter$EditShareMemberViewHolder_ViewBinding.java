/*
 * Looks up the icon, label and delete icon of an edit-member row by id and stores them in the
 * holder; unbind clears all three and breaks the link to the holder, and may run only once.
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

public class HSShareMemberAdapter$EditShareMemberViewHolder_ViewBinding implements Unbinder {
  private HSShareMemberAdapter.EditShareMemberViewHolder target;

  @UiThread
  public HSShareMemberAdapter$EditShareMemberViewHolder_ViewBinding(
      HSShareMemberAdapter.EditShareMemberViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type, so the inflated
    // layout must contain all three views with these classes.
    target.imgMember = Utils.findRequiredViewAsType(source, R.id.imgMember, "field 'imgMember'", ImageView.class);
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'", TextView.class);
    target.imgDelete = Utils.findRequiredViewAsType(source, R.id.imgDelete, "field 'imgDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSShareMemberAdapter.EditShareMemberViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMember = null;
    target.tvMember = null;
    target.imgDelete = null;
  }
}
