/*
 * Shows devices found by SADP discovery as swipeable cards and binds the one the user taps to
 * their account. The device list arrives as a serializable intent extra under DEVLIST. Tapping a
 * card calls bindInviteDev for invited devices or bindDev otherwise, and on success both hand off
 * to getDevInfo. getDevInfo builds an HSDeviceBean from the server reply and the discovery record,
 * stores it as the current device in static and persisted state, and opens either the backup guide
 * or the main screen. The right top-bar button opens a QR scanner once camera permission is
 * confirmed.
 */
package com.selnelia.histor.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSActLoginBean;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.ConnectDevice;
import com.selnelia.histor.login.devicecard.ScanAdapter;
import com.selnelia.histor.login.devicecard.ShadowTransformer;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.server.HSRetrofitClient;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.PermissionUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.intel.net.WebBulidBody;
import com.selnelia.intel.net.WebService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class INScanDevListActivity extends BaseActivity {

    /**
     * Intent extra key; the caller must put a serializable List of SadpInfoBean under it, which
     * initView casts and iterates directly.
     */
    public static final String DEVLIST = "DEVLIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsinvite_list);
        initBaseActivity();
        initOldTop();
        mBgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_color));
        initView();
    }

    private void initView() {
        setCenterTitle(R.string.join_family_cloud);
        setRightBtn(0, R.string.scan_bind);
        ViewPager mViewPager = findViewById(R.id.vp);
        ScanAdapter mCardAdapter = new ScanAdapter();
        // The cast is unchecked, so the extra must really be a List<SadpInfoBean>; its order
        // becomes the card order in the adapter.
        List<SadpInfoBean> list = (List<SadpInfoBean>) getIntent().getSerializableExtra(DEVLIST);
        for (SadpInfoBean sadpInfoBean :
                list) {
            mCardAdapter.addCardItem(sadpInfoBean);
        }
        // position indexes the same list that filled the adapter, so card order and list order
        // must stay in step. CONNECT_MODE is set to "sadp" before either bind path runs.
        mCardAdapter.setListener((view, position) -> {
            HSApplication.CONNECT_MODE = "sadp";
            if (list.get(position).isInvited()) {
                bindInviteDev(view, list.get(position));
            } else {
                bindDev(view, list.get(position));
            }
        });
        mViewPager.setAdapter(mCardAdapter);
        // The transformer needs both the pager and the adapter; with scaling enabled, cards resize
        // as they page.
        ShadowTransformer mCardShadowTransformersScale = new ShadowTransformer(mViewPager, mCardAdapter);
        mCardShadowTransformersScale.enableScaling(true);
        mViewPager.setPageTransformer(false, mCardShadowTransformersScale);
    }

    /**
     * Disables the tapped card so repeated taps cannot send duplicate bind requests. Every failure
     * path re-enables it, and on success getDevInfo re-enables it. The reply code is passed on so
     * getDevInfo can pick the next screen.
     */
    @SuppressLint("CheckResult")
    private void bindDev(View view, SadpInfoBean sadpInfoBean) {
        view.setEnabled(false);
        HSRetrofitClient.getInstance().create(WebService.class)
                .bindDev(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API210, sadpInfoBean.getMac()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webResBaseBean -> {
                    // Both 200 and 405 continue to the device-info request. A 405 reply later
                    // sends the user straight to the main screen instead of the backup guide.
                    if (webResBaseBean.getCode() == 200 || webResBaseBean.getCode() == 405) {
                        getDevInfo(view, sadpInfoBean, webResBaseBean.getCode());
                    } else {
                        view.setEnabled(true);
                        ToastUtil.showShortToast(webResBaseBean.getMsg());
                        // Failures are written to the local login error file and an upload of that
                        // file is triggered, so the cause can be traced outside the app.
                        HSActLoginBean errBean = new HSActLoginBean();
                        errBean.setModuleName("login");
                        errBean.setClassName("INScanDevListActivity");
                        errBean.setLine(112);
                        errBean.setErrorName("绑定设备失败");
                        errBean.setErrorMsg(webResBaseBean.getMsg() == null ? "" : webResBaseBean.getMsg());
                        errBean.setErrorCode(1000);
                        FileUtil.writeActLoginErr2File(errBean);
                        ToolUtils.upLoadActLoginFile();
                    }
                }, throwable -> {
                    // Network or parsing errors land here; the card is re-enabled and a generic
                    // network-error toast replaces the server message.
                    view.setEnabled(true);
                    ToastUtil.showShortToast(getString(R.string.phone_net_error));
                    HSActLoginBean errBean = new HSActLoginBean();
                    errBean.setModuleName("login");
                    errBean.setClassName("INScanDevListActivity");
                    errBean.setLine(125);
                    errBean.setErrorName("绑定设备失败");
                    errBean.setErrorMsg(throwable.getMessage());
                    errBean.setErrorCode(1000);
                    FileUtil.writeActLoginErr2File(errBean);
                    ToolUtils.upLoadActLoginFile();
                });
    }

    /**
     * code is the reply code from the preceding bind call (200 or 405 from bindDev, 200 from
     * bindInviteDev); it only affects the admin path's destination.
     */
    @SuppressLint("CheckResult")
    private void getDevInfo(View view, SadpInfoBean sadpInfoBean, int code) {
        HSRetrofitClient.getInstance().create(WebService.class)
                .getUserInfo(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API214, sadpInfoBean.getMac()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webResBaseBean -> {
                    // Re-enabled first so the card is usable again whatever the outcome below.
                    view.setEnabled(true);
                    if (webResBaseBean.getCode() == 200) {
                        HSDeviceBean hsDeviceBean = new HSDeviceBean();
                        // A 200 reply with null data stores nothing and opens no screen; only the
                        // card is re-enabled.
                        if (webResBaseBean.getData() != null) {
                            hsDeviceBean.setSn(webResBaseBean.getData().getSerial());
                            hsDeviceBean.setRct(webResBaseBean.getData().getRconntype());
                            hsDeviceBean.setUuid(webResBaseBean.getData().getNumber());
                            hsDeviceBean.setMac(sadpInfoBean.getMac());
                            hsDeviceBean.setOem(sadpInfoBean.getOem());
                            hsDeviceBean.setFirmwareVersion(sadpInfoBean.getBuildVersion());
                            // The model name is fixed rather than taken from the reply or the
                            // discovery record.
                            hsDeviceBean.setModel("FamilyCloudH100");
                            hsDeviceBean.setDeviceName(webResBaseBean.getData().getSerial());
                            // The role and user name follow the invited flag: invited devices join
                            // as guest, others as admin.
                            if (sadpInfoBean.isInvited()) {
                                hsDeviceBean.setRole(HSDeviceBean.GUEST);
                                hsDeviceBean.setUserName("guest");
                            } else {
                                hsDeviceBean.setRole(HSDeviceBean.ADMIN);
                                hsDeviceBean.setUserName("admin");
                            }
                            // The serial is kept both in a static field and in shared preferences
                            // under "currentSN", so later reads of the current device find the
                            // same serial.
                            HSDeviceInfo.CURRENT_SN = webResBaseBean.getData().getSerial();
                            SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", HSDeviceInfo.CURRENT_SN);
                            HSDeviceInfo.replaceDevice(hsDeviceBean);
                            // The connected and online flags are set before any screen opens, so
                            // the next screen starts in connected mode.
                            ConnectDevice.getInstance().isConnected = true;
                            SharedPreferencesUtil.setH100Param(INScanDevListActivity.this, "isOnline", true);
                            if (sadpInfoBean.isInvited()) {
                                // Invited users go straight to the main screen. The clear-task
                                // flags drop this list from the back stack, so Back cannot return
                                // to it.
                                Intent intent = new Intent(INScanDevListActivity.this, MainActivitySecondVer.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                String ip = sadpInfoBean.getIpAddress();
                                if (!TextUtils.isEmpty(ip)) {
                                    SharedPreferencesUtil.setH100Param(this, "h100IpAddress", ip);
                                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ip + ":"+sadpInfoBean.getHttpPort());
                                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ip + ":"+sadpInfoBean.getHttpsPort());
                                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.UPLOAD, "http://" + ip + ":46736");
                                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + ip + ":6800");
                                }
                                // A fresh bind (200) opens the backup guide without clearing the
                                // task. Any other code, in practice 405 from bindDev, goes to the
                                // main screen with the task cleared.
                                if (code == 200){
                                    Intent intent = new Intent(this, HSBackupV3Activity.class);
                                    intent.putExtra("type", HSBackupV3Activity.GuideState.BACKUP);
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(this, MainActivitySecondVer.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        // A non-200 info reply only toasts and logs; no device state is written.
                        ToastUtil.showShortToast(webResBaseBean.getMsg());
                        HSActLoginBean errBean = new HSActLoginBean();
                        errBean.setModuleName("login");
                        errBean.setClassName("INScanDevListActivity");
                        errBean.setLine(176);
                        errBean.setErrorName("获取设备信息失败");
                        errBean.setErrorMsg(webResBaseBean.getMsg() == null ? "" : webResBaseBean.getMsg());
                        errBean.setErrorCode(1000);
                        FileUtil.writeActLoginErr2File(errBean);
                        ToolUtils.upLoadActLoginFile();
                    }
                }, throwable -> {
                    view.setEnabled(true);
                    ToastUtil.showShortToast(getString(R.string.phone_net_error));
                    HSActLoginBean errBean = new HSActLoginBean();
                    errBean.setModuleName("login");
                    errBean.setClassName("INScanDevListActivity");
                    errBean.setLine(213);
                    errBean.setErrorName("获取设备信息失败");
                    errBean.setErrorMsg(throwable.getMessage());
                    errBean.setErrorCode(1000);
                    FileUtil.writeActLoginErr2File(errBean);
                    ToolUtils.upLoadActLoginFile();
                });
    }

    /**
     * Same flow as bindDev, but only code 200 continues, and failures just toast without writing
     * to the error log file.
     */
    @SuppressLint("CheckResult")
    private void bindInviteDev(View view, SadpInfoBean sadpInfoBean) {
        view.setEnabled(false);
        HSRetrofitClient.getInstance().create(WebService.class)
                .bindInviteDev(WebBulidBody.Companion.buildBody(WebBulidBody.APICODE.API212, sadpInfoBean.getMac()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(webResBaseBean -> {
                    if (webResBaseBean.getCode() == 200) {
                        getDevInfo(view, sadpInfoBean, webResBaseBean.getCode());
                    } else {
                        view.setEnabled(true);
                        ToastUtil.showShortToast(webResBaseBean.getMsg());
                    }
                }, throwable -> {
                    view.setEnabled(true);
                    ToastUtil.showShortToast(getString(R.string.phone_net_error));
                });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Runtime permission checks apply from Android M onward; older versions have the camera
        // permission from install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.hasPermission(this, new String[]{"android.permission.CAMERA"})) {
                startActivity(new Intent(this, INCaptureActivity.class));
            } else {
                // Request code 1 must match the case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
            }
        } else {
            startActivity(new Intent(this, INCaptureActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 相机权限
            case 1:
                // An empty result array, as when the request is interrupted, does nothing. Any
                // denied entry logs the error and returns without opening the scanner.
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            HSActLoginBean errBean = new HSActLoginBean();
                            errBean.setModuleName("login");
                            errBean.setClassName("INScanDevListActivity");
                            errBean.setLine(276);
                            errBean.setErrorName("未取得相机权限");
                            errBean.setErrorMsg("未取得相机权限");
                            errBean.setErrorCode(1001);
                            FileUtil.writeActLoginErr2File(errBean);
                            ToolUtils.upLoadActLoginFile();
                            return;
                        }
                    }
                    startActivity(new Intent(this, INCaptureActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
