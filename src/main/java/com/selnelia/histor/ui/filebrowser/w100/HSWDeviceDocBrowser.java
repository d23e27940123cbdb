/*
 * Lets the user browse and open documents stored on the disks of a networked device reached
 * through a stored gateway URL and access token. On the first resume it asks the gateway's quota
 * endpoint for the disk list, keeps the disks that are not unmounted (internal before external)
 * and shows them as a list or grid. Tapping a mounted disk makes its parent folder the root and
 * loads the disk through the superclass with the document filter; queryMatched and queryFailed
 * then switch between the loading, tips, disk and file views. Tapping a file downloads it into the
 * app cache behind a progress dialog, driven by handler messages, and opens it with an Intent.
 * goBack, isRoot and the item listeners keep currentPath, rootPath, diskPath and the
 * isDiskClick/isFileClick flags consistent as the user moves between disk list, disk root and
 * folders.
 */
package com.selnelia.histor.ui.filebrowser.w100;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceDiskGridAdapter;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceDiskListAdapter;
import com.selnelia.histor.ui.core.common.FileComparator;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.view.HSDocDownloadDialog;
import com.selnelia.histor.ui.view.PathHorizontalLayout;
import com.selnelia.histor.utils.HSFileUtil;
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
 * Histor device file browser, which browses the documents on the device's disks
 *
 */
public class HSWDeviceDocBrowser extends HSFileBrowser implements ShowDiskDataAbs {
    /**
     * Read once in the constructor; used for both the quota request and the download URL.
     */
    private String w100AccessToken ;
    private String saveGateway ;

    private LinearLayout mExternalDevice;
    private GridView mExternalDeviceGrid;
    private ListView mExternalDeviceList;
    private LinearLayout mContent;
    private GridView mGridView;
    private ListView mListView;
    private RelativeLayout mLoadLayout;
    private RelativeLayout mLoadDataTipsLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private ImageView imgLoadTip;
    private  TextView tvLoadTip;
    private  TextView tvReload;
    private PathHorizontalLayout mPathLayout;

    private AnimationDrawable animaition;

    private HSWDeviceDiskListAdapter mDeviceDiskListAdapter;
    private HSWDeviceDiskGridAdapter mDeviceDiskGridAdapter;

    private ArrayList<String> pathsList;
    /**
     * Becomes true after the first onResume, so the disk list is fetched from the gateway only
     * once per instance.
     */
    private boolean onResume = false;
    /**
     * Parent of the opened disk's path; stays "/" until a disk is opened. Reaching it means the
     * disk list is shown instead of files.
     */
    private String rootPath = "/";
    /**
     * Folder paths set from a folder click or goBack end in "/", while rootPath and paths set from
     * a file click or long click have no trailing slash.
     */
    private String currentPath = "/";
    /**
     * The opened disk's path with a trailing "/", so it can be compared directly with currentPath
     * values built the same way.
     */
    private String diskPath;
    /**
     * Last disk opened; queryMatched and goBack pass it to the activity and use it for the title.
     */
    private HSDiskList.DiskListBean diskListBean ;
    /**
     * Internal disks followed by external ones; both disk adapters are built on this list, so a
     * clicked position indexes into it.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mExternalDiskList = new ArrayList<>();
    /**
     * Together with isDiskClick: both false means the disk list level, isDiskClick alone means a
     * disk root was just opened, and isFileClick alone means an item inside a disk was clicked.
     */
    private  boolean isFileClick =false;
    private  boolean isDiskClick =false;
    private Boolean  load =false;
    private Boolean  goBack =false;
    /**
     * Set only after a quota response with at least one disk. Until then showDiskView only tells
     * the callback not to hide its views.
     */
    private boolean hasDiskView = false;

    private IDiskStatusChange diskStatusChange;
    /**
     * The what code for download messages; arg1 carries a percent from 0 to 100, -1 for failure or
     * 101 for completion.
     */
    private static final int DOWNLOADDOC= 22222;
    private HSDocDownloadDialog docDownloadDialog ;
    /**
     * Set by the dialog's cancel button so later download callbacks post nothing; reset before
     * each file download.
     */
    private Boolean  isCancel =false;

