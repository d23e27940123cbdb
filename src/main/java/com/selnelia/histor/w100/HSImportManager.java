/*
 * Backs up a connected SD card or USB drive onto the device's internal disk through the gateway's
 * REST API. loadDiskData reads the access token and gateway from SharedPreferences into static
 * fields, fetches the disk list, and sorts mounted disks into external and internal lists. For
 * each external disk matching the requested type, importToDevice builds the backup URL and
 * getDirSize asks the gateway for the source folder's total size. When the size arrives, a message
 * is sent to the static handler, which builds the request and passes it with the sized backup bean
 * to HSEventManager. All steps share the static token, gateway and disk lists, so importToDevice
 * relies on loadDiskData having filled them.
 */
package com.selnelia.histor.w100;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class HSImportManager {
    private static final String TAG = "HSImportManager";

    /**
     * Both values are reloaded on every loadDiskData call and reused by the later size and backup
     * requests.
     */
    private static String w100AccessToken;
    private static String saveGateway;

    /**
     * Message code that hands a counted size from the network callback to mHandler.
     */
    public static final int GET_DIRSIZE = 0x16;

    /**
     * These three lists are rebuilt on each successful quota response; importToDevice reads the
     * internal list to pick the backup target.
     */
    private static ArrayList<HSDiskList.DiskListBean> mMountediskList;
    private static ArrayList<HSDiskList.DiskListBean> mExternalMountediskList;
    private static ArrayList<HSDiskList.DiskListBean> mInternalMountediskList;

    /**
     * type selects the source: "sd" for sd_a, "udisk" for both udisk_a and udisk_b, "udiska" or
     * "udiskb" for one drive; any other value starts no import.
     */
    public static void loadDiskData(final Context context, final String type) {
        w100AccessToken = SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(context, "saveGateway", "");
        // With no saved gateway no request is sent and the disk lists keep their previous
        // contents.
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_space");

        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {


            @Override
            public void onSuccess(int statusCode, HSDiskList response) {
                Log.d("jwfgetspace", "onSuccess:statusCode "+statusCode+"  response"+response.toString());
                List<HSDiskList.DiskListBean> mDiskList = response.getDisk_list();

                // A response without disk_list leaves the lists from any earlier call untouched.
                if (mDiskList != null) {
                    mMountediskList = new ArrayList<HSDiskList.DiskListBean>();
                    mExternalMountediskList = new ArrayList<HSDiskList.DiskListBean>();
                    mInternalMountediskList = new ArrayList<HSDiskList.DiskListBean>();

                    if (mDiskList.size() > 0) {
                        for (int i = 0; i < mDiskList.size(); i++) {
                            // Only disks whose status is exactly "mounted" go forward.
                            if (mDiskList.get(i).getStatus().equals("mounted")) {
                                mMountediskList.add(mDiskList.get(i));
                            }
                        }
                    }


                    if (mMountediskList.size() > 0) {
                        for (int i = 0; i < mMountediskList.size(); i++) {
                            String status = mMountediskList.get(i).getStatus();
                            // external_disk 1 marks an external drive and 0 an internal one; other
                            // values land in neither list.
                            if (status.equals("mounted") && mMountediskList.get(i).getExternal_disk() == 1) {
                                mExternalMountediskList.add(mMountediskList.get(i));
                            } else if (status.equals("mounted") && mMountediskList.get(i).getExternal_disk() == 0) {
                                mInternalMountediskList.add(mMountediskList.get(i));
                            }
                        }

                        // This requires at least one mounted disk that is not external plus at
                        // least one external disk; for example, one mounted internal disk and one
                        // USB drive gives 2 > 1, so the loop runs, while a lone USB drive gives 1
                        // > 1 and nothing happens.
                        if (mMountediskList.size() > mExternalMountediskList.size()) {
                            if (mExternalMountediskList.size() > 0) {

                                for (int i = 0; i < mExternalMountediskList.size(); i++) {
                                    HSDiskList.DiskListBean diskListBean = mExternalMountediskList.get(i);
                                    String diskPath = diskListBean.getDisk_path();

                                    if ("sd".equals(type)) {
                                        if (diskPath.contains("/drives/sd_a")) {
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.SD_TO_W100);
                                        }
                                    } else if("udisk".equals(type)) {
                                        if (diskPath.contains("/drives/udisk_a")) {
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.UDISK_A_TO_W100);
                                        } else if (diskPath.contains("/drives/udisk_b")) {
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.UDISK_B_TO_W100);
                                        }
                                    } else if("udiska".equals(type)) {
                                        if (diskPath.contains("/drives/udisk_a")) {
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.UDISK_A_TO_W100);
                                        }
                                    }else if("udiskb".equals(type)) {
                                        if (diskPath.contains("/drives/udisk_b")) {
                                            importToDevice(diskListBean, HSBackUpBean.BackUpOperate.UDISK_B_TO_W100);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Failures of the disk query go to the shared failure handler and no import
                // starts.
                Log.d("jwfgetspace", "onFailure:statusCode "+statusCode+"response"+error_msg.toString());
                HSW100Util.responseFailureProc(HSApplication.getInstance(),statusCode,error_msg);
            }
        });
    }

    /**
     * Builds the backup request for one source disk and then counts its size; the backup is never
     * sent from here directly.
     */
    private static void importToDevice(HSDiskList.DiskListBean diskListBean, HSBackUpBean.BackUpOperate backUpOperate) {

        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }

        // Can be empty even after the check in loadDiskData when the non-external mounted disk has
        // an external_disk value other than 0.
        if (mInternalMountediskList.size() <= 0) {
            return;
        }

        // The first internal disk is always the backup target.
        String toDiskPath = mInternalMountediskList.get(0).getDisk_path();

        String backUpName = diskListBean.getDisk_name();
        // With no disk name, the last path segment is used in upper case; for example
        // "/drives/udisk_a" becomes "UDISK_A", giving the target "…/Backup/[Backup]UDISK_A".
        if (backUpName == null || backUpName.length() == 0) {
            String tempBackUpName = diskListBean.getDisk_path();
            int startPos = tempBackUpName.lastIndexOf("/") + 1;
            int endPos = tempBackUpName.length();
            backUpName = tempBackUpName.substring(startPos, endPos).toUpperCase();
        }

        // The backup lands in "<internal path>/Backup/[Backup]<name>". Source and target paths are
        // URL-encoded into the query string; uuid goes in as is.
        final String url = saveGateway + "/rest/1.0/config" +
                "?access_token=" + w100AccessToken + "&action=backup_mobile_to_local&from=" + StringUtil.urlEncode(diskListBean.getDisk_path())
                + "&to=" + StringUtil.urlEncode(toDiskPath + "/Backup/[Backup]" + backUpName) + "&disk_uuid=" + diskListBean.getDisk_uuid();
        // The bean only records the operation here; its total size is filled in by mHandler once
        // the count returns.
        final HSBackUpBean backUpBean = new HSBackUpBean();
        backUpBean.setBackUpOperate(backUpOperate);

        // The import is chained behind the size count so the bean carries the total before the
        // transfer is handed off.
        getDirSize(diskListBean.getDisk_path(), url, backUpBean);
    }


    /**
     * Asks the gateway to count the folder at filePath and forwards the result with the prepared
     * url and bean to mHandler.
     */
    private static void getDirSize(final String filePath, final String url, final HSBackUpBean backUpBean) {

        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "count_dir");
        String path = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run.
            path = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", path);

        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("total_size")) {
                    try {
                        // total_size is read through its string form, so a value like 1048576
                        // parses the same whether the JSON holds it as a number or a string.
                        long dirSize = Long.valueOf(response.get("total_size").toString());
                        // The size, url and bean travel together in one Bundle so the handler has
                        // everything needed to start the import.
                        Message msg = new Message();
                        msg.what = GET_DIRSIZE;
                        Bundle bundle = new Bundle();
                        bundle.putLong("dirSize", dirSize);
                        bundle.putString("url", url);
                        bundle.putSerializable("backUpBean", backUpBean);
                        msg.obj = bundle;
                        mHandler.sendMessage(msg);
                        Log.e(TAG, "dirSize111: "+dirSize);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This check is separate from the total_size one, so a response carrying both keys
                // both queues the import and reports the code; -2029 and -1 are only logged before
                // the same report.
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == -2029) {
                            Log.e(TAG, "onSuccess: " + code);
                        } else if (code == -1) {
                            Log.e(TAG, "onSuccess: " + code);
                        }
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed count is reported, and no import starts for that disk.
            @Override
            public void onFailure(int statusCode, String error_msg) {
                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
            }
        });
    }

    /**
     * Created with no Looper argument, so it delivers on the looper of the thread that first
     * initializes this class.
     */
    private static Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_DIRSIZE:
                        Bundle bundle = (Bundle) msg.obj;
                        // A missing size reads as 0 and a missing url as an empty string.
                        long dirSize = bundle.getLong("dirSize", 0);
                        String url = bundle.getString("url", "");
                        
                        HSBackUpBean backUpBean = (HSBackUpBean) bundle.getSerializable("backUpBean");
                        // The URL already holds every query parameter, so the request needs
                        // nothing else.
                        Request request = new Request.Builder().url(url).build();

                        // The total must be set before the hand-off, because the bean is passed on
                        // as is.
                        backUpBean.setTotalSize(dirSize);

                        // From here the transfer is driven by HSEventManager; this class keeps no
                        // further track of it.
                        HSEventManager.getInstance().importConnection(request, backUpBean);
                    Log.d(TAG, "handleMessage: totalSize: "+dirSize + " BackUpOperate(): "+backUpBean.getBackUpOperate());
                    break;
                default:
                    break;
            }
        };
    };
}
