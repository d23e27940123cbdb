/*
 * Lets the user pick a destination folder, either on a disk of the current H100 device or in local
 * storage, and in offline-download mode lets them pick a BT file instead. onCreate reads the
 * launch extras and picks the first usable disk. switchDevice then builds the breadcrumb trail and
 * starts a query. HSFileManager fills the shared mData set and reports back through queryMatched,
 * queryError or queryFailed, which switch between the loading, empty, no-disk and failure views
 * and filter the rows before the adapter shows them. Breadcrumb entries live in mTopNaviInfoStack
 * and are mirrored in two view containers, and currentPath and rootPath decide what is shown and
 * when going back closes the screen. The confirm button returns currentPath as the activity
 * result, while a BT file choice is handed to BTAddFileManager.
 */
package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.bt.BTAddFileManager;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.filesmodel.common.FileServiceManager;
import com.selnelia.histor.kutil.SP;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.all.DiskListView;
import com.selnelia.histor.mvvm.base.UtilKt;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.ui.adapters.HSFileAdapter;
import com.selnelia.histor.ui.adapters.h100.HSH100FileListAdapter;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.PathHorizontalLayout;
import com.selnelia.histor.ui.view.RenameDialog;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.RegexUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Receives query outcomes from HSFileManager through the OnFileSetUpdatedError callbacks and
 * handles every click on its own views in one switch.
 */
public class HSUploadChoosePathActivity extends BaseActivity implements HSFileManager.OnFileSetUpdatedError, View.OnClickListener {
    private static final String TAG = "HSUploadDiskPath";
    private Context mContext;
    private ListView mListView;
    private HSFileAdapter mFileAdapter;
    private HSH100FileListAdapter mH100FileListAdapter;
    private HSFileManager mFileManager;
    private HSFileItemSet mData;
    private RelativeLayout mLoadLayout;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView mLoadImg;
    private TextView mLoadTv;
    private PathHorizontalLayout mPathLayout;
    private Button mUploadButton;
    private View llUploadOperate;
    private LinearLayout llPath;
    private TextView mRightTxt;
    private ImageView mRightImg;
    private TextView mLeftSecondText;
    /**
     * The folder the list shows and the path that confirming returns. It starts as "/" and is
     * replaced as soon as a disk or a start folder is known.
     */
    private String currentPath = "/";
    /**
     * The level at which going back closes the screen, because goBack and isRoot compare
     * currentPath against it. For H100 it is the parent of the disk root, so a disk path
     * "/drives/disk_a1" gives "/drives".
     */
    private String rootPath = "/";
    private View lloperation;
    private TextView tvMessage;
    private ProgressBar progress;
    private TextView tvPercentage;
    private Boolean isOperate = false;
    private boolean isRefresh = false;
    /**
     * True while a query is running. LoadStart sets it, and LoadFinish, LoadNoData and LoadNoDisk
     * clear it. The reload icon ignores taps while it is true. It starts false because it copies
     * isOperate's initial value.
     */
    private Boolean load = isOperate;
    private TextView mProgressNumber;
    private ImageView mProgressCancel;
    private TextView tvLoadTip;
    private ImageView imgLoadTip;
    private TextView tvReload;
    private RenameDialog reNameDialog;
    private Intent intent;
    /**
     * Breadcrumb entries from root to current folder. Entry 0 is shown in llDiskRootPath and the
     * rest in mLinearTopNavi. The tag of the top entry's view is what getCurrentPath returns.
     */
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();
    @BindView(R.id.llnavi)
    LinearLayout llNavi;
    @BindView(R.id.base_act_top_navi)
    LinearLayout mLinearTopNavi;
    @BindView(R.id.base_top_navi_scroll)
    HorizontalScrollView mTopNaviScroll;
    @BindView(R.id.ll_disk_root_path)
    LinearLayout llDiskRootPath;
    @BindView(R.id.out_list)
    ListView outList;
    /**
     * The disk being browsed. It is set when a disk is picked or detected, and it is passed to the
     * disk popup when that popup opens.
     */
    private HSH100DiskList.DiskListBean diskBean;
    private String newName;
    private String diskPath;
    /**
     * Read by isRoot, which swaps currentPath to diskPath once while isDiskClick is set and
     * isFileClick is not, and by the reload icon, which then reloads diskPath.
     */
    private boolean isDiskClick = false;
    private boolean isFileClick = false;

