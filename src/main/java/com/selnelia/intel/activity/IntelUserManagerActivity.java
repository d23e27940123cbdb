/*
 * Shows the members of the current device's account and lets the user invite, remove, notify or
 * hand the admin role to a member, or log out of the device. The "from" extra picks the
 * user-manage or the account-manage adapter and hides the logout row in user-manage mode.
 * getAllUserInfo fills the shared userList from the server on every resume; the removal callback
 * edits the same list in place and refreshes the chosen adapter. Dialog confirmations share the
 * isOperate flag so that a second confirm tap cannot start a second request. logoutIntel runs on
 * the main thread and clears this device's login, tasks and caches before starting the login
 * screen.
 */
package com.selnelia.intel.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.socks.library.KLog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.base.baserx.RxWebSubscriber;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.selnelia.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.selnelia.histor.h100.H100AllEventDetector;
import com.selnelia.histor.h100.filefinder.manager.HSFileFinderManager;
import com.selnelia.histor.h100.newVideo.helper.VideoRecordHelper;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.login.INSMSVerificationActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100BackupOKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.transferlist.onlinedecompress.DecompressManager;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.ui.adapters.h100.IntelAccountManageAdapter;
import com.selnelia.histor.ui.adapters.h100.IntelUserManageAdapter;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.RecycleViewDivider;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.H100EventSharedPreferencesUtil;
import com.selnelia.histor.utils.HSWIFIUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.intel.helper.ContactsHelper;
import com.selnelia.intel.model.IntelUserInfoBean;
import com.selnelia.intel.model.WebResBaseBean;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebErrorCode;
import com.selnelia.intel.net.WebService;
import com.selnelia.intel.util.ShareUtil;
import com.selnelia.intel.view.EasyPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives row actions from IntelAccountManageAdapter through the ItemOnclickListener callbacks
 * and runs each one as a server request.
 */
public class IntelUserManagerActivity extends BaseActivity implements IntelAccountManageAdapter.ItemOnclickListener {
    private RelativeLayout mLoadDataTipsLayout;
    private RecyclerView recyclerView;

