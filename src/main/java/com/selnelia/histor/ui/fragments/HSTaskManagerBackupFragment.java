/*
 * Shows the backup tab of a device's task list as two lists. The first list merges local
 * phone-photo sync, photo and WeChat backups read from HSHBackupDao, and backup tasks fetched from
 * the device over HTTP. The second is a data-protection list with disk A and disk B headers, built
 * only when the current device is the H100. Setup runs once from onViewCreated through initData.
 * After that, EventBus events on the main thread change list items in place and notify the
 * adapters. Three static flags, combined in handlerMessage, decide whether the empty view shows.
 */
package com.selnelia.histor.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.HSPhoneAlbumBackupManager;
import com.selnelia.histor.backup.bean.WechatBackupUtil;
import com.selnelia.histor.bean.EventProtectBean;
import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.bean.HSTaskListBean;
import com.selnelia.histor.bean.HSTaskListItemBean;
import com.selnelia.histor.bean.w100.HSProgressData;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.backup.h100andH90.BackupInfo;
import com.selnelia.histor.transferlist.backup.impl.HSHBackupDao;
import com.selnelia.histor.transferlist.dataprotect.DataProtectItemAdapter;
import com.selnelia.histor.transferlist.dataprotect.HSH100ProtectTaskManager;
import com.selnelia.histor.transferlist.dataprotect.HSTaskManageBAndPBean;
import com.selnelia.histor.transferlist.dataprotect.HSTaskProtectItemBean;
import com.selnelia.histor.transferlist.dataprotect.HSTaskProtectListInfoBean;
import com.selnelia.histor.transferlist.internalcopy.HSAutoImportManager;
import com.selnelia.histor.transferlist.internalcopy.HSH100TaskManager;
import com.selnelia.histor.ui.adapters.AutoBackupAdapter;
import com.selnelia.histor.ui.view.DeleteConfirmDialog;
import com.selnelia.histor.ui.view.HSLinearLayoutManager;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

//任务列表备份tab
public class HSTaskManagerBackupFragment extends Fragment implements View.OnClickListener, HandlerUtils.OnReceiveMessageListener {

    /**
     * Status codes shared by several paths: they are stored as BackupInfo states, sent to the
     * device through HSH100ProtectTaskManager.setTaskStatus, and compared with device task_status
     * in getTaskList, so renumbering them changes what is sent and matched.
     */
    public static final int ING = 0;
    public static final int CANCLE = 1;
    public static final int PAUSE = 2;
    public static final int WAITING = 3;
    public static final int DONE = 4;
    public static final int ERROR = 5;
    /**
     * handlerMessage reads arg1 of this message as the protect-list adapter position to redraw.
     */
    private static final int PROTECT_REFRESH_POSITION_VIEW = 10000;
    private static final int PROTECT_REFRESH_DATA = 100002;
    private String TAG = getClass().getSimpleName();

    private RecyclerView rv;

    private Button btnDel;
    /**
     * HandlerHolder sends each message to handlerMessage, which is where the network callbacks
     * report whether data exists. The callbacks do not toggle the empty view themselves.
     */
    private Handler handler = new HandlerUtils.HandlerHolder(this);
    private AutoBackupAdapter mAdapter;
    /**
     * Backing list of AutoBackupAdapter, which keeps this same reference, so rows change in place
     * and need a notify call. Type codes used here: 0 photo backup to the device, 1 local
     * phone-photo sync, 3 backup task read from the device, 4 WeChat backup.
     */
    private List<BackupInfo> mBackupList;
    /**
     * The what codes and the arg1 values are separate number spaces, so AUTO_IMPORT and DATA_EXIST
     * can both be 0. AUTO_IMPORT is what getH100TaskList sends once its merged list is non-empty.
     */
    private static final int AUTO_IMPORT = 0;
    private static final int DATA_EXIST = 0;
    private static final int BACK_UP = 1;
    private static final int PROTECT_DATA = 2;
    /**
     * Last phone-photo sync time from shared preferences. A value of 0 (the default) or 1 means no
     * finished sync row is shown.
     */
    private long photoToW100Date;
    /**
     * Holds every disk A protect task, whether or not its header is expanded. The same wrapper
     * objects are also placed in mProtectList, so a status set here shows in the displayed rows.
     */
    private List<HSTaskManageBAndPBean> protectListDisk_A;
    private List<HSTaskManageBAndPBean> protectListDisk_B;
    /**
     * Flat list shown by protectDataItemAdapter: header A, then A's tasks if expanded, then header
     * B, then B's tasks if expanded. Header A is always at index 0.
     */
    private List<HSTaskManageBAndPBean> mProtectList;
    private RecyclerView rv_protect;
    private HSTaskManageBAndPBean mDiskAHeader;
    private DataProtectItemAdapter protectDataItemAdapter;
    private HSTaskManageBAndPBean mDiskBHeader;
    private LinearLayout ll_no_data;
    /**
     * Running backup tasks whose source used space has been fetched. Progress events only update
     * tasks found here, and that used space is the denominator of the percentage.
     */
    private List<HSTaskListItemBean> useRunningTaskList = new ArrayList<>();
    /**
     * These flags are static, so a new fragment instance starts with the values left by the
     * previous one, not necessarily true.
     */
    private static boolean isImportNoData = true;
    private static boolean isBackupNoData = true;
    private static boolean isProtectNoData = true;
    private LinearLayout backup_title;
    private ImageView iv_arrow;
    /**
     * Whether the backup list rv is visible. It is toggled by clicks on backup_title.
     */
    private boolean isBackupExtand = true;
    private TextView tvHead;
    /**
     * Set in onAttach and cleared in onDetach. Glide in onClick loads the arrow icons through it.
     */
    private Activity mActivity;
    /**
     * Set by getTaskList when any displayed protect task is running. This decides whether device
     * polling continues.
     */
    private boolean dataChanged = false;

