/*
 * Browses a cloud or disk directory listing and shows it page by page. Loads run through the base
 * class and return asynchronously through dataReceived, dateReceiveCount and queryFailed, which
 * the constructors register on the file manager. Each batch that belongs to currentPath is
 * filtered and appended to cacheList, the full received list. fileItems holds only what the
 * adapter shows: showData copies in the first page, and loadMoreData adds later ones, triggered by
 * drag scrolling at the end or by the fast scroller position. isFirstLoad is set by every load and
 * makes the next accepted batch replace both lists instead of appending.
 */
package com.selnelia.histor.ui.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.h100.Cache.CacheData;
import com.selnelia.histor.h100.Cache.CacheDataManager;
import com.selnelia.histor.ui.activities.HsBdChoosePathActivity;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.selnelia.histor.utils.HSH100Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 从百度云中导入文件时的文件浏览器
 */

public class  HSBdpanFileBrowser extends HSBdpanBaseBrowser implements HSFileManager.OnDataReceive, VerticalRecyclerViewFastScroller.OnPositionListener {

    private String TAG = this.getClass().getSimpleName();
    private VerticalRecyclerViewFastScroller fastScroller;
    private String fileName = "";
    /**
     * True from each load until the first accepted batch arrives, when dataReceived starts both
     * lists afresh.
     */
    boolean isFirstLoad = true;

