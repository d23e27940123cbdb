/*
 * Drives the device video list for its view. The presenter builds two data sources, one for all
 * videos and one for filtered videos, and keeps one of them as the current source. Frame headers
 * load first. After that, only the items of frames near the positions being looked at are
 * requested. Source callbacks are dropped unless they come from the current source while a view is
 * attached. The selection lives in the app-wide operation list and is mirrored into each loaded
 * item's selected flag. Operations that need full file items wait in withLoadedData until the
 * missing data is loaded.
 */
package com.selnelia.histor.h100.newVideo.videolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategoryData;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.selnelia.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.selnelia.histor.h100.newVideo.data.VideoDataRepository;
import com.selnelia.histor.h100.newVideo.data.source.H100VideoDataSource;
import com.selnelia.histor.h100.newVideo.data.source.NewFilteredVideoDataSource;
import com.selnelia.histor.h100.newVideo.fiterwindow.FilterArgs;
import com.selnelia.histor.h100.newVideo.fiterwindow.VideoFilterWindow;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.HSBabyImageAddedToAlbumActivity;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.ui.video.HSAPlayerActivity;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.OfflineSpaceUtil;
import com.selnelia.histor.utils.ShareAndDownloadFileUtil;
import com.selnelia.histor.utils.ShareImageUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the device video list: loads the videos frame by frame (all videos, or those that
 * pass the filter window), keeps the selection in the app's operation list, and runs the
 * operations on it (play, delete, rename, copy, move, download, share, add to the baby album).
 */
