/*
 * Signs the phone in to a device with a password the user types. The target device is chosen once
 * when the view is built. The login button posts the user name and password as JSON to the saved
 * HTTPS gateway. The response handler then either records the session and leaves the page or shows
 * an error chosen from the returned code. A successful sign-in writes the token, online flag,
 * current serial and updated device into shared preferences and HSDeviceInfo, then starts
 * ConnectDevice's heartbeat and connection.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSH100OKHttps;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Password page of the device sign-in: logs in to HSDeviceInfo.ADDING_DEVICE (or the current
 * device) with 1.1/login:login, stores the token and the encrypted password, and marks the
 * device signed in.
 */
public class HSH100LoginFragment extends Fragment {

    private EditText etPassword;
    private Button btnLogin;
    private HSDeviceBean device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_h100_login, container, false);
        // A device being added wins only when it has a non-empty serial; otherwise the current
        // device is used, which may itself be null.
        device = HSDeviceInfo.ADDING_DEVICE != null && !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())
                ? HSDeviceInfo.ADDING_DEVICE : HSDeviceInfo.getCurrentDevice();
        TextView tvDeviceName = (TextView) rootView.findViewById(R.id.tv_device_name);
        // With no device the label keeps its layout text, and login() later returns without
        // sending anything.
        if (device != null) {
            tvDeviceName.setText(device.getDeviceName());
        }
        etPassword = (EditText) rootView.findViewById(R.id.et_password);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(v -> login());
        return rootView;
    }

    private void login() {
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShortToast(R.string.input_password);
            return;
        }
        if (device == null) {
            return;
        }
        // A device with no stored user name is signed in as "admin", and that name is saved on the
        // device after success.
        String userName = TextUtils.isEmpty(device.getUserName()) ? "admin" : device.getUserName();
        Map<String, String> params = new HashMap<>();
        params.put("action", "login");
        Map<String, Object> body = new HashMap<>();
        body.put("user_name", userName);
        body.put("password", password);
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        // Disabled while the request is in flight so a second tap cannot send a second login; both
        // callbacks enable it again.
        btnLogin.setEnabled(false);
        HSH100OKHttps.getInstance().post(getActivity(), gateway + "/rest/1.1/login", params, new Gson().toJson(body),
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Re-enabled before the detach check, so the button recovers even when no
                        // activity is attached.
                        btnLogin.setEnabled(true);
                        Activity activity = getActivity();
                        if (activity == null) return;
                        try {
                            // Only a response carrying this key counts as a sign-in; every other
                            // body goes to the error branches below.
                            if (response.has("access_token code")) {
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", response.getString("access_token code"));
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", response.optString("time"));
                                SharedPreferencesUtil.setH100Param(activity, "isOnline", true);
                                device.setUserName(userName);
                                // The device keeps the password encrypted with AESEncryptor, not
                                // as typed.
                                device.setPassword(AESEncryptor.encrypt("<AES_PASSWORD_SEED>", password));
                                device.setIsLogin(1);
                                HSDeviceInfo.CURRENT_SN = device.getSn();
                                // The serial is recorded both in the static CURRENT_SN and in
                                // persistent data under "currentSN".
                                SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", device.getSn());
                                HSDeviceInfo.replaceDevice(device);
                                HSApplication.isNeedRefreshToken = true;
                                ConnectDevice.getInstance().startHeartBeat();
                                // onLoginSuccess calls finish(), which only schedules the close,
                                // so startConnect on the next line still runs.
                                onLoginSuccess(activity);
                                ConnectDevice.getInstance().startConnect();
                            } else if ("-1103".equals(response.optString("code")) && response.optInt("remaining_time") > 0) {
                                ToastUtil.showShortToast(getString(R.string.wrong_password, response.optString("remaining_time")));
                            } else if ("-1103".equals(response.optString("code")) || "-1104".equals(response.optString("code"))) {
                                ToastUtil.showShortToast(R.string.password_error_too_munch);
                            } else {
                                HSH100Util.responseFailureProc(activity, response.optString("code"));
                            }
                        } catch (Exception e) {
                            KLog.e("HSH100LoginFragment", e.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // A transport failure re-enables the button and shows a network error
                        // without looking at statusCode.
                        btnLogin.setEnabled(true);
                        ToastUtil.showShortToast(R.string.phone_net_error);
                    }
                });
    }

    /** A sign-in asked for from inside the app returns there; one that starts a task opens main. */
    private void onLoginSuccess(Activity activity) {
        if (activity.isTaskRoot()) {
            Intent intent = new Intent(activity, MainActivitySecondVer.class);
            // NEW_TASK together with CLEAR_TASK clears the task that main opens in, so back from
            // main does not lead to this page.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("is_from_login", true);
            startActivity(intent);
        }
        // The result is set in both branches, but only a caller that started this activity for a
        // result reads it.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
