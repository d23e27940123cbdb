/*
 * Keeps an in-memory cache of the current device's plugins, keeps it in step with a local store
 * and a remote source, and reports changes to registered observers. getPlugins serves the cache
 * while it is clean; otherwise it reads the local store, and it falls back to the remote source,
 * saving that result locally. refreshPlugin fetches the remote list in the background and replaces
 * the cache only when the list differs. setPluginState sends an install, update or remove request
 * to the gateway and starts progress polling through mHandler. Status messages from that polling
 * go to refreshPluginStatus, which updates the cached bean, saves the status and notifies
 * observers, after which static install flags are recomputed from the cache.
 */
package com.selnelia.histor.h100.smartlife.data.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.smartlife.HSPluginUtil;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.HSPluginStatusBean;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSPluginsOKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.presenter.HSH100Presenter;
import com.selnelia.histor.presenter.HSPluginsPresenter;
import com.selnelia.histor.ui.view.H100ManualUpdateDialog;
import com.selnelia.histor.utils.BdPanUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H100插件顶层数据仓库类
 */
public class HSPluginsRepository implements HSPluginsDataSource {
    /**
     * Status codes stored on HSPluginBean. AVAILABLE, INSTALLED and the four failure codes count
     * as settled; refreshPlugin starts progress polling for any plugin in another status.
     * refreshPluginStatus also uses the literals 0, 4, 15 and 9, which equal AVAILABLE, INSTALLED,
     * ADD_SUCCESS and UPDATE_SUCCESS.
     */
    public final static int AVAILABLE = 0;
    public final static int DOWNLOADING = 1;
    public final static int INSTALLING = 3;
    public final static int INSTALLED = 4;
    public final static int UPDATING = 5;
    public final static int WAITING = 6;
    public final static int REMOVING = 7;
    public final static int ADD_FAILED = 8;
    public final static int UPDATE_SUCCESS = 9;
    public final static int UPDATE_FAILED = 10;
    public final static int UNINSTALL_SUCCESS = 11;
    public final static int UPDATING_DOWNLOADING = 12;
    public final static int UPDATING_INSTALLING = 13;
    public final static int FAILED = 14;
    public final static int ADD_SUCCESS = 15;
    public final static int UNINSTALL_FAILED = 16;

    /**
     * Created on the first getInstance call; later calls return this instance and ignore their
     * arguments.
     */
    private static HSPluginsRepository INSTANCE;

    private HSPluginsRemoteDataSource mPluginsRemoteDataSource;
    private HSPluginsLocalDataSource mPluginsLocalDataSource;

