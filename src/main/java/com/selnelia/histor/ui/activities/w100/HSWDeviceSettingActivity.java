/*
 * Shows and controls the settings screen for a connected W100 device, talking to the device over
 * HTTP through the saved gateway address. onCreate reads the session values from
 * SharedPreferences, binds the views and registers a receiver for connection and heartbeat
 * broadcasts. Each onResume either greys the screen out or calls loadByNet, which fires five
 * independent GET requests whose callbacks fill in the battery, user count, Wi-Fi mode, current
 * Wi-Fi and frequency fields. setOfflineView switches rows between clickable and disabled from the
 * connection state, the identity value and the last heartbeat battery value in brief. Row clicks
 * open sub-screens with the fetched data; logout confirms, shows a loading overlay, then clears
 * local data and restarts the task.
 */
package com.selnelia.histor.ui.activities.w100;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSEventBean;
import com.selnelia.histor.bean.w100.HSModeData;
import com.selnelia.histor.bean.w100.HSWifiFrequencyData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.INAddDevActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置
 */

public class HSWDeviceSettingActivity extends HSWDeviceSettingBaseActivity implements View.OnClickListener, CompoundButton
        .OnCheckedChangeListener {
    /**
     * Request code for the QR share screen; onActivityResult only updates the share label for
     * results that carry this code.
     */
    private static final int REQUESTCODE = 100;
    private RelativeLayout mWorkMode;
    private RelativeLayout mDeviceFormat;
    private RelativeLayout mDeviceSafeEject;
    private RelativeLayout mWifiFrequencyMode;
    private RelativeLayout mStorageManagement;
    private TextView mWifiMode;
    private TextView mLogout;
    private TextView mExternalDeviceNum;
    private TextView mShareStatus;
    private TextView mCurrentWifiFrequency;
    private TextView mCurrentWifi;
    private RelativeLayout mDeviceUpdate;
    private RelativeLayout mShareDevice;
    private RelativeLayout mWifiSetting;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mBatteryPercentText;
    private ImageView mBatteryPercentIcon;
    private TextView tvStorageManagement;
    private TextView tvWorkMode;
    private TextView tvWifiFrequencyMode;
    private TextView tvDeviceFormat;
    private TextView tvShareDevice;
    private TextView tvDeviceSafeEject;
    private TextView tvDeviceUpdate;
    private ImageView imgStorageManagement;
    private ImageView imgWorkMode;
    private ImageView imgWifiFrequencyMode;
    private ImageView imgShareDevice;
    private ImageView imgDeviceFormat;
    private ImageView imgDeviceSafeEject;
    private ImageView imgDeviceUpdate;
    /**
     * Holds this activity itself and is used as the Context for intents, toasts and preferences,
     * including inside network callbacks.
     */
    private HSWDeviceSettingActivity mContext;
    /**
     * Base address of the device, read once in onCreate; every request appends a REST path to it,
     * and when it is empty loadByNet sends nothing and onResume shows the offline state.
     */
    private String saveGateway;
    /**
     * Access token sent with every request; read in onCreate and read again on each onResume.
     */
    private String w100AccessToken;
    private AnimationDrawable animaition;
    /**
     * Role value from preferences, compared against "0" throughout: "0" shows the share, format,
     * storage, frequency, safe-eject and update rows and makes logout call the device, while any
     * other value gets the reduced view and a local-only logout.
     */
    private String identity;
    /**
     * Stays null until get_wifi_frequency succeeds; the frequency row ignores clicks while it is
     * null or empty.
     */
    private List<HSWifiFrequencyData.FrequencyListBean> frequencyList;
    /**
     * Starts empty so a tap on the work-mode row does nothing until get_wifi_mode has replaced it
     * with the device's list.
     */
    private List<HSModeData.ModeListBean> wifiModeLists = new ArrayList<HSModeData.ModeListBean>();
    /**
     * Mode string from the last get_wifi_mode response, passed on to the mode screen.
     */
    private String currentMode;
    /**
     * SSID from the last get_current_wifi response; null when the device reported none.
     */
    private String currentWifiSsid;
    private String ssid;
    private String password;
    /**
     * Empty until get_wifi_frequency answers; forwarded to the frequency screen together with
     * frequencyList.
     */
    private String currentFrequency = "";
    /**
     * Share flag saved in preferences, used only for the label at startup; later changes arrive
     * through onActivityResult.
     */
    private boolean isShareChecked;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    /**
     * Last battery value from a heartbeat broadcast, "" until the first one arrives;
     * setOfflineView reads it to decide whether to reset the battery and user labels and, for
     * non-"0" identities, how many rows to re-enable when online.
     */
    private String brief = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitle(getString(R.string.setting_w100_setting));
        // The role and session values must be read before initView and the visibility checks
        // below; the "" defaults keep identity non-null for the equals calls.
        identity = SharedPreferencesUtil.getParam(this, "identity", "");
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        ssid = SharedPreferencesUtil.getParam(mContext, "ssid", "");
        password = SharedPreferencesUtil.getParam(mContext, "password", "");
        isShareChecked = (boolean) SharedPreferencesUtil.getParam(this, "isShareChecked", false);
        initView();

        Intent intent = getIntent();
        // Connection flag saved in preferences; it sets the initial enabled state before any
        // broadcast or request result arrives.
        boolean isConnected = (boolean) SharedPreferencesUtil.getParam(mContext, "isLongConnectionBuild", false);
        setOfflineView(isConnected);
        // The caller must supply the "battery" extra as a string. "101" is shown as 100%, "-1" is
        // shown as charging, and any other value is shown as is, so "87" becomes the quantity
        // label followed by "87%".
        String battery = intent.getStringExtra("battery");
        if (battery.length() > 0) {
            if (isConnected) {
                if (battery.equals("101")) {
                    battery = "100";
                    mBatteryPercentText.setText(getString(R.string.electric_quantity) + battery + "%");
                } else if (battery.equals("-1")) {
                    mBatteryPercentText.setText(getString(R.string.charging));
                } else {
                    mBatteryPercentText.setText(getString(R.string.electric_quantity) + battery + "%");
                }
                setIconByPercent(battery);
            } else {
                // When offline the battery text is not shown at all and the offline styling from
                // above is applied again.
                setOfflineView(isConnected);
            }
        }
        // Share label comes from the saved preference here; onActivityResult updates it after the
        // QR screen returns.
        if (isShareChecked) {
            mShareStatus.setText(getString(R.string.open));
        } else {
            mShareStatus.setText(getString(R.string.close));
        }
        // Identity "0" reveals the extra rows; safe eject and update each also need a
        // device-version check to pass.
        if (identity.equals("0")) {
            mShareDevice.setVisibility(View.VISIBLE);
            mDeviceFormat.setVisibility(View.VISIBLE);
            mStorageManagement.setVisibility(View.VISIBLE);
            // Safe eject and its divider line appear only when HSW100Util.isNewVersion reports a
            // newer device.
            if (HSW100Util.isNewVersion(this)) {
                findViewById(R.id.safeline).setVisibility(View.VISIBLE);
                mDeviceSafeEject.setVisibility(View.VISIBLE);
            }
            mWifiFrequencyMode.setVisibility(View.VISIBLE);
            // The update row appears only when the device version reaches
            // VERSION_W100_HAS_CHECKUPDATE according to HSW100Util.
            if (HSW100Util.isCheckNewVersion(this, HSApplication.VERSION_W100_HAS_CHECKUPDATE)) {
                mDeviceUpdate.setVisibility(View.VISIBLE);
            }
        } else {
            // For other identities the work-mode and Wi-Fi rows stay visible but ignore taps, and
            // storage management is hidden.
            mWorkMode.setClickable(false);
            mWifiSetting.setClickable(false);
            mStorageManagement.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every row, label and icon, sends all row clicks and logout to onClick, and
     * registers the event receiver.
     */
    private void initView() {
        mWorkMode = (RelativeLayout) findViewById(R.id.work_mode);
        mDeviceFormat = (RelativeLayout) findViewById(R.id.device_format);
        mDeviceSafeEject = (RelativeLayout) findViewById(R.id.device_safe_eject);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mWifiFrequencyMode = (RelativeLayout) findViewById(R.id.wifi_frequency_mode);
        mDeviceUpdate = (RelativeLayout) findViewById(R.id.device_update);
        mWifiSetting = (RelativeLayout) findViewById(R.id.wifi_setting);
        mShareDevice = (RelativeLayout) findViewById(R.id.share_device);
        mStorageManagement = (RelativeLayout) findViewById(R.id.rlStorageManagement);
        mWifiMode = (TextView) findViewById(R.id.wifi_mode);
        mLogout = (TextView) findViewById(R.id.logout);
        mBatteryPercentText = (TextView) findViewById(R.id.battery_percent_text);
        mExternalDeviceNum = (TextView) findViewById(R.id.external_device_num);
        mShareStatus = (TextView) findViewById(R.id.share_status);
        mCurrentWifiFrequency = (TextView) findViewById(R.id.current_wifi_frequency);
        mCurrentWifi = (TextView) findViewById(R.id.current_wifi);
        mBatteryPercentIcon = (ImageView) findViewById(R.id.battery_percent_icon);
        tvStorageManagement = (TextView) findViewById(R.id.tvStorageManagement);
        tvWorkMode = (TextView) findViewById(R.id.tvWorkMode);
        tvWifiFrequencyMode = (TextView) findViewById(R.id.tvWifiFrequencyMode);
        tvDeviceFormat = (TextView) findViewById(R.id.tvDeviceFormat);
        tvShareDevice = (TextView) findViewById(R.id.tvShareDevice);
        tvDeviceSafeEject = (TextView) findViewById(R.id.tvDeviceSafeEject);
        tvDeviceUpdate = (TextView) findViewById(R.id.tvDeviceUpdate);
        imgStorageManagement = (ImageView) findViewById(R.id.imgStorageManagement);
        imgWorkMode = (ImageView) findViewById(R.id.imgWorkMode);
        imgWifiFrequencyMode = (ImageView) findViewById(R.id.imgWifiFrequencyMode);
        imgShareDevice = (ImageView) findViewById(R.id.imgShareDevice);
        imgDeviceFormat = (ImageView) findViewById(R.id.imgDeviceFormat);
        imgDeviceSafeEject = (ImageView) findViewById(R.id.imgDeviceSafeEject);
        imgDeviceUpdate = (ImageView) findViewById(R.id.imgDeviceUpdate);

        mStorageManagement.setOnClickListener(this);
        mWorkMode.setOnClickListener(this);
        mDeviceFormat.setOnClickListener(this);
        mDeviceSafeEject.setOnClickListener(this);
        mDeviceUpdate.setOnClickListener(this);
        mWifiFrequencyMode.setOnClickListener(this);
        mWifiSetting.setOnClickListener(this);
        mShareDevice.setOnClickListener(this);
        mLogout.setOnClickListener(this);

        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired or the activity leaks the registration.
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        intentFilter.addAction("com.histor.eventNoticeConnection.heartBeat");
        mContext.registerReceiver(mEventNoticeReceiver, intentFilter);
    }

    private void gotoW100StorageManagement() {
        Intent intent = new Intent(mContext, W100StorageManageActivity.class);
        startActivity(intent);
    }

    /**
     * Layout resource handed to the base activity for this screen.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_wdevice_setting;
    }

    /**
     * Back button just closes this screen.
     */
    @Override
    protected void setBackBtnClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session start, matched by MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        // The token is re-read on every resume, while the gateway keeps the value read in
        // onCreate.
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        // A missing token or gateway means no request can be built, so the screen goes straight to
        // the offline state; otherwise all values are fetched again.
        if (w100AccessToken == null || w100AccessToken.length() == 0 || saveGateway == null || saveGateway.length() == 0) {
            setOfflineView(false);
        } else {
            loadByNet();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Applies the enabled or disabled look to the rows. Offline disables a larger set for identity
     * "0" than for others; online re-enables either the two reduced rows or all rows, depending on
     * identity and brief.
     */
    private void setOfflineView(boolean isLongConnectionBuild) {
        if (!isLongConnectionBuild) {
            mBatteryPercentIcon.setImageResource(R.mipmap.cg_w100_set_offline);
            mBatteryPercentText.setEnabled(false);
            // Identity "0" offline: the battery and user labels reset to unknown only when no
            // heartbeat value exists or it is "-1", so a known battery reading stays visible;
            // every row, label, icon and logout is then disabled.
            if (identity.equals("0")) {
                if (brief.equals("-1") || brief.length() <= 0) {
                    mBatteryPercentText.setText(getString(R.string.unkonwn));
                    mExternalDeviceNum.setText(getString(R.string.online_users));
                }
                mStorageManagement.setClickable(false);
                mWorkMode.setClickable(false);
                mShareDevice.setClickable(false);
                mDeviceFormat.setClickable(false);
                mDeviceSafeEject.setClickable(false);
                mWifiFrequencyMode.setClickable(false);
                mDeviceUpdate.setClickable(false);
                mWifiSetting.setClickable(false);
                tvWifiFrequencyMode.setEnabled(false);
                tvWorkMode.setEnabled(false);
                tvStorageManagement.setEnabled(false);
                tvDeviceFormat.setEnabled(false);
                tvShareDevice.setEnabled(false);
                tvDeviceSafeEject.setEnabled(false);
                tvDeviceUpdate.setEnabled(false);
                imgWifiFrequencyMode.setEnabled(false);
                imgWorkMode.setEnabled(false);
                imgStorageManagement.setEnabled(false);
                imgDeviceFormat.setEnabled(false);
                imgShareDevice.setEnabled(false);
                imgDeviceSafeEject.setEnabled(false);
                imgDeviceUpdate.setEnabled(false);
                mLogout.setClickable(false);
                mLogout.setEnabled(false);
            } else {
                // Other identities offline: the labels reset only for "-1", not for an empty
                // brief, and only work mode, Wi-Fi setting and logout are disabled.
                if (brief.equals("-1")) {
                    mBatteryPercentText.setText(getString(R.string.unkonwn));
                    mExternalDeviceNum.setText(getString(R.string.online_users));
                }
                mWorkMode.setClickable(false);
                mWifiSetting.setClickable(false);
                tvWorkMode.setEnabled(false);
                imgWorkMode.setEnabled(false);
                mLogout.setClickable(false);
                mLogout.setEnabled(false);
            }
        } else {
            mBatteryPercentIcon.setImageResource(R.mipmap.cg_w100_set_online);
            mBatteryPercentText.setEnabled(true);
            mLogout.setEnabled(true);
            mLogout.setClickable(true);
            // Online with a non-"0" identity and a heartbeat value, only work mode and Wi-Fi
            // setting come back. Every other case, including any identity before the first
            // heartbeat (brief ""), re-enables all rows, for example identity "1" with brief ""
            // takes the full branch.
            if (!identity.equals("0") && brief.length() > 0) {
                mWorkMode.setClickable(true);
                mWifiSetting.setClickable(true);
                tvWorkMode.setEnabled(true);
                imgWorkMode.setEnabled(true);
            } else {
                mStorageManagement.setClickable(true);
                mWorkMode.setClickable(true);
                mShareDevice.setClickable(true);
                mDeviceFormat.setClickable(true);
                mDeviceSafeEject.setClickable(true);
                mWifiFrequencyMode.setClickable(true);
                mDeviceUpdate.setClickable(true);
                mWifiSetting.setClickable(true);
                tvWifiFrequencyMode.setEnabled(true);
                tvWorkMode.setEnabled(true);
                tvStorageManagement.setEnabled(true);
                tvDeviceFormat.setEnabled(true);
                tvShareDevice.setEnabled(true);
                tvDeviceSafeEject.setEnabled(true);
                tvDeviceUpdate.setEnabled(true);
                imgWifiFrequencyMode.setEnabled(true);
                imgWorkMode.setEnabled(true);
                imgStorageManagement.setEnabled(true);
                imgDeviceFormat.setEnabled(true);
                imgShareDevice.setEnabled(true);
                imgDeviceSafeEject.setEnabled(true);
                imgDeviceUpdate.setEnabled(true);
            }
        }
    }

    /**
     * Unregisters the receiver; clearing the field afterwards stops a second unregister call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEventNoticeReceiver != null) {
            unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
    }

    /**
     * Sends five GET requests to the same config endpoint, differing only in the action parameter.
     * Nothing orders them, so callbacks can arrive in any order, and each one updates only its own
     * views and fields.
     */
    private void loadByNet() {
        if (saveGateway != null && saveGateway.length() > 0) {
            //获取外接存储设备信息，更新电量
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_battery_data");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new
                    JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.d("jwfbatter", "onSuccess: " + response.toString());

                            // The percent is read as a string and mapped like the intent extra in
                            // onCreate: "101" shows 100%, "-1" shows charging, anything else is
                            // shown with a percent sign.
                            if (response.has("battery_remain_percent")) {
                                String batteryRemainPercent = null;
                                try {
                                    batteryRemainPercent = (String) response.get("battery_remain_percent");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (batteryRemainPercent.equals("101")) {
                                    batteryRemainPercent = "100";
                                    mBatteryPercentText.setText(getString(R.string.electric_quantity) + batteryRemainPercent + "%");
                                } else if (batteryRemainPercent.equals("-1")) {
                                    mBatteryPercentText.setText(getString(R.string.charging));
                                } else {
                                    mBatteryPercentText.setText(getString(R.string.electric_quantity) + batteryRemainPercent + "%");
                                }
                                setIconByPercent(batteryRemainPercent);
                            }
                            // A "code" field is handled separately: -1 also shows a
                            // battery-failure toast, and every code is passed to
                            // HSW100Util.responseFailureProc.
                            if (response.has("code")) {
                                try {
                                    int code = (int) response.get("code");
                                    if (code == -1) {
                                        Toast.makeText(mContext, getString(R.string.failed_to_get_the_battery),
                                                Toast.LENGTH_LONG).show();
                                    }
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            Log.d("jwfbatter", "onFailure: " + error_msg.toString());
                        }
                    });

            //获取外接存储设备在线用户数
            Map<String, String> userCountParams = new HashMap<>();
            userCountParams.put("access_token", w100AccessToken);
            userCountParams.put("action", "get_user_count");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", userCountParams, new
                    JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            // The count is read as a string and appended to the online-users
                            // label; a response without it shows the failure toast instead.
                            if (response.has("count")) {
                                String count = null;
                                try {
                                    count = (String) response.get("count");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mExternalDeviceNum.setText(getString(R.string.online_users) + count);
                            } else {
                                Toast.makeText(mContext, getString(R.string.An_external_device_for_failure),
                                        Toast
                                                .LENGTH_LONG).show();
                            }
                            // Any code in the user-count reply is also passed to the shared
                            // failure handler.
                            if (response.has("code")) {
                                try {
                                    int code = (int) response.get("code");
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {

                        }
                    });

            //请求设备当前网络模式
            Map<String, String> modeParams = new HashMap<>();
            modeParams.put("access_token", w100AccessToken);
            modeParams.put("action", "get_wifi_mode");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", modeParams, new
                    GsonResponseHandler<HSModeData>() {
                        @Override
                        public void onSuccess(int statusCode, HSModeData response) {
                            Log.d("jwfgetmode", "onSuccess: " + response.getCurrent_mode() + "----" + response
                                    .getMode_list());
                            // Replaces the mode list used by the work-mode row and keeps the
                            // current mode for that screen.
                            wifiModeLists = response.getMode_list();
                            currentMode = response.getCurrent_mode();
                            if (currentMode.equals("local")) {
                                mWifiSetting.setVisibility(View.GONE);
                            } else {
                                mWifiSetting.setVisibility(View.GONE);
                            }
                            // Only "router" gets the router label; every other mode string is
                            // shown as point-to-point.
                            mWifiMode.setText(currentMode.equals("router") ? getString(R.string.router_mode) : getString
                                    (R.string.point_to_point_mode));
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            Log.d("jwfgetmode", "onFailure: " + error_msg.toString());
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                        }
                    });

            //获取当前wifi信息，获取不到显示未连接
            Map<String, String> currentWifiParams = new HashMap<>();
            currentWifiParams.put("access_token", w100AccessToken);
            currentWifiParams.put("action", "get_current_wifi");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", currentWifiParams, new
                    JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            // A reply with an SSID shows it, while a reply without one, or a
                            // failed request, shows the not-connected text.
                            if (response.has("ssid")) {
                                try {
                                    currentWifiSsid = (String) response.get("ssid");
                                    mCurrentWifi.setGravity(Gravity.CENTER_VERTICAL);
                                    mCurrentWifi.setText(currentWifiSsid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                mCurrentWifi.setGravity(Gravity.CENTER_VERTICAL);
                                mCurrentWifi.setText(getString(R.string.not_connected));
                            }
                            // A code in the Wi-Fi reply goes to the shared failure handler even
                            // when an SSID was shown.
                            if (response.has("code")) {
                                try {
                                    int code = (int) response.get("code");
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            mCurrentWifi.setGravity(Gravity.CENTER_VERTICAL);
                            mCurrentWifi.setText(getString(R.string.not_connected));
                        }
                    });

            //查询wifi频率信息
            Map<String, String> frequencyParams = new HashMap<>();
            frequencyParams.put("access_token", w100AccessToken);
            frequencyParams.put("action", "get_wifi_frequency");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", frequencyParams, new
                    GsonResponseHandler<HSWifiFrequencyData>() {
                        @Override
                        public void onSuccess(int statusCode, HSWifiFrequencyData response) {
                            Log.d("jwfwififrequency", "onSuccess: " + response.getCurrent_frequency());
                            // Stores the current frequency and its options, which enables
                            // navigation from the frequency row.
                            currentFrequency = response.getCurrent_frequency();
                            mCurrentWifiFrequency.setText(currentFrequency);
                            frequencyList = response.getFrequency_list();
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                        }
                    });
        }
    }

    private void setIconByPercent(String batteryRemain) {

    }

    /**
     * Routes row clicks by view id; several targets depend on values that loadByNet has already
     * stored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlStorageManagement:
                gotoW100StorageManagement();
                break;
            case R.id.wifi_frequency_mode:
                // Without a fetched frequency list the tap is ignored.
                if (frequencyList != null && frequencyList.size() > 0) {
                    Intent intent = new Intent(mContext, HSWifiFrequencyModeActivity.class);
                    intent.putExtra("currentFrequency", currentFrequency);
                    // The cast needs the list's concrete type to be Serializable for putExtra to
                    // accept it.
                    intent.putExtra("frequencyList", (Serializable) frequencyList);
                    startActivity(intent);
                }
                break;

            case R.id.wifi_setting:
                Intent intent = new Intent(mContext, HSWifiSettingActivity.class);
                // An empty string is sent when no SSID is known, so the Wi-Fi screen always
                // receives the extra.
                if (currentWifiSsid != null && currentWifiSsid.length() > 0) {
                    intent.putExtra("currentWifiSsid", currentWifiSsid);
                } else {
                    intent.putExtra("currentWifiSsid", "");
                }
                startActivity(intent);
                break;
            case R.id.device_format:
                Intent formatIntent = new Intent(mContext, HSFormatSettingActivity.class);
                formatIntent.putExtra("isW100Device", true);
                startActivity(formatIntent);
                break;
            case R.id.device_safe_eject:
                Intent ejectIntent = new Intent(mContext, HSSafeEjectDiskSettingActivity.class);
                ejectIntent.putExtra("isW100Device", true);
                startActivity(ejectIntent);
                break;
            case R.id.device_update:
                // The update screen is built by HSSettingBaseActivity.createIntent with the update
                // title and the "W100" tag.
                startActivity(HSSettingBaseActivity.createIntent(mContext, R.string.update, "W100"));
                break;
            case R.id.share_device:
                Intent intentQrShare = new Intent(mContext, HSW100QrCodeActivity.class);
                // Started for a result so the share label can change when the QR screen returns.
                startActivityForResult(intentQrShare, REQUESTCODE);
                break;
            case R.id.work_mode:
                // 模式切换
                Intent modeIntent = new Intent(mContext, HSModeSettingActivity.class);
                // Only the mode names are forwarded, for example a list of router and local
                // entries becomes two strings; with an empty list no screen opens.
                ArrayList<String> modeListStr = new ArrayList<String>();
                if (wifiModeLists.size() > 0) {
                    for (int i = 0; i < wifiModeLists.size(); i++) {
                        modeListStr.add(wifiModeLists.get(i).getMode());
                    }
                    modeIntent.putStringArrayListExtra("modeListStr", modeListStr);
                    modeIntent.putExtra("currentMode", currentMode);
                    startActivity(modeIntent);
                }
                break;
            case R.id.logout:
                // Logout asks for confirmation first; confirm shows the loading overlay and then
                // runs logoutDevice, while cancel only closes the dialog.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.confirm_logout));
                builder.setMessage("");

                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadStart();
                        logoutDevice();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
                break;
        }
    }

    /**
     * Identity "0" asks the device to delete the admin entry and only clears local data after a 0
     * code; other identities clear local data at once and return to the main screen.
     */
    private void logoutDevice() {
        // A non-cancelable dialog with alpha 0.01 is nearly invisible but blocks input until it is
        // dismissed on every exit path.
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.01f;
        window.setAttributes(lp);
        dialog.show();
        if (identity.equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "delete_admin");
            // The UUID is taken from the SD card; when none is stored a new one is generated and
            // saved so later logouts send the same value.
            String uuid = ToolUtils.getUuidFromSDcard();
            if (uuid != null) {
                params.put("uuid", uuid);
            } else {
                String newUuid = ToolUtils.getMyUUID(mContext);
                params.put("uuid", newUuid);
                ToolUtils.saveUuidToSDcard(newUuid);
            }
            // With no gateway the request cannot be built, so the overlay and blocker are removed
            // and the method returns early, skipping the p2p flag reset at the end.
            if (saveGateway == null || saveGateway.length() <= 0) {
                loadFinish();
                dialog.dismiss();
                return;
            }
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/login", params, new
                    JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.d("jwfdeleteadmin", "onSuccess: ");
                            if (response.has("code")) {
                                try {
                                    int code = (int) response.get("code");
                                    // Code 0 counts as success: the task databases, all
                                    // preferences, the current device record, its manager entry
                                    // and the W100 internal tasks are deleted before navigating
                                    // away.
                                    if (code == 0) {
                                        Toast.makeText(mContext, getString(R.string.new_glory), Toast
                                                .LENGTH_LONG).show();
                                        loadFinish();
                                        dialog.dismiss();
                                        mContext.deleteDatabase("transfer_task.db");
                                        mContext.deleteDatabase("task.db");
                                        SharedPreferencesUtil.clearAllData(mContext);
                                        HSDeviceInfo.deleteCurrentDevice();
                                        HSDeviceManager.getInstance().removeDeviceBySn(HSDeviceInfo.CURRENT_SN);
                                        HSInternalTaskDao.getInstance().deleteDevice("W100");
                                        // 根据删除后设备数量判断跳转页面
                                        List<Integer> deviceList = SharedPreferencesUtil.deleteDeviceList(mContext,
                                                "deviceList", R.string.w100);
                                        Intent intent;
                                        if (deviceList.size() > 0) {
                                            intent = new Intent(mContext, MainActivity.class).setFlags(Intent
                                                    .FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        } else {
                                            intent = new Intent(mContext, INAddDevActivity.class).setFlags(Intent
                                                    .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        }
                                        intent.putExtra("isW100Logout", true);
                                        startActivity(intent);
                                    } else {
                                        loadFinish();
                                        dialog.dismiss();
                                        mLogout.setEnabled(true);
                                        Toast.makeText(mContext, getString(R.string.logout_failed), Toast
                                                .LENGTH_LONG)
                                                .show();
                                    }
                                    // Every code is also passed to the shared handler, including 0
                                    // after a successful logout.
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                loadFinish();
                                dialog.dismiss();
                                Toast.makeText(mContext, getString(R.string.logout_failed), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            loadFinish();
                            dialog.dismiss();
                            Toast.makeText(mContext, getString(R.string.network_anomaly), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
        } else {
            // Non-"0" identities never contact the device; preferences, databases and all internal
            // tasks are cleared, then MainActivity is launched on a cleared task.
            loadFinish();
            dialog.dismiss();
            SharedPreferencesUtil.clearAllData(mContext);
            this.deleteDatabase("transfer_task.db");
            this.deleteDatabase("task.db");
            HSInternalTaskDao.getInstance().deleteAll();
            Toast.makeText(mContext, getString(R.string.new_glory), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(mContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isW100Logout", true);
            startActivity(intent);
        }
        // Runs as soon as the request has been sent for identity "0", before its reply arrives,
        // and after the local wipe for other identities.
        SharedPreferencesUtil.setParam(mContext, "is_p2p_connected", false);
    }

    /**
     * Shows the overlay and restarts the loading animation from its first frame; it must run
     * before loadFinish, which reads the animation it sets.
     */
    private void loadStart() {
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
     * Hides the overlay and stops the animation set up by loadStart.
     */
    private void loadFinish() {
        mLoadLayout.setVisibility(View.GONE);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    /**
     * Turning on the SD or USB-disk switch sends set_auto_backup with status "1" and disk type
     * "sd" or "udisk_a" to the 1.1 config path, using fresh preference values; turning a switch
     * off sends nothing. The switch state is saved in both cases.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sd_import_switch_bar:
                if (isChecked) {
                    String w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                    String saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", w100AccessToken);
                    params.put("action", "set_auto_backup");
                    params.put("status", "1");
                    params.put("disk_type", "sd");
                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new
                            JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    Log.i("============", response.toString());
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    Log.i("============", error_msg.toString());
                                }
                            });
                }
                // The saved flag records the switch position whether or not the request succeeds.
                SharedPreferencesUtil.setParam(mContext, "isSdImportChecked", isChecked);
                break;

            case R.id.udisk_import_switch_bar:
                if (isChecked) {
                    String w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                    String saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", w100AccessToken);
                    params.put("action", "set_auto_backup");
                    params.put("status", "1");
                    params.put("disk_type", "udisk_a");
                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new
                            JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    Log.i("============", response.toString());
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    Log.i("============", error_msg.toString());
                                }
                            });
                }
                // Saved the same way as the SD flag, independent of the request outcome.
                SharedPreferencesUtil.setParam(mContext, "isUdiskImportChecked", isChecked);
                break;
        }
    }

    /**
     * Takes the share state returned by the QR screen and sets the label; cancelled results or
     * other request codes leave it unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            boolean isShareChecked = data.getBooleanExtra("isShareChecked", false);
            if (isShareChecked) {
                mShareStatus.setText(getString(R.string.open));
            } else {
                mShareStatus.setText(getString(R.string.close));
            }
        }
    }

    /**
     * Reacts to the connection and heartbeat broadcasts registered in initView and runs its
     * updates on this activity's views.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    // A connection change re-applies the enabled state, and a new connection also
                    // triggers a full reload of all values.
                    boolean isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    setOfflineView(isLongConnectionBuild);
                    if (isLongConnectionBuild) {
                        loadByNet();
                    }
                    break;
                case "com.histor.eventNoticeConnection.heartBeat":
                    // A heartbeat carries the battery value in the event's brief; "101" is stored
                    // as "100", so setOfflineView never sees "101", and "55" is shown as "55%".
                    HSEventBean eventBean = (HSEventBean) bundle.get("eventBean");
                    brief = eventBean.getBrief();
                    if (brief.equals("101")) {
                        brief = "100";
                        mBatteryPercentText.setText(getString(R.string.electric_quantity) + brief + "%");
                    } else if (brief.equals("-1")) {
                        mBatteryPercentText.setText(getString(R.string.charging));
                    } else {
                        mBatteryPercentText.setText(getString(R.string.electric_quantity) + brief + "%");
                    }
                    setIconByPercent(brief);
                    break;
            }
        }
    }
}
