/*
 * Shows the failure screen after the wired search times out and offers three ways on. The user can
 * search again in a new HSWiredConfigureActivity, or enter the IP in HSWiredConfigureIPActivity.
 * The third way switches to wireless configuration, which checks the phone's Wi-Fi again and falls
 * back to HSNoWifiActivity. The wireless link and its divider are hidden when the device in
 * HSDeviceInfo.ADDING_DEVICE does not report Wi-Fi as "y".
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.StringDeviceUitl;

public class HSWiredConfigureFailActivity extends HSHDeviceGuideBaseActivity {
    private TextView tvWirelessConnect, tvEnterIp;
    private Button btnReconnet;

    private View line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wired_connect_fail);
        setCenterTitle(getString(R.string.search_device));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Stays at progress step 1, the same as the wired search that led here.
        setBottomProgress(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void initView() {
        TextView tvTip = (TextView) findViewById(R.id.tv_device_tip);
        // The tip is looked up per device through StringDeviceUitl, the same as on the white-light
        // failure screen.
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.connect_fail_tip, -1));
        btnReconnet = (Button) findViewById(R.id.btn_reconnect);
        tvWirelessConnect = (TextView) findViewById(R.id.tv_wireless_connect);
        tvEnterIp = (TextView) findViewById(R.id.tv_enter_ip);
        line = findViewById(R.id.line);

        // Both the link and its divider become GONE, so no gap or stray line is left where the
        // wireless option was.
        if (!hasWifiChoice()) {//不支持WIFI时，隐藏无线配网按钮
            tvWirelessConnect.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        tvEnterIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSWiredConfigureFailActivity.this, HSWiredConfigureIPActivity.class));
            }
        });

        btnReconnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoReconnect();
            }
        });

        tvWirelessConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHSWirelessConfigureActivity();
            }
        });
    }


    /**
     * True only when the Wi-Fi field of the static ADDING_DEVICE bean is exactly the string "y";
     * null or any other value gives false.
     */
    private boolean hasWifiChoice() {
        String hasWifi = HSDeviceInfo.ADDING_DEVICE.getWifi();
        return "y".equals(hasWifi) ? true : false;
    }

    /**
     * Opens a fresh search screen that runs its own 3 s timeout; this screen is not finished and
     * stays below it, so a second timeout stacks another fail screen on top.
     */
    private void gotoReconnect() {
        Intent intent = new Intent(this, HSWiredConfigureActivity.class);
        startActivity(intent);
    }

    private void gotoHSWirelessConfigureActivity() {
        // The Wi-Fi check uses this activity as context and runs at tap time, so it reflects the
        // phone's network at the moment of the click.
        HSWIFIUtil mHSWIFIUtil = new HSWIFIUtil(this);
        if (mHSWIFIUtil.isConnectWifi()) {
            Intent intent = new Intent(this, HSWirelessConfigureActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HSNoWifiActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
