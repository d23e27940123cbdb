/*
 * Builds on the shared device-guide base, sets its own layout and title, and marks step 1 of the
 * bottom progress on every resume. One link opens the system Wi-Fi settings and leaves this screen
 * open to come back to. The search button starts the manual search and closes this guide.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;

/**
 * Shown when the search found no W100: asks the user to join the W100's own Wi-Fi in the system
 * settings, then searches again.
 */
public class HSWDeviceConnectGuideActivity extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_connect_guide);
        setCenterTitle(getString(R.string.connect_w100));
        TextView tvSetWifi = (TextView) findViewById(R.id.tv_set_wifi);
        tvSetWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Standard action string for the system Wi-Fi settings; this screen stays in the
                // stack, so back returns here.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
        Button btnSearch = (Button) findViewById(R.id.btn_search_again);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSWDeviceConnectGuideActivity.this, HSW100ManualSearchDeviceActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the system settings.
        setBottomProgress(1);
    }

}
