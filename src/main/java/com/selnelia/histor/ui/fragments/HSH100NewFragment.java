/*
 * Runs the home screen for the currently selected storage device: it binds its views, fills the
 * shortcut list, plugin grid and recent-news list, and asks the device's REST gateway for disk
 * space, disk health, firmware and module versions. Most requests build their URL from the saved
 * HTTP gateway plus an access token, and their callbacks write views, shared preferences and the
 * stored device record, so later steps read what earlier replies stored. Utility results arrive as
 * messages on mHandler and are dispatched in handlerMessage, while EventBus string events and
 * pushed news messages arrive in onEventMainThread and receiveLatestNewsMessage. The presenter is
 * built in onCreateView, started in onResume and detached in onStop, and toggleDevice cancels
 * running work, resets caches and reconnects when the user switches devices.
 */
package com.selnelia.histor.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.HSTestActivity;
import com.selnelia.histor.backup.WechatBackupDataManager;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.bean.HSRepairFirmwareBean;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.bean.h100.HSHardDiskManagementBeanList;
import com.selnelia.histor.bean.h100.RecentNewsListBean;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.Cache.CacheDataManager;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.h100.FileCache.HSFileCacheManager;
import com.selnelia.histor.h100.H100AllEventDetector;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.h100.babyAlbum.main.BabyAlbumMainActivity;
import com.selnelia.histor.h100.contacts.ui.ContactBackupActivity;
import com.selnelia.histor.h100.event.LatestNewsMessage;
import com.selnelia.histor.h100.filefinder.manager.HSFileFinderManager;
import com.selnelia.histor.h100.filefinder.ui.activities.HSDuplicateFileFinderActivity;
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
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.h100.smartlife.plugins.HSPluginsActivity;
import com.selnelia.histor.interfaces.HSToggleDeviceListenerManager;
import com.selnelia.histor.interfaces.IToggleDeviceListener;
import com.selnelia.histor.login.HSLoginV3Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.mvvm.base.Compat;
import com.selnelia.histor.network.HSH100BackupOKHttp;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.presenter.HSH100Contract;
import com.selnelia.histor.presenter.HSH100Presenter;
import com.selnelia.histor.service.AlbumBackupIntentService;
import com.selnelia.histor.transferlist.internalcopy.HSH100InternalCopyManager;
import com.selnelia.histor.transferlist.internalcopy.HSH100TaskManager;
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.ui.activities.HSBdpanActivity;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.HSImageCategoryActivity;
import com.selnelia.histor.ui.activities.HSNetErrorHelpActivity;
import com.selnelia.histor.ui.activities.HSOfflineDownloadActivity;
import com.selnelia.histor.ui.activities.HSOfflineDownloadTaskListActivity;
import com.selnelia.histor.ui.activities.HSOfflineSpaceActivity;
import com.selnelia.histor.ui.activities.HSSettingBaseActivity;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.ezipc.HSIPCListActivity;
import com.selnelia.histor.ui.activities.ezipc.HSIPCSetDefPwdActivity;
import com.selnelia.histor.ui.activities.ezipc.HSIPCSetQuotaActivity;
import com.selnelia.histor.ui.activities.h100.HSH100DeviceStatusActivity;
import com.selnelia.histor.ui.activities.h100.HSHardDiskManagementActivity;
import com.selnelia.histor.ui.adapters.h100.HSH100SmartLifeAdapter;
import com.selnelia.histor.ui.adapters.h100.LatestNewsRecyclerViewAdapter;
import com.selnelia.histor.ui.audio.HeartBeatJob;
import com.selnelia.histor.ui.thirdshare.ThirdShareManager;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.H100ForceUpdateDialog;
import com.selnelia.histor.ui.view.H100ManualUpdateDialog;
import com.selnelia.histor.ui.view.RecyclerViewDivider;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DeviceNameUtils;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.H100EventSharedPreferencesUtil;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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
 * 已废弃
 */
