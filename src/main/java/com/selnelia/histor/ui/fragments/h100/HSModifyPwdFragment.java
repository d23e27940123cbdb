/*
 * Changes the password of the current device's user. modifyPwd checks the three fields locally and
 * shows the first problem in tvError. It then posts the old and new password with the stored token
 * to the login endpoint of the saved HTTPS gateway. On code 0 the new password is encrypted into
 * the device record and the activity finishes; any other result becomes a message through
 * showError.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttps;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Change-password page of HSSettingBaseActivity: changes the login password of the signed-in
 * device user with 1.1/login:change_account and keeps the stored password in step.
 */
public class HSModifyPwdFragment extends Fragment {

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwdAgain;
    private TextView tvError;
    private Button btnComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modify_pwd, container, false);
        etOldPwd = (EditText) rootView.findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) rootView.findViewById(R.id.et_new_pwd);
        etNewPwdAgain = (EditText) rootView.findViewById(R.id.et_new_pwd_again);
        tvError = (TextView) rootView.findViewById(R.id.tv_error);
        btnComplete = (Button) rootView.findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(v -> modifyPwd());
        return rootView;
    }

    private void modifyPwd() {
        String oldPwd = etOldPwd.getText().toString();
        String newPwd = etNewPwd.getText().toString();
        // Checks stop at the first hit, in this order: a blank field, a mismatched repeat, then a
        // new password equal to the old one. The repeat field needs no blank check of its own,
        // since it must equal a non-empty new password.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            tvError.setText(R.string.input_password);
            return;
        }
        if (!newPwd.equals(etNewPwdAgain.getText().toString())) {
            tvError.setText(R.string.pwd_disaccord);
            return;
        }
        if (oldPwd.equals(newPwd)) {
            tvError.setText(R.string.password_not_the_same);
            return;
        }
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        // With no current device or no stored name the request uses "admin". The name is sent
        // unchanged as new_user_name, so only the password changes.
        String userName = device == null || TextUtils.isEmpty(device.getUserName()) ? "admin" : device.getUserName();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        // Without a saved gateway the tap does nothing and leaves no message; the button has not
        // yet been disabled, so it stays usable.
        if (ToolUtils.isEmpty(gateway)) return;
        // An earlier error text is cleared only once the request is about to be sent.
        tvError.setText("");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "change_account");
        JSONObject body = new JSONObject();
        try {
            body.put("user_name", userName);
            body.put("password", oldPwd);
            body.put("new_user_name", userName);
            body.put("new_password", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        btnComplete.setEnabled(false);
        HSH100OKHttps.getInstance().post(getActivity(), gateway + "/rest/1.1/login", params, body.toString(),
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (getActivity() == null) return;
                        btnComplete.setEnabled(true);
                        // A body without a code reads as -1, which showError turns into the
                        // general failure message.
                        int code = response.optInt("code", -1);
                        if (code == 0) {
                            // This is the device looked up when the button was tapped; with none,
                            // the server-side change stands but nothing local is updated.
                            if (device != null) {
                                try {
                                    device.setPassword(AESEncryptor.encrypt("<AES_PASSWORD_SEED>", newPwd));
                                    HSDeviceInfo.replaceDevice(device);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ToastUtil.showShortToast(R.string.modify_password_succeed);
                            getActivity().finish();
                        } else {
                            showError(code);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if (getActivity() == null) return;
                        btnComplete.setEnabled(true);
                        // The HTTP status code goes through the same table as the server codes, so
                        // anything other than -1103, -1105 or -1106 shows operation_fail.
                        showError(statusCode);
                    }
                });
    }

    /**
     * Maps a code to tvError: -1103 to incorrect_password, -1105 to the risk message, -1106 to the
     * weak message, and anything else to the general failure.
     */
    private void showError(int code) {
        if (code == -1103) {
            tvError.setText(R.string.incorrect_password);
        } else if (code == -1105) {
            tvError.setText(R.string.risk_password);
        } else if (code == -1106) {
            tvError.setText(R.string.weak_password);
        } else {
            tvError.setText(R.string.operation_fail);
        }
    }
}
