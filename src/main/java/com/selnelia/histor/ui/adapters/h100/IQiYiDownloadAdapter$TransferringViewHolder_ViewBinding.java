/*
 * Generated view binding for the transferring row holder: the constructor finds the operate layout
 * and the circular progress view in the row and assigns them to the holder's fields, and unbind
 * sets them back to null.
 */
package com.selnelia.histor.ui.adapters.h100;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.CircleProgressView;

public class IQiYiDownloadAdapter$TransferringViewHolder_ViewBinding implements Unbinder {
  private IQiYiDownloadAdapter.TransferringViewHolder target;

  @UiThread
  public IQiYiDownloadAdapter$TransferringViewHolder_ViewBinding(IQiYiDownloadAdapter.TransferringViewHolder target,
      View source) {
    this.target = target;

    // Throws if the view is missing or of another type; the quoted field name appears in that
    // error.
    target.rlOperate = Utils.findRequiredViewAsType(source, R.id.rl_operate, "field 'rlOperate'", RelativeLayout.class);
    target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circle_progressbar, "field 'circleProgressView'", CircleProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IQiYiDownloadAdapter.TransferringViewHolder target = this.target;
    // Because target is cleared right after this check, a second unbind call fails with this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlOperate = null;
    target.circleProgressView = null;
  }
}
