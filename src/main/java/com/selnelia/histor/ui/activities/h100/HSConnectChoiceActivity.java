/*
 * Offers the first network-configuration step as two routes, wired and wireless, and opens the
 * matching configuration screen when one is tapped. The wired route goes straight to
 * HSWiredConfigureActivity. The wireless route first asks HSWIFIUtil whether the phone is on
 * Wi-Fi, and opens HSNoWifiActivity when it is not. The util is created after initView, but it is
 * only read inside the click handlers, so it already exists when a tap happens.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.utils.HSWIFIUtil;

public class HSConnectChoiceActivity extends HSHDeviceGuideBaseActivity {
    private RelativeLayout rlWiredConnect,rlWirelessConnect;
    private HSWIFIUtil mHSWIFIUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_choice);
        setCenterTitle(getString(R.string.network_configuration));
        initView();
        mHSWIFIUtil = new HSWIFIUtil(getBaseContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Sets the guide's bottom progress bar to step 1 on every resume, so the bar is right
        // again when the user comes back here from a later screen.
        setBottomProgress(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        rlWiredConnect = (RelativeLayout) findViewById(R.id.rl_wired_connect);
        rlWirelessConnect = (RelativeLayout) findViewById(R.id.rl_wireless_connect);

        rlWiredConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHSWiredConfigureActivity();
            }
        });

        rlWirelessConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHSWirelessConfigureActivity();
            }
        });
    }

    private void gotoHSWiredConfigureActivity() {
        Intent intent = new Intent(this, HSWiredConfigureActivity.class);
        startActivity(intent);
    }

    private void gotoHSWirelessConfigureActivity() {
        // Wi-Fi state is read at tap time and not cached, so a network change made while this
        // screen is open is picked up.
        if (mHSWIFIUtil.isConnectWifi()) {
            Intent intent = new Intent(this, HSWirelessConfigureActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HSNoWifiActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The centre and second-right top-bar actions do nothing on this screen.
     */
    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
