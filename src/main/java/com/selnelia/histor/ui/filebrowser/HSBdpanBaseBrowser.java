/*
 * Builds a cloud-disk style browser page on a RecyclerView with pull-to-refresh, a fast scroller
 * and a loading or tip overlay, and keeps currentPath and rootPath as its navigation state. Taps
 * go through onItemClick: in edit mode they toggle the item in HSApplication's shared operation
 * list and report its size; otherwise a folder tap moves currentPath (and, from the "/" disk list,
 * rootPath) and loads it, and a file tap goes to the host. goBack walks up towards rootPath and
 * rebuilds the disk list when it lands on "/" outside the H_BAIDU filter. loadData shows the
 * loading view before querying; subclasses fill cacheList and fileItems and do the paging and
 * display.
 */
package com.selnelia.histor.ui.filebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the cloud-disk browsers (the cloud disk's files, or the device's folders to upload
 * into): a paged list (pagesize rows at a time from cacheList), pull-to-refresh, a fast scroller,
 * loading / empty / failure tips, and folder navigation from rootPath. The subclass loads and
 * pages the data; a tap opens a folder or (in edit mode) selects into HSApplication's operation set.
 */
public abstract class HSBdpanBaseBrowser extends HSFileBrowser {

    /**
     * Passed to every folder load here; at "/" any filter other than H_BAIDU means the rows are
     * disks, not folder contents, which onItemClick and goBack both check.
     */
    protected HSFileManager.FileTypeFilter mFileTypeFilter = HSFileManager.FileTypeFilter.NEW_H_ALL;
    /**
     * Both paths at "/" mark the disk level, where isRoot is true.
     */
    protected String rootPath = "/";
    protected String currentPath = "/";
    /**
     * The full result list for the current folder; select-all walks this list, so it also covers
     * rows not yet paged into fileItems.
     */
    protected List<HSFileItemForOperation> cacheList = new ArrayList<>();
    /**
     * The rows shown now; getDataCount counts these, not cacheList.
     */
    protected List<HSFileItemForOperation> fileItems = new ArrayList<>();
    protected int pagesize = 100;
    protected int mCurrentCount;
    protected boolean isReceive;
    /**
     * Set when a pull-to-refresh starts; loadDataFail takes a parameter of the same name that
     * decides whether the list stays on screen.
     */
    protected boolean isRefreshing;
    protected boolean needRestart;
    protected boolean isSlidingToLast;
    protected RecyclerView mFileRecycler;
    protected BdpanListAdapter mFileListAdapter;
    protected RelativeLayout mLoadDataTipsLayout;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private VerticalRecyclerViewFastScroller fastScroller;
    private RelativeLayout mLoadLayout;
    private ImageView mTipImage;
    private TextView mTipText;

    public HSBdpanBaseBrowser(Context context) {
        super(context);
    }

