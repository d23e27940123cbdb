/*
 * Presenter that, on start or loadData, runs a loading cycle on its view and then shows the held
 * bean, or the empty state when bean is null.
 */
package com.selnelia.histor.usershare;

import com.selnelia.histor.bean.ShareListBean;

public class HSShareListSortByUserPresenter extends AbstractShareListPresenter{

    String mH100AccessToken;

    private String mSaveGateway;

    ShareListBean bean;

    @Override
    public void start() {
        loadData();
    }
    @Override
    void interruptHttp() {

    }

    @Override
    public void loadData() {
        getView().loadStart();

        getView().loadFinish();

        if (bean != null) {
            getView().showData(bean);
        }else{
            getView().loadNoData();
        }

    }

    @Override
    public void loadDate(boolean needMore) {

    }

}
