/*
 * Sends firmware and power requests to two kinds of device gateways, one called W100 and one
 * called H100, through their REST paths "/rest/1.1/config" and "/rest/1.1/update". Most results
 * reach the caller as a Message on its Handler, with what set to one of the codes below and with
 * arg1 and obj carrying the result. W100 calls read the gateway and token from SharedPreferences,
 * while H100 calls get them from HSDeviceManager and ToolUtils. A firmware download streams one
 * long response; the read loop passes each chunk to spliteToJson, which cuts it on the boundary
 * marker, and parseJsonToBean turns each JSON object into a progress message or a final one.
 * Static state ties these steps together: isEnd stops the read loop, okHttpClient lets
 * stopLongConnect cancel the download, and flags on HSApplication are raised before a request and
 * lowered when it ends.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.socks.library.KLog;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.HttpPool;
import com.selnelia.histor.network.response.JsonResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so okHttpClient, isEnd and showTip are shared across the whole process,
 * and an H100 download and a W100 download running at the same time share one isEnd flag.
 */
public class UpdateUtil {
    /**
     * These are the Message.what codes. CHECKVERSION is used by every version query,
     * UPDATE_PROGRESS by download progress and the final download result, DEVICERESTART by the
     * restart calls and setUpdate, and SETAUTOUPDATE and GETAUTOUPDATE by the auto-update option
     * calls.
     */
    public static final int CHECKVERSION = 0x0b;
    public static final int UPDATE_PROGRESS = 0x0c;
    public static final int DEVICERESTART = 0x0d;
    public static final int SETAUTOUPDATE = 0x0e;
    public static final int GETAUTOUPDATE = 0x0f;

    /**
     * Holds the client of the most recent firmware download. Each startH100Update or
     * startW100Update call replaces it, and stopLongConnect cancels through it. It stays null
     * until the first download starts.
     */
    static OkHttpClient okHttpClient;
    public static final String TAG = "update_info";
    /**
     * The gateway writes this marker between JSON objects in the streamed download body.
     * spliteToJson counts it and cuts on it, and findIndex compiles it as a regex, which matches
     * it literally because it has no regex metacharacters.
     */
    private static String boundary = "--myboundary";//消息内容开始
    private static String STR_BRACKETL = "{";//消息内容开头
    private static String STR_BRACKETR = "}";//消息内容结尾
    /**
     * parseJsonToBean reads this only when an H100 download ends with code 0; callers change it
     * through setShowTip.
     */
    private static boolean showTip = true;

    /**
     * The read loop sets this false before it reads and keeps going until parseJsonToBean sets it
     * true on an object that has a code field.
     */
    private static boolean isEnd = false;

    public static boolean isShowTip() {
        return showTip;
    }

    public static void setShowTip(boolean show) {
        showTip = show;
    }

