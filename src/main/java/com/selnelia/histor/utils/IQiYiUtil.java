/*
 * Plays local or gateway-hosted videos in the app whose package is PKG_NAME, and sends config
 * requests about that app to the device gateway. Both playback entry points first check that the
 * app is installed. If it is missing, or no activity takes the intent, showDownloadIQiYiDialog
 * offers the store page. Remote playback builds a download URL on the gateway, URL-encodes it, and
 * embeds it in a custom-scheme Uri. setMode, getIQiYiInfo and uninstall share iQiYiGet, which
 * appends the parameters to the URL and enqueues the call; results come back as
 * InitIQiYiResultBean or GetIQiYiInfoBean events on the default EventBus, or as toasts for
 * uninstall.
 */
package com.selnelia.histor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.response.IResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.fragments.HSTaskManageriQiyDownloadFragment;
import com.selnelia.histor.ui.view.CustomDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class IQiYiUtil {
    /**
     * Package opened in the store by showDownloadIQiYiDialog; isIQiYiInstalled checks the same
     * value written as a literal.
     */
    private static final String PKG_NAME = "com.qiyi.video";
    /**
     * Dialog shown whenever the app is not installed or its activity cannot be found; the positive
     * button opens the store page and cancel only dismisses.
     */
    private static void showDownloadIQiYiDialog(final Context context) {
        new CustomDialog.Builder(context)
                .setMessage(context.getString(R.string.no_iqiyi_to_download))
                .setPositiveButton(context.getString(R.string.download_now),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchAppStore(context,PKG_NAME,"");
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Opens the store details page for appPkg, pinned to the store package marketPkg when that is
     * non-empty. An empty appPkg does nothing, and any failure to start, such as no store being
     * installed, is caught and only printed.
     */
    private static void launchAppStore(Context ctx,final String appPkg, String marketPkg) {
        try {
            if (!TextUtils.isEmpty(appPkg)) {
                final Uri marketUri = Uri.parse("market://details?id=" + appPkg);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                if (!TextUtils.isEmpty(marketPkg)) {
                    marketIntent.setPackage(marketPkg);
                }
                // Needed because ctx may be an application or service context, which cannot start
                // an activity without a new task.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(marketIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false;
     * any other result means installed.
     */
    private static boolean isIQiYiInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.qiyi.video", 0);
            KLog.e("dbg6", "安装了爱奇艺");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            KLog.e("dbg6", "没有安装爱奇艺");
            return false;
        }
        return true;
    }

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private IQiYiUtil() {
    }

    /**
     * mDevice is compared with string resource ids (R.string.local, R.string.h100, R.string.w100)
     * that act as device tags. Local files go to the default video handler, with checks on which
     * app that is. Other tags show a confirmation first and then call startToPlayIQiYiVideo with
     * the same tag.
     */
    public static void showInvokeIQiYiDialog(final Context context, final String nonEncodedFilePath, @Nullable final String title,final int mDevice) {
        if(isIQiYiInstalled(context)){
            if(mDevice==R.string.local){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On API 24+ the file is shared as a content Uri, so the receiving app needs read
                // permission granted through the intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                Uri contentUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileUtil.getVideoContentUri(context, new File(nonEncodedFilePath));
                }
                else {
                    contentUri = Uri.fromFile(new File(nonEncodedFilePath));
                }
                intent.setDataAndType(contentUri,"video/*");
                // With MATCH_DEFAULT_ONLY this returns the default handler, or the system chooser
                // (package "android") when no default is set; the package name picks the branch
                // below.
                final ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                KLog.e("dbg6",info.activityInfo.packageName);
                // Case 1: some other player app is the default. The user is told that playback
                // needs the target app and is offered that app's details settings, where its
                // default can be reset.
                if((!info.activityInfo.packageName.contains("android")&&!info.activityInfo.packageName.contains("qiyi"))){
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setMessage(R.string.qsv_only_for_iqiyi_and_reset_default_setting);
                    builder.setNegativeButton(R.string.cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(R.string.reset_default_setting,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the package captured from info, so the settings page
                                    // opened is the current default handler's.
                                    Intent setIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + info.activityInfo.packageName));
                                    context.startActivity(setIntent);
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }else if(info.activityInfo.packageName.contains("qiyi")){
                    context.startActivity(intent);
                }else {
                    // Case 3: the package contains "android", usually the chooser, so a toast
                    // hints which app to pick before it opens. If nothing resolves the intent, the
                    // app is treated as missing and the download is offered.
                    try{
                        ToastUtil.showShortToast(R.string.qsv_only_for_iqiyi);
                        context.startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        KLog.e("dbg6", "没有安装爱奇艺");
                        showDownloadIQiYiDialog(context);
                    }

                }
            }else {
                // Any non-local tag: the confirm button starts remote playback, passing mDevice
                // through unchanged.
                new CustomDialog.Builder(context)
                        .setMessage(context.getString(R.string.confirm_to_open_iqiyi))
                        .setPositiveButton(context.getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startToPlayIQiYiVideo(context, nonEncodedFilePath, title,mDevice);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }

        }else {
            showDownloadIQiYiDialog(context);
        }
    }

    /**
     * Starts the app's player through a custom action, with a Uri that points to the video's
     * download URL on the device gateway. Only R.string.h100 and R.string.w100 set data; any other
     * tag launches the player with no Uri. An empty gateway returns before launching, with no
     * message to the user.
     */
    private static void startToPlayIQiYiVideo(Context context, String nonEncodedFilePath, @Nullable String title,int mDevice) {
        Intent intent = new Intent("android.intent.action.qiyivideo.player");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(mDevice == R.string.h100){
            // H100 takes its gateway from HSDeviceManager and its token from
            // ToolUtils.getH100Token.
            String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            if(TextUtils.isEmpty(saveGateWay))
                return;
            String prefix = saveGateWay+"/rest/1.0/file?access_token="+ ToolUtils.getH100Token()+"&action=download&path=";
            String mUrlParam = prefix+nonEncodedFilePath;

            try {
                mUrlParam = URLEncoder.encode(mUrlParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // offline_text is the title, or, when title is null, the path minus its last four
            // characters (an extension such as .mp4): /v/a.mp4 gives /v/a. If that shortened path
            // is empty, title is used as given.
            String preFix = "qiyimobile://self/com_qiyi_video/res.made?key=YOUR_IQIYI_APP_KEY&identifier=qymobile&from_type=27&from_sub_type=113&to=1&progress=0&rotation=0&down=0&offline_text="+(title == null && nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4).length() > 0 ?
                    nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4):title)+"&offline_local_url=";
            Uri uri = Uri.parse(preFix+mUrlParam);
            intent.setData(uri);
        }else if(mDevice == R.string.w100){
            // W100 reads its gateway and token from shared preferences under the keys saveGateway
            // and w100AccessToken, each defaulting to an empty string; an empty token is still
            // sent.
            String saveGateWay = SharedPreferencesUtil.getParam(context,"saveGateway","");
            String mW100token = SharedPreferencesUtil.getParam(context,"w100AccessToken","");
            if(TextUtils.isEmpty(saveGateWay))
                return;
            String prefix = saveGateWay+"/rest/1.0/file?access_token="+mW100token+"&action=download&path=";
            String mUrlParam = prefix+nonEncodedFilePath;

            try {
                mUrlParam = URLEncoder.encode(mUrlParam, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Same Uri layout as the H100 branch; only the sources of the gateway and token
            // differ.
            String preFix = "qiyimobile://self/com_qiyi_video/res.made?key=YOUR_IQIYI_APP_KEY&identifier=qymobile&from_type=27&from_sub_type=113&to=1&progress=0&rotation=0&down=0&offline_text="+(title == null && nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4).length() > 0 ?
                    nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4):title)+"&offline_local_url=";
            Uri uri = Uri.parse(preFix+mUrlParam);
            intent.setData(uri);
        }


        // ActivityNotFoundException means no activity handles the custom action, which is treated
        // as the app being absent.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            KLog.e("dbg6", "没有安装爱奇艺");
            showDownloadIQiYiDialog(context);
        }
    }

    /**
     * Three-argument variant: after the confirmation dialog it always plays through the H100
     * gateway, and it has no local-file branch.
     */
    public static void showInvokeIQiYiDialog(final Context context, final String nonEncodedFilePath, @Nullable final String title) {
        if(isIQiYiInstalled(context)){
            new CustomDialog.Builder(context)
                    .setMessage(context.getString(R.string.confirm_to_open_iqiyi))
                    .setPositiveButton(context.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startToPlayIQiYiVideo(context, nonEncodedFilePath, title);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }else {
            showDownloadIQiYiDialog(context);
        }
    }

    /**
     * Follows the H100 path of the four-argument overload: the gateway comes from HSDeviceManager
     * and the token from ToolUtils, the URL is encoded whole, and offline_text falls back to the
     * path without its last four characters.
     */
    private static void startToPlayIQiYiVideo(Context context, String nonEncodedFilePath, @Nullable String title) {
        Intent intent = new Intent("android.intent.action.qiyivideo.player");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(TextUtils.isEmpty(saveGateWay))
            return;
        String prefix = saveGateWay+"/rest/1.0/file?access_token="+ ToolUtils.getH100Token()+"&action=download&path=";
        String mUrlParam = prefix+nonEncodedFilePath;
        try {
            mUrlParam = URLEncoder.encode(mUrlParam, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String preFix = "qiyimobile://self/com_qiyi_video/res.made?key=YOUR_IQIYI_APP_KEY&identifier=qymobile&from_type=27&from_sub_type=113&to=1&progress=0&rotation=0&down=0&offline_text="+(title == null && nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4).length() > 0 ?
                nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4):title)+"&offline_local_url=";
        Uri uri = Uri.parse(preFix+mUrlParam);
        intent.setData(uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            KLog.e("dbg6", "没有安装爱奇艺");
            showDownloadIQiYiDialog(context);
        }
    }

    /**
     * 调用爱奇艺接口初始化看看
     */
    public static void initIQiYi(Context context) {
        // Passes mode "1" as given to the gateway's set_iqiyi_mode action; the outcome arrives as
        // an InitIQiYiResultBean event.
        setMode(context,"1");
    }

    /**
     * 调用爱奇艺接口设置模式
     */
    private static void setMode(final Context context, String mode) {
        //calculate access token
        String h100AccessToken = ToolUtils.getH100Token();

        // With no gateway the request is skipped and -400 is posted, so subscribers still receive
        // a result.
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGateWay)) {
            EventBus.getDefault().post(new InitIQiYiResultBean(-400, ""));
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("access_token", h100AccessToken);
        map.put("action", "set_iqiyi_mode");
        map.put("iqiyi_mode", mode);
        int mTimeOut = 10000;
        if (isConnectByTutk(context))
            mTimeOut = 15000;
        OkHttpClient mClient = new OkHttpClient.Builder()
                .connectTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
        // Sent as a GET to /rest/1.1/config, with the map as query parameters.
        iQiYiGet(mClient, null, saveGateWay + "/rest/1.1/config" , map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                // For a finishing Activity the result is dropped and no event is posted.
                if(context instanceof Activity){
                    if(((Activity)context).isFinishing())
                        return;
                }
                KLog.e("dbg6 setMode onSuccess: ", code + " " + response);
                try {
                    // Posts the server's own "code" field. A missing field throws JSONException,
                    // which is only printed, and then no event is posted.
                    EventBus.getDefault().post(new InitIQiYiResultBean((Integer) response.get("code"), ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if(context instanceof Activity){
                    if(((Activity)context).isFinishing())
                        return;
                }
                KLog.e("dbg6 setMode onFailure: ", code + " " + msg);
                InitIQiYiResultBean initIQiYiResultBean;
                // Failures become code 10000 when the message names SocketTimeoutException and 400
                // otherwise; msg is carried along in both cases.
                if (msg.contains("java.net.SocketTimeoutException")) {
                    initIQiYiResultBean = new InitIQiYiResultBean(10000, msg);
                } else {
                    initIQiYiResultBean = new InitIQiYiResultBean(400, msg);
                }
                EventBus.getDefault().post(initIQiYiResultBean);
            }
        });
    }

    public static boolean isConnectByTutk(Context context){
        if(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)!=null&&HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP).contains("127.0.0.1"))
            return true;
        else
            return false;
    }

    /**
     * 调用爱奇艺接口获取deviceid
     */
    public static void getIQiYiInfo(final Context context) {
        String h100AccessToken = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Unlike setMode, an empty gateway returns here without posting any event.
        if (ToolUtils.isEmpty(saveGateWay)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", h100AccessToken);
        map.put("action", "get_iqiyi_authinfo");
        int mTimeOut = 10000;
        if (isConnectByTutk(context))
            mTimeOut = 15000;
        OkHttpClient mClient = new OkHttpClient.Builder()
                .connectTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
        // Same GET as setMode, with action get_iqiyi_authinfo; success reads deviceId, vendor and
        // token from the top level of the JSON.
        iQiYiGet(mClient, null, saveGateWay + "/rest/1.1/config", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                if(context instanceof Activity){
                    if(((Activity)context).isFinishing())
                        return;
                }
                KLog.e("dbg6 getIQiYiInfo onSuccess: ", code + " " + response);
                try {
                    String deviceId = response.getString("deviceId");

                    // Code 0 marks success. If any of the three fields is missing, JSONException
                    // is thrown and code -1 is posted instead.
                    GetIQiYiInfoBean getIQiYiInfoBean = new GetIQiYiInfoBean(0, "");
                    getIQiYiInfoBean.setDeviceId(deviceId);
                    getIQiYiInfoBean.setVendor(response.getString("vendor"));
                    getIQiYiInfoBean.setToken(response.getString("token"));

                    EventBus.getDefault().post(getIQiYiInfoBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new GetIQiYiInfoBean(-1, ""));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if(context instanceof Activity){
                    if(((Activity)context).isFinishing())
                        return;
                }
                KLog.e("dbg6 getIQiYiInfo onFailure: ", code + " " + msg);
                GetIQiYiInfoBean getIQiYiInfoBean;
                // Timeouts map to 10000; other failures keep the handler's code.
                if (msg.contains("java.net.SocketTimeoutException")) {
                    getIQiYiInfoBean = new GetIQiYiInfoBean(10000, msg);
                } else {
                    getIQiYiInfoBean = new GetIQiYiInfoBean(code, msg);
                }
                EventBus.getDefault().post(getIQiYiInfoBean);
            }
        });
    }

    /**
     * Asks the gateway to uninstall with action iqiyi_uninstall: toDelete=true sends
     * data_delete=yes and false sends no. Returns silently when there is no gateway.
     */
    public static void uninstall(final Context context,boolean toDelete) {
        String h100AccessToken = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGateWay)) {
            return;
        }
        String data_delete = null;
        if (toDelete)
            data_delete = "yes";
        else
            data_delete = "no";
        Map<String, String> map = new HashMap<>();
        map.put("access_token", h100AccessToken);
        map.put("action", "iqiyi_uninstall");
        map.put("data_delete", data_delete);
        int mTimeOut = 10000;
        if (isConnectByTutk(context))
            mTimeOut = 15000;
        OkHttpClient mClient = new OkHttpClient.Builder()
                .connectTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(mTimeOut, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
        iQiYiGet(mClient, null, saveGateWay + "/rest/1.1/config", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                if(context instanceof Activity){
                    if(((Activity)context).isFinishing())
                        return;
                }
                KLog.e("dbg6 uninstall onSuccess: ", code + " " + response);
                ToastUtil.showShortToast(R.string.uninstall_success);
                // On success the current Activity is finished. A non-Activity context instead
                // starts MainActivity in a fresh task, and CLEAR_TASK drops any activities already
                // in it.
                if(context instanceof Activity){
                    ((Activity)context).finish();
                }else{
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // The log comes before the finishing check, so failures are logged even when the
                // toast is skipped.
                KLog.e("dbg6 uninstall onFailure: ", code + " " + msg);
                if(context instanceof Activity){
                    if(((Activity)context).isFinishing())
                        return;
                }
                ToastUtil.showShortToast(R.string.uninstall_fail);
            }
        });
    }

    /**
     * 爱奇艺下载的get请求
     */
    public static void iQiYiGet(OkHttpClient client, Context tag, String url, Map<String, String> params, IResponseHandler responseHandler) {
        // Builds the query string by hand. The first entry gets '?' and the rest '&', in HashMap
        // iteration order, and keys and values are inserted as given. For example, url /c with
        // {action=a} gives /c?action=a. Null or empty params leave the URL unchanged.
        String modifyUrl = url;
        if (params != null && params.size() > 0) {
            int index = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (index == 0) {
                    modifyUrl += ("?" + entry.getKey() + "=" + entry.getValue());
                } else {
                    modifyUrl += ("&" + entry.getKey() + "=" + entry.getValue());
                }
                index += 1;
            }
        }

        Request request;

        // A non-null tag is attached to the request through Request.Builder.tag; every caller in
        // this class passes null.
        if (tag == null) {
            request = new Request.Builder()
                    .url(modifyUrl)
                    .build();
        } else {
            request = new Request.Builder()
                    .tag(tag)
                    .url(modifyUrl)
                    .build();
        }
        // The call runs asynchronously. new Handler() binds to the calling thread's Looper, so
        // callers need a thread that has one, such as the main thread. The handler and
        // responseHandler are both passed to IQiYiCallback.
        client.newCall(request)
                .enqueue(new HSTaskManageriQiyDownloadFragment.IQiYiCallback(new Handler(), responseHandler));
    }

    /**
     * Event for setMode results: code is the server's code, -400 for no gateway, 10000 for a
     * timeout, or 400 for other failures; msg holds the failure text or is empty.
     */
    public static class InitIQiYiResultBean {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Package-private, so only code in this package creates these events.
         */
        InitIQiYiResultBean(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * Event for getIQiYiInfo: code 0 with deviceId, vendor and token filled on success, -1 when
     * the response lacks a field, 10000 on timeout, otherwise the failure code together with msg.
     */
    public static class GetIQiYiInfoBean {
        private String deviceId;
        private String token;
        private String vendor;
        private int code;
        private String msg;

        public String getDeviceId() {
            return deviceId;
        }

        void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getVendor() {
            return vendor;
        }

        void setVendor(String vendor) {
            this.vendor = vendor;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        GetIQiYiInfoBean(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
