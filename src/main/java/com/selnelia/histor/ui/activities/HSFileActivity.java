/*
 * Shows one file category for the H100 entries of the device list, picked by the "index" extra (0
 * all files, 1 images, 2 video, 3 audio, 4 documents), in a pager whose pages are browsers built
 * in initData, and runs operations on the selected items. Browsers report back through the
 * listener interfaces implemented here, such as SendMessageSelectCount, moreFileOnClick and
 * sendDiskBean, and the selection is read from the application's operation data into
 * fileItemsList. Menus from getOneFileLimit and moreFileMultiOperateOnclik dispatch by label to
 * copy, move, rename, delete, share, download and data-protection requests. Results return through
 * network callbacks, the delete listener and mHandler messages, and each ends in cancel, refresh,
 * refreshView or noRequestRefresh.
 */
package com.selnelia.histor.ui.activities;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSLoadProgressBean;
import com.selnelia.histor.bean.NaviInfo;
import com.selnelia.histor.bean.h100.HSFrameListBean;
import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.FileHelper;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.filesmodel.common.FileServiceManager;
import com.selnelia.histor.filesmodel.h100.DiskManager;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.filesmodel.h100i.local.category.HSCategoryLocal;
import com.selnelia.histor.filesmodel.h100i.local.frame.HSFrameLocal;
import com.selnelia.histor.filesmodel.h100i.remote.HSCategory;
import com.selnelia.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.selnelia.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IFileNavi;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.DownloadResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.ui.filebrowser.HSFileBrowser;
import com.selnelia.histor.ui.filebrowser.HSVideoFileBrowser;
import com.selnelia.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100DocBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100FileBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100ImageBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100MusicBrowser;
import com.selnelia.histor.ui.filebrowser.h100.HSH100VideoBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IAllBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IDocBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IImageBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IMusicBrowser;
import com.selnelia.histor.ui.filebrowser.h100i.HSH100IVideoBrowser;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.HSDeleteDialog;
import com.selnelia.histor.ui.view.HSDirDetailDialog;
import com.selnelia.histor.ui.view.HSSharePicDialog;
import com.selnelia.histor.ui.view.HSViewPager;
import com.selnelia.histor.ui.view.HeaderBar;
import com.selnelia.histor.ui.view.LoadingDialog;
import com.selnelia.histor.ui.view.RenameDialog;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;
import com.selnelia.histor.ui.view.SupportPopupWindow;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.utils.AudioUtils;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileOperationUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.OfflineSpaceUtil;
import com.selnelia.histor.utils.RegexUtil;
import com.selnelia.histor.utils.ShareImageUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the callback target for clicks, disk status, delete progress, handler
 * messages and app bar offset changes, so each handler runs on this one object and shares its
 * state.
 *
 * Hosts one file browser per pager page; mFileBrowsers is indexed by pager position, so it must
 * stay in step with mViews.
 *
 * Hosts one file browser per device in a pager and reacts to delete, rename, share and download
 * results through integer message codes in handlerMessage.
 *
 * Builds the option menus for files on a disk. Which actions appear depends on read-only status,
 * writeability, path, double-backup status, file_attr and extension.
 *
 * Activity that browses files on the selected device. It handles single-item edit mode, the
 * breadcrumb path bar, the "more" operations dialog, directory details and delete progress through
 * the listener interfaces it implements.
 *
 * Hosts one file browser per device page, keeps a stack of breadcrumb views, and runs copy, move,
 * download, delete and baby-album actions on the current selection.
 *
 * File browsing screen for one device tab set in a view pager, handling edit and selection mode,
 * the bottom operation bar, export, sharing and back navigation across folders.
 *
 * Hosts the file category pages for H100 devices in a view pager. It switches them between browse
 * and edit mode, tints the title as the header collapses, and sends the data-protection backup,
 * merge and failure-status requests to the device gateway.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView,
        IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick,
        OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener,
        HandlerUtils.OnReceiveMessageListener, AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = "HSFileActivity";
    /**
     * Message code that handlerMessage answers by asking the input method service to show the
     * keyboard for editText.
     */
    private static final int SHOW_SOFTINPUT = 1001;
    /**
     * Message code posted by sendProgress(int); handlerMessage shares the downloaded files once
     * the reported count plus failCount reaches totalNum.
     */
    private static final int REFRESH_PROGRESS = 0x2C;
    /**
     * Message code posted by sendProgress(int, long) with the byte percentage in arg1 and the
     * finished-file count in arg2; handlerMessage uses it to drive sharePicDialog.
     */
    private static final int SHAREPIC = 22222;
    private static final int REQUEST_CODE_FILE = 2;
    /**
     * Posted by renameH100File after a rename that protect_rename_tag marks as part of a protect
     * restore; handlerMessage then resends the restore request for protect_restore_file_path.
     */
    private static final int PROTECT_RENAME_SUCCESS = 10001;
    /**
     * Static, so one value is shared by every instance of this activity in the process and
     * survives the activity being recreated.
     *
     * Static, so every instance of this activity shares it; it is compared against string resource
     * ids such as R.string.h100.
     *
     * Static, so the selected page index is shared by every instance of this activity and survives
     * between launches.
     *
     * This is static, so it is shared by all instances, and it holds one of the R.string.h100 or
     * R.string.w100 ids. Only those two values unlock the media menus, and only h100 gets the
     * view-details step.
     *
     * Static, so every instance shares it. It holds a device string resource id and is compared
     * with R.string.h100 when choosing how to show details.
     *
     * Static, so every instance of this activity and other classes share one value.
     *
     * Static, so the value is shared by every instance of this activity and outlives it.
     */
    public static int currentItem = 0;
    private ImageView mCancel;
    private HeaderBar toolbar;
    private TextView tvTitle;
    private TextView tvRename;
    private TextView tvCopy;
    private TextView tvMove;
    private TextView tvFormat;
    private TextView tvDelete;
    private TextView tvFileType;
    private TextView tvCut;
    private TextView tvShare;
    /**
     * Page views for the pager, added in initData in the same order as mFileBrowsers;
     * mPagerAdapter reads both its page count and its pages from this list.
     */
    private ArrayList<View> mViews = new ArrayList<>();

    /**
     * Public and mutable, so code outside this class can add or remove browsers.
     *
     * Indexed by ViewPager position, in the same order as MainActivitySecondVer.mDeviceList.
     *
     * One browser per pager page; every lookup uses the current page index, so the two must stay
     * aligned.
     */
    //tab fragment
    public ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<HSFileBrowser>();
    private TextView cancel;
    private AbsListView absListView;
    private ProgressBar progressBar;
    private TextView selectAll;
    private TextView mCount;
    /**
     * Set from the "fromBabyPhotos" extra. In this mode the footer shows only the add-photo
     * button, the cancel control and the back key close the screen, and the second select-all
     * press clears the selection instead of leaving edit mode.
     */
    private boolean fromBaby = false; //上传宝宝圈
    /**
     * Starts as the "babyAblumId" extra and is replaced in ensureUploadPathAndCount by the id of
     * the application's current baby album before uploading.
     */
    private String babyAblumId = "";
    /**
     * Set from the "fromSearch" extra; together with fromTaskGlance it makes initData open the
     * all-files browser at HSApplication.TEMP_PATH, makes onResume reopen that path, and keeps the
     * disk view hidden in cancel.
     */
    private boolean fromSearch = false;
    private TextView search;
    private LinearLayout mLinearTopNavi = null;
    //导航栏
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();
    private HorizontalScrollView mTopNaviScroll = null;

    /**
     * Given to the all-files browsers so they can report folder changes. For an H100 currentId it
     * first pulls the path from the current page cast to HSH100AllBaseBrowser; for any other
     * device it reuses the last stored currentPath before adding the crumb.
     */
    IFileNavi fileNavi = new IFileNavi() {
		@Override
		public void setNaviPath() {
			if (currentId == R.string.h100) {
				currentPath = ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
			}
			addToNaviList(currentPath);
		}
	};
    private View mEditFooter;
    private ImageView mBack;
    @BindView(R.id.edit)
    ImageView editMode;
    private EditText editText;
    /**
     * Finished-download count copied from arg2 of a SHAREPIC message and compared with totalNum.
     */
    private int fileCount;
    private PopupWindow moreOperatePop;
    private ShareImageUtil shareImageUtil;
    private HSSharePicDialog sharePicDialog;
    private TextView tvShare1;
    private TextView tvCopy1;
    private TextView tvDelete1;
    private View rlDiskStatus;
    private LinearLayout llDiskRootPath;
    /**
     * Status of the last disk bean received; when it equals DISK_STATUS_ONLY_READ, edit mode hides
     * delete and move and the read-only status bar can reappear.
     */
    private String diskStatus = null;
    @BindView(R.id.rl_video_header)
    RelativeLayout rlHeader;
    /**
     * Taken from the application once when the activity is constructed; rename, move and delete
     * test its size next to fileItemsList to decide whether anything is selected.
     */
    final List<Map<String, Object>> cloudData = HSApplication.getInstance().getCloudData();
    private Boolean isSelectAll = false;
    private boolean isEdit = false;
    /**
     * Handed to HSDeleteManager.setDelCancel; reset to false at the start of each delete and set
     * to true by the delete dialog's cancel button.
     */
    private Boolean isDelCancel = false;
    /**
     * Set by the share dialog's cancel button; every download callback checks it and, when true,
     * cancels the client instead of starting the next download.
     */
    private Boolean isCancelPicShare = false;
    private TextView tvCopy2;
    private TextView tvShare2;
    private TextView tvDelete2;
    private TextView tvDownload2;
    /**
     * Disk from the last sendDiskBean or diskMoreOnClick; formatting, exportData and the read-only
     * checks in the menu builders read it.
     */
    private DiskBean diskListBean;
    @BindView(R.id.tv_copy3)
    TextView tvCopy3;
    @BindView(R.id.tv_download3)
    TextView tvDwonLoad3;
    @BindView(R.id.tv_move3)
    TextView tvMove3;
    /**
     * Sum of the file sizes in the current share selection, in bytes. sendProgress divides by it,
     * so a zero total posts no progress, and getShareFile refuses shares above 100 MiB.
     */
    private long totalSize;
    private SupportPopupWindow sortPop;
    /**
     * Title colour at zero collapse; onOffsetChanged blends from this value toward endColor as the
     * app bar scrolls away.
     */
    private int startColor;
    private ArgbEvaluator evaluator = new ArgbEvaluator();
    private int endColor;
    private View sortView;
    private int textColor = 0;
    private ImageView imgSortName;
    private ImageView imgSortTime;
    /**
     * The last download action started from showDownloadDialog, kept so a RESULT_OK for request
     * code 3333 can run it once more; onActivityResult clears it after that run.
     */
    private Runnable reDownload;
    private ImageView imgShare1;
    private ImageView imgCopy1;
    private ImageView imgMove1;
    private ImageView imgDelete1;
    private View llShare1;
    private View llCopy1;
    private View llMove1;

    /**
     * Latest count from SendMessageSelectCount. shareFile refuses more than nine, and on a
     * read-only disk the more button is disabled when it exceeds one.
     */
    private int selectCount;
    private LoadingDialog mLoadingDialog;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    private boolean isShowMirror = false;
    private int indicatorWidth;

    private View moveLine;
    private View shareLine;
    private View copyLine;
    private View llVerticalOperation;
    @BindView(R.id.tv_delete3)
    TextView tvDelete3;
    private TextView bigTitle;
    private boolean h90Device;
    private CustomDialog.Builder restoreDiaog;
    @BindView(R.id.transfer)
    TaskStatusView transfer;
    private boolean h100IsNewVersion;

    @BindView(R.id.tv_add_baby_photo)
    Button tvAddBabyPhoto;
    /**
     * 编辑模式底部操作
     */
    @BindView(R.id.llbabyuploadoperate)
    LinearLayout llBabyAddOperate;
    private View llDelete1;
    private View llRight;
    @BindView(R.id.tv_more3) TextView tvMore3;
    private RelativeLayout layout_progress;
    /**
     * Built with this activity as its listener, so messages sent to it reach handlerMessage. It is
     * also handed to FileHelper and OfflineSpaceUtil, so their progress arrives there too.
     */
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);
    private AppBarLayout appBarLayout;
    private Activity mContext;
    /**
     * Names and absolute paths of the files that finished downloading for a share; filled in
     * doDownload and recreated in downloadFile.
     */
    private ArrayList<String> mDownloadFileNames;
    private ArrayList<String> mDownloadFilePaths;
    /**
     * Parallel lists for a remote share: entry i of mShareFileNames is the cache file name for the
     * download URL at entry i of mShareFilePaths. After all downloads finish, mShareFilePaths is
     * replaced by the local paths.
     */
    private ArrayList<String> mShareFileNames;
    private ArrayList<String> mShareFilePaths;
    private LottieAnimationView ivMusic;
    private RecyclerView recyclerView;
    /**
     * Number of URLs queued for the current share download; the handler compares it with successes
     * plus failures to know the batch is over.
     */
    private int totalNum;
    private String titleString = "";
    /**
     * Cache folder for share downloads; doFinish deletes it when leaving the screen, so files
     * there last only as long as this activity.
     */
    private String downloadDir = HSApplication.CACHE;
    /**
     * Successful and failed download counts. Their sum is the index of the next URL, so a failure
     * moves the queue forward just like a success.
     */
    private int cloudCount = 0;
    private int failCount = 0;
    /**
     * Set by findDeleteFileKind when it removes protected items, meets read-only items with backup
     * status 1, or removes attr-14 folders. moveFile and deleteFile show a warning when any is
     * set, and each answer to those dialogs resets them.
     */
    private boolean has_mrrior_protect;
    private boolean has_double_protect;
    private boolean has_baidu_file;
    HSFileItem fileItem;
    /**
     * Helper for the running rename or local delete; a new one is built for each operation, and
     * the progress cancel button and the delete cancel call setClose on it.
     */
    private FileHelper fileHelper;
    /**
     * Base URL of the H100 HTTP gateway, read in onCreate and read again before a restore request.
     * The H100 requests in this class return without sending when it is empty.
     */
    private String h100saveGateway;

    private boolean newVersion;
    /**
     * Path last reported through fileNavi or read by getBroCurrentPath; the transfer button stores
     * it per device serial in HSUploadFileManager.pathMap.
     */
    private String currentPath;
    private HSDeleteDialog delDialog;
    private HSDirDetailDialog dirDetailDialog;
    /**
     * Category index from the "index" extra; initData titles 0 all files, 1 images, 2 video, 3
     * audio and 4 documents, and most menus and layouts branch on it.
     */
    private int inx;
    private int delCount = 0;

    /**
     * 10000 for an ordinary rename; set to 10001 when a rename resolves a protect-restore name
     * clash. renameH100File sees 10001 on success, posts PROTECT_RENAME_SUCCESS and sets it back
     * to 10000.
     */
    private int protect_rename_tag = 10000;

    private Bundle bundle;
    @BindView(R.id.ll_new_vertical_operation)
    LinearLayout llNewVerticalOperation;
    private int bt;
    /**
     * Sort mode passed to HSUnloadDataManager; name and time sort clicks switch it, and on
     * gateways that isSupportVersion rejects for "V1.25.0" updateSortView uses it to pick the
     * highlighted icon.
     */
    private int modeType = HSModeType.TimeMode.getModeType();

    /**
     * Current selection, read from the application's operation data in onCreate and read again in
     * ensureUploadPathAndCount and dataUpdated. findDeleteFileKind and filtrateProtectData remove
     * items from it in place, and the protect flows clear or refill it.
     */
    private List<HSFileItemForOperation> fileItemsList;
    /**
     * Copy of the item whose error badge was tapped; onFileErrorClick builds it and
     * getFileErrorStatusReq may retarget it for a rename.
     */
    private HSFileItemForOperation curHSFileItemForOperation;
    private UploadMenu uploadMenu;
    private Boolean isShare = false;
    private HSDeleteManager mDeleteManager;
    /**
     * Device string id from the "currentItem" extra; compared with R.string.h100 and R.string.w100
     * to decide breadcrumbs, menus, back navigation and the download route.
     */
    private int currentId;

    private String h100AccessToken;
    private String w100AccessToken;
    private Intent intent;
    /**
     * Read from the "fromTaskGlance" extra in initData; like fromSearch it opens the all-files
     * browser at HSApplication.TEMP_PATH, hides search and keeps the disk view hidden.
     */
    private boolean fromTaskGlance = false; //任务外发
    private HSVideoFileBrowser mVideoFileBrowser;
    private HSH100ImageBrowser mH100ImageBrowser;
    private HSH100VideoBrowser mH100VideoBrowser;
    private HSH100MusicBrowser mH100MusicBrowser;
    private HSH100DocBrowser mH100DocBrowser;
    private HSH100FileBrowser mH100FileBrowser;
    private HSH100IMusicBrowser mH100IMusicBrowser;
    private HSH100IImageBrowser mH100IImageBrowser;
    private HSH100IVideoBrowser mH100IVideoBrowser;
    private HSH100IDocBrowser mH100IDocBrowser;

    private HSH100IAllBrowser mH100IAllBrowser;

    /**
     * Path returned by the gateway when a protect restore collides with an existing name; choosing
     * rename points the selected item at it before calling rename.
     */
    private String protect_restore_rename_file_path;
    /**
     * Original protected path to restore once the clashing copy has been renamed; read when
     * PROTECT_RENAME_SUCCESS arrives.
     */
    private String protect_restore_file_path;
    private String newName;
    /**
     * Byte counters for the share download: fileCompleteSize sums finished files, currentByte
     * holds the furthest progress of the file in flight, and filetmpSize is their sum for the
     * progress bar.
     */
    private long fileCompleteSize = 0;
    private long filetmpSize = 0;
    private long currentByte = 0;
    private int moveTag = 0;
    private String saveGateway;
    /**
     * Items removed by the latest filtrateProtectData call; SendMessageSelectCount subtracts it
     * from the title count.
     */
    private int mirrorCount = 0;
    private HSViewPager mViewPager;
    /**
     * Screen width in pixels, read once in onCreate; setTitle sizes the toolbar title from it.
     */
    private int screenWidth;
    /**
     * Refreshed from HSPluginsRepository inside judgeMoreFileType, so it is current only after
     * that call; addToAlbulm relies on this order.
     */
    private boolean isAddedBabyPlu = false; //保存相册

    /**
     * Shared click handler for the header, footer and sort icons registered in initView and
     * initView1; each branch works on the browser of the current pager page.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_music:
			case R.id.iv_music_home:
				AudioUtils.goToPlayActivityIfAlreadyHaveService(HSFileActivity.this);
				break;
			case R.id.iv_back:
				// At the browser root the current page index goes back as the result and the
				// screen closes, deleting the share cache; below the root it steps up one folder
				// and the breadcrumbs follow.
				if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
					intent = new Intent();
					intent.putExtra("currentItem", mViewPager.getCurrentItem());
					HSFileActivity.this.setResult(Activity.RESULT_OK, intent);
					doFinish();
				} else {
					goBack();
				}
				break;
			case R.id.progress_cancel:
				// Stops the running FileHelper task and hides this cancel button.
				fileHelper.setClose(true);
				mCancel.setVisibility(View.GONE);
				break;
			case R.id.edit:
				// Edit mode starts with every action disabled; SendMessageSelectCount enables them
				// once something is selected. Swiping is turned off so the selection stays on one
				// page.
				setEnabled(false);
				setSortNotEnable();
				llNewVerticalOperation.setVisibility(View.VISIBLE);
				mEditFooter.setVisibility(View.VISIBLE);
				mViewPager.setScroll(false);
				mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
				mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
				// On a read-only disk the delete and move entries and their separators are hidden
				// rather than only disabled.
				if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
					llDelete1.setVisibility(View.GONE);
					copyLine.setVisibility(View.GONE);
					llMove1.setVisibility(View.GONE);
					moveLine.setVisibility(View.GONE);
				} else {
					llDelete1.setVisibility(View.VISIBLE);
					copyLine.setVisibility(View.VISIBLE);
					llMove1.setVisibility(View.VISIBLE);
					moveLine.setVisibility(View.VISIBLE);
				}
				edit();
				break;

			case R.id.tvCopy2:
			case R.id.llCopy1:
				UmAppUtil.onEventCopy(inx);
				copyTo(R.string.copy_to);
				break;

			case R.id.tvShare2:
			case R.id.llShare1:
				UmAppUtil.onEventShare(inx);
				shareFile();
				break;
			case R.id.tv_cancel:
				// In baby-album mode cancelling closes the screen, since it was opened only to
				// pick items.
				if (fromBaby) {
					HSFileActivity.this.finish();
				} else {
					cancel();
				}
				break;
			case R.id.select_all:
				selecAll();
				break;
			case R.id.tvDelete2:
			case R.id.llDelete1:
				UmAppUtil.onEventDelete(inx);
				deleteFile();
				break;

			case R.id.tvDownload2:
				MobclickAgent.onEvent(HSApplication.mContext, "download");
				copyTo(R.string.download);
				break;
			case R.id.tvRename:
				UmAppUtil.onEventRename(inx);
				rename();
				break;
			case R.id.tvCut:
			case R.id.llMove1:
				UmAppUtil.onEventMove(inx);
				cutTo();
				break;
			case R.id.tv_format:
				// The format dialog is offered only outside edit mode. The tapped button's text
				// picks the action, so the labels must equal the export and format strings.
				if (!mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {

					DialogUtil.DiskFormatDialog(HSFileActivity.this, R.string.disk_format,
							getString(R.string.confirm_format_disk_message), R.string.export, R.string.format,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtil.dialog.dismiss();
									String str = ((TextView) v).getText().toString();
									if (getString(R.string.export).equals(str)) {
										exportData();
									} else if (getString(R.string.format).equals(str)) {
										DiskManager.getInstance().formatDevice(HSFileActivity.this, diskListBean);
									}
								}
							});
				}
				break;

			case R.id.tv_sort_file:
			case R.id.tv_sort:
				// The popup is created lazily and then toggled. showSortPop repoints imgSortName
				// and imgSortTime at the popup's icons, so the updates below go to the popup; they
				// change only for tab 0 on an H100 when isSupportVersion accepts "V1.10.0".
				if (sortPop == null) {
					showSortPop();
				}

				if (sortPop.isShowing()) {
					sortPop.dismiss();
				} else {
					HSFileManager.SortMode mode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
					if (HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP == mode) {
						if (inx == 0 && (currentItem == R.string.h100)) {
							if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
								imgSortName.setImageResource(R.mipmap.name_up_high);
								imgSortTime.setImageResource(R.mipmap.time_down_normal);
							}
						}
					} else if (HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN == mode) {
						if (inx == 0 && (currentItem == R.string.h100)) {
							if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
								imgSortName.setImageResource(R.mipmap.name_down_high);
								imgSortTime.setImageResource(R.mipmap.time_down_normal);
							}
						}
					} else if (HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN == mode) {
						if (inx == 0 && (currentItem == R.string.h100)) {
							if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
								imgSortTime.setImageResource(R.mipmap.time_down_high);
								imgSortName.setImageResource(R.mipmap.name_up_normal);
							}
						}
					} else if (HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP == mode) {
						if (inx == 0 && (currentItem == R.string.h100)) {
							if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
								imgSortTime.setImageResource(R.mipmap.time_up_high);
								imgSortName.setImageResource(R.mipmap.name_up_normal);
							}
						}
					}
				}
				break;
			case R.id.sort_name:
				// Sorting is ignored while offline or while items are being selected.
				if (HSH100Util.isOffline(mContext) || mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
					break;
				}
				mFileBrowsers.get(mViewPager.getCurrentItem()).sortByName();
				// Audio and documents tabs keep the popup open and redraw the icons; when
				// isSupportVersion rejects "V1.25.0" the mode is forced to name ascending here,
				// otherwise the browser keeps whatever sortByName set. Other tabs always force
				// ascending and close the popup.
				if ((inx == 3) || (inx == 4)) {
					if (!HSH100Util.isSupportVersion(mContext, "V1.25.0")) {
						modeType = HSModeType.NameMode.getModeType();
						mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
					}
					updateSortView();
				} else {
					modeType = HSModeType.NameMode.getModeType();
					mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
					sortPop.dismiss();
				}
				break;
			case R.id.sort_time:
				if (HSH100Util.isOffline(mContext) || mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
					break;
				}
				mFileBrowsers.get(mViewPager.getCurrentItem()).sortTime();
				// Same flow as name sorting, forcing time descending wherever the mode is set
				// here.
				if ((inx == 3) || (inx == 4)) {
					if (!HSH100Util.isSupportVersion(mContext, "V1.25.0")) {
						modeType = HSModeType.TimeMode.getModeType();
						mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
					}
					updateSortView();
				} else {
					modeType = HSModeType.TimeMode.getModeType();
					mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
					sortPop.dismiss();
				}
				break;
			case R.id.tv_search:
				UmAppUtil.onEventSearch(UmAppUtil.getValByInx(inx));
				// Maps the tab to the search type: tab 0 becomes 4 and the others shift down by
				// one, so images (1) search as 0 and documents (4) as 3.
				int deviceType = (inx == 0) ? 4 : inx - 1;
				ToolUtils.startSearchActivity(HSFileActivity.this, MainActivitySecondVer.mDeviceList, getCurrentPath(), deviceType);
				break;
			default:
				break;
			}
		}
	};

    /**
     * Adapter over mViews. instantiateItem inserts the page at index 0 and returns the view itself
     * as the key, which is why isViewFromObject compares by identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The modulo keeps the index inside mViews; with as many pages as views it equals
			// position.
			container.addView(mViews.get(position % mViews.size()), 0);
			return mViews.get(position % mViews.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position % mViews.size()));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

    /**
     * Receives every message sent to mHandler. The named constants are posted by this class; the
     * bare codes 10, 20, 40, 50, 9900, 100, 200 and 300 are not posted here and come from the
     * helpers given mHandler. The delete cases act only while delDialog is still showing.
     */
    @Override
    public void handlerMessage(Message msg) {
        int percent;
        switch (msg.what) {

            case 10:
                // Delete finished: toast and reload, but only while the dialog is up, so a result
                // arriving after the user cancelled is ignored.
                if (delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_success);
                    refresh();
                }
                break;
            case 20:
                if (delDialog.isShowing()) {
                    delDialog.dismiss();
                    ToastUtil.showShortToast(R.string.delete_fail);
                }
                break;
            case SHOW_SOFTINPUT:
                InputMethodManager imm = (InputMethodManager) editText.getContext().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                break;
            case 40: {
                // arg1 is the percent, arg2 the finished count and obj the boxed total; arg1 50,
                // arg2 3 and obj 6 show "(3/6)" with the bar at half.
                percent = msg.arg1;
                int arg2 = msg.arg2;
                int total = (int) msg.obj;
                mCount.setText("(" + arg2 + "/" + total + ")");
                progressBar.setProgress(percent);

                if (delDialog.isShowing()) {
                    delDialog.updateDelProgress(percent);
                    delDialog.updateDelCount(arg2, total);
                }

                break;
            }
            case 50:
                // No usable path: hide the progress bar and footer and leave edit mode on the
                // current page; this is the one handler that turns swiping back on.
                ToastUtil.showShortToast(R.string.no_path);
                layout_progress.setVisibility(View.GONE);
                mEditFooter.setVisibility(View.GONE);
                mViewPager.setScroll(true);
                mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
                mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
                break;
            case 9900:
                cancel();
                break;
            case PROTECT_RENAME_SUCCESS: {
                sendProtectRestroeOneFileReq(protect_restore_file_path);
                break;
            }

            case REFRESH_PROGRESS: {
                int progress = msg.arg1;
                // Shares only when the reported count plus failures equals totalNum; with totalNum
                // 3, failCount 1 and arg1 2 it shares, with arg1 1 it keeps waiting.
                if (totalNum == progress + failCount) {
                    mLoadingDialog.dismiss();
                    mShareFilePaths.clear();
                    // Swaps the URL list for the downloaded local paths so the chooser receives
                    // real files.
                    mShareFilePaths = mDownloadFilePaths;
                    Log.e("cym mShareFilePaths: ", mShareFilePaths.toString());
                    ShareFileToOther(mShareFilePaths);
                }

                break;

            }

            case SHAREPIC: {
                int progress = msg.arg1;
                fileCount = msg.arg2;
                if (sharePicDialog.isShowing()) {
                    sharePicDialog.updateDownloadProgress(progress);
                }
                // All files done at 100 percent hands the local copies to the share chooser.
                // Otherwise, once finished plus failed files cover the batch with a failure or a
                // short percentage, the dialog shows its error state; totalNum 4, arg2 3 and
                // failCount 1 take the second branch.
                if (totalNum == fileCount && progress == 100) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.dismiss();
                    }
                    mShareFilePaths.clear();
                    mShareFilePaths = mDownloadFilePaths;
                    KLog.e("cym mShareFilePaths: ", mShareFilePaths.toString());
                    ShareFileToOther(mShareFilePaths);
                } else if (totalNum == fileCount + failCount&&(failCount>0||progress!=100)) {//失败的个数
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.downloadError();
                    }
                }
                break;
            }

            case 100: {
                // Rename success from a helper reloads the list; 200 and 300 only toast and leave
                // the view as it is.
                ToastUtil.showShortToast(R.string.rename_file_success);
                refresh();
                break;
            }
            case 200: {
                ToastUtil.showShortToast(R.string.rename_file_fail);
                break;
            }
            case 300:
                ToastUtil.showShortToast(R.string.rename_file_fail_tip);
            default:
                break;
        }
    }

    /**
     * Reads the launch extras, publishes the device list, resolves tokens and gateways, builds the
     * views and browsers, then attaches the pager. initView must run before initData, which writes
     * to search and llShare1, and the adapter is set only after initData has filled mViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        this.setContentView(R.layout.activity_file);

        // Registered here and unregistered in onDestroy; onEventMainThread and getLoadProgress
        // receive their events on the main thread.
        EventBus.getDefault().register(this);
        // Binding must follow setContentView so the @BindView fields find their views; initView
        // touches editMode right after.
        ButterKnife.bind(this);
        Intent intent = this.getIntent();
        this.inx = intent.getIntExtra("index", 0);
        this.currentId = intent.getIntExtra("currentItem", 0);
        this.bt = intent.getIntExtra("bt", 0);
        this.fromBaby = intent.getBooleanExtra("fromBabyPhotos", false);
        this.babyAblumId = intent.getStringExtra("babyAblumId");
        this.fromSearch = intent.getBooleanExtra("fromSearch", false);
        HSApplication.mDeviceList = MainActivitySecondVer.mDeviceList;
        this.w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        this.saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        this.h100AccessToken = ToolUtils.getH100Token();
        this.h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Finds the pager page whose device id equals currentId. If the id appears twice the last
        // match wins, and if none matches the shared static value keeps what it held before.
        for (int i = 0; (MainActivitySecondVer.mDeviceList != null) && (i < MainActivitySecondVer.mDeviceList.size()); i++) {
            if (MainActivitySecondVer.mDeviceList.get(i).intValue() == this.currentId) {
                this.currentItem = i;
            }
        }
        // Version checks run only for devices present in the list; h100IsNewVersion and h90Device
        // then pick the browser classes in initData.
        if ((MainActivitySecondVer.mDeviceList != null) && (MainActivitySecondVer.mDeviceList.contains(Integer.valueOf(R.string.w100)))) {
            this.newVersion = HSW100Util.isNewVersion(this);
        }
        if ((MainActivitySecondVer.mDeviceList != null) && (MainActivitySecondVer.mDeviceList.contains(Integer.valueOf(R.string.h100)))) {
            this.h100IsNewVersion = HSH100Util.isH100NewVersion(this, "V1.1.0_Build_170913");
            this.h90Device = StringDeviceUitl.isH90Device();

        }
        initView();
        initView1();
        this.uploadMenu = new UploadMenu.Builder().attachToActivity(this).Inx(this.inx).build();
        this.uploadMenu.show();

        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        initData();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        // Swiping between pages starts off; only the no-path message (50) turns it back on.
        mViewPager.setScroll(false);

        // Audio and documents tabs show their sort icons and route the browser's upload button to
        // the upload menu for this tab.
        if ((this.inx == 3) || (this.inx == 4)) {
            showSortView();
            mFileBrowsers.get(mViewPager.getCurrentItem()).setUploadClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmAppUtil.onUploadEvent(inx);
                    if (null != uploadMenu) {
                        uploadMenu.showClick(inx);
                    }
                }
            });
        }

        setGrayView();
        HSApplication.imageContext = null;
        HSH100Util.offlineToast(this);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this, true);
    }

    /**
     * Each return to the screen drops the current selection through cancel; baby mode then
     * re-enters edit mode, and screens opened from a task or search reopen HSApplication.TEMP_PATH
     * instead of resuming the browser.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmAppUtil.getValByInx(inx));
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        cancel();
        if (fromBaby) {
            enterEditMode();
        }
        setGrayView();

        if (fromTaskGlance || fromSearch) {
            mH100IAllBrowser.openFileByPath();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).onResume();
        }
        isPlayingMusic();
    }

    /**
     * Shows the animated music icon only on the audio tab when the playback service exists; it
     * animates only while playback is both in the background and running, and is hidden on every
     * other tab.
     */
    private void isPlayingMusic() {
        if (inx == 3 && HSApplication.getmService() != null) {
            ivMusic.setVisibility(View.VISIBLE);
            if (HSApplication.getmService().isBackgroundPlaying() && HSApplication.getmService().isPlaying()) {
                ivMusic.playAnimation();
            } else {
                ivMusic.cancelAnimation();
            }
        } else {
            ivMusic.cancelAnimation();
            ivMusic.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the analytics page started in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmAppUtil.getValByInx(inx));
        MobclickAgent.onPause(this);
    }

    /**
     * Looks up the header, footer and progress views and wires them to onClickListener.
     * imgSortName and imgSortTime point at the header icons here until showSortPop repoints them.
     */
    private void initView() {
        llNewVerticalOperation = (LinearLayout) findViewById(R.id.ll_new_vertical_operation);
        llVerticalOperation = findViewById(R.id.llVerticalOperation);
        rlDiskStatus = findViewById(R.id.rlDiskStatus);
        tvFormat = (TextView)findViewById(R.id.tv_format);
        toolbar = (HeaderBar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // This activity is the offset listener; onOffsetChanged fades the toolbar title and gates
        // pull-to-refresh.
        appBarLayout.addOnOffsetChangedListener(this);
        startColor = ContextCompat.getColor(this, R.color.transparent);
        endColor = ContextCompat.getColor(this, R.color.C_2D2D2D);
        mViewPager = (HSViewPager) findViewById(R.id.viewpager_content);
        bigTitle = (TextView) findViewById(R.id.tv_title);
        mEditFooter = findViewById(R.id.llEdit);
        tvTitle = (TextView) findViewById(R.id.title);

        llRight = findViewById(R.id.llRight);
        ivMusic = (LottieAnimationView) findViewById(R.id.iv_music);


        // editMode is bound by ButterKnife in onCreate, which has already run when this line hides
        // it.
        editMode.setVisibility(View.GONE);
        mBack = (ImageView) findViewById(R.id.iv_back);
        search = (TextView) findViewById(R.id.tv_search);

        cancel = (TextView) findViewById(R.id.tv_cancel);
        cancel.setVisibility(View.GONE);
        selectAll = (TextView) findViewById(R.id.select_all);
        selectAll.setVisibility(View.GONE);
        layout_progress = (RelativeLayout) findViewById(R.id.layout_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);
        mCount = (TextView) findViewById(R.id.mContent);
        mCancel = (ImageView) findViewById(R.id.progress_cancel);
        tvCopy = (TextView) findViewById(R.id.tvCopy);
        tvRename = (TextView) findViewById(R.id.tvRename);
        tvCut = (TextView) findViewById(R.id.tvCut);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvShare = (TextView) findViewById(R.id.tvShare);
        mLoadingDialog = new LoadingDialog(this);
        imgSortName = (ImageView) findViewById(R.id.sort_name);
        imgSortTime = (ImageView) findViewById(R.id.sort_time);
        mBack.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        selectAll.setOnClickListener(onClickListener);
        tvDelete.setOnClickListener(onClickListener);
        tvShare.setOnClickListener(onClickListener);
        tvRename.setOnClickListener(onClickListener);
        tvCopy.setOnClickListener(onClickListener);
        tvCut.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);
        tvFormat.setOnClickListener(onClickListener);
        imgSortName.setOnClickListener(onClickListener);
        imgSortTime.setOnClickListener(onClickListener);
        ivMusic.setOnClickListener(onClickListener);
    }

    /**
     * Looks up the older footer actions. tvShare1, tvCopy1 and tvDelete1 use the same ids as
     * tvShare, tvCopy and tvDelete in initView, so both fields of each pair refer to one view.
     */
    private void initView1() {
        llShare1 = findViewById(R.id.llShare1);
        llCopy1 = findViewById(R.id.llCopy1);
        llMove1 = findViewById(R.id.llMove1);
        tvMove = (TextView) findViewById(R.id.tvMove);
        imgMove1 = (ImageView) findViewById(R.id.imgMove1);
        moveLine = findViewById(R.id.moveLine);
        llDelete1 = findViewById(R.id.llDelete1);
        tvShare1 = (TextView) findViewById(R.id.tvShare);
        tvCopy1 = (TextView) findViewById(R.id.tvCopy);
        tvDelete1 = (TextView) findViewById(R.id.tvDelete);
        imgShare1 = (ImageView) findViewById(R.id.imgShare1);
        imgCopy1 = (ImageView) findViewById(R.id.imgCopy1);
        imgDelete1 = (ImageView) findViewById(R.id.imgDelete1);
        tvShare2 = (TextView) findViewById(R.id.tvShare2);
        tvCopy2 = (TextView) findViewById(R.id.tvCopy2);
        tvDelete2 = (TextView) findViewById(R.id.tvDelete2);
        tvDownload2 = (TextView) findViewById(R.id.tvDownload2);
        llDiskRootPath = (LinearLayout)findViewById(R.id.llDiskRootPath);
        mLinearTopNavi = (LinearLayout) findViewById(R.id.linear_top_navi);
        mTopNaviScroll = (HorizontalScrollView) findViewById(R.id.scroll_top_navi);
        shareLine = findViewById(R.id.shareLine);
        copyLine = findViewById(R.id.copyLine);
        tvFileType = (TextView) findViewById(R.id.tvFileType);
        llShare1.setOnClickListener(onClickListener);
        llCopy1.setOnClickListener(onClickListener);
        llMove1.setOnClickListener(onClickListener);
        llDelete1.setOnClickListener(onClickListener);
    }

	/**
	 * Builds one browser per R.string.h100 entry of the device list for the chosen tab, adding it
	 * to mFileBrowsers and its view to mViews in step, then sets the title. New firmware and H90
	 * devices use the HSH100I classes, older firmware the HSH100 classes; other device ids get no
	 * page.
	 */
	private void initData() {
		mFileBrowsers.clear();
		Intent intent = getIntent();
		fromTaskGlance = intent.getBooleanExtra("fromTaskGlance", false);
		// 没有设备列表时默认加入H100
		if (MainActivitySecondVer.mDeviceList == null) {
			MainActivitySecondVer.mDeviceList = new ArrayList<>();
			MainActivitySecondVer.mDeviceList.add(R.string.h100);
		}
		// 按当前tab创建对应的浏览器
		switch (inx) {
			case 0:
				titleString = getString(R.string.all);
				search.setText(R.string.search_all_file);
				llShare1.setVisibility(View.GONE);
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						if (h100IsNewVersion) {
							if (fromTaskGlance || fromSearch) {
								// Opened from a task or search: the browser's parent folder is the
								// last segment of TEMP_PATH, so a path such as "/data/tmp/share"
								// gives "share". The breadcrumb trail is seeded with the full
								// path.
								String tempDir = HSApplication.TEMP_PATH;
								String[] dirs = tempDir.split("/");
								String parentDir = dirs[dirs.length - 1];
								if (fromSearch) {
									mH100IAllBrowser = new HSH100IAllBrowser(this,
											true, false, false, parentDir);
								} else if (fromTaskGlance) {
									mH100IAllBrowser = new HSH100IAllBrowser(this,
											false, false, true, parentDir);
								} else {
									mH100IAllBrowser = new HSH100IAllBrowser(this,
											false, true, false, parentDir);
								}
								mH100IAllBrowser.
										setRootPath(tempDir);
								mH100IAllBrowser.setBTStatue(true);
								mH100IAllBrowser.setCurrentPath(HSApplication.TEMP_PATH);
								addToNaviList(HSApplication.TEMP_PATH);

							} else {
								mH100IAllBrowser = new HSH100IAllBrowser(
										this);
							}
							mH100IAllBrowser.setFileNavi(fileNavi);
							mFileBrowsers.add(mH100IAllBrowser);
							mViews.add(mH100IAllBrowser.getView());

						} else {
							mH100FileBrowser = new HSH100FileBrowser(this);
							mH100FileBrowser.setFileNavi(fileNavi);
							mFileBrowsers.add(mH100FileBrowser);
							mViews.add(mH100FileBrowser.getView());

						}
					}
				}
				break;
			case 1:
				titleString = getString(R.string.img);
				search.setText(R.string.search_photos);
				llShare1.setVisibility(View.VISIBLE);
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						if (h100IsNewVersion) {
							mH100IImageBrowser = new HSH100IImageBrowser(
									this, HSFileManager.FileTypeFilter.H_PICTURE, "0000",false);
							mFileBrowsers.add(mH100IImageBrowser);
							mViews.add(mH100IImageBrowser.getView());

						} else {
							mH100ImageBrowser = new HSH100ImageBrowser(this);
							mFileBrowsers.add(mH100ImageBrowser);
							mViews.add(mH100ImageBrowser.getView());
						}
					}
				}
				break;
			case 2:
				// The video tab hides the collapsing header, which also makes onOffsetChanged
				// return early.
				rlHeader.setVisibility(View.GONE);
				titleString = getString(R.string.video);
				search.setText(R.string.search_videos);
				llShare1.setVisibility(View.GONE);
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						if (h90Device) {
							//H90
							mH100IVideoBrowser = new HSH100IVideoBrowser(this);
							mFileBrowsers.add(mH100IVideoBrowser);
							mViews.add(mH100IVideoBrowser.getView());
						} else if (h100IsNewVersion) {
							mH100IVideoBrowser = new HSH100IVideoBrowser(
									this);
							mFileBrowsers.add(mH100IVideoBrowser);
							mViews.add(mH100IVideoBrowser.getView());
						} else {
							mH100VideoBrowser = new HSH100VideoBrowser(this);
							mFileBrowsers.add(mH100VideoBrowser);
							mViews.add(mH100VideoBrowser.getView());
						}
					}
				}
				break;
			case 3:
				titleString = getString(R.string.audio);
				search.setText(R.string.search_audio);
				llShare1.setVisibility(View.GONE);
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						if (h90Device) {
							//H90
							mH100IMusicBrowser = new HSH100IMusicBrowser(this);
							mFileBrowsers.add(mH100IMusicBrowser);
							mViews.add(mH100IMusicBrowser.getView());
						} else if (h100IsNewVersion) {
							mH100IMusicBrowser = new HSH100IMusicBrowser(
									this);
							mFileBrowsers.add(mH100IMusicBrowser);
							mViews.add(mH100IMusicBrowser.getView());
						} else {
							mH100MusicBrowser = new HSH100MusicBrowser(this);
							mFileBrowsers.add(mH100MusicBrowser);
							mViews.add(mH100MusicBrowser.getView());
						}
					}
				}
				break;
			case 4:
				titleString = getString(R.string.doc);
				search.setText(R.string.search_documents);
				llShare1.setVisibility(View.GONE);
				for (int i = 0; i < MainActivitySecondVer.mDeviceList.size(); i++) {
					if (MainActivitySecondVer.mDeviceList.get(i) == R.string.h100) {
						if (h90Device) {
							//H90
							mH100IDocBrowser = new HSH100IDocBrowser(this);
							mFileBrowsers.add(mH100IDocBrowser);
							mViews.add(mH100IDocBrowser.getView());
						} else if (h100IsNewVersion) {
							mH100IDocBrowser = new HSH100IDocBrowser(this);
							mFileBrowsers.add(mH100IDocBrowser);
							mViews.add(mH100IDocBrowser.getView());
						} else {
							mH100DocBrowser = new HSH100DocBrowser(this);
							mFileBrowsers.add(mH100DocBrowser);
							mViews.add(mH100DocBrowser.getView());
						}
					}
				}
				break;

			default:
				break;
		}
		refreshTitle(titleString);
	}

	/**
	 * Writes the same text to the toolbar title and the large header title.
	 */
	private void refreshTitle(String titleString) {
		tvTitle.setText(titleString);
		bigTitle.setText(titleString);
	}

	/**
	 * Share is offered only on the images and video tabs; the other tabs hide it along with its
	 * separator.
	 */
	private void setGrayView() {
		if (inx == 1 || inx == 2) {
			llShare1.setVisibility(View.VISIBLE);
			shareLine.setVisibility(View.VISIBLE);
		} else {
			llShare1.setVisibility(View.GONE);
			shareLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the disk the browser is showing, shows used over total space, and records its
	 * status. A read-only disk shows the status bar unless an export is running, and the format
	 * link appears only when the user name of the device at HSDeviceInfo.CURRENT_SN is "admin" or
	 * blank.
	 */
	@Override
	public void sendDiskBean(DiskBean diskBean) {
		diskListBean = diskBean;
		tvFileType.setText(HSFileUtil.formatFromSize(diskBean.getUsed()) + "/"
				+ HSFileUtil.formatFromSize(diskBean.getTotal_space()));
		String status = diskBean.getStatus();
		diskStatus = status;
		if (Constants.DISK_STATUS_ONLY_READ.equals(status)) {
			rlDiskStatus.setVisibility(HSApplication.isExport ? View.GONE
					: View.VISIBLE);
			HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
			String userName = device.getUserName();
			if ("admin".equals(userName) || "".equals(userName)) {
				tvFormat.setVisibility(View.VISIBLE);
			}else {
				tvFormat.setVisibility(View.GONE);
			}
		} else {
			rlDiskStatus.setVisibility(View.GONE);
		}
	}

	// 设备更多---------------------------------------------------------------------
	@Override
	public void diskMoreOnClick(final DiskBean diskBean, final View view) {
		// Opens the format dialog for a disk. An external_disk of 0 formats the whole disk; both
		// cases show the same message. On a read-only disk the left button offers export instead
		// of cancel.
		diskListBean = diskBean;
		String status = diskBean.getStatus();
		final boolean isWhole;
		String content = "";
		int external_disk = diskBean.getExternal_disk();
		if (external_disk == 0) {
			isWhole = true;
			content = getString(R.string.format_message_for_format_string, StringUtil.getHDiskName(this,diskBean));
		} else {
			isWhole = false;
			content = getString(R.string.format_message_for_format_string, StringUtil.getHDiskName(this,diskBean));
		}
		int rightBtnText;
		if (Constants.DISK_STATUS_ONLY_READ.equals(status)) {
			rightBtnText = R.string.export;
		} else {
			rightBtnText = R.string.cancel;
		}
		DialogUtil.DiskFormatDialog(this,
				R.string.disk_format, content,
				rightBtnText, R.string.format, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dialog.dismiss();
						String clickType = ((TextView) v).getText().toString();
						if (getString(R.string.export).equals(clickType)) {
							// 导出数据
							exportData();
						} else if (getString(R.string.format).equals(
								clickType)) {
							// 格式化
							((TextView) view.findViewById(R.id.tvMoreOperate)).setText(R.string.formatting);
							// The row shows a formatting label and stays disabled until the
							// callback answers.
							view.setEnabled(false);
							// 开始格式化
							DiskManager.getInstance()
									.formatDisk(
											HSFileActivity.this,
											isWhole,
											diskBean,
											new DiskManager.FormatCallback() {
												@Override
												public void onFormatSuccess() {
													ToastUtil
															.showShortToast(R.string.formatting_success);
													// A successful format reloads the disk list through
													// the browser class that matches the firmware.
													if (h100IsNewVersion) {
														HSH100AllBaseBrowser hsBaseBrowser = (HSH100AllBaseBrowser) mFileBrowsers
																.get(mViewPager
																		.getCurrentItem());
														hsBaseBrowser
																.loadDiskData();

													} else {
														HSH100FileBrowser fileBrowser = (HSH100FileBrowser) mFileBrowsers
																.get(mViewPager
																		.getCurrentItem());
														fileBrowser
																.loadDiskData();
													}
												}

												@Override
												public void onFormatFail(int errorCode) {
													// For -5018 only the toast is shown and the row
													// keeps its disabled formatting label; any other
													// code restores the label and re-enables the row.
													if (errorCode == -5018) {
														ToastUtil
																.showShortToast(R.string.format_type_c);
													} else {
														view.setEnabled(true);
														((TextView) view.findViewById(R.id.tvMoreOperate)).setText(R.string.format);
														ToastUtil
																.showShortToast(StringDeviceUitl.getStringByDevice(R.string.formatting_fail_h100, -1));
													}
												}
											});
						}
					}
				});
	}

	// 安全移除------------------------------------------------------------------------------------------------

	@Override
	public void sendDiskList(final List<? extends DiskBean> diskList, DiskBean diskBean) {


		// Confirms and ejects: every disk in the list with the same disk_type as the tapped one is
		// ejected, and the current browser reloads its disk list after each eject.
		DialogUtil.showOperateDialog(HSFileActivity.this,
				new String[]{getString(R.string.safe_withdrawing),
						getString(R.string.cancel)}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.dialog.dismiss();
						String clickString = ((TextView) v).getText()
								.toString();

						if (getString(R.string.safe_withdrawing).equals(
								clickString)) {
							// 安全移除
							DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int i) {
									dialog.dismiss();
									// 找出同类型的磁盘
									String diskType = diskBean.getDisk_type();
									List<DiskBean> unloadList = new ArrayList<DiskBean>();
									for (int i1 = 0; i1 < diskList.size(); i1++) {

										if (diskType.equals(diskList.get(i1)
												.getDisk_type())) {
											unloadList.add(diskList.get(i1));
										}
									}
									if (unloadList.size() > 0) {
										for (int i2 = 0; i2 < unloadList.size(); i2++) {
											DiskManager.getInstance()
													.ejectDevice(
															HSFileActivity.this,
															unloadList.get(i2));
											// 刷新部件
											if (h100IsNewVersion) {
												HSH100AllBaseBrowser hsBaseBrowser = (HSH100AllBaseBrowser) mFileBrowsers
														.get(mViewPager
																.getCurrentItem());
												hsBaseBrowser.loadDiskData();

											} else {
												HSH100FileBrowser fileBrowser = (HSH100FileBrowser) mFileBrowsers
														.get(mViewPager
																.getCurrentItem());
												fileBrowser.loadDiskData();
											}
										}
									}

								}
							};
							DialogUtil.confirmMessage(HSFileActivity.this,
									R.string.safe_withdrawing,
									R.string.confirm_the_eject, ok);

						}
					}
				});
	}

	// 根据当前设备、tab和首个选中文件的属性控制tvMove3是否可用
	private void manageSpeacilFile(boolean enabled) {
		// With nothing selected move just follows enabled. Otherwise only the first item is
		// inspected: on H100 tab 0, folders under a path containing "Users" with attr 7, 9 or 10,
		// and other items with backup status 2, 3, 6 or 7, keep move off; other H100 tabs and
		// udisk never allow it; W100 allows it only on tab 0.
		if (fileItemsList.size() > 0) {
			if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
				HSFileItem fileItem = fileItemsList.get(0).getFileItem();
				if (inx == 0) {
					if (fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() != 9 && fileItem.getFile_attr() != 10
								&& fileItem.getFile_attr() != 7) {
							tvMove3.setEnabled(enabled);
						} else {
							tvMove3.setEnabled(false);
						}
					} else if (fileItem.getDouble_backup_status() != 3 && fileItem.getDouble_backup_status() != 2
							&& fileItem.getDouble_backup_status() != 7 && fileItem.getDouble_backup_status() != 6) {
						tvMove3.setEnabled(enabled);
					} else {
						tvMove3.setEnabled(false);
					}
				} else {
					tvMove3.setEnabled(false);
				}
			} else if (HSApplication.CURRENT_MAIN_DEVICE == R.string.udisk) {
				tvMove3.setEnabled(false);
			} else if (HSApplication.CURRENT_MAIN_DEVICE == R.string.w100) {
				if (inx == 0) {
					tvMove3.setEnabled(enabled);
				} else {
					tvMove3.setEnabled(false);
				}
			}
		} else {
			tvMove3.setEnabled(enabled);
		}
	}

	// 用户目录下的特殊文件夹只保留有限的操作
	private String[] manageMoreFileSpeacial(List<HSFileItemForOperation> fileItemsList, String[] result) {
		// Overrides the menu for H100 tab 0 when the first item is a folder under a path
		// containing "Users" with attr 7, 9 or 10: several items get cancel only and one item gets
		// details and cancel. Every other case returns result unchanged, null included.
		String[] resultManageMore = null;
		if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
			HSFileItemForOperation fileItemForOperation = fileItemsList.get(0);
			HSFileItem fileItem = fileItemForOperation.getFileItem();
			if (inx == 0) {
				if (fileItemsList.size() > 1) {
					if (fileItem.isDirectory() && fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() == 9) {
							resultManageMore = new String[]{getString(R.string.cancel)};
						} else if (fileItem.getFile_attr() == 10) {
							resultManageMore = new String[]{getString(R.string.cancel)};
						}
					}
					if (fileItem.isDirectory() && fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() == 7) {
							resultManageMore = new String[]{getString(R.string.cancel)};
						}
					}
				}else {
					if (fileItem.isDirectory() && fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() == 9) {
							resultManageMore = new String[]{getString(R.string.view_details),getString(R.string.cancel)};
						} else if (fileItem.getFile_attr() == 10) {
							resultManageMore = new String[]{getString(R.string.view_details),getString(R.string.cancel)};
						}
					}
					if (fileItem.isDirectory() && fileItem.getFilePath().contains("Users")) {
						if (fileItem.getFile_attr() == 7) {
							resultManageMore = new String[]{getString(R.string.view_details),getString(R.string.cancel)};
						}
					}
				}

			}
		}
		if (resultManageMore!=null) {
			return resultManageMore;
		}else {
			return result;
		}
	}

	/**
	 * 多文件更多
	 */
	public String[] moreFileMultiOperateOnclik(List<HSFileItemForOperation> fileItemsList) {
		// Builds the menu for several items from the device held in the shared currentItem, the
		// tab and the content mix. Three photos on H100 tab 0 give type 1 and share, add to album,
		// delete, cancel. H100 tab 1 and W100 tab 1 match no branch, so the result is null and
		// moreFileOperateDialog shows nothing.
		int fileType = judgeMoreFileType(fileItemsList);
		String[] result = null;
		if (HSFileActivity.currentItem == R.string.h100) {
			if (inx == 0) {
				if (diskListBean != null && Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())) {
					result = new String[]{
							getString(R.string.cancel)};
				} else {
					if (fileType == 1) {
						result = new String[]{
								getString(R.string.shared),         //分享
								getString(R.string.add_to_album),   //加到相册
								getString(R.string.delete),         //删除
								getString(R.string.cancel)          //取消
						};
					} else if (fileType == 2 || fileType == 3) {//2和3显示“加入到宝宝相册”
						result = new String[]{
								getString(R.string.add_to_baby_album),   //加到宝宝相册
								getString(R.string.delete),         //删除
								getString(R.string.cancel)          //取消
						};
					} else if (fileType == 6) {
						result = new String[]{
								getString(R.string.delete),         //删除
								getString(R.string.cancel)          //取消
						};
					} else {
						result = new String[]{
								getString(R.string.delete),         //删除
								getString(R.string.cancel)          //取消
						};
					}
				}
			} else if (inx == 2) {
				result = new String[]{
						getString(R.string.add_to_baby_album),   //加到宝宝相册
						getString(R.string.delete),         //删除
						getString(R.string.cancel)          //取消
				};
			} else if (inx == 3 || inx == 4) {
				result = new String[]{
						getString(R.string.delete),         //删除
						getString(R.string.cancel)          //取消
				};
			}
		} else if (HSFileActivity.currentItem == R.string.w100) {
			if (inx == 0) {
				boolean judgePic = judgeFileType(fileItemsList);
				if (judgePic) {
					result = new String[]{
							getString(R.string.shared),         //分享
							getString(R.string.delete),         //删除
							getString(R.string.cancel)          //取消
					};
				} else {
					result = new String[]{
							getString(R.string.delete),         //删除
							getString(R.string.cancel)          //取消
					};
				}

			} else if (inx == 2 || inx == 3 || inx == 4) {
				result = new String[]{
						getString(R.string.delete),         //删除
						getString(R.string.cancel)          //取消
				};
			}
		} else {
			if (inx == 0) {
				boolean judgePic = judgeFileType(fileItemsList);
				if (judgePic) {
					result = new String[]{
							getString(R.string.shared),         //分享
							getString(R.string.delete),         //删除
							getString(R.string.cancel)          //取消
					};
				} else {
					result = new String[]{
							getString(R.string.delete),         //删除
							getString(R.string.cancel)          //取消
					};
				}

			} else if (inx == 2 || inx == 3 || inx == 4) {
				result = new String[]{
						getString(R.string.delete),         //删除
						getString(R.string.cancel)          //取消
				};
			}
		}
		return manageMoreFileSpeacial(fileItemsList, result);
	}

	// 全部为图片时返回true
	private boolean judgeFileType(List<HSFileItemForOperation> fileItemsList) {
		// True only when every item has an image extension; the loop stops at the first non-image,
		// and an empty list returns false.
		boolean result = false;
		for (int i = 0; i < fileItemsList.size(); i++) {
			String extraName = fileItemsList.get(i).getFileItem().getExtraName();
			if (HSTypeResource.get().isImageFile(extraName)) {
				result = true;
			} else {
				result = false;
				break;
			}
		}
		return result;
	}

    /**
     * Also refreshes isAddedBabyPlu. Returns 6 as soon as any item has attr 6; otherwise 1 when
     * all are images, 2 when all are videos and the plugin is installed, 3 when images and videos
     * together fill the list with the plugin, else 0. Two photos and a video with the plugin give
     * pic 2, vid 1, hence 3. Null entries are skipped yet still counted in the size, and an empty
     * list gives 1.
     */
    private int judgeMoreFileType(List<HSFileItemForOperation> listitem){
        isAddedBabyPlu = HSPluginsRepository.ismBabyAlbumInstalled;
        int flag = 0;
        int pic = 0;
        int vid = 0;
        for (int i = 0; i < listitem.size(); i++) {
            HSFileItemForOperation fileItemForOperation = listitem.get(i);
            if (fileItemForOperation == null) {
                continue;
            }
            HSFileItem fileItem = fileItemForOperation.getFileItem();
            if (fileItem == null) {
                continue;
            }
            if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                pic++;
            }
            if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                vid++;
            }
            if (fileItem.getFile_attr() == 6) {
                flag = 6;
                return flag;
            }
        }

        if (pic == listitem.size()) {
            flag = 1;
        } else if (vid == listitem.size() && isAddedBabyPlu) {
            flag = 2;
        } else if (vid + pic == listitem.size() && isAddedBabyPlu) {
            flag = 3;
        } else
            flag = 0;
        return flag;
    }

    /**
     * Picks the single-item or multi-item menu and shows it; an empty list does nothing.
     */
    public void moreFileOperateOnClick(List<HSFileItemForOperation> list){
        if (list.size() <=0){
            return;
        }
        String[] options = null;
        if (list.size() == 1) {
            options = getOneFileLimit(list);
        } else if (list.size() > 1){
            options = moreFileMultiOperateOnclik(list);
        }
        moreFileOperateDialog(options);
    }

    /**
     * Builds the menu for the first item of the list. The branches choose by disk state,
     * writeability, path depth, double-backup status and file_attr; attr-14 folders, writeable
     * images and videos, and the special user folders then override that, and on H100 view details
     * is put first when missing.
     */
    @Nullable
    private String[] getOneFileLimit(List<HSFileItemForOperation> list) {
        if (list == null || list.size() == 0 ){
            return null;
        }
        String[] res;
        final HSFileItem fileItem = list.get(0).getFileItem();
        // A read-only disk allows only details, whatever the item is.
        if (diskListBean != null && Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())){
            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
        }else {
            KLog.e("HSFileActivity","moreFileOnClick: " + fileItem.toString());
            String filePath = fileItem.getFilePath();
            int fileAttr = fileItem.getFile_attr();
            // A non-writeable item ends with cancel only, set again by the writeable check near
            // the end. The next branch needs double-disk mode, a folder whose path has disk_a or
            // disk_b, and findProtectKeyCount counting 3 for "/"; the udisk_a and udisk_b
            // exclusions exist because those names contain disk_a and disk_b.
            if (!fileItem.isWriteable()) {
                res = new String[]{getString(R.string.cancel)};
            } else if ((boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false) &&
                    fileItem.isDirectory() &&
                    (((filePath.contains("disk_a") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b")) ||
                            (filePath.contains("disk_b") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b"))))
                    && ToolUtils.findProtectKeyCount(filePath, "/") == 3) {
                // the menu depends on the double-backup status of the item
                switch (fileItem.getDouble_backup_status()) {
                    // Statuses 1 and 5 offer closing protection, except attr 6 which gets details
                    // only; other folders also keep rename and delete.
                    case 1:
                    case 5:
                        if (fileAttr == 3
                                || fileAttr == 11) {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileAttr == 5) {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileAttr == 12) {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileAttr == 1) {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileAttr == 6) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                        }
                        moveTag = 1;
                        break;
                    // Statuses 2 and 6 allow details only, 3 and 7 offer restore, 0 offers turning
                    // protection on, and an unknown status gives null.
                    case 2:
                    case 6:
                        res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        break;
                    case 3:
                    case 7:
                        res = new String[]{getString(R.string.protect_file_restore), getString(R.string.view_details), getString(R.string.cancel)};
                        break;
                    case 0:
                        if (fileAttr == 3
                                || fileAttr == 11) {
                            res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileAttr == 5) {
                            res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileAttr == 12) {
                            res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileAttr == 6) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        }
                        break;
                    default:
                        res = null;
                        break;
                }
            } else if ((boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false) &&
                    ((filePath.contains("disk_a") || filePath.contains("disk_b")))
                    && ToolUtils.findProtectKeyCount(filePath, "/") > 3) {
                // Deeper items in double-disk mode (count above 3): folders with attr 1, 5 or 12
                // get details only, qsv files only delete, attr 6 folders details and attr 6 files
                // cancel; other folders get details, rename and delete, other files share, rename
                // and delete.
                switch (fileItem.getDouble_backup_status()) {
                    case 1:
                    case 5:
                        if (fileItem.isDirectory() && fileAttr == 5) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileItem.isDirectory() && fileAttr == 12) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileItem.isDirectory() && fileAttr == 1) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileItem.isDirectory() && fileAttr == 12) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                            res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                        } else if (fileAttr == 6) {
                            if (fileItem.isDirectory()) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else {
                                res = new String[]{getString(R.string.cancel)};
                            }
                        } else if (fileItem.isDirectory()) {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        }
                        moveTag = 2;
                        break;
                    // Statuses 2, 3, 6 and 7 offer details for folders and cancel for files.
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                        if (fileItem.isDirectory()) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else {
                            res = new String[]{getString(R.string.cancel)};
                        }
                        break;
                    case 0:
                        if (fileItem.isDirectory() && fileAttr == 1) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else if (fileAttr == 6) {
                            if (fileItem.isDirectory()) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else {
                                res = new String[]{getString(R.string.cancel)};
                            }
                        } else if (fileItem.isDirectory()) {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        }
                        break;
                    default:
                        res = null;
                        break;
                }
            } else {
                // Without double-disk mode, items on disk_a or disk_b at a count of 3 or more
                // still follow their backup status in the same way.
                if ((filePath.contains("disk_a") || filePath.contains("disk_b"))
                        && ToolUtils.findProtectKeyCount(filePath, "/") >= 3) {
                    switch (fileItem.getDouble_backup_status()) {
                        case 1:
                        case 5:
                            if (fileItem.isDirectory() && (fileAttr == 3 || fileAttr == 11)) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && fileAttr == 5) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && fileAttr == 12) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && fileAttr == 1) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory()) {
                                if (inx == 0) {
                                    if (currentId == R.string.h100 || currentId == R.string.w100) {
                                        res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                if (inx == 0) {
                                    if (currentId == R.string.h100 || currentId == R.string.w100) {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            }
                            break;
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            if (fileItem.isDirectory()) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else {
                                res = new String[]{getString(R.string.cancel)};
                            }
                            break;
                        case 0:
                            if (fileItem.isDirectory() && (fileAttr == 3 || fileAttr == 11)) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && fileAttr == 5) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && fileAttr == 12) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && fileAttr == 1) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                            } else if (fileAttr == 6) {
                                if(fileItem.isDirectory()){
                                    res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.cancel)};
                                }
                            } else if (fileItem.isDirectory()) {
                                if (inx == 0) {
                                    if (currentId == R.string.h100 || currentId == R.string.w100) {
                                        res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                if (inx == 0) {
                                    if (currentId == R.string.h100 || currentId == R.string.w100) {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            }
                            break;
                        default:
                            res = null;
                            break;
                    }
                } else {
                    // Any other path: folders get details, rename and delete, files share, rename
                    // and delete, qsv files only delete, and attr 6 on tab 0 for H100 or W100 cuts
                    // the menu down.
                    if (fileItem.isDirectory()) {
                        if (inx == 0) {
                            if (currentId == R.string.h100 || currentId == R.string.w100) {
                                if (fileAttr == 6) {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else {
                            res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                        }
                    } else {
                        if (!TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    if (fileAttr == 6) {
                                        res = new String[]{getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        }
                    }
                }
            }

            // Folders with attr 14 allow only details, whatever was chosen above.
            if (fileItem.getFile_attr() == 14 && fileItem.isDirectory()) {
                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
            }
            // Writeable images and videos replace the menu by device: H100 images add to album,
            // H100 videos add to the baby album when its plugin is installed, and attr 6 videos
            // get cancel only. Non-writeable items are reduced to cancel.
            if (fileItem.isWriteable()) {
                if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                    if (currentItem == R.string.h100) {
                        res = new String[]{getString(R.string.shared), getString(R.string.add_to_album), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                    } else if (currentItem == R.string.w100) {
                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                    }
                } else if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                    if (currentItem == R.string.h100) {
                        if (fileItem.getFile_attr() == 6) {
                            res = new String[]{getString(R.string.cancel)};
                        } else if (HSPluginsRepository.ismBabyAlbumInstalled) {
                            res = new String[]{getString(R.string.shared), getString(R.string.add_to_baby_album), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                        } else {
                            res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                        }
                    } else if (currentItem == R.string.w100) {
                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                    }
                }
            }else {
                res = new String[]{ getString(R.string.cancel)};
            }
            res = manageMoreFileSpeacial(list, res);
            // On H100 details is offered first; ["cancel"] becomes ["view details", "cancel"],
            // while a menu already holding details is kept as it is.
            if (currentItem == R.string.h100) {
                List<String> strings = Arrays.asList(res);
                if (!strings.contains(getString(R.string.view_details))) {
                    List<String> withDetails = new ArrayList<>();
                    withDetails.add(0, getString(R.string.view_details));
                    withDetails.addAll(strings);
                    res = withDetails.toArray(new String[withDetails.size()]);
                }
            }
        }
        return res;
    }

    /**
     * Turns a row's more button into a one-item selection: marks it selected, enters edit mode,
     * replaces the application's selection with it and reports a count of one. More is enabled
     * only if the menu has at least two entries, so a cancel-only menu disables it; move follows
     * manageSpeacilFile, off on a read-only disk and for attr-14 folders.
     */
    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation hsFileItemForOperation) {
        hsFileItemForOperation.getFileItem().setSelected(true);
        hsFileItemForOperation.setSelected(true);
        enterEditMode();  //进入编辑模式
        if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        HSApplication.getInstance().addFileItem(hsFileItemForOperation);
        SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());

        String[] ret = getOneFileLimit(HSApplication.getInstance().getmDataForOperation().getFileItems());
        if (ret != null) {
            if (ret.length < 2) {
                tvMore3.setEnabled(false);
                manageSpeacilFile(false);
            } else {
                if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                    tvMore3.setEnabled(true);
                    manageSpeacilFile(false);
                } else {
                    tvMore3.setEnabled(true);
                    manageSpeacilFile(true);
                    if (hsFileItemForOperation.getFileItem().getFile_attr() == 14 &&
                            hsFileItemForOperation.getFileItem().isDirectory()) {
                        tvMove3.setEnabled(false);
                    }
                }
            }
        } else {
            tvMore3.setEnabled(false);
            manageSpeacilFile(false);
        }
    }

    /**
     * 文件夹详情
     */
    private void DirDetails() {
        // Shows details for the first selected item, chosen by the device id of the current page.
        // Remote dialogs open at once with a loading text and the request fills in counts and size
        // later.
        if (fileItemsList == null || fileItemsList.size() == 0) {
            return;
        }
        switch (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem())) {
            case R.string.w100:
                HSFileItem hsFileItem = fileItemsList.get(0).getFileItem();
                long createDate = hsFileItem.getModifyDate();
                String createDateW100 = "";
                if (!ToolUtils.isEmpty(String.valueOf(createDate))) {
                    createDateW100 = ToolUtils.dateToString(createDate, "yyyy-MM-dd HH:mm");
                }

                // W100 paths are shown without the "/drives" prefix and the name is the last
                // segment: "/drives/sda1/Photos" shows as "/sda1/Photos" named "Photos".
                String pathW100 = hsFileItem.getFilePath().replace("/drives", "");
                String nameW100 = pathW100.substring(pathW100.lastIndexOf("/") + 1);
                KLog.d("HSFileActivity", "goActivity copy: nameW100 " + nameW100 + "   pathW100  " + pathW100);
                dirDetailDialog = new HSDirDetailDialog(this, createDateW100, pathW100, nameW100, getString(R.string.do_get_dir_info), -1, -1);
                setDialogView();
                dirDetailDialog.show();

                final String accessToken = SharedPreferencesUtil.getParam(HSFileActivity.this, "w100AccessToken", "");
                final String saveGateWay = SharedPreferencesUtil.getParam(HSFileActivity.this, "saveGateway", "");
                Map<String, String> param = new HashMap<>();
                // Without a stored gateway the dialog keeps its loading text and no request is
                // sent.
                if (saveGateWay != null && saveGateWay.length() > 0) {
                    param.put("access_token", accessToken);
                    param.put("action", "count_dir");
                    String pathW100Dir = null;
                    try {
                        pathW100Dir = URLEncoder.encode(hsFileItem.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    param.put("path", pathW100Dir);
                    HSOkHttp.getInstance().get(saveGateWay + "/rest/1.0/file", param, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                int dirCount = Integer.valueOf(response.get("dir_count").toString());
                                int filesCount = Integer.valueOf(response.get("file_count").toString());
                                long size = Long.valueOf(response.get("total_size").toString());

                                // The dialog may have closed while the request ran; setDialogView
                                // nulls the field on close, so this check skips the update.
                                if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                    dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(size), filesCount, dirCount);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A "code" field marks an error: -1 puts the dialog in its error
                            // state, and every code goes to the W100 failure handler.
                            if (response.has("code")) {
                                int error = 0;
                                try {
                                    error = (int) response.get("code");
                                    if (error == -2029) {
                                        KLog.e("onSuccess: " + error);
                                    } else if (error == -1) {
                                        KLog.e("onSuccess: " + error);
                                        if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.getError();
                                        }
                                    }
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), error);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String throwable) {
                            KLog.e("getW100Dir onFailure: " + statusCode + " " + throwable);
                            if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                dirDetailDialog.getError();

                            }
                        }
                    });
                }

                break;
            case R.string.local:
            case R.string.udisk:
                String sizel = "";
                HSFileItem hsFileItemLocal = fileItemsList.get(0).getFileItem();
                boolean isDirectoryLocal = hsFileItemLocal.isDirectory();
                String longFileName = hsFileItemLocal.getFileName();

                String path = hsFileItemLocal.getFilePath();

                String createDateLocal = ToolUtils.dateToString(hsFileItemLocal.getModifyDate(), "yyyy-MM-dd HH:mm");

                // Local folders are counted here: only immediate children are split into files and
                // folders, while getDirSize supplies the size, and a size error leaves it blank.
                // Files get no dialog.
                if (isDirectoryLocal) {
                    File dir = new File(hsFileItemLocal.getFilePath());


                    File[] files = dir.listFiles();
                    int fileCount = 0;
                    int dirCount = 0;

                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            dirCount++;
                        } else {
                            fileCount++;
                        }
                    }

                    try {
                        sizel = HSFileUtil.formatFromSizeByByte(HSFileUtil.getDirSize(dir));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dirDetailDialog = new HSDirDetailDialog(this, createDateLocal, path, longFileName, sizel, fileCount, dirCount);
                    setDialogView();
                    dirDetailDialog.show();
                }

                break;
            case R.string.h100:
                String createDate_h = "";
                HSFileItem hsFileItem_h = fileItemsList.get(0).getFileItem();
                long createDate_long = hsFileItem_h.getModifyDate();
                if (!ToolUtils.isEmpty(String.valueOf(createDate_long))) {
                    createDate_h = ToolUtils.dateToString(createDate_long, "yyyy-MM-dd HH:mm");
                }

                String pathH100 = hsFileItem_h.getFilePath();
                String nameH100 = pathH100.substring(pathH100.lastIndexOf("/") + 1);

                Log.d("HSFileActivity", "goActivity copy: nameH100 " + nameH100 + "   pathW100  " + pathH100);

                // The H100 dialog also receives the item itself, and the request goes to the
                // device manager's HTTP gateway with the H100 token.
                dirDetailDialog = new HSDirDetailDialog(this, hsFileItem_h, createDate_h, pathH100, nameH100, getString(R.string.do_get_dir_info), -1, -1);
                setDialogView();
                dirDetailDialog.show();
                String access_token_h100 = ToolUtils.getH100Token();
                String saveGateway_h100 = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                Map<String, String> param_h100 = new HashMap<>();
                if (saveGateway_h100 != null && saveGateway_h100.length() > 0) {
                    param_h100.put("access_token", access_token_h100);
                    param_h100.put("action", "count_dir");
                    String pathDir_h100 = null;
                    try {
                        pathDir_h100 = URLEncoder.encode(hsFileItem_h.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    param_h100.put("path", pathDir_h100);

                    HSOkHttp.getInstance().get(saveGateway_h100 + "/rest/1.0/file", param_h100, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                int dirCount = Integer.valueOf(response.get("dir_count").toString());
                                int filesCount = Integer.valueOf(response.get("file_count").toString());
                                long size_h100 = Long.valueOf(response.get("total_size").toString());

                                if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                    dirDetailDialog.setSizeAndCount(HSFileUtil.formatFromSizeByByte(size_h100), filesCount, dirCount);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (response.has("code")) {
                                int error = 0;
                                try {
                                    error = (int) response.get("code");
                                    if (error == -2029) {
                                        KLog.e("onSuccess: " + error);
                                    } else if (error == -1) {
                                        KLog.e("onSuccess: " + error);
                                        if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                            dirDetailDialog.getError();
                                        }

                                    }
                                    HSW100Util.responseFailureProc(HSApplication.getInstance(), error);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String throwable) {
                            // Network failures go to the H100 failure handler before the dialog
                            // shows its error state.
                            HSH100Util.responseFailureProc(HSFileActivity.this, statusCode);
                            if (dirDetailDialog != null && dirDetailDialog.isShowing()) {
                                dirDetailDialog.getError();

                            }
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    /**
     * 设置详情对话框的窗口和按键
     */
    private void setDialogView() {
        // Makes the details dialog full screen at 0.7 alpha, keeps it open on outside touches, and
        // nulls dirDetailDialog when its button or the back key closes it, so pending network
        // callbacks skip it.
        WindowManager.LayoutParams lp = dirDetailDialog.getWindow().getAttributes();
        // 设置属性
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置对话框铺满屏幕
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.alpha = 0.7f; // 透明度
        dirDetailDialog.onWindowAttributesChanged(lp);
        dirDetailDialog.setCanceledOnTouchOutside(false);//点击外部不消失
        dirDetailDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirDetailDialog.dismiss();
                dirDetailDialog = null;
            }
        });
        dirDetailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { //监听到系统的返回按钮点击事件
                    dirDetailDialog.dismiss();
                    dirDetailDialog = null;
                }
                // Returning false lets the dialog's own back handling run as well.
                return false;
            }
        });
    }

    /**
     * Shows the menu only with at least two labels, so a lone cancel shows nothing. The tapped
     * text is compared with the string resources, so menu builders must use exactly those strings.
     * View details opens file details for one H100 file and DirDetails otherwise.
     */
    private void moreFileOperateDialog(String[] ret) {
        if (ret != null && ret.length > 1) {
            DialogUtil.showOperateDialog(this, ret, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();

                    String infoStr = ((TextView) v).getText().toString();
                    // Both album choices go to addToAlbulm, which picks the target screen from the
                    // plugin state.
                    if (getString(R.string.add_to_album).equals(infoStr)) {
                        UmAppUtil.onEventAddtoAblum(inx);
                        addToAlbulm();
                    }
                    if (getString(R.string.add_to_baby_album).equals(infoStr)) {
                        UmAppUtil.onEventAddtoBabyAblum(inx);
                        addToAlbulm();
                    }
                    if (getString(R.string.shared).equals(infoStr)) {
                        UmAppUtil.onEventShare(inx);
                        shareFile();
                    }
                    if (getString(R.string.copy_to).equals(infoStr)) {
                        UmAppUtil.onEventCopy(inx);
                        copyTo(R.string.copy_to);
                    } else if (getString(R.string.download).equals(infoStr)) {
                        copyTo(R.string.download);
                    } else if (getString(R.string.move_to).equals(infoStr)) {
                        UmAppUtil.onEventMove(inx);
                        moveFile();
                    } else if (getString(R.string.rename).equals(infoStr)) {
                        UmAppUtil.onEventRename(inx);
                        rename();
                    } else if (getString(R.string.delete).equals(infoStr)) {
                        UmAppUtil.onEventDelete(inx);
                        deleteFile();
                    } else if (getString(R.string.cancel).equals(infoStr)) {

                    } else if (getString(R.string.protect_file_open).equals(infoStr) ||
                            getString(R.string.protect_file_restore).equals(infoStr) ||
                            getString(R.string.protect_file_close).equals(infoStr)) {
                        UmAppUtil.onEventDoubleBackup(infoStr);
                        operateProtectFile();
                    } else if (getString(R.string.view_details).equals(infoStr)) {
                        UmAppUtil.onEventDetailInfo(inx);
                        if (currentItem == R.string.h100 && fileItemsList.size() == 1 &&
                                !fileItemsList.get(0).getFileItem().isDirectory()) {
                            FileOperationUtil.fileDetails(mContext, fileItemsList.get(0).getFileItem());
                        } else {
                            DirDetails();
                        }
                    }
                }
            });

        }
    }

    /**
     * Copies the fields the error flow needs into a new item so getFileErrorStatusReq can rewrite
     * path, name and status on the copy without touching the row's own item.
     */
    @Override
    public void onFileErrorClick(HSFileItemForOperation file) {
        HSFileItem directoryItem = new HSFileItem();
        directoryItem.setDouble_backup_status(file.getFileItem().getDouble_backup_status());
        directoryItem.setArtist(file.getFileItem().getArtist());
        directoryItem.setCanRead(file.getFileItem().isCanRead());
        directoryItem.setCreateDate(file.getFileItem().getDate());
        directoryItem.setDirectory(file.getFileItem().isDirectory());
        directoryItem.setFileName(file.getFileItem().getFileName());
        directoryItem.setFilePath(file.getFileItem().getFilePath());
        directoryItem.setFileSize(file.getFileItem().getFileSize());
        curHSFileItemForOperation = new HSFileItemForOperation();
        curHSFileItemForOperation.setFileItem(directoryItem);
        getFileErrorStatusReq(curHSFileItemForOperation);
    }

    /**
     * Called by HSUnloadDataManager once unloaded items are fetched. Deletes reread the selection
     * and confirm, baby additions upload and close the screen, and copy or move open the location
     * picker with the shared currentItem as source and target device. A failure closes the loading
     * dialog with a toast.
     */
    @Override
    public void dataUpdated(HSFileManager.FileOperationType type, boolean isSuccess) {
        if (isSuccess) {
            DialogUtil.dialog.dismiss();
            if (type == HSFileManager.FileOperationType.DEL) {
                fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
                FileOperationUtil.findDeleteFileKind(fileItemsList);
                confirmDeleteDialog();
            } else if (type == HSFileManager.FileOperationType.BABY_ADDTO_ABLUM) {
                BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext, fileItemsList, babyAblumId);
                finish();
            } else {
                ToolUtils.gotoFileSelectLocation(this, MainActivitySecondVer.mDeviceList, currentItem, currentItem, false, type, 1);
            }
        } else {
            DialogUtil.dialog.dismiss();
            ToastUtil.showLongToast(R.string.load_data_fail);
        }
    }

    /**
     * Percent is the fraction times 100, truncated: 3 of 8 gives 37. A total of 0 makes the
     * quotient NaN, which the int cast turns into 0.
     */
    @Override
    public void onDeleteListener(int delCount, int totalCount) {
        mCount.setText("(" + delCount + "/" + totalCount + ")");
        int progress = (int) (((double) delCount / (double) totalCount) * 100);
        progressBar.setProgress(progress);

        if (delDialog.isShowing()) {
            delDialog.updateDelProgress(progress);
            delDialog.updateDelCount(delCount, totalCount);
        }
    }

    /**
     * All deleted: an H100 page drops the deleted rows itself, other devices reload. Otherwise the
     * toast gives the skipped count and the page reloads. Nothing happens once cancel has closed
     * the dialog.
     */
    @Override
    public void onDeleteFinish(List<HSFileItemForOperation> deleteList, int delCount, int skipCount, int totalCount) {
        if (delCount == totalCount) {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
                if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.h100) {
                    noRequestRefresh(deleteList, null, HSFileManager.FileOperationType.DEL);
                } else {
                    refresh();
                }
                ToastUtil.showShortToast(R.string.delete_success);
            }
        } else {
            if (delDialog.isShowing()) {
                delDialog.dismiss();
                ToastUtil.showShortToast(String.format(getString(R.string.recycle_delete_failed), skipCount));
                refresh();
            }
        }

    }

    /**
     * 动态添加导航栏控件
     * @param navi
     */
    private void addToNaviList(String navi) {
        // Empty paths are ignored. Only H100 computes a display name, so crumbs for other devices
        // carry no text.
        if (TextUtils.isEmpty(navi)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(HSFileActivity.this);
        View viewNavi = inflater.inflate(R.layout.file_navi_item, null);
        TextView tv_navi = viewNavi.findViewById(R.id.tv_navi_name);

        String displayName = null;
        if (currentId == R.string.h100) {
            // When findProtectKeyCount counts 2 for "/" the path starts a new trail, and the
            // existing crumbs are cleared before it is added.
            int count = ToolUtils.findProtectKeyCount(navi, "/");
            if (count == 2) {
                if (mTopNaviInfoStack.size() > 0) {
                    mTopNaviInfoStack.clear();
                    llDiskRootPath.removeAllViews();
                    mLinearTopNavi.removeAllViews();
                }
            }
            displayName = StringUtil.covertSystemFileName(HSFileActivity.this, navi, null);
        }
        // The first crumb goes into the root container; later crumbs go into the scrolling row.
        if (mTopNaviInfoStack.size() == 0) {
            tv_navi.setText(displayName);
            viewNavi.setTag(navi);
            llDiskRootPath.addView(viewNavi);
            mTopNaviInfoStack.push(new NaviInfo(viewNavi, 0));
        } else {
            String tag = (String) mTopNaviInfoStack.peek().getView().getTag();
            //同级目录替换栈顶
            if (navi.substring(0, navi.lastIndexOf("/")).equals(tag.substring(0, tag.lastIndexOf("/")))) {
                // Moving from "/disk_a/Music" to "/disk_a/Photos" compares the parents "/disk_a"
                // and "/disk_a", so the Music crumb is popped before the new one is pushed.
                mLinearTopNavi.removeView(mTopNaviInfoStack.peek().getView());
                mTopNaviInfoStack.pop();
            }
            tv_navi.setText(displayName);
            viewNavi.setTag(navi);
            mTopNaviInfoStack.push(new NaviInfo(viewNavi, 0));
            mLinearTopNavi.addView(viewNavi);
        }

        // Tapping a crumb pops entries until the top of the stack equals this crumb's path, then
        // rebuilds the views and points the browser at that path.
        viewNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                while (true) {
                    if ((v.getTag()).equals(getCurrentPath())) {
                        break;
                    } else {
                        if (!mTopNaviInfoStack.empty()) {
                            mTopNaviInfoStack.pop();
                        }
                    }
                }
                reloadNaviViews((String) v.getTag());
            }
        });
        autoMoveToRight();
    }

    /**
     * Posted so the scroll runs after the new crumb has been laid out; scrolling at once would
     * stop short of it.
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
     * Path of the top crumb, or "/" when there are none.
     */
    public String getCurrentPath() {
        if (mTopNaviInfoStack.size() > 0) {
            return (String) mTopNaviInfoStack.peek().getView().getTag();
        }
        return "/";
    }

   /**
    * For tab 0 on H100 the path comes from the browser, cast by firmware; otherwise the last
    * stored currentPath is returned and may still be null.
    */
   public String getBroCurrentPath() {
      if (inx ==0&&currentItem == R.string.h100){
         if (h100IsNewVersion){
            currentPath=((HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
         }else {
            currentPath = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
         }
      }
      return currentPath;
   }

   /**
    * Rebuilds both crumb containers from the stack with the bottom entry in the root container.
    * For H100 the browser is pointed at path, then edit mode ends and the browser reloads.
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
      if (currentId==R.string.h100)
      ((HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).setCurrentPath(path);
      cancel();
      mFileBrowsers.get(mViewPager.getCurrentItem()).resetDataRefresh();
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // A relaunch carrying "isRefresh" leaves edit mode and reloads the current page.
      if (intent.getBooleanExtra("isRefresh",false)) {
         refresh();
      }
   }

   /**
    * For tab 0 on H100 or W100 the browser steps up and the top crumb is popped, then the
    * scrolling row is refilled from entries after the first, which stays in the root container. On
    * H100 the browser is first set to the top crumb's path so its goBack starts from the folder on
    * screen.
    */
   private void goBack() {
      if (inx ==0&&(currentId == R.string.h100 ||
              currentId == R.string.w100)) {
         mLinearTopNavi.removeAllViews();
         if (currentId == R.string.h100)
            ((HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).setCurrentPath(getCurrentPath());
         mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
         if (mTopNaviInfoStack.size() > 0) {
            mTopNaviInfoStack.pop();
         }
         if (mTopNaviInfoStack.size() > 1) {
            for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
               mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
            }
         }
      } else {
         mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
      }
   }

   /**
    * Footer actions bound by ButterKnife. Download asks H100 users where to save and sends W100
    * straight to the location picker; other devices do nothing.
    */
   @OnClick({R.id.tv_copy3, R.id.tv_move3, R.id.tv_download3, R.id.tv_more3, R.id.tv_delete3, R.id.ll_new_vertical_operation, R.id.tv_add_baby_photo})
   public void onViewClicked(View view) {

      switch (view.getId()) {

         case R.id.tv_download3:
            if (currentId == R.string.h100) {
               showDownloadDialog();

            } else if (currentId == R.string.w100) {


               copyTo(R.string.download);

            }
            break;
         case R.id.tv_copy3:
            copyTo(R.string.copy_to);
            break;
         case R.id.tv_more3:
            moreFileOperateOnClick(fileItemsList);
            break;
         case R.id.tv_move3:
            moveFile();
            break;
         case R.id.tv_delete3:
            UmAppUtil.onEventDelete(inx);
            deleteFile();
            break;

         case R.id.tv_add_baby_photo:
            UmAppUtil.onEventAddtoBabyAblum(inx);
            ensureUploadPathAndCount();
            break;
         default:
            break;
      }
   }

   private void ensureUploadPathAndCount() {

            // Uploads the selection to the current baby album, but only in baby mode. With
            // unloaded items it shows a loading dialog and lets dataUpdated finish with
            // BABY_ADDTO_ABLUM; otherwise it uploads at once and closes. An empty selection only
            // toasts.
            fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
            if (fileItemsList.size() > 0 ) {
               if (fromBaby) {
                  int currentBabyAlbumIndex = HSApplication.getInstance().getCurrentBabyAlbumIndex();
                  // The album id comes from the application's current album index, replacing the
                  // extra read in onCreate.
                  babyAblumId = HSApplication.getInstance().getBabyAlbumBeanList().get(currentBabyAlbumIndex).getAlbumId();
                  ArrayList<HSFrameListBean> list = HSApplication.getInstance().getmFrameList();
                  HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(mContext, HSFileManager.FileTypeFilter.H_VIDEO,modeType);
                  if (!unloadDataManager.checkDataIsDone(fileItemsList)) {
                     DialogUtil.showCancelDialog(mContext,getString(R.string.data_loading), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           unloadDataManager.cancelUpdateData();
                           cancel();
                           DialogUtil.dialog.dismiss();
                        }
                     });
                     unloadDataManager.setOnDataUpdate(this);
                     List<HSFileItemForOperation> allDirItemForOperation = HSApplication.getInstance().getAllItemForOperations();
                     unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.BABY_ADDTO_ABLUM, allDirItemForOperation, list);
                     return;
                  }
                  BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(mContext,fileItemsList, babyAblumId);
                  finish();
               }
            } else {
               ToastUtil.showShortToast(R.string.select_no_file_tip);
            }

         }

   private void showDownloadDialog() {
      // Images only: asks between the phone album and offline space; anything else goes to offline
      // space directly. Each start stores reDownload so request code 3333 can repeat it.
      if (ToolUtils.remoteRestrictionTip(fileItemsList)) return;
      if (judgeFileType(fileItemsList)) {
         DialogUtil.showOperateDialog(HSFileActivity.this, new String[]{getString(R.string.download_to_loacal_album), getString(R.string.add_to_downloaded), getString(R.string.cancel)}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DialogUtil.dialog.dismiss();
               String downType = ((TextView) v).getText().toString();
               // Total bytes of the selection, checked against free space before an album
               // download.
               long total = 0;
               for (HSFileItemForOperation file : HSFileActivity.this.fileItemsList) {
                  total += file.getFileItem().getFileSize();
               }
               if (getString(R.string.download_to_loacal_album).equals(downType)) {
                  UmAppUtil.onEventDownload(inx,"album");
                  boolean hasSpace = OfflineSpaceUtil.isHasSpace(HSFileActivity.this, total);
                  if (hasSpace) {
                     File file = new File(HSApplication.HIKBOX_PHOTO);
                     if (file.exists()) {
                        OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO,mHandler);
                        reDownload = new Runnable() {
                           @Override
                           public void run() {
                              OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO,mHandler);
                           }
                        };
                     } else {
                        // mkdir creates only the last folder, so the download proceeds only when
                        // the parent of HIKBOX_PHOTO exists.
                        boolean mkdir = file.mkdir();
                        if (mkdir) {
                           OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO,mHandler);

                           reDownload = new Runnable() {
                              @Override
                              public void run() {
                                 OfflineSpaceUtil.h100DownloadToMobile(HSFileActivity.this, fileItemsList, null, HSApplication.HIKBOX_PHOTO,mHandler);
                              }
                           };
                        } else {
                           ToastUtil.showShortToast(R.string.operation_fail);
                        }
                     }
                  }
               } else if (getString(R.string.add_to_downloaded).equals(downType)) {
                  UmAppUtil.onEventDownload(inx,"offline_space");
                  OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList,mHandler);

                  reDownload = new Runnable() {
                     @Override
                     public void run() {
                        OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList,mHandler);
                     }
                  };
               }
            }
         });

      } else {
         UmAppUtil.onEventDownload(inx,"offline_space");
         OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this, fileItemsList,mHandler);
         reDownload = new Runnable() {
            @Override
            public void run() {
               OfflineSpaceUtil.h100DownloadToOfflineSpace(HSFileActivity.this,fileItemsList,mHandler);
            }
         };
      }

   }

   private void sortNameAndTime() {
      if (sortPop == null) {
         showSortPop();
      }
      if (sortPop.isShowing()) {
         sortPop.dismiss();
      } else {
         HSFileManager.SortMode mode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
         if (mode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {//按名字升序排序
            if (HSH100Util.isSupportVersion(mContext, "V1.10.0"))
               imgSortName.setImageResource(R.mipmap.name_up_high);
         } else if (mode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN) {//按名字降序排序
            if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
               imgSortName.setImageResource(R.mipmap.name_down_high);
            }
         } else if (mode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {//按时间降序排序
            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
               imgSortTime.setImageResource(R.mipmap.time_down_high);
            }
         } else if (mode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP) {//按时间升序排序
            if (inx == 0 && currentItem == R.string.h100 && HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
               imgSortTime.setImageResource(R.mipmap.time_up_high);
            }
         }
      }
   }

   private void edit() {
      // Shows the new footer, relabelling copy as export during an export; the image tab swaps it
      // for the vertical layout.
      llNewVerticalOperation.setVisibility(View.VISIBLE);
      if (HSApplication.isExport) {
         tvCopy3.setText(getString(R.string.export));
      }else {
         tvCopy3.setText(getString(R.string.copy_to));
      }
      if (inx != 0) {
         if (inx == 1) {
            llVerticalOperation.setVisibility(View.VISIBLE);
            llNewVerticalOperation.setVisibility(View.GONE);
          }
      }
   }

   private void selecAll() {
      // The first press selects every item on the page; the second clears the selection in baby
      // mode while staying in edit mode, and otherwise leaves edit mode through cancel.
      if (!isSelectAll) {
         mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
         mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(false, true);
         selectAll.setText(getString(R.string.clear_all));
         isSelectAll = true;
      } else {
         if (fromBaby){
            if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0){
               HSApplication.getInstance().clearFileItem();
            }
            mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(false, false);
            isSelectAll = false;
            selectAll.setText(getString(R.string.select_all));
         }else {
            cancel();
         }
      }
   }

   private void filtrateProtectData(List<HSFileItemForOperation> fileItemsList) {
      // Tab 0 only: removes items with backup status 2, 3, 6 or 7 in place and counts them. i
      // steps back after each removal so the next item is not skipped; statuses [0, 2, 3, 1] leave
      // [0, 1] with mirrorCount 2.
      mirrorCount = 0;
      if (inx != 0) {
         return;
      }
      for (int i = 0; i < fileItemsList.size(); i++) {

         HSFileItem fileItem = fileItemsList.get(i).getFileItem();
         if (fileItem.getDouble_backup_status()==2||fileItem.getDouble_backup_status()==3
                 ||fileItem.getDouble_backup_status()==7 ||fileItem.getDouble_backup_status()==6) {
            fileItemsList.remove(i);
            mirrorCount++;
            i--;
         }
      }

   }

   private void createFolder(final String path) {
      final RenameDialog nameDialog = new RenameDialog(this, RenameDialog.TYPE_NEW_FOLDER);
      nameDialog.show();
      nameDialog.setConfirmBtnListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            newName = nameDialog.getFilename();
            if (TextUtils.isEmpty(newName)) {
               ToastUtil.showShortToast(R.string.name_not_null);
               return;
            }
            if (newName.length() > 64) {
               ToastUtil.showShortToast(R.string.tip_create_folder);
               return;
            }
            if (RegexUtil.isReName(newName)) {
               ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
               return;
            }
            if(newName.substring(0,1).equals(".")){
               ToastUtil.showShortToast(R.string.rename_no_point);
               return;
            }
            currentItem = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
            if (currentItem == R.string.h100) {
               FileServiceManager.getInstance(HSFileActivity.this).mkdirByH100(path, newName, new FileServiceManager.CreateFolderCallBack() {
                  @Override
                  public void createFolderSuccess(Object object) {
                     ToastUtil.showShortToast(getString(R.string.create_folder_success));
                     if (h100IsNewVersion){
                        ((HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).resetDataRefresh(object);
                     }else {
                        ((HSH100FileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).resetDataRefresh(object);
                     }
                  }

                  @Override
                  public void createFolderFail(int errorCode) {
                     ToastUtil.showShortToast(getString(R.string.create_folder_fail));
                     HSH100Util.responseFailureProc(HSFileActivity.this, errorCode);
                  }
               });
            }
            nameDialog.closeSoftInput();
            nameDialog.dismiss();
         }
      });
      nameDialog.setCancelBtnListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            nameDialog.closeSoftInput();
            nameDialog.dismiss();
         }
      });

   }

   private void copyTo(int type) {
      // Starts copy, move or download for the page's device. H100, local and udisk need a
      // selection; when h100IsNewVersion is set the items must be fully loaded first, else a
      // loading dialog runs and dataUpdated continues copy or move. Then the location picker opens
      // with this device as source and target.
      int position = mViewPager.getCurrentItem();
      int currentDeviceType = MainActivitySecondVer.mDeviceList.get(position);
      HSFileManager.FileOperationType operationType = null;
       if ((currentDeviceType == R.string.h100 || currentDeviceType == R.string.local ||currentDeviceType == R.string.udisk) ) {
          if (fileItemsList.size() == 0) {
            ToolUtils.showToast(HSFileActivity.this, getString(R.string.select_no_file_tip), 500L);
            return;
         }
         if (h100IsNewVersion){
            ArrayList<HSFrameListBean> list = HSApplication.getInstance().getmFrameList();
            HSFileManager.FileTypeFilter typeFilter=null;
            // The type filter follows the tab; tab 0 keeps null.
            if (inx==1){
               typeFilter=HSFileManager.FileTypeFilter.H_PICTURE;
            }else  if (inx==2){
               typeFilter=HSFileManager.FileTypeFilter.H_VIDEO;
            }else  if (inx==3){
               typeFilter=HSFileManager.FileTypeFilter.H_MUSIC;
            }else  if (inx==4){
               typeFilter=HSFileManager.FileTypeFilter.H_DOCUMENT;
            }
            HSUnloadDataManager unloadDataManager=new HSUnloadDataManager(HSFileActivity.this, typeFilter,modeType);
            if (!unloadDataManager.checkDataIsDone(fileItemsList)) {
               DialogUtil.showCancelDialog(HSFileActivity.this, getString(R.string.data_loading), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     unloadDataManager.cancelUpdateData();
                     DialogUtil.dialog.dismiss();
                     cancel();
                  }
               });
               unloadDataManager.setOnDataUpdate(this);
               List<HSFileItemForOperation> allDirItemForOperation = HSApplication.getInstance().getAllItemForOperations();
               HSFileManager.FileOperationType operation = null;
               switch (type) {
                  case R.string.copy_to:
                     operation = HSFileManager.FileOperationType.COPY;
                     unloadDataManager.updateUnloadData(operation, allDirItemForOperation, list);
                     break;
                  case R.string.move_to:
                     operation = HSFileManager.FileOperationType.CUT;
                     unloadDataManager.updateUnloadData(operation, allDirItemForOperation, list);
                     break;
               }
               return;
            }
         }
      }
            switch (type) {
               case R.string.copy_to:
                  operationType = HSFileManager.FileOperationType.COPY;
                  break;
               case R.string.move_to:
                  operationType = HSFileManager.FileOperationType.CUT;
                  break;
               case R.string.download:
                  operationType = HSFileManager.FileOperationType.DOWNLOAD;
                  break;
            }
            ToolUtils.gotoFileSelectLocation(HSFileActivity.this, MainActivitySecondVer.mDeviceList, currentDeviceType, currentDeviceType, false, operationType, 1);



   }

   private void cutTo() {
      // Opens the location picker for a move unless some non-writeable item has backup status 2,
      // 3, 6 or 7 while the double-disk preference reads true (its default in this call); then a
      // toast explains why.
      int position = mViewPager.getCurrentItem();
      int currentDeviceType = MainActivitySecondVer.mDeviceList.get(position);
      if (fileItemsList.size() > 0) {
         boolean isProtect = false;
         for (int i = 0; i < fileItemsList.size(); i++) {
            if (!fileItemsList.get(i).getFileItem().isCanWrite()) {
               if ((fileItemsList.get(i).getFileItem().getDouble_backup_status() == 3
                       || fileItemsList.get(i).getFileItem().getDouble_backup_status() == 2
                       || fileItemsList.get(i).getFileItem().getDouble_backup_status()==6
                       || fileItemsList.get(i).getFileItem().getDouble_backup_status()==7)
                       && (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", true)) {
                  isProtect = true;
                  ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                  break;
               }
            }
         }
         if (!isProtect) {
            ToolUtils.gotoFileSelectLocation(HSFileActivity.this, MainActivitySecondVer.mDeviceList, currentDeviceType, currentDeviceType, false, HSFileManager.FileOperationType.CUT, 1);
         }
      } else {
         ToastUtil.showShortToast(R.string.select_no_file_tip);
      }
   }

    private void rename() {
        // Renames the first selected item after building a FileHelper for the page's device; H100
        // read-only protected copies are refused. No selection toasts that nothing is chosen, and
        // more than one toasts the one-file rule.
        if(cloudData.size()==1 || fileItemsList.size()==1) { //重命名只能一个文件
            HSFileItemForOperation fileItemForOperation = fileItemsList.get(0);
            if(fileItemForOperation==null) {
                return;
            }
            HSFileItem fItem = fileItemForOperation.getFileItem();
            if(fItem==null) {
                return;
            }
            String oldName = null;
            boolean isDirectory = fItem.isDirectory();
            if(MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.w100) {
                fileHelper = new FileHelper(this, fileItemForOperation, mHandler);
                oldName = fItem.getFileName();

            } else if(MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) ==R.string.h100) {
                if ((fItem != null) && (fItem.isCanWrite() == false) && ((fItem.getDouble_backup_status() == 2) || (fItem.getDouble_backup_status() == 3) || (fItem.getDouble_backup_status() == 6) || (fItem.getDouble_backup_status() == 7))) {
                    ToastUtil.showShortToast(R.string.protect_file_cannot_write_tip);
                    return;
                } else {
                    fileHelper = new FileHelper(this, fileItemsList.get(0), mHandler);
                    oldName = fItem.getFileName();
                }
            } else if(MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.local || MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.udisk) {
                fileHelper = new FileHelper(this, fileItemForOperation, mHandler);
                oldName = fItem.getFileName();
            }
            renameFileDialog(isDirectory,oldName);
        } else {
            if(cloudData.size()<=1&&fileItemsList.size()<=1) {
                if(cloudData.size()==0||fileItemsList.size()==0) {
                    ToastUtil.showShortToast(R.string.select_no_file_tip);
                }
            } else {
                ToastUtil.showShortToast(R.string.rename_one_file_tip);
            }
        }
    }

    private void showSortPop() {
        // Inflates the sort popup and repoints imgSortName and imgSortTime at its icons. A touch
        // on the popup content or outside it dismisses it.
        sortView = getLayoutInflater().inflate(R.layout.popwindow_sort_wrapper,
                null);
        imgSortName = sortView.findViewById(R.id.img_sort_name);
        imgSortTime = sortView.findViewById(R.id.img_sort_time);
        sortPop = new SupportPopupWindow(sortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        sortView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (sortPop.isShowing()) {
                    sortPop.dismiss();// 交互关闭
                }
                return false;
            }
        });

    }

    private void showSortView(){
        updateSortView();
    }

    private void updateSortView(){
        // When isSupportVersion accepts "V1.25.0" the icons mirror the browser's sort mode,
        // direction included, and the active one is selected; older gateways show fixed directions
        // and select the icon matching modeType.
        imgSortTime.setSelected(false);
        imgSortName.setSelected(false);
        if (HSH100Util.isSupportVersion(mContext, "V1.25.0")) {
            HSFileManager.SortMode sortModeBean = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
            if (sortModeBean == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                imgSortName.setImageResource(R.drawable.sort_name_up);
                imgSortTime.setImageResource(R.drawable.sort_time_down);
                imgSortName.setSelected(true);
            } else if (sortModeBean == HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN) {
                imgSortName.setImageResource(R.drawable.sort_name_down);
                imgSortTime.setImageResource(R.drawable.sort_time_down);
                imgSortName.setSelected(true);
            } else if (sortModeBean == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                imgSortTime.setImageResource(R.drawable.sort_time_down);
                imgSortName.setImageResource(R.drawable.sort_name_up);
                imgSortTime.setSelected(true);
            } else if (sortModeBean == HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP) {
                imgSortTime.setImageResource(R.drawable.sort_time_up);
                imgSortName.setImageResource(R.drawable.sort_name_up);
                imgSortTime.setSelected(true);
            }
        } else {
            if (modeType == HSModeType.TimeMode.getModeType()) {
                imgSortTime.setSelected(true);
            } else if (modeType == HSModeType.NameMode.getModeType()) {
                imgSortName.setSelected(true);
            }
            imgSortName.setImageResource(R.drawable.sort_name_up);
            imgSortTime.setImageResource(R.drawable.sort_time_down);
        }
    }

    private void setSortEnable() {
        // Enabling also redraws the icons; search follows the sort state in both methods.
        imgSortName.setEnabled(true);
        imgSortTime.setEnabled(true);
        search.setEnabled(true);
        updateSortView();
    }

    private void setSortNotEnable() {
        imgSortName.setEnabled(false);
        imgSortTime.setEnabled(false);
        search.setEnabled(false);
    }

    /**
     * String events on the main thread: eject success and disk-list refresh reload the disk list
     * through the browser class for the firmware, a data refresh leaves edit mode and reloads, and
     * the no-data variant only shows the disk view.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String eventString) {
        if (eventString.equals(HSApplication.EJECT_SUCCESS_REFRESH)) {
            if (h100IsNewVersion){
                ((HSH100AllBaseBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser)mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (eventString.equals(HSApplication.REFRESH_DATA)) {
            refresh();
        }else if (eventString.equals(HSApplication.REFRESH_DISK_LIST_DATA)) {
            if (h100IsNewVersion) {
                ((HSH100AllBaseBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            } else {
                ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).loadDiskData();
            }
        } else if (eventString.equals(HSApplication.REFRESH_DISK_LIST_WITHOUT_DATA)) {
            if (h100IsNewVersion) {
                mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
            } else {
                mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
            }
        }
    }

    private void exportData(){
        // isSelectAll is cleared first so selecAll takes its select-everything branch. The
        // all-files browser then shows the chosen disk, export mode is flagged, and only copy,
        // relabelled export, and delete stay in the footer.
        isSelectAll = false;
        selecAll();
        mH100IAllBrowser.showDiskData(diskListBean);
        isEdit = true;
        uploadMenu.show();
        HSApplication.isExport = true;
        setSortNotEnable();
        llNewVerticalOperation.setVisibility(View.VISIBLE);
        tvCopy3.setText(getString(R.string.export));
        tvMove3.setVisibility(View.GONE);
        tvDwonLoad3.setVisibility(View.GONE);
        tvMore3.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The visible list is looked up lazily on the first touch after shouldHideView clears both
        // references.
        if (absListView == null && recyclerView == null) {
            findVisibleAbsListView();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void findVisibleAbsListView() {
        View parent = mFileBrowsers.get(mViewPager.getCurrentItem()).getView();
        findVisibleAbsListView((ViewGroup) parent);
    }

    private void findVisibleAbsListView(ViewGroup viewGroup) {
        // Depth-first search of the page for the first visible AbsListView whose adapter has
        // items; grid mode also records the page's RecyclerView. The previous list loses its
        // scroll listener before the search.
        int index = mViewPager.getCurrentItem();
        if (mFileBrowsers.get(index).getViewMode() == HSFileManager.ViewMode.GRIDVIEW) {
            recyclerView = mFileBrowsers.get(index).getRecyclerView();
        } else {
            recyclerView = null;
        }
        if (absListView != null) {
            absListView.setOnScrollListener(null);
            absListView = null;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            // Stops scanning siblings once a deeper call has found the list.
            if (absListView != null) {
                break;
            }
            View child = viewGroup.getChildAt(i);
            if (child instanceof AbsListView) {
                if ((child.getVisibility() == View.VISIBLE) && (viewGroup.getVisibility() == View.VISIBLE)) {
                    AbsListView view = (AbsListView) child;
                    if (view.getAdapter() != null && view
                            .getAdapter()
                            .getCount() != 0) {
                        absListView = (AbsListView) child;
                    }
                }
            } else if (child instanceof ViewGroup) {
                findVisibleAbsListView((ViewGroup) child);
            }
        }
    }

    private void renameFileDialog(boolean isDir,String oldFileName) {
        // Asks for the new name and validates it: not empty, at most 64 characters, accepted by
        // RegexUtil, not starting with a dot. A failed check keeps the dialog open.
        final RenameDialog builder = new RenameDialog(HSFileActivity.this, isDir,oldFileName, RenameDialog.TYPE_RENAME);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = builder.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                }

                if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                }

                if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast((getString(R.string.name_tip)) + RegexUtil.rename);
                    return;
                }
                if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                }

                switch (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem())) {
                    case R.string.h100:
                        // H100 and W100 reject an unchanged name: for "a.jpg" the old name without
                        // extension is "a", so typing "a" is refused.
                        if (FileUtil.getFileNameNoEx(oldFileName).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }
                        // Without a gateway the handler returns before closing the dialog, so it
                        // stays open.
                        if (h100saveGateway == null || h100saveGateway.length() <= 0) {
                            return;
                        }

                        HSFileActivity.this.renameH100File(newName);
                        break;
                    case R.string.w100:
                        if (FileUtil.getFileNameNoEx(oldFileName).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }
                        if (saveGateway == null || saveGateway.length() <= 0) {
                            return;
                        }
                        HSFileActivity.this.renameW100File(newName);
                        break;
                    case R.string.local:
                        HSFileActivity.this.fileHelper.rename(newName, false);
                        break;
                    case R.string.udisk:
                        // On Lollipop and later a USB rename needs a stored tree URI; without one
                        // permission is requested with code 5004, and onActivityResult finishes
                        // the rename with newName.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (HikistorSharedPreference.getInstance().getDiskUri() != null) {
                                HSFileActivity.this.fileHelper.rename(newName, true);
                            } else {
                                HSApplication.showRequestPermission(HSFileActivity.this, 5004);
                            }
                        } else {
                            HSFileActivity.this.fileHelper.rename(newName, false);
                        }
                        break;
                    default:
                        break;
                }
                builder.closeSoftInput();
                builder.dismiss();
            }
        });
        builder.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.closeSoftInput();
                builder.dismiss();
            }
        });
    }

    private void renameW100File(String newFileName) {
        // Builds the new path in the same folder: folders take the new name, files get the old
        // extension appended, so "/drives/a/photo.jpg" renamed "trip" becomes
        // "/drives/a/trip.jpg". Both paths are URL-encoded. A response with "code" is an error;
        // none means success and a reload.
        Map<String , String> map = new HashMap<String, String>();
        String encodePath = null;
        map.put("access_token", w100AccessToken);
        map.put("action", "rename");
        HSFileItem fileItem = fileItemsList.get(0).getFileItem();
        String oldPath = fileItem.getFilePath();
        String oldSuffix = fileItem.getExtraName();
        String newPath = null;
        if (fileItem.isDirectory()) {
            newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName;
        } else {
            newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName + "." + oldSuffix;
        }
        try {
            encodePath = URLEncoder.encode(newPath, "UTF-8");
            oldPath = URLEncoder.encode(oldPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("old_name", oldPath);
        map.put("new_name", encodePath);
        KLog.d("HSFileActivity", "renameW100File " + oldPath +"====encodePath" +encodePath);
        HSOkHttp.getInstance().get(this, HSFileActivity.this.saveGateway + "/rest/1.0/file", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {
                    try {
                        int response_code = (Integer)response.get("code");
                        if (response_code == Constants.FILE_NOT_EXIST){
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                            HSFileActivity.this.refreshView();
                        } else {
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), response_code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showShortToast(R.string.rename_file_success);
                    HSFileActivity.this.refresh();
                }

                KLog.d("HSFileActivity", "onSuccess: " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.d("HSFileActivity", "onFailure: statusCode" + statusCode + "error_msg" + error_msg);
                ToastUtil.showShortToast(R.string.rename_file_fail);
                HSFileActivity.this.refreshView();
            }
        });
    }

    private void renameH100File(String newFileName) {
        // Same path rule as renameW100File, but a file with no extension keeps none. An empty
        // selection gives only a failure toast.
        Map<String , String> map = new HashMap<String, String>();
        String encodePath = null;
        map.put("access_token", h100AccessToken);
        map.put("action", "rename");
        if (fileItemsList.size()>0){
            HSFileItem fileItem = fileItemsList.get(0).getFileItem();
            String oldPath = fileItem.getFilePath();
            String oldSuffix = fileItem.getExtraName();
            String newPath = null;

            if (fileItem.isDirectory()) {
                newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName;
            } else {
                if (!"".equals(oldSuffix)){
                    newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName + "." + oldSuffix;
                }else{
                    newPath = oldPath.substring(0, oldPath.lastIndexOf("/")+1) + newFileName;
                }
            }
            try {
                encodePath = URLEncoder.encode(newPath, "UTF-8");
                oldPath = URLEncoder.encode(oldPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put("old_name", oldPath);
            map.put("new_name", encodePath);
            KLog.d("HSFileActivity", "renameH100File" + oldPath +"====encodePath" +encodePath);
            HSH100OKHttp.getInstance().get(this, HSFileActivity.this.h100saveGateway + "/rest/1.0/file", map, new JsonResponseHandler() {
                @SuppressLint("NewApi")
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A "code" field is an error: FILE_NOT_EXIST and -2041 toast and leave edit
                    // mode, others go to the H100 failure handler. The finishing and destroyed
                    // checks keep toasts off a closing screen.
                    if (response.has("code")) {
                        try {
                            int response_code = (Integer)response.get("code");
                            if (response_code == Constants.FILE_NOT_EXIST){
                                Activity activity = HSFileActivity.this;
                                if(!activity.isFinishing() && !activity.isDestroyed()) {
                                    ToastUtil.showShortToast(R.string.rename_file_fail);
                                    HSFileActivity.this.refreshView();
                                }
                            } else if (response_code == -2041){
                                ToastUtil.showShortToast(R.string.rename_file_fail);
                                HSFileActivity.this.refreshView();
                            } else {
                                HSH100Util.responseFailureProc(HSFileActivity.this, response_code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A rename made for a protect restore now triggers the restore itself,
                        // through the handler.
                        if (protect_rename_tag == 10001){

                            Message message = Message.obtain();
                            message.what = PROTECT_RENAME_SUCCESS;
                            mHandler.sendMessage(message);

                            protect_rename_tag = 10000;
                        }

                        Activity activity = HSFileActivity.this;
                        if(!activity.isFinishing() && !activity.isDestroyed()) {
                            ToastUtil.showShortToast(R.string.rename_file_success);
                            // The shown name is the last segment of the returned path minus its
                            // final extension: "/disk_a/x/my.trip.jpg" gives "my.trip". If that
                            // yields nothing the typed name is used, and the browser updates the
                            // row without reloading.
                            String newName="";
                            try {
                                newName = response.getString("path");
                                String[] pathParts = newName.split("/");
                                newName = pathParts[pathParts.length-1];
                                if (newName.contains(".")){
                                    String[] nameParts = newName.split("\\.");
                                    newName = nameParts[0];
                                    for (int i =1;i<nameParts.length-1;i++){
                                        newName += "."+nameParts[i];
                                    }

                                }
                                KLog.i("zyq", newName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(newName.equals("")){
                                newName = newFileName;
                            }
                            HSFileActivity.this.noRequestRefresh(fileItemsList,newName, HSFileManager.FileOperationType.RENAME);
                        }
                    }

                    KLog.d("HSFileActivity", "onSuccess: " + response.toString());
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.d("HSFileActivity", "onFailure: statusCode" + statusCode + "error_msg" + error_msg);
                    // An invalid token goes to the H100 handler; other failures toast and leave
                    // edit mode.
                    if (statusCode == Constants.TOKEN_INVALID){
                        HSH100Util.responseFailureProc(HSFileActivity.this, statusCode);
                    } else {
                        ToastUtil.showShortToast(R.string.rename_file_fail);
                        HSFileActivity.this.refreshView();
                    }

                }
            });
        }else{
            ToastUtil.showShortToast(R.string.rename_file_fail);
        }

    }

    private void moveFile() {
        // A W100 user whose "identity" is not "0" gets a no-permission dialog. Protected items are
        // stripped; if nothing remains a toast explains why. When stripping set a protection flag
        // the user confirms first, and the flags are cleared either way.
        if (cloudData.size() > 0 || fileItemsList.size() > 0) {
            String identity = SharedPreferencesUtil.getParam(this, "identity",
                    "");
            if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.w100 && !identity.equals("0")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.no_permission));
                builder.setPositiveButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                refreshView();
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return;
            }
            findDeleteFileKind();
            if (!(cloudData.size() > 0)) {
                if (fileItemsList.size() == 0) {
                    ToastUtil.showShortToast(R.string.protect_file_cannot_cut_tip);
                    refreshView();
                    return;
                }
            }
            if (has_double_protect || has_mrrior_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.protect_file_move_message);
                builder.setPositiveButton(R.string.keep_move, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        if (fileItemsList.size() > 0) {
                            copyTo(R.string.move_to);
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        has_double_protect = false;
                        has_mrrior_protect = false;
                    }
                });
                builder.create().show();

            } else {
                copyTo(R.string.move_to);
            }


        } else {
            ToolUtils.showToast(this, getString(R.string.move_no_file_tip), 500);
        }
    }

    //Delete
    private void deleteFile() {
        // Same gate as moveFile, then confirmation. With a protection or attr-14 flag the warning
        // dialog deletes what remains; otherwise new H100 firmware first loads unloaded items and
        // lets dataUpdated confirm, and the other cases confirm at once.
        if (cloudData.size() > 0 || fileItemsList.size() > 0) {
            String identity = SharedPreferencesUtil.getParam(this, "identity",
                    "");
            if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.w100 && !identity.equals("0")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.no_permission));
                builder.setPositiveButton(getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                refreshView();
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return;
            }
            findDeleteFileKind();

            //判断保护文件在删除时，是否只有保护文件。
            FileOperationUtil.findDeleteFileKind(fileItemsList);
            if (cloudData.size() <= 0 && fileItemsList.size() == 0) {
                ToastUtil.showShortToast(R.string.protect_file_cannot_delete_one_tip);
                refreshView();
                return;
            }
            if (has_mrrior_protect || has_baidu_file || has_double_protect) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.delete_file_tip));
                builder.setMessage(FileOperationUtil.getDeleteMessage());
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        has_baidu_file = false;
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        has_double_protect = false;
                        has_mrrior_protect = false;
                        has_baidu_file = false;
                        if (fileItemsList.size() > 0) {
                            doDeleteFile(dialog);
                        } else {
                            refreshView();
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            else if (fileItemsList.size() > 0 || cloudData.size() > 0) {
                if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()) == R.string.h100 && h100IsNewVersion) {
                    ArrayList<HSFrameListBean> mFrameList = HSApplication.getInstance().getmFrameList();
                    HSFileManager.FileTypeFilter type = null;
                    if (inx == 1) {
                        type = HSFileManager.FileTypeFilter.H_PICTURE;
                    } else if (inx == 2) {
                        type = HSFileManager.FileTypeFilter.H_VIDEO;
                    } else if (inx == 3) {
                        type = HSFileManager.FileTypeFilter.H_MUSIC;
                    } else if (inx == 4) {
                        type = HSFileManager.FileTypeFilter.H_DOCUMENT;
                    }
                    HSUnloadDataManager unloadDataManager = new HSUnloadDataManager(this, type, modeType);
                    //检查数据是否加载完
                    if (!unloadDataManager.checkDataIsDone(fileItemsList)) {
                        DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                unloadDataManager.cancelUpdateData();
                                DialogUtil.dialog.dismiss();
                                cancel();
                            }
                        });
                        unloadDataManager.setOnDataUpdate(this); //更新数据
                        List<HSFileItemForOperation> mFileItemList = HSApplication.getInstance().getAllItemForOperations();
                        unloadDataManager.updateUnloadData(HSFileManager.FileOperationType.DEL, mFileItemList, mFrameList);
                    } else {
                        confirmDeleteDialog();
                    }
                } else {
                    confirmDeleteDialog();
                }
            }

        } else {
            ToolUtils.showToast(this, getString(R.string.delete_no_file_tip), 500);
        }
    }

    private void findDeleteFileKind() {
        // When the browser reports status 0, read-only items with backup status 2, 3, 6 or 7 are
        // dropped silently. The second loop drops protected items and flags them, flags read-only
        // items with status 1, and drops attr-14 folders.
        int showFileStatus = mFileBrowsers.get(mViewPager.getCurrentItem()).getShowFileStatus();
        if (showFileStatus == 0) {
            for (int i = 0; i < fileItemsList.size(); i++) {
                HSFileItem hsFileItem = fileItemsList.get(i).getFileItem();
                if (hsFileItem != null && !hsFileItem.isCanWrite() && (hsFileItem.getDouble_backup_status() == 2 || hsFileItem.getDouble_backup_status() == 3 || hsFileItem.getDouble_backup_status() == 6 || hsFileItem.getDouble_backup_status() == 7)) {
                    fileItemsList.remove(i);
                    i--;
                }
            }
        }
        for (int i = 0; i < fileItemsList.size(); i++) {
            HSFileItem item = fileItemsList.get(i).getFileItem();
            if (item != null) {
                //保护文件从操作数组fileItemList中删除
                if (!item.isCanWrite() && (item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3 || item.getDouble_backup_status() == 6 || item.getDouble_backup_status() == 7
                        || item.getFile_attr() == 1 || item.getFile_attr() == 3 || item.getFile_attr() == 11
                        || item.getFile_attr() == 5 || item.getFile_attr() == 12) || item.getFile_attr() == 6) {
                    // Because || binds looser than &&, attr 6 items are removed even when
                    // writeable; the other attrs and statuses need the item to be read-only.
                    fileItemsList.remove(i);
                    i--;
                    has_mrrior_protect = true;
                } else if (!item.isCanWrite() && (item.getDouble_backup_status() == 1)) {
                    has_double_protect = true;
                }
                if (item.isDirectory() && item.getFile_attr() == 14) {//网盘标记的文件夹
                    has_baidu_file = true;
                    fileItemsList.remove(i);
                    i--;
                }
            }
        }
    }

    private void confirmDeleteDialog() {
        // Confirm starts doDeleteFile; cancel only clears the protection flags.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_file_tip))
                .setMessage(FileOperationUtil.getDeleteMessage())
                .setPositiveButton(
                        getString(R.string.confirm),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                doDeleteFile(dialog);
                            }
                        })

                .setNegativeButton(
                        getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                has_mrrior_protect = false;
                                has_double_protect = false;
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    private void doDeleteFile(final DialogInterface dialog) {
        // The manager is created once with this activity as its listener, and its cancel flag is
        // reset for every delete. A new progress dialog is shown each time; its cancel button
        // stops the work for the page's device and reloads.
        if (mDeleteManager == null) {
            mDeleteManager = new HSDeleteManager(mContext);
            mDeleteManager.setDeleteListener(this);
        }
        isDelCancel = false;
        if (mDeleteManager != null) {
            mDeleteManager.setDelCancel(isDelCancel);
        }
        delDialog = new HSDeleteDialog(this);
        delDialog.setCancelBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDelCancel = true;
                if (mDeleteManager != null) {
                    mDeleteManager.setDelCancel(isDelCancel);
                }
                if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()).equals(R.string.local) || MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()).equals(R.string.udisk)) {
                    fileHelper.setClose(true);
                } else if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()).equals(R.string.w100)) {
                    HSOkHttp.getInstance().cancel(HSFileActivity.this);
                } else if (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem()).equals(R.string.h100)) {
                    HSH100OKHttp.getInstance().cancel(HSFileActivity.this);
                }
                refresh();
                delDialog.dismiss();

            }

        });

        delDialog.show();

        switch (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem())) {
            case R.string.h100:
                mCancel.setVisibility(View.GONE);
                // H100 and W100 delete through the manager, whose progress returns through
                // onDeleteListener and onDeleteFinish.
                mDeleteManager.deleteFile(R.string.h100, fileItemsList);
                break;
            case R.string.w100:
                mCancel.setVisibility(View.GONE);
                mDeleteManager.deleteFile(R.string.w100, fileItemsList);
                break;
            case R.string.local:
                deleteLocalFile();
                break;
            case R.string.udisk:
                layout_progress.setVisibility(View.GONE);
                // A read-only USB item needs a tree URI. A URI naming primary storage cannot be
                // used, so edit mode ends with a toast.
                if (!fileItemsList.get(0).getFileItem().isCanWrite()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String diskUri = HikistorSharedPreference.getInstance().getDiskUri();
                        if (diskUri != null) {
                            if (diskUri.contains("primary")) {
                                ToastUtil.showShortToast(R.string.no_path);
                                dialog.dismiss();
                                mEditFooter.setVisibility(View.GONE);
                                llNewVerticalOperation.setVisibility(View.GONE);
                                mViewPager.setScroll(false);
                                isSelectAll = false;
                                isShare = false;
                                mFileBrowsers.get(mViewPager.getCurrentItem())
                                        .setEdit(false);
                                mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
                                return;
                            }
                        } else {
                            // Deletion continues in onActivityResult once the disk permission is granted
                            HSApplication.showRequestPermission(this, 5003);
                            return;
                        }
                    }
                }
                deleteLocalFile();
                break;
            default:
                break;
        }
        dialog.dismiss();
    }

    private void deleteLocalFile() {
        // Deletes through a new FileHelper that reports on mHandler; a video browser is marked as
        // deleting, and the dialog starts at 0 of the item count.
        fileHelper = new FileHelper(HSFileActivity.this, fileItemsList, mHandler);
        if (mVideoFileBrowser != null && mVideoFileBrowser.mfileTypeFilter == HSFileManager.FileTypeFilter.VIDEO) {
            mVideoFileBrowser.isInDeleting = true;
            mVideoFileBrowser.loadStart();
        }
        fileHelper.beginDelete();


        if (delDialog.isShowing()) {
            delDialog.updateDelCount(0, fileItemsList.size());
        }
    }

    private void noRequestRefresh(List<HSFileItemForOperation> operateData, String destPath, HSFileManager.FileOperationType type) {
        // Leaves edit mode without reloading: the browser receives the changed items, destPath and
        // type and updates its rows. destPath is the new name for renames, a marker string for
        // protect changes and null for deletes.
        mEditFooter.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        mBack.setVisibility(View.VISIBLE);
        selectAll.setVisibility(View.GONE);
        transfer.setVisibility(View.VISIBLE);
        refreshTitle(titleString);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        uploadMenu.show();
        setSortEnable();
        selectAll.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).sendOperateData(operateData,
                destPath, type);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
    }

    private void refresh() {
        // Leaves edit mode and reloads the page's data, then shows the disk view only at the
        // browser root. Sorting stays disabled here.
        mEditFooter.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        isEdit = false;
        isPlayingMusic();
        uploadMenu.show();
        setSortNotEnable();
        refreshTitle(titleString);
        selectAll.setText(getString(R.string.select_all));

        mFileBrowsers.get(mViewPager.getCurrentItem())
                .resetDataRefresh();
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    private void refreshView() {
        // Leaves edit mode without reloading and without clearing the application selection or the
        // title.
        mEditFooter.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isShare = false;
        selectAll.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    private void cancel() {
        // Full reset of edit mode: clears the application selection and cloud data, ends export,
        // restores the header buttons and title. The disk view returns only at the root and only
        // when the screen was not opened from a task or search.
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance()
                .getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        HSApplication.isExport = false;
        isEdit = false;
        setSortEnable();
        uploadMenu.show();
        llNewVerticalOperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        isSelectAll = false;
        selectAll.setText(getString(R.string.select_all));
        isShare = false;
        cancel.setVisibility(View.GONE);
        mBack.setVisibility(View.VISIBLE);

        selectAll.setVisibility(View.GONE);
        transfer.setVisibility(View.VISIBLE);
        refreshTitle(titleString);
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot() && (!fromTaskGlance && !fromSearch)) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
        isPlayingMusic();
    }

    /**
     * IMG_DETAIL and request 1 reload on success. 5003 and 5004 persist the granted tree URI with
     * only its read and write bits, store it, and resume the delete or the rename. 3333 reruns the
     * stored download once.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case HSImageDetailActivity.IMG_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
            case 5003:
                if (resultCode == RESULT_OK && data != null) {
                    Uri treeUri = data.getData();
                    int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    HikistorSharedPreference.getInstance().setDiskUri(treeUri.toString());
                    deleteLocalFile();
                }
                break;
            case 5004:
                if (resultCode == RESULT_OK && data != null) {
                    Uri treeUri2 = data.getData();
                    int takeFlags2 = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri2, takeFlags2);
                    HikistorSharedPreference.getInstance().setDiskUri(treeUri2.toString());
                    fileHelper.rename(newName, true);
                }
                break;
            case 3333:
                if (resultCode == Activity.RESULT_OK) {
                    if (reDownload != null) {
                        reDownload.run();
                        reDownload = null;
                    }
                }
                break;
        }
    }

    private int getIndex(String filePath) {
        if (absListView == null) {
            return -1;
        }
        for (int i = 0; i < absListView.getAdapter().getCount(); i++) {
            int deviceId = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
            switch (deviceId) {
                case R.string.h100:
                    String token = ToolUtils.getH100Token();
                    String preUrl = SharedPreferencesUtil.getParam(HSFileActivity.this, "saveGatewayHttp", "");
                    String thumbnailUrl = preUrl + "/rest/1.0/file?access_token=" + token + "&action=download&path=";
                    if (HSW100Util.isNewVersion(HSFileActivity.this)) {
                        thumbnailUrl = preUrl + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=1" + "&path=";
                    }
                    if (filePath.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                case R.string.w100:
                    String access_token = SharedPreferencesUtil.getParam(HSFileActivity.this, "w100AccessToken", "");
                    String gatewayUrl = SharedPreferencesUtil.getParam(HSFileActivity.this, "saveGatewayHttp", "");
                    String nameUrl = gatewayUrl + "/rest/1.0/file?access_token=" + access_token + "&action=download&path=";
                    if (HSW100Util.isNewVersion(HSFileActivity.this)) {
                        nameUrl = gatewayUrl + "/rest/1.1/file?access_token=" + access_token + "&action=get_thumbnail&quality=1" + "&path=";
                    }
                    if (filePath.equals(nameUrl + ((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                default:
                    if (filePath.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
            }
        }
        return -1;
    }

    /**
     * Back is handled here and false is returned without calling super. In edit mode it leaves
     * edit, or closes in baby mode; otherwise it steps up a folder, or at the root returns the
     * page index, saves the browser state, stops the long connection and closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit() || isEdit) {
                if (fromBaby) {
                    finish();
                } else {
                    cancel();
                }
            } else {
                cancel();
                if (!mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                    goBack();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("currentItem", mViewPager.getCurrentItem());
                    setResult(RESULT_OK, intent);
                    //退出获取上一次的视图
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setBackState();
                    HSLongConnectOKHttp.getInstance().cancel();
                    doFinish();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doFinish() {
        // The share cache is deleted after finish so downloads made for sharing do not outlive the
        // screen.
        finish();
        FileUtil.deleteDirectory(downloadDir);
    }

    /**
     * Stops the share helper, drops pending category and frame tasks, unregisters from EventBus as
     * onCreate requires, stops the long connection and clears the application's baby flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
        HSFrameLocal.getInstance().removeTask();
        HSCategoryLocal.getInstance().removeTask();
        HSCategory.getInstance().removeTask();
        EventBus.getDefault().unregister(this);
        HSFrameLocal.getInstance().removeTask();
        HSCategoryLocal.getInstance().removeTask();
        HSCategory.getInstance().removeTask();
        HSH100Util.stopLongConnect();
        HSApplication.fromBaby = false;
    }

    private void setEnabled(boolean b) {
        // Enables or disables every footer action. The older move entry is hidden on tabs other
        // than 0 and, on tab 0, for devices other than H100 and W100. On a read-only disk move is
        // off and more works only for one item; otherwise manageSpeacilFile decides move.
        tvShare1.setEnabled(b);
        tvCopy1.setEnabled(b);
        tvDelete1.setEnabled(b);
        imgShare1.setEnabled(b);
        imgCopy1.setEnabled(b);
        imgDelete1.setEnabled(b);
        llShare1.setEnabled(b);
        llCopy1.setEnabled(b);
        llMove1.setEnabled(b);
        imgMove1.setEnabled(b);
        tvMove.setEnabled(b);
        if (inx == 0) {
            if (currentId != R.string.h100 && currentId != R.string.w100) {
                llMove1.setVisibility(View.GONE);
                moveLine.setVisibility(View.GONE);
            }
        } else {
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        }
        llDelete1.setEnabled(b);
        tvShare2.setEnabled(b);
        tvCopy2.setEnabled(b);
        tvDelete2.setEnabled(b);
        tvDownload2.setEnabled(b);

        tvMore3.setEnabled(b);
        tvDwonLoad3.setEnabled(b);
        tvCopy3.setEnabled(b);
        tvMore3.setEnabled(b);
        tvDelete3.setEnabled(b);
        tvMove3.setVisibility(View.VISIBLE);
        tvDwonLoad3.setVisibility(View.VISIBLE);
        tvMore3.setVisibility(View.VISIBLE);
        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            tvMove3.setEnabled(false);
            if (selectCount > 1) {
                tvMore3.setEnabled(false);
            } else {
                tvMore3.setEnabled(true);
            }
        } else {
            manageSpeacilFile(b);
        }
    }

    /**
     * Browsers call this with each new selection count; outside edit mode only the count is
     * stored. A count of 1 runs enterEditMode first, which resets the footer, and the rest of the
     * method sets it up again.
     */
    @Override
    public void SendMessageSelectCount(int selectCount) {
        this.selectCount = selectCount;
        if (isEdit || mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
            if (selectCount == 1) {
                enterEditMode();
            }

            // Baby mode enables only the add button and shows the count.
            if (fromBaby) {
                setEnabled(false);
                if (selectCount > 0) {
                    tvAddBabyPhoto.setEnabled(true);
                } else {
                    tvAddBabyPhoto.setEnabled(false);
                }
                refreshTitle(getString(R.string.selected) + "(" + selectCount + ")");
            } else {
                if (selectCount > 0) {
                    setEnabled(true);//如果选择的文件或文件夹不为0，就让对应底部弹窗可点
                } else {
                    setEnabled(false);
                }

                // When every item on the page is selected the button switches to clear all.
                if (selectCount == mFileBrowsers.get(mViewPager.getCurrentItem()).getDataCount()) {
                    selectAll.setText(getString(R.string.clear_all));
                    isSelectAll = true;
                } else {
                    selectAll.setText(getString(R.string.select_all));
                    isSelectAll = false;
                }

                if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
                    uploadMenu.hide();
                    mEditFooter.setVisibility(View.VISIBLE);
                    rlDiskStatus.setVisibility(View.GONE);
                    setSortNotEnable();
                    if (inx == 1) {
                        llNewVerticalOperation.setVisibility(View.GONE);
                        llVerticalOperation.setVisibility(View.VISIBLE);
                    } else {
                        llVerticalOperation.setVisibility(View.GONE);
                        llNewVerticalOperation.setVisibility(View.VISIBLE);
                        if (HSApplication.isExport) {
                            tvCopy3.setText(getString(R.string.export));
                        } else {
                            tvCopy3.setText(getString(R.string.copy_to));
                        }
                    }
                    mViewPager.setScroll(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
                } else {
                    if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                        rlDiskStatus.setVisibility(View.VISIBLE);
                    }
                }

                // Protected copies are filtered out on tab 0 when the browser reports status 0,
                // and the title subtracts them unless all are selected: 5 selected with 2
                // protected shows "(3)".
                if (mFileBrowsers.get(mViewPager.getCurrentItem()).getShowFileStatus() == 0) {
                    filtrateProtectData(fileItemsList);
                }
                if (mFileBrowsers.get(mViewPager.getCurrentItem()).getShowFileStatus() == 0 && !isSelectAll) {
                    refreshTitle(getString(R.string.selected) + "(" + (selectCount - mirrorCount) + ")");
                } else {
                    refreshTitle(getString(R.string.selected) + "(" + selectCount + ")");
                }

                // The image tab greys out share above nine items, matching the limit in shareFile.
                if (inx == 1) {
                    if (selectCount > 9) {
                        tvShare.setTextColor(getResources().getColor(R.color.dis_text));
                        llShare1.setClickable(false);
                    } else {
                        tvShare.setTextColor(getResources().getColor(R.color.black));
                        llShare1.setClickable(true);
                    }
                }
            }

            // More needs over two labels, so a details-and-cancel menu disables it. Delete is
            // enabled only when the menu contains delete; the loop returns at the first match.
            String[] labels = null;
            if (inx != 0) {
                tvMove3.setEnabled(false);
            }
            if (fileItemsList.size() <= 0) {
                return;
            }
            if (fileItemsList.size() == 1) {
                labels = getOneFileLimit(fileItemsList);
            } else {
                labels = moreFileMultiOperateOnclik(fileItemsList);
            }
            if (labels != null) {
                if (labels.length <= 2) {
                    tvMore3.setEnabled(false);
                } else {
                    tvMore3.setEnabled(true);
                }
                tvDelete3.setEnabled(false);
                for (int i = 0; i < labels.length; i++) {
                    if (getString(R.string.delete).equals(labels[i])) {
                        tvDelete3.setEnabled(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Browsers ask to leave edit mode; baby mode keeps it.
     */
    @Override
    public void quitEdit() {
        if (!fromBaby) {
            cancel();
        }
    }

    /**
     * true hides the disk status bar; false records the page's device id and resets share
     * visibility. Both clear the cached list views so the next touch finds them again.
     */
    @Override
    public void shouldHideView(boolean display) {
        if (display) {
            rlDiskStatus.setVisibility(View.GONE);
            search.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
            search.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
        } else {
            currentItem = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
            search.setVisibility(fromSearch ? View.GONE : View.VISIBLE);
            search.setVisibility(fromTaskGlance ? View.GONE : View.VISIBLE);
            setGrayView();
        }
        recyclerView = null;
        absListView = null;
    }

    /**
     * Tab 0 shows capacity for local and udisk pages and the count otherwise; other tabs write the
     * count into the browser footer and blank the header text. Failures such as a missing browser
     * are logged, not thrown.
     */
    @Override
    public void setFileCount(int fileCount) {
        try {
            String title = null;
            switch (inx) {
                case 0://文件
                    int deviceId = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
                    switch (deviceId) {
                        case R.string.local:
                            title = ToolUtils.getLocalCapacity();
                            break;
                        case R.string.udisk:
                            title = ToolUtils.getUDiskCapacity();
                            break;
                        default:
                            title = getString(R.string.file_total, fileCount);
                    }
                    break;
                case 1://图片
                    title = getString(R.string.image_total, fileCount);
                    break;
                case 2://视频
                    mH100IVideoBrowser.setFooterText(getString(R.string.video_total, fileCount));
                    title = "";
                    break;
                case 3://音乐
                    mH100IMusicBrowser.setFooterText(getString(R.string.music_total, fileCount));
                    title = "";
                    break;
                case 4://文档
                    mH100IDocBrowser.setFooterText(getString(R.string.doc_total, fileCount));
                    title = "";
                    break;
            }
            tvFileType.setText(title);
        } catch (Exception e) {
            KLog.e(e.toString());
        }
    }

    /**
     * The all-files title marks the root, so the trail is cleared. The width leaves room for
     * llRight on both sides: a 1080-pixel screen with a 200-pixel llRight gives 680.
     */
    @Override
    public void setTitle(String title) {
        if (title.equals(getString(R.string.all))) {
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
            mTopNaviInfoStack.clear();
        }
        if (!TextUtils.isEmpty(title)) {
            int width = screenWidth - llRight.getWidth() * 2;
            tvTitle.setWidth(width);
            refreshTitle(title);
        }
    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    /**
     * false shows a loading dialog while the browser fetches; true closes it and switches to
     * export mode with move and delete unavailable.
     */
    @Override
    public void sendAllDataIsReceive(boolean receive) {
        if (!receive) {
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
            uploadMenu.hide();
            HSApplication.isExport = true;
            setSortNotEnable();
            llNewVerticalOperation.setVisibility(View.VISIBLE);
            tvCopy3.setText(getString(R.string.export));
            tvMove3.setEnabled(false);
            tvMore3.setEnabled(true);
            llDelete1.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        }
    }

    //-------插入萌娃相册---------
    private void addToAlbulm() {
        // judgeMoreFileType also refreshes isAddedBabyPlu, so it runs before the check. With the
        // baby plugin the selection type goes to the baby album screen; otherwise the plain album
        // screen opens.
        int type = judgeMoreFileType(fileItemsList);
        Intent intent;
        if (isAddedBabyPlu) {
            intent = new Intent(HSFileActivity.this, HSBabyImageAddedToAlbumActivity.class);
            intent.putExtra("OperateType", type);
        } else {
            intent = new Intent(HSFileActivity.this, HSImageAddedToAlbumActivity.class);
        }
        startActivity(intent);
    }

    //----------share the file
    private void shareFile() {
        // Refuses more than nine items or a remote restriction. With the Wi-Fi-only transfer
        // setting, mobile data asks first and Wi-Fi shares directly; no network or another type
        // does nothing.
        if (selectCount > 9) {
            ToastUtil.showShortToast(getString(R.string.share_limit));
            return;
        }
        if (ToolUtils.remoteRestrictionTip(fileItemsList)) {
            return;
        }
        boolean isH100WifiUploadAndDownload = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        ConnectivityManager manager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (isH100WifiUploadAndDownload) {
            if (info != null) {
                int type = info.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.tip));
                        builder.setMessage(mContext.getString(R.string.transfer_net_tip));
                        builder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getShareFile();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        getShareFile();
                        break;
                }
            }
        } else {
            getShareFile();
        }
    }

    private void getShareFile() {
        // isShare blocks a second share while one runs. Local and udisk items share their paths
        // directly. Remote items each get a unique cache name and a download URL; above 100 MiB
        // (104857600 bytes) the share is refused.
        String url;
        if (!isShare) {
            isShare = true;
            isCancelPicShare = false;
            totalNum = 0;
            totalSize = 0;

            switch (MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem())) {
                case R.string.local:
                case R.string.udisk:
                    if (fileItemsList.size() > 0) {
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < (fileItemsList.size()); i++) {
                            mShareFilePaths.add(fileItemsList.get(i).getFileItem().getFilePath());
                        }
                        if (mShareFilePaths.size() > 0) {
                            ShareFileToOther(mShareFilePaths);
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.h100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        List<HSFileItem> list = new ArrayList<>();
                        for (int i = 0; i < (fileItemsList.size()); i++) {
                            try {
                                String path = fileItemsList.get(i).getFileItem().getFilePath();
                                String fileName = fileItemsList.get(i).getFileItem().getFileName();
                                String newFileName = FileUtil.createNewFileName(downloadDir, fileName);
                                do {
                                    newFileName = FileUtil.createNewFileName(newFileName);
                                } while (mShareFileNames.contains(newFileName));
                                mShareFileNames.add(newFileName);

                                String encodedPath = null;
                                try {
                                    encodedPath = URLEncoder.encode(path, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // URL: /rest/1.0/file?access_token=xxx&action=download&path=path;
                                if (h100saveGateway != null && h100saveGateway.length() > 0) {
                                    url = h100saveGateway + "/rest/1.0/file" + "?access_token=" + h100AccessToken + "&action=download&" + "path=" + encodedPath;
                                } else {
                                    return;
                                }

                                mShareFilePaths.add(url);
                                fileItemsList.get(i).getFileItem().setFileUrl(url);
                                list.add(fileItemsList.get(i).getFileItem());
                                totalSize += fileItemsList.get(i).getFileItem().getFileSize();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            if (totalSize > 100 * 1024 * 1024) {
                                ToastUtil.showShortToast(R.string.too_large_file_tip);
                            } else {
                                // H100 hands the items, now carrying their URLs, to
                                // ShareImageUtil, whose listener keeps isShare in step.
                                shareImageUtil = new ShareImageUtil(this);
                                shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
                                    @Override
                                    public void onShare() {
                                        isShare = true;
                                    }

                                    @Override
                                    public void onFinish() {
                                        isShare = false;
                                    }
                                });
                                shareImageUtil.checkAll(list);
                            }
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
                case R.string.w100:
                    if (fileItemsList.size() > 0) {
                        mShareFileNames = new ArrayList<>();
                        mShareFilePaths = new ArrayList<>();
                        for (int i = 0; i < (fileItemsList.size()); i++) {
                            try {
                                String path = fileItemsList.get(i).getFileItem().getFilePath();
                                String fileName = fileItemsList.get(i).getFileItem().getFileName();
                                String newFileName = FileUtil.createNewFileName(downloadDir, fileName);
                                do {
                                    newFileName = FileUtil.createNewFileName(newFileName);
                                } while (mShareFileNames.contains(newFileName));
                                mShareFileNames.add(newFileName);

                                String encodedPath = null;
                                try {
                                    encodedPath = URLEncoder.encode(path, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // URL: /rest/1.0/file?access_token=xxx&action=download&path=path;
                                if (saveGateway != null && saveGateway.length() > 0) {
                                    url = saveGateway + "/rest/1.0/file" + "?access_token=" + w100AccessToken + "&action=download&" + "path=" + encodedPath;
                                } else {
                                    return;
                                }
                                mShareFilePaths.add(url);
                                totalSize += fileItemsList.get(i).getFileItem().getFileSize();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (mShareFilePaths.size() > 0) {
                            if (totalSize > 100 * 1024 * 1024) {
                                ToastUtil.showShortToast(R.string.too_large_file_tip);
                            } else {
                                // W100 shows the progress dialog and downloads the URLs one at a
                                // time into downloadDir.
                                showDownloadDialog(mShareFilePaths.size());
                                downloadFile();
                            }
                        } else {
                            isShare = false;
                            ToastUtil.showShortToast(R.string.select_one_file_tip);
                        }
                    } else {
                        isShare = false;
                        ToastUtil.showShortToast(R.string.select_no_file_tip);
                    }
                    break;
            }
        } else {
            ToastUtil.showShortToast(R.string.share_cloud_file_tip);
        }
    }

    private void ShareFileToOther(ArrayList<String> mShareFilePathsList) {
        // Opens the system share chooser once and clears isShare; after a cancel the flag is
        // already false and nothing opens.
        if (isShare) {
            Intent shareIntent = ShareImageUtil.makeShareIntent(mShareFilePathsList);
            Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share));
            startActivity(chooser);
            isShare = false;
        }
    }

    private void showDownloadDialog(int num) {
        // Cancel stops the downloads and leaves edit mode; retry restarts from the first URL,
        // since downloadFile resets all counters.
        sharePicDialog = new HSSharePicDialog(this, num);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShare = false;
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(HSFileActivity.this);
                sharePicDialog.dismiss();
                cancel();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicDialog.showReDownload();
                downloadFile();
            }
        });
        sharePicDialog.show();
    }

    private void downloadFile() {
        // Resets the counters and starts the first download; each callback in doDownload starts
        // the next, so files download one at a time.
        cloudCount = 0;
        failCount = 0;
        fileCompleteSize = 0;
        currentByte = 0;
        totalNum = mShareFilePaths.size();
        mDownloadFileNames = new ArrayList<>();
        mDownloadFilePaths = new ArrayList<>();
        sendProgress(cloudCount, fileCompleteSize);
        doDownload(mShareFilePaths.get(0), mShareFileNames.get(0));
    }

    private void doDownload(String url, String name) {
        KLog.e("cym doDownload: ", url + " " + name);
        HSOkHttp.getInstance().download(mContext, url, downloadDir, name, new DownloadResponseHandler() {

            @Override
            public void onFinish(File file) {
                // A success adds the file to the local lists, scans it into the gallery and starts
                // the URL at cloudCount + failCount; with three URLs and the first failing, the
                // second file's success starts index 2.
                if (file != null) {
                    KLog.e("cymdownload", "onFinish: " + file.getPath() + "size：" + file.length());
                    cloudCount++;//下载成功个数
                    currentByte = 0;
                    fileCompleteSize += file.length();//下载成功大小
                    mDownloadFileNames.add(file.getName());
                    mDownloadFilePaths.add(file.getAbsolutePath());
                    FileUtil.updateGallery(file.getAbsolutePath());
                    if (isCancelPicShare == false) {
                        sendProgress(cloudCount, fileCompleteSize);
                        if (cloudCount + failCount < totalNum) {
                            doDownload(mShareFilePaths.get(cloudCount + failCount), mShareFileNames.get(cloudCount + failCount));
                        }
                    } else {
                        HSOkHttp.getInstance().cancel(mContext);
                    }
                }

            }

            @Override
            public void onProgress(long currentByte, long totalByte) {
                if (isCancelPicShare == false) {
                    // Keeps the furthest byte count of the file in flight so the bar never moves
                    // back; filetmpSize is finished bytes plus that count.
                    if (HSFileActivity.this.currentByte < currentByte) {
                        HSFileActivity.this.currentByte = currentByte;
                        filetmpSize = fileCompleteSize;
                        filetmpSize += currentByte;
                    }
                    sendProgress(cloudCount, filetmpSize);
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }

            @Override
            public void onProgressWithSpeed(long currentByte, long totalByte, long speed) {

            }

            @Override
            public void onFailure(String error_msg) {
                KLog.e("cymdownload", "onFailure: " + error_msg);
                // A failure also advances the queue, so one bad URL does not stop the rest.
                failCount++;
                currentByte = 0;

                if (isCancelPicShare == false) {
                    sendProgress(cloudCount, fileCompleteSize);
                    if (cloudCount + failCount < totalNum) {
                        doDownload(mShareFilePaths.get(cloudCount + failCount), mShareFileNames.get(cloudCount + failCount));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }
        });
    }

    private void sendProgress(int progress) {
        Message message = Message.obtain();
        message.what = REFRESH_PROGRESS;
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }

    private void sendProgress(int progress, long fileCompleteSize) {
        // Percent of totalSize, rounded and capped at 100: 30 MB of 40 MB gives 75. A zero total
        // posts nothing.
        if (totalSize != 0) {
            int percent = Math.round((float) fileCompleteSize / totalSize * 100);
            if (percent > 100) {
                percent = 100;
            }
            Message msg = new Message();
            msg.what = SHAREPIC;
            msg.arg1 = percent;
            msg.arg2 = progress;
            mHandler.sendMessage(msg);
        }
    }

    private void operateProtectFile() {
        if (fileItemsList.size() > 1 && fileItemsList.size() == 0) {
            return;
        } else {
            // Acts on the first item's backup status: 0 turns protection on, 1 and 5 confirm
            // before turning it off, 3 and 7 restore, 2 does nothing.
            if (fileItemsList.size() > 0) {
                final HSFileItem fileItem = fileItemsList.get(0).getFileItem();
                int double_backup_status = fileItem.getDouble_backup_status();
                switch (double_backup_status) {
                    case 0:
                        sendProtectOneFileReq(fileItem.getFilePath());
                        break;
                    case 1:
                    case 5:
                        CustomDialog.Builder builder = new CustomDialog.Builder(this);
                        if (mContext == null) {
                            return;
                        }
                        builder.setTitle("");
                        builder.setMessage(String.format(mContext.getString(R.string.close_one_protect_tip), fileItem.getFileName()));
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendProtectCloseOneFileReq(fileItem.getFilePath());
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                    case 2:
                        break;
                    case 3:
                    case 7:
                        sendProtectRestroeOneFileReq(fileItem.getFilePath());
                        break;
                }
            }
        }
    }

    private void sendProtectRestroeOneFileReq(String filePath) {
        // The gateway is read again because this is also reached from the handler after a rename.
        // Code 0 reloads and clears the selection; code 1 means the name exists and asks to merge
        // or rename; other codes clear it with a toast.
        String accessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        // /rest/1.1/config?access_token=XXX&action=pair_backup&recover_protect_file=file
        String recover_protect_file = null;
        try {
            recover_protect_file = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();//添加参数
        params.put("access_token", accessToken);
        params.put("action", "pair_backup");
        params.put("recover_protect_file", recover_protect_file);

        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                try {
                    int code_online = response.getInt("code");
                    if (code_online == 0) {
                        if (fileItemsList != null) {
                            refresh();
                            fileItemsList.clear();
                        }
                        ToastUtil.showShortToast(R.string.protect_file_restore_success);

                    } else if (code_online == 1) {
                        if (response.getString("path") != null) {
                            protect_restore_rename_file_path = response.getString("path");
                        }
                        String oldName = protect_restore_rename_file_path.substring(protect_restore_rename_file_path.lastIndexOf("/") + 1);
                        // One clash dialog at a time: its buttons and cancel listener each set
                        // restoreDiaog back to null.
                        if (restoreDiaog == null) {
                            restoreDiaog = new CustomDialog.Builder(mContext);
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "", oldName));
                            restoreDiaog.setCancleAble(true);
                            restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendProtectMergeFileReq(fileItemsList.get(0).getFileItem().getFilePath());
                                        }
                                    });
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Rename choice: remember the original path, point the item at
                                    // the clashing path with status 0, and rename; renameH100File
                                    // then posts PROTECT_RENAME_SUCCESS so the restore is sent
                                    // again.
                                    protect_rename_tag = 10001;
                                    protect_restore_file_path = fileItemsList.get(0).getFileItem().getFilePath();
                                    if (fileItemsList.size() > 0) {
                                        int indexA = protect_restore_rename_file_path.lastIndexOf("/");
                                        String fileName = protect_restore_rename_file_path.substring(indexA + 1);
                                        fileItemsList.get(0).getFileItem().setFileName(fileName);
                                        fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                        fileItemsList.get(0).getFileItem().setFilePath(protect_restore_rename_file_path);
                                    }
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                        }


                    } else {
                        fileItemsList.clear();
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }

                } catch (JSONException e) {
                    fileItemsList.clear();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                if (mContext != null) {
                    HSH100Util.responseFailureProc(mContext, code);
                    fileItemsList.clear();
                }
            }
        });
    }

    private void sendProtectCloseOneFileReq(String filePath) {
        // Turns protection off. On success the first item's status is set to 0 locally and the
        // browser updates its row with the close marker; other codes and failures leave edit mode.
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }

        String remove_protect_file = null;
        try {
            remove_protect_file = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();//添加参数
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("remove_protect_file", remove_protect_file);

        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                try {
                    int code_online = response.getInt("code");
                    if (code_online == 0) {
                        if (fileItemsList.size() > 0) {
                            // change the local protect status
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                            noRequestRefresh(fileItemsList, "CloseProtectSuccess", HSFileManager.FileOperationType.DATAPROTECT);
                        }
                    } else {
                        // refresh current data
                        refreshView();
                        ToastUtil.showShortToast(R.string.protect_file_close_fail);
                    }
                } catch (JSONException e) {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // refresh current data
                if (mContext != null) {
                    refreshView();
                    HSH100Util.responseFailureProc(mContext, code);
                }
            }
        });
    }

    /**
     * 一键备份某一个文件夹
     *
     * @param path
     */
    private void sendProtectOneFileReq(String path) {
        // Turns protection on; code 0 updates the row without reloading and sets the first item's
        // status to 1, any other code leaves edit mode with a failure toast.
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String pathIncode = null;
        try {
            pathIncode = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("set_protect_file", pathIncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {

                        noRequestRefresh(fileItemsList, "OpenProtectSuccess",  HSFileManager.FileOperationType.DATAPROTECT);
                        if (fileItemsList.size() > 0) {
                            fileItemsList.get(0).getFileItem().setDouble_backup_status(1);
                        }
                        ToastUtil.showShortToast(R.string.protect_file_start_success);


                    } else {
                        refreshView();
                        ToastUtil.showShortToast(R.string.protect_file_start_fail);
                    }
                } catch (JSONException e) {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String res) {
                if (mContext != null) {
                    refreshView();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    /**
     * 合并还原某一个文件夹（副本已存在）
     */
    private void sendProtectMergeFileReq(String path) {
        // Merges the restored folder into the existing one; the selection is cleared whatever the
        // outcome.
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String pathIncode = null;
        try {
            pathIncode = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "pair_backup");
        params.put("merge_protect_file", pathIncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        if (fileItemsList.size() > 0) {
                            refresh();
                        }

                        ToastUtil.showShortToast(R.string.protect_file_restore_success);
                    } else {
                        ToastUtil.showShortToast(R.string.protect_file_restore_fail);
                    }
                    fileItemsList.clear();
                } catch (JSONException e) {
                    fileItemsList.clear();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String res) {
                if (mContext != null) {
                    fileItemsList.clear();
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    private void getFileErrorStatusReq(final HSFileItemForOperation hsFileItemForOperation) {
        // Asks the gateway why a protected item failed and shows a dialog by status: 101, 103 and
        // 105 report no space on the first disk, 102, 104 and 106 on the second, and 107 and 108
        // report a name clash to merge or rename.
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        String pathIncode = null;
        try {
            pathIncode = URLEncoder.encode(hsFileItemForOperation.getFileItem().getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_fail_file");
        params.put("path", pathIncode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject response) {
                try {
                    final int file_status = response.getInt("file_status");
                    final String source = response.getString("source");
                    final String dest = response.getString("dest");

                    if (restoreDiaog == null) {
                        restoreDiaog = new CustomDialog.Builder(mContext);
                    }
                    restoreDiaog.setCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            restoreDiaog = null;
                        }
                    });

                    restoreDiaog.setCancleAble(true);

                    String sourceNewName = "";
                    switch (file_status) {
                        case 101:
                        case 103:
                        case 105:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.some_space_limited), mContext.getString(R.string.disk1)));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 102:
                        case 104:
                        case 106:
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.some_space_limited), mContext.getString(R.string.disk2)));
                            restoreDiaog.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 107:
                            sourceNewName = source.substring(source.lastIndexOf("/") + 1);
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "1", sourceNewName));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendProtectMergeFileReq(dest);
                                        }
                                    });
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Rename makes the copied item the only selection, points it
                                    // at source with status 0 and keeps dest so the restore is
                                    // resent after the rename.
                                    protect_rename_tag = 10001;
                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String fileNewName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(fileNewName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        case 108:
                            sourceNewName = source.substring(source.lastIndexOf("/") + 1);
                            restoreDiaog.setMessage(String.format(mContext.getString(R.string.protect_file_restore_tip), "2", sourceNewName));
                            restoreDiaog.setNegativeButton(mContext.getString(R.string.protect_file_restore_rename_combin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendProtectMergeFileReq(dest);
                                        }
                                    });
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    protect_rename_tag = 10001;
                                    fileItemsList.clear();
                                    fileItemsList.add(hsFileItemForOperation);
                                    protect_restore_file_path = dest;
                                    fileItemsList.get(0).getFileItem().setFilePath(source);
                                    String fileNewName = source.substring(source.lastIndexOf("/") + 1);
                                    fileItemsList.get(0).getFileItem().setFileName(fileNewName);
                                    fileItemsList.get(0).getFileItem().setDouble_backup_status(0);
                                    rename();
                                    dialog.dismiss();
                                    restoreDiaog = null;
                                }
                            });
                            restoreDiaog.create().show();
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String res) {
                if (mContext != null) {
                    HSH100Util.responseFailureProc(mContext, statusCode);
                }
            }
        });
    }

    /**
     * ButterKnife binding for edit and transfer. Transfer records where an upload goes: for H100
     * tab 0 the browser's path becomes the default upload path, and currentPath is stored under
     * the device serial.
     */
    @Override
    @OnClick({R.id.edit, R.id.transfer})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.edit) {
            enterEditMode();
            edit();
        } else if (id == R.id.transfer) {
            if (moreOperatePop != null) {
                moreOperatePop.dismiss();
            }
            UmAppUtil.onUploadEvent(inx);
            currentItem = MainActivitySecondVer.mDeviceList.get(mViewPager.getCurrentItem());
            if (inx == 0) {
                if (currentItem == R.string.h100) {
                    if (h100IsNewVersion) {
                        HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = ((HSH100IAllBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
                    } else {
                        HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = ((HSH100FileBrowser) mFileBrowsers.get(mViewPager.getCurrentItem())).getCurrentPath();
                    }
                }
                HSUploadFileManager.pathMap.put(HSDeviceInfo.CURRENT_SN, currentPath);
            }

        }
    }

    private void enterEditMode() {
        // Switches the header to cancel and select all, shows the footer (the baby add bar in baby
        // mode), disables every action until a count arrives, hides upload and music, and marks
        // the browser as editing.
        isEdit = true;
        if (moreOperatePop != null) {
            moreOperatePop.dismiss();
        }
        setEnabled(false);
        setSortNotEnable();
        if (fromBaby) {
            llNewVerticalOperation.setVisibility(View.GONE);
            llBabyAddOperate.setVisibility(View.VISIBLE);
        } else {
            llNewVerticalOperation.setVisibility(View.VISIBLE);
        }
        cancel.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.GONE);
        selectAll.setVisibility(View.VISIBLE);
        transfer.setVisibility(View.GONE);
        refreshTitle(getString(R.string.selected) + "(0)");
        ivMusic.setVisibility(View.GONE);
        mEditFooter.setVisibility(View.VISIBLE);

        mViewPager.setScroll(false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
        mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            tvMove3.setEnabled(false);
        }
        uploadMenu.hide();
    }

    /**
     * Forwards loading progress events tagged "load_progress" to the current browser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLoadProgress(HSLoadProgressBean bean) {
        if (bean.getLoadTag().equals("load_progress")) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).setLoadProgress(bean);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The video tab hides the header, so there is nothing to fade.
        if (rlHeader.getVisibility() == View.GONE) {
            return;
        }
        // Collapse fraction is the scrolled distance over the app bar height minus the toolbar and
        // 20 dp, kept to eight places and capped at 1. With 400, 150 and 60 pixels the range is
        // 190, an offset of -95 gives 0.5, and the title takes the midpoint colour.
        BigDecimal verticalOffsetBigDecimal = BigDecimal.valueOf(-verticalOffset);
        int totalScrollRange = appBarLayout.getHeight() - toolbar.getHeight()
                - DensityUtil.dip2px(this, 20);
        BigDecimal scrollRange = new BigDecimal(totalScrollRange);
        BigDecimal resultFloat = verticalOffsetBigDecimal.divide(scrollRange,
                8, RoundingMode.HALF_UP);
        KLog.w("onOffsetChanged", "result：" + resultFloat + " verticalOffset：" + verticalOffset);
        float fractionAnim = Math.min(resultFloat.floatValue(), 1.0F);
        textColor = (int) evaluator.evaluate(fractionAnim, startColor, endColor);
        KLog.w("onOffsetChanged", "textColor：" + textColor);
        toolbar.getTitleView().setTextColor(textColor);

        // Pull-to-refresh is only allowed while the header is fully expanded
        SuperSwipeRefreshLayout swipeRefreshLayout = null;
        switch (inx) {
            case 0:
                swipeRefreshLayout = mH100IAllBrowser == null ? null :
                        mH100IAllBrowser.swipeRefreshLayout;
                break;
            case 1:
                swipeRefreshLayout = h100IsNewVersion ?
                        mH100IImageBrowser == null ? null :
                                mH100IImageBrowser.swipeRefreshLayout : mH100ImageBrowser == null ? null :
                        mH100ImageBrowser.swipeRefreshLayout;
                break;
            case 2:
                swipeRefreshLayout = h100IsNewVersion ? swipeRefreshLayout :
                        mH100VideoBrowser == null ? null :
                                mH100VideoBrowser.swipeRefreshLayout;
                break;
            case 3:
                swipeRefreshLayout = h100IsNewVersion ?
                        mH100IMusicBrowser == null ? null :
                                mH100IMusicBrowser.swipeRefreshLayout : mH100MusicBrowser == null ? null :
                        mH100MusicBrowser.swipeRefreshLayout;
                break;
            case 4:
                swipeRefreshLayout = h100IsNewVersion ?
                        mH100IDocBrowser == null ? null :
                                mH100IDocBrowser.swipeRefreshLayout : mH100DocBrowser == null ? null :
                        mH100DocBrowser.swipeRefreshLayout;
                break;
            default:
                break;
        }
        // Editing also keeps refresh off. On the video tab with new firmware no layout is picked,
        // so nothing changes.
        if (verticalOffset == 0 && !isEdit) {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(true);
        } else {
            if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * These callbacks are accepted and ignored on this screen.
     */
    @Override
    public void editDisable(boolean disable) {}

    @Override
    public void noDisplayed() {}

    @Override
    public void sendCloudPath(long cloudPath) {}
}
