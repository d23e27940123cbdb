/*
 * Sends one asynchronous quota request built from the saved HTTP gateway and the device token. The
 * method returns before the reply arrives, and only a reply that carries a disk list replaces the
 * stored one.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps HSApplication's disk list current: asks the device for its disks (quota get_space) and
 * stores the answer; until it arrives, readers see the last list.
 */
public class StoreageHelper {

    public static void getStorageData(Context context) {
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        // No request goes out without both a gateway and a token; getH100Token gives "" when no
        // access code is stored, and the stored list is then left as it was.
        if (TextUtils.isEmpty(saveGateway) || ToolUtils.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "get_space");
        // The token and the action travel as query parameters to the gateway's quota path.
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                // A reply without a disk list is dropped, so readers keep the previous list rather
                // than an empty one.
                if (response != null && response.getDisk_list() != null) {
                    HSApplication.getInstance().setDiskList(response);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A failure is only logged and nothing is retried.
                KLog.e("StoreageHelper", "get_space: " + statusCode + " " + error_msg);
            }
        });
    }
}
