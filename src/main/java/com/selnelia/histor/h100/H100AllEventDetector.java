package com.selnelia.histor.h100;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.h100.event.LatestNewsMessage;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSEventConnectOKHttp;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;

import java.io.EOFException;
import java.nio.charset.Charset;

import okio.Buffer;

/**
 * Keeps the long connection on which the H100 pushes its events (FileConstants.EVENT). Each event
 * (a JSON object between "--myboundary" lines) is posted on EventBus as an EventJson; one that
 * carries a news code (a disk put in: 2101) is also posted as the LatestNewsMessage that home
 * shows. When the stream ends or fails it is opened again after a pause, until disconnect().
 */
public class H100AllEventDetector {
    private static final String TAG = "H100AllEventDetector";
    private static final String BOUNDARY = "--myboundary";
    private static final long RECONNECT_DELAY = 5000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean connected;
    private static final StringBuilder buffer = new StringBuilder();
    private static final Buffer pending = new Buffer();
    private static final Runnable reconnect = H100AllEventDetector::connect;

    /** One event as the device sent it. */
    public static class EventJson {
        public final String json;

        public EventJson(String json) {
            this.json = json;
        }

        @Override
        public String toString() {
            return json;
        }
    }

    public static synchronized void connect() {
        if (connected) return;
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(token)) return;
        connected = true;
        buffer.setLength(0);
        pending.clear();
        String url = gateway + FileConstants.EVENT + "?access_token=" + token + "&action=get_event";
        HSEventConnectOKHttp.getInstance().load(url, new ResponseHandler() {
            @Override
            public void onProgress(Buffer data) {
                if (data == null) return;
                pending.write(data, data.size());
                try {
                    buffer.append(pending.readString(StringUtil.completeUtf8Length(pending), Charset.forName("UTF-8")));
                } catch (EOFException e) {
                    e.printStackTrace();
                }
                int end;
                while ((end = buffer.indexOf(BOUNDARY, 1)) > 0 || (end = completeObjectEnd()) > 0) {
                    String part = buffer.substring(0, end);
                    buffer.delete(0, end);
                    int start = part.indexOf('{');
                    int last = part.lastIndexOf('}');
                    if (start >= 0 && last > start) {
                        String json = part.substring(start, last + 1);
                        EventBus.getDefault().post(new EventJson(json));
                        LatestNewsMessage news = new Gson().fromJson(json, LatestNewsMessage.class);
                        if (news.getCode() != 0) {
                            EventBus.getDefault().post(news);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                onClosed("finished");
            }

            @Override
            public void onFailure(String error_msg) {
                onClosed(error_msg);
            }
        });
    }

    /** End of a whole JSON object (after its boundary, if any) that is not followed by a boundary yet, or -1. */
    private static int completeObjectEnd() {
        String s = buffer.toString().trim();
        if (s.startsWith(BOUNDARY)) s = s.substring(BOUNDARY.length()).trim();
        if (s.contains(BOUNDARY)) return -1;
        return s.startsWith("{") && isWholeObject(s) ? buffer.length() : -1;
    }

    /** True when the outermost object opened at the start of s closes at its last character. */
    private static boolean isWholeObject(String s) {
        int depth = 0;
        boolean inString = false, escaped = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                if (escaped) escaped = false;
                else if (c == '\\') escaped = true;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i == s.length() - 1;
            }
        }
        return false;
    }

    private static synchronized void onClosed(String reason) {
        KLog.e(TAG, "event stream closed: " + reason);
        if (connected) {
            connected = false;
            handler.postDelayed(reconnect, RECONNECT_DELAY);
        }
    }

    public static synchronized void disconnect() {
        connected = false;
        handler.removeCallbacks(reconnect);
        HSEventConnectOKHttp.getInstance().cancel();
    }

    public static void cancelReconnectTimer() {
        handler.removeCallbacks(reconnect);
    }
}
