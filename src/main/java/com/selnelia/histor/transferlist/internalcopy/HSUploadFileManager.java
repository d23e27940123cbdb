/*
 * Singleton that finds which disks on the connected storage device can take uploads and works out
 * the default upload path for the current device serial. The H100 methods fill the shared pathList
 * with mounted disks, either from the quota request or from the app's disk list and its
 * SharedPreferences cache. getDefaultUploadPath must run after pathList is filled: it ranks disks
 * by type and sets the static path fields in HSApplication, calling judgeH100UploadPathExist to
 * recheck a remembered path. initUploadDiskInfo does the same job for W100 with its own request,
 * and results reach the UI as EventBus string events.
 */
package com.selnelia.histor.transferlist.internalcopy;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.UploadSpringPop.BabyPopMenu;
import com.selnelia.histor.ui.view.UploadSpringPop.PopMenu;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StoreageHelper;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSUploadFileManager {
    /**
     * Token and gateway are re-read at the start of each request method and overwritten there, so
     * they only hold the values from the most recent call.
     */
    private String mH100AccessToken;
    private String mSaveGateway;
    /**
     * Mounted disks of the current device, shared by every method here; each fill starts with
     * clear(), so the last fill wins.
     */
    private List<HSH100DiskList.DiskListBean> pathList=new ArrayList<>();
    private static HSUploadFileManager mInstance;
    public static final int RESULT_CHOOSE_PATH = 33;
    public static final int RESULT_ENSURE_UPLOAD = 34;
    /**
     * Static, so any caller can see whether the last getDiskForShare request failed; reset to
     * false at the start of each disk query.
     */
    public static boolean netWorkError = false;
    public static boolean isH100Upload = true;
    public static boolean isFromUpload = false;
    public static final String SHOW_LOADING = "SHOW_LOADING";
    public static final String VALUE_DISK_EXIST = "VALUE_DISK_EXIST";
    public static final String VALUE_DISK_NOT_EXIST = "VALUE_DISK_NOT_EXIST";
    public static final String GET_W100_DEFALUT_PATH_SUCCESS = "GET_W100_DEFALUT_PATH_SUCCESS";
    public static final String GET_DEFALUT_PATH_SUCCESS = "GET_DEFALUT_PATH_SUCCESS";
    public static final String BD_DEFAULT_UPLOAD_PATH = "/来自：示例应用";
    public static final String CHANGE_DEFALUT_PATH_SUCCESS = "CHANGE_DEFALUT_PATH_SUCCESS";
    /**
     * Static map from device serial (HSDeviceInfo.CURRENT_SN) to the upload path shown for that
     * device, so a choice survives later calls in this process; nothing shown here writes it to
     * storage.
     */
    public static HashMap<String,String> pathMap = new HashMap<String, String>();
    public static final String DISK_KEY = "DISK_KEY";
    public static String BD_TEMP_UPLOAD_PATH = "";

    /**
     * Lazily created under the class lock, so concurrent first calls still end up sharing one
     * instance.
     */
    public static synchronized HSUploadFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSUploadFileManager();
        }
        return mInstance;
    }
    /**
     * Callback given a disk entry of the W100 HSDiskList type, not the H100 type held in pathList.
     */
    public interface DUPathOnclick{
        void setDUPathOnclick(HSDiskList.DiskListBean diskBean);
    }

    /**
     * Get disk list.
     */
    public void getDiskForShare(final Context context) {

        // Reset on each query; a failed request sets it to true.
        netWorkError = false;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no gateway the method returns before any request, so no EXIST or NOT_EXIST event is
        // posted and listeners waiting for one get nothing.
        if (mSaveGateway == null || mSaveGateway.length() <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_space");
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {

            @Override
            public void onSuccess(int statusCode, HSH100DiskList hsH100DiskList) {
                // Cleared only once a response arrives, so on failure pathList keeps the disks
                // from the previous successful query.
                pathList.clear();
                List<HSH100DiskList.DiskListBean> diskList = hsH100DiskList.getDisk_list();
                // initRootPath runs on the full list, unmounted disks included, before the mounted
                // filter below.
                StringUtil.initRootPath(diskList);
                if (diskList.size() > 0) {
                    int num = 0;
                    for (int i = 0; i < diskList.size(); i++) {
                        if ("mounted".equals(diskList.get(i).getStatus())) {
                            pathList.add(diskList.get(i));
                            // num counts mounted disks, so VALUE_DISK_EXIST is posted once per
                            // response, on the first one: statuses unmounted, mounted, mounted
                            // give one event and two entries in pathList.
                            if(num < 1){
                                EventBus.getDefault().post(VALUE_DISK_EXIST);
                            }
                            num++;
                        }
                    }
                    // Reached when the list has entries but none is mounted; an empty list takes
                    // the else branch with the same event and toast.
                    if(num == 0){
                        EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                        ToastUtil.showShortToast(R.string.no_available_upload_disk);
                    }
                }else{
                    EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                    ToastUtil.showShortToast(R.string.no_available_upload_disk);
                }
            }

            // A failed request is reported as "no disk" with a network toast, as in getH100AvalueDisk.
            @Override
            public void onFailure(int statusCode, String error_msg) {
                netWorkError = true;
                EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                ToastUtil.showShortToast(R.string.network_anomaly);

            }
        });
    }

    /**
     * Same quota request and mounted-disk handling as getDiskForShare, but its failure branch does
     * not set netWorkError, so after a failure here the flag stays false from the reset above.
     */
    public void getH100AvalueDisk(final Context context) {

        netWorkError = false;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway == null || mSaveGateway.length() <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_space");
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {

            @Override
            public void onSuccess(int statusCode, HSH100DiskList hsH100DiskList) {
                pathList.clear();
                List<HSH100DiskList.DiskListBean> diskList = hsH100DiskList.getDisk_list();
                StringUtil.initRootPath(diskList);
                if (diskList.size() > 0) {
                    int num = 0;
                    for (int i = 0; i < diskList.size(); i++) {
                        if (diskList.get(i).getStatus().equals("mounted")){
                            pathList.add(diskList.get(i));
                            if(num < 1){
                                EventBus.getDefault().post(VALUE_DISK_EXIST);
                            }
                            num++;
                        }
                    }

                    if(num == 0){
                        EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                        ToastUtil.showShortToast(R.string.no_available_upload_disk);
                    }

                }else{
                    EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                    ToastUtil.showShortToast(R.string.no_available_upload_disk);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                EventBus.getDefault().post(VALUE_DISK_NOT_EXIST);
                ToastUtil.showShortToast(R.string.network_anomaly);
            }
        });
    }

    public void initDiskListMap(Context context) {
        // Unlike the request methods, this fills pathList synchronously from data already held by
        // the app, so getDefaultUploadPath can run straight after it.
        pathList.clear();
        // Runs before the disk list is read below, so any refresh it makes to the app's disk data
        // is seen by the check that follows.
        StoreageHelper.getStorageData(context);
        if (HSApplication.getInstance().getDiskList() != null && !HSApplication.getInstance().getDiskList().getDisk_list().isEmpty()) {
            List<HSH100DiskList.DiskListBean> diskListBeans = new ArrayList<HSH100DiskList.DiskListBean>();
            for (int i=0; i< HSApplication.getInstance().getDiskList().getDisk_list().size(); i++){
                if(HSApplication.getInstance().getDiskList().getDisk_list().get(i).getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
                    diskListBeans.add(HSApplication.getInstance().getDiskList().getDisk_list().get(i));
                }
            }
            pathList.addAll(diskListBeans);
            // Only a non-empty live list overwrites the cache under DISK_KEY, and only its mounted
            // entries are saved.
            SharedPreferencesUtil.setTList(HSApplication.getInstance(), DISK_KEY, pathList);
            KLog.e("更新了缓存", SharedPreferencesUtil.getTList(HSApplication.getInstance(),
                    DISK_KEY, HSH100DiskList.DiskListBean.class).size());
        } else {
            // With no live disk list, the last cached mounted list is used instead; if that is
            // empty too, the method returns below and the double-disk flag is left unchanged.
            pathList.addAll(SharedPreferencesUtil.getTList(HSApplication.getInstance(), DISK_KEY, HSH100DiskList.DiskListBean.class));
            KLog.e("使用了缓存", SharedPreferencesUtil.getTList(HSApplication.getInstance(),
                    DISK_KEY, HSH100DiskList.DiskListBean.class).size());
        }
        if (pathList.isEmpty()) {
            return;
        }
        StringUtil.initRootPath(pathList);
        int size = 0;
        int num = 0;
        if (pathList.size() > 0) {
            size = pathList.size();

            for (int i = 0; i < size; i++) {
                String disk_type = pathList.get(i).getDisk_type();
                String status = pathList.get(i).getStatus();
                // Counts mounted A-side and B-side internal disks; the status is checked again
                // here because entries may come from the cache.
                if (("disk_a".equals(disk_type) || "disk_a1".equals(disk_type)) && "mounted".equals(status)) {
                    num++;
                }
                if (("disk_b".equals(disk_type) || "disk_b1".equals(disk_type)) && "mounted".equals(status)) {
                    num++;
                }
            }
        }
        // Two or more counted disks mark the device as double-disk: a mounted disk_a and a mounted
        // disk_b1 give num 2 and true. Two disk_a entries also reach 2, because both checks add to
        // the same counter.
        if (num < 2) {
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false);
        } else {
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", true);
        }
    }

    public void getDefaultUploadPath(Context context) {

        // A path already remembered for this serial is kept as the user's choice; an empty string
        // means no choice is remembered yet.
        if(pathMap.containsKey(HSDeviceInfo.CURRENT_SN)) {
            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = pathMap.get(HSDeviceInfo.CURRENT_SN);
        }else{
            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = "";
        }

        // Default path order: internal disk A, internal disk B, winspace, USB disk, SD card
        boolean found=false;
        for (int i = 0; i < pathList.size(); i++) {
            HSH100DiskList.DiskListBean diskListBean = pathList.get(i);
            // contains() matches by prefix as well, so disk_a1 is taken as disk_a, and
            // external_disk 0 keeps only internal disks in the first two passes.
            if (diskListBean.getDisk_type().contains("disk_a") && diskListBean.getExternal_disk() == 0) {
                HSApplication.DEFALUT_UPLOAD_PATH = diskListBean.getDisk_path();
                found = true;
                break;
            }
        }
        if (!found) {
            for (int i = 0; i < pathList.size(); i++) {
                HSH100DiskList.DiskListBean diskListBean = pathList.get(i);
                if (diskListBean.getDisk_type().contains("disk_b") && diskListBean.getExternal_disk() == 0) {
                    HSApplication.DEFALUT_UPLOAD_PATH = diskListBean.getDisk_path();
                    found = true;
                    break;
                }
            }
        }
        // The winspace_a pass has no external_disk check, while the udisk and sd passes below
        // accept only external disks (external_disk 1).
        if (!found){
            for (int i = 0; i < pathList.size(); i++) {
                HSH100DiskList.DiskListBean diskListBean = pathList.get(i);
                if (diskListBean.getDisk_type().contains("winspace_a")) {
                    HSApplication.DEFALUT_UPLOAD_PATH = diskListBean.getDisk_path();
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            for (int i = 0; i < pathList.size(); i++) {
                HSH100DiskList.DiskListBean diskListBean = pathList.get(i);
                if (diskListBean.getDisk_type().contains("udisk") && diskListBean.getExternal_disk() == 1) {
                    HSApplication.DEFALUT_UPLOAD_PATH = diskListBean.getDisk_path();
                    found = true;
                    break;
                }
            }
        }
        // If no pass matches, DEFALUT_UPLOAD_PATH keeps whatever value it had before this call.
        if (!found) {
            for (int i = 0; i < pathList.size(); i++) {
                HSH100DiskList.DiskListBean diskListBean = pathList.get(i);
                if (diskListBean.getDisk_type().contains("sd") && diskListBean.getExternal_disk() == 1) {
                    HSApplication.DEFALUT_UPLOAD_PATH = diskListBean.getDisk_path();
                    break;
                }
            }
        }
        // With nothing remembered, the ranked default is used, or the localized prompt text when
        // the default is empty; that result is stored for this serial.
        if("".equals(HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH)) {
            if ("".equals(HSApplication.DEFALUT_UPLOAD_PATH)) {
                HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH =  context.getString(R.string.select_upload_path);
            } else {
                HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = HSApplication.DEFALUT_UPLOAD_PATH;
            }
            EventBus.getDefault().post(GET_DEFALUT_PATH_SUCCESS);
            pathMap.put(HSDeviceInfo.CURRENT_SN,HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
        }else{
            // A remembered path is not trusted as is: it is checked against the device, which
            // posts the event and updates pathMap once the request finishes.
            HSUploadFileManager.getInstance().judgeH100UploadPathExist(context,HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
        }
    }

    /**
     * W100: reads the device's disks and sets the default upload path (first mounted internal
     * disk, else the first mounted external one). A path chosen for this device in pathMap is
     * kept; with no disk the user is asked to pick one. Posts GET_W100_DEFALUT_PATH_SUCCESS.
     */
    public void initUploadDiskInfo(final Context context) {
        String w100AccessToken = SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        String saveGateway = SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_space");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
            @Override
            public void onSuccess(int statusCode, HSDiskList response) {
                String internalPath = "";
                String externalPath = "";
                List<HSDiskList.DiskListBean> diskList = response.getDisk_list();
                // A null disk_list ends the loop at once, leaving both paths empty, so the default
                // becomes empty and the prompt is shown unless a remembered path exists.
                for (int i = 0; diskList != null && i < diskList.size(); i++) {
                    HSDiskList.DiskListBean disk = diskList.get(i);
                    if (!"mounted".equals(disk.getStatus())) {
                        continue;
                    }
                    if (disk.getExternal_disk() == 1) {
                        // Only the first mounted external disk is kept; later ones are ignored,
                        // and the same rule holds for internal disks.
                        if ("".equals(externalPath)) externalPath = disk.getDisk_path();
                    } else if ("".equals(internalPath)) {
                        internalPath = disk.getDisk_path();
                    }
                }
                // Internal is preferred: with internal /a and external /u, the default is /a, and
                // /u is used only when no internal disk is mounted.
                HSApplication.DEFALUT_UPLOAD_PATH = "".equals(internalPath) ? externalPath : internalPath;
                if (pathMap.containsKey(HSDeviceInfo.CURRENT_SN)) {
                    HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = pathMap.get(HSDeviceInfo.CURRENT_SN);
                } else if ("".equals(HSApplication.DEFALUT_UPLOAD_PATH)) {
                    HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                } else {
                    HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = HSApplication.DEFALUT_UPLOAD_PATH;
                    // Only a real path is stored in pathMap; the prompt text is not, so the next
                    // call can still pick up a disk that has been mounted since.
                    pathMap.put(HSDeviceInfo.CURRENT_SN, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                }
                EventBus.getDefault().post(GET_W100_DEFALUT_PATH_SUCCESS);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("initUploadDiskInfo", statusCode + " " + error_msg);
                // Failure always shows the prompt and posts the same success event, so listeners
                // must read CHOOSE_DEFALUT_UPLOAD_PATH rather than rely on the event name; pathMap
                // is left unchanged.
                HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                EventBus.getDefault().post(GET_W100_DEFALUT_PATH_SUCCESS);
            }
        });
    }

    public void judgeH100UploadPathExist(final Context context, final String upLoadPath) {

        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway == null || mSaveGateway.length() <= 0) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        String cur_path = "";


            String path = "";
            try {
                // If encoding throws, path stays empty, and the request is sent with an empty path
                // parameter.
                path = URLEncoder.encode(upLoadPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cur_path = path;

        params.put("access_token", mH100AccessToken);
        params.put("action", "get_info");
        params.put("path", cur_path);
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                try {
                    // A missing, null or empty path in the reply means the remembered path no
                    // longer exists; it is then replaced by the ranked default, or by the prompt
                    // when no default is set. Any other reply leaves the remembered choice in
                    // place.
                    if (json.isNull("path") || json.getString("path").equals("")) {

                        if (HSApplication.DEFALUT_UPLOAD_PATH.equals("")) {
                            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                        } else {
                            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = HSApplication.DEFALUT_UPLOAD_PATH;
                        }
                    }

                    // Posted whether or not the path was replaced; if parsing throws, neither the
                    // event nor the pathMap update happens.
                    EventBus.getDefault().post(GET_DEFALUT_PATH_SUCCESS);
                    pathMap.put(HSDeviceInfo.CURRENT_SN,HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // On request failure the prompt text is stored in pathMap for this serial,
                // replacing the remembered path.
                HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = context.getString(R.string.select_upload_path);
                pathMap.put(HSDeviceInfo.CURRENT_SN,HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                EventBus.getDefault().post(GET_DEFALUT_PATH_SUCCESS);
            }
        });

    }


    public PopMenu startUploadFile(Activity activity, int x, View.OnClickListener listener) {

        // The menu is attached to the activity, and taps outside it go to the given listener; the
        // menu is returned so the caller can control it after show().
        PopMenu menu = new PopMenu.Builder().attachToActivity(activity)
                .setOutListener(listener)
                .tension(50).friction(4.0)
                .build();
        menu.show();
        return menu;
    }

    public BabyPopMenu startBabyUploadFile(Activity activity, int x, View.OnClickListener listener) {
        BabyPopMenu.Builder attachToActivity = new BabyPopMenu.Builder().attachToActivity(activity);
        attachToActivity.tension(30).friction(6.5);
        // Built by passing the builder to the constructor instead of calling build(), and shown
        // through showBabyUpload rather than show().
        BabyPopMenu babyPopMenu = new BabyPopMenu(attachToActivity);
        babyPopMenu.showBabyUpload();
        return babyPopMenu;

    }

}