    /**
     * The context must be an Activity, since it is cast to one. The application's file item
     * selection is cleared unless the host is HsBdChoosePathActivity, where it is kept.
     */
    public HSBdpanFileBrowser(Context context, HSFileManager.FileTypeFilter fileTypeFilter) {
        super(context);
        mContext = (Activity) context;
        mFileTypeFilter = fileTypeFilter;
        initView();
        fastScroller = getFastScroll();
        if (!(context instanceof HsBdChoosePathActivity)) {
            HSApplication.getInstance().clearFileItem();
        }
        needRestart = true;
        mFileManager.setmOnDataReceive(this);
        fastScroller.setPositionListener(this);
        mFileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //加载更多
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        if (isSlidingToLast) {
                            KLog.e(TAG, "loadMoreData");
                            loadMoreData();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dy大于0表示向列表底部滑动
                isSlidingToLast = dy > 0;
            }
        });

    }

    /**
     * Stores directory in fileName. Unlike the filter constructor, it leaves the filter and the
     * application selection untouched and sets no fast-scroller position listener.
     */
    public HSBdpanFileBrowser(Context context, boolean isBackup, String directory) {
        super(context);
        mContext = (Activity) context;
        fileName = directory;
        initView();
        fastScroller = getFastScroll();
        needRestart = true;
        mFileManager.setmOnDataReceive(this);
        mFileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //加载更多
                    if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        if (isSlidingToLast) {
                            KLog.e(TAG, "loadMoreData");
                            loadMoreData();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dy大于0表示向列表底部滑动
                isSlidingToLast = dy > 0;
            }
        });
    }

    @Override
    protected void refreshBecauseOfSwipeRefresh() {
        // Reloads without the loading view; the current list stays visible until the first new
        // batch replaces it.
        resetDataRefreshWithoutLoadstart();
    }

    @Override
    public void onResume() {
        KLog.d(TAG, "onResume:" + onResume);
        KLog.d(TAG, "mFileTypeFilter:" + mFileTypeFilter);
        // The onResume flag makes this load run only on the first resume. The Baidu filter
        // restarts at rootPath with an empty cache stack; other filters load disk data under the
        // title for all.
        if (!onResume) {
            if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
                currentPath = rootPath;
                if (fileNavi != null) {
                    fileNavi.setNaviPath();
                }
                CacheDataManager.getAllIns().clearData();
                loadData(new File(currentPath), this.mFileTypeFilter);
            } else {
                callBackViewChange.setTitle(mContext.getString(R.string.all));
                loadDiskData();
            }
            onResume = true;
        }
    }

    @Override
    public void onResume(String crPath, String rPath) {
        KLog.d(TAG, "onResume:" + onResume);
        KLog.d(TAG, "mFileTypeFilter:" + mFileTypeFilter);
        // With NEW_H_ALL the given paths reload on every call, ignoring the flag. H_BAIDU reloads
        // only on the first call, and other filters only set the flag.
        if (mFileTypeFilter == HSFileManager.FileTypeFilter.NEW_H_ALL) {
            currentPath = crPath;
            rootPath = rPath;
            if (fileNavi != null) {
                fileNavi.setNaviPath();
            }
            CacheDataManager.getAllIns().clearData();
            loadData(new File(currentPath), this.mFileTypeFilter);

        } else if (!onResume) {
            if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
                currentPath = crPath;
                rootPath = rPath;
                if (fileNavi != null) {
                    fileNavi.setNaviPath();
                }
                CacheDataManager.getAllIns().clearData();
                loadData(new File(currentPath), this.mFileTypeFilter);
            }
            onResume = true;
        }
    }

    @Override
    protected void loadData(File clickPos, HSFileManager.FileTypeFilter fileTypeFilter) {
        // Both lists and the recycler's child views are dropped before the base load, and
        // isFirstLoad is set so results for the new path start fresh.
        fileItems = new ArrayList<>();
        mFileRecycler.removeAllViews();
        cacheList = new ArrayList<HSFileItemForOperation>();
        LoadStart();
        isReceive = false;
        KLog.e(TAG, "loadData  " + clickPos.getAbsolutePath());
        isFirstLoad = true;
        super.loadData(clickPos, fileTypeFilter);


    }

    @Override
    public void resetDataRefresh() {
        // A new list is made only when the old one has items; an empty one is reused.
        if (cacheList != null && cacheList.size() != 0) {
            cacheList = new ArrayList<>();
        }
        Log.e(TAG, "resetDataRefresh: " + currentPath);
        CacheDataManager cacheManager = CacheDataManager.getAllIns();
        // At the root the whole cache stack is cleared; elsewhere only the entry for currentPath
        // and those above it are removed.
        if (currentPath.equals(rootPath)) {
            cacheManager.clearData();
        }
        Stack<CacheData> mStack = cacheManager.getDataStack();
        int stackSize = mStack.size();
        // Finds the first stacked entry for currentPath and pops stackSize - i entries off the
        // top. With 5 entries and a match at index 2, indices 4, 3 and 2 go, and 0 and 1 stay.
        for(int i=0;i<stackSize;i++){
            CacheData data = mStack.get(i);
            if(currentPath.equals(data.getPath())){
                for(int j=i;j<stackSize;j++){
                    mStack.pop();
                }
                break;
            }
        }

        if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_BAIDU);
        } else {
            // A non-Baidu refresh at "/" loads nothing. Elsewhere HSH100Util.isSupportVersion with
            // "V1.10.0" chooses the H_ALL_BAIDU filter, and otherwise NEW_H_ALL is used.
            if(!currentPath.equals("/")){
                if(HSH100Util.isSupportVersion(mContext,"V1.10.0")){
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL_BAIDU);
                } else {
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
                }
            }
        }
    }


    public void resetDataRefreshWithoutLoadstart() {
        // Set so the next batch replaces the lists. Unlike resetDataRefresh, this path leaves the
        // cache stack alone and uses NEW_H_ALL for every non-Baidu filter.
        isFirstLoad = true;
        Log.e(TAG, "resetDataRefresh: " + currentPath);

        if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
            loadDataWithoutLoadstart(new File(currentPath), HSFileManager.FileTypeFilter.H_BAIDU);
        } else {
            if(!currentPath.equals("/")){
                loadDataWithoutLoadstart(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
            }
        }
    }

    @Override
    public void loadDataWithoutLoadstart(File clickPos, HSFileManager.FileTypeFilter fileTypeFilter) {
        // isFirstLoad is not touched here; resetDataRefreshWithoutLoadstart sets it before
        // calling.
        isReceive = false;
        KLog.e(TAG, "loadData  " + clickPos.getAbsolutePath());
        super.loadDataWithoutLoadstart(clickPos, fileTypeFilter);
    }

    @Override
    protected void loadMoreData() {
        // The next page starts at the adapter's item count. With a page size of 30, 40 shown and
        // 95 cached, items 40 to 69 are added; with 80 shown, only 80 to 94. When all are shown,
        // the else branch adds nothing and notifies an empty range.
        mCurrentCount = mFileListAdapter.getItemCount();
        if (mCurrentCount + pagesize <= cacheList.size()) {
            for (int i = mCurrentCount; i < mCurrentCount + pagesize; i++) {
                fileItems.add(cacheList.get(i));
            }
            mFileListAdapter.notifyItemRangeInserted(mCurrentCount, pagesize);
        } else {
            for (int i = mCurrentCount; i < cacheList.size(); i++) {
                fileItems.add(cacheList.get(i));
            }
            mFileListAdapter.notifyItemRangeInserted(mCurrentCount, cacheList.size() - mCurrentCount);
        }
    }

    private void initData() {
        // Builds the first page: at most pagesize items. Only those beyond what fileItems already
        // holds are added.
        if (pagesize <= cacheList.size()) {
            // With a page size of 30, a first batch of 12 copies items 0 to 11; a later batch that
            // brings cacheList to 45 copies items 12 to 29.
            for (int i = fileItems.size(); i < pagesize; i++) {
                fileItems.add(cacheList.get(i));
            }
        } else {
            for (int i = fileItems.size(); i < cacheList.size(); i++) {
                fileItems.add(cacheList.get(i));
            }
        }
    }


    @Override
    public void dataReceived(ArrayList<HSFileItemForOperation> items) {
        //忽略不属于当前目录的回调数据
        if (items != null && items.size() != 0) {
            // Only the first item's path is checked, so a batch whose first path lies outside
            // currentPath, such as a late reply for a folder no longer shown, is dropped whole.
            String itemPath = items.get(0).getFileItem().getFilePath();
            KLog.e("wh", itemPath);
            if (!TextUtils.isEmpty(currentPath)) {
                // One leading slash is cut and saved back into currentPath, so "//docs" becomes
                // "/docs" before the prefix test.
                if (currentPath.startsWith("//")) {
                    currentPath = currentPath.substring(1);
                }
                if (!itemPath.startsWith(currentPath)) {
                    return;
                }
            }
        }

        // A null or empty batch skips the path test but still finishes loading and redraws the
        // list.
        LoadFinish();
        if (isFirstLoad) {
            cacheList = new ArrayList<HSFileItemForOperation>();
            fileItems = new ArrayList<>();
            isFirstLoad = false;
        }
        // Filtering runs before the batch is stored, so removed entries never reach cacheList or
        // the display.
        filtrateProtectData(items);
        if (items != null && items.size() != 0) {
            cacheList.addAll(items);
        }
        showData();
    }

    @Override
    protected void showData() {
        LoadFinish();
        KLog.i("zyq", "dataReceived");
        setSwipRefreshLayoutRefreshing(false);
        isRefreshing = false;
        if (HSApplication.isExport) {
            callBackViewChange.sendAllDataIsReceive(false);
        }
        if (fastScroller != null) {
            // The scroller gets the full received count, not the count of shown items.
            fastScroller.onAdapterDataChange(cacheList.size(), currentPath);
        }
        // fileItems is filled here only until it holds one page; beyond that, scrolling
        // fills it through loadMoreData.
        if (fileItems.size() < pagesize) {
            initData();
        }
        mFileRecycler.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);

        mFileListAdapter.notifyDataSetChanged();
        mFileListAdapter.refresh(fileItems);


        // Reports the shown items, which can be fewer than the received ones until more pages
        // load.
        callBackViewChange.setFileCount(fileItems.size());
        callBackViewChange.editDisable(false);

        if (HSApplication.isExport) {
            // In export mode every item is deselected after each redraw, later batches included.
            setAllSelected(false, true);
        }
    }

    @Override
    public void dateReceiveCount(int itemSize) {
        KLog.e(TAG + "dateReceiveCount  " + cacheList.size());
        KLog.i("zyq", "dataReceiveCount");
        setSwipRefreshLayoutRefreshing(false);
        // Marks the load as complete and reports itemSize as the count. Both 0 and -1 show the
        // empty view, but only 0 then resets the count, so -1 stays as passed to setFileCount.
        isReceive = true;
        callBackViewChange.sendAllDataIsReceive(true);
        callBackViewChange.setFileCount(itemSize);

        if (itemSize == 0) {
            loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
            callBackViewChange.setFileCount(0);
            callBackViewChange.editDisable(false);
        } else if (itemSize == -1) {
            loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
            callBackViewChange.editDisable(false);
        }
    }

    /**
     * Removes in place each item whose double backup status is 2, 3, 6 or 7, or whose file
     * attribute is 8 or 17; i-- rechecks the index the next item shifted into.
     */
    private void filtrateProtectData(ArrayList<HSFileItemForOperation> fileItems) {
        if (fileItems != null) {
            for (int i = 0; i < fileItems.size(); i++) {
                HSFileItem fileItem = fileItems.get(i).getFileItem();
                if (fileItem.getDouble_backup_status() == 2
                        || fileItem.getDouble_backup_status() == 3
                        || fileItem.getDouble_backup_status() == 7
                        || fileItem.getDouble_backup_status() == 6
                        || fileItem.getFile_attr() == 8
                        || fileItem.getFile_attr() == 17) {
                    fileItems.remove(i);
                    i--;
                }
            }
        }
    }

    @Override
    public void queryFailed(boolean isRefreshing) {
        KLog.i("zyq", "queryFailed");
        setSwipRefreshLayoutRefreshing(false);
        // Stops the refresh spinner before the failure view is shown.
        loadDataFail(false);


    }


    @Override
    public void onPosition(int d) {
        int mTotalCount = mFileListAdapter.getItemCount();//总的数据条目
        // Loads more once the scroller position is within the last 9 shown items of a list longer
        // than 10; with 40 shown, position 31 triggers it but 30 does not.
        if (d <= mTotalCount - 1 && mTotalCount > 10) {//接近已显示列表的末尾时加载更多
            if (d > mTotalCount - 10) {
                KLog.e(TAG, "loadMoreData");
                loadMoreData();
            }
        }

    }
}
