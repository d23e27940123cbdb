/*
 * Shows the disks reported by a storage gateway and formats one after the user confirms. The
 * boolean "isW100Device" extra chooses where the token and gateway come from (shared preferences,
 * or ToolUtils and HSDeviceManager) and which helper handles failures (HSW100Util or HSH100Util).
 * Each onResume fetches the space listing, keeps only disks whose status is not "umounted" in
 * mDiskList, and ExternalDeviceListAdapter draws that list. Tapping a disk that is not already
 * formatting opens a confirm dialog, and its positive button calls formatDevice with that disk's
 * UUID.
 */
package com.selnelia.histor.ui.activities.w100;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.HSW100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSFormatSettingActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener {

    private ListView mExternalDeviceList;
    /**
     * Shared by the quota response handler, the adapter and onItemClick; changes must be followed
     * by notifyDataSetChanged so rows and positions stay in step.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
    private String saveGateway;
    private String token;
    private String w100AccessToken;
    private ExternalDeviceListAdapter externalDeviceListAdapter;
    /**
     * Decides both where credentials come from and which failure helper runs.
     */
    private boolean isW100Device;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.formatting_device));
        isW100Device = getIntent().getBooleanExtra("isW100Device", false);
        if(isW100Device){
            token = SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
            saveGateway = SharedPreferencesUtil.getParam(this, "saveGateway", "");

        } else{
            token = ToolUtils.getH100Token();
            saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        mExternalDeviceList = (ListView) findViewById(R.id.external_device_list);
        mExternalDeviceList.setOnItemClickListener(this);
        externalDeviceListAdapter = new ExternalDeviceListAdapter();
        mExternalDeviceList.setAdapter(externalDeviceListAdapter);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_format_setting;
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The list is fetched again on every resume, so statuses such as formatting are current
        // when the user comes back to this screen.
        getDiskInformation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getDiskInformation() {
        if (saveGateway != null && saveGateway.length() > 0) {
            // Old rows are cleared before the request, so the list stays empty if the request
            // fails.
            if (mDiskList.size() > 0) {
                mDiskList.clear();
                externalDeviceListAdapter.notifyDataSetChanged();
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "get_space");

            // A get_space request to /rest/1.0/quota, parsed into HSDiskList by the Gson handler.
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    mDiskList.clear();
                    List<HSDiskList.DiskListBean> mDisks = response.getDisk_list();
                    // An empty disk_list shows a "no external device" toast; a list where every
                    // disk is "umounted" shows no toast and just leaves the list empty.
                    if (mDisks.size() > 0) {
                        for (int i = 0; i < mDisks.size(); i++) {
                            //加条判断，过滤掉不在线的磁盘
                            if (!mDisks.get(i).getStatus().equals("umounted")) {
                                mDiskList.add(mDisks.get(i));
                            }
                        }
                        externalDeviceListAdapter.notifyDataSetChanged();
                    } else {
                        externalDeviceListAdapter.notifyDataSetChanged();
                        Toast.makeText(HSFormatSettingActivity.this, HSFormatSettingActivity.this.getString(R.string.no_external_edevice), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // W100 failures go to HSW100Util with both status and message, and the other
                    // kind goes to HSH100Util with the status only.
                    if(isW100Device){
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                    }else {
                        HSH100Util.responseFailureProc(HSFormatSettingActivity.this, statusCode);
                    }

                }
            });
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        //判断是否在格式化，进行相对应的提示，
        if (!mDiskList.get(position).getStatus().equals("umounting")) {
            //弹出提示框，点击确定进行磁盘格式化
            final String diskUuid = mDiskList.get(position).getDisk_uuid();
            final String message = getString(R.string.format_message) + getDiskName(mDiskList.get(position));
            CustomDialog.Builder builder = new CustomDialog.Builder(HSFormatSettingActivity.this);
            builder.setTitle(getString(R.string.format));
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes as soon as the request is sent; the result arrives later
                    // as a toast.
                    formatDevice(dialog, diskUuid);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Builds the label used in the confirm message. A non-empty disk name gives "name(TYPE)", an
     * SSD with no name uses the w100_ssd string, and otherwise the last path segment is
     * upper-cased. For example, type "hdd" and path "/mnt/usb2" give "USB2(HDD)", and a path with
     * no slash is used whole.
     */
    private String getDiskName(HSDiskList.DiskListBean diskListBean) {
        String diskName = diskListBean.getDisk_name();
        // The type is upper-cased before comparing, so "ssd" and "SSD" both match the SSD branch.
        String type = diskListBean.getDisk_type().toUpperCase();
        if (diskName != null && diskName.length() != 0) {
            diskName = diskName + "(" + type + ")";
        } else {
            if (type.equals("SSD")) {
                diskName = HSApplication.mContext.getString(R.string.w100_ssd) + "(" + type + ")";
            } else {
                String diskPath = diskListBean.getDisk_path();
                String suffix = diskPath.substring(diskPath.lastIndexOf("/") + 1, diskPath.length()).toUpperCase();
                diskName = suffix + "(" + type + ")";
            }
        }
        return diskName;
    }

    private void formatDevice(DialogInterface dialog, String diskUuid) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> parmas = new HashMap<String, String>();
            parmas.put("access_token", token);
            parmas.put("action", "format");
            // The disk is the one the dialog named, taken when it was shown, so a list refreshed
            // meanwhile does not change it.
            parmas.put("disk_uuid", diskUuid);
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", parmas, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfformat", "onSuccess:statusCode " + statusCode + "  response" + response.toString());
                    // A response with no "code" key shows no toast at all.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            // Only code 0 counts as success; any other code shows the failure
                            // toast, and only the W100 kind passes that code on to HSW100Util.
                            if (code == 0) {
                                Toast.makeText(HSFormatSettingActivity.this, HSFormatSettingActivity.this.getString(R.string.formatting_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(HSFormatSettingActivity.this, HSFormatSettingActivity.this.getString(R.string.formatting_fail), Toast.LENGTH_LONG).show();
                                if(isW100Device){

                                    HSW100Util.responseFailureProc(HSApplication.getInstance(),code);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Log.d("jwfformat", "onFailure:statusCode " + statusCode + "  response" + error_msg.toString());
                    //服务器异常 格式化失败
                    UmAppUtil.onEventH100Api("format", statusCode, error_msg);
                    Toast.makeText(HSFormatSettingActivity.this, HSFormatSettingActivity.this.getString(R.string.network_anomaly), Toast.LENGTH_LONG).show();
                    // On a transport failure only the non-W100 kind calls its failure helper; W100
                    // just shows the toast.
                    if(!isW100Device){
                        HSH100Util.responseFailureProc(HSFormatSettingActivity.this, statusCode);
                    }
                }
            });
        }


    }

    /**
     * Reads mDiskList directly, with the position as the item id, so the list must not change
     * without a notify call.
     */
    class ExternalDeviceListAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused; a new one is inflated without a parent.
                convertView = LayoutInflater.from(HSFormatSettingActivity.this).inflate(R.layout.external_device_list_item, null);
            }
            TextView mExternalDeviceName = (TextView) convertView.findViewById(R.id.external_device_name);
            String diskName = mDiskList.get(position).getDisk_name();
            String type = mDiskList.get(position).getDisk_type().toUpperCase();

            String status = mDiskList.get(position).getStatus();
            // Enabled is set back to true first, because a recycled row may have been disabled for
            // a formatting disk.
            mExternalDeviceName.setEnabled(true);

            // Naming follows getDiskName, except that an unnamed SSD uses the internal_storage
            // string here; each branch adds the formatting suffix and disables the row when the
            // status is "umounting".
            if (diskName != null && diskName.length() != 0) {
                String itemName = "";
                if (status.equals("umounting")) {
                    itemName = diskName + "(" + type + ")" + HSFormatSettingActivity.this.getString(R.string.formatting);
                    mExternalDeviceName.setEnabled(false);
                } else {
                    itemName = diskName + "(" + type + ")";
                }
                mExternalDeviceName.setText(itemName);
            } else {
                if (type.equals("SSD")) {
                    String itemName = "";
                    if (status.equals("umounting")) {
                        mExternalDeviceName.setEnabled(false);
                        itemName = HSFormatSettingActivity.this.getString(R.string.internal_storage) + "(" + type + ")" + HSFormatSettingActivity.this.getString(R.string.formatting);
                    } else {
                        itemName = HSFormatSettingActivity.this.getString(R.string.internal_storage) + "(" + type + ")";
                    }
                    mExternalDeviceName.setText(itemName);
                } else {
                    String diskPath = mDiskList.get(position).getDisk_path();
                    String suffix = diskPath.substring(diskPath.lastIndexOf("/") + 1, diskPath.length()).toUpperCase();
                    String itemName = "";
                    if (status.equals("umounting")) {
                        mExternalDeviceName.setEnabled(false);
                        itemName = suffix + "(" + type + ")" + HSFormatSettingActivity.this.getString(R.string.formatting);
                    } else {
                        itemName = suffix + "(" + type + ")";
                    }
                    mExternalDeviceName.setText(itemName);
                }

            }
            return convertView;
        }
    }


}
