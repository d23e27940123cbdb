/*
 * The task bookkeeping is static and every method touching it is synchronized on the class, so all
 * callers share one map. Tasks enter through addTotalUploadTask or addOneRemainTask and leave
 * through deleteOneRemainTask or deleteOneFinishTask; an album's entry disappears once its set is
 * empty. Adding existing files to an album goes through the instance from getInstance: it builds a
 * JSON path list, posts it to the gateway and reports the outcome by toast.
 */
package com.selnelia.histor.h100.babyAlbum.upload;

import android.content.Context;

import com.google.gson.Gson;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.AlbumOperateBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Baby album: adds files already on the device to an album (1.1/album add_to_album), and keeps,
 * per album, the upload tasks from the phone (file upload type "2") still to finish.
 */
public class BabyUploadManager {
    private static final String TAG = "BabyUploadManager";
    /**
     * Only transfers whose upload type equals this string are counted in remainTasks.
     */
    private static final String BABY_UPLOAD_TYPE = "2";
    private static BabyUploadManager instance;
    /** album id -> unique ids of its upload tasks not finished yet. */
    private static final Map<String, Set<String>> remainTasks = new HashMap<>();

    public static synchronized BabyUploadManager getInstance() {
        if (instance == null) {
            instance = new BabyUploadManager();
        }
        return instance;
    }

    /**
     * Every info passes through addOneRemainTask, so the type filter applies item by item; a null
     * list throws NullPointerException in the loop.
     */
    public static synchronized void addTotalUploadTask(List<TransferInfo> infos) {
        for (TransferInfo info : infos) {
            addOneRemainTask(info);
        }
    }

    /**
     * Null infos and other upload types are ignored. The set is created with an album's first
     * task; as a LinkedHashSet it counts a repeated unique id once. A null album id is grouped
     * under the null key, which HashMap allows.
     */
    public static synchronized void addOneRemainTask(TransferInfo info) {
        if (info == null || !BABY_UPLOAD_TYPE.equals(info.getFileUploadType())) return;
        Set<String> tasks = remainTasks.get(info.getAlbumId());
        if (tasks == null) {
            tasks = new LinkedHashSet<>();
            remainTasks.put(info.getAlbumId(), tasks);
        }
        tasks.add(info.getTaskUniqueId());
    }

    /**
     * An unknown album or id changes nothing. For example, album "a" holding {t1, t2}: removing t1
     * leaves {t2}, and removing t2 drops "a" from the map.
     */
    public static synchronized void deleteOneRemainTask(TransferInfo info) {
        if (info == null) return;
        Set<String> tasks = remainTasks.get(info.getAlbumId());
        if (tasks != null) {
            tasks.remove(info.getTaskUniqueId());
            if (tasks.isEmpty()) {
                remainTasks.remove(info.getAlbumId());
            }
        }
    }

    /** A waiting task that was paused leaves the album's count like a finished one. */
    public static synchronized void deleteOneFinishTask(TransferInfo info) {
        deleteOneRemainTask(info);
    }

    /**
     * Files with no file item, or whose path fails to encode, are skipped. If nothing is left, no
     * request is sent and no toast appears. The gateway is used as returned, without a check.
     */
    public void addBabyPicAndVideoFromOperate(Context context, List<HSFileItemForOperation> items, String albumId) {
        AlbumOperateBean bean = new AlbumOperateBean();
        for (HSFileItemForOperation item : items) {
            if (item.getFileItem() == null) continue;
            AlbumOperateBean.PathListBean path = new AlbumOperateBean.PathListBean();
            try {
                path.setPath(URLEncoder.encode(item.getFileItem().getFilePath(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                continue;
            }
            bean.getPath_list().add(path);
        }
        if (bean.getPath_list().isEmpty()) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "add_to_album");
        params.put("album_id", String.valueOf(albumId));
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        HSH100OKHttp.getInstance().post(context, gateway + "/rest/1.1/album", params, new Gson().toJson(bean), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing "code" reads as -1, so only an explicit 0 counts as success.
                ToastUtil.showShortToast(response.optInt("code", -1) == 0 ? R.string.add_to_album_success : R.string.add_to_album_fail);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "add_to_album failed " + error_msg);
                ToastUtil.showShortToast(R.string.add_to_album_fail);
            }
        });
    }
}
