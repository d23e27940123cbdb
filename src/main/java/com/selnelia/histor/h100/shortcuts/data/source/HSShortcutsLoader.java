/*
 * Loads the shortcut list off the main thread by calling the repository's getShortcuts, which may
 * answer from its in-memory cache. Results reach the loader's client only while it is started, and
 * never after a reset.
 */
package com.selnelia.histor.h100.shortcuts.data.source;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;

import java.util.List;

public class HSShortcutsLoader extends AsyncTaskLoader<List<HSShortcutBean>> {
    private HSShortcutsRepository mRepository;

    public HSShortcutsLoader(Context context, HSShortcutsRepository repository) {
        super(context);
        this.mRepository = repository;
    }

    @Override
    public boolean isStarted() {
        return super.isStarted();
    }

    @Override
    public List<HSShortcutBean> loadInBackground() {
        return mRepository.getShortcuts();
    }

    @Override
    public void deliverResult(List<HSShortcutBean> data) {
        if (isReset()) {// The loader has been reset; the result is no longer needed.
            return;
        }
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // The loader keeps no result of its own, so every start runs a fresh background load.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // A reset only cancels a running load, because no data is held here to release.
        onStopLoading();
    }
}
