/*
 * Builds a screen for adding a user to the NAS and sends the request. onCreate reads the access
 * token and HTTP gateway once, and initView wires the text watchers, focus listener and touch
 * listeners that keep the top-bar finish button enabled only while the input looks acceptable.
 * Tapping that button checks the password again, locks both fields, copies the text into userName
 * and passWord, and calls createUser. The isLogging flag is shared between the request and the
 * watchers so edits made during a request cannot re-enable the button. A success response copies
 * the credentials to the clipboard and finishes with result 2.
 */
package com.selnelia.histor.ui.activities.h100.permission;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.GuestPermissionBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttpsSelfMade;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description NAS创建用户页面
 */
public class HSH100CreateUserActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener{
    private TextView tvError;
    private Switch switchPerm;
    /**
     * Filled from the inputs only when the finish button is tapped, then read by createUser and
     * recordToClipBoard, so later edits do not change what was sent.
     */
    private String userName;
    private String passWord;
    private EditText inputUserName;
    private EditText editTextInput;
    /**
     * True from just before the request is posted until either response callback runs; both text
     * watchers read it so typing during a request keeps the finish button disabled.
     */
    private boolean isLogging;
    /**
     * 用户名最小长度
     */
    private static final int USER_NAME_LOWER_BOUND = 5;
    private TextView userNameError;
    private RelativeLayout rlExternal;
    /**
     * 密码显示键控制
     */
    private CheckBox cbPasswprd;
    private String h100saveGateway, h100AccessToken;//存储网关地址，以及验证token
    /**
     * Right-hand clear icons taken from the layout before initView strips them, so the watchers
     * and focus listener can put them back later.
     */
    private Drawable drawableDelPassword, drawableDelUserName;
    private static final int SOFT_INPUT_DELAY = 100;
    /**
     * Delivers the delayed message posted at the end of initView back to handlerMessage.
     */
    HandlerUtils.HandlerHolder handler = new HandlerUtils.HandlerHolder(this);

