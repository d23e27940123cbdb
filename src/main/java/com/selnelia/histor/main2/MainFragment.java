/*
 * Drives the home screen for the currently selected storage device: it binds the views, asks the
 * device gateway for disks, version and SMART data, and turns the answers into the online marker,
 * storage figures, plugin grid, shortcut list, update dialogs and a restart progress panel.
 * Network callbacks either touch views directly or post Message objects to mHandler, whose
 * handlerMessage switch on the codes GETH100SPACE, 11, 12, 13, 101, 113 and 117 drives the
 * firmware-update and camera-plugin flows. Connection changes arrive as EventBus string events and
 * through toggleDevice, which stops the old device's work before reconnecting. Dialogs are kept
 * one at a time through the shared HSApplication.isUpdateDialogShow flag, and restart progress is
 * stored per type through CommonDao so it outlives the fragment. context and activity come from
 * onCreate and are used by onCreateView, and mH100Presenter must be set through setPresenter
 * before onResume calls start on it.
 */
package com.selnelia.histor.main2;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.WechatBackupDataManager;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.bean.HSRepairFirmwareBean;
import com.selnelia.histor.bean.RestartBean;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.bean.h100.HSHardDiskManagementBeanList;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.h100.FileCache.HSFileCacheManager;
import com.selnelia.histor.h100.H100AllEventDetector;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.h100.babyAlbum.main.BabyAlbumMainActivity;
import com.selnelia.histor.h100.contacts.ui.ContactBackupActivity;
import com.selnelia.histor.h100.filefinder.manager.HSFileFinderManager;
import com.selnelia.histor.h100.firwareupgrade.HSFirwareUpgradeUtil;
import com.selnelia.histor.h100.firwareupgrade.update.InstallPackageManager;
import com.selnelia.histor.h100.newVideo.videolist.VideoActivity;
import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.h100.shortcuts.data.source.HSShortcutsRepository;
import com.selnelia.histor.h100.shortcuts.data.source.local.HSShortcutsLocalDataSource;
import com.selnelia.histor.h100.shortcuts.data.source.remote.HSShortcutsRemoteDataSource;
import com.selnelia.histor.h100.shortcuts.view.HSItemTouchHelperCallback;
import com.selnelia.histor.h100.shortcuts.view.HSShortcutItemAdapter;
import com.selnelia.histor.h100.shortcuts.view.IWidgetOnClick;
import com.selnelia.histor.h100.shortcuts.view.OnStartDragListener;
import com.selnelia.histor.h100.smartlife.HSPluginUtil;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.h100.smartlife.plugins.HSPluginsActivity;
import com.selnelia.histor.interfaces.HSToggleDeviceListenerManager;
import com.selnelia.histor.interfaces.IToggleDeviceListener;
import com.selnelia.histor.kutil.SP;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100BackupOKHttp;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.presenter.HSH100Contract;
import com.selnelia.histor.presenter.HSH100Presenter;
import com.selnelia.histor.push.PushMessageManager;
import com.selnelia.histor.service.AlbumBackupIntentService;
import com.selnelia.histor.transferlist.internalcopy.HSH100InternalCopyManager;
import com.selnelia.histor.transferlist.internalcopy.HSH100TaskManager;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.ui.activities.HSBdpanActivity;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.HSImageCategoryActivity;
import com.selnelia.histor.ui.activities.HSNetErrorHelpActivity;
import com.selnelia.histor.ui.activities.HSOfflineDownloadActivity;
import com.selnelia.histor.ui.activities.HSOfflineDownloadTaskListActivity;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.ui.activities.ezipc.HSIPCListActivity;
import com.selnelia.histor.ui.activities.ezipc.HSIPCSetDefPwdActivity;
import com.selnelia.histor.ui.activities.ezipc.HSIPCSetQuotaActivity;
import com.selnelia.histor.ui.activities.xunlei.XunLeiConfigActivity;
import com.selnelia.histor.ui.activities.xunlei.XunLeiH5Activity;
import com.selnelia.histor.ui.activities.xunlei.XunLeiUtil;
import com.selnelia.histor.ui.activities.xunlei.XunleiStatementActivity;
import com.selnelia.histor.ui.adapters.h100.HSH100SmartLifeAdapter;
import com.selnelia.histor.ui.audio.HeartBeatJob;
import com.selnelia.histor.ui.core.common.ServerUploadManager;
import com.selnelia.histor.ui.fragments.album.CommonDao;
import com.selnelia.histor.ui.thirdshare.HSPreviewActivity;
import com.selnelia.histor.ui.thirdshare.ThirdShareManager;
import com.selnelia.histor.ui.view.ChooseDevicePopup;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.H100ForceUpdateDialog;
import com.selnelia.histor.ui.view.H100ManualUpdateDialog;
import com.selnelia.histor.ui.view.HSGetMemberBenefitsDialog;
import com.selnelia.histor.ui.view.RecyclerViewDivider;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.utils.AudioUtils;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DeviceNameUtils;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSIPCUtil;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.PermissionUtil;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import com.selnelia.histor.utils.UpdateUtil;
import com.selnelia.histor.vip.bean.VipInfo;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Serves as the presenter's view, as the listener registered with HSToggleDeviceListenerManager
 * for device switches, as the target of the HandlerHolder messages in handlerMessage, and as the
 * drag starter handed to the shortcut adapter.
 */
public class MainFragment extends Fragment implements HSH100Contract.View, IToggleDeviceListener, HandlerUtils.OnReceiveMessageListener, IBackPress, OnStartDragListener {

    /**
     * Message.what used for the result of getH100space. The other codes handled in handlerMessage
     * (11, 12, 13, 101, 113, 117) are written as literals, so a new code must not reuse any of
     * them.
     */
    private static final int GETH100SPACE = 3;
    /**
     * Request code for every file-category activity started from onClick, so the hosting activity
     * can tell those results apart.
     */
    public static final int REQUEST_CODE_FILE = 2;
    /**
     * Length of a plain restart in seconds. It becomes the progress bar maximum, and the timer
     * adds one unit per second, so a restart bar fills to 90% after 108 ticks.
     */
    private static final int RESTART_TOTALTIME = 120;
    /**
     * Length of an update restart in seconds (type 2). The bar holds at 90%, which is 270 units,
     * until the device reports back.
     */
    private static final int UPDATE_TOTALTIME = 300;
    private Context context;
    private Handler mHandler;
    /**
     * Static, so it is shared by every instance. It is true while a disk-space or camera quota
     * query started by the camera plugin is running, and the plugin click skips a new query while
     * it is set. Every result path in handlerMessage clears it again.
     */
    private static Boolean isGetH100Info = false;
    /**
     * Compared with the freshly summed used space in getH100Status. The device record is rewritten
     * when the two differ or no internal disk was found.
     */
    private static float used = 0;
    /**
     * Read from the activity intent in onViewCreated. It decides whether onActivityCreated starts
     * a new connection or only refreshes when one already exists, and it widens what refreshView
     * does.
     */
    private boolean isLauncher = false;
    //是否从登录界面启动该页面
    private boolean isFromLogin = false;
    //是否切换设备
    private boolean isChangeDevice = false;
    /**
     * Same object as context, kept as an Activity for window metrics, findViewById and
     * startActivity. Both are set in onCreate.
     */
    private Activity activity;
    /**
     * Holds the last parsed disk_manage answer from getDiskStatus. When parsing throws, the
     * previous value stays in place.
     */
    private HSHardDiskManagementBeanList list;
    /**
     * Internal disks (external_disk == 0) from the latest disk list, replaced on each successful
     * getH100Status. The firmware checks scan it for a disk whose status is not "7" before they
     * offer an update.
     */
    private ArrayList<HSH100DiskList.DiskListBean> mInternalMountediskList;
    /**
     * H100硬盘smart状态
     */
    private boolean smartError = false;
    /**
     * Repair-firmware dialog created on the first restartH100Dialog call and reused afterwards, so
     * later calls show it with the data from that first call.
     */
    private H100ManualUpdateDialog firmwareDialog;
    /**
     * Worker that checks or uploads the repair package. It is volatile because the worker clears
     * it while the main thread tests it for null to avoid starting a second one.
     */
    private volatile Thread firmwareThread;

    /**
     * Gateway address and access token, refetched before each request. An empty value makes the
     * request methods return without calling the device.
     */
    private String h100AccessToken, saveGateway;
    /**
     * User name of the current device account; "" when no device record exists. "admin" and ""
     * unlock the full plugin list and the more-plugins entry.
     */
    private String role;
    /**
     * Adapter of the horizontal plugin grid; the span lookup and the click handler read view types
     * from it.
     */
    private HSH100SmartLifeAdapter mSmartLifeAdapter;
    private AnimatorSet animatorSet;
    private DisplayMetrics outMetrics;

    /**
     * Returned by ButterKnife.bind and released in onDestroy, after which the bound view fields
     * can no longer be used.
     */
    private Unbinder unbinder;
    /**
     * Guide controller handed over in onShowed; the highlight click listener needs it to move to
     * the next page.
     */
    private Controller controller;
    /**
     * Set after the first showPlugins call so refreshPlugins is asked for only once. onResume
     * clears it, so each resume allows one more refresh.
     */
    private boolean mDataRefresh;
    /**
     * Same pattern for shortcuts: the first showShortcuts call asks the presenter for fresh data,
     * later calls only redraw.
     */
    private boolean mShortcutsDataRefresh;
    /**
     * One-second tick driving the restart bar. Only one timer exists at a time, because
     * showRestartLayout cancels the old one before scheduling a new one.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Guards plugins 7 and 23 against double taps while their disk query runs. Every success,
     * failure and early exit of those branches sets it back to false.
     */
    private Boolean isProcessing = false;
    /**
     * True when the phone itself has no network. It picks the warning text and is passed to the
     * help screen so that screen knows which case it explains.
     */
    private boolean isPhoneError = false;
    /**
     * 重启时进度条缓存类
     */
    private RestartBean restartBean;
    /**
     * 重启的当前进度
     */
    private int curProgress = 0;
    /**
     * Set by cancelTimer before stopping the timer. A tick already posted to the UI thread checks
     * it and returns, so a cancelled timer cannot move the bar once more.
     */
    private volatile boolean timerCanceled;
    /**
     * At most one retry dialog at a time: it is built once and cleared by either button, so a
     * second failure while it is open only reshows the same dialog.
     */
    private CustomDialog pluginRetryDialog;
    /**
     * Drag helper attached to the shortcut list; onStartDrag forwards the adapter's drag requests
     * to it.
     */
    private ItemTouchHelper mItemTouchHelper;
    private HSShortcutItemAdapter shortcutItemAdapter;
    /**
     * Set by notifyShortcutRefresh when the event arrives while the fragment is hidden. onResume
     * then asks the repository to refresh, and showShortcuts clears it.
     */
    private boolean isShortcutNeedRefresh = false;
    /**
     * Callback that opens a shortcut folder; null when the fragment was built with the no-argument
     * constructor and no setter ran.
     */
    private GoToShortcutPath goToShortcutPath;
    /**
     * Callback asked for external device data after login, launch or a device switch. Every use
     * checks it for null.
     */
    private ExternalDeviceInfo externalDeviceInfo;
    /**
     * Cached record of the current device, reread from HSDeviceInfo in several places, because a
     * device switch or update can replace the stored record.
     */
    private HSDeviceBean deviceBean;
    /**
     * Floating upload menu attached to the activity in initView. Its visibility rules sit in
     * showMainUploadMenu, and onDestroyView removes its view.
     */
    private UploadMenu mainUploadMenu;
    /**
     * Set only through setPresenter. Lifecycle methods call it without null checks, so it must be
     * assigned before onResume.
     */
    private HSH100Contract.Presenter mH100Presenter;
    /**
     * Badge on the more-plugins entry. showMoreView sets it to -1 for the flagged cases and to 0
     * to clear it.
     */
    private Badge badge;
    private boolean load;
    /**
     * Device picker built on the first tap and then only refreshed, so its device list stays
     * current without recreating the popup.
     */
    private ChooseDevicePopup chooseDevicePopup;

    /**
     * The system recreates fragments through this constructor. After a recreation both callbacks
     * are null until the setters further down run.
     */
    public MainFragment() {

    }

    /**
     * Takes the two callbacks used by the shortcut list and by the login/launch refresh. Fields
     * set here are lost when the fragment is recreated.
     */
    public MainFragment(GoToShortcutPath goToShortcutPath, ExternalDeviceInfo externalDeviceInfo) {
        this.goToShortcutPath = goToShortcutPath;
        this.externalDeviceInfo = externalDeviceInfo;
    }

    /**
     * ButterKnife fills these package-visible fields in onCreateView. After unbind in onDestroy
     * they must not be used.
     */
    @BindView(R.id.rl_shortcuts)
    RelativeLayout rlShortcuts;
    @BindView(R.id.rv_shortcuts)
    RecyclerView rvShortcuts;
    /**
     * Panel with the restart progress. Its visibility decides, together with the login layout,
     * whether the upload menu may show.
     */
    @BindView(R.id.restart_layout)
    RelativeLayout restartLayout;

    @BindView(R.id.progress_bar)
    ProgressBar restartBar;

    @BindView(R.id.tv_restart)
    TextView tvRestart;

    @BindView(R.id.tv_restart_tip)
    TextView tvRestartTip;

    @BindView(R.id.rl_smart_life)
    RelativeLayout smartLife;
    /**
     * Re-login panel slid in by showLoginLayout when the disk-list request fails with -1004.
     */
    @BindView(R.id.login_layout)
    FrameLayout loginLayout;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    /**
     * Shadow shown only while the scroll view is scrolled away from the top, on API 23 and above.
     */
    @BindView(R.id.top_shadow)
    View topShadow;
    /**
     * Animation shown while a music service exists. It plays only while that service is both
     * playing and in background-playing state.
     */
    @BindView(R.id.iv_music)
    LottieAnimationView musicAnimation;
    // 顶部控件
    @BindView(R.id.device_name)
    TextView deviceName;
    @BindView(R.id.choose_device)
    ImageView chooseDevice;//选择设备
    /**
     * Hidden in every getConncetMode call, so its text is never shown here.
     */
    @BindView(R.id.conn_mode)
    TextView connectMode;//信号强度
    /**
     * Warning line under the device name. showErrorTip sets its text, and a tap opens the network
     * help screen.
     */
    @BindView(R.id.disconnect_warning)
    TextView disconnectWarning;//未连接警告

    // 文件分类
    @BindView(R.id.img)
    TextView img;//图片
    @BindView(R.id.video)
    TextView video;//视频
    @BindView(R.id.music)
    TextView music;//音频
    @BindView(R.id.doc)
    TextView doc;//文档

