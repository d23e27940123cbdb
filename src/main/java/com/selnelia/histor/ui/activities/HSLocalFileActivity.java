/*
 * Shows one category of local files (all, images, video, music or documents, chosen by the "index"
 * extra) in a non-scrolling pager that holds at most one browser view. The user selects files
 * there and then queues them for upload, adds them to a baby album, or attaches them as feedback
 * pictures. The browser reports back through the IViewChange and AllIView callbacks: selection
 * counts, totals, titles and data-ready state. The activity then swaps its headers, bottom bars
 * and operation rows to match. The selection lives in a shared operation list on HSApplication,
 * which the upload, feedback and cancel paths read and clear. When the main device is the h100
 * type, the disk list fetched at start feeds the free-space check, and the Wi-Fi-only setting
 * decides whether the transfer manager is called.
 */
package com.selnelia.histor.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.feedback.FeedbackPictureManager;
import com.selnelia.histor.feedback.bean.FeedbackPictureBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.IFileNavi;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.all.NaviBar;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.selnelia.histor.ui.adapters.HSFileRecyclerAdapter;
import com.selnelia.histor.ui.adapters.LocalRecyclerAdapter;
import com.selnelia.histor.ui.adapters.h100.HSH100FileRecycleAdapter;
import com.selnelia.histor.ui.adapters.h100.HSH100ImageAdapter;
import com.selnelia.histor.ui.filebrowser.HSAllFileBrowser;
import com.selnelia.histor.ui.filebrowser.HSDocFileBrowser;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.HSImageFileBrowser;
import com.selnelia.histor.ui.filebrowser.HSMusicFileBrowser;
import com.selnelia.histor.ui.filebrowser.HSVideoFileBrowser;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.SupportPopupWindow;
import com.selnelia.histor.utils.AddTaskToast;
import com.selnelia.histor.utils.DateUtils;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the browser callbacks (IViewChange and AllIView) and
 * FeedbackPictureManager.ActivityInfoInf, through which it reports whether it was opened in
 * screenshot-feedback mode.
 */
public class HSLocalFileActivity extends Activity implements IViewChange, AllIView, FeedbackPictureManager.ActivityInfoInf {
    private static final String TAG = HSLocalFileActivity.class.getSimpleName();

    private Activity mContext;
    private HSFileItemSet mData;
    /**
     * Shared by every instance because it is static. onCreate resets it to 0 before the pager is
     * set up, and chooseUploadPath sets it to 1 before starting the chooser, so a value read after
     * that reflects the last writer.
     */
    public static int currentItem;
    private HSViewPager mViewPager;

    private FrameLayout returnTarget;

    @BindView(R.id.naviBar)
    NaviBar naviBar;

    /**
     * Read from the application once, when the activity object is built, not on each use.
     */
    final List<Map<String, Object>> cloudData = HSApplication.getInstance().getCloudData();
    private ArrayList<View> mViews = new ArrayList<View>();
    /**
     * getCount equals the number of pages in mViews, and each position is reduced modulo that
     * size. instantiateItem returns the page view itself as the key, so isViewFromObject only
     * needs an identity check.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instance that instantiateItem added for this position, keeping
            // the container and mViews in step.
            container.removeView(mViews.get(position % mViews.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inserted at child index 0 of the container; with a single page, position
            // 0 gives 0 % 1 = 0, so the only view is always the one used.
            container.addView(mViews.get(position % mViews.size()), 0);
            return mViews.get(position % mViews.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    private HSAllFileBrowser mAllFileBrowser;
    private HSImageFileBrowser mImageFileBrowser;
    private HSVideoFileBrowser mVideoFileBrowser;
    private HSDocFileBrowser mDocFileBrowser;
    private HSMusicFileBrowser mMusicFileBrowser;

    /**
     * Parallel to mViews: initData adds a browser here and its view there in the same case, and
     * every lookup uses mViewPager.getCurrentItem() as the index into this list.
     */
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<HSFileBrowser>();

    private TextView tvTitle, cancel, selectall, selectcount;
    private Button mBtnUpload;
    private View llRight, lloperation, mEditFooter, llVerticalOperation;
    public ImageView edit;
    private TextView mBack, llCopy, llRename, llCut, llDelete, llShare;
    private RelativeLayout mTitleHeader, mSelectHeader;
    private LinearLayout llPath;
    private LinearLayout llBottomOperate;
    private ImageView mMusic;
    private TextView tvChoosePath, tvShare, tvCopy1, tvDelete1, tvShare1, tvShare2, tvCopy2, tvDelete2, tvMove, tvSort, tvFileType;
    private RelativeLayout mFeedbackHeader, rlFeedbackPicture;
    private View llShare1, llCopy1, llMove1, llDelete1, shareLine, copyLine, moveLine, rlSortView;

    private ImageView imgShare1, imgCopy1, imgDelete1, imgMove1;
    /**
     * Taken from the "currentItem" extra and compared with the R.string.h100 and R.string.w100
     * resource ids in setEnabled to decide whether the move option stays visible for the all-files
     * category.
     */
    private int currentId;
    private ProgressBar progressBar;
    private ImageView mCancel;
    /**
     * Drives the select-all button label. selecAll and SendMessageSelectCount set it to true;
     * cancel and refresh reset it to false.
     */
    private Boolean isSelectAll = false;
    /**
     * The directory removed by doFinish after finish() is requested.
     */
    private String downloadDir = HSApplication.CACHE;
    /**
     * Filled by onActivityReenter from the returning preview's extras, then consumed and set back
     * to null by the exit shared-element callback in onCreate.
     */
    private Bundle mReenterState;
    /**
     * Only read when entering edit mode; a null value is treated the same as a writable disk.
     */
    private String diskStatus = null;
    private long parentMenuId;
    HSFileItem fileItem;
    private boolean isEdit = false;
    private String currentPath = "/";
    /**
     * Last count delivered by SendMessageSelectCount. The back key, the chooser result and focus
     * changes use it to decide whether to stay in edit mode and whether the upload button is
     * enabled.
     */
    private int selectCount;
    private int totalNum;
    /**
     * Recomputed by uploadToH100 as the sum of File.length() over the selected entries;
     * sendProgress divides by it and does nothing while it is 0.
     */
    private long totalSize;
    private long currentByte = 0;
    private boolean newVersion;
    private int screenWidth;
    private int modeType = HSModeType.TimeMode.getModeType();
    private List<HSFileItem> fileItemList;
    /**
     * Rebuilt from scratch on each uploadToH100 call. Folders are replaced by a new operation item
     * carrying their flattened file list, and plain files are passed through as they were
     * selected.
     */
    private List<HSFileItemForOperation> mH100FileList = new ArrayList<>();
    private SupportPopupWindow sortPop;
    private View sortView, llSortTime, llSortName;
    /**
     * localPath, targetPath and folderPathList form the working state of one folder walk.
     * localPath is the parent directory of the selected item, and targetPath maps a path under it
     * onto the chosen upload root. getFileList appends each mapped subfolder to folderPathList.
     */
    private String localPath = "/";
    private String targetPath = "/";
    private List<String> folderPathList;
    private boolean h100IsNewVersion;
    /**
     * Located lazily by findVisibleAbsListView on the first touch. shouldHideView resets both to
     * null so that the next touch searches the current layout again.
     */
    private AbsListView absListView;
    private RecyclerView recyclerView;
    private Boolean isOperate = false;
    /**
     * While true, backToSourceView does nothing, so a confirmation dialog cannot be bypassed by
     * another close path; each dialog button clears it before continuing.
     */
    private Boolean mobileDialogShow = false;
    /**
     * Destination shown in the path label. It is set from the default-path events and from the
     * chooser result (request 33), and it is passed back into the chooser.
     */
    private String choosePath = "";
    /**
     * Filled by the quota response in showH100Disk. The combined list holds the internal mounted
     * disks first and the external ones after them.
     */
    private ArrayList<HSDiskList.DiskListBean> mMountediskList = new ArrayList<HSDiskList.DiskListBean>();
    private ArrayList<HSDiskList.DiskListBean> mExternalMountediskList = new ArrayList<HSDiskList.DiskListBean>();
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<HSDiskList.DiskListBean>();
    /**
     * Field, not local: localToHUpLoad only overwrites it when a mounted disk path is contained in
     * the upload path, so with no match it keeps whatever an earlier call left.
     */
    private long availableSpace;
    private String h100saveGateway;
    private String h100AccessToken;
    /**
     * Given only to the all-files browser. After each folder change, the browser calls this so
     * that naviBar shows the same path as mAllFileBrowser.
     */
    IFileNavi fileNavi = new IFileNavi() {
        @Override
        public void setNaviPath() {
            currentPath = mAllFileBrowser.getCurrentPath();
            naviBar.setCurrentPath(currentPath);
        }
    };
    private Intent intent;
    /**
     * Category index from the "index" extra: 0 all files, 1 images, 2 video, 3 music, 4 documents.
     * Any other value creates no browser in initData.
     */
    private int inx;
    private String newName;
    private List<HSFileItemForOperation> fileItemsList;
    /**
     * fromBaby and fromScreenShot pick which bottom bar showBottomView shows and which header
     * showHeaderView uses; if both are set, the baby bar wins and the feedback header still shows.
     */
    private boolean fromBaby = false;
    private boolean fromScreenShot = false;
    private String babyAblumId = "";
    private String alblumName;

