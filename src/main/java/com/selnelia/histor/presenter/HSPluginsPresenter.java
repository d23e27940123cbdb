/*
 * Loads the plugin list through a LoaderManager using the loader passed in, and follows repository
 * changes. start() subscribes to the repository and starts the loader. Loader results and
 * repository pushes both go through onLoadFinished, which picks between the error, empty and list
 * views. detachView() ends the subscription that start() added.
 */
package com.selnelia.histor.presenter;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsLoader;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the plugin list through the loader and keeps the view in step with the repository.
 */
public class HSPluginsPresenter implements HSPluginsContract.Presenter,
        LoaderManager.LoaderCallbacks<List<HSPluginBean>>, HSPluginsRepository.PluginsRepositoryObserver {

    /**
     * Loader id, which needs to be unique only within this LoaderManager.
     */
    private static final int PLUGINS_QUERY = 1;

    private final HSPluginsLoader mLoader;
    private final HSPluginsRepository mRepository;
    private final LoaderManager mLoaderManager;
    private final HSPluginsContract.View mView;

    public HSPluginsPresenter(Context context, HSPluginsLoader loader, HSPluginsRepository repository,
                              LoaderManager loaderManager, HSPluginsContract.View view) {
        mLoader = loader;
        mRepository = repository;
        mLoaderManager = loaderManager;
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mRepository.addContentObserver(this);
        // initLoader reuses a loader that already exists with this id and delivers its data, if it
        // has any. Otherwise it calls onCreateLoader.
        mLoaderManager.initLoader(PLUGINS_QUERY, null, this);
    }

    @Override
    public Loader<List<HSPluginBean>> onCreateLoader(int id, Bundle args) {
        // The id is not checked: the same loader passed to the constructor is returned every time.
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<HSPluginBean>> loader, List<HSPluginBean> data) {
        // A null list means loading failed, while an empty list means there are no plugins.
        if (data == null) {
            mView.showLoadingPluginsError();
        } else if (data.isEmpty()) {
            mView.showNoPlugins();
        } else {
            mView.showPlugins(new ArrayList<>(data)); // the view filters its list in place; the cache's copy can't
        }
    }

    @Override
    public void onLoaderReset(Loader<List<HSPluginBean>> loader) {
    }

    @Override
    public void refreshPlugins() {
        mRepository.refreshPlugin();
    }

    @Override
    public void setPluginState(Context context, HSPluginBean plugin, String action, boolean clearLocalData) {
        mRepository.setPluginState(context, plugin, action, clearLocalData);
    }

    @Override
    public void detachView() {
        mRepository.removeContentObserver(this);
    }

    @Override
    public void onPluginsChanged(List<HSPluginBean> pluginBeanList) {
        // Repository pushes use the same three-way branch, so a null list from the repository
        // shows the load error.
        onLoadFinished(mLoader, pluginBeanList);
    }

    @Override
    public void onPluginsOperateChanged(HSPluginBean pluginBean, String currAction) {
        // An "update" on a device that needs updating opens the device update prompt. Any other
        // action just redraws the plugin's state.
        if ("update".equals(currAction) && pluginBean.getDeviceNeedUpdate() == 1) {
            mView.showDeviceUpdateView();
        } else {
            mView.showPluginsState(pluginBean);
        }
    }

    @Override
    public void onPluginsFailedMsg(HSPluginBean pluginBean, int errorCode) {
        // The repository toasts failures itself while this presenter is its first observer.
    }

    @Override
    public void onPluginsStateChanged(HSPluginBean pluginBean) {
        mView.showPluginsState(pluginBean);
    }
}
