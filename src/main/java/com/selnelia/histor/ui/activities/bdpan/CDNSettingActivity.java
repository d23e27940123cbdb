/*
 * Fills the CDN settings page from two independent device queries and offers one action, closing
 * sharing. Both queries start in onCreate and may answer in either order; each fills only its own
 * TextView. closeCDN leaves the page only when the device reports code 0 and otherwise stays with
 * a toast.
 */
package com.selnelia.histor.ui.activities.bdpan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.BdPanUtil;
import com.selnelia.histor.utils.ToastUtil;

import org.json.JSONObject;

/**
 * CDN settings: shows the shared folder (cdnpath_q) and shared space (cdnspace_q) on the device,
 * and turns sharing off (creditearn_on with space and bandwidth 0).
 */
public class CDNSettingActivity extends HSHDeviceGuideBaseActivity {

    /**
     * Filled once by the queries; each keeps the layout's text if its query fails.
     */
    private TextView tvPath, tvSpace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_setting);
        setCenterTitle(R.string.setting);
        tvPath = (TextView) findViewById(R.id.tv_path);
        tvSpace = (TextView) findViewById(R.id.tv_space);
        Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCDN();
            }
        });
        // A reply counts only with code 0. A missing code reads as -1 and is ignored, as is a
        // reply that arrives after the page has started finishing.
        BdPanUtil.queryCDNPath(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (!isFinishing() && response.optInt("code", -1) == 0) {
                    tvPath.setText(response.optString("path"));
                }
            }

            // Failures are ignored; the path line keeps its layout text.
            @Override
            public void onFailure(int code, String message) {
            }
        });
        BdPanUtil.queryCDNSpace(this, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (!isFinishing() && response.optInt("code", -1) == 0) {
                    tvSpace.setText(response.optString("space"));
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void closeCDN() {
        // Zero space with zero bandwidth is the request that turns sharing off.
        BdPanUtil.setCDNState(this, 0, 0, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Any code other than 0, including a missing one, keeps the page open so the user
                // can try again.
                if (response.optInt("code", -1) == 0) {
                    finish();
                } else {
                    ToastUtil.showShortToast(R.string.request_fail);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A request that fails outright gets the same toast as one the device refuses.
                ToastUtil.showShortToast(R.string.request_fail);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