    /**
     * Only one of these two adapters is created, depending on form. Every later use checks form in
     * the same way, so the null one is never touched.
     */
    IntelUserManageAdapter userAdapter;
    IntelAccountManageAdapter manageAdapter;
    private RxPermissions rxPermissions;
    Context context;
    private View mView;
    private EasyPopup noticePopup;
    /**
     * Row bound to the notice popup. The popup's click listeners read this field rather than a
     * captured bean, so a popup built earlier still acts on the latest row.
     */
    private IntelUserInfoBean.DataBean.UserListBean noticeBean;
    //用户列表
    List<IntelUserInfoBean.DataBean.UserListBean> userList = new ArrayList<>();
    /**
     * Guards the admin-change and remove requests. It is set on confirm, cleared in each request
     * callback, and also cleared in onResume.
     */
    boolean isOperate = false;
    /**
     * Holds the "from" extra. It is compared as "HSFileItemsFragment".equals(form), so a missing
     * extra (null) counts as account-manage mode.
     */
    String form = "";
    private TextView tvLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);
        initBaseActivity();
        context = this;
        setCenterTitle(getString(R.string.account_manage));
        setLeftBtn(R.mipmap.back, 0);
        setRightBtn(R.mipmap.new_user_manage, 0);
        form = getIntent().getStringExtra("from");
        // The title set above is replaced here when the caller is the file-items screen.
        if("HSFileItemsFragment".equals(form)){
            setCenterTitle(getString(R.string.user_manage));
        }else {
            setCenterTitle(getString(R.string.account_manage));
        }
        initView();
    }

    private void initView() {

        // The request is tied to this activity. onTopBarClickRight uses it, so it must exist
        // before the top bar can be tapped.
        rxPermissions = new RxPermissions(this);
        // This view serves only as the anchor for the notice popup's showAtLocation.
        mView = getWindow().getDecorView();
        // The no-data tip stays hidden until a load fails or the server returns a non-200 code.
        mLoadDataTipsLayout = findViewById(R.id.rl_load_data_tips);
        TextView tvNoData = findViewById(R.id.tv_data_tips);
        tvLogout = findViewById(R.id.logout_current_device);
        tvLogout.setOnClickListener(v -> {
            // Logout needs a confirmation. Only the positive button dismisses the dialog and calls
            // logoutIntel.
            DialogUtil.confirmMessage(this, 0, R.string.comfirm_logout_account, (dialog, which) -> {
                dialog.dismiss();
                logoutIntel();});
        });
        if("HSFileItemsFragment".equals(form)){
            // The file-items entry only manages members, so the logout row is hidden there.
            findViewById(R.id.rl_logout).setVisibility(View.GONE);
        }
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setBackgroundColor(getResources().getColor(R.color.white));
        recyclerView = (RecyclerView) findViewById(R.id.rv_user_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecycleViewDivider(IntelUserManagerActivity.this, LinearLayoutManager.VERTICAL, 30, getResources().getColor(R.color.gray_item_bg)));
        /** 优化RecylerView闪烁问题 */
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
        // Tapping the tip retries the load, which is the only retry path besides onResume and a
        // result code of 2.
        tvNoData.setOnClickListener(v -> {
            getAllUserInfo();
        });
        if("HSFileItemsFragment".equals(form)){
            // Both adapters get the same userList instance, so getAllUserInfo and the removal
            // callback update it in place before calling refresh.
            userAdapter = new IntelUserManageAdapter(this, userList);
            recyclerView.setAdapter(userAdapter);
        }else {
            manageAdapter = new IntelAccountManageAdapter(this, userList);
            recyclerView.setAdapter(manageAdapter);
        }

    }

    /**
     * Loads the members of the current device, identified by its MAC, through API214. The result
     * is subscribed on the io scheduler and delivered on the main thread, so the view and list
     * changes below run on the UI thread. The false passed to RxWebSubscriber is a flag of that
     * class whose meaning is not shown here.
     */
    private void getAllUserInfo() {
        String snStr = HSDeviceInfo.getCurrentDevice().getMac();
        HSRetrofitClient.getInstance().create(WebService.class)
                .getUserInfo(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API214, snStr))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxWebSubscriber<IntelUserInfoBean>(this,false) {
                    @Override
                    protected void doNext(IntelUserInfoBean baseBean) {
                        // Only code 200 counts as success. Any other code takes the else branch
                        // and shows the tip.
                        if (200 == baseBean.getCode()) {
                            mLoadDataTipsLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Restores the invite button, which a failed load removes with
                            // setRightBtn(0, 0).
                            setRightBtn(R.mipmap.new_user_manage, 0);
                            // The list is cleared before refilling, so repeated loads do not
                            // duplicate rows.
                            userList.clear();
                            if(baseBean.getData() != null){
                                if(baseBean.getData().getUserList() != null){
                                    for (int i = 0 ; i < baseBean.getData().getUserList().size() ; i++ ){
                                        // Admins are inserted at index 0 and everyone else is
                                        // appended. For server order [guest A, admin B, guest C]
                                        // the list becomes [B, A, C]. With two admins, the later
                                        // one ends up first.
                                        if(baseBean.getData().getUserList().get(i).getRole() == IntelUserInfoBean.Companion.getROLE_ADMIN()){
                                            userList.add(0,baseBean.getData().getUserList().get(i));
                                        }else {
                                            userList.add(baseBean.getData().getUserList().get(i));
                                        }
                                    }
                                }
                                if(baseBean.getData().getInviteList() != null){
                                    // Pending invites come after all users, so their order stays
                                    // as the server sent it.
                                    userList.addAll(baseBean.getData().getInviteList());
                                }
                            }
                            if("HSFileItemsFragment".equals(form)){
                                // Load passes true to refresh, while removal passes false. Each
                                // adapter decides what that flag means.
                                userAdapter.refresh(userList, true);
                            }else {
                                manageAdapter.refresh(userList, true);
                            }

                        } else {
                            mLoadDataTipsLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            // Removes the right-hand invite button, so no invitation can start
                            // from a failed list.
                            setRightBtn(0, 0);
                        }
                    }

                    @Override
                    protected void doError(Throwable e) {
                        // A transport error shows the tip and removes the invite button but leaves
                        // the RecyclerView visible, so rows from an earlier load can remain.
                        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
                        setRightBtn(0, 0);
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        /** 友盟统计 */
        MobclickAgent.onResume(this);
        // Reloads each time the screen returns to the front, including after the invite and
        // verification screens. Clearing isOperate here re-enables confirm buttons even if a
        // request callback never arrived.
        getAllUserInfo();
        isOperate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("manager", "resultCode：" + resultCode);
        // A result code of 2 triggers a reload. Other result codes do nothing here.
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
        this.finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        /** 权限申请*/
        rxPermissions.request(Manifest.permission.READ_CONTACTS)
                .subscribe(granted -> {
                    Intent intent = new Intent(this, InviteFamilyUserActivity.class);
                    // Hands a copy of the list to ContactsHelper, so a later clear() in
                    // getAllUserInfo cannot empty the list the invite screen reads.
                    ContactsHelper.getInstance().setUserList(new ArrayList<>(userList));
                    startActivity(intent);
                });
    }

    /**
     * Moves the admin role to the chosen member. A verification code is sent to the stored login
     * phone, then the SMS verification screen opens with CHANGE_ADMIN, that phone and the member's
     * account id.
     */
    @Override
    public void setAdminClick(IntelUserInfoBean.DataBean.UserListBean bean, int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        // The dialog names the member by nickname, then by address-book name, then by the
        // formatted phone account, using the first one that is non-null and non-empty.
        if (bean.getNickName() != null && !"".equals(bean.getNickName())) {
            builder.setMessage(String.format(context.getString(R.string.ensure_move_admin_message), bean.getNickName()));
        } else {
            if (bean.getAddressBookName() != null && !"".equals(bean.getAddressBookName())) {
                builder.setMessage(String.format(context.getString(R.string.ensure_move_admin_message), bean.getAddressBookName()));
            } else {
                builder.setMessage(String.format(context.getString(R.string.ensure_move_admin_message), HSCheckUtil.formatPhoneNumber(bean.getAccount())));
            }
        }
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        builder.setPositiveButton(context.getString(R.string.confirm), (dialog, which) -> {
            // A second confirm tap while a request is pending returns here and sends nothing.
            if (isOperate) {
                return;
            } else {
                isOperate = true;
            }
            Intent intent = new Intent(this, INSMSVerificationActivity.class);
            intent.putExtra("action", INSMSVerificationActivity.CHANGE_ADMIN);
            // The login phone is read from the "phone" preference with an empty default.
            // logoutIntel resets that key to an empty string.
            String loginName = SharedPreferencesUtil.getPersistentData(context, "phone", "");
            intent.putExtra("PHONE_NUM", loginName);
            intent.putExtra("old_guest_account", bean.getAccountId());
            //1.先获取验证码
            HSRetrofitClient.getInstance().create(WebService.class)
                    .sendCheckCodeReq(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API201, SharedPreferencesUtil.getPersistentData(context, "phone", ""), ToolUtils.getPhoneModel()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new RxWebSubscriber<WebResBaseBean>(context) {
                        @Override
                        protected void doNext(WebResBaseBean baseBean) {
                            // A non-200 code only shows a toast. The verification screen still
                            // opens below, and the flag is cleared.
                            if (200 != (baseBean.getCode()))
                                handleErrorCode(IntelUserManagerActivity.this.context, baseBean.getCode());
                            startActivity(intent);
                            isOperate = false;
                        }

                        @Override
                        protected void doError(Throwable e) {
                            // A transport failure is passed as code 0, which handleErrorCode shows
                            // as a network error. The screen is still started.
                            handleErrorCode(IntelUserManagerActivity.this.context, 0);
                            startActivity(intent);
                            isOperate = false;
                        }
                    });
            // The dialog closes right after the request is queued, while the callbacks above run
            // later on the main thread.
            dialog.dismiss();
        });
        builder.create().show();
    }

    @Override
    public void removeUserClick(IntelUserInfoBean.DataBean.UserListBean bean, int position) {
        String snStr = HSDeviceInfo.getCurrentDevice().getMac();
        // Guests are identified by their account. Every other role, such as an invite entry, is
        // identified by its invitee account. The dialog message uses the same split.
        final String targetAccount = bean.getRole() == IntelUserInfoBean.Companion.getROLE_GUEST() ?
                bean.getAccount() : bean.getInviteeAccount();
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        if (bean.getRole() == IntelUserInfoBean.Companion.getROLE_GUEST()) {
            builder.setTitle(context.getString(R.string.ensure_remove_user));
            builder.setMessage(context.getString(R.string.ensure_remove_user_message));
        } else {
            builder.setTitle(context.getString(R.string.ensure_remove_user));
            builder.setMessage(context.getString(R.string.ensure_remove_inviter_message));
        }
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(context.getString(R.string.confirm), (dialog, which) -> {

            // Shares the isOperate guard with setAdminClick, so only one of these confirmed
            // actions can be in flight.
            if (isOperate) {
                return;
            } else {
                isOperate = true;
            }
            dialog.dismiss();
            //用户列表删除用户接口
            HSRetrofitClient.getInstance().create(WebService.class)
                    .removeUserReq(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API215, snStr,
                            2, "", targetAccount))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new RxWebSubscriber<WebResBaseBean>(context) {
                        @Override
                        protected void doNext(WebResBaseBean baseBean) {
                            if (200 == baseBean.getCode()) {
                                // The bean passed to this callback is removed from userList using
                                // List.remove(Object), which relies on equals and drops only the
                                // first match.
                                userList.remove(bean);
                                if("HSFileItemsFragment".equals(form)){
                                    userAdapter.refresh(userList, false);
                                }else {
                                    manageAdapter.refresh(userList, false);
                                }
                                ToastUtil.showShortToast(R.string.remove_user_success);
                            } else {
                                // Server error codes go to WebErrorCode's toast mapping here, not
                                // to handleErrorCode.
                                WebErrorCode.handleErrorCodeToast(baseBean.getCode());
                            }
                            isOperate = false;
                        }

                        @Override
                        protected void doError(Throwable e) {
                            // The flag is cleared on failure too. Otherwise every later confirm
                            // would be ignored until onResume.
                            isOperate = false;
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                    });

        });
        builder.create().show();
    }

    @Override
    public void noticeUserClick(IntelUserInfoBean.DataBean.UserListBean bean, int position) {
        // The popup is built lazily. Its click listeners read the bean of the latest call.
        noticeBean = bean;
        if (noticePopup == null) {
            noticePopup = EasyPopup.create()
                    .setContentView(context, R.layout.popuwindow_sms_message)
                    .setAnimationStyle(R.style.main_menu_animstyle)
                    .setFocusable(true)
                    .setBackgroundDimEnable(true)
                    .setFocusAndOutsideEnable(true)
                    .setOnViewListener((view, popup) -> {
                        view.findViewById(R.id.llsms).setOnClickListener(v -> {
                            // The message fills the invite_sms_message format with the link and
                            // the invitee account, in that order. The clipboard button below uses
                            // the same arguments.
                            ShareUtil.shareTextBySms(context, noticeBean.getInviteeAccount(),
                                    String.format(context.getString(R.string.invite_sms_message),
                                            "https://api.vendor.example/common/app/FamilyCloud", noticeBean.getInviteeAccount()));
                            // The field is nulled after each button, so the next tap builds a new
                            // popup.
                            noticePopup.dismiss();
                            noticePopup = null;
                        });
                        view.findViewById(R.id.lltext).setOnClickListener(v -> {
                            ShareUtil.shareTextByClip(context,
                                    String.format(context.getString(R.string.invite_sms_message),
                                            "https://api.vendor.example/common/app/FamilyCloud", noticeBean.getInviteeAccount()));
                            ToastUtil.showShortToast(context.getString(R.string.sms_notice_copy));
                            noticePopup.dismiss();
                            noticePopup = null;
                        });

                        view.findViewById(R.id.tv_sms_cancel).setOnClickListener(v -> {
                            noticePopup.dismiss();
                            noticePopup = null;
                        });
                    })
                    .apply();
        }
        // The popup is shown at the bottom of the decor view on every call, whether it was just
        // built or reused.
        noticePopup.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Maps a server or local error code to a toast. It is public and static, so other screens can
     * reuse it with any context.
     */
    public static void handleErrorCode(Context mContext, int code) {
        // Without a network the network-error toast is shown whatever the code is, so the switch
        // runs only when a connection exists.
        if (!HSWIFIUtil.isConnectNetwork(mContext)) {
            ToastUtil.showShortToast(mContext.getString(R.string.phone_net_error));
        } else {
            switch (code) {
                case 401:
                    ToastUtil.showShortToast(mContext.getString(R.string.request_params_error));
                    break;
                case 300:
                    ToastUtil.showShortToast(mContext.getString(R.string.token_timeout));
                    break;
                case 403:
                    ToastUtil.showShortToast(mContext.getString(R.string.token_error));
                    break;
                case 406:
                    ToastUtil.showShortToast(mContext.getString(R.string.vn_error));
                    break;
                case 501:
                    ToastUtil.showShortToast(mContext.getString(R.string.vn_get_frequent));
                    break;
                case 506:
                    ToastUtil.showShortToast(mContext.getString(R.string.device_connect_fail));
                    break;
                // Callers pass 0 for transport failures, so it shares the network-error message
                // with the offline case.
                case 0:
                    ToastUtil.showShortToast(mContext.getString(R.string.phone_net_error));
                    break;
                // Any code not listed, including 200, ends here with the generic failure toast.
                default:
                    ToastUtil.showShortToast(mContext.getString(R.string.operation_fail));
                    break;
            }
        }
    }

    /**
     * Logs the user out of the current device on the main thread. It clears login data, stops
     * connections and transfers, deletes this device's stored tasks and layouts, resets plugins
     * and file-finder state, then opens the phone login screen.
     */
    private void logoutIntel(){
        //清除当前设备的登录信息
        HSDeviceBean nowDevice = HSDeviceInfo.getCurrentDevice();
        // Clears the user id and login flag on the stored device record before it is written back,
        // so the saved device no longer counts as logged in.
        nowDevice.setUserId("");
        nowDevice.setIsLogin(0);
        HSDeviceInfo.updateDevice(nowDevice);
        // The token is blanked instead of removed, so later reads get an empty string.
        SharedPreferencesUtil.setPersistentData(this, "token", "");

        //清除h100视频缩略图
        VideoRecordHelper.deleteAll(this);
        H100AllEventDetector.disconnect();
        DecompressManager.getInstance().cancelZipConnect();
        H100AllEventDetector.cancelReconnectTimer();
        // The scheduler can be null, so it is suspended only when present.
        if (HSApplication.getJobSchesuler() != null) {
            HSApplication.getJobSchesuler().suspend();
        }
        Toast.makeText(this, getString(R.string.account_logout_success), Toast.LENGTH_SHORT).show();
        HSApplication.hasBackupAlbumH100Task = false;
        // 清除H100的缩略图
        VideoRecordHelper.deleteAll(this);
        H100EventSharedPreferencesUtil.clearAll(this);
        //清除临时上传文件
        File file = new File(Environment.getExternalStorageDirectory() + "/familycloud/.tempUploadFile/");
        // The temporary upload folder is emptied and recreated only if it already existed.
        // Otherwise nothing is created.
        if (file.exists()) {
            FileUtil.deleteDirectory(file.getPath());
            file.mkdirs();
        }
        //删除传输列表
        HSTransferTaskDao.getInstance().deleteTaskByDeviceSN(HSDeviceInfo.CURRENT_SN);
        HSOkHttp.getInstance().cancelUpload();
        HSOkHttp.getInstance().cancelDownload();

        //删除内部备份传输列表中当前设备的任务
        if (StringDeviceUitl.isH90Device()) {
            HSInternalTaskDao.getInstance().deleteDevice(this.getString(R.string.device_h90));
        } else {
            HSInternalTaskDao.getInstance().deleteDevice(this.getString(R.string.h100));
        }
        HSH100BackupOKHttp.getInstance().cancel();

        //移除帧布局数据库的数据
        HSFrameLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);

        //移除分类的信息
        HSCategoryLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);

        //恢复插件的默认信息
        HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(getApplicationContext()), HSPluginsLocalDataSource.getInstance()).recoverDefault();

        HSFileFinderManager.getInstance().recoverDefault();
        // The current device record is deleted, then the device manager drops the same serial
        // number.
        HSDeviceInfo.deleteCurrentDevice();
        HSDeviceManager.getInstance().removeDeviceBySn(HSDeviceInfo.CURRENT_SN);
        // Clearing "phone" affects the admin-change flow, which reads this key.
        SharedPreferencesUtil.setPersistentData(this, "phone", "");
        //完成退出界面去登录action
        INSMSPhoneNumActivity.startClear(this, INSMSPhoneNumActivity.LOGIN);
        finish();

    }
}
