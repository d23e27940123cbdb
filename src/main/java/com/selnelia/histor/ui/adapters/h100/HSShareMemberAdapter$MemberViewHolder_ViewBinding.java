/*
 * Fills the four view fields of a regular member row from the inflated layout and empties them
 * again on unbind; unbind may run only once per binding.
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

public class HSShareMemberAdapter$MemberViewHolder_ViewBinding implements Unbinder {
  private HSShareMemberAdapter.MemberViewHolder target;

  @UiThread
  public HSShareMemberAdapter$MemberViewHolder_ViewBinding(HSShareMemberAdapter.MemberViewHolder target, View source) {
    this.target = target;

    target.imgMember = Utils.findRequiredViewAsType(source, R.id.imgMember, "field 'imgMember'", ImageView.class);
    target.imgCreater = Utils.findRequiredViewAsType(source, R.id.imgCreater, "field 'imgCreater'", ImageView.class);
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'", TextView.class);
    // Unlike the other three, imgDelete is looked up without a type check because the holder
    // declares it as a plain View; the view must still exist in the layout.
    target.imgDelete = Utils.findRequiredView(source, R.id.imgDelete, "field 'imgDelete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HSShareMemberAdapter.MemberViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMember = null;
    target.imgCreater = null;
    target.tvMember = null;
    target.imgDelete = null;
  }
}
