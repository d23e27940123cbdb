/*
 * Declares the recycle-bin screen's contract: a view interface the screen implements to show
 * lists, dialogs, edit mode and results, and a presenter interface it calls to load, clear,
 * select, recover and delete entries. Both interfaces are package-private, so only this package
 * can implement or use them.
 */
package com.selnelia.histor.ui.recyclebin;

import com.selnelia.histor.base.baseui.BaseView;
import com.selnelia.histor.h100.newVideo.base.BasePresenter;

import java.util.List;

public class RecycleBinContract {


    interface RecycleBinView extends BaseView {

        void setItemBeans(List<RecycleItemBean> itemBeans);

        void loadSuc(List<RecycleItemBean> itemBeans);

        void showClearDialog();

        void enterEdit();

        void exitEdit();

        void onSelectItemChange(int x);

        void onOperationCompletion(String str);

        void refreshDialog(String str, int mActual, int mTotle);

        void realLoadFinish();

        void showNetWorkErrToast(int error);
    }


    interface RecyclePresenter extends BasePresenter {

        void startLoadData();

        void clearRecycleBin();

        void onClearButtonClicked();

        void cancelCurrentOperate();

        void onDeleteClicked();

        void onRecoverClicked();

        void selectAll(boolean status);

        void onChoose(RecycleItemBean itemBean);

        void clearOperateItems();
    }
}
