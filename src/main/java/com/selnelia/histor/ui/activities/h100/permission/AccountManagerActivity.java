/*
 * Lists the user accounts on the currently connected device and lets the user open an account,
 * create one, or log this app out of the device. The list is fetched from the saved HTTPS gateway
 * on every resume and again when the create screen returns result code 2. If that fetch fails, the
 * list falls back to a single row for the locally stored current user. h100saveGateway is filled
 * in by getAllUserInfo and later read by logout. On a response code of 0, logout resets local
 * device state, stops connections, transfers and services, clears cached data and closes the
 * screen.
 */
package com.selnelia.histor.ui.activities.h100.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.WechatBackupDataManager;
import com.selnelia.histor.bean.h100.AllUserBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.selnelia.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.selnelia.histor.h100.H100AllEventDetector;
import com.selnelia.histor.h100.filefinder.manager.HSFileFinderManager;
import com.selnelia.histor.h100.newVideo.helper.VideoRecordHelper;
import com.selnelia.histor.h100.shortcuts.data.source.HSShortcutsRepository;
import com.selnelia.histor.h100.shortcuts.data.source.local.HSShortcutsLocalDataSource;
import com.selnelia.histor.h100.shortcuts.data.source.remote.HSShortcutsRemoteDataSource;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.kutil.SP;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100BackupOKHttp;
import com.selnelia.histor.network.HSH100OKHttps;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.ui.adapters.h100.AccountManageAdapter;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.RecycleViewDivider;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.H100EventSharedPreferencesUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 账号管理
 */

public class AccountManagerActivity extends BaseActivity {
    //随机密码由大小写字母和数字组成
    private static final String strSmall = "abcdefghijklmnpqrstuvwxyz";
    private static final String strBig = "ABCDEFGHIJKLMNPQRSTUVWXYZ";
    private static final String strNum = "123456789";
    private static final String strAll = strSmall + strBig + strNum;

