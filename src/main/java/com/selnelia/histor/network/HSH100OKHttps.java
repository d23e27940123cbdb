/*
 * Sends account requests through the device's HTTPS gateway by rewriting their URL before Http
 * sends them. Only the two overrides that take a Context rewrite the URL.
 */
package com.selnelia.histor.network;

import android.content.Context;
import android.text.TextUtils;

import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.response.IResponseHandler;

import java.util.Map;

/**
 * Device client for account calls (login, users): always sent to the HTTPS gateway.
 */
public class HSH100OKHttps extends Http {
    private static HSH100OKHttps instance;

    HSH100OKHttps(int connectTimeoutSeconds, int readTimeoutSeconds, int writeTimeoutSeconds) {
        super(connectTimeoutSeconds, readTimeoutSeconds, writeTimeoutSeconds);
    }

    public static synchronized HSH100OKHttps getInstance() {
        if (instance == null) {
            instance = new HSH100OKHttps(15, 30, 30);
        }
        return instance;
    }

    private static String toHttps(String url) {
        String http = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.UPLOAD);
        String https = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        // The URL is rewritten only when both gateways are known and the URL starts with the saved
        // upload gateway. With upload gateway U and HTTPS gateway H, U + "/rest/1.1/user" becomes
        // H + "/rest/1.1/user". A null URL, an unknown gateway or another prefix leaves the URL
        // unchanged.
        if (url != null && !TextUtils.isEmpty(http) && !TextUtils.isEmpty(https) && url.startsWith(http)) {
            return https + url.substring(http.length());
        }
        return url;
    }

    @Override
    public void get(Context context, String url, Map<String, String> params, IResponseHandler responseHandler) {
        super.get(context, toHttps(url), params, responseHandler);
    }

    @Override
    public void post(Context context, String url, Map<String, String> params, String json, IResponseHandler responseHandler) {
        super.post(context, toHttps(url), params, json, responseHandler);
    }
}