    /**
     * Receives the messages posted by the download callbacks. Each action runs only while the
     * dialog is showing, so messages that arrive after a cancel or dismiss are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADDOC:
                    int percent = msg.arg1;
                    if (percent == -1) {
                        if(docDownloadDialog.isShowing()){
                            docDownloadDialog.downloadError();
                        }
                    } else if (percent == 101) {
                        if(docDownloadDialog.isShowing()){
                            docDownloadDialog.dismiss();
                        }
                    } else {
                        if(docDownloadDialog.isShowing()){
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
     * The context is cast to IDiskStatusChange, so it must implement that interface. initView must
     * run before any method that touches the views. Defaults are list view and ascending name
     * order.
     */
    public HSWDeviceDocBrowser(Context context) {
        super(context);
        diskStatusChange = (IDiskStatusChange) context;
        initView();
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
        // Values are read once, so later changes to these preferences are not seen by this
        // instance.
        w100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
    }

    /**
     * Inflates the layout and looks up every view; both the loading overlay and the tips overlay
     * start hidden.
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
        tvReload= (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);

    }

    /**
     * Hides the disk, content and tips areas, shows the animated loading image and resets the file
     * count shown by the callback to 0.
     */
    public void loadStart(){
        callBackViewChange.setFileCount(0);
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * hideDiskView makes the content area visible again; clearing the image resource removes the
     * loading animation.
     */
    public void loadFinish(){
        load = false;
        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike loadNoData, this leaves the load flag unchanged and always uses the load-failure
     * image and text.
     */
    private  void loadDataFail(){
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
     * img and text are drawable and string resource ids; the reload text stays hidden.
     */
    public void loadNoData(int img ,int text){
        load = false;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(img);
        tvLoadTip.setText(mContext.getString(text));
        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Reuses the loading overlay, not the tips overlay, to show the offline image and text, and
     * makes the text non-clickable in the sub-text colour.
     */
    public void CloudOffline(){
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
     * Both adapters are refreshed whichever one is visible, so the edit state survives a switch
     * between list and grid.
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

    @Override
    public void resetDataRefresh() {
        // At "/" or rootPath nothing is reloaded, because the disk list is shown there instead of
        // files. Right after a disk is opened, the disk's own path is reloaded.
        String refreshPath = (isDiskClick && !isFileClick) ? diskPath : currentPath;
        if (!refreshPath.equals("/") && !refreshPath.equals(rootPath)) {

            loadData(new File(refreshPath), HSFileManager.FileTypeFilter.W_DOCUMENT);
            mPathLayout.setFilePath(refreshPath);
        }
    }

    /**
     * When cancel is true, edit mode ends and the shared selection in HSApplication is cleared for
     * each item. Otherwise each item is added to or removed from it according to isAllSelected.
     * The count sent afterwards comes from that shared selection; if mData is null nothing
     * changes, but the count is still sent.
     */
    @Override
    public void setAllSelected(boolean cancel, boolean isAllSelected) {
        isEdit = !cancel;
        if (mData != null) {
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                mData.getFileItems().get(i).getFileItem().setSelected(isAllSelected);
                if (isEdit && isAllSelected) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(i));
                } else if (isEdit) {
                    HSApplication.getInstance().removeFileItem(mData.getFileItems().get(i));
                } else {
                    HSApplication.getInstance().clearFileItem();
                }
            }
            mWDeviceFileListAdapter.refresh(mData, isEdit, false);
            mWDeviceFileGridAdapter.refresh(mData, isEdit);
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }


    @Override
    public int getDataCount() {
        return mData.getFileItems().size();
    }

    /**
     * Shows the loading overlay before handing the folder and filter to the superclass.
     */
    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter fileTypeFilter) {
        loadStart();
        super.loadData(file,fileTypeFilter);
    }
    public void loadDiskData() {
        // Without a stored gateway no request is made.
        if(saveGateway!=null && saveGateway.length()>0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_space");
            // GET request to the gateway's quota endpoint with the token and action get_space.
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    // Clears the disk lists before refilling them, so a repeat call such as the
                    // one from goBack does not list the same disks twice.
                    if (mDiskList.size() > 0) {
                        mDiskList.clear();
                        mInternalDiskList.clear();
                        mExternalDiskList.clear();
                    }
                    mLoadLayout.setVisibility(View.GONE);
                    Log.d("jwfgetspace", "onSuccess: fielBrowser statusCode " + statusCode + "  response " + response.toString() + "saveGateway: " + saveGateway);
                    List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();
                    if (mDisks != null) {
                        Log.d("jwfgetspace", "onSuccess: fielBrowser mDiskList " + mDiskList.size() + " saveGateway: " + saveGateway);
                        if (mDisks.size() > 0) {
                            for (int i = 0; i < mDisks.size(); i++) {
                                int external_disk = mDisks.get(i).getExternal_disk();
                                String status = mDisks.get(i).getStatus();
                                // Example: disks [external mounted, internal mounted, internal
                                // unmounted] give mInternalDiskList [internal], mExternalDiskList
                                // [external] and mDiskList [internal, external]; an external_disk
                                // of 0 means internal, any other value external.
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
                            // New adapters are made for each response, both backed by mDiskList.
                            mDeviceDiskListAdapter = new HSWDeviceDiskListAdapter(mContext, mDiskList);
                            mDeviceDiskGridAdapter = new HSWDeviceDiskGridAdapter(mContext, mDiskList);
                            hasDiskView = true;
                            showDiskView();
                        } else {
                            // An empty disk list only shows a toast. hasDiskView keeps its old
                            // value, and the loading overlay has already been hidden above.
                            Toast.makeText(mContext, mContext.getString(R.string.w100_no_sd), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Log.d("jwfgetspace", "onFailure:statusCode  fielBrowser " + statusCode + "response" + error_msg.toString());
                    // The status and message are handed to HSW100Util, and then the load-failure
                    // tips are shown.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                    loadDataFail();
                }
            });
        }
    }
    @Override
    public void showDiskData(DiskBean diskInfo) {
        diskListBean = (HSDiskList.DiskListBean) diskInfo;
        if(Constants.DISK_STATUS_MOUNTED.equals(diskInfo.getStatus())) {
            callBackViewChange.setTitle(StringUtil.getWDiskName(mContext,diskInfo));
            isDiskClick = true;
            isFileClick = !isDiskClick;
           diskPath = diskInfo.getDisk_path() + "/";
           File file = new File(diskPath);
            File parentFile = file.getParentFile();
            setCurrentPath(parentFile.getAbsolutePath());
            rootPath = parentFile.getAbsolutePath();
            mPathLayout.setFilePath(diskPath);
            loadData(new File(diskInfo.getDisk_path()), HSFileManager.FileTypeFilter.W_DOCUMENT);
        }
    }

        public void setCurrentPath(String currentPath) {
        this.currentPath =currentPath;

    }

    @Override
    public void onResume() {
         if(!onResume){
             if(saveGateway!=null && saveGateway.length()>0) {
                 loadStart();
             }
             loadDiskData();
             onResume = true;
         }else{
             if (mDiskList.size() > 0) {
                 if (!isDiskClick && !isFileClick) {
                     showDiskView();
                 } else {
                     if (currentPath.equals(rootPath)) {
                         showDiskView();
                     }
                 }
             }
         }
        }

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
     * Flips between list and grid and rebinds at once.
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
        mSortMode=sortMode;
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

    @Override
    protected void refreshListAdapter() {

    }

    @Override
    protected void refreshGridAdapter() {

    }

    @Override
    public void queryFailed(boolean isRestart) {
        loadDataFail();
    }

    @Override
    public void queryMatched() {
        mLoadDataTipsLayout.setVisibility(View.GONE);
        if(diskListBean!=null&&mData.getFileItems().size()>0) {
            if (isDiskClick) {
                diskStatusChange.sendDiskBean(diskListBean);
                callBackViewChange.setTitle(StringUtil.getWDiskName(mContext,diskListBean));
            } else {
                if (currentPath.equals(diskPath)) {
                    callBackViewChange.setTitle(mContext.getString(R.string.doc));
                } else {
                    callBackViewChange.setFileCount(mData.getFileItems().size());
                    // java.io.File ignores the trailing slash, so "/mnt/sda1/docs/" gives the name
                    // "docs".
                    callBackViewChange.setTitle(new File(currentPath).getAbsoluteFile().getName());
                }
            }
        }
        if(mData.getFileItems().size()==0){
             loadNoData(R.mipmap.load_no_data,R.string.load_no_data);
        }else {
        toggleMode();
        //sort files by sort mode
        Collections.sort(mData.getFileItems(), new FileComparator(mSortMode));

        //refresh file list
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            mWDeviceFileListAdapter.notifyDataSetChanged();
        } else {
            mWDeviceFileGridAdapter.notifyDataSetChanged();
        }
        loadFinish();
    }}


    @Override
    public void hideDiskView() {
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View .VISIBLE);
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void showDiskView() {
        if (hasDiskView) {
            mExternalDevice.setVisibility(View.VISIBLE);
            mLoadDataTipsLayout.setVisibility(View.GONE);
            mContent.setVisibility(View .GONE);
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
    /**
     * The local name is the last path component of fileName. Example: "a/b/report.doc" becomes
     * "report.doc", while "docs/.." becomes ".." and is rejected with a toast before any dialog is
     * shown. A null fileName passes through as a null local name.
     */
    private void DownloadWebDoc(String docUrl,String fileName) {
        final String localFileName = fileName == null ? null : new File(fileName).getName();
        if (localFileName != null && (localFileName.length() == 0 || ".".equals(localFileName) || "..".equals(localFileName))) {
            Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
            return;
        }
         // Kept in a field so the handler can update this dialog; it shows the full fileName.
         docDownloadDialog = new HSDocDownloadDialog(mContext, fileName);
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the cancel call so that callbacks arriving afterwards
                // post no messages.
                isCancel= true;
                HSOkHttp.getInstance().cancel(mContext);
                docDownloadDialog.dismiss();
            }
        });
        docDownloadDialog.show();
        // The file is saved under localFileName in HSApplication.CACHE.
        String destFileDir = HSApplication.CACHE ;
        HSOkHttp.getInstance().download(mContext, docUrl, destFileDir,localFileName, new DownloadResponseHandler() {
            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {

            }

            @Override
            public void onFinish(File download_file) {
                if(!isCancel){
                Message msg = new Message();
                msg.what = DOWNLOADDOC;
                msg.arg1 = 101;
                handler.sendMessage(msg);
                    //打开软件
                    try {
                        Intent intent = HSFileUtil.openFile(mContext, download_file.getPath(), true);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if(!isCancel) {
                    float num = (float) currentBytes / (float) totalBytes;
                    int progress = Math.round(num * 100); // 四舍五入
                    if (progress < 0) {
                        progress = 0;
                    } else {
                        if (progress > 100) {
                            progress = 100;
                        }
                    }

                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = progress;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure( String error_msg) {
                if(!isCancel) {
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = -1;
                    handler.sendMessage(msg);
                    Log.e("download", "onFailure: " + error_msg.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void goBack() {
        goBack = true;
        if(!isRoot()) {
            File file = new File(currentPath);
            File parentFile = file.getParentFile();
            // Going up into rootPath re-fetches the disk list instead of loading files, but only
            // if disks were loaded before.
            if(parentFile.getAbsolutePath().equals(rootPath)&&mDiskList.size()>=1){
                loadDiskData();
                mLoadLayout.setVisibility(View.GONE);
                callBackViewChange.setTitle(mContext.getString(R.string.doc));
            }else {
                loadData(parentFile, HSFileManager.FileTypeFilter.W_DOCUMENT);
                hideDiskView();
                mContent.setVisibility(View.GONE);
            }
            // rootPath is kept without a slash; any other parent gets "/" so it can match
            // diskPath.
            currentPath = parentFile.getAbsolutePath().equals(rootPath)?rootPath:parentFile.getAbsolutePath()+"/";
            mPathLayout.setFilePath(currentPath );
            if (parentFile.getAbsolutePath().equals(rootPath)) {
                isFileClick = false;
                isDiskClick = false;
                callBackViewChange.setTitle(mContext.getString(R.string.doc));
            }else{
                if(currentPath.equals(diskPath)){
                   isDiskClick = true;
                    isFileClick = !isDiskClick;
                   diskStatusChange.sendDiskBean(diskListBean);
                    callBackViewChange.setTitle(StringUtil.getWDiskName(mContext,diskListBean));
                }else{
                   isDiskClick = false;
                    isFileClick = !isDiskClick;
                    callBackViewChange.setFileCount(mData.getFileItems().size());
                    callBackViewChange.setTitle(parentFile.getName());
                }
            }
        }
    }

    @Override
    public boolean isRoot() {

        if (isDiskClick && !isFileClick){
            currentPath =diskPath;
        }
        return currentPath.equals(rootPath);
    }

    /**
     * A long press turns on edit mode, toggles the item and adds it to or removes it from the
     * shared selection in HSApplication, then sends the new selection count.
     */
    private class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            setEdit(true);
            HSFileItemForOperation fileItemForOperation = mData.getFileItems().get(position);
            HSFileItem fileItem = fileItemForOperation.getFileItem();
            fileItem.setSelected(!fileItem.isSelected());
            File file = new File(fileItem.getFilePath());
            // Set to the item's folder without a trailing slash; goBack still finds the same
            // parent through java.io.File.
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
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            return true;
        }
    }

    /**
     * Outside edit mode, a file is downloaded and opened, and a folder is opened in place. In edit
     * mode the tap only toggles selection, as a long press does.
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The flags move to the inside-a-disk state on every tap, including taps in edit mode.
            isFileClick = true;
            isDiskClick = !isFileClick;
            if (!isEdit) {
                HSFileItemForOperation fileItemForOperation = mData.getFileItems().get(position);
                HSFileItem fileItem = fileItemForOperation.getFileItem();
                if (!fileItem.isDirectory()) {

                    String filePath = mData.getFileItems().get(position).getFileItem().getFilePath();
                    File file = new File(filePath);
                    currentPath = file.getParentFile().getAbsolutePath();
                    // The URL uses the gateway and token read once in the constructor. The item
                    // path is URL-encoded before it is appended.
                    String docUrl = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken+ "&action=download&path="+ Uri.encode(fileItem.getFilePath(), "/");
                    goBack = false;
                    isCancel = false;
                    // Only an extension of exactly "txt" (case-sensitive) with a size above
                    // 52428800 is blocked with a tip instead of being downloaded.
                    if(fileItem.getExtraName().equals("txt")&&fileItem.getFileSize()>52428800L){
                        Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                    }else {
                        DownloadWebDoc(docUrl, fileItem.getFileName());
                    }
                }
                else {
                    callBackViewChange.setTitle(mData.getFileItems().get(position).getFileItem().getFileName());
                    // The trailing "/" gives folder paths the same form as diskPath, which
                    // queryMatched and goBack compare against.
                    currentPath = mData.getFileItems().get(position).getFileItem().getFilePath()+"/";
                    mPathLayout.setFilePath(currentPath);
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_DOCUMENT);
                    Log.d("currFolder", "onItemClick: "+ currentPath);
                }
            } else { // edit mode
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
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        }

    }

    /**
     * The position indexes mDiskList, the list both disk adapters are built on; showDiskData
     * ignores disks that are not mounted.
     */
    class DiskItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            diskListBean = mDiskList.get(position);
            showDiskData(diskListBean);
        }
    }

}
