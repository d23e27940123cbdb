/*
 * Lets the user type the password for one Wi-Fi network and asks the gateway to join it, then
 * hands the outcome back to the calling screen. onCreate reads the chosen network from the
 * "listBean" extra, plus the access token and gateway address from shared preferences. initView
 * wires the password field so its watcher enables the top-bar Connect button only for passwords
 * longer than seven characters. Pressing Connect runs loadStart and then connectWifi, whose
 * response handler calls loadFinish and shows a result dialog. Every exit sets RESULT_OK with a
 * boolean "connected" extra, and a successful join also adds "ssid".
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

public class HSConnectWifiActivity extends BaseActivity implements View.OnClickListener {
    private EditText mInputPwd;
    private TextView mSsidName;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    /**
     * The network the caller picked; connectWifi copies its fields into the request, and its SSID
     * and MAC are used again after a successful join.
     */
    private HSWifiData.ListBean listBean;
    private AnimationDrawable animaition;
    /**
     * Set true by loadStart and false by loadFinish, so it follows whether the loading overlay is
     * showing.
     */
    private Boolean load = false;
    private String w100AccessToken;
    /**
     * Base URL of the gateway; when it is empty, connectWifi only hides the spinner and sends
     * nothing.
     */
    private String saveGateway;
    private CheckBox cbPasswprd;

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
        // The extra must be present, because initView calls getSsid on it right away.
        listBean = (HSWifiData.ListBean) getIntent().getSerializableExtra("listBean");
        // Both values default to an empty string when nothing is stored, and that sends
        // connectWifi down its no-request branch.
        w100AccessToken = SharedPreferencesUtil.getParam(HSConnectWifiActivity.this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(HSConnectWifiActivity.this, "saveGateway", "");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A new Timer fires once after 200 ms and toggles the soft keyboard for the password
        // field; because it toggles, a keyboard that is already open would be closed instead.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mInputPwd.getContext().getApplicationContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override

    public void onTopBarClickLeft() {
        // Cancel is reported with RESULT_OK and connected=false, the same as onBackPressed, so the
        // caller must read the extra rather than the result code.
        Intent intent = new Intent();
        intent.putExtra("connected", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // The spinner starts first so the Connect button is disabled during the request;
        // connectWifi reaches loadFinish on every path, which enables it again.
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
        mInputPwd.addTextChangedListener(new EditChangedListener());

        mSsidName = (TextView) findViewById(R.id.ssid_name);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        // Builds the prompt from two string resources with the SSID in quotes, for example: input
        // "HomeNet" password.
        mSsidName.setText(getString(R.string.input) + " \"" + listBean.getSsid() + "\" " + getString(R.string.password));

        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The caret position is saved before the transformation method changes and
                // restored afterwards, so showing or hiding the password does not move the caret.
                int selectionEnd = mInputPwd.getSelectionEnd();
                if (isChecked) {
                    // 如果选中，显示密码
                    mInputPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 否则隐藏密码
                    mInputPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mInputPwd.setSelection(selectionEnd);
            }
        });

        imgDelPwd = (ImageView)findViewById(R.id.img_del_pwd);
        imgDelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires EditChangedListener, which disables Connect again.
                mInputPwd.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });

        // The clear icon shows only while the field has focus and holds text; when focus moves
        // away it is hidden.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                switch (view.getId()) {
                    case R.id.input_pwd:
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
        mInputPwd.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Clearing the image resource lets the animated background show through; stopping a running
     * animation before start makes it begin again from its first frame.
     */
    private void loadStart() {
        load = true;
        setRightBtnColor(R.color.grey_999999);
        setRightEnabled(false);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Safe to call more than once because of the isRunning guard, but it needs loadStart to have
     * run first so that animaition is set.
     */
    private void loadFinish() {
        load = false;
        setRightBtnColor(R.color.white);
        setRightEnabled(true);
        mLoadLayout.setVisibility(View.GONE);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setFirstViewPadding(View view) {
        // Moves the view down by the status bar height plus 20 pixels.
        view.setPadding(0, getStatusBarHeight() + 20, 0, 0);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system status_bar_height dimension by name; if it is not found the id is 0
        // and the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only channel, SSID, auth type, MAC, save flag and the typed password are put on a new bean,
     * so the JSON body carries just these fields rather than all of listBean.
     */
    private void connectWifi() {
        if (saveGateway != null && saveGateway.length() > 0) {
            String pwd = mInputPwd.getText().toString();
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "connect_wifi");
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
            // The token and action go in the params map and the bean goes as the JSON body, both
            // posted to the gateway's /rest/1.0/config path.
            HSOkHttp.getInstance().post(this, saveGateway + "/rest/1.0/config", params, toJson, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    KLog.d("cym connectwifi", "onSuccess:response  " + response + "=====" + statusCode);
                    // The overlay comes down before any response is checked, so the button works
                    // again even while a dialog is open.
                    loadFinish();
                    // Success is recognised only by a "save_flag" key in the response; the MAC is
                    // then stored as connectedWifiMac, and confirming the dialog returns
                    // connected=true with the SSID.
                    if (response.has("save_flag")) {
                        SharedPreferencesUtil.setParam(HSConnectWifiActivity.this, "connectedWifiMac", listBean.getMac());
                        // No dialog is built once the activity is finishing.
                        if (!isFinishing()) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(HSConnectWifiActivity.this);
                            builder.setTitle(HSConnectWifiActivity.this.getString(R.string.connected_success));
                            builder.setPositiveButton(HSConnectWifiActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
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

                        }
                    }
                    // This check runs apart from the save_flag check above, so a response holding
                    // both keys would produce both dialogs.
                    boolean has = response.has("code");
                    try {
                        if (has) {
                            int code = (int) response.get("code");
                            // A code of -2026 shows the incorrect-password dialog and any other
                            // code shows connection failed; in both cases the code is then passed
                            // to HSW100Util.responseFailureProc.
                            if (code == -2026) {
                                if (!isFinishing()) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(HSConnectWifiActivity.this);
                                    builder.setTitle(HSConnectWifiActivity.this.getString(R.string.incorrect_password));
                                    builder.setPositiveButton(HSConnectWifiActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadFinish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            } else {
                                if (!isFinishing()) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(HSConnectWifiActivity.this);
                                    builder.setTitle(HSConnectWifiActivity.this.getString(R.string.connected_fail));
                                    builder.setPositiveButton(HSConnectWifiActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadFinish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // A transport failure only removes the overlay; the user sees no message.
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
        // The result is set before super.onBackPressed finishes the activity, so the caller gets
        // connected=false.
        Intent intent = new Intent();
        intent.putExtra("connected", false);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Keeps the Connect button and clear icon in step with the password length: with charMinNum at
     * 7, a 7-character password leaves Connect disabled and an 8-character one enables it.
     */
    class EditChangedListener implements TextWatcher {
        // 允许最小的字符长度
        private final int charMinNum = 7;

        EditChangedListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > charMinNum) {
                //控制确定button的可点击性
                setRightEnabled(true);
                setRightBtnColor(R.color.white);
            } else {
                setRightEnabled(false);
                setRightBtnColor(R.color.grey_999999);
            }
            if (s.length() > 0) {
                // After every change the caret goes to the end of the text; empty text is skipped,
                // since there is nothing to move over.
                mInputPwd.setSelection(s.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text made only of whitespace hides the clear icon and skips the button update, so
            // eight spaces leave Connect enabled by onTextChanged while the icon stays hidden.
            if (s.toString().trim().length() == 0) {
                imgDelPwd.setVisibility(View.GONE);
            } else {
                imgDelPwd.setVisibility(View.VISIBLE);
                if (s.length() > charMinNum) {
                    //控制确定button的可点击性
                    setRightEnabled(true);
                    setRightBtnColor(R.color.white);
                } else {
                    setRightEnabled(false);
                    setRightBtnColor(R.color.grey_999999);
                }
            }
        }

    }

}