    /**
     * Both values are read again at the start of each setPluginState call; an empty gateway there
     * is handled as no network.
     */
    private String h100AccessToken;
    private String saveGateway;
    /**
     * When true, getPlugins skips both the cache and the local store and loads from the remote
     * source; processLoadedPlugins resets it to false.
     */
    boolean mCacheIsDirty;
    /**
     * Set true by getPlugins right after a remote load, so that refreshPlugin skips a second
     * fetch. It is cleared at the start of getPlugins and before the retry that follows some
     * request error codes.
     */
    boolean mCacheIsNew;
    /**
     * Keyed by plugin id. A LinkedHashMap, so getCachedPlugins returns beans in the order they
     * were inserted; null means nothing has been loaded yet, and many methods check for that.
     */
    Map<Integer, HSPluginBean> mCachedPlugins;
    //baby album
    public static boolean ismBabyAlbumInstalled=false;
    //百度网盘
    public static boolean ismBaiduInstalled=false;
    //bt
    public static boolean ismBtInstalled=false;
    public static boolean ismCloudMoveInstalled=false;
    //爱奇艺
    public static boolean ismIqiyiInstalled=false;
    //通讯录同步
    public static boolean ismContactSyncInstalled=false;
    //迅雷下载
    public static boolean ismXunleiInstalled=false;
    /**
     * Only the type of the first observer decides how failures are reported: a toast when it is an
     * HSPluginsPresenter, otherwise a forward to the first HSH100Presenter.
     */
    private List<PluginsRepositoryObserver> mObservers = new ArrayList<>();
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the repository. The handler is passed to getPluginProgressAndStatus.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 61 carries an HSPluginStatusBean in its data bundle under
            // "pluginStatusBean". Message 31 carries the plugin id in arg1 and the operation name
            // in obj.
            switch (msg.what) {
                // 插件状态
                case 61:
                    Bundle bundle = msg.getData();
                    HSPluginStatusBean pluginStatus = (HSPluginStatusBean) bundle.getSerializable("pluginStatusBean");
                    KLog.e("jwfpluginStatus",pluginStatus.toString());
                    refreshPluginStatus(pluginStatus);

                    break;
                // 插件操作失败
                case 31:
                    int id = msg.arg1;
                    String opt = (String) msg.obj;
                    // If there is no cache or no plugin with this id, no status changes, but
                    // observers are still notified below.
                    HSPluginBean currPlugin = mCachedPlugins == null ? null : mCachedPlugins.get(id);
                    if(currPlugin!=null){
                        // FAILED is kept only when opt is none of the three names. For example,
                        // "update" ends at UPDATE_FAILED and also sets upgradable back to 1.
                        currPlugin.setStatus(FAILED);
                        switch (opt) {
                            case "install":
                                currPlugin.setStatus(ADD_FAILED);
                                break;
                            case "update":
                                currPlugin.setUpgradable(1);
                                currPlugin.setStatus(UPDATE_FAILED);
                                break;
                            case "remove":
                                currPlugin.setStatus(UNINSTALL_FAILED);
                                break;
                        }
                        // Must run after the status is set, because showErrorToast picks its
                        // message from that status.
                        showErrorToast(currPlugin);
                    }
                    notifyContentObserver();
                    break;
            }
        }
    };

    // Prevent direct instantiation.
    private HSPluginsRepository(@NonNull HSPluginsRemoteDataSource pluginsRemoteDataSource,
                                @NonNull HSPluginsLocalDataSource pluginsLocalDataSource) {
        // checkNotNull throws NullPointerException on a null source, so the repository never holds
        // a null data source.
        mPluginsRemoteDataSource = Preconditions.checkNotNull(pluginsRemoteDataSource);
        mPluginsLocalDataSource = Preconditions.checkNotNull(pluginsLocalDataSource);
    }
    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     */
    public static HSPluginsRepository getInstance(HSPluginsRemoteDataSource pluginsRemoteDataSource, HSPluginsLocalDataSource pluginsLocalDataSource) {
        // Lazy creation: the first caller's data sources are the ones used from then on.
        if (INSTANCE == null) {
            INSTANCE = new HSPluginsRepository(pluginsRemoteDataSource, pluginsLocalDataSource);
        }
        return INSTANCE;
    }

    /**
     * 弹出错误提示框
     */
    private void showErrorToast(HSPluginBean currPlugin) {
        // With no observers registered, a failure produces no toast and no callback.
        if (mObservers == null || mObservers.size() <= 0) {
            return;
        }
        if (mObservers == null || mObservers.size() <= 0) {
            return;
        }
        if (mObservers.size() > 0) {
            // Only the first observer is checked. If it is an HSPluginsPresenter, a toast names
            // the plugin through a per-status string resource. Otherwise the failure is sent to
            // the first HSH100Presenter observer with error code -1.
            if (mObservers.get(0) instanceof HSPluginsPresenter) {
                String content = null;
                // Only ADD_FAILED, UPDATE_FAILED and UNINSTALL_FAILED produce text; callers set
                // one of these just before calling.
                switch (currPlugin.getStatus()) {
                    case ADD_FAILED:
                        content = String.format(HSApplication.mContext.getString(R.string.ios_install_fail), HSPluginUtil.getPluginName(HSApplication.mContext.getApplicationContext(), currPlugin.getId()));
                        break;
                    case UPDATE_FAILED:
                        content = String.format(HSApplication.mContext.getString(R.string.ios_update_fail), HSPluginUtil.getPluginName(HSApplication.mContext.getApplicationContext(), currPlugin.getId()));
                        break;
                    case UNINSTALL_FAILED:
                        content = String.format(HSApplication.mContext.getString(R.string.ios_uninstall_fail), HSPluginUtil.getPluginName(HSApplication.mContext.getApplicationContext(), currPlugin.getId()));
                        break;
                }
                ToastUtil.showShortToast(content);
            } else {
                notifyFailedMsgObserver(currPlugin, -1);
            }
        }
    }

    /**
     * Sets HSApplication.isUpdateDialogShow before showing, so a second call shows nothing while
     * the flag stays true.
     */
    private void showUpdateDialog(HSDeviceUpdateBean deviceUpdateBean) {
        if (!HSApplication.isUpdateDialogShow) {
            HSApplication.isUpdateDialogShow = true;
            new H100ManualUpdateDialog(HSApplication.getInstance(), deviceUpdateBean, null, true).show();
        }
    }

    /**
     * 添加到观察者列表中
     */
    public void addContentObserver(PluginsRepositoryObserver observer) {
        // The contains check stops an observer from being added twice, which would give it every
        // notification twice.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /**
     * 从观察者列表中移除
     */
    public void removeContentObserver(PluginsRepositoryObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * 通知所有的观察者
     */
    public void notifyContentObserver() {
        // Each observer gets its own fresh snapshot from getCachedPlugins. The static install
        // flags are recomputed only after all observers have run.
        for (PluginsRepositoryObserver observer : mObservers) {
            observer.onPluginsChanged(getCachedPlugins());
        }
        updateMarkValue();
    }

    /**
     * Recomputes the static install flags by plugin id: 3 sets ismBtInstalled, 4
     * ismBabyAlbumInstalled, 7 ismBaiduInstalled, 8 ismContactSyncInstalled and 23
     * ismXunleiInstalled. Each flag is true only when getBelongDoneList() is 1. A flag whose id is
     * absent from the list keeps its old value, and a null or empty cache leaves every flag
     * unchanged.
     */
    private void updateMarkValue() {
        List<HSPluginBean> pluginBeanList=getCachedPlugins();
        if(pluginBeanList==null||pluginBeanList.size()==0) return;
        for(int i=0;i<pluginBeanList.size();i++){

            if(pluginBeanList.get(i).getId()==3){
                //更新是否安装
                ismBtInstalled=pluginBeanList.get(i).getBelongDoneList()==1;
            }else if(pluginBeanList.get(i).getId()==4){
                //更新是否安装
                if(pluginBeanList.get(i).getBelongDoneList()==1){
                    ismBabyAlbumInstalled=true;
                    //提前加载joda类库
                    Runnable jodaRunnable=new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Class localDateClz=Class.forName("org.joda.time.LocalDate");
                                Class dateTimeClz=Class.forName("org.joda.time.DateTime");
                                Class periodClz=Class.forName("org.joda.time.Period");
                                Class periodTypeClz=Class.forName("org.joda.time.PeriodType");
                                Class dateTimeFormatClz=Class.forName("org.joda.time.format.DateTimeFormat");
                                Class dateTimeFormatterClz=Class.forName("org.joda.time.format.DateTimeFormatter");
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    new Thread(jodaRunnable).start();
                }else{
                    ismBabyAlbumInstalled=false;
                }

            }
            else if(pluginBeanList.get(i).getId()==7){
                //更新是否安装
                ismBaiduInstalled=pluginBeanList.get(i).getBelongDoneList()==1;
            }
            else if(pluginBeanList.get(i).getId()==8){
                //更新是否安装
                if(pluginBeanList.get(i).getBelongDoneList()==1){
                    ismContactSyncInstalled=true;
                }else{
                    ismContactSyncInstalled=false;
                }
            }
            else if(pluginBeanList.get(i).getId()==23){
                ismXunleiInstalled=pluginBeanList.get(i).getBelongDoneList()==1;
            }
        }
    }

    /**
     * 通知异步操作观察者
     */
    private void notifyOperateObserver(HSPluginBean pluginBean, String opt) {
        // Goes to every observer. setPluginState calls it after resetting the plugin to status 0,
        // on error code -2152 or -2004 or on older firmware.
        for (PluginsRepositoryObserver observer : mObservers) {
            observer.onPluginsOperateChanged(pluginBean, opt);
        }
    }

    /**
     * 通知异步操作错误信息
     */
    private void notifyFailedMsgObserver(HSPluginBean pluginBean, int errorCode) {
       // Stops at the first HSH100Presenter, so at most one observer receives the error code.
       for (PluginsRepositoryObserver observer : mObservers) {
            if (observer instanceof HSH100Presenter) {
                observer.onPluginsFailedMsg(pluginBean, errorCode);
                break;
            }
        }
    }

    /**
     * 通知状态观察者
     */
    private void notifyStateObserver(HSPluginBean pluginBean) {
        // Used by refreshPluginStatus for intermediate statuses; it passes only the changed bean,
        // not the whole list.
        for (PluginsRepositoryObserver observer : mObservers) {
            observer.onPluginsStateChanged(pluginBean);
        }
    }
    /**
     * On a clean, non-empty cache, failure statuses are reset on the cached beans themselves,
     * because the snapshot shares bean references with the map. For example, an ADD_FAILED bean
     * with belongDoneList 0 becomes AVAILABLE, and an UPDATE_FAILED bean with belongDoneList 1
     * becomes INSTALLED. That path returns the snapshot without running processLoadedPlugins or
     * updateMarkValue.
     */
    @Override
    @Nullable
    public List<HSPluginBean> getPlugins() {
        List<HSPluginBean> tasks = null;
        // Cleared first, so only a remote load made during this call marks the cache as new.
        mCacheIsNew = false;
        if(!mCacheIsDirty){
            if(mCachedPlugins!=null&&mCachedPlugins.size()>0){
                List<HSPluginBean> list = getCachedPlugins();
                if(list!=null&&list.size()>0){

                    for(int i=0;i<list.size();i++){

                        if(list.get(i).getStatus()==FAILED||list.get(i).getStatus()==ADD_FAILED||
                                list.get(i).getStatus()==UNINSTALL_FAILED||list.get(i).getStatus()==UPDATE_FAILED){


                            if(list.get(i).getBelongDoneList()==0){
                                list.get(i).setStatus(0);
                            }else{
                                list.get(i).setStatus(4);
                            }
                        }
                    }
                }
                return list;

            }
            // Reached only when the cache is clean but empty or null. When mCacheIsDirty is true,
            // tasks stays null and the remote source is used.
            tasks =getLocalPlugins(HSDeviceInfo.CURRENT_SN);
        }
        if(tasks == null || tasks.isEmpty()){
            // A null remote result is passed to savePluginsInLocalDataSource, which ignores it,
            // and processLoadedPlugins then sets the cache to null, so this method returns null.
            tasks = getRemotePlugins();
            savePluginsInLocalDataSource(tasks);
            mCacheIsNew = true;
        }
        processLoadedPlugins(tasks);
        updateMarkValue();
        return getCachedPlugins();

    }

    /** 获取插件列表从缓存中
     */
    public List<HSPluginBean> getCachedPlugins() {
        // Copies the map values into a CopyOnWriteArrayList while holding this object's lock, so
        // callers can iterate the snapshot while the map changes. The beans are shared with the
        // cache. A ConcurrentModificationException during the copy returns null, so callers must
        // handle null even when a cache exists.
        try{
            synchronized(this){
                List<HSPluginBean> list = mCachedPlugins==null ?null:
                        new CopyOnWriteArrayList<>(mCachedPlugins.values());
                return list;
            }}catch (ConcurrentModificationException ex){
            KLog.e("getCachedPlugins异常: "+ex);
            return null;
        }

    }

    // 处理获取的数据
    public void processLoadedPlugins(List<HSPluginBean> tasks) {
        // A null list drops the cache entirely and marks it clean, so later calls see
        // mCachedPlugins as null.
        if (tasks == null) {
            mCachedPlugins = null;
            mCacheIsDirty = false;
            return;
        }
        // Do in memory processing
        if (mCachedPlugins == null) {
            mCachedPlugins = new LinkedHashMap<>();
        }
        // Carries each old bean's showSuccessTip value onto the new bean with the same id. This
        // has to happen before clear(), which removes the old beans.
        for (HSPluginBean task : tasks) {
            HSPluginBean cached = mCachedPlugins.get(task.getId());
            if (cached != null) {
                task.setShowSuccessTip(cached.isShowSuccessTip());
            }
        }
        // Rebuilds the map in list order. If an id appears twice, the later bean replaces the
        // earlier one but keeps the earlier position, because LinkedHashMap keeps a key's first
        // insertion position when its value is replaced.
        if(mCachedPlugins != null){
            mCachedPlugins.clear();
            for (HSPluginBean task : tasks) {
                mCachedPlugins.put(task.getId(), task);
            }
        }
        mCacheIsDirty = false;
    }

    /**
     * 网络刷新，及时通知到观察者
     */
    public void refreshPlugin() {
        // Skipped when getPlugins has just loaded remotely. mCacheIsNew stays true until
        // getPlugins runs again or setPluginState clears it after error -2151, -2153 or -2154.
        if (!mCacheIsNew) {
            new AsyncTask<String, String, List<HSPluginBean>>() {
                @Override
                protected List<HSPluginBean> doInBackground(String... strings) {
                    // Runs the remote fetch on the shared thread pool; onPostExecute then handles
                    // the result on the main thread.
                    return getRemotePlugins();
                }

                @Override
                protected void onPostExecute(List<HSPluginBean> data) {
                    super.onPostExecute(data);
                    // A null or empty remote result leaves the cache and the local store
                    // untouched.
                    if(data==null||data.size()==0) return;

                    List<HSPluginBean> tempCache = getCachedPlugins();
                    // The list counts as changed when the cache snapshot is null or empty, or when
                    // HSPluginUtil.compare returns false. In that case the merged list from
                    // sortOriginalPlugins replaces the cache, is saved locally, and observers are
                    // notified.
                    boolean isTheSame = tempCache != null && tempCache.size() != 0 && HSPluginUtil.compare(data, new ArrayList<>(tempCache));
                    if(!isTheSame){
                        // notify data changed
                        List<HSPluginBean> tasks=HSPluginUtil.sortOriginalPlugins(tempCache,data);
                        processLoadedPlugins(tasks);
                        savePluginsInLocalDataSource(tasks);
                        notifyContentObserver();
                    }
                    // Skipped while HSPluginsRemoteDataSource.mPluginStatusLoading is true.
                    // Otherwise, for each remote plugin in a non-settled status, the action name
                    // is derived and progress polling starts. For example, DOWNLOADING with
                    // belongDoneList 1 and upgradable 0 gives "remove", and the same with
                    // upgradable 1 gives "update".
                    if(!HSPluginsRemoteDataSource.mPluginStatusLoading){
                        for (int i = 0; i < data.size(); i++) {
                            HSPluginBean currPlugin = data.get(i);
                            int status = currPlugin.getStatus();
                            if (status != AVAILABLE && status != INSTALLED && status != FAILED &&status != ADD_FAILED && status != UNINSTALL_FAILED && status != UPDATE_FAILED) {
                                String action;
                                if (currPlugin.getBelongDoneList() == 0) {
                                    action = "install";
                                } else {
                                    if(currPlugin.getUpgradable() == 1){
                                        action = "update";
                                    }else{
                                        action = "remove";
                                    }

                                }
                                mPluginsRemoteDataSource.getPluginProgressAndStatus(mHandler, action, currPlugin.getId());
                            }
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 刷新mCachedPlugins中的bean，并通知刷新
     */
    public void refreshPluginStatus(HSPluginStatusBean HSPluginStatusBean) {
        // Ignored until a cache exists. A code of 0 means the operation is progressing or
        // finished: status 0 is handled as uninstalled, status 4, 15 or 9 as installed, and any
        // other status as intermediate. A non-zero code is a failure.
        if (mCachedPlugins != null) {
            final int code = HSPluginStatusBean.getCode();
            if (code == 0) {
                HSPluginBean currPlugin = mCachedPlugins.get(HSPluginStatusBean.getId());
                if (currPlugin == null) {
                    return;
                }
                // Copies the status and the nowdl and totaldl counters onto the cached bean before
                // the status-specific handling.
                currPlugin.setStatus(HSPluginStatusBean.getStatus());
                currPlugin.setNowdl(HSPluginStatusBean.getNowdl());
                currPlugin.setTotaldl(HSPluginStatusBean.getTotaldl());

                // Status 0: the plugin leaves the done list and upgradable becomes -1. Plugins 5
                // and 1 are also removed from the cache and from the local store; getLocalPlugins
                // drops the same two ids.
                if(HSPluginStatusBean.getStatus()==0){

                    currPlugin.setBelongDoneList(0);
                    currPlugin.setUpgradable(-1);

                    if(currPlugin.getId()==5){
                        //卸载,清除缓存
                        if(mCachedPlugins!=null) {
                            mCachedPlugins.remove(Integer.valueOf(currPlugin.getId()));
                        }
                        HSPluginsLocalDataSource.getInstance().deletePlugin(HSDeviceInfo.CURRENT_SN, currPlugin.getId());

                    }
                    if(currPlugin.getId()==1){
                        //卸载,清除缓存
                        if(mCachedPlugins!=null) {
                            mCachedPlugins.remove(Integer.valueOf(currPlugin.getId()));
                        }
                        HSPluginsLocalDataSource.getInstance().deletePlugin(HSDeviceInfo.CURRENT_SN, currPlugin.getId());
                    }
                    notifyContentObserver();
                }else if(HSPluginStatusBean.getStatus()==4||HSPluginStatusBean.getStatus()==15||HSPluginStatusBean.getStatus()==9){

                    // Defaults to INSTALLED. opt "install" gives ADD_SUCCESS (15) and "update"
                    // gives UPDATE_SUCCESS (9), so a status of 4 with opt "update" is stored as 9.
                    int intTargetStatus=4;
                    String opt = HSPluginStatusBean.getOpt();
                    switch (opt) {
                        case "install":
                            intTargetStatus=15;
                            break;
                        case "update":
                            intTargetStatus=9;
                            break;
                    }
                    currPlugin.setBelongDoneList(1);
                    currPlugin.setUpgradable(0);
                    currPlugin.setStatus(intTargetStatus);
                    // Removing and re-putting the entry moves it to the end of the LinkedHashMap
                    // order, so this plugin comes last in later snapshots. A plain put on an
                    // existing key would keep its position.
                    mCachedPlugins.remove(Integer.valueOf(currPlugin.getId()));
                    mCachedPlugins.put(currPlugin.getId(),currPlugin);
                    if(mObservers!=null&&mObservers.size()>0){
                        for(int i=0;i<mObservers.size();i++){
                        }
                    }
                    // Saves the final status for this device's serial before notifying, so a later
                    // local load sees the installed state.
                    mPluginsLocalDataSource.updateTask(HSPluginStatusBean.getId(), intTargetStatus, HSDeviceInfo.CURRENT_SN);
                    notifyContentObserver();
                } else {
                    // Intermediate statuses are not saved. Only the onPluginsStateChanged callback
                    // fires, without a full-list notification.
                    currPlugin.setStatus(HSPluginStatusBean.getStatus());
                    notifyStateObserver(currPlugin);
                }
            } else {
                // Failure: the status comes from opt as in the handler's message 31, with FAILED
                // when opt matches none of the three names. An update failure also sets upgradable
                // back to 1.
                int status = FAILED;
                HSPluginBean currPlugin = mCachedPlugins.get(HSPluginStatusBean.getId());
                if (currPlugin == null) {
                    return;
                }
                if ("update".equals(HSPluginStatusBean.getOpt())) {
                    currPlugin.setUpgradable(1);
                }
                switch (HSPluginStatusBean.getOpt()) {
                    case "install":
                        status = ADD_FAILED;
                        break;
                    case "update":
                        status = UPDATE_FAILED;
                        break;
                    case "remove":
                        status = UNINSTALL_FAILED;
                        break;
                }
                currPlugin.setStatus(status);

                // A toast appears only when the first observer is an HSPluginsPresenter and
                // HSH100Util.isOffline reports the device online; codes not listed show nothing.
                // With any other first observer, the code goes to the HSH100Presenter instead.
                if(mObservers!=null&&mObservers.size() > 0) {
                    if(mObservers.get(0) instanceof HSPluginsPresenter){
                        //网络可用时才提示
                        if (!HSH100Util.isOffline(HSApplication.getInstance())) {
                            switch (code) {
                                case -2157:
                                    //剩余空间不足
                                    Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.no_available_disk), Toast.LENGTH_LONG).show();
                                    break;
                                case -2156:
                                    //更新插件失败
                                    Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.update_plugin_failed), Toast.LENGTH_LONG).show();
                                    break;
                                case -2155:
                                    //安装插件失败
                                    Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.install_plugin_failed), Toast.LENGTH_LONG).show();
                                    break;
                                case -2104:
                                    Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.disk_space_exception), Toast.LENGTH_LONG).show();
                                    break;
                                case -2100:
                                case -2101:
                                    Toast.makeText(HSApplication.getInstance(), StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }else {
                        notifyFailedMsgObserver(currPlugin, code);
                    }
                }

                // The int overload sets the status again, does not save failure statuses, and
                // notifies all observers.
                refreshPluginStatus(status, HSPluginStatusBean.getId());
            }
        }
    }

    /**
     * Sets the status on the cached bean when it exists: 0 clears the done-list mark, while 4, 15
     * and 9 set it. Any status other than a failure or WAITING is saved even when the bean is
     * missing from the cache. For example, WAITING from setPluginState shows in the list, but the
     * local store keeps the previous status. Observers are notified in every case.
     */
    public void refreshPluginStatus(int intTargetStatus, int pluginId) {
        if (mCachedPlugins != null) {
            HSPluginBean currPlugin = mCachedPlugins.get(pluginId);
            if(currPlugin!=null){
                currPlugin.setStatus(intTargetStatus);
                if(intTargetStatus==0){
                    currPlugin.setBelongDoneList(0);
                }else if(intTargetStatus==4||intTargetStatus==15||intTargetStatus==9){
                    currPlugin.setBelongDoneList(1);
                    currPlugin.setStatus(intTargetStatus);
                    if(mObservers!=null&&mObservers.size()>0){
                        for(int i=0;i<mObservers.size();i++){
                        }
                    }
                }
            }
        }
        if(intTargetStatus!= FAILED&&intTargetStatus != ADD_FAILED && intTargetStatus != UPDATE_FAILED&&intTargetStatus != UNINSTALL_FAILED && intTargetStatus != WAITING) {
            mPluginsLocalDataSource.updateTask(pluginId, intTargetStatus, HSDeviceInfo.CURRENT_SN);
        }
        notifyContentObserver();
    }

    /**
     * Loads the stored plugins for the given serial and drops the first entry whose id is 5 or 1.
     * The loop stops after one removal, so at most one entry is dropped per call.
     */
    public List<HSPluginBean> getLocalPlugins(String sn) {
        List<HSPluginBean> tasks = mPluginsLocalDataSource.getPlugins(sn);
        if(tasks != null && tasks.size() > 0){
            for(int i = 0; i < tasks.size(); i++){
                if(5 == tasks.get(i).getId()){
                    tasks.remove(i);
                    break;
                }
                if(1 == tasks.get(i).getId()){
                    tasks.remove(i);
                    break;
                }
            }
        }
        return tasks;
    }

    /**
     * Uses the cache snapshot once anything has been loaded; otherwise it reads the local store
     * without filling the cache.
     */
    public List<HSPluginBean> getExistPlugins(){
        if(mCachedPlugins != null) {
            return getCachedPlugins();
        }
        return getLocalPlugins(HSDeviceInfo.CURRENT_SN);

    }

    /**
     * Returns the remote source's list as given; callers handle a null result.
     */
    public List<HSPluginBean> getRemotePlugins() {
        return mPluginsRemoteDataSource.getPlugins();
    }

    /**
     * Deletes all stored plugins for the serial of the first bean only, so the list is taken to
     * belong to a single device. Before saving, beans in WAITING are changed to AVAILABLE or
     * INSTALLED according to belongDoneList. This changes the bean objects passed in, which may be
     * the cached ones.
     */
    public void savePluginsInLocalDataSource(List<HSPluginBean> tasks) {
        if(tasks != null){
            //先删除该设备已存储的插件
            for(HSPluginBean b : tasks){
                String sn = b.getSn();
                HSPluginsLocalDataSource.getInstance().deleteAllPlugins(sn);
                break;
            }
            for(HSPluginBean task : tasks){
                if(task.getStatus() == WAITING){
                    if(task.getBelongDoneList() == 0)
                        task.setStatus(AVAILABLE);
                    else
                        task.setStatus(INSTALLED);
                }
                mPluginsLocalDataSource.savePlugin(task);
            }
        }
    }

    @Override
    public void savePlugin(HSPluginBean task){
    }

    /**
     * 执行插件操作
     *
     * @param action      安装、更新或者卸载
     */
    public void setPluginState(Context context, HSPluginBean currPlugin, String action, boolean clearlocaldata) {

        // Compares the device firmware with a fixed version string. If the firmware is newer, or
        // the device version is unknown, the request is sent; otherwise the plugin is reset to
        // status 0 with no request.
        boolean newVersionVerion = HSH100Util.isH100NewVersion(context, "V1.3.0_Build_171220");
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        String deviceVersion = null;
        if (deviceBean != null) {
            deviceVersion = deviceBean.getFirmwareVersion();
        }

        // The no-network path sets the failure status first and then shows the toast, because
        // showErrorToast reads that status. It returns before WAITING is set.
        if (saveGateway == null || saveGateway.length() == 0) {
            // 网络不可用
            int status = FAILED;
            switch (action) {
                case "install":
                    status = ADD_FAILED;
                    break;
                case "update":
                    currPlugin.setUpgradable(1);
                    status = UPDATE_FAILED;
                    break;
                case "remove":
                    status = UNINSTALL_FAILED;
                    break;
            }
            refreshPluginStatus(status, currPlugin.getId());
            showErrorToast(currPlugin);
            return;
        }

        //等待被调度
        refreshPluginStatus(WAITING, currPlugin.getId());

        if(newVersionVerion || deviceVersion == null) {
            // Sends a GET to the gateway's "/rest/1.1/update" with the token, the action and the
            // plugin id; data_clr is 1 when clearlocaldata is true and 0 otherwise.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "modulize_set_oper");
            params.put("opt", action);
            params.put("id", currPlugin.getId() + "");
            params.put("data_clr", (clearlocaldata ? 1 : 0) + "");
            HSH100OKHttp.getInstance().get(null, saveGateway
                    + "/rest/1.1/update", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int code, JSONObject response) {
                    KLog.e("jwfplugin ",response.toString());
                    // A response without a code field is ignored, so the plugin keeps its WAITING
                    // status.
                    if (!response.has("code")) {
                        return;
                    }
                    try {

                        final int errorCode = Integer.valueOf(response.get("code").toString());
                        // On code 0 the matching success status is set on the bean without
                        // notifying, and progress polling starts through mHandler. A remove also
                        // clears local data kept for plugins 7 and 8.
                        if (errorCode == 0) {
                            int intTargetStatus = -1;
                            switch (action) {
                                case "install":
                                    intTargetStatus = ADD_SUCCESS;
                                    break;
                                case "update":
                                    currPlugin.setUpgradable(1);
                                    intTargetStatus = UPDATE_SUCCESS;
                                    break;
                                case "remove":
                                    intTargetStatus = UNINSTALL_SUCCESS;
                            }
                            currPlugin.setStatus(intTargetStatus);
                            mPluginsRemoteDataSource.getPluginProgressAndStatus(mHandler, action, currPlugin.getId());
                            if ("remove".equals(action)) {
                                clearLocalData(currPlugin, context);
                            }
                        } else {
                            int intTargetStatus = FAILED;
                            switch (action) {
                                case "install":
                                    intTargetStatus = ADD_FAILED;
                                    break;
                                case "update":
                                    currPlugin.setUpgradable(1);
                                    intTargetStatus = UPDATE_FAILED;
                                    break;
                                case "remove":
                                    intTargetStatus = UNINSTALL_FAILED;
                                    break;
                            }
                            // The failure status is set on the bean first. Code -2152 or -2004
                            // resets the plugin to status 0 and tells observers. Code -2151, -2153
                            // or -2154 clears mCacheIsNew so that refreshPlugin really fetches
                            // again. For any other code, a toast or a forward is followed by a
                            // notifying refresh. For example, with an HSPluginsPresenter first and
                            // the device online, -2157 on an update shows the no_available_disk
                            // toast and then UPDATE_FAILED.
                            currPlugin.setStatus(intTargetStatus);
                            if(errorCode == -2152){
                                refreshPluginStatus(0, currPlugin.getId());
                                notifyOperateObserver(currPlugin, action);
                            }else if(errorCode == -2004){

                                refreshPluginStatus(0, currPlugin.getId());
                                notifyOperateObserver(currPlugin, action);
                            }else if (errorCode == -2151 || errorCode == -2153 || errorCode == -2154) {
                                HSPluginsRepository.this.mCacheIsNew=false;
                                refreshPlugin();
                            } else {
                                if (mObservers != null && mObservers.size() > 0) {

                                    if (mObservers.get(0) instanceof HSPluginsPresenter) {

                                        //网络可用时才提示
                                        if (!HSH100Util.isOffline(HSApplication.getInstance())) {
                                            switch (errorCode) {
                                                case -2157:
                                                    //剩余空间不足
                                                    Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.no_available_disk), Toast.LENGTH_LONG).show();
                                                    break;
                                                case -2156:
                                                    //更新插件失败
                                                    Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.update_plugin_failed), Toast.LENGTH_LONG).show();
                                                    break;
                                                case -2155:
                                                    //安装插件失败
                                                    Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.install_plugin_failed), Toast.LENGTH_LONG).show();
                                                    break;
                                                case -2104:
                                                    Toast.makeText(HSApplication.getInstance(), HSApplication.getInstance().getString(R.string.disk_space_exception), Toast.LENGTH_LONG).show();
                                                    break;
                                                case -2100:
                                                case -2101:
                                                    Toast.makeText(HSApplication.getInstance(), StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), Toast.LENGTH_LONG).show();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    } else {
                                        notifyFailedMsgObserver(currPlugin, errorCode);
                                    }
                                }
                                refreshPluginStatus(intTargetStatus, currPlugin.getId());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        KLog.e("jwfplugin ",e.toString());
                    }

                }


                @Override
                public void onFailure(int code, String errMsg) {
                    // A transport failure uses the same status mapping as a failed response. With
                    // an HSPluginsPresenter first, a network toast appears only when online;
                    // otherwise -1111100 is forwarded to the HSH100Presenter. The refresh then
                    // notifies everyone.
                    KLog.e("jwfplugin onfailure",errMsg);
                    int intTargetStatus = FAILED;
                    switch (action) {
                        case "install":
                            intTargetStatus = ADD_FAILED;
                            break;
                        case "update":
                            currPlugin.setUpgradable(1);
                            intTargetStatus = UPDATE_FAILED;
                            break;
                        case "remove":
                            intTargetStatus = UNINSTALL_FAILED;
                            break;
                    }
                    currPlugin.setStatus(intTargetStatus);
                    if(mObservers!=null&&mObservers.size() > 0) {
                        if(mObservers.get(0) instanceof HSPluginsPresenter){
                            if (!HSH100Util.isOffline(context)) {
                                //显示网络异常
                                Toast.makeText(context, StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1), Toast.LENGTH_LONG).show();
                            }
                        }else {
                            notifyFailedMsgObserver(currPlugin, -1111100);
                        }
                    }
                    refreshPluginStatus(intTargetStatus, currPlugin.getId());
                }
            });

        } else {
            // Older firmware path: the plugin is reset to status 0, and observers get
            // onPluginsOperateChanged without any request being sent.
            refreshPluginStatus(0, currPlugin.getId());
            notifyOperateObserver(currPlugin, action);
        }
    }

    /**
     * Runs only after a successful remove. Plugin 7 clears the BdPanUtil login info and resets its
     * guide flag; plugin 8 calls clearContactSyncInfo.
     */
    private void clearLocalData(HSPluginBean pluginBean, Context context) {
        if (pluginBean.getId() == 7) {
            // 服务端鉴权数据
            BdPanUtil.clearLoginInfo(context);
            BdPanUtil.saveIsGuideViewShowed(context, false);
        }
        if (pluginBean.getId() == 8) {
            clearContactSyncInfo(context);
        }
    }

    /**
     * Cancels pending requests on HSPluginsOKHttp and empties the cache without setting it to
     * null. A later getPlugins then finds a clean but empty cache and falls through to the local
     * store.
     */
    public void recoverDefault() {
        HSPluginsOKHttp.getInstance().cancel();
        if (mCachedPlugins != null)
            mCachedPlugins.clear();
    }

    private void clearContactSyncInfo(Context context) {
    }

    /**
     * onPluginsChanged receives a full snapshot, and onPluginsOperateChanged follows a reset to
     * status 0. onPluginsFailedMsg reaches only the first HSH100Presenter, and
     * onPluginsStateChanged reports intermediate statuses one bean at a time.
     */
    public interface PluginsRepositoryObserver {
        void onPluginsChanged(List<HSPluginBean> pluginBeanList);
        void onPluginsOperateChanged(HSPluginBean pluginBean, String currAction);
        void onPluginsFailedMsg(HSPluginBean pluginBean, int errorCode);
        void onPluginsStateChanged(HSPluginBean pluginBean);
    }

}
