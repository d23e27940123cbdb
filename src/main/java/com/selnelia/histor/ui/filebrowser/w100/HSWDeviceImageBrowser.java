/*
 * Shows the image files stored on a remote device's disks, reached through a gateway URL and
 * access token read from shared preferences. The first onResume asks the gateway for its disk
 * list. Mounted disks are shown as a list or grid, and tapping one opens it through showDiskData,
 * which loads that folder with a picture filter through the base browser's loadData. Query results
 * come back through the queryMatched and queryFailed overrides, which switch between the loading,
 * tip, disk and content views. Navigation rests on shared state: currentPath, rootPath (the parent
 * of the opened disk), diskPath and the isDiskClick and isFileClick flags, which goBack, isRoot
 * and the click listeners all read and rewrite.
 */
package com.selnelia.histor.ui.filebrowser.w100;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.ShowDiskDataAbs;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceDiskGridAdapter;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceDiskListAdapter;
import com.selnelia.histor.ui.core.common.FileComparator;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.view.PathHorizontalLayout;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ShowDiskDataAbs so that a chosen disk bean can be opened through showDiskData.
 */
public class HSWDeviceImageBrowser extends HSFileBrowser implements ShowDiskDataAbs {

    /**
     * Becomes true after the first onResume, so the disk list is requested once; later resumes
     * only re-show what was already fetched.
     */
    private boolean onResume = false;
    /**
     * Both paths start at "/", where resetDataRefresh does nothing. showDiskData later sets both
     * to the parent folder of the opened disk, and isRoot treats currentPath equal to rootPath as
     * the top of navigation.
     */
    private String rootPath = "/";
    private String currentPath = "/";
    /**
     * Holds the disks from the last successful quota response, internal ones first and then
     * external ones. The disk adapters and DiskItemClickListener index this same list.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<HSDiskList.DiskListBean>();
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mExternalDiskList = new ArrayList<>();
    private HSWDeviceDiskListAdapter mDeviceDiskListAdapter;
    private HSWDeviceDiskGridAdapter mDeviceDiskGridAdapter;
    private HSFileActivity activity = null;
    /**
     * Records what was opened last: isDiskClick alone means a disk's top folder is showing,
     * isFileClick means a subfolder or file was opened, and both false means the disk-list level.
     * Whenever either is set true, the other is set false.
     */
    private boolean isFileClick = false;
    private boolean isDiskClick = false;
    /**
     * Paths of the image files in the current listing, rebuilt on each item tap and handed to the
     * image viewer.
     */
    private List<String> imageLists = new ArrayList<>();
    private List<HSFileItemForOperation> data = new ArrayList<>();
    private Boolean load = false;
    /**
     * Set once a quota response lists at least one disk; until then showDiskView only tells the
     * activity not to hide its views.
     */
    private boolean hasDiskView = false;
    /**
     * This is the hosting context itself, told which disk is open.
     */
    private IDiskStatusChange diskStatusChange;

    /**
     * Read once in the constructor with an empty-string default; an empty gateway makes
     * loadDiskData return without sending a request.
     */
    private String w100AccessToken;
    private String saveGateway;

    //构造函数
    public HSWDeviceImageBrowser(Context context) {
        // The context must be an HSFileActivity that also implements IDiskStatusChange, or the
        // casts throw ClassCastException. The browser starts in list view, sorted by name
        // ascending.
        super(context);
        diskStatusChange = (IDiskStatusChange) context;
        activity = (HSFileActivity) context;
        initView();
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
        w100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
    }

    private PathHorizontalLayout mPathLayout;
    private LinearLayout mExternalDevice, mContent;
    private GridView mExternalDeviceGrid, mGridView;
    private ListView mExternalDeviceList, mListView;
    private RelativeLayout mLoadLayout, mLoadDataTipsLayout;
    private ImageView mLoadImg;
    private TextView mLoadTv;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private AnimationDrawable animaition;
    /**
     * The disk currently opened, set by DiskItemClickListener or showDiskData; queryMatched and
     * goBack use it for the title and to tell the activity.
     */
    private HSDiskList.DiskListBean diskListBean;
    /**
     * Path of that disk. Its parent becomes rootPath, and reaching it again through goBack
     * restores the disk-level state.
     */
    private String diskPath;

