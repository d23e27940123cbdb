/*
 * Connects HSNoDeviceActivity to its layout. It looks up the QR code, network scan, protocol and
 * policy views, stores each in the activity's field and routes their clicks to onViewClicked. The
 * views are also kept here so unbind can remove their listeners and drop the field references,
 * which it allows only once.
 */
package com.selnelia.histor.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSNoDeviceActivity_ViewBinding implements Unbinder {
    private HSNoDeviceActivity target;

    private View btnQrCodeView;
    private View btnNetScanView;
    private View tvProtocolView;
    private View tvPolicyView;

    @UiThread
    public HSNoDeviceActivity_ViewBinding(HSNoDeviceActivity target) {
        // Uses the window's decor view as the root, so all four ids must be in the activity's
        // content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HSNoDeviceActivity_ViewBinding(final HSNoDeviceActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing, and castView throws if the view is not of
        // the given class; both messages name the field.
        view = Utils.findRequiredView(source, R.id.btn_qr_code, "field 'btnQrCode' and method 'onViewClicked'");
        target.btnQrCode = Utils.castView(view, R.id.btn_qr_code, "field 'btnQrCode'", Button.class);
        btnQrCodeView = view;
        // The debouncing listener ignores a click that follows another before the main thread's
        // next pass, so a quick double tap runs onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All four views call the same method, which tells them apart by view id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_net_scan, "field 'btnNetScan' and method 'onViewClicked'");
        target.btnNetScan = Utils.castView(view, R.id.btn_net_scan, "field 'btnNetScan'", Button.class);
        btnNetScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_protocol, "field 'tvProtocol' and method 'onViewClicked'");
        target.tvProtocol = Utils.castView(view, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
        tvProtocolView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_policy, "field 'tvPolicy' and method 'onViewClicked'");
        target.tvPolicy = Utils.castView(view, R.id.tv_policy, "field 'tvPolicy'", TextView.class);
        tvPolicyView = view;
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
        HSNoDeviceActivity target = this.target;
        // A second unbind, or one after the target has been cleared, throws instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnQrCode = null;
        target.btnNetScan = null;
        target.tvProtocol = null;
        target.tvPolicy = null;

        // Listeners are removed so the views no longer call into the unbound activity.
        btnQrCodeView.setOnClickListener(null);
        btnQrCodeView = null;
        btnNetScanView.setOnClickListener(null);
        btnNetScanView = null;
        tvProtocolView.setOnClickListener(null);
        tvProtocolView = null;
        tvPolicyView.setOnClickListener(null);
        tvPolicyView = null;
    }
}
