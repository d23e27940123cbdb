/*
 * Connects the home page view to the plugin and shortcut repositories. The constructor takes both
 * repository singletons, built over their remote and local sources, and hands itself to the view.
 * start() subscribes to both repositories and loads both lists on a worker thread. View actions go
 * on to the repositories, with shortcut edits turned into a JSON body by listBody. Repository
 * callbacks become view calls. Each start() should be paired with detachView(), which ends the
 * subscriptions.
 */
package com.selnelia.histor.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.h100.shortcuts.data.source.HSShortcutsRepository;
import com.selnelia.histor.h100.shortcuts.data.source.local.HSShortcutsLocalDataSource;
import com.selnelia.histor.h100.shortcuts.data.source.remote.HSShortcutsRemoteDataSource;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the device home page: its plugins and its shortcuts, loaded through their
 * repositories and kept up to date as the repositories report changes.
 */
public class HSH100Presenter implements HSH100Contract.Presenter, HSPluginsRepository.PluginsRepositoryObserver,
        HSShortcutsRepository.ShortcutsRepositoryObserver {

    /**
     * Kept only for the shortcut calls (delete, sort, update), which the repository needs a
     * context for.
     */
    private final Context mContext;
    private final HSH100Contract.View mView;
    private final HSPluginsRepository mPluginsRepository;
    private final HSShortcutsRepository mShortcutsRepository;

    public HSH100Presenter(Context context, HSH100Contract.View view) {
        mContext = context;
        mView = view;
        mPluginsRepository = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(context),
                HSPluginsLocalDataSource.getInstance());
        mShortcutsRepository = HSShortcutsRepository.getInstance(HSShortcutsRemoteDataSource.getInstance(context),
                HSShortcutsLocalDataSource.getInstance());
        // The view receives this presenter and uses it to send user actions back.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Subscribing before the load means changes reported while the load runs still reach the
        // view.
        mPluginsRepository.addContentObserver(this);
        mShortcutsRepository.addContentObserver(this);
        // Runs on the thread pool executor, so it does not queue behind other AsyncTasks on the
        // default serial executor.
        new AsyncTask<Void, Void, Void>() {
            // Written on the worker thread and read in onPostExecute on the main thread, once the
            // task has finished.
            List<HSPluginBean> plugins;
            List<HSShortcutBean> shortcuts;

            @Override
            protected Void doInBackground(Void... voids) {
                plugins = mPluginsRepository.getPlugins();
                shortcuts = mShortcutsRepository.getShortcuts();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Going through onPluginsChanged computes the "more" flag the same way a
                // repository update would. A null result leaves the view as it is.
                if (plugins != null) onPluginsChanged(plugins);
                if (shortcuts != null) mView.showShortcuts(shortcuts);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void refreshPlugins() {
        mPluginsRepository.refreshPlugin();
    }

    @Override
    public void refreshShortcuts() {
        mShortcutsRepository.refreshShortcut();
    }

    @Override
    public void setPluginState(Context context, HSPluginBean plugin, String action, boolean clearLocalData) {
        mPluginsRepository.setPluginState(context, plugin, action, clearLocalData);
    }

    /** Removes one shortcut on the device. */
    @Override
    public void onDeletedShortcut(HSShortcutBean shortcut) {
        // A single shortcut is wrapped in a one-element list, so the body has the same
        // {"list":[...]} form as the other calls.
        mShortcutsRepository.deleteShortcuts(mContext, listBody(java.util.Collections.singletonList(shortcut)));
    }

    /** Sends the new order of the shortcuts to the device. */
    @Override
    public void onSortShortcuts(List<HSShortcutBean> shortcuts) {
        mShortcutsRepository.updateShortcutsSort(mContext, listBody(shortcuts));
    }

    /** Ends an edit (the adapter hands the deleted ones, then the rest): the device keeps the rest, in this order. */
    @Override
    public void onFinishShortcuts(List<HSShortcutBean> deleted, List<HSShortcutBean> shortcuts) {
        // With nothing deleted, the edit was only a reorder, so only the new order is sent. If
        // shortcuts is also null, this falls through to updateShortcutsList with the body
        // {"list":[]}.
        if ((deleted == null || deleted.isEmpty()) && shortcuts != null) {
            onSortShortcuts(shortcuts);
            return;
        }
        // The deleted list is not sent. The device gets the shortcuts that remain, and the
        // repository also gets the list itself.
        mShortcutsRepository.updateShortcutsList(mContext, listBody(shortcuts), shortcuts);
    }

    /** {"list":[{"shortcuts_id":..,"shortcuts_name":..,"path":..},…]} in list order. */
    private static String listBody(List<HSShortcutBean> shortcuts) {
        // A null list gives {"list":[]}, and so does a JSONException. A bean whose value is null
        // has that key left out, because JSONObject.put removes a name when it is given null.
        JSONArray array = new JSONArray();
        try {
            if (shortcuts != null) {
                for (HSShortcutBean bean : shortcuts) {
                    JSONObject item = new JSONObject();
                    item.put("shortcuts_id", bean.getShortcutId());
                    item.put("shortcuts_name", bean.getShortcutName());
                    item.put("path", bean.getShortcutPath());
                    array.put(item);
                }
            }
            return new JSONObject().put("list", array).toString();
        } catch (JSONException e) {
            return "{\"list\":[]}";
        }
    }

    @Override
    public void detachView() {
        // Pairs with start(). Without this, the repositories keep calling back into a view that is
        // gone.
        mPluginsRepository.removeContentObserver(this);
        mShortcutsRepository.removeContentObserver(this);
    }

    @Override
    public void onPluginsChanged(List<HSPluginBean> pluginBeanList) {
        // The list goes to the view unchanged, even when it is null.
        mView.showPlugins(pluginBeanList);
        // The flag becomes 1 at the first plugin with belongDoneList == 1 and upgradable == 1, and
        // the loop stops there. For example, [ (1,0), (1,1) ] gives 1, while an empty or null list
        // gives 0.
        int flag = 0;
        if (pluginBeanList != null) {
            for (HSPluginBean bean : pluginBeanList) {
                if (bean.getBelongDoneList() == 1 && bean.getUpgradable() == 1) {
                    flag = 1;
                    break;
                }
            }
        }
        mView.showMoreView(flag);
    }

    @Override
    public void onPluginsOperateChanged(HSPluginBean pluginBean, String currAction) {
        // An "update" on a device that needs updating shows the device update prompt instead of
        // the plugin's state. Calling equals on the constant first means a null action falls to
        // the else branch.
        if ("update".equals(currAction) && pluginBean.getDeviceNeedUpdate() == 1) {
            mView.showDeviceUpdateView();
        } else {
            mView.showPluginsState(pluginBean);
        }
    }

    @Override
    public void onPluginsFailedMsg(HSPluginBean pluginBean, int errorCode) {
        mView.showAddPluginError(pluginBean, errorCode);
    }

    @Override
    public void onPluginsStateChanged(HSPluginBean pluginBean) {
        mView.showPluginsState(pluginBean);
    }

    @Override
    public void onShortcutsOperateFail() {
        // Any failed shortcut operation makes the view put back the list it had before the edit.
        mView.showOriginalShortcuts();
    }

    @Override
    public void onShortcutsChanged(List<HSShortcutBean> shortcutsList) {
        mView.showShortcuts(shortcutsList);
    }

    @Override
    public void onShortcutsFailedMsg(HSShortcutBean shortcut, int errcode) {
        mView.showOriginalShortcuts();
    }
}
