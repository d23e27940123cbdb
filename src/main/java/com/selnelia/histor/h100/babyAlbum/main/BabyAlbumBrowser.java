/*
 * Loads the album's frame list once on first resume, then asks for the items lying between the
 * first and last frame entry, and passes every HSFileManager callback on to the base browser's
 * handlers without its album id. The album id comes from the launching Activity's "babyAblumId"
 * extra when present. Each action works on a copy of the application-wide operation selection.
 * Remove and delete report the affected items through sendOperateData and then clear the
 * selection, so the list and the edit bar follow.
 */
package com.selnelia.histor.h100.babyAlbum.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.AlbumOperateBean;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.h100.fileshare.FileShareManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IBaseBrowser;
import com.selnelia.histor.utils.OfflineSpaceUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The baby album's pictures and videos, grouped by day, with the album's actions on the selected
 * files: share, remove from the album, delete, download to the phone.
 */
public class BabyAlbumBrowser extends HSH100IBaseBrowser implements HSFileManager.OnBabyFrameReceive {

    /** Where an upload into the album was started from (2: the album's upload menu). */
    private static int from;

    /**
     * Static, so the value applies to every browser instance until it is set again.
     */
    public static void setFrom(int from) {
        BabyAlbumBrowser.from = from;
    }

    /**
     * The album id is taken before initView and onResume, so the first load already asks for this
     * album; the frame listener is registered before onResume so the first frame callback reaches
     * this browser. Without the extra, albumId keeps the base class value.
     */
    public BabyAlbumBrowser(Context context) {
        super(context);
        if (context instanceof Activity) {
            String id = ((Activity) context).getIntent().getStringExtra("babyAblumId");
            if (id != null) {
                albumId = id;
            }
        }
        initView(HSFileManager.FileTypeFilter.BABY_ALBUM);
        mFileManager.setOnBabyFrameReceive(this);
        // The constructor makes this first call itself, so a browser starts loading as soon as it
        // is built.
        onResume();
    }

    @Override
    public void onResume() {
        // The onResume flag makes later resumes a no-op, so only the first one loads, with
        // frameMTime 0.
        if (!onResume) {
            h100iLoadFrame(false, mode, albumId, 0, fileTypeFilter);
            onResume = true;
        }
    }

    /**
     * Stores mode and albumId on the browser so later callbacks and the album actions use the ones
     * last loaded.
     */
    @Override
    protected void h100iLoadFrame(boolean isRefresh, int mode, String albumId, long frameMTime, HSFileManager.FileTypeFilter filter) {
        this.mode = mode;
        this.albumId = albumId;
        mFileManager.getH100iBabyAlbumFrame(isRefresh, 0, albumId, frameMTime, filter);
    }

    /**
     * Replaces the item list rather than merging into it, and a null list leaves it empty. With
     * items present, data is requested for the whole range: for 30 items, count 30 with items 0
     * and 29 as bounds. frameRefresh(false) runs in every case, including the empty one.
     */
    @Override
    public void frameReceived(String albumId, ArrayList<HSFileItemForOperation> hsFileItemList, ArrayList<HSFrameListBean> frameArrayList) {
        mData.getFileItems().clear();
        if (hsFileItemList != null) {
            mData.getFileItems().addAll(hsFileItemList);
        }
        int size = mData.getFileItems().size();
        if (size > 0) {
            mFileManager.queryH100iBabyAlbumData(size, fileTypeFilter, albumId, mData.getFileItems().get(0),
                    mData.getFileItems().get(size - 1));
        }
        frameRefresh(false);
    }

    /**
     * These album callbacks drop the album id and hand over to the base browser's methods of the
     * same name.
     */
    @Override
    public void frameRefresh(String albumId, boolean isFrameChanged) {
        frameRefresh(isFrameChanged);
    }

    @Override
    public void frameFailed(String albumId) {
        frameFailed();
    }

    @Override
    public void dataReceived(String albumId, ArrayList<HSFileItem> hsFileItemList, int start, int end, boolean isOnlyIncrement) {
        dataReceived(hsFileItemList, start, end, isOnlyIncrement);
    }

    @Override
    public void dataReceiveFailed(String albumId, int start, int end) {
        dataReceiveFailed(start, end);
    }

    /**
     * Returns a new list, so clearing the shared selection after an action does not empty the list
     * that the action or its callback is still using.
     */
    private List<HSFileItemForOperation> selected() {
        return new ArrayList<>(HSApplication.getInstance().getmDataForOperation().getFileItems());
    }

    public void share() {
        // the share manager gives each file its download address, which ShareImageUtil fetches
        if (mContext instanceof Activity) {
            FileShareManager.getInstance().sendShareFileList((Activity) mContext, selected());
        }
    }

    /**
     * Returns silently with no selection or no HTTP gateway. Each path is URL-encoded in UTF-8; a
     * path that fails to encode is logged and left out. The JSON body is posted with the token,
     * the remove_from_album action and this album's id. On failure the error is only logged, and
     * the selection stays as it was.
     */
    public void removeFromAlbum() {
        final List<HSFileItemForOperation> items = selected();
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (items.isEmpty() || gateway == null || gateway.isEmpty()) {
            return;
        }
        AlbumOperateBean bean = new AlbumOperateBean();
        for (HSFileItemForOperation item : items) {
            AlbumOperateBean.PathListBean path = new AlbumOperateBean.PathListBean();
            try {
                path.setPath(URLEncoder.encode(item.getFileItem().getFilePath(), "UTF-8"));
                bean.getPath_list().add(path);
            } catch (UnsupportedEncodingException e) {
                KLog.e("BabyAlbumBrowser", e.toString());
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "remove_from_album");
        params.put("album_id", albumId);
        HSH100OKHttp.getInstance().post(mContext, gateway + "/rest/1.1/album", params, new Gson().toJson(bean),
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // Only after the server answers are the items reported as REMOVE and edit
                        // mode left; the final items list is what the callback captures.
                        sendOperateData(items, null, HSFileManager.FileOperationType.REMOVE);
                        setAllSelected(true, false);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.e("BabyAlbumBrowser", "remove_from_album " + error_msg);
                    }
                });
    }

    /**
     * Does nothing with an empty selection. Progress callbacks are ignored. On finish, the list
     * the delete manager hands back is reported as DEL, rather than the original selection, and
     * the selection is cleared whatever the success and fail counts were.
     */
    public void delete() {
        List<HSFileItemForOperation> items = selected();
        if (items.isEmpty()) {
            return;
        }
        HSDeleteManager deleteManager = new HSDeleteManager(mContext);
        deleteManager.setDeleteListener(new HSDeleteManager.IDeleteListener() {
            @Override
            public void onDeleteListener(int currentCounts, int totalCounts) {
            }

            @Override
            public void onDeleteFinish(List<HSFileItemForOperation> fileItems, int successCount, int failCount, int totalCount) {
                sendOperateData(fileItems, null, HSFileManager.FileOperationType.DEL);
                setAllSelected(true, false);
            }
        });
        deleteManager.deleteFile(R.string.h100, items);
    }

    public void download() {
        List<HSFileItemForOperation> items = selected();
        // Needs both a selection and an Activity context; the handler passed along is bound to the
        // main looper.
        if (!items.isEmpty() && mContext instanceof Activity) {
            OfflineSpaceUtil.h100DownloadToOfflineSpace((Activity) mContext, items, new Handler(Looper.getMainLooper()));
        }
    }
}
