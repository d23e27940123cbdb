/*
 * Sends plugin downloads and token logins to the device gateway over OkHttp. The singleton holds
 * one base client carrying HSTokenInterceptor and HSMqttFilterInterceptor. For each call, load
 * derives a client that adds a progress-wrapping network interceptor, then enqueues a GET whose
 * outcome is posted back through a Handler. Derived clients share the base client's dispatcher, so
 * both cancel methods reach calls started by load. getNewToken logs in synchronously and stores
 * the access token and clock offset in preferences.
 */
package com.selnelia.histor.network;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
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

public class HSPluginsOKHttp {

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static HSPluginsOKHttp instance;
    private OkHttpClient client;
    /**
     * Both gateways are read once in the constructor, so the singleton keeps these values for its
     * lifetime even if the device manager later reports other gateways.
     */
    private String saveGateWay;
    private String httpsGateWay;

    public HSPluginsOKHttp() {
        saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        httpsGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        // With maxRetry 0, HSTokenInterceptor's retry loop never runs for this client. A connect
        // timeout of 0 means OkHttp applies no connect timeout, while reads give up after 15
        // seconds.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .hostnameVerifier(Http.DO_NOT_VERIFY)
                .addInterceptor(new HSTokenInterceptor(0))//token校验链接修改
                .addInterceptor(new HSMqttFilterInterceptor(true))//mqtt过滤拦截返回错误码链接
                .connectTimeout(0L, TimeUnit.MILLISECONDS)
                .readTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                .build();


    }

    /**
     * The first call builds the instance and reads the gateways; later calls return the same
     * object.
     */
    public static HSPluginsOKHttp getInstance() {
        if (instance == null) {
            instance = new HSPluginsOKHttp();
        }
        return instance;
    }

    /**
     * No context is passed, so the request carries no context tag and cancel(Context) cannot
     * single it out; only cancel() stops it.
     */
    public void load(String url, final ResponseHandler responseHandler) {
        load(null, url, responseHandler);
    }

