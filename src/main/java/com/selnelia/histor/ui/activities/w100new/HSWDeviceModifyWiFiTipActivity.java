/*
 * Guides the user to reconnect Wi-Fi and then looks for the device on the local network with SADP.
 * Tapping the button cancels any running timers and opens the system Wi-Fi settings. It also
 * starts a repeating timer that launches a SADP search, whose result arrives as a message on
 * mHandler. A success message rebuilds the long connection, records the device as the current one
 * and restarts MainActivity in a cleared task. A failure message, whether from the search or from
 * the delayed timeout, re-enables the button for a retry. The isSearchSadp flag, written by both
 * the timer task and the handler, keeps at most one search waiting for its result.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.sadp.DeviceFindCallBack;
import com.hikvision.sadp.SADP_DEVICE_INFO;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.w100.HSEventManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HSWDeviceModifyWiFiTipActivity extends HSHDeviceGuideBaseActivity {
    private TextView tvTitle;
    private TextView tvTitle2;
    private TextView tvTip;
    private Button btnConnect;
    private ImageView img;

    private String ssid;
    private String currentSsid;
    private Timer timer;
    private Timer sadpTimer;
    /**
     * Devices reported by SadpSearchCallback, appended in callback order and never cleared in this
     * class; an empty list after the search window counts as failure.
     */
    private List<SadpInfoBean> infoList = new ArrayList<>();
    /**
     * Length of one search window in milliseconds: the repeat period of the button's timer, the
     * delay of the timeout failure message and the wait in sadpW100 before results are read.
     */
    private final int SEARCH_TIME = 3000;
    /**
     * Taken from the launching intent's isStaMode extra, false when the extra is absent; it
     * selects which title, tip and picture resources are shown.
     */
    private Boolean isStaMode;
    /**
     * Set when a search starts and cleared by either handler message, so the repeating timer
     * starts a new search only after the previous one has reported back.
     */
    private boolean isSearchSadp = false;//是否已开启sadp搜索设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_modify_pwd_tip);
        setCenterTitle(getString(R.string.connect_w100));
        setLeftBtn(0, 0);
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle2 = (TextView) findViewById(R.id.tv_title_2);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        btnConnect = (Button) findViewById(R.id.btn_connect);
        img= (ImageView) findViewById(R.id.img);
        // Clearing the foreground drawable leaves only the background picture chosen below
        // visible.
        img.setImageResource(0);

         isStaMode = getIntent().getBooleanExtra("isStaMode", false);
        KLog.e("isStaMode===" + isStaMode);

        // The two branches differ only in the string and picture resources they show.
        if(isStaMode){
            tvTitle.setText(getString(R.string.phone_wifi_reconnect_title));
            tvTitle2.setText(getString(R.string.phone_wifi_reconnect_tip));
            img.setBackgroundResource(R.mipmap.g_home_wifi);
        }else {
            tvTitle.setText(getString(R.string.w100_wifi_reconnect_title));
            tvTitle2.setText(getString(R.string.w100_wifi_reconnect_tip));
            img.setBackgroundResource(R.mipmap.g_mo_wi_w100);
        }

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels both timers first so repeated taps do not stack several repeating search
                // tasks.
                stopTimeTask();
                timer = new Timer();
                // First run after one second, then every SEARCH_TIME (3000 ms); each run moves to
                // the UI thread because it touches views and the isSearchSadp flag that mHandler
                // also writes.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Skips the work once the activity is finishing, since the timer thread
                        // keeps firing until stopTimeTask cancels it.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Ticks that arrive while a search is still waiting for its
                                    // success or failure message do nothing.
                                    if(!isSearchSadp){
                                        isSearchSadp = true;
                                        KLog.e("开启sadp搜索W100");
                                        tvTip.setText("");
                                        btnConnect.setText(getString(R.string.connecting));
                                        // Disabled while searching; showSearchSuccess or
                                        // showSearchFail enables it again.
                                        btnConnect.setEnabled(false);


                                        // Results come back as W100_SADP_SEARCH_SUCCESS or
                                        // W100_SADP_SEARCH_FAIL messages on mHandler, handled at
                                        // the end of this class.
                                        SadpConnect.searchW100DeviceBySadp(HSWDeviceModifyWiFiTipActivity.this,mHandler);
                                        // 1257: 搜索超时按失败处理
                                        mHandler.sendEmptyMessageDelayed(FileConstants.W100_SADP_SEARCH_FAIL,SEARCH_TIME);
                                    }

                                }
                            });
                        }
                    }
                }, 1000, SEARCH_TIME);

                //打开系统WiFi设置页面
                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                // The settings screen covers this activity while the timer keeps running, so a
                // search can already be under way when the user comes back.
                startActivity(wifiSettingsIntent);

            }
        });
    }

    private void initData() {
        ssid = getIntent().getStringExtra("ssid");
        KLog.e("W100连接WiFi：" + ssid);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            String c_ssid=wifiInfo.getSSID();
                            if ((currentSsid == null) || !currentSsid.equals(c_ssid)) {

                                currentSsid =c_ssid;


                                HSWIFIUtil hswifiUtil = new HSWIFIUtil(HSWDeviceModifyWiFiTipActivity.this);
                                if (!hswifiUtil.isConnectWifi()) {
                                    tvTip.setText(R.string.no_network);
                                } else {
                                    tvTip.setText("");
                                }

                                if (c_ssid.contains(ssid)) {
                                    KLog.e("当前手机WiFi和W100连接WiFi一致"+"---c_ssid:"+c_ssid+" ssid:"+ssid);
                                    sadpW100();
                                }
                            }
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    private void sadpW100() {
        tvTip.setText("");
        btnConnect.setText(getString(R.string.connecting));
        btnConnect.setEnabled(false);

        SadpConnect.searchDeviceBySadp(new SadpSearchCallback());
        sadpTimer = new Timer();
        sadpTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    SadpConnect.getInstance().stopSadp();
                    if (infoList.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSearchFail();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String serialNum = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
                                KLog.e("serialNum---" + serialNum);

                                for (int i = 0; i < infoList.size(); i++) {
                                    //判断序列号
                                    if (infoList.get(i).getSerialNo().equals(serialNum)) {
                                        KLog.e(infoList.get(i).getSerialNo() + " " + infoList.get(i).getIpAddress() + " " + infoList.get(i).getIsActivated());
                                        String ip  = infoList.get(i).getIpAddress();

                                        SharedPreferencesUtil.setParam(HSWDeviceModifyWiFiTipActivity.this, "saveGateway", "http://" +  ip + ":80" );
                                        SharedPreferencesUtil.setParam(HSWDeviceModifyWiFiTipActivity.this, "saveGatewayHttp", "http://" +  ip + ":80" );
                                        SharedPreferencesUtil.setParam(HSWDeviceModifyWiFiTipActivity.this, "saveGatewayHttps", "https://" +  ip + ":20443" );

                                        HSEventManager.getInstance().stopLongConnection();
                                        if (!HSApplication.isW100NewLongConnectOnline) {
                                            HSEventManager.getInstance().buildLongConnection();
                                            String identity = SharedPreferencesUtil.getParam(HSWDeviceModifyWiFiTipActivity.this,"identity","");
                                            if(identity.equals("0")){
                                                HSEventManager.getInstance().eventNoticeConnection();
                                            }
                                        }
                                        showSearchSuccess();
                                        break;
                                    } else {
                                        showSearchFail();
                                    }
                                }

                            }
                        });

                    }
                }
            }
        }, SEARCH_TIME);
    }

    /**
     * Marks the device as current under the fixed serial "W100", both in memory and in persistent
     * preferences. It registers a clone of the bean with HSDeviceManager and restarts MainActivity
     * with the task cleared, which removes this guide flow from the back stack.
     */
    private void showSearchSuccess() {
        tvTip.setText(R.string.search_success);
        btnConnect.setText(getString(R.string.connect));
        btnConnect.setEnabled(true);
        SadpConnect.stopW100Sadp();
        //连接成功
        HSDeviceInfo.CURRENT_SN = "W100";
        SharedPreferencesUtil.setPersistentData(HSWDeviceModifyWiFiTipActivity.this, "currentSN", "W100");

        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn("W100");
        bean.setModel("W100");
        HSDeviceInfo.replaceDevice(bean);
        // A failed clone is only logged; navigation to MainActivity still happens.
        try {
            HSDeviceBean deviceBean = bean.clone();
            HSDeviceManager.getInstance().addDevice(deviceBean);
            HSDeviceManager.getInstance().setCurrentDevice(deviceBean);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(HSWDeviceModifyWiFiTipActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("is_from_w100_login", true);
        startActivity(intent);
        finish();
    }

    /**
     * The tip tells a phone without Wi-Fi apart from a search that ran but found nothing; in both
     * cases SADP is stopped and the button is re-enabled with the retry label.
     */
    private void showSearchFail() {
        HSWIFIUtil hswifiUtil = new HSWIFIUtil(HSWDeviceModifyWiFiTipActivity.this);
        if (!hswifiUtil.isConnectWifi()) {
            tvTip.setText(R.string.no_network);
        } else {
            tvTip.setText(R.string.connected_fail);
        }
        btnConnect.setText(getString(R.string.reconnect));
        btnConnect.setEnabled(true);
        SadpConnect.stopW100Sadp();
    }

    @Override
    public void onTopBarClickLeft() {

    }

    @Override
    public void onTopBarClickRight() {
        // Leaves the guide by making MainActivity the root of a fresh task, which also drops this
        // activity and any earlier guide screens.
        Intent intent = new Intent(HSWDeviceModifyWiFiTipActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    /**
     * Turns each device report from the SADP library into a SadpInfoBean and appends it to
     * infoList.
     */
    private class SadpSearchCallback implements DeviceFindCallBack {
        @Override
        public void fDeviceFindCallBack(SADP_DEVICE_INFO sadp_device_info) {
            saveInfo(sadp_device_info);
        }

        private void saveInfo(SADP_DEVICE_INFO sadp_device_info) {
            SadpInfoBean bean = new SadpInfoBean();
            bean.setIsActivated(sadp_device_info.byActivated);
            bean.setModel(bytesToString(sadp_device_info.szDevDesc));
            bean.setIpAddress(bytesToString(sadp_device_info.szIPv4Address));
            bean.setSerialNo(bytesToString(sadp_device_info.szSerialNO));

            infoList.add(bean);
        }

        /**
         * Reads a zero-terminated byte field as UTF-8 text up to the first zero byte; for example,
         * the bytes of "abc" followed by 0 give "abc". With no zero byte, searchByte returns -1,
         * the String constructor throws, and the exception is logged before null is returned.
         */
        private String bytesToString(byte[] datas) {
            String result = null;
            try {
                int index = searchByte(datas, (byte) 0x00);
                result = new String(datas, 0, index, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                KLog.e("jdoe", "ip转化异常");
            }
            return result;
        }

        /**
         * Linear scan returning the index of the first byte equal to value, or -1 if none matches;
         * an empty array gives -1.
         */
        private int searchByte(byte[] datas, byte value) {
            int size = datas.length;
            for (int i = 0; i < size; i++) {
                if (datas[i] == value) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Cancels and clears both timers; the null checks make repeated calls harmless.
     */
    private void stopTimeTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (sadpTimer != null) {
            sadpTimer.cancel();
            sadpTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any SADP search and both timers so neither timer schedules further runs after the
        // activity is gone.
        SadpConnect.getInstance().stopSadp();
        stopTimeTask();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down events are not passed to the superclass handler, so the default back
        // handling for them is skipped.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 1256: sadp搜索成功, 1257: sadp搜索失败
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both outcomes clear isSearchSadp so the repeating timer may start another search,
            // and each stops SADP inside showSearchSuccess or showSearchFail. The handler runs on
            // the looper of the thread that created it, the main thread for this activity, so view
            // updates are allowed here.
            switch (msg.what) {
                case FileConstants.W100_SADP_SEARCH_SUCCESS:
                    KLog.e("sadp 搜索成功");
                    isSearchSadp = false;

                    // The long connection is rebuilt only when the application flag reports it
                    // offline after the stop; the notice connection is added only when the stored
                    // identity is "0".
                    HSEventManager.getInstance().stopLongConnection();
                    if (!HSApplication.isW100NewLongConnectOnline) {
                        HSEventManager.getInstance().buildLongConnection();
                        String identity = SharedPreferencesUtil.getParam(HSWDeviceModifyWiFiTipActivity.this,"identity","");
                        if(identity.equals("0")){
                            HSEventManager.getInstance().eventNoticeConnection();
                        }
                    }
                    showSearchSuccess();


                    break;
                // Sent either by the search itself or by the delayed timeout queued when the
                // search started.
                case FileConstants.W100_SADP_SEARCH_FAIL:
                    KLog.e("sadp 搜索失败");
                    isSearchSadp = false;
                    showSearchFail();
                    break;
            }
        }
    };
}
