/*
 * Connects the shortcut view to HSShortcutsRepository, which is built from the remote and local
 * data sources. start registers the presenter as a repository observer and loads the list in a
 * background AsyncTask, posting a non-null result to the view. Later change events go straight to
 * showShortcuts. detachView removes the observer that start added.
 */
package com.selnelia.histor.h100.shortcuts.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.h100.shortcuts.data.source.HSShortcutsRepository;
import com.selnelia.histor.h100.shortcuts.data.source.local.HSShortcutsLocalDataSource;
import com.selnelia.histor.h100.shortcuts.data.source.remote.HSShortcutsRemoteDataSource;

import java.util.List;

public class HSShortcutPresenter implements HSShortcutContract.Presenter, HSShortcutsRepository.ShortcutsRepositoryObserver{

    private final HSShortcutContract.View mView;
    private final HSShortcutsRepository mRepository;

    public HSShortcutPresenter(Context context, HSShortcutContract.View view) {
        mView = view;
        // The remote source keeps the given context statically, as its getInstance shows.
        mRepository = HSShortcutsRepository.getInstance(HSShortcutsRemoteDataSource.getInstance(context),
                HSShortcutsLocalDataSource.getInstance());
        // The presenter passes itself to the view in the constructor, so the view holds it before
        // start runs.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mRepository.addContentObserver(this);
        getShortcutsList();
    }

    private void getShortcutsList() {
        new AsyncTask<String, String, List<HSShortcutBean>>(){

            @Override
            protected List<HSShortcutBean> doInBackground(String... strings) {
                // Runs on the shared thread pool, so the blocking network fetch stays off the main
                // thread.
                return mRepository.getShortcuts();
            }

            @Override
            protected void onPostExecute(List<HSShortcutBean> list) {
                super.onPostExecute(list);
                // A null result leaves the view unchanged.
                if (null != list){
                    mView.showShortcuts(list);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onShortcutsChanged(List<HSShortcutBean> list) {
        mView.showShortcuts(list);
    }

    @Override
    public void refreshShortcuts() {
        // Only asks the repository to refresh. Any new list reaches the view through
        // onShortcutsChanged.
        mRepository.refreshShortcut();
    }

    @Override
    public void onShortcutsFailedMsg(HSShortcutBean failedBean, int code) {

    }

    @Override
    public void onShortcutsOperateFail() {

    }

    @Override
    public void onSortShortcuts(List<HSShortcutBean> comparableShortcutBeanList) {

    }

    @Override
    public void onDeletedShortcut(HSShortcutBean deleteSuccessBean) {

    }

    @Override
    public void detachView() {
        // Undoes the registration made in start.
        mRepository.removeContentObserver(this);
    }
}
