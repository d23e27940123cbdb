/*
 * Shows the storage of a networked device reached through a gateway URL and access token from
 * shared preferences. It first fetches the device's disk list from the gateway's quota endpoint
 * and shows it; when a mounted disk is picked, it browses folders through the inherited loadData
 * and reacts to the listing in queryMatched or queryFailed. Navigation state lives in currentPath,
 * diskPath, rootPath (the parent of the opened disk's path, standing for the disk-list level) and
 * the isDiskClick and isFileClick flags, which goBack, isRoot and onResume read and rewrite.
 * Tapped images, audio and video open in viewer or player activities, while documents are
 * downloaded to the app cache with a progress dialog driven through a Handler and then opened by
 * intent. Edit-mode selections are kept in the shared HSApplication instance.
 */
package com.selnelia.histor.ui.filebrowser.w100;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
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
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceDiskGridAdapter;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceDiskListAdapter;
import com.selnelia.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.selnelia.histor.ui.core.common.FileComparator;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.video.HSIJKVideoPlayerActivity;
import com.selnelia.histor.ui.view.HSDocDownloadDialog;
import com.selnelia.histor.ui.view.PathHorizontalLayout;
import com.selnelia.histor.ui.viewholder.ShareImageHolder;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The disk list and the folder listing live in this one view: mExternalDevice holds the disks and
 * mContent the files, and the state methods below switch which one is visible.
 */
public class HSWDeviceFileBrowser extends HSFileBrowser implements ShowDiskDataAbs {

    /**
     * Message code for document-download updates. arg1 carries a percentage from 0 to 100, or the
     * sentinels -1 for failure and 101 for completion; both lie outside the clamped progress
     * range, so they cannot be mistaken for progress.
     */
    private static final int DOWNLOADDOC = 22222;
    /**
     * Created anew for each document download. The handler dereferences it without a null check,
     * which holds because only DownloadWebDoc, after creating it, sends DOWNLOADDOC messages to
     * the private handler.
     */
    private HSDocDownloadDialog docDownloadDialog;

    private PathHorizontalLayout mPathLayout;
    private TextView mLoadTv;
    /**
     * Original text and colors of mLoadTv, kept so loadStart can restore them after CloudOffline
     * has replaced them with the offline message.
     */
    private CharSequence mLoadTvText;
    private ColorStateList mLoadTvColors;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private RelativeLayout mLoadDataTipsLayout;
    private boolean onResume =false;//区别是第一次进入APP还是切换回APP

    private AnimationDrawable animaition;
    private HSFileActivity activity =null;
    /**
     * Parent directory of the opened disk's path. When currentPath equals it, the browser is at
     * the disk-list level rather than inside a disk. It stays "/" until a disk is opened.
     */
    private String rootPath = "/";
    /**
     * Folder being listed; it equals diskPath at a disk's top level and rootPath at the disk list.
     */
    private String currentPath = "/";
    private ListView mListView;
    private GridView mGridView;
    private LinearLayout mExternalDevice;
    private LinearLayout mContent;
    private ListView mExternalDeviceList;
    private GridView mExternalDeviceGrid;
    /**
     * Disks shown in the disk list, internal ones first and then external ones. The constructor
     * hands this same list object to both disk adapters, so it must be changed in place and never
     * reassigned.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
    /**
     * Scratch partitions used while rebuilding mDiskList from a quota response.
     */
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mExternalDiskList = new ArrayList<>();
    /**
     * Path of the disk last opened, set in showDiskData.
     */
    private String diskPath;
    private IDiskStatusChange  diskStatusChange;
    /**
     * Navigation flags. isDiskClick means a disk was just opened; isFileClick means the user has
     * since tapped inside the listing or moved past the disk's top level. isRoot, goBack and
     * onResume read them to work out where the user is.
     */
    private boolean isFileClick = false;
    private boolean isDiskClick = false;
    private Boolean load = false;
    private Boolean goBack = false;
    /**
     * Folder in which mkDirs asks for a new directory: the disk root after showDiskData, or the
     * folder last tapped open.
     */
    private HSFileItem mkDirsfileItem;
    /**
     * Paths of the image files in the current listing, in displayed order, so an index here is the
     * position handed to the image viewer.
     */
    private List<String> imageLists;
    private List<HSFileItem> mWVideoList;
    private List<HSFileItem> mWAudioList;
    /**
     * Disk last opened or picked. queryMatched uses it for the title, and goBack passes it to the
     * activity through IDiskStatusChange.
     */
    private HSDiskList.DiskListBean diskListBean;
    /**
     * Access token and gateway base URL, read once from shared preferences in the constructor and
     * used for every request and media URL. An empty gateway disables the disk request.
     */
    private String w100AccessToken;
    private String saveGateway;
    /**
     * Becomes true once a disk list response has arrived; until then showDiskView only asks the
     * host to hide its views.
     */
    private boolean hasDiskView = false;
    /**
     * Set by the download dialog's cancel button so that callbacks still arriving from the
     * cancelled download are ignored; cleared before each new document download.
     */
    private Boolean isCancel = false;
    /**
     * Time of the last image-viewer launch, used to drop fast double taps.
     */
    private long clickTime = 0;

