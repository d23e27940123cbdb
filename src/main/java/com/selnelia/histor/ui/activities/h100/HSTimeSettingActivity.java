/*
 * Shows the device's clock next to the phone's and sets the device to the phone's time. The
 * gateway is read once in onCreate and shared by loadTime and setTime. loadTime reads the device
 * time in seconds from get_dev_name. setTime sends the phone's current seconds and time zone with
 * set_time and, on code 0, shows the sent time in both labels.
 */
package com.selnelia.histor.ui.activities.h100;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device time (hardware page): shows the device's clock (the time of 1.1/login:get_dev_name) and
 * sets it to the phone's time and zone with 1.1/config:set_time.
 */
public class HSTimeSettingActivity extends BaseActivity {

    private static final String TAG = "HSTimeSetting";

    private TextView tvDeviceTime;
    private TextView tvPhoneTime;
    private Button btnSync;
    /**
     * Read once; when it is empty, loadTime does nothing and setTime shows an offline toast.
     */
    private String gateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(R.string.setting_time);
        tvDeviceTime = (TextView) findViewById(R.id.tv_device_time);
        tvPhoneTime = (TextView) findViewById(R.id.tv_phone_time);
        btnSync = (Button) findViewById(R.id.btn_sync_time);
        btnSync.setOnClickListener(v -> setTime());
        gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The phone label is written only here and after a successful sync, so it does not tick.
        tvPhoneTime.setText(format(System.currentTimeMillis()));
        loadTime();
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default locale and the phone's time
     * zone, using a new formatter for each call.
     */
    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    private void loadTime() {
        if (ToolUtils.isEmpty(gateway)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // This request carries no access_token, unlike set_time.
        params.put("action", "get_dev_name");
        HSH100OKHttp.getInstance().get(this, gateway + "/rest/1.1/login", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The reply time is in seconds. A missing or non-positive value leaves the device
                // label unchanged, and a value of 120, for example, is formatted as 120000 ms.
                long time = response.optLong("time", 0);
                if (time > 0) {
                    tvDeviceTime.setText(format(time * 1000));
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e(TAG, "get_dev_name " + statusCode + " " + errorMsg);
            }
        });
    }

    private void setTime() {
        if (ToolUtils.isEmpty(gateway)) {
            ToastUtil.showShortToast(R.string.device_offline);
            return;
        }
        btnSync.setEnabled(false);
        // Captured once, so the seconds sent and the time shown afterwards come from the same
        // instant.
        final long now = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "set_time");
        // Integer division drops the milliseconds; for example, 1234567 ms is sent as "1234".
        params.put("time", String.valueOf(now / 1000));
        params.put("time_zone", String.valueOf(HSW100Util.getCurrentTimeZone()));
        HSH100OKHttp.getInstance().get(this, gateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                btnSync.setEnabled(true);
                if (response.optInt("code", -1) == 0) {
                    // Both labels show the sent time rather than a value read back from the
                    // device.
                    tvPhoneTime.setText(format(now));
                    tvDeviceTime.setText(format(now));
                    ToastUtil.showShortToast(R.string.setting_success);
                } else {
                    ToastUtil.showShortToast(R.string.setting_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e(TAG, "set_time " + statusCode + " " + errorMsg);
                btnSync.setEnabled(true);
                ToastUtil.showShortToast(R.string.setting_fail);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
