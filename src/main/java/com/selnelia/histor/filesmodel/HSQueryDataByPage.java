/*
 * Fetches one page of picture, music, video or document entries from the gateway's REST file
 * endpoint and turns them into file items for the caller. setParam must run first to set the range
 * and sort order. queryData then reads the access token and gateway from shared preferences and
 * issues an asynchronous GET whose action matches the filter. On success the JSON list is parsed
 * with Gson, each entry becomes an HSFileItemForOperation appended to mItems, and
 * QUERY_MATCH_BY_PAGE is sent to the Handler. A failed request, or a JSONException while reading
 * the list, sends QUERY_FAIL_BY_PAGE instead.
 */
package com.selnelia.histor.filesmodel;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.w100.HSNewListBean;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSQueryDataByPage {
    /**
     * Message what-values sent to the handler: the first after a page has been turned into items,
     * the second when the request fails or the list cannot be read.
     */
    static final int QUERY_MATCH_BY_PAGE = 1111111;
    static final int QUERY_FAIL_BY_PAGE = 2222222;
    private Context mContext;
    /**
     * Created once in the constructor and only appended to, so the rows of successive pages
     * accumulate here in response order.
     */
    private ArrayList<HSFileItemForOperation> mItems;
    private String w100AccessToken;
    private String saveGateway;
    private int start;
    private int end;
    private Handler responseHandler;
    private String sortord;

    public HSQueryDataByPage(Context context, Handler handler){
        this.mContext = context;
        this.responseHandler = handler;
        this.mItems = new ArrayList<>();
    }

    /**
     * Must be called before queryData. start and end are sent joined as the limit text, e.g. 0 and
     * 49 give "0-49", and order is sent unchanged as sortord.
     */
    public void setParam(int page_start, int page_end, String order){
        start = page_start;
        end = page_end;
        sortord = order;
    }

    public  void queryData(final HSFileManager.FileTypeFilter filter){
        // Token and gateway are reread on every call. A null or empty gateway returns here with no
        // request and no handler message.
        w100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(mContext,"saveGateway","");
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }
        // Only these four filter values issue a request; any other value returns without a
        // message.
        switch (filter) {
            case W_PICTURE:
                String URL_GET_PICTURE_LIST = "get_picture_list";
                sendRequest(URL_GET_PICTURE_LIST);
                break;

            case W_MUSIC:
                String URL_GET_MUSIC_LIST = "get_music_list";
                sendRequest(URL_GET_MUSIC_LIST);
                break;

            case W_VIDEO:
                String URL_GET_VIDEO_LIST = "get_video_list";
                sendRequest(URL_GET_VIDEO_LIST);
                break;

            case W_DOCUMENT:
                String URL_GET_DOCUMENT_LIST = "get_document_list";
                sendRequest(URL_GET_DOCUMENT_LIST);
                break;
        }
    }

    private void sendRequest(String action){
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", action);
        params.put("sortord", sortord);
        params.put("limit", start + "-" + end);
        HSOkHttp.getInstance().get(mContext, saveGateway + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The list key is found by probing the response, not from the action that was
                // sent, so the first of the four keys present in this order wins; listName stays
                // null when none is present.
                String listName = null;
                if (response.has("picture_list")) {
                    listName = "picture_list";
                } else if (response.has("music_list")) {
                    listName = "music_list";
                } else if (response.has("video_list")) {
                    listName = "video_list";
                } else if (response.has("document_list")) {
                    listName = "document_list";
                }
                handleResult(response, listName);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                responseHandler.sendEmptyMessage(QUERY_FAIL_BY_PAGE);
            }
        });
    }


    /**
     * A JSONException, including when no known list key was found, is printed. In that case
     * the handler gets QUERY_FAIL_BY_PAGE.
     */
    private void handleResult(JSONObject response, String listName) {
        try {
            JSONArray pictureList = (JSONArray) response.get(listName);
            ArrayList<HSNewListBean> listBeens = getListBeens(pictureList);
            sortData(listBeens);
            Log.e("jwf", "onSuccess: " + listBeens.size());
        } catch (JSONException e) {
            e.printStackTrace();
            setResponseHandlerCommand(QUERY_FAIL_BY_PAGE);
        }
    }

    @Nullable
    private ArrayList<HSNewListBean> getListBeens(JSONArray pictureList) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<HSNewListBean>>() {
        }.getType();
        return (gson.fromJson(pictureList.toString(), type));
    }

    /**
     * Does not reorder anything: it maps each bean to a file item in the order the server
     * returned, then sends QUERY_MATCH_BY_PAGE once, even for an empty list.
     */
    private void sortData(ArrayList<HSNewListBean> listBeens) {
        for (int i = 0; i < listBeens.size(); i++) {
            String path = listBeens.get(i).getPath();
            // Name is the text after the last slash, e.g. "/media/a/song.mp3" gives "song.mp3". A
            // path with no slash is kept whole, since lastIndexOf yields -1 and -1 + 1 is 0.
            String name = path.substring(path.lastIndexOf("/") + 1);
            listBeens.get(i).getCtime();
            listBeens.get(i).getMtime();
            long stime = listBeens.get(i).getStime();
            int isdir = listBeens.get(i).getIsdir();
            long size = listBeens.get(i).getSize();

            boolean isDirectory = isdir == 1;
            String extension = "";
            if (!isDirectory)
                extension = name.substring(name.lastIndexOf(".") + 1);
            setFileItem(path, name, isDirectory, extension, stime, size);
        }
        setResponseHandlerCommand(QUERY_MATCH_BY_PAGE);
    }

    private void setFileItem(String path, String name, boolean isDirectory, String extension, long atime, long size) {
        HSFileItemForOperation item = new HSFileItemForOperation();
        HSFileItem fileItem = new HSFileItem();
        fileItem.setFilePath(path);
        // stime arrives here as atime and is multiplied by 1000 before it is stored, so 1700
        // becomes 1700000.
        fileItem.setModifyDate(atime*1000);
        fileItem.setFileName(name);
        if (!isDirectory) {
            fileItem.setExtraName(extension);
        }else{
            // Directories get menu file type 1 and no extension.
            fileItem.setMenuFileType(1);
        }
        fileItem.setSelected(false);
        fileItem.setDirectory(isDirectory);
        fileItem.setFileSize(size);
        item.setFileItem(fileItem);
        addFileItem(item);
    }

    public void addFileItem(HSFileItemForOperation item) {
        mItems.add(item);
    }

    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }

    private void setResponseHandlerCommand(int command) {
        responseHandler.sendEmptyMessage(command);
    }
}
