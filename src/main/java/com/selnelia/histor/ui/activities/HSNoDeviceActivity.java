/*
 * Start screen offering two ways to reach a device: scanning a QR code with the camera or scanning
 * the local network over Wi-Fi. It also links to the user agreement and privacy policy in a web
 * view. Camera permission is requested on demand with request code 1, and
 * onRequestPermissionsResult opens the scanner once it is granted. The first back press only
 * warns, and a second press within two seconds ends traffic monitoring and exits the process.
 */
package com.selnelia.histor.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.HSCaptureV3Activity;
import com.selnelia.histor.login.HSNetScanV3Activity;
import com.selnelia.histor.statistics.traffic.HSTrafficManager;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.PermissionUtil;
import com.selnelia.histor.utils.StatusBarUtil;

public class HSNoDeviceActivity extends Activity  {

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long mExitTime = 0;  // 退出时间
    @BindView(R.id.btn_qr_code)
    Button btnQrCode;
    @BindView(R.id.btn_net_scan)
    Button btnNetScan;
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.tv_policy)
    TextView tvPolicy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_no_device);
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this,true);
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.btn_qr_code, R.id.btn_net_scan, R.id.tv_protocol, R.id.tv_policy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_qr_code:
                // 二维码
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtil.hasPermission(HSNoDeviceActivity.this, Manifest.permission.CAMERA)) {        //有相机权限
                        Intent intent = new Intent(HSNoDeviceActivity.this, HSCaptureV3Activity.class);
                        startActivity(intent);
                    } else {
                        // Request code 1 is matched in onRequestPermissionsResult, which opens the
                        // scanner once access is granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    }
                } else {
                    Intent intent = new Intent(HSNoDeviceActivity.this, HSCaptureV3Activity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_net_scan:
                // 网络扫描
                goToNetScan();
                break;
            case R.id.tv_protocol:
                // Both links open HSWebViewActivity, passing the page address as "url" and a
                // localized heading as "title".
                Intent protocolIntent = new Intent(this, HSWebViewActivity.class);
                protocolIntent.putExtra("url", "https://static.example/html/agreement_cn.html");
                protocolIntent.putExtra("title",getString(R.string.user_protocol));
                startActivity(protocolIntent);
                break;
            case R.id.tv_policy:
                Intent policyIntent = new Intent(this, HSWebViewActivity.class);
                policyIntent.putExtra("url", "https://static.example/html/privacypolicy_cn.html");
                policyIntent.putExtra("title",getString(R.string.privacy_policy));
                startActivity(policyIntent);
                break;
        }
    }

    private void goToNetScan(){
        //跳转网络扫描
        HSWIFIUtil wifiUtil = new HSWIFIUtil(this);
        // Network scanning needs a Wi-Fi connection; without one the user is offered the system
        // Wi-Fi settings instead.
        if (wifiUtil.isConnectWifi()) {
            Intent intent = new Intent(HSNoDeviceActivity.this, HSNetScanV3Activity.class);
            startActivity(intent);
        }else {
            //跳转设置WIFI页面
            showOpenWifiDialog();
        }
    }

    private void showOpenWifiDialog(){
        new CustomDialog.Builder(this).setMessage(R.string.open_wifi_tip)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegTextColor(ContextCompat.getColor(this, R.color.C919bb0))
                .setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system Wi-Fi settings with this screen left underneath;
                        // tapping the scan button again rechecks the connection.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty result, as when the request is interrupted, and any denied entry both leave
            // the user on this screen with no message.
            if (grantResults.length > 0) {
                boolean granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    startActivity(new Intent(this, HSCaptureV3Activity.class));
                }
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exiting takes two presses within 2000 ms. With mExitTime at 0 the first press always
            // shows the toast and stores, say, 10000. A press at 11500 comes 1500 ms later and
            // exits, while one at 12500 only shows the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                MobclickAgent.onEvent(HSApplication.mContext,"safe_withdrawing");
                Toast.makeText(this, getString(R.string.exit_app_tip), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Traffic monitoring is ended only when the app may read network statistics.
                if (HSTrafficManager.hasPermissionToReadNetworkStats(HSApplication.mContext)) {
                    HSTrafficManager.getInstance().trafficMonitorEnd(HSApplication.mContext);
                }
                finish();
                // System.exit ends the whole process after finish, not just this screen.
                System.exit(0);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
