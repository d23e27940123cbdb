/*
 * Runs GET requests through a shared OkHttpClient that adds token and MQTT-filter interceptors and
 * uses a 60-second read timeout. Each call is kept in mCalls so that cancel() can stop it. load
 * may move the URL from the HTTP gateway to the HTTPS gateway, then builds a per-call client that
 * wraps the response body in ProgressResponseBody with the caller's ResponseHandler, and enqueues
 * the call. MyCallback drops the finished call from mCalls on the calling thread's Handler, then
 * reports onFinish or onFailure. The nested TokenInterceptor uses getNewToken to log in again with
 * the stored password, then retries any request whose JSON reply has code "-1004".
 */
package com.selnelia.histor.network;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.body.ProgressResponseBody;
import com.selnelia.histor.network.mqtt.HSMqttFilterInterceptor;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.HSLogUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HSFileFinderOKHttp {

    private OkHttpClient client;
    /**
     * Both gateway strings are read once, when the singleton is built; getNewToken reads the HTTP
     * gateway afresh on each call.
     */
    private String saveGateWay;
    private String httpsGateWay;
    /**
     * Calls started by load that have not been settled yet; entries leave the list on the Handler
     * thread when a result arrives, or in cancel().
     */
    private ArrayList<Call> mCalls;

    private static HSFileFinderOKHttp instance;

    public static HSFileFinderOKHttp getInstance() {
        // Created on the first getInstance call and reused afterwards.
        if (instance == null) {
            instance = new HSFileFinderOKHttp();
        }
        return instance;
    }

    public HSFileFinderOKHttp() {
        saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        httpsGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        // A zero connect timeout means OkHttp never times out while connecting, while reads give
        // up after 60000 ms.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .hostnameVerifier(Http.DO_NOT_VERIFY)
                .addInterceptor(new HSTokenInterceptor(0))
                .addInterceptor(new HSMqttFilterInterceptor(true))
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .build();
        mCalls = new ArrayList<>();
    }


    public void load(String url, ResponseHandler responseHandler) {
        load(null, url, responseHandler);
    }

    public void load(final Context context, String url, final ResponseHandler responseHandler) {
        Request request = null;
        Call call = null;
        // When isCanUseBaseOne holds, a URL built on the HTTP gateway is sent to the HTTPS gateway
        // instead; replace swaps every occurrence of the gateway text.
        if (ToolUtils.isCanUseBaseOne()) {
            if (url.contains(saveGateWay)) {
                url = url.replace(saveGateWay, httpsGateWay);
            }
        }
        try {
            // The Context becomes the request tag only when one is given, and cancel(Context)
            // matches calls by that tag.
            if (context == null) {
                request = new Request.Builder()
                        .url(url)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(url)
                        .tag(context)
                        .build();
            }
        } catch (IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse; here
            // the exception is only printed.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ToolUtils.isCanUseBaseOne()) {
            // This branch also sets the SSL factory from HSOkHttp and HSOkHttp.DO_NOT_VERIFY as
            // the hostname verifier, in place of Http.DO_NOT_VERIFY on client; apart from that,
            // both branches build the same per-call client.
            OkHttpClient eventClient = client.newBuilder()
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                    .addNetworkInterceptor(new Interceptor() {
                        // As a network interceptor, it hands each raw response body, with
                        // responseHandler, to ProgressResponseBody.
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            //拦截
                            Response originalResponse = chain.proceed(chain.request());
                            //包装响应体并返回
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build();
            call = eventClient.newCall(request);
        } else {
            // newBuilder shares client's dispatcher, so cancel(Context) also finds calls made
            // through this per-call client.
            OkHttpClient eventClient = client.newBuilder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            //拦截
                            Response originalResponse = chain.proceed(chain.request());
                            //包装响应体并返回
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build();
            call = eventClient.newCall(request);
        }
        // The call is recorded before enqueue, so cancel() can reach it even before it starts
        // running.
        mCalls.add(call);
        // new Handler() binds to the calling thread's Looper, so load must run on a thread that
        // has one, and results come back on that thread.
        call.enqueue(new MyCallback(new Handler(), responseHandler));
    }


    public void cancel(Context context) {
        if (client != null) {
            // Both the queued and the running calls are scanned, because a call may sit in either
            // list.
            for (Call call : client.dispatcher().queuedCalls()) {
                if (call.request().tag().equals(context))
                    call.cancel();
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (call.request().tag().equals(context))
                    call.cancel();
            }
        }
    }

    /**
     * Cancels only the calls still tracked in mCalls; the i-- after each remove keeps the loop
     * from skipping the element that shifts into slot i, and null entries are passed over and left
     * in place.
     */
    public void cancel() {
        if (client != null) {
            for (int i = 0; i < mCalls.size(); i++) {
                Call call = mCalls.get(i);
                if (call != null) {
                    // A cancelled enqueued call is reported through onFailure, and the
                    // mCalls.remove posted from there then finds nothing to remove.
                    call.cancel();
                    mCalls.remove(i);
                    i--;
                }
            }
        }
    }

    private class MyCallback implements Callback {

        private Handler mHandler;
        private ResponseHandler mResponseHandler;

        public MyCallback(Handler handler, ResponseHandler responseHandler) {
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The call leaves mCalls on the Handler thread before the handler is told, so
                    // a cancel() run from inside the callback no longer sees it.
                    mCalls.remove(call);
                    mResponseHandler.onFailure(e.toString());
                }
            });
        }

        @Override
        public void onResponse(final Call call, final Response response) throws IOException {
            // isSuccessful covers status codes 200 to 299; any other code is logged and reported
            // with its value.
            if (response.isSuccessful()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCalls.remove(call);
                        mResponseHandler.onFinish();
                    }
                });
            } else {
                HSLogUtil.e("onResponse fail status=" + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCalls.remove(call);
                        mResponseHandler.onFailure("fail status=" + response.code());
                    }
                });
            }
            // Closing releases the connection; the posted runnables read only the status code,
            // which stays available after close.
            response.close();
        }
    }

    /**
     * string() consumes the body, so each pass-through path rebuilds a new body from the saved
     * text and media type.
     */
    class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response originalResponse = chain.proceed(request);
            MediaType mediaType = originalResponse.body().contentType();
            String content = originalResponse.body().string();
            String requestUrl = request.url().toString();
            String code = null;

            try {
                // A body that is not a JSON object, or has no "code", leaves code null, and the
                // response passes through.
                JSONObject object = new JSONObject(content);
                if (object.has("code")) {
                    code = object.getString("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            boolean isLogin = device.getIsLogin() == 1 ? true : false;
            // A retry happens only when the current device is logged in and the reply's code is
            // "-1004".
            if (!isTokenExpired(code) || !isLogin) {
                return originalResponse.newBuilder()
                        .body(ResponseBody.create(mediaType, content))
                        .build();
            }

            String oldToken = "";
            try {
                // The old token is taken as the 43 characters after the 13-character
                // "access_token=" key; if the URL is too short the substring throws, and the token
                // from ToolUtils.getH100Token is used instead.
                int indexStart = requestUrl.indexOf("access_token=") + 13;
                int indexEnd = requestUrl.indexOf("access_token=") + 56;
                oldToken = requestUrl.substring(indexStart, indexEnd);
            } catch (Exception e) {
                e.printStackTrace();
                oldToken = ToolUtils.getH100Token();
            }


            String newToken = getNewToken();
            if (newToken != null) {
                String tempTokenUrl = "";
                // With an empty old token, the new token goes right after "access_token=";
                // otherwise every occurrence of the old token in the URL is replaced.
                if ("".equals(oldToken)) {
                    tempTokenUrl = requestUrl.replace("access_token=", "access_token=" + newToken);
                } else {
                    tempTokenUrl = requestUrl.replace(oldToken, newToken);
                }

                Request newRequest = chain.request().newBuilder().url(tempTokenUrl).build();
                // The retried request runs down the rest of the chain, and its response replaces
                // the first one.
                return chain.proceed(newRequest);
            } else {
                return originalResponse.newBuilder()
                        .body(ResponseBody.create(mediaType, content))
                        .build();
            }

        }

        private boolean isTokenExpired(String code) {
            return "-1004".equals(code);
        }
    }

    /**
     * Logs in to the gateway synchronously for a fresh token, so Android forbids calling it on the
     * main thread; it returns null when the reply lacks "access_token code" or any step throws.
     */
    public String getNewToken() {

        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String pwdStr = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "password", "");
        String decryptedPassword = null;
        // If decryption throws, the password field is left out of the login body.
        try {
            decryptedPassword = AESEncryptor.decrypt("<AES_PASSWORD_SEED>", pwdStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saveGateWay.endsWith(":80")) {
            saveGateWay = saveGateWay.replace("http:", "https:").replace(":80", ":20443");
        }
        if (saveGateWay.endsWith(FileConstants.H100TUTKPORTHTTP)) {
            saveGateWay = saveGateWay.replace("http:", "https:").replace(FileConstants.H100TUTKPORTHTTP, FileConstants.H100TUTKPORTHTTPS);
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_name", "admin");
        if (decryptedPassword != null) {
            params.put("password", decryptedPassword);
        }
        Gson gson = new Gson();
        String paramsGson = gson.toJson(params);

        String url = saveGateWay + "/rest/1.1/login?action=login";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsGson);
        // This fresh client sets only the SSL factory, so the login bypasses the token and MQTT
        // interceptors.
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient eventClient = okHttpClient.newBuilder()
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            String result = eventClient.newCall(request).execute().body().string();
            JSONObject object = new JSONObject(result);
            if (object.has("access_token code")) {

                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", object.getString("access_token code"));
                long time = object.getLong("time");
                String systemTime = String.valueOf(System.currentTimeMillis() / 1000);
                // The stored lead is the server's "time" in seconds minus the device's seconds,
                // for example 1000 - 990 = 10.
                long timeLead = time - Long.parseLong(systemTime);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", String.valueOf(timeLead));
                // The result is md5(access token + time) + ":" + time, so token "abc" with time
                // 1000 gives md5("abc1000") + ":1000".
                return ToolUtils.md5Encrypt(object.getString("access_token code") + time) + ":" + time;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
