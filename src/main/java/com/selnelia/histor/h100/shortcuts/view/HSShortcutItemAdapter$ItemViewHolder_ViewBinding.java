/*
 * Binds the ten child views of a shortcut row to the item view holder's fields on the UI thread,
 * and nulls them all again on unbind. Each lookup searches the source view by id. A missing id
 * makes the required lookup fail. The typed lookups also fail when the view found is not the
 * declared widget class. The binder keeps the holder only until unbind; after that the target is
 * null, and a second unbind throws.
 */
package com.selnelia.histor.h100.shortcuts.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSShortcutItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private HSShortcutItemAdapter.ItemViewHolder target;

  @UiThread
  public HSShortcutItemAdapter$ItemViewHolder_ViewBinding(
      HSShortcutItemAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // rootView is declared as a plain View, so it is fetched without a type cast; every other
    // field below goes through a typed lookup.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.ivDel = Utils.findRequiredViewAsType(source, R.id.iv_del, "field 'ivDel'", ImageView.class);
    target.ivFile = Utils.findRequiredViewAsType(source, R.id.iv_file, "field 'ivFile'", ImageView.class);
    target.ivDataProtect = Utils.findRequiredViewAsType(source, R.id.iv_data_protect, "field 'ivDataProtect'", ImageView.class);
    target.llFile = Utils.findRequiredViewAsType(source, R.id.ll_file, "field 'llFile'", LinearLayout.class);
    target.rlOperate = Utils.findRequiredViewAsType(source, R.id.rl_operate, "field 'rlOperate'", RelativeLayout.class);
    target.rlDrag = Utils.findRequiredViewAsType(source, R.id.rl_drag, "field 'rlDrag'", RelativeLayout.class);
    target.tvDel = Utils.findRequiredViewAsType(source, R.id.tv_del, "field 'tvDel'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSShortcutItemAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means the holder is no longer referenced by the binder once unbinding
    // starts, and any further unbind call throws above.
    this.target = null;

    target.rootView = null;
    target.ivDel = null;
    target.ivFile = null;
    target.ivDataProtect = null;
    target.llFile = null;
    target.rlOperate = null;
    target.rlDrag = null;
    target.tvDel = null;
    target.tvName = null;
    target.tvTime = null;
  }
}
