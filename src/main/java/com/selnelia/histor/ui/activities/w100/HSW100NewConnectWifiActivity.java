/*
 * Lets the user type the password for a Wi-Fi network chosen on an earlier screen, then asks the
 * device gateway to join that network. onCreate reads the chosen network from the "listBean" extra
 * and the access token and gateway from shared preferences. A text watcher enables the connect
 * button once the password is long enough. Tapping it runs loadStart and then connectWifi, which
 * posts the network as JSON; the response handler calls loadFinish and shows a dialog. The caller
 * always gets RESULT_OK, and the boolean "connected" extra tells it the outcome.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSNewWifiData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HSW100NewConnectWifiActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSsidName;
    private EditText mInputPwd;
    /**
     * Taken from the loading image's background in loadStart; loadFinish stops it, so loadFinish
     * relies on loadStart having run first.
     */
    private AnimationDrawable animaition;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;

    private String w100AccessToken;
    private String saveGateway;
    private CheckBox cbPasswprd;
    /**
     * Set true by loadStart and false by loadFinish while a connect request is in flight.
     */
    private Boolean load = false;
    /**
     * The network picked by the caller; its ssid, channel, auth type, mac and save flag are copied
     * into each request.
     */
    private HSNewWifiData.ListBean listBean;
    private ImageView imgDelPwd;

    private View.OnFocusChangeListener focusChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_wifi);
        initBaseActivity();
        setCenterTitle(R.string.input_password);
        setRightBtn(0, R.string.connect);
        setLeftBtn(R.mipmap.back, 0);
        // Null if the caller left out the extra, and initView reads getSsid from it straight away.
        listBean = (HSNewWifiData.ListBean) getIntent().getSerializableExtra("listBean");
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // 弹出软件盘
        Timer timer = new Timer();
        // Runs once, 200 ms after resume; toggleSoftInput shows the keyboard if it is hidden and
        // hides it if it is shown, so each resume flips its state.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mInputPwd.getContext()
                        .getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Leaving from the top bar still reports RESULT_OK, so callers must read the "connected" extra
     * rather than the result code.
     */
    @Override
    public void onTopBarClickLeft() {
        Intent intent = new Intent();
        intent.putExtra("connected", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * loadStart disables the button and the input before the request goes out, so further taps
     * can't send a second request until loadFinish.
     */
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
        mInputPwd.requestFocus();
        mInputPwd.addTextChangedListener(new EditChangedListener());
        mSsidName = (TextView) findViewById(R.id.ssid_name);
        mLoadImg =  (ImageView) findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        // Builds a label such as the input string, the quoted SSID, then the password string, all
        // taken from resources.
        mSsidName.setText(getString(R.string.input) + " " + "\"" + listBean.getSsid() + "\" " + getString(R.string.password));

        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor position is saved and restored because swapping the transformation
                // method moves the cursor.
                int selectionEnd = mInputPwd.getSelectionEnd();
                if (isChecked) {
                    mInputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mInputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mInputPwd.setSelection(selectionEnd);
            }
        });

        imgDelPwd = (ImageView) findViewById(R.id.img_del_pwd);
        imgDelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the watcher, which disables the connect button
                // because the length drops to 0.
                mInputPwd.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });

        // Shows the delete icon only while the view with id et_password has focus and the password
        // is non-empty.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.et_password:
                        if (hasFocus && !"".equals(mInputPwd.getText().toString())) {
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
    }

    private void loadStart(){
        load = true;

        setRightBtnColor(R.color.grey_999999);
        setRightEnabled(false);
        mInputPwd.setEnabled(false);

        mLoadLayout.setVisibility(View.VISIBLE);
        // Clears the foreground image so the animated background is visible.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();

        // Stopping first makes start replay the animation from its first frame even if it was
        // already running.
        if(animaition.isRunning()){
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Undoes every change made by loadStart: re-enables the button and input, and hides and stops
     * the spinner.
     */
    private void loadFinish(){
        load = false;

        setRightBtnColor(R.color.white);
        setRightEnabled(true);
        mInputPwd.setEnabled(true);

        mLoadLayout.setVisibility(View.GONE);

        if(animaition.isRunning()){
            animaition.stop();
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setFirstViewPadding(View v){
        // Top padding is the status bar height plus 20 px; for example, a 72 px status bar gives
        // 92 px.
        v.setPadding(0, getStatusBarHeight() + 20  , 0, 0);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if no such resource exists, the id is 0 and the
        // method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void connectWifi() {
        // Without a stored gateway there is no URL to post to, so the spinner is dismissed and
        // nothing is sent.
        if (saveGateway == null || saveGateway.length() <= 0) {
            loadFinish();
            return;
        }

        String pwd = mInputPwd.getText().toString();

        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "connect_wifi");

        // A fresh bean receives only the listed fields plus the typed password; every other field
        // keeps its default value in the JSON.
        HSNewWifiData.ListBean bean = new HSNewWifiData.ListBean();
        bean.setChannel(listBean.getChannel());
        bean.setSsid(listBean.getSsid());
        bean.setAuth_type(listBean.getAuth_type());
        bean.setMac(listBean.getMac());
        bean.setSave_flag(listBean.getSave_flag());
        bean.setPassword(pwd);

        Log.d("jwftoJson1", "onItemClick: " + bean.getSignal_intensity());
        Gson gson = new Gson();
        String toJson = gson.toJson(bean);

        // The token and action are passed as a map separate from the JSON body; the request goes
        // to the gateway's "/rest/1.0/config" path.
        HSOkHttp.getInstance().post(HSW100NewConnectWifiActivity.this, saveGateway + "/rest/1.0/config", params, toJson, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("jwfconnectwifi", "onSuccess:response  "+response + "=====" + statusCode);
                // Skips all UI work if the screen is already closing when the reply arrives.
                if (!isFinishing()) {
                    loadFinish();
                    // The presence of a "save_flag" key counts as success; the network's MAC is
                    // stored as connectedWifiMac, and confirming the dialog returns
                    // connected=true.
                    if (response.has("save_flag")) {
                        SharedPreferencesUtil.setParam(HSW100NewConnectWifiActivity.this, "connectedWifiMac", listBean.getMac());

                        CustomDialog.Builder builder = new CustomDialog.Builder(HSW100NewConnectWifiActivity.this);
                        builder.setTitle(getString(R.string.connected_success));
                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("connected", true);
                                setResult(RESULT_OK, intent);
                                finish();
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    // A "code" key marks a failure. The code selects the message: -2026 gives
                    // incorrect_password, -2043 gives the saved-wifi limit tip, 2018 gives
                    // password_over_length, -2020 gives password_length_too_short, and any other
                    // code gives connected_fail.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            CustomDialog.Builder builder = new CustomDialog.Builder(HSW100NewConnectWifiActivity.this);
                            if (code == -2026) {
                                builder.setMessage(getString(R.string.incorrect_password));
                            } else if (code == -2043) {
                                builder.setMessage(getString(R.string.w100_save_wifi_enough_tip));
                            } else if (code == 2018) {
                                builder.setMessage(getString(R.string.password_over_length));
                            } else if (code == -2020) {
                                builder.setMessage(getString(R.string.password_length_too_short));
                            } else {
                                builder.setMessage(getString(R.string.connected_fail));
                            }
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // loadFinish already ran above, so this second call only
                                    // resets the same UI state again.
                                    loadFinish();
                                    dialog.dismiss();

                                }
                            });
                            builder.create().show();
                            // After the dialog is shown, the code is also handed to the shared
                            // failure handler.
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A transport failure only restores the UI; no dialog is shown.
                loadFinish();
                Log.d("jwfconnectwifi", "onFailure: =====" + error_msg.toString());
            }
        });
    }

    /**
     * The system back key reports the same connected=false result as the top-bar back button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("connected", false);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, the keyboard is hidden when the touch lands outside the focused
        // EditText, and the event is still dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Compares the touch's X/Y with the focused EditText's box in window coordinates. For example,
     * a view at (40,300) sized 600x120 spans 40..640 by 300..420, so a touch at (100,350) is
     * inside and returns false. Strict comparisons treat a touch exactly on the edge as outside,
     * and any view that is not an EditText returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    class EditChangedListener implements TextWatcher {
        /**
         * Connect is enabled only when the length exceeds this value, so at least 8 characters are
         * needed; 7 characters keep it disabled.
         */
        private final int charMinNum  =7;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() > charMinNum){
                setRightEnabled(true);
                setRightBtnColor(R.color.white);
            }else{
                setRightEnabled(false);
                setRightBtnColor(R.color.grey_999999);
            }
            if (s.length() > 0) {
                // Keeps the cursor at the end of the text after every change, including changes
                // made in the middle of the text.
                mInputPwd.setSelection(s.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text hides the delete icon, and the button state set by
            // onTextChanged stays as it is; otherwise the icon shows and the same length rule is
            // applied again.
            if (s.toString().trim().length() == 0) {
                imgDelPwd.setVisibility(View.GONE);
            } else {
                imgDelPwd.setVisibility(View.VISIBLE);
                if (s.length() > charMinNum){
                    setRightEnabled(true);
                    setRightBtnColor(R.color.white);
                }else {
                    setRightEnabled(false);
                    setRightBtnColor(R.color.grey_999999);
                }
            }
        }
    }
}
