/*
 * Binds views from a layout to fields of a BabyAlbumFragment and sends taps on the share, remove,
 * delete and download views to its onClick. The constructor finds each view by id in the given
 * root view and stores the four clickable views in this object. unbind is called once after
 * binding: it nulls every bound field and detaches those four listeners, and a second call throws.
 */
package com.selnelia.histor.h100.babyAlbum.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class BabyAlbumFragment_ViewBinding implements Unbinder {
  private BabyAlbumFragment target;

  /**
   * The four click-view fields exist only so that unbind can remove the listeners set in the
   * constructor.
   */
  private View shareClickView;

  private View removeClickView;

  private View deleteClickView;

  private View downloadClickView;

  /**
   * Must run on the UI thread with a fully inflated source view, because a missing id ends the
   * binding with an exception.
   */
  @UiThread
  public BabyAlbumFragment_ViewBinding(final BabyAlbumFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent or the view is not of the
    // stated class, and the quoted text names the field in that message.
    target.returnTaget = Utils.findRequiredViewAsType(source, R.id.returnTarget, "field 'returnTaget'", FrameLayout.class);
    target.lloperation = Utils.findRequiredView(source, R.id.lloperation, "field 'lloperation'");
    target.llVerticalOperation = Utils.findRequiredView(source, R.id.llVerticalOperation, "field 'llVerticalOperation'");
    target.mCount = Utils.findRequiredViewAsType(source, R.id.mContent, "field 'mCount'", TextView.class);
    View view;
    // One lookup supplies both the field and the view that gets a listener, so the two always
    // refer to the same view.
    view = Utils.findRequiredView(source, R.id.tvShare2, "field 'tvShare' and method 'onClick'");
    target.tvShare = Utils.castView(view, R.id.tvShare2, "field 'tvShare'", TextView.class);
    shareClickView = view;
    // All four listeners call the same target.onClick, so that method must tell the views apart by
    // the clicked view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvCopy = Utils.findRequiredViewAsType(source, R.id.tvCopy2, "field 'tvCopy'", TextView.class);
    target.tvAdd = Utils.findRequiredViewAsType(source, R.id.tvAdd2, "field 'tvAdd'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvRemove2, "field 'tvRemove' and method 'onClick'");
    target.tvRemove = Utils.castView(view, R.id.tvRemove2, "field 'tvRemove'", TextView.class);
    removeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDelete2, "field 'tvDelete' and method 'onClick'");
    target.tvDelete = Utils.castView(view, R.id.tvDelete2, "field 'tvDelete'", TextView.class);
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDownload2, "field 'tvDownload' and method 'onClick'");
    target.tvDownload = Utils.castView(view, R.id.tvDownload2, "field 'tvDownload'", TextView.class);
    downloadClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The views from here down are only assigned to fields, and taps on them are not wired here.
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tvMore2, "field 'tvMore'", TextView.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.progress_cancel, "field 'mCancel'", ImageView.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.tvOpenShare = Utils.findRequiredViewAsType(source, R.id.tv_open_share, "field 'tvOpenShare'", TextView.class);
    target.browserContainer = Utils.findRequiredViewAsType(source, R.id.browser_container, "field 'browserContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared first, so a repeated call hits the
    // throw instead of clearing fields twice.
    BabyAlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnTaget = null;
    target.lloperation = null;
    target.llVerticalOperation = null;
    target.mCount = null;
    target.tvShare = null;
    target.tvCopy = null;
    target.tvAdd = null;
    target.tvRemove = null;
    target.tvDelete = null;
    target.tvDownload = null;
    target.tvMore = null;
    target.mCancel = null;
    target.rlHeader = null;
    target.progressBar = null;
    target.tvOpenShare = null;
    target.browserContainer = null;

    // Detaching the listeners stops taps from reaching the fragment after unbind, since each
    // anonymous listener still holds a reference to the target.
    shareClickView.setOnClickListener(null);
    shareClickView = null;
    removeClickView.setOnClickListener(null);
    removeClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
    downloadClickView.setOnClickListener(null);
    downloadClickView = null;
  }
}
