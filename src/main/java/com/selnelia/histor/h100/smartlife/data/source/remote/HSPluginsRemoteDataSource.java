/*
 * Talks to the device through its saved HTTP gateway at /rest/1.1/update and sends the H100 token
 * with each request. getPlugins makes one blocking GET, parses the body through HSPluginUtil and
 * passes the list through addContactSyncPlugin; any failure returns null.
 * getPluginProgressAndStatus opens a streamed request, splits its chunks into JSON objects and
 * forwards them to the caller's Handler. The static mPluginStatusLoading flag is raised before
 * that request and lowered when it finishes or fails. Only the application context is kept.
 */
package com.selnelia.histor.h100.smartlife.data.source.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.constants.ActionConstants;
import com.selnelia.histor.h100.smartlife.HSPluginUtil;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.HSPluginStatusBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsDataSource;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSPluginsOKHttp;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okio.Buffer;

/**
 * Device side of the plugin data source: the plugin table (get_modulize_table) and the streamed
 * progress of an install, update or remove (modulize_get_status).
 */
public class HSPluginsRemoteDataSource implements HSPluginsDataSource {
    private static final String TAG = "HSPluginsRemoteDataSource";
    /**
     * Separates the parts of the status stream. Text up to the last separator is dropped once no
     * JSON object is pending.
     */
    private static final String BOUNDARY = "--myboundary";
    /** True while a status stream is open. */
    public static boolean mPluginStatusLoading = false;

    private static HSPluginsRemoteDataSource INSTANCE;
    private final Context mContext;

    public static HSPluginsRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new HSPluginsRemoteDataSource(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private HSPluginsRemoteDataSource(Context context) {
        mContext = context;
    }

    /**
     * Blocking; call off the main thread. Returns null when the device cannot be reached.
     */
    @Override
    public List<HSPluginBean> getPlugins() {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(gateway)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", ActionConstants.GET_MODULIZE_TABLE);
        Response response = HSH100OKHttp.getInstance().get(mContext, gateway + "/rest/1.1/update", params);
        // A null, unsuccessful or bodiless response yields null. When a response exists it is
        // closed first, so its connection is released.
        if (response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null) {
                response.close();
            }
            return null;
        }
        try {
            // The body is read once as a string. An exception from parsing or from
            // addContactSyncPlugin is logged and turns into null, and finally closes the response
            // on both paths.
            List<HSPluginBean> plugins = HSPluginUtil.parseResult(response.body().string());
            HSPluginUtil.addContactSyncPlugin(plugins);
            return plugins;
        } catch (Exception e) {
            KLog.e(TAG, "getPlugins: " + e);
            return null;
        } finally {
            response.close();
        }
    }

    /** The device keeps its own plugin table; installs go through the update actions instead. */
    @Override
    public void savePlugin(HSPluginBean plugin) {
    }

    /**
     * Follows one plugin operation. Each status the device pushes goes to the handler as what 61
     * with the HSPluginStatusBean under "pluginStatusBean"; a broken stream goes as what 31 with
     * the plugin id in arg1 and the operation in obj.
     */
    public void getPluginProgressAndStatus(final Handler handler, final String action, final int pluginId) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The action, plugin id, operation and token all go in the query string of a single
        // streamed request.
        String url = gateway + "/rest/1.1/update?action=" + ActionConstants.MODULIZE_GET_STATUS
                + "&id=" + pluginId + "&opt=" + action + "&access_token=" + ToolUtils.getH100Token();
        mPluginStatusLoading = true;
        HSPluginsOKHttp.getInstance().load(url, new ResponseHandler() {
            // Carries text across chunks, since one JSON object may arrive split over several
            // onProgress calls.
            private final StringBuilder sb = new StringBuilder();

            @Override
            public void onProgress(Buffer buffer) {
                sb.append(buffer.readUtf8());
                int end;
                // Each pass deletes text through the first closing brace, and sends whatever lies
                // between the first opening brace and that brace. For the chunk
                // --myboundary{"id":3,"status":2} the object is sent and the buffer is left empty.
                while ((end = sb.indexOf("}")) >= 0) {
                    int start = sb.indexOf("{");
                    if (start >= 0 && start < end) {
                        sendStatus(handler, sb.substring(start, end + 1));
                    }
                    sb.delete(0, end + 1);
                }
                // A trailing half object such as {"id":3,"sta keeps its text, because trimming
                // needs no opening brace in the buffer. Otherwise leftover separators are cut so
                // they do not pile up.
                int boundary = sb.lastIndexOf(BOUNDARY);
                if (boundary >= 0 && sb.indexOf("{") < 0) {
                    sb.delete(0, boundary + BOUNDARY.length());
                }
            }

            @Override
            public void onFinish() {
                mPluginStatusLoading = false;
            }

            @Override
            public void onFailure(String error_msg) {
                mPluginStatusLoading = false;
                KLog.e(TAG, "status of " + pluginId + " failed: " + error_msg);
                Message msg = handler.obtainMessage(31);
                msg.arg1 = pluginId;
                msg.obj = action;
                handler.sendMessage(msg);
            }
        });
    }

    private void sendStatus(Handler handler, String json) {
        HSPluginStatusBean bean;
        try {
            // A fresh Gson parses each message. A malformed object is logged and skipped, and
            // onProgress goes on with the rest of the buffer.
            bean = new Gson().fromJson(json, HSPluginStatusBean.class);
        } catch (Exception e) {
            KLog.e(TAG, "bad status " + json);
            return;
        }
        // Gson returns null for empty input, so this check runs before the bean goes into the
        // Bundle.
        if (bean == null) return;
        Message msg = handler.obtainMessage(61);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pluginStatusBean", bean);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
