/*
 * Shows the status and storage of a W100 device as a home-screen fragment, with a grid of file
 * categories that opens the file browser. On resume it reads the gateway, token and flags from
 * shared preferences, picks an online or offline layout through setBackground and, when the device
 * is reachable, fetches the quota over HTTP to fill the capacity bar and start a firmware check at
 * most once a day. A reconnect or relogin tap either opens a login or connect screen or starts a
 * SADP search; the search's success, or a fail message sent 3000 ms later, reaches mHandler, which
 * updates preferences, the long connection and the view. mHandler also receives the firmware check
 * result and posts online or offline string events on EventBus, and a file share waiting in
 * ThirdShareManager is resumed or cancelled on both the success and the failure paths.
 */
package com.selnelia.histor.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDeviceUpdateBean;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.SadpConnect;
import com.selnelia.histor.interfaces.HSToggleDeviceListenerManager;
import com.selnelia.histor.interfaces.IToggleDeviceListener;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.ui.activities.HSFileActivity;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.w100.HSW100ConnectActivity;
import com.selnelia.histor.ui.activities.w100new.HSWDeviceUserLoginActivity;
import com.selnelia.histor.ui.adapters.HSGridViewAdapter;
import com.selnelia.histor.ui.thirdshare.ThirdShareManager;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.W100ManualUpdateDialog;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.PermissionUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UpdateUtil;
import com.selnelia.histor.w100.HSEventManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a device-toggle listener from onResume until onStop; its toggleDevice
 * callback does nothing.
 */
