/*
 * Lets the user pick a destination folder for items already chosen elsewhere, then starts a copy,
 * move, upload or download to that folder. Intent extras give the operation type, the source and
 * destination device ids and the device list, and the destination id decides whether the phone's
 * storage or a disk on the remote device is browsed. HSFileManager queries fill the shared mData
 * set and answer through queryMatched, queryFailed and queryError, while currentPath, rootPath and
 * diskPath track where the user is. Confirming dispatches on the source and destination pair, and
 * FileHelper progress comes back through mHandler.
 */
package com.selnelia.histor.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.FileHelper;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileComparatorByTime;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.HSFileManager.OnFileSetUpdatedError;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.filesmodel.common.FileServiceManager;
import com.selnelia.histor.h100.Cache.CacheData;
import com.selnelia.histor.h100.Cache.CacheDataManager;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.all.DiskListView;
import com.selnelia.histor.mvvm.all.NaviBar;
import com.selnelia.histor.mvvm.base.Compat;
import com.selnelia.histor.mvvm.base.UtilKt;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.HSTaskService;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.selnelia.histor.ui.adapters.HSSelectH100Adapter;
import com.selnelia.histor.ui.adapters.HSSelectLocalAdapter;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.PathHorizontalLayout;
import com.selnelia.histor.ui.view.RenameDialog;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.selnelia.histor.utils.AddTaskToast;
import com.selnelia.histor.utils.DateUtils;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.RegexUtil;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择目标文件路径
 */