    @Override
    public void handlerMessage(Message msg) {

        // Each data case sets its own flag: arg1 equal to DATA_EXIST (0) means data, and any other
        // value marks that source empty. The backup and import cases also show backup_title, but
        // the protect case does not.
        switch (msg.what) {
            case BACK_UP:
                if (msg.arg1 == DATA_EXIST) {
                    backup_title.setVisibility(View.VISIBLE);
                    isBackupNoData = false;
                } else {
                    isBackupNoData = true;
                }
                break;
            case AUTO_IMPORT:
                if (msg.arg1 == DATA_EXIST) {
                    backup_title.setVisibility(View.VISIBLE);
                    isImportNoData = false;
                } else {
                    isImportNoData = true;
                }
                //自动导入
                break;
            case PROTECT_DATA:
                //数据保护
                if (msg.arg1 == DATA_EXIST) {
                    isProtectNoData = false;
                } else {
                    isProtectNoData = true;
                }
                break;
            case PROTECT_REFRESH_POSITION_VIEW:
                //点击后更新view
                protectDataItemAdapter.notifyItemChanged(msg.arg1);
                HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                break;
        }
        // The empty view needs all three sources empty. Example: all flags true, then a BACK_UP
        // message with arg1 0 clears isBackupNoData, so ll_no_data is hidden.
        if (isImportNoData && isBackupNoData && isProtectNoData) {
            backup_title.setVisibility(View.GONE);
            ll_no_data.setVisibility(View.VISIBLE);
        } else {
            ll_no_data.setVisibility(View.GONE);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_task_backup, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv = view.findViewById(R.id.rv_list);
        rv_protect = view.findViewById(R.id.rv_protect_list);
        btnDel = (Button) view.findViewById(R.id.btn_delete);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        backup_title = view.findViewById(R.id.backup_title);
        iv_arrow = view.findViewById(R.id.iv_arrow);
        tvHead = view.findViewById(R.id.tv_header_name);
        backup_title.setOnClickListener(this);
        // The check avoids a second registration, because onViewCreated can run again for the same
        // instance while unregister happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initData needs every view looked up above, because it configures rv, rv_protect, btnDel
        // and tvHead.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HSTaskManagerBackupFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HSTaskManagerBackupFragment");
    }

    private void initData() {
        // The default 0L falls into the "nothing to show" branch of showPhotoAndWeChat.
        photoToW100Date = SharedPreferencesUtil.getParam(getActivity(), "PhotoToW100Time", 0l);
        //备份(手机照片和微信备份)
        mBackupList = new ArrayList<>();
        mAdapter = new AutoBackupAdapter(getActivity(), mBackupList);
        HSLinearLayoutManager layoutManager = new HSLinearLayoutManager(rv.getContext());
        layoutManager.setScrollEnabled(false);
        rv.setLayoutManager(layoutManager);
        rv.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);
        // Stable ids only hold if AutoBackupAdapter's getItemId returns the same id for the same
        // row across updates.
        mAdapter.setHasStableIds(true);
        rv.setAdapter(mAdapter);
        btnDel.setOnClickListener(this);



        // The protect lists, headers and adapter are assigned only here. On other devices they
        // stay null, and every method that touches them depends on this branch.
        if (HSApplication.CURRENT_DEVICE==R.string.device_h100){
            initProtectData();//界面+数据获取
        }
        // Local items are added synchronously first. The device task response arrives later, is
        // appended, and is then reordered so types 0 and 4 lead the list.
        showPhotoAndWeChat();
        getH100TaskList();
    }

