package com.selnelia.histor.usershare;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Base of the share-list pages. Each page names its presenter in createPresenter(); the
 * presenter is attached in onCreate (before the page's views are made) and drives the page
 * through loadStart, showData / showMoreData, loadFinish and loadNoData. Leaving the page stops
 * the presenter's requests and detaches it.
 */
public abstract class AbstractShareListFragment extends Fragment implements HSUserShareContract.View {

    protected AbstractShareListPresenter presenter;

    protected abstract AbstractShareListPresenter createPresenter();

    abstract void loadNoData();

    abstract void loadStart();

    abstract void loadFinish();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(createPresenter());
    }

    public AbstractShareListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.interruptHttp();
            presenter.detachView();
        }
        super.onDestroy();
    }
}
