/*
 * Shows the storage settings screen for a W100 device, with switches for photo backup, contact
 * backup, SD-card import and U-disk import, plus a row that opens contact restore. onCreate builds
 * the views, then initData reads the access token, gateway address and saved switch states, and
 * only after that attaches the listeners. Turning on the album or contacts switch asks the
 * gateway's quota endpoint for its disk list and starts a backup only if an SSD is listed;
 * otherwise a toast is shown and the switch is turned off again. The SD and U-disk switches either
 * send a set_auto_backup request to the gateway or, when HSW100Util.isNewVersion is false, start a
 * local import through HSImportManager and only store the choice.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSBackUpBean;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.backup.HSPhotoBackupManager;
import com.selnelia.histor.ui.activities.HSContactRestoreActivity;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSBackupUtil;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.HikistorSharedPreference;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.w100.HSImportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class W100StorageManageActivity extends BaseActivity {

    private RelativeLayout rlRevertContacts;
    private Switch switchAlbum;
    private Switch switchContacts;
    private Switch switchSDCard;
    private Switch switchUdisk;
    /**
     * Loaded once in initData with "" as the default; every gateway request sends the token as
     * access_token and uses the gateway as the start of the request URL.
     */
    private String w100AccessToken;
    private String saveGateway;
    /**
     * Saved switch states read in initData and used only to set each switch's starting position.
     */
    private boolean isW100ContactBackupChecked;
    private boolean isW100PhotoBackupChecked;
    private boolean isSdImportChecked;
    private boolean isUdiskImportChecked;
    private int sd_status;
    private int udisk_a_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezcloud_storage_manage);
        // initView must run before initData, because the older-version path in initData calls
        // setChecked on the SD and U-disk switches, which are null until findViewById has run.
        initView();
        initData();
        // The saved states are applied before the change listeners are attached, so restoring a
        // switch to on does not start a new backup.
        switchAlbum.setChecked(isW100PhotoBackupChecked);
        switchContacts.setChecked(isW100ContactBackupChecked);
        switchAlbum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The static flag on HSApplication follows the switch in both directions,
                // including when the switch is turned off from code.
                HSApplication.bBackupPhoto2W100SwitchOn = isChecked;

                if (isChecked) {
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this,"isW100PhotoBackupChecked",isChecked);
                    gotoAlbumBackup2W100();
                } else {
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this,"isW100PhotoBackupChecked",isChecked);
                    // Turning off records the current time in milliseconds under PhotoToW100Time.
                    // This branch also runs when gotoAlbumBackup2W100 turns the switch off because
                    // no SSD was found, since setChecked(false) fires this listener.
                    SharedPreferencesUtil.setParam(HSApplication.getInstance(), "PhotoToW100Time", System.currentTimeMillis());
                }
            }
        });
        switchContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Contact state is kept in HikistorSharedPreference, not SharedPreferencesUtil,
                // and initData reads it from that same store. Turning the switch off from code
                // when no SSD is found also lands in the else branch and stores false.
                if (isChecked) {
                    HikistorSharedPreference.setParam(W100StorageManageActivity.this,"isW100ContactBackupChecked",isChecked);
                    gotoContactBackup2W100();
                } else {
                    HikistorSharedPreference.setParam(W100StorageManageActivity.this,"isW100ContactBackupChecked",isChecked);
                }
            }
        });
        rlRevertContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a one-item list holding the R.string.w100 resource id under the key
                // "mDeiviceList", so the restore screen gets W100 as its only device.
                ArrayList<Integer> deviceLists = new ArrayList<>();
                deviceLists.add(R.string.w100);
                Intent intent = new Intent(W100StorageManageActivity.this, HSContactRestoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("mDeiviceList", deviceLists);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // A click listener, not a check-change listener, is used here, so setChecked calls from
        // initSwitchData or from a failure callback move the switch without sending another
        // request.
        switchSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time OnClickListener runs, CompoundButton has already toggled, so
                // isChecked() is the new state the user chose.
                sdState = switchSDCard.isChecked();
                sendSwitchSd(sdState);
            }
        });

        switchUdisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                udState = switchUdisk.isChecked();
                sendSwitchUDisk(udState);
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {

        super.onPause();
        MobclickAgent.onPause(this);
    }

    private boolean sdState = false;
    /**
     * Maps the switch to status "1" for on or "0" for off. Newer devices get a set_auto_backup
     * request with disk_type "sd". Older devices start a local import when switched on. In both
     * paths the preference isSdImportChecked ends up holding the final state.
     */
    private void sendSwitchSd(final boolean isCheck) {
        String status;
        if(isCheck){
           status = "1";
        }else{
           status = "0";
        }
        boolean newVersion = HSW100Util.isNewVersion(W100StorageManageActivity.this);
        if(newVersion){
            Map<String, String> params = new HashMap<>();
            params.put("access_token",w100AccessToken);
            params.put("action","set_auto_backup");
            params.put("status",status);
            params.put("disk_type","sd");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // The preference is written only after the gateway accepts the change, so a
                    // failed request leaves the stored value as it was.
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this,"isSdImportChecked", isCheck);
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // Moves the switch back to its previous position. This does not loop, because
                    // the switch reacts to clicks, not to check changes.
                    switchSDCard.setChecked(!isCheck);
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                }
            });

        }else{
            if (isCheck) {
                // The older path uses the disk name "sd" here, while the gateway path uses
                // disk_type "sd".
                HSImportManager.loadDiskData(W100StorageManageActivity.this, "sd");
                SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isSdImportChecked", isCheck);
            } else {
                SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isSdImportChecked", isCheck);
            }
        }

    }
    private boolean udState = false;
    /**
     * Same flow as sendSwitchSd for the U-disk. The gateway path sends disk_type "udisk_a", the
     * local import path passes "udisk", and the preference key is isUdiskImportChecked.
     */
    private void sendSwitchUDisk(final boolean isCheck) {
        String status;
        if(isCheck){
            status = "1";
        }else{
            status = "0";
        }
        boolean newVersion = HSW100Util.isNewVersion(W100StorageManageActivity.this);
        if(newVersion){
            Map<String, String> params = new HashMap<>();
            params.put("access_token",w100AccessToken);
            params.put("action","set_auto_backup");
            params.put("status",status);
            params.put("disk_type","udisk_a");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this,"isUdiskImportChecked", isCheck);
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    switchUdisk.setChecked(!isCheck);
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                }
            });

        }else{
            if (isCheck) {
                HSImportManager.loadDiskData(W100StorageManageActivity.this, "udisk");
                SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isUdiskImportChecked", isCheck);
            } else {
                SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isUdiskImportChecked", isCheck);
            }
        }

    }

    /**
     * Used only on newer devices. It sends get_auto_backup and sets both switches from the reply,
     * where "0" means off and any other string means on. For example,
     * {"udisk_a_status":"1","sd_status":"0"} gives U-disk on and SD off.
     */
    private void initSwitchData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token",w100AccessToken);
        params.put("action","get_auto_backup");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                try {
                    KLog.i("test5",response.toString());
                    // udisk_a_status is read first, so if it is missing the JSONException skips
                    // the SD update as well. If only sd_status is missing, the U-disk switch has
                    // already been set.
                    if(response.getString("udisk_a_status").equals("0")){
                        switchUdisk.setChecked(false);
                    }else{
                        switchUdisk.setChecked(true);
                    }
                    if(response.getString("sd_status").equals("0")){
                        switchSDCard.setChecked(false);
                    }else{
                        switchSDCard.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // On failure both switches keep the position they had before the request.
            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
    }

    /**
     * Runs only when a gateway address is stored. If it is empty, no request is made and the
     * switch and its stored true value stay as they are.
     */
    private void gotoContactBackup2W100() {
        List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
        if(saveGateway != null && saveGateway.length() > 0){
            if(mDiskList.size()>0) {
                mDiskList.clear();
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token",w100AccessToken);
            params.put("action","get_space");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();
                    if(mDisks.size()>0){
                        boolean isHaveSSD = false;
                        for(int i = 0;i<mDisks.size();i++){
                            // Disk types are compared in upper case, so "ssd" and "Ssd" also
                            // match. The first SSD found starts a single backup and returns, so
                            // more SSDs do not start more backups.
                            if(mDisks.get(i).getDisk_type().toUpperCase().equals("SSD")){
                                isHaveSSD = true;
                                HSBackupUtil.ContactBackUp(W100StorageManageActivity.this, FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.CONTACTS_TO_W100);
                                HikistorSharedPreference.setParam(W100StorageManageActivity.this,"isW100ContactBackupChecked",true);
                                return;
                            }
                        }
                        // Reaching this point means the loop found no SSD. Turning the switch off
                        // fires its listener, which stores false.
                        if(!isHaveSSD) {
                            ToastUtil.showShortToast(getString(R.string.no_ssd));
                            switchContacts.setChecked(false);
                        }
                    }else{
                        ToastUtil.showShortToast(getString(R.string.no_ssd));
                        switchContacts.setChecked(false);
                    }

                }
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // A failed quota request leaves the switch on. The error is passed to
                    // HSW100Util.responseFailureProc for handling.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                }
            });

        }

    }
    /**
     * Same SSD check as the contact path, but a match starts photo backup through the
     * HSPhotoBackupManager singleton and stores isW100PhotoBackupChecked.
     */
    private void gotoAlbumBackup2W100() {
        List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
        if(saveGateway != null && saveGateway.length() > 0){
            if(mDiskList.size()>0) {
                mDiskList.clear();
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token",w100AccessToken);
            params.put("action","get_space");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();
                    if(mDisks.size()>0){
                        boolean isHaveSSD = false;
                        for(int i = 0;i<mDisks.size();i++){
                            if(mDisks.get(i).getDisk_type().toUpperCase().equals("SSD")){
                                isHaveSSD = true;
                                HSPhotoBackupManager.getInstance().PhotoBackUp(W100StorageManageActivity.this, FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.PHOTO_TO_W100);
                                SharedPreferencesUtil.setParam(W100StorageManageActivity.this,"isW100PhotoBackupChecked",true);
                                return;
                            }
                        }
                        if(!isHaveSSD) {
                            ToastUtil.showShortToast(getString(R.string.no_ssd));
                            // Turning the switch off here fires the album listener's else branch,
                            // which clears the HSApplication flag, stores false and records
                            // PhotoToW100Time.
                            switchAlbum.setChecked(false);
                        }
                    }else{
                        ToastUtil.showShortToast(getString(R.string.no_ssd));
                        switchAlbum.setChecked(false);
                    }

                }
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                }
            });

        }
    }

    /**
     * Missing preferences default to "" for the token and gateway and to false for every switch.
     */
    private void initData() {
        w100AccessToken = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");
        isW100PhotoBackupChecked = SharedPreferencesUtil.getParam(this, "isW100PhotoBackupChecked", false);
        isW100ContactBackupChecked = (Boolean) HikistorSharedPreference.getParam(this, "isW100ContactBackupChecked", false);
        boolean newVersion = HSW100Util.isNewVersion(W100StorageManageActivity.this);
        // Newer devices get their SD and U-disk switch states from the gateway later, when the
        // request returns. Older devices use the locally stored values right away.
        if(newVersion){
            initSwitchData();
        }else{
            isSdImportChecked = SharedPreferencesUtil.getParam(this, "isSdImportChecked", false);
            isUdiskImportChecked = SharedPreferencesUtil.getParam(this, "isUdiskImportChecked", false);
            switchSDCard.setChecked(isSdImportChecked);
            switchUdisk.setChecked(isUdiskImportChecked);
        }


    }

    private void initView() {
        initBaseActivity();
        setCenterTitle(getString(R.string.storage_management));
        switchAlbum = (Switch) findViewById(R.id.switchAlbum);
        switchContacts = (Switch) findViewById(R.id.switchContacts);
        switchSDCard = (Switch) findViewById(R.id.sd_import_switch_bar);
        switchUdisk = (Switch) findViewById(R.id.udisk_import_switch_bar);
        rlRevertContacts = (RelativeLayout) findViewById(R.id.rlRevertContacts);
    }

    /**
     * The left top-bar button closes the screen. The other three top-bar callbacks do nothing.
     */
    @Override
    public void onTopBarClickLeft() {
        W100StorageManageActivity.this.finish();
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


    /**
     * onReceive has an empty body, so a broadcast delivered to this receiver changes nothing on
     * the screen.
     */
    private class HSEventNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    private  HSEventNoticeReceiver mEventNoticeReceiver;
}