    /**
     * Creates the protect lists and adapter, requests the task list, starts device updates and
     * installs header click handling. Lists must exist before the request, because its callback
     * appends to them.
     */
    private void initProtectData() {
        mProtectList = new ArrayList<>();
        protectListDisk_A = new ArrayList<>();
        protectListDisk_B = new ArrayList<>();

        protectDataItemAdapter = new DataProtectItemAdapter(getActivity(), mProtectList);
        HSLinearLayoutManager layoutManager = new HSLinearLayoutManager(rv_protect.getContext());
        layoutManager.setScrollEnabled(false);
        rv_protect.setLayoutManager(layoutManager);
        rv_protect.setHasFixedSize(true);
        rv_protect.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) rv_protect.getItemAnimator()).setSupportsChangeAnimations(false);
        rv_protect.getItemAnimator().setChangeDuration(0);
        rv_protect.setAdapter(protectDataItemAdapter);
        getH100AllProtectTaskListByNet();
        // getTaskList later stops these updates with stopUpdateDataFromDevice once no displayed
        // task is running.
        HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
        // Only header clicks act. Expanding inserts the disk's tasks just after the header, and
        // collapsing removes them. Position 0 always means header A, and any other header means B.
        // Example: A has 2 tasks and both disks are expanded, so header B sits at 3. Collapse A
        // and B moves to 1, and expanding B then inserts at 2.
        protectDataItemAdapter.addOnItemClickListener(new DataProtectItemAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View childView, final List<HSTaskManageBAndPBean> data, int position) {
                HSTaskManageBAndPBean hsTaskManageBAndPBean = data.get(position);
                if (hsTaskManageBAndPBean.isHeader()) {
                    if (!hsTaskManageBAndPBean.isExpand()) {
                        if (position == 0) {
                            mProtectList.addAll(1, protectListDisk_A);
                        } else {
                            mProtectList.addAll(position + 1, protectListDisk_B);
                        }

                        hsTaskManageBAndPBean.setExpand(true);
                    } else {
                        if (position == 0) {
                            // removeAll drops every row equal to an element of the disk list. The
                            // rows are the same objects that were inserted, so exactly that disk's
                            // tasks leave.
                            mProtectList.removeAll(protectListDisk_A);
                        } else {
                            mProtectList.removeAll(protectListDisk_B);
                        }

                        hsTaskManageBAndPBean.setExpand(false);
                    }
                    protectDataItemAdapter.notifyDataSetChanged();

                }

            }
        });
    }

    //请求数据保护数据(硬盘A和硬盘B)
    private void getH100AllProtectTaskListByNet() {
        String token = ToolUtils.getH100Token();
        String ipPort = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap();

        // With no saved HTTP gateway, nothing is requested, the protect list stays empty and no
        // headers are added.
        if (ipPort == null || ipPort.length() == 0) {
            return;
        }
        params.put("access_token", token);
        params.put("action", "get_pair_backup_task_list");
        HSOkHttp.getInstance().get(ipPort + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject job) {
                KLog.i("backuplist", job.toString());
                Log.e("HSProtecetManager", "onSuccess: getH100TaskList  " + job.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<HSTaskProtectListInfoBean>() {
                }.getType();
                HSTaskProtectListInfoBean bean = gson.fromJson(job.toString(), type);
                if (bean != null && bean.getList_cm() != null) {
                    // Sorting uses HSTaskProtectItemBean's own comparison order and happens before
                    // filing, so each disk list keeps that order.
                    Collections.sort(bean.getList_cm());
                    for (int j = 0; j < bean.getList_cm().size(); j++) {
                        HSTaskManageBAndPBean hsTaskManageBAndPBean = new HSTaskManageBAndPBean();
                        HSTaskProtectItemBean task = bean.getList_cm().get(j);
                        if (task.getAction().equals("double_backup")) {
                            hsTaskManageBAndPBean.sethSTaskProtectItemBean(task);
                            // "disk_a" is tested first, so a path containing both markers goes to
                            // A. A path containing neither is not shown.
                            if (task.getPath().contains("disk_a")) {
                                protectListDisk_A.add(hsTaskManageBAndPBean);
                            } else if (task.getPath().contains("disk_b")) {
                                protectListDisk_B.add(hsTaskManageBAndPBean);
                            }
                        }
                    }
                }
                mDiskAHeader = new HSTaskManageBAndPBean();
                mDiskAHeader.setHeader(true);
                mDiskAHeader.setExpand(true);
                mDiskAHeader.setDiskType("disk_a");
                mDiskAHeader.setHeaderItems(protectListDisk_A.size());
                mProtectList.add(mDiskAHeader);
                mProtectList.addAll(protectListDisk_A);
                mDiskBHeader = new HSTaskManageBAndPBean();
                mDiskBHeader.setHeader(true);
                mDiskBHeader.setExpand(true);
                mDiskBHeader.setDiskType("disk_b");
                mDiskBHeader.setHeaderItems(protectListDisk_B.size());
                mProtectList.add(mDiskBHeader);
                mProtectList.addAll(protectListDisk_B);
                // The two headers are always present, so more than 2 rows means at least one task.
                // Example: one disk B task gives 3 rows and sends PROTECT_DATA. With no tasks,
                // rv_protect is hidden and isProtectNoData keeps its previous value.
                if (mProtectList != null && mProtectList.size() > 2) {
                    Message message = new Message();
                    message.what = PROTECT_DATA;
                    message.arg1 = DATA_EXIST;
                    handler.sendMessage(message);

                } else {
                    rv_protect.setVisibility(View.GONE);
                }
                protectDataItemAdapter.notifyDataSetChanged();
            }




            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("backuplist", "error");

            }
        });
    }
    //获取备份任务列表
    private void getH100TaskList() {
        String h100AccessToken = ToolUtils.getH100Token();
        String ipPort = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap();
        if (ipPort == null || ipPort.length() == 0) {
            return;
        }
        params.put("access_token", h100AccessToken);
        params.put("action", "get_backup_task_list");

        HSOkHttp.getInstance().get(ipPort + "/rest/1.1/task", params, new JsonResponseHandler() {
            public void onSuccess(int statusCode, JSONObject job) {
                KLog.i("backuplist", job.toString());
                KLog.e("HSAutoImportManager", "onSuccess: getH100TaskList  " + job.toString());
                // getString below needs the fragment attached, so a response arriving after detach
                // is ignored.
                if (!isAdded()) return;
                Gson gson = new Gson();
                Type type = new TypeToken<HSTaskListBean>() {
                }.getType();
                List<HSTaskListItemBean> runningTask = new ArrayList();
                HSTaskListBean bean = gson.fromJson(job.toString(), type);
                //正在执行的任务:

                if (bean.getRun_list() != null && bean.getRun_list().getList_cm() != null) {
                    for (int j = 0; j < bean.getRun_list().getList_cm().size(); j++) {
                        HSTaskListItemBean task = bean.getRun_list().getList_cm().get(j);
                        // Only running backup tasks go into runningTask, the input of the space
                        // queries at the end.
                        if (task.getAction().equals("backup")) {
                            runningTask.add(task);
                            BackupInfo backupInfo = new BackupInfo();
                            String str = "";
                            // The source label uses substring tests with the first match winning:
                            // "sd", then "usb", else a disk name from StringUtil. The title
                            // appends backup_to formatted with the last segment of the
                            // destination. Example: "/x/Photos" gives "Photos", and a path with no
                            // slash gives the whole string, since lastIndexOf returns -1.
                            if (task.getFrom().contains("sd")) {
                                str = getString(R.string.sd_card);
                            } else if (task.getFrom().contains("usb")) {
                                str = getString(R.string.usb_2);
                            } else {
                                str = StringUtil.getDiskNameWithoutNas(task.getFrom());
                            }
                            backupInfo.setTitle(str+ String.format(getString(R.string.backup_to),task.getTo().substring(task.getTo().lastIndexOf("/")+1)));
                            backupInfo.setType(3);
                            backupInfo.setState(task.getTask_status());
                            backupInfo.setTaskId(task.getTask_id());
                            mBackupList.add(backupInfo);
                        }
                    }
                }
                //待执行任务
                if (bean.getWait_list() != null && bean.getWait_list().getList_cm() != null) {
                    for (int k = 0; k < bean.getWait_list().getList_cm().size(); k++) {
                        HSTaskListItemBean task = bean.getWait_list().getList_cm().get(k);
                        if (task.getAction().equals("backup")) {
                            String str = "";
                            if (task.getFrom().contains("sd")) {
                                str = getString(R.string.sd_card);
                            } else if (task.getFrom().contains("usb")) {
                                str = getString(R.string.usb_2);
                            } else {
                                str = StringUtil.getDiskNameWithoutNas(task.getFrom());
                            }
                            BackupInfo backupInfo = new BackupInfo();
                            backupInfo.setTitle(str+ String.format(getString(R.string.backup_to),task.getTo().substring(task.getTo().lastIndexOf("/")+1)));
                            backupInfo.setType(3);
                            backupInfo.setState(task.getTask_status());
                            backupInfo.setTaskId(task.getTask_id());
                            mBackupList.add(backupInfo);
                        }
                    }
                }
                //完成任务
                if (bean.getDone_list() != null && bean.getDone_list().getList_cm() != null) {
                    for (int k = 0; k < bean.getDone_list().getList_cm().size(); k++) {
                        HSTaskListItemBean task = bean.getDone_list().getList_cm().get(k);
                        if (task.getAction().equals("backup")) {
                            String str = "";
                            if (task.getFrom().contains("sd")) {
                                str = getString(R.string.sd_card);
                            } else if (task.getFrom().contains("usb")) {
                                str = getString(R.string.usb_2);
                            } else {
                                str = StringUtil.getDiskNameWithoutNas(task.getFrom());
                            }
                            BackupInfo backupInfo = new BackupInfo();
                            backupInfo.setTitle(str+ String.format(getString(R.string.backup_to),task.getTo().substring(task.getTo().lastIndexOf("/")+1)));
                            // Only finished tasks get a completion time, converted from the
                            // device's done_time.
                            backupInfo.setCompleteTime(ToolUtils.parseUnixMillisToDate(task.getDone_time()));
                            backupInfo.setType(3);
                            backupInfo.setState(task.getTask_status());
                            backupInfo.setTaskId(task.getTask_id());
                            mBackupList.add(backupInfo);
                        }
                    }
                }
                // Types 0 and 4 are pulled out, the rest are sorted by BackupInfo's comparison
                // order, and the pulled rows go back at the front in their original order.
                // Example: [1, 0, 4, 3a, 3b] gives [0, 4] followed by the sorted [1, 3a, 3b]. Type
                // 1 is sorted with the device tasks.
                if (mBackupList != null && mBackupList.size() > 0) {
                    //将手机照片和微信备份的item提到最前面
                    List<BackupInfo> moveItem = new ArrayList<>();
                    for (int i = 0; i < mBackupList.size(); i++) {
                        if (mBackupList.get(i).getType() == 0) {
                            moveItem.add(mBackupList.get(i));
                        }
                        if (mBackupList.get(i).getType() == 4) {
                            moveItem.add(mBackupList.get(i));
                        }
                    }
                    mBackupList.removeAll(moveItem);
                    Collections.sort(mBackupList);
                    if (moveItem.size() > 0) {
                        mBackupList.addAll(0, moveItem);
                    }

                    Message message = new Message();
                    message.what = AUTO_IMPORT;
                    message.arg1 = DATA_EXIST;
                    handler.sendMessage(message);
                    mAdapter.notifyDataSetChanged();
                }
                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    // The count covers every row: local items plus device tasks.
                    tvHead.setText(getString(R.string.backup) + "(" + mBackupList.size() + ")");
                }
                //获取正在执行任务的已用空间和进度
                if (runningTask.size() > 0) {
                    for (int z=0;z<runningTask.size();z++) {
                        final HSTaskListItemBean taskBean = runningTask.get(z);
                        Map<String, String> diskMap = new HashMap<String, String>();
                        diskMap.put("access_token", h100AccessToken);
                        diskMap.put("path", taskBean.getFrom());
                        diskMap.put("action", "get_space");
                        HSOkHttp.getInstance().get(ipPort + "/rest/1.0/quota", diskMap, new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject jsonObject) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<HSDiskList.DiskListBean>() {
                                }.getType();
                                HSDiskList.DiskListBean diskListBean = gson.fromJson(jsonObject.toString(), type);
                                long used = diskListBean.getUsed();
                                taskBean.setUse(used);
                                useRunningTaskList.add(taskBean);
                                HSAutoImportManager.getInstance().initRetry();
                                HSAutoImportManager.getInstance().getH100AutoImportProcess(taskBean.getTask_id());
                            }

                            @Override
                            public void onFailure(int i, String s) {
                            }
                        });

                    }

                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("backuplist", "error");

            }
        });

    }

    //照片备份和微信备份
    private void showPhotoAndWeChat() {
        //手机照片同步（只保留一个item）
        BackupInfo item = new BackupInfo();
        item.setType(1);
        item.setTitle(getString(R.string.phone_photo));
        item.setDetail(getString(R.string.local) + "-" + getString(R.string.w100));
        if (HSApplication.bBackupPhoto2W100) {
            item.setState(ING);
            mBackupList.add(item);
        } else if (photoToW100Date == 1 || photoToW100Date == 0) {
            //上次没有开启备份或者已删除同步任务或者已停止同步
        } else {
            item.setState(DONE);
            item.setCompleteTime(ToolUtils.dateToString(photoToW100Date, "yyyy.MM.dd  HH:mm"));
            mBackupList.add(item);
        }

        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        // With no current device, the method returns before the BACK_UP message and the header
        // count, even if a type 1 row was already added.
        if (deviceBean == null) {
            return;
        }
        // 手机照片备份到设备
        BackupInfo backupInfoPhoto = HSHBackupDao.getInstance().query(deviceBean.getSn(), deviceBean.getUserName(), 0);
        if (backupInfoPhoto != null && backupInfoPhoto.isBackupSwitchState()) {
            backupInfoPhoto.setType(0);
            mBackupList.add(backupInfoPhoto);
        }
        // 微信备份
        if (WechatBackupUtil.INSTANCE.initBackupBean().getWechatAllStatus()) {
            BackupInfo backupInfoWechat = HSHBackupDao.getInstance().query(deviceBean.getSn(), deviceBean.getUserName(), 4);
            if (backupInfoWechat == null) {
                backupInfoWechat = new BackupInfo();
                backupInfoWechat.setTitle(getString(R.string.wechat_backup));
                backupInfoWechat.setType(4);
                backupInfoWechat.setState(DONE);
                backupInfoWechat.setDetail(HSApplication.getInstance().getString(R.string.local)
                        + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
            }
            mBackupList.add(backupInfoWechat);
        }

        // The message marks backup data present. The empty-view decision itself happens in
        // handlerMessage.
        if (mBackupList != null && mBackupList.size() > 0) {

            Message message = new Message();
            message.what = BACK_UP;
            message.arg1 = DATA_EXIST;
            handler.sendMessage(message);
            mAdapter.notifyDataSetChanged();
        }
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            tvHead.setText(getString(R.string.backup) + "(" + mBackupList.size() + ")");
        }
    }

    //导入设备存储进度监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HSProgressData progressData) {
        //备份到NAS:
        for (int i = 0; i < mBackupList.size(); i++) {
            if (mBackupList.get(i).getTaskId() == progressData.getTask_id()) {
                for (int j = 0; j < useRunningTaskList.size(); j++) {
                    if (useRunningTaskList.get(j).getTask_id() == progressData.getTask_id()) {
                        if (progressData.isFinish()) {
                            mBackupList.get(i).setProgress(100);
                            mBackupList.get(i).setState(DONE);
                            mBackupList.get(i).setCompleteTime(ToolUtils.parseMillisToDate(System.currentTimeMillis()));
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            float completeSize = progressData.getComplete_size();
                            float totalSize = useRunningTaskList.get(j).getUse();
                            // Percent is the completed size over the used space fetched for the
                            // task's source path, so 256 of 1024 gives 25. A used size of 0 or
                            // less gives 0.
                            int percent = totalSize > 0 ? (int) (completeSize / totalSize * 100) : 0;
                            mBackupList.get(i).setProgress(percent);
                            mBackupList.get(i).setCompleteSize((long) completeSize);
                            mBackupList.get(i).setFileSize((long) totalSize);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    }
                }


            }
        }


    }
    //获取手机相册和微信备份状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HSBackUpBean backUpBean) {
        // Progress for the photo backup updates every type 0 row and the WeChat branch every type
        // 4 row, overwriting state, detail, file, sizes, counts and speed. No row is created when
        // none of that type exists.
        if (backUpBean.getBackUpOperate().equals(HSBackUpBean.BackUpOperate.PHOTO_TO_H100)) {
            int percent = backUpBean.getProgress();
            if (mBackupList.size() == 0) {
                return;
            }
            for (int i = 0; i < mBackupList.size(); i++) {
                if (mBackupList.get(i).getType() == 0) {
                    mBackupList.get(i).setState(ING);
                    mBackupList.get(i).setTitle(getString(R.string.phone_photo));
                    mBackupList.get(i).setDetail(getString(R.string.local) + "-"
                            + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
                    mBackupList.get(i).setFilePath(backUpBean.getFilePath());
                    mBackupList.get(i).setProgress(percent);
                    mBackupList.get(i).setCompleteSize(backUpBean.getCompleteSize());
                    mBackupList.get(i).setFileSize(backUpBean.getTotalSize());
                    mBackupList.get(i).setTotalCount(backUpBean.getTotalCount());
                    mBackupList.get(i).setCompleteCount(backUpBean.getCompleteCount());
                    mBackupList.get(i).setNetSpeed(backUpBean.getNetworkSpeed());
                    mBackupList.get(i).setType(0);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (backUpBean.getBackUpOperate().equals(HSBackUpBean.BackUpOperate.WECHAT_BACK_UP)) {
            int percent = backUpBean.getProgress();
            if (mBackupList.size() == 0) {
                return;
            }
            for (int i = 0; i < mBackupList.size(); i++) {
                if (mBackupList.get(i).getType() == 4) {
                    mBackupList.get(i).setState(ING);
                    mBackupList.get(i).setDetail(getString(R.string.local) + "-"
                            + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
                    mBackupList.get(i).setFilePath(backUpBean.getFilePath());
                    mBackupList.get(i).setProgress(percent);
                    mBackupList.get(i).setCompleteSize(backUpBean.getCompleteSize());
                    mBackupList.get(i).setFileSize(backUpBean.getTotalSize());
                    mBackupList.get(i).setTotalCount(backUpBean.getTotalCount());
                    mBackupList.get(i).setCompleteCount(backUpBean.getCompleteCount());
                    mBackupList.get(i).setNetSpeed(backUpBean.getNetworkSpeed());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msgkey) {
        // EventBus delivers each posted String to every String subscriber here, so onEventAccept
        // also runs for these keys. Here the device is found by CURRENT_SN, and without it nothing
        // is refreshed.
        HSDeviceBean deviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (deviceBean == null) return;
        // State, count and time are reloaded from HSHBackupDao for the matching type. The adapter
        // is notified even when no record is found.
        if ("refresh_h100_Backup_State".equals(msgkey)) {
            for (int i = 0; i < mBackupList.size(); i++) {
                if (mBackupList.get(i).getType() == 0) {
                    BackupInfo backupInfo = HSHBackupDao.getInstance().query(deviceBean.getSn(), deviceBean.getUserName(), 0);
                    if (backupInfo != null) {
                        mBackupList.get(i).setState(backupInfo.getState());
                        mBackupList.get(i).setTotalCount(backupInfo.getTotalCount());
                        mBackupList.get(i).setCompleteTime(backupInfo.getCompleteTime());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if ("refresh_h100_Backup_WeChat_State".equals(msgkey)) {
            for (int i = 0; i < mBackupList.size(); i++) {
                if (mBackupList.get(i).getType() == 4) {
                    BackupInfo backupInfo = HSHBackupDao.getInstance().query(deviceBean.getSn(), deviceBean.getUserName(), 4);
                    if (backupInfo != null) {
                        mBackupList.get(i).setState(backupInfo.getState());
                        mBackupList.get(i).setTotalCount(backupInfo.getTotalCount());
                        mBackupList.get(i).setCompleteTime(backupInfo.getCompleteTime());
                        mBackupList.get(i).setState(backupInfo.getState());

                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(EventProtectBean protectBean) {
        if (protectBean.getMsgKey().equals("refresh")) {
            int taskId = protectBean.getMsgValue();
            int status = protectBean.getMsgStatus();
            for (int i = 0; i < mBackupList.size(); i++) {
                if (taskId == mBackupList.get(i).getTaskId()) {
                    mBackupList.get(i).setState(status);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_delete) {
            final DeleteConfirmDialog dialog = new DeleteConfirmDialog(getActivity());
            dialog.setLeftBtn(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setRightBtn(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            dialog.show();
        }
        if (view.getId() == R.id.backup_title) {
            if (isBackupExtand) {
                Glide.with(mActivity).
                        load(R.mipmap.arrow_up_nor)
                        .into(iv_arrow);
                rv.setVisibility(View.GONE);
                isBackupExtand=false;
            } else {
                Glide.with(mActivity).
                        load(R.mipmap.arrow_down_nor)
                        .into(iv_arrow);
                isBackupExtand=true;
                rv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 停止数据刷新并注销EventBus
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called on every device type, including those where initProtectData never started
        // updates.
        HSH100ProtectTaskManager.getInstance().stopUpdateDataFromDevice();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseAndRestartTask(EventProtectBean protectBean) {
        if (protectBean.getMsgKey().equals("PROTECT_STOP_RUNNING_TASK")) {
            for (int i = 0; i < protectListDisk_A.size(); i++) {

                if (protectListDisk_A.get(i).gethSTaskProtectItemBean().getTask_id() == protectBean.getMsgValue()) {
                    HSH100ProtectTaskManager.getInstance().setTaskStatus(getActivity(), protectBean.getMsgValue() + "", PAUSE);
                    protectListDisk_A.get(i).gethSTaskProtectItemBean().setTask_status(PAUSE);
                    // updateDataFromDevice is the counterpart of the stopUpdateDataFromDevice that
                    // getTaskList calls once nothing is running, so changing a task's state
                    // resumes updates.
                    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                    protectDataItemAdapter.notifyDataSetChanged();
                    break;
                }
            }
            for (int i = 0; i < protectListDisk_B.size(); i++) {
                if (protectListDisk_B.get(i).gethSTaskProtectItemBean().getTask_id() == protectBean.getMsgValue()) {
                    HSH100ProtectTaskManager.getInstance().setTaskStatus(getActivity(), protectBean.getMsgValue() + "", PAUSE);
                    protectListDisk_B.get(i).gethSTaskProtectItemBean().setTask_status(PAUSE);
                    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                    protectDataItemAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        if (protectBean.getMsgKey().equals("PROTECT_STOP_PAUSE_TASK")) {

            for (int i = 0; i < protectListDisk_A.size(); i++) {
                if (protectListDisk_A.get(i).gethSTaskProtectItemBean().getTask_id() == protectBean.getMsgValue()) {
                    HSH100ProtectTaskManager.getInstance().setTaskStatus(getActivity(), protectBean.getMsgValue() + "", ING);
                    protectListDisk_A.get(i).gethSTaskProtectItemBean().setTask_status(ING);
                    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                    protectDataItemAdapter.notifyDataSetChanged();
                    break;
                }
            }
            for (int i = 0; i < protectListDisk_B.size(); i++) {
                if (protectListDisk_B.get(i).gethSTaskProtectItemBean().getTask_id() == protectBean.getMsgValue()) {
                    HSH100ProtectTaskManager.getInstance().setTaskStatus(getActivity(), protectBean.getMsgValue() + "", ING);
                    protectListDisk_B.get(i).gethSTaskProtectItemBean().setTask_status(ING);
                    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                    protectDataItemAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        if (protectBean.getMsgKey().equals("DELETE_ERROR_TASK")) {
            for (int i = 0; i < protectListDisk_A.size(); i++) {
                if (protectListDisk_A.get(i).gethSTaskProtectItemBean().getTask_id() == protectBean.getMsgValue()) {
                    protectListDisk_A.remove(i);
                    break;
                }
            }
            for (int i = 0; i < protectListDisk_B.size(); i++) {
                if (protectListDisk_B.get(i).gethSTaskProtectItemBean().getTask_id() == protectBean.getMsgValue()) {
                    protectListDisk_B.remove(i);
                    break;
                }
            }
            // The flat list is rebuilt so header counts match and each disk's expand state is
            // kept. Header A goes back to index 0, which the click handler's position rule relies
            // on.
            mDiskBHeader.setHeaderItems(protectListDisk_B.size());
            mDiskAHeader.setHeaderItems(protectListDisk_A.size());
            mDiskAHeader.setDiskType("disk_a");
            mDiskBHeader.setDiskType("disk_b");
            mProtectList.clear();
            mProtectList.add(0, mDiskAHeader);
            if (mDiskAHeader.isExpand()) {
                mProtectList.addAll(protectListDisk_A);
            }
            mProtectList.add(mDiskBHeader);
            if (mDiskBHeader.isExpand()) {
                mProtectList.addAll(protectListDisk_B);
            }
            protectDataItemAdapter.notifyDataSetChanged();
        }
    }

    //获取双盘备份任务进度
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTaskList(HSTaskProtectListInfoBean listInfoBean) {
        dataChanged = false;
        List<HSTaskProtectItemBean> taskList = null;
        if (listInfoBean == null) {
            taskList = null;
        } else {
            taskList = listInfoBean.getList_cm();
        }
        if (taskList == null) {
            HSH100ProtectTaskManager.getInstance().stopUpdateDataFromDevice();
            return;
        }
        if (taskList.size() > 0) {
            for (int i = 0; i < taskList.size(); i++) {
                HSTaskProtectItemBean bean = taskList.get(i);
                for (int j = 0; j < mProtectList.size(); j++) {
                    //对所有的列表进行遍历，获取task_id相对应的进度，完成时间，状态
                    if (!mProtectList.get(j).isHeader()) {
                        if (bean.getTask_id() == mProtectList.get(j).gethSTaskProtectItemBean().getTask_id()) {
                            HSTaskProtectItemBean protectItemBean = new HSTaskProtectItemBean();
                            protectItemBean.setUser(bean.getUser());
                            protectItemBean.setTask_status(bean.getTask_status());
                            protectItemBean.setAction(bean.getAction());
                            protectItemBean.setDone_time(bean.getDone_time());
                            protectItemBean.setPath(bean.getPath());
                            protectItemBean.setComplete_size(bean.getComplete_size());
                            protectItemBean.setTotal_size(bean.getTotal_size());
                            protectItemBean.setTask_id(bean.getTask_id());
                            protectItemBean.setErrorTag(bean.getErrorTag());
                            mProtectList.get(j).sethSTaskProtectItemBean(protectItemBean);
                            // Only ING counts. Example: two matched tasks, one ING and one DONE,
                            // keep updates going; both DONE stop them.
                            if (bean.getTask_status() == ING) {
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
            if (!dataChanged) {
                HSH100ProtectTaskManager.getInstance().stopUpdateDataFromDevice();
            }
            if (isDetached() || !isAdded()) {
                return;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        protectDataItemAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            if (isDetached() || !isAdded()) {
                return;
            } else {
                HSH100ProtectTaskManager.getInstance().stopUpdateDataFromDevice();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccept(String event) {
        if ("h100_offline".equals(event)) {
            SharedPreferencesUtil.setH100Param(getActivity(), "isOnline", false);
            HSPhoneAlbumBackupManager.getInstance().setBackupState(9);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so onClick can load icons with Glide. It is null again after onDetach.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
