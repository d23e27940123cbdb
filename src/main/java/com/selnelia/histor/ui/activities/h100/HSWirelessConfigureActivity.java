/*
 * Guides the user through putting an H100 device onto the phone's current Wi‑Fi network. The SSID
 * is filled in and locked, and the user types the password; the connect button then starts the
 * EZOpenSDK Wi‑Fi configuration on a worker thread while a main-thread Handler repeatedly runs a
 * SADP search for the device on the LAN. The Handler loop, the time counter and the isSadpSearched
 * flag decide the outcome: a search success opens password setup, and running out of rounds opens
 * the failure screen. isConnecting is shared with onResume and the password watcher so the form is
 * not re-enabled during an attempt.
 */
package com.selnelia.histor.ui.activities.h100;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.login.HSSetPwdV4Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.utils.DotLoadingTextView;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;

public class HSWirelessConfigureActivity extends HSHDeviceGuideBaseActivity
{
    private LinearLayout content;
    private TextView tvConnect;
    private DotLoadingTextView tvDot;
    private EditText etWifiName;
    private EditText etWifiPassWord;
    private Button btnConnect;
    private ImageView imgDelPwd;
    private HSWIFIUtil hswifiUtil;
    private boolean isConnecting; //是否正在连接wifi
    private String serialNo; //设备 串号
    private EZOpenSDK mEZOpenSDK;
    /**
     * Pixels the content was scrolled when the keyboard opened, kept so the close callback can
     * scroll back by exactly the same amount.
     */
    private int keyboardScrollOffset;
    /**
     * Remaining SADP search rounds. gotoConnect resets it to 12 and each failed round decrements
     * it, so the attempt is abandoned after the twelfth failure.
     */
    private int time = 12;
    /**
     * Set once a SADP search succeeds, so later success or pending failure messages for the same
     * attempt are ignored and only one next screen is launched.
     */
    private boolean isSadpSearched;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_configure);
        setCenterTitle(getString(R.string.wireless_config));
        mEZOpenSDK = EZOpenSDK.getInstance();
        hswifiUtil = new HSWIFIUtil(getBaseContext());
        serialNo = SharedPreferencesUtil.getParam(getBaseContext(),"h100SerialNum", " ");
        initView();
        // The keyboard stays hidden on entry; dispatchTouchEvent switches the mode to resize on
        // the first touch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // ADDING_DEVICE is static state, so it is written into the bundle to survive the process
        // being killed while this screen is in the background.
        outState.putSerializable("adding_device", HSDeviceInfo.ADDING_DEVICE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        HSDeviceBean deviceBean = (HSDeviceBean) savedInstanceState.getSerializable("adding_device");
        // The saved bean replaces the static value only when it has both a model and a serial
        // number; otherwise the current static value is kept.
        if (null != deviceBean && !TextUtils.isEmpty(deviceBean.getModel()) && !TextUtils.isEmpty(deviceBean.getSn())) {
            HSDeviceInfo.ADDING_DEVICE = deviceBean;
        }
    }

    private void initView()
    {
        tvConnect = (TextView) findViewById(R.id.tv_connect_status);
        img = (ImageView) findViewById(R.id.img);
        tvDot = (DotLoadingTextView) findViewById(R.id.tv_dot);
        etWifiName = (EditText) findViewById(R.id.et_wifi_name);
        // The SSID comes from the phone's current connection and the field is disabled, so
        // configuration always targets the network the phone is on.
        etWifiName.setText(new HSWIFIUtil(this).getCurrentWifiName());
        etWifiName.setEnabled(false);
        etWifiPassWord = (EditText) findViewById(R.id.et_wifi_password);
        btnConnect = (Button) findViewById(R.id.btn_connect);
        content = (LinearLayout) findViewById(R.id.content);
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.h100_wifi_config);
        img.setImageDrawable(animationDrawable);
        animationDrawable.start();

        CheckBox cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        imgDelPwd = (ImageView) findViewById(R.id.img_del_pwd);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Switching the transformation method resets the cursor, so its end position is
                // saved and restored afterwards.
                int  selectionEnd = etWifiPassWord.getSelectionEnd();
                if(isChecked){
                    etWifiPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    etWifiPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etWifiPassWord.setSelection(selectionEnd);

            }
        });

        imgDelPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                etWifiPassWord.setText("");
                imgDelPwd.setVisibility(View.GONE);

            }
        });
        etWifiPassWord.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Whitespace-only input counts as empty and hides the clear icon; any other input
                // shows it and enables connect unless an attempt is in progress.
                if(s.toString().trim().length()==0){
                    imgDelPwd.setVisibility(View.GONE);
                }else{
                    imgDelPwd.setVisibility(View.VISIBLE);
                    if (s.toString().equals(etWifiPassWord.getText().toString()) && !isConnecting) {
                        btnConnect.setEnabled(true);
                    } else {
                        btnConnect.setEnabled(false);
                    }
                }

            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gotoConnect();
            }
        });
    }

    /**
     * Starts one connection attempt: it locks the form, resets the round counter and success flag,
     * and starts the SADP loop at once while the SDK configuration runs in parallel on its own
     * thread.
     */
    private void gotoConnect() {
        loadStart();
        isConnecting = true;
        time = 12;
        isSadpSearched = false;
        handler.sendEmptyMessage(FileConstants.SADP);

        // The listener callbacks here only log, so success and failure are decided by the SADP
        // loop in the handler, not by this listener.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    mEZOpenSDK.startConfigWifi(HSWirelessConfigureActivity.this, etWifiName.getText().toString(), etWifiPassWord.getText().toString(), new DeviceDiscoveryListener() {
                        @Override
                        public void onDeviceLost(DeviceInfo deviceInfo)
                        {
                            KLog.e("mEZOpenSDK", deviceInfo);
                        }

                        @Override
                        public void onDeviceFound(DeviceInfo deviceInfo)
                        {
                            KLog.e("mEZOpenSDK", deviceInfo);
                        }

                        @Override
                        public void onError(String s, int i)
                        {
                            KLog.e("mEZOpenSDK", s, i);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    // Forcing time to 0 makes the next SADP_SEARCH_FAIL message take it below zero
                    // and enter the failure branch, so the attempt ends after the current round.
                    time = 0;
                }
            }
        }).start();


    }

    private void loadStart() {
        etWifiPassWord.setEnabled(false);
        imgDelPwd.setClickable(false);
        tvDot.startLoading();
        tvConnect.setText(R.string.h100_net_connect);
        btnConnect.setEnabled(false);
    }
    private void loadFinish() {
        etWifiPassWord.setEnabled(true);
        imgDelPwd.setClickable(true);
        tvDot.stopLoading();
        // The connect button stays disabled after an attempt; onResume or editing the password
        // enables it again.
        btnConnect.setEnabled(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        this.setBottomProgress(1);
        // If the user returns to this screen while an attempt is still polling, the loading state
        // is left as it is; otherwise the form is reset to idle.
        if (!isConnecting) {
            tvConnect.setText(R.string.device_connect_wifi);
            etWifiPassWord.setEnabled(true);
            imgDelPwd.setClickable(true);
            btnConnect.setEnabled(true);
            etWifiPassWord.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the SDK configuration and SADP search and clearing queued messages keeps the
        // polling loop from running after the activity is gone.
        mEZOpenSDK.stopConfigWiFi();
        tvDot.stopLoading();
        SadpConnect.getInstance().stopSadp();
        handler.removeCallbacksAndMessages(null);
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FileConstants.SADP:
                    SadpConnect.getInstance().searchDeviceBySadp(HSWirelessConfigureActivity.this, handler);
                    handler.sendEmptyMessageDelayed(FileConstants.SADP_SEARCH_FAIL, 3000);
                    break;
                case FileConstants.SADP_SEARCH_SUCCESS: //收到局域网内 H100接口强求
                    // Every success message stops both the search and the SDK configuration, but
                    // only the first one in an attempt navigates.
                    SadpConnect.getInstance().stopSadp();
                    mEZOpenSDK.stopConfigWiFi();

                    if(!isSadpSearched){
                        // msg.obj may be null; version then stays null and is passed to the
                        // version check as is.
                        SadpInfoBean info = (SadpInfoBean) msg.obj;
                        String version = null;
                        if (info != null) {
                            version = info.getBuildVersion();
                        }
                        isSadpSearched = true;
                        isConnecting = false;
                        loadFinish();
                        Intent intent = new Intent(HSWirelessConfigureActivity.this,
                            HSSetPwdV4Activity.class);
                        // The extra records whether the device's build version passes
                        // HSH100Util.isSupportVersion against that build string.
                        intent.putExtra("supportDeviceName", HSH100Util.isSupportVersion(version, "V1.7.5_Build_180807"));
                        startActivity(intent);
                    }
                    break;
                case FileConstants.SADP_SEARCH_FAIL:
                    // A failure timer still queued after a success is ignored here because
                    // isSadpSearched is already true.
                    if(!isSadpSearched){
                        SadpConnect.getInstance().stopSadp();
                        time--;
                        if(time<=0){
                            mEZOpenSDK.stopConfigWiFi();
                            isConnecting=false;
                            loadFinish();
                            Intent intent = new Intent(HSWirelessConfigureActivity.this,HSWiredlessConfigureFailActivity.class);
                            HSWirelessConfigureActivity.this.startActivity(intent);
                        }else{
                            handler.sendEmptyMessageDelayed(FileConstants.SADP,2000);
                        }
                    }
                    break;
            }
        }
    };


    @Override
    public void onTopBarClickLeft()
    {
        finish();
    }

    @Override
    public void onTopBarClickRight()
    {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task makes MainActivity the only activity in the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onTopBarClickCenter()
    {

    }

    @Override
    public void onTopBarClickRightSecond()
    {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Any touch switches the window from the always-hidden mode set in onCreate to resize
        // mode, so the keyboard can appear and the layout adjusts to it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivitySoftKeyboardOpened(int keyboardHeightInPx)
    {
        // The content scrolls up by the keyboard height minus 300 px. For example, an 800 px
        // keyboard scrolls it by 500 px, and a keyboard shorter than 300 px gives a negative
        // offset that scrolls it down.
        keyboardScrollOffset = keyboardHeightInPx - 300;
        content.scrollBy(0, keyboardScrollOffset);
    }

    @Override
    public void onActivitySoftKeyboardClosed()
    {
        // Undoes the opening scroll with the stored offset; if the open callback never ran, the
        // offset is 0 and nothing moves.
        content.scrollBy(0, -keyboardScrollOffset);

    }
}
