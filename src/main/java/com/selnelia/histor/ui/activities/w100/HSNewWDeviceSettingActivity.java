/*
 * Shows the settings screen for a portable storage device reached through a local gateway URL.
 * onCreate reads the stored token, gateway, role and connection flags from shared preferences,
 * fills the battery line from an intent extra, and shows or hides rows according to the stored
 * identity. onResume and a long-connection broadcast both call loadByNet, which sends five
 * independent GET requests to the gateway's config endpoint; each answer updates its own view and
 * field. setOfflineView greys rows out while the long connection is down, and a heartbeat
 * broadcast refreshes the battery text. Row clicks open sub-screens using the SSID and frequency
 * data that loadByNet cached, and logout wipes local state and restarts the task.
 */
package com.selnelia.histor.ui.activities.w100;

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
import com.selnelia.histor.ui.activities.w100new.HSWDeviceUserLoginActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.w100.HSEventManager;
import com.selnelia.histor.w100.HSEventService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适W100二代主机设置界面
 */
public class HSNewWDeviceSettingActivity extends HSWDeviceSettingBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout mWifiSetting;
    private RelativeLayout mShareDevice;
    private RelativeLayout mStorageManagement;
    private TextView mLogout;
    private TextView mWifiMode;
    private RelativeLayout mDeviceUpdate;
    private RelativeLayout mWorkMode, mDeviceFormat, mWifiFrequencyMode, mDeviceSafeEject;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private AnimationDrawable animaition;
    private RelativeLayout mHomeWifi;

    private List<HSModeData.ModeListBean> wifiModeLists = new ArrayList<>();
    /**
     * Last mode string from the get_wifi_mode answer; "router" selects the router label and any
     * other value the point-to-point label.
     */
    private String currentMode;
    private TextView mBatteryPercentText;
    private ImageView mBatteryPercentIcon;
    private TextView mCurrentWifi;
    private TextView mExternalDeviceNum;
    private TextView mCurrentWifiFrequency;
    /**
     * SSID from the get_current_wifi answer; it stays null until that answer arrives, and clicks
     * then pass an empty string instead.
     */
    private String currentWifiSsid;
    private RelativeLayout mW100PassworldSetting;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    /**
     * Self reference set at the start of onCreate; initView already needs it to register the
     * broadcast receiver.
     */
    private HSNewWDeviceSettingActivity mContext;
    /**
     * Flags read once in onCreate from preferences; later changes arrive through the broadcast
     * receiver instead.
     */
    private boolean isConnected;
    private boolean isLogin;
    private boolean isOnline;
    /**
     * Role string from preferences with default ""; "0" shows the full row list, and any other
     * value hides nearly all of it.
     */
    private String identity;
    /**
     * Null until get_wifi_frequency succeeds; the frequency row ignores clicks while it is null or
     * empty.
     */
    private List<HSWifiFrequencyData.FrequencyListBean> frequencyList;
    private String currentFrequency = "";
    /**
     * Only results carrying this request code and RESULT_OK update the share label in
     * onActivityResult.
     */
    private static final int REQUESTCODE = 100;
    private TextView tvRelogin;
    private TextView mShareStatus;
    private TextView tvHomeWifi, tvStorageManagement, tvWorkMode, tvWifiFrequencyMode, tvDeviceFormat, tvShareDevice, tvDeviceSafeEject, tvDeviceUpdate;
    /**
     * Re-read on every resume, so a token saved while another screen was in front is used by the
     * next loadByNet.
     */
    private String w100AccessToken;
    private ImageView imgHomeWifi, imgStorageManagement, imgWorkMode, imgWifiFrequencyMode, imgDeviceFormat, imgShareDevice, imgDeviceSafeEject, imgDeviceUpdate;
    /**
     * Gateway base URL read only in onCreate; every request URL is this value followed by a REST
     * path.
     */
    private String saveGateway, ssid, password;

    private boolean isShareChecked;
    private ImageView imgAdminSetMore;
    /**
     * Last battery string from a heartbeat, "" until the first one arrives; setOfflineView reads
     * it when deciding whether to unlock the frequency row.
     */
    private String brief = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initView, which registers the receiver through mContext.
        mContext = this;
        setTitle(getString(R.string.setting_w100_setting));
        // String preferences use "" as the default, so identity.equals never runs on null when the
        // key is absent.
        identity = SharedPreferencesUtil.getParam(this, "identity", "");
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        ssid = SharedPreferencesUtil.getParam(mContext, "ssid", "");
        password = SharedPreferencesUtil.getParam(mContext, "password", "");
        // Boolean preferences are read with a boolean default and cast back, because getParam
        // returns the type of the default.
        isShareChecked = (boolean) SharedPreferencesUtil.getParam(this, "isShareChecked", false);

        // Views have to be looked up before setOfflineView or any setText below, since all of them
        // dereference these fields.
        initView();

        Intent intent = getIntent();
        // The long-connection flag decides whether the battery extra is shown or the offline
        // layout is kept.
        isConnected = (boolean) SharedPreferencesUtil.getParam(mContext, "isLongConnectionBuild", false);
        isLogin = (boolean) SharedPreferencesUtil.getParam(mContext, "isLogin", false);
        isOnline = (boolean) SharedPreferencesUtil.getParam(mContext, "isOnline", false);
        // Puts the rows into their offline or online state first; the battery text below then
        // overwrites the online placeholder.
        setOfflineView(isConnected);
        String battery = intent.getStringExtra("battery");
        // An empty extra skips the battery update and leaves whatever setOfflineView wrote.
        if(battery.length()>0){
            if (isConnected) {
                // "101" is shown as 100 percent, "-1" shows the charging text, and any other value
                // is shown as is; for example "57" becomes the quantity label followed by "57%".
                if (battery.equals("101")) {
                    battery = "100";
                    mBatteryPercentText.setText(getString(R.string.electric_quantity) + battery + "%");
                } else if (battery.equals("-1")) {
                    mBatteryPercentText.setText(getString(R.string.charging));
                } else {
                    mBatteryPercentText.setText(getString(R.string.electric_quantity) + battery + "%");
                }
                // Receives the adjusted value, so "101" reaches it as "100".
                setIconByPercent(battery);
            } else {
                setOfflineView(isConnected);
            }
        }

        // Label follows the stored share flag; initView has already hidden this view.
        if (isShareChecked) {
            mShareStatus.setText(getString(R.string.open));
        } else {
            mShareStatus.setText(getString(R.string.close));
        }


        // Identity "0" makes the role-limited rows visible; rows for safe eject and device update
        // additionally depend on device version checks.
        if (identity.equals("0")) {
            //这里显示的是管理员身份的设置列表所有选项,默认是管理员身份显示所有的选项，如有需要隐藏，就长用 View.GONE参数
            mShareDevice.setVisibility(View.VISIBLE);//共享设备
            mDeviceFormat.setVisibility(View.VISIBLE);//格式化
            mStorageManagement.setVisibility(View.VISIBLE);//存储管理
            // Safe eject and its divider line appear only when the device reports the newer
            // version.
            if (HSW100Util.isNewVersion(HSNewWDeviceSettingActivity.this)) {
                findViewById(R.id.safeline).setVisibility(View.VISIBLE);
                mDeviceSafeEject.setVisibility(View.VISIBLE);//sd卡安全弹出
            }
            mWifiFrequencyMode.setVisibility(View.VISIBLE);//Wi-Fi频段
            // The update row appears only when the device version passes the check against the
            // application's update-capable version constant.
            if (HSW100Util.isCheckNewVersion(HSNewWDeviceSettingActivity.this, HSApplication.VERSION_W100_HAS_CHECKUPDATE)) {
                mDeviceUpdate.setVisibility(View.VISIBLE);//设备升级
            }
        } else {
            //这里默认非管理员身份的设置列表所有选项都不显示，如有需要显示，就将对应的View.GONE参数改为View.VISIBLE
            imgAdminSetMore.setVisibility(View.GONE);
            mWorkMode.setVisibility(View.GONE);
            mWifiSetting.setVisibility(View.GONE);
            mWifiFrequencyMode.setVisibility(View.GONE);
            mStorageManagement.setVisibility(View.GONE);
            mHomeWifi.setVisibility(View.GONE);
            mDeviceUpdate.setVisibility(View.GONE);
            mDeviceFormat.setVisibility(View.GONE);
            mDeviceSafeEject.setVisibility(View.GONE);
            mShareDevice.setVisibility(View.GONE);
        }

    }

    private void initView() {
        //工作模式
        mWorkMode = (RelativeLayout) findViewById(R.id.work_mode);
        //格式化
        mDeviceFormat = (RelativeLayout) findViewById(R.id.device_format);
        //安全弹出
        mDeviceSafeEject = (RelativeLayout) findViewById(R.id.device_safe_eject);
        //加载圈
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        //Wi-Fi频段
        mWifiFrequencyMode = (RelativeLayout) findViewById(R.id.wifi_frequency_mode);
        //设备升级
        mDeviceUpdate = (RelativeLayout) findViewById(R.id.device_update);
        // 外网Wi-Fi设置
        mHomeWifi = (RelativeLayout) findViewById(R.id.rlHomeWifi);
        //Wi-Fi热点设置
        mWifiSetting = (RelativeLayout) findViewById(R.id.wifi_setting);
        //管理密码
        mW100PassworldSetting = (RelativeLayout) findViewById(R.id.rl_manmage_password);
        //共享设备
        mShareDevice = (RelativeLayout) findViewById(R.id.share_device);
        //存储管理
        mStorageManagement = (RelativeLayout) findViewById(R.id.rlStorageManagement);
        //连接模式 路由器或点对点
        mWifiMode = (TextView) findViewById(R.id.wifi_mode);
        //退出登录
        mLogout = (TextView) findViewById(R.id.logout);

        mBatteryPercentText = (TextView) findViewById(R.id.battery_percent_text);
        mExternalDeviceNum = (TextView) findViewById(R.id.external_device_num);
        mShareStatus = (TextView) findViewById(R.id.share_status);
        // Hidden from the start; the share label text is still kept current by onCreate and
        // onActivityResult.
        mShareStatus.setVisibility(View.GONE);
        mCurrentWifiFrequency = (TextView) findViewById(R.id.current_wifi_frequency);
        mCurrentWifi = (TextView) findViewById(R.id.current_wifi);
        mBatteryPercentIcon = (ImageView) findViewById(R.id.battery_percent_icon);
        tvHomeWifi = (TextView) findViewById(R.id.tvHomeWifi);
        tvStorageManagement = (TextView) findViewById(R.id.tvStorageManagement);
        tvWorkMode = (TextView) findViewById(R.id.tvWorkMode);
        tvWifiFrequencyMode = (TextView) findViewById(R.id.tvWifiFrequencyMode);
        tvDeviceFormat = (TextView) findViewById(R.id.tvDeviceFormat);
        tvShareDevice = (TextView) findViewById(R.id.tvShareDevice);
        tvDeviceSafeEject = (TextView) findViewById(R.id.tvDeviceSafeEject);
        tvDeviceUpdate = (TextView) findViewById(R.id.tvDeviceUpdate);
        tvRelogin = (TextView) findViewById(R.id.tv_relogin);
        imgStorageManagement = (ImageView) findViewById(R.id.imgStorageManagement);
        imgWorkMode = (ImageView) findViewById(R.id.imgWorkMode);
        imgWifiFrequencyMode = (ImageView) findViewById(R.id.imgWifiFrequencyMode);
        imgShareDevice = (ImageView) findViewById(R.id.imgShareDevice);
        imgDeviceFormat = (ImageView) findViewById(R.id.imgDeviceFormat);
        imgDeviceSafeEject = (ImageView) findViewById(R.id.imgDeviceSafeEject);
        imgDeviceUpdate = (ImageView) findViewById(R.id.imgDeviceUpdate);
        imgHomeWifi = (ImageView) findViewById(R.id.imgHomeWifi);
        imgAdminSetMore = (ImageView) findViewById(R.id.admin_setting_more);

        // Every row routes clicks to onClick, which dispatches on the view id; setting a listener
        // also marks the view clickable, so setOfflineView must run after this to lock rows.
        mStorageManagement.setOnClickListener(this);
        mStorageManagement.setOnClickListener(this);
        mStorageManagement.setOnClickListener(this);
        mWorkMode.setOnClickListener(this);
        mDeviceFormat.setOnClickListener(this);
        mDeviceSafeEject.setOnClickListener(this);
        mDeviceUpdate.setOnClickListener(this);
        mWifiFrequencyMode.setOnClickListener(this);
        mWifiSetting.setOnClickListener(this);
        mShareDevice.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mW100PassworldSetting.setOnClickListener(this);
        mHomeWifi.setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Sent when the long connection to the device is built or lost; the extra carries which.
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        // Sent on each heartbeat; the extra carries an event bean holding the battery string.
        intentFilter.addAction("com.histor.eventNoticeConnection.heartBeat");
        mContext.registerReceiver(mEventNoticeReceiver, intentFilter);
    }

    private void gotoW100StorageManagement(){
        // Plain navigation with no extras; the storage screen has to find the device on its own.
        Intent intent = new Intent(mContext, W100StorageManageActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getContentView() {
        // Layout resource whose ids are looked up in initView.
        return R.layout.activity_new_wdevice_setting;
    }

    @Override
    protected void setBackBtnClick() {
        // Back simply closes the screen; no result is returned to the caller.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause for the analytics session.
        MobclickAgent.onResume(this);
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        // Without a token or a gateway no request can be built, so the screen stays offline; with
        // both, data is fetched only while the application-wide online flag is set, otherwise the
        // views keep their current state until a broadcast arrives.
        if (w100AccessToken == null || w100AccessToken.length() == 0 || saveGateway == null || saveGateway.length() == 0) {
            setOfflineView(false);
        } else {
            if (HSApplication.isW100NewLongConnectOnline) {
                loadByNet();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics session opened in onResume.
        MobclickAgent.onPause(this);
    }


    /**
     * false shows the offline icon and text and locks the rows; true shows the online icon and
     * resets the battery and user labels to their bare prefixes until loadByNet or a heartbeat
     * fills in the values.
     */
    private void setOfflineView(boolean isLongConnectionBuild) {
        if (!isLongConnectionBuild) {
            mBatteryPercentIcon.setImageResource(R.mipmap.cg_w100_set_offline);
            mExternalDeviceNum.setEnabled(false);
            mBatteryPercentText.setEnabled(false);
            mBatteryPercentText.setVisibility(View.VISIBLE);
            mBatteryPercentText.setText(getString(R.string.w100_offline_setting));
            mExternalDeviceNum.setVisibility(View.VISIBLE);
            imgAdminSetMore.setVisibility(View.GONE);
            // Without a token the user line prompts a new login; with one it reports zero online
            // users.
            if (ToolUtils.isEmpty(w100AccessToken)) {
                mExternalDeviceNum.setText(getString(R.string.w100_click_relogin));
            } else {
                mExternalDeviceNum.setText(getString(R.string.online_users) + "0");
            }
            // For identity "0" all nine rows become unclickable and their labels and icons
            // disabled; other identities only see the frequency row, so only that one is locked.
            if (identity.equals("0")) {

                mStorageManagement.setClickable(false);
                mWorkMode.setClickable(false);
                mShareDevice.setClickable(false);
                mDeviceFormat.setClickable(false);
                mDeviceSafeEject.setClickable(false);
                mWifiFrequencyMode.setClickable(false);
                mDeviceUpdate.setClickable(false);
                mWifiSetting.setClickable(false);
                mHomeWifi.setClickable(false);

                tvWifiFrequencyMode.setEnabled(false);
                tvWorkMode.setEnabled(false);
                tvStorageManagement.setEnabled(false);
                tvDeviceFormat.setEnabled(false);
                tvShareDevice.setEnabled(false);
                tvDeviceSafeEject.setEnabled(false);
                tvDeviceUpdate.setEnabled(false);
                tvHomeWifi.setEnabled(false);

                imgWifiFrequencyMode.setEnabled(false);
                imgWorkMode.setEnabled(false);
                imgStorageManagement.setEnabled(false);
                imgDeviceFormat.setEnabled(false);
                imgShareDevice.setEnabled(false);
                imgDeviceSafeEject.setEnabled(false);
                imgDeviceUpdate.setEnabled(false);
                imgHomeWifi.setEnabled(false);
            } else {
                imgWifiFrequencyMode.setEnabled(false);
                mWifiFrequencyMode.setClickable(false);
                tvWifiFrequencyMode.setEnabled(false);
            }

        } else {

            mBatteryPercentIcon.setImageResource(R.mipmap.cg_w100_set_online);
            mBatteryPercentText.setEnabled(true);
            mBatteryPercentText.setText(getString(R.string.electric_quantity));
            mExternalDeviceNum.setText(getString(R.string.online_users));
            // A non-"0" identity keeps the frequency row locked once a heartbeat has set brief;
            // otherwise every row is unlocked, and rows hidden in onCreate stay hidden because
            // only clickability and enabled state change here.
            if (!identity.equals("0") && brief.length() > 0) {
                mWifiFrequencyMode.setClickable(false);
                mWifiFrequencyMode.setEnabled(false);
            } else {

                mStorageManagement.setClickable(true);
                mWorkMode.setClickable(true);
                mShareDevice.setClickable(true);
                mDeviceFormat.setClickable(true);
                mDeviceSafeEject.setClickable(true);
                mWifiFrequencyMode.setClickable(true);
                mDeviceUpdate.setClickable(true);
                mWifiSetting.setClickable(true);
                mHomeWifi.setClickable(true);

                tvWifiFrequencyMode.setEnabled(true);
                tvWorkMode.setEnabled(true);
                tvStorageManagement.setEnabled(true);
                tvDeviceFormat.setEnabled(true);
                tvShareDevice.setEnabled(true);
                tvDeviceSafeEject.setEnabled(true);
                tvDeviceUpdate.setEnabled(true);
                tvHomeWifi.setEnabled(true);

                imgWifiFrequencyMode.setEnabled(true);
                imgWorkMode.setEnabled(true);
                imgStorageManagement.setEnabled(true);
                imgDeviceFormat.setEnabled(true);
                imgShareDevice.setEnabled(true);
                imgDeviceSafeEject.setEnabled(true);
                imgDeviceUpdate.setEnabled(true);
                imgHomeWifi.setEnabled(true);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEventNoticeReceiver != null) {
            // The field is cleared after unregistering so a second pass cannot unregister the same
            // receiver twice.
            unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
    }

    /**
     * 初始化数据
     */
    private void loadByNet() {
        // Without a gateway there is no URL to call, so none of the five requests is sent.
        if (saveGateway == null || saveGateway.length() <= 0) {
            //gateway为空，退出操作
            return;
        }

        // All five requests share the same endpoint and token and differ only in action; they
        // complete independently and in any order, and each one writes only its own views and
        // fields.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_battery_data");

        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("jwfbatter", "onSuccess: " + response.toString());
                // Same mapping as in onCreate: "101" is shown as 100 percent, "-1" as charging,
                // anything else as a percentage.
                if (response.has("battery_remain_percent")) {
                    String brief = null;
                    try {
                        brief = (String) response.get("battery_remain_percent");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (brief.equals("101")) {
                        brief = "100";
                        mBatteryPercentText.setText(getString(R.string.electric_quantity) + brief + "%");
                    } else if (brief.equals("-1")) {
                        mBatteryPercentText.setText(getString(R.string.charging));
                    } else {
                        mBatteryPercentText.setText(getString(R.string.electric_quantity) + brief + "%");
                    }

                    setIconByPercent(brief);
                }

                // A code field marks an error answer; -1 additionally shows a toast about the
                // battery, and every code is passed to the shared failure handler.
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");

                        if (code == -1) {
                            Toast.makeText(mContext, getString(R.string.failed_to_get_the_battery), Toast.LENGTH_LONG).show();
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
        Map<String, String> userCountParams = new HashMap<>();
        userCountParams.put("access_token", w100AccessToken);
        userCountParams.put("action", "get_user_count");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", userCountParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The count arrives as a string and is appended to the online-users prefix, for
                // example "3" gives the prefix followed by 3.
                if (response.has("count")) {
                    String count = null;
                    try {
                        count = (String) response.get("count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mExternalDeviceNum.setText(getString(R.string.online_users) + count);
                }
                // Error codes go to the same shared failure handler as the battery request.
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

        Map<String, String> modeParams = new HashMap<>();
        modeParams.put("access_token", w100AccessToken);
        modeParams.put("action", "get_wifi_mode");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", modeParams, new GsonResponseHandler<HSModeData>() {
            @Override
            public void onSuccess(int statusCode, HSModeData response) {
                Log.d("jwfgetmode", "onSuccess: " + response.getCurrent_mode() + "----" + response.getMode_list());

                // Both the list and the current mode are kept from this answer; the mode label
                // below depends only on currentMode.
                wifiModeLists = response.getMode_list();
                currentMode = response.getCurrent_mode();
                if (currentMode.equals("local")) {
                    mWifiSetting.setVisibility(View.GONE);
                } else {
                    mWifiSetting.setVisibility(View.GONE);
                }
                // Only "router" selects the router label; every other mode shows the
                // point-to-point label.
                mWifiMode.setText(currentMode.equals("router") ? getString(R.string.router_mode) : getString(R.string.point_to_point_mode));
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("jwfgetmode", "onFailure: " + error_msg.toString());
                // Transport failures go to the shared handler with the status and message.
                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
            }
        });
        Map<String, String> currentWifiParams = new HashMap<>();
        currentWifiParams.put("access_token", w100AccessToken);
        currentWifiParams.put("action", "get_current_wifi");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", currentWifiParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                // An answer without an ssid key, or a failed request, shows the not-connected text
                // instead of a name.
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

        Map<String, String> frequencyParams = new HashMap<>();
        frequencyParams.put("access_token", w100AccessToken);
        frequencyParams.put("action", "get_wifi_frequency");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", frequencyParams, new GsonResponseHandler<HSWifiFrequencyData>() {
            @Override
            public void onSuccess(int statusCode, HSWifiFrequencyData response) {
                Log.d("jwfwififrequency", "onSuccess: " + response.getCurrent_frequency());

                // The current frequency is shown as returned, and the list is cached so the
                // frequency row can pass both to its screen.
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

    private void setIconByPercent(String brief) {

    }


    @Override
    public void onClick(View v) {
        List<Integer> list = new ArrayList<>();
        switch (v.getId()) {
            // The work mode row has no action here.
            case R.id.work_mode://工作模式
                break;
            case R.id.device_format://格式化
                Intent formatIntent = new Intent(mContext, HSFormatSettingActivity.class);
                // The flag tells the format screen it is handling this device type; safe eject
                // below receives the same flag.
                formatIntent.putExtra("isW100Device", true);
                startActivity(formatIntent);
                break;
            case R.id.device_safe_eject://安全弹出
                Intent ejectIntent = new Intent(mContext, HSSafeEjectDiskSettingActivity.class);
                ejectIntent.putExtra("isW100Device", true);
                startActivity(ejectIntent);
                break;
            case R.id.wifi_setting://随身WI-FI热点设置
                Intent intent = new Intent(mContext, HSWifiSettingActivity.class);
                // An empty string is passed instead of null, so the target screen always receives
                // the extra.
                if (currentWifiSsid != null && currentWifiSsid.length() > 0) {
                    intent.putExtra("currentWifiSsid", currentWifiSsid);
                } else {
                    intent.putExtra("currentWifiSsid", "");
                }
                startActivity(intent);
                break;
            case R.id.wifi_frequency_mode://wifi频段设置
                // Until get_wifi_frequency has delivered a non-empty list the click does nothing;
                // the list travels as a Serializable extra together with the current value.
                if (frequencyList != null && frequencyList.size() > 0) {
                    Intent frequencyIntent = new Intent(mContext, HSWNewWifiFrequencyModeActivity.class);
                    frequencyIntent.putExtra("currentFrequency", currentFrequency);
                    frequencyIntent.putExtra("frequencyList", (Serializable) frequencyList);

                    startActivity(frequencyIntent);
                }
                break;
            case R.id.rlHomeWifi: // 外网WiFi设置
                Intent homeWifiIntent = new Intent(mContext, HSNewWifiSettingActivity.class);
                if (currentWifiSsid != null && currentWifiSsid.length() > 0) {
                    homeWifiIntent.putExtra("currentWifiSsid", currentWifiSsid);
                } else {
                    homeWifiIntent.putExtra("currentWifiSsid", "");
                }
                startActivity(homeWifiIntent);
                break;
            case R.id.share_device://共享设备
                Intent shareIntent = new Intent(mContext, HSW100QrCodeActivity.class);
                startActivity(shareIntent);
                break;
            case R.id.logout://退出登录
                // Logout asks for confirmation first; only the positive button shows the loading
                // view and runs the logout.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.confirm_logout));
                builder.setMessage("");
                builder.setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                loadStart();
                                w100NewLogoutDevice();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            case R.id.rlStorageManagement:
                gotoW100StorageManagement();
                break;
            case R.id.rl_manmage_password:
                // Identity "0" without a token opens the login screen as "admin" and with a token
                // opens the account screen; other identities open the login as "guest" only when
                // no token exists, otherwise the click does nothing.
                if (identity.equals("0")) {
                    if (ToolUtils.isEmpty(w100AccessToken)) {
                        Intent loginIntent = new Intent(mContext, HSWDeviceUserLoginActivity.class);
                        loginIntent.putExtra("user", "admin");
                        startActivity(loginIntent);
                    } else {
                        Intent accountIntent = new Intent(mContext, HSW100AccountActivity.class);
                        startActivity(accountIntent);
                    }
                } else {
                    if (ToolUtils.isEmpty(w100AccessToken)) {
                        Intent loginIntent = new Intent(mContext, HSWDeviceUserLoginActivity.class);
                        loginIntent.putExtra("user", "guest");
                        startActivity(loginIntent);
                    }
                }

                break;
            case R.id.device_update: //设备升级
                // The shared settings intent is built with the update title and the device name
                // "W100".
                startActivity(HSSettingBaseActivity.createIntent(mContext, R.string.update, "W100"));
                break;
            default:
                break;

        }

    }



    private void w100NewLogoutDevice() {
        // Hides the loading view shown by the confirm button, then clears local data before
        // leaving the screen.
        loadFinish();
        // Deletes both task databases and all stored preferences, then the internal copy records
        // for this device.
        mContext.deleteDatabase("transfer_task.db");
        mContext.deleteDatabase("task.db");
        SharedPreferencesUtil.clearAllData(mContext);
        HSInternalTaskDao.getInstance().deleteDevice("W100");
        // Stops the long connection and its service so no further broadcasts reach this device's
        // screens.
        HSEventManager.getInstance().stopDeviceLongConnection();
        HSEventService.StopEventService(HSNewWDeviceSettingActivity.this);
        // Removes this device from the stored device list and returns the remaining entries, which
        // decide where the app goes next.
        List<Integer> list = SharedPreferencesUtil.deleteDeviceList(mContext, "deviceList", R.string.w100);
        HSDeviceInfo.deleteCurrentDevice();
        HSDeviceManager.getInstance().removeDeviceBySn(HSDeviceInfo.CURRENT_SN);
        Intent intent;
        // With devices left the app restarts at the main screen, otherwise at the add-device
        // screen; both flags clear the task, so this screen and its back stack are dropped.
        if (list.size() > 0) {
            intent = new Intent(mContext, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(mContext, INAddDevActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Lets the target screen know it was opened by this logout.
        intent.putExtra("isW100Logout", true);
        startActivity(intent);
    }

    private void loadStart() {
        mLoadLayout.setVisibility(View.VISIBLE);
        // Clearing the image source leaves the animated background visible.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        // The loading drawable must be an animation for this cast; the animation is stopped and
        // restarted so it always begins from its first frame.
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Uses the animation stored by loadStart, so it is meant to run after loadStart, as the logout
     * path does.
     */
    private void loadFinish() {
        mLoadLayout.setVisibility(View.GONE);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning a switch on reads the token and gateway fresh from preferences and sends
        // set_auto_backup with status 1; turning it off sends nothing.
        switch (buttonView.getId()) {
            case R.id.sd_import_switch_bar:
                if (isChecked) {
                    String w100AccessToken = SharedPreferencesUtil.getParam(HSNewWDeviceSettingActivity.this, "w100AccessToken", "");
                    String saveGateway = SharedPreferencesUtil.getParam(HSNewWDeviceSettingActivity.this, "saveGateway", "");
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token",w100AccessToken);
                    params.put("action","set_auto_backup");
                    params.put("status","1");
                    // The disk type selects the SD card here and the first USB disk in the case
                    // below.
                    params.put("disk_type","sd");

                    // Uses the 1.1 config path, unlike the 1.0 path used by loadByNet; both
                    // outcomes are only logged.
                    HSOkHttp.getInstance().get(saveGateway +"/rest/1.1/config",params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.i("============",response.toString());
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            Log.i("============",error_msg.toString());
                        }
                    });
                }
                // The switch state is saved whether or not the request succeeds.
                SharedPreferencesUtil.setParam(mContext, "isSdImportChecked", isChecked);
                break;
            case R.id.udisk_import_switch_bar:
                if (isChecked) {
                    String w100AccessToken = SharedPreferencesUtil.getParam(HSNewWDeviceSettingActivity.this, "w100AccessToken", "");
                    String saveGateway = SharedPreferencesUtil.getParam(HSNewWDeviceSettingActivity.this, "saveGateway", "");
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token",w100AccessToken);
                    params.put("action","set_auto_backup");
                    params.put("status","1");
                    params.put("disk_type","udisk_a");

                    HSOkHttp.getInstance().get(saveGateway +"/rest/1.1/config",params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            Log.i("============",response.toString());
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            Log.i("============",error_msg.toString());
                        }
                    });
                }
                // Saved under its own key, separate from the SD switch.
                SharedPreferencesUtil.setParam(mContext, "isUdiskImportChecked", isChecked);
                break;
            default:
                break;

        }
    }




    /**
     * Inner class so it can update the activity's views and brief field directly.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    // Applies the offline or online layout and, only when the connection is up,
                    // fetches fresh data.
                    boolean isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    setOfflineView(isLongConnectionBuild);
                    if (isLongConnectionBuild) {
                        loadByNet();
                    }
                    break;

                case "com.histor.eventNoticeConnection.heartBeat":
                    HSEventBean eventBean = (HSEventBean) bundle.get("eventBean");
                    // Stored in the field rather than a local so setOfflineView can see that a
                    // heartbeat has arrived; then the same "101" and "-1" mapping as in onCreate
                    // is applied.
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

                default:
                    break;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes, and cancelled results, leave the label as it is.
        if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
            // Missing extras count as off; the value only changes the label and is not written
            // back to preferences here.
            boolean isShareChecked = data.getBooleanExtra("isShareChecked", false);
            if (isShareChecked) {
                mShareStatus.setText(getString(R.string.open));
            } else {
                mShareStatus.setText(getString(R.string.close));
            }

        }
    }
}
