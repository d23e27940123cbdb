/*
 * Lists the ways to add a device and routes each choice to its next screen. Tapping the QR code
 * text closes this screen. The W100 row opens HSWDeviceConfirmOpenActivity. The H100 row starts a
 * network scan, but only while the phone is on Wi-Fi and no H100 token and gateway are stored.
 * Otherwise it shows a toast, or a dialog that offers to open the system Wi-Fi settings. The
 * top-bar right button restarts MainActivity on a cleared task, and onResume/onPause report this
 * page to the analytics agent.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.login.HSNetScanV3Activity;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

@Deprecated
public class HSManualAddDeviceActivity extends HSHDeviceGuideBaseActivity {

    private TextView tvQrcode;
    private LinearLayout llW100;
    private LinearLayout llH100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_add_device);
        setCenterTitle(getString(R.string.add_device));
        initView();
        initData();
    }

    private void initView() {
        llW100 = (LinearLayout) findViewById(R.id.ll_add_w100);
        llH100 = findViewById(R.id.ll_add_h100);
        tvQrcode = (TextView) findViewById(R.id.tv_qrcode);
        // Finishing hands control back to whichever screen started this one; nothing is returned
        // to it.
        tvQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        llW100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HSManualAddDeviceActivity.this, HSWDeviceConfirmOpenActivity.class));
            }
        });

        llH100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                h100ManualSearchClick();
            }
        });
    }

    /**
     * Checks Wi-Fi before the stored device, so a phone without Wi-Fi always gets the settings
     * dialog, even when an H100 is already saved. With Wi-Fi and no saved device the scan screen
     * opens; with a saved device the user is told to delete it first.
     */
    private void h100ManualSearchClick() {
        HSWIFIUtil wifiUtil = new HSWIFIUtil(this);
        if(wifiUtil.isConnectWifi()) {
            if (!hasHDevice()){
                startActivity(new Intent(this, HSNetScanV3Activity.class));
            }else{
                ToastUtil.showLongToast(R.string.delete_current_device);
            }
        }else{
            showOpenWifiDialog();
        }
    }

    private void showOpenWifiDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.h100_open_wifi_tip);

        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.go_setting),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startActivity throws if no activity handles ACTION_WIFI_SETTINGS;
                        // catching it means the dialog is still dismissed on the line below.
                        try {
                            Intent settingIntent = new Intent(
                                    Settings.ACTION_WIFI_SETTINGS);
                            startActivity(settingIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * True only when both the H100 token and the stored gateway are non-empty. For example, a
     * token with a gateway of "" gives false, so the scan is allowed.
     */
    private boolean hasHDevice() {
        String accessToken = ToolUtils.getH100Token();
        String gateway = (String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "");
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(gateway)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One-button dialog whose listener closes it through the static DialogUtil.dialog field. That
     * field is the one showOneButtonDialog leaves open.
     */
    private void showMustWifiConnectWarning() {
        DialogUtil.showOneButtonDialog(this, getString(R.string.wifi_config), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dialog.dismiss();
                    }
                });
    }

    private void initData() {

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
        // NEW_TASK with CLEAR_TASK drops every activity in the task, this one included, so
        // MainActivity becomes the only screen and back cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below so the analytics agent can time how long this page stays in
        // front.
        MobclickAgent.onResume(this);
        // Resets the base-class bottom progress to 0 each time the screen comes back to the front.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}
