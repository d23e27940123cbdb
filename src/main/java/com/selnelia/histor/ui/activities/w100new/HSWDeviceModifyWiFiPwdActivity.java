/*
 * Gathers a new Wi-Fi password twice, checks that both entries match and fit the length and
 * character rules, and then passes it to HSWDeviceSetAdminPwdActivity as the "wifi_pwd" extra. The
 * focus and text listeners show or hide each field's clear icon and turn the confirm button on or
 * off as the two entries match or differ. checkSame runs when the soft keyboard closes and shows a
 * mismatch message. The keyboard callbacks scale the header image to fit the space left above the
 * keyboard, and touches outside the focused field hide the keyboard. changeWifiPwd can also post
 * the password straight to the gateway's config endpoint and map the reply's code to a message.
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
import com.selnelia.histor.network.response.HSW100OKHttps;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.SoftKeyboardStateWatcher;
import com.selnelia.histor.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen in the device guide flow; img, imgOriginalWidth and imgOriginalHeight come from
 * HSHDeviceGuideBaseActivity and are used by the keyboard callbacks below.
 */
public class HSWDeviceModifyWiFiPwdActivity extends HSHDeviceGuideBaseActivity {

    private Button btnConfirm;
    private CheckBox cbPasswprd;
    private CheckBox cbRepasswprd;
    private EditText etPassword;
    private EditText etRepassword;
    private TextView tvTip;
    private TextView tvError;
    private TextView tvTitle;
    private LinearLayout root;
    private ImageView imgDelPwd;
    private ImageView imgDelRePwd;
    /**
     * One listener is shared by both password fields and branches on the view id, so it must exist
     * before initView attaches it.
     */
    private View.OnFocusChangeListener focusChangeListener;

    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mLoadText;
    /**
     * Set to true by loadStart and back to false by loadFinish.
     */
    private Boolean load = false;
    /**
     * The loading frame animation, taken from mLoadImg's background each time loadStart runs.
     */
    private AnimationDrawable animaition;
    /**
     * Both are read from SharedPreferences at the start of changeWifiPwd and give the token and
     * base URL for the gateway request.
     */
    private String w100AccessToken, saveGateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_pwd);
        setCenterTitle(getString(R.string.modify_wifi_pwd));
        // initData must run first, because initView passes focusChangeListener to both fields and
        // would attach null if the order were swapped.
        initData();
        initView();

    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvError = (TextView) findViewById(R.id.tv_error);
        // The rules hint starts in a lighter grey; each text change sets it back to gray_text, and
        // checkSame can replace it with the mismatch message.
        tvError.setText(getString(R.string.wifi_password_constrain));
        tvError.setTextColor(getResources().getColor(R.color.grey_999999));
        img = (ImageView) findViewById(R.id.img);
        img.setBackgroundResource(R.mipmap.g_mo_wi_w100);

        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadText = (TextView) findViewById(R.id.load_tv);

        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor position is saved before the transformation method changes, then
                // restored, so the cursor stays where it was while the field switches between
                // masked and plain text.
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
                // Setting empty text also fires afterTextChanged, which hides this icon too; the
                // explicit hide keeps the icon in step either way.
                etPassword.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });
        etPassword = (EditText) findViewById(R.id.et_password);
        // The text watchers below refer to etRepassword and btnConfirm, which are assigned later
        // in this method; this works because the callbacks only run on user edits after initView
        // returns.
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
                // Any edit clears an earlier mismatch message and shows the rules hint again.
                tvError.setText(getString(R.string.wifi_password_constrain));
                tvError.setTextColor(getResources().getColor(R.color.gray_text));
                // Text that is empty or only whitespace hides the clear icon and leaves the
                // confirm button as it was, so the match check only runs on non-blank input.
                if (s.toString().trim().length() == 0) {
                    imgDelPwd.setVisibility(View.GONE);
                } else {
                    imgDelPwd.setVisibility(View.VISIBLE);
                    // The comparison uses the untrimmed text, so "abc " and "abc" count as
                    // different and the button stays disabled.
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
                int index = etRepassword.getSelectionEnd();
                if (isChecked) {
                    etRepassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etRepassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etRepassword.setSelection(index);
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
                tvError.setText(getString(R.string.wifi_password_constrain));
                tvError.setTextColor(getResources().getColor(R.color.gray_text));

                // Mirrors the first field's watcher: for example, typing "pass1234" here while the
                // first field holds "pass1234" enables the button, and any other value disables
                // it.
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
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A password exactly equal to this literal is refused with a toast before the
                // length and character checks run.
                if (etPassword.getText().toString().equals("12345678")) {
                    ToastUtil.showShortToast(getString(R.string.wifi_pwd_must_be_different));
                } else {
                    saveWifiPwd();
                }

            }
        });
        // The watcher observes layout changes on root; only the close event is used, to run
        // checkSame once the user has finished typing.
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(root, this);
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                checkSame();
            }
        });
        // With pan mode the window shifts to keep the focused field visible rather than resizing;
        // the header image is shrunk separately in onActivitySoftKeyboardOpened.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * The checks run in order and stop at the first failure, so only one toast is shown; the
     * repeated field is not compared again here because the button is only enabled when the two
     * entries match.
     */
    private void saveWifiPwd() {
        String password = etPassword.getText().toString();
        // The accepted length is 8 to 63 characters inclusive: 7 characters gives the too-short
        // message and 64 the over-length one.
        if (password.length() < 8) {
            ToastUtil.showShortToast(getString(R.string.password_length_too_short));
        } else if (password.length() > 63) {
            ToastUtil.showShortToast(getString(R.string.password_over_length));
        } else if (password.getBytes().length != password.length()) {
            ToastUtil.showShortToast(getString(R.string.password_format_error));
        } else {
            // On success the password goes to the admin-password screen as the "wifi_pwd" extra,
            // and this activity stays on the back stack.
            Intent intent = new Intent(HSWDeviceModifyWiFiPwdActivity.this, HSWDeviceSetAdminPwdActivity.class);
            intent.putExtra("wifi_pwd", password);
            startActivity(intent);
        }
    }

    /**
     * Sends the first field's text to the gateway in a single request; nothing is sent when no
     * gateway address has been saved.
     */
    private void changeWifiPwd() {
        // Both values fall back to an empty string when missing, so the empty check below is what
        // blocks the request without a gateway.
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGatewayHttps", "");
        // The access token and action go in as request parameters, and the new password goes in a
        // JSON body as {"new_password": ...}.
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "save_wifi_password");
            org.json.JSONObject jbodyobj = new org.json.JSONObject();
            try {
                jbodyobj.put("new_password", etPassword.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint is the saved gateway base followed by "/rest/1.0/config", and the reply
            // arrives through the JsonResponseHandler callbacks below.
            HSW100OKHttps.getInstance().post(this, saveGateway + "/rest/1.0/config", params, jbodyobj.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, org.json.JSONObject jsonObject) {

                    // The loading overlay is dismissed first, so the inputs are enabled again
                    // whatever the reply contains.
                    loadFinish();
                    KLog.e("cym save_wifi_password", "onSuccess: " + jsonObject.toString());
                    try {
                        if (jsonObject.has("code")) {
                            // A reply without a "code" key shows no message and does not move on;
                            // code 0 opens HSSTAWiFiConfigActivity, and each listed negative code
                            // gets its own toast.
                            int code = (Integer) jsonObject.get("code");
                            switch (code) {
                                case 0:
                                    Intent intent = new Intent(HSWDeviceModifyWiFiPwdActivity.this, HSSTAWiFiConfigActivity.class);
                                    startActivity(intent);
                                    break;
                                case -2045:
                                    ToastUtil.showShortToast(getString(R.string.password_length_invalid));
                                    break;
                                case -2018:
                                    ToastUtil.showShortToast(getString(R.string.password_over_length));
                                    break;
                                case -2020:
                                    ToastUtil.showShortToast(getString(R.string.password_length_too_short));
                                    break;
                                case -2021:
                                    ToastUtil.showShortToast(getString(R.string.password_format_error));
                                    break;
                                case -2044:
                                    ToastUtil.showShortToast(getString(R.string.wifi_pwd_must_be_different));
                                    break;
                                // Any code not listed above, for example -1, gets the generic
                                // failure toast.
                                default:
                                    ToastUtil.showShortToast(getString(R.string.modify_password_fail));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    // A transport or HTTP failure gives the same generic message as an unknown
                    // reply code.
                    loadFinish();
                    ToastUtil.showShortToast(getString(R.string.modify_password_fail));

                }
            });
        }
    }

    private void initData() {
        // When a field gains focus and has text, its clear icon appears and the other field's icon
        // is hidden, so at most one icon shows after a focus change.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.et_password:
                        // Losing focus, or gaining it while empty, hides this field's icon; the
                        // text watchers can show it again on the next edit.
                        if (hasFocus && !"".equals(etPassword.getText().toString())) {
                            imgDelPwd.setVisibility(View.VISIBLE);
                            imgDelRePwd.setVisibility(View.GONE);
                        } else {
                            imgDelPwd.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.et_repassword:
                        if (hasFocus && !"".equals(etRepassword.getText().toString())) {
                            imgDelPwd.setVisibility(View.GONE);
                            imgDelRePwd.setVisibility(View.VISIBLE);
                        } else {
                            imgDelRePwd.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
    }

    private void checkSame() {
        // If either field is empty nothing changes, so a half-filled form never shows the mismatch
        // message.
        if (TextUtils.isEmpty(etPassword.getText()) || TextUtils.isEmpty(etRepassword.getText())) {
            return;
        }
        String passwd = etPassword.getText().toString();
        String repasswd = etRepassword.getText().toString();
        if (repasswd.equals(passwd)) {
            btnConfirm.setEnabled(true);
        } else {
            // The mismatch text and red colour stay until the next edit in either field resets the
            // hint through the text watchers.
            tvError.setText(getString(R.string.pwd_disaccord));
            tvError.setTextColor(getResources().getColor(R.color.Cff424f));
            btnConfirm.setEnabled(false);
        }
    }

    /**
     * Only touches that no view consumed reach here; with a focused view it hides the keyboard and
     * returns whether the keyboard was actually hidden, otherwise it falls back to the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag;
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            flag = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so MainActivity
        // becomes the only screen and Back cannot return to this flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The measured size is stored first so onActivitySoftKeyboardClosed can restore it.
     */
    @Override
    public void onActivitySoftKeyboardOpened(int keyboardHeightInPx) {
        if (img != null) {
            imgOriginalHeight = img.getMeasuredHeight();
            imgOriginalWidth = img.getMeasuredWidth();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenHeight = dm.heightPixels;
            float restHeight = screenHeight - keyboardHeightInPx;
            // The scale is the share of the screen left above the keyboard: a 1920 px screen with
            // a 720 px keyboard gives 1200/1920 = 0.625, so a 400 by 400 image becomes 250 by 250,
            // kept centered.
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
            // Restores the size saved when the keyboard opened, with the same centered gravity.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgOriginalWidth, imgOriginalHeight);
            layoutParams.gravity = Gravity.CENTER;
            img.setLayoutParams(layoutParams);
            root.requestLayout();
        }
    }

    /**
     * Shows the overlay with the given text and disables the button and both fields so they cannot
     * be changed while a request runs.
     */
    private void loadStart(String text) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        etPassword.setEnabled(false);
        etRepassword.setEnabled(false);
        // Clearing the foreground image lets the animated background drawable show through.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(text);
        // Stopping a running animation before start() makes it play again from its first frame.
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Reverses loadStart: hides the overlay, enables the button and both fields again and stops
     * the animation if it is still running.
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
        // Pairs with MobclickAgent.onPause so the analytics library can track time spent on this
        // screen.
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    //隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, and the event is always passed on afterwards, so
        // views still receive the tap that closed the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //判断点击位置
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when an EditText has focus and the touch falls outside its on-screen
        // rectangle; any other focused view, or none, keeps the keyboard as it is.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside: with left 0
            // and width 300, x = 300 hides the keyboard, while x = 150 inside the field's height
            // keeps it.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //隐藏键盘
    private void hideSoftInput(IBinder token) {
        // A null token means no window to act on, so the call is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED, and only
            // closes it when it was opened implicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