    /**
     * A string resource id used as the device selector: R.string.local, R.string.h100 or
     * R.string.udisk. Each path-dependent method switches on it.
     */
    private int destDeviceNameId;
    private String choosePath;
    private String h100AccessToken;
    private String h100saveGateway;
    private Boolean isLongConnectionBuild;
    private String saveGateway;
    /**
     * Created lazily on the first pre-draw pass, so it stays null until the title bar has been
     * laid out once.
     */
    private DiskListView diskListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind so the bound ids resolve. Binding must
        // run before initView and initData, because addToNaviList and the navi helpers touch
        // llNavi, llDiskRootPath and mLinearTopNavi.
        super.onCreate(savedInstanceState);
        // Registration must be paired with the unregister call in onDestroy. Otherwise the bus
        // keeps delivering messages to, and holding on to, a destroyed activity.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }
        mContext = this;
        setContentView(R.layout.activity_file_upload_location);
        initBaseActivity();
        setRightBtn(0, R.string.cancel);
        ButterKnife.bind(this);

        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        isLongConnectionBuild = SharedPreferencesUtil.getParam(this, "isLongConnectionBuild", false);
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // initView must run first, because initData and the loading helpers it reaches use the
        // views that initView looks up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics page session. onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        // Looks up the views that are not bound by annotation and wires the clicks to onClick.
        // Both the load and the tips layouts start hidden.
        mUploadButton = (Button) findViewById(R.id.btn_upload);
        llPath = (LinearLayout) findViewById(R.id.ll_path);
        llUploadOperate = findViewById(R.id.ll_upload);
        mLeftSecondText = (TextView) findViewById(R.id.base_act_left_txt2);
        // The disk-name title is bold, at most 160dp wide and single-line, with the middle elided
        // so that both ends of a long name stay readable.
        mLeftSecondText.getPaint().setFakeBoldText(true);
        mLeftSecondText.setMaxWidth(DensityUtil.dip2px(this, 160));
        mLeftSecondText.setSingleLine();
        mLeftSecondText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mRightTxt = (TextView) findViewById(R.id.base_act_right_txt);
        mRightImg = (ImageView) findViewById(R.id.base_act_right_img);
        mRightImg.setOnClickListener(this);
        mRightTxt.setOnClickListener(this);
        llPath.setOnClickListener(this);
        mUploadButton.setOnClickListener(this);
        mUploadButton.setText(R.string.upload_ensure_path);
        lloperation = findViewById(R.id.lloperation);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        progress = (ProgressBar) findViewById(R.id.progress);
        tvPercentage = (TextView) findViewById(R.id.tvPercentage);
        mProgressNumber = (TextView) findViewById(R.id.mContent);
        mProgressCancel = (ImageView) findViewById(R.id.progress_cancel);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.iv_load);
        mLoadLayout.setVisibility(View.GONE);
        mLoadImg.setOnClickListener(this);
        mProgressCancel.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.file_list);
        mPathLayout = (PathHorizontalLayout) findViewById(R.id.path_layout);
        mLoadDataTipsLayout = (RelativeLayout) findViewById(R.id.load_data_tips);
        imgLoadTip = (ImageView) findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) findViewById(R.id.tv_load_tip);
        tvReload = (TextView) findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the loading GIF in place of the list and tips. isDestroyed needs API 17, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void LoadStart() {
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Glide refuses to start a load for a destroyed activity, so the GIF is only requested
        // while the activity is alive.
        if (!isDestroyed()) {
            Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        }
    }

    public void LoadFinish() {
        load = false;
        llNavi.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        // Clearing the image releases the GIF drawable while the list is visible.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Shown when a query returns no rows. In BT-selection mode the text says no BT file was found
     * rather than that the folder is empty.
     */
    public void LoadNoData() {
        load = false;
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        if (HSApplication.isSelectBtFromOfflineDownload) {
            tvLoadTip.setText(mContext.getString(R.string.load_no_bt_data));
        } else {
            tvLoadTip.setText(mContext.getString(R.string.load_no_data));
        }
        tvReload.setVisibility(View.GONE);
        // Drops any retry listener left by LoadNoDisk, so the hidden button cannot start a disk
        // request.
        tvReload.setOnClickListener(null);
    }

    /**
     * Shows the no-disk state with a retry button. The retry asks the server for the disk list
     * again; on success it re-picks the first usable disk and loads it, and on failure it shows
     * the load-failed state.
     */
    public void LoadNoDisk() {
        load = false;
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.no_disk);
        tvLoadTip.setText(mContext.getString(R.string.no_available_disk));
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setText(R.string.retry_detect);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
                    @Override
                    public void onSuccess(int code, HSH100DiskList result) {
                        // The callback can arrive after the user has left, so views are only
                        // touched while the activity is alive.
                        if (!isDestroyed()) {
                            handleAviableDisk(false);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (!isDestroyed()) {
                            loadDataFail();
                        }
                    }
                });

            }
        });
    }

    /**
     * mData is the single item set that HSFileManager writes query results into and that both
     * adapters read, so every reload replaces what the list shows.
     */
    private void initData() {
        mData = new HSFileItemSet();
        mFileManager = new HSFileManager(this, mData);
        // Creating the disk popup is deferred to the first pre-draw pass, when the title view has
        // been measured and can serve as its anchor.
        mLeftSecondText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the popup is built only once.
                mLeftSecondText.getViewTreeObserver().removeOnPreDrawListener(this);
                diskListView = new DiskListView(HSUploadChoosePathActivity.this, findViewById(R.id.title), false);
                // Picking a disk in the popup starts a fresh trail: the trail and its views are
                // cleared, currentPath becomes the disk path, and the disk path is pushed as the
                // new root entry.
                diskListView.setOnClick(new Function2<HSH100DiskList.DiskListBean, Boolean, Unit>() {
                    @Override
                    public Unit invoke(HSH100DiskList.DiskListBean diskListBean, Boolean aBoolean) {
                        loadData(new File(diskListBean.getDisk_path()), HSFileManager.FileTypeFilter.H_ALL);
                        setThirdBtnText(HSH100Util.getHDiskName(HSUploadChoosePathActivity.this, diskListBean));
                        llDiskRootPath.removeAllViews();
                        mLinearTopNavi.removeAllViews();
                        mTopNaviInfoStack.clear();
                        diskBean = diskListBean;
                        currentPath = diskListBean.getDisk_path();
                        rootPath = diskListBean.getDisk_path();
                        // Cuts the last segment off the disk path, so "/drives/disk_a1" gives
                        // "/drives".
                        rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
                        addToNaviList(diskListBean.getDisk_path());
                        return null;
                    }
                });
                // Flips the arrow beside the disk name to show whether the popup is open.
                diskListView.setUpArrow(new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean isUp) {
                        if (isUp) {
                            mLeftSecondText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up_arrow, 0);
                        } else {
                            mLeftSecondText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.id_main_down_arrow, 0);
                        }
                        return null;
                    }
                });
                // Returning true lets this first frame draw normally.
                return true;
            }
        });




        intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // choosePath is the folder to open first. In BT mode the target device comes from the
            // "currentItem" extra; otherwise it is the app-wide current main device.
            choosePath = bundle.getString("choosePath", "");
            if (HSApplication.isSelectBtFromOfflineDownload) {
                destDeviceNameId = bundle.getInt("currentItem", 0);
            } else {
                destDeviceNameId = HSApplication.CURRENT_MAIN_DEVICE;
            }
            isRefresh = bundle.getBoolean("isRefresh");
        }

        setCenterTitle(StringUtil.getCenterTitle(mContext, choosePath));
        // The true flag makes handleAviableDisk choose the disk and clear the trail without
        // loading anything. switchDevice then builds the trail and starts the query for the
        // requested folder.
        handleAviableDisk(true);

        switchDevice();
        handleFromOfflineDownload();
    }

    /**
     * Resolves the start folder for the selected device, pushes one breadcrumb per path level and
     * starts the first load. Devices other than local and H100 load nothing here.
     */
    private void switchDevice() {
        switch (destDeviceNameId) {
            case R.string.local:
                rootPath = HSApplication.SD;
                File file = new File(choosePath);
                // A start folder that no longer exists, or that is not a directory, falls back to
                // the storage root, and choosePath follows it so the trail is built from the root.
                if (file.exists() && file.isDirectory()) {
                    currentPath = choosePath;
                } else {
                    currentPath = rootPath;
                    choosePath = rootPath;
                }
                // When the folder is not the storage root, the trail is built level by level. If
                // the disk root is R and choosePath is R + "/a/b", the tail "a/b" splits into "a"
                // and "b", and R, R/a and R/a/b are pushed in that order.
                if (HSApplication.SD.equals(choosePath)) {
                    addToNaviList(choosePath);
                } else {
                    String root = StringUtil.getDiskRootPath(choosePath);
                    String item = root;
                    addToNaviList(root);
                    if (choosePath.length() > root.length()) {
                        String naviPath = choosePath.substring(root.length() + 1);
                        String[] paths = naviPath.split("/");
                        if (paths.length > 0) {
                            for (int i = 0; i < paths.length; i++) {
                                KLog.e(TAG, "paths[" + i + "]= " + paths[i]);
                                item = item + "/" + paths[i];
                                addToNaviList(item);
                            }
                        }

                    }
                }
                llNavi.setVisibility(View.VISIBLE);
                loadLocalData();
                break;
            case R.string.h100:
                // A trailing slash is cut off when the path contains "/" and the ToolUtils check
                // passes, so the path segments split cleanly below.
                if (choosePath.contains("/") && ToolUtils.islastIndexEquals(choosePath)) {
                    choosePath = choosePath.substring(0, choosePath.length() - 1);
                }
                // A path that fails the H100 check and is not the "select upload path" placeholder
                // opens the current disk's root. The title becomes the disk selector and, outside
                // BT mode, the left button reads cancel.
                if(!(isH100PathValid(choosePath) || choosePath.equals(getString(R.string.select_upload_path)))){
                    setLeftBtnDrawable(false, false, true);
                    setCenterTitle(0);
                    if (!HSApplication.isSelectBtFromOfflineDownload) {
                        setLeftBtn(0, R.string.cancel);
                    }
                    if (diskBean != null) {
                        choosePath = diskBean.getDisk_path();
                    }
                    loadH100Data(choosePath);
                    mListView.setOnItemClickListener(new HSUploadChoosePathActivity.FileItemClickListener());
                } else {
                    // The placeholder label means no folder has been chosen yet, so the first
                    // usable disk's root is opened. If there is no such disk, nothing is loaded
                    // and no trail is built.
                    if (choosePath.equals(getString(R.string.select_upload_path))) {
                        if (diskBean == null) {
                            diskBean = UtilKt.getFirstDiskCanUse(1);
                        }
                        if (diskBean == null) {
                            return;
                        }
                        choosePath = diskBean.getDisk_path();
                    }
                    String root = StringUtil.getDiskRootPath(choosePath);
                    setThirdBtnText(StringUtil.getDiskNameWithoutNas(choosePath));
                    // The disk bean is looked up again from the path itself, so diskBean always
                    // matches the folder being opened.
                    diskBean = StringUtil.getDiskListWithoutPath(choosePath);
                    if (diskBean == null) {
                        finish();
                    }
                    loadH100Data(choosePath);
                }
                // Same trail building as for local storage, but the root test uses the H100 rule
                // from StringUtil.
                if (StringUtil.isH100RootPath(choosePath)) {
                    addToNaviList(choosePath);
                } else {
                    String root = StringUtil.getDiskRootPath(choosePath);
                    String item = root;
                    addToNaviList(root);
                    if (choosePath.length() > root.length()) {
                        String naviPath = choosePath.substring(root.length() + 1);
                        String[] paths = naviPath.split("/");
                        if (paths.length > 0) {
                            for (int i = 0; i < paths.length; i++) {
                                KLog.e(TAG, "paths[" + i + "]= " + paths[i]);
                                item = item + "/" + paths[i];
                                addToNaviList(item);
                            }
                        }

                    }
                }
                break;
            case R.string.udisk:
                break;

        }
    }

    /**
     * A path counts as valid when StringUtil maps it to a known disk, or when it contains one of
     * the listed disk or drive segments. Null or empty input is rejected first.
     */
    private boolean isH100PathValid(String choosePath) {
        if (TextUtils.isEmpty(choosePath)) {
            return false;
        }
        if (StringUtil.getDiskListWithoutPath(choosePath) != null) {
            return true;
        }

        if (choosePath.contains("disk_a") || choosePath.contains("disk_b") || choosePath.contains("/drives/usb") ||
                choosePath.contains("/drives/sd")) {
            return true;
        }
        return false;
    }

    /**
     * In BT-selection mode the confirm bar is hidden, because the choice is made by tapping a
     * file, and the right button reads cancel.
     */
    private void handleFromOfflineDownload() {
        if (HSApplication.isSelectBtFromOfflineDownload) {
            llUploadOperate.setVisibility(View.GONE);
            setRightBtn(0, R.string.cancel);
        }
    }


    /**
     * Switches to the loading view and starts an asynchronous query. The outcome arrives through
     * queryMatched, queryError or queryFailed, because this activity is registered as the listener
     * on each call. With a null dir only the loading view changes.
     */
    protected void loadData(final File dir, HSFileManager.FileTypeFilter type) {
        LoadStart();
        mFileManager.setmOnFileSetUpdated(this);
        if (dir != null) {
            mFileManager.query(dir.getAbsolutePath(), type);

        }
    }


    /**
     * Pushes one breadcrumb for path and adds its view. The first entry, or for local storage the
     * SD root, goes into the root container labelled "selected: name"; later entries go into the
     * scrolling row. The view's tag holds the path, which getCurrentPath and the click handler
     * read back.
     */
    private void addToNaviList(String path) {
        llNavi.setVisibility(View.VISIBLE);
        View naviBarItem;
        if (destDeviceNameId == R.string.local) {// local storage: the SD root is shown as internal storage
            if (HSApplication.SD.equals(path)) {
                naviBarItem = LayoutInflater.from(this).inflate(R.layout.file_navi_root_item, null);
                TextView textView = (TextView) naviBarItem.findViewById(R.id.navi_bar_item_txt);
                String sdcard = getString(R.string.internal_storage);
                String cname = HSApplication.SD;
                textView.setText(mContext.getString(R.string.selected) + ":" + sdcard);
                naviBarItem.setTag(cname);
                llDiskRootPath.addView(naviBarItem);
                mTopNaviInfoStack.push(new NaviInfo(naviBarItem, 0));
            } else {
                naviBarItem = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
                TextView textView = (TextView) naviBarItem.findViewById(R.id.navi_bar_item_txt);
                // A trailing slash is stripped, so the tag compares equal to paths built without
                // one.
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                textView.setText(StringUtil.naviBarFileName(path));
                naviBarItem.setTag(path);
                mTopNaviInfoStack.push(new NaviInfo(naviBarItem, 0));
                mLinearTopNavi.addView(naviBarItem);
            }

        } else {
            String name = StringUtil.naviBarFileName(path);
            // For H100 the root is simply whichever path is pushed onto an empty stack. That is
            // why every disk change clears the stack first.
            if (mTopNaviInfoStack.size() == 0) {
                naviBarItem = LayoutInflater.from(this).inflate(R.layout.file_navi_root_item, null);
                TextView textView = (TextView) naviBarItem.findViewById(R.id.navi_bar_item_txt);
                textView.setText(mContext.getString(R.string.selected) + ":" + name);
                naviBarItem.setTag(path);
                llDiskRootPath.addView(naviBarItem);
                mTopNaviInfoStack.push(new NaviInfo(naviBarItem, 0));
            } else {
                naviBarItem = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
                TextView textView = (TextView) naviBarItem.findViewById(R.id.navi_bar_item_txt);
                textView.setText(name);
                naviBarItem.setTag(path);
                mTopNaviInfoStack.push(new NaviInfo(naviBarItem, 0));
                mLinearTopNavi.addView(naviBarItem);
            }
        }


        // Tapping a breadcrumb jumps back to that level: entries above it are popped, the views
        // are rebuilt from the stack and the folder is reloaded.
        naviBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops until the top entry's tag equals the tapped path, so the tapped entry
                // becomes the top entry and the current folder.
                while (!getCurrentPath().equals(view.getTag())) {
                    if (!mTopNaviInfoStack.empty()) {
                        mTopNaviInfoStack.pop();
                    }
                }

                currentPath = (String) view.getTag();

                // The title is updated only for paths outside local storage.
                if (currentPath != null && !currentPath.startsWith(HSApplication.SD)) {
                    setTitle(currentPath, false);
                }
                reloadNaviViews((String) view.getTag());
            }
        });
        // Scrolls the row to its end so the deepest level stays in view.
        autoMoveToRight();
    }

    /**
     * Below a disk root, the back button and a folder title are shown. At the root, the left side
     * turns back into the disk selector, except for "/", and the center title is cleared. upOrDown
     * is not read.
     */
    private void setTitle(String currentPath, boolean upOrDown) {
        String root = StringUtil.getDiskRootPath(currentPath);
        if (!currentPath.equals(root)) {
            setLeftBtn(R.mipmap.back, 0);
            setLeftBtnDrawable(true, false, false);
            setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
        } else {
            if (!currentPath.equals("/")) {
                setLeftBtnDrawable(false, false, true);
            }
            setCenterTitle(0);
        }
    }

    /**
     * Posting defers the scroll until after layout, when the row's new width is known.
     */
    private void autoMoveToRight() {
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }


    /**
     * Reads the path from the tag of the top breadcrumb view. With an empty stack the result is
     * "/".
     */
    public String getCurrentPath() {
        String path = "/";
        if (mTopNaviInfoStack.size() > 0) {
            NaviInfo naviInfo = mTopNaviInfoStack.peek();
            View naviBarItem = naviInfo.getView();
            path = (String) naviBarItem.getTag();
        }
        return path;
    }


    /**
     * Re-adds every stacked view, entry 0 to the root container and the rest to the row, then
     * loads path with the filter that matches the device.
     */
    public void reloadNaviViews(String path) {
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        if (mTopNaviInfoStack.size() > 0) {
            for (int i = 0; i < mTopNaviInfoStack.size(); i++) {
                if (i == 0) {
                    llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
                } else {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }

            }
        }

        currentPath = path;

        if (destDeviceNameId == R.string.h100) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
        } else if (destDeviceNameId == R.string.local) {
            // Local listing clears the old rows first, so they do not stay visible until the query
            // replies.
            mData.getFileItems().clear();
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
        }

        // Re-evaluates which buttons are enabled for the new folder.
        showBottomChoosePath();
    }

    /**
     * Opens an H100 folder. It sets currentPath, derives rootPath, applies the button rules,
     * starts the query and installs a fresh H100 adapter over mData.
     */
    public void loadH100Data(String path) {
        setCurrentPath(path);
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        // Without a known device or user name, only currentPath changes and nothing is loaded.
        if (hsDeviceBean == null || hsDeviceBean.getUserName() == null) {
            return;
        }
        // rootPath comes from choosePath rather than path: its disk root with the last segment
        // removed, for example "/drives/disk_a1" gives "/drives".
        rootPath = StringUtil.getDiskRootPath(choosePath);
        rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
        showBottomChoosePath();
        loadData(new File(path), HSFileManager.FileTypeFilter.H_ALL);
        // Installing this adapter is what makes queryMatched take the H100 branch on later
        // results.
        mH100FileListAdapter = new HSH100FileListAdapter(mContext, mData, false, true);
        mListView.setOnItemClickListener(new HSUploadChoosePathActivity.FileItemClickListener());
        mPathLayout.setConvertChooseFilePath(currentPath);
        mPathLayout.setVisibility(View.GONE);
        setTitle(currentPath, false);
        setRightBtn(0, R.string.cancel);
        mListView.setAdapter(mH100FileListAdapter);
    }

    /**
     * Opens the local folder in currentPath and installs a local adapter over mData's item list,
     * which routes later results through queryMatched's local branch.
     */
    private void loadLocalData() {
        loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
        mFileAdapter = new HSFileAdapter(mContext, mData.getFileItems(), false, true);
        mListView.setOnItemClickListener(new HSUploadChoosePathActivity.FileItemClickListener());
        mPathLayout.setConvertChooseFilePath(currentPath);
        mPathLayout.setVisibility(View.GONE);
        setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
        // The left button is labelled "local" when the ToolUtils count of "/" in the path, with
        // the SD prefix removed, is exactly 1.
        if (ToolUtils.findKeyCount(currentPath.replace(HSApplication.SD, ""), "/") == 1) {
            setLeftBtn(R.mipmap.back, R.string.local);
        } else {
            setLeftBtn(R.mipmap.back, 0);
        }
        mListView.setAdapter(mFileAdapter);
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * Handles a tap on a row. Directories are opened on the current device. Outside BT mode a file
     * does nothing. In BT mode a small BT file becomes the selection and closes the picker.
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            HSFileItemForOperation fileForOp = mData.getFileItems().get(position);
            // In BT-selection mode a tapped file falls through to the else branch. In any other
            // mode a file is ignored.
            if (fileForOp.getFileItem().isDirectory() || !HSApplication.isSelectBtFromOfflineDownload) {

                if (fileForOp.getFileItem().isDirectory()) {

                    currentPath = fileForOp.getFileItem().getFilePath();
                    switch (destDeviceNameId) {

                        case R.string.h100:
                            // Marks that the user has moved past the disk root, which stops isRoot
                            // from swapping currentPath to diskPath.
                            isFileClick = true;
                            showBottomChoosePath();
                            loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                            setTitle(currentPath, false);
                            mPathLayout.setConvertChooseFilePath(currentPath);
                            addToNaviList(currentPath);
                            Log.d("currFolder", "onItemClick: " + currentPath);
                            break;
                        case R.string.local:
                            loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
                            mPathLayout.setConvertChooseFilePath(currentPath);
                            addToNaviList(currentPath);
                            Log.d("currFolder", "onItemClick: " + currentPath);
                            break;
                        case R.string.udisk:
                            loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
                            // Only notifies the local adapter of the rows currently held; the new
                            // rows arrive later through queryMatched.
                            refreshData();
                            mPathLayout.setConvertChooseFilePath(currentPath);
                            addToNaviList(currentPath);
                            break;
                    }


                } else {
                    return;
                }


            } else {
                HSFileItem fileItem = fileForOp.getFileItem();
                // Files larger than 1024 * 1024 = 1,048,576 bytes are refused with a toast.
                if (fileItem.getFileSize() > 1024 * 1024) {
                    ToastUtil.showShortToast(R.string.bt_too_big);
                    return;
                }
                // Only a recognised BT file is accepted. Other small files leave the screen as it
                // is.
                if (HSTypeResource.get().isBtFile(fileItem.getExtraName())) {
                    BTAddFileManager btAddFileManager = BTAddFileManager.getInstance();
                    btAddFileManager.setBtFileItem(fileItem);
                    btAddFileManager.setHaveContent(true);
                    btAddFileManager.setBtDevice(destDeviceNameId);
                    // Stores the folder holding the chosen file under "BT_PATH".
                    SP.deviceSet("BT_PATH", currentPath);
                    // The mode flag is cleared before closing, so later pickers open in normal
                    // mode.
                    HSApplication.isSelectBtFromOfflineDownload = false;
                    finish();
                    // The device list that led here is closed as well, returning straight to the
                    // screen that started BT selection.
                    if (HSDeviceListActivity.DEVICELIST_ACTIVITY != null) {
                        HSDeviceListActivity.DEVICELIST_ACTIVITY.finish();
                    }
                }

            }

        }
    }

    /**
     * Keeps only BT files and directories in mData. After the loop i equals the number of rows
     * left, so an all-filtered folder switches to the no-data view.
     */
    private void keepBtData() {
        int i;
        for (i = 0; i < mData.getFileItems().size(); i++) {
            HSFileItemForOperation fileForOp = mData.getFileItems().get(i);
            if (HSTypeResource.get().isBtFile(fileForOp.getFileItem().getExtraName())) {

            } else if (fileForOp.getFileItem().isDirectory()) {

            } else {
                // Removing shifts the next row into index i. Stepping i back makes the loop
                // re-check that index instead of skipping it.
                mData.getFileItems().remove(i);
                i--;
            }
        }
        if (i == 0) {
            LoadNoData();
        }
    }

    /**
     * Central click dispatcher for the confirm button, the close controls, the new-folder bar and
     * the reload icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload:
                // When picking a download destination on the H100, the path goes back as RESULT_OK
                // under "EXTRA_SELECT_DOWNLOAD_DEST". The break leaves the switch, so the upload
                // branch below does not run.
                if (destDeviceNameId == R.string.h100 && HSApplication.isSelectDestFromOfflineDownload) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_SELECT_DOWNLOAD_DEST", currentPath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                }
                // The upload path is stored app-wide and per device serial before it is returned
                // with the RESULT_CHOOSE_PATH code.
                HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = currentPath;
                HSUploadFileManager.pathMap.put(HSDeviceInfo.CURRENT_SN, currentPath);
                Intent intent = new Intent();
                intent.putExtra("choosePath", currentPath);
                Log.e("HSUploadDiskPath", "choosePath: " + currentPath);
                setResult(HSUploadFileManager.RESULT_CHOOSE_PATH, intent);
                finish();
                break;
            case R.id.base_act_right_img:
            case R.id.iv_back:
                finish();
                break;
            case R.id.base_act_right_txt:
                // finish only schedules closing, so the label check below still runs.
                finish();
                CharSequence btn = ((TextView) v).getText();
                // A cancel in BT mode also closes the device list and clears the BT flag.
                if (btn.equals(getString(R.string.cancel))) {
                    if (HSApplication.isSelectBtFromOfflineDownload && HSDeviceListActivity.DEVICELIST_ACTIVITY != null) {
                        HSDeviceListActivity.DEVICELIST_ACTIVITY.finish();
                        HSApplication.isSelectBtFromOfflineDownload = false;
                    }
                }
                break;
            case R.id.ll_path:
                // The new-folder bar opens the create-folder dialog.
                createFolder();
                break;
            case R.id.iv_load:
                // Reload is ignored while a query is running, and it reloads with the filter that
                // matches the device.
                if (!load) {
                    switch (destDeviceNameId) {
                        case R.string.local:
                            loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
                            break;
                        case R.string.udisk:
                            loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
                            break;
                        case R.string.h100:
                            // While isDiskClick is set, the reload targets diskPath rather than
                            // currentPath.
                            if (isDiskClick) {
                                loadData(new File(diskPath), HSFileManager.FileTypeFilter.H_ALL);
                            } else {
                                loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                            }
                            break;
                    }
                }
                break;
            default:
                break;

        }
    }


    /**
     * Any failed or cancelled query ends in the load-failed view.
     */
    @Override
    public void queryFailed(boolean cancel) {
        loadDataFail();
    }

    /**
     * The listed codes mean the disk can no longer be read. A blocking one-button dialog leads to
     * re-picking the first usable disk.
     */
    @Override
    public void queryError(int errorCode) {
        switch (errorCode) {
            // these codes mean the current disk could not be detected
            case Constants.FILE_NOT_EXIST:
            case Constants.QUERY_FAIL_OUTSTORAGE:
            case Constants.DISK_NOT_RECOGNIZE:
            case Constants.DISK_FORMATTING:
            case Constants.DISK_NOT_EXIST:
                DialogUtil.showOneButtonDialog(
                        this,
                        getString(R.string.detect_fail_change_disk),
                        null,
                        getString(R.string.confirm),
                        false,
                        view -> {
                            // false makes handleAviableDisk rebuild the trail and load the new
                            // disk's root, not just select it.
                            handleAviableDisk(false);
                            DialogUtil.dialog.dismiss();
                        });
                break;
            default:
                break;

        }
    }

    /**
     * Selects the first usable disk as the current one and resets the trail. With fromRename false
     * it also pushes the disk root and loads it. With fromRename true the caller builds the trail
     * and loads itself.
     */
    private void handleAviableDisk(boolean fromRename) {
        HSH100DiskList.DiskListBean b = UtilKt.getFirstDiskCanUse(1);
        // Without a usable disk the no-disk view is shown. The request is sent without a callback.
        if (b == null) {
            LoadNoDisk();
            // wake up disk status detection
            RequestApi.getInstance().getDiskList(null);
        } else {
            diskBean = b;
            if (HSApplication.isSelectBtFromOfflineDownload) {
                handleFromOfflineDownload();
            }
            currentPath = b.getDisk_path();
            rootPath = b.getDisk_path();
            setThirdBtnText(HSH100Util.getHDiskName(HSUploadChoosePathActivity.this, b));
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
            mTopNaviInfoStack.clear();
            // The trail was cleared just above, so this push makes the disk root the new entry 0.
            if (!fromRename) {
                addToNaviList(b.getDisk_path());
                loadData(new File(b.getDisk_path()), HSFileManager.FileTypeFilter.H_ALL);
            }
        }
    }

    /**
     * Shows the load-failed tip with no retry button. The load flag is left unchanged.
     */
    private void loadDataFail() {
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Called when a query has filled mData. It chooses the empty or list view from the raw row
     * count, then filters the rows and refreshes whichever adapter is installed.
     */
    @Override
    public void queryMatched() {
        mLoadDataTipsLayout.setVisibility(View.GONE);
        // The count is taken before any filtering below.
        if (mData.getFileItems().size() == 0) {
            LoadNoData();
        } else {
            LoadFinish();
        }
        // The local adapter is rebuilt over the current item list on every result. In BT mode
        // non-BT files are dropped first.
        if (mFileAdapter != null) {
            if (HSApplication.isSelectBtFromOfflineDownload) {
                keepBtData();
            }
            mFileAdapter = new HSFileAdapter(this, mData.getFileItems(), false, true);
            mListView.setAdapter(mFileAdapter);
            mFileAdapter.notifyDataSetChanged();
        } else if (mH100FileListAdapter != null) {
            if (HSApplication.isSelectBtFromOfflineDownload) {
                keepBtData();
            } else {
                filtrateProtectData(mData);
            }
            mListView.setAdapter(mH100FileListAdapter);
            mH100FileListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Goes one level up, or closes the screen at rootPath. In BT mode, closing from the root
     * reopens the device list before finishing.
     */
    private void goBack() {
        if (isRoot()) {
            if (HSApplication.isSelectBtFromOfflineDownload) {
                // The reopened list offers only the H100, and only when it is in the saved device
                // list. It opens at "/drives" with no file operation.
                ArrayList<Integer> allDeviceList = SharedPreferencesUtil.getDeviceList(this, "deviceList");
                Bundle bundle = new Bundle();
                ArrayList<Integer> deviceList = new ArrayList<>();
                if (allDeviceList.contains(R.string.h100)) {
                    deviceList.add(R.string.h100);
                }
                bundle.putIntegerArrayList("mDeviceList", deviceList);
                bundle.putSerializable("type", HSFileManager.FileOperationType.NOP);
                bundle.putString("choosePath", "/drives");
                intent = new Intent(this, HSDeviceListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            finish();
            return;
        }
        File file;
        switch (destDeviceNameId) {
            case R.string.local:
            case R.string.udisk:
                // The isOperate flag blocks navigation with a toast.
                if (isOperate) {
                    Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    file = new File(currentPath);
                    file = file.getParentFile();
                    back(file);
                    // The parent is loaded, and currentPath keeps a trailing slash unless it is
                    // the root. A parent "/x/a" below a different root becomes "/x/a/".
                    currentPath = file.getAbsolutePath().equals(rootPath) ? rootPath : file.getAbsolutePath() + "/";
                    mPathLayout.setConvertChooseFilePath(currentPath);
                }

                break;
            case R.string.h100:
                // Drops the last segment: "/drives/disk_a1/Users" becomes "/drives/disk_a1". When
                // that equals rootPath the screen closes; otherwise the parent is loaded.
                currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                mPathLayout.setConvertChooseFilePath(currentPath);
                showBottomChoosePath();
                if (currentPath.equals(rootPath)) {
                    finish();
                } else {
                    back(new File(currentPath));
                    if (!HSApplication.isSelectBtFromOfflineDownload) {
                        llUploadOperate.setVisibility(View.VISIBLE);
                    }
                    setTitle(currentPath, true);
                    // Clears the old rows while the parent's query is running.
                    mData.getFileItems().clear();
                }
                break;

        }

    }

    /**
     * Enables the upload and new-folder controls for the current folder. It returns with the
     * states unchanged when no device or user name is known.
     */
    private void showBottomChoosePath() {
        HSDeviceBean hsDeviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (hsDeviceBean == null) {
            return;
        }
        if (hsDeviceBean.getUserName() == null) {
            return;
        }
        String userName = hsDeviceBean.getUserName();
        // For "admin" or an empty user name inside a Users folder on one of the four listed disk
        // paths, the Users level itself blocks upload and folder creation, while folders below it
        // allow both.
        if (userName.equals("admin") || userName.equals("")) {
            if (currentPath.startsWith("/drives/disk_a1/Users") ||
                    currentPath.startsWith("/drives/disk_b1/Users") ||
                    currentPath.startsWith("/drives/disk_a2/Users") ||
                    currentPath.startsWith("/drives/disk_b2/Users")) {
                if (currentPath.endsWith("Users/") || currentPath.endsWith("Users")) {
                    mRightTxt.setEnabled(true);
                    mRightImg.setEnabled(true);
                    mUploadButton.setEnabled(false);
                    llPath.setEnabled(false);
                } else {
                    mRightTxt.setEnabled(true);
                    mRightImg.setEnabled(true);
                    mUploadButton.setEnabled(true);
                    llPath.setEnabled(true);
                }
            } else {
                mRightTxt.setEnabled(true);
                mRightImg.setEnabled(true);
                mUploadButton.setEnabled(true);
                llPath.setEnabled(true);
            }
        } else {
            mRightTxt.setEnabled(true);
            mRightImg.setEnabled(true);
            mUploadButton.setEnabled(true);
            llPath.setEnabled(true);
        }
    }

    /**
     * Hides the trail and empties both its views and the stack.
     */
    private void clearNavi() {
        llNavi.setVisibility(View.GONE);
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        mTopNaviInfoStack.clear();
    }

    /**
     * Goes up one breadcrumb: it loads file, pops the top entry and re-adds entries from index 1
     * to the row. The root container is left as it is.
     */
    private void back(File file) {
        mLinearTopNavi.removeAllViews();

        if (destDeviceNameId == R.string.h100) {
            loadData(file, HSFileManager.FileTypeFilter.H_ALL);
        } else {
            loadData(file, HSFileManager.FileTypeFilter.ALL);
        }

        if (mTopNaviInfoStack.size() > 0) {
            mTopNaviInfoStack.pop();
        }
        // Entry 0 lives in the root container, so only entries from index 1 are re-added.
        if (mTopNaviInfoStack.size() > 1) {
            for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
                mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
            }
        }

    }

    /**
     * Only the local adapter is notified. The H100 adapter is refreshed by queryMatched.
     */
    public void refreshData() {
        if (mFileAdapter != null) {
            mFileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An open disk popup consumes any key and closes. Back goes up a level. Other keys are blocked
     * with a toast while isOperate is set on local or USB storage.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evevt) {
        if (diskListView != null && diskListView.isShow()) {
            diskListView.dismiss();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }else if(isOperate && destDeviceNameId == R.string.udisk || isOperate && destDeviceNameId == R.string.local){
            Toast.makeText(mContext, getString(R.string.is_operate_tip),    Toast.LENGTH_SHORT).show();
            return true;
        }else {
            return super.onKeyDown(keyCode, evevt);
        }



    }

    /**
     * Also has a side effect: the first call while a disk click is pending and no file click has
     * happened moves currentPath to diskPath and records the file click.
     */
    boolean isRoot() {
        if (isDiskClick && !isFileClick) {
            currentPath = diskPath;
            isFileClick = true;
        }
        return currentPath.equals(rootPath) ? true : false;
    }


    /**
     * Opens the new-folder dialog. Only H100 folders are actually created; on other devices a
     * valid name just closes the dialog.
     */
    private void createFolder() {
        reNameDialog = new RenameDialog(this, RenameDialog.TYPE_NEW_FOLDER);
        reNameDialog.show();

        reNameDialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = reNameDialog.getFilename();
                // Checks run in order: an empty name, more than 64 characters, the RegexUtil rule,
                // then a leading dot. The first one that fails shows its toast and keeps the
                // dialog open.
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(mContext, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
                    return;
                } else if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                }
                if (RegexUtil.isReName(newName)) {
                    Toast.makeText(mContext, getString(R.string.name_tip) + RegexUtil.rename, Toast.LENGTH_SHORT).show();
                } else if (newName.substring(0, 1).equals(".")) {
                    Toast.makeText(HSUploadChoosePathActivity.this, getString(R.string.rename_no_point), Toast.LENGTH_SHORT).show();
                } else {
                    if (destDeviceNameId == R.string.h100) {
                        reNameDialog.dismiss();
                        FileServiceManager.getInstance(HSUploadChoosePathActivity.this).mkdirByH100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object jsonObject) {
                                // The server's reply carries the new folder's path. An empty path
                                // is treated as no folder, so the view stays unchanged.
                                String path = ((JSONObject)jsonObject).optString("path");
                                if (!TextUtils.isEmpty(path)) {
                                    Toast.makeText(mContext, newName + " " + getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
                                    // After creation the screen moves into the new folder: it
                                    // pushes a breadcrumb, updates the titles and loads its
                                    // contents.
                                    currentPath = path;
                                    isDiskClick = false;
                                    isFileClick = true;
                                    mPathLayout.setConvertChooseFilePath(currentPath);
                                    setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
                                    addToNaviList(currentPath);
                                    setTitle(currentPath,false);
                                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                                    refreshData();
                                }
                            }

                            @Override
                            public void createFolderFail(int errorCode) {
                                // Error codes are passed to HSW100Util for its device-specific
                                // handling after the toast.
                                Toast.makeText(mContext, getString(R.string.create_folder_fail), Toast.LENGTH_SHORT).show();
                                HSW100Util.responseFailureProc(HSUploadChoosePathActivity.this, errorCode);
                            }
                        });
                    }
                    // Hides the keyboard before dismissing, so it does not stay up over the list.
                    reNameDialog.closeSoftInput();
                    reNameDialog.dismiss();
                }
            }
        });
        reNameDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reNameDialog.closeSoftInput();
                reNameDialog.dismiss();
            }
        });
    }

    /**
     * Removes items whose backup status or file attribute matches one of the listed values, so
     * they cannot be chosen as a destination.
     */
    private void filtrateProtectData(HSFileItemSet data) {
        for (int i = 0; i < data.getFileItems().size(); i++) {
            HSFileItem fileItem = data.getFileItems().get(i).getFileItem();
            if (fileItem.getDouble_backup_status() == 2 || fileItem.getDouble_backup_status() == 3
                    || fileItem.getDouble_backup_status() == 7 || fileItem.getDouble_backup_status() == 6
                    || fileItem.getFile_attr() == 6
                    || fileItem.getFile_attr() == 8
                    || fileItem.getFile_attr() == 17) {
                // Same index step-back as in keepBtData. Removing row 2 shifts row 3 into slot 2,
                // and i-- lets the loop examine it.
                data.getFileItems().remove(i);
                i--;
            }
        }
    }

    @Override
    public void onTopBarClickRight() {
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**
     * While the disk-name label is visible, the left bar toggles the disk popup. Otherwise it acts
     * as back.
     */
    @Override
    public void onTopBarClickLeft() {
        if (mLeftSecondText.getVisibility() == View.VISIBLE) {
            if (diskListView.isShow()) {
                diskListView.dismiss();
            } else {
                diskListView.show(diskBean);
            }
        } else {
            goBack();
        }


    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Delivered on the main thread. It reacts only to the default-path-changed message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        if ("CHANGE_DEFALUT_PATH_SUCCESS".equals(message)) {
            // When the chosen path and the default path have the same length, the chosen one is
            // replaced by the default, and the per-device map is updated to match.
            if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.length() == HSApplication.DEFALUT_UPLOAD_PATH.length()) {
                HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = HSApplication.DEFALUT_UPLOAD_PATH;
                HSUploadFileManager.pathMap.put(HSDeviceInfo.CURRENT_SN, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
            }
        }
    }
}
