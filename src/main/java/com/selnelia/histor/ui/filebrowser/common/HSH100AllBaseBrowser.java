/*
 * Browses the device's disks and folders with two views: a grid of disks from HSApplication's disk
 * list, and a list of one folder's entries queried through the file manager. openDisk, onItemClick
 * and goBack set currentPath and call load, which hides the grid, shows the loading layout and
 * sends the query. queryMatched or queryFailed then hides the loading layout, stops the pull
 * refresh and updates the empty tip and the file count. rootPath bounds goBack: at rootPath, or
 * with no path, back returns to the disk grid; otherwise it steps to the parent folder. Whether
 * the grid is visible is read back as the root and show-file state.
 */
package com.selnelia.histor.ui.filebrowser.common;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.ui.adapters.h100.HSH100DiskGridAdapter;
import com.selnelia.histor.ui.adapters.h100.HSH100FileListAdapter;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's folders, page "all files": at the top the disks, then a disk's folders one level
 * at a time, pulled down to refresh. Opened from a search or a task it starts at the given folder
 * and stops there on back.
 */
public class HSH100AllBaseBrowser extends HSFileBrowser {

    public SuperSwipeRefreshLayout swipeRefreshLayout;

    private final boolean fromSearch;
    private final boolean fromTaskGlance;
    private final String parentDir;
    /**
     * Set through setBTStatue; like fromSearch and fromTaskGlance, it makes the first resume open
     * currentPath and makes isRoot stop at rootPath.
     */
    private boolean isBT;
    /**
     * The folder that goBack treats as the top. openDisk sets it to the disk's path, and
     * setRootPath sets it for pages opened on a given folder.
     */
    private String rootPath;
    /**
     * The folder shown or being loaded. Null means the disk grid, and resetDataRefresh, goBack and
     * openFileByPath all fall back to the grid on null.
     */
    private String currentPath;
    private ListView mListView;
    private GridView mDiskView;
    private RelativeLayout mLoadLayout;
    private TextView mEmptyTip;
    private TextView mRefreshText;
    private ImageView mRefreshImage;
    private HSH100FileListAdapter mListAdapter;
    private HSH100DiskGridAdapter mDiskAdapter;

    public HSH100AllBaseBrowser(Context context) {
        // A plain page with no start folder, so its first resume shows the disk grid.
        this(context, false, false, false, null);
    }

    /**
     * @param fromSearch     opened from a search result
     * @param fromOther      opened on a folder from elsewhere (e.g. a download target)
     * @param fromTaskGlance opened from the task list
     * @param parentDir      name of the folder it opens on
     */
    public HSH100AllBaseBrowser(Context context, boolean fromSearch, boolean fromOther, boolean fromTaskGlance, String parentDir) {
        super(context);
        this.fromSearch = fromSearch;
        this.fromTaskGlance = fromTaskGlance;
        this.parentDir = parentDir;
        initView();
    }

