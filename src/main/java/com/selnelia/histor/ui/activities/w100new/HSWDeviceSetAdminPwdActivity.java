/*
 * Guides a new W100 device through creating its admin account. The user types a password twice,
 * and text watchers and a keyboard-close check enable the confirm button only when the two entries
 * match. The password must also pass length and byte checks before it is posted, with any Wi-Fi
 * password from the previous screen, to the gateway stored under "saveGatewayHttps". A successful
 * set_account reply marks the device as activated in shared preferences and then logs in as admin
 * on the same endpoint. A successful login stores the token and an encrypted copy of the password,
 * starts the event connections and opens the Wi-Fi configuration screen. The load flag, set by
 * loadStart and cleared by loadFinish, disables the inputs and blocks back navigation while a
 * request is in flight.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSSuccessReturnBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.HSW100OKHttps;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.SoftKeyboardStateWatcher;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.w100.HSEventService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the guide base activity, which supplies the img, imgOriginalHeight and imgOriginalWidth
 * fields, setCenterTitle, setBottomProgress, and the top-bar and soft-keyboard callbacks
 * overridden below.
 */
public class HSWDeviceSetAdminPwdActivity extends HSHDeviceGuideBaseActivity{

    private TextView tvError;
    private TextView tvTitle;
    private TextView tvTip;

    private EditText etPassword;
    private EditText etRepassword;

    private ImageView imgDelPwd;
    private ImageView imgDelRePwd;

    private CheckBox cbPasswprd;
    private CheckBox cbRepasswprd;

