/*
 * Connects HSUploadChoosePathActivity to its layout. The constructor looks up five views by id and
 * stores them in the activity's fields, and unbind drops them again.
 */
package com.selnelia.histor.ui.activities;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Binds HSUploadChoosePathActivity's views by id. There are no click handlers, so unbind only
 * nulls fields.
 */
public class HSUploadChoosePathActivity_ViewBinding implements Unbinder {
  private HSUploadChoosePathActivity target;

  @UiThread
  public HSUploadChoosePathActivity_ViewBinding(HSUploadChoosePathActivity target) {
    // The one-argument form searches the whole window's decor view, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSUploadChoosePathActivity_ViewBinding(HSUploadChoosePathActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view has another type,
    // so the layout and the fields must match.
    target.llNavi = Utils.findRequiredViewAsType(source, R.id.llnavi, "field 'llNavi'", LinearLayout.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, R.id.base_act_top_navi, "field 'mLinearTopNavi'", LinearLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, R.id.base_top_navi_scroll, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, R.id.ll_disk_root_path, "field 'llDiskRootPath'", LinearLayout.class);
    target.outList = Utils.findRequiredViewAsType(source, R.id.out_list, "field 'outList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSUploadChoosePathActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llNavi = null;
    target.mLinearTopNavi = null;
    target.mTopNaviScroll = null;
    target.llDiskRootPath = null;
    target.outList = null;
  }
}
