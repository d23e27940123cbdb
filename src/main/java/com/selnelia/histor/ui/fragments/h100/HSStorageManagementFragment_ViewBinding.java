/*
 * Connects the fields of HSStorageManagementFragment to the views of its inflated layout and
 * routes clicks on five of those views to the fragment's onViewClicked. The constructor looks up
 * each view by id, casts it to the field's type and sets a click listener. unbind reverses this by
 * nulling the fragment's fields and removing every listener. The five clickable views are held
 * here so that unbind can detach their listeners, and unbind may run only once per binding.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Binds HSStorageManagementFragment's views from its inflated layout and sends clicks on the
 * backup settings to target.onViewClicked().
 */
public class HSStorageManagementFragment_ViewBinding implements Unbinder {
  private HSStorageManagementFragment target;

  private View switchAlbumWechatView;
  private View rlChooseAlbumWechatView;
  private View switchFlowWechatView;
  private View tvBackPathWechatView;
  /**
   * Kept only for its listener: rlChooseAlbum has no field on the fragment, so this is the only
   * reference used to remove its click handler.
   */
  private View rlChooseAlbumView;

  @UiThread
  public HSStorageManagementFragment_ViewBinding(final HSStorageManagementFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is missing from the
    // layout or the view has another type, so a layout change shows up at bind time and not later
    // as a null field.
    target.imgStorageManagementWechat = Utils.findRequiredViewAsType(source, R.id.imgStorageManagementWechat, "field 'imgStorageManagementWechat'", TextView.class);
    target.tvStorageManagementWechat = Utils.findRequiredViewAsType(source, R.id.tvStorageManagementWechat, "field 'tvStorageManagementWechat'", TextView.class);
    // The view is found once and used both for the field cast and for the click listener. All
    // listeners call the same onViewClicked, and the fragment tells the views apart by the view
    // passed in.
    view = Utils.findRequiredView(source, R.id.switchAlbumWechat, "field 'switchAlbumWechat' and method 'onViewClicked'");
    target.switchAlbumWechat = Utils.castView(view, R.id.switchAlbumWechat, "field 'switchAlbumWechat'", Switch.class);
    switchAlbumWechatView = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread has re-enabled
    // clicks, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlChooseAlbumWechat, "field 'rlChooseAlbumWechat' and method 'onViewClicked'");
    target.rlChooseAlbumWechat = Utils.castView(view, R.id.rlChooseAlbumWechat, "field 'rlChooseAlbumWechat'", RelativeLayout.class);
    rlChooseAlbumWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchFlowWechat, "field 'switchFlowWechat' and method 'onViewClicked'");
    target.switchFlowWechat = Utils.castView(view, R.id.switchFlowWechat, "field 'switchFlowWechat'", Switch.class);
    switchFlowWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBackPathWechat, "field 'tvBackPathWechat' and method 'onViewClicked'");
    target.tvBackPathWechat = Utils.castView(view, R.id.tvBackPathWechat, "field 'tvBackPathWechat'", TextView.class);
    tvBackPathWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llBackupWechat = Utils.findRequiredViewAsType(source, R.id.ll_backup_wechat, "field 'llBackupWechat'", LinearLayout.class);
    target.wechatSetting = Utils.findRequiredViewAsType(source, R.id.wechat_setting, "field 'wechatSetting'", LinearLayout.class);
    // Bound only for its click; the fragment keeps no reference to this row.
    view = Utils.findRequiredView(source, R.id.rlChooseAlbum, "method 'onViewClicked'");
    rlChooseAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSStorageManagementFragment target = this.target;
    // A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgStorageManagementWechat = null;
    target.tvStorageManagementWechat = null;
    target.switchAlbumWechat = null;
    target.rlChooseAlbumWechat = null;
    target.switchFlowWechat = null;
    target.tvBackPathWechat = null;
    target.llBackupWechat = null;
    target.wechatSetting = null;

    // Removing the listeners drops the views' references back to the fragment, which the anonymous
    // listeners hold.
    switchAlbumWechatView.setOnClickListener(null);
    switchAlbumWechatView = null;
    rlChooseAlbumWechatView.setOnClickListener(null);
    rlChooseAlbumWechatView = null;
    switchFlowWechatView.setOnClickListener(null);
    switchFlowWechatView = null;
    tvBackPathWechatView.setOnClickListener(null);
    tvBackPathWechatView = null;
    rlChooseAlbumView.setOnClickListener(null);
    rlChooseAlbumView = null;
  }
}
