/*
 * Shows the hardware-and-system settings screen for the current H100 device and sends each row to
 * a confirmation dialog, another screen or a request to the device. onCreate caches the access
 * token and HTTP gateway, builds the views with initView, and then asks the device for its
 * indicator-light state with getLightMode. The indicator switch and setLightMode share the
 * light_mode field: the change listener stores the wanted value first, and the request callback
 * reads it back to set the switch. Which rows are shown, and which unbind tip is used, depend on
 * the user name and role stored for the current device.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.login.INSMSVerificationActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSHardwareAndDeviceActivity extends BaseActivity {

    private Switch switchDevicePilotLamp, switchWifiMessage; // 开关
    private RelativeLayout rlIndicator, rlRestartDevice, rlMobile, rlShutdown, rlSettingTime, rlCheckUpdate, rlFormatting, rlSafeUninstall, rlDeleteDevice, rlResetDefaults, rlAboutDevice, rlModifyDevieName; // layout
    private TextView tvDelete;
    /**
     * Both values are read once in onCreate and used by setLightMode and getLightMode; shutDown
     * reads its own fresh token and gateway instead.
     */
    private String h100Token, saveGateway;
    /**
     * Starts empty, and the checks below treat an empty name like "admin", so the admin path
     * applies until initView fills this in.
     */
    private String userName = "";
    /**
     * light_mode holds the value sent with the set_light action, 1 for on and 0 for off; the
     * switch listener writes it before setLightMode runs, and the success callback reads it to set
     * the switch.
     */
    private int samba_mode, light_mode;

    /**
     * Dispatches row taps by view id; a view whose id has no case here does nothing when tapped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlRestartDevice:// 重启设备
                    CustomDialog.Builder builderReboot = new CustomDialog.Builder(HSHardwareAndDeviceActivity.this);
                    builderReboot.setMessage(HSHardwareAndDeviceActivity.this.getString(R.string.restart_confirm_message));

                    builderReboot.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No reboot request is sent from this screen; confirming only opens
                            // HSSettingBaseActivity keyed by the restart_device string.
                            Intent intentReboot = HSSettingBaseActivity.createIntent(HSHardwareAndDeviceActivity.this, R.string.restart_device);
                            HSHardwareAndDeviceActivity.this.startActivity(intentReboot);
                            dialog.dismiss();
                        }
                    });

                    builderReboot.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builderReboot.create().show();
                    break;
                case R.id.rlShutdown:// 关机
                    // Skips the dialog while the activity is finishing, so that no dialog is
                    // attached to a window that is going away.
                    if (!HSHardwareAndDeviceActivity.this.isFinishing()) {
                        CustomDialog.Builder builderShutdwon = new CustomDialog.Builder(HSHardwareAndDeviceActivity.this);
                        builderShutdwon.setMessage(HSHardwareAndDeviceActivity.this.getString(R.string.confirm_shutDown));

                        builderShutdwon.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // shutDown only starts the request, and the dialog closes at once
                                // without waiting for the device's reply.
                                shutDown();
                                dialog.dismiss();
                            }
                        });

                        builderShutdwon.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builderShutdwon.create().show();
                    }
                    break;
                case R.id.rlSettingTime:// 设置时间
                    HSHardwareAndDeviceActivity.this.startActivity(new Intent(HSHardwareAndDeviceActivity.this, HSTimeSettingActivity.class));
                    break;
                case R.id.rlCheckUpdate:// 检查更新
                    // The "H100" argument is passed through createIntent along with the update
                    // string.
                    Intent intent = HSSettingBaseActivity.createIntent(HSHardwareAndDeviceActivity.this, R.string.update, "H100");
                    startActivity(intent);
                    break;
                // The row and the logout text view share this branch, so both lead to the same
                // unbind flow.
                case R.id.rlDeleteDevice:// 退出当前设备
                case R.id.logout_current_device:// 退出当前设备
                    // The stored phone number, or an empty string if none is saved, is passed to
                    // the SMS verification screen with mode 3.
                    final String phone = SharedPreferencesUtil.getPersistentData(HSHardwareAndDeviceActivity.this, "phone", "");
                    // userName here holds the value after initView's role override. Admin or empty
                    // names get the admin tip and any other name gets the guest tip; both confirms
                    // start the same verification, so only the message differs.
                    if ("admin".equals(userName) || "".equals(userName)) {
                        DialogUtil.confirmMessage(HSHardwareAndDeviceActivity.this, R.string.confirm_unbind_family_cloud, R.string.unbind_family_cloud_admin_tips, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                INSMSVerificationActivity.start(HSHardwareAndDeviceActivity.this, 3, phone);
                            }
                        }, true);
                    } else {
                        DialogUtil.confirmMessage(HSHardwareAndDeviceActivity.this, R.string.confirm_unbind_family_cloud, R.string.unbind_family_cloud_guest_tips, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                INSMSVerificationActivity.start(HSHardwareAndDeviceActivity.this, 3, phone);
                            }
                        }, true);
                    }
                    break;
                case R.id.rlResetDefaults:// 恢复出厂设置
                    HSHardwareAndDeviceActivity.this.startActivity(new Intent(HSHardwareAndDeviceActivity.this, HSResetDefaultsActivity.class));
                    break;
                case R.id.rlAboutDevice:// 关于设备
                    intent = HSSettingBaseActivity.createIntent(HSHardwareAndDeviceActivity.this, R.string.about_device);
                    startActivity(intent);
                    break;
                case R.id.rlModifyDeviceName:
                    HSHardwareAndDeviceActivity.this.startActivity(new Intent(HSHardwareAndDeviceActivity.this, HSModifyDeviceNameActivity.class));
                    break;
            }
        }
    };


    /**
     * Attached only to switchWifiMessage. By the time a click arrives, isChecked already shows the
     * new state, so checked means the user has just turned it on.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Switch view = (Switch) v;
            if (view.isChecked()) {

                CustomDialog.Builder builder = new CustomDialog.Builder(HSHardwareAndDeviceActivity.this);
                builder.setTitle(HSHardwareAndDeviceActivity.this.getString(R.string.tip));
                builder.setMessage(HSHardwareAndDeviceActivity.this.getString(R.string.transfer_net_tip));
                builder.setPositiveButton(HSHardwareAndDeviceActivity.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing Yes stores true and closes the screen with RESULT_OK for the
                        // caller.
                        SharedPreferencesUtil.getInstance().setIsH100WifiUploadAndDownload(true);
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();

                    }
                });
                builder.setNegativeButton(HSHardwareAndDeviceActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing No turns the switch back off in code, stores false and closes
                        // the screen with RESULT_CANCELED.
                        switchWifiMessage.setChecked(false);
                        SharedPreferencesUtil.getInstance().setIsH100WifiUploadAndDownload(false);
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                builder.create().show();
            } else {
                // Turning the switch off stores false right away with no dialog, and the screen
                // stays open.
                SharedPreferencesUtil.getInstance().setIsH100WifiUploadAndDownload(false);
            }
            // The dialog does not block, so this runs right after show() and before either button
            // is chosen. Picking No later replaces this RESULT_OK with RESULT_CANCELED before the
            // screen finishes.
            if (view.isChecked()) {
                setResult(RESULT_OK);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_and_device);

        initBaseActivity();
        setCenterTitle(getString(R.string.hardware_and_system));
        setLeftBtn(R.mipmap.back, 0);

        // The fields are filled before getLightMode reads them; if the gateway is empty, every
        // request that uses it returns without being sent.
        h100Token = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // initView must run before getLightMode, because the request callback sets
        // switchDevicePilotLamp.
        initView();
        getLightMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void initView() {

        // The stored user name of the current device decides which rows are visible further down.
        userName = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getUserName();
        switchDevicePilotLamp = (Switch) findView(R.id.switchDevicePilotLamp);
        switchWifiMessage = (Switch) findView(R.id.switchWifiMessage);

        rlIndicator = (RelativeLayout) findView(R.id.rlIndicator);
        rlRestartDevice = (RelativeLayout) findView(R.id.rlRestartDevice);
        rlMobile = (RelativeLayout) findView(R.id.rl_mobile);
        rlShutdown = (RelativeLayout) findView(R.id.rlShutdown);
        rlSettingTime = (RelativeLayout) findView(R.id.rlSettingTime);
        rlCheckUpdate = (RelativeLayout) findView(R.id.rlCheckUpdate);
        rlDeleteDevice = (RelativeLayout) findView(R.id.rlDeleteDevice);
        tvDelete = (TextView) findView(R.id.logout_current_device);
        rlResetDefaults = (RelativeLayout) findView(R.id.rlResetDefaults);
        rlAboutDevice = (RelativeLayout) findView(R.id.rlAboutDevice);
        rlFormatting = (RelativeLayout) findView(R.id.rlFormatting);
        rlSafeUninstall = (RelativeLayout) findView(R.id.rlSafeUninstall);
        rlModifyDevieName = (RelativeLayout) findView(R.id.rlModifyDeviceName);

        // Both switches share this change listener, but it only handles the lamp id; the Wi-Fi
        // switch's behaviour lives in the click listener.
        switchDevicePilotLamp.setOnCheckedChangeListener(onCheckedChangeListener);
        switchWifiMessage.setOnCheckedChangeListener(onCheckedChangeListener);
        switchWifiMessage.setOnClickListener(onClickListener);
        rlFormatting.setOnClickListener(clickListener);
        rlSafeUninstall.setOnClickListener(clickListener);
        rlRestartDevice.setOnClickListener(clickListener);
        rlShutdown.setOnClickListener(clickListener);
        rlSettingTime.setOnClickListener(clickListener);
        rlCheckUpdate.setOnClickListener(clickListener);
        rlResetDefaults.setOnClickListener(clickListener);
        rlAboutDevice.setOnClickListener(clickListener);
        rlModifyDevieName.setOnClickListener(clickListener);
        rlDeleteDevice.setOnClickListener(clickListener);
        tvDelete.setOnClickListener(clickListener);

        // Done after the listeners are attached, which is harmless: setChecked does not fire click
        // listeners, and the change listener ignores the Wi-Fi id. The switch is shown checked
        // when the stored flag is false.
        switchWifiMessage.setChecked(!SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload());

        // An admin or empty name shows the admin rows, and hides rename only when
        // HSH100Util.isH100NewVersion returns false for the given build string. Any other name
        // hides everything but the delete row.
        if ("admin".equals(userName) || "".equals(userName)) {
            if (!HSH100Util.isH100NewVersion(HSHardwareAndDeviceActivity.this, "V1.7.5_Build_180807")) {
                rlModifyDevieName.setVisibility(View.GONE);
            }
            rlIndicator.setVisibility(View.VISIBLE);
            rlRestartDevice.setVisibility(View.VISIBLE);
            rlShutdown.setVisibility(View.VISIBLE);
            rlSettingTime.setVisibility(View.VISIBLE);
            rlCheckUpdate.setVisibility(View.VISIBLE);
            rlDeleteDevice.setVisibility(View.VISIBLE);
        } else {
            rlModifyDevieName.setVisibility(View.GONE);
            rlIndicator.setVisibility(View.GONE);
            rlRestartDevice.setVisibility(View.GONE);
            rlShutdown.setVisibility(View.GONE);
            rlSettingTime.setVisibility(View.GONE);
            rlCheckUpdate.setVisibility(View.GONE);
            rlDeleteDevice.setVisibility(View.VISIBLE);
        }


        // H100 不显示以下入口
        rlIndicator.setVisibility(View.GONE);
        // These setVisibility calls run after the role branch and override its VISIBLE settings,
        // so only check-update, delete and rename are left depending on the user name.
        rlSettingTime.setVisibility(View.GONE);
        rlRestartDevice.setVisibility(View.GONE);
        rlShutdown.setVisibility(View.GONE);

        // The role replaces userName only after the visibility choices above, so it affects later
        // checks such as the unbind tip in clickListener. A null device or a role that is neither
        // ADMIN nor GUEST keeps the earlier name.
        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (deviceBean != null) {
            int role = deviceBean.getRole();
            if (role == HSDeviceBean.ADMIN) {
                userName = "admin";
            } else if (role == HSDeviceBean.GUEST) {
                userName = "guest";
            }
        }
    }

    ///////开关监听事件///////
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the lamp switch has a case here; changes on the Wi-Fi switch pass through
            // without effect.
            int id = buttonView.getId();
            switch (id) {
                case R.id.switchDevicePilotLamp:
                    // isPressed is false when setChecked is called from code, for example from the
                    // request callbacks or from Cancel below. Those calls return here and send no
                    // request, so only a user's touch reaches the device.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (isChecked) {
                        // Turning the lamp on sends the request at once, with no confirmation.
                        light_mode = 1;
                        setLightMode();// 开启指示灯

                    } else {
                        // light_mode is set to 0 before the dialog, and the request is sent only
                        // on Confirm. Cancel re-checks the switch from code, which this listener
                        // ignores, so light_mode stays 0 until the user toggles again.
                        light_mode = 0;

                        CustomDialog.Builder builder = new CustomDialog.Builder(HSHardwareAndDeviceActivity.this);
                        builder.setTitle(getString(R.string.tip));
                        builder.setMessage(getString(R.string.close_pilot_lamp_promt));
                        builder.setPositiveButton(HSHardwareAndDeviceActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setLightMode();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(HSHardwareAndDeviceActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel puts the switch back on to match the device state, which
                                // was never changed.
                                switchDevicePilotLamp.setChecked(true);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    break;
            }
        }
    };

    /*******************************网络访问******************************************/

    private void shutDown() {
        // The set_power action with power_mode "0" is the request the shutdown dialog confirms.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "set_power");
        params.put("power_mode", "0");

        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no gateway the method returns silently, so the user sees neither a request nor a
        // message.
        if (ToolUtils.isEmpty(saveGateway)) return;

        final String url = saveGateway + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // A toast appears only for code 0; other codes give no feedback, and a
                    // response without "code" is caught and logged.
                    if (code == 0) {
                        Toast.makeText(HSHardwareAndDeviceActivity.this, getString(R.string.device_shutdown), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // HTTP failures are handed to the shared H100 handler along with the status code.
                HSH100Util.responseFailureProc(HSHardwareAndDeviceActivity.this, statusCode);
            }
        });
    }


    /////////指示灯开关状态设置//////////
    private void setLightMode() {
        Map<String, String> params = new HashMap<>();

        params.put("access_token", h100Token);
        params.put("action", "set_light");
        params.put("light_mode", light_mode + "");

        // This uses the gateway cached in onCreate; if it is empty, no request is sent and the
        // switch stays where the user left it.
        if (ToolUtils.isEmpty(saveGateway)) return;
        final String url = saveGateway + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // On code 0 the switch is set from light_mode and the result is saved under
                    // "isDevicePilotLampChecked". Example: the user turns the lamp on, so
                    // light_mode is 1, setChecked(true) changes nothing, and true is stored;
                    // because isPressed is false, the listener does not send again.
                    if (code == 0) {
                        if (light_mode == 1) {
                            switchDevicePilotLamp.setChecked(true);
                        } else if (light_mode == 0) {
                            switchDevicePilotLamp.setChecked(false);
                        }
                        SharedPreferencesUtil.setH100Param(HSHardwareAndDeviceActivity.this, "isDevicePilotLampChecked", switchDevicePilotLamp.isChecked());
                    } else {
                        switchDevicePilotLamp.setChecked(
                                switchDevicePilotLamp.isChecked() ? true : false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                HSH100Util.responseFailureProc(HSHardwareAndDeviceActivity.this, statusCode);
            }
        });
    }

    /////////获取指示灯开关状态//////////
    private void getLightMode() {
        Map<String, String> params = new HashMap<>();

        params.put("access_token", h100Token);
        // get_light takes only the token and action; the answer carries the state in
        // "light_status".
        params.put("action", "get_light");

        if (ToolUtils.isEmpty(saveGateway)) return;
        final String url = saveGateway + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // light_status is read before code is checked. A reply without it throws
                    // JSONException, which is caught below, and the switch is left untouched even
                    // when code is 0.
                    int status = response.getInt("light_status");
                    if (code == 0) {
                        // Status 0 turns the switch off and 1 turns it on; any other value leaves
                        // it as it is. These calls come from code, so the listener's isPressed
                        // check keeps them from sending set_light.
                        if (status == 0) {
                            switchDevicePilotLamp.setChecked(false);
                        } else if (status == 1) {
                            switchDevicePilotLamp.setChecked(true);
                        }
                    } else {
                        switchDevicePilotLamp.setChecked(
                                switchDevicePilotLamp.isChecked() ? true : false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Failures are handed to the shared handler; the switch keeps its layout default.
                HSH100Util.responseFailureProc(HSHardwareAndDeviceActivity.this, statusCode);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        // Back closes the screen without setting a result here, so the caller gets whatever the
        // Wi-Fi switch handler last set, or the default result if nothing was set.
        finish();
    }

    /**
     * The right, second-right and centre top-bar taps have no action on this screen.
     */
    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }
}
