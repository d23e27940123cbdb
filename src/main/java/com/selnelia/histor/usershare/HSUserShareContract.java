/*
 * Declares the share-list presenter contract, which attaches, detaches and loads data for a view
 * of type V, and the view contract, which receives first and appended ShareListBean results.
 */
package com.selnelia.histor.usershare;

import com.selnelia.histor.bean.ShareListBean;

public class HSUserShareContract {

    interface Presenter<V extends View> extends BasePresenter {
        void attachView(V view);

        void detachView();

        V getView();

        void loadData();
        void loadDate(boolean needMore);
    }

    interface View extends BaseView<AbstractShareListPresenter> {

        void showData(ShareListBean bean);

        void showMoreData(ShareListBean addedBean);
    }
}