    //检查W100是否要更新
    public static void checkW100NeedUpdate(final Context context, final Handler handler){
        // If the stored gateway is empty, no request is sent and the handler gets no message at
        // all.
        String saveGateway = SharedPreferencesUtil.getParam(context, "saveGateway","");
        String w100AccessToken = SharedPreferencesUtil.getParam(context, "w100AccessToken","");
        Map<String, String> params = new HashMap<String, String>();
        if (saveGateway != null && saveGateway.length() > 0) {
            params.put("access_token", w100AccessToken);
            params.put("action", "check_new_firmver");
            // Sends action check_new_firmver to the config endpoint. Both outcomes post
            // CHECKVERSION: obj holds the JSONObject on success and the error string on failure,
            // so the receiver must check the type of obj.
            HSOkHttp.getInstance().get(context, saveGateway + "/rest/1.1/config", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, final JSONObject response) {
                    //从网络获取数据
                    KLog.e("onSuccess: ", statusCode + " " + response.toString());
                    Message msg = Message.obtain();
                    msg.what = CHECKVERSION;
                    msg.obj = response;
                    msg.arg1 = statusCode;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    Message msg = Message.obtain();
                    msg.what = CHECKVERSION;
                    msg.obj = error_msg;
                    msg.arg1 = statusCode;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    //检查W100是否要更新
    public static void checkNewW100NeedUpdate(final Context context, final Handler handler){
        // Follows the same flow as checkW100NeedUpdate, but asks the update endpoint for
        // get_update_version_desc. Both methods post CHECKVERSION, so a receiver can't tell from
        // what alone which query answered.
        String saveGateway = SharedPreferencesUtil.getParam(context, "saveGateway","");
        String w100AccessToken = SharedPreferencesUtil.getParam(context, "w100AccessToken","");
        Map<String, String> params = new HashMap<String, String>();
        if (saveGateway != null && saveGateway.length() > 0) {
            params.put("access_token", w100AccessToken);
            params.put("action", "get_update_version_desc");
            HSOkHttp.getInstance().get(context, saveGateway + "/rest/1.1/update", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, final JSONObject response) {
                    //从网络获取数据
                    KLog.e("onSuccess: ", statusCode + " " + response.toString());
                    Message msg = Message.obtain();
                    msg.what = CHECKVERSION;
                    msg.obj = response;
                    msg.arg1 = statusCode;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    Message msg = Message.obtain();
                    msg.what = CHECKVERSION;
                    msg.obj = error_msg;
                    msg.arg1 = statusCode;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    //检查H100是否要更新
    public static void checkH100NeedUpdate(final Context context, final String sn, final Handler handler){
        // H100 calls take the HTTP gateway from HSDeviceManager and the token from ToolUtils; they
        // don't use the SharedPreferences keys that the W100 calls read.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String H100AccessToken = ToolUtils.getH100Token();
        Map<String, String> params = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0){
            params.put("access_token", H100AccessToken);
            params.put("action", "get_update_version_desc");
            HSDeviceBean hsDeviceBean = HSDeviceInfo.getDevice(sn);
            if (hsDeviceBean != null) {
                String version = hsDeviceBean.getFirmwareVersion();
            }
            // This request goes through HttpPool instead of HSOkHttp; the caller gets the same
            // CHECKVERSION message shape either way.
            HttpPool.getInstance(30,30,30).get(context, gateway + "/rest/1.1/update", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, final JSONObject response) {
                    //从网络获取数据
                    try {
                        // Tags the reply with the serial number it was asked for, so a receiver
                        // that checks several devices can match each CHECKVERSION result to its
                        // device. If put fails, the exception is only printed and the message is
                        // still sent.
                        response.put("deviceSn",sn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    KLog.e("onSuccess: ", statusCode + " " + response.toString());
                    Message msg = Message.obtain();
                    msg.what = CHECKVERSION;
                    msg.obj = response;
                    msg.arg1 = statusCode;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    Message msg = Message.obtain();
                    msg.what = CHECKVERSION;
                    msg.obj = error_msg;
                    msg.arg1 = statusCode;
                    handler.sendMessage(msg);
                    // The failure message is posted first, and then the status code goes to
                    // HSH100Util.responseFailureProc. The W100 checks above don't make this extra
                    // call.
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        }
    }

    //获取H100新版本信息
    public static void getH100NewVersion(final Context context, final Handler handler){
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String H100AccessToken = ToolUtils.getH100Token();
        Map<String, String> params = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0){
            params.put("access_token", H100AccessToken);
            params.put("action", "get_update_version_desc");
            // Works on the current device from HSDeviceInfo.CURRENT_SN. Unlike
            // checkH100NeedUpdate, the reply is not tagged with deviceSn.
            String deviceSn = HSDeviceInfo.CURRENT_SN;
            HSDeviceBean hsDeviceBean = HSDeviceInfo.getDevice(deviceSn);
            if (hsDeviceBean != null) {
                String version = hsDeviceBean.getFirmwareVersion();
            }
            HttpPool.getInstance(30,30,30).get(context, gateway + "/rest/1.1/update", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, final JSONObject response) {
                    //从网络获取数据
                    KLog.e("onSuccess: ", statusCode + " " + response.toString());
                    Message msg = Message.obtain();
                    msg.what = CHECKVERSION;
                    msg.obj = response;
                    msg.arg1 = statusCode;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    Message msg = Message.obtain();
                    msg.what = CHECKVERSION;
                    msg.obj = error_msg;
                    msg.arg1 = statusCode;
                    handler.sendMessage(msg);
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        }
    }

    //重启H100
    public static void restartH100(final Context context, final Handler handler){
        // The flag is raised before the gateway check and lowered only on a code 0 reply, so a
        // request failure or an empty gateway leaves it raised.
        HSApplication.isH100Restart = true;
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String H100AccessToken = ToolUtils.getH100Token();
        Map<String, String> params = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0){
            params.put("access_token", H100AccessToken);
            params.put("action", "set_power");
            params.put("power_mode","1");
            // Sends set_power with power_mode "1", the value that setW100Power also treats as
            // restart.
            HSH100OKHttp.getInstance().get(context, gateway + "/rest/1.1/config", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    //从网络获取数据
                    KLog.e("onSuccess: ", statusCode + " " + response.toString());
                    // If the reply has no code field, no message is posted.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            String msg = (String) response.get("msg");
                            if (code == 0){
                                KLog.e("setH100Power success: ", code + " " + msg);
                                HSApplication.isH100Restart = false;
                            }else{
                                KLog.e("setH100Power: ", code + " " + msg);
                            }
                            Message message = Message.obtain();
                            message.what = DEVICERESTART;
                            // On a reply, arg1 holds the device code (0 means success) and obj
                            // holds its msg. A request failure below posts arg1 -1 and obj "-1"
                            // instead.
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null)
                                handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    Message message = Message.obtain();
                    message.what = DEVICERESTART;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if(handler != null) {
                        handler.sendMessage(message);
                    }
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        }
    }

    //重启W100
    public static void restartW100(final Context context, final Handler handler){
        // Follows the same flow as restartH100, but for W100 it reads the gateway and token from
        // SharedPreferences. Here handler must be non-null, because it is used without a null
        // check.
        HSApplication.isW100Restart = true;
        String saveGateway = SharedPreferencesUtil.getParam(context, "saveGateway","");
        String w100AccessToken = SharedPreferencesUtil.getParam(context, "w100AccessToken","");
        Map<String, String> params = new HashMap<String, String>();
        if (saveGateway != null && saveGateway.length() > 0){
            params.put("access_token", w100AccessToken);
            params.put("action", "set_power");
            params.put("power_mode","1");
            HSOkHttp.getInstance().get(context, saveGateway + "/rest/1.1/config", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, final JSONObject response) {
                    //从网络获取数据
                    KLog.e("onSuccess: ", statusCode + " " + response.toString());
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            String msg = (String) response.get("msg");
                            if (code == 0){
                                KLog.e("setW100Power success: ", code + " " + msg);
                                HSApplication.isW100Restart = false;
                            }else{
                                KLog.e("setW100Power: ", code + " " + msg);
                            }
                            Message message = Message.obtain();
                            message.what = DEVICERESTART;
                            message.arg1 = code;
                            message.obj = msg;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    Message message = Message.obtain();
                    message.what = DEVICERESTART;
                    message.arg1 = -1;
                    message.obj = "-1";
                    handler.sendMessage(message);
                }
            });
        }
    }

    //开始H100更新
    public static void startH100Update(final Context context, final Handler handler){
        // isH100Update is raised here and lowered by a network failure or by parseJsonToBean when
        // the final object arrives.
        HSApplication.isH100Update = true;
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String H100AccessToken = ToolUtils.getH100Token();
        if (gateway != null && gateway.length() > 0){
            // Builds a new client for each download and keeps it in the static field so
            // stopLongConnect can cancel it. Connect timeout 0 means no connect timeout in OkHttp.
            // The 15 s read timeout limits each wait for more streamed bytes, not the whole
            // download. The TLS settings come from HSOkHttp.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(0, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                    .build()
            ;
            // The token and action are written straight into the query string instead of going
            // through a params map like the other calls.
            Request request = new Request.Builder()
                    .url(gateway + "/rest/1.1/config?access_token=" + H100AccessToken+"&action=dl_new_firmver")
                    .build()
            ;
            String deviceSn = HSDeviceInfo.CURRENT_SN;
            HSDeviceBean hsDeviceBean = HSDeviceInfo.getDevice(deviceSn);
            if (hsDeviceBean != null) {
                String version = hsDeviceBean.getFirmwareVersion();
            }
            // OkHttp runs enqueue callbacks on its own worker thread; handler.sendMessage is how
            // results get back to the handler's looper.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    KLog.e("H100Update onFailure", e.toString());
                    // Reports the failed dl_new_firmver action to UmAppUtil with code -1 before
                    // the flag is lowered.
                    UmAppUtil.onEventH100Api("dl_new_firmver", -1, "");
                    HSApplication.isH100Update = false;
                    Message message = Message.obtain();
                    message.what = UPDATE_PROGRESS;
                    // arg1 -1 and arg2 -1 together mark a transport failure. parseJsonToBean also
                    // uses arg2 -1, but only for a device-reported failure, where arg1 holds the
                    // device's own code.
                    message.arg1 = -1;
                    message.arg2 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    KLog.e("cym onResponse", response.code() + " " + response.message());
                    try {
                        BufferedSource source = response.body().source();
                        // Reset before reading, so a final object from an earlier download doesn't
                        // stop this loop at once.
                        isEnd = false;
                        while (!isEnd) {
                            if (source != null) {
                                // exhausted() blocks until more bytes arrive or the stream ends,
                                // so the loop waits on the gateway and doesn't spin. If a wait
                                // runs past the read timeout, the IOException leaves onResponse,
                                // and finally still closes the response.
                                if (source.exhausted()) {
                                    break;
                                }
                                // buffer() exposes the bytes exhausted() has already pulled in,
                                // and readUtf8 drains all of them. A chunk can therefore end part
                                // way through an object or a marker, and nothing is carried over
                                // to the next chunk.
                                Buffer buffer = source.buffer();
                                if (buffer != null) {
                                    long numbs = buffer.size();
                                    if (numbs > 0L) {
                                        String str = buffer.readUtf8();
                                        KLog.e("cym onResponse: ", str);
                                        spliteToJson(str, context, handler,"H100");
                                    }
                                }
                            }
                        }
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    //字符串分割
    private static void spliteToJson(String str, final Context context, Handler uiHandler,String deviceType){
        // Counts the markers in the chunk, without overlap. For example,
        // "--myboundary{...}--myboundary{...}" gives 2.
        int numbers = stringNumbers(str, boundary);
        // With no marker, the chunk is parsed only if it is one whole object that starts with {
        // and ends with }; anything else is logged and dropped. Each caller passes a non-empty
        // string: the read loop checks size, and every recursive call starts at a marker or a
        // brace. So charAt(length-1) is always in range.
        if (numbers == 0){//只有一段消息
            String last = String.valueOf(str.charAt(str.length()-1));//消息结尾
            if (str.startsWith(STR_BRACKETL) && last.equals(STR_BRACKETR)) {//结尾有一个}
                parseJsonToBean(str, context, uiHandler,deviceType);
            } else {
                KLog.e("jwfspliteToJson", "numbers: " + numbers + " result: " + str);
            }
        }else {//多段消息
            // A chunk that has markers but lacks either brace is dropped without a log.
            if (str.contains(STR_BRACKETL) && str.contains(STR_BRACKETR)) {//含有{}
                // For a chunk that starts at a marker with exactly one marker, the text from the
                // first { to the end is parsed if it ends with }.
                if (str.startsWith(boundary)) {//完整的消息，但是可能不全
                    if (numbers == 1){//只有一段消息
                        String last = String.valueOf(str.charAt(str.length()-1));
                        if (last.equals(STR_BRACKETR)){//尾部是}
                            str = str.substring(str.indexOf(STR_BRACKETL));
                            parseJsonToBean(str, context, uiHandler,deviceType);
                        }
                    }else {//多段消息
                        // With two or more markers, findIndex returns the start of the second one.
                        // The first object runs from the first { up to that index, and the rest of
                        // the chunk, starting at the second marker, is handled by recursion. For
                        // example, with '--myboundary{"a":1}--myboundary{"b":2}', currentIndex is
                        // 19 and tempResult is '{"a":1}'. The recursive call then takes the
                        // one-marker branch for '{"b":2}'.
                        int currentIndex = findIndex(str, boundary, 2);
                        // If the first { comes after the second marker, the first section holds no
                        // object and is skipped.
                        if (str.indexOf(STR_BRACKETL) < currentIndex) {
                            String tempResult = str.substring(str.indexOf(STR_BRACKETL),currentIndex);//拿前两个分隔符之间的值
                            String last = String.valueOf(tempResult.charAt(tempResult.length()-1));
                            if (last.equals(STR_BRACKETR)){//尾部是}
                                parseJsonToBean(tempResult, context, uiHandler,deviceType);
                            }
                        }
                        spliteToJson(str.substring(currentIndex), context, uiHandler,deviceType);
                    }
                }else if (str.startsWith(STR_BRACKETL)){
                    String tempResult = str.substring(0, str.indexOf(boundary));
                    String last = String.valueOf(tempResult.charAt(tempResult.length()-1));
                    if (last.equals(STR_BRACKETR)){//尾部是}
                        parseJsonToBean(tempResult, context, uiHandler,deviceType);
                    }
                    // The rest of the chunk is resumed from its next {, not from the marker. The
                    // recursive call then takes the no-marker branch or this same branch again.
                    String tempStr = str.substring(str.indexOf(boundary));
                    if (tempStr.contains(STR_BRACKETL)){
                        spliteToJson(tempStr.substring(tempStr.indexOf(STR_BRACKETL)), context, uiHandler,deviceType);
                    }
                }else {
                    // Any other leading text, such as the cut-off tail of an object from the
                    // previous chunk, is dropped up to the first marker.
                    spliteToJson(str.substring(str.indexOf(boundary)), context, uiHandler,deviceType);
                }
            }
        }
    }

    /**
     * Counts the non-overlapping occurrences of key by cutting content just past each match until
     * none remain. For example, ("a--myboundaryb--myboundary", "--myboundary") returns 2. key must
     * be non-empty: with an empty key, indexOf always returns 0, the cut never shortens content,
     * and the loop never ends.
     */
    public static int stringNumbers(String content, String key) {
        int number = 0;
        int nextIndex = 0;
        int length = content.length();
        // nextIndex can never exceed the original length, so this test never stops the loop; only
        // the break below does.
        while (length >= nextIndex) {
            if (content.indexOf(key) < 0) {
                break;
            }
            number++;
            nextIndex = length - (content.indexOf(key) + key.length());
            content = content.substring(content.indexOf(key) + key.length());
        }
        return number;
    }

    /**
     * Returns the start index of the count-th match of find in str, or 0 when there are fewer
     * matches. spliteToJson calls it with count 2 only after stringNumbers has counted at least
     * two markers, so in that use it never falls back to 0.
     */
    public static int findIndex(String str, String find, int count) {
        // find is compiled as a regex, so a pattern with metacharacters would match differently
        // from the literal count that stringNumbers makes.
        Pattern p = Pattern.compile( find ) ;
        Matcher m =  p.matcher(str) ;
        boolean rs = m.find();
        int currentIndex = 0;
        int findCount = 0;
        while (rs) {
            findCount ++ ;
            if (count == findCount){
                currentIndex = m.start();
                break;
            }
            rs = m.find();
        }
        return currentIndex;
    }

    /**
     * Handles one streamed object. If the object has code, it is the final result: the device's
     * update flag is lowered, isEnd is set and UPDATE_PROGRESS is posted with code and msg. After
     * that, every object is also read for nowdl and totaldl progress.
     */
    private static void parseJsonToBean(String tempResult,final Context context, Handler uiHandler,String deviceType){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(tempResult);
            // Stays -1 for objects that only report progress, so progress messages carry arg1 -1.
            // A receiver tells them apart from a transport failure by arg2, which holds 0 to 100
            // for progress and -1 for a failure.
            int code = -1;
            if (jsonObject.has("code")) {
                code = (int) jsonObject.get("code");
                String msg = (String) jsonObject.get("msg");
                Message message = Message.obtain();
                message.what = UPDATE_PROGRESS;
                message.arg1 = code;
                message.obj = msg;
                // Code 0 means the download finished. The string switch lowers the flags that
                // belong to deviceType, and any other deviceType changes no flag.
                if (code == 0){//更新成功
                    switch (deviceType){
                        case "H100":
                            HSApplication.isH100Update = false;
                            KLog.i("jwzUpdate","dl_success");
                            HSApplication.isH100DoingUpdate = false;
                            HSApplication.DeviceDoingUpdate = "";
                            if (isShowTip()) {
                                ToolUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                            break;
                        case "W100":
                            HSApplication.isW100Update = false;
                            break;
                    }
                }else{//更新失败
                    KLog.e("startH100Update error: ", code + " " + msg);
                    switch (deviceType){
                        case "H100":
                            HSApplication.isH100Update = false;
                            break;
                        case "W100":
                            HSApplication.isW100Update = false;
                            break;
                    }
                    // arg2 -1 marks a failure reported by the device. On success arg2 stays 0,
                    // because Message.obtain hands out a cleared message.
                    message.arg2 = -1;
                }
                // The read loop checks isEnd only between chunks, so the rest of the current chunk
                // is still split and parsed, but no later chunk is read.
                isEnd = true;
                if (uiHandler != null) {
                    uiHandler.sendMessage(message);
                }
            }
            // get throws JSONException when nowdl or totaldl is missing. For a final object
            // without them, the exception comes after its message has been posted and is only
            // printed.
            int nowdl = (int) jsonObject.get("nowdl");
            int totaldl = (int) jsonObject.get("totaldl");
            // When totaldl is 0, no progress message is sent, which also avoids dividing by zero.
            if (totaldl != 0){
                // This is long integer division, so the fraction is cut off before Math.round sees
                // it. For example, nowdl 1500000 of totaldl 4000000 gives 37, not 38. Making 100 a
                // long keeps 100*nowdl from overflowing an int.
                float f = (100L * nowdl / totaldl);
                int percent = Math.round(f);
                // Clamps counts that fall outside the range, such as nowdl above totaldl or
                // negative values, to 0..100.
                if (percent < 0){
                    percent = 0;
                }else if (percent > 100){
                    percent = 100;
                }

                Message message = Message.obtain();
                message.what = UPDATE_PROGRESS;
                message.arg1 = code;
                message.arg2 = percent;
                KLog.i("jwzUpdate","f:"+f+"   code :"+code+"  percent:"+percent);
                String nowdlStr = ToolUtils.formatSize(context, nowdl);
                String totaldlStr = ToolUtils.formatSize(context, totaldl);
                // obj carries a readable "done / total" size text built by ToolUtils.formatSize;
                // arg2 carries the percent.
                message.obj = nowdlStr + " / " + totaldlStr;
                if (uiHandler != null) {
                    uiHandler.sendMessage(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //开始W100更新
    public static void startW100Update(final Context context, final Handler handler){
        // Follows the same streaming flow as startH100Update, but for W100 it reads the gateway
        // and token from SharedPreferences, sets no custom TLS settings and sends no UmAppUtil
        // event. Here handler must be non-null.
        HSApplication.isW100Update = true;
        String w100AccessToken = SharedPreferencesUtil.getParam(context, "w100AccessToken","");
        String gateway = SharedPreferencesUtil.getParam(context, "saveGateway","");
        if (gateway != null && gateway.length() > 0){
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(0, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build()
            ;
            Request request = new Request.Builder()
                    .url(gateway + "/rest/1.1/config?access_token=" + w100AccessToken+"&action=dl_new_firmver")
                    .build()
            ;
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    KLog.e("W100Update onFailure", e.toString());
                    Message message = Message.obtain();
                    message.what = UPDATE_PROGRESS;
                    message.arg1 = -1;
                    message.arg2 = -1;
                    message.obj = "-1";
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    KLog.e("cym onResponse", response.code() + " " + response.message());
                    try {
                        BufferedSource source = response.body().source();
                        isEnd = false;
                        while (!isEnd) {
                            if (source.exhausted()) {
                                break;
                            }
                            Buffer buffer = source.buffer();
                            if (buffer != null) {
                                long numbs = buffer.size();
                                if (numbs > 0L) {
                                    String str = buffer.readUtf8();
                                    KLog.e("cym onResponse: ", str);
                                    // Passing "W100" makes parseJsonToBean lower isW100Update
                                    // instead of the H100 flags.
                                    spliteToJson(str, context, handler, "W100");
                                }
                            }
                        }
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    //停止长连接
    public static void stopLongConnect(){
        // Cancels every queued and running call on the last download client, which makes a blocked
        // read in the loop throw and the response close. It doesn't lower any HSApplication update
        // flag.
        if (okHttpClient != null){
            okHttpClient.dispatcher().cancelAll();
        }
    }

    //设置W100状态
    public static void setW100Power(final Context context, final String powerMode){
        // Only power_mode "1" raises isW100Restart. A nonzero reply code or a request failure
        // lowers it, and code 0 leaves it raised. powerMode must be non-null, and since no Handler
        // is involved, results are only logged.
        if (powerMode.equals("1")){//重启
            HSApplication.isW100Restart = true;
        }
        String gateway = SharedPreferencesUtil.getParam(context, "saveGateway","");
        String w100AccessToken = SharedPreferencesUtil.getParam(context, "w100AccessToken","");
        Map<String, String> params = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0){
            params.put("access_token", w100AccessToken);
            params.put("action", "set_power");
            params.put("power_mode",powerMode);
            HSOkHttp.getInstance().get(context, gateway + "/rest/1.1/config", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, final JSONObject response) {
                    //从网络获取数据
                    KLog.e("onSuccess: ", statusCode + " " + response.toString());
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            String msg = (String) response.get("msg");
                            if (code == 0){
                                KLog.e("setW100Power success: ", code + " " + msg);
                            }else{
                                KLog.e("setW100Power: ", code + " " + msg);
                                HSApplication.isW100Restart = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    HSApplication.isW100Restart = false;
                }
            });
        }
    }

    //W100是否同一路由器下
    public static boolean isW100Router(){
        // Returns true when the phone's current Wi-Fi SSID is "ROUTER-" followed by the saved
        // serial number.
        boolean result = false;
        String serialNum = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
        WifiManager wifiManager = (WifiManager) HSApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiName = wifiInfo.getSSID();
        String ssid = "ROUTER-"+serialNum;
        // WifiInfo.getSSID returns the name wrapped in double quotes when it decodes as UTF-8, so
        // the bare form and the quoted form are both accepted.
        if (wifiName.equals(ssid) || wifiName.equals("\""+ssid+"\"")){
            result = true;
        }
        return result;
    }

    //是否于W100之间直连
    public static boolean isW100DirectConnect(){
        // Uses the same SSID test as isW100Router, with the prefix "DIRECT-" instead of "ROUTER-".
        boolean result = false;
        String serialNum = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
        WifiManager wifiManager = (WifiManager) HSApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiName = wifiInfo.getSSID();
        String ssid = "DIRECT-"+serialNum;
        if (wifiName.equals(ssid) || wifiName.equals("\""+ssid+"\"")){
            result = true;
        }
        return result;
    }

    //W100是否有新版本
    public static boolean isW100hasNewVersion(Context context, String newDeviceVersion) {
        // Splits the stored firmwareVersion into a version part, before the first _, and a build
        // part, after the last _. For example, "V1.1.0_x_123" gives "V1.1.0" and "123". Without an
        // _, the result is false.
        boolean result = false;
        String firmwareVersion = SharedPreferencesUtil.getParam(context, "firmwareVersion", "");
        if (firmwareVersion != null && firmwareVersion.contains("_")) {
            String deviceVersion = firmwareVersion.substring(0, firmwareVersion.indexOf("_"));
            String deviceBuild = firmwareVersion.substring(firmwareVersion.lastIndexOf("_") + 1);

            String newVersion = null;
            String newBuild = null;
            // The new version may use the same _ form. It may also use a space form such as
            // "V1.2.0 build124", which gives "V1.2.0" and "124". If a string has both, the space
            // form is applied last and wins.
            if (newDeviceVersion != null && newDeviceVersion.contains("_")) {
                newVersion = newDeviceVersion.substring(0, newDeviceVersion.indexOf("_"));
                newBuild = newDeviceVersion.substring(newDeviceVersion.lastIndexOf("_") + 1);
            }
            if (newDeviceVersion != null && newDeviceVersion.contains(" ")) {
                newVersion = newDeviceVersion.substring(0, newDeviceVersion.indexOf(" "));
                newBuild = newDeviceVersion.substring(newDeviceVersion.lastIndexOf("build") + 5);
            }

            KLog.e("hasNewVersion: ", newVersion + " " + newBuild + "\n" + deviceVersion + " " + deviceBuild);
            try {
                int resultVersion = HSW100Util.compareVersion(newVersion, deviceVersion);
                // Builds are compared as strings, so "99" counts as greater than "123"; builds of
                // equal length compare in numeric order.
                int resultBuild = newBuild.compareTo(deviceBuild);
                KLog.e("hasNewVersion: ", resultVersion + " " + resultBuild);
                // A positive compareVersion result is taken to mean a newer version. The update
                // counts as newer when one part is greater and the other is not smaller. For
                // example, V1.2.0 build 120 against V1.1.0 build 123 is not newer, because its
                // build string is smaller.
                if ((resultVersion > 0 && resultBuild >= 0) || (resultBuild > 0 && resultVersion >=0)) {
                    result = true;
                }
            } catch (Exception e) {
                // Any exception leaves result false. That includes the NullPointerException when
                // newDeviceVersion has neither form and newBuild stays null.
                e.printStackTrace();
            }

        }
        return result;
    }

    //H100是否有新版本
    public static boolean isH100hasNewVersion(Context context, String newDeviceVersion) {
        // Versions written in hex with a leading 0x or 0X go to cmpByVersionCode, and every other
        // string goes to cmpByBuild; a null or empty string is never newer.
        if (TextUtils.isEmpty(newDeviceVersion)) {
            return false;
        } else if (newDeviceVersion.startsWith("0x") || newDeviceVersion.startsWith("0X")) {
            return cmpByVersionCode(newDeviceVersion);
        }
        return cmpByBuild(newDeviceVersion);
    }

    /**
     * Parses both codes as hex after dropping their first two characters. For example, "0x1A" is
     * 26 and "0x19" is 25, so the result is true. A current device with no stored code counts as
     * out of date and returns true; no current device, or a NumberFormatException, returns false.
     */
    public static boolean cmpByVersionCode(String newDeviceVersion){
        try {
            HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (null != deviceBean) {
                if (!TextUtils.isEmpty(deviceBean.getVersionCode())) {
                    long newCode = Long.parseLong(newDeviceVersion.substring(2), 16);
                    long versionCode = Long.parseLong(deviceBean.getVersionCode().substring(2), 16);
                    return newCode > versionCode;
                }else {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
        }
        return false;
    }

    /**
     * Applies the same split and newer-than rule as isW100hasNewVersion, but the current version
     * comes from the current H100 device's firmwareVersion, not from the stored W100 one. If there
     * is no current device, it returns false.
     */
    private static boolean cmpByBuild(String newDeviceVersion){
        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (null != deviceBean) {
            String curFirmwareVersion = deviceBean.getFirmwareVersion();
            boolean result = false;
            if (curFirmwareVersion != null && curFirmwareVersion.contains("_")) {
                String deviceVersion = curFirmwareVersion.substring(0, curFirmwareVersion.indexOf("_"));
                String deviceBuild = curFirmwareVersion.substring(curFirmwareVersion.lastIndexOf("_") + 1);

                String newVersion = null;
                String newBuild = null;
                if (newDeviceVersion != null && newDeviceVersion.contains("_")) {
                    newVersion = newDeviceVersion.substring(0, newDeviceVersion.indexOf("_"));
                    newBuild = newDeviceVersion.substring(newDeviceVersion.lastIndexOf("_") + 1);
                }
                if (newDeviceVersion != null && newDeviceVersion.contains(" ")) {
                    newVersion = newDeviceVersion.substring(0, newDeviceVersion.indexOf(" "));
                    newBuild = newDeviceVersion.substring(newDeviceVersion.lastIndexOf("build") + 5);
                }

                KLog.e("hasNewVersion: ", newVersion + " " + newBuild + "\n" + deviceVersion + " " + deviceBuild);
                try {
                    int resultVersion = HSW100Util.compareVersion(newVersion, deviceVersion);
                    int resultBuild = newBuild.compareTo(deviceBuild);
                    KLog.e("hasNewVersion: ", resultVersion + " " + resultBuild);
                    if ((resultVersion > 0 && resultBuild >= 0) || (resultBuild > 0 && resultVersion >=0)) {
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Stays false when the device firmware string lacks _ or when the comparison throws.
            return result;
        }
        return false;
    }

    /**
     * 检查当前设备H100固件是否需要强制更新（低于V1.2.0）
     */
    public static boolean isNeedForceUpdate(String firmwareVersion) {
        // Compares only the version part, before the first _, with V1.2.0; a positive
        // compareVersion result means the device is older. For example, "V1.1.5_123" forces an
        // update and "V1.2.0_123" does not. A string without _ never forces one.
        boolean result = false;
        if (firmwareVersion != null && firmwareVersion.contains("_")) {
            String deviceVersion = firmwareVersion.substring(0, firmwareVersion.indexOf("_"));
            try {
                String forceUpdateVersion = "V1.2.0";
                int resultVersion = HSW100Util.compareVersion(forceUpdateVersion, deviceVersion);
                KLog.i("jwzUpdate","result:"+resultVersion);
                if (resultVersion > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    //设置自动更新
    public static void  setAutoUpdate(final Context context, final int mode, final Handler handler){
        // Sends set_auto_update with mode in auto_opt. The result comes back as SETAUTOUPDATE,
        // with the device code in arg1 and msg in obj, or with -1 and "-1" when the request fails.
        // A reply without code posts nothing.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String H100AccessToken = ToolUtils.getH100Token();
        Map<String, String> params = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0){
            params.put("access_token", H100AccessToken);
            params.put("action", "set_auto_update");
            params.put("auto_opt",""+mode);
            HSH100OKHttp.getInstance().get(context, gateway + "/rest/1.1/update", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    //从网络获取数据
                    KLog.e("onSuccess: ", statusCode + " " + response.toString());
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            String msg = (String) response.get("msg");
                            if (code == 0){
                                KLog.e("setAutoUpdate success: ", code + " " + msg);
                            }else{
                                KLog.e("setAutoUpdate: ", code + " " + msg);
                            }
                            Message message = Message.obtain();
                            message.what = SETAUTOUPDATE;
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null)
                                handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    Message message = Message.obtain();
                    message.what = SETAUTOUPDATE;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if(handler != null) {
                        handler.sendMessage(message);
                    }
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        }

    }

    //获取自动更新设置
    public static void  getAutoUpdate(final Context context, final Handler handler){
        // Sends get_auto_update. Only the reply's code and msg are forwarded, in arg1 and obj
        // under GETAUTOUPDATE; any other field in the JSON stays in the log.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String H100AccessToken = ToolUtils.getH100Token();
        Map<String, String> params = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0){
            params.put("access_token", H100AccessToken);
            params.put("action", "get_auto_update");
            HSH100OKHttp.getInstance().get(context, gateway + "/rest/1.1/update", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    //从网络获取数据
                    KLog.e("onSuccess: ", statusCode + " " + response.toString());
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            String msg = (String) response.get("msg");
                            if (code == 0){
                                KLog.e("getAutoUpdate success: ", code + " " + msg);
                            }else{
                                KLog.e("getAutoUpdate: ", code + " " + msg);
                            }
                            Message message = Message.obtain();
                            message.what = GETAUTOUPDATE;
                            message.arg1 = code;
                            // obj is the device's msg string, so the auto-update setting must be
                            // read out of that text.
                            message.obj = msg;
                            if (handler != null)
                                handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    Message message = Message.obtain();
                    message.what = GETAUTOUPDATE;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if(handler != null) {
                        handler.sendMessage(message);
                    }
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        }

    }

    //设置升级选项，仅mode为0时回调结果
    public static void  setUpdate(final Context context, final int mode, final Handler handler){
        // Sends set_update through the same auto_opt key as setAutoUpdate and reports under
        // DEVICERESTART, the code the restart calls use. Only mode 0 ever reaches the handler. For
        // other modes the result is only logged, and failures still go to responseFailureProc.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String H100AccessToken = ToolUtils.getH100Token();
        Map<String, String> params = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0){
            params.put("access_token", H100AccessToken);
            params.put("action", "set_update");
            params.put("auto_opt",""+mode);
            HSH100OKHttp.getInstance().get(context, gateway + "/rest/1.1/update", params, new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    //从网络获取数据
                    KLog.e("onSuccess: ", mode + " " + statusCode + " " + response.toString());
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            String msg = (String) response.get("msg");
                            if (code != 0){
                                KLog.e("setUpdate: ", code + " " + msg);
                            }
                            Message message = Message.obtain();
                            message.what = DEVICERESTART;
                            message.arg1 = code;
                            message.obj = msg;
                            // Leaving out mode 0 here and in onFailure means a caller using any
                            // other mode never hears back, whatever the outcome.
                            if (handler != null && mode == 0)
                                handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                    Message message = Message.obtain();
                    message.what = DEVICERESTART;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if(handler != null && mode == 0) {
                        handler.sendMessage(message);
                    }
                    HSH100Util.responseFailureProc(context, statusCode);
                }
            });
        }
    }

}