public class HSFileSelectLocationActivity extends BaseActivity implements OnFileSetUpdatedError,
		OnClickListener, IFileMoreOnClick, VerticalRecyclerViewFastScroller.OnPositionListener {
	/**
	 * Log tag, taken from the runtime class name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	private RecyclerView mListView;
	private ListView mExternalListView;
	private HSFileManager mFileManager;
	/**
	 * Result set shared with HSFileManager, which writes each query's items into it. The remote
	 * adapter holds the set itself, so clearing or replacing its items changes that list directly.
	 */
	private HSFileItemSet mData;

	/**
	 * Message code under which a folder size reported by a server is added to totalSize on the
	 * handler's thread.
	 */
	public static final int GET_DIRSIZE = 33;

	private static final int REFRESH_PROGRESS = 44;
	/**
	 * Handler code whose Bundle carries the name of the file being processed under the key
	 * operatingFileName.
	 */
	private static final int REFRESH_FILE_NAME = 444;
	private static final int REFRESH_FAIlED = 55;
	private static final int EZCLOUD_DOWNLOAD = 22;

	private HSSelectLocalAdapter mFileAdapter;
	private HSSelectH100Adapter mH100FileListAdapter;

	private PathHorizontalLayout mPathLayout;
	/**
	 * Folder being viewed and the target of the operation. Local paths end with "/" after goBack
	 * or createDir, and remote paths lose their leading "/" when a folder is tapped.
	 */
	private String currentPath = "/";
	/**
	 * Parent folder of the last selected folder in uploadToH100; it is replaced by currentPath to
	 * map local folders to remote target paths.
	 */
	private String localPath = "/";
	private String targetPath = "/";
	private TextView secondText;
	/**
	 * Byte sum of the selected files plus folder sizes reported asynchronously through
	 * GET_DIRSIZE. It is compared with availableSpace before anything is written to the remote
	 * disk.
	 */
	private int totalNum;
	private long totalSize;
	private long availableSpace;
	private TextView tvMessage, mProgressNumber;
	private ProgressBar progress;
	/**
	 * Conflict policy handed to the internal copy manager. It stays empty unless the multi-choice
	 * dialog on newer firmware sets it.
	 */
	private String tempChoice = "";
	private RenameDialog reNameDialog;
	private String device = "";

	private ImageView mProgressCancel;
	private TextView tvPercentage, cancel, confirm, mLoadTv;
	private RelativeLayout mLoadLayout, mLoadDataTipsLayout;
	private ImageView mLoadImg;
	private Context mContext;
	private View lloperation, btns;
	/**
	 * String resource ids used as device keys, read from the extras preItem and currentItem. Every
	 * dispatch compares them with R.string.local, udisk, h100 and w100.
	 */
	private int sourceDeviceNameId, destDeviceNameId;

	/**
	 * Top of navigation. isRoot compares currentPath with it to decide whether back leaves the
	 * screen.
	 */
	private String rootPath = "/";

	private FileHelper helper;
	private AlertDialog mOperationDialog;

	/**
	 * Copy, cut or NOP, read from the extra "type".
	 */
	private HSFileManager.FileOperationType opreateType;

	private Intent intent;

	/**
	 * Device list from the extras. It is forwarded unchanged whenever this screen returns to the
	 * main file screen.
	 */
	private ArrayList<Integer> mDeiviceList;
	private HSSDCardChangeReceiver mHssdCardChangeReceiver;

	private long dirSize;
	private long used;
	private long totalSpace;
	private String type;
	private List<Map<String, Object>> cloudData;
	private int fileCount;
	private ArrayList<String> mDownLoadNameList = new ArrayList<>();
	private List<Map<String, String>> uploadParams = new ArrayList<>();
	private ArrayList<File> uploadFiles = new ArrayList<>();

	/**
	 * True while a transfer runs or after one was started. It blocks back navigation for local and
	 * USB destinations and decides whether backToSourceView shows the task-added toast.
	 */
	private Boolean isOperate = false;

	private String w100AccessToken;
	private String saveGateway;
	/**
	 * Read once in onCreate. The loading-image retry for w100 only reloads when it is true.
	 */
	private Boolean isLongConnectionBuild;
	private boolean isRefresh = false;
	private Boolean load = false;
	private List<HSFileItemForOperation> mW100FileList = new ArrayList<>();
	private List<HSFileItemForOperation> mH100FileList = new ArrayList<>();
	private List<HSFileItemForOperation> mTempH100FileList = new ArrayList<>();
	private ArrayList<String> mEZDownloadList = new ArrayList<>();
	private ArrayList<String> mEZNameList = new ArrayList<>();
	private TextView tvReload, tvLoadTip;
	private ImageView imgLoadTip;
	private VerticalRecyclerViewFastScroller fastScroller;
	private Boolean isCancel = false;
	private Boolean isOnlyWifi = false;
	private String newName,h100AccessToken,h100saveGateway;
	private boolean newVersion;
	/**
	 * Items chosen on the source screen, read from the application's operation set in onCreate.
	 * Every operation branch and the button label use this list.
	 */
	private List<HSFileItemForOperation> fileItemsList = new ArrayList<>();

	private DiskListView diskListView;
	private boolean isDialogShowing = false;
	private String diskPath = "/";
	/**
	 * isDiskClick set with isFileClick false makes the next isRoot call move currentPath to
	 * diskPath once.
	 */
	private boolean isDiskClick = false, isFileClick = false;
	/**
	 * goBack on a remote disk finishes the screen at the root only when this list has entries.
	 */
	private ArrayList<HSDiskList.DiskListBean> mMountediskList = new ArrayList<>();
	private ArrayList<HSDiskList.DiskListBean> mExternalMountediskList = new ArrayList<>();
	private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
	private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();

	@BindView(R.id.naviBar)
	NaviBar naviBar;
	@BindView(R.id.btn_upload)
	Button btnUpload;
	@BindView(R.id.rl_upload)
	LinearLayout rlUpload;
	@BindView(R.id.ll_upload)
	LinearLayout llUpload;
	@BindView(R.id.ll_path)
	LinearLayout llPath;
	@BindView(R.id.iv_operate)
	ImageView ivOperate;
	@BindView(R.id.tv_choose_path)
	TextView tvChoosePath;
	@BindView(R.id.tv_choose_tip)
	TextView tvChooseTip;

	/**
	 * Disk being browsed. DiskListView.show receives it when the picker opens.
	 */
	private HSH100DiskList.DiskListBean diskBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifts the StrictMode thread checks, so blocking File calls and similar work on the main
		// thread do not raise policy violations.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		mContext = this;
		setContentView(R.layout.activity_file_select_location);
		ButterKnife.bind(this);
		initBaseActivity();
		setRightBtn(0, R.string.cancel);

		// Token and gateway for one device family come from preferences. getDirSize does nothing
		// while saveGateway is empty.
		w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
		saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
		isLongConnectionBuild = SharedPreferencesUtil.getParam(this, "isLongConnectionBuild", false);

		h100AccessToken = ToolUtils.getH100Token();
		// Remote gateway for HTTP. showH100Data does nothing when it is null or empty, so no list
		// is shown.
		h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

		// Read before initData, which uses its size for the button label, e.g. "Copy (3)".
		fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
		intentFilter.addAction("com.histor.eventNoticeConnection.diskUnmounted");

		// Order matters. initData binds the fast scroller to mListView and sets adapters on views
		// that initView looks up.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		secondText = findViewById(R.id.base_act_left_txt2);
		secondText.getPaint().setFakeBoldText(true);
		secondText.setMaxWidth(DensityUtil.dip2px(this,160));
		secondText.setSingleLine();
		secondText.setEllipsize(TextUtils.TruncateAt.MIDDLE);

		cancel = findViewById(R.id.cancel);
		confirm = findViewById(R.id.confirm);
		btns = findViewById(R.id.btns);
		lloperation = findViewById(R.id.lloperation);
		tvMessage = findViewById(R.id.tvMessage);
		progress = findViewById(R.id.progress);
		tvPercentage = findViewById(R.id.tvPercentage);
		mProgressNumber = findViewById(R.id.mContent);
		mProgressCancel = findViewById(R.id.progress_cancel);

		mLoadLayout = findViewById(R.id.id_long_listview_loading);
		mLoadTv = findViewById(R.id.load_tv);
		mLoadImg = findViewById(R.id.id_long_listview_loading_pic);
		mLoadLayout.setVisibility(View.GONE);
		mLoadImg.setOnClickListener(this);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		mProgressCancel.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		llPath.setOnClickListener(this);
		mListView = findViewById(R.id.file_list);
		mListView.setLayoutManager(new LinearLayoutManager(mContext));
		mExternalListView = findViewById(R.id.external_device_list);

		mPathLayout = findViewById(R.id.path_layout);
		registerReceiver();
		mLoadDataTipsLayout = findViewById(R.id.load_data_tip_layout);
		imgLoadTip = findViewById(R.id.img_load_tip);
		tvLoadTip = findViewById(R.id.tv_load_tip);
		tvReload = findViewById(R.id.tv_reload);

		mLoadDataTipsLayout.setVisibility(View.GONE);
	}

	private void registerReceiver() {
		// When storage becomes unavailable and the device list contains the USB disk, the main
		// file screen is brought forward. CLEAR_TOP with SINGLE_TOP reuses an existing instance,
		// and the refresh flag and device list go with it.
		mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
			@Override
			public void changeNetStatus(boolean isAvailable) {
				if (!isAvailable && mDeiviceList.contains(R.string.udisk)) {
					Intent partten = new Intent(mContext, Compat.getCurrentAll())
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					partten.putExtra("isRefresh", isRefresh);
					partten.putExtra("mDeviceList", mDeiviceList);
					partten.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
					startActivity(partten);
				}
			}
		};

		HSApplication.getInstance().registerReceiver(HSFileSelectLocationActivity.this, mHssdCardChangeReceiver);
	}

	/**
	 * Hides every list and tip view and shows the animated loading GIF. load stays true until a
	 * finish or tip method clears it, and it gates the retry tap in onClick.
	 */
	public void LoadStart() {
		load = true;
		mLoadDataTipsLayout.setVisibility(View.GONE);
		mExternalListView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.VISIBLE);
		Glide.with(HSFileSelectLocationActivity.this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
	}

	/**
	 * setImageResource(0) removes the GIF, so the animation stops when the list appears.
	 */
	public void LoadFinish() {
		load = false;
		mListView.setVisibility(View.VISIBLE);
		mLoadImg.setImageResource(0);
		mLoadLayout.setVisibility(View.GONE);
	}

	/**
	 * Empty-folder tip. Its text differs when the screen was opened to pick a BT file for offline
	 * download. The reload link is hidden and its listener removed.
	 */
	public void LoadNoData() {
		load = false;
		mExternalListView.setVisibility(View.GONE);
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
		tvReload.setOnClickListener(null);
	}

	/**
	 * No-disk state. All bottom controls are hidden, and the retry link asks for a fresh disk
	 * list.
	 */
	public void LoadNoDisk() {
		load = false;
		mListView.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.GONE);
		mLoadDataTipsLayout.setVisibility(View.VISIBLE);
		mExternalListView.setVisibility(View.GONE);
		imgLoadTip.setImageResource(R.mipmap.no_disk);
		tvLoadTip.setText(mContext.getString(R.string.no_available_disk));
		tvReload.setVisibility(View.VISIBLE);
		tvReload.setText(R.string.retry_detect);
		btns.setVisibility(View.GONE);
		rlUpload.setVisibility(View.GONE);
		tvReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
					@Override
					public void onSuccess(int statusCode, HSH100DiskList diskList) {
						// The callback can arrive after the screen is gone, so UI work runs only
						// while the activity is alive. handleAviableDisk(false) also starts
						// loading the disk it picks.
						if (!isDestroyed()) {
							handleAviableDisk(false);
						}
					}

					@Override
					public void onFail(int statusCode, String responseString) {
						if (!isDestroyed()) {
							loadDataFail();
						}
					}
				});
			}
		});
	}

	/**
	 * Failure tip for a query or a disk-list request. It hides the lists and the bottom controls
	 * and shows no retry link.
	 */
	private void loadDataFail() {
		mListView.setVisibility(View.GONE);
		mLoadLayout.setVisibility(View.GONE);
		mExternalListView.setVisibility(View.GONE);
		mLoadDataTipsLayout.setVisibility(View.VISIBLE);
		imgLoadTip.setImageResource(R.mipmap.load_fail);
		tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
		tvReload.setVisibility(View.GONE);
		btns.setVisibility(View.GONE);
		rlUpload.setVisibility(View.GONE);
	}

	private void initData() {
		fastScroller = findViewById(R.id.fast_scroller);
		fastScroller.setRecyclerView(mListView);
		mListView.setOnScrollListener(fastScroller.getOnScrollListener());

		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the screen stays empty: no operation type, device ids, adapters or query
		// are set.
		if (bundle == null)
			return;

		// The button label includes the number of selected items, e.g. "Move to (5)" for five
		// items.
		opreateType = (HSFileManager.FileOperationType) bundle.get("type");
		if (opreateType == HSFileManager.FileOperationType.COPY) {
			btnUpload.setText(mContext.getString(R.string.copy) + " " + "(" + (fileItemsList.size()) + ")");
		} else {
			btnUpload.setText(mContext.getString(R.string.move_to) + " " + "(" + (fileItemsList.size()) + ")");
		}

		mDeiviceList = bundle.getIntegerArrayList("mDeviceList");

		sourceDeviceNameId = bundle.getInt("preItem");
		// A missing currentItem defaults to 0. That matches no case below, so nothing is loaded.
		destDeviceNameId = bundle.getInt("currentItem", 0);

		isRefresh = bundle.getBoolean("isRefresh");

		setLeftBtnDrawable(false, false, true);
		setCenterTitle(0);

		mData = new HSFileItemSet();
		mFileManager = new HSFileManager(this, mData);

		// Only local and h100 destinations are set up here; others fall through with an empty
		// list.
		switch (destDeviceNameId) {
			case R.string.local:
				btns.setVisibility(View.GONE);
				rlUpload.setVisibility(View.VISIBLE);

				// The local root is the SD path itself, so going back at that folder finishes the
				// screen.
				currentPath = HSApplication.SD;
				rootPath = currentPath;
				loadData(new File(HSApplication.SD), HSFileManager.FileTypeFilter.ALL);
				// The adapter is set after the query is started. queryMatched later rebuilds it
				// once the items arrive.
				mFileAdapter = new HSSelectLocalAdapter(mContext, mData.getFileItems(), false, true);
				mFileAdapter.setClickListener(new FileItemClickListener());
				mListView.setAdapter(mFileAdapter);
				break;
			case R.string.h100:
				btns.setVisibility(View.GONE);
				rlUpload.setVisibility(View.GONE);
				setRightBtn(0, 0);
				showH100Data();
				break;
			default:
				break;
		}

		// The disk picker is created on the first draw, after the title bar has been laid out. The
		// listener removes itself at once, so this runs a single time.
		secondText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				secondText.getViewTreeObserver().removeOnPreDrawListener(this);
				diskListView = new DiskListView(HSFileSelectLocationActivity.this, findViewById(R.id.title),false);
				// Picking a disk loads its root, makes it the navigation root and refreshes the
				// space figures. For example, 1000 total and 400 used give an availableSpace of
				// 600.
				diskListView.setOnClick(new Function2<HSH100DiskList.DiskListBean, Boolean, Unit>() {
					@Override
					public Unit invoke(HSH100DiskList.DiskListBean diskListBean, Boolean aBoolean) {
						loadData(new File(diskListBean.getDisk_path()), HSFileManager.FileTypeFilter.H_ALL);
						diskPath = diskListBean.getDisk_path();
						rootPath = diskPath;
						totalSpace = diskListBean.getTotal_space();
						used = diskListBean.getUsed();
						availableSpace = totalSpace - used;
						type = diskListBean.getDisk_type();
						diskBean = diskListBean;
						setThirdBtnText(HSH100Util.getHDiskName(HSFileSelectLocationActivity.this, diskListBean));
						naviBar.setRootPath(diskPath);
						naviBar.setCurrentPath(diskPath);
						currentPath = diskPath;
						return null;
					}
				});
				// Swaps the title arrow icon to match whether the picker is open.
				diskListView.setUpArrow(new Function1<Boolean, Unit>() {
					@Override
					public Unit invoke(Boolean isUp) {
						if (isUp){
							secondText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up_arrow, 0);
						}else {
							secondText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.id_main_down_arrow, 0);
						}
						return null;
					}
				});
				// diskBean is set only when handleAviableDisk found a usable disk, so with no disk
				// the picker is created but not opened.
				if (diskBean!=null){
					diskListView.show(diskBean);
				}
				return true;
			}
		});
	}

	/**
	 * Shows the loader and registers this activity for the query callbacks before each query. With
	 * a null file the loader shows but no query starts.
	 */
	protected void loadData(File file, HSFileManager.FileTypeFilter filter) {
		LoadStart();
		mFileManager.setmOnFileSetUpdated(this);
		if (file != null) {
			mFileManager.query(file.getAbsolutePath(), filter);
		}
	}

	/**
	 * Updates the title bar and the navigation bar together for a new folder.
	 */
	private void addToNaviList(String currFolder) {
		setTitle(currFolder);
		naviBar.setCurrentPath(currFolder);
	}

	public void setCurrentPath(String path) {
		currentPath = path;
	}

	/**
	 * Sets up browsing of a remote disk. Folder sizes are requested asynchronously and arrive as
	 * GET_DIRSIZE messages, so totalSize can still grow after this returns; file sizes are added
	 * right away.
	 */
	private void showH100Data() {
		if (h100saveGateway != null && h100saveGateway.length() > 0) {
			List<HSFileItemForOperation> fileItemList = HSApplication.getInstance().getmDataForOperation().getFileItems();
			totalNum = fileItemList.size();
			for (int i = 0; i < fileItemList.size(); i++) {
				HSFileItem item = fileItemList.get(i).getFileItem();
				if (item != null) {
					if (item.isDirectory()) {
						getH100DirSize(item.getFilePath());
					} else {
						totalSize += item.getFileSize();
					}
				}
			}

			// Passing true picks the first usable disk without querying it. The query runs at the
			// end, after the adapter exists, so queryMatched takes the remote branch.
			boolean success = handleAviableDisk(true);
			isDiskClick = true;
			isFileClick = false;
			// Clears the cached folder stack, so back navigation starts from this disk.
			CacheDataManager.getCopyAndMoveIns().clearData();
			// Uses the figures handleAviableDisk just stored, e.g. 2000 total and 500 used leave
			// 1500.
			availableSpace = totalSpace - used;
			setCurrentPath(diskPath);
			setThirdBtnText(StringUtil.getDiskNameWithoutNas(diskPath));
			mH100FileListAdapter = new HSSelectH100Adapter(mContext, mData, false, true);
			mH100FileListAdapter.setClickListener(new FileItemClickListener());

			mExternalListView.setVisibility(View.GONE);
			mPathLayout.setVisibility(View.GONE);
			mPathLayout.setConvertFilePath(diskPath);
			naviBar.setRootPath(diskPath);
			rootPath = diskPath;
			addToNaviList(diskPath);
			// A navigation-bar tap jumps straight to that ancestor path and reloads it.
			naviBar.setOnClick(new Function1<String, Unit>() {
				@Override
				public Unit invoke(String s) {
					currentPath = s;
					loadData(new File(s),HSFileManager.FileTypeFilter.H_ALL);
					setTitle(s);
					naviBar.setCurrentPath(s);
					return null;
				}
			});
			setRightBtn(0, R.string.cancel);

			btns.setVisibility(View.GONE);
			mListView.setAdapter(mH100FileListAdapter);
			// With no disk, LoadNoDisk is already showing and no query is made.
			if (success) {
				loadData(new File(diskPath), HSFileManager.FileTypeFilter.H_ALL);
			}
		}
	}
	@Override
	public void queryFailed(boolean bRetry) {
		// Any failed query shows the failure tip and hides the bottom controls.
		loadDataFail();
	}

	@Override
	public void queryError(int errorCode) {
		// only these disk errors offer switching to another disk
		switch (errorCode) {
			case Constants.FILE_NOT_EXIST:
			case Constants.QUERY_FAIL_OUTSTORAGE:
			case Constants.DISK_NOT_RECOGNIZE:
			case Constants.DISK_FORMATTING:
			case Constants.DISK_NOT_EXIST:
				// Confirming retries with the first usable disk and loads it, because
				// handleAviableDisk is called with false.
				DialogUtil.showOneButtonDialog(HSFileSelectLocationActivity.this,
						getString(R.string.detect_fail_change_disk), null,
						getString(R.string.confirm), false, view -> {
							handleAviableDisk(false);
							DialogUtil.dialog.dismiss();
						});
				break;
			default:
				break;
		}
	}

	// loadFlag: true when the caller loads the disk contents itself
	private boolean handleAviableDisk(boolean loadFlag) {
		// A null result means no usable disk. A fresh disk list is requested without a callback,
		// the no-disk state is shown, and every path resets to "/".
		HSH100DiskList.DiskListBean diskCanUse = UtilKt.getFirstDiskCanUse(1);
		if (diskCanUse == null) {
			RequestApi.getInstance().getDiskList(null);
			LoadNoDisk();
			currentPath = "/";
			diskPath = "/";
			rootPath = "/";
			naviBar.setVisibility(View.GONE);
			rlUpload.setVisibility(View.GONE);
			setLeftBtnDrawable(false, false, false);

			return false;
		} else {
			rlUpload.setVisibility(View.VISIBLE);
		}

		// Callers passing false, such as the retry paths, want the disk loaded here. showH100Data
		// loads it itself later.
		if (!loadFlag) {
			loadData(new File(diskCanUse.getDisk_path()), HSFileManager.FileTypeFilter.H_ALL);
		}
		setLeftBtnDrawable(false, false, true);
		naviBar.setVisibility(View.VISIBLE);
		diskPath = diskCanUse.getDisk_path();
		totalSpace = diskCanUse.getTotal_space();
		used = diskCanUse.getUsed();
		type = diskCanUse.getDisk_type();
		diskBean = diskCanUse;
		currentPath = diskCanUse.getDisk_path();
		setThirdBtnText(HSH100Util.getHDiskName(this, diskCanUse));
		naviBar.setRootPath(diskPath);
		naviBar.setCurrentPath(diskPath);
		return true;
	}


	@Override
	public void queryMatched() {
		// Runs once a query has filled mData. Which adapter is non-null tells the mode: the local
		// adapter is rebuilt after sorting, and the remote one shares mData so it is only
		// notified.
		mLoadDataTipsLayout.setVisibility(View.GONE);
		if (mData.getFileItems().size() == 0) {
			LoadNoData();
		} else {
			LoadFinish();
		}

		if (mFileAdapter != null) {
			if (HSApplication.isSelectBtFromOfflineDownload) {
				keepBtData();
			}
			// Local lists are always sorted by HSFileComparatorByTime before a new adapter
			// replaces the old one.
			Collections.sort(mData.getFileItems(), new HSFileComparatorByTime());
			mFileAdapter = new HSSelectLocalAdapter(this, mData.getFileItems(), false, true);
			mFileAdapter.setClickListener(new FileItemClickListener());

			mListView.setAdapter(mFileAdapter);
			mFileAdapter.notifyDataSetChanged();
		} else if (mH100FileListAdapter != null) {
			// While the external device list is visible, the file list is kept hidden and nothing
			// else is updated.
			if (mExternalListView.getVisibility() == View.VISIBLE) {
				mListView.setVisibility(View.GONE);
				return;
			}
			// BT selection keeps only folders and BT files; otherwise protected items are dropped.
			// Both edit mData in place before the adapter is notified.
			if (HSApplication.isSelectBtFromOfflineDownload) {
				keepBtData();
			} else {
				filtrateProtectData(mData);
			}

			rlUpload.setVisibility(View.VISIBLE);
			// Enables or disables the target controls for the folder being shown.
			showBottomChoosePath();

			// Firmware older than V1.10.0 gets a client-side sort by time; newer firmware keeps
			// the server's order.
			if (!HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
				Collections.sort(mData.getFileItems(), new HSFileComparatorByTime());
			}
			mH100FileListAdapter.notifyDataSetChanged();
		}
		if (fastScroller != null) {
			// The fast scroller needs the item count and the path to size and label its thumb.
			fastScroller.onAdapterDataChange(mData.getFileItems().size(), currentPath);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both buttons start the operation. The bottom controls and the title cancel button
			// are hidden first, so a second tap cannot start it again.
			case R.id.btn_upload:
			case R.id.confirm:
				btns.setVisibility(View.GONE);
				rlUpload.setVisibility(View.GONE);
				setRightBtn(0, 0);
				isOperate = true;
				isCancel = false;
				// Dispatch is on the source device first, then the destination device.
				switch (sourceDeviceNameId) {
					case R.string.local:

						switch (destDeviceNameId) {
							case R.string.local:
								// FileHelper reports back through mHandler; CheckIsCover starts
								// that exchange.
								helper = new FileHelper(this, false, fileItemsList, currentPath, opreateType, mHandler);
								helper.CheckIsCover();
								break;
							case R.string.udisk:
								helper = new FileHelper(this, true, fileItemsList, currentPath, opreateType, mHandler);
								switch (opreateType) {
									case COPY:
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
											// On Lollipop and later an unwritable target needs a
											// stored document-tree URI. A URI containing "primary"
											// is refused with a toast; with no URI, request 5002
											// asks for one, and its result reruns CheckIsCover in
											// onActivityResult.
											if (!new File(currentPath + "/" + fileItemsList.get(0).getFileItem().getFileName()).canWrite()) {
												String uri = HikistorSharedPreference.getInstance().getDiskUri();
												if (uri != null) {
													if (uri.contains("primary")) {
														Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_SHORT).show();
														return;
													}
												} else {
													HSApplication.showRequestPermission(this, 5002);
													isOperate = HSApplication.isPermissionCancel;
													return;
												}
											}
										}
										helper.CheckIsCover();
										break;
									case CUT:
										tvMessage.setText(getString(R.string.cut_file_progress));
										helper = new FileHelper(this, false, fileItemsList, currentPath, opreateType, mHandler);
										break;
									default:
										break;
								}
								break;
							case R.string.h100:
								//local to h100
								localToHUpLoad();
								break;
							default:
								break;
						}
						break;
					case R.string.h100:
						switch (destDeviceNameId) {
							case R.string.local:
								h100DownloadToMobile(fileItemsList);
								break;
							case R.string.udisk:
								// Only checks write access and asks for a tree permission under
								// request 5006 when needed.
								isWrite(fileItemsList.get(0).getFileItem().getFileName(), 5006);
								break;
							case R.string.h100:
								// Disks of type "share" skip the space check. Otherwise the
								// comparison is inclusive, so 5 GB free and exactly 5 GB selected
								// still shows the no-space dialog.
								if (availableSpace <= totalSize && !("share".equals(type))) {
									CustomDialog.Builder builder = new CustomDialog.Builder(this);
									builder.setTitle(String.format(getString(R.string.w100_no_space), StringUtil.getDiskName(currentPath)));
									builder.setMessage("");
									builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											isOperate = false;
											dialog.dismiss();
											backToSourceView();
										}
									});
									builder.create().show();
									break;
								}

								// The progress cancel button is hidden and the application's
								// shared transfer counters are reset before the copy manager
								// starts.
								mProgressCancel.setVisibility(View.GONE);

								HSApplication.getInstance().setFileCount(0);
								HSApplication.getInstance().setFileFailCount(0);
								HSApplication.getInstance().setPreCompleteSize(0L);
								HSApplication.getInstance().setCurCompleteSize(0L);
								String connectUUID = ToolUtils.getMyUUID(mContext);
								// The device label handed to the copy manager depends on the
								// connected model.
								if (StringDeviceUitl.isH90Device()) {
									device = "H90";
								}else if (StringDeviceUitl.isH101Device()) {
									device = "H101";
								}else {
									device = "H100";
								}
								final String[] options = new String[]{getString(R.string.operate_jump),
										getString(R.string.operation_replace), getString(R.string.operate_keep_both), getString(R.string.cancel)};
								// Firmware V1.25.0 and newer offers skip, replace, keep both or
								// cancel before the copy. Older firmware starts at once with
								// tempChoice unchanged.
								if (HSH100Util.isSupportVersion(mContext, "V1.25.0")) {
									CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
									final CustomDialog[] dialog = new CustomDialog[1];
									builder.setDialogType(CustomDialog.DialogType.TPYE_MUTI_CHOICE);
									dialog[0] = builder.setChoiceOnclickListener(options, new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog[0].dismiss();
											// The close icon is an ImageView and ends the
											// operation. Option rows are TextViews matched by
											// their displayed text, and the last one, cancel, also
											// ends it.
											if (v instanceof ImageView) {
												isOperate = false;
												backToSourceView();
											} else if (v instanceof TextView) {
												String strChoice = ((TextView) v).getText().toString();
												if (getString(R.string.operate_jump).equals(strChoice)) {
													tempChoice = "operate jump";
												} else if (getString(R.string.operation_replace).equals(strChoice)) {
													tempChoice = "operate replace";
												} else if (getString(R.string.operate_keep_both).equals(strChoice)) {
													tempChoice = "operate both";
												} else {
													isOperate = false;
													backToSourceView();
													return;
												}

												// 100: copy, 101: move
												switch (opreateType) {
													case COPY:
														HSTaskService.getH100InternalCopyManager().startCopy(HSDeviceInfo.CURRENT_SN, device, fileItemsList, currentPath, connectUUID, 100, tempChoice);
														isOperate = true;
														backToSourceView();
														break;
													case CUT:
														HSTaskService.getH100InternalCopyManager().startCopy(HSDeviceInfo.CURRENT_SN, device, fileItemsList, currentPath, connectUUID, 101, tempChoice);
														isOperate = true;
														backToSourceView();
														break;
													default:
														break;
												}
											}
										}
									}).create();
									dialog[0].show();
								} else {
									switch (opreateType) {
										case COPY:
											HSTaskService.getH100InternalCopyManager().startCopy(HSDeviceInfo.CURRENT_SN, device, fileItemsList, currentPath, connectUUID, 100, tempChoice);
											backToSourceView();
											break;
										case CUT:
											HSTaskService.getH100InternalCopyManager().startCopy(HSDeviceInfo.CURRENT_SN, device, fileItemsList, currentPath, connectUUID, 101, tempChoice);
											backToSourceView();
											break;
										default:
											break;
									}
								}
								break;
							default:
								break;
						}
						break;
					case R.string.udisk:
						switch (destDeviceNameId) {
							case R.string.local:
								switch (opreateType) {
									case COPY:
										helper = new FileHelper(this, false, fileItemsList, currentPath, opreateType, mHandler);
										helper.CheckIsCover();
										break;
									case CUT:
										tvMessage.setText(getString(R.string.cut_file_progress));
										helper = new FileHelper(this, false, fileItemsList, currentPath, opreateType, mHandler);
										break;
									default:
										break;
								}
								break;
							case R.string.udisk:
								switch (opreateType) {
									case COPY:
										helper = new FileHelper(this, true, fileItemsList, currentPath, opreateType, mHandler);
										helper.CheckIsCover();
										break;
									case CUT:
										tvMessage.setText(getString(R.string.cut_file_progress));
										helper = new FileHelper(this, true, fileItemsList, currentPath, opreateType, mHandler);
										break;
									default:
										break;
								}
								break;
							case R.string.h100:
								localToHUpLoad();
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}

				// A NOP operation toward the remote device leaves at once, whatever the branches
				// above did.
				if (destDeviceNameId == R.string.h100 && opreateType == HSFileManager.FileOperationType.NOP) {
					backToSourceView();
				}

				break;
			case R.id.progress_cancel: {

				// Asks for confirmation before stopping. Remote destinations cancel pending HTTP
				// calls and delete files named in mEZNameList, while local and USB destinations
				// set the static FileHelper.isClose flag.
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(getString(R.string.tip));
				builder.setMessage(getString(R.string.cancel_operate_tip));
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isCancel = true;
						isOperate = false;
						lloperation.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						switch (destDeviceNameId) {
							case R.string.h100:
								HSH100OKHttp.getInstance().cancel(mContext);
								for (int i = 0; i < mEZNameList.size(); i++) {
									// Each path is built by appending the name straight to
									// currentPath, with no separator added.
									File file = new File(currentPath + mEZNameList.get(i));
									file.delete();
								}
								backToSourceView();
								break;
							case R.string.local:
							case R.string.udisk:
								FileHelper.isClose = true;
								backToSourceView();
								break;
							default:
								HSOkHttp.getInstance().cancel(mContext);
								for (int i = 0; i < mEZNameList.size(); i++) {
									File file = new File(currentPath + mEZNameList.get(i));
									file.delete();
								}
								backToSourceView();
								break;
						}
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();

				break;
			}
			case R.id.tvReplace:
				// Replace and Jump come from the conflict dialog built for handler code 15. Both
				// start the paste in the chosen mode, but only Replace shows the progress panel
				// here. isRefresh tells the source screen to reload.
				lloperation.setVisibility(View.VISIBLE);
				helper.beginPaste(FileHelper.CopyOperation.REPLACE);
				mOperationDialog.dismiss();
				isRefresh = true;
				break;
			case R.id.tvJump:
				helper.beginPaste(FileHelper.CopyOperation.JUMP);
				mOperationDialog.dismiss();
				isRefresh = true;
				break;
			// Cancelling the conflict dialog brings back the bottom button, and nothing is copied.
			case R.id.tvCancel:
				isOperate = false;
				mOperationDialog.dismiss();
				btns.setVisibility(View.GONE);
				rlUpload.setVisibility(View.VISIBLE);
				break;
			case R.id.cancel:
				backToSourceView();
				break;
			case R.id.id_long_listview_loading_pic:
				// A tap on the loading image retries only while no query is running. The filter
				// follows the destination device.
				if (!load) {
					switch (destDeviceNameId) {
						case R.string.h100:
							if (isDiskClick) {
								loadData(new File(diskPath), HSFileManager.FileTypeFilter.H_ALL);
							} else {
								loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
							}
							break;
						case R.string.local:
							loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
							break;
						case R.string.udisk:
							loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
							break;
						case R.string.w100:
							// The w100 reload needs the long connection from preferences; without
							// it the failure tip is shown.
							if (isLongConnectionBuild) {
								if (isDiskClick) {
									loadData(new File(diskPath), HSFileManager.FileTypeFilter.W_ALL);
								} else {
									loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
								}
							} else {
								loadDataFail();
							}
							break;
					}
				}
				break;
			case R.id.ll_path:
				// isRefresh is set even if the dialog is dismissed, so the source screen reloads
				// on return.
				createFolder();
				isRefresh = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Checks write access to the first item's name under currentPath. On Lollipop and later it
	 * refuses a primary-storage URI or asks for a tree permission under requestCode. When the path
	 * is writable, or a non-primary URI is stored, it returns without further action.
	 */
	private void isWrite(String filrName, int requestCode) {
		if (!new File(currentPath + "/" + filrName).canWrite()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				String uri = HikistorSharedPreference.getInstance().getDiskUri();
				if (uri != null) {
					if (uri.contains("primary")) {
						Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					HSApplication.showRequestPermission(this, requestCode);
					return;
				}
			}

		}
	}

	private void localToHUpLoad() {
		// Strictly more space than totalSize is needed, e.g. 600 free and 600 selected shows the
		// no-space dialog. Only COPY uploads; other types do nothing in this branch.
		if (availableSpace > totalSize) {
			switch (opreateType) {
				case COPY:
					uploadToH100(fileItemsList);
					break;
				default:
					break;
			}
		} else {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(String.format(getString(R.string.w100_no_space), StringUtil.getDiskName(currentPath)));
			builder.setMessage("");
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					isOperate = false;
					dialog.dismiss();
					backToSourceView();
				}
			});
			builder.create().show();
		}
	}

	private void backToSourceView() {
		// Opened from the main search: this screen and any open device list close, and the toast
		// shows only when an operation was started.
		if (HSApplication.serarchIsFromMainActivity) {
			finish();
			if (HSDeviceListActivity.DEVICELIST_ACTIVITY != null) {
				HSDeviceListActivity.DEVICELIST_ACTIVITY.finish();
			}
			if (isOperate) {
				AddTaskToast.makeText(R.string.add_task_tip, 3).show();
			}
		} else {
			finish();
			// Otherwise the toast shows when a remote-device transfer was started, or for w100
			// only when newVersion is also set.
			if (sourceDeviceNameId != R.string.w100 && destDeviceNameId != R.string.w100) {
				if ((sourceDeviceNameId == R.string.h100 || destDeviceNameId == R.string.h100) && isOperate) {
					AddTaskToast.makeText(R.string.add_task_tip, 3).show();
				}
			} else if (isOperate && newVersion) {
				AddTaskToast.makeText(R.string.add_task_tip, 3).show();
			}
		}
	}

	/**
	 * Built as a field with no Looper argument, so it runs on the thread that created the
	 * activity. FileHelper and network callbacks post here to touch views.
	 */
	private Handler mHandler = new Handler() {
		int fileFailCount;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Accumulates folder sizes. For example, 2 MB of files plus a folder reported at
				// 10 MB gives a totalSize of 12 MB.
				case GET_DIRSIZE:
					Bundle dirBundle = (Bundle) msg.obj;
					dirSize = dirBundle.getLong("dirSize", 0);
					totalSize += dirSize;
					break;
				// Code 5000 carries a text for the progress counter and marks the operation as
				// running.
				case 5000:
					String memoryBuffer = (String) msg.obj;
					lloperation.setVisibility(View.VISIBLE);
					setRightBtn(0, 0);
					isOperate = true;
					mProgressNumber.setText(memoryBuffer);
					break;
				// Code 16 shows the progress panel and starts the paste in plain copy mode.
				case 16:
					lloperation.setVisibility(View.VISIBLE);
					setRightBtn(0, 0);
					isOperate = true;

					helper.beginPaste(FileHelper.CopyOperation.COPY);
					break;
				// Code 15 builds a dialog that cannot be dismissed by tapping outside or pressing
				// back. Its Replace, Jump and Cancel rows are routed to this activity's onClick.
				case 15:
					mOperationDialog = new AlertDialog.Builder(mContext).create();
					mOperationDialog.show();
					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.layout.dialog_operation, null);
					view.findViewById(R.id.tvReplace).setOnClickListener(HSFileSelectLocationActivity.this);
					view.findViewById(R.id.tvJump).setOnClickListener(HSFileSelectLocationActivity.this);
					view.findViewById(R.id.tvCancel).setOnClickListener(HSFileSelectLocationActivity.this);
					mOperationDialog.setCanceledOnTouchOutside(false);
					mOperationDialog.setCancelable(false);
					mOperationDialog.setContentView(view);
					break;
				case REFRESH_FILE_NAME:
					Bundle fileNameBudle = (Bundle) msg.obj;
					String erifyFileName = fileNameBudle.getString("operatingFileName", "");
					tvMessage.setText(erifyFileName);
					break;
				// Code 1001 carries the percentage in arg1 and the status text in obj.
				case 1001:

					int percentage = msg.arg1;
					tvMessage.setText(String.valueOf(msg.obj));
					progress.setProgress(percentage);
					tvPercentage.setText(percentage + "%");
					break;

				case 2000:
					// Code 2000 clears the running flag and hands the same message to
					// handleFailed.
					isOperate = false;
					handleFailed(msg);
					break;
				// Code 6 shows a copy-failed message about free space. Confirming leaves the
				// screen.
				case 6:
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setTitle(getString(R.string.copy_fail_no_free));
					builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backToSourceView();
							dialog.dismiss();
						}
					});
					builder.create().show();
					break;
				// Code 6000 reloads the current local folder, restores the title cancel button and
				// clears the running flag. The success dialog then returns to the main file screen
				// with the source device id.
				case 6000:
					loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
					mFileAdapter.notifyDataSetChanged();
					lloperation.setVisibility(View.GONE);
					setRightBtn(0, R.string.cancel);
					isOperate = false;
					CustomDialog.Builder builder2 = new CustomDialog.Builder(mContext);
					builder2.setTitle(getString(R.string.copy_success));
					builder2.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(mContext, Compat.getCurrentAll())
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.putExtra("isRefresh", isRefresh);
									intent.putExtra("currentItem", sourceDeviceNameId);
									intent.putExtra("mDeviceList", mDeiviceList);
									intent.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
									startActivity(intent);
									dialog.dismiss();
								}
							});
					builder2.create().show();
					break;
				// Code 5 clears the running flag and shows an error dialog that only closes.
				case 5:
					isOperate = false;
					new CustomDialog.Builder(HSFileSelectLocationActivity.this)
							.setTitle(getString(R.string.tip))
							.setMessage(getString(R.string.copy_file_error))
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
							.create().show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Asks the w100 gateway to count a folder. A total_size in the reply is posted as GET_DIRSIZE;
	 * a code in the reply goes to the w100 failure handler. Network failures are ignored, so the
	 * folder adds nothing to totalSize.
	 */
	private void getDirSize(String dirpath) {
		if (saveGateway != null && saveGateway.length() > 0) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("access_token", w100AccessToken);
			param.put("action", "count_dir");
			String path = null;
			try {
				// The path is URL-encoded as UTF-8 before being sent as a query parameter.
				path = URLEncoder.encode(dirpath, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			param.put("path", path);
			HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if (response.has("total_size")) {
						try {
							// The size is parsed from the value's string form, so a numeric or
							// string JSON value both work.
							long dirSize = Long.valueOf(response.get("total_size").toString());
							Message message = new Message();
							message.what = GET_DIRSIZE;
							Bundle bundle = new Bundle();
							bundle.putLong("dirSize", dirSize);
							message.obj = bundle;
							mHandler.sendMessage(message);
							Log.e(TAG, "dirSize111: " + dirSize);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (response.has("code")) {
						try {
							int code = (Integer) response.get("code");
							if (code == -2029) {
								Log.e(TAG, "onSuccess: " + code);
							} else if (code == -1) {
								Log.e(TAG, "onSuccess: " + code);
							}
							HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, String resString) {

				}
			});
		}
	}


	/**
	 * Same count_dir request against the remote gateway with its token. Here network failures go
	 * to HSH100Util.responseFailureProc, and reply codes are only logged.
	 */
	private void getH100DirSize(String dirpath) {
		if (h100saveGateway != null && h100saveGateway.length() > 0) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("access_token", h100AccessToken);
			param.put("action", "count_dir");
			String path = null;
			try {
				path = URLEncoder.encode(dirpath, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			param.put("path", path);
			HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if (response.has("total_size")) {
						try {
							long dirSize = Long.valueOf(response.get("total_size").toString());
							Message message = new Message();
							message.what = GET_DIRSIZE;
							Bundle bundle = new Bundle();
							bundle.putLong("dirSize", dirSize);
							message.obj = bundle;
							mHandler.sendMessage(message);
							Log.e(TAG, "dirSize111: " + dirSize);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (response.has("code")) {
						try {
							int code = (Integer) response.get("code");
							if (code == -2029) {
								Log.e(TAG, "onSuccess: " + code);
							} else if (code == -1) {
								Log.e(TAG, "onSuccess: " + code);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int errorCode, String error_msg) {
					HSH100Util.responseFailureProc(HSFileSelectLocationActivity.this, errorCode);
				}
			});
		}
	}

	private void h100DownloadToMobile(List<HSFileItemForOperation> list) {
		// With the Wi-Fi-only setting, a Wi-Fi connection saves the download tasks for currentPath
		// and closes the screen. A mobile connection asks first, and other network types do
		// nothing.
		boolean onlyWifi = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
		final NetworkInfo  networkINfo = ((ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (onlyWifi) {
			if (networkINfo != null) {
				switch (networkINfo.getType()) {
					case ConnectivityManager.TYPE_WIFI:
						new HSH100DBTransferDownloadManager().saveData(mContext, list,currentPath);
						backToSourceView();
						break;
					case ConnectivityManager.TYPE_MOBILE: {
						CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
						builder.setTitle(getString(R.string.tip));
						builder.setMessage(getString(R.string.no_wifi_tip1));
						builder.setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Request 3333 opens the device settings. A RESULT_OK return
								// reruns this method with the same selection.
								HSFileSelectLocationActivity.this.startActivityForResult(new Intent(HSFileSelectLocationActivity.this, HSHardwareAndDeviceActivity.class), 3333);
								dialog.dismiss();
								isOperate = false;
							}
						});
						builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								btns.setVisibility(View.GONE);
								rlUpload.setVisibility(View.VISIBLE);
								dialog.dismiss();
								isOperate = false;
								backToSourceView();
							}
						});
						builder.create().show();
						break;
					}
				}
			}
		} else {
			// Without the Wi-Fi-only setting, any active network starts the download. With no
			// active network nothing happens and the screen stays open.
			if (networkINfo != null) {
				new HSH100DBTransferDownloadManager().saveData(mContext, list,currentPath);
				backToSourceView();
			}
		}
	}
	private void uploadToH100(List<HSFileItemForOperation> list) {
		// Rebuilt on each call, so a rerun from onActivityResult does not duplicate entries. One
		// entry is added per selected item.
		mH100FileList = new ArrayList<>();
		totalSize = 0;
		for (int i = 0; i < list.size(); i++) {
			String selectItemPath = list.get(i).getFileItem().getFilePath();
			File file = new File(selectItemPath);
			if (list.get(i).getFileItem().isDirectory()) {
				fileItemList = new ArrayList<>();
				folderPathList = new ArrayList<>();

				// localPath is the selected folder's parent without its trailing slash. For
				// example, /sdcard/DCIM/Camera gives /sdcard/DCIM; with currentPath
				// /drives/disk_a1/Photos the target becomes /drives/disk_a1/Photos/Camera.
				localPath = selectItemPath.substring(0, selectItemPath.lastIndexOf(file.getName()) - 1);

				targetPath = selectItemPath.replace(localPath, currentPath);
				folderPathList.add(targetPath);
				// Recursively fills fileItemList with the folder's files and folderPathList with
				// mapped target folders, which this entry then carries.
				getFileList(file);

				HSFileItemForOperation fileItemForOpreate = new HSFileItemForOperation();
				HSFileItem fileItem = new HSFileItem();
				fileItem.setFilePath(file.getPath());
				fileItem.setFileSize(file.length());
				fileItem.setFileName(file.getName());
				// The folder's date comes from its EXIF DateTime when present. It falls back to
				// lastModified when that is missing or reading fails.
				try {
					ExifInterface exifInterface = new ExifInterface(file.getPath());
					String creation = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
					if (!ToolUtils.isEmpty(creation)) {
						fileItem.setModifyDate(Long.valueOf(DateUtils.getTime(creation)));
					} else {
						fileItem.setModifyDate(file.lastModified());
					}
				}catch (IOException | StackOverflowError e){
					e.printStackTrace();
					fileItem.setModifyDate(file.lastModified());
				}
				fileItemForOpreate.setFileItem(fileItem);
				fileItemForOpreate.setFileItemList(fileItemList);
				fileItemForOpreate.setFolderPathList(folderPathList);
				mH100FileList.add(fileItemForOpreate);
			} else {
				mH100FileList.add(list.get(i));
			}
			totalSize += file.length();
		}
		// This is empty only when no items were selected; then a toast shows and nothing is
		// queued.
		if (mH100FileList.size()>0) {
			boolean onlyWifi = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
			if (onlyWifi){
				final NetworkInfo  networkINfo = ((ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
					new HSH100DBTransferUploadManager().saveData(mContext,mH100FileList,currentPath,localPath);
					backToSourceView();
				} else if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// Mobile data asks the user, as for a download. Returning from settings with
					// RESULT_OK (request 3334) runs this method again with the same selection.
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setTitle(getString(R.string.tip));
					builder.setMessage(getString(R.string.no_wifi_tip1));
					builder.setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							HSFileSelectLocationActivity.this.startActivityForResult(new Intent(HSFileSelectLocationActivity.this, HSHardwareAndDeviceActivity.class), 3334);
							dialog.dismiss();
							isOperate = false;
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isOperate = false;
							backToSourceView();
						}
					});
					builder.create().show();
				}
			}  else {
				new HSH100DBTransferUploadManager().saveData(mContext,mH100FileList,currentPath,localPath);
				backToSourceView();
			}
			isOperate = true;
		} else {
			int localBackFolders = -1;
			ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_no_folder_upload,localBackFolders));
			isOperate = false;
		}
	}

	/**
	 * Scratch lists that getFileList appends to. uploadToH100 replaces both for each selected
	 * folder before recursing into it.
	 */
	private List<String> folderPathList;
	private List<HSFileItem> fileItemList;

	private List<HSFileItem> getFileList(File file) {
		// Returns null for a missing or unlistable folder. Whatever the lists already hold stays
		// in them.
		File[] files = file.listFiles();
		if (!file.exists()) {
			return null;
		}

		if (files == null) {
			return null;
		}

		for (File f : files) {
			// Hidden entries are skipped, and so are their subtrees when they are folders.
			if (f.isHidden()) {
				continue;
			}

			if (!f.isDirectory()) {
				HSFileItem fileItem = new HSFileItem();
				String name = f.getName();
				// The extension is the lowercased text after the last dot. "photo.JPG" gives
				// "jpg"; a name with no dot, such as "notes", yields the whole name because
				// lastIndexOf returns -1.
				String extraName = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
				fileItem.setFileName(name);
				fileItem.setExtraName(extraName);
				fileItem.setFilePath(f.getPath());
				fileItem.setFileSize(f.length());
				fileItem.setModifyDate(f.lastModified());
				fileItemList.add(fileItem);
			} else {
				// A subfolder's target path is added before its contents, so parents precede
				// children in folderPathList.
				targetPath = f.getPath().replace(localPath, currentPath);
				folderPathList.add(targetPath);
				getFileList(f);
			}
		}
		return fileItemList;
	}


	private void setTitle(String currFolder) {
		// Below a disk root the title shows a back arrow and the folder name. At a disk root it
		// shows the disk selector, except for "/".
		if (!currFolder.equals(StringUtil.getDiskRootPath(currFolder))) {
			setLeftBtn(R.mipmap.back, 0);
			setLeftBtnDrawable(true, false, false);
			setCenterTitle(StringUtil.getCenterTitle(mContext,currFolder));
		} else {
			if (!currFolder.equals("/")){
				setLeftBtnDrawable(false, false, true);
			}
			setCenterTitle(0);
		}

	}
	private void showBottomChoosePath(){
		// For admin or an empty user name, the Users folder itself on the four listed disks cannot
		// be chosen as a target. For example, "/drives/disk_a1/Users" disables the target controls
		// and "/drives/disk_a1/Users/docs" enables them.
		String userName = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getUserName();
		if ("admin".equals(userName)||"".equals(userName)){
			if (this.currentPath!=null){
				// the Users root folder itself cannot be chosen as a target
				if ((this.currentPath.startsWith("/drives/disk_a1/Users")||
						this.currentPath.startsWith("/drives/disk_b1/Users")||
						this.currentPath.startsWith("/drives/disk_a2/Users")||
						this.currentPath.startsWith("/drives/disk_b2/Users"))&&
				(this.currentPath.endsWith("Users/")||this.currentPath.endsWith("Users"))
				){
					cancel.setEnabled(true);
					confirm.setEnabled(false);
					btnUpload.setEnabled(false);
					llPath.setEnabled(false);
					ivOperate.setEnabled(false);
					tvChoosePath.setEnabled(false);
				}else {
					cancel.setEnabled(true);
					confirm.setEnabled(true);
					btnUpload.setEnabled(true);
					llPath.setEnabled(true);
					ivOperate.setEnabled(true);
					tvChoosePath.setEnabled(true);
				}
				return;
			}
		}
		// Other users and a null currentPath always get enabled controls.
		cancel.setEnabled(true);
		confirm.setEnabled(true);
		btnUpload.setEnabled(true);
		ivOperate.setEnabled(true);
		tvChoosePath.setEnabled(true);
	}

	private void goBack() {
		// isRoot can move currentPath to diskPath first, so this check can change currentPath.
		if (isRoot()) {
			finish();
		} else {
			File file;
			switch (destDeviceNameId) {
				case R.string.local:
				case R.string.udisk:
					// Local and USB navigation is blocked while an operation runs, so the target
					// folder cannot change mid-copy.
					if (isOperate) {
						Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();
						return;
					}
					file = new File(currentPath);
					file = file.getParentFile();
					loadData(file, HSFileManager.FileTypeFilter.ALL);
					mData.getFileItems().clear();
					// The new path gets a trailing "/" unless it is the root. For example,
					// /sdcard/A/B goes to /sdcard/A/ when the root is /sdcard.
					currentPath = rootPath.equals(file.getAbsolutePath()) ? rootPath : file.getAbsolutePath() + "/";
					mPathLayout.setConvertFilePath(currentPath);
					break;
				case R.string.h100:
					// Drops the last path segment, e.g. "drives/disk_a1/Photos/2020" becomes
					// "drives/disk_a1/Photos".
					currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
					mPathLayout.setConvertChooseFilePath(currentPath);
					if (rootPath.equals(currentPath) && mMountediskList.size() > 0) {
						finish();
					} else {
						// Paths with more than three "/" are below a disk root, so they get a back
						// arrow.
						if (ToolUtils.findKeyCount(currentPath, "/") > 3) {
							setLeftBtn(R.mipmap.back, 0);
							setLeftBtnDrawable(true, false, false);
							setCenterTitle(StringUtil.getCenterTitle(mContext,currentPath));
						} else {
							setLeftBtnDrawable(false, false, true);
							setCenterTitle(0);
						}
						// Pops the listing cached when the folder was entered, so the parent shows
						// at once with the tapped row highlighted. With an empty stack the list
						// stays as it was.
						CacheData cacheDatas = CacheDataManager.getCopyAndMoveIns().popData();
						if (cacheDatas != null) {
							mData.getFileItems().clear();
							mData.setFileItems(cacheDatas.getFileItems());
							clickItemPosition = cacheDatas.getSelectItemPosition();
							int position = cacheDatas.getPosition();
							try {
								int scrollY = 0;
								// An 18 dp offset is applied only for the h100 device when the
								// other cache is empty. The fallback scroll ignores the offset.
								if (HSApplication.CURRENT_DEVICE == R.string.device_h100&&
										CacheDataManager.getAllIns().getCacheCount()==0){
									scrollY = DensityUtil.dip2px(HSApplication.getContext(),18f);
								}
								((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(position,scrollY);
							} catch (Exception e) {
								mListView.scrollToPosition(position);
							}
							mLoadDataTipsLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							doRecyclerViewAnim(clickItemPosition);
							mH100FileListAdapter.notifyDataSetChanged();
							if (fastScroller != null) {
								fastScroller.onAdapterDataChange(mData.getFileItems().size(), currentPath);
							}
						}

					}
					// A folder's path lost its leading "/" when it was tapped, so its way back to the disk
					// reads rootPath without it
					currentPath = rootPath.equals(currentPath) || rootPath.equals("/" + currentPath) ? rootPath : currentPath;
					mPathLayout.setConvertFilePath(currentPath);
					backTopNavi();
					break;
				case R.string.w100:
					break;
			}
		}
	}

	private void backTopNavi() {
		// Syncs the title and the navigation bar with currentPath after going up.
		setTitle(currentPath);
		naviBar.setCurrentPath(currentPath);
	}

	public void refreshData() {
		if (mFileAdapter != null) {
			mFileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open disk picker takes the first back press and only closes.
		if (diskListView!=null){
			if (diskListView.isShow()) {
				diskListView.dismiss();
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Below the root, back goes up one folder and returns false without calling super.
			if (!isRoot()) {
				goBack();
				return false;
			} else if (isOperate && destDeviceNameId == R.string.udisk) {

				Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();

				return true;
			} else if (isOperate && destDeviceNameId == R.string.local) {

				Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();

				return true;
			} else {

				// At the root with no local or USB operation running, the screen returns RESULT_OK
				// with its launch intent.
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	boolean isRoot() {
		// Has a side effect. The first call after a disk selection moves currentPath to diskPath
		// and sets isFileClick, so later calls compare without moving it.
		if (isDiskClick && !isFileClick) {
			currentPath = diskPath;
			isFileClick = true;
		}
		return currentPath.equals(rootPath);
	}

	private void createFolder() {
		reNameDialog = new RenameDialog(this, RenameDialog.TYPE_NEW_FOLDER);
		reNameDialog.show();
		reNameDialog.setConfirmBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty name, more than 64 characters, RegexUtil.isReName,
				// then a leading dot. Each failure leaves the dialog open.
				newName = reNameDialog.getFilename();
				if (TextUtils.isEmpty(newName)) {
					(Toast.makeText(mContext, getString(R.string.name_not_null), Toast.LENGTH_SHORT)).show();
					return;
				}
				if (newName.length() > 64) {
					ToastUtil.showShortToast(R.string.tip_rename);
					return;
				}
				if (RegexUtil.isReName(newName)) {
					(Toast.makeText(mContext, getString(R.string.name_tip) + RegexUtil.rename, Toast.LENGTH_SHORT)).show();
					return;
				}
				if (".".equals(newName.substring(0, 1))) {
					(Toast.makeText(HSFileSelectLocationActivity.this, getString(R.string.rename_no_point), Toast.LENGTH_SHORT)).show();
					return;
				}
				switch (destDeviceNameId) {
					case R.string.w100:
						reNameDialog.dismiss();
						FileServiceManager.getInstance(HSFileSelectLocationActivity.this).mkdirByW100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
							@Override
							public void createFolderSuccess(Object obj) {
								Toast.makeText(mContext, newName + " " + getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
								// On success the new folder becomes currentPath and is loaded, so
								// the user lands inside it.
								currentPath = obj.toString();
								isDiskClick = false;
								isFileClick = true;
								mPathLayout.setConvertFilePath(currentPath);
								addToNaviList(currentPath);
								loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
								refreshData();
							}

							@Override
							public void createFolderFail(int errorCode) {
								Toast.makeText(mContext, getString(R.string.create_folder_fail), Toast.LENGTH_SHORT).show();
								HSW100Util.responseFailureProc(HSFileSelectLocationActivity.this, errorCode);
							}
						});
						break;
					case R.string.h100:
						reNameDialog.dismiss();
						FileServiceManager.getInstance(HSFileSelectLocationActivity.this).mkdirByH100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
							@Override
							public void createFolderSuccess(Object obj) {
								JSONObject result = (JSONObject) obj;
								// The remote reply's "path" becomes the new location. An empty
								// path or a closed screen skips the navigation even though the
								// folder was created.
								String newPath = result.optString("path");
								if (!isDestroyed() && !TextUtils.isEmpty(newPath)) {
									Toast.makeText(mContext, newName + " " + getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
									currentPath = newPath;
									isDiskClick = false;
									isFileClick = true;
									mPathLayout.setConvertFilePath(currentPath);
									addToNaviList(currentPath);
									loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
									refreshData();
								}
							}

							@Override
							public void createFolderFail(int errorCode) {
								Toast.makeText(mContext, getString(R.string.create_folder_fail), Toast.LENGTH_SHORT).show();
								HSW100Util.responseFailureProc(HSFileSelectLocationActivity.this, errorCode);
							}
						});
						break;
					case R.string.udisk:
						createUDir(newName);
						break;
					case R.string.local:
						createDir(newName);
						break;
					default:
						break;
				}
				// Runs after every branch, so the dialog is closed even when a branch already
				// closed it.
				reNameDialog.closeSoftInput();
				reNameDialog.dismiss();
			}
		});
		reNameDialog.setCancelBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reNameDialog.closeSoftInput();
				reNameDialog.dismiss();
			}
		});
	}

	private void createDir(String newName) {
		File file;
		// Adds "/" only when needed. For example, "/storage/emulated/0/" with "a" gives
		// "/storage/emulated/0/a". mkdir creates just the last level.
		String newPath = currentPath.endsWith("/") ? currentPath + newName : currentPath + "/" + newName;
		file = new File(newPath);
		if (file.exists()) {
			(Toast.makeText(mContext, getString(R.string.create_folder_exist), Toast.LENGTH_SHORT)).show();
			return;
		} else if (!file.exists()) {
			if (file.mkdir()) {
				(Toast.makeText(mContext, getString(R.string.create_folder_success), Toast.LENGTH_SHORT)).show();
				// On success the new folder becomes currentPath with a trailing "/" and is loaded.
				currentPath = file.getAbsolutePath() + "/";
				mPathLayout.setFilePath(currentPath);
				loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
			} else {
				(Toast.makeText(mContext, getString(R.string.create_folder_fail), Toast.LENGTH_SHORT)).show();
			}
		}
		reNameDialog.dismiss();
	}

	@Override
	public void onTopBarClickCenter() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in initView.
		unregisterReceiver(mHssdCardChangeReceiver);
	}

	@Override
	public void onTopBarClickLeft() {
		// While the disk name is visible, the left title button opens or closes the picker instead
		// of going up.
		if (secondText.getVisibility() == View.VISIBLE) {
			if (diskListView!=null) {
				if (diskListView.isShow()) {
					diskListView.dismiss();
					return;
				} else if (!diskListView.isShow()) {
					diskListView.show(diskBean);
					return;
				}
			}
		}

		goBack();
	}

	@Override
	public void onTopBarClickRightSecond() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onTopBarClickRight() {
		// The right title button closes any open picker, then leaves the screen.
		if (diskListView!=null) {
			if (diskListView.isShow()) {
				diskListView.dismiss();
			}
		}
		backToSourceView();
	}

	private class FileItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (fastScroller!=null) {
				fastScroller.onKeyDownBack();
			}
			// The tapped row's adapter position indexes mData. Only folders react; file taps just
			// reset the fast scroller.
			int position = mListView.getChildAdapterPosition(v);

			HSFileItemForOperation fileItem = mData.getFileItems().get(position);

			if (fileItem.getFileItem().isDirectory()) {
				currentPath = fileItem.getFileItem().getFilePath();
				// Strips the leading "/", e.g. "/drives/disk_a1/Photos" becomes
				// "drives/disk_a1/Photos". goBack later compares it with rootPath with and without
				// that slash.
				if (currentPath.startsWith("/")) {
					currentPath = currentPath.replaceFirst("/", "");
				}
				android.util.Log.e(TAG, "onItemClick: " + currentPath);
				switch (destDeviceNameId) {
					case R.string.h100:
						isFileClick = true;
						// Caches a copy of the current items and the tapped row before the query
						// replaces mData, so goBack can restore the parent without reloading.
						CacheData data = new CacheData();
						data.setPath(currentPath);
						List<HSFileItemForOperation> temp = new ArrayList<>();
						temp.addAll(mData.getFileItems());
						data.setFileItems(temp);
						data.setSelectItemPosition(position);
						loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
						if (ToolUtils.findKeyCount(currentPath, "/") > 3) {
							setLeftBtn(R.mipmap.back, 0);
							setLeftBtnDrawable(true, false, false);
							setCenterTitle(StringUtil.getCenterTitle(mContext,currentPath));
						} else {
							setLeftBtnDrawable(false, false, true);
							setCenterTitle(0);
						}
						mPathLayout.setConvertFilePath(currentPath);
						try {
							// position is reused to hold the first fully visible row, so goBack
							// can scroll back there. If the layout manager cast fails, the tapped
							// row stays.
							position = ((LinearLayoutManager) mListView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
						} catch (Exception e) {
						}
						data.setPosition(position);
						CacheDataManager.getCopyAndMoveIns().pushData(data);
						addToNaviList(currentPath);
						Log.d("currFolder", "onItemClick: " + currentPath);
						break;
					case R.string.udisk:
						loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
						refreshData();
						mPathLayout.setConvertFilePath(currentPath);
						break;
					case R.string.local:
						loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
						mPathLayout.setConvertFilePath(currentPath);
						Log.d("currFolder", "onItemClick: " + currentPath);
						break;
				}
			}

		}
	}

	private void handleFailed(Message msg) {
		// Logs two known codes and ignores the rest.
		switch (msg.what) {
			case 2:
				Log.e(TAG, "FAILED_REASON_FOLDER_HAS_EXIST: ");
				break;
			case 3:
				Log.e(TAG, "FAILED_REASON_READ_ONLY_FILE_SYSTEM: ");
				break;
			default:
				break;
		}
	}

	@Override
	public void moreFileOnClick(int messageForRefresh, HSFileItemForOperation item) {
	}

	// drops files under backup protection and files with system attributes
	private void filtrateProtectData(HSFileItemSet itemSet) {
		for (int i = 0; i < itemSet.getFileItems().size(); i++) {
			HSFileItem item = itemSet.getFileItems().get(i).getFileItem();
			if ((item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3
					|| item.getDouble_backup_status() == 7 || item.getDouble_backup_status() == 6)
					|| item.getFile_attr() == 6 || item.getFile_attr() == 8
					|| item.getFile_attr() == 17) {
				// Removing in place shifts later items left, so i-- keeps the loop on the item now
				// at slot i.
				itemSet.getFileItems().remove(i);
				i--;
			}
		}
	}

	private void keepBtData() {
		int i;
		// Keeps folders and files whose extension is a BT type. When the loop ends, i equals the
		// number of items left; for example, three items with two plain files leave i at 1.
		for (i = 0; i < mData.getFileItems().size(); i++) {
			HSFileItemForOperation fileItemForOperation = mData.getFileItems().get(i);
			if (!HSTypeResource.get().isBtFile(fileItemForOperation.getFileItem().getExtraName()) && fileItemForOperation.getFileItem().isDirectory()==false) {
				mData.getFileItems().remove(i);
				i--;
			}
		}
		// Nothing left shows the empty tip.
		if (i == 0) LoadNoData();
	}

	private void createUDir(String newName) {
		// A writable folder uses plain mkdir. Otherwise, on Lollipop and later, the folder is made
		// through the stored document tree.
		if (new File(currentPath).canWrite()) {
			createDir(newName);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				String uri = HikistorSharedPreference.getInstance().getDiskUri();
				if (uri != null) {
					if (uri.contains("primary")) {
						Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_SHORT).show();
						return;
					}
					if (FileUtil.createDocDirectory(new File(currentPath), newName) == null) {
						Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_SHORT).show();
						return;
					}
					(Toast.makeText(mContext, getString(R.string.create_folder_success), Toast.LENGTH_SHORT)).show();
					// On success the new folder becomes currentPath and is loaded with the USB
					// filter.
					currentPath = new File(currentPath) + "/" + newName;
					mPathLayout.setFilePath(currentPath);
					loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
					reNameDialog.dismiss();
				} else {
					// Request 5001 asks for a tree permission. Its result stores the URI and
					// retries with the name kept in newName.
					HSApplication.showRequestPermission(this, 5001);
				}
			}
		}
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 5001:
				if (data == null || data.getData() == null) {
					break;
				}
				Uri uri = data.getData();
				// The read and write grants the picker returned are made persistable and the URI
				// is saved, so later USB writes can use it.
				int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(uri, takeFlags);
				HikistorSharedPreference.getInstance().setDiskUri(uri.toString());
				createUDir(newName);
				break;
			case 5006:
				if (data == null || data.getData() == null) {
					break;
				}
				Uri uri1 = data.getData();
				int takeFlags1 = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(uri1, takeFlags1);
				HikistorSharedPreference.getInstance().setDiskUri(uri1.toString());
				isWrite(fileItemsList.get(0).getFileItem().getFileName(), 5006);
				break;

			// Returning from device settings with RESULT_OK retries the download or the upload
			// with the same selection.
			case 3333:
				if (resultCode == RESULT_OK) {
					h100DownloadToMobile(fileItemsList);
				}
				break;
			case 3334:
				if (resultCode == RESULT_OK) {
					isOperate = true;
					uploadToH100(fileItemsList);
				}
				break;
			case 5002:
				if (data == null || data.getData() == null) {
					break;
				}
				Uri uri2 = data.getData();
				int takeFlags2 = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(uri2, takeFlags2);
				HikistorSharedPreference.getInstance().setDiskUri(uri2.toString());
				// The permission now exists, so the conflict check for the pending copy runs
				// again.
				helper.CheckIsCover();
				break;
			default:
				break;
		}
	}

	private void doRecyclerViewAnim(int position) {
		// Waits for the next draw, so rows for a restored list exist before the tapped row is
		// looked up and highlighted. clickItemPosition is reset once the row is found.
		mListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mListView.getViewTreeObserver().removeOnPreDrawListener(this);
				RecyclerView.ViewHolder viewHolder = mListView.findViewHolderForAdapterPosition(position);
				if (viewHolder != null) {
					if (viewHolder.itemView != null) {
						RelativeLayout rl=viewHolder.itemView.findViewById(R.id.layout_listitem);
						ToolUtils.itemBgAnim(rl);
						clickItemPosition = -1;
					}
				}
				return true;
			}
		});
	}

	private void doListViewAnim() {
		// Highlights the clicked disk row in the external list on the next draw. It does nothing
		// while clickDiskListPosition is -1.
		if (clickDiskListPosition != -1) {
			mExternalListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					mExternalListView.getViewTreeObserver().removeOnPreDrawListener(this);
					View listViewByPosition = ToolUtils.getListViewByPosition(clickDiskListPosition, mExternalListView);
					if (listViewByPosition != null) {
						RelativeLayout rl = listViewByPosition.findViewById(R.id.rl_disk);
						ToolUtils.itemBgAnim(rl);
						clickItemPosition = -1;
					}
					return true;
				}
			});
		}
	}

	private volatile boolean hasCopyFinish = false;
	/**
	 * -1 means no row is waiting for a highlight.
	 */
	private int clickItemPosition = -1, clickDiskListPosition = -1;

	@Override
	public void onPosition(int position) {
	}
}
