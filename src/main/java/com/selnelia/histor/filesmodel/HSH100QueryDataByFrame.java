/*
 * Fetches one frame's files from the H100 by reusing the parent query. The constructor swaps in
 * this device's message codes, endpoint and client, and token() and gateway() come from the H100
 * device state. putParams asks for a single frame by setting both bounds to time. A static map
 * keyed by filter and time keeps each fetched list: queryData answers from it when caching is on,
 * and otherwise the inherited request runs and received() stores the result.
 */
package com.selnelia.histor.filesmodel;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HSQueryDataByFrame for the H100 (rest/1.0, device token); results come as 2000 / 444. With
 * isCache a frame already fetched in this run is answered from memory.
 */
public class HSH100QueryDataByFrame extends HSQueryDataByFrame {
    /**
     * Shared by every instance for the life of the process. received() fills it whether or not
     * isCache is set, so a later caching instance can reuse a list that a non-caching one fetched.
     */
    private static final Map<String, List<HSFileItemForOperation>> CACHE = new HashMap<>();
    private final boolean isCache;
    private String key;

    public HSH100QueryDataByFrame(Context context, Handler handler, boolean isCache) {
        super(context, handler);
        this.isCache = isCache;
        okWhat = 2000;
        failWhat = 444;
        url = "/rest/1.0/file";
        client = HSH100OKHttp.getInstance();
    }

    @Override
    protected String token() {
        return ToolUtils.getH100Token();
    }

    @Override
    protected String gateway() {
        return HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    }

    @Override
    public void queryData(HSFileManager.FileTypeFilter filter) {
        // Built before the cache check, because received() stores a network result under this same
        // key. time must already be set through setParam.
        key = filter + "/" + time;
        if (isCache && CACHE.containsKey(key)) {
            mItems.addAll(CACHE.get(key));
            responseHandler.sendEmptyMessage(okWhat);
            return;
        }
        super.queryData(filter);
    }

    /** The files of the frame {@link #time}. */
    @Override
    protected void putParams(Map<String, String> params, String type) {
        params.put("action", "get_list_by_frame");
        params.put("type", type);
        params.put("from", time);
        params.put("to", time);
    }

    @Override
    protected JSONObject items(JSONObject response) {
        // The H100 reply already has the shape that parseItems reads, so it passes through
        // unchanged.
        return response;
    }

    @Override
    protected void dated(HSFileItemForOperation item) {
        item.setDate(time);
    }

    @Override
    protected void received() {
        CACHE.put(key, mItems);
    }
}
