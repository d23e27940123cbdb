/*
 * Shown when Wi-Fi is off during device setup. Each time it resumes it reads the Wi-Fi state, and
 * if Wi-Fi is enabled or turning on it opens HSWirelessConfigureActivity and closes itself.
 * Otherwise its button opens the system Wi-Fi settings, and coming back from there runs the same
 * check in onResume. It also reports resume and pause to Umeng analytics.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;

public class HSNoWifiActivity extends HSHDeviceGuideBaseActivity {
    private Button btnSetWifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_wifi);
        setCenterTitle(getString(R.string.wireless_config));
        initView();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
        // This is paired with MobclickAgent.onPause in onPause so the analytics session for this
        // screen opens and closes.
        MobclickAgent.onResume(this);
        setBottomProgress(1);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        // The enabling state also counts, so the user moves on as soon as Wi-Fi starts turning on.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
            startActivity(new Intent(this,HSWirelessConfigureActivity.class));
            // Finishing keeps this screen out of the back stack, so Back from the configure screen
            // does not return here.
            finish();
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}


    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    private void initView(){
        btnSetWifi = (Button) findViewById(R.id.btn_set_wifi);
        btnSetWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSetWifi();
            }
        });
    }

    private void gotoSetWifi(){
        // This opens the system Wi-Fi settings screen; the state check then happens again in
        // onResume when the user returns.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

}
