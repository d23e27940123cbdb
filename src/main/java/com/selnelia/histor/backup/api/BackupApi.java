/*
 * Asks the storage gateway when an album's last backup finished and returns that time through a
 * TimeNodeCallback. A lazily created singleton reads the access token and the HTTP save gateway on
 * each call. It picks the storage uuid from where the album's first image lives, then sends a GET
 * with action get_backup_upload_node. The reply's code and mtime decide which callback method
 * runs.
 */
package com.selnelia.histor.backup.api;

import android.os.Environment;
import android.text.TextUtils;

import com.socks.library.KLog;
import com.selnelia.histor.backup.bean.PhotoUpImageBucket;
import com.selnelia.histor.backup.bean.PhotoUpImageItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.SDCardUtils;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupApi {
    private String TAG = this.getClass().getSimpleName();
    private String h100AccessToken;
    private String h100SaveGateway;
    public String subDir;
    public static BackupApi mInstance = null;

    /**
     * Synchronized, so threads calling it for the first time at once still get a single instance.
     */
    public static synchronized BackupApi getInstance() {
        if (mInstance == null) {
            mInstance = new BackupApi();
        }
        return mInstance;
    }

    /**
     * 获取待备份相册子目录的上次完成时间
     */
    public void getTimeNode(Object object, final TimeNodeCallback timeNodeCallback) {
        // object must be a PhotoUpImageBucket holding at least one image. It is also handed to
        // JsonResponseHandler, whose getObject() supplies the first argument of onSuccess.
        PhotoUpImageBucket bucket = (PhotoUpImageBucket) object;
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String uuid = "";
        // A first image path that contains the primary storage root selects the app's own uuid,
        // and any other path selects the SD card uuid.
        if (bucket.getImageList().get(0).getImagePath().contains(path)) {
            uuid = ToolUtils.getMyUUID(HSApplication.getInstance());
        } else {
            uuid = SDCardUtils.getSdUuid(HSApplication.getInstance());
        }
        // If the token or the gateway is empty, nothing is sent and neither callback method runs.
        if (!TextUtils.isEmpty(h100AccessToken) && !TextUtils.isEmpty(h100SaveGateway)) {
            Map<String, String> paramesList = new HashMap<>();
            paramesList.put("access_token", h100AccessToken);
            paramesList.put("action", "get_backup_upload_node");
            paramesList.put("uuid", uuid);
            paramesList.put("sub_dir", bucket.getBucketName());
            paramesList.put("sub_dir_uuid", bucket.getBucketId());
            KLog.e(TAG, "sub_dir = " + bucket.getBucketName() + "  sub_dir_uuid=  " + bucket.getBucketId());
            HSH100OKHttp.getInstance().get(HSApplication.mContext, h100SaveGateway + "/rest/1.1/file", paramesList, new JsonResponseHandler(object) {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e(BackupApi.this.TAG, "getTimeNode " + response.toString());
                    // A reply without "code" triggers no callback. Code 0 with "mtime"
                    // missing or not a number is reported through onFail.
                    if (response.has("code")) {
                        int code = response.optInt("code");
                        // For example, {"code":0,"mtime":1500} calls onSuccess with 1500, and
                        // {"code":3} calls onFail with the HTTP status and the raw JSON. optInt
                        // gives 0 for a non-numeric code, which is treated as success.
                        if (code == 0) {
                            try {
                                long mTimeNode = response.getLong("mtime");
                                timeNodeCallback.onSuccess(getObject(), mTimeNode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                timeNodeCallback.onFail(statusCode, response.toString());
                            }
                        } else {
                            timeNodeCallback.onFail(statusCode, response.toString());
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    timeNodeCallback.onFail(statusCode, error_msg);
                }
            });
        }
    }


    /**
     * onSuccess receives the object given to getTimeNode and the mtime. onFail receives an HTTP
     * status and either the reply JSON or the transport error message.
     */
    public interface TimeNodeCallback {
        void onSuccess(Object object, long timeNode);

        void onFail(int code, String error_msg);
    }
}
