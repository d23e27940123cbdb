/*
 * Binds MainFragment's views from a given root view into the fragment's fields and routes thirteen
 * of them to the fragment's single onClick handler; unbind undoes both. The constructor must run
 * on the UI thread after the fragment's layout is inflated, with that layout passed as source,
 * because every lookup is required and throws when an id is missing. Clickable views are also kept
 * in this binder's own fields so unbind can detach their listeners after the fragment's fields are
 * cleared. A binder can be unbound successfully only once.
 */
package com.selnelia.histor.main2;

import android.view.View;
import android.widget.FrameLayout;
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

import com.airbnb.lottie.LottieAnimationView;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.TaskStatusView;

/**
 * Between construction and unbind, the fragment's bound fields are non-null.
 */
public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind call is detected.
   */
  private MainFragment target;

  /**
   * Each of these View fields mirrors one clickable target field. It exists only so unbind can
   * still reach the view after the target field is cleared.
   */
  private View deviceNameView;

  private View chooseDeviceView;

  private View musicAnimationView;

  private View taskManagerView;

  private View disconnectWarningView;

  private View searchView;

  private View imgView;

  private View videoView;

  private View musicView;

  private View docView;

  private View loginView;

  private View rlMoreView;

  private View rlAddView;

  /**
   * There is no one-argument form here because a fragment is not itself a View, so the caller must
   * supply the inflated root as source.
   */
  @UiThread
  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    // Holds each clickable view from its untyped lookup, through the cast into the target field,
    // to the listener registration.
    View view;
    // Requires the view at this id to be a MainPullExtendLayout. A different type fails the cast
    // with an IllegalStateException naming the field, rather than leaving a silent null.
    target.pullExtendLayout = Utils.findRequiredViewAsType(source, R.id.pull_extend_layout, "field 'pullExtendLayout'", MainPullExtendLayout.class);
    view = Utils.findRequiredView(source, R.id.device_name, "field 'deviceName' and method 'onClick'");
    target.deviceName = Utils.castView(view, R.id.device_name, "field 'deviceName'", TextView.class);
    deviceNameView = view;
    // The listener holds target, so each registered view keeps the fragment reachable until unbind
    // clears it. Debouncing drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All thirteen listeners call this same handler and pass the tapped view, so onClick must
        // branch on v's id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_device, "field 'chooseDevice' and method 'onClick'");
    target.chooseDevice = Utils.castView(view, R.id.choose_device, "field 'chooseDevice'", ImageView.class);
    chooseDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_music, "field 'musicAnimation' and method 'onClick'");
    // Same find, cast and listen sequence as above, except that this view must be a
    // LottieAnimationView.
    target.musicAnimation = Utils.castView(view, R.id.iv_music, "field 'musicAnimation'", LottieAnimationView.class);
    musicAnimationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.task_manager, "field 'taskManager' and method 'onClick'");
    target.taskManager = Utils.castView(view, R.id.task_manager, "field 'taskManager'", TaskStatusView.class);
    taskManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a plain View, so no type check is applied.
    target.topShadow = Utils.findRequiredView(source, R.id.top_shadow, "field 'topShadow'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.disconnect_warning, "field 'disconnectWarning' and method 'onClick'");
    target.disconnectWarning = Utils.castView(view, R.id.disconnect_warning, "field 'disconnectWarning'", TextView.class);
    disconnectWarningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'onClick'");
    target.search = Utils.castView(view, R.id.search, "field 'search'", TextView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img, "field 'img' and method 'onClick'");
    target.img = Utils.castView(view, R.id.img, "field 'img'", TextView.class);
    imgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.video, "field 'video' and method 'onClick'");
    target.video = Utils.castView(view, R.id.video, "field 'video'", TextView.class);
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.music, "field 'music' and method 'onClick'");
    target.music = Utils.castView(view, R.id.music, "field 'music'", TextView.class);
    musicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc, "field 'doc' and method 'onClick'");
    target.doc = Utils.castView(view, R.id.doc, "field 'doc'", TextView.class);
    docView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // loginLayout gets no listener; only the tv_login view looked up below does.
    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'loginLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'login' and method 'onClick'");
    target.login = Utils.castView(view, R.id.tv_login, "field 'login'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.connectMode = Utils.findRequiredViewAsType(source, R.id.conn_mode, "field 'connectMode'", TextView.class);
    target.smartLife = Utils.findRequiredViewAsType(source, R.id.rl_smart_life, "field 'smartLife'", RelativeLayout.class);
    target.smartLifeView = Utils.findRequiredViewAsType(source, R.id.smart_life, "field 'smartLifeView'", RecyclerView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_more, "field 'rlMore' and method 'onClick'");
    target.rlMore = Utils.castView(view, R.id.rl_more, "field 'rlMore'", RelativeLayout.class);
    rlMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_add, "field 'rlAdd' and method 'onClick'");
    target.rlAdd = Utils.castView(view, R.id.rl_add, "field 'rlAdd'", RelativeLayout.class);
    rlAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here to the end of the constructor, every view is bound for display only and receives
    // no click listener.
    target.tvCDN = Utils.findRequiredViewAsType(source, R.id.tv_cdn, "field 'tvCDN'", TextView.class);
    target.rlShortcuts = Utils.findRequiredViewAsType(source, R.id.rl_shortcuts, "field 'rlShortcuts'", RelativeLayout.class);
    target.rvShortcuts = Utils.findRequiredViewAsType(source, R.id.rv_shortcuts, "field 'rvShortcuts'", RecyclerView.class);
    target.llShortcutGuide = Utils.findRequiredViewAsType(source, R.id.ll_shortcut_guide, "field 'llShortcutGuide'", LinearLayout.class);
    target.restartLayout = Utils.findRequiredViewAsType(source, R.id.restart_layout, "field 'restartLayout'", RelativeLayout.class);
    target.tvRestartTip = Utils.findRequiredViewAsType(source, R.id.tv_restart_tip, "field 'tvRestartTip'", TextView.class);
    target.tvRestart = Utils.findRequiredViewAsType(source, R.id.tv_restart, "field 'tvRestart'", TextView.class);
    // The id progress_bar feeds the field restartBar, so renaming either side must keep this
    // pairing intact.
    target.restartBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'restartBar'", ProgressBar.class);
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.load_layout, "field 'mLoadLayout'", RelativeLayout.class);
    target.mLoadImg = Utils.findRequiredViewAsType(source, R.id.load_img, "field 'mLoadImg'", ImageView.class);
    target.mLoadTv = Utils.findRequiredViewAsType(source, R.id.load_tv, "field 'mLoadTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so once this line runs any further call trips the guard, even if a later step
    // throws.
    this.target = null;

    // Nulls every bound field, so fragment code that runs after unbind sees null for each of these
    // views.
    target.pullExtendLayout = null;
    target.deviceName = null;
    target.chooseDevice = null;
    target.musicAnimation = null;
    target.taskManager = null;
    target.topShadow = null;
    target.scrollView = null;
    target.disconnectWarning = null;
    target.search = null;
    target.img = null;
    target.video = null;
    target.music = null;
    target.doc = null;
    target.loginLayout = null;
    target.login = null;
    target.connectMode = null;
    target.smartLife = null;
    target.smartLifeView = null;
    target.tvMore = null;
    target.rlMore = null;
    target.rlAdd = null;
    target.tvCDN = null;
    target.rlShortcuts = null;
    target.rvShortcuts = null;
    target.llShortcutGuide = null;
    target.restartLayout = null;
    target.tvRestartTip = null;
    target.tvRestart = null;
    target.restartBar = null;
    target.mLoadLayout = null;
    target.mLoadImg = null;
    target.mLoadTv = null;

    // Each listener is removed before the matching view reference is dropped. The listener
    // captures the fragment and would otherwise keep it alive through the view.
    deviceNameView.setOnClickListener(null);
    deviceNameView = null;
    chooseDeviceView.setOnClickListener(null);
    chooseDeviceView = null;
    musicAnimationView.setOnClickListener(null);
    musicAnimationView = null;
    taskManagerView.setOnClickListener(null);
    taskManagerView = null;
    disconnectWarningView.setOnClickListener(null);
    disconnectWarningView = null;
    searchView.setOnClickListener(null);
    searchView = null;
    imgView.setOnClickListener(null);
    imgView = null;
    videoView.setOnClickListener(null);
    videoView = null;
    musicView.setOnClickListener(null);
    musicView = null;
    docView.setOnClickListener(null);
    docView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    rlMoreView.setOnClickListener(null);
    rlMoreView = null;
    rlAddView.setOnClickListener(null);
    // After this line the binder holds no views and no target.
    rlAddView = null;
  }
}