    private HSWDeviceDiskListAdapter mDeviceDiskListAdapter;
    private HSWDeviceDiskGridAdapter mDeviceDiskGridAdapter;

    /**
     * Handler() binds to the looper of the thread that creates this browser, so dialog updates
     * posted by DownloadWebDoc's callbacks run on that thread rather than inside the callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADDOC:
                    int percent = msg.arg1;
                    // The isShowing checks keep late messages from acting on a dialog already
                    // dismissed by the cancel button or by an earlier completion message.
                    if (percent == -1) {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.downloadError();
                        }
                    } else if (percent == 101) {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.dismiss();
                        }
                    } else {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.updateDownloadProgress(percent);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The context must be an HSFileActivity that also implements IDiskStatusChange, or the casts
     * throw ClassCastException. The browser starts in list view, sorted by name ascending.
     */
    public HSWDeviceFileBrowser(Context context) {
        super(context);
        this.activity = (HSFileActivity)context;
        diskStatusChange = (IDiskStatusChange) context;
        initView();
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
        w100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        // Both adapters wrap mDiskList itself, so loadDiskData only needs to refill that list and
        // notify them.
        mDeviceDiskListAdapter = new HSWDeviceDiskListAdapter(mContext,mDiskList);
        mDeviceDiskGridAdapter = new HSWDeviceDiskGridAdapter(mContext,mDiskList);
    }

    /**
     * Inflates the layout and looks up every view. It must run before any state method, since all
     * of them touch these fields.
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
        mLoadTvText = mLoadTv.getText();
        mLoadTvColors = mLoadTv.getTextColors();
        mLoadImg = (ImageView) mView.findViewById(R.id.load_img);
        // The spinner and the tips panel both start hidden; loadStart and the failure paths reveal
        // them.
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.load_data_tips_layout);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Puts the view into its loading state: file count 0, with the disk list, content and tips
     * hidden and the loading area shown. The text and color reset undoes what CloudOffline may
     * have set.
     */
    public void loadStart() {
        callBackViewChange.setFileCount(0);
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadTv.setText(mLoadTvText);
        mLoadTv.setTextColor(mLoadTvColors);
        // Glide plays the loading GIF and caches its source data on disk.
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Ends the loading state by showing the content area. Clearing the image resource removes the
     * GIF set by loadStart.
     */
    public void loadFinish() {
        load = false;
        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows an offline state in the loading area: a static offline image, a message in the
     * sub-text color, a file count of 0, and editing disabled through the host callback. loadStart
     * later restores the original message text and color.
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
        callBackViewChange.editDisable(true);
    }

    @Override
    public void setEdit(boolean edit) {
        isEdit = edit;
        // Both adapters are refreshed, so switching view mode later still shows the right edit
        // state.
        mWDeviceFileGridAdapter.refresh(mData, isEdit);
        mWDeviceFileListAdapter.refresh(mData, isEdit,false);
    }

    @Override
    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * Asks the host to create a folder inside mkDirsfileItem; before any disk or folder has been
     * opened, that item is still null.
     */
    public void mkDirs() {
        callBackViewChange.sendFilePath(mkDirsfileItem);
    }

    @Override
    public void resetDataRefresh() {
        // At "/" or back at the disk list (rootPath) there is no folder to reload, so nothing
        // happens.
        if (!currentPath.equals("/") && !currentPath.equals(rootPath)) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
            mPathLayout.setFilePath(currentPath);
        }
    }

