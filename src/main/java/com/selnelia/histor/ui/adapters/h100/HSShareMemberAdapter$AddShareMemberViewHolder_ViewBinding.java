/*
 * Binds the icon and label of an add-member row to the holder's fields when constructed, and
 * releases them again through the ButterKnife Unbinder contract.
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

public class HSShareMemberAdapter$AddShareMemberViewHolder_ViewBinding implements Unbinder {
  private HSShareMemberAdapter.AddShareMemberViewHolder target;

  @UiThread
  public HSShareMemberAdapter$AddShareMemberViewHolder_ViewBinding(HSShareMemberAdapter.AddShareMemberViewHolder target,
      View source) {
    this.target = target;

    target.imgMember = Utils.findRequiredViewAsType(source, R.id.imgMember, "field 'imgMember'", ImageView.class);
    target.tvMember = Utils.findRequiredViewAsType(source, R.id.tvMember, "field 'tvMember'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSShareMemberAdapter.AddShareMemberViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once; nulling the fields drops the holder's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMember = null;
    target.tvMember = null;
  }
}
