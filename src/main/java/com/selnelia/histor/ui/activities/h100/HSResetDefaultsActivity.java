/*
 * Resets the device to factory defaults after a confirmation dialog. reset sends
 * action=reset_default to the saved gateway's 1.1 config endpoint. On success it sets
 * HSApplication.restartingType to 1 and restarts MainActivitySecondVer in a cleared task. Any
 * failure re-enables the button and shows a toast.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reset to factory defaults (hardware page): after a confirmation sends 1.1/config:reset_default;
 * the device then restarts, so the home screen shows the restart progress.
 */
public class HSResetDefaultsActivity extends BaseActivity {

    /**
     * Disabled while the reset request is pending and re-enabled on any failure.
     */
    private Button btnReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_defaults);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(R.string.reset_defaults);
        btnReset = (Button) findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(v -> confirm());
    }

    private void confirm() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_reset_defaults));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                reset();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs only from the dialog's positive button. An empty saved gateway stops it with an offline
     * toast before anything is sent.
     */
    private void reset() {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(gateway)) {
            ToastUtil.showShortToast(R.string.device_offline);
            return;
        }
        btnReset.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "reset_default");
        HSH100OKHttp.getInstance().get(this, gateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Only a reply code of 0 counts as accepted; a missing code reads as -1.
                if (response.optInt("code", -1) == 0) {
                    // Set before the main screen starts, so the value is already in place when
                    // that screen is created.
                    HSApplication.restartingType = 1;
                    startActivity(new Intent(HSResetDefaultsActivity.this, MainActivitySecondVer.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else {
                    btnReset.setEnabled(true);
                    ToastUtil.showShortToast(R.string.operation_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("HSResetDefaults", statusCode + " " + errorMsg);
                btnReset.setEnabled(true);
                ToastUtil.showShortToast(R.string.operation_fail);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
