/*
 * Keeps shortcut beans in an insertion-ordered map keyed by shortcut id. The map is filled from
 * the local data source for the current device and user, or from the remote source when that list
 * is empty, no device is set or the cache is dirty; a remote result is also written back to the
 * local store. Edits go as requests to the HTTP gateway's /rest/1.1/file endpoint with an access
 * token, and most successes call refreshShortcut, which refetches the remote list in the
 * background and then updates the cache, local store and observers. A single shared instance comes
 * from getInstance.
 */
package com.selnelia.histor.h100.shortcuts.data.source;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.h100.shortcuts.data.source.local.HSShortcutsLocalDataSource;
import com.selnelia.histor.h100.shortcuts.data.source.remote.HSShortcutsRemoteDataSource;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.base.NoDataCallback;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.presenter.HSH100Presenter;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSShortcutsRepository implements HSShortcutsDataSource {

    /**
     * Null until the first load, and again after a null list is loaded; otherwise it maps shortcut
     * id to bean in the order of the loaded list. processLoadedShortcuts and getCachedShortcuts
     * both touch it while holding this object's lock.
     */
    Map<Integer, HSShortcutBean> mCachedShortcuts;

    private HSShortcutsRemoteDataSource mShortcutsRemoteDataSource;

    private HSShortcutsLocalDataSource mShortcutsLocalDataSource;

    /**
     * When true, getShortcuts skips both the cache and the local store and goes straight to the
     * remote source; every call to processLoadedShortcuts clears it.
     */
    boolean mCacheIsDirty;
    /**
     * Set true only when getShortcuts has just fetched from the remote source, and reset at the
     * start of each getShortcuts. While it is true, refreshShortcut does nothing, so a fresh
     * server load is not fetched twice; callers that need a refresh anyway set it false first.
     */
    boolean mCacheIsNew;

    private List<ShortcutsRepositoryObserver> mObservers = new ArrayList<>();

    private HSShortcutsRepository(@NonNull HSShortcutsRemoteDataSource shortcutsRemoteDataSource,
                                  @NonNull HSShortcutsLocalDataSource shortcutsLocalDataSource) {
        // checkNotNull throws NullPointerException on a null source, so both fields are non-null
        // once construction succeeds.
        mShortcutsRemoteDataSource = Preconditions.checkNotNull(shortcutsRemoteDataSource);
        mShortcutsLocalDataSource = Preconditions.checkNotNull(shortcutsLocalDataSource);
    }

    private static HSShortcutsRepository INSTANCE = null;

    public static HSShortcutsRepository getInstance(HSShortcutsRemoteDataSource shortcutsRemoteDataSource,
                                                    HSShortcutsLocalDataSource shortcutsLocalDataSource) {
        // Only the first call's arguments are used; later calls return the existing instance and
        // ignore the sources passed in.
        if (INSTANCE == null) {
            INSTANCE = new HSShortcutsRepository(shortcutsRemoteDataSource, shortcutsLocalDataSource);
        }
        return INSTANCE;
    }

    public void addContentObserver(ShortcutsRepositoryObserver observer){
        // Adding an observer that is already registered (by equals) has no effect, so it is
        // notified once per event.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeContentObserver(ShortcutsRepositoryObserver observer) {
        mObservers.remove(observer);
    }

    public void notifyContentObserver(List<HSShortcutBean> shortcutsList){
        for (ShortcutsRepositoryObserver observer : mObservers) {
            observer.onShortcutsChanged(shortcutsList);
        }
    }

    private void notifyOperateFailObserver() {
        for (ShortcutsRepositoryObserver observer : mObservers) {
            observer.onShortcutsOperateFail();
        }
    }

    private void notifyFailedMsgObserver(HSShortcutBean shortcut, int errcode) {
        for (ShortcutsRepositoryObserver observer : mObservers) {
            // Only the first registered observer that is an HSH100Presenter gets the message,
            // since the loop stops there; nothing is sent if there is none.
            if (observer instanceof HSH100Presenter) {
                observer.onShortcutsFailedMsg(shortcut, errcode);
                break;
            }
        }
    }

    /**
     * Callbacks run on the thread of the notify call that triggers them; for the list sent by
     * refreshShortcut that is the main thread.
     */
    public interface ShortcutsRepositoryObserver {
        void onShortcutsOperateFail();
        void onShortcutsChanged(List<HSShortcutBean> shortcutsList);
        void onDeletedShortcut(HSShortcutBean shortcut);
        void onSortShortcuts(List<HSShortcutBean> shortcutsList);
        void onShortcutsFailedMsg(HSShortcutBean shortcut, int errcode);
    }

    @Override
    @Nullable
    public List<HSShortcutBean> getShortcuts() {
        // Cleared first so the flag reflects only this call: it ends true only if this call went
        // to the remote source.
        mCacheIsNew = false;
        List<HSShortcutBean> shortcutsList = null;
        // A dirty cache skips both the cache and the local store, which leaves shortcutsList null
        // so the remote branch below runs.
        if (!mCacheIsDirty) {
            // Respond immediately with cache if available and not dirty
            if (mCachedShortcuts != null && mCachedShortcuts.size() > 0) {
                return getCachedShortcuts();
            }

            // With no current device the local store is not read and the server is queried
            // instead. Example: the cache is empty, a device is set and the local store returns
            // three beans; the remote branch is skipped, those three fill the cache, and
            // mCacheIsNew stays false so a later refreshShortcut still reaches the server.
            HSDeviceBean currentDevice = HSDeviceInfo.getCurrentDevice();
            if (currentDevice != null) {
                String deviceSn = currentDevice.getSn();
                String userName = currentDevice.getUserName();
                shortcutsList = getLocalShortcuts(deviceSn, userName);
            }
        }

        // Query server if necessary
        if (shortcutsList == null || shortcutsList.isEmpty()) {
            // Query remote storage
            shortcutsList = getRemoteShortcuts();
            // Overwrites the local store with the remote list. A null remote result writes
            // nothing, and processLoadedShortcuts then sets the cache to null, so this method
            // returns null.
            saveShortcutsInLocalDataSource(shortcutsList);
            mCacheIsNew = true;
        }
        // An empty remote list leaves an empty map, so the result below is an empty list rather
        // than null.
        processLoadedShortcuts(shortcutsList);

        return getCachedShortcuts();
    }

    @SuppressLint("StaticFieldLeak")
    public void refreshShortcut() {
        // A load that just came from the server is not repeated; the network callbacks and
        // notifyRefreshShortcut set the flag false before calling this.
        if (mCacheIsNew) {
            return;
        }

        // doInBackground runs on a pool thread, while onPostExecute runs on the main thread, where
        // the cache, local store and observers are updated.
        AsyncTask<String, String, List<HSShortcutBean>> task = new AsyncTask<String, String, List<HSShortcutBean>>() {
            @Override
            protected List<HSShortcutBean> doInBackground(String... params) {
                return getRemoteShortcuts();
            }

            @Override
            protected void onPostExecute(List<HSShortcutBean> list) {
                super.onPostExecute(list);
                if (list != null) {
                    // The cache is updated before observers are told, so an observer that calls
                    // getCachedShortcuts sees the new list. A null result leaves the cache and the
                    // local store as they were and notifies no one.
                    processLoadedShortcuts(list);
                    saveShortcutsInLocalDataSource(list);
                    notifyContentObserver(list);
                }
            }
        };

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Returns a new list of the cached beans in map order, so later map changes don't alter it,
     * though the beans themselves are shared. The result is null when the cache was never loaded
     * or was last loaded with null, and an empty list when the map is empty; the lock is the same
     * one processLoadedShortcuts holds.
     */
    public List<HSShortcutBean> getCachedShortcuts() {
        try {
            synchronized (this) {
                return mCachedShortcuts == null ? null : new CopyOnWriteArrayList<>(mCachedShortcuts.values());
            }
        } catch (ConcurrentModificationException e) {
            KLog.e("getCachedShortcuts异常: " + e);
            return null;
        }
    }

    /**
     * Replaces the whole cache with the given list and marks it clean, reusing the map object once
     * it exists. A repeated shortcut id keeps its first position but takes the later bean: ids 5,
     * 2, 5 give the order 5, 2, with the second bean stored for 5.
     */
    public synchronized void processLoadedShortcuts(List<HSShortcutBean> shortcutsList) {
        if (shortcutsList == null) {
            mCachedShortcuts = null;
            mCacheIsDirty = false;
            return;
        }

        if (mCachedShortcuts == null) {
            mCachedShortcuts = new LinkedHashMap<>();
        }
        mCachedShortcuts.clear();
        for (HSShortcutBean shortcut : shortcutsList) {
            mCachedShortcuts.put(shortcut.getShortcutId(), shortcut);
        }
        mCacheIsDirty = false;
    }

    @Override
    public void saveShortcut(HSShortcutBean shortcut) {

    }

    public List<HSShortcutBean> getLocalShortcuts(String sn) {
        return mShortcutsLocalDataSource.getShortcuts(sn);
    }

    public List<HSShortcutBean> getLocalShortcuts(String sn, String userName) {
        return mShortcutsLocalDataSource.getShortcuts(sn, userName);
    }

    public List<HSShortcutBean> getRemoteShortcuts() {
        return mShortcutsRemoteDataSource.getShortcuts();
    }

    /**
     * Only the first bean's sn and userName are used to delete the stored rows, so the list is
     * expected to belong to one device and user. An empty or null list deletes and saves nothing,
     * which leaves the stored rows in place.
     */
    public void saveShortcutsInLocalDataSource(List<HSShortcutBean> shortcutsList) {
        if (shortcutsList != null) {
            for (HSShortcutBean shortcutBean : shortcutsList) {
                String sn = shortcutBean.getSn();
                String userName = shortcutBean.getUserName();
                HSShortcutsLocalDataSource.getInstance().deleteAllShortcuts(sn, userName);
                break;
            }
            for (HSShortcutBean shortcut : shortcutsList) {
                mShortcutsLocalDataSource.saveShortcut(shortcut);
            }
        }
    }

    //删除书签
    public void deleteShortcuts(Context context, String destFileName) {
        // Without a saved HTTP gateway address and a token, nothing is sent and the caller gets no
        // toast or callback.
        String HttpGwIp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        if (!ToolUtils.isEmpty(HttpGwIp) && !ToolUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "delete_shortcuts_folder");

            // destFileName is posted as the request body, while the token and action go as
            // parameters.
            HSH100OKHttp.getInstance().post(context, HttpGwIp + "/rest/1.1/file", params, destFileName, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {
                    KLog.e(obj.toString());
                    try {
                        // A reply without an integer code throws JSONException and is reported as
                        // a delete failure below. Code 0 refreshes the list from the server;
                        // FILE_NOT_EXIST and any other code only show a toast and leave the cache
                        // as it is.
                        int errCode = obj.getInt("code");
                        if (errCode == 0) {
                            ToastUtil.showShortToast(R.string.delete_success);
                            // Cleared so that refreshShortcut is not skipped because of an earlier
                            // remote load.
                            mCacheIsNew = false;
                            refreshShortcut();
                        } else if (errCode == Constants.FILE_NOT_EXIST) {
                            ToastUtil.showShortToast(R.string.file_not_exist);
                        } else {
                            ToastUtil.showShortToast(R.string.delete_fail);
                        }
                    } catch (JSONException e) {
                        if (!HSH100Util.isOffline(context)) {
                            ToastUtil.showShortToast(R.string.delete_fail);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e(statusCode + " " + error_msg);
                    if (!HSH100Util.isOffline(context)) {
                        ToastUtil.showShortToast(R.string.delete_fail);
                    }
                }
            });
        }
    }

    //更新书签排序
    public void updateShortcutsSort(Context context, String filesStr) {
        String HttpGwIp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        if (!ToolUtils.isEmpty(HttpGwIp) && !ToolUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "update_shortcuts_sort");

            // Request and reply handling match deleteShortcuts, but with action
            // update_shortcuts_sort, filesStr as the body and the generic operation messages.
            HSH100OKHttp.getInstance().post(context, HttpGwIp + "/rest/1.1/file", params, filesStr, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {
                    KLog.e(obj.toString());
                    try {
                        int errCode = obj.getInt("code");
                        if (errCode == 0) {
                            ToastUtil.showShortToast(R.string.operation_success);
                            mCacheIsNew = false;
                            refreshShortcut();
                        } else if (errCode == Constants.FILE_NOT_EXIST) {
                            ToastUtil.showShortToast(R.string.file_not_exist);
                        } else {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                    } catch (JSONException e) {
                        if (!HSH100Util.isOffline(context)) {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e(statusCode + " " + error_msg);
                    if (!HSH100Util.isOffline(context)) {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                }
            });
        }
    }

    //添加/取消书签
    public void setShortcutsAttr(Context context, int shortcutsAttr, String path, String dirName, NoDataCallback noDataCallback) {
        // The outcome is reported through noDataCallback, which may be null. onSuc is called only
        // when the reply code is 0, and onFail for every other reply, parse error or transport
        // failure, except code -2701 with the activity gone, where neither is called.
        String HttpGwIp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        if (!ToolUtils.isEmpty(HttpGwIp) && !ToolUtils.isEmpty(token)) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("access_token", token);
            params.put("action", "set_shortcuts_attr");
            // The value is sent as text; the messages below treat 1 as creating a shortcut and any
            // other value as cancelling one.
            params.put("shortcuts_attr", shortcutsAttr + "");
            params.put("path", path);
            params.put("dir_name", dirName);

            HSH100OKHttp.getInstance().get(context, HttpGwIp + "/rest/1.1/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {
                    KLog.e(obj.toString());
                    try {
                        int errCode = obj.getInt("code");
                        if (errCode == 0) {
                            if (shortcutsAttr == 1) {
                                ToastUtil.showShortToast(R.string.create_shortcut_success);
                            } else {
                                ToastUtil.showShortToast(R.string.cancel_shortcut_success);
                            }
                            if (noDataCallback != null) {
                                noDataCallback.onSuc();
                            }
                        } else if (errCode == -2701) {
                            // No dialog and no callback when the activity is gone
                            if (context == null || ((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                                return;
                            }
                            // In this branch the context must be an Activity, because the checks
                            // above cast it. The dialog's button only dismisses it, and onFail is
                            // called right after the dialog is shown.
                            new CustomDialog.Builder(context)
                                    .setMessage(context.getString(R.string.shortcut_over_max_number))
                                    .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                            if (noDataCallback != null) {
                                noDataCallback.onFail();
                            }
                        } else if (errCode == -2700) {
                            ToastUtil.showShortToast(R.string.shortcut_no_attr);
                            if (noDataCallback != null) {
                                noDataCallback.onFail();
                            }
                        } else if (errCode == Constants.FILE_NOT_EXIST) {
                            ToastUtil.showShortToast(R.string.file_not_exist);
                            if (noDataCallback != null) {
                                noDataCallback.onFail();
                            }
                        } else {
                            if (shortcutsAttr == 1) {
                                ToastUtil.showShortToast(R.string.create_shortcut_fail);
                            } else {
                                ToastUtil.showShortToast(R.string.cancel_shortcut_fail);
                            }
                            if (noDataCallback != null) {
                                noDataCallback.onFail();
                            }
                        }
                    } catch (JSONException e) {
                        // Only the toast depends on the offline check; the callback still gets
                        // onFail when offline.
                        if (!HSH100Util.isOffline(context)) {
                            if (shortcutsAttr == 1) {
                                ToastUtil.showShortToast(R.string.create_shortcut_fail);
                            } else {
                                ToastUtil.showShortToast(R.string.cancel_shortcut_fail);
                            }
                        }
                        if (noDataCallback != null) {
                            noDataCallback.onFail();
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e(statusCode + " " + error_msg);
                    // onFail is called before the toast and whatever the offline check says.
                    if (noDataCallback != null) {
                        noDataCallback.onFail();
                    }
                    if (!HSH100Util.isOffline(context)) {
                        if (shortcutsAttr == 1) {
                            ToastUtil.showShortToast(R.string.create_shortcut_fail);
                        } else {
                            ToastUtil.showShortToast(R.string.cancel_shortcut_fail);
                        }
                    }
                }
            });
        }
    }

    //update book shortcuts
    public void updateShortcutsList(Context context, String body, List<HSShortcutBean> files) {
        // files is not sent to the server, because body carries the update; files is only posted
        // to the default EventBus after a reply with code 0.
        String HttpGwIp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        if (!ToolUtils.isEmpty(HttpGwIp) && !ToolUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "update_shortcuts_list");

            HSH100OKHttp.getInstance().post(context, HttpGwIp + "/rest/1.1/file", params, body, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {
                    KLog.e(obj.toString());
                    try {
                        int errCode = obj.getInt("code");
                        if (errCode == 0) {
                            ToastUtil.showShortToast(R.string.operation_success);
                            mCacheIsNew = false;
                            refreshShortcut();

                            // This post comes after refreshShortcut has only started its
                            // background fetch, so subscribers may run before the refreshed list
                            // arrives.
                            EventBus.getDefault().post(files);
                        } else {
                            if (errCode == Constants.FILE_NOT_EXIST) {
                                ToastUtil.showShortToast(R.string.file_not_exist);
                            } else {
                                ToastUtil.showShortToast(R.string.operation_fail);
                            }
                            // reload the list from the server even on failure
                            mCacheIsNew = false;
                            refreshShortcut();
                        }
                    } catch (JSONException e) {
                        if (!HSH100Util.isOffline(context)) {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                        e.printStackTrace();
                        // A parse error or transport failure notifies observers through
                        // onShortcutsOperateFail and does not refresh, unlike a reply with a
                        // non-zero code.
                        notifyOperateFailObserver();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e(statusCode + " " + error_msg);
                    if (!HSH100Util.isOffline(context)) {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    notifyOperateFailObserver();
                }
            });
        }
    }


    /**
     * Empties the map but keeps it non-null and leaves both flags alone. The next getShortcuts
     * then finds it empty and reads the local store, or the server if the cache is dirty.
     */
    public void recoverDefault() {
        if (null != mCachedShortcuts) {
            mCachedShortcuts.clear();
        }
    }

    /**
     * 刷新书签列表
     */
    public static void notifyRefreshShortcut() {
        // The sources built here only matter if no instance exists yet; otherwise the existing
        // repository is returned and they are ignored.
        HSShortcutsRepository shortcutsRepository = getInstance(HSShortcutsRemoteDataSource.getInstance(HSApplication.getContext()), HSShortcutsLocalDataSource.getInstance());
        shortcutsRepository.mCacheIsNew = false;
        // Returns at once; the remote list reaches the cache and observers later, on the main
        // thread.
        shortcutsRepository.refreshShortcut();
    }
}
