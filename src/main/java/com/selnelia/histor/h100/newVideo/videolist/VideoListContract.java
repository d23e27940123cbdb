/*
 * Declares the video list screen's pair of roles. The screen implements View and forwards taps,
 * scrolling, index bar touches, activity results, sorting, filtering and selection to Presenter.
 * Presenter owns the file list and calls back View methods to render data, dialogs, progress and
 * selection counts. View is typed to this Presenter through BaseView, so the screen reaches these
 * methods without casting. goBack and setFilteredVideoFooterState are declared on both sides.
 */
package com.selnelia.histor.h100.newVideo.videolist;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.h100.newVideo.base.BasePresenter;
import com.selnelia.histor.h100.newVideo.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface VideoListContract {

    interface Presenter extends BasePresenter {
        void goBack();

        /**
         * Returns the list the screen renders; getNameHeaderList and getFrameData return data kept
         * beside it, a String-to-Integer map and a list of frame beans.
         */
        List<HSFileItemForOperation> getData();

        Map<String, Integer> getNameHeaderList();

        List<HSFrameListBean> getFrameData();

        void loadFrame(boolean mode, int currentPosition);

        /**
         * 点击事件都交给Presenter处理
         */
        void onRefresh();

        void onTopBackClicked();

        void onTopMoreClicked();

        void onTopCancelClicked();

        void onBottomCopyClicked();

        void onBottomDownloadClicked();

        void onBottomMoreClicked();

        void onSelectAllClicked();

        /**
         * Receives the screen's onActivityResult arguments unchanged, so handling of results from
         * activities started here belongs to the presenter.
         */
        void onViewActivityForResult(int requestCode, int resultCode, Intent data);

        void selectFile();

        void uploadFile();

        void setFilteredVideoFooterState(int state);

        void search(ArrayList<Integer> attrs);

        void sortByName();

        void sortByNameReverseOrder();

        void sortByTime();

        void sortByTimeOrder();

        void setDataSetAllNotSelected();

        void setDataSetAllSelected();

        boolean ifAlreadySelectAll();

        /**
         * The RecyclerView is passed in so the presenter can move the list itself when the touched
         * index bar letter changes.
         */
        void onIndexBarTouchingLetterChanged(String s, RecyclerView rvFiles);

        void onRecyclerViewItemClicked(android.view.View view, int position, boolean isVideoFooterExist, Context context);

        void onRecyclerViewScrolledToBottom();

        /**
         * Overload of the method above that also carries an item count, letting an implementation
         * compare it with the size of its own data.
         */
        void onRecyclerViewScrolledToBottom(int totalItemCount);

        void onFastScollerOnPosition(int mySectionPosition);

        void onDeleteButtonClicked();

        void onDeleteConfirmDialogPositiveButtonClicked();

        /**
         * Takes the layout manager so the presenter can read what is visible once scrolling
         * settles.
         */
        void onRecyclerViewStataChangedToIdle(RecyclerView.LayoutManager layoutManager);

        void onRecyclerViewItemLongClicked(int position);

        void cancelSelectedFileDeleting();

        void cancelSelectedUnloadedDataLoading();

        void renameSelectedFile(String name);

        void onListItemMoreClicked(HSFileItemForOperation item);

        void onMoreAddToBabyAlbumClicked();

        void onMoreShareClicked();

        boolean isMoreEnable();

        /**
         * The download, move and copy methods take List<Object>, so element types are not checked
         * at compile time and implementations cast each element.
         */
        void downloadVideoList(List<Object> list);

        void toTaskList();

        void moveVideoList(List<Object> list);

        void copyVideoList(List<Object> list);
    }

    /**
     * Unlike the classification contract, whose View takes BasePresenter, this View is
     * parameterised with this contract's own Presenter.
     */
    interface View extends BaseView<Presenter>{
        void onDataReceived();

        void showAllDeleteSuccess();

        void hideDeletingDialog();

        void enterSelectAll();

        void quitSelectAll();

        void stopRefreshing();

        void setBottomButtonEnabledState(boolean isVideoFooterExist);

        void showCurrentSelectedVideoAmount(int SelectedAmount);

        void showCurrentVideoAmount(int videoAmount);

        void loadDataFail();

        void setMode(int mode);

        void showMoreOperationDialog(String[] strings);

        void showUploadFilePopupMenu();

        void showLoadingData();

        void adapterNotifyDataSetChanged();

        boolean isVideoFilterPopupWindowShowing();

        void hideVideoFilterPopupWindow();

        void showVideoFilterPopupWindow();

        void setFilteredVideoFooterState(int state);

        void hideLoadingData();

        void showPleaseSelectFileToast();

        void showDeleteConfirmDialog();

        void showNoData(int listSize);

        void showDataLoadFailed();

        void showDeleteingDialog(int currentProgress);

        void showDeleteFail();

        void showRenameFileDialog(String oldName);

        void showDeleteError();

        void showDataLoadFailedToast();

        /**
         * Carries the running count of deleted files, the total and the number of failures, so the
         * View can show progress and failures together.
         */
        void updateDeleteProgress(int currentSuccess, int totalSuccess, int failAmount);

        void hideMorePopupWindow();

        void goBack();

        void showMorePopupWindow();

        void showDataLoadingDialog();

        void setEdit(boolean b);

        void onFilterWindowDismiss();

        void onFrameReceived();
    }
}
