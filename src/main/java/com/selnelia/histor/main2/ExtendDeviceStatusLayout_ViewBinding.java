/*
 * Looks up the child views of an ExtendDeviceStatusLayout by resource id, stores them in the
 * layout's fields and wires five of them to the layout's single onClick handler; unbind reverses
 * both. Binding happens once, in a constructor on the UI thread, and must finish before the layout
 * reads any of these fields. The binder keeps its own references to the clickable views so that
 * unbind can still detach their listeners after the target's fields are nulled. unbind may succeed
 * only once per binder.
 */
package com.selnelia.histor.main2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.progress.CircleProgress;

/**
 * Holds the bound target and the clickable views from construction until unbind.
 */
public class ExtendDeviceStatusLayout_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind, and unbind uses a null here to detect a second
   * call.
   */
  private ExtendDeviceStatusLayout target;

  /**
   * Kept apart from target.tvTem because unbind nulls the target's field before it detaches this
   * view's listener.
   */
  private View tvTemView;

  private View tvCelsiusUnitView;

  private View tvFahrenheitUnitView;

  /**
   * hdd1StatusView and hdd2StatusView play the same role for the two disk status labels.
   */
  private View hdd1StatusView;

  private View hdd2StatusView;

  /**
   * Uses the layout itself as the search root, which compiles only because
   * ExtendDeviceStatusLayout is a View. Its children must be inflated before this runs, or the
   * first lookup fails.
   */
  @UiThread
  public ExtendDeviceStatusLayout_ViewBinding(ExtendDeviceStatusLayout target) {
    this(target, target);
  }

  /**
   * source is the root searched for every id, and target receives both the found views and the
   * click callbacks.
   */
  @UiThread
  public ExtendDeviceStatusLayout_ViewBinding(final ExtendDeviceStatusLayout target, View source) {
    this.target = target;

    // Reused for each clickable view: the view is found untyped, cast for the field, then given a
    // listener.
    View view;
    // Each required lookup throws an IllegalStateException naming the quoted field when the id is
    // absent under source. A layout change that drops one of these ids therefore fails here rather
    // than later with a null.
    target.progressCpu = Utils.findRequiredViewAsType(source, R.id.progress_cpu, "field 'progressCpu'", CircleProgress.class);
    target.progressMemory = Utils.findRequiredViewAsType(source, R.id.progress_memory, "field 'progressMemory'", CircleProgress.class);
    target.tvUploadSpeed = Utils.findRequiredViewAsType(source, R.id.tvUpload_speed, "field 'tvUploadSpeed'", TextView.class);
    target.tvDownloadSpeed = Utils.findRequiredViewAsType(source, R.id.tvDownload_speed, "field 'tvDownloadSpeed'", TextView.class);
    // Found as a plain View first so the same instance can be cast into the typed field and also
    // kept in tvTemView for unbind.
    view = Utils.findRequiredView(source, R.id.tvTem, "field 'tvTem' and method 'onClick'");
    target.tvTem = Utils.castView(view, R.id.tvTem, "field 'tvTem'", TextView.class);
    tvTemView = view;
    // The listener captures target, so the view keeps the layout reachable until unbind removes
    // it. Debouncing drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view here funnels into this one handler, which must tell them apart by
        // v's id.
        target.onClick(v);
      }
    });
    target.llWind = Utils.findRequiredViewAsType(source, R.id.llWind, "field 'llWind'", LinearLayout.class);
    target.tvFanAbnormal = Utils.findRequiredViewAsType(source, R.id.tvFanAbnormal, "field 'tvFanAbnormal'", TextView.class);
    target.tvTemperatureAbnormal = Utils.findRequiredViewAsType(source, R.id.tvTemperatureAbnormal, "field 'tvTemperatureAbnormal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvCelsiusUnit, "field 'tvCelsiusUnit' and method 'onClick'");
    target.tvCelsiusUnit = Utils.castView(view, R.id.tvCelsiusUnit, "field 'tvCelsiusUnit'", TextView.class);
    tvCelsiusUnitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFahrenheitUnit, "field 'tvFahrenheitUnit' and method 'onClick'");
    target.tvFahrenheitUnit = Utils.castView(view, R.id.tvFahrenheitUnit, "field 'tvFahrenheitUnit'", TextView.class);
    tvFahrenheitUnitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llTemperature = Utils.findRequiredViewAsType(source, R.id.ll_temperature, "field 'llTemperature'", LinearLayout.class);
    // Bound without a type check, so any View subclass at this id is accepted.
    target.rlTemperature = Utils.findRequiredView(source, R.id.rlTemperature, "field 'rlTemperature'");
    target.rlWind = Utils.findRequiredView(source, R.id.rlWind, "field 'rlWind'");
    target.totalDeviceStatus = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'totalDeviceStatus'", TextView.class);
    target.totalDeviceStatusTips = Utils.findRequiredViewAsType(source, R.id.device_status_tips, "field 'totalDeviceStatusTips'", TextView.class);
    target.totalHddStatus = Utils.findRequiredView(source, R.id.device_status_hdd_status, "field 'totalHddStatus'");
    target.hdd1 = Utils.findRequiredView(source, R.id.device_status_hdd1, "field 'hdd1'");
    target.hdd1Name = Utils.findRequiredViewAsType(source, R.id.hdd1_name, "field 'hdd1Name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hdd1_status, "field 'hdd1Status' and method 'onClick'");
    target.hdd1Status = Utils.castView(view, R.id.hdd1_status, "field 'hdd1Status'", TextView.class);
    hdd1StatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.hdd2 = Utils.findRequiredView(source, R.id.device_status_hdd2, "field 'hdd2'");
    target.hdd2Name = Utils.findRequiredViewAsType(source, R.id.hdd2_name, "field 'hdd2Name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hdd2_status, "field 'hdd2Status' and method 'onClick'");
    target.hdd2Status = Utils.castView(view, R.id.hdd2_status, "field 'hdd2Status'", TextView.class);
    hdd2StatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.totalStatusView = Utils.findRequiredView(source, R.id.total_status_view, "field 'totalStatusView'");
    target.refreshDeviceName = Utils.findRequiredViewAsType(source, R.id.refresh_device_name, "field 'refreshDeviceName'", TextView.class);
    target.handOff = Utils.findRequiredViewAsType(source, R.id.hand_off, "field 'handOff'", TextView.class);
    // This is the last lookup. If any earlier one threw, the fields assigned before it stay set
    // and no binder is returned.
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtendDeviceStatusLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the guard above trips on any later call even if a step
    // below throws.
    this.target = null;

    // Drops the target's references to its views, so the layout sees null in each of these fields
    // afterwards.
    target.progressCpu = null;
    target.progressMemory = null;
    target.tvUploadSpeed = null;
    target.tvDownloadSpeed = null;
    target.tvTem = null;
    target.llWind = null;
    target.tvFanAbnormal = null;
    target.tvTemperatureAbnormal = null;
    target.tvCelsiusUnit = null;
    target.tvFahrenheitUnit = null;
    target.llTemperature = null;
    target.rlTemperature = null;
    target.rlWind = null;
    target.totalDeviceStatus = null;
    target.totalDeviceStatusTips = null;
    target.totalHddStatus = null;
    target.hdd1 = null;
    target.hdd1Name = null;
    target.hdd1Status = null;
    target.hdd2 = null;
    target.hdd2Name = null;
    target.hdd2Status = null;
    target.totalStatusView = null;
    target.refreshDeviceName = null;
    target.handOff = null;
    target.line = null;

    // Removing each listener releases the captured target from the view. The view field is then
    // nulled, so the binder keeps no views either.
    tvTemView.setOnClickListener(null);
    tvTemView = null;
    tvCelsiusUnitView.setOnClickListener(null);
    tvCelsiusUnitView = null;
    tvFahrenheitUnitView.setOnClickListener(null);
    tvFahrenheitUnitView = null;
    hdd1StatusView.setOnClickListener(null);
    hdd1StatusView = null;
    hdd2StatusView.setOnClickListener(null);
    hdd2StatusView = null;
  }
}
