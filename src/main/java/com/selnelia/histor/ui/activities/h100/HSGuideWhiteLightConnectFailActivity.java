/*
 * Shows the failure screen of the white-light search and offers two ways on. The user can search
 * again by opening HSHDeviceConnectActivity. Or the user can enter the IP by hand in
 * HSConfigureIPV3Activity, where the request carries the boolean extra whiteLight set to true to
 * mark this path. The tip text is chosen per device through StringDeviceUitl.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.login.HSConfigureIPV3Activity;
import com.selnelia.histor.utils.StringDeviceUitl;

public class HSGuideWhiteLightConnectFailActivity extends HSHDeviceGuideBaseActivity {
    private TextView tvEnterIp;
    private Button btnReconnet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_light_connect_fail);
        setCenterTitle(getString(R.string.search_device));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Bottom progress goes back to step 0, the same step as the device guide entry screen, not
        // the step 1 that the configuration screens use.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        TextView tvTip = (TextView) findViewById(R.id.tv_device_tip);
        // The tip string is looked up through StringDeviceUitl, not set straight from the
        // resource, so its wording can change with the device.
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.connect_fail_tip, -1));

        btnReconnet = (Button) findViewById(R.id.btn_reconnect);
        tvEnterIp = (TextView) findViewById(R.id.tv_enter_ip);

        tvEnterIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HSGuideWhiteLightConnectFailActivity.this, HSConfigureIPV3Activity.class);
                // The IP screen is the same one the choice screen opens; only this extra marks
                // that the request came from the white-light path.
                intent.putExtra("whiteLight", true);
                startActivity(intent);
            }
        });

        btnReconnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoReconnect();
            }
        });
    }

    /**
     * Starts a new connect screen without finishing this one, so this failure screen stays on the
     * back stack underneath it.
     */
    private void gotoReconnect() {
        Intent intent = new Intent(this, HSHDeviceConnectActivity.class);
        startActivity(intent);
    }


    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
