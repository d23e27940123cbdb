/*
 * Shows the progress of connecting the phone to a W100 device's Wi-Fi and reports success or
 * failure. onCreate loads the stored serial number and password, registers on EventBus and starts
 * a connection. An SSID containing "ROUTER-" is joined through WifiManager as WPA, and a
 * one-second CountTask then polls for up to 16 ticks. Any other SSID, or none at all, triggers a
 * direct-connect broadcast instead. Results arrive as String events that set getResult; success
 * switches the same timer to a two-second countdown that restarts MainActivity, while failure or
 * timeout shows retry and Wi-Fi-settings options.
 */
package com.selnelia.histor.ui.activities.w100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.w100.HSWifiAutoConnectManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HSW100ConnectActivity extends Activity implements View.OnClickListener {

    /**
     * The two String events this screen expects on EventBus; onEventMainThread matches them
     * exactly.
     */
    public static final String ACTION_CONNECT_SUCCEED = "connect_succeed";
    public static final String ACTION_CONNECT_FAILED = "connect_failed";

    private TextView tvTip1, tvTip2, tvSsid, tvConnectStatus, tvTitle;
    private ImageView imgConnectStatus, imgBack, imgRefresh;
    private Button btnToWlan;
    private View llContent, llRefresh;
    /**
     * Set by either result event; the polling CountTask cancels itself once it sees true.
     */
    private boolean getResult = false;
    private CountTask countTask;
    /**
     * Counts polling ticks across tasks and is reset to 0 only when it passes 15; home-mode ticks
     * increase it too.
     */
    private int count;
    /**
     * A single Timer is reused for every CountTask and cancelled in onDestroy.
     */
    private Timer timer;
    private Animation rotateAnimation;
    private String serialNum;
    private String password;
    private boolean isToHome = false; //返回值是否是返回首页
    /**
     * Seconds left before returning home; set to 2 on success and counted down on the UI thread.
     */
    private int allCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_connect);
        serialNum = SharedPreferencesUtil.getParam(this, "serialNum", "");
        password = SharedPreferencesUtil.getParam(this, "password", "");
        // Registration happens before initConnect so that a result posted during connection setup
        // is delivered.
        EventBus.getDefault().register(this);
        initView();
        initConnect();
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

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llContent = findViewById(R.id.ll_content);
        tvSsid = (TextView) findViewById(R.id.tv_ssid);
        tvConnectStatus = (TextView) findViewById(R.id.tv_connect_status);
        tvTip1 = (TextView) findViewById(R.id.tip1);
        tvTip2 = (TextView) findViewById(R.id.tip2);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgConnectStatus = (ImageView) findViewById(R.id.img_connect_status);
        btnToWlan = (Button) findViewById(R.id.btn_to_wlan);
        imgRefresh = (ImageView) findViewById(R.id.img_refresh);
        llRefresh = findViewById(R.id.ll_refresh);

        tvTitle.setText(getString(R.string.wlan_connect_title));
        imgBack.setOnClickListener(this);
        btnToWlan.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
    }

    private void initConnect() {
        tvTip1.setText(getString(R.string.about_time_tip));
        tvTip2.setText(getString(R.string.about_wait_tip));
        tvConnectStatus.setText(getString(R.string.wlan_connecting));
        imgConnectStatus.setImageResource(R.mipmap.wifi_connecting);

        //连接w100
        connectW100();
    }

    private void connectW100() {
        // A null SSID or one without "ROUTER-" takes the direct path, which shows the serial
        // number instead.
        String ssid = HSW100Util.getW100Ssid(this, serialNum);
        if (ssid != null) {
            if (ssid.contains("ROUTER-")) {
                tvSsid.setText(ssid);
                connectRouterWifi(ssid);
            } else {
                tvSsid.setText(serialNum);
                connectDirect();
            }
        } else {
            tvSsid.setText(serialNum);
            connectDirect();
        }
    }

    /**
     * Re-reads the password, starts the WPA join, then replaces any running CountTask so only one
     * polls at a time. getResult is reset so that an earlier result does not stop the new poll
     * immediately. The first tick comes after 1 s and then once per second.
     */
    private void connectRouterWifi(String ssid) {
        String password = SharedPreferencesUtil.getParam(HSW100ConnectActivity.this, "password", "");
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        HSWifiAutoConnectManager wifiAutoConnectManager = new HSWifiAutoConnectManager(wifiManager);
        wifiAutoConnectManager.connect(ssid, password, HSWifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
        if (timer == null) {
            timer = new Timer();
        }
        if (countTask != null) {
            countTask.cancel();
        }
        getResult = false;
        countTask = new CountTask(isToHome);
        timer.schedule(countTask, 1000, 1000);
    }

    /**
     * Only sends the broadcast and starts no timer, so on this path the timeout view appears only
     * through an ACTION_CONNECT_FAILED event.
     */
    private void connectDirect() {
        Intent intent = new Intent("android.net.wifi.p2p.SCANTOCONNECT");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_to_wlan:
                // Shows the network name pattern and password before opening system Wi-Fi
                // settings, then closes this screen.
                Toast.makeText(this, getString(R.string.w100_WiFi_name) + " DIRECT(ROUTER)-" + serialNum + " \n"
                        + getString(R.string.w100_WiFi_pwd) + password, Toast.LENGTH_LONG).show();
                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                startActivity(wifiSettingsIntent);
                finish();
                break;
            case R.id.img_refresh:
                // One 1 s turn plus 15 repeats spins the icon for about 16 s unless a result view
                // cancels it first.
                rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                rotateAnimation.setInterpolator(linearInterpolator);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(15);
                rotateAnimation.setFillAfter(true);
                imgRefresh.startAnimation(rotateAnimation);

                tvConnectStatus.setText(getString(R.string.restart_connect));
                connectW100();
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(String result) {
        switch (result) {
            case ACTION_CONNECT_SUCCEED:
                getResult = true;
                Log.d("jwf", "onEventMainThread:返回连接成功 ");
                setConnectSuccessView();
                break;
            case ACTION_CONNECT_FAILED:
                getResult = true;
                Log.d("jwf", "onEventMainThread:返回连接失败 ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setConnectTimeoutView();
                    }
                });
                break;
        }
    }

    private void setConnectSuccessView() {
        llContent.setBackgroundResource(R.mipmap.w100_background_blue);
        tvConnectStatus.setText(getString(R.string.wlan_connect_success));
        imgConnectStatus.setImageResource(R.mipmap.wifi_success);
        tvTip1.setText(getString(R.string.device_connect_success));
        tvTip1.setTextAppearance(this, R.style.text_16_63bcfe);
        tvTip2.setTextAppearance(this, R.style.text_14_c0d1dc);
        btnToWlan.setVisibility(View.GONE);
        llRefresh.setVisibility(View.GONE);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        // Switches the timer to home mode with allCount 2: at 1 s the text shows 1, and at 2 s it
        // reaches 0 and MainActivity starts with is_from_w100_login set.
        if (timer == null) {
            timer = new Timer();
        }
        if (countTask != null) {
            countTask.cancel();
        }
        isToHome = true;
        allCount = 2;
        countTask = new CountTask(isToHome);
        timer.schedule(countTask, 1000, 1000);
    }

    /**
     * Does not cancel the timer; a polling task stops on its own once getResult is true or count
     * passes 15.
     */
    private void setConnectTimeoutView() {
        llContent.setBackgroundResource(R.mipmap.w100_background_red);
        tvConnectStatus.setText(getString(R.string.wlan_connect_failed));
        imgConnectStatus.setImageResource(R.mipmap.wifi_time_out);
        btnToWlan.setVisibility(View.VISIBLE);
        llRefresh.setVisibility(View.VISIBLE);
        tvTip1.setText(getString(R.string.question_about_connect));
        tvTip1.setTextAppearance(this, R.style.text_15_999999);
        tvTip2.setText(getString(R.string.about_4G_tip));
        tvTip2.setTextAppearance(this, R.style.text_12_c4c3c3);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    /**
     * Unregistering stops events from reaching a destroyed screen, and cancelling the timer
     * prevents a pending countdown from opening MainActivity afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Each task is fixed at construction to one mode: polling for a result, or counting down to
     * the home screen.
     */
    private class CountTask extends TimerTask {
        boolean isToHome;

        public CountTask(boolean isToHome) {
            this.isToHome = isToHome;
        }

        @Override
        public void run() {
            count = count + 1;
            if (isToHome) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The decrement, text update and zero check all run on the UI thread; "%d"
                        // is replaced as plain text rather than formatted.
                        allCount--;
                        tvTip2.setText(getString(R.string.back_to_home).replace("%d", "" + allCount));
                        if (allCount == 0) {
                            allCount = 0;
                            CountTask.this.cancel();
                            Intent i = new Intent(HSW100ConnectActivity.this, MainActivity.class).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("is_from_w100_login", true);
                            startActivity(i);
                        }
                    }
                });
            } else {
                // cancel() only stops future runs, so the timeout check below still runs on this
                // tick.
                if (getResult) {
                    cancel();
                }
                Log.d("jwf", "run w100connect: " + count);
                // On tick 16 with no result yet, the timeout view is shown; count is reset either
                // way and polling stops.
                if (count > 15) {
                    count = 0;
                    if (!getResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setConnectTimeoutView();
                            }
                        });
                    }
                    cancel();
                    Log.d("jwf", "runqqqq:w100connect " + count);
                }
            }
        }
    }
}
