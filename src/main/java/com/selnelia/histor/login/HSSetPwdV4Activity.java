/*
 * Runs two requests in order against the device's HTTPS gateway. First comes set_account with the
 * admin user, the password and, when allowed, a device name; then login with the same password. On
 * login success it stores the token and lead time, marks the device logged in with the encrypted
 * password, makes it the current device and opens the connect-success screen. Errors from either
 * step go through showError, which maps a few device codes to messages or redirects.
 */
package com.selnelia.histor.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttps;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.h100.HSH100ConnectSuccessActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.ui.view.LoadingDialog;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the admin password of a device that is not activated yet (1.1/login:set_account), then
 * logs in with it. The "supportDeviceName" extra tells whether the firmware also takes a device
 * name; the name field shows only then.
 */
public class HSSetPwdV4Activity extends HSHDeviceGuideBaseActivity {

    private static final String TAG = "HSSetPwdV4Activity";

    private EditText etDeviceName;
    private EditText etPassword;
    private EditText etPasswordAgain;
    private TextView tvError;
    private Button btnNext;
    /**
     * Read once from the intent in onCreate. It controls both the name field's visibility and
     * whether dev_name is sent.
     */
    private boolean supportDeviceName;
    /**
     * Created on first use and reused across both requests.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_set_pwd_v4);
        setCenterTitle(getString(R.string.set_admin_pwd));
        supportDeviceName = getIntent().getBooleanExtra("supportDeviceName", false);
        etDeviceName = (EditText) findViewById(R.id.et_device_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordAgain = (EditText) findViewById(R.id.et_password_again);
        tvError = (TextView) findViewById(R.id.tv_error);
        btnNext = (Button) findViewById(R.id.btn_next);
        etDeviceName.setVisibility(supportDeviceName ? View.VISIBLE : View.GONE);
        btnNext.setOnClickListener(v -> setPassword());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setPassword() {
        // The password is not trimmed, so spaces count. The device name is trimmed, and an
        // all-space name counts as empty.
        String password = etPassword.getText().toString();
        String deviceName = etDeviceName.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            tvError.setText(R.string.input_password);
            return;
        }
        // Example: password abc with confirmation abd stops here with pwd_not_same, and nothing is
        // sent.
        if (!password.equals(etPasswordAgain.getText().toString())) {
            tvError.setText(R.string.pwd_not_same);
            return;
        }
        tvError.setText("");
        // The action goes in params and the account fields in a JSON body built by Gson.
        Map<String, String> params = new HashMap<>();
        params.put("action", "set_account");
        Map<String, String> body = new HashMap<>();
        body.put("user_name", "admin");
        body.put("password", password);
        // An empty name is left out even when the firmware supports names.
        if (supportDeviceName && !TextUtils.isEmpty(deviceName)) {
            body.put("dev_name", deviceName);
        }
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        // The button stays disabled until showError or the login answer enables it again, which
        // blocks duplicate submits.
        btnNext.setEnabled(false);
        loadStart();
        HSH100OKHttps.getInstance().post(this, gateway + "/rest/1.1/login", params, new Gson().toJson(body),
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.e(TAG, response.toString());
                        // A missing code counts as -1, which showError treats as a network error.
                        int code = response.optInt("code", -1);
                        if (code == 0) {
                            // Login only follows a successful set_account and reuses the password
                            // and name typed here. The loading dialog stays up across both
                            // requests.
                            login(password, deviceName);
                        } else {
                            showError(code);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // HTTP-level failures feed their status code into the same mapping as
                        // device codes, so they land on the network-error toast unless the code
                        // equals a mapped one.
                        showError(statusCode);
                    }
                });
    }

    private void loadStart() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    private void loadFinish() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void showError(int code) {
        loadFinish();
        btnNext.setEnabled(true);
        // -1102 shows the device_activated toast, opens HSLoginV3Activity on its password page and
        // closes this screen.
        if (code == -1102) {
            ToastUtil.showLongToast(getString(R.string.device_activated));
            Intent intent = new Intent(this, HSLoginV3Activity.class);
            intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
            startActivity(intent);
            finish();
        } else if (code == -1105) {
            tvError.setText(R.string.risk_password);
        } else if (code == -1106) {
            tvError.setText(R.string.weak_password);
        } else {
            ToastUtil.showShortToast(getString(R.string.net_error));
        }
    }

    private void login(String password, String deviceName) {
        // Same endpoint as set_account, now with action=login and only the user name and password.
        Map<String, String> params = new HashMap<>();
        params.put("action", "login");
        Map<String, String> body = new HashMap<>();
        body.put("user_name", "admin");
        body.put("password", password);
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        HSH100OKHttps.getInstance().post(this, gateway + "/rest/1.1/login", params, new Gson().toJson(body),
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        loadFinish();
                        btnNext.setEnabled(true);
                        // The token is read under the key string exactly as given here. An answer
                        // lacking it goes to showError with its code, or -1 when there is none.
                        if (!response.has("access_token code")) {
                            showError(response.optInt("code", -1));
                            return;
                        }
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", response.optString("access_token code"));
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", response.optString("time"));
                        SharedPreferencesUtil.setH100Param(HSSetPwdV4Activity.this, "isOnline", true);
                        // The device being added is preferred when it has a serial number;
                        // otherwise the current device is updated.
                        HSDeviceBean device = HSDeviceInfo.ADDING_DEVICE != null && !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())
                                ? HSDeviceInfo.ADDING_DEVICE : HSDeviceInfo.getCurrentDevice();
                        // With no device at all, the token is still saved and the success screen
                        // still opens.
                        if (device != null) {
                            device.setUserName("admin");
                            // If encryption throws, the stored password stays as it was and the
                            // device is still marked logged in.
                            try {
                                device.setPassword(AESEncryptor.encrypt("<AES_PASSWORD_SEED>", password));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            device.setIsLogin(1);
                            // The saved name changes only when one was typed.
                            if (!TextUtils.isEmpty(deviceName)) {
                                device.setDeviceName(deviceName);
                            }
                            // The serial becomes current in memory and in persistent storage
                            // before replaceDevice. As a result, SP's per-device settings now
                            // resolve to this device.
                            HSDeviceInfo.CURRENT_SN = device.getSn();
                            SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", device.getSn());
                            HSDeviceInfo.replaceDevice(device);
                        }
                        // Reached whether or not a device was updated. This screen closes, so back
                        // does not return to password setup.
                        startActivity(new Intent(HSSetPwdV4Activity.this, HSH100ConnectSuccessActivity.class));
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        showError(statusCode);
                    }
                });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
