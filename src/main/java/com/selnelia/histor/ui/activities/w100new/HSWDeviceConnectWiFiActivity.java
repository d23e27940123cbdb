/*
 * Lets the user type the password for a Wi-Fi network picked on an earlier screen and asks a
 * device at a saved gateway address to join it. The chosen network arrives as a serialized
 * "listBean" extra, while the access token and gateway address are read from shared preferences at
 * creation. Tapping the right top-bar button calls loadStart to lock the screen, then connectWifi
 * posts the network fields plus the password as JSON, and both reply callbacks call loadFinish to
 * unlock it. The "load" flag set between those two calls blocks the top-bar back action, and the
 * screen returns a RESULT_OK intent whose "connected" extra is true only after the success dialog
 * is confirmed. A text watcher enables the connect button only for passwords longer than seven
 * characters.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSWifiData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSWDeviceConnectWiFiActivity extends HSHDeviceGuideBaseActivity implements View.OnClickListener {

    private EditText mInputPwd;
    /**
     * Network chosen on the previous screen; its fields are copied into the request, and its MAC
     * and SSID are saved and returned after a successful join.
     */
    private HSWifiData.ListBean listBean;
    private TextView mSsidName;
    private CheckBox cbPasswprd;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private ImageView imgDelPwd;
    private View.OnFocusChangeListener focusChangeListener;
    private AnimationDrawable animaition;
    private String w100AccessToken;
    /**
     * Prefix for the request URL; when it is empty, connectWifi sends nothing.
     */
    private String saveGateway;
    /**
     * True from loadStart until loadFinish; the back handlers read it to refuse leaving while a
     * request is pending.
     */
    private Boolean load = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_connect_wifi);
        initBaseActivity();
        setCenterTitle(R.string.input_password);
        setRightBtn(0, R.string.connect);
        setRightBtnColor(R.color.Cbdbcbc);
        setLeftBtn(R.mipmap.pic_back, 0);
        // Read before initView, which uses its SSID to build the prompt label.
        listBean = (HSWifiData.ListBean) getIntent().getSerializableExtra("listBean");
        w100AccessToken = SharedPreferencesUtil.getParam(HSWDeviceConnectWiFiActivity.this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(HSWDeviceConnectWiFiActivity.this, "saveGateway", "");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTopBarClickLeft() {
        if (!load) {
            Intent intent = new Intent();
            intent.putExtra("connected", false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onTopBarClickRight() {
        loadStart();
        connectWifi();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    private void initView() {
        mInputPwd = (EditText) findViewById(R.id.input_pwd);
        mInputPwd.setOnFocusChangeListener(focusChangeListener);
        mInputPwd.addTextChangedListener(new EditChangedListener());
        mSsidName = (TextView) findViewById(R.id.ssid_name);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mSsidName.setText(getString(R.string.input) + " \"" + listBean.getSsid() + "\" " + getString(R.string.password));
        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching the transformation method can move the caret, so its position is read
                // first and put back afterwards.
                int currentPostion = mInputPwd.getSelectionEnd();
                if (isChecked) {
                    mInputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mInputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mInputPwd.setSelection(currentPostion);
            }
        });
        imgDelPwd = (ImageView) findViewById(R.id.img_del_pwd);
        imgDelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires EditChangedListener, which disables the connect
                // button again.
                mInputPwd.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });
        focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                switch (view.getId()) {
                    case R.id.et_password:
                        if (!hasFocus) {
                            imgDelPwd.setVisibility(View.GONE);
                        } else {
                            if (!"".equals(mInputPwd.getText().toString())) {
                                imgDelPwd.setVisibility(View.VISIBLE);
                            } else {
                                imgDelPwd.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Locks the button and the password field and shows the loading overlay until loadFinish runs.
     */
    private void loadStart() {
        load = true;
        setRightBtnColor(R.color.Cbdbcbc);
        setRightEnabled(false);
        mInputPwd.setEnabled(false);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        // Stopping a running animation first makes start begin again from the first frame.
        if (animaition.isRunning())
            animaition.stop();
        animaition.start();
    }

    /**
     * Must only run after loadStart, which is where animaition gets assigned.
     */
    private void loadFinish() {
        load = false;
        setRightBtnColor(R.color.Cblack);
        setRightEnabled(true);
        mInputPwd.setEnabled(true);
        mLoadLayout.setVisibility(View.GONE);
        if (animaition.isRunning())
            animaition.stop();
    }

    public void setFirstViewPadding(View view) {  //动态设置顶部状态栏高度的内边距
        // Top padding is the status bar height plus 20 pixels.
        view.setPadding(0, getStatusBarHeight() + 20, 0, 0);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system's own status bar dimension; if the platform has none, the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void connectWifi() {
        // With no saved gateway (the preference defaults to ""), nothing is sent and the screen
        // unlocks at once.
        if (saveGateway != null && saveGateway.length() > 0) {
            String pwd = mInputPwd.getText().toString();
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", w100AccessToken);
            params.put("action", "connect_wifi");
            // Only these fields and the typed password are set on a fresh bean, so the signal
            // strength is left at its default in the JSON body.
            HSWifiData.ListBean bean = new HSWifiData.ListBean();
            bean.setChannel(listBean.getChannel());
            bean.setSsid(listBean.getSsid());
            bean.setAuth_type(listBean.getAuth_type());
            bean.setMac(listBean.getMac());
            bean.setSave_flag(listBean.getSave_flag());
            bean.setPassword(pwd);
            KLog.d("cym toJson1", "onItemClick: " + bean.getSignal_intensity());
            Gson gson = new Gson();
            String toJson = gson.toJson(bean);
            KLog.d("cym toJson1", "onItemClick: " + bean.getSsid());
            // POSTs to saveGateway + "/rest/1.0/config", with the token and the "connect_wifi"
            // action as request parameters and the bean JSON as the body.
            HSOkHttp.getInstance().post(HSWDeviceConnectWiFiActivity.this, saveGateway + "/rest/1.0/config", params, toJson, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, final JSONObject response) {
                    KLog.d("cym connectwifi", "onSuccess:response  " + response + "=====" + statusCode);
                    // Unlocks before checking the reply, so the field and button are usable again
                    // whatever the body holds.
                    loadFinish();
                    // A "save_flag" key counts as success: the MAC is stored as
                    // "connectedWifiMac", and confirming the dialog returns connected=true with
                    // the SSID.
                    if (response.has("save_flag")) {
                        SharedPreferencesUtil.setParam(HSWDeviceConnectWiFiActivity.this, "connectedWifiMac", listBean.getMac());
                        try {
                            Thread.sleep(1000);
                            CustomDialog.Builder builder = new CustomDialog.Builder(HSWDeviceConnectWiFiActivity.this);
                            builder.setTitle(getString(R.string.connected_success));
                            builder.setPositiveButton(getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.putExtra("connected", true);
                                            intent.putExtra("ssid", listBean.getSsid());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Checked separately from "save_flag", so a reply holding both keys shows both
                    // dialogs.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            // Code -2026 gets the incorrect-password title and any other code gets
                            // the generic failure title; either way the code is then passed to
                            // responseFailureProc.
                            if (code == -2026) {
                                CustomDialog.Builder builder = new CustomDialog.Builder(HSWDeviceConnectWiFiActivity.this);
                                builder.setTitle(getString(R.string.incorrect_password));
                                builder.setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadFinish();
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                CustomDialog.Builder builder = new CustomDialog.Builder(HSWDeviceConnectWiFiActivity.this);
                                builder.setTitle(getString(R.string.connected_fail));
                                builder.setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadFinish();
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // A transport failure only unlocks the screen and logs; the user sees no
                    // dialog.
                    loadFinish();
                    KLog.d("cym connectwifi", "onFailure: =====" + error_msg.toString());
                }
            });
        } else {
            loadFinish();
        }
    }

    @Override
    public void onBackPressed() {
        // The base call runs first, and the result extra is set only when no request is pending.
        super.onBackPressed();
        if (!load) {
            Intent intent = new Intent();
            intent.putExtra("connected", false);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!load) {
                Intent intent = new Intent();
                intent.putExtra("connected", false);
                setResult(RESULT_OK, intent);
            } else {
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down can hide the keyboard; every event is still passed on to the base
        // dispatch.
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
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside. Example: a field
            // at left 40, top 300, width 600 and height 120 keeps the keyboard only for 40 < x <
            // 640 and 300 < y < 420.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // When no EditText has focus, the keyboard is left alone.
        return false;
    }

    /**
     * 隐藏键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    class EditChangedListener implements TextWatcher {

        /**
         * The length must exceed this value: 7 characters keep the connect button grey and
         * disabled, while 8 enable it in black.
         */
        private final int charMinNum = 7;

        EditChangedListener() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > charMinNum) { // 密码输入状态
                setRightEnabled(true);
                setRightBtnColor(R.color.Cblack);
            } else {
                setRightEnabled(false);
                setRightBtnColor(R.color.Cbdbcbc);
            }
            // Puts the caret at the end after every change.
            if (s.length() > 0)
                mInputPwd.setSelection(s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text hides the delete icon and leaves the button state set by
            // onTextChanged, so eight spaces still enable connect.
            if (s.toString().trim().length() == 0) {
                imgDelPwd.setVisibility(View.GONE);
            } else {
                imgDelPwd.setVisibility(View.VISIBLE);
                if (s.length() > charMinNum) { // 密码输入状态
                    setRightEnabled(true);
                    setRightBtnColor(R.color.Cblack);
                } else {
                    setRightEnabled(false);
                    setRightBtnColor(R.color.Cbdbcbc);
                }
            }

        }
    }


}
