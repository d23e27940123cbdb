/*
 * Lets the user change the "admin" password by entering the old password, a new one and a repeat
 * of it, then posting them to the address stored under "saveGatewayHttps". Shared listeners keep
 * the form consistent: the text watcher and focus listener show a field's clear icon only while
 * that field is focused and non-empty, the watcher also enables Complete only when all three
 * fields hold text, and the checked-change listener switches the new-password fields between plain
 * and masked display. modifyPwd validates the entries locally and sends them with the token read
 * in onCreate. On success it stores the encrypted new password and restarts MainActivity in a
 * fresh task; server error codes are reported in tvErrorMessage.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.response.HSW100OKHttps;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSW100ModifyPwdActivity extends BaseActivity{
    private EditText etOldPwd, etNewPwd, etAgainNewPwd;
    private ImageView imgDelOldPwd, imgDelNewPwd, imgDelAgainNewPwd;
    private CheckBox cbOldPwd, cbNewPwd, cbAgainPwd;
    private TextView tvPwdMessage, tvErrorMessage, tvComplete;
    /**
     * Trimmed copies of the three entries, taken when Complete is pressed; the success callback
     * reads mNewPwd later, so it sees the value from that press.
     */
    private String mOldPwd, mNewPwd, mAgainNewPwd;
    /**
     * Read once in onCreate, with an empty string as the default; a token stored later in
     * preferences is not seen until this screen is recreated.
     */
    private String w100AccessToken;

    private TextView tvPwdWeak, tvPwdIn, tvPwdStrong;
    private String saveGateway;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100modify_password);
        initBaseActivity();
        setCenterTitle(getString(R.string.w100_change_password));
        setLeftBtn(R.mipmap.back, 0);
        // Must follow setContentView, because findViewById only finds views in the inflated
        // layout; every listener below dereferences the fields assigned here.
        initView();
        w100AccessToken = SharedPreferencesUtil
                .getParam(this, "w100AccessToken", "");
    }

    /**
     * 友盟页面统计
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Kept paired with the MobclickAgent.onPause call in onPause; the library measures the
        // page from one call to the other.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        etOldPwd = (EditText) findViewById(R.id.etOldPwd);
        etNewPwd = (EditText) findViewById(R.id.etNewPwd);
        etAgainNewPwd = (EditText) findViewById(R.id.etAgainNewPwd);
        imgDelOldPwd = (ImageView) findViewById(R.id.imgDelOldPwd);
        imgDelNewPwd = (ImageView) findViewById(R.id.imgDelNewPwd);
        imgDelAgainNewPwd = (ImageView) findViewById(R.id.imgDelAgainNewPwd);
        cbOldPwd = (CheckBox) findViewById(R.id.cbOldPwd);
        cbNewPwd = (CheckBox) findViewById(R.id.cbNewPwd);
        cbAgainPwd = (CheckBox) findViewById(R.id.cbAgainPwd);
        tvComplete = (TextView) findViewById(R.id.tvComplete);
        tvPwdWeak = (TextView) findViewById(R.id.tvPwdWeak);
        tvPwdIn = (TextView) findViewById(R.id.tvPwdIn);
        tvPwdStrong = (TextView) findViewById(R.id.tvPwdStrong);
        tvPwdMessage = (TextView) findViewById(R.id.tvPwdMessage);
        tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        // Before any submit, the error line shows the password rule in grey; modifyPwd recolours
        // it red for each error and nothing here turns it grey again.
        tvErrorMessage.setText(getString(R.string.password_constrain));
        tvErrorMessage.setTextColor(getResources().getColor(R.color.grey_999999));
        // The old password is always shown in clear: its box is checked and then disabled, so the
        // user cannot switch it to masked.
        etOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        cbOldPwd.setChecked(true);
        cbOldPwd.setEnabled(false);

        // One click listener serves the three clear icons and Complete, and dispatches on the view
        // id.
        imgDelOldPwd.setOnClickListener(OnClickListener);
        imgDelNewPwd.setOnClickListener(OnClickListener);
        imgDelAgainNewPwd.setOnClickListener(OnClickListener);
        tvComplete.setOnClickListener(OnClickListener);
        // Only the new-password and repeat boxes get the toggle listener; cbOldPwd has none
        // attached.
        cbNewPwd.setOnCheckedChangeListener(checkedChangeListener);
        cbAgainPwd.setOnCheckedChangeListener(checkedChangeListener);
        // The same watcher is attached to all three fields, so any edit re-evaluates every icon
        // and Complete's state, not just the edited field's.
        etOldPwd.addTextChangedListener(mTextWatcher);
        etNewPwd.addTextChangedListener(mTextWatcher);
        etAgainNewPwd.addTextChangedListener(mTextWatcher);

        // Focus changes without a text change, such as tapping another field, are handled here
        // rather than by the watcher.
        etOldPwd.setOnFocusChangeListener(focusChangeListener);
        etNewPwd.setOnFocusChangeListener(focusChangeListener);
        etAgainNewPwd.setOnFocusChangeListener(focusChangeListener);
    }
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An icon needs both text and focus; while the user types into etNewPwd, etOldPwd is
            // not focused, so its icon is hidden even if it holds text.
            if (!"".equals(etOldPwd.getText().toString()) && etOldPwd.isFocused()) {
                imgDelOldPwd.setVisibility(View.VISIBLE);
            } else {
                imgDelOldPwd.setVisibility(View.GONE);
            }
            if (!"".equals(etNewPwd.getText().toString()) && etNewPwd.isFocused()) {
                imgDelNewPwd.setVisibility(View.VISIBLE);
            } else {
                imgDelNewPwd.setVisibility(View.GONE);
            }
            if (!"".equals(etAgainNewPwd.getText().toString()) && etAgainNewPwd.isFocused()) {
                imgDelAgainNewPwd.setVisibility(View.VISIBLE);
            } else {
                imgDelAgainNewPwd.setVisibility(View.GONE);
            }

            // Complete is enabled only when no field is empty according to ToolUtils.isEmpty; any
            // later edit re-enables it, even while a request started by modifyPwd is still
            // pending.
            if (ToolUtils.isEmpty(etOldPwd.getText().toString()) || ToolUtils.isEmpty(etNewPwd.getText().toString())
                    || ToolUtils.isEmpty(etAgainNewPwd.getText().toString())) {
                tvComplete.setEnabled(false);
                // The strength label is hidden whenever a field is empty.
                tvPwdWeak.setVisibility(View.GONE);

            } else {
                tvComplete.setEnabled(true);
            }
        }

    };
    /**
     * Gaining focus with text shows this field's icon and hides the other two; losing focus or
     * having no text hides only this field's icon.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.etOldPwd:
                    if (hasFocus && !"".equals(etOldPwd.getText().toString())) {
                        imgDelOldPwd.setVisibility(View.VISIBLE);
                        imgDelNewPwd.setVisibility(View.GONE);
                        imgDelAgainNewPwd.setVisibility(View.GONE);
                    } else {
                        imgDelOldPwd.setVisibility(View.GONE);
                    }
                    break;
                case R.id.etNewPwd:
                    if (hasFocus && !"".equals(etNewPwd.getText().toString())) {
                        imgDelOldPwd.setVisibility(View.GONE);
                        imgDelNewPwd.setVisibility(View.VISIBLE);
                        imgDelAgainNewPwd.setVisibility(View.GONE);
                    } else {
                        imgDelNewPwd.setVisibility(View.GONE);
                    }
                    break;
                case R.id.etAgainNewPwd:
                    if (hasFocus && !"".equals(etAgainNewPwd.getText().toString())) {
                        imgDelOldPwd.setVisibility(View.GONE);
                        imgDelNewPwd.setVisibility(View.GONE);
                        imgDelAgainNewPwd.setVisibility(View.VISIBLE);
                    } else {
                        imgDelAgainNewPwd.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cbOldPwd:
                    if (isChecked) {
                        etOldPwd.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance() // 显示密码
                        );
                        // Moves the cursor to the end after the display mode changes; the trimmed
                        // length never exceeds the text length, so the index is always in range.
                        // For "abc  ", the cursor lands after "c", before the trailing spaces.
                        etOldPwd.setSelection(etOldPwd.getText().toString().trim()
                                .length());
                    } else {
                        etOldPwd.setTransformationMethod(PasswordTransformationMethod
                                .getInstance() // 设置密码
                        );
                        etOldPwd.setSelection(etOldPwd.getText().toString().trim()
                                .length());
                    }
                    break;
                case R.id.cbNewPwd:
                    if (isChecked) {
                        etNewPwd.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance() // 显示密码
                        );
                        etNewPwd.setSelection(etNewPwd.getText().toString().trim()
                                .length());
                    } else {
                        etNewPwd.setTransformationMethod(PasswordTransformationMethod
                                .getInstance() // 设置密码
                        );
                        // This branch uses the untrimmed length, so for "abc  " the cursor lands
                        // after the last space.
                        etNewPwd.setSelection(etNewPwd.getText().toString().length());
                    }
                    break;

                case R.id.cbAgainPwd:
                    if (isChecked) {
                        etAgainNewPwd.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance() // 显示密码
                        );
                        etAgainNewPwd.setSelection(etAgainNewPwd.getText().toString().trim()
                                .length());
                    } else {
                        etAgainNewPwd.setTransformationMethod(PasswordTransformationMethod
                                .getInstance() // 设置密码
                        );
                        etAgainNewPwd.setSelection(etAgainNewPwd.getText().toString().trim()
                                .length());
                    }
                    break;
                default:
                    break;
            }

        }
    };

    View.OnClickListener OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgDelOldPwd:
                    // Setting empty text fires the watcher, which hides this icon and disables
                    // Complete.
                    etOldPwd.setText("");
                    break;
                case R.id.imgDelNewPwd:
                    etNewPwd.setText("");
                    break;
                case R.id.imgDelAgainNewPwd:
                    etAgainNewPwd.setText("");
                    break;
                // Complete is clickable only when the watcher has enabled it.
                case R.id.tvComplete:
                    modifyPwd();
                    break;
                default:
                    break;
            }
        }
    };

    private void modifyPwd() {
        // The base URL is re-read on every submit; when it is empty, the local checks below still
        // run, but no request is sent and no message is shown.
        String saveGateway = SharedPreferencesUtil
                .getParam(HSApplication.mContext, "saveGatewayHttps", "");
        mOldPwd = etOldPwd.getText().toString().trim();
        mNewPwd = etNewPwd.getText().toString().trim();
        mAgainNewPwd = etAgainNewPwd.getText().toString().trim();
        // Comparisons use trimmed values and run in this order. For example, old "a1", new "a1",
        // repeat "b2" shows password_not_the_same rather than the mismatch message, and "abc "
        // counts as equal to "abc".
        if (mOldPwd.equals(mNewPwd)) {
            tvErrorMessage.setTextColor(getResources().getColor(R.color.Cff424f));
            tvErrorMessage.setText(getString(R.string.password_not_the_same));
            return;
        }

        if (!mNewPwd.equals(mAgainNewPwd)) {
            tvErrorMessage.setTextColor(getResources().getColor(R.color.Cff424f));
            tvErrorMessage.setText(getString(R.string.pwd_disaccord));
            return;
        }
        if (!ToolUtils.isEmpty(saveGateway)) {
            // Disabled until a callback re-enables it, so repeated taps do not send a second
            // request.
            tvComplete.setEnabled(false);
            // The credentials go out twice, once as the params map and once as a JSON body; both
            // keep the user name fixed at "admin", so only the password changes.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "change_account");
            params.put("user_name", "admin");
            params.put("password", mOldPwd);
            params.put("new_user_name", "admin");
            params.put("new_password", mNewPwd);
            JSONObject users = new JSONObject();
            try {
                users.put("user_name", "admin");
                users.put("password", mOldPwd);
                users.put("new_user_name", "admin");
                users.put("new_password", mNewPwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The "action" value "change_account" is what makes this request a password change
            // rather than the login sent by login() to the same path.
            HSW100OKHttps.getInstance().post(this, saveGateway + "/rest/1.1/login",
                    params, users.toString(), new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                // getInt throws if "code" is absent; the catch below then skips
                                // the re-enable, and Complete stays disabled until the user edits
                                // a field.
                                int code = response.getInt("code");
                                // "msg" is read and discarded; a missing "msg" throws and skips
                                // every step below, just as a missing "code" does.
                                response.getString("msg");
                                tvComplete.setEnabled(true);
                                if (code == 0) {
                                    Toast.makeText(HSW100ModifyPwdActivity.this, getString(R.string.modify_password_succeed), Toast.LENGTH_SHORT).show();
                                    String aesPassword;
                                    try {
                                        // Stored under "w100_new_password"; login() decrypts it
                                        // with the same seed. If encryption or storage throws,
                                        // MainActivity is not started, but finish below still
                                        // closes this screen.
                                        aesPassword = AESEncryptor.encrypt("PASSWORD_SEED_PLACEHOLDER", mNewPwd);
                                        SharedPreferencesUtil.setParam(HSW100ModifyPwdActivity.this, "w100_new_password",
                                                aesPassword);
                                        // NEW_TASK with CLEAR_TASK removes the existing task, so
                                        // MainActivity becomes the root of a new one and Back
                                        // cannot return to this screen.
                                        Intent intent = new Intent(HSW100ModifyPwdActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
                                    HSW100ModifyPwdActivity.this.finish();
                                } else if (code == -1103) {
                                    // 密码错误
                                    int remaining_time = response.getInt("remaining_time");
                                    // Code -1103 means the old password was wrong; with
                                    // remaining_time 2 the message is incorrect_password, "，",
                                    // then chance formatted with 2. A value of 0 or less shows the
                                    // too-many-errors text. A missing remaining_time throws and
                                    // nothing is shown.
                                    if (remaining_time > 0) {
                                        tvErrorMessage.setTextColor(getResources().getColor(R.color.Cff424f));
                                        tvErrorMessage.setText(getString(R.string.incorrect_password) + "，" + getString(R.string.chance, remaining_time));

                                    } else {
                                        tvErrorMessage.setTextColor(getResources().getColor(R.color.Cff424f));
                                        tvErrorMessage.setText(getString(R.string.password_error_too_munch));
                                    }
                                } else if (code == -1104) {
                                    // 密码错误次数过多
                                    tvErrorMessage.setTextColor(getResources().getColor(R.color.Cff424f));
                                    // Shows the same text as -1103 with no attempts left.
                                    tvErrorMessage.setText(getString(R.string.password_error_too_munch));
                                } else if (code == -1105) {
                                    tvErrorMessage.setTextColor(getResources().getColor(R.color.Cff424f));
                                    tvErrorMessage.setText(getString(R.string.risk_password));
                                } else if (code == -1106) {
                                    // 密码过于简单
                                    tvErrorMessage.setTextColor(getResources().getColor(R.color.Cff424f));
                                    tvErrorMessage.setText(getString(R.string.weak_password));
                                } else if (code == -1) {
                                    // 修改密码失败
                                    tvErrorMessage.setTextColor(getResources().getColor(R.color.Cff424f));
                                    // Any other non-zero code leaves the previous message in place
                                    // and only re-enables Complete.
                                    tvErrorMessage.setText(getString(R.string.modify_password_fail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            // Re-enables Complete and lets HSH100Util choose the reaction based on
                            // the HTTP status code.
                            tvComplete.setEnabled(true);
                            HSH100Util.responseFailureProc(HSW100ModifyPwdActivity.this,statusCode);
                        }

                    });
        }

    }

    /**
     * Logs in with the stored encrypted password and, on code 0, saves a value from the response
     * under "w100AccessToken", the key onCreate reads its token from.
     */
    private void login() {
        String saveGateway = SharedPreferencesUtil
                .getParam(this, "saveGatewayHttps", "");
        Map<String, String> params = new HashMap<>();
        params.put("action", "login");
        params.put("user_name", "admin");
        String aesPassword = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "w100_new_password",
                "");
        String password = null;
        try {
            // If decryption throws, password stays null, and the request below is sent only when
            // ToolUtils.isEmpty reports the password as non-empty.
            password = AESEncryptor.decrypt("PASSWORD_SEED_PLACEHOLDER", aesPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!ToolUtils.isEmpty(password)) {
            params.put("password", password);
            if (!ToolUtils.isEmpty(saveGateway)) {
                Gson gson = new Gson();
                // The body is built from the same map as params, so both carry identical fields,
                // unlike modifyPwd, which builds its JSON body separately.
                String toJson = gson.toJson(params);
                HSW100OKHttps.getInstance().post(this, saveGateway + "/rest/1.1/login", params, toJson,
                        new JsonResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                int code;
                                try {
                                    code = response.getInt("code");
                                    if (code == 0) {
                                        // 登录成功
                                        SharedPreferencesUtil.setParam(HSApplication.getInstance(),
                                                "w100AccessToken", response.getString("access_token code"));
                                    }
                                } catch (JSONException e) {
                                    // A missing "code" or token key lands here, and nothing is
                                    // stored.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {

                            }

                        });
            }
        }
    }

    @Override
    public void onTopBarClickLeft() {
        // Back leaves without sending anything; text typed into the fields is discarded with the
        // activity.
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