    private RecyclerView recyclerView;
    private AccountManageAdapter manageAdapter;
    /**
     * Backs the adapter and is indexed by row position in the click handler. A successful fetch
     * replaces this reference with the server's list, while the failure path clears it and refills
     * it in place.
     */
    private List<AllUserBean.UserListBean> userList = new ArrayList<>();
    private RelativeLayout mLoadDataTipsLayout;
    private TextView tvReload;
    /**
     * Both values are re-read from shared sources on each getAllUserInfo call. logout depends on
     * the gateway already being stored here and returns early when it is empty.
     */
    private String h100AccessToken;
    private String h100saveGateway;
    private static final int PDW_LENGTH = 8;
    private TextView tvLogOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        initBaseActivity();
        setCenterTitle(getString(R.string.account_manage));
        setLeftBtn(R.mipmap.back, 0);
        setRightBtn(R.mipmap.new_user_manage, 0);
        // No data is requested here, because onResume runs after onCreate and makes the first
        // fetch.
        initView();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    private void initView() {
        mLoadDataTipsLayout = findViewById(R.id.load_data_tips);
        tvReload =findViewById(R.id.reload);
        tvLogOut = findViewById(R.id.logout_current_device);
        // Starts hidden, and both response handlers hide it again before showing the list.
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView = findViewById(R.id.rv_account);
        LinearLayoutManager ms = new LinearLayoutManager(AccountManagerActivity.this);
        recyclerView.setLayoutManager(ms);
        recyclerView.addItemDecoration(new RecycleViewDivider(AccountManagerActivity.this, LinearLayoutManager.VERTICAL, 30, getResources().getColor(R.color.gray_item_bg)));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);//防闪烁
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the same gateway request that onResume makes.
                getAllUserInfo();
            }
        });
        // The adapter gets the current list instance, and later updates go through refresh().
        manageAdapter = new AccountManageAdapter(AccountManagerActivity.this, userList);
        recyclerView.setAdapter(manageAdapter);
        manageAdapter.setClickListener(new View.OnClickListener() {
            /**
             * 点击用户条目，跳转到该用户的信息页面
             *
             * @param v
             */
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition returns -1 (NO_POSITION) for a view that is being
                // removed. Together with the upper bound, this guard keeps a stale click from
                // reading outside userList.
                int position = recyclerView.getChildAdapterPosition(v);
                if (position < 0 || position >= userList.size()) {
                    return;
                }
                Intent intent = new Intent(AccountManagerActivity.this, HSH100GuestInfoActivity.class);
                // The selected bean is handed over through the application singleton, and the
                // intent carries no extras.
                HSApplication.getInstance().setUserBean(userList.get(position));
                startActivity(intent);
            }
        });
        tvLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirming button reaches logout, and the dialog is dismissed before
                // the request starts.
                DialogUtil.confirmMessage(AccountManagerActivity.this, 0, R.string.comfirm_logout_h100_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
                    }
                });
            }
        });
    }

    /**
     * 远程所有用户信息
     */
    private void getAllUserInfo(){
        // Reading the token and gateway on every call means a gateway that changed since the last
        // fetch is used.
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().
                getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);

        Map<String, String> params = new HashMap<>();
        // Without a gateway no request is sent and the list keeps whatever it showed before.
        if (h100saveGateway == null || h100saveGateway.length() <= 0) {
            return;
        }
        // The same login endpoint also serves logout, and the action parameter selects the
        // operation.
        params.put("access_token", h100AccessToken);
        params.put("action", "look_all_user");
        HSH100OKHttps.getInstance().get(AccountManagerActivity.this, h100saveGateway +
                        "/rest/1.1/login", params,
                new GsonResponseHandler<AllUserBean>() {
                    @Override
                    public void onSuccess(int statusCode, AllUserBean response) {
                        // The list is cleared before the size check, so an empty server list
                        // leaves the field empty without a refresh call.
                        userList.clear();

                        KLog.e("lvjinhui", response.getUser_list().toString());
                        if (response.getUser_list().size() > 0) {
                            mLoadDataTipsLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The field now refers to the response's list, so later clicks index
                            // into the rows the adapter was refreshed with.
                            userList = response.getUser_list();
                            manageAdapter.refresh(userList);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // On failure the screen shows one row built from the locally stored
                        // current device. If there is no current device, it only hides the tips
                        // and returns.
                        HSDeviceBean dv = HSDeviceInfo.getCurrentDevice();


                        KLog.d("lvjinhui", error_msg);

                        mLoadDataTipsLayout.setVisibility(View.GONE);

                        if (dv==null){
                            return;
                        }
                        userList.clear();
                        // Only the user name and nickname are set on this fallback row, because
                        // the device record supplies nothing else.
                        AllUserBean.UserListBean lb = new AllUserBean.UserListBean();
                        lb.setUser_name(dv.getUserName());
                        lb.setNickname(dv.getNickName());
                        userList.add(lb);
                        manageAdapter.refresh(userList);
                        recyclerView.setVisibility(View.VISIBLE);

                    }
                });


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
        getAllUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("manager", "resultCode："+resultCode);
        // Only result code 2 triggers a refetch, and requestCode is not checked, so any child
        // returning 2 refreshes the list.
        if (resultCode == 2) {
            getAllUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Records an analytics event, then opens the create screen in creation mode with request
        // code 1. Its result comes back through onActivityResult.
        UmAppUtil.onMineClick("user_manage_create_user");
        Intent addUserIntent = new Intent(AccountManagerActivity.this, HSH100CreateUserActivity.class);
        addUserIntent.putExtra("isCreateUser", true);
        startActivityForResult(addUserIntent, 1);
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**
     * Deletes depth first, so each subdirectory is emptied before its own delete is attempted.
     * listFiles returns null for a non-directory or an I/O error, which ends that branch. Results
     * of delete are ignored.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    private void logout() {
        Map<String, String> params = new HashMap<>();
        String h100Token = ToolUtils.getH100Token();
        // Both early returns happen before the button is disabled, so it stays usable.
        if (ToolUtils.isEmpty(h100Token)) return;
        params.put("access_token", h100Token);
        params.put("action", "logout");
        if (ToolUtils.isEmpty(h100saveGateway)) {
            return;
        }
        // Disabled while the request is in flight to block repeated taps. The non-zero code path
        // and onFailure enable it again.
        tvLogOut.setEnabled(false);
        Gson gson = new Gson();
        // The same token and action are passed both as params and as a JSON body string.
        String json_body = gson.toJson(params);
        HSH100OKHttps.getInstance().post(this, h100saveGateway + "/rest/1.1/login", params, json_body, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A code of 0 means success. Any other value shows a failure toast and
                    // re-enables the button.
                    int jsonCode = response.getInt("code");
                    if (jsonCode == 0) {
                        // Resets the video sort setting stored under a key suffixed with the
                        // current serial. For example, serial "A1" gives the key "video_sort_mode"
                        // + "A1" with value 0.
                        SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "video_sort_mode" + HSDeviceInfo.CURRENT_SN, 0);
                        HSDeviceBean deviceInfo = HSDeviceInfo.getCurrentDevice();
                        // Clears the user id and sets the login flag to 0 before persisting the
                        // current device, so the record shows no logged-in user.
                        deviceInfo.setUserId("");
                        deviceInfo.setIsLogin(0);
                        HSDeviceInfo.updateDevice(deviceInfo);
                        VideoRecordHelper.deleteAll(AccountManagerActivity.this);
                        // Disconnects the event detector, cancels decompress and copy connections,
                        // and stops the reconnect timer, all before local data is removed.
                        H100AllEventDetector.disconnect();
                        DecompressManager.getInstance().cancelZipConnect();
                        TaskStatusConnect.INSTANCE.cancelCopyConnect();
                        H100AllEventDetector.cancelReconnectTimer();
                        // Drops the upload path entry kept for this serial.
                        HSUploadFileManager.pathMap.remove(HSDeviceInfo.CURRENT_SN);
                        // Music and document sorting go back to newest-first per device, and
                        // general file sorting goes back to name ascending.
                        SP.deviceSet("music_file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                        SP.deviceSet("doc_file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "file_sort_mode",
                                HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                        // The job scheduler may be absent, so it is only suspended when present.
                        if (HSApplication.getJobSchesuler() != null) {
                            HSApplication.getJobSchesuler().suspend();
                        }
                        Toast.makeText(AccountManagerActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                        HSApplication.hasBackupAlbumH100Task = false;
                        VideoRecordHelper.deleteAll(AccountManagerActivity.this);
                        H100EventSharedPreferencesUtil.clearAll(AccountManagerActivity.this);
                        // The temp upload folder under external storage is emptied, removed and
                        // recreated, so it exists again but holds nothing.
                        File levels = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/");
                        if (levels.exists()) {
                            deleteContents(levels);
                            levels.delete();
                            levels.mkdirs();
                        }
                        // Transfer tasks, internal tasks, frame data and category data are removed
                        // by the current serial. Uploads, downloads, backup and the WeChat backup
                        // thread are cancelled alongside them.
                        HSTransferTaskDao.getInstance().deleteTaskByDeviceSN(HSDeviceInfo.CURRENT_SN);
                        HSOkHttp.getInstance().cancelUpload();
                        HSOkHttp.getInstance().cancelDownload();
                        HSInternalTaskDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
                        HSH100BackupOKHttp.getInstance().cancel();
                        WechatBackupDataManager.getInstance().cancelTaskThread();
                        HSFrameLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
                        HSCategoryLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
                        // Plugins, shortcuts and file-finder state are each restored to their
                        // default content.
                        HSPluginsRepository pluginsRepository = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(getApplicationContext()),HSPluginsLocalDataSource.getInstance());
                        pluginsRepository.recoverDefault();

                        HSShortcutsRepository shortcutsRepository = HSShortcutsRepository.getInstance(HSShortcutsRemoteDataSource.getInstance(getApplicationContext()),HSShortcutsLocalDataSource.getInstance());
                        shortcutsRepository.recoverDefault();

                        HSFileFinderManager.getInstance().recoverDefault();

                        // Stops the service and clears the stored reference, so later null checks
                        // treat it as stopped.
                        if (HSApplication.getmService() != null) {
                            HSApplication.getmService().stopSelf();
                            HSApplication.setmService(null);
                        }

                        // Resets task status after all transfers above are cancelled.
                        TaskStatusConnect.INSTANCE.resetTaskStutus();

                        // Closing this screen is the last step of a successful logout.
                        finish();
                    } else {
                        ToastUtil.showShortToast(R.string.logout_failed);
                        tvLogOut.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // Re-enables logout, and the shared helper handles the failure based on the HTTP
                // status code.
                tvLogOut.setEnabled(true);
                HSH100Util.responseFailureProc(AccountManagerActivity.this, statusCode);
            }
        });
    }
}
