/*
 * Butter Knife view binding for HSH100NewFragment: the constructor looks up each required view in
 * the inflated layout, assigns it to the fragment's fields, and attaches a debouncing click
 * listener to 17 of them that forwards to target.onClick. It keeps its own references to those 17
 * clickable views so that unbind, which may run only once, can detach their listeners after
 * nulling every fragment field. A missing id or a wrong view type fails at bind time with a
 * message naming the field.
 */
package com.selnelia.histor.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

/**
 * Binds HSH100NewFragment's views from its inflated layout and sends clicks on the entry views
 * to target.onClick().
 */
public class HSH100NewFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between the constructor and unbind; unbind uses null here to detect a second call.
   */
  private HSH100NewFragment target;

  /**
   * Clickable views kept separately from the fragment's fields, so their listeners can still be
   * removed after the fragment fields are nulled.
   */
  private View allView;
  private View ivDeviceView;
  private View tvMoreView;
  private View tvAddView;
  private View backupView;
  private View tvModeView;
  private View rl_external_deviceView;
  private View llNetErrorTipView;
  private View diskMangerView;
  private View offlineSpaceView;
  private View picView;
  private View tv_reloginView;
  private View videoView;
  private View reCheckView;
  private View musicView;
  private View docView;
  private View taskManagerView;

  /**
   * Must run on the UI thread with the fragment's root view as source; every listed id must exist
   * in that layout.
   */
  @UiThread
  public HSH100NewFragment_ViewBinding(final HSH100NewFragment target, View source) {
    this.target = target;

    View view;
    // Untyped lookup: onlineView is stored as a plain View, with no cast check.
    target.onlineView = Utils.findRequiredView(source, R.id.online_view, "field 'onlineView'");
    // Clickable views take two steps: findRequiredView gets the View once, castView checks its
    // class; the same object goes to the fragment field and to allView.
    view = Utils.findRequiredView(source, R.id.ll_all, "field 'all' and method 'onClick'");
    target.all = Utils.castView(view, R.id.ll_all, "field 'all'", RelativeLayout.class);
    allView = view;
    // DebouncingOnClickListener filters rapid repeat clicks; doClick forwards to the one shared
    // handler, which receives the clicked view as p0 and must tell the views apart by it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Same pattern as ll_all: the device image is both a field and a click source.
    view = Utils.findRequiredView(source, R.id.iv_device, "field 'ivDevice' and method 'onClick'");
    target.ivDevice = Utils.castView(view, R.id.iv_device, "field 'ivDevice'", ImageView.class);
    ivDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views use findRequiredViewAsType, which combines the lookup and the class check
    // and keeps no listener.
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
    // Id and field are spelled differently (tvCapacityInfor vs tvCapacityInfo); the id must match
    // the layout, the field the fragment.
    target.tvCapacityInfo = Utils.findRequiredViewAsType(source, R.id.tvCapacityInfor, "field 'tvCapacityInfo'", TextView.class);
    target.tvCDN = Utils.findRequiredViewAsType(source, R.id.tv_cdn, "field 'tvCDN'", TextView.class);
    // tvMore and tvAdd both forward to onClick like the others.
    view = Utils.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'onClick'");
    target.tvMore = Utils.castView(view, R.id.tv_more, "field 'tvMore'", TextView.class);
    tvMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add, "field 'tvAdd' and method 'onClick'");
    target.tvAdd = Utils.castView(view, R.id.tv_add, "field 'tvAdd'", TextView.class);
    tvAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvContact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tvContact'", TextView.class);
    // The backup entry is bound as a LinearLayout; changing its type in the layout breaks castView
    // at bind time.
    view = Utils.findRequiredView(source, R.id.ll_backup, "field 'backup' and method 'onClick'");
    target.backup = Utils.castView(view, R.id.ll_backup, "field 'backup'", LinearLayout.class);
    backupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    // The connect_mode id is bound to the field tvMode.
    view = Utils.findRequiredView(source, R.id.connect_mode, "field 'tvMode' and method 'onClick'");
    target.tvMode = Utils.castView(view, R.id.connect_mode, "field 'tvMode'", TextView.class);
    tvModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The external-device row is clickable, while its arrow and label below are display-only.
    view = Utils.findRequiredView(source, R.id.rl_external_device, "field 'rl_external_device' and method 'onClick'");
    target.rl_external_device = Utils.castView(view, R.id.rl_external_device, "field 'rl_external_device'", RelativeLayout.class);
    rl_external_deviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivExternalDeviceConnectedArrow = Utils.findRequiredViewAsType(source, R.id.ivExternalDeviceConnectedArrow, "field 'ivExternalDeviceConnectedArrow'", ImageView.class);
    target.tv_external_device = Utils.findRequiredViewAsType(source, R.id.tv_external_device, "field 'tv_external_device'", TextView.class);
    // Shortcut list, guide and container are display-only here; any item clicks are handled
    // outside this binding.
    target.rvShortcuts = Utils.findRequiredViewAsType(source, R.id.rv_shortcuts, "field 'rvShortcuts'", RecyclerView.class);
    target.llShortcutGuide = Utils.findRequiredViewAsType(source, R.id.ll_shortcut_guide, "field 'llShortcutGuide'", LinearLayout.class);
    target.rlShortcuts = Utils.findRequiredViewAsType(source, R.id.rl_shortcuts, "field 'rlShortcuts'", RelativeLayout.class);
    // smartLifeView (RecyclerView at smart_life) is a different view from smartLife
    // (RelativeLayout at rl_smart_life) bound further down.
    target.smartLifeView = Utils.findRequiredViewAsType(source, R.id.smart_life, "field 'smartLifeView'", RecyclerView.class);
    target.pbPercent = Utils.findRequiredViewAsType(source, R.id.pb_percent, "field 'pbPercent'", ProgressBar.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    // The network-error tip is clickable, so tapping it reaches onClick.
    view = Utils.findRequiredView(source, R.id.ll_net_error_tip, "field 'llNetErrorTip' and method 'onClick'");
    target.llNetErrorTip = Utils.castView(view, R.id.ll_net_error_tip, "field 'llNetErrorTip'", LinearLayout.class);
    llNetErrorTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.latestNewsTitleTextView = Utils.findRequiredViewAsType(source, R.id.latest_news_title, "field 'latestNewsTitleTextView'", TextView.class);
    target.latestNewsNodataLayout = Utils.findRequiredViewAsType(source, R.id.latest_news_nodata, "field 'latestNewsNodataLayout'", RelativeLayout.class);
    // Field name diskManger is kept as spelled; the binding only matches it to ll_disk.
    view = Utils.findRequiredView(source, R.id.ll_disk, "field 'diskManger' and method 'onClick'");
    target.diskManger = Utils.castView(view, R.id.ll_disk, "field 'diskManger'", LinearLayout.class);
    diskMangerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Offline-space and the media entries below (pic, video, music, doc) follow the same click
    // pattern.
    view = Utils.findRequiredView(source, R.id.ll_offline_space, "field 'offlineSpace' and method 'onClick'");
    target.offlineSpace = Utils.castView(view, R.id.ll_offline_space, "field 'offlineSpace'", LinearLayout.class);
    offlineSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pic, "field 'pic' and method 'onClick'");
    target.pic = Utils.castView(view, R.id.ll_pic, "field 'pic'", LinearLayout.class);
    picView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Id tv_reLogin (capital L) binds to field tv_relogin; both spellings must stay in step with
    // the layout and the fragment.
    view = Utils.findRequiredView(source, R.id.tv_reLogin, "field 'tv_relogin' and method 'onClick'");
    target.tv_relogin = Utils.castView(view, R.id.tv_reLogin, "field 'tv_relogin'", TextView.class);
    tv_reloginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_video, "field 'video' and method 'onClick'");
    target.video = Utils.castView(view, R.id.ll_video, "field 'video'", LinearLayout.class);
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The recheck entry forwards its click to the same onClick as the other entries.
    view = Utils.findRequiredView(source, R.id.ll_recheck, "field 'reCheck' and method 'onClick'");
    target.reCheck = Utils.castView(view, R.id.ll_recheck, "field 'reCheck'", LinearLayout.class);
    reCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_music, "field 'music' and method 'onClick'");
    target.music = Utils.castView(view, R.id.ll_music, "field 'music'", LinearLayout.class);
    musicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_doc, "field 'doc' and method 'onClick'");
    target.doc = Utils.castView(view, R.id.ll_doc, "field 'doc'", LinearLayout.class);
    docView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.smartLife = Utils.findRequiredViewAsType(source, R.id.rl_smart_life, "field 'smartLife'", RelativeLayout.class);
    // Last of the 17 clickable views; each one has a matching View field above and a matching
    // cleanup in unbind.
    view = Utils.findRequiredView(source, R.id.ll_task_manager, "field 'taskManager' and method 'onClick'");
    target.taskManager = Utils.castView(view, R.id.ll_task_manager, "field 'taskManager'", LinearLayout.class);
    taskManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Subclasses overriding unbind must call super so the fields and listeners are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    HSH100NewFragment target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above is set even if a later step fails.
    this.target = null;

    // Releases all 34 view fields on the fragment so it holds no views after unbind.
    target.onlineView = null;
    target.all = null;
    target.ivDevice = null;
    target.tvNumber = null;
    target.tvCapacityInfo = null;
    target.tvCDN = null;
    target.tvMore = null;
    target.tvAdd = null;
    target.tvContact = null;
    target.backup = null;
    target.scrollView = null;
    target.tvMode = null;
    target.rl_external_device = null;
    target.ivExternalDeviceConnectedArrow = null;
    target.tv_external_device = null;
    target.rvShortcuts = null;
    target.llShortcutGuide = null;
    target.rlShortcuts = null;
    target.smartLifeView = null;
    target.pbPercent = null;
    target.tvError = null;
    target.llNetErrorTip = null;
    target.latestNewsTitleTextView = null;
    target.latestNewsNodataLayout = null;
    target.diskManger = null;
    target.offlineSpace = null;
    target.pic = null;
    target.tv_relogin = null;
    target.video = null;
    target.reCheck = null;
    target.music = null;
    target.doc = null;
    target.smartLife = null;
    target.taskManager = null;

    // Uses the saved View references, since the fragment's fields are already null; each listener
    // is removed and the reference dropped.
    allView.setOnClickListener(null);
    allView = null;
    ivDeviceView.setOnClickListener(null);
    ivDeviceView = null;
    tvMoreView.setOnClickListener(null);
    tvMoreView = null;
    tvAddView.setOnClickListener(null);
    tvAddView = null;
    backupView.setOnClickListener(null);
    backupView = null;
    tvModeView.setOnClickListener(null);
    tvModeView = null;
    rl_external_deviceView.setOnClickListener(null);
    rl_external_deviceView = null;
    llNetErrorTipView.setOnClickListener(null);
    llNetErrorTipView = null;
    diskMangerView.setOnClickListener(null);
    diskMangerView = null;
    offlineSpaceView.setOnClickListener(null);
    offlineSpaceView = null;
    picView.setOnClickListener(null);
    picView = null;
    tv_reloginView.setOnClickListener(null);
    tv_reloginView = null;
    videoView.setOnClickListener(null);
    videoView = null;
    reCheckView.setOnClickListener(null);
    reCheckView = null;
    musicView.setOnClickListener(null);
    musicView = null;
    docView.setOnClickListener(null);
    docView = null;
    taskManagerView.setOnClickListener(null);
    taskManagerView = null;
  }
}
