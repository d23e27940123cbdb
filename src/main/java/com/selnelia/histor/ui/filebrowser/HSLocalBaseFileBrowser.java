/*
 * Shows a page of phone files from mData either as a ListView or as a four-column grid whose rows
 * are grouped under day headers. Each load goes through loadData, which shows the loading view and
 * asks HSFileManager; queryMatched then sorts mData, swaps the empty tip, redraws the adapter for
 * the current view mode and reports the file count, and queryFailed does the same with an empty
 * set. Both views route taps to onItemClick and long presses to onItemLongClick, so selection into
 * HSApplication's operation list and file opening behave the same in list and grid.
 */
package com.selnelia.histor.ui.filebrowser;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileComparatorByName;
import com.selnelia.histor.filesmodel.HSFileComparatorByTime;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.ui.adapters.HSFileRecyclerAdapter;
import com.selnelia.histor.ui.adapters.udisk.HSUDiskFileListAdapter;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the phone's file pages (all files, pictures, videos, music, documents): the files of
 * mData as a list, or as a grid grouped by day. A tap selects in edit mode (the selection goes to
 * HSApplication's operation set and its count to the screen), opens a folder (subclasses) or the
 * file otherwise; a long press asks the screen for the file's actions.
 */
public class HSLocalBaseFileBrowser extends HSFileBrowser {

    /**
     * Updated by every loadData; the grid adapter was given whatever value this held when initView
     * ran.
     */
    public HSFileManager.FileTypeFilter mfileTypeFilter = HSFileManager.FileTypeFilter.ALL;
    /** Set while files of this page are being deleted; cleared by the next load. */
    public boolean isInDeleting = false;

    protected ListView mListView;
    protected RecyclerView mGridView;
    protected HSFileRecyclerAdapter adapter;
    protected HSUDiskFileListAdapter listAdapter;
    /**
     * The same list object the grid adapter was built with, so refreshGridAdapter refills it in
     * place instead of replacing it.
     */
    protected List<HSFileItemForOperation> hasHeaderIdList = new ArrayList<>();
    /**
     * The last tapped position, a list index or a grid adapter position (which counts header
     * rows); the all-files page scrolls back to it.
     */
    protected int lastClickPosition;
    private RelativeLayout mLoadLayout;
    private TextView mEmptyTip;

    public HSLocalBaseFileBrowser(Context context) {
        super(context);
        // initView runs before any subclass constructor body, so subclass fields are still unset
        // and mfileTypeFilter is still ALL at that point.
        initView();
    }

    protected void initView() {
        mView = mInflater.inflate(R.layout.local_file_browser, null);
        mListView = (ListView) mView.findViewById(R.id.lv_local_list);
        mGridView = (RecyclerView) mView.findViewById(R.id.rv_local_grid);
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.rl_local_loading);
        mEmptyTip = (TextView) mView.findViewById(R.id.tv_local_empty);
        listAdapter = new HSUDiskFileListAdapter(mContext, mData, isEdit);
        mListView.setAdapter(listAdapter);
        // The list shows mData in order, so a list position indexes mData directly.
        mListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(mData.getFileItems().get(position), position));
        mListView.setOnItemLongClickListener((parent, view, position, id) -> onItemLongClick(mData.getFileItems().get(position), position));
        // Null on the call from the constructor; a later call to initView reuses the existing
        // adapter.
        if (adapter == null) {
            adapter = new HSFileRecyclerAdapter(mContext, mfileTypeFilter, hasHeaderIdList);
        }
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows take all four columns so each day starts on a new row.
                return adapter.getItemViewType(position) == HSFileRecyclerAdapter.TYPE_HEADER ? 4 : 1;
            }
        });
        mGridView.setLayoutManager(manager);
        mGridView.setAdapter(adapter);
        adapter.setClickListener(v -> {
            int position = mGridView.getChildAdapterPosition(v);
            // Header positions are skipped as files; a header tap only reports the operation
            // list's current size to the host.
            if (position >= 0 && !adapter.getHeaderPositionList().contains(position)) {
                onItemClick(adapter.getItemList().get(position), position);
            } else if (position >= 0 && callBackViewChange != null) {
                // a day header's label has selected or cleared that day's files
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        });
        adapter.setLongClickListener(v -> {
            int position = mGridView.getChildAdapterPosition(v);
            // A position of -1 returns false, so the long press is not consumed.
            return position >= 0 && onItemLongClick(adapter.getItemList().get(position), position);
        });
    }

    /** Shows the loading view (e.g. while this page's files are being deleted). */
    public void loadStart() {
        mLoadLayout.setVisibility(View.VISIBLE);
        mEmptyTip.setVisibility(View.GONE);
        if (callBackViewChange != null) {
            // Reports -100 in place of a file count while loading; queryMatched reports the real
            // count afterwards.
            callBackViewChange.setFileCount(-100);
        }
    }

    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter fileTypeFilter) {
        // Stored before querying so the field matches the load in progress.
        mfileTypeFilter = fileTypeFilter;
        loadStart();
        super.loadData(file, fileTypeFilter);
    }

    @Override
    public void queryMatched() {
        isInDeleting = false;
        // Sorting comes before toggleMode so whichever adapter redraws shows the sorted order; any
        // finished load also clears isInDeleting.
        sort();
        mLoadLayout.setVisibility(View.GONE);
        // The empty tip shows only when mData has no items.
        mEmptyTip.setVisibility(getDataCount() == 0 ? View.VISIBLE : View.GONE);
        toggleMode();
        if (callBackViewChange != null) {
            callBackViewChange.setFileCount(getDataCount());
        }
    }

    @Override
    public void queryFailed(boolean isIllegalPath) {
        // A failed load shows as an empty page with a count of 0.
        mData.getFileItems().clear();
        queryMatched();
    }

    @Override
    protected void toggleMode() {
        boolean grid = mViewMode == HSFileManager.ViewMode.GRIDVIEW;
        mListView.setVisibility(grid ? View.GONE : View.VISIBLE);
        mGridView.setVisibility(grid ? View.VISIBLE : View.GONE);
        refreshView();
    }

    @Override
    protected void refreshListAdapter() {
        listAdapter.refresh(mData, isEdit, false);
    }

    @Override
    protected void refreshGridAdapter() {
        // Header ids follow the order days first appear in the sorted list, starting at 1: items
        // from days A, A, B, A get ids 1, 1, 2, 1.
        hasHeaderIdList.clear();
        Map<String, Integer> headers = new LinkedHashMap<>();
        for (HSFileItemForOperation item : mData.getFileItems()) {
            // The modify date is divided by 1000 before being formatted as yyyy/MM/dd.
            String day = ToolUtils.paserTimeToYMD(item.getFileItem().getModifyDate() / 1000, "yyyy/MM/dd");
            Integer id = headers.get(day);
            if (id == null) {
                id = headers.size() + 1;
                headers.put(day, id);
            }
            item.getFileItem().setHeaderId(id);
            hasHeaderIdList.add(item);
        }
        adapter.setEdit(isEdit);
        adapter.refresh(hasHeaderIdList);
    }

    @Override
    public void setSortMode(HSFileManager.SortMode sortMode) {
        super.setSortMode(sortMode);
        // Re-sorts and redraws the data already loaded, without a new query.
        sort();
        refreshView();
    }

    private void sort() {
        List<HSFileItemForOperation> items = mData.getFileItems();
        switch (mSortMode) {
            // NAME_DOWN and TIME_UP use the reversed comparators; TIME_DOWN and any other mode
            // fall to the plain time comparator.
            case SORT_TYPE_BY_NAME_UP:
                Collections.sort(items, new HSFileComparatorByName());
                break;
            case SORT_TYPE_BY_NAME_DOWN:
                Collections.sort(items, Collections.reverseOrder(new HSFileComparatorByName()));
                break;
            case SORT_TYPE_BY_TIME_UP:
                Collections.sort(items, Collections.reverseOrder(new HSFileComparatorByTime()));
                break;
            default:
                Collections.sort(items, new HSFileComparatorByTime());
                break;
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mViewMode == HSFileManager.ViewMode.GRIDVIEW ? mGridView : null;
    }

    @Override
    public void setAllSelected(boolean cancel, boolean isAllSelected) {
        List<HSFileItemForOperation> operation = HSApplication.getInstance().getmDataForOperation().getFileItems();
        // Cleared first, so the result replaces the old selection; when select is false every item
        // is unselected and the list stays empty.
        operation.clear();
        boolean select = !cancel && isAllSelected;
        for (HSFileItemForOperation item : mData.getFileItems()) {
            item.getFileItem().setSelected(select);
            if (select) {
                operation.add(item);
            }
        }
        refreshView();
        if (callBackViewChange != null) {
            callBackViewChange.SendMessageSelectCount(operation.size());
        }
    }

    /** A tap: select in edit mode, otherwise open (subclasses open folders). */
    protected void onItemClick(HSFileItemForOperation item, int position) {
        // Stored even in edit mode, for grid and list taps alike.
        lastClickPosition = position;
        HSFileItem fileItem = item.getFileItem();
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
        // In normal mode the host is told of every tap, folder or file, before anything is opened.
        if (callBackViewChange != null) {
            callBackViewChange.sendFilePath(fileItem);
        }
        if (fileItem.isDirectory()) {
            openFolder(fileItem);
        } else {
            Intent intent = HSFileUtil.openFile(mContext, fileItem.getFilePath(), false);
            // When no opening intent comes back, nothing is started.
            if (intent != null) {
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Empty here, so a folder tap in this class only reaches sendFilePath; subclasses override it
     * to navigate.
     */
    protected void openFolder(HSFileItem folder) {
    }

    protected boolean onItemLongClick(HSFileItemForOperation item, int position) {
        // A long press is consumed only outside edit mode and only when the context implements
        // IFileMoreOnClick.
        if (!isEdit && mContext instanceof IFileMoreOnClick) {
            ((IFileMoreOnClick) mContext).moreFileOnClick(position, item);
            return true;
        }
        return false;
    }
}
