package com.selnelia.histor.filesmodel.h100i.remote;

import android.content.Context;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.HSH100IGetFrame;
import com.selnelia.histor.network.response.JsonResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the files of the frame holding one list position (file/get_list_by_frame) into that
 * frame's placeholder items, marks the frame requested, and reports the filled range.
 */
public class HSCategoryData {
    private final Context mContext;
    private final HSReqLocCalculator calculator;
    private final List<HSFileItemForOperation> headerIdList;
    private final ArrayList<HSFrameListBean> frameList;
    private final Map<String, String> params = new HashMap<>();
    private int position;
    private HSCategoryDataListener listener;

    public HSCategoryData(Context context, HSReqLocCalculator calculator, List<HSFileItemForOperation> headerIdList, ArrayList<HSFrameListBean> frameList) {
        this.mContext = context;
        this.calculator = calculator;
        this.headerIdList = headerIdList;
        this.frameList = frameList;
    }

    public HSCategoryData setParams(String sn, HSFileManager.FileTypeFilter filter, int mode, String sortCode) {
        params.put("sn", String.valueOf(sn));
        params.put("type", HSH100IGetFrame.typeName(filter));
        params.put("mode", String.valueOf(mode));
        params.put("sort", String.valueOf(sortCode));
        return this;
    }

    public HSCategoryData setVideoFilterParams(String st, String et, String sd, String ed) {
        String[] keys = {"st", "et", "sd", "ed"};
        String[] values = {st, et, sd, ed};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                params.put(keys[i], values[i]);
            }
        }
        return this;
    }

    public HSCategoryData setAlbumId(String albumId) {
        if (albumId != null) {
            params.put("album_id", albumId);
        }
        return this;
    }

    public HSCategoryData setPosition(int position) {
        this.position = position;
        return this;
    }

    public HSCategoryData register(HSCategoryDataListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (position < 0 || position >= headerIdList.size()) {
            listener.onFailed();
            return;
        }
        final int index = calculator.getFrameIndex(position);
        final HSFrameListBean frame = frameList.get(index);
        if (frame.isRequested()) {
            listener.onFinish();
            return;
        }
        params.put("action", "get_list_by_frame");
        params.put("from", frame.getTime());
        params.put("to", frame.getTime());
        HSH100IGetFrame.request(mContext, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.optInt("code") != 0) {
                    listener.onFailed();
                    return;
                }
                ArrayList<HSFileItem> items = HSH100IGetFrame.parseItems(response);
                int start = calculator.getStart(index);
                int n = Math.min(Math.min(items.size(), frame.getCount()), headerIdList.size() - start);
                for (int i = 0; i < n; i++) {
                    headerIdList.get(start + i).setFileItem(items.get(i));
                }
                frame.setRequested(true);
                listener.onProgress(start, start + n - 1);
                listener.onFinish();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                listener.onFailed();
            }
        });
    }
}
