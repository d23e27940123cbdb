/*
 * Wires HSOfflineSpaceActivity's package-visible view fields to the views under a given root, and
 * routes six of them to one click handler. The constructor finds each view by id, casts it to the
 * field's type and stores it on the target. For clickable views it also keeps the view itself, so
 * unbind() can detach the listener later. unbind() clears every field and listener it set, and a
 * second call throws.
 */
package com.selnelia.histor.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.mvvm.all.NaviBar;

/**
 * Binds HSOfflineSpaceActivity's views by id and sends clicks on the edit bar, back and music
 * views to target.onClick().
 */
public class HSOfflineSpaceActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind(), so null here means the bindings were
   * already released.
   */
  private HSOfflineSpaceActivity target;

  /**
   * Clickable views are kept only so unbind() can remove their listeners; the target's fields hold
   * the same objects.
   */
  private View imgBackView;
  private View imgMusicView;
  private View tvCancelView;
  private View tvSelectallView;
  private View tvDeleteView;
  private View tvOpenView;

  @UiThread
  public HSOfflineSpaceActivity_ViewBinding(HSOfflineSpaceActivity target) {
    // With no root given, the window's decor view is searched, so any view in the activity's
    // layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSOfflineSpaceActivity_ViewBinding(final HSOfflineSpaceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent, and castView throws if
    // the view is not the field's type. A layout change therefore shows up at bind time rather
    // than as a null later.
    view = Utils.findRequiredView(source, R.id.imgBack, "field 'imgBack' and method 'onClick'");
    target.imgBack = Utils.castView(view, R.id.imgBack, "field 'imgBack'", TextView.class);
    imgBackView = view;
    // The debouncing listener drops rapid repeat clicks. Every clickable view forwards to the same
    // onClick(View), which must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are found and cast in one step.
    target.llOperate = Utils.findRequiredViewAsType(source, R.id.ll_operate, "field 'llOperate'", LinearLayout.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imgMusic, "field 'imgMusic' and method 'onClick'");
    target.imgMusic = Utils.castView(view, R.id.imgMusic, "field 'imgMusic'", ImageView.class);
    imgMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, R.id.top_navi_scroll, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, R.id.ll_disk_rootpath, "field 'llDiskRootPath'", LinearLayout.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, R.id.linearTopNavi, "field 'mLinearTopNavi'", LinearLayout.class);
    target.returnTarget = Utils.findRequiredViewAsType(source, R.id.returnTarget, "field 'returnTarget'", FrameLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_edit_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.fl_edit_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_edit_select_all, "field 'tvSelectall' and method 'onClick'");
    target.tvSelectall = Utils.castView(view, R.id.fl_edit_select_all, "field 'tvSelectall'", TextView.class);
    tvSelectallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSelectcount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'tvSelectcount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onClick'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_open, "field 'tvOpen' and method 'onClick'");
    target.tvOpen = Utils.castView(view, R.id.tv_open, "field 'tvOpen'", TextView.class);
    tvOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These two are stored as plain View, so any view type at these ids fits.
    target.titleView = Utils.findRequiredView(source, R.id.fl_title, "field 'titleView'");
    target.editView = Utils.findRequiredView(source, R.id.fl_edit, "field 'editView'");
    target.naviBar = Utils.findRequiredViewAsType(source, R.id.file_navi, "field 'naviBar'", NaviBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSOfflineSpaceActivity target = this.target;
    // Throws on a second unbind before reaching the listener lines below with already-cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the target's references to every bound view.
    target.imgBack = null;
    target.llOperate = null;
    target.content = null;
    target.imgMusic = null;
    target.mTopNaviScroll = null;
    target.llDiskRootPath = null;
    target.mLinearTopNavi = null;
    target.returnTarget = null;
    target.tvTitle = null;
    target.tvCancel = null;
    target.tvSelectall = null;
    target.tvSelectcount = null;
    target.tvDelete = null;
    target.tvOpen = null;
    target.titleView = null;
    target.editView = null;
    target.naviBar = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // holds the target and would keep it reachable from its view.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgMusicView.setOnClickListener(null);
    imgMusicView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvSelectallView.setOnClickListener(null);
    tvSelectallView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    tvOpenView.setOnClickListener(null);
    tvOpenView = null;
  }
}
