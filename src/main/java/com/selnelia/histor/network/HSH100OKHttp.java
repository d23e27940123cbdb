/*
 * Routes every query-bearing request of this device client through text(), so callers may pass
 * maps with any value types and Http still receives String values. The overrides take a raw Map to
 * accept both map forms. Each one only converts the map and delegates to the same Http method.
 */
package com.selnelia.histor.network;

import android.content.Context;

import com.selnelia.histor.network.response.IResponseHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client for the H100-family device's REST API. Screens build its query maps as either
 * Map&lt;String, String&gt; or Map&lt;String, Object&gt;; every value goes into the query as text.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HSH100OKHttp extends Http {
    private static HSH100OKHttp instance;

    HSH100OKHttp(int connectTimeoutSeconds, int readTimeoutSeconds, int writeTimeoutSeconds) {
        super(connectTimeoutSeconds, readTimeoutSeconds, writeTimeoutSeconds);
    }

    public static synchronized HSH100OKHttp getInstance() {
        if (instance == null) {
            instance = new HSH100OKHttp(15, 30, 30);
        }
        return instance;
    }

    @Override
    public void get(String url, Map params, IResponseHandler responseHandler) {
        super.get(url, text(params), responseHandler);
    }

    @Override
    public void get(Context context, String url, Map params, IResponseHandler responseHandler) {
        super.get(context, url, text(params), responseHandler);
    }

    @Override
    public void get(Object tag, String url, Map params, IResponseHandler responseHandler) {
        super.get(tag, url, text(params), responseHandler);
    }

    @Override
    public void post(Context context, String url, Map params, String json, IResponseHandler responseHandler) {
        super.post(context, url, text(params), json, responseHandler);
    }

    static Map<String, String> text(Map<String, ?> params) {
        // A null map passes through as null rather than as an empty map.
        if (params == null) {
            return null;
        }
        // LinkedHashMap keeps the caller's key order; String.valueOf turns 20 into "20" and a null
        // value into the text "null".
        Map<String, String> text = new LinkedHashMap<>();
        for (Map.Entry<String, ?> param : params.entrySet()) {
            text.put(param.getKey(), String.valueOf(param.getValue()));
        }
        return text;
    }
}
