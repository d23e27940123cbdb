/*
 * Lets the user enter the admin or guest password for a W100 device and posts it to the login
 * endpoint of the saved gateway. initData reads the "user" extra and sets the texts to match. The
 * confirm button passes that role through W100UserLogin to userLogin, which picks mode 0 or 1 and
 * sends the JSON credentials. A reply with an access token stores login flags, the token and the
 * encrypted password in shared preferences, registers a W100 device and restarts MainActivity in a
 * cleared task; error codes become toasts. The load flag, set by loadStart and cleared by
 * loadFinish, locks the input and blocks leaving while a request runs.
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

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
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
 * Overrides the top bar and soft keyboard callbacks of the device guide base activity. It also
 * uses the inherited img field and its saved original size.
 */
public class HSWDeviceUserLoginActivity extends HSHDeviceGuideBaseActivity {
    /**
     * Role from the starting intent; initData and W100UserLogin treat only the exact string
     * "admin" as admin and any other value as guest.
     */
    private String user;
    private TextView tvTitle;
    private TextView tvTip;
    private LinearLayout root;
    private ImageView imgDelPwd;
    private CheckBox cbPasswprd;
    private EditText etPassword;
    private Button btnConfirm;
    //加载view
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mLoadText;
    /**
     * True between loadStart and loadFinish; onTopBarClickLeft and onKeyDown check it so the
     * screen cannot be left during a request.
     */
    private Boolean load = false;
    private AnimationDrawable animaition;
    /**
     * Assigned in initData, which runs after initView, so the listener only takes effect through
     * the setOnFocusChangeListener call at the end of initData.
     */
    private View.OnFocusChangeListener focusChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_login);
        setCenterTitle(getString(R.string.input_password));
        // initView must come first, because initData writes into the views it looks up and
        // attaches the focus listener to etPassword.
        initView();
        initData();
    }


    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        img = (ImageView) findViewById(R.id.img);
        // Clears the image source; initData sets the role picture as the background instead.
        img.setImageResource(0);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadText = (TextView) findViewById(R.id.load_tv);
        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the caret position so it can be restored after the transformation method
                // is swapped.
                int index = etPassword.getSelectionEnd();
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPassword.setSelection(index);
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
        etPassword.setOnFocusChangeListener(focusChangeListener);
        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input hides the clear icon but still enables the button if any
                // characters exist, e.g. two spaces give a trimmed length of 0 and a raw length of
                // 2, so the button turns on.
                if (s.toString().trim().length() == 0) {
                    imgDelPwd.setVisibility(View.GONE);
                    btnConfirm.setEnabled(s.length() > 0);
                } else {
                    imgDelPwd.setVisibility(View.VISIBLE);
                    // Text that reaches this branch is never empty, so the button is always
                    // enabled here.
                    if (!TextUtils.isEmpty(s.toString()))btnConfirm.setEnabled(true);else btnConfirm.setEnabled(false);
                }
            }

        });
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs in with the role read in initData; the password comes from etPassword
                // inside W100UserLogin.
                W100UserLogin(user);
            }
        });

        // The watcher's callbacks do nothing here; image scaling is in
        // onActivitySoftKeyboardOpened and onActivitySoftKeyboardClosed.
        SoftKeyboardStateWatcher watcher =  new SoftKeyboardStateWatcher(root,this);
        watcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {

            }
        });

        // Pan mode shifts the window instead of resizing the layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void W100UserLogin(String user) {
        // Shows the overlay and disables input; userLogin calls loadFinish on its early return and
        // in both network callbacks.
        loadStart("");
        // Only "admin" logs in as admin; any other role is sent with the user name "guest".
        if (user.equals("admin")) {
            userLogin(this, "admin", etPassword.getText().toString());
        } else {
            userLogin(this, "guest", etPassword.getText().toString());
        }
    }


    private void initData() {
        // Role passed by the starting activity; "admin" selects the admin title, tip, hint and
        // picture, anything else the guest ones with an empty tip.
        user = getIntent().getStringExtra("user");
        if (user.equals("admin")) {
            tvTitle.setText(getString(R.string.admin_login));
            tvTip.setText(getString(R.string.admin_login_tip));
            etPassword.setHint(getString(R.string.input_admin_pwd));
            img.setBackgroundResource(R.mipmap.g_admin);
        } else {
            tvTitle.setText(getString(R.string.guest_login));
            tvTip.setText("");
            etPassword.setHint(getString(R.string.input_wifi_password));
            img.setBackgroundResource(R.mipmap.g_guest);
        }
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                switch (view.getId()) {
                    case R.id.et_password:
                        // The clear icon shows only while the field is focused and holds text;
                        // losing focus always hides it.
                        if (hasFocus && !"".equals(etPassword.getText().toString())) {
                            imgDelPwd.setVisibility(View.VISIBLE);
                        } else {
                            imgDelPwd.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        etPassword.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called for touches no view consumed; if a view has focus, the keyboard is hidden and the
        // result reports whether it was, otherwise default handling decides.
        boolean hideSoftInputFromWindow = false;
        if (this.getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            hideSoftInputFromWindow = mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } else {
            hideSoftInputFromWindow = super.onTouchEvent(event);
        }
        return hideSoftInputFromWindow;
    }

    @Override
    public void onTopBarClickLeft() {
        // The top bar back button is ignored while a login request is loading.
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
        // Leaves the login flow by starting MainActivity as the only activity of a new task.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the JSON body with user_name and password to the gateway URL stored under
     * "saveGatewayHttps" plus "/rest/1.1/login", with action and mode as parameters. The callbacks
     * use context for preferences, strings and starting activities.
     */
    public void userLogin(final Context context, final String username, final String password) {
        String saveGateway = SharedPreferencesUtil.getParam(context, "saveGatewayHttps", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "login");
        // mode is "0" for admin and "1" for every other user name.
        if (username.equals("admin"))
            params.put("mode", "0");
        else
            params.put("mode", "1");

        JSONObject users = new JSONObject();
        try {
            users.put("user_name", username);
            users.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a saved gateway there is no URL to post to, so loading ends and nothing is sent.
        if (saveGateway.length() == 0 || saveGateway == null) {
            loadFinish();
            return;
        }

        HSW100OKHttps.getInstance().post(context, saveGateway + "/rest/1.1/login", params, users.toString(),
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        loadFinish();
                        KLog.e("dev login", "onSuccess: =====" + statusCode);
                        try {
                            // A reply holding the key "access_token code", with the space, counts
                            // as success; otherwise the "code" key selects an error toast, and a
                            // reply with neither only ends loading.
                            if (response.has("access_token code")) {
                                String accessTokenCode = (String) response.get("access_token code");
                                SharedPreferencesUtil.setParam(context, "isLogin", true);
                                SharedPreferencesUtil.setParam(context, "isOnline", true);
                                SharedPreferencesUtil.setParam(context, "isW100Add", true);
                                SharedPreferencesUtil.setParam(context, "w100AccessToken", accessTokenCode);
                                try {
                                    // The password is stored encrypted by AESEncryptor, not as
                                    // typed; an encryption error skips storing it but login
                                    // continues.
                                    String pwd = AESEncryptor.encrypt("PASSWORD_SEED_PLACEHOLDER", password); //加密
                                    SharedPreferencesUtil.setParam(context,"w100_new_password", pwd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                KLog.e("dev accessTokenCode", "onSuccess: token received");
                                // The long connection is built for both roles; only admin also
                                // starts event notices and sets the device system time.
                                HSEventService.getEventManager().buildLongConnection();
                                if (username.equals("admin")) {
                                    SharedPreferencesUtil.setParam(context, "identity", "0");
                                    //通知事件长链接
                                    HSEventService.getEventManager().eventNoticeConnection();
                                    //管理员设置系统时间
                                    HSW100Util.setSystemTime(context);
                                } else {
                                    SharedPreferencesUtil.setParam(context, "identity", "1");
                                }
                                //获取固件版本号
                                HSW100Util.getFirmwareVersion();

                                //登陆成功后添加新的设备类
                                HSDeviceInfo.CURRENT_SN = "W100";
                                // The current device is recorded both in HSDeviceInfo.CURRENT_SN
                                // and in persistent preferences under "currentSN", each as "W100".
                                SharedPreferencesUtil.setPersistentData(context, "currentSN", "W100");
                                HSDeviceBean device = new HSDeviceBean();
                                device.setSn("W100");
                                device.setModel("W100");
                                HSDeviceInfo.replaceDevice(device);
                                try {
                                    // HSDeviceInfo gets the original bean while the manager gets
                                    // the object returned by clone(); if cloning throws, the
                                    // manager is not updated but MainActivity is still started.
                                    HSDeviceBean hsw100 = device.clone();
                                    HSDeviceManager.getInstance().addDevice(hsw100);
                                    HSDeviceManager.getInstance().setCurrentDevice(hsw100);
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("is_from_w100_login", true);
                                context.startActivity(intent);


                            } else if (response.has("code")) {
                                String msg = (String) response.get("msg");
                                int code = (Integer) response.get("code");
                                // -1100, -1104 and -1107 map to fixed toasts; -1 and any unlisted
                                // code both show operation_fail.
                                switch (code) {
                                    case -1100:
                                        ToastUtil.showShortToast(context.getString(R.string.h100_not_activated));
                                        break;
                                    case -1104:
                                        ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                        break;
                                    case -1107: //guest没被激活
                                        ToastUtil.showShortToast(context.getString(R.string.guest_not_active));
                                        break;
                                    case -1:
                                        ToastUtil.showShortToast(context.getString(R.string.operation_fail));
                                        break;
                                    case -1002:
                                        // -1002 clears all shared preferences, sets
                                        // HSApplication.bAdminStopShare and restarts MainActivity
                                        // in a cleared task.
                                        Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        SharedPreferencesUtil.clearAllData(context);
                                        HSApplication.bAdminStopShare = true;
                                        context.startActivity(intent);
                                        break;
                                    case -1103: //密码错误
                                        // For -1103 the reply also carries remaining_time; 0 shows
                                        // the too-many-attempts toast, otherwise the count fills
                                        // wrong_password, e.g. 3 formats the message with 3.
                                        int remaining_time = response.getInt("remaining_time");
                                        if (remaining_time == 0) {
                                            ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                        } else
                                            ToastUtil.showShortToast(String.format(context.getString(R.string.wrong_password), remaining_time));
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
                        // Always shows net_error; an error message containing "404" adds a second
                        // toast, old_w100_login_tip.
                        loadFinish();
                        KLog.e("dev login", "onFailure: =====" + statusCode + "error_msg" + error_msg);
                        ToastUtil.showShortToast(R.string.net_error);
                        if (error_msg.contains("404")) {
                            ToastUtil.showShortToast(context.getString(R.string.old_w100_login_tip));
                        }
                    }
                });
    }

    //虚拟键盘打开
    @Override
    public void onActivitySoftKeyboardOpened(int keyboardHeightInPx) {
        if (img != null) {
            // Remembers the size before scaling so onActivitySoftKeyboardClosed can restore it.
            imgOriginalHeight = img.getMeasuredHeight();
            imgOriginalWidth = img.getMeasuredWidthAndState();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenHeight = dm.heightPixels;
            float restHeight = screenHeight - keyboardHeightInPx;
            // Scale is the share of screen height left above the keyboard: a 1920 px screen with
            // an 800 px keyboard leaves 1120 px, a scale of about 0.583, so a 300x300 image
            // becomes 175x175.
            float scale = restHeight / screenHeight;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (imgOriginalWidth * scale), (int) (imgOriginalHeight * scale));
            layoutParams.gravity = Gravity.CENTER;
            img.setLayoutParams(layoutParams);
            root.requestLayout();
        }

    }

    //虚拟键盘收起
    @Override
    public void onActivitySoftKeyboardClosed() {
        if (img != null) {
            // Restores the size saved when the keyboard opened, centered as before.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgOriginalWidth, imgOriginalHeight);
            layoutParams.gravity = Gravity.CENTER;
            img.setLayoutParams(layoutParams);
            root.requestLayout();
        }
    }

    /**
     * Enters the loading state: sets load, shows the overlay, disables the button and the field,
     * and restarts the animation from its first frame.
     */
    private void loadStart(String text) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        etPassword.setEnabled(false);

        // Clears the image source so the animated background is visible.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        // The loading background is cast to AnimationDrawable, so R.drawable.loading must produce
        // one.
        animaition = (AnimationDrawable) mLoadImg.getBackground();

        mLoadText.setText(text);

        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * animaition is first assigned in loadStart, which W100UserLogin calls before userLogin. The
     * button is re-enabled whether or not the field holds text.
     */
    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        btnConfirm.setEnabled(true);
        etPassword.setEnabled(true);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can time this
        // page.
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
        // On each ACTION_DOWN, a touch outside the focused EditText hides the keyboard; the event
        // is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Bounds are strict, so a touch exactly on an edge counts as outside, e.g. left 40 and
            // width 600 count only 40 < x < 640 as inside.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // With no focused view, or one that is not an EditText, the keyboard is never hidden here.
        return false;
    }

    //隐藏软键盘
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While loading, the back key skips the default handling, so the activity is not
            // closed mid-request.
            if (load) {
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
