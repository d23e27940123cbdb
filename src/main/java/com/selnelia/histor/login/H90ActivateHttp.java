/*
 * Drives a device's setup over HTTP against the gateway address kept in shared preferences.
 * getStatus, deploySystem and recoverySystem each fire one asynchronous GET and report on EventBus
 * with the server's code, with -500 when the request fails or -1 when the reply is not JSON with
 * an integer code. getDeployStatus keeps a streaming request open, resets a 15 second watchdog on
 * every chunk, and splits each chunk on the boundary marker so each JSON part becomes its own
 * H90DeployStatusMessage. diskDiagnose instead hands the raw reply to a SimpleCallback. The three
 * Call fields remember the latest request of each kind for the cancel methods.
 */
package com.selnelia.histor.login;

import android.os.Handler;

import com.socks.library.KLog;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.body.ProgressResponseBody;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.UpdateUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class H90ActivateHttp {

    private static final String TAG = "H90ActivateHttp";

    /**
     * Shared by all requests; getDeployStatus derives its own client from it with newBuilder, so
     * the buffering interceptor and the read timeout carry over to the stream as well.
     */
    private OkHttpClient client;

    /**
     * Held only so cancelStatusCall can reach the latest status request; each getStatus call
     * overwrites it.
     */
    private Call statusCall;
    /**
     * Both deploySystem and recoverySystem store into this field, so cancelDeployCall stops
     * whichever of the two was started last.
     */
    private Call deployCall;
    private Call deployStatusCall;

    /**
     * Marker that separates JSON parts in the deploy status stream; splitToJson counts it,
     * searches for it and cuts the chunk at it.
     */
    private String boundary = "--myboundary";

    /**
     * Compared against single characters with startsWith and equals, so only the first and last
     * character of a piece decide whether it is parsed.
     */
    private String STR_BRACKETL = "{";
    private String STR_BRACKETR = "}";



    /**
     * time is in milliseconds and bounds both connecting and each read; EmptyInterceptor is an
     * application interceptor, so every response body is fully read into memory before any
     * callback sees it.
     */
    public H90ActivateHttp(int time) {
        client = new OkHttpClient.Builder()
                .addInterceptor(new EmptyInterceptor())
                .connectTimeout(time, TimeUnit.MILLISECONDS)
               .readTimeout(time, TimeUnit.MILLISECONDS)
                .build();
    }

    public void getStatus() {
        // An unset gateway yields the empty string and a relative URL, which Request.Builder
        // rejects by throwing here rather than through a -500 message.
        String gateway = SharedPreferencesUtil.getH100Param(
                HSApplication.getInstance(), "saveGateway", "");
        String url = gateway + "/rest/1.1/login?action=get_device_status&mode=1";

        Request request = new Request.Builder().url(url).build();

        statusCall = client.newCall(request);
        statusCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -500 marks a transport failure, including a timeout or a cancelled call, as
                // opposed to a code sent by the server.
                EventBus.getDefault().post(new H90StatusMessage(-500));
                KLog.e(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body once; the same text is reused both for parsing and
                // for the log line below.
                String json = response.body().string();
                try {
                    JSONObject jObj = new JSONObject(json);
                    int status = jObj.getInt("code");
                    // Only a zero code carries the detail fields; any other code is passed on with
                    // them left at 0 and null.
                    if (status == 0) {
                        H90StatusMessage msg = new H90StatusMessage(0);
                        msg.system_status = jObj.getInt("system_status");
                        msg.network_status = jObj.getInt("network_status");
                        // The reply key read is disk_from, and optString gives an empty string
                        // when it is missing, whereas the two getInt calls above throw and turn
                        // the whole reply into code -1.
                        msg.disk_form = jObj.optString("disk_from");
                        EventBus.getDefault().post(msg);
                    } else {
                        EventBus.getDefault().post(new H90StatusMessage(status));
                    }
                } catch (JSONException e) {
                    // -1 means the body was not JSON or lacked an integer code or status field.
                    EventBus.getDefault().post(new H90StatusMessage(-1));
                }
                KLog.e(TAG, json);
            }
        });
    }

    public void deploySystem() {
        String gateway = SharedPreferencesUtil.getH100Param(
                HSApplication.getInstance(), "saveGateway", "");
        String url = gateway + "/rest/1.1/login?action=deploy_system";

        Request request = new Request.Builder().url(url).build();
        deployCall = client.newCall(request);
        deployCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new H90DeployMessage(-500));
                KLog.e(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    JSONObject jObj = new JSONObject(json);
                    int status = jObj.getInt("code");
                    EventBus.getDefault().post(new H90DeployMessage(status));
                } catch (JSONException e) {
                    EventBus.getDefault().post(new H90DeployMessage(-1));
                }

                KLog.e(TAG, json);
            }
        });
    }

    /**
     * Differs from deploySystem only by mode=1 in the query; it posts the same H90DeployMessage
     * type, so subscribers cannot tell the two replies apart.
     */
    public void recoverySystem(){
        String gateway = SharedPreferencesUtil.getH100Param(
                HSApplication.getInstance(), "saveGateway", "");
        String url = gateway + "/rest/1.1/login?action=deploy_system&mode=1";

        Request request = new Request.Builder().url(url).build();
        deployCall = client.newCall(request);
        deployCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new H90DeployMessage(-500));
                KLog.e(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    JSONObject jObj = new JSONObject(json);
                    int status = jObj.getInt("code");
                    EventBus.getDefault().post(new H90DeployMessage(status));
                } catch (JSONException e) {
                    EventBus.getDefault().post(new H90DeployMessage(-1));
                }

                KLog.e(TAG, json);
            }
        });
    }

    private Handler timeOutHandler;

    /*
    Long connection: each received chunk resets a 15 s timeout, and the
    boundary-separated JSON parts are posted as H90DeployStatusMessage.
     */
    public void getDeployStatus() {
        // new Handler() binds to the calling thread's Looper, so the first call must come from a
        // thread that has one; later calls reuse that handler.
        if (timeOutHandler == null) {
            timeOutHandler = new Handler();
        }
        String gateway = SharedPreferencesUtil.getH100Param(
                HSApplication.getInstance(), "saveGateway", "");
        String url = gateway + "/rest/1.1/login?action=get_deploy_status";

        Request request = new Request.Builder().url(url).build();

        final ResponseHandler responseHandler = new ResponseHandler() {
            @Override
            public void onFinish() {
                // Clearing the watchdog first keeps a second -503 from being posted after the
                // stream has already ended.
                timeOutHandler.removeCallbacksAndMessages(null);

                EventBus.getDefault().post(new H90DeployStatusMessage(-503));

                KLog.e(TAG, "onFinish()");
            }

            @Override
            public void onProgress(Buffer buffer) {
                // Removing and then reposting makes the 15 second limit measure silence between
                // chunks rather than total stream time; after 15000 ms without a chunk, -503 is
                // posted even though the connection may still be open.
                timeOutHandler.removeCallbacksAndMessages(null);

                timeOutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new H90DeployStatusMessage(-503));
                        KLog.e(TAG, "计时长连接超时");
                    }
                }, 15 * 1000);

                if (buffer != null && buffer.size() > 0) {
                    // ISO-8859-1 maps every byte to one char, so decoding cannot fail; multi-byte
                    // UTF-8 text inside the JSON comes out as several separate chars.
                    String str = buffer.readString(Charset.forName("iso-8859-1"));

                    KLog.e(TAG, str);

                    // Each chunk is split on its own: a JSON object cut across two reads is not
                    // joined back together, and the pieces that fail the brace checks are dropped.
                    splitToJson(str);
                }
            }

            @Override
            public void onFailure(String msg) {
                timeOutHandler.removeCallbacksAndMessages(null);

                EventBus.getDefault().post(new H90DeployStatusMessage(-500));

                KLog.e(TAG, msg);
            }
        };

        // The network interceptor wraps the body so that reading it reports chunks to
        // responseHandler, and a connectTimeout of 0 removes the connect limit for this stream
        // only.
        deployStatusCall = client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                        .build();
            }
        }).connectTimeout(0, TimeUnit.MILLISECONDS).build().newCall(request);

        deployStatusCall.enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(), responseHandler));
    }

    /**
     * Unlike the other requests, this call is not stored for cancellation and bypasses EventBus,
     * handing the raw body or the exception text to callback on OkHttp's background callback
     * thread.
     */
    public void diskDiagnose(final SimpleCallback callback) {

        String gateway = SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "saveGateway", "");

        String url = gateway + "/rest/1.1/login?action=format_detection";

        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e.toString());

                KLog.e(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();

                callback.onSuc(json);

                KLog.e(TAG, json);
            }
        });
    }

    /**
     * Package-private, so only classes in this package can supply a diskDiagnose callback.
     */
    interface SimpleCallback {
        void onSuc(String json);

        void onFail(String msg);
    }


    /**
     * Parses every complete JSON part in one chunk and recurses on the remainder, each recursion
     * starting at a marker or an opening brace. Trace for
     * --myboundary{"code":0}--myboundary{"code":1}: there are two markers and the chunk starts
     * with one, so with findIndex locating the second marker at 22 the part runs from the brace at
     * 12 to 22, {"code":0} ends in a brace and posts 0; the tail then holds one marker and ends in
     * a brace, so {"code":1} posts 1.
     */
    private void splitToJson(String json) {
        int count = UpdateUtil.stringNumbers(json, boundary);
        // Without a marker, the chunk counts only when it is one whole object from its first to
        // its last character; an empty string never reaches here because onProgress skips empty
        // buffers.
        if (count == 0) {
            String end = String.valueOf(json.charAt(json.length() - 1));
            if (json.startsWith(STR_BRACKETL) && end.equals(STR_BRACKETR)) {
                parseJsonToBean(json);
            }
        } else {
            // A chunk that holds a marker but lacks either brace is ignored entirely.
            if (json.contains(STR_BRACKETL) && json.contains(STR_BRACKETR)) {
                if (json.startsWith(boundary)) {
                    if (count == 1) {
                        String end = String.valueOf(json.charAt(json.length() - 1));
                        if (end.equals(STR_BRACKETR)) {
                            // The marker before the first brace is cut away; a part followed by a
                            // line break ends in that character and is skipped.
                            parseJsonToBean(json.substring(json.indexOf(STR_BRACKETL)));
                        }
                    } else {
                        int s2Index = UpdateUtil.findIndex(json, boundary, 2);
                        int s1Index = json.indexOf(STR_BRACKETL);
                        String part = json.substring(s1Index, s2Index);
                        String end = String.valueOf(part.charAt(part.length() - 1));
                        if (end.equals(STR_BRACKETR)) {
                            parseJsonToBean(part);
                        }
                        // The recursion starts at the second marker, so the next call takes the
                        // startsWith(boundary) branch again with one marker fewer.
                        splitToJson(json.substring(s2Index));
                    }
                } else if (json.startsWith(STR_BRACKETL)) {
                    int boundaryIndex = json.indexOf(boundary);
                    // A leading object runs up to the first marker, and that text is the candidate
                    // part.
                    String head = json.substring(0, boundaryIndex);
                    String end = String.valueOf(head.charAt(head.length() - 1));
                    if (end.equals(STR_BRACKETR)) {
                        parseJsonToBean(head);
                    }

                    String rest = json.substring(json.indexOf(boundary));
                    if (rest.contains(STR_BRACKETL)) {
                        // Resuming at the next brace skips the marker, so the recursive call sees
                        // text that starts with a brace.
                        splitToJson(rest.substring(rest.indexOf(STR_BRACKETL)));
                    }
                } else {
                    // Leading text that is neither a marker nor a brace, such as the tail of an
                    // object cut off by the previous read, is discarded up to the first marker.
                    splitToJson(json.substring(json.indexOf(boundary)));
                }
            }
        }
    }

    /**
     * Each part becomes exactly one message; as in the other parsers, -1 stands for a part that is
     * not valid JSON with an integer code.
     */
    private void parseJsonToBean(String json) {
        try {
            JSONObject jObj = new JSONObject(json);
            int status = jObj.getInt("code");
            EventBus.getDefault().post(new H90DeployStatusMessage(status));
        } catch (JSONException e) {
            EventBus.getDefault().post(new H90DeployStatusMessage(-1));
        }
    }

    /**
     * Base of the EventBus payloads; code holds either the server's code or one of the local
     * values -1, -500 and -503 set in this class.
     */
    public static class Message {
        public int code;

        public Message(int code) {
            this.code = code;
        }
    }

    public static class H90StatusMessage extends Message {
        public int system_status;
        public int network_status;
        public String disk_form;

        public H90StatusMessage(int code) {
            super(code);
        }
    }

    public static class H90DeployMessage extends Message {

        public H90DeployMessage(int code) {
            super(code);
        }
    }

    public static class H90DeployStatusMessage extends Message {
        public int percent;

        public H90DeployStatusMessage(int code) {
            super(code);
        }
    }

    /**
     * The field is nulled only when this cancels; a cancelled request that is still running ends
     * in onFailure, so subscribers still receive a -500 message.
     */
    public void cancelStatusCall() {
        if (statusCall != null && !statusCall.isCanceled()) {
            statusCall.cancel();
            statusCall = null;
        }
    }

    public void cancelDeployCall() {
        if (deployCall != null && !deployCall.isCanceled()) {
            deployCall.cancel();
            deployCall = null;
        }
    }

    public void cancelDeployStatusCall() {
        if (deployStatusCall != null && !deployStatusCall.isCanceled()) {
            deployStatusCall.cancel();
            deployStatusCall = null;
        }
    }

    /**
     * Reads the whole body into a string and rebuilds the response around a new body of the same
     * media type, so callers get an in-memory copy and the network body is already closed. When
     * the media type names no charset, both the decoding and the re-encoding use UTF-8.
     */
    static class EmptyInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            ResponseBody body = response.body();
            MediaType mediaType = body.contentType();
            String str = body.string();
            ResponseBody newBody = ResponseBody.create(mediaType, str);
            return response.newBuilder().body(newBody).build();
        }

    }

}
