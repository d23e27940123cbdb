/*
 * Wraps the NAS device's cloud-pan REST actions and keeps per-user pan settings for the device
 * currently selected. Each request method reads the HTTP gateway and the H100 token, returns
 * quietly if either is empty, and builds a GET query from a fixed REST path, an action name and
 * the stored op_id. It then passes the URL to the shared OkHttp wrapper along with the caller's
 * handler. Settings live in the private "BD" preference file or in SharedPreferencesUtil, under
 * keys that end with the current device's user name plus serial. Every getter and setter therefore
 * depends on HSDeviceInfo.getCurrentDevice() being non-null, and otherwise falls back to a default
 * value or does nothing. The dialog helpers build CustomDialogs, and handleErrorCode turns device
 * error codes into toasts.
 */
package com.selnelia.histor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.GuideView;

import java.util.HashMap;
import java.util.Map;

public class BdPanUtil {

    // 设备支持启动限制下载，限制上传，每个帐号限制TASK个数的最大值，和SUPPORT_MAX_TASK
    public static boolean SUPPORT_MAX_TASK = false;
    /**
     * Only initMaxTaskSize changes this value and SUPPORT_MAX_TASK: Integer.MAX_VALUE with true on
     * devices that pass the version check, and 100 with false otherwise. Both are process-wide
     * statics, so they keep whatever the last call set.
     */
    public static int MAX_TASK_NUIM = 100;

    /**
     * The negative values are result codes returned by the device. handleErrorCode shows a toast
     * for most of them. CODE_OK, CODE_OPID_ERROR, CODE_CAPACITY_FULL, CODE_DEVICE_NETWORK_ERROR,
     * CODE_EXCEED_MAX_PER_DEVICE and CODE_ALREADY_LOGIN reach only its logging default.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_OPERATION_FAIL = -1;
    public static final int CODE_UNKNOWN_ERROR = -4104;
    public static final int CODE_AUTH_CODE_ERROR = -4105;
    public static final int CODE_CONFIG_FILE_ERROR = -4111;
    public static final int CODE_DEVICE_UNREGISTER = -4107;
    public static final int CODE_DEVICE_UNBIND = -4108;
    public static final int CODE_FILE_EXIST = -4109;
    public static final int CODE_OPID_ERROR = -4113;
    public static final int CODE_LOGIN_INVALID = -4115;
    public static final int CODE_ADD_TASK_FAIL = -4116;
    public static final int CODE_UPLOAD_FILE_ERROR = -4117;
    public static final int CODE_CAPACITY_FULL = -4118;
    public static final int CODE_TASK_FULL = -4119;
    public static final int USER_INFO_FAIL = -4120;
    public static final int CODE_BAIDU_SERER_OFFLINE = -4122;
    public static final int USER_NUM_OVERFLOW = -4123;
    public static final int CODE_DEVICE_NETWORK_ERROR = -4124;
    public static final int CODE_FILE_NOT_EXIST = -4126;
    public static final int CODE_CHOOSE_READ_WRITE_FILE = -4131;
    public static final int CODE_CDN_SPACE_OVER_LIMIT = -4134; // CDN空间超出使用限制
    public static final int FOLDER_CREATE_FAIL = -4135;

    public static final int CODE_EXCEED_MAX_PER_DEVICE = -4128; // 该设备下，当前帐号已达到绑定的上限
    public static final int CODE_ALREADY_LOGIN = -4127; // 帐号已被其他设备绑定
    public static final int CODE_DISK_LOST = -2200;//磁盘断开连接

    /**
     * saveSortMode stores these ints and getSortMode returns them. 0 is both the stored fallback
     * and name ascending, so an unset preference reads as name ascending.
     */
    public static final int SORT_NAME_UP = 0;
    public static final int SORT_NAME_DOWN = 1;
    public static final int SORT_TIME_UP = 2;
    public static final int SORT_TIME_DOWN = 3;
    public static final int SORT_SIZE_UP = 4;
    public static final int SORT_SIZE_DOWN = 5;

    public static final int CDN_OPEN = 1;
    public static final int CDN_CLOSE = 0;

    public static final String LOGIN_INVALID = "LOGIN_INVALID";
    public static final String FILE_NOT_EXIST = "FILE_NOT_EXIST";
    public static final String FILE_NOT_EXIST1 = "FILE_NOT_EXIST1";
    public static final String CONFIG_ERROR = "CONFIG_ERROR";
    public static final String UPLOAD_TASK_SUCCESS = "UPLOAD_TASK_SUCCESS";

