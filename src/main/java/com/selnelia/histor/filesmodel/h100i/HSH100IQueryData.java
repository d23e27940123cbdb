package com.selnelia.histor.filesmodel.h100i;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.network.response.JsonResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads up to length files of the frames from fromItem's to toItem's (file/get_list_by_frame). The
 * files go to the handler as 1968 (obj: the files, arg1/arg2: the first and last frame index,
 * "dataLoaded" set), or 1984 with the same range on failure.
 */
public class HSH100IQueryData {
    protected final Context mContext;
    protected final Handler mHandler;
    protected final HSFileItemForOperation fromItem, toItem;
    protected int okWhat = 1968, failWhat = 1984;
    protected Object msgObj;
    protected final Map<String, String> params = new HashMap<>();

    public HSH100IQueryData(Context context, Handler handler, HSFileItemForOperation fromItem, HSFileItemForOperation toItem) {
        this.mContext = context;
        this.mHandler = handler;
        this.fromItem = fromItem;
        this.toItem = toItem;
    }

    public void setParam(int length) {
        params.put("limit", String.valueOf(length));
    }

    public void queryData(HSFileManager.FileTypeFilter filter, String folder) {
        params.put("action", "get_list_by_frame");
        params.put("type", HSH100IGetFrame.typeName(filter));
        params.put("album_id", String.valueOf(folder));
        params.put("from", String.valueOf(fromItem.getFrameTime()));
        params.put("to", String.valueOf(toItem.getFrameTime()));
        params.put("mode", HSH100IGetFrame.lastMode);
        HSH100IGetFrame.request(mContext, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.optInt("code") != 0) {
                    onFailure(statusCode, response.toString());
                    return;
                }
                ArrayList<HSFileItem> items = HSH100IGetFrame.parseItems(response);
                Message message = mHandler.obtainMessage(okWhat, fromItem.getFrameListIndex(), toItem.getFrameListIndex(), items);
                message.getData().putBoolean("dataLoaded", true);
                message.getData().putString("albumId", (String) msgObj);
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                mHandler.sendMessage(mHandler.obtainMessage(failWhat, fromItem.getFrameListIndex(), toItem.getFrameListIndex(), msgObj));
            }
        });
    }
}
