/*
 * Lists the external disks attached to a storage device and lets the user safely eject them.
 * onCreate takes the access token and gateway either from stored W100 preferences or from H100
 * helpers, depending on an intent extra. Each onResume queries the quota endpoint and rebuilds two
 * lists: mDiskList, with one row per disk type, and mEjectDiskList, with every matching disk.
 * Confirming an enabled row marks it as ejecting and sends one eject request per disk of that
 * type; each successful reply schedules another quota query. A broadcast receiver shows a one-time
 * offline dialog when the long connection reports down.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.GsonResponseHandler;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class HSSafeEjectDiskSettingActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener {
    private String TAG = this.getClass().getSimpleName();
    private ListView mExternalDeviceList;
    private ExternalDeviceListAdapter externalDeviceListAdapter;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    /**
     * Backs the adapter: holds only the first qualifying disk of each distinct disk_type from the
     * latest successful quota response.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
    private List<Map<String, Object>> mDiskListTemp = new ArrayList<>();
    /**
     * Every external disk that is mounted or umounting, with repeated types kept, so one row can
     * eject several disks.
     */
    private List<HSDiskList.DiskListBean> mEjectDiskList = new ArrayList<>();
    private String token;
    private String saveGateway;
    /**
     * Set to true when the offline dialog is shown and never reset, so each activity instance
     * shows that dialog at most once.
     */
    private boolean isDialogShowing = false;
    private boolean isW100Device;
    /**
     * Held only while the delayed refresh is posted and the adapter is notified after a successful
     * eject.
     */
    private Lock lock = new ReentrantLock();

    @Override
    protected int getContentView() {
        return R.layout.activity_format_setting;
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.safe_withdrawing));
        // When the extra is absent this defaults to false, so the H100 token and gateway are used.
        isW100Device = getIntent().getBooleanExtra("isW100Device",false);
        if(isW100Device){
            token = SharedPreferencesUtil.getParam(this,"w100AccessToken","");
            saveGateway = SharedPreferencesUtil.getParam(this,"saveGateway","");
        }else {
            token = ToolUtils.getH100Token();
            saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        mExternalDeviceList = (ListView) findViewById(R.id.external_device_list);
        mExternalDeviceList.setOnItemClickListener(this);
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        filter.addAction("com.histor.eventNoticeConnection.diskUnmounted");
        filter.addAction("com.histor.eventNoticeConnection.diskShowGray");
        // Stays registered from here until onDestroy, so offline notices arrive even while the
        // activity is paused.
        registerReceiver(mEventNoticeReceiver,filter);
        externalDeviceListAdapter = new ExternalDeviceListAdapter();
        mExternalDeviceList.setAdapter(externalDeviceListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mEventNoticeReceiver != null){
            // Nulling the field makes any later pass through this block a no-op instead of a
            // second unregister.
            unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Queried on every resume, so disks ejected or attached elsewhere show up when the user
        // returns.
        getDiskInformation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getDiskInformation() {
        // Disk types already given a row; it is local, so de-duplication starts fresh for each
        // request.
        final List<String> list = new ArrayList<>();
        // With no gateway no request is made and both lists keep their previous contents.
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "get_space");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    if (mDiskList.size() > 0) {
                        mDiskList.clear();
                    }
                    // Both lists are emptied before filling, so a response with no disks leaves
                    // the list empty rather than stale.
                    mEjectDiskList.clear();
                    List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();
                    if (mDisks != null && mDisks.size() > 0) {
                        for (int i = 0; i < mDisks.size(); i++) {
                            String type = mDisks.get(i).getDisk_type();
                            String status = mDisks.get(i).getStatus();
                            int external_disk = mDisks.get(i).getExternal_disk();
                            // Example: udisk_a mounted, udisk_a mounted, sd umounting, disk_b
                            // unmounted gives three entries in mEjectDiskList but only two rows,
                            // the first udisk_a and the sd card.
                            if(external_disk !=0 && (status.equals("mounted") || status.equals("umounting"))){
                                mEjectDiskList.add(mDisks.get(i));
                                if (!list.contains(type)) {
                                    list.add(type);
                                    mDiskList.add(mDisks.get(i));
                                }
                            }
                        }
                        externalDeviceListAdapter.notifyDataSetChanged();
                    } else {
                        externalDeviceListAdapter.notifyDataSetChanged();
                        Toast.makeText(HSSafeEjectDiskSettingActivity.this, getString(R.string.no_external_edevice),Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // On failure the lists keep what the previous successful query produced.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(),statusCode,error_msg);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // getView disables rows whose status is "mounting", so a row already being ejected opens
        // no second confirmation.
        if(view.isEnabled()){
            DialogUtil.confirmMessage(HSSafeEjectDiskSettingActivity.this, 0, R.string.confirm_the_eject, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position indexes mDiskList, the same list the adapter draws, so it
                            // maps to the row the user tapped.
                            String type = mDiskList.get(position).getDisk_type();
                            // Changing the local status makes getView show the ejecting label and
                            // disable the row until the next quota query replaces the bean.
                            mDiskList.get(position).setStatus("mounting");
                            externalDeviceListAdapter.notifyDataSetChanged();
                            // A row stands for a whole disk type, so every disk in mEjectDiskList
                            // with that type gets its own eject request.
                            for (int i = 0; i < mEjectDiskList.size(); i++) {
                                if (type.equals(mEjectDiskList.get(i).getDisk_type())) {
                                    String diskName;
                                    // W100 names each request after the matched disk itself; H100
                                    // uses the tapped row's name for all disks of that type.
                                    if (isW100Device){
                                        diskName = convertDeviceName(mEjectDiskList,i);
                                    }else {
                                        diskName = getDiskName(mDiskList.get(position));
                                    }
                                    ejectDevice(mEjectDiskList.get(i).getDisk_uuid(),diskName);
                                }
                            }
                            view.setEnabled(false);
                            dialog.dismiss();
                        }
                    });
        }
    }
    private void ejectDevice(String uuid, final String disk_name) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String,String> parmas = new HashMap<>();
            parmas.put("access_token",token);
            parmas.put("action","safe_eject_disk");
            parmas.put("disk_uuid",uuid);
            // The disk name is handed to the handler's constructor and read back through getName()
            // for the success toast.
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", parmas, new JsonResponseHandler(disk_name){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("code")){
                        try {
                            int code = (int) response.get("code");
                            // Both 0 and -1 count as a successful eject.
                            if(code == 0|| code == -1){
                                Toast.makeText(HSSafeEjectDiskSettingActivity.this, String.format(getString(R.string.eject_success), getName()),Toast.LENGTH_LONG).show();
                                try {
                                    //等待一段随机时间再去刷新
                                    lock.lock();
                                    // nextInt(3000) gives a delay of 0 to 2999 ms. Each successful
                                    // request posts its own refresh, so ejecting two disks of one
                                    // type queues two quota queries. Posting on the list view runs
                                    // the refresh on the UI thread.
                                    mExternalDeviceList.postDelayed(() -> getDiskInformation(), new Random().nextInt(3000));
                                    externalDeviceListAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    lock.unlock();
                                }
                            }
                            // For W100 every returned code is passed on for status handling,
                            // including the 0 and -1 already treated as success.
                            if (isW100Device){
                                HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // H100 failures also go through its status handler; both device kinds then get
                    // the network toast.
                    if (!isW100Device){
                        HSH100Util.responseFailureProc(HSSafeEjectDiskSettingActivity.this,statusCode);
                    }
                    Toast.makeText(HSSafeEjectDiskSettingActivity.this, getString(R.string.network_anomaly), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Maps five known disk_type values to localized labels and adds the disk name in brackets when
     * there is one. For example, udisk_a named "Photos" becomes the usb_2 label followed by
     * "(Photos)". An unrecognized type leaves the label null, which string concatenation turns
     * into "null".
     */
    private String getDiskName(HSDiskList.DiskListBean diskListBean) {
        String type = null;
        String disk_type = diskListBean.getDisk_type();
        String disk_name = diskListBean.getDisk_name();
        if (disk_type.equals("winspace_a")) {
            type = getString(R.string.disk1);
        } else if (disk_type.equals("disk_b")) {
            type = getString(R.string.disk2);
        } else if (disk_type.equals("sd")) {
            type = getString(R.string.sd_card);
        } else if (disk_type.equals("udisk_a")) {
            type = getString(R.string.usb_2);
        } else if (disk_type.equals("udisk_b")) {
            type = getString(R.string.usb_3);
        }
        String name;
        if (ToolUtils.isEmpty(disk_name)){
            name = type;
        }else{
            name = type + "(" + disk_name + ")";
        }
        return name;
    }

    /**
     * The list parameter shadows the mDiskList field, so callers choose which list position
     * indexes. The type is upper-cased and always appended in brackets.
     */
    private String convertDeviceName(List<HSDiskList.DiskListBean> mDiskList, int position) {
        String diskName = mDiskList.get(position).getDisk_name();
        String type = mDiskList.get(position).getDisk_type().toUpperCase();
        String deviceNameString;
        if (diskName == null || diskName.length() == 0) {
            if (type.equals("SSD")) {
                // A disk of type "ssd" with no name becomes the internal storage label followed by
                // "(SSD)".
                deviceNameString = getString(R.string.internal_storage) + "(" + type + ")";
            } else {
                String diskPath = mDiskList.get(position).getDisk_path();
                // With no name, the last path segment is used, so "/mnt/sdb1" of type "usb" gives
                // "SDB1(USB)". A path with no slash has lastIndexOf -1, so the whole path is used.
                String suffix = diskPath.substring(diskPath.lastIndexOf("/") + 1, diskPath.length()).toUpperCase();
                deviceNameString = suffix + "(" + type + ")";
            }
        } else {
            deviceNameString = diskName + "(" + type + ")";
        }

        return deviceNameString;
    }
    private void showOfflineDialog(boolean isConnected) {
        // A dialog appears only when the connection is reported down; confirming it closes this
        // activity.
        if (!isConnected && !isDialogShowing) {
            isDialogShowing = true;
            final CustomDialog.Builder builder = new CustomDialog.Builder(HSSafeEjectDiskSettingActivity.this);
            builder.setTitle(getString(R.string.w100_offline));
            builder.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * 接收 数据可用状态改变
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Bundle bundle = intent.getExtras();
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    // If the extra is missing, getBoolean returns false, which is treated as
                    // disconnected and shows the offline dialog.
                    boolean isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    showOfflineDialog(isLongConnectionBuild);
                    break;
                // These two actions are registered in onCreate but produce no response here.
                case "com.histor.eventNoticeConnection.diskUnmounted":
                    break;
                case "com.histor.eventNoticeConnection.diskShowGray":
                    break;
            }
        }
    }

    class ExternalDeviceListAdapter extends BaseAdapter {
        public void refresh() {
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return mDiskList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDiskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so the two TextViews are looked
            // up only once per inflated view.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(HSSafeEjectDiskSettingActivity.this).inflate(R.layout.external_device_list_item,null);
                holder.mExternalDeviceName = (TextView) convertView.findViewById(R.id.external_device_name);
                holder.tvDiskStatus = (TextView)convertView.findViewById(R.id.tvDiskStatus);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            HSDiskList.DiskListBean diskListBean = mDiskList.get(position);
            if(isW100Device){
                holder.mExternalDeviceName.setText(convertDeviceName(mDiskList,position));
            }else {
                holder.mExternalDeviceName.setText(getDiskName(diskListBean));
            }
            // While ejecting, the label always uses the W100 naming format, even for H100 devices.
            if(diskListBean.getStatus().equals("mounting")){
                holder.mExternalDeviceName.setText(convertDeviceName(mDiskList,position));
                convertView.setEnabled(false);
                holder.tvDiskStatus.setVisibility(View.VISIBLE);
                holder.tvDiskStatus.setText(getString(R.string.ejecting));
            }else {
                holder.tvDiskStatus.setVisibility(View.GONE);
                // Enabled explicitly because a recycled view may have been disabled by an earlier
                // row that was being ejected.
                convertView.setEnabled(true);
            }
            return convertView;
        }
        class ViewHolder{
            TextView mExternalDeviceName;
            TextView tvDiskStatus;
        }
    }
}