    /**
     * Adds a folder just created on the device without reloading. object must be a JSONObject with
     * path and mtime; mtime is in seconds and becomes milliseconds after multiplying by 1000. For
     * path "/mnt/sda1/new" the name becomes "new"; a path without a slash keeps the whole string
     * as the name, since lastIndexOf returns -1.
     */
    public void resetDataRefresh(Object object) {
        String path = ((JSONObject)object).optString("path");
        HSFileItem fileItem =new HSFileItem();
        fileItem.setFilePath(path);
        fileItem.setModifyDate(((JSONObject)object).optLong("mtime")*1000);
        String  fileName = path.substring(path.lastIndexOf("/")+1);
        fileItem.setFileName(fileName);
        fileItem.setFile_attr(0);
        fileItem.setDouble_backup_status(0);
        fileItem.setMenuFileType(1);
        fileItem.setDirectory(true);
        fileItem.setWriteable(true);

        HSFileItemForOperation createfileItem = new HSFileItemForOperation();
        createfileItem.setFileItem(fileItem);
        // The folder is inserted at index 0, so it appears first whatever the current sort, until
        // the next load re-sorts the listing.
        mData.getFileItems().add(0,createfileItem);
        // Repeats loadFinish's steps and also hides the tips panel, so a folder created inside an
        // empty listing brings the content area back in place of the no-data panel.
        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mWDeviceFileListAdapter.notifyDataSetChanged();
        mWDeviceFileGridAdapter.notifyDataSetChanged();
        // The count reported includes the added folder.
        callBackViewChange.setFileCount(mData.getFileItems().size());

    }

    @Override
    public void setAllSelected(boolean cancel, boolean isAllSelected) {
        // cancel leaves edit mode; otherwise selecting all adds every item to the shared selection
        // held by HSApplication, and deselecting clears it. The clear runs inside the loop, so it
        // only happens when the listing has at least one item.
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
        // The count comes from the shared selection and is reported even when mData is null.
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    @Override
    public int getDataCount() {
        return mData.getFileItems().size();
    }

    @Override
    protected void loadData(File path, HSFileManager.FileTypeFilter filterType) {
        loadStart();
        super.loadData(path, filterType);
    }

    /**
     * Requests the device's disks from saveGateway + "/rest/1.0/quota" with action get_space and
     * the stored token. Without a gateway nothing is requested, though the title is still set to
     * the "all" string.
     */
    public void loadDiskData() {
        callBackViewChange.setTitle(mContext.getString(R.string.all));
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_space");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {

                    // Old entries are cleared so a repeated load (from onResume or from goBack to
                    // the disk list) does not duplicate disks. The partitions are only filled
                    // together with mDiskList, so checking one size is enough.
                    if (mDiskList.size() > 0) {
                        mDiskList.clear();
                        mInternalDiskList.clear();
                        mExternalDiskList.clear();
                    }
                    String status;
                    mLoadLayout.setVisibility(View.GONE);

                    List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();
                    // Disks whose status equals the unmounted constant are left out; the rest are
                    // split by external_disk, where 0 means internal. For a response of external
                    // A, internal B and unmounted internal C, mDiskList becomes [B, A].
                    if (mDisks.size() > 0) {
                        for (int i = 0; i < mDisks.size(); i++) {
                            int external_disk = mDisks.get(i).getExternal_disk();
                            status = mDisks.get(i).getStatus();
                            if (!Constants.DISK_STATUS_UMOUNTED.equals(status)) {
                                if (external_disk == 0) {
                                    mInternalDiskList.add(mDisks.get(i));
                                } else {
                                    mExternalDiskList.add(mDisks.get(i));
                                }
                            }
                        }
                        mDiskList.addAll(mInternalDiskList);
                        mDiskList.addAll(mExternalDiskList);
                        mDeviceDiskListAdapter.notifyDataSetChanged();
                        mDeviceDiskGridAdapter.notifyDataSetChanged();
                        // hasDiskView is set even when every disk was unmounted, so an empty disk
                        // list can be shown. Only an empty disk_list from the server produces the
                        // toast.
                        hasDiskView = true;
                        showDiskView();
                    } else {
                        Toast.makeText(mContext,mContext.getString(R.string.no_external_edevice),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // The failure is passed to HSW100Util with its status code, and then the
                    // failure panel replaces the loading state.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(),statusCode,error_msg);
                    loadDataFail();

                }
            });

        }
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * The first call shows the spinner (only if a gateway is set) and requests the disks. Later
     * calls, on returning to the app, re-show the disk list only if disks are known and the user
     * was not inside a disk, or has walked back to rootPath. Otherwise the folder listing stays as
     * it was.
     */
    @Override
    public void onResume() {
        if(!onResume){
            if (saveGateway != null && saveGateway.length() > 0) {
                loadStart();
            }
            loadDiskData();
            onResume = true;
        }else{
            if (mDiskList.size() > 0) {
                if (!isDiskClick && isFileClick == false) {
                    showDiskView();
                }else{
                    if (currentPath.equals(rootPath)){
                        showDiskView();
                    }
                }
            }
        }
    }

