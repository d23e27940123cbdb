/*
 * Lets the user turn photo and contact backup on or off and pick target devices: the udisk and the
 * W100, each shown as a row with its own switch. deviceLists holds the string resource IDs of the
 * devices currently available. Both list adapters read it, and it is changed by the udisk plug
 * receiver and by the long-connection broadcast through refreshView. Switch states are saved in
 * preferences and restored when rows are built. Turning a row on starts a backup: for the udisk
 * once a storage URI is granted, and for the W100 only after a quota request reports an SSD disk.
 * onCreate must build deviceLists and the views before initData binds the adapters and applies the
 * saved state.
 */
package com.selnelia.histor.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.transferlist.backup.HSPhotoBackupManager;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.receivers.HSSDCardChangeReceiver;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSBackupUtil;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the two master switches itself; each device row switch gets its own anonymous listener
 * inside the adapters.
 */
public class HSBackupSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch mPhotoSwitchBar;
    private Switch mContactSwitchBar;
    private ListView mPhotoListView;
    private ListView mContactListView;
    private RelativeLayout mContactRestore;
    private PhotoAdapter mPhotoAdapter;
    private ContactAdapter mContactAdapter;
    private boolean isOnlyWifi = false;
    /**
     * Holds R.string IDs (R.string.udisk, R.string.w100) that serve both as row labels and as
     * device keys in every switch statement; order is insertion order, so the udisk row comes
     * first only when it was found before the W100.
     */
    private ArrayList<Integer> deviceLists;
    private boolean isPhotoBackupChecked;
    private boolean isW100PhotoBackupChecked;
    private boolean isUDiskPhotoBackupChecked;
    private boolean isContactBackupChecked;
    private boolean isW100ContactBackupChecked;
    private boolean isUDiskContactBackupChecked;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    /**
     * Set from preferences on each refreshView call; the W100 row is only listed, and W100 backup
     * only started, when it equals "0".
     */
    private String identity;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    /**
     * Both are read once in initView and used only for the W100 quota request, so later preference
     * changes are not seen until the screen is recreated.
     */
    private String w100AccessToken;
    private String saveGateway;
    private static final int GET_CLOUD_INFO = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_setting);
        initBaseActivity();
        setCenterTitle(getString(R.string.storage_management));
        initView();
        // Must exist before isInsertUDisk, the receivers and the adapters touch it, or they would
        // hit a null list.
        deviceLists = new ArrayList<>();
        // 判断U盘是否已经插入
        isInsertUDisk();
        // 长连接建立广播
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        // With a null handler the broadcast is delivered on the main thread, which matters because
        // onReceive changes deviceLists and notifies adapters.
        registerReceiver(mEventNoticeReceiver, intentFilter, null, null);
        // U盘插拔广播
        registerReceiver();
        // Runs last so the adapters are bound to the list views before refreshView can add the
        // W100 entry and notify them.
        initData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports page resume and pause to the Umeng analytics agent so session time is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    private void initView() {
        mPhotoSwitchBar = (Switch) findViewById(R.id.photo_switch_bar);
        mContactSwitchBar = (Switch) findViewById(R.id.contact_switch_bar);
        mPhotoListView = (ListView) findViewById(R.id.photo_backup_device_listview);
        mContactListView = (ListView) findViewById(R.id.contact_backup_device_listview);
        mContactRestore = (RelativeLayout) findViewById(R.id.contact_restore);
        mPhotoSwitchBar.setOnCheckedChangeListener(this);
        mContactSwitchBar.setOnCheckedChangeListener(this);
        mContactRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore screen opens only when at least one device is listed; with an empty
                // list the tap does nothing.
                if (deviceLists.size() > 0) {
                    Intent intent = new Intent(HSBackupSettingActivity.this, HSContactRestoreActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the live device list under this exact key, spelling included.
                    bundle.putIntegerArrayList("mDeiviceList", deviceLists);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // SharedPreferencesUtil is a different store from HikistorSharedPreference, so each key
        // must be read from the store it was written to.
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");

    }


    private void initData() {
        // The W100 photo flag lives in SharedPreferencesUtil while every other flag here uses
        // HikistorSharedPreference; reads and writes of each key must stay on the same store.
        isPhotoBackupChecked = (boolean) HikistorSharedPreference.getParam(this, "isPhotoBackupChecked", false);
        isW100PhotoBackupChecked = (boolean) SharedPreferencesUtil.getParam(this, "isW100PhotoBackupChecked", false);
        isUDiskPhotoBackupChecked = (boolean) HikistorSharedPreference.getParam(this, "isUDiskPhotoBackupChecked", false);
        isContactBackupChecked = (boolean) HikistorSharedPreference.getParam(this, "isContactBackupChecked", false);
        isW100ContactBackupChecked = (boolean) HikistorSharedPreference.getParam(this, "isW100ContactBackupChecked", false);
        isUDiskContactBackupChecked = (boolean) HikistorSharedPreference.getParam(this, "isUDiskContactBackupChecked", false);

        mPhotoAdapter = new PhotoAdapter();
        mPhotoListView.setAdapter(mPhotoAdapter);
        mContactAdapter = new ContactAdapter();
        mContactListView.setAdapter(mContactAdapter);
        // setChecked calls onCheckedChanged only when the state changes, so a saved true runs the
        // listener, which shows the list and saves true again; a saved false leaves the list as
        // the layout sets it.
        mPhotoSwitchBar.setChecked(isPhotoBackupChecked);
        mContactSwitchBar.setChecked(isContactBackupChecked);
        // Starts from the last saved connection state; later changes arrive through
        // HSEventNoticeReceiver.
        boolean isConnected = (boolean) SharedPreferencesUtil.getParam(this, "isLongConnectionBuild", false);
        refreshView(isConnected);

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both master switches share this listener, so the view ID picks which kind of backup is
        // being changed.
        switch (buttonView.getId()) {
            case R.id.contact_switch_bar:
                isContactBackupChecked = isChecked;
                if (isChecked) {
                    mContactListView.setVisibility(View.VISIBLE);
                    // deviceLists may have changed while the list was hidden, because the
                    // receivers notify only when the master switch is on, so the rows are rebuilt
                    // here.
                    mContactAdapter.notifyDataSetChanged();
                } else {
                    mContactListView.setVisibility(View.GONE);
                    // Turning contact backup off also clears both device flags, so the rows come
                    // back switched off the next time the master switch is turned on.
                    HikistorSharedPreference.setParam(this, "isW100ContactBackupChecked", isChecked);
                    HikistorSharedPreference.setParam(this, "isUDiskContactBackupChecked", isChecked);
                }
                HikistorSharedPreference.setParam(this, "isContactBackupChecked", isChecked);
                break;
            case R.id.photo_switch_bar:
                isPhotoBackupChecked = isChecked;
                if (isChecked) {
                    mPhotoListView.setVisibility(View.VISIBLE);
                    mPhotoAdapter.notifyDataSetChanged();
                } else {
                    mPhotoListView.setVisibility(View.GONE);
                    // Cleared through SharedPreferencesUtil to match where the W100 photo flag is
                    // read in getView.
                    SharedPreferencesUtil.setParam(this, "isW100PhotoBackupChecked", isChecked);
                    HikistorSharedPreference.setParam(this, "isUDiskPhotoBackupChecked", isChecked);
                }
                HikistorSharedPreference.setParam(this, "isPhotoBackupChecked", isChecked);
                break;
            default:
                break;
        }
    }


    /**
     * Builds one row per entry in deviceLists for photo backup; each row's switch restores its
     * saved flag and starts or stops backup to that device.
     */
    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceLists.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // a fresh switch and listener bound to its position.
            View view = LayoutInflater.from(HSBackupSettingActivity.this).inflate(R.layout.backup_list_item, null);
            TextView deviceName = (TextView) view.findViewById(R.id.device_name);
            final Switch switchBar = (Switch) view.findViewById(R.id.switch_bar);
            // Label example: with deviceLists [R.string.udisk], row 0 reads the backup_to_device
            // text, a space, then the udisk text.
            deviceName.setText(HSApplication.mContext.getString(R.string.backup_to_device) + " " + getString(deviceLists.get(position)));
            // The saved state is applied before the listener is attached, so restoring a true flag
            // does not start a backup.
            switch (deviceLists.get(position)) {
                case R.string.udisk:
                    switchBar.setChecked((boolean) HikistorSharedPreference.getParam(HSBackupSettingActivity.this, "isUDiskPhotoBackupChecked", false));
                    break;
                case R.string.w100:
                    switchBar.setChecked((boolean) SharedPreferencesUtil.getParam(HSBackupSettingActivity.this, "isW100PhotoBackupChecked", false));
                    break;
            }
            // Turning a row on starts a backup to that device; turning it off only saves false.
            switchBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        switch (deviceLists.get(position)) {
                            case R.string.udisk:
                                //备份到U盘
                                if (isUDiskExist()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // On Lollipop and later the udisk is written through a
                                        // granted document URI; without one, access is requested
                                        // first and the backup starts in onActivityResult.
                                        if (HikistorSharedPreference.getInstance().getDiskUri() != null) {
                                            HSBackupUtil.PhotoBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.PHOTO_TO_UDISK);
                                        } else {
                                            // Request code 5002 marks a photo backup request;
                                            // onActivityResult uses it to start photo backup once
                                            // the URI is granted.
                                            HSApplication.showRequestPermission(HSBackupSettingActivity.this, 5002);
                                        }
                                    } else {
                                        HSBackupUtil.PhotoBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.PHOTO_TO_UDISK);
                                    }

                                }
                                // Saved as on even when the udisk is absent or access is still
                                // being requested, so the row shows on when rebuilt.
                                HikistorSharedPreference.setParam(HSBackupSettingActivity.this, "isUDiskPhotoBackupChecked", isChecked);
                                break;
                            case R.string.w100:
                                //备份到W100
                                if (identity.equals("0")) {
                                    final List<HSDiskList.DiskListBean> mDiskList = new ArrayList<HSDiskList.DiskListBean>();
                                    // With no saved gateway nothing is sent and the W100 flag is
                                    // left unchanged, while the switch stays on.
                                    if (saveGateway != null && saveGateway.length() > 0) {
                                        if (mDiskList.size() > 0) {
                                            mDiskList.clear();
                                        }
                                        Map<String, String> params = new HashMap<>();
                                        params.put("access_token", w100AccessToken);
                                        params.put("action", "get_space");
                                        // Asks the gateway for disk space with the saved access
                                        // token and action get_space; backup only starts in the
                                        // success callback.
                                        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                                            @Override
                                            public void onSuccess(int statusCode, HSDiskList response) {
                                                List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();
                                                if (mDisks.size() > 0) {
                                                    boolean isHaveSSD = false;
                                                    for (int i = 0; i < mDisks.size(); i++) {
                                                        // The type is upper-cased first, so "ssd" or "Ssd"
                                                        // also counts; the first matching disk starts the
                                                        // backup and the loop returns at once.
                                                        if (mDisks.get(i).getDisk_type().toUpperCase().equals("SSD")) {
                                                            //备份照片到W100云端
                                                            HSPhotoBackupManager.getInstance().PhotoBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.PHOTO_TO_W100);
                                                            // This is the only place the W100 photo flag becomes
                                                            // true, so it is set only after an SSD disk has been
                                                            // found.
                                                            SharedPreferencesUtil.setParam(HSBackupSettingActivity.this, "isW100PhotoBackupChecked", true);
                                                            return;
                                                        }
                                                    }
                                                    if (!isHaveSSD) {
                                                        ToastUtil.showShortToast(getString(R.string.no_ssd));
                                                        // Switching the row off runs this listener again
                                                        // with false, and that branch saves false for the
                                                        // W100 photo flag.
                                                        switchBar.setChecked(false);
                                                    }

                                                } else {
                                                    ToastUtil.showShortToast(getString(R.string.no_ssd));
                                                    switchBar.setChecked(false);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String error_msg) {
                                                // Error handling goes to HSW100Util; the switch is
                                                // not reset here.
                                                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                                            }
                                        });
                                    }
                                } else {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(HSBackupSettingActivity.this);
                                    builder.setTitle(getString(R.string.no_permission));
                                    builder.setPositiveButton(getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Clearing the switch runs the off branch of the row
                                                    // listener, which saves false for this device.
                                                    switchBar.setChecked(false);
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                }
                                break;
                        }
                    } else {
                        // Turning a row off saves false for that device only and does not stop a
                        // backup that is already running.
                        switch (deviceLists.get(position)) {
                            case R.string.udisk:
                                HikistorSharedPreference.setParam(HSBackupSettingActivity.this, "isUDiskPhotoBackupChecked", isChecked);
                                break;
                            case R.string.w100:
                                SharedPreferencesUtil.setParam(HSBackupSettingActivity.this, "isW100PhotoBackupChecked", isChecked);
                                break;
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Mirrors PhotoAdapter for contact backup, with contact keys, request code 5001, and
     * HSBackupUtil used for both devices.
     */
    class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceLists.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(HSBackupSettingActivity.this).inflate(R.layout.backup_list_item, null);
            TextView deviceName = (TextView) view.findViewById(R.id.device_name);
            final Switch switchBar = (Switch) view.findViewById(R.id.switch_bar);
            deviceName.setText(HSApplication.mContext.getString(R.string.backup_to_device) + " " + getString(deviceLists.get(position)));
            switch (deviceLists.get(position)) {
                case R.string.udisk:
                    switchBar.setChecked((boolean) HikistorSharedPreference.getParam(HSBackupSettingActivity.this, "isUDiskContactBackupChecked", false));
                    break;
                case R.string.w100:
                    // Unlike the W100 photo flag, the W100 contact flag is kept in
                    // HikistorSharedPreference.
                    switchBar.setChecked((boolean) HikistorSharedPreference.getParam(HSBackupSettingActivity.this, "isW100ContactBackupChecked", false));
                    break;
            }
            switchBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        switch (deviceLists.get(position)) {
                            case R.string.udisk:
                                //备份到U盘
                                if (isUDiskExist()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        if (HikistorSharedPreference.getInstance().getDiskUri() != null) {
                                            HSBackupUtil.ContactBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.CONTACTS_TO_UDISK);
                                        } else {
                                            // Request code 5001 marks a contact backup request;
                                            // onActivityResult uses it to start contact backup
                                            // once the URI is granted.
                                            HSApplication.showRequestPermission(HSBackupSettingActivity.this, 5001);
                                        }
                                    } else {
                                        HSBackupUtil.ContactBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.CONTACTS_TO_UDISK);
                                    }
                                }
                                // Saved as on even when no backup could start, as in the photo
                                // row.
                                HikistorSharedPreference.setParam(HSBackupSettingActivity.this, "isUDiskContactBackupChecked", isChecked);
                                break;
                            case R.string.w100:
                                //备份到W100
                                if (identity.equals("0")) {
                                    final List<HSDiskList.DiskListBean> mDiskList = new ArrayList<HSDiskList.DiskListBean>();
                                    if (saveGateway != null && saveGateway.length() > 0) {
                                        if (mDiskList.size() > 0) {
                                            mDiskList.clear();
                                        }
                                        Map<String, String> params = new HashMap<>();
                                        params.put("access_token", w100AccessToken);
                                        params.put("action", "get_space");
                                        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                                            @Override
                                            public void onSuccess(int statusCode, HSDiskList response) {
                                                List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();
                                                if (mDisks.size() > 0) {
                                                    boolean isHaveSSD = false;
                                                    for (int i = 0; i < mDisks.size(); i++) {
                                                        if (mDisks.get(i).getDisk_type().toUpperCase().equals("SSD")) {
                                                            // Contact backup to the W100 goes through
                                                            // HSBackupUtil, while the photo row uses
                                                            // HSPhotoBackupManager for the same device.
                                                            HSBackupUtil.ContactBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.CONTACTS_TO_W100);
                                                            HikistorSharedPreference.setParam(HSBackupSettingActivity.this, "isW100ContactBackupChecked", true);
                                                            return;
                                                        }
                                                    }
                                                    if (!isHaveSSD) {
                                                        ToastUtil.showShortToast(getString(R.string.no_ssd));
                                                        // Clearing the switch runs the off branch, which
                                                        // saves false for the W100 contact flag.
                                                        switchBar.setChecked(false);
                                                    }

                                                } else {
                                                    ToastUtil.showShortToast(getString(R.string.no_ssd));
                                                    switchBar.setChecked(false);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String error_msg) {
                                                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                                            }
                                        });
                                    }
                                } else {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(HSBackupSettingActivity.this);
                                    builder.setTitle(getString(R.string.no_permission));
                                    builder.setPositiveButton(getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    switchBar.setChecked(false);
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                }

                                break;
                        }
                    } else {
                        switch (deviceLists.get(position)) {
                            case R.string.udisk:
                                HikistorSharedPreference.setParam(HSBackupSettingActivity.this, "isUDiskContactBackupChecked", isChecked);
                                break;
                            case R.string.w100:
                                HikistorSharedPreference.setParam(HSBackupSettingActivity.this, "isW100ContactBackupChecked", isChecked);
                                break;
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Seeds deviceLists at start-up; later plug and unplug events are handled by the receiver set
     * up in registerReceiver.
     */
    private void isInsertUDisk() {

        if (HSApplication.isInsertUDisk && HikistorSharedPreference.getInstance().getUpath() != null) {
            deviceLists.add(R.string.udisk);
        }
    }

    /**
     * Same test as isInsertUDisk, checked again when a row is switched on, since the disk may have
     * been removed after the list was built.
     */
    private boolean isUDiskExist() {
        return HSApplication.isInsertUDisk && HikistorSharedPreference.getInstance().getUpath() != null;
    }

    //隐藏或显示 备份设备列表
    private void refreshView(boolean isConnected) {
        // identity is refreshed on each call, so a changed identity is seen on the next connection
        // broadcast as well as at start-up.
        identity = SharedPreferencesUtil.getParam(this, "identity", "");
        if (isConnected && identity.equals("0")) {
            // The contains check keeps the W100 entry from being added twice when the connection
            // broadcast repeats.
            if (!deviceLists.contains(R.string.w100)) {
                deviceLists.add(R.string.w100);
                // Adapters are notified only while their list is shown; a hidden list is refreshed
                // when its master switch turns on.
                if (isPhotoBackupChecked && mPhotoAdapter != null) {
                    mPhotoAdapter.notifyDataSetChanged();
                }
                if (isContactBackupChecked && mContactAdapter != null) {
                    mContactAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (deviceLists.contains(R.string.w100)) {
                // Integer.valueOf makes this remove(Object); passing the bare int would call
                // remove(int) and treat the resource ID as a list index.
                deviceLists.remove(Integer.valueOf(R.string.w100));
                if (isPhotoBackupChecked && mPhotoAdapter != null) {
                    mPhotoAdapter.notifyDataSetChanged();
                }
                if (isContactBackupChecked && mContactAdapter != null) {
                    mContactAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * 获取网络类型
     *
     * @return 返回 -1 表示无可用网络，0表示移动网络，1表示WIFI
     */
    public int getNetType() {
        ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        // getType returns the ConnectivityManager type constant of the active network, so types
        // other than mobile and Wi-Fi return their own constant.
        return mNetworkInfo != null ? mNetworkInfo.getType() : -1;
    }

    /**
     * Listens for the long-connection broadcast registered in onCreate and adds or removes the
     * W100 entry to match.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    // The extra holds the new connection state; false, or a non-"0" identity,
                    // removes the W100 row.
                    boolean isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    refreshView(isLongConnectionBuild);
                    break;
            }
        }
    }

    private void registerReceiver() {
        // flag true adds the udisk entry and false removes it, each only once thanks to the
        // contains checks.
        mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean flag) {
                if (flag) {
                    //插入U盘
                    Log.e("------", "changeNetStatus: 插入U盘");
                    // Guards against a duplicate entry when the disk was already found by
                    // isInsertUDisk at start-up.
                    if (!deviceLists.contains(R.string.udisk)) {
                        deviceLists.add(R.string.udisk);
                        if (isPhotoBackupChecked && mPhotoAdapter != null) {
                            mPhotoAdapter.notifyDataSetChanged();
                        }
                        if (isContactBackupChecked && mContactAdapter != null) {
                            mContactAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    //移除U盘
                    Log.e("------", "changeNetStatus: 移除U盘");
                    if (deviceLists.contains(R.string.udisk)) {
                        // Integer.valueOf is needed so the resource ID is removed by value rather
                        // than used as a list index.
                        deviceLists.remove(Integer.valueOf(R.string.udisk));
                        if (isPhotoBackupChecked && mPhotoAdapter != null) {
                            mPhotoAdapter.notifyDataSetChanged();
                        }
                        if (isContactBackupChecked && mContactAdapter != null) {
                            mContactAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        // Registration goes through HSApplication, passing this activity along with the receiver.
        HSApplication.getInstance().registerReceiver(HSBackupSettingActivity.this, mHssdCardChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered and nulled so later callbacks cannot reach this finished
        // activity.
        if (mEventNoticeReceiver != null) {
            unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
        if (mHssdCardChangeReceiver != null) {
            unregisterReceiver(mHssdCardChangeReceiver);
            mHssdCardChangeReceiver = null;
        }
    }

    @Override
    public void onTopBarClickLeft() {
        // The left top-bar button closes the screen; the other top-bar callbacks do nothing here.
        finish();
    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消授权时没有返回 Uri
        if (data == null || data.getData() == null) {
            return;
        }
        Uri uri;
        int takeFlags;
        switch (requestCode) {
            case 5001:
                /** 联系人备份授权*/
                uri = data.getData();
                // Keeps only the read and write grant bits from the result, which
                // takePersistableUriPermission requires.
                takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Taking a persistable grant keeps access to the chosen location after the app
                // restarts.
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
                //保存Uri
                HikistorSharedPreference.getInstance().setDiskUri(uri.toString());
                // The contact backup that was on hold in the adapter starts now that access is
                // granted.
                HSBackupUtil.ContactBackUp(this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.CONTACTS_TO_UDISK);
                break;
            case 5002:
                /** 照片备份授权*/
                uri = data.getData();
                takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                getContentResolver().takePersistableUriPermission(uri, takeFlags);
                //保存Uri
                HikistorSharedPreference.getInstance().setDiskUri(uri.toString());
                // The photo backup that was on hold in the adapter starts now that access is
                // granted.
                HSBackupUtil.PhotoBackUp(this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.PHOTO_TO_UDISK);

                break;

            default:
                break;
        }
    }
}
