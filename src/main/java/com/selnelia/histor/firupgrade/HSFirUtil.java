/*
 * Checks for newer builds of this app and installs them. getFirAPPLatestVersion asks the fir API
 * for the latest build and compares it with the installed versionCode. checkPgyerUpdate runs the
 * same check through PgyUpdateManager. Both show an HSAppUpdateDialog, guarded by the shared
 * HSApplication.isUpdateDialogShow flag, and record when they showed it. downloadAPP queues an APK
 * with the system DownloadManager, stores its target in the static downloadUpdateApkFilePath, and
 * registers a DownloadReceiver that reads that path to launch the installer. getDownloadToken
 * passes the token from its response on to installAPP.
 */
package com.selnelia.histor.firupgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.HSAppUpdateDialog;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSFirUtil {
    //fir应用id
    public static final String Android_APP_FIR_ID = "YOUR_FIR_APP_ID";
    //fir应用token
    public static final String Android_APP_FIR_TOKEN = "YOUR_FIR_API_TOKEN";
    //固定字段区分ios android
    public static final String Android_APP_FIR_TYPE = "android";
    //包名
    public static final String Android_APP_BUNDLE_ID = HSApplication.getInstance().getPackageName();
    //下载更新apk文件路径
    public static String downloadUpdateApkFilePath = "";

    /**
     * The developer flag only controls the feedback toasts. The update dialog follows the version
     * check alone, whatever the flag is.
     */
    public static void getFirAPPLatestVersion(final Context context, final boolean developer) {
        Map<String, String> paramsMaps = new HashMap<>();
        // Every fir request here except installAPP authenticates with this same token, sent under
        // the parameter name api_token.
        paramsMaps.put("api_token", Android_APP_FIR_TOKEN);
        //http://api.fir.im/apps/latest/:id?api_token=ffffffff
        HSOkHttp.getInstance().get(context, "https://api.fir.im/apps/latest/" + Android_APP_FIR_ID, paramsMaps, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("cym7 ", response.toString());
                // Gson maps the raw JSON onto HSFirLatesInfo. Its build field is the remote
                // versionCode used in the comparison below.
                HSFirLatesInfo info = new Gson().fromJson(response.toString(), HSFirLatesInfo.class);
                try {
                    // A null or non-numeric build makes Integer.valueOf throw. The catch below
                    // handles it and shows the failure toast only in developer mode.
                    int version = Integer.valueOf(info.getBuild());
                    //大于当前客户端的版本号就是有更新版本
                    int currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // The comparison is strict. A remote build of "42" against an installed
                    // versionCode of 41 opens the dialog. A remote build of "41" counts as up to
                    // date.
                    if (version > currentVersion) {
                        //显示App更新dialog对话框
                        if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                            // The context is cast to Activity. A non-Activity context throws here
                            // and ends in the catch. A finishing or destroyed Activity ends the
                            // check quietly, so no dialog is attached to a dying window.
                            return;
                        }
                        HSAppUpdateDialog dialog = new HSAppUpdateDialog(context, info);
                        // The process-wide flag is set before show(), so a second check, from
                        // either service, cannot stack another dialog on top of this one.
                        if (!HSApplication.isUpdateDialogShow && !dialog.isShowing()) {
                            HSApplication.isUpdateDialogShow = true;
                            dialog.show();
                            // The check time under APPCheckUpdateTime is written only when a
                            // dialog was actually shown, not on every successful request.
                            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "APPCheckUpdateTime", System.currentTimeMillis());
                        }
                    } else if (developer) {
                        ToastUtil.showShortToast("当前APP已是最新版本，Fir上无更新版本");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    KLog.e("cym7 " + e.toString());
                    if (developer) {
                        ToastUtil.showShortToast("APP更新检测失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("cym7 ", statusCode + " " + error_msg);
                if (developer) {
                    ToastUtil.showShortToast("APP更新检测失败");
                }
            }
        });
    }

    //调用fir获取APP详情
    public static void getAPPInfo(final Context context) {
        // The app-details response is logged and nothing else. No result is parsed or returned to
        // the caller.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("api_token", Android_APP_FIR_TOKEN);
        //http://api.fir.im/apps/:id
        HSOkHttp.getInstance().get(context, "http://api.fir.im/apps/" + Android_APP_FIR_ID, paramsMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("cym7 ", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("cym7 ", statusCode + " " + error_msg);
            }
        });
    }

    //获取下载token,用于请求安装APP
    public static void getDownloadToken(final Context context) {
        // This is the first half of a two-step call: a successful response with a download_token
        // goes straight on to installAPP.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("api_token", Android_APP_FIR_TOKEN);
        //http://api.fir.im/apps/:id/download_token?api_token=ffffffff
        HSOkHttp.getInstance().get(context, "http://api.fir.im/apps/" + Android_APP_FIR_ID + "/download_token", paramsMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("cym7 ", response.toString());
                // If the response has no download_token, the chain stops silently and installAPP
                // is never called.
                if (response.has("download_token")) {
                    try {
                        String token = response.getString("download_token");
                        installAPP(context, token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("cym7 ", statusCode + " " + error_msg);
            }
        });
    }

    //请求安装APP
    public static void installAPP(Context context, String token) {
        // This call authenticates with the download token from getDownloadToken instead of the api
        // token. Its response is only logged.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("download_token", token);
        //http://api.fir.im/apps/:id/install?download_token=xxxxxxxx
        HSOkHttp.getInstance().get(context, "http://api.fir.im/apps/" + Android_APP_FIR_ID + "/install", paramsMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("cym7 ", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("cym7 ", statusCode + " " + error_msg);
            }
        });
    }

    //通过系统DownloadManager下载APP
    public static void downloadAPP(Context context, String url, String name) {
        // A null or empty url does nothing at all: no request is queued and no receiver is
        // registered.
        if (!TextUtils.isEmpty(url)) {
            // Any exception while building or queueing the request is printed and swallowed, so
            // the caller gets no signal of failure.
            try {
                Uri uri = Uri.parse(url);
                DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request mRequest = new DownloadManager.Request(uri);
                mRequest.setVisibleInDownloadsUi(true);//设置在下载中心显示
                mRequest.setTitle(context.getString(R.string.app_name));
                mRequest.setDescription(context.getString(R.string.fir_app_upgrade));
                // The APK MIME type lets the finished download be opened by the package installer.
                mRequest.setMimeType("application/vnd.android.package-archive");
                mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载中及完成后通知可见
                //判断sd卡是否存在
                String state = Environment.getExternalStorageState();
                // The download is queued only when external storage is mounted. Otherwise it is
                // only logged and nothing is downloaded.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // The target is HSApplication.CACHE + name + ".apk"; for name "v2" that is
                    // CACHE + "v2.apk". The static field is overwritten on each call, so the
                    // receiver installs whatever path was set last.
                    downloadUpdateApkFilePath = HSApplication.CACHE + name + ".apk";
                    //删除上一个旧文件
                    File file = new File(downloadUpdateApkFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // After queueing, a new DownloadReceiver is registered for
                    // ACTION_DOWNLOAD_COMPLETE on every call. The id returned by enqueue is not
                    // kept, and the receiver does not check which download finished.
                    mRequest.setDestinationUri(Uri.fromFile(new File(downloadUpdateApkFilePath)));
                    //加入下载队列
                    downManager.enqueue(mRequest);
                    //下载完毕后安装
                    context.registerReceiver(new DownloadReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                } else {
                    // Without mounted storage, no receiver is registered either.
                    KLog.i("cym7", "没有SD卡");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void installNormal(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // The read-permission flag is added only on API 24 and higher, together with the
            // policy change above.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Static so it can be registered without an HSFirUtil instance. It gets the APK path only
     * through the static downloadUpdateApkFilePath.
     */
    public static class DownloadReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // It unregisters itself on the first completion broadcast, so each registration
            // triggers at most one install attempt.
            context.unregisterReceiver(this);
            // An empty path means downloadAPP never reached the storage branch, so there is
            // nothing to install.
            if (!TextUtils.isEmpty(downloadUpdateApkFilePath)) {
                installNormal(context, downloadUpdateApkFilePath);
            }
        }
    }

    /**
     * 使用蒲公英检查APP更新
     */
    public static void checkPgyerUpdate(final Context context, final boolean developer) {
        // register() starts the check. The outcome arrives on exactly one of the three listener
        // callbacks below: no update, update available, or failure.
        new PgyUpdateManager.Builder()
                .setForced(false)                //设置是否强制更新
                .setUserCanRetry(false)         //失败后是否提示重新下载
                .setDeleteHistroyApk(false)     // 检查更新前是否删除本地历史 Apk
                .setUpdateManagerListener(new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        //没有更新时回调此方法
                        KLog.d("pgyer", "there is no new version");
                        // As in the fir path, the "up to date" toast appears only in developer
                        // mode.
                        if (developer) {
                            ToastUtil.showShortToast("当前APP已是最新版本，蒲公英上无更新版本");
                        }
                    }

                    @Override
                    public void onUpdateAvailable(AppBean appBean) {
                        //有更新时回调此方法
                        KLog.d("pgyer", "there is new version can update" + "new versionCode is " + appBean.getVersionCode());
                        try {
                            //显示App更新dialog对话框
                            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                // The same Activity cast and lifecycle guard as the fir path. A
                                // non-Activity context throws and lands in the catch below.
                                return;
                            }
                            // This uses the AppBean constructor of the dialog. The shared flag
                            // below is the same one the fir path uses.
                            HSAppUpdateDialog dialog = new HSAppUpdateDialog(context, appBean);
                            if (!HSApplication.isUpdateDialogShow && !dialog.isShowing()) {
                                HSApplication.isUpdateDialogShow = true;
                                dialog.show();
                                SharedPreferencesUtil.setParam(HSApplication.getInstance(), "APPCheckUpdateTime", System.currentTimeMillis());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            KLog.e("cym7 " + e.toString());
                            if (developer) {
                                ToastUtil.showShortToast("APP更新检测失败");
                            }
                        }
                    }

                    // 检查更新失败
                    @Override
                    public void checkUpdateFailed(Exception e) {
                        // SDK-side failures are logged with the exception. The user is told only
                        // in developer mode.
                        KLog.e("pgyer", "check update failed ", e);
                        if (developer) {
                            ToastUtil.showShortToast("APP更新检测失败");
                        }
                    }
                }).register();
    }
}
