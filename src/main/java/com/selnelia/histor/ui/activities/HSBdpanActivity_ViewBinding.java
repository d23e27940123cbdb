/*
 * Wires HSBdpanActivity to its layout in one pass. The constructor looks up each view by id, casts
 * it to the type of the activity's field and stores it there. Twelve views also get a debounced
 * listener that forwards the click to the activity's one onClick(View), which tells them apart by
 * the view it receives. Those twelve are kept in this object's own fields so unbind can detach
 * them; unbind works once, and a second call throws.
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

import com.airbnb.lottie.LottieAnimationView;
import com.selnelia.histor.R;

/**
 * Binds HSBdpanActivity's views by id and sends clicks on its header, selection and download
 * views to target.onClick(). unbind releases both.
 */
public class HSBdpanActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the bindings as already cleared.
   */
  private HSBdpanActivity target;

  /**
   * Views that carry a click listener, kept only so unbind can remove those listeners.
   */
  private View tvBackView;
  private View ivMoreView;
  private View ivLogoutView;
  private View ivTranslistView;
  private View tvCancelView;
  private View btnDownloadView;
  private View faddView;
  private View tvSortView;
  private View ivCloseView;
  private View tvSelectAllView;
  /**
   * Holds the rb_wb view, which is bound twice: as the rlWebview field and, here, for its click
   * listener.
   */
  private View view2131297436;
  /**
   * Holds the rl_cdn_guide view, bound both as rlCDNGuide and for its click listener.
   */
  private View view2131297533;

  @UiThread
  public HSBdpanActivity_ViewBinding(HSBdpanActivity target) {
    // Without an explicit root, lookups start from the window's decor view, so the layout must
    // already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HSBdpanActivity_ViewBinding(final HSBdpanActivity target, View source) {
    // Stored first so unbind can find and clear the same activity later.
    this.target = target;

    View view;
    // Throws an IllegalStateException, naming the field and method given in the description, when
    // the id is not in the layout, so a missing view fails here rather than at first use.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onClick'");
    // castView throws when the found view is not a TextView, so the id and the field's type must
    // stay in step.
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    tvBackView = view;
    // The library's debouncing listener ignores further clicks, on this or any other debounced
    // view, until its posted re-enable runs on the main thread, so a double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Field-only binding with no listener, so it needs no slot in this class.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more, "field 'ivMore' and method 'onClick'");
    target.ivMore = Utils.castView(view, R.id.more, "field 'ivMore'", ImageView.class);
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "field 'ivLogout' and method 'onClick'");
    target.ivLogout = Utils.castView(view, R.id.logout, "field 'ivLogout'", ImageView.class);
    ivLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.translist, "field 'ivTranslist' and method 'onClick'");
    target.ivTranslist = Utils.castView(view, R.id.translist, "field 'ivTranslist'", ImageView.class);
    ivTranslistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views are only stored into fields; taps on them are not routed here.
    target.rlDownload = Utils.findRequiredViewAsType(source, R.id.rl_download, "field 'rlDownload'", RelativeLayout.class);
    target.rlSelectHeader = Utils.findRequiredViewAsType(source, R.id.rl_select_header, "field 'rlSelectHeader'", RelativeLayout.class);
    target.rlTitleHeader = Utils.findRequiredViewAsType(source, R.id.rl_title_header, "field 'rlTitleHeader'", RelativeLayout.class);
    target.rlFilelist = Utils.findRequiredViewAsType(source, R.id.filelist, "field 'rlFilelist'", RelativeLayout.class);
    // rb_wb goes into rlWebview here and is looked up again further down to attach its listener.
    target.rlWebview = Utils.findRequiredViewAsType(source, R.id.rb_wb, "field 'rlWebview'", RelativeLayout.class);
    target.rlCheck = Utils.findRequiredViewAsType(source, R.id.rl_check, "field 'rlCheck'", RelativeLayout.class);
    // The id must refer to a LottieAnimationView in the layout, or the cast fails.
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", LottieAnimationView.class);
    target.checkTitle = Utils.findRequiredViewAsType(source, R.id.check_title, "field 'checkTitle'", TextView.class);
    target.checkContent = Utils.findRequiredViewAsType(source, R.id.check_content, "field 'checkContent'", TextView.class);
    target.ivRedCircle = Utils.findRequiredViewAsType(source, R.id.red_circle, "field 'ivRedCircle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ivaDownload gets no listener; btn_download, bound right after it, does.
    target.ivaDownload = Utils.findRequiredViewAsType(source, R.id.iva_download, "field 'ivaDownload'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_download, "field 'btnDownload' and method 'onClick'");
    target.btnDownload = Utils.castView(view, R.id.btn_download, "field 'btnDownload'", Button.class);
    btnDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fadd, "field 'fadd' and method 'onClick'");
    target.fadd = Utils.castView(view, R.id.fadd, "field 'fadd'", ImageView.class);
    faddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.fadd_cover = Utils.findRequiredViewAsType(source, R.id.fadd_cover, "field 'fadd_cover'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_sort, "field 'tvSort' and method 'onClick'");
    // tvSort is bound as a LinearLayout, so the activity's field has to accept that type.
    target.tvSort = Utils.castView(view, R.id.tv_sort, "field 'tvSort'", LinearLayout.class);
    tvSortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rl_cdn_guide gets its field here and its click listener further down.
    target.rlCDNGuide = Utils.findRequiredViewAsType(source, R.id.rl_cdn_guide, "field 'rlCDNGuide'", RelativeLayout.class);
    target.rlLoadLayout = Utils.findRequiredViewAsType(source, R.id.rl_load_layout, "field 'rlLoadLayout'", RelativeLayout.class);
    target.ivLoadImg = Utils.findRequiredViewAsType(source, R.id.iv_load_img, "field 'ivLoadImg'", ImageView.class);
    target.llNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'rlContent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The count label is only stored; the select-all view below carries the listener.
    target.tvSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'tvSelectCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'onClick'");
    target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
    tvSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The navigation and path containers are field-only; nothing in this class listens to them.
    target.llDiskRootPath = Utils.findRequiredViewAsType(source, R.id.ll_disk_rootpath, "field 'llDiskRootPath'", LinearLayout.class);
    target.llNavi = Utils.findRequiredViewAsType(source, R.id.llnavi, "field 'llNavi'", LinearLayout.class);
    target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
    target.mLinearTopNavi = Utils.findRequiredViewAsType(source, R.id.linearTopNavi, "field 'mLinearTopNavi'", LinearLayout.class);
    target.mTopNaviScroll = Utils.findRequiredViewAsType(source, R.id.top_navi_scroll, "field 'mTopNaviScroll'", HorizontalScrollView.class);
    // Only the click is bound here; the view itself already went into rlWebview above.
    view = Utils.findRequiredView(source, R.id.rb_wb, "method 'onClick'");
    view2131297436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Same pattern for rl_cdn_guide, already stored in rlCDNGuide.
    view = Utils.findRequiredView(source, R.id.rl_cdn_guide, "method 'onClick'");
    view2131297533 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HSBdpanActivity target = this.target;
    // A second unbind fails here instead of running on with a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the object counts as unbound from this point on.
    this.target = null;

    // Nulls every field set in the constructor, so the activity keeps no references to the views
    // after unbinding.
    target.tvBack = null;
    target.tvTitle = null;
    target.ivMore = null;
    target.ivLogout = null;
    target.ivTranslist = null;
    target.rlDownload = null;
    target.rlSelectHeader = null;
    target.rlTitleHeader = null;
    target.rlFilelist = null;
    target.rlWebview = null;
    target.rlCheck = null;
    target.ivCheck = null;
    target.checkTitle = null;
    target.checkContent = null;
    target.ivRedCircle = null;
    target.tvCancel = null;
    target.ivaDownload = null;
    target.btnDownload = null;
    target.fadd = null;
    target.fadd_cover = null;
    target.tvSort = null;
    target.rlCDNGuide = null;
    target.rlLoadLayout = null;
    target.ivLoadImg = null;
    target.llNoData = null;
    target.rlContent = null;
    target.ivClose = null;
    target.tvSelectCount = null;
    target.tvSelectAll = null;
    target.llDiskRootPath = null;
    target.llNavi = null;
    target.llRight = null;
    target.mLinearTopNavi = null;
    target.mTopNaviScroll = null;

    // The anonymous listeners capture target, so removing them stops the views from pointing back
    // at the activity.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
    ivLogoutView.setOnClickListener(null);
    ivLogoutView = null;
    ivTranslistView.setOnClickListener(null);
    ivTranslistView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    btnDownloadView.setOnClickListener(null);
    btnDownloadView = null;
    faddView.setOnClickListener(null);
    faddView = null;
    tvSortView.setOnClickListener(null);
    tvSortView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    tvSelectAllView.setOnClickListener(null);
    tvSelectAllView = null;
    // These two are the views bound twice; their fields on the activity were already nulled above
    // as rlWebview and rlCDNGuide.
    view2131297436.setOnClickListener(null);
    view2131297436 = null;
    view2131297533.setOnClickListener(null);
    view2131297533 = null;
  }
}
