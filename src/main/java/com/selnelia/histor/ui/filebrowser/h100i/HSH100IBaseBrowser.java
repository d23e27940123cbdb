/*
 * Shows one category or album of the device's files as a four-column grid with day headers, or
 * with initial headers in name order. h100iLoadFrame records the mode, album and filter, then asks
 * the file manager for the frame. frameReceived fills mData with entries whose file details may
 * still be empty and requests details for the whole range. dataReceived later fills those entries
 * in place and redraws. loadFinished ends every load path, hiding the loading layout and posting
 * the total count. A tap selects in edit mode or opens the file by type: pictures go to the image
 * viewer with the page's picture list, other types to players, the document cache or the
 * decompress dialog.
 */
package com.selnelia.histor.ui.filebrowser.h100i;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.h100.FileCache.HSFileCacheManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.repository.AllRepository;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager;
import com.selnelia.histor.ui.audio.HSAudioPlayerActivity;
import com.selnelia.histor.ui.video.HSAPlayerActivity;
import com.selnelia.histor.ui.view.HSDocDownloadDialog;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;
import com.selnelia.histor.ui.adapters.HSFileRecyclerAdapter;
import com.selnelia.histor.ui.adapters.h100.HSH100ImageAdapter;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;
import com.selnelia.histor.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the device's category pages (new firmware): the files of a category (or album) as a
 * grid grouped by day (by initial in name order), pulled down to refresh. Loading asks the device for the category's frame
 * (the list of its files), then for the files' details; both answers come to OnFrameReceive.
 * Edit mode selects into HSApplication's operation set; a tap opens a picture in the viewer.
 */
public class HSH100IBaseBrowser extends HSFileBrowser implements HSFileManager.OnFrameReceive {

    /**
     * Public, so a screen can reach the pull state.
     */
    public SuperSwipeRefreshLayout swipeRefreshLayout;
    /** True once a load has finished. */
    public boolean loadedData = false;

    /**
     * The picture filter is only a default; initView and every load replace it.
     */
    protected HSFileManager.FileTypeFilter fileTypeFilter = HSFileManager.FileTypeFilter.H_PICTURE;
    /**
     * mode and albumId hold the last request's arguments, so pull refresh, refresh and the sort
     * methods repeat them.
     */
    protected int mode = HSModeType.TimeMode.getModeType();
    protected String albumId = "0000";
    protected RecyclerView mRecyclerView;
    protected HSH100ImageAdapter mAdapter;
    /**
     * Rebuilt by refreshGridAdapter from mData, leaving out entries without file details; the
     * adapter gets this list at construction and on every refresh.
     */
    protected final List<HSFileItemForOperation> headerIdList = new ArrayList<>();
    /**
     * One tag names the document request, so the dialog's cancel button can cancel it.
     */
    private static final String DOC_TAG = "downLoadTag";
    private RelativeLayout mLoadLayout;
    private TextView mEmptyTip;
    private TextView mFooterText;
    private TextView mRefreshText;
    private ImageView mRefreshImage;

    public HSH100IBaseBrowser(Context context) {
        super(context);
        // Registers this page as the file manager's frame receiver; onDestroy removes it again.
        mFileManager.setmOnFrameReceive(this);
    }