    /**
     * Transfer status view; its inner task view is the second highlight of the guide.
     */
    @BindView(R.id.task_manager)
    TaskStatusView taskManager;
    /**
     * Full-screen loading overlay with an animated image, driven by loadStart and loadFinish.
     */
    @BindView(R.id.load_layout)
    RelativeLayout mLoadLayout;
    @BindView(R.id.load_img)
    ImageView mLoadImg;
    @BindView(R.id.load_tv)
    TextView mLoadTv;
    /**
     * Horizontal plugin grid, configured in initSmartLifeView.
     */
    @BindView(R.id.smart_life)
    RecyclerView smartLifeView;
    @BindView(R.id.tv_more)
    TextView tvMore;
    /**
     * Extra label on the more-plugins row; showMoreView shows it only for flag 2.
     */
    @BindView(R.id.tv_cdn)
    TextView tvCDN;
    /**
     * "Add plugin" entry shown instead of the grid header row when no plugin is left to show.
     */
    @BindView(R.id.rl_add)
    RelativeLayout rlAdd;
    /**
     * More-plugins row; it is the badge target, and hiding it also clears the badge in
     * showPlugins.
     */
    @BindView(R.id.rl_more)
    RelativeLayout rlMore;

    /**
     * Placeholder shown when there are no shortcuts or the device is logged out.
     */
    @BindView(R.id.ll_shortcut_guide)
    LinearLayout llShortcutGuide;

    @BindView(R.id.tv_login)
    TextView login;

    /**
     * Pull-down layout whose header state is reported to the hosting activity; pull-to-refresh is
     * switched off.
     */
    @BindView(R.id.pull_extend_layout)
    MainPullExtendLayout pullExtendLayout;

    @BindView(R.id.search)
    TextView search;


    /**
     * Inflates and binds the layout, then builds the upload menu, plugin grid and shortcut list,
     * and creates the presenter. activity is already set here because onCreate always runs before
     * onCreateView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Binding must happen before initView, which touches the bound grid, shortcut list and
        // pull layout.
        unbinder = ButterKnife.bind(this, view);
        // Messages sent to this handler land in handlerMessage.
        mHandler = new HandlerUtils.HandlerHolder(this);
        initView();
        // View.setOnScrollChangeListener exists only from API 23; on older systems the top shadow
        // stays as the layout sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > 0) {
                        topShadow.setVisibility(View.VISIBLE);
                    } else {
                        topShadow.setVisibility(View.GONE);
                    }
                }
            });
        }
        // The presenter is built with this view. The presenter field itself is only filled through
        // setPresenter.
        new HSH100Presenter(context, this);
        // First draw with no data: the shortcut guide becomes visible, and the first showShortcuts
        // call also requests real data from the presenter.
        showShortcuts(null);
        return view;
    }

    /**
     * Caches the hosting activity for the rest of the lifecycle, before any view is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity = getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if this object is already registered, which can happen when the view is
        // created again while onDestroy has not run. The catch keeps that from breaking view
        // creation.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        KLog.d("lvjinhui", "onViewCreated");
        // Without a stored record, role becomes "" and the header text is left unchanged.
        // Otherwise the account name and header text are taken from the record.
        deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        // Makes the next request fetch a new access token, since the page may open after a login
        // or a device change.
        HSApplication.isNeedRefreshToken = true;
        if (deviceBean == null) {
            role = "";
        } else {
            role = deviceBean.getUserName();
            setStarText(deviceBean);
        }
        // Both flags come from the activity's intent and decide below whether a disk check and the
        // external device query run right away.
        Intent intent = activity.getIntent();
        if (intent != null) {
            isLauncher = intent.getBooleanExtra("isLauncher", false);
            isFromLogin = intent.getBooleanExtra("is_from_login", false);
        }
        // The guide runs before the first data load. While it shows, it sets isUpdateDialogShow,
        // which holds back the update dialogs that refreshData may lead to.
        showGuide();
        refreshData();
        // A disk SMART check and the external device query run only on a fresh login or launch,
        // not on every view creation.
        if (isFromLogin || isLauncher) {
            showDiskError();
            if (externalDeviceInfo != null) {
                externalDeviceInfo.getExternalDeviceInfo();
            }
        }
    }

    /**
     * Once the activity exists: unless the activity came from login, the page shows online and
     * either starts a new connection or, when launched and already connected, refreshes. Then the
     * restart panel is restored.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.d("lvjinhui", "onActivityCreated");
        MainActivitySecondVer mainActivity = (MainActivitySecondVer) getActivity();
        // mainActivity.isFromLogin is the activity's own flag, not this fragment's isFromLogin
        // field read from the intent.
        if (mainActivity != null && !mainActivity.isFromLogin) {
            onlineShow();
            if (!isLauncher) {
                XLog.d("ConnectDevice", "MainFragment重建");
                ConnectDevice.getInstance().startConnect();
            } else {
                if (ConnectDevice.getInstance().isConnected) {
                    refreshView();
                }
            }
        }
        // An app-level restart type (not -1) means a restart started in this process, so the panel
        // is restored without assuming success. Otherwise the device's stored type is used and the
        // connection state counts as success.
        if (HSApplication.restartingType!=-1){
            showRestartLayout(HSApplication.restartingType,false);
        }else {
            showRestartLayout(ToolUtils.getDevRestartingType(), ConnectDevice.getInstance().isConnected);
        }
    }

    /**
     * Registers for device switches (undone in onStop), reloads device data, restarts the
     * presenter and runs the checks that should happen on every return to the page.
     */
    @Override
    public void onResume() {
        super.onResume();
        HSToggleDeviceListenerManager.getInstance().registerListener(this);
        DeviceNameUtils.refreshDeviceName(context);
        MobclickAgent.onPageStart("MainFragment");
        initData();
        // The one-time first-scan flag is cleared on the first resume so later resumes do not
        // treat the login as new.
        if (SharedPreferencesUtil.getIFH100FirstScanedAndLogin(context)) {
            SharedPreferencesUtil.setIFH100FirstScanedAndLogin(context, false);
        }
        // Cleared so the next showPlugins asks the presenter for a fresh plugin list once more.
        mDataRefresh = false;
        mH100Presenter.start();
        HSOfflineDownloadActivity.jumpToBtByClipboard(getActivity());

        // Camera capability results come back through mHandler into handlerMessage.
        HSIPCUtil.getIPCCap(getActivity(), mHandler);

        // App version check, rate-limited to once per day by APPCheckUpdate.
        APPCheckUpdate(this);

        // Only sets the warning when the phone is offline; it does not hide it when the network
        // returns, which is left to the online events.
        isPhoneError = !HSWIFIUtil.isConnectNetwork(HSApplication.getInstance());

        if (isPhoneError) {
            disconnectWarning.setVisibility(View.VISIBLE);
        }

        // Redraws the shortcut rows first, then asks for new data only if an event arrived while
        // the page was hidden.
        if (shortcutItemAdapter != null) {
            shortcutItemAdapter.refresh();
        }
        if (isShortcutNeedRefresh) {
            HSShortcutsRepository.notifyRefreshShortcut();
        }
        // A non-empty connect mode means a connection exists, so pending shared files can go on to
        // the disk check.
        if (!TextUtils.isEmpty(HSApplication.CONNECT_MODE)) {
            onThirdShareConnectSuc();
        }
        isPlayingMusic();
        getMemberbenefits();
    }

    /**
     * Shows at most one membership dialog per call, and only while visible and no other update
     * dialog is up. Flags keyed by the stored phone number make each dialog appear once per
     * account: vipType 0 gives the new-member one, and vipType 1 with vipStatus 0 gives the
     * first-charge one.
     */
    private void getMemberbenefits() {
        if (isVisible() && !HSApplication.isUpdateDialogShow) {
            String phone = SharedPreferencesUtil.getPersistentData(HSApplication.mContext, "phone", "");
            // The keys are the phone number plus a suffix, so an empty phone gives the keys
            // "newMember" and "firstCharge".
            boolean isNewMember = (boolean) SharedPreferencesUtil.getParam(HSApplication.mContext, phone + "newMember", false);
            boolean isFirstCharge = (boolean) SharedPreferencesUtil.getParam(HSApplication.mContext, phone + "firstCharge", false);
            VipInfo vipInfo = HSApplication.getVipInfo();
            HSGetMemberBenefitsDialog firmwareDialog;
            if (vipInfo != null) {
                if (!isNewMember && vipInfo.getVipType() == 0) {
                    firmwareDialog = new HSGetMemberBenefitsDialog(getActivity(), true);
                    // The global flag is raised before show so no other update dialog opens on top
                    // of this one.
                    HSApplication.isUpdateDialogShow = true;
                    firmwareDialog.show();
                    SharedPreferencesUtil.setParam(HSApplication.mContext, phone + "newMember", true);
                } else if (!isFirstCharge && vipInfo.getVipType() == 1 && vipInfo.getVipStatus() == 0) {
                    //首次充值
                    firmwareDialog = new HSGetMemberBenefitsDialog(getActivity(), false);
                    HSApplication.isUpdateDialogShow = true;
                    firmwareDialog.show();
                    SharedPreferencesUtil.setParam(HSApplication.mContext, phone + "firstCharge", true);
                }
            }


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainFragment");
    }

    /**
     * Shows the music indicator only while a playback service exists, and animates it only when
     * that service is both playing and playing in the background.
     */
    private void isPlayingMusic() {
        if (HSApplication.getmService() != null) {
            musicAnimation.setVisibility(View.VISIBLE);
            if (HSApplication.getmService().isBackgroundPlaying() && HSApplication.getmService().isPlaying()) {
                musicAnimation.playAnimation();
            } else {
                musicAnimation.cancelAnimation();
            }
        } else {
            musicAnimation.cancelAnimation();
            musicAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding only refreshes the shortcut rows. Showing again repeats the resume work: data,
     * shortcuts, music state, plugins and member dialogs.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (shortcutItemAdapter != null) {
                shortcutItemAdapter.refresh();
            }
        } else {
            initData();
            HSShortcutsRepository.notifyRefreshShortcut();
            isPlayingMusic();
            mH100Presenter.refreshPlugins();
            getMemberbenefits();
        }
    }

    /**
     * Builds the floating upload menu and both lists before showMainUploadMenu, which reads
     * shortcutItemAdapter and would fail if the adapter did not exist yet.
     */
    public void initView() {
        mainUploadMenu = new UploadMenu.Builder()
                .attachToActivity(getActivity())
                .Inx(5)
                .build();
        initSmartLifeView();
        initShortcutView();
        showMainUploadMenu();
        pullExtendLayout.setPullRefreshEnabled(false);
        // The hosting activity must be MainActivitySecondVer, since it is cast here to receive
        // header show and hide changes.
        pullExtendLayout.setHeaderShownListener((MainActivitySecondVer) getActivity());
    }

    /**
     * Full reload used at start and after a successful connection: refresh the device name and SDK
     * setting, then the same steps as initData.
     */
    private void refreshData() {
        DeviceNameUtils.refreshDeviceName(context);
        HSH100Util.H100UseEZOpenSDK();
        initData();
    }

    /**
     * Reads the gateway and token, requests the disk list at once and schedules the firmware
     * version query five seconds later.
     */
    public void initData() {
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        getH100Status(saveGateway, h100AccessToken);
        //获取OrbwebId
        ServerUploadManager.Companion.getInstance().getZenvivioId(null);
        //获取H100版本信息
        Handler handler = new Handler();
        // A plain Handler bound to the calling thread runs getH100Version after 5000 ms; its
        // callback is not tied to mHandler, so removing mHandler's messages in onDestroy does not
        // cancel it.
        handler.postDelayed(new Runnable() {
            public void run() {
                getH100Version();
            }
        }, 5000);
    }

    /**
     * Runs after a connection succeeds: shared-file upload continues, the presenter reloads, and
     * on login, launch or device switch the disk check and external info request run.
     */
    private void refreshView() {
        onThirdShareConnectSuc();
        mH100Presenter.start();
        if (isFromLogin || isLauncher || isChangeDevice) {
            showDiskError();
            if (externalDeviceInfo != null) {
                externalDeviceInfo.getExternalDeviceInfo();
            }
            // The document cache check is skipped after a device switch and runs only for login or
            // launch.
            if (!isChangeDevice) {
                HSFileCacheManager.getInstance().initDocCheck(activity);
            }
        }
    }


    /**
     * Shows the overlay and loads the animated loading image with Glide, keeping the source on
     * disk for later calls.
     */
    public void loadStart() {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    /**
     * Clearing the image with resource 0 stops the animation before the overlay is hidden.
     */
    public void loadFinish() {
        load = false;
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a three-step guide over the add button, the transfer view and the mine tab, only for a
     * logged-in device and only until the "guidePage" flag is cleared on removal.
     */
    private void showGuide() {

        // Defaults to true, so a fresh install shows the guide once a device is logged in.
        boolean showGuidePage = (boolean) SharedPreferencesUtil.getParam(HSApplication.mContext, "guidePage", true);
        if (deviceBean == null) {
            return;
        }
        boolean isLogin = deviceBean.getIsLogin() == 1;
        if (!showGuidePage || !isLogin) {
            return;
        }
        View upload = activity.findViewById(R.id.warp_mine);
        View addBtn = activity.findViewById(R.id.add_btn);
        // The add button is forced visible for the first page and hidden again when page 1 opens.
        addBtn.setVisibility(View.VISIBLE);
        // 点击高亮区域时通过反射读取当前页序号并跳到下一页
        HighlightOptions clickAll = new HighlightOptions.Builder()
                .setOnClickListener(v -> {
                    try {
                        Field current = controller.getClass().getDeclaredField("current");
                        current.setAccessible(true);
                        int pageIndex = (int) current.get(controller);
                        controller.showPage(pageIndex + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .build();
        // NewbieGuide.with(this) ties the guide to this fragment.
        NewbieGuide.with(this)
                .setLabel("guide")/*页面标识*/
                .alwaysShow(true)  //每次启动apk时都展示引导。
                .setOnPageChangedListener(page -> {
                    if (page == 1) {
                        addBtn.setVisibility(View.GONE);
                    }
                    KLog.e("guide", "change page " + page);
                })
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                        MainFragment.this.controller = controller;
                        HSApplication.isUpdateDialogShow = true;
                        KLog.e("guide", "onShowed");
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        KLog.e("guide", "onRemoved");
                        SharedPreferencesUtil.setParam(HSApplication.mContext, "guidePage", false);
                        // 显示升级对话框
                        HSApplication.isUpdateDialogShow = false;
                        UpdateUtil.checkH100NeedUpdate(MainFragment.this.getActivity(), HSDeviceInfo.CURRENT_SN, mHandler);
                        if (animatorSet != null) {
                            animatorSet.cancel();
                        }
                    }
                })
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(addBtn, HighLight.Shape.CIRCLE, clickAll)
                        .setLayoutRes(R.layout.guide_upload)
                )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(taskManager.getTaskView(), HighLight.Shape.CIRCLE, 0, 10, clickAll)
                        .setLayoutRes(R.layout.guide_transfer)
                )
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(upload, HighLight.Shape.CIRCLE, clickAll)
                        .setLayoutRes(R.layout.guide_more)
                )
                .show();

    }

    /**
     * Runs checkAppVersion only when more than 24*60*60*1000 = 86,400,000 ms have passed since the
     * stored "APPCheckUpdateTime". With the default 0, any current clock passes.
     */
    private void APPCheckUpdate(MainFragment fragment) {
        long checkTime = (long) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "APPCheckUpdateTime", 0l);
        if (System.currentTimeMillis() > checkTime + 24 * 60 * 60 * 1000) {
            fragment.checkAppVersion();
        }
    }

