package com.selnelia.histor.ui.activities.w100;

import android.content.Intent;

import com.selnelia.histor.ui.activities.w100new.HSWDeviceModifyWiFiTipActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

/**
 * Wi-Fi band screen of the second-generation W100 settings: after a switch the phone rejoins the
 * device's Wi-Fi through the second-generation reconnect screen, which finds the device again.
 */
public class HSWNewWifiFrequencyModeActivity extends HSWifiFrequencyModeActivity {

    @Override
    protected void reconnect() {
        Intent intent = new Intent(this, HSWDeviceModifyWiFiTipActivity.class);
        intent.putExtra("isStaMode", false);
        // The device's own network is named after its serial number.
        intent.putExtra("ssid", SharedPreferencesUtil.getParam(this, "serialNum", ""));
        startActivity(intent);
        finish();
    }
}
