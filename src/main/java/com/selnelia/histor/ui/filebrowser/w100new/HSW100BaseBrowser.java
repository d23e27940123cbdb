/*
 * Shows a remote device's files either as a list or as a grid grouped under headers, and turns
 * taps into opening a file or, in edit mode, into toggling its selection. Images open in a detail
 * viewer. Audio and video open in a player with a prepared list. Documents are downloaded with a
 * progress dialog and then opened. Every selection change is mirrored into the application-wide
 * operation set in HSApplication, and the new total is reported through callBackViewChange.
 * Loading starts in loadDataByFrame and ends in queryMatched or queryFailed, which sort mData and
 * either refresh the list adapter or run sortData to rebuild headerIdList for the grid;
 * isRefreshing tells those paths whether a pull-to-refresh is in progress.
 */
package com.selnelia.histor.ui.filebrowser.w100new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;
import com.selnelia.histor.ui.adapters.HSFileRecyclerAdapter;
import com.selnelia.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.selnelia.histor.ui.core.common.FileComparator;
import com.selnelia.histor.ui.filebrowser.DragSelectTouchListener;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.video.HSIJKVideoPlayerActivity;
import com.selnelia.histor.ui.view.HSDocDownloadDialog;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;
import com.selnelia.histor.ui.viewholder.ShareImageHolder;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Also serves as the ListView's click and long-click listener, routing those events into
 * handleItemClick and handleItemLongClick; grid events are handled by listeners installed on
 * mFileRecyclerAdapter in initView.
 */
