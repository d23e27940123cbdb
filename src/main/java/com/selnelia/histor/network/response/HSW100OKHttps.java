package com.selnelia.histor.network.response;

import android.content.Context;
import android.text.TextUtils;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.Map;

/**
 * W100 client for account and Wi-Fi calls, which carry passwords: they always go to the W100's
 * HTTPS gateway ("saveGatewayHttps"); a URL on its HTTP gateway ("saveGateway") is moved there.
 * The requests themselves go out through the W100 client, HSOkHttp.
 */
public class HSW100OKHttps {
    private static HSW100OKHttps instance;

    public static synchronized HSW100OKHttps getInstance() {
        if (instance == null) {
            instance = new HSW100OKHttps();
        }
        return instance;
    }

    private static String toHttps(String url) {
        String http = SharedPreferencesUtil.getParam(HSApplication.getContext(), "saveGateway", "");
        String https = SharedPreferencesUtil.getParam(HSApplication.getContext(), "saveGatewayHttps", "");
        if (url != null && !TextUtils.isEmpty(http) && !TextUtils.isEmpty(https) && url.startsWith(http)) {
            return https + url.substring(http.length());
        }
        return url;
    }

    public void get(String url, Map<String, String> params, IResponseHandler responseHandler) {
        HSOkHttp.getInstance().get(toHttps(url), params, responseHandler);
    }

    public void get(Context context, String url, Map<String, String> params, IResponseHandler responseHandler) {
        HSOkHttp.getInstance().get(context, toHttps(url), params, responseHandler);
    }

    public void post(Context context, String url, Map<String, String> params, String json, IResponseHandler responseHandler) {
        HSOkHttp.getInstance().post(context, toHttps(url), params, json, responseHandler);
    }
}
