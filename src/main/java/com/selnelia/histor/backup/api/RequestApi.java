/*
 * Queries the storage device's REST endpoints for backup state: the last backup time of a photo
 * bucket or local folder, the WeChat backup time for each category, and the disk space list. Each
 * public method first reloads the access token and HTTP save gateway into shared fields. It then
 * builds a query map and issues an asynchronous GET, and the response handler reports through one
 * of the nested callback interfaces. queryDevice reads those fields without refreshing them, so it
 * must be reached through getTimeNode. Callers share the lazily created instance returned by
 * getInstance.
 */
package com.selnelia.histor.backup.api;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.selnelia.histor.backup.bean.FolderItem;
import com.selnelia.histor.backup.bean.PhotoUpImageBucket;
import com.selnelia.histor.backup.bean.PhotoUpImageItem;
import com.selnelia.histor.backup.bean.WechatBackupBean;
import com.selnelia.histor.backup.bean.WechatBackupNode;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100BackupOKHttp;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SDCardUtils;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestApi {
    private String TAG = this.getClass().getSimpleName();

    /**
     * Gateway base URL and token, overwritten by every public request method before use; each
     * request URL is this gateway followed by a REST path such as "/rest/1.1/file".
     */
    private String h100SaveGateway;

    private String h100AccessToken;

    public String subDir;
    public static RequestApi mInstance;

    /**
     * Synchronized so two threads calling it for the first time at the same moment get one
     * instance rather than two.
     */
    public static synchronized RequestApi getInstance() {
        if (mInstance == null) {
            mInstance = new RequestApi();
        }
        return mInstance;
    }

    /**
     * Finds the last backup time for a PhotoUpImageBucket or FolderItem and reports it to the
     * callback via queryDevice. If the token or gateway is empty, or the object is of any other
     * type, it returns without calling the callback at all.
     */
    public void getTimeNode(Object object, TimeNodeCallback timeNodeCallback) {
        //Get Backup Time node
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (!TextUtils.isEmpty(h100AccessToken) && !TextUtils.isEmpty(h100SaveGateway)) {
            String device_uidStr;
            String sub_dirStr;
            String sub_dir_uuidStr;
            if (object instanceof PhotoUpImageBucket) {
                PhotoUpImageBucket photoBucket = (PhotoUpImageBucket) object;
                // The bucket's first image decides which storage the bucket sits on, so the image
                // list must hold at least one item. For example, with a root of
                // "/storage/emulated/0", an image at "/storage/emulated/0/DCIM/a.jpg" gets the
                // phone's UUID, while a path outside that root gets the SD card's UUID.
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                sub_dirStr = photoBucket.getBucketName();
                sub_dir_uuidStr = photoBucket.getBucketId();

                String filePath = photoBucket.getImageList().get(0).getImagePath();
                if (filePath.contains(rootPath)) {
                    device_uidStr = ToolUtils.getMyUUID(HSApplication.getInstance());
                } else {
                    device_uidStr = SDCardUtils.getSdUuid(HSApplication.getInstance());
                }
                queryDevice(object, timeNodeCallback, sub_dirStr, sub_dir_uuidStr, device_uidStr);

            } else if (object instanceof FolderItem) {
                // Folders always use the phone's UUID, and the folder path serves as the
                // sub-directory key in place of an id.
                device_uidStr = ToolUtils.getMyUUID(HSApplication.getInstance());
                FolderItem folderItem = (FolderItem) object;
                sub_dirStr = folderItem.getName();
                sub_dir_uuidStr = folderItem.getPath();
                queryDevice(object, timeNodeCallback, sub_dirStr, sub_dir_uuidStr, device_uidStr);
            }
        }

    }

    /**
     * Fetches the last WeChat backup time for each file category. Unlike getTimeNode, missing
     * credentials produce onFail with status -1.
     */
    public void queryWechatDevice(wechatTimeNodeCallback timeNodeCallback) {
        //Get Backup Time node
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (!TextUtils.isEmpty(h100AccessToken) && !TextUtils.isEmpty(h100SaveGateway)) {
            String device_uidStr;

            device_uidStr = ToolUtils.getMyUUID(HSApplication.getInstance());
            Map<String, String> queryPathMap = new HashMap<>();
            queryPathMap.put("access_token", h100AccessToken);
            queryPathMap.put("action", "get_wechat_backup_upload_node");
            queryPathMap.put("uuid", device_uidStr);
            HSH100BackupOKHttp.getInstance().get(HSApplication.mContext, h100SaveGateway
                    + "/rest/1.1/file", queryPathMap, new JsonResponseHandler("") {

                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject) {
                    KLog.e(TAG, "getTimeNode " + jsonObject.toString());
                    // The whole response is parsed into WechatBackupNode, while the "code" checks
                    // below still read the raw JSON.
                    WechatBackupNode wechatBackupNode = new Gson().fromJson(jsonObject.toString(), WechatBackupNode.class);
                    HashMap<WechatBackupBean.BackupType, Long> backupTimes = new HashMap<>();
                    if (jsonObject.has("code")) {
                        if (jsonObject.optInt("code") == 0) {
                            for (int i = 0; wechatBackupNode.getList() != null && i < wechatBackupNode.getList().size(); i++) {
                                WechatBackupNode.ListBean wechatBackupNodeBean = wechatBackupNode.getList().get(i);
                                // An entry with an empty type is skipped.
                                if (TextUtils.isEmpty(wechatBackupNodeBean.getType())) {
                                    continue;
                                }
                                // Each type string is first turned into an index and then into a
                                // BackupType: "Photos" becomes 0 and then IMG, and "Others"
                                // becomes 4 and then OTHER. A type outside the five names keeps
                                // -1, matches no case and is dropped. A repeated type overwrites
                                // the earlier time in the map, so the last entry in the list wins.
                                // mtime must be a decimal string, because Long.parseLong throws
                                // otherwise.
                                int timeAsInt = -1;
                                switch (wechatBackupNodeBean.getType()) {
                                    case "Photos":
                                        timeAsInt = 0;
                                        break;
                                    case "Videos":
                                        timeAsInt = 1;
                                        break;
                                    case "Documents":
                                        timeAsInt = 2;
                                        break;
                                    case "Musics":
                                        timeAsInt = 3;
                                        break;
                                    case "Others":
                                        timeAsInt = 4;
                                        break;
                                }
                                switch (timeAsInt) {
                                    case 0:
                                        backupTimes.put(WechatBackupBean.BackupType.IMG, Long.parseLong(wechatBackupNodeBean.getMtime()));
                                        break;
                                    case 1:
                                        backupTimes.put(WechatBackupBean.BackupType.VIDEO, Long.parseLong(wechatBackupNodeBean.getMtime()));
                                        break;
                                    case 2:
                                        backupTimes.put(WechatBackupBean.BackupType.DOC, Long.parseLong(wechatBackupNodeBean.getMtime()));
                                        break;
                                    case 3:
                                        backupTimes.put(WechatBackupBean.BackupType.MUS, Long.parseLong(wechatBackupNodeBean.getMtime()));
                                        break;
                                    case 4:
                                        backupTimes.put(WechatBackupBean.BackupType.OTHER, Long.parseLong(wechatBackupNodeBean.getMtime()));
                                        break;
                                }
                            }
                            // Reached even when the list is null or empty, in which case the map
                            // passed on is empty.
                            timeNodeCallback.onSuccess(getObject(), backupTimes);
                        } else {
                            // A nonzero code here, and a missing code below, both hand the raw
                            // JSON text to onFail together with the HTTP status.
                            timeNodeCallback.onFail(statusCode, jsonObject.toString());
                        }
                    } else {
                        timeNodeCallback.onFail(statusCode, jsonObject.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    timeNodeCallback.onFail(statusCode, responseString);
                }
            });
        } else {
            timeNodeCallback.onFail(-1, "h100AccessToken == null");
        }
    }

    /**
     * Sends the get_backup_upload_node query with the sub-directory name and key that getTimeNode
     * chose, using h100AccessToken and h100SaveGateway as getTimeNode just set them. The object is
     * given to the handler, and onSuccess passes getObject() on to the callback, so the callback
     * receives the item that the time belongs to.
     */
    private void queryDevice(Object object, TimeNodeCallback timeNodeCallback, String sub_dirStr, String sub_dir_uuidStr, String device_uidStr) {
        Map<String, String> queryPathMap = new HashMap<>();
        queryPathMap.put("access_token", h100AccessToken);
        queryPathMap.put("action", "get_backup_upload_node");
        queryPathMap.put("uuid", device_uidStr);
        queryPathMap.put("sub_dir", sub_dirStr);
        queryPathMap.put("sub_dir_uuid", sub_dir_uuidStr);
        KLog.e(TAG, "sub_dir = " + sub_dirStr + "  sub_dir_uuid=  " + sub_dir_uuidStr);
        HSH100BackupOKHttp.getInstance().get(HSApplication.mContext, h100SaveGateway
                + "/rest/1.1/file", queryPathMap, new JsonResponseHandler(object) {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                KLog.e(TAG, "getTimeNode " + jsonObject.toString());

                // A response without "code" calls neither callback. A code-0 response without a
                // numeric "mtime" is reported through onFail.
                if (jsonObject.has("code")) {
                    if (jsonObject.optInt("code") == 0) {
                        try {

                            // getLong also coerces a numeric string such as "12345" into a long.
                            long nodeTime = jsonObject.getLong("mtime");
                            timeNodeCallback.onSuccess(getObject(), nodeTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            timeNodeCallback.onFail(statusCode, jsonObject.toString());
                        }

                    } else {
                        timeNodeCallback.onFail(statusCode, jsonObject.toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                timeNodeCallback.onFail(statusCode, responseString);
            }
        });
    }

    /**
     * Receives the object that was passed to getTimeNode together with its backup time, or else
     * the status and text of a failure.
     */
    public interface TimeNodeCallback {
        void onSuccess(Object object, long nodeTime);

        void onFail(int statusCode, String responseString);
    }

    /**
     * Same contract as TimeNodeCallback but with one time per WeChat category; a category absent
     * from the response has no key in the map.
     */
    public interface wechatTimeNodeCallback {
        void onSuccess(Object object, HashMap<WechatBackupBean.BackupType, Long> backupTimes);

        void onFail(int statusCode, String responseString);
    }

    /**
     * Fetches the device's disk space list, stores it on the application, then reinitialises the
     * upload manager's disk map. The callback may be null, and both response paths check for that.
     */
    public void getDiskList(DiskStatusCallback diskStatusCallback) {
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        Map<String, String> queryPathMap = new HashMap<>();
        queryPathMap.put("access_token", h100AccessToken);
        queryPathMap.put("action", "get_space");
        // The extra "mode" parameter is sent only when HSH100Util.isSupportVersion accepts
        // "V1.10.0" for the connected device.
        if(HSH100Util.isSupportVersion(HSApplication.mContext, "V1.10.0")){
            queryPathMap.put("mode", "1");
        }
        // Uses HSH100OKHttp and the REST 1.0 quota path, unlike the backup queries, and the
        // handler parses the body straight into HSH100DiskList.
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.0/quota", queryPathMap, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList result) {
                // Stored before the callback runs, so a callback that reads the application's disk
                // list sees the new one.
                HSApplication.getInstance().setDiskList(result);

                if (diskStatusCallback != null) {
                    diskStatusCallback.onSuccess(statusCode, result);
                }
                // Runs after the callback. Any exception is caught and printed, so a failure here
                // neither reaches the HTTP handler nor undoes the stored list.
                try {
                    HSUploadFileManager.getInstance().initDiskListMap(null);
                    KLog.e("l");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (diskStatusCallback != null) {

                    diskStatusCallback.onFail(statusCode, error_msg);
                }
            }
        });
    }

    public interface DiskStatusCallback {
        void onSuccess(int statusCode, HSH100DiskList result);

        void onFail(int statusCode, String responseString);
    }

}
