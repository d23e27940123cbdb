/*
 * Sends two thumbnails of one file to the device gateway's REST file endpoint. The big one is
 * marked quality 1 and the small one quality 3, and both use the same target path. The token and
 * gateway are read again on every call and kept in fields that doUpload uses. The server's answer
 * is only logged, so no caller learns whether either upload worked.
 */
package com.selnelia.histor.transferlist.transferPart;

import android.content.Context;

import com.socks.library.KLog;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 上传缩略图
 */
public class HSH100UploadThumbnailManager {
    private static HSH100UploadThumbnailManager mInstance;


    /**
     * The context, token and gateway are overwritten on each uploadThumbnail call on the shared
     * instance and then read by doUpload.
     */
    private Context context;

    private String mH100AccessToken;
    private String mSaveGateway;

    public static HSH100UploadThumbnailManager getInstance() {
        if (mInstance == null) {
            synchronized (HSH100UploadThumbnailManager.class) {
                if (mInstance == null) {
                    mInstance = new HSH100UploadThumbnailManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * Does nothing unless both the gateway and the token are non-empty. The second request is
     * issued without checking the result of the first.
     */
    public void uploadThumbnail(Context context, File thumbBigFiles, File thumbSmallFiles, String mTargetPath){
        this.context = context;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With an empty gateway or token, neither thumbnail is sent and no error reaches the
        // caller.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        doUpload(thumbBigFiles, true,mTargetPath);
        doUpload(thumbSmallFiles, false,mTargetPath);
    }

    /**
     * Builds the form fields for one thumbnail and posts the file to gateway + "/rest/1.1/file".
     */
    private void doUpload(File file, boolean isBigQuality,String mPath) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "upload_thumbnail");
        params.put("access_token", mH100AccessToken);
        // The boolean only chooses the quality field: true sends "1", false sends "3".
        if (isBigQuality){
            params.put("quality","1");
        } else {
            params.put("quality","3");
        }
        params.put("path", mPath);
        HSOkHttp.getInstance().upload(context, mSaveGateway + "/rest/1.1/file", params, file, new JsonResponseHandler() {
            // Both callbacks only log; nothing is retried, stored or posted to other components.
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                KLog.i("jiangwz-success", isBigQuality+ "--- " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                KLog.i("jiangwz-fail", isBigQuality + error_msg);
            }

        });
    }
}
