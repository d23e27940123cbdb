/*
 * Presents the account settings screen: a gesture-lock switch, a gesture-password row, a
 * login-password row and a logout action. The switch state lives in isGestureChecked, which is
 * loaded from and saved to the H100 preferences, and it decides whether the gesture row and its
 * divider are visible. Tapping the gesture row opens a password dialog. Its confirm listener
 * stores the typed text in verifyLoginPwd and calls verifyPwd, which posts a login request to the
 * saved gateway and closes the shared dialog only on code 0. Logout asks for confirmation, then
 * clears the saved login flag and token, stops the device long connection and restarts
 * MainActivity in a cleared task.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSH100OKHttps;
import com.selnelia.histor.network.response.HSW100OKHttps;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.w100.HSEventManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen logic runs through one shared click listener and one switch listener, with the top-bar
 * callbacks from BaseActivity handled at the end.
 */
public class HSW100AccountActivity extends BaseActivity{

    private Context mContext;
    private RelativeLayout rlModifyLoginPwd;
    private RelativeLayout rlModifyGesturePwd;
    private RelativeLayout rlSwitchAccount;
    private Switch switchGesture;
    private TextView tvLogout;
    private View lineGesture;
    /**
     * Mirrors both the switch and the stored "isGestureChecked" preference, and is the only input
     * setGestureSwitch reads.
     */
    private boolean isGestureChecked;
    /**
     * Written by the dialog confirm listener right before verifyPwd reads it, so the listener must
     * always set it first.
     */
    private String verifyLoginPwd;
    /**
     * Re-read from preferences on each verification; an empty value means no request is sent.
     */
    private String saveGateway;
    /**
     * Holds the saved "identity" preference; the value "1" disables the login-password row in
     * onCreate.
     */
    private String identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_account);
        initBaseActivity();
        mContext = this;
        setCenterTitle(getString(R.string.account_information));
        setLeftBtn(R.mipmap.back,0);
        lineGesture = findView(R.id.lineGesture);
        rlModifyLoginPwd = (RelativeLayout) findView(R.id.rlModifyLoginPwd);
        rlModifyGesturePwd = (RelativeLayout) findView(R.id.rlModifyGesturePwd);
        rlSwitchAccount = (RelativeLayout) findView(R.id.rlSwitchAccount);
        switchGesture = (Switch) findView(R.id.switchGesture);
        tvLogout = (TextView) findView(R.id.tvLogout);

        rlModifyLoginPwd.setOnClickListener(clickListener);
        rlModifyGesturePwd.setOnClickListener(clickListener);
        rlSwitchAccount.setOnClickListener(clickListener);
        tvLogout.setOnClickListener(clickListener);

        // Defaults to false, so on first use the gesture-password row starts hidden.
        isGestureChecked = (boolean) SharedPreferencesUtil.getH100Param(this, "isGestureChecked", false);
        identity = SharedPreferencesUtil.getParam(this, "identity", "");
        if (identity.equals("1")) {
            rlModifyLoginPwd.setFocusable(false);
            rlModifyLoginPwd.setClickable(false);
        }
        setGestureSwitch();

        // The initial state is set before the listener is attached, so loading the screen does not
        // fire the callback or rewrite the preference.
        switchGesture.setChecked(isGestureChecked);
        switchGesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isGestureChecked = isChecked;
                setGestureSwitch();
                SharedPreferencesUtil.setH100Param(HSW100AccountActivity.this, "isGestureChecked", isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Keeps the gesture-password row and its divider line in step with isGestureChecked; both are
     * GONE when the switch is off.
     */
    private void setGestureSwitch() {
        rlModifyGesturePwd.setVisibility(isGestureChecked ? View.VISIBLE : View.GONE);
        lineGesture.setVisibility(isGestureChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the entered password as a "login" action, both as a parameter map and as a JSON body.
     * Code 0 closes DialogUtil.dialog. For code -1103 the response's remaining_time picks the
     * message: 0 shows the too-many-errors toast, and 3, for example, shows "incorrect password"
     * followed by the chance text formatted with 3. Any other code gives no feedback, and the
     * dialog stays open for another try.
     */
    private void verifyPwd() {
        saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGatewayHttps", "");
        // With no saved gateway the method returns silently, leaving the dialog open.
        if (!ToolUtils.isEmpty(saveGateway)) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "login");
            params.put("user_name", "admin");
            params.put("password", verifyLoginPwd);
            Gson gson = new Gson();
            String toJson = gson.toJson(params);
            HSH100OKHttps.getInstance().post(this, saveGateway + "/rest/1.1/login", params, toJson, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        if (code == 0) {
                            DialogUtil.dialog.dismiss();
                        } else if (code == -1103) {
                            int remaining_time = response.getInt("remaining_time");
                            if (remaining_time == 0) {
                                Toast.makeText(HSW100AccountActivity.this, getString(R.string.password_error_too_munch),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(HSW100AccountActivity.this, getString(R.string.incorrect_password) + ","
                                        + getString(R.string.chance, remaining_time), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and the dialog stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // Network and HTTP failures are handed to the shared H100 failure handler.
                    HSH100Util.responseFailureProc(HSW100AccountActivity.this, statusCode);
                }
            });
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The rl_manmage_password id shares the login-password branch with rlModifyLoginPwd.
            switch (v.getId()) {
                case R.id.rlModifyGesturePwd:
                    // Runs when the dialog's confirm button is pressed, not when the row is
                    // tapped.
                    final View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyLoginPwd = DialogUtil.etContent.getText().toString();
                            // These input settings are applied after the text has been read, so
                            // they only affect what is typed after the first confirm.
                            DialogUtil.etContent.setSingleLine();
                            DialogUtil.etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                            // An empty password is rejected locally with a toast, and no request
                            // is made.
                            if (ToolUtils.isEmpty(verifyLoginPwd)) {
                                Toast.makeText(HSW100AccountActivity.this, getString(R.string.password_cannot_be_empty),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                verifyPwd();
                            }
                        }
                    };
                    DialogUtil.showConfirmPassword(HSW100AccountActivity.this, getString(R.string.verify_login_password),
                            getString(R.string.verify_login_password), listener);
                    break;
                case R.id.rlModifyLoginPwd:
                case R.id.rl_manmage_password:
                    // This local copy hides the identity field and re-reads the preference at
                    // click time.
                    String identity = SharedPreferencesUtil.getParam(HSW100AccountActivity.this,
                            "identity", "");
                    // Opens the modify-password screen only while the long connection is online
                    // and identity is "0"; otherwise the tap does nothing.
                    if (HSApplication.isW100NewLongConnectOnline && identity.equals("0")) {
                        Intent intent = new Intent(mContext, HSW100ModifyPwdActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tvLogout:
                    DialogUtil.confirmMessage(HSW100AccountActivity.this, 0, R.string.comfirm_logout_w100_account,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is dismissed before logging out because
                                    // w100NewLogout immediately clears the task.
                                    dialog.dismiss();
                                    w100NewLogout();
                                }
                            });
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Logs out locally without contacting the server. The login flag and token are cleared before
     * the long connection stops, and NEW_TASK|CLEAR_TASK removes this screen from the back stack.
     */
    private void w100NewLogout() {

        SharedPreferencesUtil.setParam(mContext, "isLogin", false);
        SharedPreferencesUtil.setParam(mContext, "w100AccessToken", "");

        HSEventManager.getInstance().stopDeviceLongConnection();
        Intent intent = new Intent(mContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Asks the gateway to delete the account with a GET carrying the access token, and needs both
     * a stored token and a gateway. tvLogout is disabled while the request is in flight to block
     * repeated taps. A nonzero code or a failure enables it again, while code 0 clears the login
     * flag and closes the screen.
     */
    private void logout() {
        String saveGateway = SharedPreferencesUtil.getParam(mContext,//获取保存的网关
                "saveGatewayHttps", "");
        String w100AccessToken = SharedPreferencesUtil.getParam(HSW100AccountActivity.this, "w100AccessToken", "");
        Map<String, String> params = new HashMap<>();
        if(!ToolUtils.isEmpty(w100AccessToken)){
            params.put("access_token", w100AccessToken);
            params.put("action", "delete_account");
            if (!ToolUtils.isEmpty(saveGateway)) {
                tvLogout.setEnabled(false);
                HSW100OKHttps.getInstance().get(this,saveGateway + "/rest/1.1/login", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                Toast.makeText(HSW100AccountActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                                SharedPreferencesUtil.setParam(HSW100AccountActivity.this, "isLogin", false);
                                finish();
                            } else {
                                Toast.makeText(HSW100AccountActivity.this, getString(R.string.logout_failed), Toast.LENGTH_SHORT).show();
                                tvLogout.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        tvLogout.setEnabled(true);
                        HSW100Util.responseFailureProc(HSW100AccountActivity.this, statusCode);
                    }
                });
            }




        }
    }

    /**
     * The top-bar back button just closes the screen; the other top-bar callbacks do nothing.
     */
    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }
}
