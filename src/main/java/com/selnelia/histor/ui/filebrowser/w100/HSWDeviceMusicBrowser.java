/*
 * Browses the music on a network storage device reached through a saved gateway address and access
 * token. The first onResume requests the device's disk list over REST and shows it as a list or
 * grid. Picking a mounted disk opens its folder through the inherited loadData. queryMatched and
 * queryFailed then show the folder contents, an empty tip or a failure tip. Navigation state is
 * shared by currentPath, rootPath, diskPath and the isDiskClick/isFileClick pair, which goBack and
 * isRoot use to decide whether to climb a folder or return to the disk list. Clicking a track
 * starts the audio player with a playlist of download URLs.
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
import com.selnelia.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.selnelia.histor.ui.core.common.FileComparator;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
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
 * Implements ShowDiskDataAbs so the host can open a disk through showDiskData, and the browser can
 * send the current disk back through IDiskStatusChange when navigation returns to the disk's top
 * folder.
 */
public class HSWDeviceMusicBrowser extends HSFileBrowser implements ShowDiskDataAbs {

    private LinearLayout mContent;
    private ImageView mLoadImg;
    private TextView mLoadTv;
    private GridView mGridView;
    private ListView mListView;
    private PathHorizontalLayout mPathLayout;
    private RelativeLayout mLoadLayout;
    private AnimationDrawable animaition;
    /**
     * False until the first onResume. That call fetches the disk list, and later calls only show
     * the disk view again.
     */
    private boolean onResume = false;
    /**
     * Starts as "/" and is replaced by the parent of the opened disk's path. For example, disk
     * "/mnt/sda1" gives "/mnt". A path equal to rootPath means the disk-list level.
     */
    private String rootPath = "/";
    private String currentPath = rootPath;
    private LinearLayout mExternalDevice;

    /**
     * Internal disks come first, then external ones. DiskItemClickListener indexes this list by
     * the clicked position, so the order must match the adapters.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mExternalDiskList = new ArrayList<>();
    /**
     * Both false means the disk list is showing. isDiskClick alone means a disk's top folder was
     * just opened. isFileClick means the user has moved into a subfolder.
     */
    private boolean isFileClick = false;
    private boolean isDiskClick = false;
    private String diskPath;
    /**
     * Set true by loadStart and false by loadFinish, loadNoData and CloudOffline.
     */
    private Boolean load = false;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private ListView mExternalDeviceList;
    private GridView mExternalDeviceGrid;
    private HSWDeviceDiskListAdapter mDeviceDiskListAdapter;
    private HSWDeviceDiskGridAdapter mDeviceDiskGridAdapter;
    /**
     * Set only by DiskItemClickListener. queryMatched sets a title only when this is non-null.
     */
    private HSDiskList.DiskListBean diskListBean;
    /**
     * Becomes true once a disk list response arrives. Until then showDiskView only tells the host
     * not to hide its views.
     */
    private boolean hasDiskView = false;
    private IDiskStatusChange diskStatusChange;
    /**
     * Both values are read once in the constructor and used for every request and download URL.
     */
    private String w100AccessToken;
    private String saveGateway;
    /**
     * Rebuilt by getWAudio after each non-empty folder load. It is handed to the player on a track
     * click.
     */
    private List<HSFileItem> mWAudioList;

