/*
 * Runs the storage-management settings screen for the connected device: phone album backup with
 * its mobile-data option, contacts, WeChat backup, automatic SD and USB-disk backup, and dual-disk
 * data protection. onActivityCreated restores switches from SharedPreferences, hides rows by
 * device model, user and VIP state, then queries the device through the HTTP save gateway.
 * Firmware version gates album and WeChat features and leads, via getPhoneUuidExist and
 * getBackPath, to backup paths whose last segment becomes a rename link. Switch changes go through
 * changeListener or onViewClicked; device-side switches roll back on a non-zero reply, and
 * isPressed checks stop those programmatic rollbacks from resending.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.HSPhoneAlbumBackupManager;
import com.selnelia.histor.backup.WechatBackupDataManager;
import com.selnelia.histor.backup.bean.WechatBackupBean;
import com.selnelia.histor.backup.bean.WechatBackupUtil;
import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.login.HSBackupV3Activity;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.service.AlbumBackupIntentService;
import com.selnelia.histor.ui.activities.HSOfflineDownloadActivity;
import com.selnelia.histor.ui.activities.h100.AlbumsActivity;
import com.selnelia.histor.ui.activities.h100.ProtectSettingActivity;
import com.selnelia.histor.ui.activities.h100.WXChooseTypeActivity;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.ui.view.RenameDialog;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSBackupUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.PermissionUtil;
import com.selnelia.histor.utils.RegexUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;
import com.selnelia.histor.vip.bean.VipInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function：存储区域管理
 */
public class HSStorageManagementFragment extends Fragment {
    /**
     * Inflated once and kept across view recreation; onCreateView reuses it instead of inflating
     * again.
     */
    private View rootView;
    private Switch switchDataProtection;
    private TextView tvDataProtection;
    private LinearLayout llSdBackup;
    private LinearLayout llPhoneBackup;
    private TextView tvBackupMessage;
    private RelativeLayout rlDataProtect;
    private ImageView ivMoreProtect;
    private Switch switchAlbum;
    private Switch switchFlow;
    private TextView tvBackPath;
    /**
     * Fragment arguments; a "from" value equal to GUIDE puts the screen into first-run guide mode,
     * and getVersion reads it again to pick the old-firmware message.
     */
    private Bundle bundle;
    private TextView tvToast, tvData;
    @BindView(R.id.imgStorageManagementWechat)
    TextView imgStorageManagementWechat;
    /**
     * Server-side album backup folder returned by getBackPath(true); renameH100File sends it
     * URL-encoded as old_name, and its parent directory becomes fileParentPath.
     */
    private String backupPath;
    /**
     * WeChat counterpart of backupPath, set by getBackPath(false); onViewClicked returns early
     * while it is null.
     */
    private String weChatPath;
    /**
     * Captured once in onActivityCreated and used only by renameH100File; the other requests call
     * ToolUtils.getH100Token() each time.
     */
    private String h100AccessToken;
    /**
     * Read once in onActivityCreated; getBackPath, renameH100File, setBackUpSwitchStatus,
     * getBackUpSwitchStatus, setDataProtect and isDoubleDiskExist build their URLs from it, and
     * getBackPath, getBackUpSwitchStatus, setDataProtect and isDoubleDiskExist return early when
     * it is empty.
     */
    private String saveGateway;
    /**
     * Last segment of the displayed album path, cut from the shown text in updateBackupPath and
     * compared with the new name in rename.
     */
    private String fileName;
    private String fileNameWechat;
    /**
     * Directory prefix, ending in "/", of whichever path is being renamed; it is set just before
     * each rename call and joined with the new name in renameH100File, so it must be set before
     * every rename.
     */
    private String fileParentPath;
    private Switch switchContacts, switchSDCard, switchUdisk;
    /**
     * Automatic-backup state of the SD card: 1 on, 0 off, loaded by getBackUpSwitchStatus and set
     * to 100 by setBackUpSwitchStatus when the device rejects a change.
     */
    private int sd_status;
    /**
     * Same three-valued state for the "udisk_a" disk type.
     */
    private int udisk_a_status;
    private final String TAG = getClass().getSimpleName();
    /**
     * JSON of the last get_space reply, passed to ProtectSettingActivity as "disk_infor"; null
     * until isDoubleDiskExist succeeds.
     */
    private String hsDiskList;
    /**
     * Set by isDoubleDiskExist once two mounted a/b disk entries are counted; decides whether the
     * protection row opens its settings screen or shows a tip.
     */
    private boolean isDoubleExist = false;//是否有双盘存在

    private LinearLayout llSettingPage, llGuide;
    private Button btnNext;
    private View rlChooseAlbum;
    private View rlSDCard;

    /**
     * Value of the "from" argument that marks entry from the guide flow.
     */
    public static final int GUIDE = 1001;
    /**
     * Mirrors the "flowBackUp" preference and is reloaded when the album switch turns on.
     */
    private boolean isUseFlowBackup = false;
    /**
     * Requested data-protection state sent by setDataProtect; starts at 0.
     */
    private int data_protect;

    public static final int IMAGE_REQUEST_CODE = 0x102;
    @BindView(R.id.tvStorageManagementWechat)
    TextView tvStorageManagementWechat;
    @BindView(R.id.switchAlbumWechat)
    Switch switchAlbumWechat;
    @BindView(R.id.rlChooseAlbumWechat)
    RelativeLayout rlChooseAlbumWechat;
    @BindView(R.id.switchFlowWechat)
    Switch switchFlowWechat;
    @BindView(R.id.tvBackPathWechat)
    TextView tvBackPathWechat;

