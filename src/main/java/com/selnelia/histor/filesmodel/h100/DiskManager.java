/*
 * Formats and ejects the device's disks over HTTP. formatDevice shows the toasts and calls
 * formatDisk, which sends its request through request. The reply's code decides between
 * onFormatSuccess and onFormatFail. ejectDevice uses the same request helper and reports its
 * result with toasts.
 */
package com.selnelia.histor.filesmodel.h100;

import android.app.Activity;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Formats and safely ejects the H100-family device's disks (1.0/config format, 1.1/config
 * safe_eject_disk, by disk_uuid).
 */
public class DiskManager {
    private static final String TAG = "DiskManager";
    private static DiskManager instance;

    public interface FormatCallback {
        void onFormatSuccess();

        void onFormatFail(int errorCode);
    }

    /**
     * Created on the first call; synchronized so that threads calling it for the first time at the
     * same moment share one instance.
     */
    public static synchronized DiskManager getInstance() {
        if (instance == null) {
            instance = new DiskManager();
        }
        return instance;
    }

    /**
     * isWhole tells the device's own disk (external_disk 0) from a plugged one; both are formatted
     * by their uuid.
     */
    public void formatDisk(Activity activity, boolean isWhole, DiskBean disk, final FormatCallback callback) {
        // isWhole changes only this log line; the request is the same either way.
        KLog.i(TAG, "format " + disk.getDisk_uuid() + (isWhole ? " (device disk)" : " (external disk)"));
        request(activity, "/rest/1.0/config", "format", disk, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply without "code" reads as -1 and is reported as a failure with that code.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    callback.onFormatSuccess();
                } else {
                    callback.onFormatFail(code);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "format failed " + error_msg);
                // On a transport failure the HTTP status is passed on as the error code, so a
                // callback sees either a device code or an HTTP status.
                callback.onFormatFail(statusCode);
            }
        });
    }

    /** Formats the disk and tells the user; the disk lists reload on REFRESH_DISK_LIST_DATA. */
    public void formatDevice(Activity activity, DiskBean disk) {
        if (disk == null) return;
        ToastUtil.showShortToast(R.string.formatting);
        // external_disk 0 marks the device's own disk.
        formatDisk(activity, disk.getExternal_disk() == 0, disk, new FormatCallback() {
            @Override
            public void onFormatSuccess() {
                ToastUtil.showShortToast(R.string.formatting_success);
                EventBus.getDefault().post(HSApplication.REFRESH_DISK_LIST_DATA);
            }

            @Override
            public void onFormatFail(int errorCode) {
                // Only -5018 gets its own message (format_type_c). Every other code, including -1
                // and HTTP statuses, gets the device-specific general failure text.
                ToastUtil.showShortToast(errorCode == -5018 ? activity.getString(R.string.format_type_c)
                        : StringDeviceUitl.getStringByDevice(R.string.formatting_fail_h100, -1));
            }
        });
    }

    public void ejectDevice(final Activity activity, final DiskBean disk) {
        request(activity, "/rest/1.1/config", "safe_eject_disk", disk, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // The disk's display name from StringUtil.getHDiskName fills the placeholder
                    // of eject_success.
                    ToastUtil.showShortToast(String.format(activity.getString(R.string.eject_success), StringUtil.getHDiskName(activity, disk)));
                } else {
                    KLog.e(TAG, "eject code " + code);
                    ToastUtil.showShortToast(R.string.operation_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "eject failed " + error_msg);
                ToastUtil.showShortToast(R.string.operation_fail);
            }
        });
    }

    /**
     * disk must not be null here; only formatDevice checks it. The GET goes to the saved HTTP
     * gateway plus path, and the caller's handler receives the reply.
     */
    private void request(Activity activity, String path, String action, DiskBean disk, JsonResponseHandler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", action);
        params.put("disk_uuid", disk.getDisk_uuid());
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        HSH100OKHttp.getInstance().get(activity, gateway + path, params, handler);
    }
}
