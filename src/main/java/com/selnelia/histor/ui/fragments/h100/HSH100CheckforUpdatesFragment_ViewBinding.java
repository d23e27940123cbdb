/*
 * Connects HSH100CheckforUpdatesFragment's fields to the views of its inflated layout, wires four
 * click targets to its handler methods, and undoes all of it in unbind. The constructor looks up
 * each id under the given source view. A missing id or a view of the wrong type fails at once with
 * an exception naming the field. The start-update row and the start-update button both call
 * onViewClicked, while the retry and re-check buttons each call their own method. unbind works
 * once; it nulls every bound field, removes the four listeners and drops the held views.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.view.View;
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

public class HSH100CheckforUpdatesFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  private HSH100CheckforUpdatesFragment target;

  /**
   * These four clickable views are held only so unbind can remove their listeners; the fragment
   * gets its own typed reference to the same view.
   */
  private View rlStartUpdateView;

  private View btnStartUpdateView;

  private View btnRetryView;

  private View btnReCheckView;

  /**
   * The source must contain every id listed below, because each lookup is required. The fragment's
   * fields are usable only after this constructor returns.
   */
  @UiThread
  public HSH100CheckforUpdatesFragment_ViewBinding(final HSH100CheckforUpdatesFragment target,
      View source) {
    this.target = target;

    // Reused for each clickable lookup below, then stored in the matching field for unbind.
    View view;
    target.ivImg = Utils.findRequiredViewAsType(source, R.id.iv_img, "field 'ivImg'", ImageView.class);
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvVer = Utils.findRequiredViewAsType(source, R.id.tv_ver, "field 'tvVer'", TextView.class);
    target.tvNewVersion = Utils.findRequiredViewAsType(source, R.id.tv_new_version, "field 'tvNewVersion'", TextView.class);
    target.tvNewVersionInfo = Utils.findRequiredViewAsType(source, R.id.tv_new_version_info, "field 'tvNewVersionInfo'", TextView.class);
    // Found untyped, then cast, because the plain View is also needed for the listener and for
    // unbind. The description names both the field and the method, so a missing id reports both.
    view = Utils.findRequiredView(source, R.id.rl_start_update, "field 'rlStartUpdate' and method 'onViewClicked'");
    target.rlStartUpdate = Utils.castView(view, R.id.rl_start_update, "field 'rlStartUpdate'", RelativeLayout.class);
    rlStartUpdateView = view;
    // The debouncing listener drops a quick repeat tap, so a double tap does not fire the handler
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the fragment captured as the final constructor parameter, not this.target, so the
        // call does not depend on the null set by unbind; unbind removes the listener instead.
        target.onViewClicked();
      }
    });
    // Shares onViewClicked with rlStartUpdate, and the handler takes no view argument, so it
    // cannot tell which of the two was tapped.
    view = Utils.findRequiredView(source, R.id.btn_start_update, "field 'btnStartUpdate' and method 'onViewClicked'");
    target.btnStartUpdate = Utils.castView(view, R.id.btn_start_update, "field 'btnStartUpdate'", TextView.class);
    btnStartUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.llStartUpdate = Utils.findRequiredViewAsType(source, R.id.ll_start_update, "field 'llStartUpdate'", LinearLayout.class);
    target.pbUpdate = Utils.findRequiredViewAsType(source, R.id.pb_update, "field 'pbUpdate'", ProgressBar.class);
    target.tvUpdateRate = Utils.findRequiredViewAsType(source, R.id.tv_update_rate, "field 'tvUpdateRate'", TextView.class);
    target.llDoingUpdate = Utils.findRequiredViewAsType(source, R.id.ll_doing_update, "field 'llDoingUpdate'", LinearLayout.class);
    target.pbFailUpdate = Utils.findRequiredViewAsType(source, R.id.pb_fail_update, "field 'pbFailUpdate'", ProgressBar.class);
    // Retry has its own handler, separate from the start-update path.
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onRetryClicked'");
    target.btnRetry = Utils.castView(view, R.id.btn_retry, "field 'btnRetry'", TextView.class);
    btnRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClicked();
      }
    });
    target.llFailUpdate = Utils.findRequiredViewAsType(source, R.id.ll_fail_update, "field 'llFailUpdate'", LinearLayout.class);
    target.tvDeviceVersion = Utils.findRequiredViewAsType(source, R.id.tv_device_version, "field 'tvDeviceVersion'", TextView.class);
    target.llCheckUpdate = Utils.findRequiredViewAsType(source, R.id.ll_check_update, "field 'llCheckUpdate'", LinearLayout.class);
    target.tvRestartTip = Utils.findRequiredViewAsType(source, R.id.tv_restart_tip, "field 'tvRestartTip'", TextView.class);
    target.llRestart = Utils.findRequiredViewAsType(source, R.id.ll_restart, "field 'llRestart'", LinearLayout.class);
    target.llDownloadComplete = Utils.findRequiredViewAsType(source, R.id.ll_download_complete, "field 'llDownloadComplete'", LinearLayout.class);
    target.tvAlreadyNew = Utils.findRequiredViewAsType(source, R.id.tv_already_new, "field 'tvAlreadyNew'", TextView.class);
    target.tvCurrentVersionContent = Utils.findRequiredViewAsType(source, R.id.tv_current_version_content, "field 'tvCurrentVersionContent'", TextView.class);
    target.llNoNewVersion = Utils.findRequiredViewAsType(source, R.id.ll_no_new_version, "field 'llNoNewVersion'", LinearLayout.class);
    target.tvCurVersion = Utils.findRequiredViewAsType(source, R.id.tv_cur_version, "field 'tvCurVersion'", TextView.class);
    target.tvCheck = Utils.findRequiredViewAsType(source, R.id.tv_check, "field 'tvCheck'", TextView.class);
    // Re-check is the fourth and last clickable view; every other binding in this constructor is a
    // plain typed field.
    view = Utils.findRequiredView(source, R.id.btn_re_check, "field 'btnReCheck' and method 'onReCheckClicked'");
    target.btnReCheck = Utils.castView(view, R.id.btn_re_check, "field 'btnReCheck'", TextView.class);
    btnReCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReCheckClicked();
      }
    });
    target.tvDoingUpdateProcess = Utils.findRequiredViewAsType(source, R.id.tv_doing_update_process, "field 'tvDoingUpdateProcess'", TextView.class);
    target.llAll = Utils.findRequiredViewAsType(source, R.id.ll_all, "field 'llAll'", LinearLayout.class);
    target.tvRestartCount = Utils.findRequiredViewAsType(source, R.id.tv_restart_count, "field 'tvRestartCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HSH100CheckforUpdatesFragment target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so unbind cannot run twice, even if a line below throws.
    this.target = null;

    // Nulling the fields releases the fragment's hold on a view tree that may already be
    // destroyed; touching these fields after unbind throws NullPointerException.
    target.ivImg = null;
    target.tvCurrentVersion = null;
    target.tvVersion = null;
    target.tvVer = null;
    target.tvNewVersion = null;
    target.tvNewVersionInfo = null;
    target.rlStartUpdate = null;
    target.btnStartUpdate = null;
    target.llStartUpdate = null;
    target.pbUpdate = null;
    target.tvUpdateRate = null;
    target.llDoingUpdate = null;
    target.pbFailUpdate = null;
    target.btnRetry = null;
    target.llFailUpdate = null;
    target.tvDeviceVersion = null;
    target.llCheckUpdate = null;
    target.tvRestartTip = null;
    target.llRestart = null;
    target.llDownloadComplete = null;
    target.tvAlreadyNew = null;
    target.tvCurrentVersionContent = null;
    target.llNoNewVersion = null;
    target.tvCurVersion = null;
    target.tvCheck = null;
    target.btnReCheck = null;
    target.tvDoingUpdateProcess = null;
    target.llAll = null;
    target.tvRestartCount = null;

    // Removing each listener drops the anonymous listener's reference to the fragment before the
    // view reference is released.
    rlStartUpdateView.setOnClickListener(null);
    rlStartUpdateView = null;
    btnStartUpdateView.setOnClickListener(null);
    btnStartUpdateView = null;
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
    btnReCheckView.setOnClickListener(null);
    btnReCheckView = null;
  }
}
