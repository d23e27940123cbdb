/*
 * Shows a device's storage disks and lets the user browse folders on a chosen disk, listing only
 * video items and playing a tapped video through a player activity that receives download URLs
 * built from the saved gateway and access token. On the first onResume, loadDiskData fetches the
 * disk list over HTTP, keeps mounted disks with internal ones first, and shows them as a picker.
 * Tapping a disk goes through showDiskData and loadData, and the overrides queryMatched and
 * queryFailed then switch between the loading, empty, failure and content layouts. The flags
 * isDiskClick and isFileClick, with currentPath, diskPath and rootPath, are shared state that
 * goBack, isRoot and resetDataRefresh read to choose between the disk picker and a parent folder.
 * Selections made in edit mode are mirrored into the application-wide operation list.
 */
package com.selnelia.histor.ui.filebrowser.w100;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.ShowDiskDataAbs;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceDiskGridAdapter;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceDiskListAdapter;
import com.selnelia.histor.ui.core.common.FileComparator;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.video.HSIJKVideoPlayerActivity;
import com.selnelia.histor.ui.view.PathHorizontalLayout;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * W100浏览器界面，只播放视频。
 * 
 */
public class HSWDeviceVideoBrowser extends HSFileBrowser implements ShowDiskDataAbs {
    private AnimationDrawable animaition;
    private ImageView imgLoadTip;
    private GridView mGridView;
    private ListView mListView;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private PathHorizontalLayout mPathLayout;
    private TextView tvLoadTip;
    private TextView tvReload;
    private LinearLayout mExternalDevice;
    private ListView mExternalDeviceList;
    private GridView mExternalDeviceGrid;
    private LinearLayout mContent;
    private boolean onResume = false;
    /**
     * Disk last tapped in the picker, set by DiskItemClickListener; queryMatched and goBack use it
     * to title the view with the disk name.
     */
    private HSDiskList.DiskListBean diskListBean;
    /**
     * Parent folder of the selected disk's path, set in showDiskData; going back to it means
     * leaving the disk and returning to the disk picker.
     */
    private String rootPath = "/";
    /**
     * Folder being shown: directory clicks and goBack store it with a trailing slash, while file
     * clicks and long clicks store the parent's absolute path without one.
     */
    private String currentPath = "/";
    /**
     * Combined list behind both disk adapters, filled internal disks first and then external ones,
     * so a picker position indexes straight into it.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mExternalDiskList = new ArrayList<>();
    private HSWDeviceDiskListAdapter mDeviceDiskListAdapter;
    private HSWDeviceDiskGridAdapter mDeviceDiskGridAdapter;
    /**
     * Set by a tap on a file or folder; every assignment also sets isDiskClick to its opposite.
     */
    private boolean isFileClick = false;
    /**
     * Set when a disk is opened, or when goBack lands on the disk's top folder; while it is set
     * and isFileClick is clear, isRoot and resetDataRefresh treat diskPath as the current folder.
     */
    private boolean isDiskClick = false;
    /**
     * True between loadStart and loadFinish, loadNoData or CloudOffline.
     */
    private Boolean load = false;
    /**
     * Becomes true only after a successful disk fetch with a non-empty list; until then
     * showDiskView only tells the host not to hide its views.
     */
    private boolean hasDiskView = false;
    private IDiskStatusChange diskStatusChange;
    /**
     * Token and gateway are read once here; an empty gateway means loadDiskData sends nothing.
     */
    private String w100AccessToken;
    private String saveGateway;
    /**
     * Selected disk's path with a trailing slash added, compared against currentPath in
     * queryMatched and goBack.
     */
    private String diskPath;
    /**
     * Video list captured from getWVideo after each non-empty result; a played file's index and
     * the player's item count come from this list.
     */
    private List<HSFileItem> mWVideoList;

    /**
     * The context must implement IDiskStatusChange, or the cast throws a ClassCastException. Views
     * are inflated before the default list mode and ascending name sort are set.
     */
    public HSWDeviceVideoBrowser(Context context) {
        super(context);
        diskStatusChange = (IDiskStatusChange) context;
        initView();
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
        w100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
    }

