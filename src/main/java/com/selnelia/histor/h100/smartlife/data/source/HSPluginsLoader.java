/*
 * Runs a repository fetch on a background thread each time the loader starts, and hands the list
 * to the LoaderManager only while the loader is started.
 */
package com.selnelia.histor.h100.smartlife.data.source;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.selnelia.histor.h100.smartlife.data.HSPluginBean;

import java.util.List;

/**
 * Loads the plugin list through the repository (cache, local store or device) off the main
 * thread, for the plugin screen's LoaderManager.
 */
public class HSPluginsLoader extends AsyncTaskLoader<List<HSPluginBean>> {
    private final HSPluginsRepository mRepository;

    public HSPluginsLoader(Context context, HSPluginsRepository repository) {
        super(context);
        this.mRepository = repository;
    }

    @Override
    public List<HSPluginBean> loadInBackground() {
        return mRepository.getPlugins();
    }

    @Override
    public void deliverResult(List<HSPluginBean> data) {
        // A result that finishes after reset is dropped, and one that finishes while the loader is
        // stopped is not delivered.
        if (isReset()) {
            return;
        }
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The loader caches nothing, so every start, including a return to the screen, fetches
        // again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
    }
}