    /**
     * Name of the private preference file used by every setting here except membership and token,
     * which go through SharedPreferencesUtil.
     */
    public static final String BD = "BD";

    /**
     * If the gateway or the token is empty, the method returns without calling the listener, so
     * the caller gets no callback at all.
     */
    public static void getCurrentTasks(Context context, JsonResponseHandler listener) {
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }
        // getOpId gives 0 when no device is selected or nothing was saved, so the query then
        // carries "op_id=0".
        Long opId = getOpId(context);

        // The map stays empty because every argument travels in the query string.
        Map<String, String> params = new HashMap<>();
        url += "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token()
                + "&action=get_current_tasks&op_id=" + opId;

        HSH100OKHttp.getInstance().get(context, url, params, listener);
    }

    /**
     * Builds a custom vertical layout with the account shown in red between two resource strings,
     * followed by a 1 dp divider line. The single confirm button only dismisses the dialog.
     */
    public static void showAlreadyLoginDialog(Context context, String account) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.removeAllViews();

        TextView textView = new TextView(context);
        // Html.fromHtml parses the whole string, so markup characters inside account are treated
        // as HTML rather than shown literally.
        textView.setText(Html.fromHtml(context.getString(R.string.already_login1) + "<font color='#FF0000'>" + account + "</font>" + context.getString(R.string.already_login2)));
        // Padding is given in dp and converted to pixels through the screen density. At density
        // 2.0 the left, top, right and bottom padding become 80, 30, 80 and 48 px.
        textView.setPadding((int) (GuideView.getDensity(context) * 40),
                (int) (GuideView.getDensity(context) * 15),
                (int) (GuideView.getDensity(context) * 40),
                (int) (GuideView.getDensity(context) * 24));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView);

        View view = new View(context);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (GuideView.getDensity(context) * 1));
        view.setBackgroundColor(Color.parseColor("#B8BECE"));
        view.setLayoutParams(viewParams);
        linearLayout.addView(view);

        builder.setContentView(linearLayout);
        builder.setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * maxTask is formatted into the download-limit message. What cancel and confirm do is decided
     * entirely by the two listeners the caller passes in.
     */
    public static void showDTaskOverLimitDialog(Context context, int maxTask,
                                                DialogInterface.OnClickListener negativeListener,
                                                DialogInterface.OnClickListener positiveListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.over_limit_title));
        builder.setMessage(context.getString(R.string.over_download_limit_msg, maxTask));
        builder.setMessage(context.getString(R.string.over_download_limit_msg, maxTask));
        builder.setNegativeButton(context.getString(R.string.cancel), negativeListener);
        builder.setPositiveButton(context.getString(R.string.confirm), positiveListener);
        builder.create().show();
    }

    /**
     * Upload counterpart of the download-limit dialog, using the upload-limit message and the same
     * caller-supplied cancel and confirm listeners.
     */
    public static void showUTaskOverLimitDialog(Context context, int maxTask,
                                                DialogInterface.OnClickListener negativeListener,
                                                DialogInterface.OnClickListener positiveListener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.over_limit_title));
        builder.setMessage(context.getString(R.string.over_upload_limit_msg, maxTask));
        builder.setNegativeButton(context.getString(R.string.cancel), negativeListener);
        builder.setPositiveButton(context.getString(R.string.confirm), positiveListener);
        builder.create().show();
    }

    /**
     * Cancel only dismisses the dialog. Confirm runs the caller's listener, which decides what
     * logging out does.
     */
    public static void showLogoutDialog(Context context,
                                        DialogInterface.OnClickListener listener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.logout));
        builder.setMessage(context.getString(R.string.logout_msg));
        builder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(context.getString(R.string.confirm), listener);
        builder.create().show();
    }

    /**
     * Writes under "op_id" + user name + serial through commit, which writes synchronously. If no
     * device is selected, the editor is obtained but nothing is written.
     */
    public static void saveOpId(Context context, Long opid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, Activity.MODE_PRIVATE).edit();
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        // opid must not be null, because putLong unboxes it to a primitive long.
        editor.putLong("op_id" + deviceBean.getUserName() + deviceBean.getSn(), opid);
        editor.commit();
    }

    /**
     * Returns 0 both when no device is selected and when this device key has no saved value, so
     * callers cannot tell the two cases apart.
     */
    public static Long getOpId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BD, Activity.MODE_PRIVATE);
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return 0L;
        }
        return sharedPreferences.getLong("op_id" + deviceBean.getUserName() + deviceBean.getSn(), 0);
    }

    /**
     * 保存用户名
     */
    public static void saveBdName(Context context, String userName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, Activity.MODE_PRIVATE).edit();
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        // The key is scoped per device user and serial, so the same pan name is not shared across
        // devices.
        editor.putString("bd_name" + deviceBean.getUserName() + deviceBean.getSn(), userName);
        editor.commit();
    }

    /**
     * 获取用户名
     */
    public static String getBdName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BD, Activity.MODE_PRIVATE);
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return "";
        }
        // With a device selected but no saved name, the result is the baidu_pan resource string.
        // With no device selected, the earlier branch returns "".
        return sharedPreferences.getString("bd_name" + deviceBean.getUserName() + deviceBean.getSn(), context.getString(R.string.baidu_pan));
    }

    /**
     * Maps the enum to the int constants above. SORT_TYPE_BY_NAME_UP and any unlisted mode fall to
     * the default and are stored as 0. A null sortMode throws in the switch, before the device
     * check runs.
     */
    public static void saveSortMode(Context context, HSFileManager.SortMode sortMode) {
        int mode = SORT_NAME_UP;
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, Activity.MODE_PRIVATE).edit();
        switch (sortMode) {
            case SORT_TYPE_BY_NAME_DOWN:
                mode = SORT_NAME_DOWN;
                break;
            case SORT_TYPE_BY_TIME_UP:
                mode = SORT_TIME_UP;
                break;
            case SORT_TYPE_BY_TIME_DOWN:
                mode = SORT_TIME_DOWN;
                break;
            case SORT_TYPE_BY_SIZE_UP:
                mode = SORT_SIZE_UP;
                break;
            case SORT_TYPE_BY_SIZE_DOWN:
                mode = SORT_SIZE_DOWN;
                break;
            default:
                break;
        }
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        editor.putInt("sort_mode" + deviceBean.getUserName() + deviceBean.getSn(), mode);
        editor.commit();
    }

    /**
     * Returns the stored int (0 to 5). If no device is selected or nothing is stored, it returns
     * 0, which is name ascending.
     */
    public static int getSortMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BD, Activity.MODE_PRIVATE);
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return 0;
        }
        return sharedPreferences.getInt("sort_mode" + deviceBean.getUserName() + deviceBean.getSn(), 0);
    }

    /**
     * Membership is read through SharedPreferencesUtil with the same user-plus-serial key suffix,
     * and 0 is returned when no device is selected or nothing is stored.
     */
    public static int isMember(Context context) {
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return 0;
        }
        return (int) SharedPreferencesUtil.getPersistentData(context, "is_member" + deviceBean.getUserName() + deviceBean.getSn(), 0);
    }

    public static void setMember(Context context, int value) {
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }

        SharedPreferencesUtil.setPersistentData(context, "is_member" + deviceBean.getUserName() + deviceBean.getSn(), value);
    }

    public static void setBdToken(Context context, String bdToken) {
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        SharedPreferencesUtil.setPersistentData(context, "bd_token" + deviceBean.getUserName() + deviceBean.getSn(), bdToken);
    }

    /**
     * Returns null when no device is selected but "" when a device is selected with no saved
     * token, so callers must handle both empty forms.
     */
    public static String getBdToken(Context context) {
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return null;
        }
        return SharedPreferencesUtil.getPersistentData(context, "bd_token" + deviceBean.getUserName() + deviceBean.getSn(), "");
    }

    /**
     * Overwrites each listed login cookie with an empty value in the app-wide WebView
     * CookieManager. Other cookies are left untouched, and no flush is requested here.
     */
    public static void clearWebViewCache() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie("openapi.baidu.com", "OAUTHSTOKEN=");
        cookieManager.setCookie(".baidu.com", "BAIDUID=");
        cookieManager.setCookie(".baidu.com", "BDUSS=");
        cookieManager.setCookie(".passport.baidu.com", "SAVEUSERID=");
        cookieManager.setCookie(".passport.baidu.com", "HISTORY=");
        cookieManager.setCookie(".passport.baidu.com", "HOSUPPORT=");
        cookieManager.setCookie(".passport.baidu.com", "STOKEN=");
        cookieManager.setCookie(".passport.baidu.com", "PTOKEN=");
    }

    /**
     * Resets only the login flag and the sort mode for the current device key, leaving op_id,
     * name, token and membership as they are. When no device is selected, it returns early and the
     * cookies are not cleared either.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, Activity.MODE_PRIVATE).edit();
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        editor.putBoolean("isBdLogin" + deviceBean.getUserName() + deviceBean.getSn(), false);
        editor.putInt("sort_mode" + deviceBean.getUserName() + deviceBean.getSn(), 0);
        editor.commit();
        clearWebViewCache();
    }

    /**
     * The flag written here is what getIsBdLogin reads back and what clearLoginInfo resets to
     * false.
     */
    public static void saveIsBdLogin(Context context, boolean isLogin) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, Activity.MODE_PRIVATE).edit();
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        editor.putBoolean("isBdLogin" + deviceBean.getUserName() + deviceBean.getSn(), isLogin);
        editor.commit();
    }

    /**
     * Returns false when no device is selected, the same as for a device whose user never logged
     * in.
     */
    public static boolean getIsBdLogin(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BD, Activity.MODE_PRIVATE);
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return false;
        }
        return sharedPreferences.getBoolean("isBdLogin" + deviceBean.getUserName() + deviceBean.getSn(), false);
    }

    /**
     * isShowed is a Boolean that putBoolean unboxes, so it must not be null.
     */
    public static void saveIsGuideViewShowed(Context context, Boolean isShowed) {
        SharedPreferences.Editor editor = context.getSharedPreferences(BD, Activity.MODE_PRIVATE).edit();
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        editor.putBoolean("isGuideViewShowed" + deviceBean.getUserName() + deviceBean.getSn(), isShowed);
        editor.commit();
    }

    /**
     * A missing device and a never-saved flag both return false.
     */
    public static boolean getIsGuideViewShowed(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BD, Activity.MODE_PRIVATE);
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return false;
        }
        return sharedPreferences.getBoolean("isGuideViewShowed" + deviceBean.getUserName() + deviceBean.getSn(), false);
    }

    /**
     * Shows one short toast per known code. CODE_OPERATION_FAIL and CODE_ADD_TASK_FAIL share the
     * same add_task_fail text, and CODE_FILE_NOT_EXIST also logs. Any other value is only logged;
     * for example CODE_CAPACITY_FULL (-4118) produces a log line and no toast.
     */
    public static void handleErrorCode(int errorCode) {
        switch (errorCode) {
            case CODE_OPERATION_FAIL:
                ToastUtil.showShortToast(R.string.add_task_fail);
                break;
            case CODE_UNKNOWN_ERROR:
                ToastUtil.showShortToast(R.string.unknown_error);
                break;
            case CODE_AUTH_CODE_ERROR:
                ToastUtil.showShortToast(R.string.auth_code_invalid);
                break;
            case CODE_CONFIG_FILE_ERROR:
                ToastUtil.showShortToast(R.string.config_file_error);
                break;
            case CODE_DEVICE_UNREGISTER:
                ToastUtil.showShortToast(R.string.device_unregister);
                break;
            case CODE_DEVICE_UNBIND:
                ToastUtil.showShortToast(R.string.device_unbind);
                break;
            case CODE_FILE_EXIST:
                ToastUtil.showShortToast(R.string.file_exist);
                break;
            case CODE_LOGIN_INVALID:
                ToastUtil.showShortToast(R.string.log_invalid);
                break;
            case CODE_ADD_TASK_FAIL:
                ToastUtil.showShortToast(R.string.add_task_fail);
                break;
            case CODE_UPLOAD_FILE_ERROR:
                ToastUtil.showShortToast(R.string.upload_file_error);
                break;
            case CODE_BAIDU_SERER_OFFLINE:
                ToastUtil.showShortToast(R.string.baidu_server_invalid);
                break;
            case CODE_FILE_NOT_EXIST:
                ToastUtil.showShortToast(R.string.file_not_exist1);
                KLog.e("errorCode:" + errorCode);
                break;
            case CODE_CHOOSE_READ_WRITE_FILE:
                ToastUtil.showShortToast(R.string.choose_read_write_file);
                break;
            case CODE_CDN_SPACE_OVER_LIMIT:
                ToastUtil.showShortToast(R.string.cdn_space_over_limit);
                break;
            case USER_NUM_OVERFLOW:
                ToastUtil.showShortToast(R.string.user_num_overflow);
                break;
            case USER_INFO_FAIL:
                ToastUtil.showShortToast(R.string.user_info_fail);
                break;
            case CODE_DISK_LOST:
                ToastUtil.showShortToast(R.string.disk_lost);
                break;
            case CODE_TASK_FULL:
                ToastUtil.showShortToast(R.string.task_is_full);
                break;
            case FOLDER_CREATE_FAIL:
                ToastUtil.showShortToast(R.string.folder_create_fail);
                break;
            default: {
                KLog.e("errorCode:" + errorCode);
                break;
            }
        }
    }

    /**
     * cdn查询接口
     */
    public static void queryCDNLead(Context context, JsonResponseHandler listener) {
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }
        // Follows the same gateway, token and op_id pattern as getCurrentTasks, differing only in
        // the action name.
        Long opId = getOpId(context);

        Map<String, String> params = new HashMap<>();
        url += "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token()
                + "&action=lead_query&op_id=" + opId;

        HSH100OKHttp.getInstance().get(context, url, params, listener);
    }

    /**
     * cdn查询状态接口
     */
    public static void queryCDNState(Context context, JsonResponseHandler listener) {
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }
        // Uses the same request pattern, with creditearn_query as the action.
        Long opId = getOpId(context);

        Map<String, String> params = new HashMap<>();
        url += "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token()
                + "&action=creditearn_query&op_id=" + opId;

        HSH100OKHttp.getInstance().get(context, url, params, listener);
    }

    /**
     * 打开、关闭CDN
     */
    public static void setCDNState(Context context, int space, int shareBandwidth, JsonResponseHandler listener) {
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }
        // space and shareBandwidth are appended as raw ints. For example, space 100 and
        // shareBandwidth 2 give "...&action=creditearn_on&space=100&sharebw=2&op_id=<id>".
        Long opId = getOpId(context);

        Map<String, String> params = new HashMap<>();
        url += "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token()
                + "&action=creditearn_on&space=" + space + "&sharebw=" + shareBandwidth + "&op_id=" + opId;

        HSH100OKHttp.getInstance().get(context, url, params, listener);
    }

    /**
     * 查看CDN共享路径
     */
    public static void queryCDNPath(Context context, JsonResponseHandler listener) {
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }
        // Uses the same request pattern, with cdnpath_q as the action.
        Long opId = getOpId(context);

        Map<String, String> params = new HashMap<>();
        url += "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token()
                + "&action=cdnpath_q&op_id=" + opId;

        HSH100OKHttp.getInstance().get(context, url, params, listener);
    }

    /**
     * 查看CDN空间信息
     */
    public static void queryCDNSpace(Context context, JsonResponseHandler listener) {
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(ToolUtils.getH100Token())) {
            return;
        }
        // Uses the same request pattern, with cdnspace_q as the action.
        Long opId = getOpId(context);

        Map<String, String> params = new HashMap<>();
        url += "/rest/1.0/bdpan?access_token=" + ToolUtils.getH100Token()
                + "&action=cdnspace_q&op_id=" + opId;

        HSH100OKHttp.getInstance().get(context, url, params, listener);
    }

    /**
     * 获取文件全名的路径
     */
    public static String getFileNamePath(Context context, String path) {
        // Returns the last segment only for paths that contain a slash. "/a/b.txt" splits into
        // ["", "a", "b.txt"] and gives "b.txt", and "/b.txt" splits into ["", "b.txt"] and also
        // gives "b.txt". "a/" splits into ["a"] because split drops trailing empties, so it gives
        // "". A path with no slash also gives "". A null path throws.
        if (path.contains("/")) {
            String[] paths = path.split("/");
            if (paths.length > 2) {
                return paths[paths.length - 1];
            } else if (paths.length == 2) {
                return paths[1];
            }
        }

        return "";
    }

    /**
     * 获取文件的路径的名字
     */
    public static String getCenterNamePath(String path) {
        // Takes the text after the last slash, so "dir/file" gives "file" and "dir/" gives "". A
        // path without a slash is returned whole, so "b.txt" stays "b.txt".
        if (path.contains("/")) {
            return path.substring(path.lastIndexOf("/") + 1);
        } else {
            return path;
        }
    }

    /**
     * 初始化最大下载任务个数，主要用于判断是否超过最大下载个数
     */
    public static void initMaxTaskSize(Context context) {
        // HSH100Util decides whether the device firmware is at least "V1.25.0". If it is, the task
        // limit becomes effectively unlimited; if not, it is 100. Read the two statics only after
        // this has run for the current device.
        if (HSH100Util.isSupportVersion(context, "V1.25.0")) {
            SUPPORT_MAX_TASK = true;
            MAX_TASK_NUIM = Integer.MAX_VALUE;
        } else {
            SUPPORT_MAX_TASK = false;
            MAX_TASK_NUIM = 100;
        }
    }
}