    /**
     * Inflates the layout once and caches every child view; the loading layout and the tips layout
     * both start hidden.
     */
    private void initView() {
        mView = mInflater.inflate(R.layout.wdevice_file_browser, null);
        mPathLayout = (PathHorizontalLayout) mView.findViewById(R.id.path_layout);
        mExternalDevice = (LinearLayout)mView.findViewById(R.id.external_device);
        mContent = (LinearLayout)mView.findViewById(R.id.content);
        mExternalDeviceList = (ListView)mView.findViewById(R.id.external_device_list);
        mExternalDeviceGrid = (GridView)mView. findViewById(R.id.external_device_grid);
        mListView = (ListView) mView.findViewById(R.id.content_list);
        mGridView = (GridView) mView.findViewById(R.id.content_grid);
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.load_layout);
        mLoadTv = (TextView) mView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) mView.findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.load_data_tips_layout);
        imgLoadTip = (ImageView)mView.findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView)mView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView)mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the tips, disk picker and content panels and shows the loading layout with an animated
     * GIF; the file count is reset to 0 while the load runs.
     */
    public void loadStart() {
        callBackViewChange.setFileCount(0);
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * hideDiskView makes the content panel visible again, and setting image resource 0 clears the
     * GIF from the loading image.
     */
    public void loadFinish() {
        load = false;
        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the failure image and text in the tips layout with the reload text hidden, and reports
     * zero files to the host.
     */
    private void loadDataFail(){
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.GONE);
    }

    /**
     * resId1 is the image and resId2 the string resource shown in the tips layout; the view is
     * left empty with zero files reported.
     */
    private void loadNoData(int resId1, int resId2){
        load = false;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(resId1);
        tvLoadTip.setText(mContext.getString(resId2));
        tvReload.setVisibility(View.GONE);
        callBackViewChange.setFileCount(0);
    }
    /**
     * Reuses the loading layout to show the offline image and text, clearing its background and
     * making the text not clickable.
     */
    public void CloudOffline() {
        load = false;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(R.mipmap.offline);
        mLoadImg.setBackgroundResource(0);
        mLoadTv.setText(mContext.getString(R.string.w100_offline));
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(mView.getResources().getColor(R.color.common_sub_text));
        callBackViewChange.setFileCount(0);
    }

    /**
     * Both adapters are refreshed whatever the view mode, so switching between list and grid keeps
     * the same edit state.
     */
    @Override
    public void setEdit(boolean edit) {
        isEdit = edit;
        mWDeviceFileGridAdapter.refresh(mData, isEdit);
        mWDeviceFileListAdapter.refresh(mData, isEdit, false);
    }

    @Override
    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * While a disk is open and no file or folder has been tapped, diskPath is reloaded, otherwise
     * currentPath. Nothing reloads at "/" or at rootPath, because the disk picker rather than a
     * folder belongs there. Example: disk path "/mnt/sda1" gives diskPath "/mnt/sda1/" and
     * rootPath "/mnt", so right after opening the disk, "/mnt/sda1/" is reloaded.
     */
    @Override
    public void resetDataRefresh() {
        String refreshPath = (isDiskClick && !isFileClick) ? diskPath : currentPath;
        if (!refreshPath.equals("/") && !refreshPath.equals(rootPath)) {
            loadData(new File(refreshPath), HSFileManager.FileTypeFilter.W_VIDEO);
            mPathLayout.setFilePath(refreshPath);
        }
    }

    /**
     * cancel turns edit mode off. For each item, the shared list gets the item only when editing
     * with all selected; otherwise the shared list is cleared on every pass. The count is sent
     * even when mData is null.
     */
    @Override
    public void setAllSelected(boolean cancel, boolean isAllSelected) {
        isEdit = !cancel;
        if (mData != null) {
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                mData.getFileItems().get(i).getFileItem().setSelected(isAllSelected);
                if (isEdit && isAllSelected) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(i));
                } else {
                    HSApplication.getInstance().clearFileItem();
                }
            }
            mWDeviceFileListAdapter.refresh(mData, isEdit, false);
            mWDeviceFileGridAdapter.refresh(mData, isEdit);
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems()
                .size());
    }

    /**
     * Requires mData to be set by an earlier load.
     */
    @Override
    public int getDataCount() {
        return mData.getFileItems().size();
    }

    /**
     * Shows the loading layout before the superclass starts the query, so every folder load,
     * including ones from goBack and clicks, shows the spinner.
     */
    @Override
    protected void loadData(final File file,HSFileManager.FileTypeFilter fileTypeFilter) {
        loadStart();
        super.loadData(file, fileTypeFilter);
    }

    /**
     * get disk data
     */
    public void loadDiskData() {
        // Without a saved gateway no request is sent.
        boolean preferences = saveGateway != null && saveGateway.length() > 0;
        if (preferences) {
            // Asks the quota endpoint for the disk list with action get_space and the stored
            // token; the handler runs either the disk-list path or the failure path.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_space");
            HSOkHttp.getInstance()
                    .get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                        @Override
                        public void onSuccess(int statusCode, HSDiskList response) {
                            // The internal and external lists are only ever filled together with
                            // mDiskList, so checking mDiskList is enough to reset all three before
                            // refilling.
                            if (mDiskList.size() > 0){
                                mDiskList.clear();
                                mInternalDiskList.clear();
                                mExternalDiskList.clear();
                            }
                            mLoadLayout.setVisibility(View.GONE);
                            Log.d("jwfgetspace", "onSuccess: fielBrowser statusCode "+statusCode+"  response "+response.toString() +"saveGateway: "+saveGateway);
                            final List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();

                            // A null list leaves the views unchanged, although the three lists may
                            // already have been cleared above.
                            if (mDisks != null) {
                                Log.d("jwfgetspace", "onSuccess: fielBrowser mDiskList "+mDiskList.size()+" saveGateway: "+saveGateway);
                                if (mDisks.size() > 0) {

                                    for (int i = 0; i< mDisks.size(); i++){
                                        int external_disk = mDisks.get(i).getExternal_disk();
                                        String status = mDisks.get(i).getStatus();
                                        // Unmounted disks are skipped; an external_disk value of 0
                                        // marks an internal disk, and any other value an external
                                        // one.
                                        if(!Constants.DISK_STATUS_UMOUNTED.equals(status)){
                                            if(external_disk == 0){
                                                mInternalDiskList.add(mDisks.get(i));
                                            }else{
                                                mExternalDiskList.add(mDisks.get(i));
                                            }
                                        }
                                    }
                                    // Internal disks come first in the combined list, and
                                    // DiskItemClickListener relies on this list order when it maps
                                    // a tapped position to a disk.
                                    mDiskList.addAll(mInternalDiskList);
                                    mDiskList.addAll(mExternalDiskList);
                                    // New adapters are built on each successful fetch, and
                                    // showDiskView attaches the one that matches the current view
                                    // mode.
                                    mDeviceDiskListAdapter = new HSWDeviceDiskListAdapter(mContext, mDiskList);
                                    mDeviceDiskGridAdapter = new HSWDeviceDiskGridAdapter(mContext,mDiskList);
                                    hasDiskView = true;
                                    showDiskView();

                                } else {
                                    // An empty disk list only shows a toast; the loading layout
                                    // was already hidden above.
                                    Toast.makeText(mContext, mContext.getString(

                                            R.string.w100_no_sd), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        // The shared W100 failure handler runs first, and then the failure tips
                        // layout is shown.
                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            Log.d("jwfgetspace", "onFailure:statusCode  fielBrowser " + statusCode
                                    +"response" +error_msg.toString());
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                            loadDataFail();
                        }
                    });
        }
    }

    /**
     * Only mounted disks open; any other status is ignored. Example: disk path "/mnt/sda1" gives
     * diskPath "/mnt/sda1/", and File drops the trailing slash, so the parent and rootPath are
     * "/mnt". The folder is loaded from the disk path without the slash.
     */
    @Override
    public void showDiskData(DiskBean diskListBean) {
        if (Constants.DISK_STATUS_MOUNTED.equals(diskListBean.getStatus())) {
            isDiskClick = true;
            // Always false here, because isDiskClick was just set.
            isFileClick = isDiskClick ? false: true;
            diskPath = diskListBean.getDisk_path() + "/";
            File file = new File(diskPath);
            File parentFile = file.getParentFile();
            setCurrentPath(parentFile.getAbsolutePath());
            rootPath = parentFile.getAbsolutePath();
            mPathLayout.setFilePath(diskPath);
            loadData(new File(diskListBean.getDisk_path()), HSFileManager.FileTypeFilter.W_VIDEO);
            return;
        }
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * The first call shows the spinner only when a gateway is saved, because loadDiskData sends
     * nothing without one and the spinner would never be hidden. Later calls only show the disk
     * picker again when disks are known and no disk or folder has been opened, or when currentPath
     * is back at rootPath.
     */
    @Override
    public void onResume() {
        if (!onResume) {
            if (saveGateway != null && saveGateway.length() > 0) {
                loadStart();
            }
            loadDiskData();
            onResume = true;
        } else {
            if (mDiskList.size() > 0) {
                if(!isDiskClick && !isFileClick){
                    showDiskView();
                }else{
                    if (currentPath.equals(rootPath)) {
                        showDiskView();
                    }
                }
            }
        }
    }

    /**
     * Each sort reorders mData's items in place and then calls toggleMode, which re-attaches the
     * adapter so the new order is drawn.
     */
    @Override
    public void sortByName() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP));
        toggleMode();

    }

    @Override
    public void sortByNameZ() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN));
        toggleMode();
    }

    @Override
    public void sortByTime() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
        toggleMode();
    }

    @Override
    public void sortByTimeZ() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
        toggleMode();
    }

    /**
     * Uses the same ascending-time comparator as sortByTime.
     */
    @Override
    public void sortTime() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
        toggleMode();
    }

    /**
     * Uses the same descending-time comparator as sortByTimeZ.
     */
    @Override
    public void sortReverseTime() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
        toggleMode();
    }

    /**
     * Switches between list and grid and applies the change to the file views; the disk picker
     * follows the new mode the next time showDiskView runs.
     */
    public void setViewMode() {
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        } else {
            mViewMode = HSFileManager.ViewMode.LISTVIEW;
        }
        toggleMode();
    }

    /**
     * Only stores the mode; no sort runs until one of the sort methods is called.
     */
    @Override
    public void setSortMode(HSFileManager.SortMode sortMode) {
        mSortMode = sortMode;
    }

    @Override
    public HSFileManager.SortMode getSortMode() {
        return mSortMode;
    }

    @Override
    public HSFileManager.ViewMode getViewMode() {
        return mViewMode;
    }

    /**
     * Shows the view for the current mode, attaches its adapter and fresh click listeners, and
     * hides the other view. Only the grid case also detaches the list adapter.
     */
    @Override
    protected void toggleMode() {
        switch (mViewMode) {
            case LISTVIEW:
                mListView.setVisibility(View.VISIBLE);
                mListView.setAdapter(mWDeviceFileListAdapter);
                mListView.setOnItemClickListener(new FileItemClickListener());
                mListView.setOnItemLongClickListener(new FileItemLongClickListener());
                mGridView.setVisibility(View.GONE);
                break;

            case GRIDVIEW:
                mGridView.setVisibility(View.VISIBLE);
                mGridView.setAdapter(mWDeviceFileGridAdapter);
                mGridView.setOnItemClickListener(new FileItemClickListener());
                mGridView.setOnItemLongClickListener(new FileItemLongClickListener());
                mListView.setVisibility(View.GONE);
                mListView.setAdapter(null);
                break;

            default:
                break;
        }
    }

    /**
     * Nothing to do here; queryMatched and the click handlers refresh the adapters.
     */
    @Override
    protected void refreshListAdapter() {
    }

    @Override
    protected void refreshGridAdapter() {
    }

    /**
     * isRestart is ignored; every failure shows the same failure layout.
     */
    @Override
    public void queryFailed(boolean isRestart) {
        loadDataFail();
    }

    /**
     * A title is set only when a disk has been picked and items exist. With isDiskClick set it is
     * the disk name; when currentPath equals diskPath it is the video string; otherwise it is the
     * last segment of currentPath. An empty result shows the no-data layout, and a non-empty one
     * shows the content and refreshes mWVideoList.
     */
    @Override
    public void queryMatched() {
        mLoadDataTipsLayout.setVisibility(View.GONE);
        callBackViewChange.setFileCount(mData.getFileItems().size());
        if (diskListBean != null) {
            if (mData.getFileItems().size() > 0) {
                if (isDiskClick) {
                    callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskListBean));
                } else if (currentPath.equals(diskPath)) {
                    callBackViewChange.setTitle(mContext.getString(R.string.video));
                } else {
                    callBackViewChange.setTitle(new File(currentPath).getAbsoluteFile().getName());
                }
            }
        }
        if (mData.getFileItems().size() == 0){
            loadNoData(R.mipmap.load_no_data,R.string.load_no_data);
        }else{
            toggleMode();
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                mWDeviceFileListAdapter.notifyDataSetChanged();
            } else {
                mWDeviceFileGridAdapter.notifyDataSetChanged();
            }
            loadFinish();
            mWVideoList = getWVideo();
        }
    }

    /**
     * Swaps the disk picker for the content panel and tells the host not to hide its views.
     */
    @Override
    public void hideDiskView() {
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        callBackViewChange.shouldHideView(false);
    }

    /**
     * When no disk list has arrived yet, only tells the host not to hide its views, so the content
     * area stays as it is.
     */
    @Override
    public void showDiskView() {

        if (hasDiskView){
            mExternalDevice.setVisibility(View.VISIBLE);
            mLoadDataTipsLayout.setVisibility(View.GONE);
            mContent.setVisibility(View.GONE);
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                mExternalDeviceList.setVisibility(View.VISIBLE);
                mExternalDeviceList.setAdapter(mDeviceDiskListAdapter);
                mExternalDeviceList.setOnItemClickListener(new DiskItemClickListener());
                mExternalDeviceGrid.setVisibility(View.GONE);
            } else {
                mExternalDeviceGrid.setVisibility(View.VISIBLE);
                mExternalDeviceGrid.setAdapter(mDeviceDiskGridAdapter);
                mExternalDeviceGrid.setOnItemClickListener(new DiskItemClickListener());
                mExternalDeviceList.setVisibility(View.GONE);
            }
            callBackViewChange.shouldHideView(true);
        }else{
            callBackViewChange.shouldHideView(false);
        }

    }

    /**
     * Example with rootPath "/mnt" and diskPath "/mnt/sda1/": from "/mnt/sda1/movies/" the parent
     * "/mnt/sda1" is loaded, currentPath becomes "/mnt/sda1/", which equals diskPath, and the disk
     * name becomes the title. From the disk's top folder the parent is "/mnt", so the disk list is
     * fetched again and both flags are cleared.
     */
    @Override
    public void goBack() {
        if (!isRoot()) {
            File file = new File(currentPath);
            File parentFile = file.getParentFile();
            // Going back to the disk picker needs at least one known disk; otherwise the parent
            // folder is loaded like any other folder.
            if (parentFile.getAbsolutePath().equals(rootPath) && mDiskList.size() >= 1) {
               loadDiskData();
                mLoadLayout.setVisibility(View.GONE);
                callBackViewChange.setTitle(mContext.getString(R.string.video));
            } else {
                // This title is temporary; the block below sets the final one.
                callBackViewChange.setTitle(parentFile.getName());
                loadData(parentFile, HSFileManager.FileTypeFilter.W_VIDEO);
                hideDiskView();
                // hideDiskView has just shown the content panel again, so it is hidden until
                // queryMatched or loadFinish shows the results.
                mContent.setVisibility(View.GONE);
            }
            // Matches the trailing-slash form used for diskPath, so the diskPath comparison below
            // can succeed.
            currentPath = parentFile.getAbsolutePath().equals(rootPath) ? rootPath : parentFile.getAbsolutePath() + "/";
            mPathLayout.setFilePath(currentPath);
            if (parentFile.getAbsolutePath().equals(rootPath)) {
                isFileClick = false;
                isDiskClick = false;
                callBackViewChange.setTitle(mContext.getString(R.string.video));
            } else {
                if(currentPath.equals(diskPath)){
                    isDiskClick = true;
                    isFileClick = isDiskClick ? false: true;
                    callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskListBean));
                }else {
                    isDiskClick = false;
                    isFileClick = isDiskClick ? false: true;
                    callBackViewChange.setTitle(parentFile.getName());
                }
            }
        }
    }

    /**
     * Rewrites currentPath to diskPath while a disk is open and no file or folder has been tapped.
     * With the example paths, the answer is then false until goBack sets currentPath to rootPath;
     * the initial "/" and "/" give true.
     */
    @Override
    public boolean isRoot() {
        if (isDiskClick && !isFileClick) {
            currentPath = diskPath;
        }
        return currentPath.equals(rootPath);
    }

    private class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Enters edit mode and toggles the pressed item, adding it to or removing it from the
         * shared operation list. currentPath is set to the item's parent folder without a trailing
         * slash. Returning true consumes the press, so no click follows.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            setEdit(true);
            HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
            fileItem.setSelected(!fileItem.isSelected());
            File file = new File(fileItem.getFilePath());
            currentPath = file.getParentFile().getAbsolutePath();
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                mWDeviceFileListAdapter.notifyDataSetChanged();
            } else {
                mWDeviceFileGridAdapter.notifyDataSetChanged();
            }
            if (fileItem.isSelected()) {
                HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
            } else {
                HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
            }
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems()
                    .size());
            return true;
        }
    }


    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Outside edit mode, a file starts the player and a folder is opened with a trailing slash
         * on currentPath. In edit mode, the tap toggles selection exactly like a long press.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            isFileClick = true;
            isDiskClick = isFileClick ?false: true;
            if (!isEdit) {
                HSFileItemForOperation fileItemForOperation = mData.getFileItems().get(position);
                HSFileItem fileItem = fileItemForOperation.getFileItem();
                if (!fileItem.isDirectory()) {
                    // Play the video
                    String filePath = fileItem.getFilePath();
                    // currentPath is set to the file's folder without a trailing slash.
                    File file = new File(filePath);
                    currentPath = file.getParentFile().getAbsolutePath();
                    try {
                        // The player gets a download URL built from the gateway, the token and the
                        // UTF-8 encoded device path. UTF-8 is always supported, so the catch keeps
                        // the raw path only in theory.
                        filePath = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken +
                                "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The player index is found by matching this URL in mWVideoList. If no entry
                    // matches, the adapter position is used unchanged.
                    for (int i = 0; i < mWVideoList.size(); i++) {
                        if (filePath.equals(mWVideoList.get(i).getFilePath())){
                            position = i;
                        }
                    }
                    // The whole video list goes to the player through the application singleton,
                    // and the intent carries only its size and the start index.
                    HSApplication.getInstance().setFileItemList(mWVideoList);
                    Intent intent = new Intent(mContext, HSIJKVideoPlayerActivity.class);
                    // The device extra is the integer resource id, not a string.
                    intent.putExtra("device", R.string.w100);
                    intent.putExtra("count",mWVideoList.size());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                } else {
                    callBackViewChange.setTitle(mData.getFileItems().get(position).getFileItem().getFileName());
                    // The folder's path with a trailing slash becomes the path shown in the path
                    // bar and the next folder to load.
                    currentPath = mData.getFileItems().get(position).getFileItem().getFilePath() + "/";
                    mPathLayout.setFilePath(currentPath);
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_VIDEO);
                    Log.d("currFolder", "onItemClick: " + currentPath);
                }
            } else {
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                fileItem.setSelected(!fileItem.isSelected());
                File file = new File(fileItem.getFilePath());
                currentPath = file.getParentFile().getAbsolutePath();
                if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                    mWDeviceFileListAdapter.notifyDataSetChanged();
                } else {
                    mWDeviceFileGridAdapter.notifyDataSetChanged();
                }
                if (fileItem.isSelected()) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                } else {
                    HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                }
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation()
                        .getFileItems().size());
            }
        }
    }


    /**
     * The tapped position indexes mDiskList, because both disk adapters are built on that list.
     * Storing the bean here also provides the disk name for later titles.
     */
    class DiskItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            diskListBean = mDiskList.get(position);
            showDiskData(diskListBean);
        }
    }
}
