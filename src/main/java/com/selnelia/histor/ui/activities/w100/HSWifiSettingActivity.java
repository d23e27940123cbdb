/*
 * The user types the new password twice. savePassword checks it locally and shows one toast for
 * the first rule broken; only a password that passes reaches sendPassword, which posts it in a
 * JSON body to the saved gateway with the stored token. Code 0 opens a dialog whose confirm starts
 * HSW100ConnectActivity and closes this screen. Code -2044 has its own toast, and other codes and
 * transport failures show a generic failure toast.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The W100's own hotspot: shows the network it broadcasts ("currentWifiSsid", "" when unknown) and
 * sets a new hotspot password with save_wifi_password. The hotspot restarts, so the phone joins it
 * again with the new password.
 */
public class HSWifiSettingActivity extends HSWDeviceSettingBaseActivity {

    /**
     * Read only in savePassword, together with the repeat field below.
     */
    private EditText etPassword;
    private EditText etRepassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.wifi_hotspot_setting));
        String ssid = getIntent().getStringExtra("currentWifiSsid");
        TextView tvSsid = (TextView) findViewById(R.id.tv_wifi_ssid);
        // A null or empty SSID shows the not-connected text instead.
        tvSsid.setText(ssid == null || ssid.length() == 0 ? getString(R.string.not_connected) : ssid);
        etPassword = (EditText) findViewById(R.id.et_password);
        etRepassword = (EditText) findViewById(R.id.et_repassword);
        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_wifi_setting;
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    private void savePassword() {
        // Checks stop at the first failure, in this order: match, minimum length, maximum length,
        // byte count. "abc" typed twice matches and then fails as too short. getBytes() uses the
        // default charset, UTF-8 on Android, so any non-ASCII character adds bytes: "passwörd1" is
        // 9 characters but 10 bytes and fails the last check.
        String password = etPassword.getText().toString();
        // Same rules as the first-time password screen: 8 to 63 plain characters, typed twice.
        if (!password.equals(etRepassword.getText().toString())) {
            ToastUtil.showShortToast(R.string.pwd_disaccord);
        } else if (password.length() < 8) {
            ToastUtil.showShortToast(R.string.password_length_too_short);
        } else if (password.length() > 63) {
            ToastUtil.showShortToast(R.string.password_over_length);
        } else if (password.getBytes().length != password.length()) {
            ToastUtil.showShortToast(R.string.password_format_error);
        } else {
            sendPassword(password);
        }
    }

    private void sendPassword(String password) {
        String saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        // With no saved gateway it returns silently and shows nothing.
        if (saveGateway.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // An empty token is sent when none is stored.
        params.put("access_token", SharedPreferencesUtil.getParam(this, "w100AccessToken", ""));
        params.put("action", "save_wifi_password");
        JSONObject body = new JSONObject();
        try {
            body.put("new_password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the band switch, this is a POST with the new password in a JSON body.
        HSOkHttp.getInstance().post(this, saveGateway + "/rest/1.0/config", params, body.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code", -1);
                switch (code) {
                    case 0:
                        // Success: the hotspot restarts with the new password, so the user is
                        // asked to join it again.
                        showReconnectDialog();
                        break;
                    case -2044:
                        ToastUtil.showShortToast(R.string.wifi_pwd_must_be_different);
                        break;
                    default:
                        ToastUtil.showShortToast(R.string.modify_password_fail);
                        // Other codes also go to the shared failure handler after the toast.
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Transport failures only show the toast, without the shared handler used for
                // non-zero codes.
                ToastUtil.showShortToast(R.string.modify_password_fail);
            }
        });
    }

    private void showReconnectDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.connect_device_wlan));
        builder.setMessage(getString(R.string.wifi_password_modified_tip));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This screen closes after starting the connect screen, so back does not return to
                // the password form.
                startActivity(new Intent(HSWifiSettingActivity.this, HSW100ConnectActivity.class));
                finish();
            }
        });
        builder.create().show();
    }
}
