/*
 * Fetches a cloud-disk folder listing from the device in pages of 100. queryAllPageData resets the
 * running total and starts at offset 0. Each successful page is converted and posted, and then the
 * next offset is requested for as long as pages come back full. setFolder must be called first,
 * since the path goes into every request. A failing reply or request ends the walk, and pages
 * already posted stay delivered.
 */
package com.selnelia.histor.filesmodel;

import android.content.Context;
import android.os.Handler;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.h100i.HSH100IGetFrame;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists a cloud-disk folder through the device (bdpan/get_list, page by page until a short page):
 * each page goes to the handler as 3003 (obj: the items), then the total as 3004 (arg1); 2016 on
 * failure.
 */
public class HSQueryBdData {
    /**
     * Page size, and also the test for whether another page may follow.
     */
    private static final int PAGE = 100;
    private final Context mContext;
    private final Handler responseHandler;
    private String folder;
    /**
     * Running count of items across pages. It is reset by each queryAllPageData and posted as arg1
     * once the last page arrives.
     */
    private int total;

    public HSQueryBdData(Context context, Handler handler) {
        this.mContext = context;
        this.responseHandler = handler;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void queryAllPageData(HSFileManager.FileTypeFilter filter) {
        total = 0;
        queryPage(0);
    }

    private void queryPage(final int start) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_list");
        params.put("path", folder);
        // Inclusive range: start 0 gives "0-99", and start 100 gives "100-199".
        params.put("limit", start + "-" + (start + PAGE - 1));
        String gateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/bdpan", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A non-zero code stops the walk here, and no total is posted.
                if (response.optInt("code") != 0) {
                    responseHandler.sendEmptyMessage(2016);
                    return;
                }
                ArrayList<HSFileItemForOperation> items = new ArrayList<>();
                for (HSFileItem fileItem : HSH100IGetFrame.parseItems(response)) {
                    HSFileItemForOperation item = new HSFileItemForOperation();
                    item.setFileItem(fileItem);
                    items.add(item);
                }
                total += items.size();
                responseHandler.sendMessage(responseHandler.obtainMessage(Constants.FIRST_RECEIVE_PAGE_DATA_CODE, items));
                // A full page means more may follow. If the folder holds exactly 200 items, the
                // third request returns an empty page, and that page posts the total of 200.
                if (items.size() == PAGE) {
                    queryPage(start + PAGE);
                } else {
                    responseHandler.sendMessage(responseHandler.obtainMessage(Constants.RECEIVED_PAGE_DATA_CODE, total, 0));
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                responseHandler.sendEmptyMessage(2016);
            }
        });
    }
}