    /**
     * Starts true and is set true again after the no-space dialog; backToSourceView shows the
     * network toast only when it is false during a file operation.
     */
    private boolean isUploadSuccess = true;
    /**
     * Request code for the network settings screen opened from the Wi-Fi-only dialog; a RESULT_OK
     * return retries the whole upload through localToHUpLoad.
     */
    public static final int WIFI_TRANSFER = 3333;

    @BindView(R.id.more)
    ImageView imgMore;

    private TextView  tvChooseTip, tvAddFeedbackPhoto;
    private Button btnAddBabyPhoto;
    private RelativeLayout   rlBabyUpload, rllUpload;
    private TextView feedbackBack, feedbackCancel, feedbackCount;
    /**
     * Time of the last accepted upload-button press, used to drop repeats within 1500 ms.
     */
    private long lastClickTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The layout must be set before ButterKnife.bind and the findViewById calls below,
        // otherwise naviBar and the other views are not found.
        setContentView(R.layout.activity_local_file);
        fromBaby = getIntent().getBooleanExtra("fromBabyPhotos", false);
        fromScreenShot = getIntent().getBooleanExtra("ScreenShotPath", false);
        // Registered here and unregistered in onDestroy; onEventMainThread receives the refresh
        // and default-path events.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Only the all-files category (index 0) keeps the path bar, because only that browser gets
        // a naviBar click handler in initData.
        inx = intent.getIntExtra("index",0);
        if(inx!=0){
            naviBar.setVisibility(View.GONE);
        }
        currentId = intent.getIntExtra("currentItem", 0);
        // Shared data set handed to the image browser in initData; it is read from the
        // application, not from the intent.
        mData = HSApplication.mData;
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        currentItem = 0;     // 此值为全局变量，此处重置为0
        h100IsNewVersion = HSH100Util.isH100NewVersion(this, "V1.1.0_Build_170913");
        // The order matters. initView must run before initView2, which attaches a listener to
        // llPath and calls showHeaderView on headers found in initView. initView1 must run before
        // initData and setGrayView, which toggle llShare1, shareLine and rlSortView.
        initView();
        initView1();
        initView2();
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        initData();
        // The adapter is attached only after initData has filled mViews, so getCount already
        // reflects the single page.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        // 拦截元素共享动画事件
        ActivityCompat.setExitSharedElementCallback(mContext, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Runs when returning from a full-screen preview. It remaps "shared_image" to the
                // grid thumbnail of the returned position, or to returnTarget when no grid is
                // cached. It does nothing unless onActivityReenter stored a bundle.
                Bundle reenterState = getReenterState();
                if (reenterState != null) {
                    // The returned position counts only files. The header loop below shifts it
                    // past each section header at or before it: with headers at [0, 5], position 4
                    // becomes 5 at header 0, then 6 at header 5, and adapter position 6 is used.
                    int i = reenterState.getInt("position", 0);
                    sharedElements.clear();
                    if (recyclerView != null) {
                        List<Integer> headerList = new ArrayList<>();
                        if (recyclerView.getAdapter() instanceof HSFileRecyclerAdapter) {
                            headerList = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof LocalRecyclerAdapter) {
                            headerList = ((LocalRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof HSH100ImageAdapter) {
                            headerList = ((HSH100ImageAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof HSH100FileRecycleAdapter) {
                            headerList = ((HSH100FileRecycleAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        } else {
                            // Any adapter type not listed above is cast to HSFileRecyclerAdapter
                            // as the fallback.
                            headerList = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                        }
                        // Header positions are assumed to be in ascending order; the loop stops at
                        // the first header beyond the shifted position.
                        for (int j = 0; j < headerList.size(); j++) {
                            if (headerList.get(j) <= i) {
                                i++;
                            } else {
                                break;
                            }
                        }
                        View view = recyclerView.findViewHolderForAdapterPosition(i).itemView;
                        (sharedElements).put("shared_image", view.findViewById(R.id.iv_image));
                        // The bundle is cleared in both branches, so a later exit without a
                        // preview does not reuse a stale position. When the list is not a grid,
                        // the fixed returnTarget frame serves as the shared element.
                        setReenterState(null);
                    } else {
                        (sharedElements).put("shared_image", returnTarget);
                        setReenterState(null);
                    }
                }
            }
        });

        // Paging stays off; every later mode change (edit, cancel, refresh, selection updates)
        // sets it to false again.
        mViewPager.setScroll(false);
        // The browser's onResume is called by hand here because the pager does not forward
        // lifecycle calls to the page views.
        mFileBrowsers.get(currentItem).onResume();
        // Both the root and the current path start as "/", the initial value of currentPath.
        naviBar.setRootPath(currentPath);
        naviBar.setCurrentPath(currentPath);
        setGrayView();
    }

    private void initView2() {
        rllUpload = findViewById(R.id.rll_img_upload);
        rlBabyUpload = findViewById(R.id.rl_baby_upload);
        rlFeedbackPicture = findViewById(R.id.rl_feedback_picture);
        mFeedbackHeader = findViewById(R.id.feedback_style_header);
        tvChooseTip = findViewById(R.id.tv_choose_tip);
        btnAddBabyPhoto = findViewById(R.id.tv_add_baby_photo);
        tvAddFeedbackPhoto = findViewById(R.id.tv_add_feedback_photo);
        tvChoosePath = findViewById(R.id.tv_choose_path);
        mBtnUpload = findViewById(R.id.btn_upload);
        feedbackBack = findViewById(R.id.feedback_style_back);
        feedbackCount = findViewById(R.id.feedback_style_selectcount);
        feedbackCancel = findViewById(R.id.feedback_style_cancel);

        feedbackBack.setOnClickListener(onClickListener);
        feedbackCancel.setOnClickListener(onClickListener);
        tvChoosePath.setOnClickListener(onClickListener);
        llPath.setOnClickListener(onClickListener);
        mBtnUpload.setOnClickListener(onClickListener);
        btnAddBabyPhoto.setOnClickListener(onClickListener);
        tvAddFeedbackPhoto.setOnClickListener(onClickListener);

        // The bottom bar and header are chosen once here from the launch flags, and the select-all
        // button starts in its "select all" state.
        showBottomView();
        
        showHeaderView(true);
        selectall.setText(getString(R.string.select_all));
    }

    private void showBottomView() {
        // The three bottom bars are mutually exclusive; the checks run in order, so fromBaby takes
        // priority over fromScreenShot.
        if (fromBaby) {
            rllUpload.setVisibility(View.GONE);
            rlBabyUpload.setVisibility(View.VISIBLE);
            rlFeedbackPicture.setVisibility(View.GONE);
        } else if(fromScreenShot){
            rllUpload.setVisibility(View.GONE);
            rlBabyUpload.setVisibility(View.GONE);
            rlFeedbackPicture.setVisibility(View.VISIBLE);
        } else {
            rllUpload.setVisibility(View.VISIBLE);
            rlBabyUpload.setVisibility(View.GONE);
            rlFeedbackPicture.setVisibility(View.GONE);
        }
    }
    
    private void showHeaderView(boolean header){
        // Screenshot-feedback mode always shows its own header and ignores the header argument;
        // otherwise true shows the title header and false the selection header.
        if(fromScreenShot){
            mTitleHeader.setVisibility(View.GONE);
            mSelectHeader.setVisibility(View.GONE);
            mFeedbackHeader.setVisibility(View.VISIBLE);
        }else if(header){
            mTitleHeader.setVisibility(View.VISIBLE);
            mSelectHeader.setVisibility(View.GONE);
            mFeedbackHeader.setVisibility(View.GONE);
        }else{
            mTitleHeader.setVisibility(View.GONE);
            mSelectHeader.setVisibility(View.VISIBLE);
            mFeedbackHeader.setVisibility(View.GONE);
        }
    }
    
    private void setGrayView() {
        // Images (index 1) show the share entry and hide the whole sort row. Every other category
        // hides share and shows the sort text. This is re-applied on each onResume.
        if(inx == 1){
            llShare1.setVisibility(View.VISIBLE);
            shareLine.setVisibility(View.VISIBLE);
            rlSortView.setVisibility(View.GONE);
        }else {
            llShare1.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
            tvSort.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        llBottomOperate = findViewById(R.id.llBottomOperate);
        // The bottom operation bar starts hidden; the edit and selection callbacks show the
        // matching operation rows later.
        llBottomOperate.setVisibility(View.GONE);
        returnTarget = findViewById(R.id.returnTarget);
        lloperation = findViewById(R.id.lloperation);
        llVerticalOperation = findViewById(R.id.llVerticalOperation);
        llPath = findViewById(R.id.ll_path);
        mViewPager = (HSViewPager) findViewById(R.id.viewpager_content);
        mSelectHeader = findViewById(R.id.lySelect);
        mTitleHeader = findViewById(R.id.lyTitle);
        mEditFooter = findViewById(R.id.llEdit);
        tvTitle = findViewById(R.id.title);
        llRight = findViewById(R.id.llRight);
        edit = findViewById(R.id.edit);
        // The edit icon starts visible; editDisable and shouldHideView toggle it afterwards.
        edit.setVisibility(View.VISIBLE);
        mBack = findViewById(R.id.back_btn);
        mMusic = findViewById(R.id.fly_music);
        mMusic.setVisibility(View.GONE);

        cancel = findViewById(R.id.cancel);
        selectall = findViewById(R.id.selectall);
        selectcount = findViewById(R.id.selectcount);

        progressBar = findViewById(R.id.progress);
        progressBar.setProgress(0);
        mCancel = findViewById(R.id.progress_cancel);
        llCopy = findViewById(R.id.tvCopy);
        llRename = findViewById(R.id.tvRename);
        llCut = findViewById(R.id.tvCut);
        llDelete = findViewById(R.id.tvDelete);
        llShare = findViewById(R.id.tvShare);

        edit.setOnClickListener(onClickListener);
        mBack.setOnClickListener(onClickListener);
        mMusic.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        selectall.setOnClickListener(onClickListener);
        llDelete.setOnClickListener(onClickListener);
        llShare.setOnClickListener(onClickListener);
        llRename.setOnClickListener(onClickListener);
        llCopy.setOnClickListener(onClickListener);
        llCut.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);
    }

    private void initView1() {
         llShare1 = findViewById(R.id.llShare1);
        llCopy1 = findViewById(R.id.llCopy1);
        llMove1 = findViewById(R.id.llMove1);
        tvMove = findViewById(R.id.tvMove);
        imgMove1 = findViewById(R.id.imgMove1);
        moveLine = findViewById(R.id.moveLine);
        llDelete1 = findViewById(R.id.llDelete1);
        // tvShare1, tvCopy1 and tvDelete1 look up the same ids as llShare, llCopy and llDelete in
        // initView, so each pair refers to the same view.
        tvShare1 = findViewById(R.id.tvShare);
        tvCopy1 = findViewById(R.id.tvCopy);
        tvDelete1 = findViewById(R.id.tvDelete);
        imgShare1 = findViewById(R.id.imgShare1);
        imgCopy1 = findViewById(R.id.imgCopy1);
        imgDelete1 = findViewById(R.id.imgDelete1);

        tvShare2 = findViewById(R.id.tvShare2);
        tvCopy2 = findViewById(R.id.tvCopy2);
        tvDelete2 = findViewById(R.id.tvDelete2);

        shareLine = findViewById(R.id.shareLine);
        copyLine = findViewById(R.id.copyLine);
        rlSortView = findViewById(R.id.rlSortView);
        tvFileType = findViewById(R.id.tvFileType);
        tvSort = findViewById(R.id.tvSort);

        tvSort.setOnClickListener(onClickListener);
        llShare1.setOnClickListener(onClickListener);
        llCopy1.setOnClickListener(onClickListener);
        llMove1.setOnClickListener(onClickListener);
        llDelete1.setOnClickListener(onClickListener);
    }

    private void initData() {
        // For the h100 main device, this starts the default upload path lookup and the disk space
        // query before the browser is built, so the disk lists may still be empty when the first
        // upload is requested.
        if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {    // h100
            HSUploadFileManager.getInstance().getDefaultUploadPath(this);
            showH100Disk();
        }
        // Only the browser list is cleared; initData runs only from onCreate, so mViews is still
        // empty at this point.
        mFileBrowsers.clear();
        switch (inx) {
            case 0:
                tvTitle.setText(getString(R.string.all));
                llShare1.setVisibility(View.GONE);
                mAllFileBrowser = new HSAllFileBrowser(this);
                mAllFileBrowser.setFileNavi(fileNavi);
                mFileBrowsers.add(mAllFileBrowser);
                mViews.add(mAllFileBrowser.getView());
                // Tapping a segment of the path bar moves the all-files browser to that path,
                // reloads its data and updates the bar. Returning null satisfies the Kotlin Unit
                // return type.
                naviBar.setOnClick(new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String path) {
                        mAllFileBrowser.setCurrentPath(path);
                        mAllFileBrowser.resetDataRefresh();
                        naviBar.setCurrentPath(path);
                        return null;
                    }
                });
                break;
            case 1:
                tvTitle.setText(getString(R.string.img));
                llShare1.setVisibility(View.VISIBLE);
                // Screenshot-feedback mode builds the image browser with the extra argument 1;
                // normal mode uses the two-argument constructor.
                if (fromScreenShot) {
                    mImageFileBrowser = new HSImageFileBrowser(this, mData , 1);
                } else {
                    mImageFileBrowser = new HSImageFileBrowser(this, mData);
                }
                mViews.add(mImageFileBrowser.getView());
                mFileBrowsers.add(mImageFileBrowser);
                break;
            case 2:
                tvTitle.setText(getString(R.string.video));
                llShare1.setVisibility(View.GONE);
                mVideoFileBrowser = new HSVideoFileBrowser(this);

                mFileBrowsers.add(mVideoFileBrowser);
                mViews.add(mVideoFileBrowser.getView());
                break;
            case 3:
                tvTitle.setText(getString(R.string.music));
                llShare1.setVisibility(View.GONE);
                mMusicFileBrowser = new HSMusicFileBrowser(this);

                mFileBrowsers.add(mMusicFileBrowser);
                mViews.add(mMusicFileBrowser.getView());
                break;
            case 4:
                tvTitle.setText(getString(R.string.doc));
                llShare1.setVisibility(View.GONE);
                mDocFileBrowser = new HSDocFileBrowser(this);

                mFileBrowsers.add(mDocFileBrowser);
                mViews.add(mDocFileBrowser.getView());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with "isRefresh" set to true leaves edit mode and reloads the list; any other
        // new intent is ignored.
        boolean refresh = intent.getBooleanExtra("isRefresh", false);
        if (refresh) {
            refresh();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the share and sort visibility after returning from another screen, then
        // reports the resume to the analytics agent.
        setGrayView();
        MobclickAgent.onResume(this);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Entering edit mode disables every action until SendMessageSelectCount reports a
                // count above zero. It hides the disk view and tells the current browser to show
                // selection, and a read-only disk hides delete and its divider.
                case R.id.edit:
                    setEnabled(false);
                    tvSort.setEnabled(false);
                    lloperation.setVisibility(View.VISIBLE);
                    showHeaderView(false);
                    mEditFooter.setVisibility(View.VISIBLE);
                    mViewPager.setScroll(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();

                    if (diskStatus != null) {
                        if (diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                            llDelete1.setVisibility(View.GONE);
                            copyLine.setVisibility(View.GONE);
                        } else {
                            llDelete1.setVisibility(View.VISIBLE);
                            copyLine.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llDelete1.setVisibility(View.VISIBLE);
                        copyLine.setVisibility(View.VISIBLE);
                    }
                    edit();
                    break;
                case R.id.back_btn:
                    // At the root, the current pager index is returned with RESULT_OK and the
                    // cache directory is deleted. Otherwise it moves up one folder, through goBack
                    // for the all-files browser and through the browser's own goBack for the other
                    // categories.
                    if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                        intent = new Intent();
                        intent.putExtra("currentItem", mViewPager.getCurrentItem());
                        setResult(RESULT_OK, intent);
                        doFinish();
                    } else {
                        if(inx==0) {
                            goBack();
                        }else {
                            mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
                        }
                    }
                    break;
                case R.id.feedback_style_back:
                    // Leaves screenshot-feedback mode with a plain finish: no result is set and
                    // the shared selection is not cleared.
                    finish();
                    break;
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.feedback_style_cancel:
                    // Cancelling feedback goes through backToSourceView, which clears the shared
                    // selection and returns result 34.
                    backToSourceView(false);
                    break;
                case R.id.selectall:
                    selecAll();
                    break;
                case R.id.tvSort:
                    // The popup is built once, on first use, and then toggled. The highlighted row
                    // mirrors the browser's current sort mode: name ascending, time descending, or
                    // neither for any other mode.
                    if (sortPop == null) {
                        showSortPop();
                    }
                    if (sortPop.isShowing()) {
                        sortPop.dismiss();
                    } else {
                        if (mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode() == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                        } else if (mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode() == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                        } else {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(false);
                        }
                        sortPop.showAsDropDown(tvSort);
                    }
                    break;
                case R.id.llName:
                    // The llName and llTime rows live in the popup and get this listener in
                    // showSortPop. Each sorts the current browser, records the mode and closes the
                    // popup.
                    mFileBrowsers.get(mViewPager.getCurrentItem()).sortByName();
                    modeType = HSModeType.NameMode.getModeType();
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                    sortPop.dismiss();
                    break;
                case R.id.llTime:
                    mFileBrowsers.get(mViewPager.getCurrentItem()).sortTime();
                    modeType = HSModeType.TimeMode.getModeType();
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                    sortPop.dismiss();
                    break;
                case R.id.tv_add_baby_photo:
                    // The baby-album button calls this directly, without the 1500 ms debounce used
                    // by the upload button.
                    ensureUploadPathAndCount();
                    break;
                case R.id.tv_add_feedback_photo:
                    ensureFeedback();
                    break;
                case R.id.btn_upload:
                    long time = Calendar.getInstance().getTimeInMillis();
                    // Debounce: after an accepted press at 10000 ms, a press at 11000 ms (gap
                    // 1000) is ignored and one at 11600 ms (gap 1600) is accepted and becomes the
                    // new reference.
                    if (time - lastClickTime > 1500) {
                        lastClickTime = time;
                        ensureUploadPathAndCount();
                    }
                    break;
                case R.id.tv_choose_path:
                case R.id.ll_path:
                    // Both the path text and its surrounding row open the chooser with the current
                    // destination.
                    chooseUploadPath(choosePath);
                    break;
            }
        }
    };

    private void goBack() {
        mAllFileBrowser.goBack();
    }

    private void ensureFeedback() {
        // Re-reads the shared selection, since it may have changed since onCreate.
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        if (fileItemsList.size() > 0) {
            int failCount = 0;
            int reuseCount = 0;
            // Only the first four selected items are examined; with six selected, indices 4 and 5
            // are ignored and not counted as failures.
            for (int i = 0; i < fileItemsList.size() && i < 4; i++) {
                HSFileItemForOperation fileItemForOperation = fileItemsList.get(i);
                FeedbackPictureBean feedbackPictureBean = new FeedbackPictureBean();
                feedbackPictureBean.setPath(fileItemForOperation.getFileItem().getFilePath());
                feedbackPictureBean.setSize(fileItemForOperation.getFileItem().getFileSize());
                // The extension is the text after the last dot: "a/b.JPG" gives "JPG". A path with
                // no dot gives lastIndexOf -1, so the whole path is used.
                String fileExtension = feedbackPictureBean.getPath().substring(feedbackPictureBean.getPath().lastIndexOf(".") + 1);
                // 限制图片大小为10M内，且必须为支持的反馈图片类型
                if (feedbackPictureBean.getSize() > 10 * 1024 * 1024 || !HSTypeResource.get().isFeedbackPicType(fileExtension)) {
                    // Items over 10 * 1024 * 1024 = 10485760 bytes, or with an extension the type
                    // table rejects, are only counted and never added.
                    failCount++;
                    continue;
                } else {
                    boolean hasBeanInList = false;
                    List<FeedbackPictureBean> feedbackPictureBeanList = FeedbackPictureManager.getFeedList();
                    // Duplicates are found by exact path comparison against the manager's current
                    // list; a match is counted as reused and not added again.
                    for (int j = 0; j < feedbackPictureBeanList.size(); j++) {
                        FeedbackPictureBean bean = feedbackPictureBeanList.get(j);
                        if (bean.getPath().equals(feedbackPictureBean.getPath())) {
                            hasBeanInList = true;
                        }
                    }
                    if (hasBeanInList) {
                        reuseCount++;
                        continue;
                    }
                    FeedbackPictureManager.getFeedList().add(feedbackPictureBean);
                }
            }

            // Failures and reuses are reported in separate toasts, each formatted with its own
            // count.
            if (failCount > 0) {
                String failMsg = String.format(getString(R.string.feedback_picture_check_fail_tip), failCount);
                ToastUtil.showShortToast(failMsg);
            }
            if (reuseCount > 0) {
                String reuseMsg = String.format(getString(R.string.feedback_picture_check_fail_tip1), reuseCount);
                ToastUtil.showShortToast(reuseMsg);
            }
        }
        // The selection is cleared even when nothing was selected, and the screen then closes with
        // result 34.
        HSApplication.getInstance().getmDataForOperation().getFileItems().clear();
        backToSourceView(false);
    }

    private void ensureUploadPathAndCount() {
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        if (fileItemsList.size() > 0) {
            if (fromBaby) {
                // In the baby flow, a missing album list or an empty current album id ends the
                // call silently, with no toast.
                int index = HSApplication.getInstance().getCurrentBabyAlbumIndex();
                if (HSApplication.getInstance().getBabyAlbumBeanList() != null) {
                    BabyAlbumBean bean = HSApplication.getInstance().getBabyAlbumBeanList().get(index);
                    babyAblumId = HSApplication.getInstance().getCurrentBabyAblumId();
                    if ("".equals(babyAblumId)) {
                        return;
                    }
                    alblumName = bean.getName();
                    ensureUploadFile(HSApplication.CURRENT_MAIN_DEVICE);
                } else {
                    return;
                }
            } else {
                // The default path still equal to the "select upload path" label text means no
                // destination was ever set, so the upload is refused with a toast.
                if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.equals(getString(R.string.select_upload_path))) {
                    ToastUtil.showShortToast(R.string.no_available_upload_path);
                } else {
                    ensureUploadFile(HSApplication.CURRENT_MAIN_DEVICE);
                }
            }
        } else {
            // An empty selection never reaches the upload code.
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    private void chooseUploadPath(String choosePath) {
        Intent intent = new Intent(this, HSUploadChoosePathActivity.class);
        Bundle bundle = new Bundle();
        // Sets the shared static index to 1 before launching. The chooser answers with request
        // code 33, which onActivityResult handles.
        currentItem = 1;
        bundle.putInt("currentItem", currentItem);
        bundle.putInt("preItem", R.string.h100);
        bundle.putString("choosePath", choosePath);
        bundle.putSerializable("type", HSFileManager.FileOperationType.COPY);
        intent.putExtras(bundle);
        startActivityForResult(intent, 33);
    }

    private void edit() {
        lloperation.setVisibility(View.VISIBLE);
        // The copy button reads "export" while the shared export flag is set, for example after
        // sendAllDataIsReceive(true).
        if(HSApplication.isExport) {
            tvCopy1.setText(getString(R.string.export));
        }else{
            tvCopy1.setText(getString(R.string.copy_to));
        }
        switch (inx){
            case 0:
                mAllFileBrowser.setEdit(true);
                break;
            case 1:
                // Images use the vertical operation bar in place of the horizontal one; the other
                // categories keep lloperation visible.
                llVerticalOperation.setVisibility(View.VISIBLE);
                lloperation.setVisibility(View.GONE);
                mImageFileBrowser.setEdit(true);
                break;
            case 2:
                mVideoFileBrowser.setEdit(true);
                break;
            case 3:
                mMusicFileBrowser.setEdit(true);
                break;
            case 4:
                mDocFileBrowser.setEdit(true);
                break;
            default:
                break;
        }

    }

    private void selecAll() {
        if (!isSelectAll) {
            // The first press selects everything in the current browser; a second press goes
            // through cancel(), which also leaves edit mode.
            mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(false, true);
            selectall.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            cancel();
        }
    }

    private void showSortPop() {
        sortView = getLayoutInflater().inflate(R.layout.popuwindow_sort, null);
        llSortName = sortView.findViewById(R.id.llName);
        llSortTime = sortView.findViewById(R.id.llTime);
        llSortName.setOnClickListener(onClickListener);
        llSortTime.setOnClickListener(onClickListener);
        sortPop = new SupportPopupWindow(sortView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches and focus let the popup close on its own.
        sortPop.setOutsideTouchable(true);// 点击区域外可隐藏popupWindow
        sortPop.setFocusable(true);// 获取焦点
        // 触摸弹窗内容时关闭弹窗
        sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup content dismisses it. Returning false leaves the event
                // unconsumed.
                if (sortPop.isShowing()) {
                    sortPop.dismiss();
                }
                return false;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onEventMainThread(String event) {
        // A REFRESH_DATA event leaves edit mode and reloads the list.
        if (event.equals(HSApplication.REFRESH_DATA)) {
            refresh();
        } else if (event.equals("GET_DEFALUT_PATH_SUCCESS") || event.equals("GET_W100_DEFALUT_PATH_SUCCESS")) {
            // Either default-path event enables the path label and copies the application's
            // default path into choosePath. The placeholder label is shown as is; a real path is
            // shown in display form.
            tvChoosePath.setTextColor(getResources().getColor(R.color.bule_51a3ff));
            tvChoosePath.setEnabled(true);
            choosePath = HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH;
            if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.equals(mContext.getString(R.string.select_upload_path))) {
                tvChoosePath.setText(mContext.getString(R.string.select_upload_path));
            } else {
                tvChoosePath.setText(StringUtil.getFileNamePath(mContext, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The list or grid is searched only while both references are null: on the first touch,
        // and again after shouldHideView clears them.
        if (absListView == null && recyclerView == null) {
            findVisibleAbsListView();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void findVisibleAbsListView() {
        // The search starts at the current browser's root view.
        ViewGroup viewRoot = (ViewGroup) mFileBrowsers.get(mViewPager.getCurrentItem()).getView();
        findVisibleAbsListView(viewRoot);
    }

    private void findVisibleAbsListView(ViewGroup viewRoot) {
        int currentItem = mViewPager.getCurrentItem();
        // The grid reference is set only when the current browser is in grid mode, and it is set
        // to null otherwise, so the reenter code can tell the two layouts apart.
        if (mFileBrowsers.get(currentItem).getViewMode() == HSFileManager.ViewMode.GRIDVIEW) {
            recyclerView = mFileBrowsers.get(currentItem).getRecyclerView();
        } else {
            recyclerView = null;
        }
        // Any previously found list loses its scroll listener before the search starts again.
        if (absListView != null) {
            absListView.setOnScrollListener(null);
            absListView = null;
        }
        // Depth-first search: the first visible AbsListView whose direct parent is visible and
        // whose adapter has at least one item wins. The check at the top of each iteration stops
        // the outer loops once a nested call has found one.
        for (int i = 0; i < viewRoot.getChildCount(); i++) {
            if (absListView != null) {
                return;
            }
            View child = viewRoot.getChildAt(i);
            if (child instanceof AbsListView) {
                if (child.getVisibility() == View.VISIBLE
                        && viewRoot.getVisibility() == View.VISIBLE) {
                    AbsListView listView = ((AbsListView) child);
                    if (listView.getAdapter() != null && listView.getAdapter().getCount() != 0) {
                        absListView = listView;
                    }
                }

            } else if (child instanceof ViewGroup) {
                findVisibleAbsListView((ViewGroup) child);
            }
        }
    }

    private void refresh() {
        // Leaves edit mode and reloads the current browser's data; unlike cancel, it does not
        // clear the shared selection or the export flag.
        showHeaderView(true);
        mEditFooter.setVisibility(View.GONE);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isEdit = false;
        tvSort.setEnabled(true);
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).resetDataRefresh();
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        // The disk view is shown only at the root folder and hidden inside any subfolder.
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    private void cancel() {
        // The shared selection and cloud data are cleared only when non-empty, then the export
        // flag and every edit-mode control are reset.
        if(HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0){
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        HSApplication.isExport = false;
        isEdit = false;
        tvSort.setEnabled(true);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        showHeaderView(true);
        mEditFooter.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        isSelectAll = false;
        selectall.setText(getString(R.string.select_all));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request 1 reloads the list only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
            case 33:
                // Only the chooser's RESULT_CHOOSE_PATH code with data counts as a choice. The
                // upload button then follows the current selection count, and the label changes
                // only when a non-empty path came back.
                if (data != null && resultCode == HSUploadFileManager.RESULT_CHOOSE_PATH) {
                    choosePath = data.getStringExtra("choosePath");
                    if (selectCount > 0) {
                        mBtnUpload.setEnabled(true);
                    } else {
                        mBtnUpload.setEnabled(false);
                    }
                    if (choosePath != null && !choosePath.equals("")) {
                        tvChoosePath.setText(StringUtil.getFileNamePath(mContext, choosePath));
                    }
                } else {
                    // Any other return restores the label from the application default; choosePath
                    // is updated only when that default is a real path and not the placeholder.
                    if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.equals(mContext.getString(R.string.select_upload_path))) {
                        tvChoosePath.setText(mContext.getString(R.string.select_upload_path));
                    } else {
                        tvChoosePath.setText(StringUtil.getFileNamePath(mContext, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH));
                        choosePath = HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH;
                    }
                }
                break;
            case WIFI_TRANSFER:
                if (resultCode == RESULT_OK) {
                    // Coming back from the network settings screen with RESULT_OK repeats the full
                    // upload check, including the free-space test.
                    localToHUpLoad();
                }
                break;

        }
    }

    private int getIndex(String filePath) {
        // Compares only with the adapter's first item: it returns 0 when the path matches that
        // item and -1 in every other case. It needs absListView to be set and its items to be
        // HSFileItemForOperation.
        int imgPosition = -1;
        if (absListView.getAdapter().getCount() > 0) {
            String firstFilePath = ((HSFileItemForOperation) absListView.getAdapter().getItem(0)).getFileItem().getFilePath();
            if (filePath.equals(firstFilePath)) {
                imgPosition = 0;
            }
        }
        return imgPosition;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back in edit mode with files selected only leaves edit mode. In every other case it
            // also moves up one folder, or at the root returns the pager index, resets the
            // browser's back state, cancels the long connection and finishes.
            if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit() || isEdit) {
                if (selectCount > 0) {
                    cancel();
                } else {
                    cancel();
                    if (!mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                        if(inx==0){
                            goBack();
                        }else {
                            mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
                        }
                    } else {
                        intent = new Intent();
                        intent.putExtra("currentItem", mViewPager.getCurrentItem());
                        setResult(RESULT_OK, intent);
                        mFileBrowsers.get(mViewPager.getCurrentItem()).setBackState();
                        HSLongConnectOKHttp.getInstance().cancel();
                        doFinish();
                    }
                }
            } else {
                cancel();
                if (!mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                    if(inx==0){
                        goBack();
                    }else {
                        mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
                    }
                } else {
                    intent = new Intent();
                    intent.putExtra("currentItem", mViewPager.getCurrentItem());
                    setResult(RESULT_OK, intent);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setBackState();
                    HSLongConnectOKHttp.getInstance().cancel();
                    doFinish();
                }
            }
            // The back key is handled entirely here; super.onKeyDown is not called for it.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void doFinish() {
        finish();
        // The cache directory is removed right after finish() is requested, so a preview cached
        // there is gone once the screen closes.
        FileUtil.deleteDirectory(downloadDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void setEnabled(boolean enabled) {
        tvShare1.setEnabled(enabled);
        tvCopy1.setEnabled(enabled);
        tvDelete1.setEnabled(enabled);
        imgShare1.setEnabled(enabled);
        imgCopy1.setEnabled(enabled);
        imgDelete1.setEnabled(enabled);
        llShare1.setEnabled(enabled);
        llCopy1.setEnabled(enabled);
        llMove1.setEnabled(enabled);
        imgMove1.setEnabled(enabled);
        tvMove.setEnabled(enabled);

        mBtnUpload.setEnabled(enabled);

        tvAddFeedbackPhoto.setEnabled(enabled);

        btnAddBabyPhoto.setEnabled(enabled);

        // Move is only ever hidden here, never shown. It stays as the layout has it only for the
        // all-files category when currentId is the h100 or w100 id.
        if (inx == 0) {
            if (currentId != R.string.h100 && currentId != R.string.w100) {
                llMove1.setVisibility(View.GONE);
                moveLine.setVisibility(View.GONE);
            }
        }else {
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        }

        llDelete1.setEnabled(enabled);
        tvShare2.setEnabled(enabled);
        tvCopy2.setEnabled(enabled);
        tvDelete2.setEnabled(enabled);
    }

    @Override
    public void SendMessageSelectCount(int count) {

        // Every action button follows the selection: any count above zero enables them, and zero
        // disables them.
        if (count > 0) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        // The button label tracks whether everything is selected: with 10 items, 10 selected shows
        // "clear all" and 9 shows "select all".
        if (count == mFileBrowsers.get(mViewPager.getCurrentItem()).getDataCount()) {
            selectall.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            selectall.setText(getString(R.string.select_all));
            isSelectAll = false;
        }

        // While the browser is in edit mode, each count update re-applies the selection header,
        // the edit footer and the operation bar (vertical for images, horizontal otherwise), and
        // keeps delete visible unless exporting.
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
            showHeaderView(false);
            mEditFooter.setVisibility(View.VISIBLE);
            showBottomView();
            tvSort.setEnabled(false);
            if (inx == 1) {
                lloperation.setVisibility(View.GONE);
                llVerticalOperation.setVisibility(View.VISIBLE);
            } else {
                llVerticalOperation.setVisibility(View.GONE);
                lloperation.setVisibility(View.VISIBLE);
                if(HSApplication.isExport) {
                    tvCopy1.setText(getString(R.string.export));
                }else{
                    tvCopy1.setText(getString(R.string.copy_to));
                    llDelete1.setVisibility(View.VISIBLE);
                }
            }
            mViewPager.setScroll(false);
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
        // The count is stored before the labels are built; a count of 3 gives "selected(3)" and
        // "confirm(3)", while 0 shows the plain confirm text.
        selectCount = count;
        selectcount.setText(getString(R.string.selected) + "(" + count + ")");
        if(selectCount==0) {
            tvAddFeedbackPhoto.setText(getString(R.string.confirm));
        }else {
            tvAddFeedbackPhoto.setText(getString(R.string.confirm) + "(" + count + ")");
        }
    }

    @Override
    public void shouldHideView(boolean shouldHideView) {
        // Hiding clears the path bar, sort row, edit and more icons and the operation bar. Showing
        // restores the operation bar, and the edit icon only for all files. Both branches re-apply
        // the bottom bar.
        if (shouldHideView) {
            naviBar.setVisibility(View.GONE);
            showBottomView();
            rlSortView.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
            lloperation.setVisibility(View.GONE);
        } else {
            showBottomView();
            lloperation.setVisibility(View.VISIBLE);
            if (inx == 0) {
                imgMore.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
            }
            setGrayView();

        }
        // The layout has changed, so the cached list and grid are dropped and the next touch
        // searches for them again.
        recyclerView = null;
        absListView = null;
    }

    @Override
    public void setFileCount(int count) {
        // The count -100 means loading: the sort row shows the loading text and the per-category
        // total is skipped.
        if(count==-100){
            rlSortView.setVisibility(View.VISIBLE);
            tvFileType.setText(getString(R.string.loading_data));
            return;
        }
        if(inx!=1) {
            rlSortView.setVisibility(View.VISIBLE);
        }else {
            rlSortView.setVisibility(View.GONE);
        }
        String text = null;
        // The total text depends on the category, for example index 2 with count 12 formats the
        // video_total string with 12. An index outside 0..4 sets null text.
        switch (inx) {
            case 0:
                text = getString(R.string.file_total,count);
                break;
            case 1:
                text = getString(R.string.image_total,count);
                break;
            case 2:
                text = getString(R.string.video_total,count);
                break;
            case 3:
                text = getString(R.string.music_total,count);
                break;
            case 4:
                text = getString(R.string.doc_total,count);
                break;
            default:
                break;
        }
        tvFileType.setText(text);
    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    @Override
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // The title width leaves room for the right-hand area on both sides: on a 1080 px
            // screen with llRight 150 px wide, the title gets 1080 - 300 = 780 px. An empty title
            // leaves the old one in place.
            int width = screenWidth - llRight.getWidth() * 2;
            tvTitle.setWidth(width);
            tvTitle.setText(title);
        }
    }

    @Override
    public void editDisable(boolean disable) {
        // true shows the edit icon and makes the more icon unclickable; false hides the edit icon
        // and makes it clickable.
        if (disable) {
            edit.setVisibility(View.VISIBLE);
        } else {
            edit.setVisibility(View.GONE);
        }
        imgMore.setClickable(!disable);
    }

    @Override
    public void quitEdit() {

    }

    @Override
    public void sendCloudPath(long menuId) {
        this.parentMenuId = menuId;
    }

    @Override
    public void sendAllDataIsReceive(boolean isReceive) {
        // false shows a cancellable loading dialog. true closes it and enters export mode: the
        // copy action becomes export, and delete and its divider are hidden.
        if (!isReceive) {
            DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                }
            });
        } else {
            if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                DialogUtil.dialog.dismiss();
            }
            isEdit = true;
            HSApplication.isExport = true;
            tvSort.setEnabled(false);
            lloperation.setVisibility(View.VISIBLE);
            tvCopy1.setText(getString(R.string.export));
            llDelete1.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
            showHeaderView(false);
        }
    }

    @Override
    public void noDisplayed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void sendProgress(int current, long currentTotal) {
        if(totalSize!=0) {
            // Percent of bytes sent, rounded and capped at 100: 512 of 2048 bytes gives 25. The
            // file index travels in arg2.
            int pregress = Math.round((float) currentTotal / totalSize * 100);
            if (pregress > 100) {
                pregress = 100;
            }
            Message msg = new Message();
            msg.what = SHAREPIC;
            msg.arg1 = pregress;
            msg.arg2 = current;
            mHandler.sendMessage(msg);
        }
    }

    private static final int SHAREPIC = 22222;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    refresh();
                    break;
            }
        }
    };

    public Bundle getReenterState() {
        return mReenterState;
    }

    public void setReenterState(Bundle reenterState) {
        mReenterState = reenterState;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The extras are copied into a new Bundle so the exit callback in onCreate can read the
        // returned position after the intent is gone.
        mReenterState = data != null && data.getExtras() != null ? new Bundle(data.getExtras()) : null;
        int i = mReenterState != null ? mReenterState.getInt("position", 0) : 0;
        if (data != null) {
            if (recyclerView != null) {
                List<Integer> headerList = new ArrayList<>();
                if (recyclerView.getAdapter() instanceof HSFileRecyclerAdapter) {
                    headerList = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                } else if (recyclerView.getAdapter() instanceof LocalRecyclerAdapter) {
                    headerList = ((LocalRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                } else if (recyclerView.getAdapter() instanceof HSH100ImageAdapter) {
                    headerList = ((HSH100ImageAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                } else if (recyclerView.getAdapter() instanceof HSH100FileRecycleAdapter) {
                    headerList = ((HSH100FileRecycleAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                } else {
                    headerList = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
                }
                // The same header shift as the exit callback: with headers at [0, 5], position 3
                // becomes 4 and stops at header 5, so adapter position 4 is scrolled to.
                for (int j = 0; j < headerList.size(); j++) {
                    if (headerList.get(j) <= i) {
                        i++;
                    } else {
                        break;
                    }
                }
                recyclerView.scrollToPosition(i);
                // The return animation waits until the grid has scrolled and laid out. The
                // pre-draw listener removes itself first so it runs once, then requests layout and
                // resumes the transition.
                ActivityCompat.postponeEnterTransition(mContext);
                recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        recyclerView.requestLayout();
                        ActivityCompat.startPostponedEnterTransition(mContext);
                        return true;
                    }
                });
            } else if (absListView != null) {
                // In list mode, a deletion in the preview reloads the list before the returned
                // position is applied.
                boolean isDelete = data.getBooleanExtra("isDelete", false);
                if (isDelete) {
                    refresh();
                }
                final String localPath = data.getStringExtra("pic_path");
                final String H100Path = data.getStringExtra("H100_pic_path");
                int finalPosition = i;
                // A returned remote path that matches the first list item overrides the returned
                // position with 0.
                if (!TextUtils.isEmpty(H100Path) && getIndex(H100Path) != -1) {
                    finalPosition = getIndex(H100Path);
                }
                final int finalIndex = finalPosition;
                // Waits 100 ms for the list to settle, then moves the list only when the target
                // lies on or outside the visible edges: with rows 10 to 20 visible, 15 is left
                // alone and 10 is selected.
                absListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (absListView == null) {
                            findVisibleAbsListView();
                        }
                        if (absListView != null) {
                            int first = absListView.getFirstVisiblePosition();
                            int last = absListView.getLastVisiblePosition();
                            if (finalIndex <= first || finalIndex >= last) {
                                absListView.setSelection(finalIndex);
                            }
                            KLog.e("cym onActivityResult: ", "absListView" + finalIndex + " " + first + " " + last);
                        }
                    }
                }, 100);
            }
        }
    }

    private void ensureUploadFile(int currentItem) {
        // Only the h100 device id starts an upload; any other id does nothing.
        if (currentItem == R.string.h100) {
            localToHUpLoad();
        }
    }

    private void localToHUpLoad() {
        boolean isShare = false;
        for (int i = 0; i < mMountediskList.size(); i++) {
            // A disk matches when its path appears inside the default upload path. Free space is
            // total minus used, for example 1000 - 400 = 600, and a "share" disk type skips the
            // space check.
            if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.contains(mMountediskList.get(i).getDisk_path())) {
                availableSpace = mMountediskList.get(i).getTotal_space() - mMountediskList.get(i).getUsed();
                String shareRoot="share";
                if (shareRoot.equals(mMountediskList.get(i).getDisk_type())) {
                    isShare = true;
                }
            }
        }
        boolean isAvailableSpace = false;
        if (availableSpace == 0) {
            isAvailableSpace = true;
        }
        // The space check is also skipped when free space is 0, in the baby flow, or when no
        // mounted disks were loaded, as after a failed quota request.
        if (isAvailableSpace || fromBaby || mMountediskList.size() == 0) {
            isShare = true;
        }
        long size = caculateSize();
        if (isShare) {
            uploadToH100(fileItemsList);
        } else {
            // With 600 free and 700 selected, the no-space dialog opens; its confirm button closes
            // the screen through backToSourceView without queuing anything.
            if (availableSpace > size) {
                uploadToH100(fileItemsList);
            } else {
                mobileDialogShow = true;
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(String.format(getString(R.string.w100_no_space), StringUtil.getDiskName(HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH)));
                builder.setMessage("");
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isOperate = false;
                        dialog.dismiss();
                        mobileDialogShow = false;
                        backToSourceView(false);
                    }
                });
                builder.create().show();
                isUploadSuccess = true;
            }
        }
    }

    private long caculateSize() {
        long size = 0;
        // Folders count with their content size from FileUtil.getFolderSize; files count with
        // their length.
        for (int i = 0; i < fileItemsList.size(); i++) {
            String filePath = fileItemsList.get(i).getFileItem().getFilePath();
            File file = new File(filePath);
            if (file.isDirectory()) {
                size = size + FileUtil.getFolderSize(file);
            } else {
                size = size + file.length();
            }
        }
        return size;
    }

    private void uploadToH100(List<HSFileItemForOperation> fileItemsList) {
        mH100FileList = new ArrayList<>();
        totalSize = 0;
        for (int i = 0; i < fileItemsList.size(); i++) {
            String filePath = fileItemsList.get(i).getFileItem().getFilePath();
            File file = new File(filePath);
            if (fileItemsList.get(i).getFileItem().isDirectory()) {
                fileItemList = new ArrayList<>();
                folderPathList = new ArrayList<>();
                // The parent path without its trailing separator: "/sdcard/DCIM/Camera" finds
                // "Camera" at 13, so substring(0, 12) gives "/sdcard/DCIM". The target with root
                // "/disk1" becomes "/disk1/Camera".
                localPath = filePath.substring(0, filePath.lastIndexOf(file.getName()) - 1);
                targetPath = filePath.replace(localPath, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                folderPathList.add(targetPath);
                HSFileItem saveFileItem = new HSFileItem();
                // getFileList fills fileItemList and folderPathList, created just above, so each
                // selected folder gets its own lists.
                getFileList(file);

                HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
                saveFileItem.setFilePath(file.getPath());
                saveFileItem.setFileSize(file.length());
                saveFileItem.setFileName(file.getName());
                saveFileItem.setDirectory(true);
                // A folder's modification date comes from its EXIF DATETIME when present and from
                // lastModified otherwise. An IOException, as for a folder, falls back to
                // lastModified. A StackOverflowError is printed, and the item is still added
                // without a date.
                try {
                    ExifInterface exifInterface = new ExifInterface(file.getPath());
                    String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    if(!ToolUtils.isEmpty(dateTime)) {
                        saveFileItem.setModifyDate(DateUtils.getTime(dateTime));
                    }else {
                        saveFileItem.setModifyDate(file.lastModified());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    saveFileItem.setModifyDate(file.lastModified());
                }catch (StackOverflowError e){
                    e.printStackTrace();
                }
                fileItemForOperation.setFileItem(saveFileItem);
                fileItemForOperation.setFileItemList(fileItemList);
                fileItemForOperation.setFolderPathList(folderPathList);
                mH100FileList.add(fileItemForOperation);
            } else {
                // Plain files keep their own operation item; localPath is still updated, so after
                // the loop it holds the parent of the last selected entry, and that value is
                // handed to the transfer manager.
                localPath = filePath.substring(0, filePath.lastIndexOf(file.getName()) - 1);
                mH100FileList.add(fileItemsList.get(i));
            }
            // Each selected entry adds its File.length() to the total used for progress.
            totalSize += file.length();
        }
        if (mH100FileList.size() > 0) {
            // With Wi-Fi-only upload on, a mobile connection opens a dialog offering the settings
            // screen (request WIFI_TRANSFER) or giving up. Only a Wi-Fi connection queues the
            // tasks, and any other network type does nothing.
            boolean onlyWifi = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
            ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext().getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            if (onlyWifi) {
                if (networkInfo != null) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            mobileDialogShow = true;
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.tip));
                            builder.setMessage(getString(R.string.no_wifi_tip1));
                            builder.setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(HSLocalFileActivity.this, HSHardwareAndDeviceActivity.class), WIFI_TRANSFER);
                                    dialog.dismiss();
                                    mobileDialogShow = false;
                                }
                            });
                            builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    isOperate = false;
                                    dialog.dismiss();
                                    mobileDialogShow = false;
                                    backToSourceView(false);
                                }
                            });
                            builder.create().show();
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            HSH100DBTransferUploadManager uploadManager = new HSH100DBTransferUploadManager();
                            HSApplication.CURRENT_TASK_FRAGMENT = "upload";
                            if (fromBaby) {
                                uploadManager.saveData(mContext, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath, babyAblumId, alblumName);
                            } else {
                                // When the restriction check returns true, the method ends before
                                // saving, closing the screen or setting isOperate.
                                if (ToolUtils.remoteRestrictionTip(mH100FileList)){
                                    return;
                                }
                                uploadManager.saveData(mContext, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath);
                            }
                            backToSourceView(true);
                            break;
                    }
                }
            } else {
                // With Wi-Fi-only off, any active network queues the tasks; with no active network
                // nothing is queued and the screen stays open.
                if (networkInfo != null) {
                    HSH100DBTransferUploadManager uploadManager = new HSH100DBTransferUploadManager();
                    HSApplication.CURRENT_TASK_FRAGMENT = "upload";
                    if (fromBaby) {
                        uploadManager.saveData(mContext, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath, babyAblumId, alblumName);
                    } else {
                        if (ToolUtils.remoteRestrictionTip(mH100FileList)){
                            return;
                        }
                        uploadManager.saveData(mContext, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath);
                    }
                    backToSourceView(true);
                }
            }
            // Set whenever the list had items, even if no network was available and nothing was
            // queued.
            isOperate = true;
        } else {
            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_no_folder_upload, -1));
            isOperate = false;
        }
    }

    private List<HSFileItem> getFileList(File files) {
        // Recursive walk that appends to the caller-created fileItemList and folderPathList.
        // Hidden entries are skipped, and a missing or unreadable folder returns null without
        // touching the lists.
        File[] allFiles = files.listFiles();
        if (!files.exists())
            return null;
        if (allFiles == null) {
            return null;
        }
        for (File file : allFiles) {
            if (file.isHidden())
                continue;
            if (!file.isDirectory()) {
                HSFileItem fileItem = new HSFileItem();
                String fileName = file.getName();
                // The extension is lowercased: "IMG.JPG" gives "jpg".
                String extraName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                fileItem.setFileName(fileName);
                fileItem.setExtraName(extraName);
                fileItem.setFilePath(file.getPath());
                fileItem.setFileSize(file.length());
                // Each file takes its own modification time.
                fileItem.setModifyDate(file.lastModified());
                fileItemList.add(fileItem);
            } else {
                String filePath = file.getPath();
                // Each subfolder is mapped onto the upload root and added before its contents, so
                // parent folders always come before their children in folderPathList.
                targetPath = filePath.replace(localPath, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                folderPathList.add(targetPath);
                getFileList(file);
            }
        }
        return fileItemList;
    }

    private void showH100Disk() {
        // Without a gateway address no request is made and the disk lists stay empty, which later
        // makes localToHUpLoad skip the space check.
        if (h100saveGateway == null || h100saveGateway.length() <= 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_space");
        boolean isHTTPS = HSH100Util.isSupportVersion(mContext, "V1.10.0");
        if (isHTTPS) {
            // The mode parameter is added only when the device supports it, as decided by the
            // helper.
            params.put("mode", "1");
        }
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
            @Override
            public void onSuccess(int statusCode, HSDiskList response) {
                List<HSDiskList.DiskListBean> diskList = response.getDisk_list();
                String mount = "mounted";
                if (diskList != null && diskList.size() > 0) {
                    for (int i = 0; i < diskList.size(); i++) {
                        String status = diskList.get(i).getStatus();
                        int external = diskList.get(i).getExternal_disk();
                        // Only disks with status "mounted" are kept and split by the external
                        // flag; the combined list gets internal disks first, then external ones.
                        if (status.equals(mount) && diskList.size() > 0) {
                            if (external == 1) {
                                mExternalMountediskList.add(diskList.get(i));

                            } else {
                                mInternalDiskList.add(diskList.get(i));
                            }
                        }
                    }
                    mMountediskList.addAll(mInternalDiskList);
                    mMountediskList.addAll(mExternalMountediskList);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
    }

    private void getPublicDirSize(String choice_path) {
        if (h100saveGateway == null || h100saveGateway.length() <= 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "count_dir");
        // The path is URL-encoded as UTF-8 before the count_dir request; if encoding fails, the
        // path parameter is null.
        String encodePath = null;
        try {
            encodePath = URLEncoder.encode(choice_path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("path", encodePath);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
    }

    private void backToSourceView(boolean isFileOperate) {
        // Does nothing while a dialog is open. Otherwise it returns result 34, clears the shared
        // selection, finishes, and for file operations shows the task-added toast.
        if (!mobileDialogShow) {
            // The network toast appears only for a file operation when the upload flag is false.
            if (isFileOperate && !isUploadSuccess) {
                ToastUtil.showShortToast(R.string.network_anomaly);
            }
            Intent intent = new Intent();
            setResult(34, intent);
            if(HSApplication.getInstance().getmDataForOperation()!=null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0){
                HSApplication.getInstance().clearFileItem();
            }
            finish();
            if (isFileOperate) {
                AddTaskToast.makeText(R.string.add_task_tip, 3).show();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // If the gap between the path area and the upload button is under 20 dp, the button is
            // re-anchored to the end, top-aligned with ll_path at 44 dp high, and enabled only
            // while files are selected. This runs on every focus gain.
            int tvWidth = mBtnUpload.getLeft() - llPath.getRight();
            if (tvWidth < DensityUtil.dip2px(this, 20)) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 44));
                params.setMarginEnd(DensityUtil.dip2px(this, 20));
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.ll_path);  //顶部对齐
                params.addRule(RelativeLayout.ALIGN_PARENT_END);   //右侧对齐
                params.addRule(RelativeLayout.ALIGN_RIGHT);  //右侧对齐
                mBtnUpload.setEnabled(selectCount > 0);
                mBtnUpload.setLayoutParams(params);
            }
        }
    }

    @Override
    public boolean getActivityInfo_2() {
        return fromScreenShot;
    }
}