    /**
     * app 升级检测
     */
    private void checkAppVersion() {
        // The device's stored version is used when present. Otherwise it is fetched once, and a
        // failed fetch stores "1.0" so later calls skip the request.
        String h100Tutk = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "tutkVersion", "");
        if (!TextUtils.isEmpty(h100Tutk)) {
            compareAppAndTutk(h100Tutk);
        } else {
            getH100ModuleVersion();
        }
    }

    private void compareAppAndTutk(String h100Tutk) {
        // Versions are compared part by part, digit-only parts numerically, so "1.10" is newer
        // than "1.9". Only a positive result, meaning the device version is newer than the app's,
        // opens the dialog.
        int compare = 0;
        // If compareVersion throws, compare stays 0, so no dialog opens.
        try {
            compare = HSH100Util.compareVersion(h100Tutk, HSApplication.APP_TUTK);
        } catch (Exception e) {
            e.printStackTrace();
        }

        KLog.e("compareAppAndTutk:" + compare + " " + h100Tutk + " " + HSApplication.APP_TUTK);

        if (compare > 0) {
            showAppUpdate();
        }
    }

    /**
     * One-button notice only: confirm dismisses it and starts nothing else.
     */
    private void showAppUpdate() {

        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.update_title));
        builder.setMessage(getString(R.string.app_update_tip));
        builder.setPositiveButton(getActivity().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        builder.create().show();

    }

    /**
     * 显示该版本可以升级了
     *
     * @param updateBean :
     */
    private void showUpdateDialog(String sn, HSDeviceUpdateBean updateBean) {
        // Opens the update dialog only for the current device, while visible and while no other
        // update dialog is shown, then records the check time both on the device record and under
        // "H100CheckUpdateTime".
        if (sn.equals(HSDeviceInfo.CURRENT_SN) && isVisible()) {
            if (!HSApplication.isUpdateDialogShow) {
                new H100ManualUpdateDialog(getActivity(), updateBean, mHandler, true).show();
                HSApplication.isUpdateDialogShow = true;
                long checkTime = System.currentTimeMillis();
                HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                deviceBean.setCheckUpdateTime(String.valueOf(checkTime));
                HSDeviceInfo.updateDevice(deviceBean);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", checkTime);
            }
        }
    }

    /**
     * Asks the device for get_cap_info on the 1.1 config endpoint and caches its tutk_ver before
     * comparing it with the app.
     */
    private void getH100ModuleVersion() {
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(saveGateway)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_cap_info");
        // A missing "tutk_ver" makes getString throw before the code check, so such a reply stores
        // nothing.
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("cym getH100ModuleVersion: ", response.toString());
                try {
                    int code = response.getInt("code");
                    String tutk_ver = response.getString("tutk_ver");
                    if (code == 0) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion", tutk_ver);
                        compareAppAndTutk(tutk_ver);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("cym onFailure: ", statusCode + " " + errorMsg);
                // Storing "1.0" on failure gives checkAppVersion a non-empty value next time, so
                // it compares instead of requesting again.
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion", "1.0");
            }
        });
    }

    /**
     * First step of the camera plugin: asks the quota endpoint for disks and forwards the list, or
     * a failure, to handlerMessage as GETH100SPACE. Without a gateway nothing starts and the busy
     * flag stays as it was.
     */
    private void getH100space() {
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String access_token = ToolUtils.getH100Token();

        if ((saveGateway != null) && (saveGateway.length() > 0)) {
            isGetH100Info = true;
            loadStart();
            Map<String, String> params = new HashMap<>();
            params.put("access_token", access_token);
            params.put("action", "get_space");
            // Success posts arg1 0 with the disk list as obj; failure posts arg1 -1 with no obj,
            // which handlerMessage turns into a request-failed toast.
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList response) {

                    isGetH100Info = false;
                    KLog.e("查询H100磁盘列表信息成功：" + statusCode + " " + response.getDisk_list());
                    mHandler.sendMessage(mHandler.obtainMessage(GETH100SPACE, 0, 0, response.getDisk_list()));
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {

                    isGetH100Info = false;
                    KLog.e("zyq", "查询H100磁盘列表信息异常：" + statusCode + " " + errorMsg);
                    mHandler.sendMessage(mHandler.obtainMessage(GETH100SPACE, -1, -1));
                }
            });
        }
    }


    /**
     * 判断磁盘是否有异常，弹出提示
     */
    private void showDiskError() {
        // Only the admin account on firmware V1.7.5 or newer checks disk SMART health.
        HSDeviceBean device = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (device != null && "admin".equals(device.getUserName()) && HSH100Util.isSupportVersion(getActivity(), "V1.7.5")) {
            getDiskStatus();
        }
    }

    /**
     * 获取H100外接/内置硬盘smart信息
     */
    private void getDiskStatus() {
        // Reads the disk_manage list and sets smartError when any disk with form "HDD" reports
        // SMART status "error". It then shows one warning dialog unless the shared DialogUtil
        // dialog is already open.
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(h100AccessToken)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "disk_manage");
        String url = saveGateway + "/rest/1.1/config";

        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                KLog.e("lvjinhui", "getDiskStatus--->onSuccess: " + response.toString());
                // Reset before the scan so one healthy reply clears an earlier error. The flag
                // also keeps the plain update dialog back in handlerMessage case 11.
                smartError = false;
                Type type = new TypeToken<HSHardDiskManagementBeanList>() {
                }.getType();
                try {
                    list = new Gson().fromJson(response.toString(), type);
                } catch (JsonSyntaxException e) {
                    KLog.e(e.toString());
                }
                if (list != null && list.getDisk_list() != null) {
                    for (int i = 0; i < list.getDisk_list().size(); i++) {
                        HSHardDiskManagementBeanList.HSHardDiskManagementBean bean = list.getDisk_list().get(i);
                        if ("HDD".equals(bean.getDiskForm())) {
                            if ("error".equals(bean.getSmartStatus())) {
                                smartError = true;
                            }
                        }
                    }
                    if (smartError) {
                        if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                            return;
                        }
                        DialogUtil.showOneButtonDialog(getActivity(), getString(R.string.disk_error),
                                getString(R.string.disk_error_message),
                                getString(R.string.konwn), false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (DialogUtil.dialog != null) {
                                            DialogUtil.dialog.dismiss();
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
            }
        });
    }

    /**
     * 查询H100硬盘空间情况
     */
    private void getH100Status(String saveGateway, String h100AccessToken) {
        // Hides the signal label, then, when a gateway is known, fetches the disk list. Success
        // stores it app-wide, marks the page online, summarises internal disks and may start the
        // daily repair-firmware query.
        getConncetMode();//信号强度
        if (!ToolUtils.isEmpty(saveGateway)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", h100AccessToken);
            params.put("action", "get_space");

            if (HSH100Util.isSupportVersion(context, "V1.10.0"))
                params.put("mode", "1");

            // The request goes through RequestApi.getDiskList; a -1004 failure shows the re-login
            // panel.
            RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList response) {

                    float usedSpace = 0;
                    float totalSapce = 0;
                    // The app-wide disk list and the upload manager's disk map are refreshed
                    // before the view work, so other screens see the new disks.
                    if (response != null) {
                        HSApplication.getInstance().setDiskList(response);
                        try {
                            HSUploadFileManager.getInstance().initDiskListMap(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Online UI is shown on any success, even when the disk list turns out to be
                    // empty.
                    onlineShow();
                    KLog.d("online", "更新磁盘数据");
                    KLog.e("Intercept", "隐藏重新登录按钮");
                    // In "sadp" connect mode the heartbeat job is resumed if it was suspended, or
                    // scheduled if none exists.
                    if ("sadp".equals(HSApplication.CONNECT_MODE)) {
                        if (HSApplication.getJobSchesuler() != null) {
                            if (HSApplication.getJobSchesuler().suspendFlag) {
                                HSApplication.getJobSchesuler().resume();
                            }
                        } else {
                            HeartBeatJob.scheduleJob();
                        }
                    }
                    List<HSH100DiskList.DiskListBean> diskListBeanList = response.getDisk_list();
                    boolean isMountedDiskEmpty = true;
                    // A null disk_list skips all disk work; usedSpace and totalSapce stay 0 and
                    // are still saved to the device record below.
                    if (diskListBeanList != null) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
                        if (diskListBeanList.size() > 0) {
                            // 查找已经挂载的磁盘
                            List<HSH100DiskList.DiskListBean> mountedDiskList = new ArrayList<HSH100DiskList.DiskListBean>();
                            for (int i = 0; i < diskListBeanList.size(); i++) {
                                String state = diskListBeanList.get(i).getStatus();
                                if ("mounted".equals(state)) {
                                    mountedDiskList.add(diskListBeanList.get(i));
                                }
                            }
                            // The count of disks with status "mounted" is saved as
                            // "h100MountedDiskNum"; any mounted disk allows the firmware query
                            // below.
                            int size = mountedDiskList.size();
                            StringUtil.initRootPath(diskListBeanList);
                            //将当前已挂载磁盘数保存在shared preferences
                            SharedPreferencesUtil.setH100Param(context, "h100MountedDiskNum", size);
                            if (size > 0) {
                                isMountedDiskEmpty = false;
                            }
                            // The list is replaced, not cleared, so a firmware worker holding a
                            // copy of the old list is not affected.
                            mInternalMountediskList = new ArrayList<HSH100DiskList.DiskListBean>();
                            boolean isFirstDisk = true;
                            for (int i = 0; i < diskListBeanList.size(); i++) {
                                KLog.i("jwzUpdate", "diskInfo:" + diskListBeanList.get(i).getStatus());
                                if (diskListBeanList.get(i).getExternal_disk() == 0) {
                                    mInternalMountediskList.add(diskListBeanList.get(i));
                                    // The first internal disk in reply order becomes
                                    // H100_MajorDisk_Path, the target used later for installing a
                                    // repair package.
                                    if (isFirstDisk) {
                                        KLog.i("jwzUpdate", "根目录：" + diskListBeanList.get(i).getDisk_path());
                                        HSApplication.H100_MajorDisk_Path = diskListBeanList.get(i).getDisk_path();
                                        isFirstDisk = false;
                                    }
                                }
                            }
                            if (mInternalMountediskList.size() > 0) {
                                for (int i = 0; i < mInternalMountediskList.size(); i++) {
                                    HSH100DiskList.DiskListBean diskListBean = mInternalMountediskList.get(i);
                                    // Disks with status "7" or zero total are left out of the
                                    // sums. Example: internal disks (used 100, total 500, status
                                    // "mounted") and (used 20, total 0) give 100 of 500.
                                    if (!"7".equals(mInternalMountediskList.get(i).getStatus()) && diskListBean.getTotal_space() != 0) {
                                        usedSpace += diskListBean.getUsed();
                                        totalSapce += diskListBean.getTotal_space();
                                    }
                                }
                            }
                        }
                    }
                    // Without a stored device record nothing is saved and the firmware query is
                    // skipped.
                    deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (deviceBean == null) {
                        return;
                    }

                    if (usedSpace != used || mInternalMountediskList == null || mInternalMountediskList.size() == 0) {
                        deviceBean.setUsedStorage(String.valueOf(usedSpace));
                        deviceBean.setTotalStorage(String.valueOf(totalSapce));
                        HSDeviceInfo.updateDevice(deviceBean);
                    }

                    // Admin only, with at least one mounted disk, and at most once per day per
                    // device, keyed by SN + "H100QueryFirmwareTime". That time is written only
                    // when restartH100Dialog actually shows its dialog.
                    if ("admin".equals(deviceBean.getUserName()) && !isMountedDiskEmpty) {
                        long h100checkUpdateTime = (long) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "H100QueryFirmwareTime", 0l);
                        if (System.currentTimeMillis() > h100checkUpdateTime + 24 * 60 * 60 * 1000) {
                            String version = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "versionID", "");
                            // The RxJava call runs on the io scheduler and delivers on the main
                            // thread; only a 200 reply posts message 101, with arg1 set to
                            // needUpgrade.
                            HSRetrofitClient
                                    .getInstance()
                                    .create(WebService.class)
                                    .queryFirmwareVersionRepair(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API105, version, deviceBean.getFirmwareVersion()))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(revoceData -> {
                                        if (revoceData.getCode() == 200) {
                                            HSRepairFirmwareBean.DataBean data = revoceData.getData();
                                            Message msg = Message.obtain();
                                            msg.what = 101;
                                            msg.obj = revoceData;
                                            msg.arg1 = data.getNeedUpgrade();
                                            mHandler.sendMessage(msg);
                                        }
                                    }, v -> KLog.e("服务器查询固件更新失败"));
                        }
                    }
                }

                @Override
                public void onFail(int statusCode, String errorMsg) {
                    try {
                        // -1004 shows the re-login panel; any other failure hides it and gives the
                        // upload menu back. View access sits in the try because the callback can
                        // arrive after the view is gone.
                        if (statusCode == -1004) {
                            showLoginLayout();
                            KLog.e("Intercept", "显示重新登录按钮");
                        } else {
                            loginLayout.setVisibility(View.INVISIBLE);
                            showMainUploadMenu();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Slides the re-login panel up from its measured height with an overshoot over 500 ms and
     * hides the upload menu. showMainUploadMenu refuses to show while this panel is visible.
     */
    private void showLoginLayout() {
        if (loginLayout.getVisibility() != View.VISIBLE) {
            loginLayout.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(loginLayout, "translationY", loginLayout.getMeasuredHeight(), 0f);
            objectAnimator.setInterpolator(new OvershootInterpolator());
            objectAnimator.setDuration(500);
            objectAnimator.start();
            mainUploadMenu.hide();
        }
    }

    /**
     * Shows and advances the restart bar for type 1 (restart, 120 s) or another type (update, 300
     * s), resuming from the progress stored for that type. isRestartSucc means the device is
     * reachable again, which speeds the bar to the end instead of creeping.
     */
    private void showRestartLayout(int type, boolean isRestartSucc) {
        // Called from events that can arrive after the views are unbound; any pending timer is
        // stopped then too.
        if (restartLayout == null || restartBar == null || mainUploadMenu == null) {
            cancelTimer();
            return;
        }
        int totalTime;
        if (type == 1) {
            totalTime = RESTART_TOTALTIME;
        } else {
            totalTime = UPDATE_TOTALTIME;
        }
        // -1 means no restart is pending: hide the panel and stop ticking.
        if (type == -1) {

            KLog.e("restart", "无任务隐藏重启弹窗");
            restartLayout.setVisibility(View.GONE);
            cancelTimer();
            return;
        }
        // Slide-in and texts run only on first show, so later calls only adjust progress. The
        // number in the tip, 2 or 5, is RESTART_TOTALTIME or UPDATE_TOTALTIME in minutes.
        if (restartLayout.getVisibility() != View.VISIBLE) {
            restartLayout.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(restartLayout, "translationY", restartLayout.getMeasuredHeight(), 0f);
            objectAnimator.setInterpolator(new OvershootInterpolator());
            objectAnimator.setDuration(500);
            objectAnimator.start();
            mainUploadMenu.hide();
            tvRestart.setText(type == 1 ? getString(R.string.rebooting_device) :
                    getString(R.string.update_restart_device));
            tvRestartTip.setText(type == 1 ? String.format(getString(R.string.restart_message), 2) :
                    String.format(getString(R.string.restart_message), 5));
        }

        restartBar.setMax(totalTime);
        // Zero start time means no stored entry: the start is stamped now and saved, and the timer
        // starts from the current curProgress.
        restartBean = getCurProgress(type);
        long currentTime = System.currentTimeMillis() / 1000;
        if (restartBean.getStartTime() != 0) {
            long timeDValue = currentTime - restartBean.getStartTime();
            if (isRestartSucc) {
                // Within 30 s of the start a success is not trusted; the method returns without
                // touching the running timer.
                if (timeDValue <= 30) {
                    return;
                }
                HSApplication.restartingType = -1;
                // After more than 600 s (but under a day) the panel closes without dropping the
                // stored entry, except that a plain restart toasts success and deletes its entry.
                // After a day the entry is deleted too.
                if (timeDValue < 24 * 3600 && timeDValue > 600) {
                    hideRestartLayout(type, false);
                    if (type == 1) {
                        ToastUtil.showLongToast(getString(R.string.device_restart_success));
                        CommonDao.getInstance().deleteValue(type);
                    }
                    return;
                } else {
                    if (timeDValue >= 24 * 3600) {
                        hideRestartLayout(type, true);
                        return;
                    }
                }
                // Otherwise the bar jumps just past 90% and the fast timer finishes it. Type 1:
                // (int)(120*0.9)+1 = 109; type 2: 271.
                curProgress = (int) (totalTime * 0.9) + 1;
                restartBar.setProgress(curProgress);
                KLog.e("restart", "重启成功：" + curProgress);
            } else {
                KLog.d("restart", "缓存的进度：" + restartBean.getCurProgress());
                KLog.d("restart", "时间差：" + (currentTime - restartBean.getStartTime()));
                // While still within the expected time, progress is the stored value plus seconds
                // since its last save. Example: stored 40 at time T, now T+15, gives 55, capped at
                // 109 for a restart.
                if (timeDValue <= totalTime) {
                    curProgress = restartBean.getCurProgress() + (int) (currentTime - restartBean.getTime());
                    if (curProgress >= totalTime * 0.9) {
                        curProgress = (int) (totalTime * 0.9) + 1;
                    }
                } else {
                    // Past the expected time but under 600 s the bar stays at the cap; at 600 s or
                    // more the panel closes and the entry is kept.
                    if (timeDValue >= 600) {
                        hideRestartLayout(type, false);
                        return;
                    } else {
                        curProgress = (int) (totalTime * 0.9) + 1;
                    }
                }
            }
        } else {
            restartBean.setStartTime(currentTime);
            setCurProgress(type, restartBean);
        }

        // A new timer replaces the old one, so repeated calls never leave two timers ticking.
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so each view update is posted to the UI
                // thread, where timerCanceled is checked first.
                ToolUtils.runOnUiThread(() -> {
                    if (timerCanceled) {
                        return;
                    }
                    try {
                        // Success mode adds 5 per second: from 109 it takes three ticks (114, 119,
                        // 124) to pass 120. Only a plain restart closes the panel here; for an
                        // update, getH100Version closes it.
                        if (isRestartSucc) {
                            curProgress = curProgress + 5;
                            restartBar.setProgress(curProgress);
                            if (curProgress >= totalTime) {
                                KLog.w("restart", "重启完成清空数据");
                                if (type == 1) {
                                    hideRestartLayout(type, true);
                                    ToastUtil.showLongToast(getString(R.string.device_restart_success));
                                }
                            }
                        } else {
                            KLog.w("restart", "重启进度：" + curProgress);
                            long endTime = System.currentTimeMillis() / 1000;
                            long timeDValue = endTime - restartBean.getStartTime();
                            // Creeping mode adds 1 per second up to 90% and stores progress and
                            // tick time each second, so a recreated fragment resumes from the same
                            // point.
                            if (curProgress <= totalTime * 0.9) {
                                curProgress = curProgress + 1;
                                restartBar.setProgress(curProgress);
                                restartBean.setTime(endTime);
                                restartBean.setCurProgress(curProgress);
                                setCurProgress(type, restartBean);
                            } else {
                                restartBar.setProgress((int) (totalTime * 0.9));
                                // Stuck at 90% for 600 s or more since the start, the panel closes
                                // and the stored entry stays.
                                if (timeDValue >= 600) {
                                    hideRestartLayout(type, false);
                                    KLog.e("restart", endTime + " " + restartBean.getStartTime() + " " + "超过十分钟定时器取消");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        KLog.e("restart", e.toString());
                        // Any failure inside a tick stops the timer so the error is not repeated
                        // every second.
                        cancelTimer();
                    }
                });
            }
        };
        // First run is immediate, then every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
        timerCanceled = false;
    }

    /**
     * Saves the progress entry as JSON under the restart type, inserting when none exists and
     * updating otherwise. Errors are only logged.
     */
    private void setCurProgress(int type, RestartBean progressCache) {
        try {
            KLog.w("restart", HSDeviceInfo.CURRENT_SN + " " + "更新数据：" + progressCache.getStartTime() + " " + progressCache.getTime());
            if (ToolUtils.isEmpty(CommonDao.getInstance().getValue(type))) {
                CommonDao.getInstance().setValue(type, FileUtil.bean2Json(progressCache));
            } else {
                CommonDao.getInstance().upDateValue(type, FileUtil.bean2Json(progressCache));
            }
        } catch (Exception e) {
            KLog.w("restart", "插入数据错误：" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Loads the entry for a type. A missing value, bad JSON or a null parse result all give a
     * fresh RestartBean with zero times, which callers read as "not started".
     */
    private RestartBean getCurProgress(int type) {
        try {
            String value = CommonDao.getInstance().getValue(type);
            RestartBean progressCache = new Gson().fromJson(value, RestartBean.class);
            if (progressCache == null) {
                return new RestartBean();
            }
            return progressCache;
        } catch (Exception e) {
            e.printStackTrace();
            return new RestartBean();
        }
    }

    /**
     * Stops ticking, resets progress to 0 and gives the upload menu back. delete decides whether
     * the stored entry is dropped, and a kept entry can resume on the next call.
     */
    private void hideRestartLayout(int type, boolean delete) {
        cancelTimer();
        curProgress = 0;
        restartLayout.setVisibility(View.GONE);
        showMainUploadMenu();
        if (delete) {
            CommonDao.getInstance().deleteValue(type);
        }
    }

    /**
     * Does nothing when no timer exists. Otherwise the flag is raised before cancel, so ticks
     * already posted to the UI thread see it and skip.
     */
    private void cancelTimer() {
        if (timer != null) {
            timerCanceled = true;
            timer.cancel();
            timer = null;
            timerTask = null;
            KLog.e("restart", "重置定时器取消");
        }
    }

    /**
     * Always hides the signal label; the try keeps a missing view from breaking getH100Status.
     */
    private void getConncetMode() {
        try {
            connectMode.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs five seconds after initData. It reads get_sys_info and, for the current device only,
     * settles a pending update restart, then stores version, version code, versionID and rcode.
     */
    private void getH100Version() {
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(saveGateway)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                KLog.e("cym onSuccess: ", response.toString());
                try {
                    String serial_number = response.getString("serial_number");

                    // A reply from a different serial is ignored, so a slow answer after a device
                    // switch cannot overwrite the new device's data.
                    if (!TextUtils.isEmpty(HSDeviceInfo.CURRENT_SN) && serial_number.equals(HSDeviceInfo.CURRENT_SN)) {

                        String firmware_version = response.getString("version");
                        String version_code = null;
                        int mem_size;
                        if (response.has("version_code")) {
                            version_code = response.getString("version_code");
                        }
                        if (response.has("mem_size")) {
                            mem_size = response.getInt("mem_size");
                        }
                        HSDeviceBean updateDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                        if (updateDeviceBean != null) {
                            // Type 2 is the update restart. Only an entry with both times set is
                            // judged, and only once more than 30 s have passed since the start.
                            restartBean = getCurProgress(2);
                            if (restartBean.getTime() != 0 && restartBean.getStartTime() != 0) {
                                long currentTime = System.currentTimeMillis() / 1000;
                                KLog.d("restart", "缓存的进度：" + restartBean.getCurProgress());
                                KLog.d("restart", "时间差：" + (currentTime - restartBean.getStartTime()));
                                XLog.d("update_info", "首页更新重启时间差：" + (currentTime - restartBean.getStartTime()));
                                if (currentTime - restartBean.getStartTime() > 30) {
                                    if (currentTime - restartBean.getStartTime() <= 24 * 3600) {
                                        boolean isNewVersion;
                                        // version_code is compared when the reply has one,
                                        // otherwise the version string. The comparison runs before
                                        // the record is updated with the new version further down.
                                        if (!TextUtils.isEmpty(version_code)) {
                                            isNewVersion = UpdateUtil.isH100hasNewVersion(activity, version_code);
                                        } else {
                                            isNewVersion = UpdateUtil.isH100hasNewVersion(activity, firmware_version);
                                        }
                                        KLog.d("restart", "更新判断参数：" + updateDeviceBean.getFirmwareVersion() + " " + updateDeviceBean.getVersionCode() + " " + isNewVersion);
                                        XLog.d("update_info", "首页更新判断参数（本地数据库记录）：" + updateDeviceBean.getFirmwareVersion() + " " + updateDeviceBean.getVersionCode() + " " + isNewVersion + "\n 当前固件版本信息" + firmware_version + " " + version_code);
                                        // A stored record missing either version field skips the
                                        // verdict. Success notifies, toasts if the app is in front
                                        // and closes the panel; failure offers a retry only when
                                        // no restart is running in this process.
                                        if (!ToolUtils.isEmpty(updateDeviceBean.getFirmwareVersion()) && !ToolUtils.isEmpty(updateDeviceBean.getVersionCode())) {
                                            if (isNewVersion) {
                                                KLog.d("restart", "更新提示");
                                                XLog.d("update_info", "首页更新提示");
                                                PushMessageManager.getInstance().sendDeviceUpdateSuccessNotification(getActivity());
                                                if (HSApplication.isForeground) {
                                                    ToastUtil.showShortToast(R.string.device_update_success);
                                                }
                                                hideRestartLayout(2, true);
                                            } else {
                                                if (HSApplication.restartingType==-1) {
                                                    KLog.d("restart", "更新失败");
                                                    XLog.d("update_info", "首页更新失败");
                                                    DialogUtil.AlertDialog(getActivity(), R.string.device_update_fail, "", R.string.h100_guide_retry, R.string.cancel, new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Firmware from V1.28.0 restarts the update through
                                                            // setUpdate; older firmware gets a plain restart.
                                                            if (HSH100Util.isSupportVersion(HSApplication.getContext(), "V1.28.0")) {
                                                                UpdateUtil.setUpdate(HSApplication.getInstance(), 0, mHandler);
                                                            } else {
                                                                UpdateUtil.restartH100(HSApplication.getInstance(), mHandler);
                                                            }
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    hideRestartLayout(2, true);
                                                }
                                            }
                                            // With no restart running in this process, any visible
                                            // panel is closed and its entry dropped, whatever the
                                            // verdict.
                                            if (HSApplication.restartingType==-1) {
                                                if (restartLayout != null && restartLayout.getVisibility() == View.VISIBLE) {
                                                    hideRestartLayout(2, true);
                                                }
                                            }
                                        }
                                    } else {
                                        // Entries older than a day are dropped without a verdict.
                                        CommonDao.getInstance().deleteValue(2);
                                    }
                                }
                            }
                            // The new version is stored after the comparison above, so the next
                            // check compares against it.
                            updateDeviceBean.setFirmwareVersion(firmware_version);
                            updateDeviceBean.setVersionCode(version_code);
                            HSDeviceInfo.updateDevice(updateDeviceBean);
                            // isSupportMqtt is recomputed from the stored version on each
                            // successful reply.
                            ToolUtils.isSupportMqtt = HSH100Util.isH100NewVersion(null, "V1.10.0_Build_181212");
                        }

                        // A reply without versionID or rcode throws here and is only logged;
                        // fields saved above stay saved.
                        String versionID = response.getString("versionID");

                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "versionID", versionID);

                        String h100rn = response.getString("rcode");
                        if (!TextUtils.isEmpty(h100rn)) {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100rn", h100rn);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("cym onFailure: ", statusCode + " " + errorMsg);
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }

    /**
     * Fetches firmware for checkUpdateOld when the record has none. Versions with "_" that need a
     * forced update open the force dialog if an internal disk is usable; other such versions are
     * stored and passed to the normal update check.
     */
    private void getH100FirmareVersion() {
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(saveGateway)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                KLog.e("cym onSuccess: ", response.toString());
                try {
                    String firmware_version = response.getString("version");

                    String version_code = null;
                    int mem_size;
                    if (response.has("version_code")) {
                        version_code = response.getString("version_code");
                    }
                    if (response.has("mem_size")) {
                        mem_size = response.getInt("mem_size");
                    }
                    if (firmware_version.contains("_")) {
                        if (UpdateUtil.isNeedForceUpdate(firmware_version)) {
                            // "Usable" means any internal disk whose status is not "7"; the loop
                            // only records that such a disk exists.
                            if (mInternalMountediskList.size() > 0) {
                                boolean flag = false;
                                for (int i = 0; i < mInternalMountediskList.size(); i++) {
                                    if (!"7".equals(mInternalMountediskList.get(i).getStatus())) {
                                        if (!flag) {
                                            flag = true;
                                        }
                                    }
                                }
                                if (flag) {
                                    // The flag is raised before showing so no second update dialog
                                    // opens on top.
                                    if (isVisible() && !HSApplication.isUpdateDialogShow) {
                                        HSApplication.isUpdateDialogShow = true;
                                        showForceUpdateDialog(null);
                                    }
                                }
                            }
                        } else {
                            HSDeviceBean updateDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                            if (updateDeviceBean == null) {
                                return;
                            }
                            updateDeviceBean.setFirmwareVersion(firmware_version);
                            updateDeviceBean.setVersionCode(version_code);
                            HSDeviceInfo.updateDevice(updateDeviceBean);
                            UpdateUtil.checkH100NeedUpdate(getActivity(), HSDeviceInfo.CURRENT_SN, mHandler);
                        }
                    }

                    String versionID = response.getString("versionID");

                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "versionID", versionID);

                    String h100rn = response.getString("rcode");
                    if (!TextUtils.isEmpty(h100rn)) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100rn", h100rn);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e("cym onFailure: ", statusCode + " " + errorMsg);
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }

    /**
     * With no update data the force dialog is built from its default constructor.
     */
    public void showForceUpdateDialog(HSDeviceUpdateBean deviceUpdateBean) {
        if (deviceUpdateBean != null) {
            new H100ForceUpdateDialog(getActivity(), deviceUpdateBean).show();
        } else {
            new H100ForceUpdateDialog(getActivity()).show();
        }
    }

    /**
     * Fallback when the repair query says no upgrade is needed: at most once a day, judged from
     * the record's check time, it either fetches firmware or decides between the force dialog and
     * the normal update check.
     */
    private void checkUpdateOld() {
        HSDeviceBean updateDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (updateDeviceBean == null) {
            return;
        }
        if (System.currentTimeMillis() > Long.parseLong(updateDeviceBean.getCheckUpdateTime()) + 24 * 60 * 60 * 1000) {
            String firmwareVersion = updateDeviceBean.getFirmwareVersion();
            KLog.i("jwzUpdate", "firmwareVersion:" + firmwareVersion);
            if (TextUtils.isEmpty(firmwareVersion)) {
                getH100FirmareVersion();
            } else {
                if (UpdateUtil.isNeedForceUpdate(firmwareVersion)) {
                    if (mInternalMountediskList.size() > 0) {
                        boolean flag = false;
                        for (int i = 0; i < mInternalMountediskList.size(); i++) {
                            if (!"7".equals(mInternalMountediskList.get(i).getStatus())) {
                                if (!flag) {
                                    flag = true;
                                }
                            }
                        }
                        if (flag) {
                            // Check times are reset to 0 so the force prompt is due again on the
                            // next check.
                            updateDeviceBean.setCheckUpdateTime(String.valueOf(0));
                            HSDeviceInfo.updateDevice(updateDeviceBean);
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", 0L);
                            if (isVisible() && !HSApplication.isUpdateDialogShow) {
                                HSApplication.isUpdateDialogShow = true;
                                showForceUpdateDialog(null);
                            }
                        }
                    }
                } else {
                    UpdateUtil.checkH100NeedUpdate(getActivity(), HSDeviceInfo.CURRENT_SN, mHandler);
                }
            }
        }
    }

    /**
     * Called from the firmware worker thread, so the dialog work is posted to the UI thread. Only
     * the current device's data is shown, and the daily repair query starts counting from the
     * moment the dialog appears.
     */
    private void restartH100Dialog(String sn, HSRepairFirmwareBean.DataBean revoceData, Handler handler) {
        if (sn.equals(HSDeviceInfo.CURRENT_SN)) {
            ToolUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Casts context to Activity; a finishing or destroyed activity gets no dialog.
                    if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                        return;
                    }
                    if (firmwareDialog == null) {
                        firmwareDialog = new H100ManualUpdateDialog(getActivity(), revoceData, handler);
                    }
                    if (isVisible() && !HSApplication.isUpdateDialogShow && !firmwareDialog.isShowing()) {
                        try {
                            firmwareDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HSApplication.isUpdateDialogShow = true;
                        long checkTime = System.currentTimeMillis();
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "H100QueryFirmwareTime", checkTime);
                    }
                }
            });
        }
    }

    /**
     * Shows the manual update dialog for the current device on the UI thread and records the check
     * time, like showUpdateDialog.
     */
    private void updateDeviceDialog(String sn, HSDeviceUpdateBean updateBean, Handler handler) {
        if (sn.equals(HSDeviceInfo.CURRENT_SN)) {
            ToolUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                        return;
                    }
                    KLog.e("updateDeviceDialog", isVisible() + " " + HSApplication.isUpdateDialogShow);
                    if (isVisible() && !HSApplication.isUpdateDialogShow) {
                        new H100ManualUpdateDialog(getActivity(), updateBean, handler).show();
                        HSApplication.isUpdateDialogShow = true;
                        long checkTime = System.currentTimeMillis();
                        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                        deviceBean.setCheckUpdateTime(String.valueOf(checkTime));
                        HSDeviceInfo.updateDevice(deviceBean);
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", checkTime);
                    }
                }
            });
        }
    }

    /**
     * Phone offline shows the phone hint. Otherwise the device hint is shown, except when the
     * device record is logged out.
     */
    private void showErrorTip() {
        isPhoneError = !HSWIFIUtil.isConnectNetwork(HSApplication.mContext);

        if (isPhoneError) {
            disconnectWarning.setText(HSApplication.mContext.getString(R.string.check_help_network_phone));
            disconnectWarning.setVisibility(View.VISIBLE);
        } else {
            deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            disconnectWarning.setText(HSApplication.mContext.getString(R.string.check_help_unconnect_device));
            if (deviceBean.getIsLogin() == 0) {
                disconnectWarning.setVisibility(View.GONE);
            } else {
                disconnectWarning.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lets the host open a shortcut folder by path when a shortcut row is tapped.
     */
    public interface GoToShortcutPath {
        void setShortcutPath(String path);
    }

    /**
     * Lets the host load external device data after login, launch or a device switch.
     */
    public interface ExternalDeviceInfo {
        void getExternalDeviceInfo();
    }

    /**
     * Switches to another device: stops all requests and background work of the old one, resets
     * plugin and shortcut data, clears the disk list and restart state, updates the header, then
     * connects to the new device and reloads task data after 100 ms.
     */
    @Override
    public void toggleDevice(HSDeviceBean bean) {
        // isChangeDevice makes refreshView run the disk check and external device query once the
        // new connection succeeds.
        isChangeDevice = true;
        ToolUtils.closeDeviceConnect();
        HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(getContext()
                .getApplicationContext()), HSPluginsLocalDataSource.getInstance()).recoverDefault();
        HSShortcutsRepository.getInstance(HSShortcutsRemoteDataSource.getInstance(getContext()
                .getApplicationContext()), HSShortcutsLocalDataSource.getInstance()).recoverDefault();
        mH100Presenter.start();
        // Every HTTP client, copy, backup, decompress and event channel of the old device is
        // stopped before connecting, so late replies cannot mix with the new device.
        HSH100OKHttp.getInstance().cancel();
        HSOkHttp.getInstance().cancel();
        HSFileFinderManager.getInstance().recoverDefault();
        HSH100InternalCopyManager.getInstance().cancelRequest();
        HSH100TaskManager.getInstance().cancelUpdate();
        HSH100BackupOKHttp.getInstance().cancel();
        WechatBackupDataManager.getInstance().cancelTaskThreadWait();
        AlbumBackupIntentService.stopBackupService();
        DecompressManager.getInstance().cancelZipConnect();
        TaskStatusConnect.INSTANCE.cancelCopyConnect();
        HSApplication.isNeedRefreshToken = true;
        H100AllEventDetector.disconnect();

        // Marks the device offline until a new disk list arrives; the plugin clicks read this
        // flag.
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);

        KLog.d("|HSH100Fragment", "CURRENT_SN: " + HSDeviceInfo.CURRENT_SN);
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        // The disk list is cleared in place, so the old device's disks are not offered while the
        // new one connects.
        if (HSApplication.getInstance().getDiskList() != null && HSApplication.getInstance().getDiskList().getDisk_list() != null) {
            HSApplication.getInstance().getDiskList().setDisk_list(null);
        }
        role = device.getUserName();
        setStarText(device);
        // The app-level restart type is cleared first, so the panel reflects only the new device's
        // stored state.
        HSApplication.restartingType=-1;
        cancelTimer();
        showRestartLayout(ToolUtils.getDevRestartingType(), false);
        if (HSWIFIUtil.isConnectNetwork(HSApplication.mContext)) {
            refreshOnLineDrawable(device, true);
        } else {
            refreshOnLineDrawable(device, false);
        }

        // The heartbeat job pauses until a disk list in "sadp" mode resumes it.
        if (HSApplication.getJobSchesuler() != null) {
            HSApplication.getJobSchesuler().suspend();
        }
        XLog.d("ConnectDevice", "切换设备");
        ConnectDevice.getInstance().startConnect();
        ZenvivioConnect.uid = device.getUuid();
        // Stopping the music service hides the music indicator through isPlayingMusic.
        if (HSApplication.getmService() != null) {
            HSApplication.getmService().stopSelf();
            HSApplication.setmService(null);
            isPlayingMusic();
        }
        // Task data is loaded 100 ms later on the main thread, after the new connection has been
        // started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskStatusConnect.INSTANCE.initCurrentDeviceData();
            }
        }, 100);
    }

    /**
     * Builds the badge on the more row, a horizontal grid that never scrolls vertically, and the
     * plugin click handler that routes by view type and plugin id.
     */
    private void initSmartLifeView() {
        badge = new QBadgeView(context)
                .bindTarget(rlMore)
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setBadgePadding(5, true)
                .setBadgeTextColor(getResources().getColor(R.color.C_FF4A2B))
                .setGravityOffset(7, 7, true)
                .setShowShadow(false);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1) {

            @Override
            public boolean canScrollVertically() {
                return false;
            }

        };
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = mSmartLifeAdapter.getItemViewType(position);
                return viewType == 1 ? 2 : 1;
            }
        };
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        smartLifeView.setLayoutManager(gridLayoutManager);
        smartLifeView.setItemAnimator(new DefaultItemAnimator());
        smartLifeView.setHasFixedSize(true);
        smartLifeView.setNestedScrollingEnabled(false);
        mSmartLifeAdapter = new HSH100SmartLifeAdapter(context);
        smartLifeView.setAdapter(mSmartLifeAdapter);
        mSmartLifeAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position of the tapped child is used directly as an index into the
                // plugin list, and the try below stops an index past the end.
                int position = smartLifeView.getChildAdapterPosition(v);
                int viewType = mSmartLifeAdapter.getItemViewType(position);
                switch (viewType) {
                    case HSH100SmartLifeAdapter.HEADER:
                        break;
                    case HSH100SmartLifeAdapter.ITEM:
                        List<HSPluginBean> mPlugins = mSmartLifeAdapter.getmPlugins();
                        if (mPlugins == null) {
                            break;
                        }
                        if (position > mPlugins.size()) {
                            break;
                        }
                        if (mPlugins.size() > 0) {
                            final HSPluginBean bean;
                            try {
                                bean = mPlugins.get(position);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                break;
                            }
                            UmAppUtil.onEventMainViewClick(UmAppUtil.getPlugValById(bean.getId()));
                            // Plugins in the done list open their feature; others start an install
                            // through the presenter.
                            if (bean.getBelongDoneList() == 1) {
                                bean.setShowSuccessTip(false);
                                if (3 == bean.getId()) {
                                    MobclickAgent.onEvent(HSApplication.mContext, "plugin_offline_download");
                                    UmAppUtil.onEventPlugOpen("offline_download");
                                    startActivity(new Intent(getActivity(), HSOfflineDownloadTaskListActivity.class));
                                } else if (2 == bean.getId()) {
                                    UmAppUtil.onEventPlugOpen("ipc");
                                    // The camera plugin needs the device online and no query
                                    // already running; it then starts getH100space, whose result
                                    // goes through handlerMessage.
                                    if ((boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false)) {
                                        if (!isGetH100Info)
                                            getH100space();
                                    } else {
                                        ToastUtil.showShortToast(getString(R.string.device_offline));
                                    }
                                } else if (8 == bean.getId()) {
                                    // Firmware older than V1.5.3_Build_180521 offers a background
                                    // update instead of contact backup; confirming marks the
                                    // app-wide update state before starting it.
                                    if (!HSH100Util.isH100NewVersion(context, "V1.5.3_Build_180521")) {
                                        CustomDialog.Builder builder = new CustomDialog.Builder(context);
                                        builder.setMessage(StringDeviceUitl.getStringByDevice(R.string.version_too_low_tip, -1));
                                        builder.setNegativeButton(context.getString(R.string.later_tip),
                                                new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }

                                                });
                                        builder.setPositiveButton(context.getString(R.string.background_update),
                                                new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ToastUtil.showShortToast(context.getString(R.string.h100)
                                                                + " " + context.getString(R.string.start_background_update));
                                                        HSApplication.isH100DoingUpdate = true;
                                                        HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
                                                        UpdateUtil.startH100Update(HSApplication.getInstance(), mHandler);
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.create().show();
                                    } else {
                                        // From API 23 both contact permissions are needed at
                                        // runtime; if any is missing the system request is made
                                        // with request code 0.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            String[] per = { Manifest.permission.READ_CONTACTS,
                                                    Manifest.permission.WRITE_CONTACTS
                                            };
                                            if (PermissionUtil.hasPermission(context, per)){
                                                startActivity(new Intent(context, ContactBackupActivity.class));
                                            }else {
                                                requestPermissions(per,0);
                                            }
                                        } else {
                                            // Before API 23 a contacts query is used as a probe: a
                                            // null cursor shows the missing-permission dialog,
                                            // otherwise the cursor is closed and backup opens.
                                            ContentResolver resolver = context.getContentResolver();
                                            final Cursor cursor = resolver
                                                    .query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                                            if (cursor == null) {
                                                PermissionUtil.showMissingPermissionDialog(context);
                                            } else {
                                                cursor.close();
                                                startActivity(new Intent(context,
                                                        ContactBackupActivity.class));
                                            }
                                        }
                                    }
                                } else if (bean.getId() == 4) {
                                    UmAppUtil.onEventPlugOpen("baby_album");
                                    MobclickAgent.onEvent(HSApplication.mContext, "plugin_baby_album");
                                    startActivity(new Intent(getActivity(), BabyAlbumMainActivity.class));
                                } else if (bean.getId() == 7) {
                                    // Plugin 7 checks that a disk exists before opening: an empty
                                    // disk list toasts, otherwise the activity opens. The busy
                                    // flag is cleared on every path.
                                    if (isProcessing) {
                                        return;
                                    }
                                    isProcessing = true;
                                    MobclickAgent.onEvent(HSApplication.mContext, "plugin_baidu_open");
                                    boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(context, "isOnline", false);
                                    KLog.e("isH100Online:" + isH100Online);
                                    if (isH100Online) {
                                        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                                        String access_token = ToolUtils.getH100Token();

                                        if ((saveGateway != null) && (saveGateway.length() > 0)) {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("access_token", access_token);
                                            params.put("action", "get_space");
                                            loadStart();
                                            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
                                                @Override
                                                public void onSuccess(int statusCode, HSH100DiskList response) {
                                                    KLog.e("查询H100磁盘列表信息成功：" + statusCode + " " + response.getDisk_list());
                                                    if (response.getDisk_list().size() == 0) {
                                                        ToastUtil.showShortToast(R.string.no_available_disk);
                                                    } else {
                                                        startActivity(new Intent(getActivity(), HSBdpanActivity.class));
                                                    }
                                                    isProcessing = false;
                                                    loadFinish();
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String errorMsg) {
                                                    KLog.e("查询H100磁盘列表信息异常：" + statusCode + " " + errorMsg);
                                                    isProcessing = false;
                                                    loadFinish();
                                                    ToastUtil.showShortToast(R.string.network_anomaly);
                                                }
                                            });
                                        } else {
                                            isProcessing = false;
                                        }
                                    } else {
                                        isProcessing = false;
                                        ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_ipc_error, -1));
                                    }
                                } else if (23 == bean.getId()) {
                                    // Plugin 23 checks disks, then the plugin configuration, then
                                    // a token, each step with its own loading overlay.
                                    if (isProcessing) {
                                        return;
                                    }
                                    isProcessing = true;
                                    boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(context, "isOnline", false);
                                    KLog.e("isH100Online:" + isH100Online);
                                    if (isH100Online) {
                                        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                                        String access_token = ToolUtils.getH100Token();

                                        if ((saveGateway != null) && (saveGateway.length() > 0)) {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("access_token", access_token);
                                            params.put("action", "get_space");
                                            loadStart();
                                            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
                                                @Override
                                                public void onSuccess(int statusCode, HSH100DiskList response) {
                                                    KLog.e("查询H100磁盘列表信息成功：" + statusCode + " " + response.getDisk_list());
                                                    loadFinish();
                                                    List<HSH100DiskList.DiskListBean> tempH100DiskListBeanMountedDiskList = new ArrayList<>();
                                                    for (int i = 0; i < response.getDisk_list().size(); i++) {
                                                        // Counts only mounted "disk_a" or "disk_b" disks;
                                                        // the free-space test below applies to them only.
                                                        if (response.getDisk_list().get(i).getStatus().equals(Constants.DISK_STATUS_MOUNTED)
                                                                && (response.getDisk_list().get(i).getDisk_type().equals("disk_a")
                                                                || response.getDisk_list().get(i).getDisk_type().equals("disk_b"))) {
                                                            tempH100DiskListBeanMountedDiskList.add(response.getDisk_list().get(i));
                                                        }
                                                    }
                                                    boolean hasFreeSpace = false;
                                                    for (int i = 0; i < tempH100DiskListBeanMountedDiskList.size(); i++) {
                                                        // At least 50 GiB free: 50*1024*1024 = 52,428,800
                                                        // still fits in an int, and multiplying by 1024L
                                                        // makes the product long, 53,687,091,200 bytes.
                                                        if (tempH100DiskListBeanMountedDiskList.get(i).getTotal_space() - tempH100DiskListBeanMountedDiskList.get(i).getUsed() >= 50 * 1024 * 1024 * 1024L) {
                                                            hasFreeSpace = true;
                                                        }
                                                    }
                                                    // The empty check uses the full disk list, so a
                                                    // device with only other disks still goes on to the
                                                    // configuration step.
                                                    if (response.getDisk_list().size() == 0) {
                                                        ToastUtil.showShortToast(R.string.no_available_disk);
                                                    } else {
                                                        loadStart();
                                                        boolean finalHasFreeSpace = hasFreeSpace;
                                                        XunLeiUtil.getConfig(context, new JsonResponseHandler() {
                                                            @Override
                                                            public void onSuccess(int statusCode, JSONObject response) {
                                                                KLog.d("xunlei", response.toString());
                                                                loadFinish();
                                                                if (response.has("code")) {
                                                                    try {
                                                                        int code = response.getInt("code");
                                                                        // -4160 opens the statement screen with the
                                                                        // free-space result, -2001 offers the configuration
                                                                        // screen, 0 goes on to the token, and other codes go
                                                                        // to XunLeiUtil.handleErrorCode.
                                                                        if (code == -4160) {
                                                                            startActivity(new Intent(getActivity(), XunleiStatementActivity.class).putExtra("hasEnoughSpace", finalHasFreeSpace));
                                                                        } else if (code == -2001) {
                                                                            if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing()) {
                                                                                return;
                                                                            }
                                                                            DialogUtil.showOneButtonDialog(getActivity(), getString(R.string.xunlei_config_not_exist_tip), "", getString(R.string.confirm), false, new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    if (DialogUtil.dialog != null) {
                                                                                        startActivity(new Intent(getActivity(), XunLeiConfigActivity.class));
                                                                                        DialogUtil.dialog.dismiss();
                                                                                    }
                                                                                }
                                                                            });
                                                                        } else if (code == 0) {
                                                                            loadStart();
                                                                            XunLeiUtil.getToken(context, new JsonResponseHandler() {
                                                                                @Override
                                                                                public void onSuccess(int statusCode, JSONObject response) {
                                                                                    KLog.d("xunlei", response.toString());
                                                                                    loadFinish();
                                                                                    if (response.has("code")) {
                                                                                        try {
                                                                                            int code = response.getInt("code");
                                                                                            // A token reply with code 0 supplies "Hostname" and
                                                                                            // "td_token" to the web screen; a missing key throws
                                                                                            // and is only logged.
                                                                                            if (code == 0) {
                                                                                                String hostname = response.getString("Hostname");
                                                                                                String tdToken = response.getString("td_token");
                                                                                                startActivity(new Intent(getActivity(), XunLeiH5Activity.class)
                                                                                                        .putExtra("Hostname", hostname)
                                                                                                        .putExtra("td_token", tdToken));
                                                                                            } else {
                                                                                                XunLeiUtil.handleErrorCode(code);
                                                                                            }
                                                                                        } catch (JSONException e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onFailure(int statusCode, String errorMsg) {
                                                                                    KLog.d("xunlei", statusCode + " " + errorMsg);
                                                                                    loadFinish();
                                                                                    if (!HSH100Util.isOffline(context)) {
                                                                                        ToastUtil.showShortToast(R.string.network_anomaly);
                                                                                    }
                                                                                }
                                                                            });
                                                                        } else {
                                                                            XunLeiUtil.handleErrorCode(code);
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(int statusCode, String errorMsg) {
                                                                KLog.d("xunlei", statusCode + " " + errorMsg);
                                                                loadFinish();
                                                                if (!HSH100Util.isOffline(context)) {
                                                                    ToastUtil.showShortToast(R.string.network_anomaly);
                                                                }
                                                            }
                                                        });
                                                    }
                                                    // The busy flag clears as soon as the configuration
                                                    // request is sent, not when it finishes.
                                                    isProcessing = false;
                                                }

                                                @Override
                                                public void onFailure(int statusCode, String errorMsg) {
                                                    KLog.e("查询H100磁盘列表信息异常：" + statusCode + " " + errorMsg);
                                                    isProcessing = false;
                                                    loadFinish();
                                                    // The network toast is skipped when the device is
                                                    // known to be offline.
                                                    if (!HSH100Util.isOffline(context)) {
                                                        ToastUtil.showShortToast(R.string.network_anomaly);
                                                    }
                                                }
                                            });
                                        } else {
                                            isProcessing = false;
                                        }
                                    } else {
                                        isProcessing = false;
                                        HSH100Util.offlineToast(context);
                                    }
                                }
                            } else {
                                UmAppUtil.onEventMainViewClick("plugin_add");
                                MobclickAgent.onEvent(HSApplication.mContext, "plugin_more");
                                mH100Presenter.setPluginState(getActivity().getApplicationContext(), bean, "install", false);
                            }
                        }
                        break;
                    // The footer always opens the full plugin list.
                    case HSH100SmartLifeAdapter.FOOTER:
                        startActivity(new Intent(getActivity(), HSPluginsActivity.class));
                        break;
                }
            }
        });
    }

    /**
     * Sets up the shortcut list with a header, dividers and drag sorting, and maps the adapter's
     * edit callbacks to presenter calls and to upload menu visibility.
     */
    private void initShortcutView() {
        rvShortcuts.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvShortcuts.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 4, getResources().getColor(R.color.gray_item_bg)));
        rvShortcuts.setItemAnimator(new DefaultItemAnimator());
        rvShortcuts.setNestedScrollingEnabled(false);
        // The fragment is passed as the OnStartDragListener, so drags begin through onStartDrag.
        shortcutItemAdapter = new HSShortcutItemAdapter(context, this);
        shortcutItemAdapter.addIWidgetOnClickListener(new IWidgetOnClick() {
            @Override
            public void onDeleteClick(HSShortcutBean shortcutBean) {
                mH100Presenter.onDeletedShortcut(shortcutBean);
            }

            @Override
            public void onSortClick(List<HSShortcutBean> shortcutsSorted) {
                mH100Presenter.onSortShortcuts(shortcutsSorted);
            }

            // Finishing or cancelling an edit gives the upload menu back; showMainUploadMenu shows
            // it only once the adapter's sort state is IDLE again.
            @Override
            public void onFinishClick(List<HSShortcutBean> shortcutsSorted, List<HSShortcutBean> shortcutsSelected) {
                mH100Presenter.onFinishShortcuts(shortcutsSorted, shortcutsSelected);
                showMainUploadMenu();
                UmAppUtil.onEventMainViewClick("shortcut_edit");
            }

            // Editing hides the upload menu so it does not cover the list.
            @Override
            public void onEditClick() {
                mainUploadMenu.hide();
                UmAppUtil.onEventMainViewClick("shortcut_edit");
            }

            @Override
            public void onCancelClick() {
                showMainUploadMenu();
                UmAppUtil.onEventMainViewClick("shortcut_edit");
            }

            @Override
            public void onItemClick(HSShortcutBean shortcutBean) {
                // Without a host callback the tap is only counted for analytics.
                if (goToShortcutPath != null)
                    goToShortcutPath.setShortcutPath(shortcutBean.getShortcutPath());
                UmAppUtil.onEventMainViewClick("shortcut");
            }
        });
        View shortcutHeaderView = LayoutInflater.from(context).inflate(R.layout.shortcut_header, rvShortcuts, false);
        shortcutItemAdapter.addHeaderView(shortcutHeaderView);
        rvShortcuts.setAdapter(shortcutItemAdapter);
        // The touch helper works on the adapter through HSItemTouchHelperCallback for moves during
        // sorting.
        mItemTouchHelper = new ItemTouchHelper(new HSItemTouchHelperCallback(shortcutItemAdapter));
        mItemTouchHelper.attachToRecyclerView(rvShortcuts);
        // 拦截引导区域的点击
        llShortcutGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The only place mH100Presenter is assigned.
     */
    @Override
    public void setPresenter(HSH100Contract.Presenter presenter) {
        mH100Presenter = presenter;
    }

    /**
     * Filters the presenter's plugin list for this device and account and draws it, switching
     * between the grid, the add entry and the more row. Any exception is only logged, leaving the
     * views as they were.
     */
    @Override
    public void showPlugins(List<HSPluginBean> plugins) {
        try {
            HSPluginUtil.addContactSyncPlugin(plugins);

            if (!plugins.isEmpty()) {

                for (HSPluginBean hsPluginBean : plugins) {
                    if (8 != hsPluginBean.getId()) {
                        plugins.remove(hsPluginBean);
                    }
                }
                for (HSPluginBean hsPluginBean : plugins) {
                    if (23 == hsPluginBean.getId()) {
                        plugins.remove(hsPluginBean);
                        break;
                    }
                }

                if (!RegionUtil.isChineseMainLand()) {
                    for (HSPluginBean hsPluginBean : plugins) {
                        if (7 == hsPluginBean.getId() || 23 == hsPluginBean.getId()) {
                            plugins.remove(hsPluginBean);
                        }
                    }
                }

                if (!HSH100Util.isH100DeluxeEdition()) {
                    for (HSPluginBean hsPluginBean : plugins) {
                        if (23 == hsPluginBean.getId()) {
                            plugins.remove(hsPluginBean);
                            break;
                        }
                    }
                }

                // Accounts other than admin (and other than "") keep only plugins 4 and 8 and lose
                // the footer. The more row shows for them only from firmware V1.25.0.
                if (!"admin".equals(role) && !"".equals(role)) {
                    boolean hasBabyAlbum = false, hasContacts = false;
                    List<HSPluginBean> hsPluginBeans = new ArrayList<>();
                    for (HSPluginBean h : plugins) {
                        if (4 == h.getId()) {
                            hsPluginBeans.add(h);
                            hasBabyAlbum = true;
                        }
                        if (8 == h.getId()) {
                            hsPluginBeans.add(h);
                            hasContacts = true;
                        }
                    }
                    if (!hasBabyAlbum && !hasContacts) {
                        rlAdd.setVisibility(View.VISIBLE);
                        rlMore.setVisibility(View.GONE);
                        tvCDN.setVisibility(View.GONE);
                    } else {
                        if (!HSH100Util.isSupportVersion(HSApplication.mContext, "V1.25.0")) {
                            rlMore.setVisibility(View.GONE);
                        } else {
                            rlMore.setVisibility(View.VISIBLE);
                        }
                    }
                    plugins.clear();
                    for (HSPluginBean h : hsPluginBeans) {
                        plugins.add(h);
                    }
                    mSmartLifeAdapter.removeFooterView();
                    mSmartLifeAdapter.notifyDataSetChanged();
                } else {
                    rlMore.setVisibility(View.VISIBLE);
                }
                // The list handed to the adapter is the same object the caller passed in.
                mSmartLifeAdapter.setPlugins(plugins);
                rlAdd.setVisibility(View.GONE);

                // An empty result after filtering shows the add entry and hides both the more row
                // and the footer.
                if (plugins.isEmpty()) {
                    rlAdd.setVisibility(View.VISIBLE);
                    rlMore.setVisibility(View.GONE);
                    tvCDN.setVisibility(View.GONE);
                    plugins.clear();
                    mSmartLifeAdapter.setPlugins(plugins);
                    mSmartLifeAdapter.removeFooterView();
                    mSmartLifeAdapter.notifyDataSetChanged();
                }
            } else {
                rlAdd.setVisibility(View.VISIBLE);
                rlMore.setVisibility(View.GONE);
                tvCDN.setVisibility(View.GONE);
                plugins.clear();
                mSmartLifeAdapter.setPlugins(plugins);
                mSmartLifeAdapter.removeFooterView();
                mSmartLifeAdapter.notifyDataSetChanged();
            }

            // Only the first call since the last resume asks the presenter to refresh the plugin
            // list.
            if (!mDataRefresh) {
                mH100Presenter.refreshPlugins();
                mDataRefresh = true;
            }

            // Hiding the more row also clears its badge, so no badge shows on a hidden view.
            if (rlMore.getVisibility() == View.GONE) {
                badge.setBadgeNumber(0);
            }

        } catch (Exception e) {
            KLog.e(e.toString());
        }
    }

    /**
     * A plugin state change means at least one plugin exists, so the more row replaces the add
     * entry and the matching item is redrawn.
     */
    @Override
    public void showPluginsState(HSPluginBean plugin) {
        try {
            rlAdd.setVisibility(View.GONE);
            rlMore.setVisibility(View.VISIBLE);
            mSmartLifeAdapter.refreshCurrentPlugin(plugin);
            mSmartLifeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            KLog.e(e.toString());
        }
    }

    /**
     * Shows a retry dialog for a failed plugin operation. Status 8 retries an install, 10 an
     * update, 16 a removal; other states get a plain failure text and a retry that does nothing.
     */
    @Override
    public void showAddPluginError(HSPluginBean plugin, int errorCode) {
        String errorMsg;

        switch (errorCode) {
            case -2157:
                errorMsg = HSApplication.mContext.getString(R.string.no_available_disk);
                break;
            case -2104:
                errorMsg = HSApplication.mContext.getString(R.string.disk_space_exception);
                break;
            case -1111100:
                errorMsg = StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1);
                break;
            case -2101:
            case -2100:
                errorMsg = StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1);
                break;
            case -2155:
                errorMsg = HSApplication.mContext.getString(R.string.install_plugin_failed);
                break;
            case -2156:
                errorMsg = HSApplication.mContext.getString(R.string.update_plugin_failed);
                break;
            default:
                break;
        }

        if (plugin != null) {
            String dialogTips;
            String operateTips;
            switch (plugin.getStatus()) {
                case 8:
                    dialogTips = String.format(HSApplication.mContext.getString(R.string.ios_install_fail),
                            HSPluginUtil.getPluginName(HSApplication.mContext.getApplicationContext(), plugin.getId()));
                    operateTips = "install";
                    break;
                case 10:
                    dialogTips = String.format(HSApplication.mContext.getString(R.string.ios_update_fail),
                            HSPluginUtil.getPluginName(HSApplication.mContext.getApplicationContext(), plugin.getId()));
                    operateTips = "update";
                    break;
                case 16:
                    dialogTips = String.format(HSApplication.mContext.getString(R.string.ios_uninstall_fail),
                            HSPluginUtil.getPluginName(HSApplication.mContext.getApplicationContext(), plugin.getId()));
                    operateTips = "remove";
                    break;
                default:
                    dialogTips = HSApplication.mContext.getString(R.string.operation_fail);
                    operateTips = "";
            }
            String finalToAction = operateTips;
            // The dialog is built only while visible and only when none is kept; both buttons drop
            // the reference so the next failure builds a new one.
            if (isVisible()) {
                if (pluginRetryDialog == null) {
                    pluginRetryDialog = new CustomDialog.Builder(getActivity()).setMessage(dialogTips)
                            .setPositiveButton(R.string.retry,
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A retry while the device is offline only closes the
                                            // dialog.
                                            if (!HSH100Util.isOffline(context)) {
                                                if (finalToAction.equals("install")) {
                                                    UmAppUtil.onEventPlugAdd(UmAppUtil.getPlugValById(plugin.getId()));
                                                    plugin.setShowSuccessTip(true);
                                                    mH100Presenter.setPluginState(getActivity(), plugin, finalToAction, false);
                                                } else if (finalToAction.equals("update")) {
                                                    UmAppUtil.onEventPlugUpdate(UmAppUtil.getPlugValById(plugin.getId()));
                                                    plugin.setShowSuccessTip(true);
                                                    mH100Presenter.setPluginState(getActivity(), plugin, finalToAction, false);
                                                } else if (finalToAction.equals("remove")) {
                                                    mH100Presenter.setPluginState(getActivity(), plugin, finalToAction, true);
                                                }
                                            }
                                            dialog.dismiss();
                                            pluginRetryDialog = null;
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            pluginRetryDialog = null;
                                        }
                                    }).create();
                }
                if (!pluginRetryDialog.isShowing())
                    pluginRetryDialog.show();
            }
        }
    }

    /**
     * Shows the more row for firmware V1.25.0 and above, for admin and for an empty role, and sets
     * its label and badge by flag: 2 shows the label, 1 and 3 set the badge to -1, and 0 or any
     * other value clears it.
     */
    @Override
    public void showMoreView(int flag) {
        try {
            if (HSH100Util.isSupportVersion(HSApplication.mContext, "V1.25.0") || "admin".equals(role) || "".equals(role)) {
                rlMore.setVisibility(View.VISIBLE);
                switch (flag) {
                    case 0:
                        tvCDN.setVisibility(View.GONE);
                        badge.setBadgeNumber(0);
                        break;
                    case 1:
                        tvCDN.setVisibility(View.GONE);
                        badge.setBadgeNumber(-1);
                        break;
                    case 2:
                        tvCDN.setVisibility(View.VISIBLE);
                        badge.setBadgeNumber(0);
                        break;
                    case 3:
                        tvCDN.setVisibility(View.GONE);
                        badge.setBadgeNumber(-1);
                        break;
                    default:
                        tvCDN.setVisibility(View.GONE);
                        badge.setBadgeNumber(0);
                        break;
                }
            } else {
                rlMore.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the shortcut list. A logged-out device always gets the empty state, and the first call
     * asks the presenter for fresh data.
     */
    @Override
    public void showShortcuts(List<HSShortcutBean> shortcuts) {
        deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (deviceBean != null && deviceBean.getIsLogin() == 0) {
            shortcuts = null;
        }
        // Clearing the flag here means the deferred refresh in onResume runs only when an event
        // came after the last draw.
        isShortcutNeedRefresh = false;
        try {
            if (llShortcutGuide != null) {
                if (shortcuts == null || shortcuts.isEmpty()) {
                    llShortcutGuide.setVisibility(View.VISIBLE);
                } else {
                    llShortcutGuide.setVisibility(View.GONE);
                }
            }

            shortcutItemAdapter.setShortcuts(shortcuts);

            if (!mShortcutsDataRefresh) {
                mH100Presenter.refreshShortcuts();
                mShortcutsDataRefresh = true;
            }
            shortcutItemAdapter.refreshHeader();
            shortcutItemAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the adapter's saved shortcut order, which cancels an unfinished sort.
     */
    @Override
    public void showOriginalShortcuts() {
        shortcutItemAdapter.setOriginalShortcuts();
        shortcutItemAdapter.refreshHeader();
        shortcutItemAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the adapter when a drag handle is pressed.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Any H100AllEventDetector.EventJson counts as a shortcut change. A visible page refreshes
     * now; a hidden one refreshes on the next resume through isShortcutNeedRefresh.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void notifyShortcutRefresh(H100AllEventDetector.EventJson eventJson) {
        KLog.e("收到快捷文件夹刷新通知：" + eventJson);
        isShortcutNeedRefresh = true;
        if (isVisible()) {
            HSShortcutsRepository.notifyRefreshShortcut();
        }
    }

    /**
     * Prompts for a device update when a plugin needs newer firmware; isAdded keeps the dialog
     * from being built after the fragment leaves the activity.
     */
    @Override
    public void showDeviceUpdateView() {
        if (isAdded()) {
            new CustomDialog.Builder(getActivity()).setTitle(StringDeviceUitl.getStringByDevice
                    (R.string.update_plugin_need_update_device, -1)).setNegativeButton(getString(R.string.later_tip),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.background_update),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateUtil.startH100Update(
                                    getActivity().getApplicationContext(), mHandler);
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * Never consumes the back key, so the host handles it.
     */
    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * Receives every mHandler message. Nothing runs once the fragment is detached or not added,
     * since each case touches views or activity.
     */
    @Override
    public void handlerMessage(Message msg) {
        if (!isDetached() && isAdded()) {
            switch (msg.what) {
                // Camera plugin step two: a mounted "disk_a", "disk_b" or "sd" disk leads to the
                // quota query; otherwise, or on arg1 -1, a toast explains why.
                case GETH100SPACE:
                    loadFinish();

                    isGetH100Info = false;
                    if (msg.obj != null) {
                        KLog.e("zyq", "code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    }
                    if (msg.arg1 == 0) {
                        List<HSH100DiskList.DiskListBean> list = (List<HSH100DiskList.DiskListBean>) msg.obj;
                        boolean flag = false;
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if ((list.get(i).getDisk_type().equals("disk_a") ||
                                        list.get(i).getDisk_type().equals("disk_b") || list.get(i).getDisk_type().equals("sd"))
                                        && list.get(i).getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (flag) {
                                queryQuota();
                            } else {
                                ToastUtil.showShortToast(activity.getString(R.string.no_available_disk));
                            }
                        } else {
                            ToastUtil.showShortToast(activity.getString(R.string.no_available_disk));
                        }
                    } else {
                        ToastUtil.showShortToast(activity.getString(R.string.request_fail));
                    }
                    break;
                // Firmware check result. Only an HTTP 200 reply for the current device is used,
                // and a missing key throws and is only logged.
                case 11:
                    if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                        JSONObject object = (JSONObject) msg.obj;
                        if (object.has("code")) {
                            try {
                                String sn = (String) object.get("deviceSn");
                                if (TextUtils.isEmpty(HSDeviceInfo.CURRENT_SN) || !sn.equals(HSDeviceInfo.CURRENT_SN)) {
                                    return;
                                }
                                int code = (int) object.get("code");
                                String msgText = (String) object.get("msg");
                                XLog.d("update_info", "首页-固件检测结果code" + code);
                                if (code == 0) {
                                    Gson gson = new Gson();
                                    HSDeviceUpdateBean updateBean = gson.fromJson(object.toString(), HSDeviceUpdateBean.class);
                                    // "firmware_exist" 0 stops here and 1 opens the manual update
                                    // dialog at once; without the key the version is compared
                                    // below.
                                    if (object.has("firmware_exist")) {
                                        int exist = object.getInt("firmware_exist");
                                        if (exist == 0) {
                                            return;
                                        } else if (exist == 1) {
                                            updateDeviceDialog(sn, updateBean, mHandler);
                                            return;
                                        }
                                    }

                                    boolean hasNew;
                                    if (updateBean.getVersion_code() != null) {
                                        hasNew = UpdateUtil.isH100hasNewVersion(activity, updateBean.getVersion_code());
                                    } else {
                                        hasNew = UpdateUtil.isH100hasNewVersion(activity, updateBean.getVersion());
                                    }

                                    // The verdict and raw reply are stored for case 12, which
                                    // reopens the dialog from them later.
                                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100HasUpdate", hasNew);
                                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "updateBean", object.toString());

                                    if (hasNew) {
                                        // A non-empty "local_exist" opens the dialog directly,
                                        // even while hidden or with a SMART error. Otherwise
                                        // showUpdateDialog runs only without a SMART error; no
                                        // newer version leads to the app check.
                                        if (object.has("local_exist") && !TextUtils.isEmpty(object.getString("local_exist"))) {
                                            if (!HSApplication.isUpdateDialogShow) {
                                                HSApplication.isUpdateDialogShow = true;
                                                new H100ManualUpdateDialog(getActivity(), updateBean, true).show();
                                                long checkTime = System.currentTimeMillis();
                                                HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                                                deviceBean.setCheckUpdateTime(String.valueOf(checkTime));
                                                HSDeviceInfo.updateDevice(deviceBean);
                                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", checkTime);
                                            }
                                        } else if (!smartError) {
                                            showUpdateDialog(sn, updateBean);
                                        }
                                    } else {
                                        APPCheckUpdate(this);
                                    }
                                    XLog.d("update_info", "首页-固件检测最新版本和更新判断：" + updateBean.getVersion() + hasNew);
                                } else {
                                    KLog.e("cym7 checkNeedUpdate: ", code + " " + msg);
                                    // Codes -2099 and -2250 also fall through to the app version
                                    // check.
                                    if (code == -2099 || code == -2250) {
                                        APPCheckUpdate(this);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // Reopens the update dialog from the stored reply when arg1 is 0 and a newer
                // version was recorded, and the activity is still alive.
                case 12:
                    boolean isH100HasUpdate = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isH100HasUpdate", false);
                    if (msg.arg1 == 0 && isH100HasUpdate) {
                        String updateBeanStr = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "updateBean", "");
                        if (!TextUtils.isEmpty(updateBeanStr)) {
                            Gson gson = new Gson();
                            HSDeviceUpdateBean updateBean = gson.fromJson(updateBeanStr, HSDeviceUpdateBean.class);
                            if (updateBean != null) {
                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                                    return;
                                }
                                if (!HSApplication.isUpdateDialogShow) {
                                    HSApplication.isUpdateDialogShow = true;
                                    new H100ManualUpdateDialog(getActivity(), updateBean, true).show();
                                    long checkTime = System.currentTimeMillis();
                                    HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                                    deviceBean.setCheckUpdateTime(String.valueOf(checkTime));
                                    HSDeviceInfo.updateDevice(deviceBean);
                                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", checkTime);
                                }
                            }
                        }
                    }
                    break;
                // Update restart request result: success starts the type 2 panel, failure offers a
                // retry chosen by the V1.28.0 firmware check, as in getH100Version.
                case 13:
                    if (msg.arg1 == 0) {
                        HSApplication.restartingType = 2;
                        showRestartLayout(HSApplication.restartingType, false);
                    } else {
                        KLog.d("restart", "更新重启失败");
                        DialogUtil.AlertDialog(getActivity(), R.string.update_restart_device_fail, "", R.string.h100_guide_retry, R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (HSH100Util.isSupportVersion(HSApplication.getContext(), "V1.28.0")) {
                                    UpdateUtil.setUpdate(HSApplication.getInstance(), 0, mHandler);
                                } else {
                                    UpdateUtil.restartH100(HSApplication.getInstance(), mHandler);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                    break;
                // Repair-firmware verdict from getH100Status: arg1 1 needs the package, arg1 0
                // falls back to checkUpdateOld.
                case 101:
                    if (msg.arg1 == 1) {
                        HSRepairFirmwareBean revoceData = (HSRepairFirmwareBean) msg.obj;
                        String sn = revoceData.getSn();
                        if (TextUtils.isEmpty(HSDeviceInfo.CURRENT_SN) || !sn.equals(HSDeviceInfo.CURRENT_SN)) {
                            return;
                        }
                        HSRepairFirmwareBean.DataBean dataBean = revoceData.getData();
                        if (mInternalMountediskList.size() > 0) {
                            boolean flag = false;
                            for (int i = 0; i < mInternalMountediskList.size(); i++) {
                                if (!"7".equals(mInternalMountediskList.get(i).getStatus())) {
                                    if (!flag) {
                                        flag = true;
                                    }
                                }
                            }
                            // One worker at a time. It gets a copy of the internal disk list
                            // because getH100Status replaces the field on the main thread.
                            if (flag && firmwareThread == null) {
                                final List<HSH100DiskList.DiskListBean> diskList = new ArrayList<>(mInternalMountediskList);
                                firmwareThread = new Thread(new Runnable() {
                                    public void run() {
                                        boolean isUploaded = false;
                                        for (int i = 0; i < diskList.size(); i++) {
                                            HSH100DiskList.DiskListBean diskListBean = diskList.get(i);
                                            String mHDcheckPath;
                                            // Only "/drives/disk_a1" and "/drives/disk_b1" are
                                            // checked. A file of exactly the repair size counts as
                                            // already uploaded and goes straight to the restart
                                            // dialog.
                                            if (diskListBean.getDisk_path().equals("/drives/disk_a1") || diskListBean.getDisk_path().equals("/drives/disk_b1")) {
                                                mHDcheckPath = diskListBean.getDisk_path() + "/" + HSFirwareUpgradeUtil.UpgradePackageName;
                                                try {
                                                    mHDcheckPath = URLEncoder.encode(mHDcheckPath, "UTF-8");
                                                    if (HSOkHttp.getInstance().getUploadedFileSize(mHDcheckPath) == dataBean.getRepairFirmwareSize()) {
                                                        isUploaded = true;
                                                        break;
                                                    }
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (isUploaded) {
                                            restartH100Dialog(sn, dataBean, mHandler);
                                        } else {
                                            // Otherwise the package is installed to the main disk
                                            // path, and the restart dialog opens only when that
                                            // reports success.
                                            boolean state = InstallPackageManager.main(HSApplication.H100_MajorDisk_Path, dataBean);
                                            if (state) {
                                                restartH100Dialog(sn, dataBean, mHandler);
                                            }
                                        }
                                        // The worker clears its own reference so a later 101
                                        // message can start a new one.
                                        if (firmwareThread != null) {
                                            firmwareThread.interrupt();
                                            firmwareThread = null;
                                        }
                                    }
                                });
                                firmwareThread.start();
                            }
                        }
                    } else if (msg.arg1 == 0) {
                        checkUpdateOld();
                    }
                    break;
                // Camera quota result: 0 goes on to the password check on newer firmware or opens
                // the camera list, -2401 asks to set a quota, anything else toasts. obj is
                // printed, so this message is expected to carry one.
                case 113:
                    loadFinish();
                    isGetH100Info = false;
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    if (msg.arg1 == 0) {
                        if (HSH100Util.isH100NewVersion(activity, FileConstants.VERSION_H100_Second_IPC)) {
                            queryPwd();
                        } else {
                            activity.startActivity(new Intent(activity, HSIPCListActivity.class));
                        }
                    } else if (msg.arg1 == -2401) {
                        activity.startActivity(new Intent(activity, HSIPCSetQuotaActivity.class));
                    } else {
                        ToastUtil.showShortToast(activity.getString(R.string.request_fail));
                    }
                    break;
                // Camera password result: 0 opens the device list, -2407 asks to set a default
                // password.
                case 117:
                    loadFinish();
                    isGetH100Info = false;
                    if (msg.arg1 == 0) {
                        HSIPCUtil.goToDeviceListManageActivity(activity);
                    } else if (msg.arg1 == -2407) {
                        activity.startActivity(new Intent(activity, HSIPCSetDefPwdActivity.class));
                    } else {
                        ToastUtil.showShortToast(activity.getString(R.string.request_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Marks a camera query as running and passes mHandler on for the result.
     */
    private void queryQuota() {
        isGetH100Info = true;
        loadStart();
        HSIPCUtil.quotaIPC(activity, "", "", "0", "1", mHandler);
    }

    /**
     * Same pattern as queryQuota for the default-password check.
     */
    private void queryPwd() {
        isGetH100Info = true;
        loadStart();
        HSIPCUtil.hadIPCDefPwd(activity, mHandler);
    }

    /**
     * Hides the re-login panel and the warning and marks the header online; the upload menu
     * returns only if showMainUploadMenu's other conditions allow it.
     */
    private void onlineShow() {
        loginLayout.setVisibility(View.INVISIBLE);
        showMainUploadMenu();
        disconnectWarning.setVisibility(View.GONE);
        refreshOnLineDrawable(deviceBean,true);
    }

    /**
     * One handler for all bound buttons. Logged-out users tapping a file category are sent to
     * password login instead.
     */
    @OnClick({R.id.img, R.id.video, R.id.music, R.id.doc, R.id.task_manager,  R.id.choose_device, R.id.device_name, R.id.disconnect_warning,
            R.id.iv_music,R.id.rl_add,R.id.rl_more,R.id.search,R.id.tv_login})
    public void onClick(View view) {
        if (!ToolUtils.isLogin()) {
            if (view.getId() == R.id.img || view.getId() == R.id.video || view.getId() == R.id.music || view.getId() == R.id.doc){
                Intent intent=new Intent(getActivity(), HSLoginV3Activity.class);
                intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                intent.putExtra("bottom_rect_num",2);
                startActivity(intent);
                return;
            }
        }
        switch (view.getId()) {
            case R.id.img:
                // Only the image category is protected against fast double taps.
                if (ToolUtils.isFastDoubleClick()) {
                    return;
                }
                UmAppUtil.onEventMainViewClick("album");
                Intent intent = new Intent(getActivity(), HSImageCategoryActivity.class);
                intent.putExtra("index", 0);
                intent.putIntegerArrayListExtra("mDeviceList", MainActivitySecondVer.mDeviceList);
                startActivityForResult(intent, REQUEST_CODE_FILE);
                break;
            case R.id.video:
                UmAppUtil.onEventMainViewClick("video");
                // result starts at 1, so H90 and H101 devices always use VideoActivity. Others use
                // it only with firmware V1.6.0 or newer; a missing record or a failed comparison
                // gives -1 and the file list.
                int result = 1;
                if (!StringDeviceUitl.isH90Device() && !StringDeviceUitl.isH101Device()) {
                    HSDeviceBean bean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (bean != null) {
                        String firmwareVersion = bean.getFirmwareVersion();
                        KLog.i("zyqfirm", "firmwareVersion1 : " + firmwareVersion);
                        try {
                            result = HSH100Util.compareVersion(firmwareVersion, "V1.6.0");
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                }

                Intent intent1;
                if (result >= 0) {
                    intent1 = new Intent(getActivity(), VideoActivity.class);
                } else {
                    intent1 = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                // The index extra picks the category: 0 images, 2 video, 3 music, 4 documents.
                intent1.putExtra("index", 2);
                intent1.putExtra("currentItem", R.string.h100);
                intent1.putIntegerArrayListExtra("mDeviceList", MainActivitySecondVer.mDeviceList);
                startActivityForResult(intent1, REQUEST_CODE_FILE);
                break;
            case R.id.music:
                UmAppUtil.onEventMainViewClick("music");
                Intent intent2 = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent2.putExtra("index", 3);
                intent2.putExtra("currentItem", R.string.h100);
                intent2.putIntegerArrayListExtra("mDeviceList", MainActivitySecondVer.mDeviceList);
                startActivityForResult(intent2, REQUEST_CODE_FILE);
                break;
            case R.id.doc:
                UmAppUtil.onEventMainViewClick("doc");
                Intent intent3 = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent3.putExtra("index", 4);
                intent3.putExtra("currentItem", R.string.h100);
                intent3.putIntegerArrayListExtra("mDeviceList", MainActivitySecondVer.mDeviceList);
                startActivityForResult(intent3, REQUEST_CODE_FILE);
                break;

            case R.id.choose_device:
            case R.id.device_name:
                UmAppUtil.onEventMainViewClick("select_device");
                if (chooseDevicePopup == null) {
                    chooseDevicePopup = new ChooseDevicePopup(getActivity());
                } else {
                    chooseDevicePopup.refreshDeviceView();
                }
                chooseDevicePopup.showAtDropDownCenter(chooseDevice);
                break;

            case R.id.task_manager:
                UmAppUtil.onEventMainViewClick("task_manager");
                startActivity(new Intent(getActivity(), HSTaskManagerActivity.class));
                break;

            case R.id.disconnect_warning:
                startActivity(new Intent(getActivity(), HSNetErrorHelpActivity.class)
                        .putExtra("isPhoneError", isPhoneError));
                break;

            case R.id.rl_add:
            case R.id.rl_more:
                UmAppUtil.onEventMainViewClick("smartlife_more");

                // When the flag is on, the per-device red-dot flag is set before the plugin list
                // opens.
                if (Constants.isXunleiAvailable) {
                    SP.set(HSDeviceInfo.CURRENT_SN + "isShowXunleiRedDot", true);
                }

                startActivity(new Intent(getActivity(), HSPluginsActivity.class));
                break;
            case R.id.iv_music:
                AudioUtils.goToPlayActivityIfAlreadyHaveService(getActivity());
                break;
            case R.id.search:
                UmAppUtil.onEventMainViewClick("search");
                ToolUtils.startSearchActivity(getActivity(), MainActivitySecondVer.mDeviceList, null, 4);
                break;
            case R.id.tv_login:
                Intent intent4 = new Intent(getActivity(), HSLoginV3Activity.class);
                intent4.putExtra("from", "expired");
                intent4.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                // The current device is marked as the one being re-added, so the login screen
                // renews its session.
                HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    /**
     * Handles connection events, then, for every event that did not return early, checks pending
     * shared files: "VALUE_DISK_EXIST" opens the preview once while the main activity is on top,
     * and "VALUE_DISK_NOT_EXIST" drops the files.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if ("sadp_success".equals(event) || "zenvivio_tutk_success".equals(event)) {
            KLog.d("online", "收到sadp或orbweb成功");
            int restartingType = ToolUtils.getDevRestartingType();
            // During an update restart in this process (type 2) a device with no pending restart
            // is not treated as done here; getH100Version makes that call.
            if (HSApplication.restartingType==2 && restartingType ==-1){
                return;
            }
            showRestartLayout(restartingType, true);
            refreshData();
            refreshView();
        } else if ("baseone_success".equals(event)) {
            KLog.d("online", "收到BaseOne成功");
            refreshData();
        } else if ("zenvivio_tutk_fail".equals(event)) {
            onThirdShareConnectFail();
        } else if ("changesuccess".equals(event)) {
            // After a change the stored restart state is shown as succeeded and data reloads
            // without a full refresh.
            showRestartLayout(ToolUtils.getDevRestartingType(), true);
            initData();
        } else if ("h100_online".equals(event)){
            disconnectWarning.setVisibility(View.GONE);
            refreshOnLineDrawable(deviceBean,true);
        } else if ("h100_offline".equals(event) || "no_network_connect".equals(event)) {
            // Offline pauses the heartbeat and marks the header offline. The hint is written only
            // when the warning is not already showing, so the current text is kept.
            if (HSApplication.getJobSchesuler() != null) {
                HSApplication.getJobSchesuler().suspend();
            }
            refreshOnLineDrawable(deviceBean,false);
            if (disconnectWarning != null && disconnectWarning.getVisibility() == View.GONE) {
                showErrorTip();
            }
        } else if ("token_invalid".equals(event)) {
            // An invalid token pauses the heartbeat and stops music playback.
            if (HSApplication.getJobSchesuler() != null) {
                HSApplication.getJobSchesuler().suspend();
            }
            if (HSApplication.getmService() != null) {
                HSApplication.getmService().pause();
                HSApplication.getmService().stopSelf();
                HSApplication.setmService(null);
            }
            KLog.e("Intercept", "收到广播，显示重新登录按钮");
        }
        ThirdShareManager instance = ThirdShareManager.getInstance();
        if (instance.getFileItems().size() != 0) {
            Intent intent = new Intent(activity, HSPreviewActivity.class);
            if ("VALUE_DISK_EXIST".equals(event)) {
                if (!(HSApplication.getInstance().lifeCycle.getTopActivity() instanceof MainActivitySecondVer)) {
                    return;
                }
                // isLaunch stops a second preview from opening while one is already shown.
                if (HSPreviewActivity.isLaunch) {
                    return;
                }
                HSPreviewActivity.isLaunch = true;
                startActivity(intent);
            } else if ("VALUE_DISK_NOT_EXIST".equals(event)) {
                //没有存储设备
                ToastUtil.showShortToast(R.string.no_available_upload_disk);
                instance.clearFileItem();
                instance.setHaveTask(false);
            }
        }
    }

    /**
     * Continues a pending share: with files and a task queued, the disk state is requested, and
     * its answer arrives as a VALUE_DISK event.
     */
    private void onThirdShareConnectSuc() {
        ThirdShareManager instance = ThirdShareManager.getInstance();
        if (instance.getFileItems().size() > 0 && instance.isHaveTask()) {
            instance.getDiskState(activity);
        }
    }

    /**
     * A failed connection cancels a pending share: one dialog asks to retry later and the file
     * list is cleared.
     */
    private void onThirdShareConnectFail() {
        ThirdShareManager instance = ThirdShareManager.getInstance();
        if (instance.getFileItems().size() > 0) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.connect_and_try_again));
            builder.setPositiveButton(activity.getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                    });
            builder.create().show();
            instance.clearFileItem();
        }
    }

    /**
     * Device record updates from the bus refresh the header name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HSDeviceBean bean) {
        setStarText(bean);
    }

    /**
     * Only models containing H101, H100 or H90 update the header; an empty device name falls back
     * to the serial number.
     */
    private void setStarText(HSDeviceBean bean) {
        if (bean == null)
            return;

        if (bean.getModel().contains("H101") ||
                bean.getModel().contains("H100") ||
                bean.getModel().contains("H90")) {
            deviceName.setText(TextUtils.isEmpty(bean.getDeviceName()) ? bean.getSn() : bean.getDeviceName());
        }
    }

    /**
     * Shows the online or offline icon left of the device name with 8 dp padding; bounds must be
     * set because setCompoundDrawables uses them as given.
     */
    private void refreshOnLineDrawable(HSDeviceBean deviceBean, boolean isOnLine) {
        Drawable img_on = null;
        if (isOnLine) {
            img_on = getResources().getDrawable(R.mipmap.id_main_h100_online);
        } else {
            img_on = getResources().getDrawable(R.mipmap.id_main_h100_offline);
        }
        img_on.setBounds(0, 0, img_on.getIntrinsicWidth(),
                img_on.getIntrinsicHeight());
        deviceName.setCompoundDrawables(img_on, null, null, null);
        deviceName.setCompoundDrawablePadding(DensityUtil.dip2px(HSApplication.getContext(), 8));
    }

    /**
     * Stops presenter callbacks and device switch notices while not visible; onResume registers
     * the listener again.
     */
    @Override
    public void onStop() {
        super.onStop();
        mH100Presenter.detachView();
        HSToggleDeviceListenerManager.getInstance().unRegisterListener(this);
    }

    /**
     * Drops queued mHandler messages so no handler case runs against unbound views, then unbinds
     * and leaves the bus registered in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    public GoToShortcutPath getGoToShortcutPath() {
        return goToShortcutPath;
    }

    public void setGoToShortcutPath(GoToShortcutPath goToShortcutPath) {
        this.goToShortcutPath = goToShortcutPath;
    }

    public ExternalDeviceInfo getExternalDeviceInfo() {
        return externalDeviceInfo;
    }

    public void setExternalDeviceInfo(ExternalDeviceInfo externalDeviceInfo) {
        this.externalDeviceInfo = externalDeviceInfo;
    }

    /**
     * Shows the upload menu only when nothing else claims the bottom area: no login or restart
     * panel, the pull header closed, this fragment the host's current page and the shortcut list
     * not being sorted.
     */
    public void showMainUploadMenu() {
        if (mainUploadMenu != null && !mainUploadMenu.isShowing() && loginLayout != null && loginLayout.getVisibility() != View.VISIBLE && restartLayout != null && restartLayout.getVisibility() != View.VISIBLE && getActivity() != null && !((MainActivitySecondVer)getActivity()).isHeaderShowing && ((MainActivitySecondVer)getActivity()).curFragment instanceof  MainFragment
        && shortcutItemAdapter.getmSortState() == HSShortcutItemAdapter.SortState.IDLE) {
            mainUploadMenu.show();
        }
    }

    /**
     * Hides the menu without changing any of the conditions that showMainUploadMenu checks.
     */
    public void hideMainUploadMenu() {
        if (mainUploadMenu != null) {
            mainUploadMenu.hide();
        }
    }

    /**
     * The menu lives in the activity's views, so it is removed before the fragment view goes away.
     */
    @Override
    public void onDestroyView() {
        if (mainUploadMenu != null) {
            mainUploadMenu.removeView();
        }
        super.onDestroyView();
    }
}