    public void load(Context context, String url, final ResponseHandler responseHandler) {
        // On the HTTPS route a URL that contains the HTTP gateway gets the HTTPS gateway in its
        // place and keeps its path; URLs on other hosts pass through unchanged.
        if (ToolUtils.isCanUseBaseOne() && url.contains(saveGateWay)) {
            url = url.replace(saveGateWay, httpsGateWay);
        }
        Request request = null;
        try {
            // A given context becomes the request tag that cancel(Context) compares against.
            request = context == null ? new Request.Builder()
                    .url(url)
                    .build() : new Request.Builder()
                    .url(url)
                    .tag(context)
                    .build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each call gets its own client from newBuilder, which shares the base client's connection
        // pool, dispatcher and interceptors, so the network interceptor can close over this call's
        // responseHandler without touching other calls. This branch also re-applies the SSL socket
        // factory and hostname verifier from HSOkHttp.
        if (ToolUtils.isCanUseBaseOne()) {
            OkHttpClient okHttpClient = this.client.newBuilder()
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                    .addNetworkInterceptor(new okhttp3.Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // As a network interceptor it runs below the application interceptors,
                            // so they receive the body already wrapped in a ProgressResponseBody
                            // built with this call's handler.
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder().body(
                                    new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build();
            // new Handler() binds to the calling thread's Looper, so load must be called on a
            // thread that has one, and the callbacks run on that thread.
            okHttpClient.newCall(request).enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(), responseHandler));
        } else {
            // Same per-call client as above, but keeping the base client's SSL setup.
            OkHttpClient okHttpClient = this.client.newBuilder()
                    .addNetworkInterceptor(new okhttp3.Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder().body(
                                    new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build();
            okHttpClient.newCall(request).enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(), responseHandler));
        }


    }


    /**
     * Checks queued and running calls alike, so a call already in flight is cancelled as well as
     * one still waiting; calls whose tag does not equal the context are left alone.
     */
    public void cancel(Context context) {
        if (client != null) {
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

    public void cancel() {
        if (client != null) {
            // Cancels every call on the shared dispatcher, including those enqueued by load on
            // derived clients.
            client.dispatcher().cancelAll();
        }
    }


    /**
     * Runs synchronously on the calling thread, so it must not be called on the Android main
     * thread. Returns null when the login throws or the reply has no token.
     */
    public String getNewToken() {

        // Read fresh here rather than from the field, so a gateway change is picked up.
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String password = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "password", "");
        String decryptedPassword = null;
        try {
            // If decryption fails, the password key is left out of the login body below.
            decryptedPassword = AESEncryptor.decrypt("<AES_PASSWORD_SEED>", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saveGateWay.endsWith(":80")) {
            saveGateWay = saveGateWay.replace("http:", "https:").replace(":80", ":20443");
        }
        if (saveGateWay.endsWith(FileConstants.H100TUTKPORTHTTP)) {
            saveGateWay = saveGateWay.replace("http:", "https:").replace(FileConstants.H100TUTKPORTHTTP, FileConstants.H100TUTKPORTHTTPS);
        }
        // The body is {"user_name":"admin","password":...}, with the password key present only
        // when decryption succeeded.
        Map<String, String> map = new HashMap<>();
        map.put("user_name", "admin");
        if (decryptedPassword != null)
            map.put("password", decryptedPassword);

        Gson gson = new Gson();
        String json = gson.toJson(map);

        String url = saveGateWay + "/rest/1.1/login?action=login";

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // A client without interceptors, so the login call does not itself pass through the token
        // or MQTT interceptors.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            Response response = client.newCall(request).execute();
            String responseStr = response.body().string();
            String newToken = null;
            JSONObject jo = new JSONObject(responseStr);
            // The reply's "time" is in server seconds. The lead time is server minus local
            // seconds, e.g. server 1000 and local 990 store 10. The returned token is the
            // ToolUtils.md5Encrypt digest of the access token followed by that time, then ":" and
            // the time, e.g. digest(tok1000):1000.
            if (jo.has("access_token code")) {
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", jo.getString("access_token code"));
                long responseTime = jo.getLong("time");
                long time = System.currentTimeMillis() / 1000;
                long lead_time = responseTime - time;
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", String.valueOf(lead_time));
                newToken = ToolUtils.md5Encrypt(jo.getString("access_token code") + responseTime) + ":" + responseTime;
            }
            return newToken;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Delivers results on the handler's thread. A 2xx response triggers onFinish without reading
     * the body here; any other status triggers onFailure.
     */
    private class MyCallback implements Callback {
        private Handler mHandler;
        private ResponseHandler mResponseHandler;

        public MyCallback(Handler handler, ResponseHandler responseHandler) {
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            HSLogUtil.e("onFailure", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The handler receives the IOException's toString, its class name plus
                    // message.
                    mResponseHandler.onFailure(e.toString());
                }
            });
        }


        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            if (response.isSuccessful()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFinish();
                    }
                });

            } else {
                HSLogUtil.e("onResponse fail status=" + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a 404 reply reaches the handler as "fail status=404".
                        mResponseHandler.onFailure("fail status=" + response.code());
                    }
                });
            }
        }


    }


    /**
     * Reads each response body once to find a JSON "code". On "-1004" with the current device
     * logged in, it logs in again through getNewToken and replays the request with the new token
     * in the URL. Otherwise it returns the response with its body rebuilt from the string already
     * read.
     */
    class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Response response = chain.proceed(originalRequest);
            String newToken;
            MediaType mediaType = response.body().contentType();
            // string() consumes the body, so every return path below has to rebuild the body from
            // bodyStr before handing the response on.
            String bodyStr=response.body().string();
            String url = originalRequest.url().toString();
            String code = null;
            // A body that is not JSON, or that lacks "code", leaves code null and ends in the
            // plain rebuild branch.
            try {
                JSONObject jo = new JSONObject(bodyStr);
                if (jo.has("code")) {
                    code = jo.getString("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean isLogin=HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getIsLogin()==1?true:false;
            if (isTokenExpired(code)&&isLogin) {
                //同步请求方式，获取最新的Token
                String oldToken=null;
                try {
                    // Takes the 43 characters after "access_token=" as the old token. If the URL
                    // is too short the substring throws, and the stored token from ToolUtils is
                    // used instead.
                    oldToken = url.substring(url.indexOf("access_token=") + 13, url.indexOf("access_token=") + 56);
                } catch (Exception e) {
                    e.printStackTrace();
                    oldToken = ToolUtils.getH100Token();
                }
                newToken = getNewToken();
                if (newToken != null) {
                    //使用新的Token，创建新的请求
                    if("".equals(oldToken)){
                        url = originalRequest.url().toString().replace("access_token=", "access_token=" + newToken);
                    }else{
                        url = originalRequest.url().toString().replace(oldToken, newToken);
                    }
                    Request.Builder builder=chain.request().newBuilder();
                    Request newRequest=builder.url(url).build();
                    //重新请求
                    return chain.proceed(newRequest);
                }else{
                    // The login gave no token, so the original error response is passed on.
                    response = response.newBuilder().
                            body(ResponseBody.create(mediaType, bodyStr)).build();
                    return response;
                }

            } else {
                response = response.newBuilder().
                        body(ResponseBody.create(mediaType, bodyStr)).build();
                return response;
            }

        }

        private boolean isTokenExpired(String code) {
            return "-1004".equals(code);
        }

    }

}
