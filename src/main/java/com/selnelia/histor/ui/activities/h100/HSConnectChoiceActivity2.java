/*
 * Gives the connection-choice step a third route, entering the device IP by hand in
 * HSConfigureIPV3Activity, besides wired and wireless. The wireless route is hidden when the
 * device being added does not report Wi-Fi support. One shared listener sends each of the three
 * rows to its screen by view id. hasWifiChoice reads the static HSDeviceInfo.ADDING_DEVICE and
 * fills it first when it is null, so later screens in the flow see the same device bean.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.login.HSConfigureIPV3Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.utils.HSWIFIUtil;

public class HSConnectChoiceActivity2 extends HSHDeviceGuideBaseActivity {
    private RelativeLayout rlWiredConnect, rlWirelessConnect, rlInputIP;
    private LinearLayout llTip;
    private HSWIFIUtil mHSWIFIUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_connect_choice);
        setCenterTitle(getString(R.string.choose_connect_way));
        initView();
        mHSWIFIUtil = new HSWIFIUtil(getBaseContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Marks step 1 in the bottom progress bar each time the screen resumes.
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
        rlInputIP = (RelativeLayout) findViewById(R.id.rl_input_ip);
        llTip = (LinearLayout) findViewById(R.id.star_tip);

        rlWiredConnect.setOnClickListener(onClickListener);

        rlWirelessConnect.setOnClickListener(onClickListener);
        rlInputIP.setOnClickListener(onClickListener);

        // The wireless row becomes GONE and gives up its space, but the star tip only becomes
        // INVISIBLE, so the tip keeps its place in the layout.
        if (!hasWifiChoice()) {//不支持WIFI时，隐藏无线配网按钮
            rlWirelessConnect.setVisibility(View.GONE);
            llTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * As a field initializer this listener already exists when onCreate calls initView, so the
     * setOnClickListener calls above get a non-null listener.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view id that is not listed matches no case and the click is ignored.
            switch (v.getId()) {
                case R.id.rl_wired_connect:
                    gotoHSWiredConfigureActivity();
                    break;
                case R.id.rl_wireless_connect:
                    gotoHSWirelessConfigureActivity();
                    break;
                case R.id.rl_input_ip:
                    gotoHSConfigIpActivity();
                    break;
            }
        }
    };


    private void gotoHSWiredConfigureActivity() {
        Intent intent = new Intent(this, HSWiredConfigureActivity.class);
        startActivity(intent);
    }

    private void gotoHSWirelessConfigureActivity() {
        // Wi-Fi is checked at tap time; without it the user lands on HSNoWifiActivity instead of
        // the wireless setup.
        if (mHSWIFIUtil.isConnectWifi()) {
            Intent intent = new Intent(this, HSWirelessConfigureActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HSNoWifiActivity.class);
            startActivity(intent);
        }
    }

    private void gotoHSConfigIpActivity() {
        Intent intent = new Intent(this, HSConfigureIPV3Activity.class);
        startActivity(intent);
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**
     * Returns true only when the device's Wi-Fi flag is exactly "y"; null or any other string, "Y"
     * included, gives false.
     */
    private boolean hasWifiChoice() {
        // With no device being added yet, the current device is adopted as the one being added, or
        // a new empty bean if there is none, so the static is non-null from here on.
        if (HSDeviceInfo.ADDING_DEVICE == null) {
            HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
            HSDeviceInfo.ADDING_DEVICE = deviceBean == null ? new HSDeviceBean() : deviceBean;
        }
        String hasWifi = HSDeviceInfo.ADDING_DEVICE.getWifi();
        return "y".equals(hasWifi) ? true : false;
    }
}