    protected void initView() {
        // Inflated with no parent; getView hands this view to the host page.
        mView = mInflater.inflate(R.layout.bdpan_file_browser, null);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_bdpan);
        mFileRecycler = (RecyclerView) mView.findViewById(R.id.rv_bdpan_files);
        fastScroller = (VerticalRecyclerViewFastScroller) mView.findViewById(R.id.fast_scroller_bdpan);
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.rl_bdpan_loading);
        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.rl_bdpan_tips);
        mTipImage = (ImageView) mView.findViewById(R.id.iv_bdpan_tip);
        mTipText = (TextView) mView.findViewById(R.id.tv_bdpan_tip);
        mFileRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mFileListAdapter = new BdpanListAdapter();
        mFileRecycler.setAdapter(mFileListAdapter);
        fastScroller.setRecyclerView(mFileRecycler);
        // Registers the scroller's listener so scrolls of the list reach the scroller as well.
        mFileRecycler.addOnScrollListener(fastScroller.getOnScrollListener());
        View header = mInflater.inflate(R.layout.layout_refresh_header, null);
        final TextView refreshText = (TextView) header.findViewById(R.id.tv_refresh_text);
        swipeRefreshLayout.setHeaderView(header);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the subclass call so the refresh can be told apart from a first load
                // while it runs.
                isRefreshing = true;
                refreshText.setText(R.string.refreshing);
                refreshBecauseOfSwipeRefresh();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                refreshText.setText(enable ? R.string.release_to_refresh : R.string.pull_to_refresh);
            }
        });
    }

    protected VerticalRecyclerViewFastScroller getFastScroll() {
        return fastScroller;
    }

    /** A pull-to-refresh asks for the current folder again. */
    protected abstract void refreshBecauseOfSwipeRefresh();

    /** Appends the next page from cacheList. */
    protected abstract void loadMoreData();

    /** Shows what has arrived. */
    protected abstract void showData();

    /** Opens at {@code currentPath} under {@code rootPath} (a chosen disk). */
    public void onResume(String currentPath, String rootPath) {
        // Replaces the navigation state before loading, so isRoot and goBack then work against the
        // new root.
        this.currentPath = currentPath;
        this.rootPath = rootPath;
        loadData(new File(currentPath), mFileTypeFilter);
    }

    /** false: the next onResume loads again. */
    public void setResume(boolean resume) {
        // Writes the base class's onResume flag.
        onResume = resume;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /** Loads without the full-page loading view (the pull-to-refresh header shows instead). */
    public void loadDataWithoutLoadstart(File file, HSFileManager.FileTypeFilter fileTypeFilter) {
        // Calls the manager directly, skipping LoadStart, so the full-page loading view stays
        // hidden during a pull-to-refresh.
        mFileManager.query(file.getPath(), fileTypeFilter);
    }

    /** The device's disks, to choose where to browse. */
    protected void loadDiskData() {
        // New lists rather than cleared ones; cacheList stays empty here, so select-all on the
        // disk list selects nothing.
        cacheList = new ArrayList<>();
        fileItems = new ArrayList<>();
        HSH100DiskList list = HSApplication.getInstance().getDiskList();
        if (list != null && list.getDisk_list() != null) {
            for (HSH100DiskList.DiskListBean disk : list.getDisk_list()) {
                HSFileItem item = new HSFileItem();
                // The disk's nickname is preferred and its plain name used only when the nickname
                // is null.
                item.setFileName(disk.getDisk_nickname() != null ? disk.getDisk_nickname() : disk.getDisk_name());
                item.setFilePath(disk.getDisk_path());
                item.setDirectory(true);
                HSFileItemForOperation op = new HSFileItemForOperation();
                op.setFileItem(item);
                fileItems.add(op);
            }
        }
        // Resetting both paths to "/" puts the page back at the disk level.
        currentPath = "/";
        rootPath = "/";
        LoadFinish();
        // With no disks the tip shows; otherwise the recycler is made visible again, since an
        // earlier loadNoData may have hidden it.
        if (fileItems.isEmpty()) {
            loadNoData(R.mipmap.load_no_data, R.string.no_available_disk);
        } else {
            mFileRecycler.setVisibility(View.VISIBLE);
            mLoadDataTipsLayout.setVisibility(View.GONE);
        }
        // The adapter gets fileItems in both branches, so an empty disk list also clears the old
        // rows.
        mFileListAdapter.refresh(fileItems);
    }

    protected void LoadStart() {
        // Hides the tip so an earlier failure text does not sit under the loading view.
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    protected void LoadFinish() {
        mLoadLayout.setVisibility(View.GONE);
    }

    protected void loadNoData(int iconId, int textId) {
        LoadFinish();
        // The recycler is hidden while a tip shows; loadDiskData's non-empty branch shows it
        // again.
        mFileRecycler.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        mTipImage.setImageResource(iconId);
        mTipText.setText(textId);
    }

    /** Shows the failure tip; {@code isRefreshing} keeps the list while a refresh failed. */
    protected void loadDataFail(boolean isRefreshing) {
        LoadFinish();
        // The pull-to-refresh path can pass true and keep the rows already shown; false replaces
        // them with the failure tip.
        if (!isRefreshing) {
            loadNoData(R.mipmap.load_no_data, R.string.load_fail);
        }
        if (callBackViewChange != null) {
            callBackViewChange.editDisable(false);
        }
    }

    protected void setSwipRefreshLayoutRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter fileTypeFilter) {
        // Every folder load here shows the loading view first; loadDataWithoutLoadstart is the
        // path that avoids it.
        LoadStart();
        super.loadData(file, fileTypeFilter);
    }

    @Override
    public boolean isRoot() {
        // A null path counts as root, so goBack does nothing then.
        return currentPath == null || currentPath.equals(rootPath);
    }

    @Override
    public void goBack() {
        if (isRoot()) {
            return;
        }
        File parent = new File(currentPath).getParentFile();
        // Steps one level up but never above rootPath: with rootPath "/d1" and currentPath
        // "/d1/a/b" the result is "/d1/a"; a path no longer than rootPath, such as "/d2" against
        // "/d1", falls back to rootPath.
        currentPath = parent == null || currentPath.length() <= rootPath.length() ? rootPath : parent.getPath();
        if (fileNavi != null) {
            fileNavi.setNaviPath();
        }
        // Only at "/" outside H_BAIDU is the disk list rebuilt locally instead of querying the
        // manager.
        if ("/".equals(currentPath) && mFileTypeFilter != HSFileManager.FileTypeFilter.H_BAIDU) {
            loadDiskData();
        } else {
            loadData(new File(currentPath), mFileTypeFilter);
        }
    }

    @Override
    public void setEdit(boolean edit) {
        isEdit = edit;
        mFileListAdapter.notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        return fileItems.size();
    }

    @Override
    public void setAllSelected(boolean cancel, boolean isAllSelected) {
        // The shared list is cleared first, so the result replaces any earlier selection rather
        // than merging with it.
        List<HSFileItemForOperation> operation = HSApplication.getInstance().getmDataForOperation().getFileItems();
        operation.clear();
        boolean select = !cancel && isAllSelected;
        for (HSFileItemForOperation item : cacheList) {
            item.getFileItem().setSelected(select);
            if (select) {
                operation.add(item);
            }
        }
        mFileListAdapter.notifyDataSetChanged();
        if (callBackViewChange != null) {
            callBackViewChange.SendMessageSelectCount(operation.size());
        }
    }

    private void onItemClick(HSFileItemForOperation item) {
        HSFileItem fileItem = item.getFileItem();
        if (isEdit) {
            List<HSFileItemForOperation> operation = HSApplication.getInstance().getmDataForOperation().getFileItems();
            fileItem.setSelected(!fileItem.isSelected());
            if (fileItem.isSelected()) {
                operation.add(item);
            } else {
                operation.remove(item);
            }
            mFileListAdapter.notifyDataSetChanged();
            if (callBackViewChange != null) {
                callBackViewChange.SendMessageSelectCount(operation.size());
            }
        } else if (fileItem.isDirectory()) {
            // Tapping a disk at "/" makes its path the new root: for a disk at "/mnt/sda1" both
            // paths become "/mnt/sda1", so isRoot is true there and goBack stops at the disk.
            if ("/".equals(currentPath) && mFileTypeFilter != HSFileManager.FileTypeFilter.H_BAIDU) {
                rootPath = fileItem.getFilePath();
            }
            currentPath = fileItem.getFilePath();
            if (fileNavi != null) {
                fileNavi.setNaviPath();
            }
            loadData(new File(currentPath), mFileTypeFilter);
        } else if (callBackViewChange != null) {
            // A file tap outside edit mode only reaches the host; without a callback nothing
            // happens.
            callBackViewChange.sendFilePath(fileItem);
        }
    }

    /** Rows: icon, name, time and size, a check mark in edit mode. */
    protected class BdpanListAdapter extends RecyclerView.Adapter<BdpanListAdapter.Holder> {

        private List<HSFileItemForOperation> items = new ArrayList<>();

        public void refresh(List<HSFileItemForOperation> items) {
            // Keeps the given list object itself, so later changes to that list show after the
            // next notify.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_bdpan_file, parent, false);
            return new Holder(view, (ImageView) view.findViewById(R.id.iv_bdpan_icon),
                    (TextView) view.findViewById(R.id.tv_bdpan_name), (TextView) view.findViewById(R.id.tv_bdpan_info),
                    (ImageView) view.findViewById(R.id.iv_bdpan_choice));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final HSFileItemForOperation item = items.get(position);
            HSFileItem fileItem = item.getFileItem();
            holder.tvName.setText(fileItem.getFileName());
            // Folders get an empty info line; files show the modify time as "yyyy-MM-dd HH:mm",
            // two spaces, then the formatted size.
            holder.tvInfo.setText(fileItem.isDirectory() ? ""
                    : ToolUtils.dataTransferForW100(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm") + "  "
                    + HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
            holder.ivIcon.setImageResource(fileItem.isDirectory() ? R.mipmap.folder : HSApplication.getFileIconId(fileItem.getExtraName()));
            // The check mark shows only in edit mode, but its image follows the selection on every
            // bind.
            holder.ivChoice.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            holder.ivChoice.setImageResource(fileItem.isSelected() ? R.drawable.choose_file_selector : R.drawable.unchoose_file_selector);
            // Set on every bind so a recycled row always taps the item it now shows.
            holder.itemView.setOnClickListener(v -> onItemClick(item));
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView ivIcon;
            final TextView tvName;
            final TextView tvInfo;
            final ImageView ivChoice;

            Holder(View itemView, ImageView ivIcon, TextView tvName, TextView tvInfo, ImageView ivChoice) {
                super(itemView);
                this.ivIcon = ivIcon;
                this.tvName = tvName;
                this.tvInfo = tvInfo;
                this.ivChoice = ivChoice;
            }
        }
    }
}
