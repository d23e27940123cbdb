package com.selnelia.histor.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFeedBackBean;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.feedback.HSFeedbackActivity;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.NetUtils;
import com.selnelia.histor.login.FileSystemParser;
import com.selnelia.histor.login.HSFileSystemActivity;
import com.selnelia.histor.login.HSH90DiskSucActivity;
import com.selnelia.histor.login.HSH90InstallStep1Activity;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.base.UtilKt;
import com.selnelia.histor.network.body.ProgressRequestBody;
import com.selnelia.histor.network.body.ProgressResponseBody;
import com.selnelia.histor.network.body.ResponseProgressBody;
import com.selnelia.histor.network.body.SyncDownloadResponseProgressBody;
import com.selnelia.histor.network.efficiency.EfficiencyManager;
import com.selnelia.histor.network.efficiency.RequestEfficiencyBean;
import com.selnelia.histor.network.mqtt.HSMqttFilterInterceptor;
import com.selnelia.histor.network.mqtt.util.HSUrlUtil;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.IResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.network.response.RawResponseHandler;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.network.response.SyncDownloadProgressCallback;
import com.selnelia.histor.statistics.traffic.HSTrafficManager;
import com.selnelia.histor.ui.activities.HSWelcomeActivity;
import com.selnelia.histor.ui.activities.h101.HSRecoveryOrReuseSystemActivity;
import com.selnelia.histor.ui.activities.h101.HSRecoverySystemActivity;
import com.selnelia.histor.ui.core.common.ServerUploadManager;
import com.selnelia.histor.ui.view.NewDialog;
import com.selnelia.histor.utils.AESEncryptor;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSLogUtil;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is package-private, so instances are made only from this package; each instance
 * owns its own client, TokenInterceptor and CodeInterceptor, and so its own failure counters and
 * login-jump flag.
 */