    private void initView() {
        mView = mInflater.inflate(R.layout.h100i_all_browser, null);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        mListView = (ListView) mView.findViewById(R.id.lv_h100i_all);
        mDiskView = (GridView) mView.findViewById(R.id.gv_h100i_disks);
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.rl_h100i_loading);
        mEmptyTip = (TextView) mView.findViewById(R.id.tv_h100i_empty);
        // The pull header's text and arrow image are swapped by onPullEnable as the pull crosses
        // the release threshold.
        View header = mInflater.inflate(R.layout.layout_refresh_header, null);
        mRefreshText = (TextView) header.findViewById(R.id.tv_refresh_text);
        mRefreshImage = (ImageView) header.findViewById(R.id.iv_refresh_image);
        swipeRefreshLayout.setHeaderView(header);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshText.setText(R.string.refreshing);
                // resetDataRefresh either rereads the disk grid or queries the current folder
                // again; in both cases the spinner is stopped there or in queryMatched.
                resetDataRefresh();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                mRefreshText.setText(enable ? R.string.release_to_refresh : R.string.pull_to_refresh);
                mRefreshImage.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
        // The adapter is handed mData, the same container the queries fill, and refreshListAdapter
        // passes it again after each change.
        mListAdapter = new HSH100FileListAdapter(mContext, mData, isEdit);
        mListView.setAdapter(mListAdapter);
        // The list has no header rows, so the click position indexes mData's items directly.
        mListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(mData.getFileItems().get(position)));
        // disks() is read again on every showDiskView, so the grid follows HSApplication's current
        // disk list.
        mDiskAdapter = new HSH100DiskGridAdapter(mContext, disks());
        mDiskView.setAdapter(mDiskAdapter);
        mDiskView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes a fresh read of disks(), the same source the grid was last
            // refreshed from. An entry that is a DiskBean goes through showDiskData, which also
            // tells the screen which disk is shown; any other entry is opened by its path alone.
            Object disk = disks().get(position);
            if (disk instanceof DiskBean) {
                showDiskData((DiskBean) disk);
            } else {
                openDisk(((HSH100DiskList.DiskListBean) disk).getDisk_path());
            }
        });
    }

    private List<HSH100DiskList.DiskListBean> disks() {
        HSH100DiskList list = HSApplication.getInstance().getDiskList();
        // Never returns null: a missing list or a missing disk_list becomes an empty list, and the
        // grid then shows no disks.
        return list == null || list.getDisk_list() == null ? new ArrayList<>() : list.getDisk_list();
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /** Marks the browser as opened on a given folder (search, task, transfer target). */
    public void setBTStatue(boolean isBT) {
        this.isBT = isBT;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /** Opens the folder set by setCurrentPath (the search or task target). */
    public void openFileByPath() {
        // With no target folder it shows the disk grid instead of querying a null path.
        if (currentPath == null) {
            showDiskView();
            return;
        }
        // rootPath is left as setRootPath set it, so goBack stops at that folder rather than at
        // the disk's top.
        load();
    }

    /** Opens a disk's top folder and tells the screen which disk is shown. */
    public void showDiskData(DiskBean disk) {
        if (mContext instanceof IDiskStatusChange) {
            ((IDiskStatusChange) mContext).sendDiskBean(disk);
        }
        openDisk(disk.getDisk_path());
    }

    private void openDisk(String diskPath) {
        // Both are set to the disk's path, so goBack from this folder returns to the grid and
        // deeper folders step back up to it.
        rootPath = diskPath;
        currentPath = diskPath;
        load();
    }

    private void load() {
        // The list view must be visible before the answer arrives; queryMatched only hides the
        // loading layout and does not switch views.
        hideDiskView();
        mLoadLayout.setVisibility(View.VISIBLE);
        // H_ALL asks for every entry of currentPath. The answer arrives at queryMatched or
        // queryFailed.
        mFileManager.query(currentPath, HSFileManager.FileTypeFilter.H_ALL);
        // The navigation bar is optional; when one is attached it shows the new currentPath.
        if (fileNavi != null) {
            fileNavi.setNaviPath();
        }
    }

    @Override
    public void onResume() {
        if (!onResume) {
            // A page opened from a search, a task or with isBT set starts at currentPath;
            // otherwise it starts at the disk grid. Later resumes keep whatever view is showing.
            if (fromSearch || fromTaskGlance || isBT) {
                openFileByPath();
            } else {
                showDiskView();
            }
            onResume = true;
        }
        if (callBackViewChange != null) {
            callBackViewChange.shouldHideView(false);
        }
    }

    @Override
    public void resetDataRefresh() {
        // On the disk grid, or with no folder, the spinner is stopped here and the disks are
        // reread. Inside a folder the folder is queried again, and queryMatched stops the spinner.
        if (currentPath == null || mDiskView.getVisibility() == View.VISIBLE) {
            swipeRefreshLayout.setRefreshing(false);
            showDiskView();
        } else {
            load();
        }
    }

    /** After a folder was made here (the device's answer): shows the folder again. */
    public void resetDataRefresh(Object created) {
        // The created folder is not used; the current folder is simply queried again.
        resetDataRefresh();
    }

    /** Back to the disks, read again (after a disk was ejected, formatted or renamed). */
    public void loadDiskData() {
        // Clearing currentPath first makes a later refresh or goBack stay on the disk grid.
        currentPath = null;
        showDiskView();
    }

    @Override
    public void queryMatched() {
        mLoadLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // The empty tip reflects the answer just stored in mData; showDiskView hides it again.
        mEmptyTip.setVisibility(mData.getFileItems().isEmpty() ? View.VISIBLE : View.GONE);
        refreshView();
        if (callBackViewChange != null) {
            callBackViewChange.setFileCount(getDataCount());
        }
    }

    @Override
    public void queryFailed(boolean isIllegalPath) {
        // A failed query of either kind is shown as an empty folder: the old entries are dropped,
        // and queryMatched shows the empty tip and a count of zero.
        mData.getFileItems().clear();
        queryMatched();
    }

    @Override
    protected void refreshListAdapter() {
        mListAdapter.refresh(mData, isEdit, true);
    }

    @Override
    protected void refreshGridAdapter() {
        // This page has only a list, so grid mode redraws the same list adapter.
        refreshListAdapter();
    }

    @Override
    public void showDiskView() {
        mDiskAdapter.refresh(disks());
        mDiskView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mEmptyTip.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideDiskView() {
        mDiskView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getShowFileStatus() {
        // 1 while the disk grid is visible, 0 while a folder list is visible.
        return mDiskView.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    @Override
    public boolean isRoot() {
        if (mDiskView.getVisibility() == View.VISIBLE) {
            return true;
        }
        // A page opened on a given folder counts that folder as its root. A plain page is root
        // only on the disk grid, so back from a disk's top folder still reaches goBack, which
        // shows the grid.
        return (fromSearch || fromTaskGlance || isBT) && currentPath != null && currentPath.equals(rootPath);
    }

    @Override
    public void goBack() {
        // Example: with rootPath /d1, back from /d1/a/b loads /d1/a, then /d1, and the next back
        // shows the disk grid.
        if (currentPath == null || currentPath.equals(rootPath)) {
            currentPath = null;
            showDiskView();
            return;
        }
        File parent = new File(currentPath).getParentFile();
        // A relative path with no parent, such as "a", falls back to rootPath.
        currentPath = parent == null ? rootPath : parent.getPath();
        load();
    }

    private void onItemClick(HSFileItemForOperation item) {
        HSFileItem fileItem = item.getFileItem();
        // In edit mode a tap toggles the file's selection in HSApplication's shared operation list
        // and reports the new count instead of opening anything.
        if (isEdit) {
            List<HSFileItemForOperation> operation = HSApplication.getInstance().getmDataForOperation().getFileItems();
            fileItem.setSelected(!fileItem.isSelected());
            if (fileItem.isSelected()) {
                operation.add(item);
            } else {
                operation.remove(item);
            }
            refreshView();
            if (callBackViewChange != null) {
                callBackViewChange.SendMessageSelectCount(operation.size());
            }
            return;
        }
        // A folder opens in place, one level deeper; a file is passed to the screen if one is
        // listening.
        if (fileItem.isDirectory()) {
            currentPath = fileItem.getFilePath();
            load();
        } else if (callBackViewChange != null) {
            callBackViewChange.sendFilePath(fileItem);
        }
    }
}
