/*
 * Shows the firmware version and a device picture for the current W100 or H100 device, and sends a
 * tap on the manual-update row to a screen chosen by device type, firmware level and network
 * state. When the view is created, a get_current_wifi request sets isWifiMode, and a cached
 * firmware version is shown at once. For H100 a get_sys_info request then fetches the live
 * version, saves it on the current device record and posts a VERSION message, so the handler
 * updates the text on the looper of the thread that built the fragment. The handler drops messages
 * once the fragment is detached or not added, and onDestroy empties its queue.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.ui.activities.w100.HSNewWifiSettingActivity;
import com.selnelia.histor.ui.activities.w100.HSRouterWifiActivity;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UpdateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSCheckforUpdatesFragment extends Fragment {

    /**
     * Message code the handler reacts to by copying firmwareVersion into tvVersion; no other code
     * is handled.
     */
    public static final int VERSION = 11;

    private View rootView;
    private RelativeLayout rlManualUpdate;
    private ImageView ivImg;
    private TextView tvVersion;
    // 1：当前WiFi有ssid，0：无ssid，-1：请求失败或未知
    private int isWifiMode = -1;
    /**
     * Filled from preferences for W100 or from the stored device record for H100, then replaced by
     * the get_sys_info reply; it stays null for H100 when no current device is stored.
     */
    private String firmwareVersion;

    /**
     * Built as a field, so it binds to the looper of the thread that creates the fragment; network
     * callbacks post here instead of touching views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can arrive after the fragment has left its activity; its views must not be
            // updated then.
            if (HSCheckforUpdatesFragment.this.isDetached() || !HSCheckforUpdatesFragment.this.isAdded()) {
                return;
            }
            switch (msg.what) {
                case VERSION:
                    tvVersion.setText(firmwareVersion);

                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls and reused when the fragment's view
        // is rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_check_for_updates, container, false);
        }
        // A View can have only one parent, so the cached view is taken out of its old container
        // before it is returned for the new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts before the click listener is set; isWifiMode stays -1 until the reply arrives.
        loadCurrentWlan();

        rlManualUpdate = (RelativeLayout) rootView.findViewById(R.id.rlManualUpdate);
        rlManualUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HSSettingBaseActivity.mDevice.equals("W100")){
                    // For firmware that counts as new against "V1.0.5", the screen depends on
                    // isWifiMode: 1 opens manual update, 0 opens the new WiFi setup, and -1 (no
                    // reply yet or failed) does nothing.
                    Boolean isNewVersion = HSW100Util.isNewW100Version(getActivity(), "V1.0.5");
                    if (isNewVersion) {
                        if (isWifiMode == 1) {
                            startActivity(HSSettingBaseActivity.createIntent(getActivity(), R.string.manual_update, "W100"));
                        } else if (isWifiMode == 0) {
                            Intent intent = new Intent(getActivity(), HSNewWifiSettingActivity.class);
                            startActivity(intent);
                        }
                    }
                    else {
                        // For older firmware, the router check decides between manual update and
                        // the router WiFi screen, which gets an empty SSID extra.
                        if (UpdateUtil.isW100Router()) {
                            startActivity(HSSettingBaseActivity.createIntent(getActivity(), R.string.manual_update, "W100"));
                        }
                        else {
                            Intent intent = new Intent(getActivity(), HSRouterWifiActivity.class);
                            intent.putExtra("currentWifiSsid", "");
                            startActivity(intent);
                        }
                    }
                }
                else if (HSSettingBaseActivity.mDevice.equals("H100")){
                    startActivity(HSSettingBaseActivity.createIntent(getActivity(), R.string.manual_update, "H100"));
                }

            }
        });

        ivImg = (ImageView) rootView.findViewById(R.id.iv_img);
        tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // W100 takes its version from the saved "firmwareVersion" preference; H100 uses the stored
        // device record and then asks the device.
        if (HSSettingBaseActivity.mDevice.equals("W100")) {
            ivImg.setImageResource(R.mipmap.cg_update_dev_w100);
            firmwareVersion = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "firmwareVersion", "");
        } else if (HSSettingBaseActivity.mDevice.equals("H100")) {
            if (StringDeviceUitl.isH90Device()) {
                ivImg.setImageResource(R.mipmap.h90_update_dev);
            } else {
                ivImg.setImageResource(R.mipmap.cg_update_dev);
            }
            HSDeviceBean currentDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (currentDevice != null) {
                firmwareVersion = currentDevice.getFirmwareVersion();
            }

            // Called after the cached value is read, so the cached text shows first and is
            // replaced when the reply's VERSION message is handled.
            getH100FirmareVersion();
        }

        tvVersion.setText(firmwareVersion);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name, so analytics time only the span while
        // the page is resumed.
        MobclickAgent.onPageStart("CheckforUpdatesFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CheckforUpdatesFragment");
    }



    /**
     * Asks the W100 gateway saved in preferences for its current WiFi. With no saved gateway no
     * request is sent and isWifiMode keeps its value (-1 at start).
     */
    private void loadCurrentWlan(){
        final String saveGateway = SharedPreferencesUtil.getParam(getActivity(), "saveGateway", "");
        final String w100AccessToken = SharedPreferencesUtil.getParam(getActivity(), "w100AccessToken", "");
        if(saveGateway!=null&&saveGateway.length()>0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_current_wifi");
            HSOkHttp.getInstance()
                    .get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                // Example: {"ssid":"Home"} gives 1, while {"ssid":""} or a reply
                                // with no ssid gives 0; a JSONException leaves the old value.
                                if(response.has("ssid") && !response.getString("ssid").equals("")){
                                    isWifiMode = 1;
                                }
                                else{
                                    isWifiMode = 0;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            // Reset to -1, so on new W100 firmware a tap on the update row then
                            // does nothing.
                            isWifiMode = -1;
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                        }
                    });
        }
    }

    /**
     * Reads the live firmware version from the H100 gateway (HTTP type) with the H100 token; if
     * either is empty it returns without a request.
     */
    public void getH100FirmareVersion() {
        final String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final String w100AccessToken = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(w100AccessToken) || TextUtils.isEmpty(saveGateway)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_sys_info");

        HSH100OKHttp.getInstance()
                .get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.e("fw onSuccess: ", response.toString());
                        try {
                            // "version" is required: without it a JSONException is thrown and
                            // caught, and nothing is stored or shown. "version_code" is optional
                            // and is stored as null when absent.
                            String versionName = response.getString("version");
                            String version_code = null;
                            if(response.has("version_code")){
                                version_code = response.getString("version_code");
                            }
                            // Writes the fresh values back to the current device record, so later
                            // readers of the cached version see them.
                            HSDeviceBean currentDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                            if (currentDevice != null) {
                                currentDevice.setFirmwareVersion(versionName);
                                currentDevice.setVersionCode(version_code);
                                HSDeviceInfo.updateDevice(currentDevice);
                            }
                            firmwareVersion = versionName;

                            // The view is not set here, because the callback's thread is not
                            // known; the message makes the handler run the update, with its detach
                            // guard.
                            if (handler != null) {
                                Message message = new Message();
                                message.what = VERSION;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Log.e("fw onFailure: ", statusCode + " " + error_msg);
                        HSH100Util.responseFailureProc(getActivity(), statusCode);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending VERSION message so none is handled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
