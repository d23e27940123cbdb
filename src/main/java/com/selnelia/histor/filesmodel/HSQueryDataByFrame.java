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

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the files of one frame (one time period, file/get_list_by_frame with from = to = time)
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
        return (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
    }

    public void queryData(HSFileManager.FileTypeFilter filter) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token());
        params.put("action", "get_list_by_frame");
        params.put("type", HSH100IGetFrame.typeName(filter));
        params.put("from", time);
        params.put("to", time);
        String gateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        client.get(mContext, gateway + url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.optInt("code") != 0) {
                    responseHandler.sendEmptyMessage(failWhat);
                    return;
                }
                for (HSFileItem fileItem : HSH100IGetFrame.parseItems(response)) {
                    HSFileItemForOperation item = new HSFileItemForOperation();
                    item.setFileItem(fileItem);
                    item.setDate(time);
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

    protected void received() {
    }

    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }
}
