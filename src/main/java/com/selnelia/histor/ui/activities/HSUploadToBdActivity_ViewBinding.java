/*
 * Connects HSUploadToBdActivity to its layout. The constructor stores twenty-two views in the
 * activity's fields and gives seven of them a listener that passes the clicked view on. Those
 * seven views are also kept in this object's own fields, because unbind must still reach them to
 * remove the listeners after the activity's fields have been nulled.
 */
package com.selnelia.histor.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Binds HSUploadToBdActivity's views by id and sends clicks on the header, upload and path
 * views to target.onClick().
 */
public class HSUploadToBdActivity_ViewBinding implements Unbinder {
  private HSUploadToBdActivity target;

  /**
   * Views that carry a listener, kept only so unbind can detach it.
   */
  private View btnUploadView;
  private View mCancelRightView;
  private View tvCancelView;
  private View tvBackView;
  private View tvSelectAllView;
  private View llPathView;
  private View tvChoosePathView;

  @UiThread
  public HSUploadToBdActivity_ViewBinding(HSUploadToBdActivity target) {
    // Searches the window's decor view, so this must run after the activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSUploadToBdActivity_ViewBinding(final HSUploadToBdActivity target, View source) {
    this.target = target;

    View view;
    target.llNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
    // For clickable views the lookup is split. findRequiredView finds the view, castView checks
    // its type for the field, and the untyped view keeps the listener.
    view = Utils.findRequiredView(source, R.id.btn_upload, "field 'btnUpload' and method 'onClick'");
    target.btnUpload = Utils.castView(view, R.id.btn_upload, "field 'btnUpload'", Button.class);
    btnUploadView = view;
    // DebouncingOnClickListener drops rapid repeated taps, so a quick double tap on upload is
    // forwarded once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelRight, "field 'mCancelRight' and method 'onClick'");
    target.mCancelRight = Utils.castView(view, R.id.cancelRight, "field 'mCancelRight'", TextView.class);
    mCancelRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onClick'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlSelectHeader = Utils.findRequiredViewAsType(source, R.id.rl_select_header, "field 'rlSelectHeader'", RelativeLayout.class);
    target.rlTitleHeader = Utils.findRequiredViewAsType(source, R.id.rl_title_header, "field 'rlTitleHeader'", RelativeLayout.class);
    target.rlLoadLayout = Utils.findRequiredViewAsType(source, R.id.rl_load_layout, "field 'rlLoadLayout'", RelativeLayout.class);
    target.rlFileView = Utils.findRequiredViewAsType(source, R.id.content, "field 'rlFileView'", RelativeLayout.class);
    target.rlUpload = Utils.findRequiredViewAsType(source, R.id.rl_upload, "field 'rlUpload'", RelativeLayout.class);
    target.llNavi = Utils.findRequiredViewAsType(source, R.id.ll_navi, "field 'llNavi'", LinearLayout.class);
    target.tvDiskName = Utils.findRequiredViewAsType(source, R.id.tv_disk_name, "field 'tvDiskName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'onClick'");
    target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
    tvSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_path, "field 'llPath' and method 'onClick'");
    target.llPath = Utils.castView(view, R.id.ll_path, "field 'llPath'", LinearLayout.class);
    llPathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivaUpload = Utils.findRequiredViewAsType(source, R.id.iva_upload, "field 'ivaUpload'", ImageView.class);
    target.tvSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'tvSelectCount'", TextView.class);
    target.ivLoadImg = Utils.findRequiredViewAsType(source, R.id.iv_load_img, "field 'ivLoadImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_choose_path, "field 'tvChoosePath' and method 'onClick'");
    target.tvChoosePath = Utils.castView(view, R.id.tv_choose_path, "field 'tvChoosePath'", TextView.class);
    tvChoosePathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three fields share names with HSUploadChoosePathActivity's bindings but come from
    // topnavi_ ids, so each layout supplies its own views.
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, R.id.topnavi_left_layout, "field 'llDiskRootPath'", LinearLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, R.id.topnavi_scroll_view, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, R.id.topnavi_View, "field 'mLinearTopNavi'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSUploadToBdActivity target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first; the saved views below still hold their listeners.
    target.llNoData = null;
    target.btnUpload = null;
    target.mCancelRight = null;
    target.tvTitle = null;
    target.tvCancel = null;
    target.tvBack = null;
    target.rlSelectHeader = null;
    target.rlTitleHeader = null;
    target.rlLoadLayout = null;
    target.rlFileView = null;
    target.rlUpload = null;
    target.llNavi = null;
    target.tvDiskName = null;
    target.tvSelectAll = null;
    target.llPath = null;
    target.ivaUpload = null;
    target.tvSelectCount = null;
    target.ivLoadImg = null;
    target.tvChoosePath = null;
    target.llDiskRootPath = null;
    target.mTopNaviScroll = null;
    target.mLinearTopNavi = null;

    // Removing each listener ends the view's reference to the activity through the captured
    // target.
    btnUploadView.setOnClickListener(null);
    btnUploadView = null;
    mCancelRightView.setOnClickListener(null);
    mCancelRightView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvSelectAllView.setOnClickListener(null);
    tvSelectAllView = null;
    llPathView.setOnClickListener(null);
    llPathView = null;
    tvChoosePathView.setOnClickListener(null);
    tvChoosePathView = null;
  }
}