    /**
     * Must run before any load, since h100iLoadFrame and loadFinished use the views created here;
     * subclasses call it from their constructor.
     */
    protected void initView(HSFileManager.FileTypeFilter filter) {
        fileTypeFilter = filter;
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        mView = mInflater.inflate(R.layout.h100i_file_browser, null);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_h100i_grid);
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.rl_h100i_loading);
        mEmptyTip = (TextView) mView.findViewById(R.id.tv_h100i_empty);
        mFooterText = (TextView) mView.findViewById(R.id.tv_h100i_footer);
        View header = mInflater.inflate(R.layout.layout_refresh_header, null);
        mRefreshText = (TextView) header.findViewById(R.id.tv_refresh_text);
        mRefreshImage = (ImageView) header.findViewById(R.id.iv_refresh_image);
        swipeRefreshLayout.setHeaderView(header);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshText.setText(R.string.refreshing);
                // Repeats the last mode, album and filter with frame time 0. isRefresh is true, so
                // the pull header, not the loading layout, shows progress.
                h100iLoadFrame(true, mode, albumId, 0, fileTypeFilter);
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
        // The adapter shares headerIdList with this page, so a refresh of the list is what it
        // draws.
        mAdapter = new HSH100ImageAdapter(mContext, filter, headerIdList) {
            @Override
            protected String headerText(HSFileItem item) {
                // in name order a header is the initial its files share
                return mode == HSModeType.NameMode.getModeType() ? initial(item) : super.headerText(item);
            }
        };
        // Header rows take all four spans and each file takes one, so every group starts on a new
        // row.
        final GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == HSFileRecyclerAdapter.TYPE_HEADER ? 4 : 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(v -> {
            // The position is -1 for a view no longer attached to the adapter, and those taps are
            // ignored.
            int position = mRecyclerView.getChildAdapterPosition(v);
            if (position >= 0 && !mAdapter.getHeaderPositionList().contains(position)) {
                // getItemList is indexed by adapter position, headers included, so the position is
                // used directly.
                onItemClick(mAdapter.getItemList().get(position));
            } else if (position >= 0 && callBackViewChange != null) {
                // a day header's label has selected or cleared that day's files
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        });
        // a long press asks the screen for the file's menu; a screen without one enters edit mode with the file selected
        mAdapter.setLongClickListener(v -> {
            int position = mRecyclerView.getChildAdapterPosition(v);
            if (position < 0 || mAdapter.getHeaderPositionList().contains(position)) {
                return false;
            }
            if (!(mContext instanceof IFileMoreOnClick)) {
                setEdit(true);
                onItemClick(mAdapter.getItemList().get(position));
                return true;
            }
            // While editing, a long press on a screen with a file menu is left unconsumed, so no
            // menu opens.
            if (isEdit) {
                return false;
            }
            ((IFileMoreOnClick) mContext).moreFileOnClick(position, mAdapter.getItemList().get(position));
            return true;
        });
    }

    /** Loads from the device's answer as last cached for this category (the device is asked again when it changed). */
    protected void h100iLoadLocal(boolean isRefresh, int mode, String albumId, long frameMTime, HSFileManager.FileTypeFilter filter) {
        h100iLoadFrame(isRefresh, mode, albumId, frameMTime, filter);
    }

    /** Asks the device for the category's (or album's) frame. */
    protected void h100iLoadFrame(boolean isRefresh, int mode, String albumId, long frameMTime, HSFileManager.FileTypeFilter filter) {
        // The arguments are stored before the request so that later refreshes and sorts repeat
        // them.
        this.mode = mode;
        this.albumId = albumId;
        this.fileTypeFilter = filter;
        // Only a first load or a sort shows the loading layout; refreshes rely on the pull header.
        if (!isRefresh) {
            mLoadLayout.setVisibility(View.VISIBLE);
        }
        mFileManager.getH100iFrame(isRefresh, mode, albumId, frameMTime, filter);
    }

    /** Lists the page again in name order (the device groups it by initial). */
    @Override
    public void sortByName() {
        // Reloads in name mode with frame time 0; refreshGridAdapter then groups by initial.
        super.sortByName();
        h100iLoadFrame(false, HSModeType.NameMode.getModeType(), albumId, 0, fileTypeFilter);
    }

    /** Lists the page again newest first. */
    @Override
    public void sortTime() {
        super.sortTime();
        h100iLoadFrame(false, HSModeType.TimeMode.getModeType(), albumId, 0, fileTypeFilter);
    }

    @Override
    public void frameReceived(ArrayList<HSFileItemForOperation> hsFileItemList, ArrayList<HSFrameListBean> frameArrayList) {
        // Each frame replaces the page's entries; a null list leaves the page empty.
        mData.getFileItems().clear();
        if (hsFileItemList != null) {
            mData.getFileItems().addAll(hsFileItemList);
        }
        int size = mData.getFileItems().size();
        // Details are requested for the whole range, from the first to the last entry, only when
        // there is at least one entry.
        if (size > 0) {
            mFileManager.queryH100iData(size, fileTypeFilter, albumId, mData.getFileItems().get(0),
                    mData.getFileItems().get(size - 1));
        }
        // The load is finished before the details arrive: the grid leaves out entries without
        // details until dataReceived fills them, while the empty tip and count already see every
        // entry.
        loadFinished();
    }

    @Override
    public void frameRefresh(boolean isFrameChanged) {
        // changed frames arrive next with frameReceived (HSH100IGetFrame sends them after this)
        if (!isFrameChanged) {
            loadFinished();
        }
    }

    @Override
    public void frameFailed() {
        // A failed frame keeps the previous entries and only ends the load.
        loadFinished();
    }

    @Override
    public void dataReceived(ArrayList<HSFileItem> hsFileItemList, int start, int end, boolean isOnlyIncrement) {
        // start and end are frame indexes (HSH100IQueryData); the files fill their frames' placeholders in order
        List<HSFileItemForOperation> items = mData.getFileItems();
        // Skips to the first entry whose frame index reaches start. Example: frame indexes
        // 0,0,1,1,2 with start 1 give position 2.
        int position = 0;
        while (position < items.size() && items.get(position).getFrameListIndex() < start) {
            position++;
        }
        // Files fill consecutive entries from there, and the loop stops at the end of either list.
        // With the example above, three files fill entries 2, 3 and 4.
        for (int i = 0; i < hsFileItemList.size() && position + i < items.size(); i++) {
            items.get(position + i).setFileItem(hsFileItemList.get(i));
        }
        refreshView();
    }

    @Override
    public void dataReceiveFailed(int start, int end) {
        // The entries of a failed range keep their empty details and stay hidden from the grid.
        refreshView();
    }

    protected void loadFinished() {
        loadedData = true;
        mLoadLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // The empty tip looks at mData, entries without details included, so a frame that has
        // arrived never shows it.
        mEmptyTip.setVisibility(mData.getFileItems().isEmpty() ? View.VISIBLE : View.GONE);
        refreshView();
        if (callBackViewChange != null) {
            callBackViewChange.setFileCount(getDataCount());
        }
        // the picture screens compare the selection count with this total ("Select all" or "Clear all")
        Map<String, Integer> total = new HashMap<>();
        // The map carries the single key the picture screens read, with getDataCount as its value.
        total.put("totalCount", getDataCount());
        EventBus.getDefault().post(total);
    }

    @Override
    protected void refreshGridAdapter() {
        // The header list is rebuilt from scratch on every redraw, in mData's order.
        headerIdList.clear();
        // A LinkedHashMap numbers groups in first-seen order. Example: days A, A, B, A give ids 1,
        // 1, 2, 1.
        Map<String, Integer> days = new LinkedHashMap<>();
        for (HSFileItemForOperation item : mData.getFileItems()) {
            if (item.getFileItem() == null) {
                continue;
            }
            // Name mode groups by initial; time mode groups by the modify date divided by 1000 and
            // formatted as yyyy/MM/dd.
            String day = mode == HSModeType.NameMode.getModeType() ? initial(item.getFileItem())
                    : ToolUtils.paserTimeToYMD(item.getFileItem().getModifyDate() / 1000, "yyyy/MM/dd");
            Integer id = days.get(day);
            if (id == null) {
                // Ids start at 1 and grow by one for each new group.
                id = days.size() + 1;
                days.put(day, id);
            }
            item.getFileItem().setHeaderId(id);
            headerIdList.add(item);
        }
        mAdapter.setEdit(isEdit);
        mAdapter.refresh(headerIdList);
    }

    private static String initial(HSFileItem item) {
        String name = item.getFileName();
        // An empty or null name gives the group "". Otherwise the group is the first character
        // upper-cased, so "photo.jpg" gives "P".
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
    }

    /** The line under the grid, e.g. "12 videos". */
    public void setFooterText(String text) {
        mFooterText.setText(text);
    }

    /** Reloads the current category from the device. */
    public void refresh() {
        // isRefresh is true, so the loading layout stays hidden.
        h100iLoadFrame(true, mode, albumId, 0, fileTypeFilter);
    }

    @Override
    public void resetDataRefresh() {
        // cancel is true: this leaves edit mode, clears every selection and reports zero.
        setAllSelected(true, false);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public boolean isEmpty() {
        return mData.getFileItems().isEmpty();
    }

    @Override
    public void setAllSelected(boolean cancel, boolean isAllSelected) {
        // cancel leaves edit mode before the count is reported, so the screen does not reopen its bar
        isEdit = !cancel;
        // The shared operation list is cleared first, so it ends holding only this page's choice.
        List<HSFileItemForOperation> operation = HSApplication.getInstance().getmDataForOperation().getFileItems();
        operation.clear();
        // (false, true) enters edit mode with every file selected, (false, false) enters it with
        // none selected, and cancel true leaves it with none.
        boolean select = !cancel && isAllSelected;
        for (HSFileItemForOperation item : mData.getFileItems()) {
            // Entries without details are skipped, so the reported count can be lower than
            // getDataCount.
            if (item.getFileItem() != null) {
                item.getFileItem().setSelected(select);
                if (select) {
                    operation.add(item);
                }
            }
        }
        refreshView();
        if (callBackViewChange != null) {
            callBackViewChange.SendMessageSelectCount(operation.size());
        }
    }

    /**
     * Drops deleted, moved or removed files from the page, or shows a renamed file's new name (destPath: the name
     * without its extension, as HSFileActivity hands it on), without asking the device again.
     */
    @Override
    public void sendOperateData(List<HSFileItemForOperation> operateData, String destPath, HSFileManager.FileOperationType type) {
        if (type == HSFileManager.FileOperationType.DEL || type == HSFileManager.FileOperationType.CUT
                || type == HSFileManager.FileOperationType.REMOVE) {
            // Removal uses the items' equality. loadFinished then updates the empty tip and count
            // and posts the new total.
            mData.getFileItems().removeAll(operateData);
            loadFinished();
        } else if (type == HSFileManager.FileOperationType.RENAME && destPath != null) {
            for (HSFileItemForOperation op : operateData) {
                HSFileItem item = op.getFileItem();
                // Example: destPath "trip" on a file with extension "jpg" gives "trip.jpg"; a
                // folder, or a file with no extension, gives "trip".
                String name = item.isDirectory() || TextUtils.isEmpty(item.getExtraName()) ? destPath : destPath + "." + item.getExtraName();
                // The part up to the last "/" is kept: "/a/b/old.jpg" becomes "/a/b/trip.jpg". A
                // path with no "/" is replaced whole.
                item.setFilePath(item.getFilePath().substring(0, item.getFilePath().lastIndexOf("/") + 1) + name);
                item.setFileName(name);
            }
            refreshView();
        }
    }

    public void onDestroy() {
        // Unregistering keeps frame answers from reaching a destroyed page.
        mFileManager.setmOnFrameReceive(null);
    }

    protected void onItemClick(HSFileItemForOperation item) {
        HSFileItem fileItem = item.getFileItem();
        // Entries still waiting for their details ignore taps.
        if (fileItem == null) {
            return;
        }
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
        // The type is guessed from the file name's extension; a null name is treated as "".
        String type = URLConnection.guessContentTypeFromName(fileItem.getFileName() == null ? "" : fileItem.getFileName());
        // Anything not guessed as an image is reported to the screen and then opened by openFile.
        if (type == null || !type.startsWith("image/")) {
            if (callBackViewChange != null) {
                callBackViewChange.sendFilePath(fileItem);
            }
            openFile(fileItem);
            return;
        }
        // The viewer's list is the page's pictures in page order, and position is the tapped one's
        // index in it. Example: a.mp4, b.jpg, c.png with c tapped gives [b, c] and position 1.
        List<String> paths = new ArrayList<>();
        int position = 0;
        for (HSFileItemForOperation it : mData.getFileItems()) {
            if (it.getFileItem() == null) {
                continue;
            }
            String name = it.getFileItem().getFileName();
            String t = name == null ? null : URLConnection.guessContentTypeFromName(name);
            if (t != null && t.startsWith("image/")) {
                if (it == item) {
                    position = paths.size();
                }
                paths.add(it.getFileItem().getFilePath());
            }
        }
        // The paths go through HSApplication; the intent carries only the position and flags.
        HSApplication.getInstance().setPathLists(paths);
        Intent intent = new Intent(mContext, HSImageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("flag", true);
        bundle.putInt("device", R.string.h100);
        intent.putExtras(bundle);
        // Only an Activity can ask for the viewer's result; another context starts it plainly.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
        } else {
            mContext.startActivity(intent);
        }
    }

    /** Opens a file other than a picture as the files tab does (FileItemClickListener): by its type. */
    protected void openFile(HSFileItem fileItem) {
        // Every branch below needs an Activity, so other contexts open nothing.
        if (!(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;
        HSTypeResource types = HSTypeResource.get();
        String extraName = fileItem.getExtraName();
        boolean audio = types.isAudioFile(extraName);
        if (audio || types.isVideoFile(extraName)) {
            // When remoteRestrictionTip returns true, the file is not opened.
            if (ToolUtils.remoteRestrictionTip(fileItem)) {
                return;
            }
            // the page's files of that type are the player's list
            List<HSFileItem> list = new ArrayList<>();
            // The position stays 0 if the tapped file is not found in the list.
            int position = 0;
            for (HSFileItemForOperation it : mData.getFileItems()) {
                HSFileItem f = it.getFileItem();
                if (f != null && (audio ? types.isAudioFile(f.getExtraName()) : types.isVideoFile(f.getExtraName()))) {
                    if (f == fileItem) {
                        position = list.size();
                    }
                    list.add(f);
                }
            }
            // The player reads its list from HSApplication; the intent carries the count and the
            // start position.
            HSApplication.getInstance().setFileItemList(list);
            Intent intent = new Intent(activity, audio ? HSAudioPlayerActivity.class : HSAPlayerActivity.class);
            intent.putExtra("count", list.size());
            intent.putExtra("position", position);
            intent.putExtra("device", R.string.h100);
            activity.startActivity(intent);
        } else if (types.isDocFile(extraName)) {
            if (ToolUtils.remoteRestrictionTip(fileItem)) {
                return;
            }
            // A txt file over 50 MiB (52,428,800 bytes) is refused with a toast instead of being
            // downloaded.
            if ("txt".equals(extraName) && fileItem.getFileSize() > 50 * 1024 * 1024) {
                ToastUtil.showShortToast(R.string.cloud_file_not_open_tip);
            } else if (HSFileCacheManager.getInstance().isNeedDownload(fileItem)) {
                downloadDoc(activity, fileItem);
            } else {
                HSFileCacheManager.getInstance().openLocalFile(activity, fileItem);
            }
        } else if (types.isZipFile(extraName)) {
            // The decompress manager is given the file before its dialog is shown.
            DecompressManager.getInstance().setFileItem(fileItem);
            DecompressManager.getInstance().showOperateDialog(activity, fileItem, 1);
        } else {
            ToastUtil.showShortToast(R.string.nonsupport_file_open);
        }
    }

    /** Downloads a document to the phone's cache with its progress dialog, then hands it to a viewer. */
    private void downloadDoc(final Activity activity, final HSFileItem fileItem) {
        String url;
        try {
            // The URL combines the HTTP gateway, the device token and the UTF-8 encoded path.
            // Every Java platform supports UTF-8, and a failure here opens nothing.
            url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) + "/rest/1.0/file?access_token="
                    + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        final HSDocDownloadDialog dialog = new HSDocDownloadDialog(activity, fileItem.getFileName());
        // A one-element array holds the cancel flag, because the lambdas below can change an
        // array's element but not a local variable.
        final boolean[] cancelled = {false};
        dialog.setCancelBtnListener(v -> {
            cancelled[0] = true;
            // Cancelling by DOC_TAG stops the request; the flag also stops callbacks that arrive
            // afterwards.
            HSOkHttp.getInstance().cancel(DOC_TAG);
            dialog.dismiss();
        });
        dialog.show();
        AllRepository.INSTANCE.downloadWebDoc(DOC_TAG, url, fileItem, new DownloadResponseHandler() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                // Example: 512 of 2048 bytes gives 25. A zero total makes the division infinite or
                // NaN, and the rounding and clamp turn those into 100 or 0.
                int progress = Math.max(0, Math.min(100, Math.round((float) currentBytes / totalBytes * 100)));
                // Dialog changes are posted to the UI thread and skipped once the download is
                // cancelled or the dialog is closed.
                activity.runOnUiThread(() -> {
                    if (!cancelled[0] && dialog.isShowing()) {
                        dialog.updateDownloadProgress(progress);
                    }
                });
            }

            @Override
            public void onFinish(File file) {
                activity.runOnUiThread(() -> {
                    // A cancelled download is neither recorded in the cache nor opened.
                    if (cancelled[0]) {
                        return;
                    }
                    // The file is recorded in the cache before openLocalFile looks it up.
                    HSFileCacheManager.getInstance().onDownloadFinish(fileItem, file);
                    dialog.dismiss();
                    HSFileCacheManager.getInstance().openLocalFile(activity, fileItem);
                });
            }

            @Override
            public void onFailure(String error_msg) {
                activity.runOnUiThread(() -> {
                    // The dialog shows the error only while it is still open and not cancelled.
                    if (!cancelled[0] && dialog.isShowing()) {
                        dialog.downloadError();
                    }
                });
            }
        });
    }
}
