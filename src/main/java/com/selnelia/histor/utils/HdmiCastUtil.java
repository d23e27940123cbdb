package com.selnelia.histor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.selnelia.histor.R;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.interfaces.IHdmiChange;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.CustomDialog;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Casting to the TV on the device's HDMI port (/rest/1.0/hdmi) and the shared dialogs of the cast
 * screens.
 */
public class HdmiCastUtil {
    private static final String TAG = "HdmiCastUtil";

    /** A device of the cast list was chosen for HDMI output. */
    public interface onCastListClickListener {
        void onCastListClick();
    }

    /** Casting needs the phone on Wi-Fi: offers the Wi-Fi settings. */
    public static void showOpenWifiDialog(final Context context) {
        new CustomDialog.Builder(context)
                .setMessage(context.getString(R.string.open_wifi_tip))
                .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /** Tells the user why the HDMI output refused. */
    public static void handleErrorCode(int errorCode) {
        KLog.e(TAG, "hdmi error " + errorCode);
        if (errorCode == -1) {
            ToastUtil.showShortToast(R.string.network_anomaly);
        } else {
            ToastUtil.showShortToast(R.string.request_fail);
        }
    }

    /**
     * Sends the pictures around the current one (URL-encoded device paths) for the TV to preload;
     * the device answers with the resource id of the current picture.
     */
    public static void sendPreLoadCtrl(Context context, int position, List<String> paths, int count, final IHdmiChange iHdmiChange) {
        Map<String, String> params = new HashMap<>();
        params.put("position", String.valueOf(position));
        params.put("count", String.valueOf(count));
        params.put("paths", TextUtils.join(",", paths));
        send("preload_ctrl", params, iHdmiChange);
    }

    /** Has the TV play a song or video (type "audio" or "video", a device path) from progress ms. */
    public static void sendPlayCtrl(Context context, String type, String path, int progress, final IHdmiChange iHdmiChange) {
        Map<String, String> params = new HashMap<>();
        params.put("media_type", type);
        params.put("process", String.valueOf(progress));
        try {
            params.put("path", URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        send("play_ctrl", params, iHdmiChange);
    }

    /** Sends an HDMI action with the device's token; code 0 is success (with the reply's resid, if any). */
    private static void send(String action, Map<String, String> params, final IHdmiChange iHdmiChange) {
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateway)) {
            iHdmiChange.hdmiStatusFail(-1);
            return;
        }
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", action);
        HSH100OKHttp.getInstance().get(saveGateway + FileConstants.NEWVERSIONHDMI, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
                    iHdmiChange.hdmiStatusSucc(response.optInt("resid"));
                } else {
                    iHdmiChange.hdmiStatusFail(code);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                iHdmiChange.hdmiStatusFail(-1);
            }
        });
    }
}
