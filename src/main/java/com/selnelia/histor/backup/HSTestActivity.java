package com.selnelia.histor.backup;

import android.os.Bundle;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.core.base.BaseActivity;

/**
 * Opened from the connection-mode label of the home page: shows the gateways the app now uses
 * to reach the device (HTTP and HTTPS).
 */
public class HSTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initBaseActivity();
        setCenterTitle(R.string.connect_mode);
        TextView tvHttp = (TextView) findViewById(R.id.tv_http_gateway);
        TextView tvHttps = (TextView) findViewById(R.id.tv_https_gateway);
        tvHttp.setText(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP));
        tvHttps.setText(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS));
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
