/*
 * Drives a Wi-Fi Direct connection from a simple status screen. onCreate sets up the p2p channel,
 * registers both the broadcast receiver and the EventBus subscription, then starts the first
 * attempt at once. connect disables the button and sends WIFI_P2P_SCANTOCONNECT, which the
 * receiver registered here picks up; the outcome comes back as a String event on the main thread.
 * onDestroy undoes both registrations, so the receiver and the subscriber last exactly as long as
 * the activity.
 */
package com.selnelia.histor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.receivers.HSWifiDirectReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Connects the phone to the W100 over Wi-Fi Direct: registers an HSWifiDirectReceiver for the
 * p2p events while shown, asks it to find and join the device, and shows the outcome it posts
 * ("connect_succeed" / "connect_failed").
 */
public class HSWiFiDirectActivity extends BaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy; it is built with the manager and
     * channel created there.
     */
    private HSWifiDirectReceiver mReceiver;
    private TextView tvStatus;
    private Button btnConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_direct);
        initBaseActivity();
        setCenterTitle(getString(R.string.connect_w100));
        tvStatus = (TextView) findViewById(R.id.tv_connect_status);
        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });

        WifiP2pManager manager = (WifiP2pManager) getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel's callbacks run on the main looper; null means no notice arrives if the
        // channel is lost.
        WifiP2pManager.Channel channel = manager.initialize(this, Looper.getMainLooper(), null);
        mReceiver = new HSWifiDirectReceiver(manager, channel, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Besides the system's connection-change action, the filter takes the receiver's own
        // actions, which the app sends with sendBroadcast, as connect does.
        filter.addAction(HSWifiDirectReceiver.DISCOVER);
        filter.addAction(HSWifiDirectReceiver.WIFI_P2P_SCANTOCONNECT);
        filter.addAction(HSWifiDirectReceiver.WIFI_P2P_CANCELCONNECT);
        // Both registrations come before the connect call below, so neither the broadcast it sends
        // nor the event that answers it is missed.
        registerReceiver(mReceiver, filter);
        EventBus.getDefault().register(this);
        connect();
    }

    private void connect() {
        // The button stays disabled until a failure event re-enables it, so this screen runs one
        // attempt at a time.
        btnConnect.setEnabled(false);
        tvStatus.setText(getString(R.string.connecting));
        sendBroadcast(new Intent(HSWifiDirectReceiver.WIFI_P2P_SCANTOCONNECT));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String result) {
        if ("connect_succeed".equals(result)) {
            tvStatus.setText(getString(R.string.connect_success));
            finish();
        } else if ("connect_failed".equals(result)) {
            tvStatus.setText(getString(R.string.wlan_connect_failed));
            btnConnect.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Without these calls the receiver would leak and EventBus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