    private LinearLayout llTip;
    private Button btnConfirm;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mLoadText;
    private AnimationDrawable animaition;
    /**
     * True from loadStart until loadFinish; onTopBarClickLeft and onKeyDown read it to keep the
     * screen open while a request runs.
     */
    private Boolean load = false;
    private LinearLayout root;
    /**
     * Built in initData; it shows the clear icon of whichever password field gains focus with text
     * in it, and hides the other field's icon.
     */
    private View.OnFocusChangeListener focusChangeListener;
    /**
     * Read from the "wifi_pwd" intent extra in initData; it is added to the set_account body as
     * wifi_password only when not null.
     */
    private String wifiPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData attaches the focus listener to the
        // EditTexts that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_pwd);
        setCenterTitle(getString(R.string.set_password));
        initView();
        initData();
    }

    /**
     * Looks up every view and wires the listeners: show-password toggles, clear icons,
     * match-checking text watchers, the validating confirm button and the keyboard watcher.
     */
    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.set_admin_pwd));
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvTip.setText(getString(R.string.set_admin_pwd_tip));
        tvTip.setVisibility(View.VISIBLE);
        llTip = (LinearLayout) findViewById(R.id.ll_w100_connected);
        llTip.setVisibility(View.GONE);

        img = (ImageView) findViewById(R.id.img);
        // Clearing the foreground image leaves the key graphic, set as background, as the only
        // picture shown.
        img.setImageResource(0);
        img.setBackgroundResource(R.mipmap.g_mo_key_w100);

        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadText = (TextView) findViewById(R.id.load_tv);

        tvError = (TextView) findViewById(R.id.tv_error);
        tvError.setText(getString(R.string.password_constrain));
        tvError.setTextColor(getResources().getColor(R.color.grey_999999));

        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The selection end is read before the transformation method is swapped and
                // restored afterwards, so the cursor stays where it was when the password is shown
                // or hidden.
                int pos = etPassword.getSelectionEnd();
                if (isChecked) {
                    //设置EditText的密码可见
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置EditText的密码隐藏
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //设置光标
                etPassword.setSelection(pos);
            }
        });
        imgDelPwd = (ImageView) findViewById(R.id.img_del_pwd);
        imgDelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassword.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });
        etPassword = (EditText) findViewById(R.id.et_password);
        etPassword.setHint(getString(R.string.input_admin_pwd));
        etPassword.setOnFocusChangeListener(focusChangeListener);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit resets the message line to the gray length hint, which wipes out any
                // red mismatch or server error shown before.
                tvError.setText(getString(R.string.password_constrain));
                tvError.setTextColor(getResources().getColor(R.color.gray_text));
                //输入为空时隐藏删除按钮
                if (s.toString().trim().length() == 0) {
                    imgDelPwd.setVisibility(View.GONE);
                } else {
                    imgDelPwd.setVisibility(View.VISIBLE);
                    if (s.toString().equals(etRepassword.getText().toString())) {
                        btnConfirm.setEnabled(true);
                    } else {
                        btnConfirm.setEnabled(false);
                    }
                }

            }
        });
        cbRepasswprd = (CheckBox) findViewById(R.id.cb_show_repassword);
        cbRepasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int pos = etRepassword.getSelectionEnd();
                if (isChecked) {
                    //设置EditText的密码可见
                    etRepassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置EditText的密码隐藏
                    etRepassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                //设置光标
                etRepassword.setSelection(pos);
            }
        });
        imgDelRePwd = (ImageView) findViewById(R.id.img_del_repwd);
        imgDelRePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etRepassword.setText("");
                imgDelRePwd.setVisibility(View.GONE);
            }
        });
        etRepassword = (EditText) findViewById(R.id.et_repassword);
        etRepassword.setOnFocusChangeListener(focusChangeListener);
        etRepassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the first field's watcher with the roles swapped, so the button tracks
                // equality whichever field is edited last.
                tvError.setText(getString(R.string.password_constrain));
                tvError.setTextColor(getResources().getColor(R.color.gray_text));
                //输入为空时隐藏删除按钮
                if (s.toString().trim().length() == 0) {
                    imgDelRePwd.setVisibility(View.GONE);
                } else {
                    imgDelRePwd.setVisibility(View.VISIBLE);
                    if (s.toString().equals(etPassword.getText().toString())) {
                        btnConfirm.setEnabled(true);
                    } else {
                        btnConfirm.setEnabled(false);
                    }
                }
            }
        });

        // Only the first field is validated here, because equality with the second is already
        // enforced by the button's enabled state. The checks run in order: fewer than 8 chars,
        // more than 16 chars, then a byte count that differs from the char count. That last check
        // rejects any character that is more than one byte in the platform charset, which is UTF-8
        // on Android; for example, "passwörd1" has 9 chars but 10 bytes.
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = etPassword.getText().toString();
                if(pwd.length()<8) {
                    ToastUtil.showShortToast(getString(R.string.password_length_too_short));
                }else if(pwd.length()>16) {
                    ToastUtil.showShortToast(getString(R.string.password_over_length));
                }else if(pwd.getBytes().length != pwd.length()) {
                    ToastUtil.showShortToast(getString(R.string.password_format_error));
                } else {
                    setW100AdminPwd(pwd);
                }
            }
        });

        //软键盘监听
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(root, this);
        // Closing the keyboard runs checkSame, which is the only place the red mismatch message is
        // shown; the text watchers just toggle the button.
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }

            @Override
            public void onSoftKeyboardClosed() {
                checkSame();
            }
        });

        //软键盘弹出时平移布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * The loading overlay goes up before the request, and each response callback of
     * gotoCreateAdmin takes it down again with loadFinish.
     */
    private void setW100AdminPwd(String pwd){
        loadStart("");
        gotoCreateAdmin(pwd);
    }

    //创建用户
    private void gotoCreateAdmin(final String password) {
        // The gateway base URL comes from shared preferences, and set_account is posted to its
        // /rest/1.1/login path with action=set_account in the params map.
        String saveGateway = SharedPreferencesUtil.getParam(this, "saveGatewayHttps", "");

        final Map<String, String> params = new HashMap<>();
        params.put("action", "set_account");

        final Map<String, String> bodyParams = new HashMap<>();
        // The body is a JSON object built by Gson from this map, with keys user_name (always
        // "admin"), password and, if present, wifi_password.
        bodyParams.put("user_name", "admin");
        if (password != null) {
            bodyParams.put("password", password);
        }
        if (wifiPwd != null) {
            bodyParams.put("wifi_password", wifiPwd);
        }
        Gson gson = new Gson();
        final String toJson = gson.toJson(bodyParams);//map转json
        if (saveGateway != null && saveGateway.length() != 0) {
            HSW100OKHttps.getInstance()
                    .post(this, saveGateway + "/rest/1.1/login", params, toJson, new GsonResponseHandler<HSSuccessReturnBean>() {
                        @Override
                        public void onSuccess(int statusCode, HSSuccessReturnBean response) {
                            // A reply with a non-zero code only hides the loader and logs the
                            // reply; no message is shown and no preferences change.
                            loadFinish();
                            KLog.e("w100 set_count " + response.toString());
                            int code = response.getCode();
                            if (code == 0) {
                                try {
                                    SharedPreferencesUtil.setParam(HSWDeviceSetAdminPwdActivity.this, "w100AdminCreated", true);//是否创建了admin账户
                                    SharedPreferencesUtil.setParam(HSWDeviceSetAdminPwdActivity.this, "w100isActivated", true);
                                    SharedPreferencesUtil.setParam(HSWDeviceSetAdminPwdActivity.this, "identity", "0");
                                    // Logs in straight away with the password just set, so the
                                    // user is not asked for it again; the try block also covers
                                    // the preference writes before it.
                                    userLogin(HSWDeviceSetAdminPwdActivity.this, "admin", password);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.e("w100 set_count", "onFailure: =====" + statusCode + "  response:" + error_msg);
                            loadFinish();
                            // The message line turns red before branching, so the branches that
                            // write into tvError show in red. Status -1102 shows a toast and opens
                            // HSWDeviceUserLoginActivity with user "admin", then closes this
                            // screen. Codes -1105, -1106, -1 and -2037 write a message into
                            // tvError. Any other failure whose message contains "404" gets the
                            // old-device toast, and the rest get the network error toast.
                            tvError.setTextColor(getResources().getColor(R.color.Cff424f));
                            if (statusCode == -1102) {
                                //已激活，跳转到登录
                                ToastUtil.showLongToast(getString(R.string.device_activated));
                                Intent intent = new Intent(HSWDeviceSetAdminPwdActivity.this, HSWDeviceUserLoginActivity.class);
                                intent.putExtra("user", "admin");
                                startActivity(intent);
                                finish();
                            } else if (statusCode == -1105) {
                                tvError.setText(getString(R.string.risk_password));
                            } else if (statusCode == -1106) {
                                tvError.setText(getString(R.string.weak_password));
                            } else if (statusCode == -1) {
                                tvError.setText(getString(R.string.operation_fail));
                            } else if (statusCode == -2037) {
                                tvError.setText(getString(R.string.connection_must_be_ssl));
                            } else if (error_msg.contains("404")) {
                                ToastUtil.showShortToast(getString(R.string.old_w100_add_tip));
                            } else {
                                ToastUtil.showShortToast(getString(R.string.net_error));
                            }
                            // Reached on every failure branch, including -1102 after the login
                            // screen was started.
                            SharedPreferencesUtil.setParam(HSWDeviceSetAdminPwdActivity.this, "w100AdminCreated", false);//是否创建了admin账户
                        }
                    });
        }

    }

    //用户登录
    public void userLogin(final Context context, final String username, final String password) {
        // Callable with any context and user. The mode param is "0" for the user name "admin" and
        // "1" otherwise, and the body is a JSON object holding user_name and password.
        loadStart("");
        final String saveGateway = SharedPreferencesUtil.getParam(context, "saveGatewayHttps", "");
        final Map<String, String> params = new HashMap<>();
        params.put("action", "login");
        if (username.equals("admin")) {
            params.put("mode", "0");
        } else {
            params.put("mode", "1");
        }
        JSONObject users = new JSONObject();
        try {
            users.put("user_name", username);
            users.put("password", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (saveGateway != null && saveGateway.length() != 0) {
            HSW100OKHttps.getInstance()
                    .post(context, saveGateway + "/rest/1.1/login", params, users.toString(), new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            loadFinish();
                            KLog.e("w100 login", "onSuccess: =====" + statusCode);
                            try {
                                // A reply holding the token key is a successful login, and one
                                // holding "code" is an error. A reply with neither only hides the
                                // loader.
                                if (response.has("access_token code")) {
                                    String accessTokenCode = (String) response.get("access_token code");
                                    SharedPreferencesUtil.setParam(context, "isLogin", true);//是否登录成功
                                    SharedPreferencesUtil.setParam(context, "isOnline", true);
                                    SharedPreferencesUtil.setParam(context, "isW100Add", true);
                                    SharedPreferencesUtil.setParam(context, "w100AccessToken", accessTokenCode);
                                    try {
                                        // The password is stored encrypted by AESEncryptor under
                                        // w100_new_password; if encryption throws, the login still
                                        // goes on without storing it.
                                        String aesPassword = AESEncryptor.encrypt("AES_PASSWORD_SEED_PLACEHOLDER", password);
                                        SharedPreferencesUtil.setParam(context, "w100_new_password", aesPassword);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    KLog.e("w100 accessTokenCode", "onSuccess: token received");
                                    // The long connection and the firmware-version check run for
                                    // any user. Only admin also gets identity "0", the session
                                    // event connection, the device clock set and the Wi-Fi
                                    // configuration screen.
                                    HSEventService.getEventManager().buildLongConnection();//登录成功
                                    if (username.equals("admin")) {
                                        SharedPreferencesUtil.setParam(context, "identity", "0");
                                        //开启会话保持事件
                                        HSEventService.getEventManager().eventNoticeConnection();
                                        HSW100Util.setSystemTime(context);
                                        context.startActivity(new Intent(context, HSSTAWiFiConfigActivity.class));
                                    }
                                    HSW100Util.getFirmwareVersion();//检查固件版本
                                }else if(response.has("code")){
                                    String msg = (String) response.get("msg");
                                    int code = (int) response.get("code");
                                    switch (code) {
                                        case -1100:
                                            ToastUtil.showShortToast(context.getString(R.string.h100_not_activated));
                                            break;
                                        case -1002:
                                            // Code -1002 clears all shared preferences, sets
                                            // HSApplication.bAdminStopShare and restarts
                                            // MainActivity in a fresh task that replaces the
                                            // current one.
                                            Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            SharedPreferencesUtil.clearAllData(context);
                                            HSApplication.bAdminStopShare = true;
                                            context.startActivity(intent);
                                            break;
                                        case -1103:
                                            // Code -1103 reads remaining_time: at 0 it shows the
                                            // too-many-errors toast, otherwise the count is
                                            // formatted into the wrong-password text, e.g. 3 fills
                                            // the placeholder with 3.
                                            int remaining_time = response.getInt("remaining_time");
                                            if (remaining_time == 0) {
                                                ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                            } else {
                                                ToastUtil.showShortToast(String.format(context.getString(R.string.wrong_password), remaining_time));
                                            }
                                            break;
                                        case -1:
                                            ToastUtil.showShortToast(context.getString(R.string.operation_fail));
                                            break;
                                        case -1104:
                                            ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                            break;
                                        case -1107:
                                            ToastUtil.showShortToast(context.getString(R.string.guest_not_active));
                                            break;
                                        default:
                                            ToastUtil.showShortToast(context.getString(R.string.operation_fail));
                                            break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            // Transport failures only show a toast: the old-device login tip when
                            // the message contains "404", otherwise a network error.
                            loadFinish();
                            KLog.e("w100 login", "onFailure: =====" + statusCode + "error_msg" + error_msg);
                            if (error_msg.contains("404")) {
                                ToastUtil.showShortToast(context.getString(R.string.old_w100_login_tip));
                            } else {
                                ToastUtil.showShortToast(getString(R.string.net_error));
                            }
                        }
                    });
        }

    }

    /**
     * Reads the Wi-Fi password handed over by the previous step and builds the focus listener. The
     * log line records only whether that password is present, not its value.
     */
    private void initData() {
        wifiPwd = getIntent().getStringExtra("wifi_pwd");
        KLog.e("上一步是否保存了WiFi密码：" + (wifiPwd != null));

        focusChangeListener = new View.OnFocusChangeListener() {
            @Override//输入框获取焦点时显示deletetext
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus or being empty hides the field's own clear icon. Gaining focus with
                // text shows it and hides the other field's icon.
                switch (view.getId()) {
                    case R.id.et_password:
                        if (!hasFocus || "".equals(etPassword.getText().toString())) {
                            imgDelPwd.setVisibility(View.GONE);
                        } else {
                            imgDelPwd.setVisibility(View.VISIBLE);
                            imgDelRePwd.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.et_repassword:
                        if (!hasFocus || "".equals(etRepassword.getText().toString())) {
                            imgDelRePwd.setVisibility(View.GONE);
                        } else {
                            imgDelPwd.setVisibility(View.GONE);
                            imgDelRePwd.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        //监听器在initView之后才创建，需重新设置
        etPassword.setOnFocusChangeListener(focusChangeListener);
        etRepassword.setOnFocusChangeListener(focusChangeListener);
    }

    //检查密码是否一致
    private void checkSame() {
        // Returns early while either field is empty, so no mismatch is reported before both have
        // been filled in. A match enables the button; a mismatch shows pwd_disaccord in red and
        // disables it.
        if (TextUtils.isEmpty(etPassword.getText()) || TextUtils.isEmpty(etRepassword.getText())) {
            return;
        }
        //检查密码是否一致
        if (etRepassword.getText().toString().equals(etPassword.getText().toString())) {
            btnConfirm.setEnabled(true);
        } else {
            tvError.setText(getString(R.string.pwd_disaccord));
            tvError.setTextColor(getResources().getColor(R.color.Cff424f));
            btnConfirm.setEnabled(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b;
        if (this.getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            b = mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } else {
            b = super.onTouchEvent(event);
        }
        return b;
    }

    @Override
    public void onTopBarClickLeft() {
        // The back arrow is ignored while a request is loading.
        if (!load) {
            finish();
        }
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // Leaves the guide entirely by starting MainActivity as the root of a new, cleared task.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override //Activity中处理软键盘弹起时
    public void onActivitySoftKeyboardOpened(int keyboardHeightInPx) {
        //软键盘弹出，则需要把部分图片进行压缩，腾出位置，此处所占比重需要进行平衡
        if (img != null) {
            // The unscaled size is saved here so onActivitySoftKeyboardClosed can restore it.
            imgOriginalHeight = img.getMeasuredHeight();
            imgOriginalWidth = img.getMeasuredWidth();   //图片原宽度

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenHeight = dm.heightPixels;
            float restHeight = screenHeight - keyboardHeightInPx;
            // The image shrinks in proportion to the screen height left above the keyboard: a 1920
            // px screen with a 720 px keyboard leaves 1200 px, a scale of 0.625, so a 400x400
            // image becomes 250x250.
            float scale = restHeight / screenHeight;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (imgOriginalWidth * scale), (int) (imgOriginalHeight * scale));
            layoutParams.gravity = Gravity.CENTER;
            img.setLayoutParams(layoutParams);
            root.requestLayout();
        }
    }

    @Override
    public void onActivitySoftKeyboardClosed() {
        if (img != null) {
            // Restores the size recorded when the keyboard opened, centred again.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgOriginalWidth, imgOriginalHeight);
            layoutParams.gravity = Gravity.CENTER;
            img.setLayoutParams(layoutParams);
            root.requestLayout();
        }
    }

    /**
     * Sets load, shows the overlay, disables the button and both fields, then puts the loading
     * animation in as background and restarts it from its first frame. Callers here always pass an
     * empty text.
     */
    private void loadStart(String text) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        etPassword.setEnabled(false);
        etRepassword.setEnabled(false);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(text);
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Enables the confirm button whether or not the fields still match; the text watchers and
     * checkSame set it again on the next edit or keyboard close.
     */
    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        btnConfirm.setEnabled(true);
        etPassword.setEnabled(true);
        etRepassword.setEnabled(true);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng page session, which onPause ends, and sets the guide's bottom progress
        // to 0 for this step.
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused EditText the keyboard is hidden, and the event is
        // still dispatched so the tap reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when an EditText has focus and the touch falls outside its window bounds.
     * Edges count as outside because the comparisons are strict. For example, a field at (40,300)
     * sized 600x120 keeps the keyboard for a touch at (100,350) but hides it for (100,500).
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened explicitly by the user.
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While loading, the back key is not passed to super, so the activity stays open until
            // the request finishes.
            if (load) {
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
