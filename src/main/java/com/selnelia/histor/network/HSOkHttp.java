package com.selnelia.histor.network;

import android.text.TextUtils;

import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.response.IResponseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The app's general client for the device's REST API (and other plain HTTP calls).
 */
public class HSOkHttp extends Http {
    private static HSOkHttp instance;

    HSOkHttp(int connectTimeoutSeconds, int readTimeoutSeconds, int writeTimeoutSeconds) {
        super(connectTimeoutSeconds, readTimeoutSeconds, writeTimeoutSeconds);
    }

    public static synchronized HSOkHttp getInstance() {
        if (instance == null) {
            instance = new HSOkHttp(15, 30, 30);
        }
        return instance;
    }

    /** Query maps built as Map&lt;String, Object&gt; are sent as text too. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void get(String url, Map params, IResponseHandler responseHandler) {
        super.get(url, HSH100OKHttp.text(params), responseHandler);
    }

    /**
     * A request may only go out once a device gateway has been saved.
     */
    public static boolean isSaveGateWayLegal(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        return !TextUtils.isEmpty(gateway) && url.startsWith("http");
    }

    /**
     * Cancels the queued and running calls carrying this tag (any object, e.g. a String).
     */
    public void cancel(Object tag) {
        cancelTag(this, tag);
    }

    static void cancelTag(Http http, Object tag) {
        if (tag == null) {
            return;
        }
        try {
            Field field = Http.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(http);
            List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
            calls.addAll(client.dispatcher().runningCalls());
            for (Call call : calls) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