    /**
     * The sort methods reorder mData in place and rebind the adapter through toggleMode. They
     * leave mSortMode unchanged, so the next listing handled by queryMatched is sorted by
     * mSortMode instead.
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
     * Gives the same order as sortByTime, just as sortReverseTime gives the same order as
     * sortByTimeZ.
     */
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

    /**
     * Switches between list and grid and rebinds the current listing. The disk list picks up the
     * new mode the next time showDiskView runs.
     */
    public void setViewMode() {
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        } else {
            mViewMode = HSFileManager.ViewMode.LISTVIEW;
        }
        toggleMode();
    }

    @Override
    public void setSortMode(HSFileManager.SortMode sortMode) {
        mSortMode = sortMode;
    }


    @Override
    public HSFileManager.SortMode getSortMode() {
        return mSortMode;
    }

    /**
     * Opens a disk only if its status equals the mounted constant; any other disk is ignored
     * without feedback. data must be an HSDiskList.DiskListBean, since it is cast to one.
     */
    @Override
    public void showDiskData(DiskBean data) {
        diskListBean = (HSDiskList.DiskListBean) data;
        if (Constants.DISK_STATUS_MOUNTED.equals(data.getStatus())) {
            callBackViewChange.shouldHideView(false);
            // Marks the disk's top level; isRoot later turns this into currentPath = diskPath.
            isDiskClick = true;
            isFileClick = false;
            diskPath = ((HSDiskList.DiskListBean) data).getDisk_path();
            currentPath = diskPath;

            if (fileNavi != null) {
                fileNavi.setNaviPath();
            }

            mkDirsfileItem = new HSFileItem();
            mkDirsfileItem.setFilePath(diskPath);

            // rootPath becomes the parent of the disk path, for example "/mnt" for a disk at
            // "/mnt/sda1". goBack stops there and returns to the disk list.
            File def = new File(diskPath);
            File file = def.getParentFile();
            rootPath = file.getAbsolutePath();
            loadData(new File(((HSDiskList.DiskListBean) data).getDisk_path()), HSFileManager.FileTypeFilter.W_ALL);
        }

    }

    @Override
    public HSFileManager.ViewMode getViewMode() {
        return mViewMode;
    }

    /**
     * Binds the listing adapter and fresh click listeners to whichever of list or grid is active
     * and hides the other; grid mode also detaches the list's adapter. It runs after sorting and
     * loading, so the visible widget always follows mViewMode.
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

        }
    }

    /**
     * Left empty here; listing refreshes go through toggleMode and notifyDataSetChanged instead.
     */
    @Override
    protected void refreshListAdapter() {

    }

    @Override
    protected void refreshGridAdapter() {

    }

    @Override
    public void queryFailed(boolean bIsRestore) {
        loadDataFail();

    }

    /**
     * Handles a listing now in mData. When a disk has been opened, it updates the file count and
     * the title (the disk name at the disk's top level, the folder name deeper down). It then
     * shows either the no-data panel or the sorted listing.
     */
    @Override
    public void queryMatched() {
        callBackViewChange.setFileCount(mData.getFileItems().size());
        if (diskListBean != null) {
            if (currentPath.equals(diskPath)) {
                callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskListBean));
            } else {
                callBackViewChange.setFileCount(mData.getFileItems().size());
                callBackViewChange.setTitle(new File(currentPath).getAbsoluteFile().getName());
            }
        }
        mLoadDataTipsLayout.setVisibility(View.GONE);
        // An empty listing goes straight to loadNoData, which hides the loading layout itself. On
        // this path imageLists and the media lists keep their values from the previous listing.
        if (mData.getFileItems().size() == 0) {
            loadNoData(R.mipmap.load_no_data,R.string.load_no_data);
        } else {
            // toggleMode runs before sorting and notifying, so the visible widget is already bound
            // to the adapter that gets notified.
            toggleMode();
            Log.d("jwf111111","queryMatched: "+mData.getFileItems().size());
            // Sorting happens before imageLists is built, so the image order there matches the
            // order on screen.
            Collections.sort(mData.getFileItems(), new FileComparator(mSortMode) );
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                mWDeviceFileListAdapter.notifyDataSetChanged();
            }else{
                mWDeviceFileGridAdapter.notifyDataSetChanged();
            }

            // Rebuilt for each listing. It holds only image files, so its indices differ from
            // adapter positions whenever non-image items come first; FileItemClickListener
            // translates between the two by matching paths.
            imageLists = new ArrayList<>();

            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItemForOperation fforOperation = mData.getFileItems().get(i);
                HSFileItem fileItem = fforOperation.getFileItem();
                String extraName = fileItem.getExtraName();
                if (HSTypeResource.get().isImageFile(extraName)) {
                    try {
                        imageLists.add(fforOperation.getFileItem().getFilePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            // The content area is revealed only after the adapter has been notified and imageLists
            // rebuilt.
            loadFinish();
            mWVideoList = getWVideo();
            mWAudioList = getWAudio();
        }
    }

    /**
     * Replaces every other area with the failure panel. The reload text is hidden, so this panel
     * offers no retry of its own.
     */
    private void loadDataFail() {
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
     * Same layout as loadDataFail, with a caller-chosen image and message, and it also clears the
     * load flag.
     */
    private void loadNoData(int ImageId,int TextId){
        load = false;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(ImageId);
        tvLoadTip.setText(mContext.getString(TextId));
        tvReload.setVisibility(View.GONE);
        callBackViewChange.setFileCount(0);
    }

    /**
     * Shows the file area instead of the disk list and tells the host, through
     * shouldHideView(false), that its views should be shown.
     */
    @Override
    public void hideDiskView() {
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        callBackViewChange.shouldHideView(false);
    }

    /**
     * The disk list follows the current view mode and is bound to the adapters that wrap
     * mDiskList. Before any disk response has arrived, nothing is shown here and the host is only
     * told to hide its views.
     */
    @Override
    public void showDiskView() {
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
            callBackViewChange.shouldHideView(true);
        }
    }

    /**
     * Downloads a document into HSApplication.CACHE under its own file name while a progress
     * dialog is shown, then opens it with an intent from HSFileUtil.openFile. Each callback is
     * ignored once isCancel has been set by the dialog's cancel button.
     */
    private void DownloadWebDoc(String fileUrl, String fileName) {

        docDownloadDialog = new HSDocDownloadDialog(mContext, fileName);
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCancel is set before the requests are cancelled, so any callback that still
                // arrives is dropped.
                isCancel = true;
                HSOkHttp.getInstance().cancel(mContext);
                docDownloadDialog.dismiss();
            }
        });
        docDownloadDialog.show();
        String path = HSApplication.CACHE;
        HSOkHttp.getInstance().download(mContext,fileUrl,path, fileName, new DownloadResponseHandler() {
            @Override
            public void onProgress(long current, long total) {
                if (!isCancel) {
                    // Progress is rounded to a whole percent and clamped to 0..100; 512 of 2048
                    // bytes gives 0.25, then 25. With a total of 0, the float division gives NaN,
                    // which rounds to 0, or infinity, which rounds to Integer.MAX_VALUE and is
                    // clamped to 100.
                    float progress = (float) current / (float) total;
                    int offset = Math.round(progress * 100);
                    if (offset < 0) {
                        offset = 0;
                    } else if (offset > 100) {
                        offset = 100;
                    }
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = offset;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFinish(File responseFile) {
                if (!isCancel) {
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    // 101 tells the handler to dismiss the dialog before the file is opened. Any
                    // exception while building or starting the intent is reported as there being
                    // no app to open the file.
                    msg.arg1 = 101;
                    handler.sendMessage(msg);
                    try {
                        Intent intent = HSFileUtil.openFile(mContext, responseFile.getPath(), true);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String error_msg) {
                if (!isCancel) {
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    // -1 switches the dialog to its error state if it is still shown.
                    msg.arg1 = -1;
                    handler.sendMessage(msg);
                    Log.e("download", "onFailure: " + error_msg.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long speedBps) {

            }
        });
    }

    /**
     * Moves one level up from currentPath, stopping at rootPath, where the disk list is reloaded
     * instead of a folder. With rootPath "/mnt" and diskPath "/mnt/sda1", "/mnt/sda1/a" goes to
     * "/mnt/sda1", and "/mnt/sda1" goes to the disk list. Nothing happens at the disk list itself,
     * and the isRoot call may first reset currentPath to diskPath.
     */
    @Override
    public void goBack() {
        goBack = true;
        if (!isRoot()) {
            File def = new File(currentPath);
            File file = def.getParentFile();
            // A parent that is empty or equal to rootPath snaps currentPath to rootPath.
            if (!ToolUtils.isEmpty(file.getAbsolutePath()) && !rootPath.equals(file.getAbsolutePath())) {
                currentPath = file.getAbsolutePath();
            } else {
                currentPath = rootPath;
            }
            mPathLayout.setFilePath(currentPath);
            // At the disk list, the disks are fetched again and the activity receives the last
            // disk bean through IDiskStatusChange.
            if (currentPath.equals(rootPath)) {
                callBackViewChange.shouldHideView(true);
                loadDiskData();
                mLoadLayout.setVisibility(View.GONE);
                callBackViewChange.setTitle(activity.getString(R.string.all));
                diskStatusChange.sendDiskBean(diskListBean);
            } else {
                callBackViewChange.setTitle(file.getName());
                loadData(file, HSFileManager.FileTypeFilter.W_ALL);
                hideDiskView();
                // loadData has already hidden the content and hideDiskView shows it again, so it
                // is hidden once more to leave only the spinner until the listing arrives.
                mContent.setVisibility(View.GONE);
            }

            // The flags are set from file, the parent of the old path. A parent at rootPath clears
            // both flags, reaching diskPath marks the disk's top level, and anything deeper marks
            // a folder. The title set here replaces the one chosen above.
            if (file.getAbsolutePath().equals(rootPath)) {
                isFileClick = false;
                isDiskClick = false;
                callBackViewChange.setTitle(activity.getString(R.string.all));
            } else if (currentPath.equals(diskPath)) {
                isDiskClick = true;
                isFileClick = !isDiskClick;
                diskStatusChange.sendDiskBean(diskListBean);
                callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskListBean));
            } else {
                isDiskClick = false;
                isFileClick = !isDiskClick;
                // This count comes from the listing still in mData, because the parent folder's
                // load has only just started.
                callBackViewChange.setFileCount(mData.getFileItems().size());
                callBackViewChange.setTitle(file.getName());
            }
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Not a pure check. Right after a disk was opened (isDiskClick set, isFileClick not), it moves
     * currentPath to diskPath and sets isFileClick, so this happens once per disk opening. The
     * result is true only when currentPath equals rootPath.
     */
    @Override
    public boolean isRoot() {
        if (isDiskClick && !isFileClick){
            currentPath = diskPath;
            isFileClick = true;
        }
        return currentPath.equals(rootPath)?true:false;
    }

    /**
     * Positions come from the disk adapters, which wrap mDiskList, so they index mDiskList
     * directly. showDiskData ignores any disk that is not mounted.
     */
    class DiskItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            diskListBean = mDiskList.get(position);
            showDiskData(diskListBean);
        }
    }

    /**
     * A long press enters edit mode and toggles the pressed item, mirrors the change in the shared
     * selection in HSApplication and reports the selection size to the host. Returning true
     * consumes the long press, so the regular click listener does not also fire.
     */
    private class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            setEdit(true);
            HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
            fileItem.setSelected(!fileItem.isSelected());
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
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            return true;
        }
    }


    /**
     * Outside edit mode, a tap opens a folder, or opens a file according to its type; in edit mode
     * it toggles selection. Any tap marks that the user has moved inside the listing, which isRoot
     * and onResume read.
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {

        @Override

        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            isFileClick = true;
            isDiskClick = !isFileClick;
            if (!isEdit) {
                HSFileItemForOperation fforOperation = mData.getFileItems().get(position);
                HSFileItem fileItem = fforOperation.getFileItem();
                if (!fileItem.isDirectory()) {
                    String extraName = fileItem.getExtraName();
                    String filePath = "";

                    filePath = fileItem.getFilePath();

                    // The viewer receives imageLists, so position is converted from the adapter
                    // position to the image's index there by matching paths.
                    if (HSTypeResource.get().isImageFile(extraName)) {
                        for (int i = 0; i < imageLists.size(); i++) {
                            if (imageLists.get(i).equals(fileItem.getFilePath())) {
                                position = i;
                            }
                        }
                        HSApplication.getInstance().setPathLists(imageLists);
                        Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position<0?0:position);
                        bundle.putBoolean("flag", true);
                        bundle.putBoolean("cloud", true);
                        bundle.putInt("device", R.string.w100);
                        intent.putExtras(bundle);

                        // A tap arriving within the fast-double-click window after the last launch
                        // is dropped; clickTime changes only when a launch happens.
                        if (!ToolUtils.isFastDoubleClick(clickTime)) {
                            // The tapped thumbnail's drawable is handed over for the
                            // shared-element transition.
                            ImageView imageView = (ImageView) view.findViewById(R.id.file_image);
                            Drawable imageDrawable = imageView.getDrawable();
                            ShareImageHolder.getSharedImageHolder().setSharedDrawable(imageDrawable);
                            // On one device brand and on API 21 (LOLLIPOP), the viewer is started
                            // without the shared-element transition.
                            if (Build.BRAND.equals("Letv") || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                mContext.startActivity(intent);
                            } else {
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "shared_image");
                                ActivityCompat.startActivityForResult(activity, intent,HSImageDetailActivity.IMG_DETAIL, options.toBundle());
                            }
                            clickTime = System.currentTimeMillis();
                        }

                    } else if (HSTypeResource.get().isAudioFile(extraName)) {
                        try {
                            // Entries in mWAudioList are compared with the device's download URL
                            // for this file, with the path URL-encoded. If no entry matches,
                            // position keeps the adapter position. Every Java platform must
                            // support UTF-8, so the catch is not expected to run.
                            filePath = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < mWAudioList.size(); i++) {
                            if (mWAudioList.get(i).getFilePath().equals(filePath))
                                position = i;
                        }
                        HSApplication.getInstance().setFileItemList(mWAudioList);

                        Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                        intent.putExtra("count", mWAudioList.size());
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);
                    } else if (HSTypeResource.get().isVideoFile(extraName)) {
                        // Same URL lookup as for audio, this time against mWVideoList.
                        try {
                            filePath = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < mWVideoList.size(); i++) {
                            if (mWVideoList.get(i).getFilePath().equals(filePath))
                                position = i;
                        }

                        HSApplication.getInstance().setFileItemList(mWVideoList);

                        Intent intent = new Intent(mContext, HSIJKVideoPlayerActivity.class);
                        intent.putExtra("count", mWVideoList.size());
                        intent.putExtra("position", position);
                        intent.putExtra("device",R.string.w100);
                        mContext.startActivity(intent);
                    } else if (HSTypeResource.get().isDocFile(extraName)) {
                        // The unencoded URL survives only if encoding fails; normally the next
                        // assignment replaces it with the encoded one.
                        String docUrl = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + fileItem.getFilePath();
                        try {
                            docUrl = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // isCancel is cleared so that a cancel from an earlier download does not
                        // silence this one.
                        goBack = false;
                        isCancel = false;
                        // Text files larger than 50 * 1024 * 1024 = 52,428,800 bytes are refused
                        // with a toast; other document types are downloaded at any size.
                        if (extraName.equals("txt") && fileItem.getFileSize()> 50 * 1024 * 1024){
                            Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                        }else {
                            DownloadWebDoc(docUrl, fileItem.getFileName());
                        }
                    } else {

                        Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Entering a folder makes it both the target for mkDirs and the new
                    // currentPath. The navigation bar and title are updated before the listing
                    // loads.
                    mkDirsfileItem = fileItem;
                    currentPath = mData.getFileItems().get(position).getFileItem().getFilePath();
                    if (fileNavi != null) {
                        fileNavi.setNaviPath();
                    }
                    callBackViewChange.setTitle(mData.getFileItems().get(position).getFileItem().getFileName());
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
                }

            } else {
                // Edit-mode taps toggle selection the same way a long press does, but without
                // changing isEdit.
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                fileItem.setSelected(!fileItem.isSelected());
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
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        }
    }
}
