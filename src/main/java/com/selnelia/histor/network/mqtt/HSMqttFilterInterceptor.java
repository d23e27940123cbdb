package com.selnelia.histor.network.mqtt;

import com.socks.library.KLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs the device error codes of replies that came back through the relay. A long connection
 * (isLongConnect) is streamed, so its body is never peeked.
 */
public class HSMqttFilterInterceptor implements Interceptor {
    private static final String TAG = "HSMqttFilterInterceptor";
    private final boolean isLongConnect;

    public HSMqttFilterInterceptor(boolean isLongConnect) {
        this.isLongConnect = isLongConnect;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!isLongConnect && response.body() != null) {
            String body = response.peekBody(4096).string();
            if (body.contains("\"code\":604") || body.contains("\"code\":\"604\"")) {
                KLog.w(TAG, "device offline through relay: " + chain.request().url().encodedPath());
            }
        }
        return response;
    }
}
