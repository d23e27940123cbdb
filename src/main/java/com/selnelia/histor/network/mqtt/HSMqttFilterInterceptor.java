package com.selnelia.histor.network.mqtt;

import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * While the device is reached through the cloud proxy (ToolUtils.isCanUseBaseOne, not found on the
 * LAN), a call to the saved gateway goes to https://deviceIp:devicePort with PROXY_TARGET=the current
 * serial, the form of ServerUploadManager's speed test. Logs the device error codes of replies that
 * came back through it. A long connection (isLongConnect) is streamed, so its body is never peeked.
 */
public class HSMqttFilterInterceptor implements Interceptor {
    private static final String TAG = "HSMqttFilterInterceptor";
    private final boolean isLongConnect;

    public HSMqttFilterInterceptor(boolean isLongConnect) {
        this.isLongConnect = isLongConnect;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (ToolUtils.isCanUseBaseOne() && request.url().toString()
                .startsWith(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS))) {
            request = request.newBuilder().url(request.url().newBuilder().scheme("https").host(FileConstants.deviceIp)
                    .port(FileConstants.devicePort).addQueryParameter("PROXY_TARGET", HSDeviceInfo.CURRENT_SN).build()).build();
        }
        Response response = chain.proceed(request);
        if (!isLongConnect && response.body() != null) {
            String body = response.peekBody(4096).string();
            if (body.contains("\"code\":604") || body.contains("\"code\":\"604\"")) {
                KLog.w(TAG, "device offline through relay: " + request.url().encodedPath());
            }
        }
        return response;
    }
}
