package com.selnelia.histor.ui.filebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.bean.HSLoadProgressBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.interfaces.IFileNavi;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceFileGridAdapter;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceFileListAdapter;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the file browsers: one page of a file screen's ViewPager. It holds the page's view
 * (getView), the file set it shows, the view and sort modes and the edit state, and reports to the
 * hosting screen through IViewChange (the host must implement it). Loading goes through
 * HSFileManager, whose results arrive in queryMatched/queryFailed.
 */
public abstract class HSFileBrowser implements HSFileManager.OnFileSetUpdated {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected View mView;
    protected HSFileItemSet mData;
    protected HSFileManager mFileManager;
    protected IViewChange callBackViewChange;
    protected IFileNavi fileNavi;
    protected HSFileManager.ViewMode mViewMode = HSFileManager.ViewMode.LISTVIEW;
    protected HSFileManager.SortMode mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
    protected boolean isEdit = false;
    /** List and grid adapters over mData, for the W100 pages. */
    protected HSWDeviceFileListAdapter mWDeviceFileListAdapter;
    protected HSWDeviceFileGridAdapter mWDeviceFileGridAdapter;
    /** The list adapter in use. */
    protected BaseAdapter mFileAdapter;
    /** Day (yyyy/MM/dd) to header id, for pages grouped by day. */
    protected Map<String, Integer> mHeaderIdMap;
    /** Set once a page has loaded on its first resume. */
    protected boolean onResume = false;

    public HSFileBrowser(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = new HSFileItemSet();
        mFileManager = new HSFileManager(context, mData);
        mFileManager.setmOnFileSetUpdated(this);
        mWDeviceFileListAdapter = new HSWDeviceFileListAdapter(context, mData, false);
        mWDeviceFileGridAdapter = new HSWDeviceFileGridAdapter(context, mData, false);
        mFileAdapter = mWDeviceFileListAdapter;
        if (context instanceof IViewChange) {
            callBackViewChange = (IViewChange) context;
        }
    }

    public View getView() {
        return mView;
    }

    public void setFileNavi(IFileNavi fileNavi) {
        this.fileNavi = fileNavi;
    }

    /** Loads the files under {@code file} matching the filter; the result comes to queryMatched. */
    protected void loadData(File file, HSFileManager.FileTypeFilter fileTypeFilter) {
        mFileManager.query(file.getPath(), fileTypeFilter);
    }

    /** Loads one page of the folder's files. */
    protected void loadDataByPage(int start, int end, String sortord, HSFileManager.FileTypeFilter fileTypeFilter) {
        mFileManager.queryByPage(start, end, sortord, fileTypeFilter);
    }

    /** Loads the files by time frame, in the given order. */
    protected void loadDataByFrame(String sortord, HSFileManager.FileTypeFilter fileTypeFilter) {
        mFileManager.queryByFrame(sortord, fileTypeFilter);
    }

    @Override
    public void queryMatched() {
        refreshView();
    }

    @Override
    public void queryFailed(boolean isIllegalPath) {
        refreshView();
    }

    /** Redraws the shown files. */
    protected void refreshData() {
        refreshView();
    }

    /** The audio files of mData (a play list). */
    protected List<HSFileItem> getWAudio() {
        return filesOfType("audio/");
    }

    /** The video files of mData (a play list). */
    protected List<HSFileItem> getWVideo() {
        return filesOfType("video/");
    }

    private List<HSFileItem> filesOfType(String mimePrefix) {
        List<HSFileItem> list = new ArrayList<>();
        for (HSFileItemForOperation item : mData.getFileItems()) {
            String name = item.getFileItem().getFileName();
            String type = name == null ? null : URLConnection.guessContentTypeFromName(name);
            if (type != null && type.startsWith(mimePrefix)) {
                list.add(item.getFileItem());
            }
        }
        return list;
    }

    /** Redraws the current mode's adapter. */
    protected void refreshView() {
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            refreshListAdapter();
        } else {
            refreshGridAdapter();
        }
    }

    protected void refreshListAdapter() {
        mWDeviceFileListAdapter.refresh(mData, isEdit, false);
    }

    protected void refreshGridAdapter() {
        mWDeviceFileGridAdapter.refresh(mData, isEdit);
    }

    /** Switches the page to the current view mode. */
    protected void toggleMode() {
        refreshView();
    }

    public void onResume() {
    }

    public void resetDataRefresh() {
    }

    public boolean isRoot() {
        return true;
    }

    public void goBack() {
    }

    public Boolean getEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        refreshView();
    }

    /** @param cancel true clears the selection; otherwise isAllSelected selects all or none */
    public void setAllSelected(boolean cancel, boolean isAllSelected) {
        if (mData == null || mData.getFileItems() == null) {
            return;
        }
        // the screen's operations work on HSApplication's selection
        List<HSFileItemForOperation> operation = HSApplication.getInstance().getmDataForOperation().getFileItems();
        operation.clear();
        for (HSFileItemForOperation item : mData.getFileItems()) {
            item.getFileItem().setSelected(!cancel && isAllSelected);
            if (!cancel && isAllSelected) {
                operation.add(item);
            }
        }
        refreshView();
        if (callBackViewChange != null) {
            callBackViewChange.SendMessageSelectCount(operation.size());
        }
    }

    public int getDataCount() {
        return mData == null || mData.getFileItems() == null ? 0 : mData.getFileItems().size();
    }

    /** Shows the files as a list or a grid. */
    public void setMode(HSFileManager.ViewMode viewMode) {
        mViewMode = viewMode;
        toggleMode();
    }

    public HSFileManager.ViewMode getViewMode() {
        return mViewMode;
    }

    public HSFileManager.SortMode getSortMode() {
        return mSortMode;
    }

    public void setSortMode(HSFileManager.SortMode sortMode) {
        mSortMode = sortMode;
    }

    public void sortByName() {
        setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
    }

    public void sortByNameZ() {
        setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN);
    }

    public void sortByTime() {
        setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
    }

    public void sortByTimeZ() {
        setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP);
    }

    public void sortTime() {
        sortByTime();
    }

    public void sortReverseTime() {
        sortByTimeZ();
    }

    public void showDiskView() {
    }

    public void hideDiskView() {
    }

    /** Leaves a sub-state of the page (e.g. a search or album) on back. */
    public void setBackState() {
    }

    /** 0 while files are shown; other values while a disk list, tip or empty view is shown. */
    public int getShowFileStatus() {
        return 0;
    }

    public RecyclerView getRecyclerView() {
        return null;
    }

    public void setUploadClickListener(View.OnClickListener listener) {
    }

    public void setLoadProgress(HSLoadProgressBean bean) {
    }

    /** Applies a finished copy/move/delete to the shown list without reloading. */
    public void sendOperateData(List<HSFileItemForOperation> operateData, String destPath,
                                HSFileManager.FileOperationType type) {
        resetDataRefresh();
    }
}
