/*
 * Binds HSNewSearchActivity's views in the Butter Knife style. The constructor finds each required
 * view by id, casts it, and stores it in an activity field. It also gives 15 views a
 * DebouncingOnClickListener that forwards to the activity's single onClick, so that method must
 * tell the views apart by their ids. unbind clears the fields and detaches every listener. It
 * works once; a second call throws.
 */
package com.selnelia.histor.ui.search.newSearch.activites;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.selnelia.histor.utils.DotLoadingTextView;

public class HSNewSearchActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a repeated unbind is detected.
   */
  private HSNewSearchActivity target;

  /**
   * Each clickable view is kept here so that unbind can remove its listener later, including views
   * that have no field in the activity.
   */
  private View imgClearClick;
  private View cancelClick;
  private View tvCancelClick;
  private View tvSelectAllClick;
  private View tvShare2Click;
  private View tvAdd2Click;
  private View tvDownload2Click;
  private View tvMore2Click;
  private View tvCopy3Click;
  private View tvMove3Click;
  private View tvDownLoad3Click;
  private View tvDelete3Click;
  private View tvMore3Click;
  private View clickView;
  private View tvDelete2Click;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set when this runs.
   */
  @UiThread
  public HSNewSearchActivity_ViewBinding(HSNewSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if its id is missing from the layout or the view has the wrong class. The
   * quoted descriptions name the field or method in that error message.
   */
  @UiThread
  public HSNewSearchActivity_ViewBinding(final HSNewSearchActivity target, View source) {
    this.target = target;

    target.imgsearch = Utils.findRequiredViewAsType(source, R.id.imgsearch, "field 'imgsearch'", ImageView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    // Reused for every clickable view: it is stored in its click field before the next lookup
    // replaces it.
    View view;
    view = Utils.findRequiredView(source, R.id.imgClear, "field 'imgClear' and method 'onClick'");
    target.imgClear = Utils.castView(view, R.id.imgClear, "field 'imgClear'", ImageView.class);
    imgClearClick = view;
    // Each anonymous listener captures the final target and passes the clicked view to onClick.
    // Butter Knife's debouncing ignores a click that comes before the previous click's re-enable
    // has run, and that state is shared by all such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The cancel text view is bound the same way: it gets a field and forwards its clicks to
    // onClick.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClick'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The views below only get fields and no click handling, until the next findRequiredView call.
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    target.tvSearchStatus = Utils.findRequiredViewAsType(source, R.id.tv_search_status, "field 'tvSearchStatus'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.llNoData = Utils.findRequiredViewAsType(source, R.id.llNoData, "field 'llNoData'", LinearLayout.class);
    target.loadImg = Utils.findRequiredViewAsType(source, R.id.load_img, "field 'loadImg'", ImageView.class);
    target.rlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'rlLoading'", RelativeLayout.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_NoData, "field 'tvNoData'", TextView.class);
    target.tvDot = Utils.findRequiredViewAsType(source, R.id.tv_dot, "field 'tvDot'", DotLoadingTextView.class);
    target.llSearchStatus = Utils.findRequiredViewAsType(source, R.id.llSearchStatus, "field 'llSearchStatus'", LinearLayout.class);
    target.llSelectHeader = Utils.findRequiredViewAsType(source, R.id.ll_select_header, "field 'llSelectHeader'", LinearLayout.class);
    // From here to the copy, move, download, delete and more views, each button gets both a field
    // and a click listener.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    tvCancelClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'tvSelectCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'onClick'");
    target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
    tvSelectAllClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Only a field is set for this container; its child buttons are wired one by one below.
    target.llVerticalOperation = Utils.findRequiredViewAsType(source, R.id.llVerticalOperation, "field 'llVerticalOperation'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvShare2, "field 'tvShare2' and method 'onClick'");
    target.tvShare2 = Utils.castView(view, R.id.tvShare2, "field 'tvShare2'", TextView.class);
    tvShare2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAdd2, "field 'tvAdd2' and method 'onClick'");
    target.tvAdd2 = Utils.castView(view, R.id.tvAdd2, "field 'tvAdd2'", TextView.class);
    tvAdd2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDownload2, "field 'tvDownload2' and method 'onClick'");
    target.tvDownload2 = Utils.castView(view, R.id.tvDownload2, "field 'tvDownload2'", TextView.class);
    tvDownload2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMore2, "field 'tvMore2' and method 'onClick'");
    target.tvMore2 = Utils.castView(view, R.id.tvMore2, "field 'tvMore2'", TextView.class);
    tvMore2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This container is field-only as well, and the copy, move, download, delete and more buttons
    // that follow are each bound individually.
    target.llNewVerticalOperation = Utils.findRequiredViewAsType(source, R.id.ll_new_vertical_operation, "field 'llNewVerticalOperation'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_copy3, "field 'tvCopy3' and method 'onClick'");
    target.tvCopy3 = Utils.castView(view, R.id.tv_copy3, "field 'tvCopy3'", TextView.class);
    tvCopy3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move3, "field 'tvMove3' and method 'onClick'");
    target.tvMove3 = Utils.castView(view, R.id.tv_move3, "field 'tvMove3'", TextView.class);
    tvMove3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_download3, "field 'tvDownLoad3' and method 'onClick'");
    target.tvDownLoad3 = Utils.castView(view, R.id.tv_download3, "field 'tvDownLoad3'", TextView.class);
    tvDownLoad3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete3, "field 'tvDelete3' and method 'onClick'");
    target.tvDelete3 = Utils.castView(view, R.id.tv_delete3, "field 'tvDelete3'", TextView.class);
    tvDelete3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more3, "field 'tvMore3' and method 'onClick'");
    target.tvMore3 = Utils.castView(view, R.id.tv_more3, "field 'tvMore3'", TextView.class);
    tvMore3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The last field-only views, including the fast scroller used with the recycler view.
    target.loadDataTipsLayout = Utils.findRequiredViewAsType(source, R.id.load_data_tips_layout, "field 'loadDataTipsLayout'", RelativeLayout.class);
    target.imgSearchRsult = Utils.findRequiredViewAsType(source, R.id.img_search_rsult, "field 'imgSearchRsult'", ImageView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fastScroller, "field 'fastScroller'", VerticalRecyclerViewFastScroller.class);
    // No activity field exists for this view. It is found only to attach the click listener, so
    // the click field is its only reference here.
    view = Utils.findRequiredView(source, R.id.txtSearchTypeChange, "method 'onClick'");
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Like the search-type view, tvDelete2 is wired for clicks only and has no activity field.
    view = Utils.findRequiredView(source, R.id.tvDelete2, "method 'onClick'");
    tvDelete2Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * The target is cleared first so that a second call fails fast. Then every activity field is
   * nulled and every listener removed, so the views no longer hold the activity through the
   * captured target.
   */
  @Override
  @CallSuper
  public void unbind() {
    HSNewSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgsearch = null;
    target.etSearch = null;
    target.imgClear = null;
    target.cancel = null;
    target.llTitle = null;
    target.tvSearchStatus = null;
    target.recyclerView = null;
    target.llNoData = null;
    target.loadImg = null;
    target.rlLoading = null;
    target.tvNoData = null;
    target.tvDot = null;
    target.llSearchStatus = null;
    target.llSelectHeader = null;
    target.tvCancel = null;
    target.tvSelectCount = null;
    target.tvSelectAll = null;
    target.llVerticalOperation = null;
    target.tvShare2 = null;
    target.tvAdd2 = null;
    target.tvDownload2 = null;
    target.tvMore2 = null;
    target.llNewVerticalOperation = null;
    target.tvCopy3 = null;
    target.tvMove3 = null;
    target.tvDownLoad3 = null;
    target.tvDelete3 = null;
    target.tvMore3 = null;
    target.loadDataTipsLayout = null;
    target.imgSearchRsult = null;
    target.fastScroller = null;

    // Detaching the listeners matters because each anonymous listener still references the
    // activity. Nulling the fields above does not remove those references.
    imgClearClick.setOnClickListener(null);
    imgClearClick = null;
    cancelClick.setOnClickListener(null);
    cancelClick = null;
    tvCancelClick.setOnClickListener(null);
    tvCancelClick = null;
    tvSelectAllClick.setOnClickListener(null);
    tvSelectAllClick = null;
    tvShare2Click.setOnClickListener(null);
    tvShare2Click = null;
    tvAdd2Click.setOnClickListener(null);
    tvAdd2Click = null;
    tvDownload2Click.setOnClickListener(null);
    tvDownload2Click = null;
    tvMore2Click.setOnClickListener(null);
    tvMore2Click = null;
    tvCopy3Click.setOnClickListener(null);
    tvCopy3Click = null;
    tvMove3Click.setOnClickListener(null);
    tvMove3Click = null;
    tvDownLoad3Click.setOnClickListener(null);
    tvDownLoad3Click = null;
    tvDelete3Click.setOnClickListener(null);
    tvDelete3Click = null;
    tvMore3Click.setOnClickListener(null);
    tvMore3Click = null;
    // The two click-only views are detached too, even though the activity never held them in
    // fields.
    clickView.setOnClickListener(null);
    clickView = null;
    tvDelete2Click.setOnClickListener(null);
    tvDelete2Click = null;
  }
}
