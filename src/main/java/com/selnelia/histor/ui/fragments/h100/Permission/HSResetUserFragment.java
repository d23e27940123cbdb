/*
 * Checks the new password, typed twice, for the member chosen in HSH100ResetUserActivity and posts
 * it to the device, reporting each problem in a single error line. The host must be that activity,
 * because both the name shown and the user name sent come from casting getActivity(). On success
 * the activity sets its result and finishes. Each refusal leaves the page open so the user can try
 * again.
 */
package com.selnelia.histor.ui.fragments.h100.Permission;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttpsSelfMade;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.h100.permission.HSH100ResetUserActivity;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Second step of HSH100ResetUserActivity: a new password for the member named by the activity,
 * sent with 1.1/login:reset_password. On success the activity returns result 2, which reloads the
 * account list.
 */
public class HSResetUserFragment extends Fragment {

    private EditText etPassword;
    private EditText etPasswordAgain;
    private TextView tvUser;
    private TextView tvError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_user, container, false);
        tvUser = (TextView) view.findViewById(R.id.tv_user_name);
        etPassword = (EditText) view.findViewById(R.id.et_new_pwd);
        etPasswordAgain = (EditText) view.findViewById(R.id.et_new_pwd_again);
        tvError = (TextView) view.findViewById(R.id.tv_error);
        HSH100ResetUserActivity activity = (HSH100ResetUserActivity) getActivity();
        // Shows the nick name when one is set, otherwise the account name; the request always
        // sends the account name.
        tvUser.setText(TextUtils.isEmpty(activity.getNickName()) ? activity.getUserName() : activity.getNickName());
        return view;
    }

    public void resetPassword() {
        final Activity activity = getActivity();
        String password = etPassword.getText().toString();
        // The checks run in order, empty first and then mismatch, so an empty pair reports
        // input_password rather than pwd_disaccord.
        if (TextUtils.isEmpty(password)) {
            tvError.setText(R.string.input_password);
            return;
        }
        if (!password.equals(etPasswordAgain.getText().toString())) {
            tvError.setText(R.string.pwd_disaccord);
            return;
        }
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // A missing gateway ends here with no message, and any earlier error text stays on screen.
        if (ToolUtils.isEmpty(gateway)) return;
        // Cleared only once the input has passed and a request is about to go, so an old error
        // does not sit beside a new result.
        tvError.setText("");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "reset_password");
        JSONObject body = new JSONObject();
        // The account and the new password travel in the JSON body, while the token and action go
        // in params.
        try {
            body.put("user_name", ((HSH100ResetUserActivity) activity).getUserName());
            body.put("new_password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HSH100OKHttpsSelfMade.getInstance(30000L).post(activity, gateway + "/rest/1.1/login", params, body.toString(),
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The activity was captured when the request began and may be closing by
                        // the time the reply arrives; nothing is shown then.
                        if (activity.isFinishing()) return;
                        // A reply without a code reads as -1 and ends in the generic
                        // operation_fail branch.
                        int code = response.optInt("code", -1);
                        if (code == 0) {
                            ToastUtil.showShortToast(R.string.modify_password_succeed);
                            // Result 2 is set before finish so that it reaches the caller.
                            activity.setResult(2);
                            activity.finish();
                        } else if (code == -1106) {
                            tvError.setText(R.string.weak_password);
                        } else if (code == -1105) {
                            tvError.setText(R.string.risk_password);
                        } else {
                            tvError.setText(R.string.operation_fail);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        if (activity.isFinishing()) return;
                        tvError.setText(R.string.operation_fail);
                    }
                });
    }
}
