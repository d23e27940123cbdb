/*
 * Binds the four header text views of the shortcut list to the header view holder's fields on the
 * UI thread, and clears them on unbind. The constructor looks up each view by id in the source
 * view, and the lookup fails if a view is missing or has the wrong type. Unbinding is one-shot:
 * once target is null, a second unbind call throws.
 */
package com.selnelia.histor.h100.shortcuts.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSShortcutItemAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private HSShortcutItemAdapter.HeaderViewHolder target;

  @UiThread
  public HSShortcutItemAdapter$HeaderViewHolder_ViewBinding(
      HSShortcutItemAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvFinish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tvFinish'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSShortcutItemAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so a repeated unbind hits the null check
    // above instead of clearing the fields twice.
    this.target = null;

    target.tvTitle = null;
    target.tvEdit = null;
    target.tvCancel = null;
    target.tvFinish = null;
  }
}