@Deprecated
public class HSH100NewFragment extends Fragment implements HSH100Contract.View, IToggleDeviceListener, HandlerUtils.OnReceiveMessageListener, OnStartDragListener {
    private String TAG = this.getClass().getSimpleName();
    @BindView(R.id.online_view)
    View onlineView;
    private Unbinder unbinder;
    @BindView(R.id.ll_all)
    RelativeLayout all;
    @BindView(R.id.iv_device)
    ImageView ivDevice;
    @BindView(R.id.tvNumber)
    TextView tvNumber;
    /**
     * Free and total size text; setBackground fills it, onlineShow makes it visible and
     * offlineShow hides it together with pbPercent.
     */
    @BindView(R.id.tvCapacityInfor)
    TextView tvCapacityInfo;
    @BindView(R.id.tv_cdn)
    TextView tvCDN;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    @BindView(R.id.tv_contact)
    TextView tvContact;
    @BindView(R.id.ll_backup)
    LinearLayout backup;
    @BindView(R.id.scrollview)
    ScrollView scrollView;
    /**
     * Hidden on every status request by getConncetMode and again in toggleDevice; a tap on it
     * opens HSTestActivity.
     */
    @BindView(R.id.connect_mode)
    TextView tvMode;
    @BindView(R.id.rl_external_device)
    RelativeLayout rl_external_device;
    @BindView(R.id.ivExternalDeviceConnectedArrow)
    ImageView ivExternalDeviceConnectedArrow;
    @BindView(R.id.tv_external_device)
    TextView tv_external_device;
    /**
     * Popup announcing a newly attached external device; its text goes into
     * tvExternalDeviceConnected, a tap on it opens that device's path, and its dismiss listener
     * also closes ArrowPopupWindow.
     */
    private PopupWindow ExternalDeviceConnectedPopupWindow;
    private View ExternalDeviceConnectedPopupView;
    /**
     * Second popup that is closed together with the external-device popup, both when
     * hideExternalDeviceConnectedPopupWindow runs and when that popup is dismissed by any other
     * means.
     */
    private PopupWindow ArrowPopupWindow;
    private View ArrowPopupView;
    private TextView tvExternalDeviceConnected;
    /**
     * Newest external-device log entry accepted by ExternalDevice, which replaces it only with an
     * entry whose log time is later. toggleDevice resets it to null; while it is null, both the
     * popup tap and the rl_external_device row do nothing.
     */
    private RecentNewsListBean.RecentNewsBean externalDeviceBean;
    /**
     * Set only in setPresenter; onResume, refreshView, toggleDevice, onStop and the shortcut and
     * plugin callbacks call it, so they rely on onCreateView having constructed the presenter
     * first.
     */
    private HSH100Contract.Presenter mH100Presenter;
    private HSH100SmartLifeAdapter mSmartLifeAdapter;
    @BindView(R.id.rv_shortcuts)
    RecyclerView rvShortcuts;
    @BindView(R.id.ll_shortcut_guide)
    LinearLayout llShortcutGuide;
    @BindView(R.id.rl_shortcuts)
    RelativeLayout rlShortcuts;
    @BindView(R.id.smart_life)
    RecyclerView smartLifeView;
    @BindView(R.id.pb_percent)
    ProgressBar pbPercent;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.ll_net_error_tip)
    LinearLayout llNetErrorTip;
    /**
     * Looked up by id in initLatestNews instead of being bound, so it stays null until
     * onViewCreated reaches that call; loadLocalLatestNews tests the adapter, not this field.
     */
    private RecyclerView latestNewsRecyclerView;
    @BindView(R.id.latest_news_title)
    TextView latestNewsTitleTextView;
    @BindView(R.id.latest_news_nodata)
    RelativeLayout latestNewsNodataLayout;
    @BindView(R.id.ll_disk)
    LinearLayout diskManger;
    @BindView(R.id.ll_offline_space)
    LinearLayout offlineSpace;
    private Context mContext;
    private Activity activity;
    private HSDeviceBean deviceBean;
    private LatestNewsRecyclerViewAdapter latestNewsRecyclerViewAdapter;
    /**
     * Message that hides the first-scan popup; showPopupWindow sends it
     * CLICK_MESSAGE_SHOWING_LENGTH milliseconds after showing, and handlerMessage routes it to
     * hidePopupWindow.
     */
    private static final int CLICK_MESSAGE_DISMISS = 0x11;
    private Badge badge;
    /**
     * Both flags are cleared in onResume. The first showPlugins or showShortcuts call after that
     * asks the presenter for a remote refresh and sets its flag, so each resume triggers one
     * refresh per list rather than one on every redraw the presenter pushes.
     */
    private boolean mDataRefresh;
    private boolean mShortcutsDataRefresh;
    private View popupView;
    private PopupWindow popupWindow;
    private Handler mHandler;
    /**
     * Display time in milliseconds shared by the first-scan popup dismissal and the timer that
     * hides the external-device popup, 3000 ms for both.
     */
    private int CLICK_MESSAGE_SHOWING_LENGTH = 3000;
    /**
     * Timer pair that hides the external-device popup; startTimerTask cancels any previous pair
     * before scheduling a new one, so only the most recent show decides when the popup closes.
     */
    private CountTask mCountTask;
    private Timer mTimer;
    /**
     * Sent as the "currentItem" extra when the image category screen opens; nothing in this class
     * changes it from 0.
     */
    private int currentItem = 0;
    /**
     * Total storage last parsed by setBackground from the device record, zero when the record is
     * missing or unparsable; being static, it is shared by all instances of this fragment.
     */
    private static float storageSpace;
    /**
     * Used storage last parsed by setBackground. getH100Status compares its freshly summed used
     * figure with this value to decide whether the device record needs rewriting.
     */
    private volatile float used = 0;
    /**
     * isLauncher and isFromLogin come from the host intent in onViewCreated; together with
     * isChangeDevice, which toggleDevice sets to true, they decide whether refreshView and
     * onViewCreated run the admin disk-health check.
     */
    private boolean isLauncher = false;
    /**
     * Set when the phone itself has no network; the error tip then shows the phone-side text, and
     * the help screen receives this flag as its "isPhoneError" extra.
     */
    private boolean isPhoneError = false;
    private boolean isFromLogin = false;
    private boolean isChangeDevice = false;
    /**
     * User name of the current device record, or "" when none exists; "admin" and "" both count as
     * full access for the plugin grid and the news list, any other name is treated as a limited
     * user.
     */
    private String role;
    /**
     * Last parsed disk_manage reply; if a later reply fails to parse, the previous value stays
     * here and is scanned again.
     */
    private HSHardDiskManagementBeanList list;

    /**
     * Handles drag reordering of shortcut rows; onStartDrag hands it the holder the adapter wants
     * to move.
     */
    private ItemTouchHelper mItemTouchHelper;
    private HSShortcutItemAdapter shortcutItemAdapter;
    /**
     * Set by getDiskStatus when any HDD reports SMART status "error" and cleared by the next
     * successful reply; while true, a newer firmware found by the version check does not open the
     * update dialog.
     */
    private boolean smartError = false;
    /**
     * Disk list kept from the last startToStorage reply.
     */
    List<HSH100DiskList.DiskListBean> mDisks;
    @BindView(R.id.ll_pic)
    LinearLayout pic;
    @BindView(R.id.tv_reLogin)
    TextView tv_relogin;
    @BindView(R.id.ll_video)
    LinearLayout video;
    @BindView(R.id.ll_recheck)
    LinearLayout reCheck;
    @BindView(R.id.ll_music)
    LinearLayout music;
    @BindView(R.id.ll_doc)
    LinearLayout doc;
    @BindView(R.id.rl_smart_life)
    RelativeLayout smartLife;
    @BindView(R.id.ll_task_manager)
    LinearLayout taskManager;

    /**
     * Non-null while a repair-package check runs in the background; message 101 starts a new
     * thread only while this is null, and the thread clears it as its last step.
     */
    private Thread firmwareThread;
    /**
     * Message id for the getH100space reply; showErrorDialog also uses it as the code that retries
     * the space request.
     */
    private static final int GETH100SPACE = 55;
    /**
     * Message ids for the external-device popup; handlerMessage hides it or shows it anchored on
     * the all-files row.
     */
    private static final int EXTERNAL_DEVICE_CONNECTED_POPUPWINDOW_DISMISS = 0x12;
    private static final int EXTERNAL_DEVICE_CONNECTED_POPUPWINDOW_SHOW = 0x13;
    /**
     * Request code for every file screen opened with startActivityForResult from this fragment.
     */
    public static final int REQUEST_CODE_FILE = 2;

    /**
     * Delay in milliseconds between accepting an external-device entry and showing its popup.
     */
    private int DELAY_SHOWING_LENGTH = 1000;

    /**
     * Gateway and token cached by initData and getDiskStatus; getH100Version,
     * getH100FirmareVersion, getH100ModuleVersion, startToStorage and startToHardDiskManage read
     * these fields instead of fetching fresh values, so they see whatever the last of those two
     * methods stored.
     */
    private String saveGateway;
    private String h100AccessToken;
    /**
     * Repair dialog built lazily in restartH100Dialog and reused on every later call, so its
     * content stays the first repair bean it was built with.
     */
    private H100ManualUpdateDialog firmwareDialog;

    /**
     * Device list read from preferences in onCreate and again at the start of every bound click,
     * then passed as the "mDeviceList" extra to file screens. Static, so every instance shares it.
     */
    public static ArrayList<Integer> mDeiviceList;


    /**
     * Captures the host activity for later callbacks and loads the device list before any view
     * exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext and activity both hold the host activity from creation time; network callbacks
        // and handler messages use them later, and restartH100Dialog casts mContext back to
        // Activity.
        mContext = getActivity();
        activity = getActivity();
        mDeiviceList = SharedPreferencesUtil.getDeviceList(HSApplication.mContext, "deviceList");
    }

    /**
     * True while the IPC chain (space, then quota, then default password) waits for a reply; the
     * IPC plugin tap returns early while it is set, and each reply case in handlerMessage clears
     * it. Static, so every instance shares the same guard.
     */
    private static Boolean isGetH100Info = false;
    /**
     * Rebuilt on each successful status reply with every disk whose external_disk is 0, whatever
     * its status. checkUpdateOld, getH100FirmareVersion and message 101 read it to find an
     * internal disk whose status is not "7".
     */
    private ArrayList<HSH100DiskList.DiskListBean> mInternalMountediskList;// 存放内置挂载的磁盘

    /**
     * Inflates and binds the layout only on the first call and reuses the cached root view
     * afterwards; a new presenter is constructed on every call, whichever branch is taken.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // view is a field that outlives the fragment's view lifecycle, so on later calls the old
        // tree, ButterKnife binding, handler and popups are kept as they are.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_h100_new, container, false);

            // Handler holder given this fragment as its OnReceiveMessageListener; it is passed to
            // the IPC, update and firmware utilities so their results come back through
            // handlerMessage.
            mHandler = new HandlerUtils.HandlerHolder(this);

            unbinder = ButterKnife.bind(this, view);
            // The three popups are built only together with the root view, so they live exactly as
            // long as it does.
            initPopupWindow(inflater);
            initExternalDeviceConnectedPopupWindow(inflater);
            initArrowPopupWindow(inflater);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Built with the application context and this fragment as its view; mH100Presenter itself
        // is assigned only when setPresenter is called.
        new HSH100Presenter(mContext.getApplicationContext(), this);
        return view;
    }

    /**
     * Picks the device image and progress drawable by model: H90 and H101 each get their own image
     * but share the pb_h90_percent drawable, and any other model falls back to the h100 image and
     * pb_percent.
     */
    private void initTopBlueView() {
        if (StringDeviceUitl.isH90Device()) {
            ivDevice.setImageResource(R.mipmap.device_h90_online);
            pbPercent.setProgressDrawable(getResources().getDrawable(R.drawable.pb_h90_percent));
        } else if (StringDeviceUitl.isH101Device()) {
            ivDevice.setImageResource(R.mipmap.h101_online);
            pbPercent.setProgressDrawable(getResources().getDrawable(R.drawable.pb_h90_percent));
        } else {
            ivDevice.setImageResource(R.mipmap.h100_online);
            pbPercent.setProgressDrawable(getResources().getDrawable(R.drawable.pb_percent));
        }
    }

    /**
     * Sets up the shortcut list, the plugin grid and the news list, then loads data. Because the
     * root view is cached, this runs again on every view recreation, so adapters, layout managers
     * and decorations are set up again each time while the EventBus registration below is skipped.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus refuses a second register of the same subscriber without an unregister in
        // between. This register is undone only in onDestroy, so a recreated view skips it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        KLog.d("tomlee", "onViewCreated");
        // Read on every view creation; with no record for the current serial number, role becomes
        // "", which the checks below treat like "admin".
        deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        HSApplication.getInstance();
        HSApplication.isNeedRefreshToken = true;
        if (deviceBean == null)
            role = "";
        else
            role = deviceBean.getUserName();

        // Flags from the host activity's intent; they decide here and in refreshView whether the
        // admin disk check runs, and isLauncher also changes what onActivityCreated does.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            isLauncher = intent.getBooleanExtra("isLauncher", false);
            isFromLogin = intent.getBooleanExtra("is_from_login", false);
        }
        // Nested scrolling is off so the outer ScrollView moves the shortcut list together with
        // the rest of the page.
        rvShortcuts.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvShortcuts.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 4, getResources().getColor(R.color.gray_item_bg)));
        rvShortcuts.setItemAnimator(new DefaultItemAnimator());
        rvShortcuts.setNestedScrollingEnabled(false);
        shortcutItemAdapter = new HSShortcutItemAdapter(mContext, this);
        // Only delete, finish and sort are forwarded to the presenter; item click, cancel and edit
        // do nothing in this fragment.
        shortcutItemAdapter.addIWidgetOnClickListener(new IWidgetOnClick() {
            @Override
            public void onItemClick(HSShortcutBean shortcut) {

            }

            @Override
            public void onDeleteClick(HSShortcutBean shortcut) {
                mH100Presenter.onDeletedShortcut(shortcut);
            }

            @Override
            public void onFinishClick(List<HSShortcutBean> shortcuts, List<HSShortcutBean> delShortcuts) {
                mH100Presenter.onFinishShortcuts(shortcuts, delShortcuts);
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onEditClick() {

            }

            @Override
            public void onSortClick(List<HSShortcutBean> shortcuts) {
                mH100Presenter.onSortShortcuts(shortcuts);
            }
        });
        // The header is added before setAdapter so the adapter already holds it when the list
        // first lays out.
        View header = LayoutInflater.from(mContext).inflate(R.layout.shortcut_header, rvShortcuts, false);
        shortcutItemAdapter.addHeaderView(header);
        rvShortcuts.setAdapter(shortcutItemAdapter);

        // Drag starts are requested by the adapter through onStartDrag, which passes the holder to
        // this helper; the callback wraps the same adapter so moves land in its data.
        mItemTouchHelper = new ItemTouchHelper(new HSItemTouchHelperCallback(shortcutItemAdapter));
        mItemTouchHelper.attachToRecyclerView(rvShortcuts);

        // An empty click listener still makes the guide clickable, so taps on it are consumed
        // instead of reaching the views behind it.
        llShortcutGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Badge on the "more" label; showMoreView sets number -1 for the dot case and 0 for every
        // other case.
        badge = new QBadgeView(mContext).bindTarget(tvMore)
                .setBadgeGravity(Gravity.TOP | Gravity.END)
                .setBadgePadding(7, true)
                .setBadgeTextColor(getResources().getColor(R.color.C_FF7366))
                .setGravityOffset(0, 0, true)
                .setShowShadow(false);

        // The smart-life section is visible for admin or unknown role; showPlugins may change this
        // later for other roles depending on which plugins they keep.
        if ("admin".equals(role) || "".equals(role)) {
            smartLife.setVisibility(View.VISIBLE);
        } else {
            smartLife.setVisibility(View.GONE);
        }
        // One-span horizontal grid with vertical scrolling disabled, so vertical drags go to the
        // outer ScrollView instead of the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mSmartLifeAdapter.getItemViewType(position) == HSH100SmartLifeAdapter.HEADER) ? 2 : 1;
            }
        };
        // Span indexes are cached so the lookup is not repeated for every position on each layout
        // pass.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        smartLifeView.setLayoutManager(gridLayoutManager);
        smartLifeView.setItemAnimator(new DefaultItemAnimator());
        smartLifeView.setNestedScrollingEnabled(false);

        mSmartLifeAdapter = new HSH100SmartLifeAdapter(mContext);
        smartLifeView.setAdapter(mSmartLifeAdapter);

        // Posted so the scroll to top runs after the first layout; the null test covers a view
        // unbound before the post runs.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }
        });

        // Resolves the tapped child to an adapter position and acts by its view type: items open
        // or install a plugin, the footer opens the full plugin screen, and headers or other types
        // do nothing.
        mSmartLifeAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = smartLifeView.getChildAdapterPosition(v);
                int viewType = mSmartLifeAdapter.getItemViewType(position);
                switch (viewType) {
                    case HSH100SmartLifeAdapter.ITEM: {
                        List<HSPluginBean> plugins = mSmartLifeAdapter.getmPlugins();

                        // Returns early when the adapter has no plugin list or it is empty, before
                        // any indexing.
                        if (plugins == null || position > plugins.size() || plugins.size() <= 0)
                            return;
                        HSPluginBean currentPlugin;
                        try {
                            currentPlugin = plugins.get(position);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            return;
                        }
                        // belongDoneList 1 opens the plugin's screen chosen by its id below; any
                        // other value falls to the else branch, which sends an install request
                        // through the presenter.
                        if (currentPlugin.getBelongDoneList() == 1) {
                            currentPlugin.setShowSuccessTip(false);
                            // Id 3: logs the analytics events and opens the offline-download task
                            // list.
                            if (3 == currentPlugin.getId()) {
                                UmAppUtil.onEventMainViewClick("offline_download");
                                MobclickAgent.onEvent(HSApplication.mContext, "plugin_offline_download");

                                UmAppUtil.onEventPlugOpen("offline_download");
                                startActivity(new Intent(getActivity(), HSOfflineDownloadTaskListActivity.class));
                            } else if (2 == currentPlugin.getId()) {
                                UmAppUtil.onEventMainViewClick("ipc");
                                UmAppUtil.onEventPlugOpen("ipc");
                                boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(getActivity(),
                                        "isOnline", false);
                                if (isH100Online) {
                                    // A chain already in flight makes further taps return here
                                    // until a handler reply clears the flag.
                                    if (isGetH100Info)
                                        return;
                                    getH100space();
                                } else {
                                    ToastUtil.showShortToast(getString(R.string.device_offline));
                                }
                            } else if (8 == currentPlugin.getId()) {
                                UmAppUtil.onEventMainViewClick("contactsSync");
                                String guideVersion = "V1.5.3_Build_180521";
                                boolean isNewVersion = HSH100Util.isH100NewVersion(mContext, guideVersion);
                                if (!isNewVersion) {

                                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                    builder.setMessage(StringDeviceUitl.getStringByDevice(R.string.version_too_low_tip, -1));
                                    builder.setNegativeButton(mContext.getString(R.string.later_tip), new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    // Marks an update as running app-wide for the current serial
                                    // number, starts it with no callback and switches the contact
                                    // label to its uploading text.
                                    builder.setPositiveButton(mContext.getString(R.string.background_update), new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ToastUtil.showShortToast(mContext.getString(R.string.h100) + " " + mContext.getString(R.string.start_background_update));
                                            HSApplication.isH100DoingUpdate = true;
                                            HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
                                            UpdateUtil.startH100Update(HSApplication.getInstance(), null);
                                            tvContact.setText(getString(R.string.contact_uploading));
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    // From Android 6 on, both contact permissions are checked at
                                    // runtime and requested with request code 0 when either is
                                    // missing.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (PermissionUtil.hasPermission(mContext, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
                                            Intent intentToContact = new Intent(mContext, ContactBackupActivity.class);
                                            startActivity(intentToContact);
                                        } else {
                                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0);
                                        }
                                    } else {
                                        // Before Android 6 a contacts query serves as the probe: a
                                        // null cursor is treated as missing permission, otherwise
                                        // the cursor is closed at once and the backup screen
                                        // opens.
                                        Cursor cur = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                                        if (null == cur) {
                                            PermissionUtil.showMissingPermissionDialog(mContext);
                                        } else {
                                            cur.close();
                                            Intent intentToContact = new Intent(mContext, ContactBackupActivity.class);
                                            startActivity(intentToContact);
                                        }
                                    }
                                }
                            } else if (4 == currentPlugin.getId()) {
                                UmAppUtil.onEventMainViewClick("baby_album");

                                UmAppUtil.onEventPlugOpen("baby_album");
                                MobclickAgent.onEvent(HSApplication.mContext, "plugin_baby_album");
                                startActivity(new Intent(getActivity(), BabyAlbumMainActivity.class));
                            } else if (7 == currentPlugin.getId()) {
                                // isProcessing blocks a second tap until the quota request
                                // answers. It is set before the request and cleared in both
                                // callbacks and on each path that sends no request.
                                if (isProcessing) return;
                                isProcessing = true;
                                MobclickAgent.onEvent(HSApplication.mContext, "plugin_baidu_open");
                                boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false);
                                KLog.e(TAG, "isH100Online:" + isH100Online);
                                if (isH100Online) {
                                    // With a saved gateway, asks the quota endpoint for the disk
                                    // list; a non-empty list opens HSBdpanActivity. Without a
                                    // gateway nothing is shown and isProcessing is cleared at
                                    // once.
                                    String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                                    String accessToken = ToolUtils.getH100Token();
                                    if (gateway != null && gateway.length() > 0) {
                                        final Map<String, String> params = new HashMap<>();
                                        params.put("access_token", accessToken);
                                        params.put("action", "get_space");

                                        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
                                            @Override
                                            public void onSuccess(int i, HSH100DiskList h100DiskList) {
                                                KLog.e("查询H100磁盘列表信息成功：" + i + " " + h100DiskList.getDisk_list());
                                                // Both outcomes clear isProcessing so the next tap
                                                // is accepted, and an empty list shows the no-disk
                                                // toast instead of opening the page.
                                                if (h100DiskList.getDisk_list().size() == 0) {
                                                    ToastUtil.showShortToast(R.string.no_available_disk);
                                                    isProcessing = false;
                                                } else {
                                                    Intent intent = new Intent(getActivity(), HSBdpanActivity.class);
                                                    startActivity(intent);
                                                    isProcessing = false;
                                                }
                                            }

                                            @Override
                                            public void onFailure(int code, String errorMsg) {
                                                KLog.e(TAG, "查询H100磁盘列表信息异常：" + code + " " + errorMsg);
                                                isProcessing = false;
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
                            }
                        } else {
                            // A plugin that is not yet in the done list: logs the add event and
                            // asks the presenter to install it, leaving the screen unchanged until
                            // the presenter reports back.
                            UmAppUtil.onEventMainViewClick("plugin_add");
                            MobclickAgent.onEvent(HSApplication.mContext, "plugin_more");
                            mH100Presenter.setPluginState(getActivity().getApplicationContext(), currentPlugin, "install", false);
                        }
                        break;
                    }

                    // The footer always opens the full plugin screen, whatever the role.
                    case HSH100SmartLifeAdapter.FOOTER: {
                        startActivity(new Intent(getActivity(), HSPluginsActivity.class));
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // The news list must exist before refreshData, which fills it from the remote request and
        // the local cache.
        initLatestNews(view);

        refreshData();

        // After login or a launcher start, admins on firmware V1.7.5 or later get a disk-health
        // check through showDiskError.
        if (isFromLogin || isLauncher) {
            showDiskError();
        }

    }

    /**
     * Adds a smart_life_header to the plugin adapter, inflated against the given list without
     * attaching it.
     */
    private void setHeader(RecyclerView recyclerView) {
        View header = LayoutInflater.from(mContext).inflate(R.layout.smart_life_header, recyclerView, false);
        mSmartLifeAdapter.addHeaderView(header);
    }

    /**
     * Adds a smart_life_footer to the plugin adapter the same way; showPlugins removes the footer
     * again for limited roles and empty lists.
     */
    private void setFooter(RecyclerView recyclerView) {
        View footer = LayoutInflater.from(mContext).inflate(R.layout.smart_life_footer, recyclerView, false);
        mSmartLifeAdapter.addFooterView(footer);
    }

    /**
     * Builds the first-scan popup: not focusable and closed by outside touches. A background
     * drawable is set because on older Android versions a PopupWindow only reacts to outside
     * touches when it has one.
     */
    private void initPopupWindow(LayoutInflater inflater) {
        popupView = inflater.inflate(R.layout.click_message_popup, null, false);
        popupWindow = new PopupWindow(mContext);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.ClickMessageAnimation);
    }

    /**
     * When the host did not come from login, shows the online state, hides relogin and either
     * starts a device connection or, for a launcher start that is already connected, refreshes the
     * view directly without reconnecting.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        KLog.d("tomlee", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The host is cast to MainActivity to read isFromLogin, so this fragment expects that
        // host; a null activity skips the whole block.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && !activity.isFromLogin) {
            onlineShow();
            tv_relogin.setVisibility(View.GONE);
            if (!isLauncher) {
                ConnectDevice.getInstance().startConnect();
            } else {
                if (ConnectDevice.getInstance().isConnected)
                    refreshView();
            }
        }
    }

    /**
     * Order matters for what the user sees first: visuals from the stored record, then the device
     * name, the remote news request and the cached news so the list is filled before the reply
     * arrives, and last the status and version requests in initData.
     */
    private void refreshData() {
        initTopBlueView();
        setBackground();
        DeviceNameUtils.refreshDeviceName(mContext);
        doLatestNewsRequest();
        loadLocalLatestNews();
        HSH100Util.H100UseEZOpenSDK();
        initData();
    }

    /**
     * Online state: capacity text and bar visible, network tip hidden.
     */
    private void onlineShow() {
        initTopBlueView();
        tvCapacityInfo.setVisibility(View.VISIBLE);
        pbPercent.setVisibility(View.VISIBLE);
        llNetErrorTip.setVisibility(View.GONE);
    }


    /**
     * Offline state; the try block keeps a failure in showErrorTip, such as a missing device
     * record, from escaping this method.
     */
    private void offlineShow() {
        try {
            showErrorTip();
            tvCapacityInfo.setVisibility(View.GONE);
            pbPercent.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Runs on every return to the page: registers for device switches, reloads device name and
     * status, shows the first-scan popup once, restarts the presenter, queries IPC capability,
     * runs the daily app check and finally tests the phone's own network.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Paired with the unregister in onStop, so device switches are received only while the
        // page is started.
        HSToggleDeviceListenerManager.getInstance().registerListener(this);

        // Re-enables the device icon, which its own click disables to stop a second status screen
        // opening.
        ivDevice.setClickable(true);
        DeviceNameUtils.refreshDeviceName(mContext);
        MobclickAgent.onPageStart("H100NewFragment");
        initData();
        // The first-scan preference is cleared right after showing, so the popup appears only once
        // per scan and login.
        if (SharedPreferencesUtil.getIFH100FirstScanedAndLogin(mContext)) {
            showPopupWindow(ivDevice);
            SharedPreferencesUtil.setIFH100FirstScanedAndLogin(mContext, false);
        }

        // Cleared before presenter.start so the first plugin and shortcut callbacks after this
        // resume each request one refresh.
        mDataRefresh = false;
        mShortcutsDataRefresh = false;
        mH100Presenter.start();
        HSOfflineDownloadActivity.jumpToBtByClipboard(getActivity());
        HSIPCUtil.getIPCCap(getActivity(), mHandler);

        APPCheckUpdate(this);
        // Checked last so the phone-side tip overrides any online state set earlier in this
        // method; when the phone is online the tip is left as it was.
        isPhoneError = !HSWIFIUtil.isConnectNetwork(mContext);
        if (isPhoneError) {
            tvError.setText(mContext.getString(R.string.check_help_network_phone));
            llNetErrorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the connection-mode label; getH100Status calls it before each status request.
     */
    private void getConncetMode() {
        tvMode.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("H100NewFragment");
    }

    /**
     * Vertical news list with nested scrolling off and the latest_news_divider drawable in place
     * of the default divider.
     */
    private void initLatestNews(View view) {
        latestNewsRecyclerView = (RecyclerView) view.findViewById(R.id.latest_news_recyclerView);
        latestNewsRecyclerViewAdapter = new LatestNewsRecyclerViewAdapter(getActivity());
        latestNewsRecyclerView.setAdapter(latestNewsRecyclerViewAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        latestNewsRecyclerView.setLayoutManager(linearLayoutManager);
        latestNewsRecyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(latestNewsRecyclerView.getContext(),
                linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.latest_news_divider, null));
        latestNewsRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * latestNewsNodata and latestNewsHasData swap between the news list and the empty-state
     * layout; they run after each cache load, each reply and each pushed entry.
     */
    private void latestNewsNodata() {
        latestNewsRecyclerView.setVisibility(View.GONE);
        latestNewsNodataLayout.setVisibility(View.VISIBLE);
    }

    private void latestNewsHasData() {
        latestNewsRecyclerView.setVisibility(View.VISIBLE);
        latestNewsNodataLayout.setVisibility(View.GONE);
    }

    /**
     * 从本地读取数据
     */
    private void loadLocalLatestNews() {
        if (latestNewsRecyclerViewAdapter != null) {
            List localLatestNewsMsgList = H100EventSharedPreferencesUtil.getLatestnews(getActivity());
            if (localLatestNewsMsgList != null) {
                KLog.i("amy", "从本地缓存中读取" + localLatestNewsMsgList.size() + "条");
                latestNewsRecyclerViewAdapter.addAllLatestNewsBean(localLatestNewsMsgList);
                if (localLatestNewsMsgList.size() == 0) {
                    latestNewsNodata();
                } else {
                    latestNewsHasData();
                }
            } else {
                latestNewsNodata();
            }
        }
    }

    /**
     * Shared parser for news replies.
     */
    private Gson gson = new Gson();

    /**
     * Requests the newest user log entries. A missing token returns before anything is built and a
     * missing gateway sends nothing; replies are cached and shown only for admin or unknown role,
     * while every role runs the external-device check.
     */
    private void doLatestNewsRequest() {
        final String accessToken = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(accessToken)) return;

        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_user_log");
        JsonResponseHandler response = new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                // Role is read again from deviceBean when the reply arrives, since getH100Status
                // or a device switch may have replaced the record in between.
                String role;
                if (deviceBean != null)
                    role = deviceBean.getUserName();
                else
                    role = "";
                // Any parse failure, including a reply without a log list, is caught and printed,
                // and the list stays as it was.
                String json = jsonObject.toString();
                try {
                    RecentNewsListBean recentNewsListBean = gson.fromJson(json, RecentNewsListBean.class);
                    List<RecentNewsListBean.RecentNewsBean> logList = recentNewsListBean.getLogList();
                    if ("admin".equals(role) || "".equals(role)) {
                        H100EventSharedPreferencesUtil.setLatestNews(getActivity(), logList);
                        KLog.i("amy", "网络请求成功,缓存到本地数据库,共" + logList.size() + "条");
                        latestNewsRecyclerViewAdapter.addAllLatestNewsBean(logList);
                        if (logList.size() == 0) {
                            latestNewsNodata();
                        } else {
                            latestNewsHasData();
                        }
                    }

                    // Called for every role, so limited users still get external-device popups.
                    judgeExternalDeviceInserted(logList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }
        };

        if (gateway != null && gateway.length() > 0) {
            KLog.i("amy", "主动请求首页动态10条列表消息");
            HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/config", params, response);
        }
    }

    /**
     * 接收H100推送的latestNewsMessage实时动态消息
     *
     * @param latestNewsMessage
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void receiveLatestNewsMessage(LatestNewsMessage latestNewsMessage) {
        // Pushed entries are shown and cached only for admin or unknown role, and code -10000
        // triggers a full reload instead of an append. Subscriber priority 100 makes EventBus
        // deliver the event here before lower-priority main-thread subscribers.
        String role;
        if (deviceBean != null)
            role = deviceBean.getUserName();
        else
            role = "";
        if (("admin".equals(role) || "".equals(role)) && latestNewsRecyclerViewAdapter != null) {
            // The cache is rewritten from the adapter's whole list after each append, so it always
            // mirrors what is on screen.
            if (latestNewsMessage.getCode() == -10000) {
                doLatestNewsRequest();
            } else {
                latestNewsHasData();
                latestNewsRecyclerViewAdapter.addLatestNewsBean(latestNewsMessage);
                H100EventSharedPreferencesUtil.setLatestNews(getActivity(), latestNewsRecyclerViewAdapter.getNewsList());
            }
        }
        // Every pushed message, whatever the role or code, is wrapped as a one-entry list for the
        // external-device check.
        List<RecentNewsListBean.RecentNewsBean> latestNewsList = new ArrayList<>();
        latestNewsList.add(new RecentNewsListBean.RecentNewsBean(latestNewsMessage));
        judgeExternalDeviceInserted(latestNewsList);
    }

    /**
     * Stores the gateway and token in fields for later requests, then starts the status and
     * version requests, which run independently of each other.
     */
    public void initData() {
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        getH100Status(saveGateway, h100AccessToken);
        getH100Version();
    }

    /**
     * Asks the quota endpoint for the disk list and from it updates the online state, the stored
     * storage totals, the main internal disk path and the daily firmware repair check. Without a
     * gateway nothing is sent.
     */
    private void getH100Status(String gateway, String accessToken) {
        getConncetMode();
        if (ToolUtils.isEmpty(gateway)) return;
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("action", "get_space");
        // Firmware V1.10.0 or later receives the extra mode=1 parameter.
        if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
            params.put("mode", "1");
        }
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int i, HSH100DiskList h100DiskList) {
                // totalStorage sums used space and total sums total space over internal disks
                // only, as floats in the device's own units.
                float totalStorage = 0;
                float total = 0;
                tv_relogin.setVisibility(View.GONE);
                // The reply is stored application-wide; the all-files click passes it on as the
                // PATH extra.
                HSApplication.getInstance().setDiskList(h100DiskList);
                KLog.e("Intercept", "隐藏重新登录按钮");
                Log.d("ben", "onSuccess: " + h100DiskList.toString());
                tvContact.setText(getString(R.string.contact_sync));
                boolean noMounted = true;

                // In sadp connection mode the heartbeat job is resumed if it is suspended, or
                // scheduled if none exists yet.
                if ("sadp".equals(HSApplication.CONNECT_MODE)) {
                    if (HSApplication.getJobSchesuler() != null) {
                        if (HSApplication.getJobSchesuler().suspendFlag) {
                            HSApplication.getJobSchesuler().resume();
                        }
                    } else {
                        HeartBeatJob.scheduleJob();
                    }
                }

                List<HSH100DiskList.DiskListBean> diskListBeen = h100DiskList.getDisk_list();
                // A non-null list marks the device online in views and preferences; a null list
                // leaves both as they were and skips the storage update.
                if (diskListBeen != null) {
                    onlineShow();
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
                    if (diskListBeen.size() > 0) {
                        // Disks with status "mounted" are counted and the count is stored as
                        // h100MountedDiskNum; noMounted stays true for an empty list or zero
                        // mounted disks, which later blocks the firmware check.
                        ArrayList<HSH100DiskList.DiskListBean> mMountedDiskList = new ArrayList<>();
                        for (int k = 0; k < diskListBeen.size(); k++) {
                            if ("mounted".equals(diskListBeen.get(k).getStatus())) {
                                mMountedDiskList.add(diskListBeen.get(k));
                            }
                        }
                        // Root paths are set up from the full list, mounted or not.
                        StringUtil.initRootPath(diskListBeen);
                        int mountNum = mMountedDiskList.size();
                        SharedPreferencesUtil.setH100Param(mContext, "h100MountedDiskNum", mountNum);
                        noMounted = !(mountNum > 0);

                        // 内置判断
                        mInternalMountediskList = new ArrayList<>();
                        // The first internal disk in list order sets H100_MajorDisk_Path; later
                        // internal disks only join the list.
                        boolean isHaveRootPath = true;
                        for (int k = 0; k < diskListBeen.size(); k++) {
                            diskListBeen.get(k).getStatus();
                            KLog.i("danUpdate", "diskInfo:" + diskListBeen.get(k).getStatus());
                            if (diskListBeen.get(k).getExternal_disk() == 0) {
                                mInternalMountediskList.add(diskListBeen.get(k));
                                if (isHaveRootPath) {
                                    KLog.i("danUpdate", "根目录：" + diskListBeen.get(k).getDisk_path());
                                    HSApplication.H100_MajorDisk_Path = diskListBeen.get(k).getDisk_path();
                                    isHaveRootPath = false;
                                }
                            }
                        }
                        // Internal disks with status "7" or zero total space are left out of the
                        // sums. Example: A used 400 of 1000, B status "7" with 2000, C total 0
                        // gives totalStorage 400 and total 1000.
                        if (mInternalMountediskList.size() > 0) {
                            for (int j = 0; j < mInternalMountediskList.size(); j++) {
                                HSH100DiskList.DiskListBean diskListBean = mInternalMountediskList.get(j);
                                if (!"7".equals(mInternalMountediskList.get(j).getStatus())) {
                                    if (diskListBean.getTotal_space() != 0) {
                                        totalStorage += (float) diskListBean.getUsed();
                                        total += (float) diskListBean.getTotal_space();
                                    }
                                }
                            }
                        }
                    }

                    // The record is fetched again; without one the method returns here, skipping
                    // the clipboard jump and the firmware check below.
                    deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (deviceBean == null) {
                        return;
                    }
                    // Only a change in the used figure rewrites the record; setBackground then
                    // reparses it and redraws the bar.
                    if (totalStorage != used) {
                        deviceBean.setUsedStorage(String.valueOf(totalStorage));
                        deviceBean.setTotalStorage((String.valueOf(total)));
                        HSDeviceInfo.updateDevice(deviceBean);
                        setBackground();
                    }
                }
                // Runs on every success that got past the record check above, whatever the disk
                // list held.
                HSOfflineDownloadActivity.jumpToBtByClipboard(getActivity());

                // Only admins with at least one mounted disk, and at most once per day per serial
                // number. The timestamp is written only when restartH100Dialog shows its dialog,
                // so until then the query repeats on each successful reply.
                if (deviceBean != null && "admin".equals(deviceBean.getUserName()) && !noMounted) {
                    long currentTime = System.currentTimeMillis();
                    long lastQueryTime = (long) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "H100QueryFirmwareTime", 0L);
                    if (currentTime > lastQueryTime + DateUtils.DAY_IN_MILLIS) {
                        HSFirwareUpgradeUtil.queryFirmwareVersionRepair(getActivity(), HSDeviceInfo.CURRENT_SN, mHandler);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // An invalid token shows relogin and the offline state; any other failure hides
                // relogin. The try block keeps a failure on unbound views from stopping the redraw
                // below.
                try {
                    if (statusCode == Constants.TOKEN_INVALID) {
                        tv_relogin.setVisibility(View.VISIBLE);
                        KLog.e("Intercept", "显示重新登录按钮");
                        offlineShow();
                    } else {
                        tv_relogin.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Redraws from the stored record whatever the failure code, so the bar keeps
                // showing the last known figures.
                setBackground();
                KLog.d("bengetspace", "onFailure:h100fragment statusCode " + statusCode + "  response  " + response);
            }
        });
    }

    /**
     * 检查固件是否需要升级
     */
    private void  checkUpdateOld(){
        // At most once a day, judged from the record's check time: known firmware is tested for a
        // forced update or handed to the manual check, and unknown firmware is fetched first
        // through getH100FirmareVersion. A missing record returns at once.
        HSDeviceBean mDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (mDevice == null) {
            return;
        }
        long lastCheckUpdateTime = Long.parseLong(mDevice.getCheckUpdateTime());
        long currentTime = System.currentTimeMillis();
        if (currentTime > lastCheckUpdateTime + DateUtils.DAY_IN_MILLIS) {
            String firmwareVersion = mDevice.getFirmwareVersion();
            KLog.i("danUpdate", "firmwareVersion:" + firmwareVersion);
            if (!TextUtils.isEmpty(firmwareVersion)) {
                //强制升级
                if (UpdateUtil.isNeedForceUpdate(firmwareVersion)) {
                    boolean noMounted = true;
                    // A forced update needs at least one internal disk whose status is not "7";
                    // with none, or with no internal disks at all, nothing happens and the check
                    // time is left unchanged.
                    if (mInternalMountediskList.size() > 0) {    //只检测内置挂载盘

                        for (int i = 0; i < mInternalMountediskList.size(); i++) {
                            String status_mInternalMountediskList = mInternalMountediskList.get(i).getStatus();
                            if (!"7".equals(status_mInternalMountediskList)) {
                                noMounted = false;
                                break;
                            }
                        }
                        // Resets the check time to 0 in the record and preferences, so the next
                        // call checks again, and shows the dialog only if no update dialog is open
                        // yet.
                        if (!noMounted) {
                            mDevice.setCheckUpdateTime(String.valueOf(0));
                            HSDeviceInfo.updateDevice(mDevice);
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", 0L);
                            if (!HSApplication.isUpdateDialogShow) {
                                HSApplication.isUpdateDialogShow = true;
                                showForceUpdateDialog(null);
                            }
                        }
                    }
                } else {
                    //手动升级
                    UpdateUtil.checkH100NeedUpdate(getActivity(), HSDeviceInfo.CURRENT_SN, mHandler);
                }
            } else {
                // The version is not yet known: fetch it, and that reply makes the same
                // forced-or-manual choice.
                getH100FirmareVersion();
            }
        }
    }

    /**
     * Reads disk health with disk_manage and, when any HDD reports SMART "error", shows a
     * one-button warning unless a DialogUtil dialog is already open. Gateway and token are stored
     * into the fields first, and nothing is sent unless both are present.
     */
    public void getDiskStatus() {
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(h100AccessToken))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "disk_manage");
        String url = saveGateway + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                Log.e(TAG, "getDiskStatus--->onSuccess: " + jsonObject.toString());
                // Reset on each reply so the flag reflects only the disks in this reply.
                smartError = false;
                Type type = new TypeToken<HSHardDiskManagementBeanList>() {
                }.getType();
                // A reply that fails to parse leaves list at its previous value, which the scan
                // below then reads.
                try {
                    list = new Gson().fromJson(jsonObject.toString(), type);
                } catch (JsonSyntaxException e) {
                    KLog.e(e.toString());
                }

                // Any HDD in error sets the flag; disks of other forms are ignored whatever their
                // SMART status.
                if (list != null && list.getDisk_list() != null) {
                    for (int d = 0; d < list.getDisk_list().size(); d++) {
                        HSHardDiskManagementBeanList.HSHardDiskManagementBean bean = list.getDisk_list().get(d);
                        if ("HDD".equals(bean.getDiskForm()) && "error".equals(bean.getSmartStatus())) {
                            smartError = true;
                        }
                    }
                }

                // The shared DialogUtil dialog acts as a guard: while it shows, no second warning
                // is stacked on top.
                if (smartError) {
                    if (DialogUtil.dialog != null && DialogUtil.dialog.isShowing())
                        return;

                    DialogUtil.showOneButtonDialog(getActivity(),
                            getString(R.string.disk_error),
                            getString(R.string.disk_error_message),
                            getString(R.string.konwn), false
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (DialogUtil.dialog != null)
                                        DialogUtil.dialog.dismiss();
                                }
                            });

                }

            }

            @Override
            public void onFailure(int i, String s) {

            }

        });

    }

    /**
     * Runs when the zenvivio_tutk_fail event arrives: with shared files pending it ends the
     * loading state, asks the user to reconnect and drops the pending items. With none pending it
     * does nothing.
     */
    private void onThirdShareConnectFail() {
        if (ThirdShareManager.getInstance().getFileItems().size() > 0) {
            // Subscribers match the posted string by exact text, including its mixed case.
            EventBus.getDefault().post("LOAd_FINISH");
            final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.connect_and_try_again));
            builder.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
            ThirdShareManager.getInstance().clearFileItem();
        }
    }

    /**
     * With pending shared files and a task, targets this device and starts the disk check that
     * continues the share; otherwise nothing happens.
     */
    private void onThirdShareConnectSuc() {
        ThirdShareManager mThirdShareManager = ThirdShareManager.getInstance();
        if (mThirdShareManager.getFileItems().size() > 0 && mThirdShareManager.isHaveTask()) {
            mThirdShareManager.setDevice(R.string.h100);
            mThirdShareManager.getDiskState(activity);
        }
    }

    /**
     * Fetches get_sys_info and writes version and version code to the device record, recomputes
     * isSupportMqtt and stores versionID per serial number. Requires the fields set by initData.
     */
    private void getH100Version() {
        if (ToolUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(saveGateway))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                KLog.e("carl onSuccess: ", jsonObject.toString());
                try {
                    // getString throws when version is missing, which skips every step after it in
                    // this callback.
                    String firmwareVersion = jsonObject.getString("version");
                    String firmwareVersionCode = null;
                    if (jsonObject.has("version_code")) {
                        firmwareVersionCode = jsonObject.getString("version_code");
                    }
                    if (jsonObject.has("mem_size"))
                        jsonObject.getInt("mem_size");
                    HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (device != null) {
                        device.setFirmwareVersion(firmwareVersion);
                        device.setVersionCode(firmwareVersionCode);
                        HSDeviceInfo.updateDevice(device);

                        // Recomputed after the record update so the version check sees the new
                        // value.
                        ToolUtils.isSupportMqtt = HSH100Util.isH100NewVersion(null, "V1.10.0_Build_181212");
                    }

                    // A reply without versionID throws before the store, yet the record update
                    // above has already been saved.
                    String versionID = jsonObject.getString("versionID");
                    if (null != versionID) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "versionID", versionID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                KLog.e("carl onFailure: ", i + " " + s);
                HSH100Util.responseFailureProc(getActivity(), i);
            }
        });
    }

    /**
     * 请求H100设备信息接口，并判断是否需要强制升级
     */
    private void getH100FirmareVersion() {
        // Same request as getH100Version, but it also chooses between the forced update dialog and
        // the manual update check. Only versions containing "_" are judged, and the versionID
        // store below runs either way.
        if (ToolUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(saveGateway))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                KLog.e("carl onSuccess: ", jsonObject.toString());
                try {
                    String firmwareVersion = jsonObject.getString("version");
                    String firmwareVersionCode = null;
                    if (jsonObject.has("version_code")) {
                        firmwareVersionCode = jsonObject.getString("version_code");
                    }
                    if (jsonObject.has("mem_size"))
                        jsonObject.getInt("mem_size");
                    // Versions without an underscore skip both update paths and are not written to
                    // the record here.
                    if (firmwareVersion.contains("_")) {
                        if (UpdateUtil.isNeedForceUpdate(firmwareVersion)) {
                            boolean noMounted = true;
                            // The forced path needs an internal disk whose status is not "7", as
                            // in checkUpdateOld, but leaves the check time untouched.
                            if (mInternalMountediskList.size() > 0) {
                                for (int m = 0; m < mInternalMountediskList.size(); m++) {
                                    String status_mInternalMountediskList = mInternalMountediskList.get(m).getStatus();
                                    if (!"7".equals(status_mInternalMountediskList)) {
                                        noMounted = false;
                                        break;
                                    }
                                }
                                if (!noMounted) {
                                    if (!HSApplication.isUpdateDialogShow) {
                                        HSApplication.isUpdateDialogShow = true;
                                        showForceUpdateDialog(null);
                                    }
                                }
                            }
                        } else {
                            // The manual path stores the version first so the update check can
                            // read it from the record.
                            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                            if (device == null) {
                                return;
                            }
                            device.setFirmwareVersion(firmwareVersion);
                            device.setVersionCode(firmwareVersionCode);
                            HSDeviceInfo.updateDevice(device);
                            UpdateUtil.checkH100NeedUpdate(getActivity(), HSDeviceInfo.CURRENT_SN, mHandler);
                        }
                    }

                    String versionID = jsonObject.getString("versionID");
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "versionID", versionID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                KLog.e("carl onFailure: ", i + " " + s);
                HSH100Util.responseFailureProc(getActivity(), i);
            }
        });
    }

    /**
     * With a bean the dialog presents that release; null opens the dialog's default form.
     */
    public void showForceUpdateDialog(HSDeviceUpdateBean deviceUpdateBean) {
        if (deviceUpdateBean != null) {
            H100ForceUpdateDialog dialog = new H100ForceUpdateDialog(getActivity(), deviceUpdateBean);
            dialog.show();
        } else {
            H100ForceUpdateDialog dialog = new H100ForceUpdateDialog(getActivity());
            dialog.show();
        }
    }

    /**
     * Shows the first-scan hint under the device icon, shifted 100 dp right and 85 dp up, and
     * schedules its dismissal. Does nothing while the popup is already showing.
     */
    private void showPopupWindow(final View archor) {
        if (popupWindow == null || popupWindow.isShowing())
            return;
        int width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        final int dx = DensityUtil.dip2px(mContext, 100);

        final int dy = DensityUtil.dip2px(mContext, 85);
        int popupWidth = DensityUtil.dip2px(mContext, 140);
        // The width is 140 dp unless three times that reaches the screen width. Example: a 1080 px
        // screen at density 3 gives 140 dp = 420 px; 3 × 420 = 1260 ≥ 1080, so the width becomes
        // 360 px.
        if (width <= popupWidth * 3) {
            popupWidth = width / 3;
        }
        popupWindow.setWidth(popupWidth);
        // Posted to the root view so the popup appears after the anchor has been laid out.
        view.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAsDropDown(archor, dx, -dy);
            }
        });
        mHandler.sendEmptyMessageDelayed(CLICK_MESSAGE_DISMISS, CLICK_MESSAGE_SHOWING_LENGTH);
    }

    /**
     * Called from the delayed dismiss message; does nothing if the popup is already gone.
     */
    private void hidePopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Uses the cached tutkVersion when present, otherwise fetches it; either way it ends in
     * compareAppAndTutk.
     */
    public void checkAppVersion() {
        String tutkVersion = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "tutkVersion", "");
        if (!TextUtils.isEmpty(tutkVersion)) {
            compareAppAndTutk(tutkVersion);
        } else {
            getH100ModuleVersion();
        }
    }

    public void compareAppAndTutk(String appVersion) {
        // Versions are compared part by part, digit-only parts numerically, so "1.10" is newer
        // than "1.9". The dialog appears only when the device's version is newer than the app's.
        int compare = 0;
        // If the comparison throws, compare stays 0 and no dialog appears. The appVersion argument
        // carries the device-side tutkVersion, compared against HSApplication.APP_TUTK.
        try {
            compare = HSH100Util.compareVersion(appVersion, HSApplication.APP_TUTK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        KLog.e("compareAppAndTutk:" + compare + " " + appVersion + " " + HSApplication.APP_TUTK);
        if (compare > 0) {
            showAppUpdate();
        }
    }

    /**
     * Informational dialog only; confirm just closes it.
     */
    private void showAppUpdate() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.update_title));
        builder.setMessage(getActivity().getString(R.string.app_update_tip));
        builder.setPositiveButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The app-wide flag keeps a second update dialog from opening. The check time stored in the
     * record is what checkUpdateOld reads, so the next check waits a day.
     */
    private void showUpdateDialog(HSDeviceUpdateBean deviceUpdateBean) {
        if (!HSApplication.isUpdateDialogShow) {
            HSApplication.isUpdateDialogShow = true;
            H100ManualUpdateDialog dialog = new H100ManualUpdateDialog(getActivity(), deviceUpdateBean, null, true);
            dialog.show();
            long currentTime = System.currentTimeMillis();
            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            device.setCheckUpdateTime(String.valueOf(currentTime));
            HSDeviceInfo.updateDevice(device);
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100CheckUpdateTime", currentTime);
        }
    }

    /**
     * Fetches get_cap_info; code 0 caches tutk_ver and compares it. A failed request caches "1.0",
     * so later checkAppVersion calls compare against that instead of asking again.
     */
    public void getH100ModuleVersion() {
        if (ToolUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(saveGateway))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_cap_info");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                KLog.e("carl getH100ModuleVersion: ", jsonObject.toString());
                try {
                    int code = jsonObject.getInt("code");
                    // tutk_ver is read before the code test, so a reply without it throws even
                    // when code is nonzero, and nothing is cached.
                    String tutkVersion = jsonObject.getString("tutk_ver");
                    if (code == 0) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion", tutkVersion);
                        compareAppAndTutk(tutkVersion);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, String s) {
                KLog.e("carl onFailure: ", i + " " + s);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion", "1.0");
            }
        });
    }


    /**
     * Used only by the plugin 7 branch of the smart-life click listener.
     */
    Boolean isProcessing = false;

    /**
     * Handles every bound row, icon and label; the device list is reloaded before each so file
     * screens receive the current one.
     */
    @OnClick({R.id.tv_more, R.id.tv_add, R.id.ll_backup, R.id.connect_mode, R.id.ll_disk, R.id.ll_offline_space, R.id.ll_pic,
            R.id.tv_reLogin, R.id.ll_doc, R.id.ll_music, R.id.ll_video, R.id.ll_recheck, R.id.ll_task_manager,
            R.id.iv_device, R.id.rl_external_device, R.id.ll_all, R.id.ll_net_error_tip})
    public void onClick(View view) {
        mDeiviceList = SharedPreferencesUtil.getDeviceList(mContext, "deviceList");
        switch (view.getId()) {
            // The help screen receives whether the error is on the phone side.
            case R.id.ll_net_error_tip:
                startActivity(new Intent(getActivity(), HSNetErrorHelpActivity.class).putExtra("isPhoneError", isPhoneError));
                break;
            // All files: opens the current all-files screen at index 0 with the disk list from the
            // last status reply as PATH; SINGLE_TOP with CLEAR_TOP reuses an instance already in
            // the task instead of stacking another.
            case R.id.ll_all:
                UmAppUtil.onEventMainViewClick("all_file");
                HSApplication.mDeviceList = SharedPreferencesUtil.getDeviceList(mContext, "deviceList");
                Intent allIntent = new Intent(getActivity(), Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                allIntent.putExtra("index", 0);
                allIntent.putExtra("currentItem", R.string.h100);
                allIntent.putExtra("PATH", HSApplication.getInstance().getDiskList());
                allIntent.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
                startActivityForResult(allIntent, REQUEST_CODE_FILE);
                break;
            // Same screen, but PATH is the attached device's attribute name; with no entry the tap
            // does nothing.
            case R.id.rl_external_device:
                if (externalDeviceBean != null) {
                    HSApplication.mDeviceList = SharedPreferencesUtil.getDeviceList(mContext, "deviceList");
                    Intent intent = new Intent(getActivity(), Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index", 0);
                    intent.putExtra("currentItem", R.string.h100);
                    intent.putExtra("PATH", externalDeviceBean.getAttrName());
                    intent.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
                    startActivityForResult(intent, REQUEST_CODE_FILE);
                }

                break;
            // Works only when the cached online flag is set; clickability is turned off until
            // onResume to block a double open.
            case R.id.iv_device:
                UmAppUtil.onEventMainViewClick("deviceIcon");
                boolean isH100Online = (boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false);
                if (isH100Online) {
                    if (ivDevice.isClickable()) {
                        ivDevice.setClickable(false);
                        startActivity(new Intent(getActivity(), HSH100DeviceStatusActivity.class));
                    }
                }
                break;
            // Clears the local cache before opening offline space with the local item selected.
            case R.id.ll_offline_space:
                UmAppUtil.onEventMainViewClick("offline_space");
                CacheDataManager.getLocalIns().clearData();
                Intent offlineIntent = new Intent(getActivity(), HSOfflineSpaceActivity.class);
                offlineIntent.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
                offlineIntent.putExtra("currentItem", R.string.local);
                offlineIntent.putExtra("index", 0);
                startActivity(offlineIntent);
                break;
            case R.id.connect_mode:
                startActivity(new Intent(getActivity(), HSTestActivity.class));
                break;
            // Document, music and video open their file screens at index 4, 3 and 2.
            case R.id.ll_doc:
                UmAppUtil.onEventMainViewClick("doc");
                Intent docIntent = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                docIntent.putExtra("index", 4);
                docIntent.putExtra("currentItem", R.string.h100);
                docIntent.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
                startActivityForResult(docIntent, REQUEST_CODE_FILE);
                break;
            case R.id.ll_music:
                UmAppUtil.onEventMainViewClick("music");
                Intent musicIntent = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                musicIntent.putExtra("index", 3);
                musicIntent.putExtra("currentItem", R.string.h100);
                musicIntent.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
                startActivityForResult(musicIntent, REQUEST_CODE_FILE);
                break;
            // H90 and H101 always get the video screen; other models need firmware V1.6.0 or
            // later. Without a record, or if the comparison throws, compare stays -1 and the plain
            // file screen opens at the same index.
            case R.id.ll_video:
                UmAppUtil.onEventMainViewClick("video");
                int compare = -1;
                if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) {
                    compare = 1;
                } else {
                    HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (device != null) {
                        String firmwareVersion = device.getFirmwareVersion();
                        KLog.i("amyfirm", "firmwareVersion1 : " + firmwareVersion);
                        try {
                            compare = HSH100Util.compareVersion(firmwareVersion, "V1.6.0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent intent;
                if (compare >= 0) {
                    intent = new Intent(getActivity(), VideoActivity.class);
                } else {
                    intent = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                intent.putExtra("index", 2);
                intent.putExtra("currentItem", R.string.h100);
                intent.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
                startActivityForResult(intent, REQUEST_CODE_FILE);
                break;
            // Both labels open the full plugin screen.
            case R.id.tv_more:
            case R.id.tv_add:
                startActivity(new Intent(getActivity(), HSPluginsActivity.class));
                break;
            // Backup first checks for an internal disk through startToStorage before opening
            // storage management.
            case R.id.ll_backup:
                UmAppUtil.onEventMainViewClick("backup");
                startToStorage();
                break;
            // Runs the same contact-backup flow as plugin 8, version gate and permission checks
            // included.
            case R.id.ll_disk:
                UmAppUtil.onEventMainViewClick("contactsSync");
                String guideVersion = "V1.5.3_Build_180521";
                boolean isNewVersion = HSH100Util.isH100NewVersion(mContext, guideVersion);
                if (!isNewVersion) {

                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setMessage(StringDeviceUitl.getStringByDevice(R.string.version_too_low_tip, -1));
                    builder.setNegativeButton(mContext.getString(R.string.later_tip), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setPositiveButton(mContext.getString(R.string.background_update), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToastUtil.showShortToast(mContext.getString(R.string.h100) + " " + mContext.getString(R.string.start_background_update));
                            HSApplication.isH100DoingUpdate = true;
                            HSApplication.DeviceDoingUpdate = HSDeviceInfo.CURRENT_SN;
                            UpdateUtil.startH100Update(HSApplication.getInstance(), null);
                            tvContact.setText(getString(R.string.contact_uploading));
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (PermissionUtil.hasPermission(mContext, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
                            Intent intentToContact = new Intent(mContext, ContactBackupActivity.class);
                            startActivity(intentToContact);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0);
                        }
                    } else {
                        Cursor cur = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                        if (null == cur) {
                            PermissionUtil.showMissingPermissionDialog(mContext);
                        } else {
                            cur.close();
                            Intent intentToContact = new Intent(mContext, ContactBackupActivity.class);
                            startActivity(intentToContact);
                        }
                    }
                }
                break;
            // Fast double taps are ignored so the album opens once.
            case R.id.ll_pic:
                if (!ToolUtils.isFastDoubleClick()) {
                    UmAppUtil.onEventMainViewClick("album");
                    Intent picIntent = new Intent(getActivity(), HSImageCategoryActivity.class);
                    picIntent.putExtra("index", 0);
                    picIntent.putExtra("currentItem", currentItem);
                    picIntent.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
                    startActivityForResult(picIntent, REQUEST_CODE_FILE);
                }
                break;
            // REORDER_TO_FRONT brings an existing duplicate finder forward instead of starting a
            // new one.
            case R.id.ll_recheck:
                UmAppUtil.onEventMainViewClick("recheck");
                Intent checkIntent = new Intent(mContext, HSDuplicateFileFinderActivity.class);
                checkIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(checkIntent);
                break;
            // Opens login in password mode for an expired session, first recording the current
            // device as the one being added.
            case R.id.tv_reLogin:
                Intent reLoginIntent = new Intent(getActivity(), HSLoginV3Activity.class);
                reLoginIntent.putExtra("from", "expired");
                reLoginIntent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                startActivity(reLoginIntent);
                break;
            // Only analytics events are sent; no screen opens.
            case R.id.ll_task_manager:
                UmAppUtil.onEventTaskManager("main");
                UmAppUtil.onEventMainViewClick("task_manager");
                break;
            case R.id.task_view:
                UmAppUtil.onEventTaskManager("main");
                UmAppUtil.onEventMainViewClick("task_manager");
                break;
        }
    }

    /**
     * Copies a single file in 1444-byte chunks, printing the running byte count. A missing source
     * does nothing, and any error is printed rather than thrown.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }

    /**
     * Copies a folder tree recursively, creating each destination folder first. If oldPath is not
     * a readable folder, list() returns null and the resulting exception is printed; any failure
     * stops the rest of that folder.
     */
    public void copyFolder(String oldPath, String newPath) {
        try {
            (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File oldFolder = new File(oldPath);
            String[] file = oldFolder.list();
            File temp = null;
            // Builds each child path with or without an extra separator depending on how oldPath
            // ends.
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }
                if (temp.isFile()) {
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString())) {
                        byte[] buffer = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    }
                }
                // Subfolders recurse with "/" joined paths, so they follow the same copy rules.
                if (temp.isDirectory()) {//如果是子文件夹
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();
        }
    }


    /**
     * Redraws the storage bar and text from the device record's used and total values and makes
     * the online area visible.
     */
    public void setBackground() {
        try {
            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            used = Float.parseFloat(device.getUsedStorage());
            storageSpace = Float.parseFloat(device.getTotalStorage());
        } catch (Exception e) {
            used = 0;
            storageSpace = 0;
        }

        // percent is the free share. Example: total 1000, used 250 gives 75, so the bar shows 25
        // and the label 75%. With both zero, 0/0 is NaN and Math.round returns 0, so the bar is
        // full and the label shows 0%. Out-of-range results are clamped to 0..100.
        int percent = Math.round((storageSpace - used) / storageSpace * 100);
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }

        // Skipped when views are unbound; the try catches failures such as the activity being
        // gone.
        if (tvNumber != null && tvCapacityInfo != null) {
            try {
                pbPercent.setProgress(100 - percent);
                tvNumber.setText(ToolUtils.turnPercent(percent), TextView.BufferType.NORMAL);
                tvCapacityInfo.setText(getActivity().getString(R.string.available) + " " + ToolUtils.formatSize(getActivity(), storageSpace - used) + " / " +
                        getActivity().getString(R.string.total) + " " + ToolUtils.formatSize(getActivity(), storageSpace));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (onlineView != null) {
            onlineView.setVisibility(View.VISIBLE);
            onlineView.setBackgroundResource(R.drawable.background_color);
        }
    }

    /**
     * Disables the backup row during the request and enables it again in both callbacks or when
     * there is no gateway; opens storage management if any disk has type disk_a or disk_b.
     */
    private void startToStorage() {
        backup.setClickable(false);
        if (saveGateway == null || saveGateway.length() <= 0) {
            backup.setClickable(true);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_space");

        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int i, HSH100DiskList h100DiskList) {
                backup.setClickable(true);
                // mDisks keeps the reply for later reads.
                mDisks = h100DiskList.getDisk_list();
                if (mDisks != null && mDisks.size() > 0) {
                    for (HSH100DiskList.DiskListBean bean : mDisks) {
                        if (bean.getDisk_type().equals("disk_a") ||
                                bean.getDisk_type().equals("disk_b")) {
                            startActivity(HSSettingBaseActivity.createIntent(getActivity(), R.string.storage_management));
                            return;
                        }
                    }
                    ToastUtil.showShortToast(R.string.no_available_disk);
                } else {
                    ToastUtil.showShortToast(R.string.no_available_disk);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // The null test covers a row unbound before the reply; an invalid token goes to
                // the shared failure handling, anything else shows a network toast.
                if (backup != null) backup.setClickable(true);
                switch (statusCode) {
                    case Constants.TOKEN_INVALID:
                        HSH100Util.responseFailureProc(getActivity(), statusCode);
                        break;
                    default:
                        ToastUtil.showShortToast(R.string.network_error);
                        break;
                }
            }
        });
    }

    /**
     * Same disk test as startToStorage, but it opens hard-disk management and needs both gateway
     * and token.
     */
    private void startToHardDiskManage() {
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(h100AccessToken))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_space");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int i, HSH100DiskList h100DiskList) {
                KLog.e("eve6 get_space: ", h100DiskList.getDisk_list());
                // Both callbacks return early once the activity is finishing, so no screen or
                // toast follows a closed page.
                if (getActivity().isFinishing())
                    return;
                List<HSH100DiskList.DiskListBean> disks = h100DiskList.getDisk_list();
                if (disks != null) {
                    for (HSH100DiskList.DiskListBean bean : disks) {
                        if (bean.getDisk_type().equals("disk_a") ||
                                bean.getDisk_type().equals("disk_b")) {
                            Intent intent = new Intent(mContext, HSHardDiskManagementActivity.class);
                            startActivity(intent);
                            return;
                        }
                    }
                    ToastUtil.showShortToast(R.string.no_available_disk);
                } else {
                    ToastUtil.showShortToast(R.string.no_available_disk);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                if (getActivity().isFinishing())
                    return;
                switch (statusCode) {
                    case Constants.TOKEN_INVALID:
                        HSH100Util.responseFailureProc(mContext, statusCode);
                        break;
                    default:
                        ToastUtil.showShortToast(R.string.network_error);
                        break;
                }
            }
        });
    }


    /**
     * Connection and session events posted as plain strings; unknown strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        switch (message) {
            // A finished sadp or zenvivio connection reloads data and runs refreshView; a baseone
            // connection reloads data only.
            case "sadp_success":
            case "zenvivio_tutk_success":
                refreshData();
                refreshView();
                break;
            case "baseone_success":
                refreshData();
                break;
            // This failure only handles a pending third-party share.
            case "zenvivio_tutk_fail":
                onThirdShareConnectFail();
                break;
            // After a change, only status and version are requested again.
            case "changesuccess":
                initData();
                break;
            case "h100_online":
                llNetErrorTip.setVisibility(View.GONE);
                break;
            // Offline suspends the heartbeat, hides relogin and shows the error tip when it is not
            // already visible.
            case "h100_offline":
                if (HSApplication.getJobSchesuler() != null) {
                    HSApplication.getJobSchesuler().suspend();
                }

                tv_relogin.setVisibility(View.GONE);
                if (llNetErrorTip != null && llNetErrorTip.getVisibility() == View.GONE) {
                    showErrorTip();
                }
                break;
            // An invalid token suspends the heartbeat and switches to the relogin and offline
            // state.
            case "token_invalid":
                if (HSApplication.getJobSchesuler() != null) {
                    HSApplication.getJobSchesuler().suspend();
                }
                tv_relogin.setVisibility(View.VISIBLE);
                KLog.e("Intercept", "收到广播，显示重新登录按钮");
                offlineShow();
                break;
        }
    }

    /**
     * Continues a pending share, restarts the presenter and, after login, launcher start or device
     * switch, runs the admin disk check; the document check runs only when the device was not
     * switched.
     */
    private void refreshView() {
        onThirdShareConnectSuc();
        mH100Presenter.start();
        if (isFromLogin || isLauncher || isChangeDevice) {
            showDiskError();
            if (!isChangeDevice) {
                HSFileCacheManager.getInstance().initDocCheck(activity);
            }
        }
    }

    /**
     * Decides which error text shows: a phone without network always shows the tip; otherwise the
     * device-unreachable text is set and the tip shows only if the record's isLogin is nonzero.
     */
    private void showErrorTip() {
        isPhoneError = !HSWIFIUtil.isConnectNetwork(mContext);
        if (isPhoneError) {
            tvError.setText(mContext.getString(R.string.check_help_network_phone));
            llNetErrorTip.setVisibility(View.VISIBLE);
        } else {
            tvError.setText(mContext.getString(R.string.check_help_unconnect_device));
            deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (deviceBean.getIsLogin() == 0) {
                llNetErrorTip.setVisibility(View.GONE);
            } else {
                llNetErrorTip.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The empty body skips super, so no state is saved for this fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * The only place mH100Presenter is assigned.
     */
    @Override
    public void setPresenter(HSH100Contract.Presenter presenter) {
        mH100Presenter = presenter;
    }


    /**
     * Filters the plugin list in place and hands it to the adapter. Outside mainland China plugin
     * 7 is removed; limited roles keep only plugins 4 and 8 and lose the footer. Any empty result
     * swaps "more" for "add" and hides the CDN label. Exceptions are caught and printed.
     */
    @Override
    public void showPlugins(List<HSPluginBean> plugins) {
        //在这里设置过滤规则
        try {
            if (plugins.isEmpty()) {
                tvAdd.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.GONE);
                tvCDN.setVisibility(View.GONE);
                plugins.clear();
                mSmartLifeAdapter.setPlugins(plugins);
                mSmartLifeAdapter.removeFooterView();
                mSmartLifeAdapter.notifyDataSetChanged();

            } else {

                // Only the first match is removed and the loop ends at once, so the list is never
                // changed while iteration continues.
                if (!RegionUtil.isChineseMainLand()) {

                    for (HSPluginBean plugin : plugins) {
                        if (7 == plugin.getId()) {
                            plugins.remove(plugin);
                            break;
                        }
                    }
                }

                // Full-access roles keep the whole list and the section stays visible.
                if ("admin".equals(role) || "".equals(role)) {
                    smartLife.setVisibility(View.VISIBLE);
                } else {

                    // Limited roles: the section shows only if plugin 4 or 8 is present.
                    List<HSPluginBean> guestPlugins = new ArrayList<>();

                    boolean jumpbuttonPic, jumpbuttonContact;
                    jumpbuttonPic = jumpbuttonContact = false;


                    for (HSPluginBean plugin : plugins) {
                        if (4 == plugin.getId()) {
                            guestPlugins.add(plugin);
                            jumpbuttonPic = true;
                        }

                        if (8 == plugin.getId()) {
                            guestPlugins.add(plugin);
                            jumpbuttonContact = true;
                        }
                    }

                    if (jumpbuttonPic || jumpbuttonContact) {
                        smartLife.setVisibility(View.VISIBLE);
                    } else {
                        smartLife.setVisibility(View.GONE);
                    }
                    // The caller's list is refilled with the kept plugins, so from here on it
                    // holds only those.
                    plugins.clear();
                    for (HSPluginBean mBean : guestPlugins) {
                        plugins.add(mBean);
                    }
                    mSmartLifeAdapter.removeFooterView();
                    mSmartLifeAdapter.notifyDataSetChanged();
                }
                mSmartLifeAdapter.setPlugins(plugins);
                tvAdd.setVisibility(View.GONE);
                tvMore.setVisibility(View.VISIBLE);

                // Filtering may have emptied the list, so the empty state is applied again.
                if (plugins.isEmpty()) {
                    tvAdd.setVisibility(View.VISIBLE);
                    tvMore.setVisibility(View.GONE);
                    tvCDN.setVisibility(View.GONE);
                    plugins.clear();
                    mSmartLifeAdapter.setPlugins(plugins);
                    mSmartLifeAdapter.removeFooterView();
                    mSmartLifeAdapter.notifyDataSetChanged();
                }
            }

            // The first call after a resume asks the presenter once for fresh plugins.
            if (!mDataRefresh) {
                mH100Presenter.refreshPlugins();
                mDataRefresh = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Updates one plugin's state and redraws the whole grid.
     */
    @Override
    public void showPluginsState(HSPluginBean plugin) {
        mSmartLifeAdapter.refreshCurrentPlugin(plugin);
        mSmartLifeAdapter.notifyDataSetChanged();
    }

    /**
     * Maps install error codes to messages; unlisted codes show an empty toast. -2101, -2100 and
     * -1111100 share the network message.
     */
    @Override
    public void showAddPluginError(HSPluginBean plugin, int error) {
        String message = "";
        switch (error) {

            case -2155: {
                message = HSApplication.mContext.getString(R.string.install_plugin_failed);
                break;
            }
            case -2156: {
                message = HSApplication.mContext.getString(R.string.update_plugin_failed);
                break;
            }
            case -2104: {
                message = HSApplication.mContext.getString(R.string.disk_space_exception);
                break;
            }
            case -2101:
            case -2100: {
                message = StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1);
                break;
            }
            case -2157: {
                message = StringDeviceUitl.getStringByDevice(R.string.h100_no_available_disk, -1);
                break;
            }

            case -1111100:{
                message = StringDeviceUitl.getStringByDevice(R.string.h100_net_abnormal, -1);
                break;
            }

        }
        Toast.makeText(HSApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * 弹窗 设备需要升级
     */
    @Override
    public void showDeviceUpdateView() {
        // The dialog opens only while attached, since the builder and its buttons need the
        // activity.
        if (isAdded()) {

            new CustomDialog.Builder(getActivity()).setTitle(StringDeviceUitl.getStringByDevice(R.string.update_plugin_need_update_device, -1))
                    .setNegativeButton(getString(R.string.later_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.background_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UpdateUtil.startH100Update(getActivity().getApplicationContext(), null);
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * 0 shows "more" without badge, 1 shows the dot, 2 also shows the CDN label; any other value
     * acts like 0.
     */
    @Override
    public void showMoreView(int showType) {
        switch (showType) {
            case 0://展示[更多]字样
                tvMore.setVisibility(View.VISIBLE);
                tvCDN.setVisibility(View.GONE);
                badge.setBadgeNumber(0);
                break;
            case 1://展示小红点
                tvMore.setVisibility(View.VISIBLE);
                tvCDN.setVisibility(View.GONE);
                badge.setBadgeNumber(-1);
                break;
            case 2:
                tvMore.setVisibility(View.VISIBLE);
                tvCDN.setVisibility(View.VISIBLE);
                badge.setBadgeNumber(0);
                break;
            default:
                tvMore.setVisibility(View.VISIBLE);
                tvCDN.setVisibility(View.GONE);
                badge.setBadgeNumber(0);
                break;
        }
    }

    /**
     * Runs on a device switch: marks it, resets plugin, shortcut and finder caches, cancels copy,
     * task, backup, network, decompress and event connections, clears the saved gateway and
     * connection mode, marks the device offline and starts a new connection. Cached news for the
     * new device loads last.
     */
    @Override
    public void toggleDevice(HSDeviceBean hsDeviceBean) {
        isChangeDevice = true;
        externalDeviceBean = null;

        // Repositories return to defaults before the presenter restarts so it loads the new
        // device's data.
        HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(getContext().getApplicationContext()), HSPluginsLocalDataSource.getInstance()).recoverDefault();
        HSShortcutsRepository.getInstance(HSShortcutsRemoteDataSource.getInstance(getContext().getApplicationContext()), HSShortcutsLocalDataSource.getInstance()).recoverDefault();
        mH100Presenter.start();

        HSFileFinderManager.getInstance().recoverDefault();
        HSH100InternalCopyManager.getInstance().cancelRequest();
        HSH100TaskManager.getInstance().cancelUpdate();
        HSH100BackupOKHttp.getInstance().cancel();//取消网络
        WechatBackupDataManager.getInstance().cancelTaskThreadWait();//取消微信备份

        AlbumBackupIntentService.stopBackupService();//暂停自动备份

        // The gateway is cleared before reconnecting so requests stop reaching the old device.
        HSDeviceManager.getInstance().clearSaveGateway();
        HSApplication.getInstance();
        HSApplication.isNeedRefreshToken = true;
        ToolUtils.isSupportMqtt = HSH100Util.isH100NewVersion(null, "V1.10.0_Build_181212");
        HSOkHttp.getInstance().cancel();//取消Orbweb请求

        H100AllEventDetector.disconnect();
        DecompressManager.getInstance().cancelZipConnect();
        TaskStatusConnect.INSTANCE.cancelCopyConnect();

        // Marked offline until the new connection's status reply sets it again.
        SharedPreferencesUtil.setH100Param(mContext, "isOnline", false);
        KLog.d("|HSH100Fragment", "CURRENT_SN: " + HSDeviceInfo.CURRENT_SN);

        HSDeviceBean deviceBeanCurrent = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);

        if (deviceBeanCurrent != null) {
            role = deviceBeanCurrent.getUserName();
        }
        // With the connection mode cleared, getH100Status leaves the heartbeat alone until a mode
        // is set again.
        HSApplication.CONNECT_MODE = null;
        tvMode.setVisibility(View.GONE);
        SadpConnect.getInstance().stopSadp();

        if (HSApplication.getJobSchesuler() != null)
            HSApplication.getJobSchesuler().suspend();

        // Redraws from the new record; setBackground zeroes the figures if it is missing.
        initTopBlueView();
        setBackground();
        ConnectDevice.getInstance().startConnect();

        // ZenvivioConnect.uid follows the new device only when its record exists.
        if (deviceBeanCurrent != null) {
            ZenvivioConnect.uid = deviceBeanCurrent.getUuid();
        }
        loadLocalLatestNews();

    }

    /**
     * Called by the shortcut adapter to begin dragging a row.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        mItemTouchHelper.startDrag(holder);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages after the fragment left its activity are dropped, since most branches use the
        // activity or views.
        if (isDetached() || !isAdded()) return;
        switch (msg.what) {
            case CLICK_MESSAGE_DISMISS:
                hidePopupWindow();
                break;

            case EXTERNAL_DEVICE_CONNECTED_POPUPWINDOW_DISMISS:
                hideExternalDeviceConnectedPopupWindow();
                break;

            case EXTERNAL_DEVICE_CONNECTED_POPUPWINDOW_SHOW:
                showExternalDeviceConnectedPopupWindow(all);
                break;

            // Quota reply: 0 continues to the default-password check on firmware at or above the
            // second IPC version, or opens the IPC list otherwise; -2401 opens quota setup;
            // anything else shows a failure toast.
            case HSIPCUtil.MSG_QUOTA: {
                isGetH100Info = false;
                KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                switch (msg.arg1) {
                    case 0://OK
                        if (HSH100Util.isH100NewVersion(activity, FileConstants.VERSION_H100_Second_IPC)) {
                            queryPwd();
                        } else {
                            activity.startActivity(new Intent(activity, HSIPCListActivity.class));
                        }
                        break;
                    case -2401://没有配额权限
                        activity.startActivity(new Intent(activity, HSIPCSetQuotaActivity.class));
                        break;
                    default:
                        ToastUtil.showShortToast(activity.getString(R.string.request_fail));
                        break;
                }
            }
            break;

            // Default-password reply: 0 opens device management, -2407 opens password setup,
            // anything else shows a failure toast.
            case HSIPCUtil.MSG_DEF_PWD: {
                isGetH100Info = false;
                switch (msg.arg1) {
                    case 0://设备有默认密码
                        HSIPCUtil.goToDeviceListManageActivity(activity);
                        break;
                    case -2407://设备没有默认密码
                        activity.startActivity(new Intent(activity, HSIPCSetDefPwdActivity.class));
                        break;
                    default:
                        ToastUtil.showShortToast(activity.getString(R.string.request_fail));
                        break;
                }
            }
            break;

            // Version check reply, ignored unless HTTP 200; a nonzero code is only logged.
            case UpdateUtil.CHECKVERSION: {
                if (msg.arg1 != HttpURLConnection.HTTP_OK) {
                    break;
                }
                JSONObject object = (JSONObject) msg.obj;
                int code = 0;
                if (object.has("code")) {
                    try {
                        code = (int) object.get("code");
                        String versionTxt = (String) object.get("msg");
                        if (code == 0) {
                            boolean isNewVersion;
                            HSDeviceUpdateBean newVersion = new Gson().fromJson(object.toString(), HSDeviceUpdateBean.class);
                            // version_code is preferred over version for the comparison when the
                            // reply carries it.
                            if (null != newVersion.getVersion_code()) {
                                isNewVersion = UpdateUtil.isH100hasNewVersion(activity, newVersion.getVersion_code());
                            } else {
                                isNewVersion = UpdateUtil.isH100hasNewVersion(activity, newVersion.getVersion());
                            }

                            // The result is cached as isH100HasUpdate whether or not a dialog
                            // follows.
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100HasUpdate", isNewVersion);

                            // A newer version opens the dialog unless a disk is in SMART error; no
                            // update falls through to the daily app check.
                            if (isNewVersion) {
                                if (!smartError)
                                    showUpdateDialog(newVersion);
                            } else {
                                APPCheckUpdate(this);
                            }
                        } else {
                            KLog.e("carl7 checkNeedUpdate: ", code + " " + msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            // Repair query result. arg1 1 with at least one internal disk whose status is not "7"
            // starts a background check when none is running; arg1 0 falls back to the regular
            // update check.
            case 101://修复包查询
                if (msg.arg1 == 1) {//存在未完成的固件升级
                    final String sn = HSDeviceInfo.CURRENT_SN;
                    final HSRepairFirmwareBean.DataBean repairFirmwareBean = (HSRepairFirmwareBean.DataBean) msg.obj;
                    boolean noMounted = true;
                    if (mInternalMountediskList.size() > 0) {    //只检测内置挂载盘
                        for (int i = 0; i < mInternalMountediskList.size(); i++) {
                            String status_mInternalMountediskList = mInternalMountediskList.get(i).getStatus();
                            if (!"7".equals(status_mInternalMountediskList)) {
                                noMounted = false;
                                break;
                            }
                        }
                        if (!noMounted && firmwareThread == null) {
                            // A copy of the list goes to the thread so later status replies can
                            // replace the field without affecting it.
                            final List<HSH100DiskList.DiskListBean> internalDisks = new ArrayList<>(mInternalMountediskList);
                            firmwareThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean result = false;
                                    for (int i = 0; i < internalDisks.size(); i++) {
                                        HSH100DiskList.DiskListBean diskListBean = internalDisks.get(i);
                                        // Only disks at /drives/disk_a1 or /drives/disk_b1 are
                                        // checked for the upgrade package.
                                        if (!diskListBean.getDisk_path().equals("/drives/disk_a1") && !diskListBean.getDisk_path().equals("/drives/disk_b1")) {
                                            continue;
                                        }
                                        String path = diskListBean.getDisk_path() + "/" + HSFirwareUpgradeUtil.UpgradePackageName;
                                        try {
                                            path = URLEncoder.encode(path, "UTF-8");
                                            // A package whose uploaded size equals the repair size
                                            // counts as already present, so the dialog opens
                                            // without placing it again.
                                            if (HSOkHttp.getInstance().getUploadedFileSize(path) == repairFirmwareBean.getRepairFirmwareSize()) {
                                                result = true;
                                                break;
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (result) {
                                        restartH100Dialog(sn, repairFirmwareBean, mHandler);
                                    } else {
                                        // Otherwise InstallPackageManager.main is given the main
                                        // internal disk path and the bean; the dialog opens only
                                        // when it returns true.
                                        result = InstallPackageManager.main(HSApplication.H100_MajorDisk_Path, repairFirmwareBean);
                                        if (result) {
                                            restartH100Dialog(sn, repairFirmwareBean, mHandler);
                                        }
                                    }
                                    // Clears the field from inside the thread so the next message
                                    // can start a new check.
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
            // Space reply for IPC: arg1 0 with a mounted disk_a, disk_b or sd disk goes on to
            // queryQuota; no such disk shows a no-disk toast, and arg1 -1 falls through to the
            // failure toast.
            case GETH100SPACE://获取配额
                isGetH100Info = false;
                if (msg.obj != null) {
                    KLog.e("amy", "code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                }
                //OK
                if (msg.arg1 == 0) {
                    List<HSH100DiskList.DiskListBean> diskListBeans = ((List<HSH100DiskList.DiskListBean>) msg.obj);
                    if (diskListBeans == null || diskListBeans.size() <= 0) {
                        ToastUtil.showShortToast(activity.getString(R.string.no_available_disk));
                        return;
                    }
                    boolean isMount = false;
                    for (int i = 0; i < diskListBeans.size(); i++) {
                        if ((diskListBeans.get(i).getDisk_type().equals("disk_a") ||
                                diskListBeans.get(i).getDisk_type().equals("disk_b") || diskListBeans.get(i).getDisk_type().equals("sd"))
                                && diskListBeans.get(i).getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
                            isMount = true;
                            break;
                        }
                    }
                    if (isMount) {
                        queryQuota();
                        return;
                    } else {
                        ToastUtil.showShortToast(activity.getString(R.string.no_available_disk));
                        return;
                    }
                }

                ToastUtil.showShortToast(activity.getString(R.string.request_fail));
                break;

        }
    }

    /**
     * Checks app compatibility at most once a day, judged from the APPCheckUpdateTime preference.
     */
    private void APPCheckUpdate(HSH100NewFragment hsh100Fragment) {
        long lastCheckTime = (long) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "APPCheckUpdateTime", 0L);
        long currentTime = System.currentTimeMillis();
        if (currentTime > lastCheckTime + DateUtils.DAY_IN_MILLIS) {
            hsh100Fragment.checkAppVersion();
        }
    }

    /**
     * Shows the repair dialog on the UI thread, only if the device is unchanged since the check
     * began and the activity is still alive; the dialog is built once and reused.
     */
    private void restartH100Dialog(String sn, final HSRepairFirmwareBean.DataBean repairFirmwareBean, final Handler mHandler) {
        if (!sn.equals(HSDeviceInfo.CURRENT_SN)) {
            return;
        }
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
                    return;
                }
                if (firmwareDialog == null) {
                    firmwareDialog = new H100ManualUpdateDialog(mContext, repairFirmwareBean, mHandler);
                }
                // Shown only if no update dialog is open; the query time stored here is what
                // limits getH100Status to one repair query a day.
                if (!HSApplication.isUpdateDialogShow && !firmwareDialog.isShowing()) {
                    HSApplication.isUpdateDialogShow = true;
                    firmwareDialog.show();
                    long currentTime = System.currentTimeMillis();
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "H100QueryFirmwareTime", currentTime);
                }
            }
        });
    }


    /**
     * 管理员登录时检查磁盘状态
     */
    private void showDiskError() {
        // Looks up the current device; only an admin on firmware V1.7.5 or later gets the
        // disk-health request.
        HSDeviceBean deviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (null != deviceBean && "admin".equals(deviceBean.getUserName())) {
            if (HSH100Util.isSupportVersion(getActivity(), "V1.7.5")) {
                getDiskStatus();
            }
        }
    }

    private void getH100space() {
        // The IPC click stays blocked until a reply clears the flag, or at once when no gateway is
        // saved. The reply is sent on to the handler as GETH100SPACE: arg1 0 with the list on
        // success, -1 on failure.
        isGetH100Info = true;
        final String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final String accessToken = ToolUtils.getH100Token();

        if (saveGateway == null || saveGateway.length() <= 0) {
            isGetH100Info = false;
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("action", "get_space");

        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int i, HSH100DiskList h100DiskList) {
                isGetH100Info = false;

                KLog.e("查询H100磁盘列表信息成功：" + i + " " + h100DiskList.getDisk_list());
                mHandler.sendMessage(mHandler.obtainMessage(GETH100SPACE, 0, 0, h100DiskList.getDisk_list()));

            }

            @Override
            public void onFailure(int code, String errorMsg) {
                isGetH100Info = false;
                KLog.e("amy", "查询H100磁盘列表信息异常：" + code + " " + errorMsg);
                mHandler.sendMessage(mHandler.obtainMessage(GETH100SPACE, -1, -1));
            }
        });
    }


    /**
     * Continues the IPC chain; handlerMessage handles the reply as HSIPCUtil.MSG_QUOTA.
     */
    private void queryQuota() {
        isGetH100Info = true;
        HSIPCUtil.quotaIPC(activity, "", "", "0", "1", mHandler);
    }

    /**
     * Last step of the chain; handlerMessage handles the reply as HSIPCUtil.MSG_DEF_PWD.
     */
    private void queryPwd() {
        isGetH100Info = true;
        HSIPCUtil.hadIPCDefPwd(activity, mHandler);
    }

    /**
     * Retry dialog that repeats the step named by fun; unknown codes just close it.
     */
    private void showErrorDialog(String msg, final int fun) {
        new CustomDialog.Builder(activity).setMessage(msg)
                .setPositiveButton(activity.getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (fun) {
                            case GETH100SPACE:
                                getH100space();
                                break;
                            case HSIPCUtil.MSG_QUOTA:
                                queryQuota();
                                break;
                            case HSIPCUtil.MSG_DEF_PWD:
                                queryPwd();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Detaches the presenter and stops device-switch callbacks; onResume registers the listener
     * again and restarts the presenter.
     */
    @Override
    public void onStop() {
        super.onStop();
        mH100Presenter.detachView();
        HSToggleDeviceListenerManager.getInstance().unRegisterListener(this);
    }

    /**
     * Drops pending messages and posted runnables, unbinds views, unregisters from EventBus and
     * cancels the popup timer; the cached root view is kept.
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
        stopTimerTask();
    }

    /**
     * The external-device popup ignores outside touches, so only its timer or a hide message
     * closes it.
     */
    private void initExternalDeviceConnectedPopupWindow(LayoutInflater inflater) {
        ExternalDeviceConnectedPopupView = inflater.inflate(R.layout.external_device_connected_popup, null, false);
        tvExternalDeviceConnected = (TextView) ExternalDeviceConnectedPopupView.findViewById(R.id.tvExternalDeviceConnected);

        ExternalDeviceConnectedPopupWindow = new PopupWindow(mContext);
        ExternalDeviceConnectedPopupWindow.setContentView(ExternalDeviceConnectedPopupView);
        ExternalDeviceConnectedPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        ExternalDeviceConnectedPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ExternalDeviceConnectedPopupWindow.setFocusable(false);
        ExternalDeviceConnectedPopupWindow.setOutsideTouchable(false);
        ExternalDeviceConnectedPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        ExternalDeviceConnectedPopupWindow.setAnimationStyle(R.style.ClickMessageAnimation);

        // A tap opens the attached device in the all-files screen; the popup stays open until its
        // timer ends.
        ExternalDeviceConnectedPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalDeviceBean != null) {
                    HSApplication.mDeviceList = SharedPreferencesUtil.getDeviceList(mContext, "deviceList");
                    Intent intent = new Intent(getActivity(), Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index", 0);
                    intent.putExtra("currentItem", R.string.h100);
                    intent.putExtra("PATH", externalDeviceBean.getAttrName());
                    intent.putIntegerArrayListExtra("mDeviceList", mDeiviceList);
                    startActivityForResult(intent, REQUEST_CODE_FILE);
                }
            }
        });

        // The arrow popup is closed whenever this popup closes.
        ExternalDeviceConnectedPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ArrowPopupWindow.isShowing()) {
                    ArrowPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Restarts the hide timer and refreshes the popup if it is already showing; otherwise shows it
     * 3 dp right and 118 dp above the anchor and starts the timer.
     */
    private void showExternalDeviceConnectedPopupWindow(final View archor) {
        if (ExternalDeviceConnectedPopupWindow == null || ExternalDeviceConnectedPopupWindow.isShowing()) {
            startTimerTask();
            ExternalDeviceConnectedPopupWindow.update();
            return;
        }
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        final int dx = DensityUtil.dip2px(mContext, 3);

        final int dy = DensityUtil.dip2px(mContext, 118);
        // The show is posted and checked again for an entry, since toggleDevice can clear it
        // before the post runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (externalDeviceBean != null)
                    ExternalDeviceConnectedPopupWindow.showAsDropDown(archor, dx, -dy);
            }
        });
        startTimerTask();
    }

    /**
     * The arrow popup closes on outside touch like the first-scan popup.
     */
    private void initArrowPopupWindow(LayoutInflater inflater) {
        ArrowPopupView = inflater.inflate(R.layout.external_device_arrow_popup, null, false);
        ArrowPopupWindow = new PopupWindow(mContext);
        ArrowPopupWindow.setContentView(ArrowPopupView);
        ArrowPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        ArrowPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ArrowPopupWindow.setFocusable(false);
        ArrowPopupWindow.setOutsideTouchable(true);
        ArrowPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        ArrowPopupWindow.setAnimationStyle(R.style.ClickMessageAnimation);
    }

    /**
     * Closing the main popup also closes the arrow popup; when the main one is already hidden
     * nothing happens.
     */
    private void hideExternalDeviceConnectedPopupWindow() {
        if (ExternalDeviceConnectedPopupWindow.isShowing()) {
            ExternalDeviceConnectedPopupWindow.dismiss();
            if (ArrowPopupWindow.isShowing()) {
                ArrowPopupWindow.dismiss();
            }
        }
    }

    /**
     * Log codes 2101, 2102 and 2103 are external-device entries; each is passed on in list order,
     * and only later entries replace the current one.
     */
    private void judgeExternalDeviceInserted(List<RecentNewsListBean.RecentNewsBean> latestNewsList) {
        for (int i = 0; i < latestNewsList.size(); i++) {
            switch (latestNewsList.get(i).getLogCode()) {
                case 2101:
                case 2102:
                case 2103:
                    ExternalDevice(latestNewsList.get(i));
                    break;
            }
        }
    }

    /**
     * Accepts an entry only if it is newer than the time stored for this serial number and the
     * current entry, then sets the popup text, stores the new time and shows the popup after
     * DELAY_SHOWING_LENGTH. Example: stored 100, entry 150 is accepted and 150 stored; a later
     * entry at 120 is rejected.
     */
    public void ExternalDevice(RecentNewsListBean.RecentNewsBean bean) {
        String tipString = "";
        Long logTime = (long) SharedPreferencesUtil.getH100Param(mContext,
                HSDeviceInfo.CURRENT_SN + "ExternalDeviceInserted", 0L);
        Long logCTime = Long.valueOf(bean.getLogTime());
        if (logCTime > logTime) {
            // An entry equal to or older than the current one returns without a popup.
            if (externalDeviceBean == null || Long.valueOf(externalDeviceBean.getLogTime()) < Long.valueOf(bean.getLogTime())) {
                externalDeviceBean = bean;
                KLog.e("carl7", bean.toString());
            } else
                return;
            // The format argument is an empty string, so any placeholder in the message stays
            // blank.
            String value = "";

            switch (externalDeviceBean.getLogCode()) {
                case 2101:
                    tipString = String.format(mContext.getString(R.string.inserted_code_2101), value);
                    break;
                case 2102:
                    tipString = String.format(mContext.getString(R.string.inserted_code_2102), value);
                    break;
                case 2103:
                    tipString = String.format(mContext.getString(R.string.inserted_code_2103), value);
                    break;
            }

            tvExternalDeviceConnected.setText(tipString);

            // The stored time keeps a restart or reload from showing the same entry again.
            try {
                if (externalDeviceBean != null) {
                    SharedPreferencesUtil.setH100Param(mContext,
                            HSDeviceInfo.CURRENT_SN + "ExternalDeviceInserted",
                            Long.valueOf(externalDeviceBean.getLogTime()));
                    KLog.e("carl7", Long.valueOf(externalDeviceBean.getLogTime()));
                }
            } catch (Exception e) {
                KLog.e("carl7", e.toString());
            }

            // Posted on mHandler, so onDestroy's removeCallbacksAndMessages drops it if the
            // fragment goes first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showExternalDeviceConnectedPopupWindow(all);
                }
            }, DELAY_SHOWING_LENGTH);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so a new Timer and task replace the old ones
     * each time.
     */
    private void startTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCountTask != null) {
            mCountTask.cancel();
        }
        mTimer = new Timer();
        mCountTask = new CountTask();
        mTimer.schedule(mCountTask, CLICK_MESSAGE_SHOWING_LENGTH);
    }

    /**
     * Called from onDestroy so no hide runs after teardown.
     */
    private void stopTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mCountTask != null) {
            mCountTask.cancel();
        }
    }

    /**
     * Runs on the Timer thread and hands the hide over to the UI thread, where popups must be
     * touched.
     */
    private class CountTask extends TimerTask {
        @Override
        public void run() {
            try {
                ToolUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideExternalDeviceConnectedPopupWindow();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the guide when the list is null or empty, passes the list to the adapter and asks for
     * one remote refresh after each resume.
     */
    @Override
    public void showShortcuts(List<HSShortcutBean> shortcuts) {
        if (shortcuts == null || shortcuts.isEmpty()) {
            // shortcuts clear
            llShortcutGuide.setVisibility(View.VISIBLE);
        } else {
            // shortcuts add
            llShortcutGuide.setVisibility(View.GONE);
        }

        shortcutItemAdapter.setShortcuts(shortcuts);

        if (!mShortcutsDataRefresh) {
            mH100Presenter.refreshShortcuts();
            mShortcutsDataRefresh = true;
        }

        shortcutItemAdapter.refreshHeader();
        shortcutItemAdapter.notifyDataSetChanged();
    }

    /**
     * Tells the adapter to go back to its original shortcut set, then redraws header and rows.
     */
    @Override
    public void showOriginalShortcuts() {
        shortcutItemAdapter.setOriginalShortcuts();
        shortcutItemAdapter.refreshHeader();
        shortcutItemAdapter.notifyDataSetChanged();
    }

    /**
     * Cached root view; kept across view recreation and reused by onCreateView.
     */
    private View view;
}