    public HSWDeviceMusicBrowser(Context context) {
        super(context);
        // The host context must implement IDiskStatusChange, or this cast throws
        // ClassCastException.
        diskStatusChange = (IDiskStatusChange)context;
        initView();
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
        w100AccessToken = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
    }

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
     * Resets the host's file count to 0 and hides every panel except the loading layout, which
     * shows an animated GIF.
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
     * hideDiskView makes the content panel visible again. Clearing the image stops the GIF that
     * loadStart set.
     */
    public void loadFinish() {
        load = false;
        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the failure tip with the reload text hidden and a file count of 0.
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
     * pic is a drawable resource id and msg a string resource id.
     */
    private void loadNoData(int pic,int msg) {
        load = false;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(pic);
        tvLoadTip.setText(mContext.getString(msg));
        tvReload.setVisibility(View.GONE);
        callBackViewChange.setFileCount(0);
    }

    /**
     * Reuses the loading layout to show the offline image and message instead of the spinner. The
     * text is not clickable.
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

    @Override
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        // Both adapters are refreshed so that switching view mode later shows the same edit state.
        mWDeviceFileGridAdapter.refresh(mData, isEdit);
        mWDeviceFileListAdapter.refresh(mData, isEdit, false);
    }

    @Override
    public Boolean getEdit() {
        return this.isEdit;
    }

    @Override
    public void resetDataRefresh() {
        // "/" and rootPath are the disk-list level, where there is no folder to reload. Right
        // after a disk is opened, the disk's own path is reloaded.
        String refreshPath = (isDiskClick && !isFileClick) ? diskPath : currentPath;
        // Example: after disk "/mnt/sda1" is opened, rootPath is "/mnt" and refreshPath is
        // "/mnt/sda1", so that folder is reloaded and shown in the path bar.
        if (!refreshPath.equals("/") && !refreshPath.equals(rootPath)) {
            loadData(new File(refreshPath), HSFileManager.FileTypeFilter.W_MUSIC);
            mPathLayout.setFilePath(refreshPath);
        }
    }

    @Override
    public void setAllSelected(boolean isSelected, boolean isAllSelected) {
        // isEdit becomes the opposite of isSelected, and that value decides below whether items
        // are added to the shared selection.
        this.isEdit = isSelected ? false : true;
        if (mData != null) {
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                mData.getFileItems().get(i).getFileItem().setSelected(isAllSelected);
                // Selecting all in edit mode adds every item to the shared selection. Otherwise the
                // shared selection is cleared, once per item.
                if (isEdit && isAllSelected) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(i));
                } else {
                    HSApplication.getInstance().clearFileItem();
                }
            }
            mWDeviceFileListAdapter.refresh(mData, isEdit, false);
            mWDeviceFileGridAdapter.refresh(mData, isEdit);
        }
        // The count sent to the host is read from the shared selection after the loop, not from
        // mData.
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    @Override
    public int getDataCount() {
        // Expects mData to have been loaded already.
        return mData.getFileItems().size();
    }

    @Override
    protected void loadData(File currentFolder, HSFileManager.FileTypeFilter filter) {
        loadStart();
        super.loadData(currentFolder, filter);
    }

    /**
     * Sends a GET to gateway + "/rest/1.0/quota" with the access token and action "get_space". The
     * reply fills the disk lists and shows the disk view.
     */
    public void loadDiskData() {
         // With no gateway nothing is requested and no view is changed here.
         if (saveGateway!=null&&saveGateway.length()>0) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_space");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
            @Override
            public void onSuccess(int statusCode, HSDiskList response) {

                    // The two split lists are only filled together with mDiskList, so checking
                    // mDiskList is enough to clear all three and avoid duplicates on repeated
                    // calls.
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
                        // An empty disk array shows the no-storage toast. A null array only hides
                        // the loading layout.
                        if (mDisks.size() > 0) {

                            // Unmounted disks are skipped; internal disks are listed before external ones
                            for (int i = 0; i < mDisks.size(); i++) {
                                int external_disk = mDisks.get(i).getExternal_disk();
                                String status = mDisks.get(i).getStatus();
                                if (!Constants.DISK_STATUS_UMOUNTED.equals(status)) {
                                    if (external_disk == 0) {
                                        mInternalDiskList.add(mDisks.get(i));
                                    } else {
                                        mExternalDiskList.add(mDisks.get(i));
                                    }
                                }
                            }

                        // Internal before external. This keeps the adapters' positions in line
                        // with mDiskList for DiskItemClickListener.
                        mDiskList.addAll(mInternalDiskList);
                        mDiskList.addAll(mExternalDiskList);
                        // Fresh adapters are built on each response, and showDiskView attaches
                        // them.
                        mDeviceDiskListAdapter = new HSWDeviceDiskListAdapter(mContext, mDiskList);
                        mDeviceDiskGridAdapter = new HSWDeviceDiskGridAdapter(mContext, mDiskList);
                        // Set even when every disk was unmounted and mDiskList is empty.
                        hasDiskView = true;
                        showDiskView();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.w100_no_sd), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.d("jwfgetspace", "onFailure:statusCode  fielBrowser " + statusCode + "response" + error_msg.toString());
                // The shared failure handler runs first, then the failure tip replaces whatever
                // was showing.
                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                loadDataFail();
            }
        });
       }

    }

    @Override
    public void showDiskData(DiskBean diskListBean) {
        // Only mounted disks open. Any other status is ignored with no feedback.
        if (Constants.DISK_STATUS_MOUNTED.equals(diskListBean.getStatus())) {
            isDiskClick = true;
            isFileClick = false;
            diskPath = diskListBean.getDisk_path();
            File file = new File(diskPath);
            File parentFile = file.getParentFile();
            // diskPath needs a parent directory. For example, "/mnt/sda1" sets both currentPath
            // and rootPath to "/mnt", while the path bar shows the disk itself.
            setCurrentPath(parentFile.getAbsolutePath());
            rootPath = parentFile.getAbsolutePath();
            mPathLayout.setFilePath(diskPath);
            loadData(new File(diskListBean.getDisk_path()), HSFileManager.FileTypeFilter.W_MUSIC);
        }
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

  @Override
    public void onResume() {
        if (!onResume) {
            if (saveGateway!=null&&saveGateway.length()>0) {
                // The spinner appears only when a gateway is saved, matching the same check inside
                // loadDiskData.
                loadStart();
            }
            loadDiskData();
            onResume = true;
        } else {
            // On later resumes the disk list is shown again only at the disk-list level: either
            // nothing has been opened yet, or navigation has returned to rootPath.
            if (mDiskList.size() > 0) {
                if (!isDiskClick&&!isFileClick){
                    showDiskView();
                }else if(currentPath.equals(rootPath)){
                    showDiskView();
                }
            }
        }
    }

    @Override
    public void sortByName() {
        // Each sort reorders mData's items in place, then toggleMode rebinds the adapters so the
        // new order shows. sortTime and sortReverseTime use the same comparators as sortByTime and
        // sortByTimeZ.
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
        // Only stores the mode. The items are not re-sorted here.
        this.mSortMode = sortMode;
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
        // Each call rebinds the adapter and attaches new click listeners. Grid mode also detaches
        // the list adapter, while list mode leaves the grid adapter attached but hidden.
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

    @Override
    protected void refreshListAdapter() {

    }

    @Override
    protected void refreshGridAdapter() {

    }

    private class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press enters edit mode and toggles the pressed item, the same way a click
            // does in edit mode.
            setEdit(true);
            final HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
            fileItem.setSelected(!fileItem.isSelected());
            File file = new File(fileItem.getFilePath());
            // For example, "/mnt/sda1/Music/a.mp3" sets currentPath to "/mnt/sda1/Music" with no
            // trailing slash.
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

    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            isFileClick = true;
            // Always leaves isDiskClick false after any file or folder click.
            isDiskClick = isFileClick ? false : true;
            if (!isEdit) {
                HSFileItemForOperation fileItemForOperation = mData.getFileItems().get(position);
                HSFileItem fileItem = fileItemForOperation.getFileItem();

                if (!fileItem.isDirectory()) {
                    String audioPath = fileItem.getFilePath();
                    File musicPath = new File(audioPath);
                    currentPath = musicPath.getParentFile().getAbsolutePath();
                    // The playlist holds download URLs, so the clicked item is matched by its URL
                    try {
                        audioPath = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The last matching entry sets position. If nothing matches, the adapter
                    // position from mData is passed unchanged.
                    for (int i = 0; i < mWAudioList.size(); i++) {
                        if (mWAudioList.get(i).getFilePath().equals(audioPath)) {
                            position = i;
                        }
                    }
                    // The player gets the playlist through the application object. The intent
                    // carries only its size and the start index.
                    HSApplication.getInstance().setFileItemList(mWAudioList);
                    Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                    intent.putExtra("count", mWAudioList.size());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                } else {
                    callBackViewChange.setTitle(mData.getFileItems().get(position).getFileItem().getFileName());
                    // A trailing "/" is added, for example "/mnt/sda1/Music/". new File drops it,
                    // so goBack still finds the right parent.
                    currentPath = mData.getFileItems().get(position).getFileItem().getFilePath() + "/";
                    mPathLayout.setFilePath(currentPath);
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_MUSIC);
                    Log.d("currFolder", "onItemClick: " + currentPath);
                }
            } else {
                // In edit mode a click toggles selection and keeps the shared selection and the
                // host's count in step, instead of opening anything.
                final HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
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

    @Override
    public void queryFailed(boolean isRestart) {
         // isRestart is not used. Every failure shows the same tip.
         loadDataFail();
    }

    @Override
    public void queryMatched() {

            callBackViewChange.setFileCount(mData.getFileItems().size());
            mLoadDataTipsLayout.setVisibility(View.GONE);
            // A title is chosen only when a disk was picked from the list and the folder has
            // items. Right after a disk is opened it shows the disk name, at the disk's path the
            // music label, and otherwise the folder's own name.
            if (diskListBean != null) {
                if (mData.getFileItems().size() > 0) {
                    if (isDiskClick) {
                        callBackViewChange.setTitle(StringUtil.getWDiskName(mContext,diskListBean));
                    } else if(currentPath.equals(diskPath)){
                        callBackViewChange.setTitle(mContext.getString(R.string.music));
                    }else {
                        File file = new File(currentPath);
                        callBackViewChange.setTitle(file.getAbsoluteFile().getName());
                    }

                }
            }

            // An empty folder shows the no-data tip and leaves mWAudioList as it was.
            if (mData.getFileItems().size() == 0) {
                loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
            }else {
                // toggleMode attaches the right adapter before it is notified. loadFinish then
                // swaps the spinner for the content panel.
                toggleMode();
                if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                    mWDeviceFileListAdapter.notifyDataSetChanged();
                } else {
                    mWDeviceFileGridAdapter.notifyDataSetChanged();
                }
                loadFinish();
                // The playlist is rebuilt only after a successful non-empty load, so it always
                // matches the folder now shown.
                mWAudioList = getWAudio();
            }

    }

    @Override
    public void hideDiskView() {
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void showDiskView() {
        // Attaches the disk adapters in the current view mode and tells the host to hide its views
        // while the disk list shows.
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
        }else {
            callBackViewChange.shouldHideView(false);
        }
    }

    class DiskItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Remembers the disk so queryMatched and goBack can show its name and send it to the
            // host.
            diskListBean = mDiskList.get(position);
            showDiskData(diskListBean);
        }
    }

    @Override
    public void goBack() {
        // Example: with rootPath "/mnt", diskPath "/mnt/sda1" and currentPath "/mnt/sda1/Music/",
        // the parent is "/mnt/sda1". That folder loads, currentPath becomes "/mnt/sda1/", and the
        // disk-path branch below sets isDiskClick. On the next call, isRoot resets currentPath to
        // "/mnt/sda1", its parent "/mnt" equals rootPath, and the disk list is fetched again.
        if (!isRoot()){
            File file = new File(currentPath);
            File parentFile = file.getParentFile();
            // Reaching rootPath with disks known returns to the disk list instead of loading
            // "/mnt" as a folder.
            if (parentFile.getAbsolutePath().equals(rootPath)&&mDiskList.size()>=1){
                loadDiskData();
                mLoadLayout.setVisibility(View.GONE);
                callBackViewChange.setTitle(mContext.getString(R.string.music));
            }else {
                callBackViewChange.setTitle(parentFile.getName());
                loadData(parentFile, HSFileManager.FileTypeFilter.W_MUSIC);
                hideDiskView();
                mContent.setVisibility(View.GONE);
            }
            // rootPath is stored with no trailing slash so the equality check in isRoot still
            // holds. Other folders get a trailing slash, the same way a folder click adds one.
            currentPath = parentFile.getAbsolutePath().equals(rootPath) ? rootPath : parentFile.getAbsolutePath()+"/";
            mPathLayout.setFilePath(currentPath);
            if (parentFile.getAbsolutePath().equals(rootPath)){
                isFileClick = false;
                isDiskClick = false;
                callBackViewChange.setTitle(mContext.getString(R.string.music));
            }else if (parentFile.getAbsolutePath().equals(diskPath)){
                isDiskClick = true;
                isFileClick = isDiskClick ? false : true;
                // Going back to the disk's top folder sends the disk to the host again and shows
                // its name as the title.
                diskStatusChange.sendDiskBean(diskListBean);
                callBackViewChange.setTitle(StringUtil.getWDiskName(mContext,diskListBean));
            }else {
                isDiskClick = false;
                isFileClick = isDiskClick ? false : true;
                callBackViewChange.setFileCount(mData.getFileItems().size());
                callBackViewChange.setTitle(parentFile.getName());
            }
        }
    }

    @Override
    public boolean isRoot() {
        // Has a side effect: just after a disk is opened, currentPath is rewritten to diskPath, so
        // goBack climbs from the disk's own path.
        if (isDiskClick&&!isFileClick){
            currentPath = diskPath;
        }
        return currentPath.equals(rootPath);
    }
}