public class HSW100BaseBrowser extends HSFileBrowser implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * When true, taps toggle selection instead of opening files; setEdit also uses it to disable
     * pull-to-refresh.
     */
    protected boolean isEdit = false;
    private HSFileActivity mContext;

    private Boolean goBack = false;
    /**
     * Set by the pull listener's onRefresh and cleared by whichever completion path runs
     * (queryMatched, sortData, refreshGridAdapter, loadDataFail). While it is true those paths
     * stop the header animation instead of swapping the loading overlay, and loadDataByFrame skips
     * the overlay.
     */
    private boolean isRefreshing = false;
    /**
     * A single flag shared by all picture groups. It flips on every header toggle in edit mode,
     * and the items of the tapped group are set to its previous negation.
     */
    private boolean isSelect = false;
    /**
     * Paths of the image items in mData, in mData order, rebuilt by getImageLists before the
     * viewer opens; the tapped file's index in it becomes the viewer's start position.
     */
    private List<String> imageLists;
    /**
     * Assigned in onRefresh from the header image's background; the completion paths call
     * isRunning on it, so they rely on a refresh having assigned it first.
     */
    private AnimationDrawable animaition;
    private ImageView imageView;
    private TextView textView;
    SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * The grid's item list, rebuilt by sortData from mData in the same order with a headerId set
     * on each item. The adapter receives it at construction and again on each refresh, and index
     * arithmetic in the click handlers maps positions back into it.
     */
    private List<HSFileItemForOperation> headerIdList;
    /**
     * Built by getWAudio and handed to HSApplication so the audio player can page through it; its
     * entries are compared by download URL to find the tapped file.
     */
    private List<HSFileItem> mWAudioList;
    private List<HSFileItem> mWVideoList;
    /**
     * Token, gateway and connection flag are read from shared preferences once, at construction.
     * Only isLongConnectionBuild is updated later, by HSEventNoticeReceiver.
     */
    private String w100AccessToken;
    private String saveGateway;
    private Boolean isLongConnectionBuild;
    private HSFileRecyclerAdapter mFileRecyclerAdapter;
    /**
     * Two containers are used, the list (lvContent) and the grid (rvContent); each display path
     * makes one visible and hides the other.
     */
    private RecyclerView recyclerView;
    private ListView listView;
    private View rvContent;
    private View lvContent;
    private Boolean load = false;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    /**
     * Touch-down coordinates recorded in edit mode; each later ACTION_MOVE measures its distance
     * from them to classify the gesture.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    private DragSelectTouchListener touchListener;
    /**
     * True while the current edit-mode gesture counts as a vertical scroll; when false the
     * drag-select start position is shifted.
     */
    private boolean bScroll =true;
    private GridLayoutManager gridLayoutManager;
    /**
     * Set by setMode and consumed once by refreshGridAdapter, which then reuses the existing
     * headerIdList instead of regrouping.
     */
    private boolean changeMode;
    private HSFileManager.FileTypeFilter fileTypeFilter;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    /**
     * Last sort order passed to a load, reused by pull-to-refresh and by the reload button so they
     * request the same ordering.
     */
    private String sortord;
    private int start;
    private int end;
    /**
     * Set when the user cancels the document dialog; the download callbacks check it and drop any
     * event that arrives afterwards. Each new download resets it.
     */
    private Boolean isCancel = false;

    /**
     * The context must be an HSFileActivity, because the cast throws otherwise. The default view
     * mode is list, with newest-first sorting. The three stored values default to an empty string
     * or false when absent.
     */
    protected HSW100BaseBrowser(Context context) {
        super(context);
        mContext = (HSFileActivity)context;
        mViewMode= HSFileManager.ViewMode.LISTVIEW;
        mSortMode= HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
        headerIdList=new ArrayList<>();
        w100AccessToken = SharedPreferencesUtil.getParam(mContext,"w100AccessToken","");
        saveGateway = SharedPreferencesUtil.getParam(mContext,"saveGateway","");
        isLongConnectionBuild = SharedPreferencesUtil.getParam(mContext,"isLongConnectionBuild",false);
    }

    /**
     * Must run before any click, load or refresh path, since it creates the views, both adapters,
     * the swipe layout, the broadcast receiver and the drag-select listener that those paths use.
     * Both containers are built at once and the grid starts hidden.
     */
    protected void initView(final HSFileManager.FileTypeFilter fileTypeFilter){
        this.fileTypeFilter = fileTypeFilter;
        mView = mInflater.inflate(R.layout.w100_file_browser, null);

        lvContent=mView.findViewById(R.id.lv_content);
        rvContent=mView.findViewById(R.id.rv_content);
        rvContent.setVisibility(View.GONE);

        listView=(ListView)mView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The list adapter comes from the superclass; this class feeds it mData through refresh
        // calls.
        listView.setAdapter(mWDeviceFileListAdapter);

        recyclerView=(RecyclerView)mView.findViewById(R.id.recycler_view);
        mFileRecyclerAdapter = new HSFileRecyclerAdapter(mContext, fileTypeFilter, headerIdList);
        // Four columns. The span lookup below lets header rows fill all four cells, so each date
        // group starts on a new row.
        gridLayoutManager = new GridLayoutManager(mContext, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mFileRecyclerAdapter.getItemViewType(position) == 1) ? 4:1;//每个header独占一行
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mFileRecyclerAdapter);
        // A zero change duration makes notifySingleItemChanged redraw a toggled cell at once,
        // without RecyclerView's default cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);

        // The receiver stays registered on the activity until isRoot unregisters it. Calling
        // initView again would register a second receiver and lose the reference to the first.
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        mContext.registerReceiver(mEventNoticeReceiver, intentFilter );

        // Chooses which of the two swipe layouts handles pulls at start; the display paths switch
        // it later when the container changes.
        if(mViewMode== HSFileManager.ViewMode.LISTVIEW)
        {
            initSwipeRefreshLayout(R.id.swipe_refresh_list);
        }
        else{
            initSwipeRefreshLayout(R.id.swipe_refresh);
        }

        // Handles grid taps. The position is the adapter position, which counts header rows. In
        // list mode the same number indexes mData directly.
        mFileRecyclerAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                List<HSFileItemForOperation> fileItemForOperations = mFileRecyclerAdapter.getItemList();
                if (!isEdit) {
                    HSFileItem fileItem;
                    if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
                    {
                        fileItem = mData.getFileItems().get(position).getFileItem();
                    }
                    else
                    {
                        // Header rows carry no file, so a tap on one is ignored here.
                        if(mFileRecyclerAdapter.getHeaderPositionList().contains(position))
                        {
                            return;
                        }
                        fileItem = fileItemForOperations.get(position).getFileItem();
                    }
                    String extraName = fileItem.getExtraName();
                    // Starts the viewer at the tapped file's index among all images. If the path
                    // is not found, position keeps the adapter position.
                    if (HSTypeResource.get().isImageFile(extraName)) {
                        getImageLists();
                        HSApplication.getInstance().setPathLists(imageLists);

                        for (int i = 0; i < imageLists.size(); i++) {
                            if (imageLists.get(i).equals(fileItem.getFilePath())) {
                                position = i;
                                break;
                            }
                        }
                        Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putBoolean("flag", true);
                        bundle.putBoolean("cloud", true);
                        bundle.putInt("device", R.string.w100);
                        intent.putExtras(bundle);
                        // Guards against launching twice from a quick double tap. clickTime is
                        // only updated when a launch actually happens.
                        if(!ToolUtils.isFastDoubleClick(clickTime)){
                            ImageView sharedImage = (ImageView) v.findViewById(R.id.iv_image);
                            Drawable sharedImageDrawable = sharedImage.getDrawable();
                            // Hands the thumbnail's drawable to the shared holder so the detail
                            // screen has an image ready during the transition.
                            ShareImageHolder.getSharedImageHolder().setSharedDrawable(sharedImageDrawable);
                            // On one device brand and on API 21, the viewer starts without the
                            // shared-element transition; everywhere else it animates from the
                            // tapped thumbnail.
                            if(Build.BRAND.equals("Letv") || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
                                mContext.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
                            }else{
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, sharedImage, "shared_image");
                                ActivityCompat.startActivityForResult(mContext , intent, HSImageDetailActivity.IMG_DETAIL , options.toBundle());
                            }
                            clickTime = System.currentTimeMillis();
                        }
                    } else if (HSTypeResource.get().isAudioFile(extraName)) {
                        // The player list holds download URLs, so the tapped file's URL is built
                        // the same way, from gateway, token and UTF-8-encoded path, and then
                        // matched. The loop does not break, so the last match wins. If encoding
                        // fails, filePath stays null, nothing matches and position keeps the
                        // adapter value.
                        mWAudioList = getWAudio();
                        HSApplication.getInstance().setFileItemList(mWAudioList);
                        String filePath = null;
                        try {
                            filePath = saveGateway + "/rest/1.0/file?access_token="
                                    + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < mWAudioList.size(); i++) {
                            if (mWAudioList.get(i).getFilePath().equals(filePath)) {
                                position = i;
                            }
                        }
                        Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                        intent.putExtra("count", mWAudioList.size());
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);
                    } else if (HSTypeResource.get().isVideoFile(extraName)) {
                        // Same URL matching as the audio branch, with the device resource id added
                        // so the player knows the source.
                        mWVideoList = getWVideo();
                        HSApplication.getInstance().setFileItemList(mWVideoList);
                        String filePath = null;
                        try {
                            filePath = saveGateway + "/rest/1.0/file?access_token="
                                    + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < mWVideoList.size(); i++) {
                            if (mWVideoList.get(i).getFilePath().equals(filePath)) {
                                position = i;
                            }
                        }
                        Intent intent = new Intent(mContext, HSIJKVideoPlayerActivity.class);
                        intent.putExtra("count", mWVideoList.size());
                        intent.putExtra("position", position);
                        intent.putExtra("device", R.string.w100);
                        mContext.startActivity(intent);
                    } else if (HSTypeResource.get().isDocFile(extraName)) {
                        // encodePath falls back to the raw path if encoding throws, so the URL is
                        // always built.
                        final String docUrl = saveGateway + "/rest/1.0/file?access_token="
                                + w100AccessToken + "&action=download&path=" + encodePath(fileItem.getFilePath());
                        // Resets the cancel flag so callbacks from this new download are not
                        // dropped because of an earlier cancellation.
                        goBack = false;
                        isCancel = false;
                        if(extraName.equals("txt")){
                            // Only plain text has a size cap: 50 × 1024 × 1024 = 52,428,800 bytes.
                            // A 60,000,000-byte txt file gets the tip instead of a download, while
                            // other document types download at any size.
                            if(fileItem.getFileSize()>50*1024*1024){
                                Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                            }else {
                                DownloadWebDoc(docUrl, fileItem.getFileName());
                            }
                        }else {
                            DownloadWebDoc(docUrl, fileItem.getFileName());
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                    }
                }else{

                    // In edit mode the tapped item's flag is flipped, and the same wrapper object
                    // is added to or removed from the global operation set, so later operations
                    // act on exactly what is shown selected.
                    if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
                    {
                        HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                        fileItem.setSelected(!fileItem.isSelected());
                        mFileAdapter.notifyDataSetChanged();
                        if (fileItem.isSelected()) {
                            HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                        } else
                            HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                    }
                    else if(mViewMode== HSFileManager.ViewMode.GRIDVIEW)
                    {
                        if(mFileRecyclerAdapter.getHeaderPositionList().contains(position))
                        {
                            return;
                        }
                        HSFileItem fileItem = mFileRecyclerAdapter.getItemList().get(position).getFileItem();
                        fileItem.setSelected(!fileItem.isSelected());
                        // Redraws only the toggled cell rather than the whole grid.
                        mFileRecyclerAdapter.notifySingleItemChanged(position);
                        if (fileItem.isSelected()) {
                            HSApplication.getInstance().addFileItem(mFileRecyclerAdapter.getItemList().get(position));
                        } else
                            HSApplication.getInstance().removeFileItem(mFileRecyclerAdapter.getItemList().get(position));
                    }
                    // Reports the size of the global operation set, which may include items
                    // selected elsewhere, not just in this view.
                    callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                }
            }
        });

        // Enters edit mode first, which redraws the adapter and disables refresh. It then records
        // the drag-select anchor so a following drag extends the selection from here. Returning
        // true consumes the event so no click follows.
        mFileRecyclerAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                List<HSFileItemForOperation> fileItemForOperations = mFileRecyclerAdapter.getItemList();
                setEdit(true);
                touchListener.setStartSelectPosition(position);
                if (mViewMode== HSFileManager.ViewMode.LISTVIEW) {
                    HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                    fileItem.setSelected(!fileItem.isSelected());
                    mFileAdapter.notifyDataSetChanged();
                    if (fileItem.isSelected()) {
                        HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                    } else
                        HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                }
                else if(mViewMode== HSFileManager.ViewMode.GRIDVIEW)
                {
                    HSFileItem fileItem = fileItemForOperations.get(position).getFileItem();
                    fileItem.setSelected(!fileItem.isSelected());
                    mFileRecyclerAdapter.notifySingleItemChanged(position);
                    if (fileItem.isSelected()) {
                        HSApplication.getInstance().addFileItem(mFileRecyclerAdapter.getItemList().get(position));
                    } else
                        HSApplication.getInstance().removeFileItem(mFileRecyclerAdapter.getItemList().get(position));
                }
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                return true;
            }
        });
        // Pauses Glide image requests while a fling settles and resumes them when the list is idle
        // or under the finger, so thumbnails do not load for rows that fly past.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(HSApplication.mContext).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(HSApplication.mContext).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(HSApplication.mContext).pauseRequests();
                        break;
                }
            }
        });

        // In edit mode, classifies each move as a vertical scroll or a sideways drag-select. A
        // move counts as a scroll only if dy ≥ 0.5 and dx ≤ 10. For example, dx=3 and dy=20 is a
        // scroll, dx=30 and dy=5 is a drag, and dx=2 and dy=0 is also a drag. Returning false lets
        // the click and long-click listeners still receive the touch.
        mFileRecyclerAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                final int position = recyclerView.getChildAdapterPosition(v);
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        if(isEdit){
                            downX=event.getX();
                            downY=event.getY();
                            bScroll=true;
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(isEdit){
                            final float moveX = Math.abs(event.getX()-downX);
                            final float moveY = Math.abs(event.getY()-downY);
                            boolean direction = (event.getX()-downX>0?true:false);
                            if(!(moveY==0&&moveX==0)){
                                if(moveY>=0.5&&moveX<=10){
                                    bScroll=true;
                                }else{
                                    bScroll=false;
                                }
                                if(!bScroll) {
                                    if (direction) {
                                        // Moving right anchors the selection one cell before the
                                        // touched item and moving left one cell after it; for
                                        // example, a right drag on position 7 sets the anchor to
                                        // 6.
                                        touchListener.setStartSelectPosition(position - 1);
                                    } else {
                                        touchListener.setStartSelectPosition(position + 1);
                                    }
                                }
                            }
                        }
                        break;
                    default:break;
                }
                return false;
            }
        });
        // Must follow the RecyclerView setup, since it attaches a listener to recyclerView. The
        // long-click and touch handlers above dereference touchListener when events arrive.
        initDragSelect();
        // The loading overlay and the tips layout both start hidden; LoadStart, loadDataFail and
        // loadNoData show them.
        mLoadLayout=(RelativeLayout)mView.findViewById(R.id.load_layout);
        mLoadImg=(ImageView)mView.findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout=(RelativeLayout)mView.findViewById(R.id.load_data_tips_layout);
        imgLoadTip=(ImageView)mView.findViewById(R.id.img_load_tip);
        tvLoadTip=(TextView)mView.findViewById(R.id.tv_load_tip);
        tvReload=(TextView)mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Range selection during a drag is applied by the adapter, and the global count is resent
     * after each range change so the toolbar total follows the finger.
     */
    private void initDragSelect(){
        touchListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(touchListener);
        touchListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                mFileRecyclerAdapter.selectRangeChange(start, end, isSelected);
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        });
    }

    /**
     * Records the page bounds and sort order after the superclass has issued the request.
     */
    @Override
    protected void loadDataByPage(int start, int end, String sortord, HSFileManager.FileTypeFilter fileTypeFilter) {

        super.loadDataByPage(start, end, sortord, fileTypeFilter);
        this.start = start;
        this.end = end;
        this.sortord = sortord;
    }

    /**
     * When the device connection is up, shows the loading overlay unless a pull-to-refresh is
     * already showing its own animation. When it is down, any active refresh spinner is stopped.
     * The sort order is kept for later refreshes and reloads.
     */
    @Override
    protected void loadDataByFrame(String sortord, HSFileManager.FileTypeFilter fileTypeFilter) {
        super.loadDataByFrame(sortord, fileTypeFilter);
        if (isLongConnectionBuild) {
            if (!isRefreshing) {
                LoadStart();
            }
        } else {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        this.sortord = sortord;
    }

    /**
     * The list adapter is rebuilt with the new flag, while the grid adapter only has its flag set
     * and redraws. Pull-to-refresh is disabled for as long as edit mode lasts, so a pull cannot
     * reload items while they are being selected.
     */
    @Override
    public void setEdit(boolean edit) {
        isEdit=edit;
        if(mViewMode==HSFileManager.ViewMode.LISTVIEW){
            mWDeviceFileListAdapter.refresh(mData, isEdit, false);
        }else {
            mFileRecyclerAdapter.setEdit(edit);
            mFileRecyclerAdapter.notifyDataSetChanged();
        }

        if (edit) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public Boolean getEdit() {
        return isEdit;
    }

    @Override
    public void setAllSelected(boolean cancel, boolean isAllSelected) {
        // cancel=true leaves edit mode and clears the global selection. Otherwise the global
        // selection is replaced by every item in mData when isAllSelected, and cleared when not.
        // The adapters are notified and the count is sent even when mData is null.
        isEdit=!cancel;
        if (mData != null) {
            // Every item's flag is set, so a call with isAllSelected false also deselects
            // everything visible.
            for (int i = 0; i < mData.getFileItems().size(); i++)
                mData.getFileItems().get(i).getFileItem()
                        .setSelected(isAllSelected);
            if (isEdit && isAllSelected) {
                HSApplication.getInstance().clearFileItem();
                HSApplication.getInstance().addFileItems(mData.getFileItems());
            } else {
                HSApplication.getInstance().clearFileItem();
            }
        }
        if(mViewMode== HSFileManager.ViewMode.LISTVIEW){
            mWDeviceFileListAdapter.notifyDataSetChanged();
        }else{
            mFileRecyclerAdapter.notifyDataSetChanged();
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /**
     * Assumes a load has already filled mData.
     */
    @Override
    public int getDataCount() {
        return mData.getFileItems().size();
    }

    /**
     * Receives ListView clicks. In list mode the position indexes mData. In grid mode the adapter
     * position minus the item's headerId gives the index into headerIdList: for example, position
     * 4 with headerId 2 maps to index 2. Items with headerId 0, which is every non-picture item,
     * keep their position.
     */
    private void handleItemClick(View view,int position) {
        HSFileItem fileItem;
        int id = -1;
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
        {
            fileItem = mData.getFileItems().get(position).getFileItem();
        }
        else
        {
            Log.d("jwfposition", "handleItemClick: "+position);
            List<HSFileItemForOperation> fileItemForOperations=mFileRecyclerAdapter.getItemlist();
            id = fileItemForOperations.get(position).getFileItem().getHeaderId();
            position -= id;
            fileItem = headerIdList.get(position).getFileItem();
        }
        if(!isEdit){
            String extraName = fileItem.getExtraName();
            if (HSTypeResource.get().isImageFile(extraName)) {
                if (mViewMode == HSFileManager.ViewMode.GRIDVIEW && id == 0) {
                    // nothing to open for this grid item
                } else {
                    // Same image-index lookup as the grid click path, but here the viewer always
                    // starts with startActivityForResult, with no transition and no double-tap
                    // guard.
                    getImageLists();
                    HSApplication.getInstance().setPathLists(imageLists);
                    for (int i = 0; i < imageLists.size(); i++) {
                        if (imageLists.get(i).equals(fileItem.getFilePath())) {
                            position = i;
                            break;
                        }
                    }

                    Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putBoolean("flag", true);
                    bundle.putBoolean("cloud", true);
                    bundle.putInt("device", R.string.w100);
                    intent.putExtras(bundle);
                    mContext.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
                }
            } else if (HSTypeResource.get().isAudioFile(extraName)) {
                // The tapped file's download URL is matched against the player list to find its
                // index, exactly as in the grid click path.
                mWAudioList = getWAudio();
                HSApplication.getInstance().setFileItemList(mWAudioList);
                String filePath = null;
                try {
                    filePath = saveGateway + "/rest/1.0/file?access_token="
                            + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < mWAudioList.size(); i++) {
                    if (mWAudioList.get(i).getFilePath().equals(filePath)) {
                        position = i;
                    }
                }
                Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                intent.putExtra("count", mWAudioList.size());
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            } else if (HSTypeResource.get().isVideoFile(extraName)) {
                mWVideoList = getWVideo();
                HSApplication.getInstance().setFileItemList(mWVideoList);
                String filePath = null;
                try {
                    filePath = saveGateway + "/rest/1.0/file?access_token="
                            + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < mWVideoList.size(); i++) {
                    if (mWVideoList.get(i).getFilePath().equals(filePath)) {
                        position = i;
                    }
                }
                Intent intent = new Intent(mContext, HSIJKVideoPlayerActivity.class);
                intent.putExtra("count", mWVideoList.size());
                intent.putExtra("position", position);
                intent.putExtra("device", R.string.w100);
                mContext.startActivity(intent);
            } else if (HSTypeResource.get().isDocFile(extraName)) {
                // Documents go through the same download-and-open flow as the grid path, including
                // the 52,428,800-byte cap on txt files.
                final String docUrl = saveGateway + "/rest/1.0/file?access_token="
                        + w100AccessToken + "&action=download&path=" + encodePath(fileItem.getFilePath());
                goBack = false;
                isCancel = false;
                if(extraName.equals("txt")){
                    if(fileItem.getFileSize()>50*1024*1024){
                        Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                    }else {
                        DownloadWebDoc(docUrl, fileItem.getFileName());
                    }
                }else {
                    DownloadWebDoc(docUrl, fileItem.getFileName());
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
            }
        }else {

            // List mode toggles the item and redraws. The shared tail below then updates the
            // global set.
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
            {
                fileItem.setSelected(!fileItem.isSelected());
                mWDeviceFileListAdapter.notifyDataSetChanged();

            }
            else
            {
                // Records the tapped cell as the drag-select anchor before its selection changes.
                touchListener.setStartSelectPosition(position);
                // In the picture grid, an item with headerId 0 acts as a group toggle. The label
                // of the group's header view (found at index headerId−1) flips between select-all
                // and cancel-select. Every headerIdList item sharing the tapped item's headerId is
                // set to the negation of isSelect, isSelect flips, and the adapter is refreshed.
                if(fileTypeFilter== HSFileManager.FileTypeFilter.W_PICTURE){
                    if(id==0){
                        if(((TextView)mFileRecyclerAdapter.getHeaderSelectArray().get(fileItem.getHeaderId()-1)).getText()
                                .equals(mContext.getResources().getString(R.string.picture_select_all))){
                            ((TextView)mFileRecyclerAdapter.getHeaderSelectArray().get(fileItem.getHeaderId()-1)).setText(mContext.getResources().getString(R.string.picture_cancle_select));
                        }else {
                            ((TextView)mFileRecyclerAdapter.getHeaderSelectArray().get(fileItem.getHeaderId()-1)).setText(mContext.getResources().getString(R.string.picture_select_all));
                        }

                        for(int i=0;i<headerIdList.size();i++){
                            if(fileItem.getHeaderId()==headerIdList.get(i).getFileItem().getHeaderId()){
                                fileItem = headerIdList.get(i).getFileItem();
                                fileItem.setSelected(!isSelect);
                            }
                        }
                        isSelect=!isSelect;
                        mFileRecyclerAdapter.refresh(headerIdList);
                        return;
                    }
                    else {
                        fileItem.setSelected(!fileItem.isSelected());
                        mFileRecyclerAdapter.refresh(headerIdList);
                    }
                }
                else{
                    fileItem.setSelected(!fileItem.isSelected());
                    mFileRecyclerAdapter.notifyDataSetChanged();
                }

            }
            // In grid mode, position is now an index into headerIdList. sortData builds that list
            // from mData in the same order, so the same index picks the matching mData wrapper.
            if (fileItem.isSelected()) {
                HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
            } else
                HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
        }
    }

    /**
     * Creates a new list on each call, so the viewer receives a snapshot that reflects the current
     * mData order and sort.
     */
    private void getImageLists(){
        imageLists =new ArrayList<String>();
        for(int i=0;i< mData.getFileItems().size();i++){
            HSFileItemForOperation hsFileItemForOperation = mData.getFileItems().get(i);
            HSFileItem fileItem = hsFileItemForOperation.getFileItem();
            if(HSTypeResource.get().isImageFile(fileItem.getExtraName()))
                try {
                    imageLists.add(hsFileItemForOperation.getFileItem().getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Uses standard form encoding, so slashes become %2F and spaces become "+": "/a b/c.txt"
     * becomes "%2Fa+b%2Fc.txt". If encoding throws, the raw path is returned unchanged.
     */
    private String encodePath(String path) {
        try {
            return URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Message code for download updates. In arg1, 0 to 100 is progress, 101 means finished and −1
     * means failure.
     */
    private static final int DOWNLOADDOC = 0x56CE;
    private HSDocDownloadDialog docDownloadDialog;
    /**
     * Time of the last image launch from the grid, read by the double-tap guard.
     */
    private long clickTime = 0;
    /**
     * Shows a progress dialog with a cancel button, then downloads the URL into
     * HSApplication.CACHE under the file's own name. The callbacks post messages to handler, which
     * updates the dialog. Each call replaces docDownloadDialog, so the handler always acts on the
     * newest dialog.
     */
    private void DownloadWebDoc(String url, String filename) {
        docDownloadDialog = new HSDocDownloadDialog(mContext,filename);
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before cancelling so any callback that races the cancel is
                // dropped instead of touching the dismissed dialog.
                isCancel = true;
                HSOkHttp.getInstance().cancel(mContext);
                docDownloadDialog.dismiss();
            }
        });
        docDownloadDialog.show();

        String path = HSApplication.CACHE;
        HSOkHttp.getInstance().download(mContext, url, path, filename, new DownloadResponseHandler() {
            @Override
            public void onFinish(File download_file) {
                // Dismisses the dialog through the handler, then asks HSFileUtil for an intent
                // that opens the file. If no app can take it, the exception becomes a toast.
                if (!isCancel) {
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = 101;
                    handler.sendMessage(msg);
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
                if (!isCancel) {
                    // Percent is rounded and clamped to 0 to 100, so a progress value never
                    // collides with the 101 and −1 codes. For example, 3,000 of 12,000 bytes gives
                    // 25. A total of 0 gives NaN, which rounds to 0, or Infinity, which clamps to
                    // 100; a negative total clamps to 0.
                    float percent = ((float)currentBytes) / totalBytes;
                    int p = Math.round(100 * percent);
                    if (p < 0) {
                        p = 0;
                    } else if (p > 100) {
                        p = 100;
                    }
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = p;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String error_msg) {
                // Switches the dialog to its error state, logs the message and tells the user the
                // file could not be opened.
                if (!isCancel) {
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = -1;
                    handler.sendMessage(msg);
                    Log.e("download", "onFailure: "+error_msg.toString() );
                    Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {

            }
        });

    }

    /**
     * Receives ListView long clicks. It uses the same grid index mapping as handleItemClick and
     * ignores image items whose headerId is 0. It then enters edit mode, toggles the item, and
     * adds or removes the mData entry at the mapped index.
     */
    private void handleItemLongClick(int position) {
        HSFileItem fileItem;
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
        {
            fileItem = mData.getFileItems().get(position).getFileItem();
        }
        else
        {
            Log.d("jwfposition", "handleItemClick: "+position);
            List<HSFileItemForOperation> fileItemForOperations = mFileRecyclerAdapter.getItemlist();
            int id = fileItemForOperations.get(position).getFileItem().getHeaderId();
            position -= id;
            fileItem = headerIdList.get(position).getFileItem();
            String extraName = fileItem.getExtraName();
            if(HSTypeResource.get().isImageFile(extraName) && id==0){
                return;
            }
        }
        setEdit(true);
        fileItem.setSelected(!fileItem.isSelected());
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW)
        {
            mWDeviceFileListAdapter.notifyDataSetChanged();
        }
        else
        {
            mFileRecyclerAdapter.notifyDataSetChanged();
        }
        if (fileItem.isSelected()) {
            HSApplication.getInstance().addFileItem(
                    mData.getFileItems().get(position));
        } else
            HSApplication.getInstance().removeFileItem(
                    mData.getFileItems().get(position));
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /**
     * Built without an explicit looper, so it runs on the looper of the thread that constructs the
     * browser. Each update is applied only while the dialog is showing, so late messages after a
     * dismissal do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADDOC:
                    int percent = msg.arg1;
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
            }
        }
    };

    /**
     * Rewires pull-to-refresh onto one of the two swipe layouts, either the list or the grid. The
     * header is recreated on every call, so textView and imageView always point at the current
     * header.
     */
    private void initSwipeRefreshLayout(int id) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(id);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout
                .setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // isRefreshing is set before loading so loadDataByFrame skips the
                        // full-screen overlay. Stopping a running animation before starting it
                        // restarts it from its first frame.
                        isRefreshing = true;

                        loadDataByFrame(sortord, fileTypeFilter);
                        textView.setText(mContext.getString(R.string.refreshing));
                        imageView.setImageBitmap(null);
                        imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                        animaition = (AnimationDrawable) imageView.getBackground();
                        animaition.setOneShot(false);
                        if (animaition.isRunning()) {
                            animaition.stop();
                        }
                        animaition.start();
                    }

                    @Override
                    public void onPullDistance(int distance) {
                    }

                    // enable is true once the pull is far enough to trigger a refresh on release;
                    // the text and arrow switch between the release and pull prompts.
                    @Override
                    public void onPullEnable(boolean enable) {
                        textView.setText(enable ? mContext.getString(R.string.release_to_refresh)
                                : mContext.getString(R.string.pull_to_refresh));
                        imageView.setImageBitmap(null);
                        imageView.setBackgroundResource(R.drawable.translucent);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
                    }
                });
    }
    /**
     * Inflates with the swipe layout's context, so swipeRefreshLayout must already be assigned.
     * initSwipeRefreshLayout assigns it before calling this.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(
                swipeRefreshLayout.getContext()).inflate(
                R.layout.layout_swipe_refresh_header, null);
        textView=(TextView)headerView.findViewById(R.id.tv_view);
        textView.setText(mContext.getString(R.string.pull_to_refresh));
        imageView = (ImageView) headerView.findViewById(R.id.img_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }
    @Override
    public void queryFailed(boolean isRestart) {
        loadDataFail();
    }

    /**
     * Success callback. It reports the count and hides any earlier tip, and an empty result shows
     * the no-data screen. Otherwise mData is sorted by the current mode. In list mode during a
     * refresh only the spinner stops; in grid mode sortData rebuilds the groups and its completion
     * handles the refresh state.
     */
    @Override
    public void queryMatched() {
        callBackViewChange.setFileCount(mData.getFileItems().size());
        mLoadDataTipsLayout.setVisibility(View.GONE);

        if(mData.getFileItems().size()==0){
            loadNoData();
        }else {
            keepCurrentMode();
            if(isRefreshing){
                if(mViewMode== HSFileManager.ViewMode.LISTVIEW){
                    swipeRefreshLayout.setRefreshing(false);
                    if (animaition.isRunning()) {
                        animaition.stop();
                    }
                    isRefreshing=false;
                }else
                    sortData();
            }
            else {
                if(mViewMode== HSFileManager.ViewMode.GRIDVIEW){
                    sortData();
                }else{
                    lvContent.setVisibility(View.VISIBLE);
                    rvContent.setVisibility(View.GONE);
                    mWDeviceFileListAdapter.refresh(mData,false,true);
                    LoadFinish();
                }
            }
        }
    }

    /**
     * If a refresh was running, the long-connection request is cancelled and the spinner stopped.
     * In every case the content is replaced by a failure tip whose reload button hides the tip and
     * loads again with the stored sort order and filter.
     */
    private void loadDataFail() {
        if (isRefreshing) {

            HSLongConnectOKHttp.getInstance().cancel();
            callBackViewChange.editDisable(false);
            swipeRefreshLayout.setRefreshing(false);
            if (animaition.isRunning()) {
                animaition.stop();
            }
        }
        isRefreshing = false;
        lvContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadDataTipsLayout.setVisibility(View.GONE);
                loadDataByFrame(sortord, fileTypeFilter);
            }
        });
    }

    /**
     * Unlike the failure screen, the empty screen offers no reload button; pull-to-refresh is then
     * the way to load again.
     */
    private void loadNoData() {
        load=false;
        lvContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        callBackViewChange.setFileCount(0);
        tvLoadTip.setText(mContext.getString(R.string.load_no_data));
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Sorts mData in place for the four name and time modes; any other mode leaves the server
     * order. This runs before sortData, so the picture groups are numbered in sorted order; with
     * time descending, the newest day becomes group 1.
     */
    private void keepCurrentMode() {
        HSFileManager.SortMode mode = getSortMode();
        switch (mode) {
            case SORT_TYPE_BY_NAME_UP:
                Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP));
                break;
            case SORT_TYPE_BY_NAME_DOWN:
                Collections.sort(
                        mData.getFileItems(),
                        new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN));
                break;
            case SORT_TYPE_BY_TIME_DOWN:
                Collections.sort(mData.getFileItems(),
                        new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
                break;
            case SORT_TYPE_BY_TIME_UP:
                Collections.sort(
                        mData.getFileItems(),
                        new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
                break;
            default:
                break;
        }

    }

    @Override
    public void resetDataRefresh() {
    }
    /**
     * Outside a refresh, switches to the list container and moves pull-to-refresh onto the list's
     * swipe layout. The adapter is refreshed in both cases.
     */
    @Override
    protected void refreshListAdapter(){
        if(!isRefreshing){
            initSwipeRefreshLayout(R.id.swipe_refresh_list);
            lvContent.setVisibility(View.VISIBLE);
            rvContent.setVisibility(View.GONE);
        }
        mWDeviceFileListAdapter.refresh(mData,false,true);
    }
    /**
     * Right after a mode switch, with groups already built, the existing headerIdList is shown as
     * is and changeMode is cleared. Every other call regroups through sortData.
     */
    @Override
    protected void refreshGridAdapter() {
        if(headerIdList.size()!=0&&changeMode){
            if(isRefreshing){
                mFileRecyclerAdapter.refresh(headerIdList);
                swipeRefreshLayout.setRefreshing(false);
                if (animaition.isRunning()) {
                    animaition.stop();
                }

                isRefreshing=false;
            }else {
                initSwipeRefreshLayout(R.id.swipe_refresh);
                lvContent.setVisibility(View.GONE);
                rvContent.setVisibility(View.VISIBLE);
                mFileRecyclerAdapter.refresh(headerIdList);
                LoadFinish();
            }
            changeMode=false;
        }else
        sortData();
    }

    @Override
    public void goBack() {
        goBack = true;
    }

    @Override
    public boolean isRoot() {
        if (mEventNoticeReceiver != null) {
            mContext.unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
            Log.e("jwf", "isRoot: ");
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemClick(view,position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemLongClick(position);
        return true;
    }

    /**
     * Groups items off the main thread and then shows them on it. For the picture filter, each
     * item's modify date formatted as yyyy/MM/dd is its key, and a key gets the next id, starting
     * at 1, the first time it appears. For example, days 05/02, 05/02, 05/01, 05/02 give ids 1, 1,
     * 2, 1. Other filters give every item id 0, meaning no header.
     */
    protected void sortData() {
        new AsyncTask<Object,Object,List<HSFileItemForOperation>>(){

            @Override
            protected List<HSFileItemForOperation> doInBackground(Object... objects) {
                if(headerIdList.size()!=0)
                    headerIdList.clear();
                List<HSFileItemForOperation> items = mData.getFileItems();
                mHeaderIdMap = new LinkedHashMap<String, Integer>();
                int mHeaderId=1;
                for (ListIterator<HSFileItemForOperation> it = items.listIterator(); it.hasNext(); ) {
                    if(fileTypeFilter== HSFileManager.FileTypeFilter.W_PICTURE){
                        HSFileItemForOperation fileItem = it.next();
                        String key = ToolUtils.paserTimeToYMD(fileItem.getFileItem().getModifyDate(),"yyyy/MM/dd");
                        if (!mHeaderIdMap.containsKey(key)) {
                            fileItem.getFileItem().setHeaderId(mHeaderId);
                            mHeaderIdMap.put(key, mHeaderId);
                            mHeaderId++;
                        }
                        else {
                            fileItem.getFileItem().setHeaderId(mHeaderIdMap.get(key));
                        }
                        headerIdList.add(fileItem);
                    }else{
                        HSFileItemForOperation fileItem = it.next();
                        fileItem.getFileItem().setHeaderId(0);
                        headerIdList.add(fileItem);
                    }
                }
                return headerIdList;
            }

            @Override
            protected void onPostExecute(List<HSFileItemForOperation> headerIdLists) {
                super.onPostExecute(headerIdLists);
                // Runs on the main thread. During a refresh it only swaps the data and stops the
                // animation; otherwise it moves pull-to-refresh to the grid layout, shows the grid
                // and hides the loading overlay.
                if(isRefreshing){
                    mFileRecyclerAdapter.refresh(headerIdLists);
                    swipeRefreshLayout.setRefreshing(false);
                    if (animaition.isRunning()) {
                        animaition.stop();
                    }

                    isRefreshing=false;
                }else {
                    initSwipeRefreshLayout(R.id.swipe_refresh);
                    lvContent.setVisibility(View.GONE);
                    rvContent.setVisibility(View.VISIBLE);
                    mFileRecyclerAdapter.refresh(headerIdList);
                    LoadFinish();
                }
            }
        }.execute();

    }

    /**
     * Hides content and tips and plays the loading GIF through Glide. DiskCacheStrategy.SOURCE
     * caches the original resource data, so later loads reuse it.
     */
    public void LoadStart(){
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        lvContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    /**
     * Clearing the image stops the GIF before the overlay is hidden.
     */
    public void LoadFinish(){
        try{
            load = false;
            mLoadImg.setImageResource(0);
            mLoadLayout.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public @Override RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The flag is set before delegating, so the next refreshGridAdapter reuses the current
     * headerIdList once instead of regrouping.
     */
    public @Override void setMode(HSFileManager.ViewMode viewMode)
    {
        changeMode=true;
        super.setMode(viewMode);
    }

    /**
     * Tracks the device connection broadcast. It stores the new state in memory and in shared
     * preferences. If the connection drops while a refresh spinner is showing, the spinner stops
     * and an offline toast appears.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            switch (action){
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    // Missing extras read as false here, which counts as disconnected and goes
                    // through the offline branch below.
                    isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    Log.d("jwfw100Connected", "w100Connected:mainactivity "+isLongConnectionBuild);
                    SharedPreferencesUtil.setParam(mContext, "isLongConnectionBuild", isLongConnectionBuild);
                    if (!isLongConnectionBuild) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                            ToastUtil.showLongToast(R.string.w100_offline);
                        }
                    }
                    break;
                default:break;
            }
        }
    }
}
