package com.selnelia.histor.filesmodel;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.h100i.HSH100IGetFrame;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.Http;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the W100 files of one category (file/get_<type>_list in the order time names; the H100
 * subclass: one frame, get_list_by_frame with from = to = time)
 * from the W100; the handler then gets 3333333, or 4444444 when the request fails.
 */
public class HSQueryDataByFrame {
    protected final Context mContext;
    protected final Handler responseHandler;
    protected int okWhat = 3333333, failWhat = 4444444;
    protected String url = "/rest/1.1/file";
    protected Http client = HSOkHttp.getInstance();
    protected final ArrayList<HSFileItemForOperation> mItems = new ArrayList<>();
    protected String time;

    public HSQueryDataByFrame(Context context, Handler handler) {
        this.mContext = context;
        this.responseHandler = handler;
    }

    public void setParam(String time) {
        this.time = time;
    }

    protected String token() {
        return SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
    }

    protected String gateway() {
        return SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
    }

    public void queryData(HSFileManager.FileTypeFilter filter) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token());
        putParams(params, HSH100IGetFrame.typeName(filter));
        client.get(mContext, gateway() + url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.optInt("code") != 0) {
                    responseHandler.sendEmptyMessage(failWhat);
                    return;
                }
                mItems.clear();
                for (HSFileItem fileItem : HSH100IGetFrame.parseItems(items(response))) {
                    HSFileItemForOperation item = new HSFileItemForOperation();
                    item.setFileItem(fileItem);
                    dated(item);
                    mItems.add(item);
                }
                received();
                responseHandler.sendEmptyMessage(okWhat);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                responseHandler.sendEmptyMessage(failWhat);
            }
        });
    }

    /** W100: the category's list (get_picture_list...) in the order {@link #time} names (e.g. ctime1_0). */
    protected void putParams(Map<String, String> params, String type) {
        params.put("action", "get_" + type + "_list");
        params.put("sortord", time);
    }

    /** The reply with its files under "list" (the W100 answers them under "<type>_list"). */
    protected JSONObject items(JSONObject response) {
        for (String type : new String[]{"picture", "music", "video", "document"}) {
            if (response.has(type + "_list")) {
                try {
                    return new JSONObject().put("list", response.optJSONArray(type + "_list"));
                } catch (JSONException ignored) {
                }
            }
        }
        return response;
    }

    /** A frame's files carry its time; the W100's category lists have none. */
    protected void dated(HSFileItemForOperation item) {
    }

    protected void received() {
    }

    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }
}