    @Override
    public void handlerMessage(Message msg) {
        // Runs for any message; the only one sent is the delayed message from initView, which lets
        // the screen settle before the user-name field takes focus and asks for the keyboard.
        InputMethodManager m = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        //显示软键盘，inputUserName为输入框
        inputUserName.requestFocus();
        m.showSoftInput(inputUserName, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setRightEnabled(false);
        setRightBtnColor(R.color.C_802D2D2D);
        // Token and gateway are read once here; createUser builds its header and URL from these
        // copies rather than reading them again.
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        userNameError = (TextView) findViewById(R.id.user_name_error);
        tvError = (TextView) findViewById(R.id.tv_error);
        tvError.setText(getString(R.string.password_constrain));
        switchPerm = (Switch) findViewById(R.id.switch_external);
        inputUserName = (EditText) findViewById(R.id.input_user_name);
        editTextInput = (EditText) findViewById(R.id.input_pwd);
        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        rlExternal = (RelativeLayout) findViewById(R.id.rl_out_perm);
        switchPerm.setChecked(true);
        // Index 2 is the right-hand drawable; it must be saved before the setCompoundDrawables
        // calls below clear it, or the icon would be null and could never be shown again.
        drawableDelPassword = editTextInput.getCompoundDrawables()[2];
        drawableDelUserName = inputUserName.getCompoundDrawables()[2];
        // Treats a finger lift over the right-hand icon as a clear tap. With width 400, right
        // padding 20 and an icon 48 wide, any x above 332 empties the field. Returning false lets
        // the EditText still handle the touch for focus and cursor placement.
        inputUserName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable delDrawable = inputUserName.getCompoundDrawables()[2];
                // No icon is shown while the field is empty or unfocused, so there is nothing to
                // hit-test.
                if(delDrawable == null) return false;
                if(event.getAction() != MotionEvent.ACTION_UP) return false;
                // 点击落在右侧删除图标区域时清空输入
                if( event.getX() > inputUserName.getWidth() - inputUserName.getPaddingRight() - delDrawable.getIntrinsicWidth() ) {
                    inputUserName.setText("");//这里会触发afterTextChanged方法
                    inputUserName.setHint(R.string.account_hint1);
                    inputUserName.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
        // Starts with no clear icon; the watcher adds it once text exists.
        inputUserName.setCompoundDrawables(null, null, null, null);
        editTextInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable delDrawable = editTextInput.getCompoundDrawables()[2];
                if( delDrawable == null ) return false;
                if(event.getAction() != MotionEvent.ACTION_UP) return false;
                // 点击落在右侧删除图标区域时清空输入
                if( event.getX() > editTextInput.getWidth() - editTextInput.getPaddingRight() - delDrawable.getIntrinsicWidth() ) {
                    editTextInput.setText("");//这里会调用editTextInput的afterTextChanged方法
                    editTextInput.setHint(R.string.password_hint1);
                    editTextInput.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
        editTextInput.setCompoundDrawables(null, null, null, null);
        inputUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the error first, then shows it again only for non-empty names shorter than
                // five characters, so an empty field shows no error. For example, "abc" has length
                // 3, so the error appears and the button stays disabled.
                userNameError.setVisibility(View.INVISIBLE);
                if(s.toString().length() > 0) {
                    inputUserName.setCompoundDrawables(null, null, drawableDelUserName, null);
                    inputUserName.invalidate();
                    userNameError.setVisibility(s.toString().length() < USER_NAME_LOWER_BOUND ? View.VISIBLE : View.INVISIBLE);
                }else {
                    setRightEnabled(false);
                    setRightBtnColor(R.color.C_802D2D2D);
                    inputUserName.setCompoundDrawables(null, null, null, null);
                    inputUserName.invalidate();
                }
                // This watcher only checks that the password is non-empty, not that it is valid;
                // onTopBarClickRight repeats the full password check before anything is sent.
                if (isLogging || ToolUtils.isEmpty(editTextInput.getText().toString())
                        || inputUserName.getText().toString().length() < USER_NAME_LOWER_BOUND) {
                    setRightEnabled(false);
                    setRightBtnColor(R.color.C_802D2D2D);
                } else {
                    setRightEnabled(true);
                    setRightBtnColor(R.color.C_FF2D2D2D);
                }
            }
        });
        editTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvError.setVisibility(View.INVISIBLE);
                if(s.toString().length() > 0) {
                    // Enables the button only when no request is running, the user name has at
                    // least five characters and the password passes ToolUtils.isPasswordValid.
                    if (isLogging || inputUserName.getText().toString().length() < USER_NAME_LOWER_BOUND
                            || !ToolUtils.isPasswordValid(s.toString())) {
                        setRightEnabled(false);
                        setRightBtnColor(R.color.C_802D2D2D);
                    } else {
                        setRightEnabled(true);
                        setRightBtnColor(R.color.C_FF2D2D2D);
                    }

                    editTextInput.setCompoundDrawables(null, null, drawableDelPassword, null);
                    editTextInput.invalidate();
                    // The password error is shown whenever the non-empty text fails validation,
                    // even if the user-name check is what keeps the button disabled.
                    tvError.setVisibility(!ToolUtils.isPasswordValid(s.toString()) ? View.VISIBLE : View.INVISIBLE);
                }else{
                    setRightEnabled(false);
                    setRightBtnColor(R.color.C_802D2D2D);
                    editTextInput.setCompoundDrawables(null, null, null, null);
                    editTextInput.invalidate();
                }
            }
        });
        // One listener is shared by both fields and tells them apart by view id. It shows a clear
        // icon only on the focused, non-empty field and removes the other field's icon.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.input_user_name:
                        if(hasFocus && !"".equals(inputUserName.getText().toString())) {
                            editTextInput.setCompoundDrawables(null, null, null, null);
                            inputUserName.setCompoundDrawables(null, null, drawableDelUserName, null);
                        }else {
                            inputUserName.setCompoundDrawables(null, null, null, null);
                        }
                        break;
                    case R.id.input_pwd:
                        // Leaving the password field with an invalid value disables the button and
                        // replaces the constraint text set in initView with the password hint.
                        if (!hasFocus && !ToolUtils.isPasswordValid(editTextInput.getText().toString())) {
                            setRightEnabled(false);
                            setRightBtnColor(R.color.C_802D2D2D);
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(R.string.password_hint);
                        }
                        if(hasFocus && !"".equals(editTextInput.getText().toString())) {
                            editTextInput.setCompoundDrawables(null, null, drawableDelPassword, null);
                            inputUserName.setCompoundDrawables(null, null, null, null);
                        }else {
                            editTextInput.setCompoundDrawables(null, null, null, null);
                        }
                        // Entering the password field while the user name is still shorter than
                        // five characters shows the account hint under the name field.
                        if (hasFocus && inputUserName.getText().toString().length() < USER_NAME_LOWER_BOUND) {
                            setRightEnabled(false);
                            setRightBtnColor(R.color.C_802D2D2D);
                            userNameError.setVisibility(View.VISIBLE);
                            userNameError.setText(R.string.account_hint);
                        }
                        break;
                }
            }
        };

        inputUserName.setOnFocusChangeListener(onFocusChangeListener);
        editTextInput.setOnFocusChangeListener(onFocusChangeListener);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the cursor position because swapping the transformation method resets it;
                // restoring it keeps the caret where the user left it.
                int index = editTextInput.getSelectionEnd();
                if (isChecked) {
                    editTextInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editTextInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editTextInput.setSelection(index);
            }
        });
        // The keyboard request waits SOFT_INPUT_DELAY ms; onDestroy removes this message if the
        // screen closes first.
        handler.sendEmptyMessageDelayed(0, SOFT_INPUT_DELAY);
        setRightBtn(0, R.string.finish);
        setRightEnabled(false);
        setRightBtnColor(R.color.C_802D2D2D);
        setCenterTitle(getString(R.string.create_user));
        // The external-disk switch row is hidden on devices without CDN support, and createUser
        // then leaves out the permit field, so the two checks must stay in step.
        if (!HSH100Util.isSupportCDNVersion()) {
            rlExternal.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the user name, also as nickname, and the password as a JSON body, with the token and
     * the create_user action in headers, to the saved gateway.
     */
    private void createUser() {
        Map<String, String> headerMap = new HashMap<>();
        Map<String, String> bodyMap = new HashMap<>();
        headerMap.put("access_token", h100AccessToken);
        headerMap.put("action", "create_user");
        bodyMap.put("user_name", userName);
        bodyMap.put("nickname", userName);
        bodyMap.put("password", passWord);
        if (HSH100Util.isSupportCDNVersion()) {
            GuestPermissionBean.PermBean permBean = new GuestPermissionBean.PermBean();
            permBean.setExternal_disk(switchPerm.isChecked() ? 1 : 0);
            // The permission object is serialised to its own JSON string and stored as a string
            // value, so it ends up nested as text inside the outer JSON body; the switch maps to 1
            // when checked and 0 otherwise.
            bodyMap.put("permit", new Gson().toJson(permBean));
        }
        Gson localGson = new Gson();

        // Set before posting so the text watchers keep the button disabled even if the fields
        // change state while waiting.
        isLogging = true;
        String jsonBody = localGson
                .toJson(bodyMap);
        HSH100OKHttpsSelfMade.getInstance(30000L).post(this, h100saveGateway + "/rest/1.1/login", headerMap,
                jsonBody, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.e("wzy6", response.toString());
                        // Cleared before the isFinishing check so the flag is reset even when the
                        // screen is already closing; the early return then avoids touching views
                        // of a finishing activity.
                        isLogging = false;
                        if(HSH100CreateUserActivity.this.isFinishing()) return;
                        try {
                            // Inputs and the button are re-enabled before the code is read, so
                            // every outcome, including a JSON error, leaves the form editable
                            // again.
                            setRightEnabled(true);
                            setRightBtnColor(R.color.C_FF2D2D2D);
                            editTextInput.setEnabled(true);
                            inputUserName.setEnabled(true);
                            int code = response.getInt("code");
                            // Code 0 is success; the other handled codes show a message under the
                            // user-name or password field, and any other value falls through to a
                            // generic failure toast.
                            if(code == 0) {
                                recordToClipBoard();
                                setResult(2);
                                finish();
                            }else if(code == -1107) {
                                userNameError.setVisibility(View.VISIBLE);
                                userNameError.setText(R.string.user_name_ocupied);
                            }else if(code == -1108) {
                                userNameError.setVisibility(View.VISIBLE);
                                userNameError.setText(String.format(getString(R.string.user_count_out_of_limit), 1024));
                            }else if(code == -1109) {
                                userNameError.setVisibility(View.VISIBLE);
                                userNameError.setText(R.string.user_name_invalid);
                            }else if(code == -1105) {
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText(R.string.password_hint);
                                ToastUtil.showShortToast(R.string.risk_password);
                            }else if(code == -1106) {
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText(R.string.password_hint);
                                ToastUtil.showShortToast(R.string.weak_password);
                            }else {
                                ToastUtil.showShortToast(R.string.operation_fail);
                            }
                        } catch (JSONException e) {
                            tvError.setVisibility(View.VISIBLE);
                            ToastUtil.showShortToast(R.string.operation_fail);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        KLog.e("wzy6", content);
                        // Mirrors onSuccess: clears the request flag, skips UI work when
                        // finishing, and unlocks the form so the user can retry.
                        isLogging = false;
                        if(HSH100CreateUserActivity.this.isFinishing()) return;
                        inputUserName.setEnabled(true);
                        editTextInput.setEnabled(true);
                        setRightEnabled(true);
                        setRightBtnColor(R.color.C_FF2D2D2D);
                        // A timeout is recognised only by the exception class name appearing in
                        // the failure text; every other failure gets the generic message before
                        // HSH100Util.responseFailureProc is given the status code.
                        if (content.contains("java.net.SocketTimeoutException")) {
                            ToastUtil.showShortToast(R.string.network_timeout);
                        } else {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                        HSH100Util.responseFailureProc(HSH100CreateUserActivity.this, statusCode);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending keyboard message so handlerMessage cannot run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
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

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // Repeats the password check here because the user-name watcher can enable the button
        // without validating the password.
        if (!ToolUtils.isPasswordValid(editTextInput.getText().toString())) {
            setRightEnabled(false);
            setRightBtnColor(R.color.C_802D2D2D);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.password_hint);
            return;
        }
        // Disables the button and both fields so the values captured next cannot change and the
        // request cannot be sent twice while one is in flight.
        setRightEnabled(false);
        setRightBtnColor(R.color.C_802D2D2D);
        inputUserName.setEnabled(false);
        editTextInput.setEnabled(false);
        userName = inputUserName.getText().toString();
        passWord = editTextInput.getText().toString();
        MobclickAgent.onEvent(HSApplication.mContext,"create_user_number");
        createUser();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**记录到粘贴板*/
    private void recordToClipBoard() {
        // Fills the invite text with the current device's nickname and the submitted user name and
        // password, then confirms the copy with a toast; it is called only after a success code.
        String nickName = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getNickName();
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(String.format(getString(R.string.invite_copy_plain), nickName, userName, passWord));
        ToastUtil.showShortToast(getString(R.string.copy_user_name_password));
    }
}