    /**
     * Inflates the layout and caches every view. The loading and tip layouts start hidden;
     * showDiskView, hideDiskView and the load methods decide later whether the disk area or the
     * content area shows.
     */
    private void initView() {
        mView = mInflater.inflate(R.layout.wdevice_file_browser, null);
        mPathLayout = (PathHorizontalLayout) mView.findViewById(R.id.path_layout);
        mExternalDevice = (LinearLayout) mView.findViewById(R.id.external_device);
        mContent = (LinearLayout) mView.findViewById(R.id.content);

        mExternalDeviceList = (ListView) mView.findViewById(R.id.external_device_list);
        mExternalDeviceGrid = (GridView) mView.findViewById(R.id.external_device_grid);
        mListView = (ListView) mView.findViewById(R.id.content_list);
        mGridView = (GridView) mView.findViewById(R.id.content_grid);

        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.load_layout);
        mLoadTv = (TextView) mView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) mView.findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);

        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.load_data_tips_layout);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);

    }

    /**
     * Enters the loading state: the file count is reset to zero, every other area is hidden and
     * the animated GIF plays. queryMatched or queryFailed end this state.
     */
    public void loadStart() {
        callBackViewChange.setFileCount(0);
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(mLoadImg);
    }

    /**
     * Leaves the loading state by showing the content area through hideDiskView and clearing the
     * GIF from the image view.
     */
    public void loadFinish() {
        load = false;
        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the failure tip in place of all content, with the reload text hidden and the file
     * count reset to zero.
     */
    private void loadDataFail() {
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        tvReload.setVisibility(View.GONE);
        callBackViewChange.setFileCount(0);
    }

    /**
     * Shows an empty-result tip with the given image and text resources; used when a query returns
     * no items.
     */
    private void loadNoData(int resImg, int resText) {
        load = false;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(resImg);
        tvLoadTip.setText(mContext.getString(resText));
        tvReload.setVisibility(View.GONE);
        callBackViewChange.setFileCount(0);
    }

    /**
     * Reuses the loading layout for an offline message: the GIF is replaced by a static image, and
     * the text is greyed and made non-clickable.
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

    //进入编辑模式
    @Override
    public void setEdit(boolean editMode) {
        // Both adapters are refreshed even though only one is visible, so a later switch of view
        // mode shows the same edit state.
        isEdit = editMode;
        //更新数据
        mWDeviceFileGridAdapter.refresh(mData, isEdit);
        mWDeviceFileListAdapter.refresh(mData, isEdit, false);
    }

    @Override
    public Boolean getEdit() {
        return isEdit;
    }

    //刷新当前目录列表
    @Override
    public void resetDataRefresh() {
        // At "/" or rootPath there is no folder to list; the disk list comes only from
        // loadDiskData. Right after a disk is opened, the disk's own path is reloaded.
        String refreshPath = (isDiskClick && !isFileClick) ? diskPath : currentPath;
        // Example: after opening disk "/x/sd1", rootPath is "/x" and refreshPath is "/x/sd1", so
        // that folder reloads. Back at the disk list, goBack has set currentPath to "/x", so
        // nothing is reloaded.
        if (!refreshPath.equals("/") && !refreshPath.equals(rootPath)) {
            loadData(new File(refreshPath), HSFileManager.FileTypeFilter.W_PICTURE);
            mPathLayout.setFilePath(refreshPath);
        }
    }

    //设置是否是多选 isAll表示是否全选
    @Override
    public void setAllSelected(boolean is, boolean isAll) {
        // `is` is inverted: passing false turns edit mode on. When edit is off or isAll is false,
        // the shared selection is cleared on every pass, so it ends empty.
        isEdit = !is;
        // A null mData skips the loop, and an empty one leaves the shared selection untouched,
        // because the clearing happens only inside the loop.
        if (mData != null) {
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                mData.getFileItems().get(i).getFileItem().setSelected(isAll);
                if (isEdit && isAll) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(i));
                } else {
                    HSApplication.getInstance().clearFileItem();
                }
            }
            mWDeviceFileListAdapter.refresh(mData, isEdit, false);
            mWDeviceFileGridAdapter.refresh(mData, isEdit);
        }
        //发送消息个activity更新index
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    //获取文件个数
    @Override
    public int getDataCount() {
        return mData.getFileItems().size();
    }

    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter fileTypeFilter) {
        // The loading state is shown before the base class starts the query; the queryMatched and
        // queryFailed overrides are what leave it.
        loadStart();
        super.loadData(file, fileTypeFilter);


    }

    /**
     * Fetches the device's disks with a GET to the gateway's quota endpoint, sending the stored
     * token and the get_space action, then rebuilds the disk list and its adapters from the
     * response. When no gateway is stored, nothing is sent and no view changes.
     */
    public void loadDiskData() {
        //组织远程文件请求参数
        //得到access_token

        if (null == saveGateway || saveGateway.length() <= 0)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_space");
        //远程访问网关saveGateway

        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
            // The status and message go to HSW100Util for common handling, and then the failure
            // tip replaces the screen.
            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("jwfgetspace", "onFailure:statusCode  fielBrowser " + statusCode + "response" + error_msg.toString());
                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                loadDataFail();
            }

            @Override
            public void onSuccess(int statusCode, HSDiskList response) {
                // Older results are dropped before new ones are added. The internal and external
                // lists hold entries only when mDiskList does, so checking mDiskList covers all
                // three.
                if (mDiskList.size() > 0) {
                    mDiskList.clear();
                    mInternalDiskList.clear();
                    mExternalDiskList.clear();
                }
                // The loading layout is hidden whatever the response holds, and a null disk list
                // leaves the screen with no further change.
                mLoadLayout.setVisibility(View.GONE);
                Log.d("jwfgetspace", "onSuccess: fielBrowser statusCode " + statusCode + "  response " + response.toString() + "saveGateway: " + saveGateway);
                List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();
                if (mDisks != null) {
                    Log.d("jwfgetspace", "onSuccess: fielBrowser mDiskList " + mDiskList.size() + " saveGateway: " + saveGateway);
                    if (mDisks.size() > 0) {
                        //disk_list表示sd卡,磁盘数(外置)
                        for (int i = 0; i < mDisks.size(); i++) {
                            int external_disk = mDisks.get(i).getExternal_disk();
                            String status = mDisks.get(i).getStatus();
                            // Unmounted disks are skipped. Every other status is kept and split by
                            // the external_disk flag, where 0 means internal.
                            if (!Constants.DISK_STATUS_UMOUNTED.equals(status)) {
                                if (external_disk == 0) {
                                    mInternalDiskList.add(mDisks.get(i));
                                } else {
                                    mExternalDiskList.add(mDisks.get(i));
                                }
                            }
                        }
                        // Internal disks go first, so a response of [external A, internal B] is
                        // shown as [B, A].
                        mDiskList.addAll(mInternalDiskList);
                        mDiskList.addAll(mExternalDiskList);
                        // Fresh adapters are built on each response, and showDiskView binds
                        // whichever one matches the view mode.
                        mDeviceDiskListAdapter = new HSWDeviceDiskListAdapter(mContext, mDiskList);
                        mDeviceDiskGridAdapter = new HSWDeviceDiskGridAdapter(mContext, mDiskList);
                        // hasDiskView is set even when every listed disk was skipped as unmounted;
                        // in that case an empty disk list is shown.
                        hasDiskView = true;
                        showDiskView();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.w100_no_sd), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void showDiskData(DiskBean diskListBean) {
        // The cast assumes the bean is an HSDiskList.DiskListBean. A disk whose status is not
        // mounted is ignored, and all state stays as it was.
        this.diskListBean = (HSDiskList.DiskListBean) diskListBean;
        if (Constants.DISK_STATUS_MOUNTED.equals(diskListBean.getStatus())) {
            isDiskClick = true;
            isFileClick = false;
            diskPath = diskListBean.getDisk_path();
            File file = new File(diskPath);
            File parentFile = file.getParentFile();
            // Example: disk path "/x/sd1" gives currentPath and rootPath "/x", while the path bar
            // shows "/x/sd1". While only the disk is open, isRoot substitutes diskPath, so goBack
            // can still step up to the disk list.
            currentPath = parentFile.getAbsolutePath();
            rootPath = parentFile.getAbsolutePath();
            mPathLayout.setFilePath(diskPath);
            loadData(new File(diskListBean.getDisk_path()), HSFileManager.FileTypeFilter.W_PICTURE);
        }
    }

    public void setCurrentPath(String path) {
        this.currentPath = path;
    }

    @Override
    public void onResume() {
        // The first resume starts the disk request and shows the loading state only when a gateway
        // exists to answer it. Later resumes re-show the cached disk list when the user was at the
        // disk-list level or at rootPath; otherwise the current folder is left as it is.
        if (!onResume) {
            if (null != saveGateway && saveGateway.length() > 0)
                loadStart();
            loadDiskData();
            onResume = true;
        } else {
            if (mDiskList.size() > 0) {
                if (!isDiskClick && !isFileClick) {
                    showDiskView();
                } else if (currentPath.equals(rootPath)) {
                    showDiskView();
                }
            }
        }
    }

    //这个时候更新adapter操作
    @Override
    public void sortByName() {
        // Sorting happens in place on mData's list, and toggleMode rebinds the adapter to redraw
        // it. mSortMode is not changed, so the next queryMatched sorts by whatever mode
        // setSortMode last stored.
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
        // sortTime below does the same as this method, and sortReverseTime does the same as
        // sortByTimeZ.
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
        toggleMode();
    }

    @Override
    public void sortByTimeZ() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
        toggleMode();
    }

    @Override
    public void sortTime() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
        toggleMode();
    }

    @Override
    public void sortReverseTime() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
        toggleMode();
    }


    //切换列表/网格视图
    public void setViewMode() {
        // toggleMode applies the new mode only to the file content; the disk list picks it up on
        // its next showDiskView.
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
            mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        else
            mViewMode = HSFileManager.ViewMode.LISTVIEW;
        toggleMode();  //更换视图模式并且更新适配器
    }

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

    @Override
    protected void refreshListAdapter() {

    }

    @Override
    protected void refreshGridAdapter() {

    }

    @Override
    protected void toggleMode() {
        // Each call binds the current adapter to the visible view and attaches new click
        // listeners. In grid mode the list's adapter is also cleared, while in list mode the grid
        // keeps its adapter.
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

    //查询失败对应处理
    @Override
    public void queryFailed(boolean showAlert) {
        loadDataFail();
    }

    //查询完成后更新标题和列表
    @Override
    public void queryMatched() {
        callBackViewChange.setFileCount(mData.getFileItems().size());
        mLoadDataTipsLayout.setVisibility(View.GONE);
        // The title changes only for a non-empty result after a disk has been chosen. It shows the
        // disk name when the disk's top folder is showing, the generic image title when
        // currentPath equals diskPath, and otherwise the folder name.
        if (diskListBean != null && mData.getFileItems().size() > 0) {
            if (isDiskClick) {
                diskStatusChange.sendDiskBean(diskListBean);
                callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskListBean));
            } else {
                if (currentPath.equals(diskPath)) {
                    callBackViewChange.setTitle(mContext.getString(R.string.img));
                } else {
                    callBackViewChange.setFileCount(mData.getFileItems().size());
                    callBackViewChange.setTitle((new File(currentPath)).getAbsoluteFile().getName());
                }
            }
        }
        // An empty result shows the no-data tip instead of content. Otherwise the view is bound,
        // the data refreshed and sorted in place by mSortMode, and only the visible adapter
        // notified before loadFinish shows the content area.
        if (mData.getFileItems().size() == 0) {
            loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
        } else {
            toggleMode();  //切换视图模式并设置适配器
            refreshData();

            Collections.sort(mData.getFileItems(), new FileComparator(mSortMode));

            if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
                mWDeviceFileListAdapter.notifyDataSetChanged();
            else
                mWDeviceFileGridAdapter.notifyDataSetChanged();
            loadFinish();
        }

    }

    @Override
    public void hideDiskView() {
        // Shows the path bar and the file content, and tells the activity its views need not be
        // hidden; queryMatched reaches this through loadFinish.
        mPathLayout.setVisibility(View.VISIBLE);
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void showDiskView() {
        // Until a quota response has produced disks, no view is switched and the activity is only
        // told not to hide its views. Otherwise the disk list or grid is bound in the current view
        // mode with fresh listeners, and the activity is told to hide its views.
        if (hasDiskView) {
            mExternalDevice.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
            mLoadDataTipsLayout.setVisibility(View.GONE);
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
        } else {
            callBackViewChange.shouldHideView(false);
        }
    }

    // 文件夹点击以及多选点击等触发
    private class FileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any tap moves the state out of the disk level, so isRoot and resetDataRefresh then
            // use currentPath rather than diskPath.
            isFileClick = true;
            isDiskClick = !isFileClick;
            if (!isEdit) {
                HSFileItemForOperation item = mData.getFileItems().get(position);
                HSFileItem it = item.getFileItem();
                // The image list is rebuilt from the whole current listing before the tap is
                // handled.
                refreshImageList();
                if (!it.isDirectory()) {
                    //文件图标点击
                    String filePath = mData.getFileItems().get(position).getFileItem().getFilePath();
                    File file = new File(filePath);
                    currentPath = file.getParentFile().getAbsolutePath();
                    // The tapped position indexes mData, which may also hold folders and other
                    // files, so it is remapped to the index in imageLists. Example: items [folder,
                    // a.jpg, b.jpg] with b.jpg tapped at 2 give imageLists [a.jpg, b.jpg] and
                    // position 1. A tapped file that is not in imageLists keeps its original
                    // position.
                    for (int i = 0; i < imageLists.size(); i++) {
                        if (imageLists.get(i).equals(it.getFilePath())) {
                            position = i;
                        }
                    }
                    //传入放大查看imageList以及点击的选择图标
                    HSApplication.getInstance().setPathLists(imageLists);
                    Intent i = new Intent(mContext, HSImageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putBoolean("flag", true);
                    bundle.putBoolean("cloud", true);
                    bundle.putInt("device", R.string.w100);
                    i.putExtras(bundle);
                    activity.startActivityForResult(i, HSImageDetailActivity.IMG_DETAIL);
                } else {
                    //文件夹点击
                    callBackViewChange.setTitle(mData.getFileItems().get(position).getFileItem().getFileName());
                    // The trailing slash is added here; goBack relies on File dropping it again
                    // when it takes the parent.
                    currentPath = mData.getFileItems().get(position).getFileItem().getFilePath() + "/";
                    mPathLayout.setFilePath(currentPath);
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_PICTURE);
                    Log.d("currFolder", "onItemClick:isDirectory " + currentPath);
                }
            } else {
                //多选
                HSFileItem it = mData.getFileItems().get(position).getFileItem();
                // In edit mode a tap toggles the item, mirrors the change into the shared
                // selection and then reports the new selection size.
                it.setSelected(!it.isSelected());
                File file = new File(it.getFilePath());
                currentPath = file.getParentFile().getAbsolutePath();
                //更新状态
                if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
                    mWDeviceFileListAdapter.notifyDataSetChanged();
                else
                    mWDeviceFileGridAdapter.notifyDataSetChanged();

                if (it.isSelected()) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                } else {
                    HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                }
                //发送消息告知
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        }
    }


    /**
     * A long press always turns edit mode on and then toggles the pressed item exactly as an
     * edit-mode tap does, so long-pressing an item that is already selected deselects it.
     * Returning true consumes the press, so no normal click follows.
     */
    private class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
        //长按进入多选
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            //设置多选模式
            setEdit(true);

            HSFileItem it = mData.getFileItems().get(position).getFileItem();
            it.setSelected(!it.isSelected());
            File file = new File(it.getFilePath());
            currentPath = file.getParentFile().getAbsolutePath();
            //更新状态
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
                mWDeviceFileListAdapter.notifyDataSetChanged();
            else
                mWDeviceFileGridAdapter.notifyDataSetChanged();

            if (it.isSelected()) {
                HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
            } else {
                HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
            }
            //发送消息告知
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            return true;
        }
    }

    @Override
    public void goBack() {
        // Nothing happens at rootPath. isRoot may first replace currentPath with diskPath, so from
        // a disk's top folder the parent found here is rootPath.
        if (!isRoot()) {
            final File file = new File(currentPath);
            File parentFile = file.getParentFile();
            // Example with diskPath "/x/sd1" and rootPath "/x": from "/x/sd1/photos/" the parent
            // is "/x/sd1", so that folder loads and the disk state is restored below. From the
            // disk's own top the parent is "/x", so the disk list is requested again instead of
            // listing "/x". With no disks cached, rootPath is loaded as a folder.
            if (parentFile.getAbsolutePath().equals(rootPath) && mDiskList.size() >= 1) {
                //文件夹跳回sd卡目录
                loadDiskData();
                // The loading layout is hidden here because loadDiskData shows no loading state of
                // its own.
                mLoadLayout.setVisibility(View.GONE);
                callBackViewChange.setTitle(activity.getString(R.string.img));
            } else {
                //其余路径返回上级目录
                callBackViewChange.setTitle(parentFile.getName());
                loadData(parentFile, HSFileManager.FileTypeFilter.W_PICTURE);
                hideDiskView();
                // The content area is hidden again right after hideDiskView showed it, so it stays
                // hidden until the parent folder's query result arrives.
                mContent.setVisibility(View.GONE);
            }
            // rootPath is stored without a trailing slash and any other folder with one, which
            // matches the form that folder taps produce.
            currentPath = parentFile.getAbsolutePath().equals(rootPath) ? rootPath :
                    parentFile.getAbsolutePath() + "/";
            mPathLayout.setFilePath(currentPath);

            // The flags are reset to match the new level: both false at the disk list, disk-only
            // at the disk's own folder, and file-only deeper down.
            if (parentFile.getAbsolutePath().equals(rootPath)) {
                //parent是根目录
                isFileClick = false;
                isDiskClick = false;
                callBackViewChange.setTitle(mContext.getString(R.string.img));
            } else {
                //不是根目录
                if (parentFile.getAbsolutePath().equals(diskPath)) {
                    isDiskClick = true;
                    isFileClick = !isDiskClick;
                    diskStatusChange.sendDiskBean(diskListBean);
                    callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskListBean));
                } else {
                    isDiskClick = false;
                    isFileClick = isDiskClick ? false : true;
                    callBackViewChange.setFileCount(mData.getFileItems().size());
                    callBackViewChange.setTitle(parentFile.getName());
                }
            }
        }
    }

    @Override
    public boolean isRoot() {
        // While only a disk has been opened, this overwrites currentPath with diskPath as a side
        // effect, so callers then see the disk folder rather than its parent. At that level the
        // method returns false, because rootPath is the disk's parent.
        if (isDiskClick && !isFileClick) {
            currentPath = diskPath;
        }
        return currentPath.equals(rootPath);
    }

    private void refreshImageList() {
        imageLists.clear();
        for (int i = 0; i < mData.getFileItems().size(); i++) {
            HSFileItemForOperation item = mData.getFileItems().get(i);
            HSFileItem it = item.getFileItem();
            // Only items whose extension HSTypeResource reports as an image are kept; an exception
            // while adding a path is printed and that item is skipped.
            if (HSTypeResource.get().isImageFile(it.getExtraName())) {
                try {
                    imageLists.add(item.getFileItem().getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class DiskItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mDiskList, the same list both disk adapters were built from.
            diskListBean = mDiskList.get(position);
            showDiskData(diskListBean);
        }
    }

}
