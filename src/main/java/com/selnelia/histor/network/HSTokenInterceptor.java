package com.selnelia.histor.network;

import android.app.Activity;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToolUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HSTokenInterceptor implements Interceptor {
    /**
     * How many extra attempts the final retry loop may make for a token-refreshed request; 0
     * disables it.
     */
    public int maxRetry;// 最大重试次数
    private int retryNum = 0;
    /**
     * Counts consecutive failures, both thrown exceptions and "604" replies; any other reply code
     * sets it back to 0. Accessed only inside synchronized(this).
     */
    private int mqttFailCount = 0;

    public HSTokenInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = null;
        Request newRequest = null;
        Response response = null;
        try {
            originalRequest = chain.request();
            // chain.proceed throws an IOException when the request cannot be completed, which
            // sends control to the fallback below.
            response = chain.proceed(originalRequest);
        } catch (Exception e) {
            // request failed: fall back to the local port when visiting from outside or after repeated mqtt failures
            if (originalRequest != null) {
                // When visiting from outside, any failure is resent at once to the local gateway.
                if (HSH100Util.isOutVisit) {
                    return newRequest(originalRequest.url().toString(), originalRequest.body());
                } else {
                    if (ToolUtils.isCanUseBaseOne()) {
                        // The decision is made under the lock, but the fallback request runs after
                        // the lock is released, so other calls are not held up by it.
                        boolean fallback;
                        synchronized (this) {
                            mqttFailCount++;
                            KLog.e("Intercept", "mqtt请求失败：" + mqttFailCount + e.toString());
                            // The sixth consecutive failure clears FileConstants.deviceIp, resets
                            // the count and falls back; failures one to five rethrow the original
                            // exception.
                            fallback = mqttFailCount > 5;
                            if (fallback) {
                                FileConstants.deviceIp = null;
                                mqttFailCount = 0;
                            }
                        }
                        if (fallback) {
                            return newRequest(originalRequest.url().toString(), originalRequest.body());
                        }
                    }
                    throw e;
                }
            } else {
                throw e;
            }

        }
        // string() consumes the body, so the code below must rebuild the body from bodyStr before
        // a response is returned.
        MediaType mediaType = response.body().contentType();
        String bodyStr = response.body().string();
        String url = originalRequest.url().toString();
        String code = null;
        // A non-JSON body, or one without "code", leaves code null, which leads to the plain
        // rebuild branch.
        try {
            JSONObject jo = new JSONObject(bodyStr);
            if (jo.has("code")) {
                code = jo.getString("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            //判断请求mqtt错误的情况，通知重连
            if (ToolUtils.isCanUseBaseOne() && "604".equals(code)) {
                // The fourth "604" in a row clears deviceIp and resets the counter. Every "604"
                // reply returns at once, skipping token handling and retries.
                synchronized (this) {
                    mqttFailCount++;
                    if (mqttFailCount > 3) {
                        mqttFailCount = 0;
                        FileConstants.deviceIp = null;
                    }
                    return response.newBuilder().
                            body(ResponseBody.create(mediaType, bodyStr)).build();
                }
            } else {
                synchronized (this) {
                    // Any other reply code ends the failure run.
                    mqttFailCount = 0;
                }
            }
            if (isTokenExpired(code)) {
                // Serialises token refreshes. A thread that waited here finds the stored token
                // already differs from the one in its URL, so it uses that token instead of
                // logging in again.
                synchronized (this) {
                    //同步请求方式，获取最新的Token
                    boolean isLogin=false;
                    HSDeviceBean currentDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    try {
                        // A missing current device throws here and leaves isLogin false, so the
                        // error response is passed on.
                        isLogin = currentDeviceBean.getIsLogin() == 1 ? true : false;
                    }catch (Exception e){
                        // no current device: treated as not logged in
                    }
                    if (isLogin) {//登录才会进行获取token的操作
                        String oldToken = null;
                        // The old token is read as the 43 characters after "access_token=", or 50
                        // when the device has a user id.
                        int endIndex = 56;
                        if(!ToolUtils.isEmpty(currentDeviceBean.getUserId())){
                            endIndex = 56 + 7;
                        }
                        try {
                            // If the URL is shorter than that range, the substring throws and the
                            // stored token is used as the old one.
                            oldToken = url.substring(url.indexOf("access_token=") + 13, url.indexOf("access_token=") + endIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                            oldToken = ToolUtils.getH100Token();
                        }
                        String newToken = null;
                        // When this flag is false, as getNewToken leaves it after a "-1103" reply,
                        // newToken stays null and the original response is returned.
                        if (HSApplication.isNeedRefreshToken) {
                            newToken = ToolUtils.getH100Token();
                            if (oldToken.equals(newToken)) {
                                //如果本地的token和当前的token相同，则表示需要重新请求
                                KLog.e("testHttp","请求新token");
                                // getNewToken may throw an IOException, which leaves this method
                                // and fails the call.
                                newToken = getNewToken();
                            }
                        }
                        if (newToken != null) {
                            //使用新的Token，创建新的请求
                            if ("".equals(oldToken)) {
                                url = originalRequest.url().toString().replace("access_token=", "access_token=" + newToken);
                            } else {
                                url = originalRequest.url().toString().replace(oldToken, newToken);
                            }
                            // Kept in newRequest so the retry loop below can resend it.
                            newRequest = chain.request().newBuilder().url(url).build();
                            //重新请求
                            response = chain.proceed(newRequest);
                        } else {
                            response = response.newBuilder().
                                    body(ResponseBody.create(mediaType, bodyStr)).build();
                        }
                    } else {
                        response = response.newBuilder().
                                body(ResponseBody.create(mediaType, bodyStr)).build();
                    }
                }
            } else if (isExternDisk(code)) {
                // The error handling is posted to the UI thread of the topmost activity, if there
                // is one; the response itself is still returned with its body.
                final Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HSH100Util.responseFailureProc(activity, "-1118");
                        }
                    });
                }
                response = response.newBuilder().
                        body(ResponseBody.create(mediaType, bodyStr)).build();
            } else {
                response = response.newBuilder().
                        body(ResponseBody.create(mediaType, bodyStr)).build();
            }


        int retries = 0;
        // Only a token-refreshed request with a non-2xx status is retried, at most maxRetry times;
        // with maxRetry 0 the loop never runs. Each earlier response is closed before the next
        // attempt so its connection is released.
        while (!response.isSuccessful() && retries < maxRetry && newRequest != null) {
            retries++;
            response.close();
            //retry the request
            response = chain.proceed(newRequest);
        }
        return response;

    }

    /**
     * Shares this instance's monitor with the synchronized blocks in intercept, which already hold
     * it when they call here. Returns null without a current device or without a token in the
     * reply, and turns any failure of the login itself into an IOException.
     */
    private synchronized String getNewToken() throws IOException {
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        HSDeviceBean currentDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (currentDeviceBean == null) {
            return null;
        }
        String password = currentDeviceBean.getPassword();
        String userName = currentDeviceBean.getUserName();
        String decryptedPassword = null;
        try {
            decryptedPassword = AESEncryptor.decrypt("<AES_PASSWORD_SEED>", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        // An empty stored user name falls back to "admin".
        if ("".equals(userName)) {
            map.put("user_name", "admin");
        } else {
            map.put("user_name", userName);
        }
        if (decryptedPassword != null)
            map.put("password", decryptedPassword);

        Gson gson = new Gson();
        String json = gson.toJson(map);
        String url = null;
        // H90 and H101 devices also get the phone's clock and time zone in the login URL.
        if (!StringDeviceUitl.isH90Device() && !StringDeviceUitl.isH101Device()) {
            url = saveGateWay + "/rest/1.1/login?action=login";
        } else {
            int hoursFromGmt = HSW100Util.getCurrentTimeZone();
            long time = System.currentTimeMillis();
            String utc = "UTC";
            // %2B is an encoded "+". With an offset of 8 and a clock of 5000 ms, the query ends
            // "time=5&time_zone=UTC%2B8&time_city=" plus the default zone ID. A negative offset
            // such as -5 brings its own sign and gives "UTC-5", and 0 gives "UTC0".
            if (hoursFromGmt > 0) {
                utc += "%2B";
            }
            TimeZone timeZone = TimeZone.getDefault();
            String city = timeZone.getID();
            url = saveGateWay + "/rest/1.1/login?action=login&time=" + time / 1000 + "&time_zone=" + utc + hoursFromGmt + "&time_city=" + city;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // A client without interceptors, so the login is not itself intercepted.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .hostnameVerifier(HSH100OKHttp.DO_NOT_VERIFY)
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
            String responseTime = null;
            // "-1103" marks the current device logged out, saves it, and stops later token
            // refreshes through isNeedRefreshToken.
            if (jo.has("code") && "-1103".equals(jo.getString("code"))) {
                currentDeviceBean.setIsLogin(0); // the device refused the saved password: the phone is signed out of it
                HSDeviceInfo.updateDevice(currentDeviceBean);
                HSApplication.isNeedRefreshToken = false;
            }
            // Stores the access token, and stores the server's "time" string as given under
            // h100LeadTime, then returns ToolUtils.getH100Token() read after the save.
            if (jo.has("access_token code")) {
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", jo.getString("access_token code"));
                responseTime = jo.getString("time");
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", responseTime);
                newToken = ToolUtils.getH100Token();

            }
            return newToken;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException();
        }

    }

    private Response newRequest(String url, RequestBody body) throws IOException {
        try {
            int i = url.indexOf("/rest");
            String prefix = url.substring(0, i);
            String http = "http://127.0.0.1";
            String newUrl;
            newUrl = url.replace(prefix, http + FileConstants.H100TUTKPORTHTTP);
            // Saves the local HTTP and HTTPS gateways under the saveGateway and httpsSaveGateway
            // preference keys.
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", http + FileConstants.H100TUTKPORTHTTP);
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", "https://127.0.0.1" + FileConstants.H100TUTKPORTHTTPS);
            // A fresh client with 15-second timeouts and no interceptors, so this call bypasses
            // the chain and its handling.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                    .readTimeout(15000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                    .build();

            // A request with a body is sent as a POST; one without is sent as a GET.
            Request newRequest = body != null ? new Request.Builder()
                    .url(newUrl)
                    .post(body)
                    .build() : new Request.Builder()
                    .url(newUrl)
                    .build();
            return client.newCall(newRequest).execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }


    private boolean isTokenExpired(String code) {
        return "-1004".equals(code);
    }

    private boolean isExternDisk(String code) {
        return "-1118".equals(code);
    }

}