    @BindView(R.id.ll_backup_wechat)
    LinearLayout llBackupWechat;
    /**
     * WeChat backup settings loaded from WechatBackupUtil in onActivityCreated and again in
     * onResume; onViewClicked edits this object and saves it back after each switch change.
     */
    private WechatBackupBean wechatBackupBean;

    @BindView(R.id.wechat_setting)
    LinearLayout wechatSetting;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check reuses the cached view when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_storage_management, container, false);
        }

        // A reused view may still hang on its previous container; detaching it avoids the
        // IllegalStateException that adding a view which already has a parent throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Binding happens on every view creation because onDestroyView unbinds each time.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments may be null when the fragment was created without any; each later read checks
        // for that.
        bundle = getArguments();
        switchAlbum = rootView.findViewById(R.id.switchAlbum);
        switchFlow = rootView.findViewById(R.id.switchFlow);
        tvBackPath = rootView.findViewById(R.id.tvBackPath);
        tvToast = rootView.findViewById(R.id.tv_toast);
        switchContacts = rootView.findViewById(R.id.switchContacts);
        switchSDCard = rootView.findViewById(R.id.switchSDCard);
        switchUdisk = rootView.findViewById(R.id.switchUdisk);
        switchDataProtection = rootView.findViewById(R.id.switchDataProtection);
        rlDataProtect = rootView.findViewById(R.id.rlDataProtect);
        tvDataProtection = rootView.findViewById(R.id.tvDataProtection);
        tvData = rootView.findViewById(R.id.tvData);
        llSettingPage = rootView.findViewById(R.id.ll_setting_page);
        llGuide = rootView.findViewById(R.id.ll_guide);
        llSdBackup = rootView.findViewById(R.id.ll_sd_backup);
        llPhoneBackup = rootView.findViewById(R.id.ll_backup);
        btnNext = rootView.findViewById(R.id.btn_next);
        rlChooseAlbum = rootView.findViewById(R.id.rlChooseAlbum);
        tvBackupMessage = rootView.findViewById(R.id.tvBackupMessage);
        tvToast = rootView.findViewById(R.id.tv_toast);
        ivMoreProtect = rootView.findViewById(R.id.img_more);
        rlSDCard = rootView.findViewById(R.id.rlSDCard);

        // Replaces the literal word "Backup" in the layout text with the localized my_backup
        // string.
        tvBackupMessage.setText(tvBackupMessage.getText().toString().replace("Backup", getActivity().getString(R.string.my_backup)));
        tvToast.setText(tvToast.getText().toString().replace("Backup", getActivity().getString(R.string.my_backup)));

        rlChooseAlbum.setOnClickListener(clickListener);
        // The returned device record is used without a null check, so a record for the current
        // serial must exist here, unlike in getVersion, which checks.
        String user_name = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getUserName();
        // An admin or empty user name shows the SD backup rows and message, other users hide them;
        // tvToast is hidden either way, and the block below hides the SD rows and message again
        // regardless.
        if ("admin".equals(user_name) || "".equals(user_name)) {
            tvToast.setVisibility(View.GONE);
            llSdBackup.setVisibility(View.VISIBLE);
            tvBackupMessage.setVisibility(View.VISIBLE);
        } else {
            tvToast.setVisibility(View.GONE);
            llSdBackup.setVisibility(View.GONE);
            tvBackupMessage.setVisibility(View.GONE);
        }

        // H90 and H101 models have no SD-card row, and the guide's next button reads "confirm" on
        // them.
        if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) {
            rlSDCard.setVisibility(View.GONE);
            btnNext.setText(R.string.confirm);
        } else {
            rlSDCard.setVisibility(View.VISIBLE);
        }

        //只显示手机备份，隐藏微信备份、数据保护和SD备份
        wechatSetting.setVisibility(View.GONE);
        // Runs after the user-name and model checks above, so these rows end up hidden whatever
        // those checks chose.
        rlDataProtect.setVisibility(View.GONE);
        wechatSetting.setVisibility(View.GONE);
        tvDataProtection.setVisibility(View.GONE);
        llSdBackup.setVisibility(View.GONE);
        tvBackupMessage.setVisibility(View.GONE);

        //数据保护
        switchDataProtection.setOnCheckedChangeListener(changeListener);
        // Starts disabled; isDoubleDiskExist enables it only after finding two mounted disks.
        switchDataProtection.setEnabled(false);
        rlDataProtect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two disks the row opens ProtectSettingActivity with the cached disk-list
                // JSON; otherwise, including before the disk query answers, it shows a tip dialog.
                if (isDoubleExist) {
                    Intent intent = new Intent(getActivity(), ProtectSettingActivity.class);
                    intent.putExtra("disk_infor", hsDiskList);
                    startActivity(intent);
                } else {
                    DialogUtil.showZipButtonDialog(getActivity(), getString(R.string.protect_setting_open_tip), "", 1);
                }
            }
        });


        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        boolean switchAlbumStatus = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
        // The stored state is applied before the listener is attached, so restoring it does not
        // fire the listener and restart backup.
        switchAlbum.setChecked(switchAlbumStatus);
        switchAlbum.setOnCheckedChangeListener(changeListener);

        // "flowBackUp" holds whether album backup may use mobile data; stored as a Boolean and
        // cast back here.
        boolean isChecked = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false);
        isUseFlowBackup = isChecked;
        switchFlow.setChecked(isChecked);
        switchFlow.setOnCheckedChangeListener(changeListener);

        // The phone-backup panel needs VIP info with a status other than 0 and the album switch
        // on; with no VIP info it stays hidden. changeListener applies the same rule when the
        // switch changes.
        if (HSApplication.getVipInfo() != null &&
                HSApplication.getVipInfo().getVipStatus() != 0) {
            llPhoneBackup.setVisibility(switchAlbumStatus ? View.VISIBLE : View.GONE);
        } else {
            llPhoneBackup.setVisibility(View.GONE);
        }

        //备份通讯录
        boolean isH100ContactsChecked = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isH100ContactsChecked", false);
        // Applied before the listener is attached, so restoring the value does not trigger a
        // contact backup.
        switchContacts.setChecked(isH100ContactsChecked);
        switchContacts.setOnCheckedChangeListener(changeListener);


        // Guide mode forces the album switch off, resets WeChat state and clears the stored album
        // switch; because the listener is already attached, unchecking a switch restored as on
        // runs the album-off branch of changeListener, which also clears "flowBackUp" and cancels
        // album backup.
        if (bundle != null && bundle.getInt("from") == GUIDE) {
            llGuide.setVisibility(View.VISIBLE);
            switchAlbum.setChecked(false);
            WechatBackupUtil.INSTANCE.initFirst();
            SharedPreferencesUtil.setH100ContactParam(HSApplication.getContext(), "wechat_backup_key", "");
            SharedPreferencesUtil.getInstance().setH100BackupSwitchStatus(false, 0);
            // Contact backup restarts at once only when the preference was on and WRITE_CONTACTS
            // is held, or the OS is below 6.0 where runtime permissions do not apply.
            if (isH100ContactsChecked && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || PermissionUtil.hasPermission(HSApplication.getInstance(), Manifest.permission.WRITE_CONTACTS))) {
                //检测并自动备份
                HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100,
                        HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
                // The switch already shows this value from the preference, so this call changes
                // nothing and fires no listener.
                switchContacts.setChecked(true);
            }
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MainActivitySecondVer.class);
                    // NEW_TASK with CLEAR_TASK replaces the whole task, so back does not return to
                    // the guide.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("is_from_login", true);
                    startActivity(intent);
                }
            });
        } else {
            // Outside guide mode H90 and H101 hide the whole settings page.
            if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) {
                llSettingPage.setVisibility(View.GONE);
            } else {
                llSettingPage.setVisibility(View.VISIBLE);
            }
            llGuide.setVisibility(View.GONE);
        }
        // The three requests run asynchronously and independently; their callbacks update the
        // switches and path text later.
        getVersion();
        getBackUpSwitchStatus();
        isDoubleDiskExist();
        // Attached after getBackUpSwitchStatus is started; the isPressed checks in changeListener
        // ignore the programmatic updates its callback makes.
        switchSDCard.setOnCheckedChangeListener(changeListener);
        switchUdisk.setOnCheckedChangeListener(changeListener);
        HSH100Util.offlineToast(getActivity());
        wechatBackupBean = WechatBackupUtil.INSTANCE.initBackupBean();
        // These two switches have no change listener; their changes are handled as clicks in
        // onViewClicked, so restoring them here triggers nothing.
        switchAlbumWechat.setChecked(wechatBackupBean.getWechatAllStatus());
        switchFlowWechat.setChecked(wechatBackupBean.getWechatMobileStatus());
        // WeChat rows stay hidden unless the saved settings have WeChat backup on.
        if (!wechatBackupBean.getWechatAllStatus()) {
            rlChooseAlbumWechat.setVisibility(View.GONE);
            llBackupWechat.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 低于 6.0 时把当前 Activity 作为全局上下文
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            super.onAttach(activity);
            // HSApplication.mContext is what changeListener tests against HSBackupV3Activity and
            // passes to preference and network helpers.
            HSApplication.mContext = activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HSOfflineDownloadActivity.jumpToBtByClipboard(getActivity());
        // Page tracking opened here is closed by onPageEnd in onPause.
        MobclickAgent.onPageStart("StorageManagementFragment");
        // Reloads WeChat settings each time the screen returns, so the type label reflects
        // settings saved while the screen was away.
        wechatBackupBean = WechatBackupUtil.INSTANCE.initBackupBean();
        imgStorageManagementWechat.setText(wechatBackupBean.getWechatTypeShow());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("StorageManagementFragment");
    }

    /**
     * Reads firmware info from the config endpoint, stores the version in the device record, then
     * decides which backup features the firmware allows: album path lookup needs V1.2.0, WeChat
     * path lookup V1.26.0, and without V1.2.0 the album switch is blocked and a warning replaces
     * the path.
     */
    private void getVersion() {
        String device_token = ToolUtils.getH100Token();
        String sg = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // No gateway means no request, so none of the version gating below runs.
        if (ToolUtils.isEmpty(sg)) return;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", device_token);
        map.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(sg + "/rest/1.0/config",
                map, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int i, JSONObject jsonObject) {
                        Log.e(TAG, "onSuccess: " + jsonObject.toString());
                        try {
                            // "version" is required: if it is missing, getString throws a
                            // JSONException, caught below, and no gating happens; "version_code"
                            // stays null when absent.
                            String version = jsonObject.getString("version");
                            String versionCode = null;
                            if (jsonObject.has("version_code")) {
                                versionCode = jsonObject.getString("version_code");
                            }
                            if (jsonObject.has("mem_size")) {
                                jsonObject.getInt("mem_size");
                            }
                            // The device record is updated only when one exists for the current
                            // serial.
                            HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                            if (deviceBean != null) {
                                deviceBean.setFirmwareVersion(version);
                                deviceBean.setVersionCode(versionCode);
                                HSDeviceInfo.updateDevice(deviceBean);
                            }

                            boolean switchAlbumStatus = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
                            // With the album switch off the path text is cleared; with it on the
                            // path is fetched through getPhoneUuidExist.
                            if (!switchAlbumStatus) {
                                tvBackPath.setText("");
                            } else {
                                if (HSH100Util.isSupportVersion(getActivity(), "V1.2.0"))
                                    getPhoneUuidExist();
                            }
                            if (!wechatBackupBean.getWechatAllStatus()) {
                                tvBackPathWechat.setText("");
                            } else {
                                if (HSH100Util.isSupportVersion(getActivity(), "V1.26.0")) {
                                    getBackPath(false);
                                }
                            }
                            // When V1.2.0 is supported but V1.26.0 is not, WeChat settings and
                            // path are hidden; when V1.2.0 is not supported, WeChat is hidden, the
                            // album switch stops accepting clicks and tvBackPath shows a warning
                            // in place of a path.
                            if (HSH100Util.isSupportVersion(getActivity(), "V1.2.0")) {
                                if (!HSH100Util.isSupportVersion(getActivity(), "V1.26.0")) {
                                    wechatSetting.setVisibility(View.GONE);
                                    tvBackPathWechat.setVisibility(View.GONE);
                                }
                            } else {
                                wechatSetting.setVisibility(View.GONE);
                                //提示固件版本低
                                switchAlbum.setClickable(false);
                                tvBackPath.setVisibility(View.VISIBLE);
                                // setPadding takes pixels: left and right are converted from 14
                                // dp, while top 16 and bottom 60 are raw pixel values.
                                tvBackPath.setPadding(DensityUtil.dip2px(getActivity(), 14), 16, DensityUtil.dip2px(getActivity(), 14), 60);
                                tvBackPath.setTextColor(HSApplication.getInstance().getResources().getColor(R.color.warning_text));
                                // Guide mode gets its own wording of the old-firmware message.
                                if (bundle != null && bundle.getInt("from") == GUIDE) {
                                    tvBackPath.setText(HSApplication.getInstance().getString(R.string.guide_old_firmware_version_message));
                                } else {
                                    tvBackPath.setText(HSApplication.getInstance().getString(R.string.setting_old_firmware_version));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Log.e("cym onFailure: ", i + " " + s);
                        // responseFailureProc receives the HTTP status code i.
                        HSH100Util.responseFailureProc(HSApplication.getInstance(), i);
                    }
                });
    }

    /**
     * Asks the device whether this phone's UUID already has an upload record, stores the answer as
     * the persistent "uuid_key" flag, then fetches the album backup path in every outcome except a
     * JSON error.
     */
    private void getPhoneUuidExist() {
        String device_token = ToolUtils.getH100Token();
        String sg = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(sg)) return;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", device_token);
        map.put("action", "get_uuid_backup_upload_uuid");
        map.put("uuid", ToolUtils.getMyUUID(HSApplication.getInstance()));
        HSH100OKHttp.getInstance().get(sg + "/rest/1.1/file", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                try {
                    // The reply can arrive after the activity is gone; the view and preference
                    // updates are then skipped.
                    if (getActivity() == null) return;
                    if (getActivity().isFinishing() || getActivity().isDestroyed())
                        return;
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // A missing "type" leaves -1, handled the same as "not found".
                        int resultType = -1;
                        if (jsonObject.has("type")) {
                            resultType = jsonObject.getInt("type");
                        }
                        if (resultType == 1) {
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), SharedPreferencesUtil.genarteQueKey("uuid_key"), true);
                            // Only a found UUID re-enables clicks on the album switch, which
                            // getVersion blocks on old firmware.
                            switchAlbum.setClickable(true);
                            XLog.i("uuid", "uuid存在：" + ToolUtils.getMyUUID(HSApplication.getInstance()));
                            getBackPath(true);
                        } else {
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), SharedPreferencesUtil.genarteQueKey("uuid_key"), false);
                            XLog.i("uuid", "uuid不存在：" + ToolUtils.getMyUUID(HSApplication.getInstance()));
                            getBackPath(true);
                        }
                    } else {
                        // A non-zero code is stored as "not found" as well.
                        SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), SharedPreferencesUtil.genarteQueKey("uuid_key"), false);
                        XLog.i("uuid", "接口请求异常：" + code);
                        getBackPath(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                Log.e("cym onFailure: ", i + " " + s);
                HSH100Util.responseFailureProc(HSApplication.getInstance(), i);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings; the cached rootView survives and is bound again in
        // onCreateView.
        unbinder.unbind();
    }

    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * ButterKnife routes clicks on these ids here; rlChooseAlbum is also wired to clickListener in
     * onActivityCreated but has no case below.
     */
    @OnClick({R.id.tvBackPathWechat, R.id.switchFlowWechat, R.id.switchAlbumWechat,
            R.id.rlChooseAlbumWechat, R.id.rlChooseAlbum})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.rlChooseAlbumWechat:
                startActivity(new Intent(HSApplication.getInstance(), WXChooseTypeActivity.class));
                break;
            case R.id.switchAlbumWechat:
                // The bean, its stored copy and the general switch status with type 4 are written
                // before the views change.
                wechatBackupBean.setWechatAllStatus(switchAlbumWechat.isChecked());
                WechatBackupUtil.INSTANCE.saveBackupBean(wechatBackupBean);
                SharedPreferencesUtil.getInstance().setH100BackupSwitchStatus(switchAlbumWechat.isChecked(), 4);
                if (switchAlbumWechat.isChecked()) {
                    llBackupWechat.setVisibility(View.VISIBLE);
                    rlChooseAlbumWechat.setVisibility(View.VISIBLE);
                    tvBackPathWechat.setVisibility(View.VISIBLE);
                    tvBackPathWechat.setPadding(DensityUtil.dip2px(getActivity(), 14), 16, DensityUtil.dip2px(getActivity(), 14), 60);
                    getBackPath(false);
                    // The WeChat backup start is posted 1000 ms later on the main looper, after
                    // the path request has been sent.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WechatBackupDataManager.getInstance().startWechatBackup();
                        }
                    }, 1000);
                } else {
                    llBackupWechat.setVisibility(View.GONE);
                    rlChooseAlbumWechat.setVisibility(View.GONE);
                    tvBackPathWechat.setText("");
                    tvBackPathWechat.setPadding(0, 0, 0, 60);
                    // Turning WeChat backup off also clears mobile-data use and unchecks that
                    // switch; the bean is saved again to keep both flags, and the backup manager
                    // is set to state 3.
                    wechatBackupBean.setWechatMobileStatus(false);
                    switchFlowWechat.setChecked(false);
                    WechatBackupUtil.INSTANCE.saveBackupBean(wechatBackupBean);
                    WechatBackupDataManager.getInstance().setBackupState(3);
                }
                break;
            case R.id.switchFlowWechat:
                if (switchFlowWechat.isChecked()) {
                    wechatBackupBean.setWechatMobileStatus(true);
                } else {
                    wechatBackupBean.setWechatMobileStatus(false);
                }
                WechatBackupUtil.INSTANCE.saveBackupBean(wechatBackupBean);
                // The backup manager is told (state 0 when allowed, 8 when not) only while the
                // phone is on mobile data; on other networks only the saved setting changes.
                if (ToolUtils.isMoblieNetwork(HSApplication.mContext)) {
                    if (switchFlowWechat.isChecked()) {
                        WechatBackupDataManager.getInstance().setBackupState(0);
                    } else {
                        WechatBackupDataManager.getInstance().setBackupState(8);
                    }
                }
                break;
            case R.id.tvBackPathWechat:
                // Nothing to rename until getBackPath(false) has returned a path.
                if (weChatPath == null) return;
                // Keeps everything up to and including the last "/": "/share/wechat/Phone" gives
                // "/share/wechat/", and a path with no "/" gives an empty prefix.
                fileParentPath = weChatPath.substring(0, weChatPath.lastIndexOf("/") + 1);
                rename(fileNameWechat, false);
                break;
        }
    }

    /**
     * Shared by the album row and by the Clickable span in the path text; the span passes the
     * TextView itself, so only tvBackPath reaches the rename case, while the WeChat path text is
     * handled by onViewClicked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlChooseAlbum:
                    Intent intent = new Intent(HSApplication.getInstance(), AlbumsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tvBackPath:
                    // backupPath is set by getBackPath(true) before updateBackupPath makes this
                    // text clickable.
                    fileParentPath = backupPath.substring(0, backupPath.lastIndexOf("/") + 1);
                    rename(fileName, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Colors its text with a1_blue_color and forwards clicks to the given listener; because
     * super.updateDrawState is not called, the span draws no link underline itself, so
     * updateBackupPath adds a separate UnderlineSpan.
     */
    class Clickable extends ClickableSpan {
        private View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            // The view passed is the TextView holding the span.
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.a1_blue_color));
        }
    }

    /**
     * Shows a rename dialog prefilled with the current name and checks the input in order: not
     * empty, at most 64 characters, nothing RegexUtil.isReName rejects, no leading dot, and
     * different from FileUtil.getFileNameNoEx of the old name. Each failed check only toasts and
     * leaves the dialog open.
     */
    private void rename(String filename, boolean isAlbum) {
        RenameDialog dialog = new RenameDialog(getActivity(), true, filename, RenameDialog.TYPE_RENAME);
        dialog.show();
        dialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = dialog.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                } else if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                } else if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
                } else if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                } else if (FileUtil.getFileNameNoEx(filename).equals(newName)) {
                    ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                } else {
                    // The request is sent before the dialog closes; its result arrives later as a
                    // toast.
                    renameH100File(newName, isAlbum);
                    dialog.closeSoftInput();
                    dialog.dismiss();

                }

            }
        });
        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.closeSoftInput();
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the new full path from fileParentPath and the new name, URL-encodes old and new paths
     * and sends a rename to the file endpoint. Example: fileParentPath "/share/" with name
     * "Phone2" gives "/share/Phone2".
     */
    private void renameH100File(String newName, boolean isAlbum) {
        final Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "rename");
        String newPath = fileParentPath + newName;
        KLog.e(TAG, "newPath= " + newPath + " backupPath = " + backupPath);
        XLog.i("uuid", "重命名：" + newName);
        String old_name = null, new_name = null;
        try {
            new_name = URLEncoder.encode(newPath, "UTF-8");
            // isAlbum picks backupPath or weChatPath as the old path, matching the name handed to
            // rename.
            old_name = isAlbum ? URLEncoder.encode(backupPath, "UTF-8") : URLEncoder.encode(weChatPath, "UTF-8") ;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("old_name", old_name);
        params.put("new_name", new_name);
        HSH100OKHttp.getInstance().get(HSApplication.getInstance(), saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int i, JSONObject jsonObject) {
                        KLog.e(TAG, "renameH100File   onSuccess " + jsonObject.toString());
                        // Any reply carrying "code" is handled as an error: -2009 and -2041 show
                        // the rename-failed toast and every other value goes to
                        // responseFailureProc; only a reply without "code" counts as success.
                        if (jsonObject.has("code")) {
                            try {
                                int code = (int) jsonObject.get("code");
                                if (code == -2009) {
                                    ToastUtil.showShortToast(R.string.rename_file_fail);
                                } else if (code == -2041) {
                                    ToastUtil.showShortToast(R.string.rename_file_fail);
                                } else {
                                    HSH100Util.responseFailureProc(HSApplication.getInstance(), code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showShortToast(R.string.rename_file_success);
                            // Success fetches the path again so the text and stored file name show
                            // the new folder.
                            getBackPath(isAlbum);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Log.d(TAG, "onFailure: statusCode" + i + "error_msg" + s);
                        // A TOKEN_INVALID status goes to the shared handler; any other failure
                        // only toasts.
                        if (i == Constants.TOKEN_INVALID) {
                            HSH100Util.responseFailureProc(HSApplication.getInstance(), i);
                        } else {
                            ToastUtil.showShortToast(R.string.rename_file_fail);
                        }
                    }
                }

        );


    }


    /**
     * Requests the server folder for album or WeChat uploads, sending this phone's UUID and the
     * URL-encoded backup name as dir_name; on code 0 it stores "path" in backupPath or weChatPath
     * and redraws through updateBackupPath.
     */
    private void getBackPath(boolean isAlbum) {
        String backupName;
        if (isAlbum) {
            backupName = ToolUtils.getAlbumBackupName();
            XLog.i("uuid", "相册备份名称：" + backupName);
        } else {
            backupName = ToolUtils.getWechatBackupName();
            XLog.i("uuid", "微信备份名称：" + backupName);
        }
        String uuid = ToolUtils.getMyUUID(HSApplication.getInstance());
        // Without a gateway or UUID nothing is requested and the previous path stays.
        if (ToolUtils.isEmpty(saveGateway) || ToolUtils.isEmpty(uuid)) return;
        String saveName = null;
        try {
            saveName = URLEncoder.encode(backupName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", ToolUtils.getH100Token());
        if (isAlbum) {
            map.put("action", "get_backup_upload_path");
        } else {
            map.put("action", "get_wechat_backup_upload_path");
        }
        map.put("uuid", uuid);
        map.put("dir_name", saveName);
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/file", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                KLog.e(TAG, "getBackPath  onSuccess  " + jsonObject.toString());
                // Replies without "code", or with a non-zero code, leave the stored path and the
                // text unchanged.
                if (jsonObject.has("code")) {
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            if (isAlbum) {
                                // optString gives "" when "path" is missing, so the stored path
                                // becomes empty rather than null.
                                backupPath = jsonObject.optString("path");
                                XLog.i("uuid", "相册备份路径：" + backupPath);
                            } else {
                                weChatPath = jsonObject.optString("path");
                                XLog.i("uuid", "微信备份路径：" + weChatPath);
                            }
                            Log.e(TAG, "onSuccess: backupPath = " + backupPath);
                            updateBackupPath(isAlbum);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                KLog.e(TAG, s);
                HSH100Util.responseFailureProc(HSApplication.getInstance(), i);
            }
        });

    }

    /**
     * Turns the stored path into display text with covertPath, prefixes the back_path label and
     * makes the part after the last "/" a blue underlined link. Example: text "X/dir/Album" gives
     * mark 5, file name "Album" and a span over 6 to 11.
     */
    private void updateBackupPath(boolean isAlbum) {
        // Any exception from the conversion or span building is caught and printed, and the view
        // keeps its previous text.
        try {
            String path;
            if (isAlbum) {
                path = StringUtil.covertPath(getActivity(), backupPath);
            } else {
                path = StringUtil.covertPath(getActivity(), weChatPath);
            }
            path = HSApplication.getInstance().getString(R.string.back_path) + path;
                SpannableString sp = new SpannableString(path);
                // With no "/" in the text, mark is -1, so the whole text becomes both the link and
                // the stored file name.
                int mark = path.lastIndexOf("/");

                if (isAlbum) {
                    fileName = path.substring(mark + 1);
                } else {
                    fileNameWechat = path.substring(mark + 1);
                }

                sp.setSpan(new Clickable(clickListener), mark + 1, path.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                sp.setSpan(underlineSpan, mark + 1, path.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isAlbum) {
                    tvBackPath.setVisibility(View.VISIBLE);
                    tvBackPath.setText(sp);
                    tvBackPath.setPadding(DensityUtil.dip2px(getActivity(), 14), 16, DensityUtil.dip2px(getActivity(), 14), 60);
                    // LinkMovementMethod lets the TextView deliver touches to the ClickableSpan.
                    tvBackPath.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    tvBackPathWechat.setVisibility(View.VISIBLE);
                    tvBackPathWechat.setText(sp);
                    tvBackPathWechat.setPadding(DensityUtil.dip2px(getActivity(), 14), 16, DensityUtil.dip2px(getActivity(), 14), 60);
                    tvBackPathWechat.setMovementMethod(LinkMovementMethod.getInstance());
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every result is handled as the contacts request made by changeListener: a denial shows the
     * missing-permission dialog and unchecks the switch, which runs changeListener and saves the
     * preference as false; a grant saves it as true and starts contact backup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!PermissionUtil.hasAllPermissionsGranted(grantResults)) {
            // 权限被拒绝
            PermissionUtil.showMissingPermissionDialog(HSApplication.getInstance());
            switchContacts.setChecked(false);
        } else {
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100ContactsChecked", true);
            //检测并自动备份
            HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100,
                    HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
        }
    }


    /**
     * One listener for every switch, dispatched by view id. The album and mobile-data cases act on
     * preferences and backup managers, contacts goes through the permission flow, and the SD, USB
     * and protection cases react only to user presses and talk to the device.
     */
    CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switchAlbum:
                    UmAppUtil.onBackUpSwitchClick("backup_file", isChecked ? "open" : "close");
                    // Saved before the path redraw and UUID lookup below.
                    SharedPreferencesUtil.getInstance().setH100BackupSwitchStatus(isChecked, 0);
                    updateBackupPath(true);
                    VipInfo vipInfo = HSApplication.getVipInfo();
                    if (vipInfo != null && HSApplication.getVipInfo().getVipStatus() != 0) {
                        llPhoneBackup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    } else {
                        llPhoneBackup.setVisibility(View.GONE);
                    }
                    // Turning on re-reads the mobile-data preference into the flow switch and
                    // starts the album backup service 1000 ms later; turning off clears that
                    // preference, unchecks the flow switch, empties the path text and cancels
                    // album backup.
                    if (isChecked) {
                        if (HSH100Util.isSupportVersion(getActivity(), "V1.2.0"))
                            getPhoneUuidExist();
                        tvBackPath.setVisibility(View.VISIBLE);
                        isUseFlowBackup = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false);
                        switchFlow.setChecked(isUseFlowBackup);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlbumBackupIntentService.startService();
                            }
                        }, 1000);
                    } else {
                        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "flowBackUp", false);
                        // Unchecking also fires the switchFlow case below, which stores false
                        // again and, on mobile data, sets state 6.
                        switchFlow.setChecked(false);
                        tvBackPath.setText("");
                        HSPhoneAlbumBackupManager.getInstance().cancel();
                    }
                    break;

                case R.id.switchFlow:
                    UmAppUtil.onBackUpSwitchClick("backup_Cellulartraffic", isChecked ? "open" : "close");
                    SharedPreferencesUtil.setH100Param(HSApplication.mContext, "flowBackUp", isChecked);
                    // As with WeChat, the manager state changes only while on mobile data: 0
                    // allows backup, 6 stops it.
                    if (ToolUtils.isMoblieNetwork(HSApplication.mContext)) {
                        if (isChecked) {
                            HSPhoneAlbumBackupManager.getInstance().setBackupState(0);
                        } else {
                            HSPhoneAlbumBackupManager.getInstance().setBackupState(6);
                        }
                    }
                    break;

                case R.id.switchContacts:
                    // Inside HSBackupV3Activity the contacts switch asks for WRITE_CONTACTS on 6.0
                    // and later; in any other host the preference is saved and backup started
                    // without asking.
                    if (HSApplication.mContext instanceof HSBackupV3Activity) {
                        if (isChecked) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!PermissionUtil.hasPermission(HSApplication.getInstance(), Manifest.permission.WRITE_CONTACTS)) {
                                    // Request code 1; the answer arrives in
                                    // onRequestPermissionsResult, and the preference stays
                                    // unchanged until then.
                                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 1);
                                } else {
                                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100ContactsChecked", isChecked);
                                    if (isChecked) {
                                        //检测并自动备份
                                        HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100,
                                                HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
                                    }
                                }
                            } else {
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100ContactsChecked", isChecked);
                                //检测并自动备份
                                if (isChecked) {
                                    HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100,
                                            HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
                                }
                            }


                        } else {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100ContactsChecked", false);
                        }
                    } else {
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100ContactsChecked", isChecked);
                        //检测并自动备份
                        if (isChecked) {
                            HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100,
                                    HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
                        }
                    }
                    break;

                case R.id.switchSDCard:
                    // isPressed is true only during a touch, so setChecked calls from
                    // getBackUpSwitchStatus or a rollback return here and send nothing.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (isChecked) {
                        sd_status = 1;
                    } else {
                        sd_status = 0;
                    }
                    // Example: a user turning the SD switch on sends status "1" with disk_type
                    // "sd".
                    setBackUpSwitchStatus(sd_status, "sd");
                    UmAppUtil.onBackUpSwitchClick("backup_SD", isChecked ? "open" : "close");
                    break;
                case R.id.switchUdisk:
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (isChecked) {
                        udisk_a_status = 1;
                    } else {
                        udisk_a_status = 0;
                    }
                    setBackUpSwitchStatus(udisk_a_status, "udisk_a");
                    UmAppUtil.onBackUpSwitchClick("backup_UPan", isChecked ? "open" : "close");
                    break;
                case R.id.switchDataProtection:
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // Turning on sends 1 when the stored value is 0 or 100; when it is already 1
                    // nothing is sent.
                    if (isChecked) {
                        // data_protect holds 0 (off), 1 (on) or 100, which setDataProtect stores
                        // after the device rejects a change. While it is 100, the next toggle
                        // records the new value and sends it.
                        if (data_protect == 100) {
                            data_protect = 1;
                            setDataProtect();
                        } else if (data_protect == 0) {
                            data_protect = 1;
                            setDataProtect();
                        }
                    } else {
                        // Turning off from 0 or 1 asks for confirmation first; only from 100 is 0
                        // sent at once.
                        if (data_protect == 100) {
                            data_protect = 0;
                            setDataProtect();
                        } else {
                            //关闭备份弹窗提示
                            if (isDetached() || !isAdded()) {
                                return;
                            }
                            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                            builder.setTitle("");
                            builder.setMessage(HSApplication.getInstance().getString(R.string.close_all_protect_tip));
                            builder.setNegativeButton(HSApplication.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel puts both the value and the switch back to on; that
                                    // setChecked is not a press, so this listener returns early.
                                    data_protect = 1;
                                    switchDataProtection.setChecked(true);
                                    dialog.dismiss();
                                }
                            });

                            builder.setPositiveButton(HSApplication.getInstance().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirm sends 0 only when the stored value is 1, so from 0
                                    // the dialog closes without a request.
                                    if (data_protect == 1) {
                                        data_protect = 0;
                                        setDataProtect();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends set_auto_backup for one disk type; a non-zero code stores 100 and flips the switch
     * back, which does not resend because the flip is not a press.
     */
    private void setBackUpSwitchStatus(final int status, final String disk_type) {
        // Checks the token rather than the gateway, and uses HSOkHttp instead of HSH100OKHttp.
        if (ToolUtils.isEmpty(ToolUtils.getH100Token())) return;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", ToolUtils.getH100Token());
        map.put("action", "set_auto_backup");
        map.put("status", status + "");
        map.put("disk_type", disk_type);
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                try {
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        if (disk_type.equals("udisk_a")) {
                            udisk_a_status = 100;
                            switchUdisk.setChecked(!switchUdisk.isChecked());
                        } else if (disk_type.equals("sd")) {
                            sd_status = 100;
                            switchSDCard.setChecked(!switchSDCard.isChecked());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                HSH100Util.responseFailureProc(HSApplication.getInstance(), i);
            }
        });
    }

    /**
     * Loads both auto-backup states; 1 checks a switch and any other value unchecks it. If either
     * field is missing, getInt throws and neither switch changes.
     */
    private void getBackUpSwitchStatus() {
        if (ToolUtils.isEmpty(saveGateway)) return;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", ToolUtils.getH100Token());
        map.put("action", "get_auto_backup");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/config", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        udisk_a_status = jsonObject.getInt("udisk_a_status");
                        sd_status = jsonObject.getInt("sd_status");
                        switchSDCard.setChecked(sd_status == 1 ? true : false);
                        switchUdisk.setChecked(udisk_a_status == 1 ? true : false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                HSH100Util.responseFailureProc(HSApplication.getInstance(), i);
            }
        });
    }


    /**
     * 将备份设置为双盘安全
     */
    private void setDataProtect() {
        // Sends data_protect through the double_backup action; on code 0 it updates the label and
        // sets the switch to match, otherwise it stores 100 and flips the switch back.
        if (ToolUtils.isEmpty(saveGateway)) return;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", ToolUtils.getH100Token());
        map.put("action", "double_backup");
        map.put("data_protect", data_protect + "");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/config", map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        //数据保护提示
                        if (isDetached() || !isAdded()) {
                            return;
                        }
                        // Value 1, and value 0 with two disks, both set the same
                        // open_data_protection label; with 0 and no second disk the label is left
                        // as it was.
                        if (data_protect == 1) {
                            tvDataProtection.setText(HSApplication.getInstance().getString(R.string.open_data_protection));
                        } else if (data_protect == 0) {
                            if (isDoubleExist) {
                                tvDataProtection.setText(HSApplication.getInstance().getString(R.string.open_data_protection));
                            }
                        }
                        // This programmatic setChecked is not a press, so changeListener returns
                        // without sending again.
                        switchDataProtection.setChecked(data_protect == 1 ? true : false);
                    } else {
                        // 100 marks the rejected change so the next user toggle sends the new
                        // value.
                        data_protect = 100;
                        switchDataProtection.setChecked(!switchDataProtection.isChecked() ? true : false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                HSH100Util.responseFailureProc(HSApplication.getInstance(), i);
            }
        });
    }

    /**
     * Fetches disk quotas, keeps the reply as JSON for the protection settings screen and counts
     * entries that are mounted and of type disk_a, disk_a1, disk_b or disk_b1. Two or more enable
     * the protection switch and the more arrow, fewer disable them, and the result is saved under
     * "H100ProtectIsDoubleDisk" either way.
     */
    private void isDoubleDiskExist() {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> map = new HashMap<>();
            map.put("access_token", ToolUtils.getH100Token());
            map.put("action", "get_space");
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", map, new GsonResponseHandler<HSH100DiskList>() {
                @Override
                public void onSuccess(int i, HSH100DiskList s) {
                    int flag = 0;
                    hsDiskList = new Gson().toJson(s);
                    List<HSH100DiskList.DiskListBean> diskList = s.getDisk_list();
                    // Example: disk_a mounted and disk_b1 with another status give flag 1, so
                    // protection stays disabled; two mounted a-type entries also reach 2.
                    if (diskList.size() > 0) {
                        for (int j = 0; j < diskList.size(); j++) {
                            String disk_type = diskList.get(j).getDisk_type();
                            String statu = diskList.get(j).getStatus();
                            if ((disk_type.equals("disk_a") || disk_type.equals("disk_a1")) && statu.equals("mounted"))
                                flag++;
                            if ((disk_type.equals("disk_b") || disk_type.equals("disk_b1")) && statu.equals("mounted"))
                                flag++;
                        }
                    }
                    // hsDiskList is already stored, but no view or preference is touched once the
                    // fragment is gone.
                    if (isDetached() || !isAdded()) {
                        return;
                    }
                    if (flag < 2) {
                        isDoubleExist = false;
                        ivMoreProtect.setEnabled(false);
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", isDoubleExist);
                        // Both branches set a white background; only the text color and enabled
                        // states differ.
                        rlDataProtect.setBackgroundColor(HSApplication.mContext.getResources().getColor(R.color.white));
                        tvData.setTextColor(getResources().getColor(R.color.C999999));
                        switchDataProtection.setEnabled(false);
                    } else {
                        ivMoreProtect.setEnabled(true);
                        isDoubleExist = true;
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", isDoubleExist);
                        switchDataProtection.setEnabled(true);
                        tvData.setTextColor(getResources().getColor(R.color.C_FF2D2D2D));
                        rlDataProtect.setBackgroundColor(HSApplication.mContext.getResources().getColor(R.color.white));
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    HSH100Util.responseFailureProc(HSApplication.getInstance(), i);
                }
            });
        }
    }
}
