/*
 * Talks to the H100 device through its HTTP config endpoint and keeps the phone's view of that
 * device up to date. The request methods send the stored access token to the saved HTTP gateway
 * and return early when there is no gateway. They cache what the device reports in preferences and
 * on the current HSDeviceBean. The build-based version checks that read the current device compare
 * against that cached firmware, so they give false until a firmware containing _ has been stored.
 * Other helpers turn server error codes into dialogs, clear all local data of a removed device,
 * choose the EZOpen SDK region, format Wi-Fi DHCP addresses and turn boundary-separated JSON
 * progress chunks into Handler messages.
 */
package com.selnelia.histor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.socks.library.KLog;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.WechatBackupDataManager;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.feedback.HSFeedbackActivity;
import com.selnelia.histor.feedback.bean.HSFeedbackBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.selnelia.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.h100.H100AllEventDetector;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.h100.filefinder.manager.HSFileFinderManager;
import com.selnelia.histor.h100.newVideo.helper.VideoRecordHelper;
import com.selnelia.histor.h100.shortcuts.data.source.HSShortcutsRepository;
import com.selnelia.histor.h100.shortcuts.data.source.local.HSShortcutsLocalDataSource;
import com.selnelia.histor.h100.shortcuts.data.source.remote.HSShortcutsRemoteDataSource;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.kutil.SP;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.login.intelbean.LoginBean;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.mqtt.HSMqttSocketServer;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.backup.impl.HSHBackupDao;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.HSH100ShareConnectActivity;
import com.selnelia.histor.ui.activities.HSWelcomeActivity;
import com.selnelia.histor.ui.core.common.ServerUploadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSH100Util {
    /**
     * Plain String event that h100NetChange posts on the default EventBus as its first step.
     */
    public static final String CHANGE_NETWEORK = "changenetwork";
    public static final String DISK1 = "NAS-DISK1";
    public static final String DISK2 = "NAS-DISK2";
    /**
     * Message.what for progress messages built by parseJsonToBean: arg1 carries the raw b flag and
     * obj the percent as a boxed Integer, -1 for a failure or an unknown flag.
     */
    public static final int GETPICPRO = 0xb;
    /**
     * Client whose queued and running calls stopLongConnect cancels; nothing in this class assigns
     * it, and stopLongConnect does nothing while it is null.
     */
    public static OkHttpClient okHttpClient;
    /**
     * Turns true when a progress chunk reports b == 0 and is not set back to false anywhere in
     * this class.
     */
    private static Boolean isend = false;
    /**
     * Separator that spliteToJson counts and splits on; bracketl and bracketr mark where a JSON
     * chunk starts and where it must end to be parsed.
     */
    private static String boundary = "--myboundary";
    private static String bracketl = "{";
    private static String bracketr = "}";
    private static final String TUTK = "TUTK";
    private static final String ZENVIVIO = "ZENVIVIO";
    public static String getWayIpS;

    public static boolean isOutVisit = false;

    /**
     * 按错误码提示并处理当前设备状态
     *
     * @param code 错误码
     */
    public static void responseFailureProc(final Activity context, String code) {
        // Screens used for connecting, logging in or sending feedback get no dialog, and a null
        // context also returns here before any call on it. The login test matches any class whose
        // fully qualified name contains "login", which includes everything in the login package.
        if (context == null || (context instanceof HSWelcomeActivity) || (context instanceof HSH100ShareConnectActivity) || (context instanceof HSFeedbackActivity) || context.getClass().getName().contains("login")) {
            return;
        }
        // Codes not listed fall through with no effect. Each branch that ends the session calls
        // ToolUtils.closeDeviceConnect before showing its dialog, so the connection is already
        // closed while the user reads it.
        switch (code) {
            case "-1141":
                // For -1141 nothing is shown when there is no current device, and an empty device
                // name is replaced by the current serial number.
                final HSDeviceBean currentDevicea = HSDeviceInfo.getCurrentDevice();
                if (currentDevicea != null) {
                    String deviceName = currentDevicea.getDeviceName();
                    if (deviceName == null || "".equals(deviceName)) {
                        deviceName = HSDeviceInfo.CURRENT_SN;
                    }
                    DialogUtil.toastMessage(context, String.format(context.getString(R.string.change_guest_success_tip), deviceName), (dialog, id) -> {
                        dialog.dismiss();
                        // Every dialog callback here sets the shared DialogUtil.toastDialog
                        // reference back to null after dismissing, so it does not keep pointing at
                        // a closed dialog.
                        DialogUtil.toastDialog = null;
                    });
                }
                break;
            case "-1117":
                ToolUtils.closeDeviceConnect();
                DialogUtil.toastMessage(context, context.getString(R.string.phonenum_changed), (dialog, id) -> {
                    // 切换到手机号验证页面
                    INSMSPhoneNumActivity.start(context, INSMSPhoneNumActivity.LOGIN);
                    dialog.dismiss();
                    DialogUtil.toastDialog = null;

                });
                break;
            case "-1113":
            case "-1116":
                ToolUtils.closeDeviceConnect();
                final HSDeviceBean currentDevice = HSDeviceInfo.getCurrentDevice();
                if (currentDevice != null) {
                    String deviceName = currentDevice.getDeviceName();
                    if (deviceName == null || "".equals(deviceName)) {
                        deviceName = HSDeviceInfo.CURRENT_SN;
                    }
                    // -1113 and -1116 differ only in the message. Local data for the device is
                    // wiped by deleteNowDevice only when the user confirms the dialog, not when
                    // the code arrives.
                    DialogUtil.toastMessage(context, code.equals("-1113") ? String.format(context.getString(R.string.change_guest_remove_tip), deviceName) : String.format(context.getString(R.string.admin_remove_tip), deviceName), (dialog, id) -> {
                        deleteNowDevice(context);

                        dialog.dismiss();
                        DialogUtil.toastDialog = null;
                    });
                }
                break;
            case "-1100":
                ToolUtils.closeDeviceConnect();
                // No callback is passed here, so for -1100 this method itself removes no local
                // data; it only closes the connection and shows the reset notice.
                DialogUtil.unReactiveMessage(context, 0, StringDeviceUitl.getStringByDevice(R.string.h100_resetted_tip, -1));
                break;
            case "-1142":
                ToastUtil.showShortToast(context.getString(R.string.change_admin_success_tip));
                break;
        }
    }

    public static void jump2AllBrowser(Activity context) {
        // The device list is reloaded from preferences into HSApplication.mDeviceList first, so
        // the static copy and the Intent extra match the stored list. FLAG_ACTIVITY_CLEAR_TOP
        // removes any activities above an existing HSFileActivity in the task, and the result
        // returns to context with request code 2.
        HSApplication.mDeviceList = SharedPreferencesUtil.getDeviceList(context, "deviceList");
        Intent intent = new Intent(context, HSFileActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", 0);
        intent.putExtra("currentItem", R.string.h100);
        intent.putIntegerArrayListExtra("mDeviceList", HSApplication.mDeviceList);
        context.startActivityForResult(intent, 2);
    }


    public static void h100NetChange(final Context context, final Handler mHandler) {
        // Order matters: pairing is stopped and the cached ID is reset before SadpConnect starts a
        // search on the new network.
        EventBus.getDefault().post(CHANGE_NETWEORK);
        //1.停止配对
        ToolUtils.stopEasyConnRunning();
        //重置orbwebid
        ServerUploadManager.Companion.getInstance().getZenvivioId(null);
        //2.发送网络切换消息
        SadpConnect.getInstance().changeNetwork(context, mHandler);
        // The failure message is queued unconditionally and reaches mHandler 3000 ms later unless
        // it is removed from the queue first, which makes it act as a timeout for the search.
        mHandler.sendEmptyMessageDelayed(FileConstants.SADP_SEARCH_FAIL, 3000);
    }

    public static boolean isWifiConnnected(Context con) {
        ConnectivityManager connectivityManager = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not on
        // Wi-Fi; an active mobile network also gives false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isIP(String ip) {
        if (ip.length() < 7 || ip.length() > 15 || "".equals(ip)) {
            return false;
        } else {
            /**
             * 判断IP格式和范围
             */
            String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

            Pattern pat = Pattern.compile(rexp);

            Matcher mat = pat.matcher(ip);

            return mat.find();
        }

    }


    public static String getHDiskName(Context con, DiskBean diskBean) {
        // StringUtil.getAllDiskName takes an HSH100DiskList.DiskListBean, so the nickname, name
        // and type of the DiskBean are copied into a new one before the name is built.
        HSH100DiskList.DiskListBean disk = new HSH100DiskList.DiskListBean();
        disk.setDisk_nickname(diskBean.getDisk_nickname());
        disk.setDisk_name(diskBean.getDisk_name());
        disk.setDisk_type(diskBean.getDisk_type());
        return StringUtil.getAllDiskName(disk, StringUtil.DISK_NAME_TYPE.CUSTOM);
    }

    public static void getH100FirmareVersion() {
        // Asks the device for its system info and caches the reply. It returns at once without a
        // token or a saved HTTP gateway, and all results are handled in the callback.
        String gateWay = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final String h100Token = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(h100Token) || TextUtils.isEmpty(gateWay))
            return;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100Token);
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("cym onSuccess: ", response.toString());
                try {
                    // getString throws JSONException for a missing key, so the keys are read in
                    // the order version, versionID, rcode. A missing key skips every key after it,
                    // and the catch only prints the trace.
                    String version = response.getString("version");
                    if (response.has("mem_size")) {
                        response.getInt("mem_size");
                    }
                    // Only a version containing _ is stored on the device, since that is the
                    // main_build form the build-based checks split. For example, V1.23.0_20200101
                    // is stored and V1.23.0 is not.
                    if (version != null && version.contains("_")) {
                        HSDeviceBean currentDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                        if (currentDevice != null) {
                            currentDevice.setFirmwareVersion(version);
                            HSDeviceInfo.updateDevice(currentDevice);
                        }
                    }
                    String versionID = response.getString("versionID");
                    if (versionID != null) {
                        // versionID is stored per device by prefixing the serial number to the
                        // key, while rcode goes under the single key h100rn shared by all devices.
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "versionID", versionID);
                    }
                    //rcode
                    String rcode = response.getString("rcode");
                    if (!TextUtils.isEmpty(rcode)) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100rn", rcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("cym onFailure: ", statusCode + " " + errorMsg);
            }
        });
    }

    /**
     * 获取H100 内置模块版本，比如TUTK
     */
    public static void getH100ModuleVersion(final String sn) {
        // Asks the device which built-in modules it has. It records Wi-Fi support and the remote
        // connection type both in preferences and on the HSDeviceBean stored for sn. Like the
        // other config calls it needs a token and a saved HTTP gateway, and here also a non-empty
        // sn.
        if (TextUtils.isEmpty(sn))
            return;
        String gateWay = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final String h100Token = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(h100Token) || TextUtils.isEmpty(gateWay))
            return;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100Token);
        params.put("action", "get_cap_info");
        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("cym getH100ModuleVersion: ", response.toString());
                try {
                    // tutkVersion defaults to 1.0 when a successful reply has no tutk_ver.
                    // onFailure below also writes 1.0, so readers see the same value for an old
                    // device and for a failed request.
                    String tutk_ver = "1.0";
                    HSDeviceBean device = HSDeviceInfo.getDevice(sn);

                    // Nothing changes unless code is 0; a non-zero code leaves both the
                    // preferences and the device as they were.
                    if (response.getInt("code") == 0) {
                        if (response.has("tutk_ver")) {
                            tutk_ver = response.getString("tutk_ver");
                        }
                        Boolean supported = true;
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isWifiSupport",
                                supported);
                        // Wi-Fi counts as supported unless the reply has wifi equal to 0; a
                        // missing wifi key keeps the true value just written.
                        device.setWifi("y");
                        if (response.has("wifi") && response.getInt("wifi") == 0) {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isWifiSupport",
                                    false);
                            device.setWifi("n");
                        }
                        // The letters passed to setRct are what isZenviVioSupport and
                        // isTUTKSupport test: o for a ZENVIVIO reply, t for any other rconn_type
                        // or none. Only the matching preference flag is set to true, and the other
                        // flag keeps whatever value it already had.
                        if (response.has("rconn_type")) {
                            if ("ZENVIVIO".equals((String) response.get("rconn_type"))) {
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isZenviVioSupport",
                                        supported);
                                device.setRct("o");

                            } else {
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isTutkSupport",
                                        supported);
                                device.setRct("t");
                            }
                        } else {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isTutkSupport",
                                    supported);
                            device.setRct("t");
                        }
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion",
                                tutk_ver);
                        // The device is saved once, after wifi and rct are both set.
                        HSDeviceInfo.updateDevice(device);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("cym onFailure: ", statusCode + " " + errorMsg);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion", "1.0");
            }
        });
    }

    public static void stopLongConnect() {
        // dispatcher().cancelAll() cancels every queued and running call of this client, not just
        // one connection.
        if (okHttpClient != null)
            okHttpClient.dispatcher().cancelAll();

    }


    private static void spliteToJson(String result, Context con, Handler mHandler,
                                     String cmd) {
        // Splits text that may hold several JSON chunks separated by boundary and passes each
        // complete chunk to parseJsonToBean. Without a boundary, the text is parsed only if it
        // starts with { and ends with }. With boundaries, it must contain both braces. Text that
        // starts with a boundary is cut from the first { either to the end, when there is one
        // boundary, or to the second boundary. The remainder is handled recursively.
        int numbers = stringNumbers(result, boundary);
        if (numbers == 0) {
            String endstr = String.valueOf(result.charAt(result.length() - 1));
            if (result.startsWith(bracketl) && endstr.equals(bracketr)) {
                parseJsonToBean(result, con, mHandler, cmd);
            } else {
                KLog.e("jwfspliteToJson", "numbers: " + numbers + " result: " + result);
                return;
            }
        } else {
            if (result.contains(bracketl) && result.contains(bracketr)) {
                if (result.startsWith(boundary)) {
                    if (numbers == 1) {
                        String endstr = String.valueOf(result.charAt(result.length() - 1));
                        if (endstr.equals(bracketr)) {
                            parseJsonToBean(result.substring(result.indexOf(bracketl)), con, mHandler, cmd);
                        }
                    } else {
                        // Example: for
                        // --myboundary{"b":1,"sc":4,"cc":1}--myboundary{"b":1,"sc":4,"cc":2},
                        // numbers is 2 and index2 points at the second boundary. The first chunk
                        // gives 25 percent, and the recursive call sees one boundary and gives 50
                        // percent.
                        int index2 = findIndex(result, boundary, 2);
                        String substring = result.substring(result.indexOf(bracketl), index2);
                        String endstr = String.valueOf(substring.charAt(substring.length() - 1));
                        if (endstr.equals(bracketr)) {
                            parseJsonToBean(substring, con, mHandler, cmd);
                        }
                        spliteToJson(result.substring(index2), con, mHandler, cmd);
                    }
                } else if (result.startsWith(bracketl)) {
                    String substring = result.substring(0, result.indexOf(boundary));//第一部分是否是完整的json
                    String endstr = String.valueOf(substring.charAt(substring.length() - 1));
                    if (endstr.equals(bracketr)) {
                        parseJsonToBean(substring, con, mHandler, cmd);
                    }
                    // A first part cut off before its closing brace is skipped, but parsing still
                    // resumes from the first { after the boundary.
                    String rest = result.substring(result.indexOf(boundary));
                    if (rest.contains(bracketl)) {
                        spliteToJson(rest.substring(rest.indexOf(bracketl)), con, mHandler, cmd);
                    }

                }
            }
        }
    }

    private static int stringNumbers(String result, String flag) {

        // Counts non-overlapping occurrences of flag by cutting result just past each match until
        // none is left; two boundaries give 2 and none give 0.
        int length = result.length();
        int count = 0;
        while (length >= 0) {
            if (result.indexOf(flag) < 0) {
                break;
            }
            count++;
            length -= result.indexOf(flag) + flag.length();
            result = result.substring(result.indexOf(flag) + flag.length());
        }
        return count;
    }

    /**
     * find is compiled as a regex, which fits "--myboundary" because it has no metacharacters.
     * Returns the start of the count-th match, counting from 1. Returns 0 when there are fewer
     * matches, which looks the same as a match at position 0.
     */
    public static int findIndex(String str, String find, int count) {
        Pattern p = Pattern.compile(find);
        Matcher m = p.matcher(str);
        int j = 0;
        int index = 0;
        for (; m.find(); ) {
            j++;
            if (count == j) {
                index = m.start();
                break;
            }
        }
        return index;
    }

    private static void parseJsonToBean(String result, Context con, Handler mHandler, String cmd) {
        try {
            // Text that is not valid JSON, or a chunk without b, sends no message. b 0 means
            // failure, b 1 means cc of sc items done, and any other b gives -1.
            JSONObject json = new JSONObject(result);
            if (!json.has("b")) {
                return;
            }
            int b = (int) json.get("b");
            int percent = 100;
            if (b == 0) {//异常
                percent = -1;
                isend = true;
            } else if (b == 1) {//正常
                int sc = (int) json.get("sc");
                int cc = (int) json.get("cc");
                // Example: sc 200 and cc 50 give 25. The float division never throws. With sc 0, a
                // positive cc gives Infinity, which Math.round turns into Integer.MAX_VALUE and
                // the clamp lowers to 100. cc and sc both 0 give NaN, which rounds to 0.
                percent = Math.round((((float) cc / sc) * 100));
                if (percent < 0) {
                    percent = 0;
                } else if (percent > 100) {
                    percent = 100;
                }
            } else {
                percent = -1;
            }

            Message msg = Message.obtain();
            msg.what = GETPICPRO;
            msg.arg1 = b;
            msg.obj = percent;
            // mHandler must be non-null; the Handler delivers the message on its own Looper,
            // whatever thread parsed the chunk.
            mHandler.sendMessage(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static boolean isH100NewVersion(Context context, String curVersion) {
        // A version starting with 0x or 0X is treated as a numeric version code and judged by
        // UpdateUtil.cmpByVersionCode. Anything else is compared against the firmware stored on
        // the current device, and an empty or null string gives false.
        if (TextUtils.isEmpty(curVersion))
            return false;
        if (curVersion.startsWith("0x") || curVersion.startsWith("0X"))
            return UpdateUtil.cmpByVersionCode(curVersion);
        else
            return isH100NewVersionByBuild(curVersion);
    }

    private static boolean isH100NewVersionByBuild(String curVersion) {
        // True when the stored firmware is ahead of curVersion: either its main part is greater
        // and its build not smaller, or its build is greater and its main part not smaller. Main
        // is the text before the first _, build the text after the last _, and builds compare as
        // plain strings. curVersion must contain _ whenever such a firmware is stored. Example:
        // V1.23.0_20200101 stored against V1.22.0_20190101 gives true; equal versions give false.
        String latestVersion = null;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            latestVersion = device.getFirmwareVersion(); //当前设备版本
        }
        if (latestVersion != null && latestVersion.contains("_")) {
            String mainCurVersion = latestVersion.substring(0, latestVersion.indexOf("_"));
            String curVersionBuild = latestVersion.substring(latestVersion.lastIndexOf("_") + 1);

            String mainNewVersion = curVersion.substring(0, curVersion.indexOf("_"));
            String newVersionBuild = curVersion.substring(curVersion.lastIndexOf("_") + 1);

            try {
                int mainVersionCompare = compareVersion(mainCurVersion, mainNewVersion);
                int buildVersionCompare = curVersionBuild.compareTo(newVersionBuild);
                //主版本相等则比较build version
                if ((mainVersionCompare > 0 && buildVersionCompare >= 0) || (buildVersionCompare > 0 && mainVersionCompare >= 0))
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isSupportVersion(Context context, String curVersion) {
        if (TextUtils.isEmpty(curVersion))
            return false;
        if (curVersion.startsWith("0x") || curVersion.startsWith("0X"))
            return UpdateUtil.cmpByVersionCode(curVersion);
        else
            return isSupportVersionByBuild(curVersion);
    }

    private static boolean isSupportVersionByBuild(String curVersion) {
        // Compares only the main part of the stored firmware, before its first _, against the
        // whole of curVersion, and gives true when it is equal or greater. Example:
        // V1.23.0_20200101 stored against V1.23.0 compares equal, so true.
        String latestVersion;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            latestVersion = device.getFirmwareVersion(); //当前设备版本
        } else
            return false;
        if (latestVersion != null && latestVersion.contains("_")) {
            String mainCurVersion = latestVersion.substring(0, latestVersion.indexOf("_"));

            try {
                int mainVersionCompare = compareVersion(mainCurVersion, curVersion);
                //只比较主版本，不比较build
                if (mainVersionCompare >= 0)
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public static boolean isSupportVersion(String latestVersionCode, String version) {
        // latestVersionCode is split into main and build at _ or, when it has none, at a space;
        // version is split only at _. Main parts go through HSW100Util.compareVersion, not
        // compareVersion below. One side must be strictly ahead: when the mains compare equal,
        // build 20200101 beats an empty build and gives true, but two empty builds give false.
        if (TextUtils.isEmpty(latestVersionCode))
            return false;
        String mainCurVersion = latestVersionCode;
        String curVersionBuild = "";
        if (latestVersionCode != null && latestVersionCode.contains("_")) {
            mainCurVersion = latestVersionCode.substring(0, latestVersionCode.indexOf("_"));
            curVersionBuild = latestVersionCode.substring(latestVersionCode.lastIndexOf("_") + 1);
        } else if (latestVersionCode != null && latestVersionCode.contains(" ")) {
            mainCurVersion = latestVersionCode.substring(0, latestVersionCode.indexOf(" "));
            curVersionBuild = latestVersionCode.substring(latestVersionCode.lastIndexOf(" ") + 1);
        }
        String mainNewVersion = version;
        String newVersionBuild = "";
        if (version.contains("_")) {
            mainNewVersion = version.substring(0, version.indexOf("_"));
            newVersionBuild = version.substring(version.lastIndexOf("_") + 1);
        }
        try {
            int mainVersionCompare = HSW100Util.compareVersion(mainCurVersion, mainNewVersion);
            int buildVersionCompare = curVersionBuild.compareTo(newVersionBuild);
            //主版本相等则比较build version
            if ((mainVersionCompare > 0 && buildVersionCompare >= 0) || (buildVersionCompare > 0 && mainVersionCompare >= 0))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static int compareVersion(String version1, String version2) throws Exception {
        // Compares dot-separated parts one by one, first by length and only at equal length by
        // characters, so numeric parts of different width order by value. For example, 1.10
        // against 1.9 returns 1 from the length step. When all shared parts match, the part count
        // decides: 1.2 against 1.2.0 returns -1. The result is a difference rather than -1, 0 or
        // 1, so callers test its sign.
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArr1.length, versionArr2.length);// 取最小长度值
        int diff = 0;
        while (idx < minLength
                && (diff = versionArr1[idx].length() - versionArr2[idx].length()) == 0// 先比较长度
                && (diff = versionArr1[idx].compareTo(versionArr2[idx])) == 0) {// 再比较字符
            ++idx;
        }
        return (diff != 0) ? diff : versionArr1.length - versionArr2.length;
    }

    public static void H100UseEZOpenSDK() {
        //获取Model判断使用哪个版本的萤石云 global/国内
        String h100Model = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "h100model", "");
        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        // A stored device with a null model replaces the preference value with null, which the
        // isEmpty check below treats as no model.
        if (deviceBean != null) h100Model = deviceBean.getModel();
        KLog.e("h100型号：" + h100Model);
        if (!TextUtils.isEmpty(h100Model)) {
            KLog.e("设备型号最后一位：" + h100Model.substring(h100Model.length() - 1));
            //如果以I结尾就使用海外SDK
            if (h100Model.substring(h100Model.length() - 1).equals("I")) {
                EZOpenSDK.initLib(HSApplication.getInstance(), "YOUR_EZVIZ_GLOBAL_APP_KEY");
                EZOpenSDK.API_URL = "https://open.ezvizlife.com";
                EZOpenSDK.WEB_URL = "https://openauth.ezvizlife.com";
                EZGlobalSDK.initLib(HSApplication.getInstance(), "YOUR_EZVIZ_GLOBAL_APP_KEY");
                HSEZCloudUtil.getEZAreaId();
                HSApplication.isEZOpenSDKUseAbroad = true;
            } else {
                EZOpenSDK.initLib(HSApplication.getInstance(), "YOUR_EZVIZ_CN_APP_KEY");
                EZOpenSDK.API_URL = "https://open.ys7.com";
                EZOpenSDK.WEB_URL = "https://auth.ys7.com";
                HSApplication.isEZOpenSDKUseAbroad = false;
            }
        } else {
            EZOpenSDK.initLib(HSApplication.getInstance(), "YOUR_EZVIZ_CN_APP_KEY");
            EZOpenSDK.API_URL = "https://open.ys7.com";
            EZOpenSDK.WEB_URL = "https://auth.ys7.com";
            HSApplication.isEZOpenSDKUseAbroad = false;
        }
    }

    public static boolean isChinaModel() {
        return ZenvivioConnect.isInternal == 0;
    }

    public static int getType(HSFileManager.FileTypeFilter filterType) {
        // Maps the listed filters to codes 0 to 7. H_PICTURE, null and any unlisted filter all
        // give 0, so a 0 alone does not tell them apart.
        int type = 0;
        if (filterType == HSFileManager.FileTypeFilter.H_PICTURE)
            type = 0;
        else if (filterType == HSFileManager.FileTypeFilter.H_VIDEO)
            type = 1;
        else if (filterType == HSFileManager.FileTypeFilter.H_MUSIC)
            type = 2;
        else if (filterType == HSFileManager.FileTypeFilter.H_DOCUMENT)
            type = 3;
        else if (filterType == HSFileManager.FileTypeFilter.H_IQIYI)
            type = 4;
        else if (filterType == HSFileManager.FileTypeFilter.H_ALBUM)
            type = 5;
        else if (filterType == HSFileManager.FileTypeFilter.BABY_ALBUM)
            type = 6;
        else if (filterType == HSFileManager.FileTypeFilter.FILTERED_VIDEO)
            type = 7;
        return type;
    }

    public static boolean isZenviVioSupport() {
        HSDeviceBean device;
        // A device being added, recognised by a non-empty SN on ADDING_DEVICE, takes priority over
        // the current device, so during setup the answer is about the new device. rct o, written
        // by getH100ModuleVersion for a ZENVIVIO reply, gives true.
        if (HSDeviceInfo.ADDING_DEVICE != null && !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn()))
            device = HSDeviceInfo.ADDING_DEVICE;
        else
            device = HSDeviceInfo.getCurrentDevice();
        return (device != null && "o".equals(device.getRct()));
    }

    public static boolean isTUTKSupport() {
        HSDeviceBean device;
        // Same priority as isZenviVioSupport, but the current device is found through
        // HSDeviceManager by CURRENT_SN rather than through HSDeviceInfo.getCurrentDevice.
        if (HSDeviceInfo.ADDING_DEVICE != null && !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn()))
            device = HSDeviceInfo.ADDING_DEVICE;
        else
            device = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        // For a non-null device this is the complement of isZenviVioSupport. Both return false when
        // no device is found.
        return (device != null && !"o".equals(device.getRct()));
    }

    public static boolean isWifiSupport() {
        // Defaults to true when getH100ModuleVersion has never stored a value, so a device not yet
        // queried counts as supporting Wi-Fi.
        return (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isWifiSupport", true);
    }

    public static synchronized void checkOutVisit(Context context) {
        // Tells the device that a ZENVIVIO connection succeeded; the reply is only logged.
        // synchronized makes concurrent callers issue the request one at a time. The catches cover
        // only exceptions thrown while the request is issued, not those inside the callbacks.
        final String h100Token = ToolUtils.getH100Token();
        String gateWay = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(h100Token) || ToolUtils.isEmpty(gateWay))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100Token);
        params.put("action", "connect_zenvivio_success");
        try {
            HSOkHttp.getInstance().get(context, gateWay + "/rest/1.1/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject data) {
                    try {
                        KLog.d("checkOutVisit", data.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    KLog.d("checkOutVisit", errorMsg);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /*上报h100设备上Android端的连接接口（有线连接、WiFi连接）*/
    public static void getH100ConnInterface() {
        // Reads which interface the device uses to reach the phone and reports it as an analytics
        // event. Interface 1 becomes Cable and 2 becomes WiFi; other values and non-zero codes
        // send nothing.
        String gateWay = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final String h100Token = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(h100Token) || ToolUtils.isEmpty(gateWay))
            return;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100Token);
        params.put("action", "get_conn_intf");
        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("xy10", "getH100ConnInterface onSuccess response:" + response.toString());
                try {
                    if (response.getInt("code") == 0) {
                        int connInterface = response.getInt("interface");
                        if (connInterface == 1) {
                            UmAppUtil.onEventHConnIntf("Cable");
                        } else if (connInterface == 2) {
                            UmAppUtil.onEventHConnIntf("WiFi");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("xy10", "getH100ConnInterface statusCode:" + statusCode);
            }
        });
    }

    public static void getH100Log(HSFeedbackBean mfeedbackBean) {
        // Asks the device to produce its log for the feedback check ID. Only the gateway is
        // required, so the request is sent even with an empty token, and the reply is only logged.
        String gateWay = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(gateWay))
            return;
        final String h100Token = ToolUtils.getH100Token();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100Token);
        params.put("action", "get_yunlog");
        params.put("checkid", mfeedbackBean.getCheckId());
        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("HSH100Util", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("HSH100Util", errorMsg);
            }
        });
    }

    public static void deleteNowDevice(Activity context) {
        // Removes the current device's local data and session state, then leaves navigation to the
        // login sync result at the end. The h100Deleted event is posted before anything is
        // cleared.
        EventBus.getDefault().post("h100Deleted");

        SharedPreferencesUtil.clearAllH100Data(context);
        HSUploadFileManager.pathMap.remove(HSDeviceInfo.CURRENT_SN);
        SP.deviceClear();
        HSApplication.hasBackupAlbumH100Task = false;
        SharedPreferencesUtil.clearH100TaskFragmentTag(context, "show_task_fragent");
        SharedPreferencesUtil.clearH100TaskFragmentTag(context, "wechat_backup_key");
        WechatBackupDataManager.getInstance().cancelTaskThread();
        SharedPreferencesUtil.deleteDeviceList(context, "deviceList", R.string.h100);
        // These SN-keyed deletions read HSDeviceInfo.CURRENT_SN each time rather than a saved
        // copy, so any step that changes CURRENT_SN must stay after all of them, including
        // removeDeviceBySn near the end.
        HSFrameLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
        HSCategoryLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
        // Transfer tasks are removed by the persisted currentSN value instead. Uploads and
        // downloads are cancelled only when that value is non-empty.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getPersistentData(context, "currentSN", ""))) {
            HSTransferTaskDao.getInstance().deleteTaskByDeviceSN(SharedPreferencesUtil.getPersistentData(context, "currentSN", ""));
            HSOkHttp.getInstance().cancelUpload();
            HSOkHttp.getInstance().cancelDownload();
        }
        HSH100OKHttp.getInstance().cancel();
        HSLongConnectOKHttp.getInstance().cancel();
        VideoRecordHelper.deleteAll(context);
        H100EventSharedPreferencesUtil.clearAll(context);
        H100AllEventDetector.disconnect();
        DecompressManager.getInstance().cancelZipConnect();
        H100AllEventDetector.cancelReconnectTimer();
        // File.delete removes a directory only when it is empty; mkdirs then recreates the temp
        // upload folder if it was removed.
        File uplpadTempFile = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/");
        if (uplpadTempFile.exists()) {
            uplpadTempFile.delete();
            uplpadTempFile.mkdirs();
        }
        HSApplication.CONNECT_MODE = null;
        ToolUtils.stopEasyConnRunning();
        ZenvivioConnect.getInstance().connectType = -1;
        ConnectDevice.getInstance().isConnected = false;
        ConnectDevice.getInstance().isSadpSuccess = false;
        ZenvivioConnect.getInstance().stopConnect();
        HSDeviceManager.getInstance().clearSaveGateway();
        HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = "";
        HSApplication.DEFALUT_UPLOAD_PATH = "";
        HSApplication.CHOOSE_H100_DEFALUT_UPLOAD_PATH = "";
        HSApplication.isUpdateDialogShow = false;
        HSInternalTaskDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
        HSHBackupDao.getInstance().delete();
        HSPluginsLocalDataSource.getInstance().deleteAllPlugins(HSDeviceInfo.CURRENT_SN);
        HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(context.getApplicationContext()),
                HSPluginsLocalDataSource.getInstance()).recoverDefault();
        HSShortcutsRepository.getInstance(HSShortcutsRemoteDataSource.getInstance(context.getApplicationContext()),
                HSShortcutsLocalDataSource.getInstance()).recoverDefault();
        HSFileFinderManager.getInstance().recoverDefault();
        TaskStatusConnect.INSTANCE.resetTaskStutus();
        HSDeviceInfo.deleteCurrentDevice();
        //删除对应sn的device
        HSDeviceManager.getInstance().removeDeviceBySn(HSDeviceInfo.CURRENT_SN);
        //关闭mqtt连接
        HSMqttSocketServer.getInstance().clearSockets();
        Toast.makeText(context, context.getString(R.string.device_already_delete_success), Toast.LENGTH_SHORT).show();
        // The background service is paused and stopped, and the job scheduler suspended, only when
        // they exist.
        if (HSApplication.getmService() != null) {
            HSApplication.getmService().pause();
            HSApplication.getmService().stopSelf();
        }
        if (HSApplication.getJobSchesuler() != null) {
            HSApplication.getJobSchesuler().suspend();
        }
        LoginBean.Syncer helper = new LoginBean.Syncer(context, false);
        // Navigation depends on the login sync: success passes the new LoginBean to unbindSucJump,
        // and failure calls unbindFailJump.
        helper.syncLoginInfo(new LoginBean.Callback() {
            @Override
            public void onSuc(LoginBean bean) {
                helper.unbindSucJump(bean);
            }

            @Override
            public void onFail(int err, String msg) {
                helper.unbindFailJump();
            }
        });
    }

    public static String getWayIpS() {

        // 获取wifi服务
        WifiManager wifiManager = (WifiManager) HSApplication.mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo wifiinfo = wifiManager.getDhcpInfo();
        String wayIp = HSH100Util.long2ip(wifiinfo.gateway);
        KLog.d("HSH100Util", "网关地址：" + wayIp);
        return wayIp;
    }

    public static String getPhoneNetMask() {
        WifiManager wifiManager = (WifiManager) HSApplication.mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo wifiinfo = wifiManager.getDhcpInfo();
        String netMask = HSH100Util.long2ip(wifiinfo.netmask);
        KLog.d("HSH100Util", "子网掩码：" + netMask);
        return netMask;
    }

    public static String getPhoneIp() {
        WifiManager wifiManager = (WifiManager) HSApplication.mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo wifiinfo = wifiManager.getDhcpInfo();
        String phoneIp = HSH100Util.long2ip(wifiinfo.ipAddress);
        KLog.d("HSH100Util", "ip地址：" + phoneIp);
        return phoneIp;
    }

    // 只拼出前三段
    private static String long2Ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append((int) (ip & 0xff));
        sb.append('.');
        sb.append((int) ((ip >> 8) & 0xff));
        sb.append('.');
        sb.append((int) ((ip >> 16) & 0xff));
        return sb.toString();
    }

    // 低字节在前，拼成点分十进制
    private static String long2ip(long ip) {
        // The int arguments widen to long with sign extension, but each byte is masked with 0xff,
        // so addresses whose last octet is 128 or more still print correctly. Example: 0x0101A8C0
        // gives 192.168.1.1.
        StringBuffer sb = new StringBuffer();
        sb.append((int) (ip & 0xff));
        sb.append('.');
        sb.append((int) ((ip >> 8) & 0xff));
        sb.append('.');
        sb.append((int) ((ip >> 16) & 0xff));
        sb.append('.');
        sb.append((int) ((ip >> 24) & 0xff));
        return sb.toString();
    }


    public static void offlineToast(Context context) {
        // Shows at most one toast: a phone network error when the phone has no connection,
        // otherwise a device failure message when the isOnline preference is false. Nothing is
        // shown when both are fine.
        if (!HSWIFIUtil.isConnectNetwork(context))
            ToastUtil.showShortToast(context.getString(R.string.phone_network_error));
        else {
            boolean isOnline = (boolean) SharedPreferencesUtil.getH100Param(context, "isOnline", false);
            if (!isOnline)
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail,-1));
        }
    }

    public static boolean isOffline(Context context) {

        // Returns true, with a toast, when the phone has no network or the isOnline preference is
        // false, and false only when both are up. It uses the application context throughout.
        if (!HSWIFIUtil.isConnectNetwork(HSApplication.getContext()))
            ToastUtil.showShortToast(HSApplication.getContext().getString(R.string.phone_network_error));
        else {
            boolean isOnline = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "isOnline", false);
            if (!isOnline) {
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.save_fail_retry,-1));
                return true;
            } else
                return false;
        }
        return true;
    }

    public static void netFailToast() {
        // Chooses between the phone network error and a generic request failure without looking at
        // the device's isOnline state.
        if (!HSWIFIUtil.isConnectNetwork(HSApplication.getContext()))
            ToastUtil.showShortToast(HSApplication.getContext().getString(R.string.phone_network_error));
        else
            ToastUtil.showShortToast(HSApplication.getContext().getString(R.string.request_fail));
    }

    public static boolean isSupportCDNDevice() {
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device == null) {
            return false;
        }
        return false;
    }

    public static boolean isSupportCDNVersion() {
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            // Passes the current device's firmware to isSupportVersion(String, String) with
            // V1.23.0 as the reference. Because that check needs one side strictly ahead, a
            // firmware whose main part compares equal and has no build suffix gives false.
            return HSH100Util.isSupportVersion(device.getFirmwareVersion(), "V1.23.0");
        }
        return false;
    }

    public static boolean isSupportCDN() {
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            device.getFirmwareVersion();
        }
        return false;
    }

    public static boolean isH100DeluxeEdition(){
        HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        return false;
    }

    public static void responseFailureProc(Context context, int code) {
    }

}
