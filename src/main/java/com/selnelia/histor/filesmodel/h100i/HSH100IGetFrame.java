package com.selnelia.histor.filesmodel.h100i;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the device for the frames of a media type (file/get_frame: one frame per time period with
 * its file count) and lays out one placeholder item per file, each pointing at its frame; the
 * files themselves are loaded frame by frame later. Results go to the handler as 2032, 1952 on
 * failure, and 2302 ("frameChanged") first on a refresh.
 */
public class HSH100IGetFrame {
    protected final Context mContext;
    protected final Handler mHandler;
    protected final boolean isRefresh;
    protected int okWhat = 2032, failWhat = 1952, refreshWhat = 2302;
    protected Object msgObj;
    protected final Map<String, String> params = new HashMap<>();
    private final ArrayList<HSFileItemForOperation> mItems = new ArrayList<>();
    private final ArrayList<HSFrameListBean> mFrameList = new ArrayList<>();
    /** The order of the frames asked for last; their files are asked for in the same order. */
    static String lastMode = "0";

    public HSH100IGetFrame(Context context, Handler handler, boolean isRefresh) {
        this.mContext = context;
        this.mHandler = handler;
        this.isRefresh = isRefresh;
    }

    /** mode is the list's HSModeType value; folder is the album whose frames are asked for ("0000": none). */
    public void setParam(String sn, int mode, String folder, long dirTime) {
        lastMode = String.valueOf(mode);
        params.put("sn", String.valueOf(sn));
        params.put("mode", String.valueOf(mode));
        params.put("album_id", String.valueOf(folder));
        params.put("dir_time", String.valueOf(dirTime));
    }

    public void queryFrame(HSFileManager.FileTypeFilter filter) {
        params.put("action", "get_frame");
        params.put("type", typeName(filter));
        request(mContext, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                JSONArray frames = response.optJSONArray("frame_list");
                if (response.optInt("code") != 0 || frames == null) {
                    mHandler.sendMessage(mHandler.obtainMessage(failWhat, msgObj));
                    return;
                }
                ArrayList<HSFrameListBean> list = new Gson().fromJson(frames.toString(), new TypeToken<ArrayList<HSFrameListBean>>() {
                }.getType());
                boolean changed = !key(list).equals(key(HSApplication.getInstance().getmFrameList()));
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < list.get(i).getCount(); j++) {
                        HSFileItemForOperation item = new HSFileItemForOperation();
                        item.setFrameListIndex(i);
                        item.setDate(list.get(i).getTime());
                        item.setCount(list.get(i).getCount());
                        mItems.add(item);
                    }
                }
                mFrameList.addAll(list);
                if (isRefresh) {
                    Message message = mHandler.obtainMessage(refreshWhat, msgObj);
                    message.getData().putBoolean("frameChanged", changed);
                    mHandler.sendMessage(message);
                    if (!changed) {
                        return;
                    }
                }
                mHandler.sendMessage(mHandler.obtainMessage(okWhat, msgObj));
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("HSH100IGetFrame", "get_frame failed: " + error_msg);
                mHandler.sendMessage(mHandler.obtainMessage(failWhat, msgObj));
            }
        });
    }

    private static String key(ArrayList<HSFrameListBean> list) {
        StringBuilder sb = new StringBuilder();
        for (HSFrameListBean bean : list) {
            sb.append(bean.getTime()).append(':').append(bean.getCount()).append(';');
        }
        return sb.toString();
    }

    public ArrayList<HSFileItemForOperation> getItems() {
        return mItems;
    }

    public ArrayList<HSFrameListBean> getFrameList() {
        return mFrameList;
    }

    /** The device's name of a media type: picture, video, music, document, or all. */
    public static String typeName(HSFileManager.FileTypeFilter filter) {
        String name = filter == null ? "" : filter.name();
        for (String type : new String[]{"PICTURE", "VIDEO", "MUSIC", "DOCUMENT"}) {
            if (name.endsWith(type)) {
                return type.toLowerCase();
            }
        }
        return "all";
    }

    /** GET {the H100's gateway}/rest/1.0/file with the device token added. */
    public static void request(Context context, Map<String, String> params, JsonResponseHandler handler) {
        params.put("access_token", ToolUtils.getH100Token());
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/file", params, handler);
    }

    /** The "list" of a file/get_list_by_frame reply as file items. */
    public static ArrayList<HSFileItem> parseItems(JSONObject response) {
        ArrayList<HSFileItem> items = new ArrayList<>();
        JSONArray list = response.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            HSFileItem item = new HSFileItem();
            String path = o.optString("path");
            item.setFilePath(path);
            item.setFileName(path.substring(path.lastIndexOf("/") + 1));
            item.setExtraName(path.lastIndexOf(".") > path.lastIndexOf("/") ? path.substring(path.lastIndexOf(".") + 1) : "");
            item.setFileSize(o.optLong("size"));
            item.setModifyDate(o.optLong("mtime") * 1000);
            item.setDirectory(o.optInt("isdir") == 1);
            // as HSH100AllParseJson reads a listed file: the operation menus go by these
            item.setWriteable(o.optInt("writeable") == 1);
            item.setFile_attr(o.optInt("file_attr"));
            item.setDouble_backup_status(o.optInt("double_backup_status"));
            items.add(item);
        }
        return items;
    }
}