public class VideoListPresenter implements VideoListContract.Presenter, VideoFilterWindow.OnSelectListener,
        ShareAndDownloadFileUtil.onShouldQuitEditModeListener, H100VideoDataSource.DataReceivedCallback,
        HSDeleteManager.IDeleteListener, HSUnloadDataManager.OnDataUpdate {

    /**
     * Tag for the log line written when the filter's mode string does not parse.
     */
    private static final String TAG = "zyqvideoMVP";
    /**
     * Source type reported by AllVideoDataSource. isCurrent treats any other value as coming from
     * the filtered source.
     */
    private static final int SOURCE_ALL = 1;
    /**
     * Request code of the location picker; onViewActivityForResult only reacts to this code.
     */
    private static final int REQUEST_SELECT_LOCATION = 1;
    /** Sent by OfflineSpaceUtil once a download has been queued. */
    private static final int MSG_DOWNLOAD_QUEUED = 9900;
    /** Frames around a position that are loaded with it. */
    private static final int PRELOAD = 30;

    private final VideoDataRepository repository;
    /**
     * Set to null by stop(). The asynchronous callbacks check it before touching the view.
     */
    private VideoListContract.View view;
    /**
     * The view's context must be an Activity, otherwise the constructor fails with a
     * ClassCastException.
     */
    private final Activity activity;
    /**
     * Both sources are created once and never replaced. source always refers to one of them, so
     * reference comparison tells which is current.
     */
    private final H100VideoDataSource allSource;
    private final NewFilteredVideoDataSource filteredSource;
    private H100VideoDataSource source;
    /**
     * A fresh FilterArgs means no filter. applyMode compares against one with equals to choose
     * between the two sources.
     */
    private FilterArgs filterArgs = new FilterArgs();
    /**
     * The sort mode as an HSModeType value. It is passed to the source on every load, and
     * applyMode changes it.
     */
    private int mode;
    private boolean isEdit;
    /**
     * Set when an action hands the user to another screen. onFileActivityCancel consumes it to
     * leave selection mode.
     */
    private boolean shouldQuitEdit;
    /**
     * Created on the first delete and reused after that. stop() only sets its cancel flag.
     */
    private HSDeleteManager deleteManager;
    /**
     * Replaced on every withLoadedData call. stop() and cancelSelectedUnloadedDataLoading cancel
     * only the latest one.
     */
    private HSUnloadDataManager unloadDataManager;
    /**
     * The one pending operation waiting for data. A second withLoadedData call that has to load
     * overwrites it. dataUpdated runs it at most once.
     */
    private Runnable afterDataLoaded;
    private ShareImageUtil shareImageUtil;
    /**
     * In name modes, maps each distinct frame key to the position of that frame's first item. The
     * LinkedHashMap keeps the keys in frame order.
     */
    private final Map<String, Integer> nameHeaderList = new LinkedHashMap<>();

    /**
     * Bound to the main looper, so messages posted by the download helpers are handled on the UI
     * thread. stop() removes anything still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message is ignored.
            if (msg.what == MSG_DOWNLOAD_QUEUED) {
                quitEditMode();
            }
        }
    };

    public VideoListPresenter(VideoDataRepository repository, VideoListContract.View view) {
        this.repository = repository;
        this.view = view;
        this.activity = (Activity) view.getContext();
        // The preference key joins spName with the current device serial, so each device keeps its
        // own sort mode. The default is time mode.
        this.mode = (int) SharedPreferencesUtil.getH100Param(HSApplication.getContext(),
                VideoActivity.spName + HSDeviceInfo.CURRENT_SN, HSModeType.TimeMode.getModeType());
        // Both sources start with the stored mode. Both report back to this presenter, and
        // isCurrent filters their reports.
        allSource = new AllVideoDataSource(activity, mode);
        filteredSource = new NewFilteredVideoDataSource(activity, mode, HSFileManager.FileTypeFilter.FILTERED_VIDEO);
        allSource.setDataReceivedCallback(this);
        filteredSource.setDataReceivedCallback(this);
        // The list starts unfiltered.
        source = allSource;
    }

    // ---------------------------------------------------------------- loading

    @Override
    public void start() {
        // The first load is not a refresh and begins at the first frame.
        loadFrame(false, 0);
    }

    @Override
    public void stop() {
        // Cancels work that could otherwise call back after the view is gone.
        if (unloadDataManager != null) {
            unloadDataManager.cancelUpdateData();
        }
        if (deleteManager != null) {
            deleteManager.setDelCancel(true);
        }
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
        // Drops queued messages such as MSG_DOWNLOAD_QUEUED, so quitEditMode is not called after
        // the view is released.
        handler.removeCallbacksAndMessages(null);
        // With the callbacks cleared, the sources stop reporting. Reports already on their way
        // return early once view is null.
        allSource.setDataReceivedCallback(null);
        filteredSource.setDataReceivedCallback(null);
        view = null;
    }

    @Override
    public void loadFrame(boolean mode, int currentPosition) {
        // The parameter mode is the refresh flag and this.mode is the sort mode. The file type
        // follows the current source: FILTERED_VIDEO or H_VIDEO.
        source.h100iloadFrame(mode, this.mode, "", source == filteredSource
                ? HSFileManager.FileTypeFilter.FILTERED_VIDEO : HSFileManager.FileTypeFilter.H_VIDEO);
    }

    @Override
    public void onRefresh() {
        // A pull refresh reloads the frames with the refresh flag set.
        loadFrame(true, 0);
    }

    @Override
    public List<HSFileItemForOperation> getData() {
        return source.getData();
    }

    @Override
    public List<HSFrameListBean> getFrameData() {
        return source.getFrameData();
    }

    @Override
    public Map<String, Integer> getNameHeaderList() {
        // Returns the live map, which onFrameReceived rebuilds on every frame load.
        return nameHeaderList;
    }

    @Override
    public void onFrameReceived(int sourceType) {
        // Drops stale reports, for example frames of the all-videos source that arrive after a
        // filter has switched the source.
        if (view == null || !isCurrent(sourceType)) return;
        ArrayList<HSFrameListBean> frames = source.getFrameData();
        // The app-wide frame list is replaced wholesale, so other screens see the same frames as
        // this list.
        HSApplication.getInstance().getmFrameList().clear();
        HSApplication.getInstance().getmFrameList().addAll(frames);
        nameHeaderList.clear();
        // Only name modes get index headers. In the other modes the map stays empty, and
        // onIndexBarTouchingLetterChanged does nothing.
        if (mode == HSModeType.NameMode.getModeType() || mode == HSModeType.NameModeReverseOrder.getModeType()) {
            int start = 0;
            for (HSFrameListBean frame : frames) {
                // The first frame with a key wins, while start keeps advancing. Example: frames
                // A(3 items), B(2), A(4) give A→0 and B→3, and start ends at 9.
                if (!nameHeaderList.containsKey(frame.getTime())) {
                    nameHeaderList.put(frame.getTime(), start);
                }
                start += frame.getCount();
            }
        }
        view.stopRefreshing();
        view.hideLoadingData();
        if (getData().isEmpty()) {
            // The empty state gets 4 for the filtered source and 0 for all videos.
            view.showNoData(source == filteredSource ? 4 : 0);
            return;
        }
        view.onFrameReceived();
        view.showCurrentVideoAmount(getData().size());
        // Requests the items of the first PRELOAD positions so the top of the list fills in.
        loadAround(0, PRELOAD);
    }

    @Override
    public void onDataReceived(int sourceType) {
        if (view == null || !isCurrent(sourceType)) return;
        // Items that are selected (for example by select all) but were not loaded at that time
        // receive their selected mark once their data arrives.
        if (isEdit) {
            // Items loaded after they were selected take the selection mark now.
            for (HSFileItemForOperation item : HSApplication.getInstance().getAllItemForOperations()) {
                if (item.getFileItem() != null) {
                    item.getFileItem().setSelected(true);
                }
            }
        }
        view.onDataReceived();
    }

    @Override
    public void onDataReceiveFailed(int sourceType) {
        if (view == null || !isCurrent(sourceType)) return;
        view.stopRefreshing();
        // With no frames at all the whole screen shows the failure. Otherwise only a toast
        // appears, and the already shown list stays.
        if (getFrameData().isEmpty()) {
            view.loadDataFail();
            view.showDataLoadFailed();
        } else {
            view.showDataLoadFailedToast();
        }
    }

    private boolean isCurrent(int sourceType) {
        // True when both sides agree. Example: type 4 while the filtered source is current gives
        // (false)==(false), so true. SOURCE_ALL while the filtered source is current gives
        // (true)==(false), so false.
        return (sourceType == SOURCE_ALL) == (source == allSource);
    }

    /** Loads the frames of positions from..from+count that are not loaded yet. */
    private void loadAround(int from, int count) {
        List<HSFileItemForOperation> data = getData();
        List<HSFrameListBean> frames = getFrameData();
        // Lets each run of positions in the same frame be looked at once.
        int lastFrame = -1;
        // The window ends at from+count even when from is negative. Example: from -1 and count 30
        // cover positions 0 to 28.
        for (int i = Math.max(0, from); i < data.size() && i < from + count; i++) {
            int frame = data.get(i).getFrameListIndex();
            // Requests a frame only when it is new in this walk, inside the frame list and not yet
            // requested. Example: frames of 10 items and a window of 0 to 29 give handleData(0),
            // handleData(10) and handleData(20).
            if (frame != lastFrame && frame < frames.size() && !frames.get(frame).isRequested()) {
                source.handleData(i);
            }
            lastFrame = frame;
        }
    }

    @Override
    public void onRecyclerViewStataChangedToIdle(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            // When nothing is visible both calls return -1, so the count is 1 and from is -1. The
            // loop then covers no position.
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            loadAround(first, last - first + 1);
        }
    }

    @Override
    public void onFastScollerOnPosition(int mySectionPosition) {
        // After a fast-scroller jump, loads the window that starts at the section position.
        loadAround(mySectionPosition, PRELOAD);
    }

    @Override
    public void onRecyclerViewScrolledToBottom() {
        // Passes the last index, so loadAround checks only that position. Example: 50 items give
        // loadAround(49, 30), which looks at position 49 alone.
        onRecyclerViewScrolledToBottom(getData().size() - 1);
    }

    @Override
    public void onRecyclerViewScrolledToBottom(int totalItemCount) {
        // The argument is used as the start position of the window.
        loadAround(totalItemCount, PRELOAD);
    }

    @Override
    public void onIndexBarTouchingLetterChanged(String s, RecyclerView rvFiles) {
        Integer position = nameHeaderList.get(s);
        // Keys that no frame has are ignored.
        if (position == null) return;
        RecyclerView.LayoutManager manager = rvFiles.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            rvFiles.scrollToPosition(position);
        }
        // The jump may land on frames that are not loaded yet, so their items are requested.
        loadAround(position, PRELOAD);
    }

    // ---------------------------------------------------------------- filter and sort

    @Override
    public void onSelect(FilterArgs filterArgs, boolean isFilterChanged) {
        int newMode = HSModeType.TimeMode.getModeType();
        try {
            // filterArgs.mode is a string. When it does not parse, time mode is used, so a bad
            // value counts as a change whenever the current mode is not time mode.
            newMode = Integer.parseInt(filterArgs.mode);
        } catch (NumberFormatException e) {
            KLog.e(TAG, "bad mode " + filterArgs.mode);
        }
        boolean modeChanged = newMode != mode;
        // The arguments are stored even when nothing reloads, so later operations use the latest
        // filter values.
        this.filterArgs = filterArgs;
        if (!isFilterChanged && !modeChanged) return;
        applyMode(newMode);
    }

    @Override
    public void onDismiss() {
        if (view != null) {
            // The view is told even after a selection, so it can restore its filter button.
            view.onFilterWindowDismiss();
        }
    }

    private void applyMode(int newMode) {
        mode = newMode;
        // Arguments equal to the defaults mean no filter, and the list goes back to all videos.
        if (filterArgs.equals(new FilterArgs())) {
            source = allSource;
        } else {
            // Sends the new mode and the four range fields to the filtered source before it loads.
            filteredSource.setFilterParameter(mode, filterArgs.st, filterArgs.et, filterArgs.sd, filterArgs.ed);
            source = filteredSource;
        }
        if (view != null) {
            view.setMode(mode);
            view.showLoadingData();
        }
        // Loads with the source and mode chosen above. AllVideoDataSource takes the mode from this
        // call.
        loadFrame(false, 0);
    }

    @Override
    public void sortByName() {
        // Sorting keeps the current filterArgs, so a filtered list stays filtered in the new
        // order.
        applyMode(HSModeType.NameMode.getModeType());
    }

    @Override
    public void sortByNameReverseOrder() {
        applyMode(HSModeType.NameModeReverseOrder.getModeType());
    }

    @Override
    public void sortByTime() {
        applyMode(HSModeType.TimeMode.getModeType());
    }

    @Override
    public void sortByTimeOrder() {
        applyMode(HSModeType.TimeModeOrder.getModeType());
    }

    @Override
    public void setFilteredVideoFooterState(int state) {
        if (view != null) {
            view.setFilteredVideoFooterState(state);
        }
    }

    @Override
    public void search(ArrayList<Integer> attrs) {
        ToolUtils.startSearchActivity(activity, attrs, null, view.getAimDeviceType());
    }

    // ---------------------------------------------------------------- clicks and selection

    @Override
    public void goBack() {
        // In selection mode, back only leaves selection mode and stays on the screen.
        if (isEdit) {
            quitEditMode();
        } else if (view != null) {
            view.goBack();
        }
    }

    @Override
    public void onTopBackClicked() {
        goBack();
    }

    @Override
    public void onTopMoreClicked() {
        view.showMorePopupWindow();
    }

    @Override
    public void onTopCancelClicked() {
        quitEditMode();
    }

    @Override
    public void onFileActivityCancel() {
        // Consumes the flag once, so only the first return from the started screen leaves
        // selection mode.
        if (shouldQuitEdit) {
            shouldQuitEdit = false;
            quitEditMode();
        }
    }

    @Override
    public void selectFile() {
        // Clears any earlier selection from the list and from the marks before selection mode
        // starts.
        HSApplication.getInstance().clearFileItem();
        markAll(false);
        isEdit = true;
        view.setEdit(true);
        // The bottom buttons stay disabled until an item is picked.
        view.setBottomButtonEnabledState(false);
    }

    private void quitEditMode() {
        // Clears the list and the marks together so they stay in step. view is checked because
        // this also runs from network and handler callbacks.
        HSApplication.getInstance().clearFileItem();
        markAll(false);
        isEdit = false;
        if (view != null) {
            view.setEdit(false);
        }
    }

    private void markAll(boolean selected) {
        for (HSFileItemForOperation item : getData()) {
            // Items not loaded yet have no file item to mark and are skipped.
            if (item.getFileItem() != null) {
                item.getFileItem().setSelected(selected);
            }
        }
    }

    private List<HSFileItemForOperation> selected() {
        // Returns the live app-wide list, so clearFileItem and addFileItem show up here at once.
        return HSApplication.getInstance().getAllItemForOperations();
    }

    @Override
    public void onRecyclerViewItemClicked(View itemView, int position, boolean isVideoFooterExist, Context context) {
        // Positions past the data, such as a footer row, are ignored.
        if (position >= getData().size()) return;
        HSFileItemForOperation item = getData().get(position);
        // With a video footer present, a click toggles the item's selection instead of playing it.
        if (isVideoFooterExist) {
            toggle(item);
            return;
        }
        // An item whose data is not loaded yet cannot be played, so its frame is requested
        // instead.
        if (item.getFileItem() == null) {
            loadAround(position, PRELOAD);
            return;
        }
        // The player plays through the operation list, from this position on.
        HSApplication.getInstance().getmDataForOperation().setFileItems(new ArrayList<HSFileItemForOperation>(getData()));
        HSApplication.getInstance().getmFrameList().clear();
        HSApplication.getInstance().getmFrameList().addAll(getFrameData());
        Intent intent = new Intent(context, HSAPlayerActivity.class);
        intent.putExtra("index", 2);
        intent.putExtra("position", position);
        intent.putExtra("device", view.getAimDeviceType());
        context.startActivity(intent);
    }

    @Override
    public void onRecyclerViewItemLongClicked(int position) {
        // A long click enters selection mode when needed and only adds the item. A long click on
        // an item that is already selected keeps it selected.
        if (position < 0 || position >= getData().size()) return;
        if (!isEdit) {
            selectFile();
        }
        HSFileItemForOperation item = getData().get(position);
        if (!selected().contains(item)) {
            toggle(item);
        }
    }

    private void toggle(HSFileItemForOperation item) {
        // Membership in the operation list decides the direction, and the item's mark follows it.
        boolean select = !selected().contains(item);
        if (select) {
            HSApplication.getInstance().addFileItem(item);
        } else {
            HSApplication.getInstance().removeFileItem(item);
        }
        if (item.getFileItem() != null) {
            item.getFileItem().setSelected(select);
        }
        view.adapterNotifyDataSetChanged();
        view.showCurrentSelectedVideoAmount(selected().size());
        // The bottom buttons are enabled exactly when something is selected.
        view.setBottomButtonEnabledState(!selected().isEmpty());
    }

    @Override
    public void onSelectAllClicked() {
        if (ifAlreadySelectAll()) {
            setDataSetAllNotSelected();
        } else {
            setDataSetAllSelected();
        }
    }

    @Override
    public boolean ifAlreadySelectAll() {
        // Compares sizes only. An empty list never counts as all selected.
        return !getData().isEmpty() && selected().size() == getData().size();
    }

    @Override
    public void setDataSetAllSelected() {
        // Clears before adding so items are not listed twice. Items not yet loaded are selected
        // too, and onDataReceived marks them later.
        HSApplication.getInstance().clearFileItem();
        HSApplication.getInstance().getAllItemForOperations().addAll(getData());
        markAll(true);
        view.enterSelectAll();
        view.setBottomButtonEnabledState(true);
    }

    @Override
    public void setDataSetAllNotSelected() {
        HSApplication.getInstance().clearFileItem();
        markAll(false);
        view.quitSelectAll();
        view.setBottomButtonEnabledState(false);
    }

    @Override
    public boolean isMoreEnable() {
        // More actions are enabled only while something is selected.
        return !selected().isEmpty();
    }

    @Override
    public void uploadFile() {
        view.showUploadFilePopupMenu();
    }

    @Override
    public void toTaskList() {
        activity.startActivity(new Intent(activity, HSTaskManagerActivity.class));
    }

    // ---------------------------------------------------------------- operations

    /** Runs action once every selected item has its file loaded; loads the missing frames first. */
    private void withLoadedData(HSFileManager.FileOperationType type, Runnable action) {
        // With nothing selected, both the view's hint and a toast are shown, and no manager is
        // created.
        if (selected().isEmpty()) {
            view.showPleaseSelectFileToast();
            ToastUtil.showShortToast(R.string.select_no_file_tip);
            return;
        }
        // The manager loads with the current source's file type and mode. The filtered source's
        // ranges are added only when it is current.
        unloadDataManager = new HSUnloadDataManager(activity, source == filteredSource
                ? HSFileManager.FileTypeFilter.FILTERED_VIDEO : HSFileManager.FileTypeFilter.H_VIDEO, mode);
        unloadDataManager.setOnDataUpdate(this);
        if (source == filteredSource) {
            unloadDataManager.setVideoFilterParams(filterArgs.st, filterArgs.et, filterArgs.sd, filterArgs.ed);
        }
        // When every selected item is already loaded, the action runs at once and no dialog is
        // shown.
        if (unloadDataManager.checkDataIsDone(selected())) {
            action.run();
            return;
        }
        afterDataLoaded = action;
        view.showDataLoadingDialog();
        // Loads the missing data for the whole list. dataUpdated then runs the stored action.
        unloadDataManager.updateUnloadData(type, getData(), source.getFrameData());
    }

    @Override
    public void dataUpdated(HSFileManager.FileOperationType type, boolean isSuccess) {
        // Closes the loading dialog whether or not the load succeeded.
        if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
            DialogUtil.dialog.dismiss();
        }
        // Takes and clears the action so it runs at most once. After a cancel it is null, and this
        // returns.
        Runnable action = afterDataLoaded;
        afterDataLoaded = null;
        if (view == null || action == null) return;
        if (isSuccess) {
            // Re-runs the item update for the current source. 4 stands for any source that is not
            // SOURCE_ALL in isCurrent, so the marks are refreshed before the action runs.
            onDataReceived(source == allSource ? SOURCE_ALL : 4);
            action.run();
        } else {
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }

    @Override
    public void cancelSelectedUnloadedDataLoading() {
        afterDataLoaded = null;
        if (unloadDataManager != null) {
            unloadDataManager.cancelUpdateData();
        }
    }

    @Override
    public void onBottomCopyClicked() {
        withLoadedData(HSFileManager.FileOperationType.COPY, new Runnable() {
            @Override
            public void run() {
                // The operation works on a copy, so later selection changes do not alter its list.
                copyVideoList(new ArrayList<Object>(selected()));
            }
        });
    }

    @Override
    public void copyVideoList(List<Object> list) {
        // Opens the location picker for a copy. The result comes back in onViewActivityForResult.
        selectLocation(HSFileManager.FileOperationType.COPY);
    }

    @Override
    public void moveVideoList(List<Object> list) {
        for (Object o : list) {
            HSFileItem item = ((HSFileItemForOperation) o).getFileItem();
            // One protected item stops the whole move. Items without loaded data pass this check.
            if (item != null && !item.isCanWrite()) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                return;
            }
        }
        selectLocation(HSFileManager.FileOperationType.CUT);
    }

    private void selectLocation(HSFileManager.FileOperationType type) {
        int device = view.getAimDeviceType();
        // The picker's result returns under REQUEST_SELECT_LOCATION.
        ToolUtils.gotoFileSelectLocation(activity, view.getDeDeiviceList(), device, device, false, type, REQUEST_SELECT_LOCATION);
    }

    @Override
    public void onViewActivityForResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_LOCATION && resultCode == Activity.RESULT_OK) {
            // After a confirmed copy or move, selection mode ends and the list reloads to show the
            // changes.
            quitEditMode();
            onRefresh();
        }
    }

    @Override
    public void onBottomDownloadClicked() {
        withLoadedData(HSFileManager.FileOperationType.DOWNLOAD, new Runnable() {
            @Override
            public void run() {
                downloadVideoList(new ArrayList<Object>(selected()));
            }
        });
    }

    @Override
    public void downloadVideoList(List<Object> list) {
        final List<HSFileItemForOperation> items = new ArrayList<>();
        long total = 0;
        for (Object o : list) {
            items.add((HSFileItemForOperation) o);
            // The sizes are summed for the space check. Every item needs its file item here, which
            // withLoadedData provides.
            total += ((HSFileItemForOperation) o).getFileItem().getFileSize();
        }
        // When this returns true the download stops before any dialog opens.
        if (ToolUtils.remoteRestrictionTip(items)) return;
        final long totalSize = total;
        final String toAlbum = activity.getString(R.string.download_to_loacal_album);
        final String toOffline = activity.getString(R.string.add_to_downloaded);
        DialogUtil.showOperateDialog(activity, new String[]{toAlbum, toOffline, activity.getString(R.string.cancel)}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                // The choice is found by comparing the clicked label with the strings above. The
                // cancel label matches neither, so it only closes the dialog.
                String choice = ((TextView) v).getText().toString();
                if (toAlbum.equals(choice)) {
                    // Downloading to the album first checks free space for the summed size.
                    // Without space nothing starts.
                    if (OfflineSpaceUtil.isHasSpace(activity, totalSize)) {
                        java.io.File dir = new java.io.File(HSApplication.HIKBOX_PHOTO);
                        // A folder that is missing and cannot be created ends the download with a
                        // failure toast.
                        if (!dir.exists() && !dir.mkdirs()) {
                            ToastUtil.showShortToast(R.string.operation_fail);
                            return;
                        }
                        // Passing handler lets the queued message end selection mode.
                        OfflineSpaceUtil.h100DownloadToMobile(activity, items, null, HSApplication.HIKBOX_PHOTO, handler);
                    }
                } else if (toOffline.equals(choice)) {
                    // The offline space path does no size check here.
                    OfflineSpaceUtil.h100DownloadToOfflineSpace(activity, items, handler);
                }
            }
        });
    }

    @Override
    public void onBottomMoreClicked() {
        // More actions need at least one selected item.
        if (selected().isEmpty()) {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
            return;
        }
        showMoreMenu();
    }

    @Override
    public void onListItemMoreClicked(HSFileItemForOperation item) {
        // An item without loaded data has no menu. Otherwise the item's own more button replaces
        // the selection with just that item.
        if (item == null || item.getFileItem() == null) return;
        HSApplication.getInstance().clearFileItem();
        HSApplication.getInstance().addFileItem(item);
        showMoreMenu();
    }

    private void showMoreMenu() {
        List<String> names = new ArrayList<>();
        // Rename and details are offered only for exactly one item. The list order is the order
        // shown.
        if (selected().size() == 1) {
            names.add(activity.getString(R.string.rename));
        }
        names.add(activity.getString(R.string.delete));
        names.add(activity.getString(R.string.shared));
        names.add(activity.getString(R.string.add_to_baby_album));
        if (selected().size() == 1) {
            names.add(activity.getString(R.string.view_details));
        }
        names.add(activity.getString(R.string.cancel));
        view.showMoreOperationDialog(names.toArray(new String[0]));
    }

    @Override
    public void onMoreAddToBabyAlbumClicked() {
        withLoadedData(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM, new Runnable() {
            @Override
            public void run() {
                // Set before the album screen opens, so returning from it leaves selection mode.
                shouldQuitEdit = true;
                activity.startActivity(new Intent(activity, HSBabyImageAddedToAlbumActivity.class));
            }
        });
    }

    @Override
    public void onMoreShareClicked() {
        // More than nine items are refused before any loading starts.
        if (selected().size() > 9) {
            ToastUtil.showShortToast(R.string.share_limit);
            return;
        }
        withLoadedData(HSFileManager.FileOperationType.DOWNLOAD, new Runnable() {
            @Override
            public void run() {
                share();
            }
        });
    }

    private void share() {
        if (ToolUtils.remoteRestrictionTip(selected())) return;
        // Each file gets a download URL built from the HTTP gateway, the current token and the
        // URL-encoded path.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        List<HSFileItem> list = new ArrayList<>();
        long totalSize = 0;
        for (HSFileItemForOperation item : selected()) {
            HSFileItem fileItem = item.getFileItem();
            fileItem.setFileUrl(gateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token()
                    + "&action=download&path=" + StringUtil.urlEncode(fileItem.getFilePath()));
            list.add(fileItem);
            totalSize += fileItem.getFileSize();
        }
        // The limit is 100 MiB, which is 104,857,600 bytes. Example: files of 60 MiB and 50 MiB
        // total 110 MiB and are refused, although their URLs have already been set.
        if (totalSize > 100 * 1024 * 1024) {
            ToastUtil.showShortToast(R.string.too_large_file_tip);
            return;
        }
        shareImageUtil = new ShareImageUtil(activity);
        shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
            @Override
            public void onShare() {
                // A completed share makes the next return from another screen leave selection
                // mode.
                shouldQuitEdit = true;
            }

            @Override
            public void onFinish() {
                // Drops the finished session so stop() does not stop it again.
                shareImageUtil = null;
            }
        });
        shareImageUtil.checkAll(list);
    }

    // ---------------------------------------------------------------- delete

    @Override
    public void onDeleteButtonClicked() {
        if (selected().isEmpty()) {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
            return;
        }
        // Deleting needs both a selection and a confirmation.
        view.showDeleteConfirmDialog();
    }

    @Override
    public void onDeleteConfirmDialogPositiveButtonClicked() {
        withLoadedData(HSFileManager.FileOperationType.DEL, new Runnable() {
            @Override
            public void run() {
                // The manager is created on the first delete only, with this presenter as its
                // listener.
                if (deleteManager == null) {
                    deleteManager = new HSDeleteManager(activity);
                    deleteManager.setDeleteListener(VideoListPresenter.this);
                }
                // Resets the cancel flag, which an earlier cancel or stop() may have left set.
                deleteManager.setDelCancel(false);
                view.showDeleteingDialog(selected().size());
                // Passes a copy, so leaving selection mode does not change the list being deleted.
                deleteManager.deleteFile(R.string.h100, new ArrayList<>(selected()));
            }
        });
    }

    @Override
    public void onDeleteListener(int currentCounts, int totalCounts) {
        if (view != null) {
            // Progress goes to the view with 0 as its middle argument.
            view.updateDeleteProgress(currentCounts, 0, totalCounts);
        }
    }

    @Override
    public void onDeleteFinish(List<HSFileItemForOperation> fileItems, int successCount, int failCount, int totalCount) {
        if (view == null) return;
        // On any failure the view shows the failure and keeps the deleting dialog. Only a full
        // success hides it.
        if (failCount > 0) {
            view.showDeleteFail();
        } else {
            view.hideDeletingDialog();
            view.showAllDeleteSuccess();
        }
        // In both cases selection mode ends and the list reloads so removed videos disappear.
        quitEditMode();
        onRefresh();
    }

    @Override
    public void cancelSelectedFileDeleting() {
        if (deleteManager != null) {
            deleteManager.setDelCancel(true);
        }
        // Cancels the HTTP requests made with this activity.
        HSH100OKHttp.getInstance().cancel(activity);
        quitEditMode();
        // Reloads so files deleted before the cancel disappear from the list.
        onRefresh();
    }

    // ---------------------------------------------------------------- rename

    /**
     * Called with the selected file's own name to open the rename dialog, and with the new name
     * (without extension) typed there to rename it on the device.
     */
    @Override
    public void renameSelectedFile(String name) {
        // Both uses need exactly one selected item with loaded data.
        if (selected().size() != 1 || selected().get(0).getFileItem() == null) {
            ToastUtil.showShortToast(R.string.rename_one_file_tip);
            return;
        }
        final HSFileItem item = selected().get(0).getFileItem();
        // A name equal to the current file name means opening the dialog. If typed text equals the
        // full current name, it also just reopens the dialog.
        if (name.equals(item.getFileName())) {
            // A file that is not writable and has one of these backup statuses gets a toast
            // instead of the dialog.
            if (!item.isCanWrite() && (item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3
                    || item.getDouble_backup_status() == 6 || item.getDouble_backup_status() == 7)) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                return;
            }
            view.showRenameFileDialog(name);
            return;
        }
        String oldPath = item.getFilePath();
        String ext = FileUtil.getExtensionName(item.getFileName());
        // The old extension is added back unless there is none or it equals the whole name.
        // Example: clip.mp4 renamed to trip becomes trip.mp4.
        String newName = ext == null || ext.isEmpty() || ext.equals(item.getFileName()) ? name : name + "." + ext;
        // Keeps the folder part up to the last slash. Example: /a/b/clip.mp4 becomes
        // /a/b/trip.mp4. A path without a slash becomes just the new name.
        final String newPath = oldPath.substring(0, oldPath.lastIndexOf('/') + 1) + newName;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "rename");
        params.put("old_name", StringUtil.urlEncode(oldPath));
        params.put("new_name", StringUtil.urlEncode(newPath));
        final String finalName = newName;
        HSH100OKHttp.getInstance().get(activity, HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                + "/rest/1.0/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response without a code field counts as success. The stored path comes from
                // the response and falls back to the computed one.
                if (!response.has("code")) {
                    item.setFileName(finalName);
                    item.setFilePath(response.optString("path", newPath));
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    // A successful rename ends selection mode. A failure keeps it.
                    quitEditMode();
                } else {
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ToastUtil.showShortToast(R.string.rename_file_fail);
            }
        });
    }


    /** All videos of the device, frame by frame (file get_frame / get_list_by_frame). */
    private static class AllVideoDataSource extends H100VideoDataSource {

        /**
         * This source lists H_VIDEO files and receives the frame results of its own file manager.
         */
        AllVideoDataSource(Context context, int mode) {
            super(context, mode, HSFileManager.FileTypeFilter.H_VIDEO);
            mFileManager.setmOnFrameReceive(this);
        }

        @Override
        public void h100iloadFrame(boolean refresh, int mode, String sortCode, HSFileManager.FileTypeFilter fileTypeFilter) {
            // Keeps the mode so that later handleData calls build requests for the same order.
            this.mode = mode;
            mFileManager.getH100iFrame(refresh, mode, sortCode, -1L, fileTypeFilter);
        }

        @Override
        public void handleData(int position) {
            // Positions outside the loaded list and frames already requested are skipped.
            if (position < 0 || position >= headerIdList.size()) return;
            if (mFrameList.get(headerIdList.get(position).getFrameListIndex()).isRequested()) return;
            // The calculator is created once and then pointed at the current lists and mode, so
            // after a reload it works on the new lists.
            if (reqLocCalculator == null) {
                reqLocCalculator = new HSReqLocCalculator(headerIdList, mFrameList, mode);
            } else {
                reqLocCalculator.setmHeaderIdList(headerIdList);
                reqLocCalculator.setmFrameList(mFrameList);
                reqLocCalculator.setMode(mode);
            }
            new HSCategoryData(context.getApplicationContext(), reqLocCalculator, headerIdList, mFrameList)
                    .setParams(HSDeviceInfo.CURRENT_SN, fileTypeFilter, mode, "0000")
                    .setPosition(position)
                    .register(new HSCategoryDataListener("") {
                        @Override
                        public void onProgress(int startIndex, int endIndex) {
                            // Each piece of progress is reported with this source's type, and the
                            // presenter drops it unless the source is current.
                            notifyPresenterDataReceived(getSourceType());
                        }

                        @Override
                        public void onFailed() {
                            // Failures are only reported while a callback is set. stop() clears
                            // it.
                            if (dataReceivedCallback != null) {
                                dataReceivedCallback.onDataReceiveFailed(getSourceType());
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    }).start();
        }

        @Override
        protected int getSourceType() {
            // Returning SOURCE_ALL is what lets isCurrent accept this source's reports while it is
            // the current one.
            return SOURCE_ALL;
        }
    }
}
