/*
 * Collects the two numbers the CDN set-up needs and sends them in one setCDNState call. The click
 * handler checks both fields and openCDN sends the request. Only a reply with code 0 moves on to
 * CDNH5Activity and closes this step; any other outcome shows request_fail and leaves the fields
 * for another try.
 */
package com.selnelia.histor.ui.activities.bdpan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selnelia.histor.R;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.BdPanUtil;
import com.selnelia.histor.utils.ToastUtil;

import org.json.JSONObject;

/**
 * CDN set-up step after the guide: the user gives the disk space (GB) and upload bandwidth to
 * share; BdPanUtil.setCDNState turns sharing on, and the credits page (CDNH5Activity) opens.
 */
public class CDNStartSetActivity extends HSHDeviceGuideBaseActivity {

    private EditText etSpace, etBandwidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_start_set);
        setCenterTitle(R.string.cdn_set);
        etSpace = (EditText) findViewById(R.id.et_space);
        etBandwidth = (EditText) findViewById(R.id.et_bandwidth);
        Button btnStart = (Button) findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed first, so a field of only spaces counts as empty and "
                // 20 " parses as 20.
                String space = etSpace.getText().toString().trim();
                String bandwidth = etBandwidth.getText().toString().trim();
                // If either field is empty the tip is shown and no request is sent.
                if (TextUtils.isEmpty(space) || TextUtils.isEmpty(bandwidth)) {
                    ToastUtil.showShortToast(R.string.cdn_input_tip);
                    return;
                }
                // Both values are passed as ints, in the order space then bandwidth, matching
                // setCDNState's arguments.
                openCDN(Integer.parseInt(space), Integer.parseInt(bandwidth));
            }
        });
    }

    private void openCDN(int space, int bandwidth) {
        BdPanUtil.setCDNState(this, space, bandwidth, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply that arrives after the user has left is dropped, so no new screen opens.
                if (isFinishing()) {
                    return;
                }
                if (response.optInt("code", -1) == 0) {
                    startActivity(new Intent(CDNStartSetActivity.this, CDNH5Activity.class));
                    // Finishing after startActivity removes this step, so going back from the
                    // credits page does not return here.
                    finish();
                } else {
                    ToastUtil.showShortToast(R.string.request_fail);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showShortToast(R.string.request_fail);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