public class HSWDeviceFragment extends Fragment implements IToggleDeviceListener {
    /**
     * Holds the disks from the latest quota reply that are mounted and not external; it is rebuilt
     * on each reply whose disk list is non-empty, and its first entry's path is saved as diskPath.
     */
    private ArrayList<HSDiskList.DiskListBean> mInternalMountediskList;
    private Context mContext;
    private TextView tvNumber;
    private ProgressBar pbPercent;
    private TextView tvCapacityInfo;
    private View contentView;
    private View onlineView;
    private View offlineView;
    private TextView tv_reconnect;
    private TextView tv_relogin;
    private HSGridViewAdapter mLocalOnlineGridViewAdapter;
    private HSGridViewAdapter mLocalOfflineGridViewAdapter;
    private String[] localIconName;
    /**
     * Icons for the six grid cells, index-aligned with localIconName built in onCreate; index 5 is
     * the coming-soon cell, which launchActivity ignores.
     */
    private int[] localIcon = new int[]{R.drawable.btn_all_seletor,
            R.drawable.btn_pic_seletor, R.drawable.btn_vid_seletor,
            R.drawable.btn_mus_seletor, R.drawable.btn_doc_seletor,
            R.mipmap.exp_def};
    private GridView mGridView;
    /**
     * Request code shared by the grid's storage permission request and by the file activity
     * started in launchActivity.
     */
    public static final int PERMISSION_GRID = 2;
    private int currentItem;
    /**
     * Result of the V1.0.5 version test, recomputed by initWifiTip and initData before each use.
     */
    private Boolean isNewVersion;
    private View view;
    /**
     * Event strings posted on EventBus by mHandler so other subscribers can switch their bottom
     * view to the online or offline look.
     */
    public static final String ONLINE_WBOTTOM_VIEW = "online_wbottom_view";
    public static final String OFFLINE_WBOTTOM_VIEW = "offline_wbottom_view";
    /**
     * Message codes for mHandler; they are only compared against msg.what and carry no data.
     */
    private static final int REFRESH_WOFFLINE_VIEW = 30000;
    private static final int REFRESH_WONLINE_VIEW = 40000;
    private ImageView ivDevice;
    /**
     * Free-space percentage from the last successful quota reply, kept in 0..100; it starts at 0
     * and is reused unchanged when a reply has no internal mounted disk.
     */
    private int percent = 0;
    /**
     * True while a SADP search is pending. It is set before each search and cleared by whichever
     * of the success or fail message arrives first, so the later message is ignored and a second
     * tap cannot start an overlapping search.
     */
    private boolean isSearchSadp = false;
    /**
     * Bound to the looper of the thread that creates the fragment, so its cases can touch views;
     * SADP results, the delayed timeout and the firmware check all report back here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_WOFFLINE_VIEW:
                    EventBus.getDefault().post(OFFLINE_WBOTTOM_VIEW);
                    if (ivDevice != null) {
                        ivDevice.setImageResource(R.mipmap.w100_offline);
                    }
                    break;
                case REFRESH_WONLINE_VIEW:
                    EventBus.getDefault().post(ONLINE_WBOTTOM_VIEW);
                    if (ivDevice != null) {
                        ivDevice.setImageResource(R.mipmap.w100_online);
                    }
                    break;
                // Success counts only while isSearchSadp is true; the fail message scheduled 3000
                // ms after the search then finds the flag cleared and does nothing.
                case FileConstants.W100_SADP_SEARCH_SUCCESS:
                    if (isSearchSadp) {
                        isSearchSadp = false;
                        tv_reconnect.setEnabled(true);
                        onThirdShareConnectSuc();
                        // Stops the SADP search now that the device has answered, before the
                        // connection state is rebuilt.
                        SadpConnect.stopW100Sadp();
                        if (getActivity() != null) {
                            // The existing long connection is stopped first. A new one is built
                            // only when the shared online flag says none is up, and the flag is
                            // then set, so newShowView in initData treats the device as online.
                            HSEventManager.getInstance().stopLongConnection();
                            if (!HSApplication.isW100NewLongConnectOnline) {
                                HSEventManager.getInstance().buildLongConnection();
                                tv_reconnect.setVisibility(View.GONE);
                                HSApplication.isW100NewLongConnectOnline = true;
                                // Identity "0" is the value for which the login screen is opened
                                // as admin; only that identity also starts the event notice
                                // connection.
                                if (SharedPreferencesUtil.getParam(getActivity(),
                                        "identity", "").equals("0")) {
                                    HSEventManager.getInstance().eventNoticeConnection();
                                }
                            }
                            // Marks the device online and logged in, then refreshes the capacity
                            // view and the home Wi-Fi tip.
                            SharedPreferencesUtil.setParam(getActivity(), "isOnline", true);
                            SharedPreferencesUtil.setParam(getActivity(), "isLogin", true);
                            initData();
                            initWifiTip();
                        }
                    }
                    break;
                // Reached from the search itself or from the delayed message sent 3000 ms after
                // the search starts. The reconnect button is re-enabled and shown with its normal
                // text, relogin is hidden, and any pending share is cancelled.
                case FileConstants.W100_SADP_SEARCH_FAIL:
                    if (isSearchSadp) {
                        isSearchSadp = false;
                        if (getActivity() != null) {
                            tv_reconnect.setEnabled(true);
                            tv_reconnect.setVisibility(View.VISIBLE);
                            tv_relogin.setVisibility(View.GONE);
                            tv_reconnect.setText(getActivity().getString(R.string.reconnect));
                            onThirdShareConnectFail();
                            SadpConnect.stopW100Sadp();
                            SharedPreferencesUtil.setParam(getActivity(), "isOnline", false);
                            SharedPreferencesUtil.setParam(getActivity(), "isLogin", false);
                        }
                    }
                    break;
                // Result of UpdateUtil's version check: arg1 holds the HTTP status and obj holds
                // the parsed JSON body.
                case UpdateUtil.CHECKVERSION: {
                    if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                        JSONObject resultData = (JSONObject) msg.obj;
                        if (resultData.has("code")) {
                            try {
                                int code = (int) resultData.get("code");
                                String codeMsg = (String) resultData.get("msg");
                                // Only code 0 records the check time, which the daily check in
                                // initData reads back, so a check that did not succeed is tried
                                // again on the next refresh.
                                if (code == 0) {
                                    long ms = System.currentTimeMillis();
                                    SharedPreferencesUtil.setParam(HSApplication.getInstance(), "W100CheckUpdateTime", ms);
                                    String version = (String) resultData.get("version");
                                    int size = (int) resultData.get("size");
                                    // The version from the reply is tested by
                                    // UpdateUtil.isW100hasNewVersion. The outcome is stored as
                                    // isW100HasUpdate, and the whole reply is parsed into
                                    // HSDeviceUpdateBean for the dialog.
                                    Boolean isNew = UpdateUtil.isW100hasNewVersion(getActivity(), version);
                                    SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isW100HasUpdate", isNew);
                                    Gson gson = new Gson();
                                    HSDeviceUpdateBean updateBean = gson.fromJson(resultData.toString(), HSDeviceUpdateBean.class);
                                    if (isNew) {
                                        showUpdateDialog(updateBean);
                                    }
                                } else {
                                    Log.e("checkW100NeedUpdate: ", code + " " + codeMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.e("checkW100NeedUpdate: ", msg.toString());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the user to join the network named SSId that the device reported. The builder field
     * doubles as a guard, so a second call while the dialog is up shows nothing.
     */
    private void showConnectHomeWifiDialog(String SSId) {
        if (builder == null) {
            builder = new CustomDialog.Builder(getActivity());
            builder.setMessage(String.format(getString(R.string.w100_wifi_need_change_message), SSId, SSId));
            builder.setPositiveButton(getString(R.string.to_connect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Either button marks the tip as shown, so initWifiTip stops calling
                    // loadCurrentWlan; clearing builder lets a later call build a new dialog.
                    SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isTipedHomeWifi", true);
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                    builder = null;
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isTipedHomeWifi", true);
                    dialog.dismiss();
                    builder = null;
                }
            });
            builder.create().show();
        }
    }

    /**
     * Asks the device at the saved gateway which Wi-Fi network it is on. If the phone's current
     * SSID does not contain that name, the home Wi-Fi dialog is shown; nothing is sent when no
     * gateway is saved.
     */
    private void loadCurrentWlan() {
        String ip = SharedPreferencesUtil.getParam(getActivity(), "saveGateway", "");
        String token = SharedPreferencesUtil.getParam(getActivity(), "w100AccessToken", "");
        if (ip != null && ip.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "get_current_wifi");
            HSOkHttp.getInstance().get(ip + "/rest/1.0/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("ssid") && getActivity() != null) {
                        try {
                            WifiManager wm = (WifiManager) getActivity().getApplicationContext()
                                    .getSystemService(Context.WIFI_SERVICE);
                            String ssid = wm.getConnectionInfo().getSSID();
                            // Uses contains rather than equals because WifiManager reports the
                            // SSID wrapped in double quotes; a device name of Home therefore
                            // matches a phone value of "Home".
                            if (!ssid.contains(response.getString("ssid"))) {
                                showConnectHomeWifiDialog(response.getString("ssid"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // Failures go to HSW100Util.responseFailureProc, the same handler the quota
                    // request uses.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, response);
                }
            });
        }
    }

    /**
     * Shows the firmware update dialog built from the check reply; mHandler calls it only when
     * isNew is true.
     */
    private void showUpdateDialog(HSDeviceUpdateBean updateBean) {
        W100ManualUpdateDialog dialog = new W100ManualUpdateDialog(getActivity(), updateBean);
        dialog.show();
    }

    /**
     * Shared by the reconnect and relogin texts. Without an added device it opens the connect
     * screen. With a device but no token it opens the login screen as admin for identity "0", or
     * as guest otherwise. With a token it starts a SADP search unless one is already running.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Boolean isW100Add = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "isW100Add", false);
            String token = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
            String identity = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "identity", "");
            if (isW100Add) {
                if (TextUtils.isEmpty(token)) {
                    Intent intent = new Intent(getActivity(), HSWDeviceUserLoginActivity.class);
                    if (identity.equals("0")) {
                        intent.putExtra("user", "admin");
                    } else {
                        intent.putExtra("user", "guest");
                    }
                    startActivity(intent);
                } else {
                    if (!isSearchSadp) {
                        tv_reconnect.setEnabled(false);
                        tv_reconnect.setText(getActivity().getString(R.string.h100_reconnecting));
                        isSearchSadp = true;
                        // The delayed fail message acts as a 3000 ms timeout; if the search
                        // reports success first, the flag is already false when the timeout
                        // arrives.
                        SadpConnect.searchW100DeviceBySadp(getActivity(), mHandler);
                        mHandler.sendEmptyMessageDelayed(FileConstants.W100_SADP_SEARCH_FAIL, 3000);
                    }
                }
            } else {
                Intent intent = new Intent(getActivity(), HSW100ConnectActivity.class);
                startActivity(intent);
            }
        }
    };
    /**
     * Non-null while the home Wi-Fi dialog is showing; see showConnectHomeWifiDialog.
     */
    private CustomDialog.Builder builder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the hosting activity, so getActivity() must be non-null by onCreate; the
        // grid labels are built in the same order as localIcon.
        mContext = getActivity();
        localIconName = new String[]{mContext.getString(R.string.all),
                mContext.getString(R.string.img),
                mContext.getString(R.string.video),
                mContext.getString(R.string.music),
                mContext.getString(R.string.doc),
                mContext.getString(R.string.coming_soon)};
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. It is removed from its old parent
        // first, because a View can have only one parent and adding it again would throw.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_new_wdevice, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.ll_fragment);
        tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        tvCapacityInfo = (TextView) view.findViewById(R.id.tvCapacityInfor);
        onlineView = view.findViewById(R.id.online_view);
        offlineView = view.findViewById(R.id.offline_view);
        tv_reconnect = (TextView) view.findViewById(R.id.tv_reconnect);
        tv_relogin = (TextView) view.findViewById(R.id.tv_relogin);
        mGridView = (GridView) view.findViewById(R.id.gv_content);
        tv_reconnect.setOnClickListener(onClickListener);
        tv_relogin.setOnClickListener(onClickListener);
        pbPercent = (ProgressBar) view.findViewById(R.id.pb_percent);
        ivDevice = (ImageView) view.findViewById(R.id.iv_device);
        // Starts with the online image; initData and mHandler switch it once the state is known.
        ivDevice.setImageResource(R.mipmap.w100_online);
        mLocalOnlineGridViewAdapter = new HSGridViewAdapter(mContext, localIcon, localIconName);
        mGridView.setAdapter(mLocalOnlineGridViewAdapter);
    }

    /**
     * The body is empty and calls no super, so the base class's saving step does not run for this
     * fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Registers for device toggles (undone in onStop) and shows the home Wi-Fi tip unless a SADP
     * search is pending. It restarts a search when ThirdShareManager holds files and a task, then
     * refreshes the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WDeviceFragment");
        HSToggleDeviceListenerManager.getInstance().registerListener(this);
        if (!isSearchSadp) {
            initWifiTip();
        }
        //w100上传代码
        ThirdShareManager manager = ThirdShareManager.getInstance();
        // A share from another app needs the device reachable, so this uses the same search plus
        // 3000 ms timeout as the reconnect tap; on success, mHandler hands the task to
        // ThirdShareManager.
        if (manager.getFileItems().size() > 0) {
            if (manager.isHaveTask()) {
                isSearchSadp = true;
                SadpConnect.searchW100DeviceBySadp(getActivity(), mHandler);
                mHandler.sendEmptyMessageDelayed(FileConstants.W100_SADP_SEARCH_FAIL, 3000);
            }
        }
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WDeviceFragment");
    }

    /**
     * Runs loadCurrentWlan only for devices that pass the V1.0.5 version test, and only until the
     * user has answered the home Wi-Fi dialog once.
     */
    public void initWifiTip() {
        boolean isWifiTiped = (boolean) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "isTipedHomeWifi", false);
        String identity = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "identity", "");
        isNewVersion = HSW100Util.isNewW100Version(mContext, "V1.0.5");
        if (isNewVersion && !isWifiTiped) {
            loadCurrentWlan();
        }
    }

    /**
     * Chooses the layout, then wires the grid and requests the quota. For devices that pass the
     * V1.0.5 test, newShowView decides, and nothing more happens when the fragment is not attached
     * or the device is offline. Otherwise, when there is a token, a saved gateway leads to the
     * reachability test in showView, while an empty one leads to the offline layout and an early
     * return. Without a token the grid is wired but no request is sent, because the later check
     * needs both values to be non-empty.
     */
    public void initData() {
        String HTTP_IP = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        String token = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        isNewVersion = HSW100Util.isNewW100Version(HSApplication.mContext, "V1.0.5");
        if (isNewVersion) {
            if (!isAdded() || isDetached()) {
                return;
            }
            boolean isOnline = newShowView();
            if (!isOnline) {
                return;
            }
        } else if (token != null && token.length() != 0) {
            if (HTTP_IP != null && HTTP_IP.length() > 0) {
                showView(HTTP_IP);
            } else {
                setBackground(-1);
                mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                if (ivDevice != null) {
                    ivDevice.setImageResource(R.mipmap.w100_offline);
                }
                return;
            }
        }

        if (mGridView != null) {
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // From API 23 (M) storage permission is requested at runtime; when it is
                    // missing, the cell is not opened here, and the result returns under request
                    // code PERMISSION_GRID.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_GRID);
                        } else {
                            launchActivity(position);
                        }
                    } else {
                        launchActivity(position);
                    }
                }
            });
            mGridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming move events keeps the grid from scrolling, while taps still reach
                    // the item listener.
                    if (MotionEvent.ACTION_MOVE == event.getAction()) {
                        return true;
                    }
                    return false;
                }
            });

            // Asks the device for its space usage; Gson parses the reply into HSDiskList.
            if (HTTP_IP.length() > 0 && token.length() > 0) {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", token);
                params.put("action", "get_space");
                HSOkHttp.getInstance().get(HTTP_IP + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                    @Override
                    public void onSuccess(int statusCode, HSDiskList response) {
                        // The reply can arrive after the fragment has left its activity or before
                        // the views exist; in that case it is dropped.
                        if (offlineView == null || onlineView == null || pbPercent == null || tvNumber == null || tvCapacityInfo == null || ivDevice == null || !isAdded()) {
                            return;
                        }
                        KLog.d("jwf", "onSuccess: " + response.toString());
                        List<HSDiskList.DiskListBean> mDiskList = response.getDisk_list();
                        if (mDiskList != null) {
                            // Any non-null disk list, even an empty one, counts as a live
                            // connection and is recorded as isLongConnectionBuild.
                            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isLongConnectionBuild", true);
                            if (mDiskList.size() > 0) {
                                mInternalMountediskList = new ArrayList<>();
                                for (int i = 0; i < mDiskList.size(); i++) {
                                    String status = mDiskList.get(i).getStatus();
                                    // Only mounted internal disks (external_disk 0) count toward
                                    // the capacity shown.
                                    if (status.equals("mounted") && mDiskList.get(i).getExternal_disk() == 0) {
                                        mInternalMountediskList.add(mDiskList.get(i));
                                    }
                                }

                                float space = 0;
                                float used = 0;
                                if (mInternalMountediskList.size() > 0) {
                                    for (int i = 0; i < mInternalMountediskList.size(); i++) {
                                        HSDiskList.DiskListBean diskListBean = mInternalMountediskList.get(i);
                                        // Disks that report zero total space are left out of both
                                        // sums.
                                        if (diskListBean.getTotal_space() != 0) {
                                            used += diskListBean.getUsed();
                                            space += diskListBean.getTotal_space();
                                        }
                                    }
                                    // percentData is the free fraction and percent is its rounded
                                    // percentage, clamped to 0..100; the bar shows the used share.
                                    // For example, space 1000 and used 250 give 0.75, percent 75
                                    // and progress 25. If every disk was skipped, space is 0, the
                                    // ratio is NaN, and Math.round yields 0.
                                    float percentData = (space - used) / space;
                                    percent = Math.round(percentData * 100);
                                    if (percent < 0) {
                                        percent = 0;
                                    } else if (percent > 100) {
                                        percent = 100;
                                    }
                                    pbPercent.setProgress(100 - percent);

                                    // The value stored under w100Used is space minus used, which
                                    // is the free amount.
                                    SharedPreferencesUtil.setParam(getActivity(), "w100Used", (space-used));
                                    SharedPreferencesUtil.setParam(getActivity(), "w100StorageSpace", space);
                                    tvNumber.setText(ToolUtils.turnPercent(percent), TextView.BufferType.NORMAL);
                                    tvCapacityInfo.setText(getString(R.string.available) + " "
                                            + ToolUtils.formatSize(getActivity(), (space - used))
                                            + " / " + getString(R.string.total) + " "
                                            + ToolUtils.formatSize(getActivity(), space));
                                    // Any percent from 0 to 100 gives the online layout in
                                    // setBackground, whether it is above 20 or in 0..20.
                                    setBackground(percent);
                                    ivDevice.setImageResource(R.mipmap.w100_online);
                                    mHandler.sendEmptyMessage(REFRESH_WONLINE_VIEW);
                                    // The first internal mounted disk's path is saved as diskPath,
                                    // so the order of the reply's list decides which disk is used.
                                    HikistorSharedPreference.setParam(HSApplication.getInstance(), "diskPath", mInternalMountediskList.get(0).getDisk_path());
                                } else {
                                    // With no internal mounted disk, the bar and label reuse the
                                    // percent left by an earlier reply (0 if none), while the
                                    // capacity text shows 0 / 0.
                                    pbPercent.setProgress(100 - percent);
                                    tvNumber.setText(ToolUtils.turnPercent(percent), TextView.BufferType.NORMAL);
                                    tvCapacityInfo.setText(getString(R.string.available) + "0" + " / " + getString(R.string.total) + "0");
                                    setBackground(0);
                                    ivDevice.setImageResource(R.mipmap.w100_online);
                                    mHandler.sendEmptyMessage(REFRESH_WONLINE_VIEW);
                                }
                            } else {
                                // An empty disk list still counts as online, with every figure set
                                // to 0.
                                pbPercent.setProgress(0);
                                tvNumber.setText(String.valueOf(0));
                                tvCapacityInfo.setText(getString(R.string.available) + "0" + " / " + getString(R.string.total) + "0");
                                setBackground(0);
                                ivDevice.setImageResource(R.mipmap.w100_online);
                                mHandler.sendEmptyMessage(REFRESH_WONLINE_VIEW);
                            }
                            //w100上传代码
                            ThirdShareManager manager = ThirdShareManager.getInstance();
                            // A share waiting for the device is handed to ThirdShareManager now
                            // that space is known; the LOAd_FINISH event is posted first.
                            if (manager.getFileItems().size() > 0) {
                                if (manager.isHaveTask()) {
                                    EventBus.getDefault().post("LOAd_FINISH");
                                    manager.setDevice(R.string.w100);
                                    manager.getDiskState(getActivity());
                                }
                            }

                            // The firmware check runs at most once per 24 hours, that is
                            // 1000*60*60*24 = 86,400,000 ms after the last successful check saved
                            // by mHandler. It also requires identity "0", a pass of the
                            // VERSION_W100_HAS_CHECKUPDATE test, and a router as reported by
                            // UpdateUtil.
                            long curTime = System.currentTimeMillis();
                            long checkUpTime = (long) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "W100CheckUpdateTime", 0L);
                            long preTime = checkUpTime + 1000 * 60 * 60 * 24;
                            if (curTime > preTime) {
                                String identity = SharedPreferencesUtil.getParam(getActivity(), "identity", "");
                                if (identity != null && identity.equals("0")) {
                                    boolean isCheckNew = HSW100Util.isCheckNewVersion(getActivity(), HSApplication.VERSION_W100_HAS_CHECKUPDATE);
                                    if (isCheckNew) {
                                        boolean isRouter = UpdateUtil.isW100Router();
                                        if (isRouter) {
                                            // Devices that pass the V1.0.6_Build_171106 test use
                                            // the newer check call; both calls report back to
                                            // mHandler as CHECKVERSION.
                                            String version = "V1.0.6_Build_171106";
                                            boolean isNewCheck = HSW100Util.isCheckNewVersion(getActivity(), version);
                                            if (isNewCheck) {
                                                UpdateUtil.checkNewW100NeedUpdate(getActivity(), mHandler);
                                            } else {
                                                UpdateUtil.checkW100NeedUpdate(getActivity(), mHandler);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A reply without a disk list is treated as offline.
                            setBackground(-1);
                            mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                            ivDevice.setImageResource(R.mipmap.w100_offline);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, final String response) {
                        // On failure, a pending share is cancelled with a retry dialog and its
                        // task flag is cleared. The shared failure handler then runs, and showView
                        // retests reachability to switch to the offline layout if needed.
                        KLog.d("jwfgetspace", "onFailure:wdevicefragment statusCode " + statusCode + "  response  " + response.toString());
                        //w100上传代码
                        ThirdShareManager manager = ThirdShareManager.getInstance();
                        if (manager.getFileItems().size() > 0) {
                            if (manager.isHaveTask()) {
                                EventBus.getDefault().post("LOAd_FINISH");
                                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                                builder.setTitle(getActivity().getString(R.string.connect_and_try_again));
                                builder.setPositiveButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(dialog != null){
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                builder.create().show();
                                manager.clearFileItem();
                                manager.setHaveTask(false);
                            }
                        }
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, response);
                        String HTTP_IP = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
                        if (HTTP_IP != null && HTTP_IP.length() > 0) {
                            showView(HTTP_IP);
                        }
                    }
                });
            }
        }
    }

    /**
     * Called when the SADP search fails or times out: if files from another app are waiting, it
     * asks the user to connect and try again and drops those files.
     */
    private void onThirdShareConnectFail() {
        ThirdShareManager manager = ThirdShareManager.getInstance();
        if (manager.getFileItems().size() > 0) {
            EventBus.getDefault().post("LOAd_FINISH");
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.connect_and_try_again));
            builder.setPositiveButton(getActivity().getString(R.string.confirm), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            });
            builder.create().show();
            ThirdShareManager.getInstance().clearFileItem();
        }
    }

    /**
     * Called after a successful SADP search: a pending share task is pointed at the W100 and
     * ThirdShareManager checks its disk state.
     */
    private void onThirdShareConnectSuc() {
        ThirdShareManager manager = ThirdShareManager.getInstance();
        if (manager.getFileItems().size() > 0) {
            if (manager.isHaveTask()) {
                manager.setDevice(R.string.w100);
                manager.getDiskState(getActivity());
            }
        }
    }

    private void showView(String HTTP_IP) {
        String offset = "http:";
        String port = ":80";
        String ip = HTTP_IP.substring(offset.length() + 2, HTTP_IP.length() - port.length());
        KLog.e("jwf", "wdevice ip: " + ip);
        boolean isReachable = HSW100Util.isIpReachable(ip, 500);
        if (!isReachable) {
            setBackground(-1);
            mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
            if (ivDevice != null) {
                ivDevice.setImageResource(R.mipmap.w100_offline);
            }
            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isLongConnectionBuild", false);
        }
    }

    /**
     * Opens the file screen on the tapped category; position 5 is the coming-soon cell and does
     * nothing. SINGLE_TOP with CLEAR_TOP reuses an existing file screen instead of stacking a new
     * one. The log line reads MainActivity.mDeiviceList at index currentItem, so that list must
     * not be empty.
     */
    private void launchActivity(int position) {
        if (position != 5) {
            HSUploadFileManager.getInstance().initUploadDiskInfo(mContext);
            Intent intent = new Intent(getActivity(), HSFileActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index", position);
            intent.putExtra("currentItem", R.string.w100);
            intent.putIntegerArrayListExtra("mDeiviceList", MainActivity.mDeiviceList);
            Log.d("jwfcurrentitem", "currentItem: "+currentItem+"==="+String.valueOf(MainActivity.mDeiviceList.get(currentItem)));
            startActivityForResult(intent, PERMISSION_GRID);
        }
    }

    /**
     * Decides online state for devices that pass the V1.0.5 test and copies it into
     * isLongConnectionBuild. With no token, an added device gets the offline layout with relogin
     * (-2); otherwise the layout is left unchanged. With a token and a gateway, the device is
     * online only if the shared long-connection flag is set, and otherwise gets offline with
     * reconnect (-3). A token without a gateway gives plain offline (-1).
     */
    private boolean newShowView() {
        String HTTP_IP = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        String token = SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        boolean isW100Add = (boolean) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "isW100Add", false);
        boolean isOnline = false;
        if (token == null || token.length() == 0) {
            if (isW100Add) {
                setBackground(-2);
                mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                if (ivDevice != null) {
                    ivDevice.setImageResource(R.mipmap.w100_offline);
                }
                isOnline = false;
            }
        } else {
            if (HTTP_IP != null && HTTP_IP.length() > 0) {
                String offset = "http:";
                String port = ":80";
                // Uses the same cut of 7 leading and 3 trailing characters as showView, so the
                // gateway must have that shape here too.
                String ip = HTTP_IP.substring(offset.length() + 2, HTTP_IP.length() - port.length());
                // Online state is read from HSApplication.isW100NewLongConnectOnline, which the
                // SADP success case sets; the reachability call does not change isOnline.
                if (HSApplication.isW100NewLongConnectOnline) {
                    HSW100Util.isIpReachable(ip);
                    isOnline = true;
                    tv_reconnect.setVisibility(View.GONE);
                } else {
                    setBackground(-3);
                    mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                    if (ivDevice != null) {
                        ivDevice.setImageResource(R.mipmap.w100_offline);
                    }
                    isOnline = false;
                }
            } else {
                setBackground(-1);
                mHandler.sendEmptyMessage(REFRESH_WOFFLINE_VIEW);
                if (ivDevice != null) {
                    ivDevice.setImageResource(R.mipmap.w100_offline);
                }
                isOnline = false;
            }
        }
        if (isOnline) {
            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isLongConnectionBuild", true);
        } else {
            SharedPreferencesUtil.setParam(HSApplication.getInstance(), "isLongConnectionBuild", false);
        }
        return isOnline;
    }

    /**
     * Takes either a free-space percentage or a negative state code. Values above 20 and values in
     * 0..20 both show the online layout; -1 shows plain offline, -2 offline with relogin, and -3
     * offline with reconnect. Any other negative value changes nothing, and the method returns
     * early until onViewCreated has set the views.
     */
    public void setBackground(int percent) {
        KLog.d("jwfhahahha", "setBackground: 5");
        if (offlineView == null || onlineView == null || contentView == null) {
            return;
        }
        KLog.d("jwfhahahha", "setBackground: 6");
        if (percent > 20) {
            offlineView.setVisibility(View.GONE);
            onlineView.setVisibility(View.VISIBLE);
            ivDevice.setImageResource(R.mipmap.w100_online);
            contentView.setBackgroundResource(R.drawable.background_color);
        } else if (percent == -1) {
            KLog.d("jwfhahahha", "setBackground: 7");
            offlineView.setVisibility(View.VISIBLE);
            // -1 hides relogin but leaves the reconnect text and its visibility as they were.
            tv_relogin.setVisibility(View.GONE);
            onlineView.setVisibility(View.GONE);
            ivDevice.setImageResource(R.mipmap.w100_offline);
            contentView.setBackgroundResource(R.drawable.background_color);
        } else if (percent == -3) {
            KLog.d("jwfhahahha", "setBackground: 7");
            offlineView.setVisibility(View.VISIBLE);
            tv_reconnect.setVisibility(View.VISIBLE);
            tv_reconnect.setText(getString(R.string.reconnect));
            tv_relogin.setVisibility(View.GONE);
            onlineView.setVisibility(View.GONE);
            ivDevice.setImageResource(R.mipmap.w100_offline);
            contentView.setBackgroundResource(R.drawable.background_color);
        } else if (percent == -2) {
            offlineView.setVisibility(View.VISIBLE);
            tv_relogin.setVisibility(View.VISIBLE);
            tv_reconnect.setVisibility(View.GONE);
            onlineView.setVisibility(View.GONE);
            ivDevice.setImageResource(R.mipmap.w100_offline);
            contentView.setBackgroundResource(R.drawable.background_color);
        } else if (percent <= 20 && percent >= 0) {
            offlineView.setVisibility(View.GONE);
            onlineView.setVisibility(View.VISIBLE);
            ivDevice.setImageResource(R.mipmap.w100_online);
            contentView.setBackgroundResource(R.drawable.background_color);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Required by IToggleDeviceListener; device toggles are ignored here.
     */
    @Override
    public void toggleDevice(HSDeviceBean deviceBean) {
    }

    /**
     * Unregisters what onResume registered; onResume registers again when the fragment comes back.
     */
    @Override
    public void onStop() {
        super.onStop();
        HSToggleDeviceListenerManager.getInstance().unRegisterListener(this);
    }
}