public class Http {
    /**
     * Request tag that cancelUpload matches with equals; only requests whose caller passed this
     * exact string as the tag object are cancelled by it.
     */
    public static final String UPLOAD_TAG = "upload_tag";
    /**
     * Request tag that cancelDownload matches with equals, used the same way as UPLOAD_TAG.
     */
    public static final String DOWNLOAD_TAG = "download_tag";
    /**
     * Hostname check whose verify returns true for every host and session; it is installed on the
     * shared client, on the short-lived client of get(url, callBack), and on the clients built in
     * getNewToken and getTime.
     */
    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    };
    /**
     * Static, so it is shared by every Http instance: set when the reactivation dialog is shown
     * and cleared by either of its buttons, so another device-status reply that arrives while the
     * dialog is up adds no second dialog.
     */
    private static boolean dialogIsShow = false;
    private OkHttpClient client;
    /**
     * Gate so that only one disk-repair poll runs per client at a time: CodeInterceptor clears it
     * before starting the poll, onProgress keeps it cleared while chunks arrive, and the poll's
     * onFinish or onFailure set it back.
     */
    private boolean needCall = true;
    /**
     * Counts failures while BaseOne is usable: TokenInterceptor raises it on transport exceptions
     * and on device code 604, and resets it to zero on any other code, including a missing one.
     */
    private int mqttFailCount = 0;
    private int baseOneFailCount = 0;

    /**
     * Timeouts are given in seconds and turned into milliseconds, e.g. 15 becomes 15000 ms.
     * Application interceptors run in the order added, so the logger is outermost and logs the
     * response after TokenInterceptor and CodeInterceptor have rebuilt or replaced it, while
     * Stetho, as a network interceptor, sees the raw exchange including any request that
     * TokenInterceptor resends.
     */
    Http(int connectTimeoutSeconds, int readTimeoutSeconds, int writeTimeoutSeconds) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .sslSocketFactory(createSSLSocketFactory())
                .hostnameVerifier(DO_NOT_VERIFY)
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(logging)
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new CodeInterceptor())
                .addInterceptor(new HSMqttFilterInterceptor(false))
                .connectTimeout(connectTimeoutSeconds * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutSeconds * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeoutSeconds * 1000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 获取SSLSocketFactory实例
     */
    public SSLSocketFactory createSSLSocketFactory() {
        // Returns null when TLS setup throws; otherwise the factory checks server certificates
        // only through TrustAllCerts, which accepts every chain.
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered during the handshake.
            sc.init(null, new TrustManager[] { new TrustAllCerts() }, new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }


    /**
     * 获取远程文件
     */
    public Response getRemoteFileResponse(String url) {
        // Blocking call through the full interceptor chain; it returns null when the call throws
        // IOException, and the caller owns the returned Response and must close it.
        Request request = new Request.Builder().url(url).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Asks the device for a file's info and derives a size: a body with "code" -2009 gives 0, a
     * body with "size" and no "code" gives that size, and anything else, including another code, a
     * body with both keys, a non-2xx status, a parse error or an IO error, gives -1. Example:
     * {"size":1024} returns 1024, {"code":0,"size":5} returns -1.
     */
    public int getUploadedFileSize(String fullPathFilename) {
        String uri = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token();
        String action = "get_info";

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("access_token",accessToken);
        params.put("path", fullPathFilename);

        String api = "/rest/1.0/file";
        uri += api;

        // The map always holds three entries here, so the test always passes; the first entry
        // iterated gets "?" and the rest "&", and since HashMap order is unspecified the
        // parameters may come out in any order, which matters only if the server reads them by
        // position.
        if (params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i++ == 0) {
                    uri += "?" + param.getKey() + "=" + param.getValue();
                } else {
                    uri += "&" + param.getKey() + "=" + param.getValue();
                }
            }
        }
        Request request = new Request.Builder().url(uri).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // The body is read fully before parsing; the finally block closes the response on
                // every path, including the early returns.
                String body = response.body().string();
                JSONObject bodyJSONObject = new JSONObject(body);

                if (bodyJSONObject.has("code")) {
                    int code = bodyJSONObject.getInt("code");
                    if (code == -2009) {
                        return 0;
                    }
                } else if (bodyJSONObject.has("size")){
                    return bodyJSONObject.getInt("size");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return -1;
    }

    /**
     * The null literal resolves to the Context overload, the more specific of the two
     * four-argument get methods, so the request is untagged and its callback runs on the main
     * looper.
     */
    public void get(String url, Map<String, String> params, IResponseHandler responseHandler) {
        get(null, url, params, responseHandler);
    }

    /**
     * Uses a new client with 3-second timeouts and no interceptors, so this call gets no token
     * retry, no code handling, no logging and no efficiency record; its dispatcher is separate, so
     * cancel and cancelAll on the shared client do not reach it, and callBack runs on an OkHttp
     * thread.
     */
    public void get(String url, Callback callBack) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .sslSocketFactory(createSSLSocketFactory())
                .hostnameVerifier(DO_NOT_VERIFY)
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(3000, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callBack);
    }

    /**
     * Blocking call that records its outcome in requireFailInfo instead of returning the response:
     * any reply, whatever its HTTP status, counts as "success", and only a thrown exception counts
     * as "fail", with the exception text as the reason. The body is read only when the request has
     * a "unique_name" header, and then its character count is the logged size.
     */
    public void get(Request request, HSFeedBackBean.RequireFailInfo requireFailInfo) {
        try {
            Response response = client.newCall(request).execute();
            String unique_name = request.header("unique_name");
            if (unique_name != null){
                //运营数据
                writeEffectLog(response.code() + "", "success", response.body().string().length(), unique_name);
            }
            requireFailInfo.setResultType("success");
        } catch (Exception e) {
            e.printStackTrace();
            requireFailInfo.setReqFailReason(e.toString());
            String unique_name = request.header("unique_name");
            requireFailInfo.setResultType("fail");
            if (unique_name != null){
                //运营数据
                if(e.getMessage() != null){
                    // For failures the logged size is the length of the exception message, or 0
                    // when it has none.
                    writeEffectLog(null, "fail", e.getMessage().length(), unique_name);
                } else {
                    writeEffectLog(null, "fail", 0, unique_name);
                }

            }
        }
    }


    /**
     * Appends params to the URL, tags the request with the Context so cancel(Context) can find it,
     * and delivers callbacks on the main looper. A malformed URL makes the builder throw, which is
     * caught, and the method returns without calling responseHandler.
     */
    public void get(Context context, String url, Map<String, String> params, IResponseHandler responseHandler) {
        if (params != null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i++ == 0) {
                    url += "?" + param.getKey() + "=" + param.getValue();
                } else {
                    url += "&" + param.getKey() + "=" + param.getValue();
                }
            }
        }
        Request request = null;
        // The start time doubles as header value and as key in EfficiencyManager.mEfficiencys; two
        // requests started in the same millisecond share a key, so the later record replaces the
        // earlier one and both replies update it.
        long uniqueName = System.currentTimeMillis();
        try{
            if (context == null) {
                request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).build();
            } else
                request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).tag(context).build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        KLog.e("testrequest", "start request: " + request + " header: " + request.header("unique_name"));
        // The record must exist before the call is sent, because MyCallback looks it up by the
        // header value as soon as a reply or failure arrives.
        recordEfficiencyInfo(url, uniqueName);
        client.newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
    }

    /**
     * Blocking variant that returns the Response, which the caller must close, or null on any
     * exception during the call. The request is built outside the try, so a malformed URL makes
     * the builder's exception reach the caller instead of returning null.
     */
    public Response get(Context context, String url, Map<String, String> params) {
        Request request = null;
        if (params != null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i++ == 0) {
                    url += "?" + param.getKey() + "=" + param.getValue();
                } else {
                    url += "&" + param.getKey() + "=" + param.getValue();
                }
            }
        }

        long uniqueName = System.currentTimeMillis();
        if (context == null) {
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).build();
        } else
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).tag(context).build();
        recordEfficiencyInfo(url, uniqueName);

        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the Context variant but accepts any tag object, such as UPLOAD_TAG or DOWNLOAD_TAG.
     * new Handler() binds to the calling thread's looper, so callbacks come back on that thread;
     * on a thread without a looper its constructor throws, the catch swallows it, nothing is sent
     * and responseHandler is never called, though the efficiency record has already been stored.
     */
    public void get(Object tag, String url, Map<String, String> params, IResponseHandler responseHandler) {
        Request request = null;
        if (params != null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i++ == 0) {
                    url += "?" + param.getKey() + "=" + param.getValue();
                } else {
                    url += "&" + param.getKey() + "=" + param.getValue();
                }
            }
        }
        try {
            long uniqueName = System.currentTimeMillis();
            if (tag == null)
                request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).build();
            else
                request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).tag(tag).build();
            recordEfficiencyInfo(url, uniqueName);
            client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with a null Context, which resolves to the Context overload below.
     */
    public void post(String url, Map<String, String> params, IResponseHandler responseHandler) {
        post(null, url, params, responseHandler);
    }

    /**
     * Sends params as a URL-encoded form body instead of a query string; callbacks run on the
     * looper of the calling thread because of new Handler().
     */
    public void post(Context context, String url, Map<String, String> params, IResponseHandler responseHandler) {
        Request request = null;
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bodyBuilder.add(param.getKey(), param.getValue());
            }
        }
        try{
            long uniqueName = System.currentTimeMillis();
            if (context == null) {
                request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).post(bodyBuilder.build()).build();
            } else
                request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).post(bodyBuilder.build()).tag(context).build();
            recordEfficiencyInfo(url, uniqueName);
            client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends json as the UTF-8 body while params go into the query string of requestUrl. The body
     * is created before the try, so an exception from RequestBody.create reaches the caller;
     * callbacks run on the main looper.
     */
    public void post(Context context, String url, Map<String, String> params, String json, IResponseHandler responseHandler) {
        Request request = null;
        String requestUrl = url;
        if (params != null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i++ == 0) {
                    requestUrl += "?" + param.getKey() + "=" + param.getValue();
                } else {
                    requestUrl += "&" + param.getKey() + "=" + param.getValue();
                }
            }
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        try{
            long uniqueName = System.currentTimeMillis();
            if (context == null) {
                request = new Request.Builder().header("unique_name", uniqueName + "" ).url(requestUrl).post(body).build();
            } else
                request = new Request.Builder().header("unique_name", uniqueName + "" ).url(requestUrl).post(body).tag(context).build();
            // 统计使用未拼接参数的url
            recordEfficiencyInfo(url, uniqueName);
            client.newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null Context and a Map of files, overload resolution picks the Context multipart
     * variant, so the upload is untagged.
     */
    public void upload(String url, Map<String, File> maps, IResponseHandler responseHandler) {
        upload(null, url, null, maps, responseHandler);
    }

    public void upload(String url, Map<String, String> params, Map<String, File> maps, IResponseHandler responseHandler) {
        upload(null, url, params, maps, responseHandler);
    }

    public void upload(Context context, String url, Map<String, File> maps, IResponseHandler responseHandler){
        upload(context, url, null, maps, responseHandler);
    }

    /**
     * Builds a multipart form: each param becomes a part with no content type, and each file
     * becomes an application/octet-stream part carrying its file name. The whole body is wrapped
     * in ProgressRequestBody, which reports progress to responseHandler as the body is written. A
     * null File in maps throws from getName before anything is sent.
     */
    public void upload(Context context, String url, Map<String, String> params, Map<String, File> maps, IResponseHandler responseHandler) {
        Request request = null;
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                bodyBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""), RequestBody.create(null, params.get(key)));
                Log.d("upload params: ", params.get(key));
            }
        }

        if (maps != null && !maps.isEmpty()) {
            for (String key : maps.keySet()) {
                Log.d("jwfupload", "upload: key:"+key);
                File file = maps.get(key);
                String fileName = file.getName();
                Log.d("jwfupload", "upload: fileName:"+fileName);
                Log.d("jwfupload", "upload: mediaType:"+MediaType.parse("application/octet-stream"));
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);

                bodyBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\""), body);
            }
        }
        // Unlike the get and post variants, request building here is not inside a try, so a
        // malformed URL throws to the caller.
        long uniqueName = System.currentTimeMillis();
        if (context == null) {
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).post(new ProgressRequestBody(bodyBuilder.build(), responseHandler)).build();
        } else
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).post(new ProgressRequestBody(bodyBuilder.build(), responseHandler)).tag(context).build();
        recordEfficiencyInfo(url, uniqueName);
        client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
    }

    /**
     * Sends one file as the raw request body with params in the query string, wrapped in
     * ProgressRequestBody for upload progress.
     */
    public void upload(Context context, String url, Map<String, String> params, File file, IResponseHandler responseHandler) {
        Request request = null;
        String requestUrl = url;
        if (params != null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i++ == 0) {
                    requestUrl += "?" + param.getKey() + "=" + param.getValue();
                } else {
                    requestUrl += "&" + param.getKey() + "=" + param.getValue();
                }
            }
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        long uniqueName = System.currentTimeMillis();
        if (context == null) {
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(requestUrl).post(new ProgressRequestBody(body, responseHandler)).build();
        } else
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(requestUrl).post(new ProgressRequestBody(body, responseHandler)).tag(context).build();
        // 统计使用未拼接参数的url
        recordEfficiencyInfo(url, uniqueName);
        client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
    }

    public void upload(Object tag, String url, Map<String, File> maps, IResponseHandler responseHandler) {
        upload(tag, url, null, maps, responseHandler);
    }

    /**
     * Same multipart build as the Context variant; passing UPLOAD_TAG as tag lets cancelUpload
     * stop it.
     */
    public void upload(Object tag, String url, Map<String, String> params, Map<String, File> maps, IResponseHandler responseHandler) {
        Request request = null;
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                bodyBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""), RequestBody.create(null, params.get(key)));
                Log.d("upload params: ", params.get(key));
            }
        }

        if (maps != null && !maps.isEmpty()) {
            for (String key : maps.keySet()) {
                Log.d("jwfupload", "upload: key:"+key);
                File file = maps.get(key);
                String fileName = file.getName();
                Log.d("jwfupload", "upload: fileName:"+fileName);
                Log.d("jwfupload", "upload: mediaType:"+MediaType.parse("application/octet-stream"));
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                bodyBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\""), body);
            }
        }
        long uniqueName = System.currentTimeMillis();
        if (tag == null) {
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).post(new ProgressRequestBody(bodyBuilder.build(), responseHandler)).build();
        } else
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).post(new ProgressRequestBody(bodyBuilder.build(), responseHandler)).tag(tag).build();
        recordEfficiencyInfo(url, uniqueName);
        client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
    }

    /**
     * Raw single-file upload with params in the query string; here url itself is extended, so the
     * efficiency record is keyed on the full URL including the query, unlike the Context variant.
     */
    public void upload(Object tag, String url, Map<String, String> params, File file, IResponseHandler responseHandler) {
        Request request = null;
        if (params != null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i++ == 0) {
                    url += "?" + param.getKey() + "=" + param.getValue();
                } else {
                    url += "&" + param.getKey() + "=" + param.getValue();
                }
            }
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        KLog.i("上传的url", url);
        long uniqueName = System.currentTimeMillis();
        if (tag == null) {
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).post(new ProgressRequestBody(body, responseHandler)).build();
        } else
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).post(new ProgressRequestBody(body, responseHandler)).tag(tag).build();
        recordEfficiencyInfo(url, uniqueName);
        client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
    }

    /**
     * Blocking upload to the device file API that returns true only for a 2xx reply and false on
     * any other status or an IOException. append=yes is sent when isForceUpload is set, mode=1
     * when isSynDelete is set, temp_suffix carries modifyTime, and mtime carries the file's
     * last-modified time in milliseconds.
     */
    public boolean upload(String fullPathFilename, File file, long modifyTime, boolean isForceUpload, boolean isSynDelete) {
        String uri = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token();
        String action = "upload";
        Map<String, String> params = new HashMap<>();
        if (isForceUpload) {
            params.put("append", "yes");
        }
        if(isSynDelete) {
            params.put("mode", "1");//同步删除参数
        }
        params.put("action", action);
        params.put("access_token",accessToken);
        params.put("path", fullPathFilename);
        params.put("temp_suffix", modifyTime + "");
        params.put("mtime", file.lastModified() + "");
        String api = "/rest/1.0/file";
        uri += api;
        if (params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Uri.encode escapes every reserved character except ":", e.g. a path "/a b.txt"
                // is sent as "%2Fa%20b.txt".
                String value = Uri.encode(param.getValue(), ":"); // ":" kept: the token interceptor reads the token from the URL
                if (i++ == 0) {
                    uri += "?" + param.getKey() + "=" + value;
                } else {
                    uri += "&" + param.getKey() + "=" + value;
                }
            }
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        Request request = new Request.Builder().url(uri).post(requestBody).build();

        try {
            Response response = null;
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                response.close();
                KLog.i("cym7", "文件上传成功");
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    public void download(String url, String filedir, String filename, DownloadResponseHandler downloadResponseHandler) {
        download(null, url, filedir, filename, downloadResponseHandler);
    }

    /**
     * Runs on a client derived with newBuilder, so it shares the shared client's dispatcher, pool
     * and interceptors, which is why cancel and cancel(Context) also reach downloads. The added
     * network interceptor wraps the body in ResponseProgressBody so downloadResponseHandler gets
     * progress while MyDownloadCallback copies the stream to disk; TokenInterceptor and
     * CodeInterceptor return non-text, non-JSON bodies untouched, so a file stream is not buffered
     * by them.
     */
    public void download(Context context, String url, final String filedir, final String filename, final DownloadResponseHandler downloadResponseHandler) {
        Request request = null;
        long uniqueName = System.currentTimeMillis();
        if (context == null)
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).build();
        else
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).tag(context).build();
        recordEfficiencyInfo(url, uniqueName);
        client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response originalResponse = chain.proceed(request);
                return originalResponse.newBuilder()
                        .body(new ResponseProgressBody(originalResponse.body(), downloadResponseHandler))
                        .build();
            }

        }).build().newCall(request).enqueue(new MyDownloadCallback(new Handler(), downloadResponseHandler, filedir, filename));
    }

    /**
     * Tag variant of the download above; passing DOWNLOAD_TAG as tag lets cancelDownload stop it.
     */
    public void download(Object tag, String url, final String filedir, final String filename, final DownloadResponseHandler downloadResponseHandler) {
        Request request = null;
        long uniqueName = System.currentTimeMillis();
        if (tag == null)
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).build();
        else
            request = new Request.Builder().header("unique_name", uniqueName + "" ).url(url).tag(tag).build();
        recordEfficiencyInfo(url, uniqueName);
        client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response originalResponse = chain.proceed(request);
                return originalResponse.newBuilder()
                        .body(new ResponseProgressBody(originalResponse.body(), downloadResponseHandler))
                        .build();
            }

        }).build().newCall(request).enqueue(new MyDownloadCallback(new Handler(), downloadResponseHandler, filedir, filename));
    }

    /**
     * Returns without calling responseHandler when HSOkHttp.isSaveGateWayLegal rejects the URL.
     * The URL, with params appended, is then rewritten by HSUrlUtil.replaceURL. No "unique_name"
     * header is set and no record is stored, so MyCallback writes no efficiency log for this call.
     */
    public void hiSearch(Object tag, String url, Map<String, String> params, IResponseHandler responseHandler) {
        if (!HSOkHttp.isSaveGateWayLegal(url)) {
            return;
        }

        if (params != null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (i++ == 0) {
                    url += "?" + param.getKey() + "=" + param.getValue();
                } else {
                    url += "&" + param.getKey() + "=" + param.getValue();

                }
            }
        }

        url = HSUrlUtil.replaceURL(url);

        Request request = null;
        if (tag == null)
            request = new Request.Builder().url(url).build();
        else
            request = new Request.Builder().url(url).tag(tag).build();

        client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
    }

    /**
     * Cancels calls whose request tag equals the Context; both lists are checked because a call
     * moves from the queued list to the running list when the dispatcher has room for it.
     */
    public void cancel(Context context) {
        if (client != null) {
            List<Call> queueCallList = client.dispatcher().queuedCalls();
            for (Call call : queueCallList) {
                if (call.request().tag().equals(context)) {
                    call.cancel();
                }
            }
            List<Call> runningCallList = client.dispatcher().runningCalls();
            for (Call call : runningCallList) {
                if (call.request().tag().equals(context)) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Cancels every queued and running call on the shared dispatcher, which includes the download
     * and syncDownload calls made through newBuilder clients, but not calls from the separate
     * clients of get(url, callBack), getNewToken, getTime or the disk-repair poll.
     */
    public void cancel() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    public void cancelUpload() {
        if (client != null) {
            List<Call> queueCallList = client.dispatcher().queuedCalls();
            for (Call call : queueCallList) {
                if (call.request().tag().equals(UPLOAD_TAG)) {
                    call.cancel();
                }
            }
            List<Call> runningCallList = client.dispatcher().runningCalls();
            for (Call call : runningCallList) {
                if (call.request().tag().equals(UPLOAD_TAG)) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Same matching as cancelUpload but against DOWNLOAD_TAG.
     */
    public void cancelDownload() {
        List<Call> queueCallList = client.dispatcher().queuedCalls();
        for (Call call : queueCallList) {
            if (call.request().tag().equals(DOWNLOAD_TAG)) {
                call.cancel();
            }
        }
        List<Call> runningCallList = client.dispatcher().runningCalls();
        for (Call call : runningCallList) {
            if (call.request().tag().equals(DOWNLOAD_TAG)) {
                call.cancel();
            }
        }
    }

    /**
     * Blocking download that returns the saved File, or null on a non-2xx status or any exception.
     * The added application interceptor is appended after the existing ones, so it is the
     * innermost application interceptor and the outer ones see the body already wrapped in
     * SyncDownloadResponseProgressBody, which reports progress to callback. No "unique_name"
     * header is set, so no efficiency data is recorded.
     */
    public File syncDownload(Object tag, String url, final String filedir, final String filename, final SyncDownloadProgressCallback callback) {
        Request request = null;
        File synFile = null;
        if (tag == null)
            request = new Request.Builder().url(url).build();
        else
            request = new Request.Builder().url(url).tag(tag).build();
        Response response = null;
        try {
            response = client.newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Response originalResponse = chain.proceed(request);
                    return originalResponse.newBuilder()
                            .body(new SyncDownloadResponseProgressBody(originalResponse.body(), callback))
                            .build();
                }

            }).build().newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                File file = FileUtil.saveFile(response, filedir, filename);
                response.close();
                synFile = file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return synFile;
    }

    /**
     * Bridges OkHttp callbacks, which run on a dispatcher thread, to the handler's thread: the
     * efficiency log is written and the body read on the dispatcher thread, and only the handler
     * calls are posted to mHandler. On success the body is delivered according to the handler type
     * (JsonResponseHandler, GsonResponseHandler or RawResponseHandler); a handler of any other
     * type receives nothing on success.
     */
    private class MyCallback implements Callback {
        private Handler mHandler;
        private IResponseHandler mResponseHandler;

        public MyCallback(Handler handler, IResponseHandler responseHandler) {
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            String unique_name = call.request().header("unique_name");
            if (unique_name != null){
                //运营数据
                if(e.getMessage() != null){
                    writeEffectLog(null, "fail", e.getMessage().length(), unique_name);
                } else {
                    writeEffectLog(null, "fail", 0, unique_name);
                }

            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Transport failures always report code 0 with the exception text as the
                    // message.
                    mResponseHandler.onFailure(0, e.toString());
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            final String unique_name = call.request().header("unique_name");
            // string() consumes the body, so everything below uses this captured text instead of
            // the response body.
            final String body = response.body()!=null?response.body().string():null;
            // The success log is written before the status check, so 4xx and 5xx replies with a
            // body are also logged as "success" with their HTTP code.
            if (unique_name != null && body != null){
                //运营数据
                writeEffectLog(response.code() + "", "success", body.length(), unique_name);
            }

            if (response.isSuccessful()) {
                // If body is null nothing is delivered; text that is not a JSON object gives
                // onFailure with the HTTP status.
                if (mResponseHandler instanceof JsonResponseHandler) {
                    if (body != null) {
                        try {
                            final JSONObject json = new JSONObject(body);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), json);
                                }
                            });
                        } catch (JSONException e) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + body);
                                }
                            });
                        }
                    }
                } else if (mResponseHandler instanceof GsonResponseHandler) {
                    // The device code is found by scanning text, not by parsing: it takes the text
                    // between the first "code\": and the first comma. Example:
                    // {"code":-1004,"msg":"x"} gives "-1004", so onFailure(-1004, ...) is called;
                    // if a comma comes before "code", as in {"a":1,"code":2}, no code is taken and
                    // code stays 0; a body without "code" or without a comma uses the HTTP status
                    // instead.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int code = 0;
                            if (body.contains("code") && body.contains(",")) {
                                String codeStr = null;
                                if (body.indexOf(",") > body.indexOf("code")) {
                                    codeStr = body.substring(body.indexOf("code") + "code\":".length(), body.indexOf(",")).trim();
                                }
                                if (codeStr != null) {
                                    if (codeStr.contains("-")) {
                                        code = 0 - Integer.parseInt(codeStr.substring(1));

                                    } else {
                                        try {
                                            code = Integer.parseInt(codeStr);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                code = response.code();
                            }

                            try {
                                Gson gson = new Gson();
                                // A code of zero or more deserializes the whole body into the
                                // handler's type, and onSuccess gets the HTTP status, not the
                                // device code; a negative code or a Gson error reports failure
                                // with that code.
                                if (code >= 0) {
                                    ((GsonResponseHandler) mResponseHandler).onSuccess(response.code(), gson.fromJson(body, ((GsonResponseHandler) mResponseHandler).getType()));
                                } else {
                                    mResponseHandler.onFailure(code, "fail parse gson, body=" + body);
                                }
                            } catch (Exception e) {
                                HSLogUtil.e("onResponse fail parse gson, body=" + body, e);
                                mResponseHandler.onFailure(code, "fail parse gson, body=" + body);
                            }
                        }
                    });
                } else if (mResponseHandler instanceof RawResponseHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RawResponseHandler) mResponseHandler).onSuccess(response.code(), body);
                        }
                    });
                }
            } else {
                HSLogUtil.e("onResponse fail status=" + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFailure(0, "fail status=" + response.code());
                    }
                });
            }
        }
    }

    /**
     * Download counterpart of MyCallback that writes the body to mFileDir/mFilename through
     * saveFile before posting onFinish or onFailure to mHandler.
     */
    private class MyDownloadCallback implements Callback {
        private Handler mHandler;
        private DownloadResponseHandler mDownloadResponseHandler;
        private String mFileDir;
        private String mFilename;

        public MyDownloadCallback(Handler handler, DownloadResponseHandler downloadResponseHandler, String fileDir, String filename) {
            mHandler = handler;
            mDownloadResponseHandler = downloadResponseHandler;
            mFileDir = fileDir;
            mFilename = filename;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            String unique_name = call.request().header("unique_name");
            if (unique_name != null){
                //运营数据
                if(e.getMessage() != null){
                    writeEffectLog(null, "fail", e.getMessage().length(), unique_name);
                } else {
                    writeEffectLog(null, "fail", 0, unique_name);
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadResponseHandler.onFailure(e.toString());
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            final String unique_name = call.request().header("unique_name");
            // peekBody reads at most 64 KiB without consuming the body, so saveFile still gets the
            // whole stream; because the peeked text is also the logged size, that size never
            // exceeds 65536 characters whatever the file length.
            final String body = response.body()!=null?response.peekBody(64 * 1024).string():null;
            if (body != null) {
                try {
                    final JSONObject json = new JSONObject(body);
                    // A JSON reply with a negative "code" is treated as a failed download and
                    // nothing is saved; this early return also skips the efficiency log. File
                    // contents that are not JSON make the parse throw, which is ignored, so the
                    // download goes on.
                    if (json.has("code") && json.getInt("code") < 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadResponseHandler.onFailure("request fail");
                            }
                        });
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (unique_name != null && body != null){
                //运营数据
                writeEffectLog(response.code() + "", "success", body.length(), unique_name);
            }
            // Saving happens on the dispatcher thread; only the final onFinish or onFailure is
            // posted to mHandler.
            if (response.isSuccessful()) {

                File file = null;
                try {
                    file = saveFile(response, mFileDir, mFilename);
                } catch (IOException e) {
                    HSLogUtil.e("onResponse saveFile fail", e);
                    KLog.i("jiangwz", "TaskStop" + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadResponseHandler.onFailure("onResponse saveFile fail." + e.toString());
                        }
                    });
                    return;
                }
                final File newFile = file;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadResponseHandler.onFinish(newFile);
                    }
                });
            } else {
                // A non-2xx status is reported with the status code in the message and no file is
                // written.
                HSLogUtil.e("onResponse fail status=" + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadResponseHandler.onFailure("fail status=" + response.code());
                    }
                });
            }
        }
    }

    /**
     * Copies the body in 2048-byte chunks either with plain file I/O or, when the directory is not
     * writable and an upath is stored, through the Storage Access Framework. The returned File
     * names the target in both cases. Streams are closed in the finally block and an IOException
     * from reading or writing reaches the caller.
     */
    private File saveFile(Response response, String fileDir, String filename) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        OutputStream os = null;
        RandomAccessFile raf = null;
        try {
            is = response.body().byteStream();
            File dir = new File(fileDir);
            File file = new File(dir, filename);
            // File.canWrite is false for a directory that does not exist, so a missing directory
            // goes to the plain-file branch, where it is created, only when no upath is stored;
            // otherwise the DocumentFile branch is used.
            if (dir.canWrite() || HikistorSharedPreference.getInstance().getUpath() == null) {
                // only a resumed download (asked from an offset) goes on after the bytes already saved
                String offset = response.request().url().queryParameter("offset");
                if (file.exists() && offset != null && !"0".equals(offset)) {
                    raf = new RandomAccessFile(file, "rwd");
                    // The write position is the current length of the file, not the offset value.
                    // Example: a 1 MiB partial file and a request with offset=1048576 make the new
                    // bytes land after the first MiB; offset=0 or no offset overwrites from the
                    // start through FileOutputStream. "rwd" writes each chunk's content to storage
                    // synchronously.
                    raf.seek(file.length());
                    while ((len = is.read(buf)) != -1) {
                        raf.write(buf, 0, len);
                    }
                }else {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    os = new FileOutputStream(file);
                    KLog.d("jwfsavefile", "saveFile: ====="+is.available());
                    while ((len = is.read(buf)) != -1) {

                        os.write(buf, 0, len);
                    }
                    KLog.d("jwfsavefile", "saveFile:+++++ "+len);
                    os.flush();
                }
            } else {
                // The DocumentFile path needs API 21 or later; below that os stays null and the
                // loop drains the stream without writing anything.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DocumentFile targetFile;
                    if (file.exists()){
                        // An existing file is opened through its DocumentFile; a new one is
                        // created in the directory's DocumentFile with a MIME type derived from
                        // the file name.
                        targetFile = FileUtil.getDocumentFileIfAllowedToWrite(file, HSApplication.mContext);
                    }else {
                        String mimeType = FileUtil.getMIMEType(filename);
                        targetFile = FileUtil.getDocumentFileIfAllowedToWrite(dir, HSApplication.mContext).createFile(mimeType, filename);
                    }

                    os = HSApplication.mContext.getContentResolver().openOutputStream(targetFile.getUri());
                }
                KLog.d("jwfsavefile", "saveFile: ====="+is.available());
                while ((len = is.read(buf)) != -1) {
                    if (os != null)
                        os.write(buf, 0, len);
                }
                KLog.d("jwfsavefile", "saveFile:+++++ "+len);
                if (os != null)
                    os.flush();
            }
            // 返回File对象
            return file;
        } finally {
            // Each stream is closed in its own try so a failure to close one does not leave the
            // others open.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据文件后缀名获得对应的MIME类型
     *
     * @param filePath 文件的完整路径
     */
    private String guessMimeType(String filePath) {
        // Looks the name up in the JDK file-name map by extension; when the map has no entry, the
        // result falls back to application/octet-stream.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String mimeType = fileNameMap.getContentTypeFor(filePath);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    // 经本地127.0.0.1端口转发请求
    private Response newRequest(String url, RequestBody body) throws IOException {
        String localUrl = url.replace(url.substring(0, url.indexOf("/rest")), "http://127.0.0.1" + FileConstants.H100TUTKPORTHTTP);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", "http://127.0.0.1" + FileConstants.H100TUTKPORTHTTP);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", "https://127.0.0.1" + FileConstants.H100TUTKPORTHTTPS);
        // A plain client with no interceptors and 15-second timeouts; the caller owns and must
        // close the returned Response.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS)
                .build();
        Request request;
        if (body != null) {
            request = new Request.Builder().url(localUrl).post(body).build();
        } else {
            request = new Request.Builder().url(localUrl).build();
        }
        return okHttpClient.newCall(request).execute();
    }

    /**
     * Signs in again with the stored credentials and returns the new token, or null when there is
     * no current device, no saved password, no gateway, or the reply has no token. Synchronized on
     * the Http instance, so concurrent callers from TokenInterceptor log in one at a time.
     */
    public synchronized String getNewToken() throws IOException {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        KLog.e("Intercept", "saveGateway：" + gateway);
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device == null) {
            return null;
        }
        if (ToolUtils.isEmpty(device.getPassword())) {
            // no saved password: signed out of the device, with no login sent (it would count as a failed attempt)
            device.setIsLogin(0);
            HSDeviceInfo.updateDevice(device);
            HSApplication.isNeedRefreshToken = false;
            return null;
        }
        String aesPassword = device.getPassword();
        String user_name = device.getUserName();
        String password = null;
        try {
            // If decryption throws, password stays null and is left out of the login body, so the
            // device gets a login without a password.
            password = AESEncryptor.decrypt("<AES_PASSWORD_SEED>", aesPassword);
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e("Intercept", e.toString());
        }
        if (ToolUtils.isEmpty(gateway)) {
            return null;
        }

        Map<String, Object> map = new HashMap<>();
        // An empty stored user name falls back to "admin"; any other value, including null, is
        // used as given.
        if ("".equals(user_name)) {
            map.put("user_name", "admin");
        } else {
            map.put("user_name", user_name);
        }
        if(password != null) {
            map.put("password", password);
        }
        String json = new Gson().toJson(map);
        String uri = "";
        // H90 and H101 devices also get the phone's time in seconds and its time zone. Example:
        // offset 8 gives "UTC%2B8", which the server decodes as "UTC+8"; offset -5 gives "UTC-5"
        // and 0 gives "UTC0".
        if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) {
            int timeZone = HSW100Util.getCurrentTimeZone();
            long now = System.currentTimeMillis();
            String utc = timeZone > 0 ? "UTC%2B" : "UTC";
            uri = gateway + "/rest/1.1/login?action=login" + "&time=" + now/1000  + "&time_zone=" + utc + timeZone + "&time_city=" + TimeZone.getDefault().getID();
        } else {
            uri = gateway + "/rest/1.1/login?action=login";
        }
        KLog.e("Intercept", "tokenUrl：" + uri);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // A separate client with only the MQTT filter, so the login call does not pass back
        // through TokenInterceptor and cannot start another -1004 retry.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .addInterceptor(new HSMqttFilterInterceptor(false))
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .hostnameVerifier(DO_NOT_VERIFY)
                .build();
        Request logInRequest;
        try {
            logInRequest = new Request.Builder().url(uri).post(body).build();
            Response logInResponse = okHttpClient.newCall(logInRequest).execute();
            String response = logInResponse.body().string();
            JSONObject resJsonObj = new JSONObject(response);
            // Code "0" allows future token refreshes; any other code signs the device out, stops
            // further refreshes and shows the failure on the top screen. Because the same device
            // object now has isLogin 0, the token check below then returns null.
            if (resJsonObj.has("code")) {
                String code = resJsonObj.getString("code");
                KLog.e("Intercept", "code：" + code + " " + HSDeviceInfo.CURRENT_SN + HSApplication.CURRENT_DEVICE);
                if (!"0".equals(code)) {
                    device.setIsLogin(0); // the device refused the saved password: the phone is signed out of it
                    HSDeviceInfo.updateDevice(device);
                    HSApplication.isNeedRefreshToken = false;
                    Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HSH100Util.responseFailureProc(activity, code);
                            }
                        });
                    }
                } else {
                    HSApplication.isNeedRefreshToken = true;
                }
            }
            // Reads the token under the key "access_token code" exactly as written; the token and
            // the device "time" are stored before the stored token is read back and returned.
            if (resJsonObj.has("access_token code")) {
                if (device.getIsLogin() != 1) {
                    return null;
                }
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", resJsonObj.getString("access_token code"));
                String time = resJsonObj.getString("time");
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", time);
                return ToolUtils.getH100Token();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Application interceptor that reads each text or JSON reply, takes its "code", and depending
     * on it counts failures, marks the device offline, shows an error screen, signs in again, or
     * resends the request with a corrected access_token. Each resend goes only to the rest of the
     * chain, so its reply is not inspected by this interceptor again.
     */
    class TokenInterceptor implements Interceptor {
        /**
         * Cleared the first time the re-login screen is opened and never set again here, so each
         * interceptor opens that screen at most once.
         */
        private volatile boolean isNeedJumpLogin = true;

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request;
            Response response;
            try {
                request = chain.request();
                response = chain.proceed(request);
            } catch (Exception e) {
                // Transport failures count only while BaseOne is usable: failures one to five do
                // nothing, and the sixth clears the device IP, resets the count and restarts
                // BaseOne, which blocks this thread for five seconds before the original exception
                // is rethrown.
                if (ToolUtils.isCanUseBaseOne()) {
                    mqttFailCount++;
                    if (mqttFailCount > 5) {
                        KLog.e("lvjinhui", "请求失败五次关闭BaseOne");
                        FileConstants.deviceIp = null;
                        mqttFailCount = 0;
                        restartBaseOne();
                    }
                }
                throw e;
            }

            // Example: application/octet-stream is returned untouched, while text/html,
            // application/json and a missing content type are read below.
            MediaType mediaType = response.body().contentType();
            if (mediaType != null && !"text".equals(mediaType.type()) && !mediaType.subtype().contains("json")) return response; // a file's bytes are not rebuilt as text
            // Reading consumes the body, so every return path below rebuilds it from content with
            // the same media type.
            String content = response.body().string();
            String url = request.url().toString();
            String code = null;
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("code")) {
                    code = json.getString("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // While BaseOne is usable a 604 is counted and returned here, so the "604" case below
            // runs only when BaseOne is not usable; the fourth such reply in a row clears the
            // device IP. Any other code, or no code at all, resets the counter.
            if (ToolUtils.isCanUseBaseOne() && "604".equals(code)) {
                synchronized (this) {
                    mqttFailCount++;
                    if (mqttFailCount > 3) {
                        mqttFailCount = 0;
                        FileConstants.deviceIp = null;
                    }
                    return response.newBuilder()
                            .body(ResponseBody.create(mediaType, content))
                            .build();
                }
            } else {
                mqttFailCount = 0;
            }

            // Replies that are not JSON objects, or have no "code", pass through unchanged apart
            // from the rebuilt body.
            if (code == null) {
                return response.newBuilder()
                        .body(ResponseBody.create(mediaType, content))
                        .build();
            }
            // May be null when no screen is in front; every UI step below checks for that and is
            // skipped.
            Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
            switch (code) {
                case "-1004":

                    synchronized (this) {
                        HSDeviceBean signedIn = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                        // The retry needs refreshing enabled, a logged-in device record and a
                        // non-null token from getNewToken; setQueryParameter replaces any existing
                        // access_token values in the URL.
                        if (HSApplication.isNeedRefreshToken && signedIn != null && signedIn.getIsLogin() == 1 && getNewToken() != null) {
                            // signed in again with the saved password: the call goes once more with the new token
                            return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                                    .setQueryParameter("access_token", ToolUtils.getH100Token()).build()).build());
                        }
                        boolean isH100Login = false;
                        try {
                            isH100Login = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getIsLogin() == 1;
                        } catch (Exception e) {
                            // 设备信息缺失时视为未登录
                        }
                        KLog.e("Intercept", "isH100Login：" + isH100Login);
                        // Without a retry, a logged-in device clears the stored "token" and opens
                        // the re-login screen once; the original -1004 reply is still returned to
                        // the caller.
                        if (isH100Login && isNeedJumpLogin && activity != null) {
                            isNeedJumpLogin = false;
                            SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "token", "");
                            INSMSPhoneNumActivity.start(activity, INSMSPhoneNumActivity.RELOGIN);
                        }

                        return response.newBuilder()
                                .body(ResponseBody.create(mediaType, content))
                                .build();
                    }
                case "604":
                    synchronized (this) {
                        // Marks the device offline in preferences and passes the reply through.
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
                        return response.newBuilder()
                                .body(ResponseBody.create(mediaType, content))
                                .build();
                    }
                case "-1100":
                case "-1113":
                case "-1116":
                case "-1117":
                    synchronized (this) {
                        // With BaseOne unusable and no connect mode set, these codes become an
                        // IOException, so the caller's onFailure fires instead of its success
                        // path; otherwise the error screen is shown on the UI thread and the reply
                        // passes through.
                        if (!ToolUtils.isCanUseBaseOne() && HSApplication.CONNECT_MODE == null) {
                            throw new IOException();
                        }
                        final String errorCode = code;
                        if (activity != null) activity.runOnUiThread(() -> HSH100Util.responseFailureProc(activity, errorCode));
                        return response.newBuilder()
                                .body(ResponseBody.create(mediaType, content))
                                .build();
                    }
                case "-1114":
                    synchronized (this) {
                        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
                        if (deviceBean == null) {
                            // Without a current device the request is simply sent again to the
                            // rest of the chain.
                            return chain.proceed(chain.request().newBuilder()
                                    .url(url)
                                    .build());
                        }
                        String token = null;
                        String urlRole = "-1";
                        try {
                            // Takes the 71 characters after "access_token=" and treats the text
                            // between the first ":" at position 50 or later and the last ":" as
                            // the role. Example: with ":" at 60 and the last ":" at 62, the role
                            // is the single character at 61. A URL too short for the slice makes
                            // substring throw, and the token falls back to the stored one with
                            // urlRole left at "-1".
                            token = url.substring(url.indexOf("access_token=") + 13, url.indexOf("access_token=") + 84);
                            int lastIndexOf = token.lastIndexOf(":");
                            urlRole = token.substring(token.indexOf(":", 50) + 1, lastIndexOf);
                        } catch (Exception e) {
                            e.printStackTrace();
                            token = ToolUtils.getH100Token();
                        }
                        KLog.w("toggleDevice", "SN: " + HSDeviceInfo.CURRENT_SN);
                        KLog.w("toggleDevice", "role: " + deviceBean.getRole());
                        KLog.w("toggleDevice", "urlRole: " + urlRole);
                        KLog.d("toggleDevice", "url: " + url);
                        //如果当前token跟url的token身份不一致
                        if (!String.valueOf(deviceBean.getRole()).equals(urlRole)) {
                            url = "".equals(token) ? url.replace("access_token=", "access_token=" + ToolUtils.getH100Token()) : url.replace(token, ToolUtils.getH100Token());

                            return chain.proceed(chain.request().newBuilder()
                                    .url(url)
                                    .build());
                        }
                        // When the roles agree, the device itself changed the role, so the stored
                        // role and user name are flipped between guest and admin and a -1141 or
                        // -1142 message is shown before resending with the stored token.
                        if (deviceBean.getRole() == HSDeviceBean.GUEST) {
                            deviceBean.setRole(HSDeviceBean.ADMIN);
                            deviceBean.setUserName("admin");
                            if (activity != null) activity.runOnUiThread(() -> HSH100Util.responseFailureProc(activity, "-1141"));
                        } else {
                            deviceBean.setRole(HSDeviceBean.GUEST);
                            deviceBean.setUserName("guest");
                            if (activity != null) activity.runOnUiThread(() -> HSH100Util.responseFailureProc(activity, "-1142"));
                        }
                        HSDeviceInfo.updateDevice(deviceBean);

                        url = "".equals(token) ? url.replace("access_token=", "access_token=" + ToolUtils.getH100Token()) : url.replace(token, ToolUtils.getH100Token());
                        Request newRequest = chain.request().newBuilder()
                                .url(url)
                                .build();
                        return chain.proceed(newRequest);
                    }
                case "-1115":
                    synchronized (this) {
                        // Fetches and stores the device time before the request is resent with the
                        // stored token.
                        getTime();
                        HSDeviceBean currentDevice = HSDeviceInfo.getCurrentDevice();
                        if (currentDevice == null) {
                            return chain.proceed(chain.request().newBuilder().url(url).build());
                        }
                        String cmaToken = "";
                        try {
                            // The slice here is 59 characters after "access_token="; if the URL is
                            // too short the stored token is used, and replacing it with itself
                            // leaves the URL unchanged.
                            cmaToken = url.substring(url.indexOf("access_token=") + 13, url.indexOf("access_token=") + 72);
                        } catch (Exception e) {
                            e.printStackTrace();
                            cmaToken = ToolUtils.getH100Token();
                        }
                        return chain.proceed(buildNewRequest(url, cmaToken, chain));
                    }
            }

            return response.newBuilder()
                    .body(ResponseBody.create(mediaType, content))
                    .build();
        }

        /**
         * An empty cmaToken inserts the stored token right after "access_token=", e.g.
         * "?access_token=&x=1" becomes "?access_token=T&x=1" for stored token T; otherwise every
         * occurrence of cmaToken in the URL is replaced with T.
         */
        private Request buildNewRequest(String url, String cmaToken, Chain chain){
            url = "".equals(cmaToken) ? url.replace("access_token=", "access_token=" + ToolUtils.getH100Token()) : url.replace(cmaToken, ToolUtils.getH100Token());
            return chain.request().newBuilder()
                    .url(url)
                    .build();
        }

        /**
         * Blocking GET on a client without interceptors that stores the device's "time" value in
         * preferences; any failure, including a missing "time" key, is swallowed and nothing is
         * stored.
         */
        private void getTime() {
            String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
            String uri = gateway + "/rest/1.1/login?action=get_dev_name";
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .sslSocketFactory(createSSLSocketFactory())
                    .hostnameVerifier(DO_NOT_VERIFY)
                    .build();
            Request timeRequest;
            try {
                timeRequest = new Request.Builder().url(uri).build();
                Response timeResponse = okHttpClient.newCall(timeRequest).execute();
                JSONObject jsonObject = new JSONObject(timeResponse.body().string());
                String time = jsonObject.getString("time");
                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "time", time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Returns at once without a current serial number; otherwise it sleeps five seconds on the
         * calling network thread, turns the "open_baseone_server" flag on and asks the server for
         * the device IP again.
         */
        private void restartBaseOne() {
            try {
                if (ToolUtils.isEmpty(HSDeviceInfo.CURRENT_SN))
                    return;

                Thread.sleep(5000);
                SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_baseone_server", true);
                ServerUploadManager.Companion.getInstance().queryIpFromServer(null);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Application interceptor that watches for device code -2605 and then starts one long poll of
     * the disk-repair state; the triggering reply itself is always returned unchanged apart from
     * its rebuilt body.
     */
    class CodeInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request;
            Response response;
            request = chain.request();
            response = chain.proceed(request);

            MediaType mediaType = response.body().contentType();
            // Example: application/octet-stream is returned untouched, while text or JSON types,
            // or a missing type, are read below.
            if (mediaType != null && !"text".equals(mediaType.type()) && !mediaType.subtype().contains("json")) return response; // a file's bytes are not rebuilt as text
            String content = response.body().string();
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("code")) {
                    int code = json.getInt("code");
                    // needCall is cleared before the poll starts, so further -2605 replies are
                    // passed through without polling until onFinish or onFailure sets it back.
                    if (code == -2605 && needCall) {
                        needCall = false;
                        ResponseHandler responseHandler = new ResponseHandler() {
                            @Override
                            public void onFinish() {

                                needCall = true;
                                KLog.d("YH", "onFinish : ");
                            }

                            @Override
                            public void onProgress(Buffer source) {
                                needCall = false;
                                // ISO-8859-1 maps each byte to one character, so the chunk reaches
                                // FileSystemParser.splitToJson without any byte being lost in
                                // decoding.
                                String result = source.readString(Charset.forName("iso-8859-1"));
                                KLog.d("YH", "result : " + result);
                                String jsonString = FileSystemParser.splitToJson(result);
                                KLog.d("YH", "jsonString : " + jsonString);
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonString);
                                    int code = jsonObject.getInt("code");
                                    Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    KLog.d("YH", "code : " + code + " activity instanceof HSFileSystemActivity  :  " + (activity instanceof HSFileSystemActivity));
                                    // Codes -5101, -5102 and -5103 are posted as EventBus events
                                    // when the file-system screen is already in front, or open
                                    // that screen with the code as its STATE extra; any other code
                                    // starts reActivate.
                                    if (code == -5101 || code == -5102 || code == -5103) {
                                        if (activity instanceof HSFileSystemActivity) {
                                            switch (code) {
                                                case -5101:
                                                    EventBus.getDefault().post("recovery_file_system_failed");
                                                    break;
                                                case -5102:
                                                    EventBus.getDefault().post("recovery_file_system_suc");
                                                    break;
                                                case -5103:
                                                    EventBus.getDefault().post("recovering_file_system");
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            Intent intent = new Intent(activity, HSFileSystemActivity.class);
                                            intent.putExtra(HSFileSystemActivity.STATE, code);
                                            intent.putExtra("from", "normal");
                                            activity.startActivity(intent);
                                        }
                                    } else {
                                        reActivate();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                needCall = true;
                                EventBus.getDefault().post("connect_failed");
                                KLog.d("YH", "onFailure : " + errorMsg);
                            }
                        };
                        // connectTimeout 0 means no connect timeout, and reads may pause for up to
                        // 60 seconds. The network interceptor wraps the body in
                        // ProgressResponseBody so responseHandler.onProgress gets each chunk as it
                        // is read. Built from scratch rather than from the shared client, so the
                        // poll's own replies do not pass back through CodeInterceptor.
                        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                .retryOnConnectionFailure(true)
                                .connectTimeout(0, TimeUnit.MILLISECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .addInterceptor(new HSTokenInterceptor(0))
                                .addNetworkInterceptor(new Interceptor() {
                                    @Override
                                    public Response intercept(Chain chain) throws IOException {
                                        Request request = chain.request();
                                        Response originalResponse = chain.proceed(request);
                                        return originalResponse.newBuilder()
                                                .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                                .build();
                                    }

                                }).build();

                        // Uses the stored HTTP gateway, read from preferences at the time of each
                        // poll.
                        String getDiskRepairStateUri = SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "saveGateway", "") + "/rest/1.1/login?action=get_disk_repair_stat";

                        Request getDiskRepairStateRequest = new Request.Builder()
                                .url(getDiskRepairStateUri)
                                .build();
                        Call call = okHttpClient.newCall(getDiskRepairStateRequest);
                        call.enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
                    }
                }
            } catch (Exception e) {
                // A reply that is not a JSON object, or any failure while starting the poll, is
                // ignored and the reply is still returned.
                e.printStackTrace();
            }


            return response.newBuilder()
                    .body(ResponseBody.create(mediaType, content))
                    .build();
        }
    }

    /**
     * Asks the device for its status on the shared client and, on code 0, offers a reactivation
     * dialog whose target depends on system_status: 2 leads to the no-disk dialog, 4 or 5 to
     * HSRecoveryOrReuseSystemActivity, and anything else to HSH90InstallStep1Activity. The screen
     * is the one in front at call time, and failures and non-zero codes are ignored.
     */
    public void reActivate() {
        Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
        if (activity == null) {
            return;
        }
        String gateway = SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "saveGateway", "");
        String activationStatusUri = gateway + "/rest/1.1/login?action=get_device_status&mode=1";
        Request activationStatusRequest = new Request.Builder()
                .url(activationStatusUri)
                .build();
        Call call = client.newCall(activationStatusRequest);
        call.enqueue(new Callback() {
            // Set per status reply before the dialog is built, so the positive button knows to
            // show the no-disk dialog instead of opening a screen.
            private boolean noDisk = false;

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                try {
                    JSONObject json = new JSONObject(content);
                    int code = json.getInt("code");
                    if (code == 0) {
                        int systemStatus = json.getInt("system_status");
                        Class clazz = HSH90InstallStep1Activity.class;
                        switch (systemStatus) {
                            case 2:
                                noDisk = true;
                                break;
                            case 4:
                            case 5:
                                clazz = HSRecoveryOrReuseSystemActivity.class;
                                break;
                            default:
                                break;
                        }

                        Class finalClazz = clazz;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is shown only for screens accepted by needShowDialog
                                // and only while no other reactivation dialog is up.
                                if (needShowDialog(activity)) {
                                    if (!dialogIsShow) {
                                        dialogIsShow = true;
                                        String deviceStr = "";
                                        // CURRENT_DEVICE holds a string resource id, so comparing
                                        // it with R.string.device_h101 picks the H101 name; any
                                        // other value gets the H90 name.
                                        if (HSApplication.CURRENT_DEVICE == R.string.device_h101) {
                                            deviceStr = activity.getString(R.string.device_h101);
                                        } else {
                                            deviceStr = activity.getString(R.string.device_h90);
                                        }
                                        new NewDialog.Builder(activity)
                                                .setTitle(R.string.system_abnormal)
                                                .setMessage(activity.getString(R.string.device_reactivate_tip, deviceStr))
                                                .setNegTextColor(ContextCompat.getColor(activity, R.color.ff444444))
                                                .setBtnTextSize(14)
                                                .setPositiveButton(R.string.re_activate, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialogIsShow = false;
                                                        dialog.dismiss();
                                                        // The current device is recorded as the adding
                                                        // device before moving on, because showNoDiskDialog
                                                        // reads its firmware version.
                                                        HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                                                        if (noDisk) {
                                                            showNoDiskDialog(activity);
                                                        } else {
                                                            Intent intent = new Intent(activity, finalClazz);
                                                            activity.startActivity(intent);
                                                        }

                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialogIsShow = false;
                                                        dialog.dismiss();
                                                        // Cancelling also removes the current device through
                                                        // HSH100Util.deleteNowDevice.
                                                        HSH100Util.deleteNowDevice(activity);
                                                    }
                                                })
                                                .create()
                                                .show();
                                    }
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * When HSH100Util.isSupportVersion accepts the adding device's firmware against "V1.8.0", the
     * dialog offers disk diagnosis and opens HSH90DiskSucActivity; otherwise it only shows an
     * install tip with a dismiss button.
     */
    private static void showNoDiskDialog(Activity activity) {
        if (HSH100Util.isSupportVersion(HSDeviceInfo.ADDING_DEVICE.getFirmwareVersion(), "V1.8.0")) {
            DialogUtil.showOneButtonDialog(activity, UtilKt.getString(R.string.not_detect_disk),
                    UtilKt.getString(R.string.no_disk_diagnose),
                    UtilKt.getString(R.string.disk_diagnose),
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dialog.dismiss();
                            Intent intent = new Intent(activity, HSH90DiskSucActivity.class);
                            activity.startActivity(intent);
                        }
                    });
        } else {
            DialogUtil.showOneButtonDialog(activity, UtilKt.getString(R.string.not_detect_disk),
                    UtilKt.getString(R.string.install_disk_tip2),
                    UtilKt.getString(R.string.i_know),
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dialog.dismiss();
                        }
                    });
        }

    }

    /**
     * False for a null activity, the welcome, feedback and recovery screens, and any class whose
     * full name contains "login"; that match includes every activity in the
     * com.selnelia.histor.login package, such as HSFileSystemActivity and
     * HSH90InstallStep1Activity.
     */
    public static boolean needShowDialog(Activity activity) {
        return activity != null && !(activity instanceof HSWelcomeActivity) && !(activity instanceof HSFeedbackActivity)
                && activity.getClass() != null && !activity.getClass().getName().contains("login")
                && !(activity instanceof HSRecoveryOrReuseSystemActivity) && !(activity instanceof HSRecoverySystemActivity);
    }


    /**
     * Stores the request's start time, connect mode and type, and the API category and action
     * parsed from the URL under the start time as a string key; the same key from two requests
     * overwrites the earlier record.
     */
    public static void recordEfficiencyInfo(String apiName, long uniqueName) {
        RequestEfficiencyBean requestEfficiencyBean = new RequestEfficiencyBean();
        requestEfficiencyBean.setStartTime(uniqueName);
        requestEfficiencyBean.setMqtt(false);
        requestEfficiencyBean.setConnectMode(HSApplication.CONNECT_MODE);
        requestEfficiencyBean.setConnectType(ToolUtils.getConnectType());
        requestEfficiencyBean.setApi(HSUrlUtil.parseCategory(apiName));
        requestEfficiencyBean.setAction(HSUrlUtil.parseAction(apiName));
        EfficiencyManager.mEfficiencys.put(uniqueName + "", requestEfficiencyBean);
    }

    /**
     * Looks the record up by the request's "unique_name" value and does nothing when none exists.
     * Duration is now minus the start time, e.g. a start of 1000 and an end of 1250 gives 250 ms.
     * The record is written to file and the size is counted as Wi-Fi or mobile traffic; it is left
     * in mEfficiencys afterwards, so a later write with the same key updates it again.
     */
    public static void writeEffectLog(String errCode, String e, int size, String startTimeStr) {
        RequestEfficiencyBean requestEfficiencyBean = EfficiencyManager.mEfficiencys.get(startTimeStr);
        if(requestEfficiencyBean!=null) {
            requestEfficiencyBean.setEndTime(System.currentTimeMillis());
            requestEfficiencyBean.setDuration(requestEfficiencyBean.getEndTime() - requestEfficiencyBean.getStartTime());
            requestEfficiencyBean.setErrorCode(errCode);
            requestEfficiencyBean.setException(e);
            requestEfficiencyBean.setMsgSize(size);
            EfficiencyManager.getInstance().writeToFile(requestEfficiencyBean);
            HSTrafficManager.getInstance().trafficMonitor(HSApplication.mContext, HSApplication.CONNECT_MODE, NetUtils.isWifiNetwork(HSApplication.mContext) ? "wifi" : "mobile", size);
        }
    }

    /**
     * Both check methods return without throwing, so every client and server chain is accepted;
     * getAcceptedIssuers returns an empty array.
     */
    public class TrustAllCerts implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

    }
}
