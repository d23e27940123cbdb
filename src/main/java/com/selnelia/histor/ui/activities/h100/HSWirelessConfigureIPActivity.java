/*
 * Lets the user reach the H100 by typing its IP address instead of searching for it. Confirm locks
 * the form and checks reachability through HSW100Util, which reports back through handleResult. If
 * the address is reachable, the IP and the gateway URLs built from it are saved, and the stored
 * light_status picks the next screen: red opens password setup and white opens login with password
 * input. If it is not reachable, a toast is shown and the field is unlocked.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.HSSetPwdV4Activity;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;

public class HSWirelessConfigureIPActivity extends HSHDeviceGuideBaseActivity implements HSW100Util.PingIPInterface {
    private EditText etInputIP;
    private Button btnConfirm;
    /**
     * Read once in onCreate and used only to choose the bottom progress step; handleResult reads
     * the stored value again.
     */
    private int lightStatus;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_connect_ip);
        setCenterTitle(getString(R.string.enter_ip_address));
        initView();
        lightStatus = (int) SharedPreferencesUtil.getH100Param(this, "light_status", 0);
        img = (ImageView) findViewById(R.id.img);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Red light shows step 1 and white shows step 0; any other status leaves the progress bar
        // as it is.
        if (lightStatus==HSHDeviceGuideActivity.RED_LIGHT){
            setBottomProgress(1);
        }else if (lightStatus==HSHDeviceGuideActivity.WHITE_LIGHT){
            setBottomProgress(0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        etInputIP = (EditText) findViewById(R.id.et_input_ip);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        etInputIP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ip = etInputIP.getText().toString();
                if (!TextUtils.isEmpty(ip)) {
                    // The button is only ever enabled here, as soon as the field holds any text;
                    // the text is not checked as an IP address before the reachability test.
                    btnConfirm.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到密码设置界面
                btnConfirm.setEnabled(false);
                gotoHSH100SetPasswordActivity();
            }
        });

    }

    private void gotoHSH100SetPasswordActivity() {
        loadStart();
        String ip = etInputIP.getText().toString();
        // PingIPHandler is given this activity as its PingIPInterface, so the outcome comes back
        // through handleResult.
        HSW100Util.isHIpReachable(ip, 300, new HSW100Util.PingIPHandler(this));


    }

    private void loadStart() {
        etInputIP.setEnabled(false);
        btnConfirm.setEnabled(false);
    }


    @Override
    public void onTopBarClickCenter() {
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void handleResult(boolean isReachable) {
        if (isReachable) {

            String ip = etInputIP.getText().toString();
            SharedPreferencesUtil.setH100Param(this, "h100IpAddress", ip);
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", "http://" + ip + ":80");
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", "https://" + ip + ":20443");
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "iQiySaveGateway", "http://" + ip + ":46736");
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "BTSaveGateway", "http://" + ip + ":6800");
            // Sets the application-wide flag that the H100 search has finished, here met by the
            // address the user entered.
            HSApplication.isH100SearchFinished = true;

            // The status is read fresh here; a value other than red or white saves the address but
            // opens no screen.
            int status = (int) SharedPreferencesUtil.getH100Param(this, "light_status", 0);

            if (status==HSHDeviceGuideActivity.RED_LIGHT){
                startActivity(new Intent(HSWirelessConfigureIPActivity.this, HSSetPwdV4Activity.class));
            }else if (status==HSHDeviceGuideActivity.WHITE_LIGHT){
                Intent intent =new Intent(HSWirelessConfigureIPActivity.this, HSLoginV3Activity.class);
                intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                startActivity(intent);
            }

        } else {
            ToastUtil.showShortToast(getString(R.string.network_not_available));
            // Only the field is re-enabled; the confirm button becomes usable again once the text
            // changes.
            etInputIP.setEnabled(true);
            return;
        }

    }


}
