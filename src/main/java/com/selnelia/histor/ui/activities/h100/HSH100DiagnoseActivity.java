/*
 * Runs a chain of checks, each later one started from the previous request's callback. The phone's
 * network and the saved gateway are checked locally first. Then come a reachability request, a
 * system-info request and a disk request. The start button is disabled during a run and re-enabled
 * wherever the chain ends, and results accumulate as lines in one text view. A failed reachability
 * check stops the chain, while a failed system-info request still goes on to the disk check.
 */
package com.selnelia.histor.ui.activities.h100;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Developer "device test": checks one after another the phone's network, the saved gateway, that
 * the device answers (config:upload_speed_test time=0), its system info (config:get_sys_info) and
 * its disks (quota:get_space), and lists each result.
 */
public class HSH100DiagnoseActivity extends BaseActivity {

    private TextView tvResult;
    private Button btnStart;
    /**
     * Read at the start of each run and reused for the later steps' URLs.
     */
    private String gateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_diagnose);
        initBaseActivity();
        setCenterTitle(R.string.device_test);
        tvResult = (TextView) findViewById(R.id.tv_diagnose_result);
        btnStart = (Button) findViewById(R.id.btn_start_diagnose);
        btnStart.setOnClickListener(v -> startDiagnose());
        // A run starts as soon as the screen opens; the button repeats it.
        startDiagnose();
    }

    private void startDiagnose() {
        btnStart.setEnabled(false);
        // Clears the previous run's lines before new ones are appended.
        tvResult.setText("");
        boolean network = HSWIFIUtil.isConnectNetwork(this);
        addLine(getString(R.string.phone_network), network);
        gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // A null gateway is shown as blank rather than as the text "null".
        addLine(getString(R.string.device_address) + " " + (gateway == null ? "" : gateway), !TextUtils.isEmpty(gateway));
        // Without a network or a gateway, the requests are skipped and the run ends with only the
        // two local lines.
        if (!network || TextUtils.isEmpty(gateway)) {
            btnStart.setEnabled(true);
            return;
        }
        Map<String, String> params = params("upload_speed_test");
        params.put("time", "0");
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                addLine(getString(R.string.device_reachable), true);
                // Starts the next check only after this request has succeeded, so the requests run
                // one at a time.
                checkSysInfo();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                addLine(getString(R.string.device_reachable) + " (" + statusCode + ")", false);
                btnStart.setEnabled(true);
            }
        });
    }

    private void checkSysInfo() {
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/config", params("get_sys_info"), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                addLine(getString(R.string.firmware_version) + " " + response.optString("version")
                        + " " + response.optString("product_model"), response.optInt("code", 0) == 0);
                checkDisks();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                addLine(getString(R.string.firmware_version) + " (" + statusCode + ")", false);
                checkDisks();
            }
        });
    }

    private void checkDisks() {
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/quota", params("get_space"), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                JSONArray disks = response.optJSONArray("disk_list");
                int mounted = 0;
                // A missing disk_list counts as zero mounted disks, so the line shows as abnormal.
                for (int i = 0; disks != null && i < disks.length(); i++) {
                    JSONObject disk = disks.optJSONObject(i);
                    // Only the exact status "mounted" counts; three disks with statuses mounted,
                    // unmounted and mounted give 2.
                    if (disk != null && "mounted".equals(disk.optString("status"))) {
                        mounted++;
                    }
                }
                addLine(getString(R.string.mounted_disks) + " " + mounted, mounted > 0);
                btnStart.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                addLine(getString(R.string.mounted_disks) + " (" + statusCode + ")", false);
                btnStart.setEnabled(true);
            }
        });
    }

    private Map<String, String> params(String action) {
        Map<String, String> params = new HashMap<>();
        // The token is read anew on every call.
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", action);
        return params;
    }

    private void addLine(String item, boolean ok) {
        // Callbacks that arrive after the user has left add nothing.
        if (isFinishing()) {
            return;
        }
        tvResult.append(item + ": " + getString(ok ? R.string.normal : R.string.abnormal) + "\n");
    }
}
