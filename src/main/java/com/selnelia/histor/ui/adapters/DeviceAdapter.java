/*
 * Binds a list of disks to list rows, one row per entry. Each row shows an icon picked by disk
 * type, a name chosen by which device id the adapter was built with, free and total space (or a
 * fixed label for the share disk), and a usage value for the progress bar. getView reuses inflated
 * rows through a ViewHolder stored in the row's tag, so every field is set again on each bind. A
 * divider marks the first external disk and any share row. A private helper asks the gateway over
 * HTTP for the public user's used space and writes the result or a failure text into a given
 * TextView.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.h100.permission.HSH100UserManagerActivity;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so changes to the caller's list show up in getCount and getView after the
     * list is redrawn.
     */
    private ArrayList<HSDiskList.DiskListBean> mMountediskList;
    private final String TAG = getClass().getSimpleName();
    private int destDeviceNameId; // 目标设备名
    /**
     * Position of the first external disk in the list. It is worked out again on each bind of an
     * external disk, and is -1 when there is none.
     */
    private int firstExternalDiskPosition = -1;

    /**
     * destDeviceNameId stays 0 with this constructor, so neither name branch in getView matches
     * and the name text is left as it was.
     */
    public DeviceAdapter(Context context, ArrayList<HSDiskList.DiskListBean> list) {
        this.mContext = context;
        this.mMountediskList = list;
    }
    public DeviceAdapter(Context context, ArrayList<HSDiskList.DiskListBean> list,int devNameId) {
        this.mContext = context;
        this.mMountediskList = list;
        this.destDeviceNameId = devNameId;
    }

    @Override
    public int getCount() {
        return mMountediskList.size();
    }

    @Override
    public Object getItem(int i) {
        return mMountediskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;

        // A new row inflates the layout and looks up its child views once. A recycled row gets
        // them back from its tag instead.
        if (convertView == null) {
            Log.e(TAG,"getView111111");
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, parent, false);
            mViewHolder.dividerView = convertView.findViewById(R.id.divider);
            mViewHolder.mDeviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
            mViewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
            mViewHolder.mDeviceCapacity = (TextView) convertView.findViewById(R.id.device_capacity);
            mViewHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        KLog.e("getSpace", "getView");

        HSDiskList.DiskListBean bean = mMountediskList.get(position);
        String type = bean.getDisk_type();
        // Only the first external disk gets the divider. Any later external row hides it.
        if(bean.getExternal_disk() == 1){//外接盘
            // The whole list is scanned again for each external row bound. For disks [internal,
            // external, external] it returns 1, so row 1 shows the divider and row 2 hides it.
            firstExternalDiskPosition = findFirstExternalDiskPosition();
            mViewHolder.dividerView.setVisibility(position == firstExternalDiskPosition ? View.VISIBLE : View.GONE);
        }else if("share".equals(bean.getDisk_type())){
            mViewHolder.dividerView.setVisibility(View.VISIBLE);
        }else {
            mViewHolder.dividerView.setVisibility(View.GONE);
        }

        //设置进度条及磁盘容量
        mViewHolder.mProgress.setVisibility(View.GONE);
        if ("share".equals(bean.getDisk_type())) {
            mViewHolder.mProgress.setVisibility(View.GONE);
            mViewHolder.mDeviceCapacity.setText(mContext.getString(R.string.all_user_see));
        } else {
                mViewHolder.mProgress.setVisibility(View.GONE);
                // Free space is total minus used. For example, total 100 and used 40 pass 60 and
                // 100 into the disk_space_info format.
                mViewHolder.mDeviceCapacity.setText(String.format(mContext.getString(R.string.disk_space_info), HSFileUtil.formatFromSize(bean.getTotal_space() - bean.getUsed()), HSFileUtil.formatFromSize(bean.getTotal_space())));
        }

        // Skipped when the total is zero to avoid dividing by zero. Used 30 of total 120 gives
        // 0.25, which rounds to progress 25.
        if (bean.getTotal_space() != 0) {
            //设置磁盘容量进度
            float usage = bean.getUsed();
            float total = bean.getTotal_space();
            float per = usage / total;
            int result = Math.round(per * 100);
            mViewHolder.mProgress.setProgress(result);
        }
        //设置磁盘名字
        if(destDeviceNameId == R.string.w100){
            mViewHolder.mDeviceName.setText(StringUtil.getWDiskName(mContext,bean));
        }else if(destDeviceNameId == R.string.h100){
            mViewHolder.mDeviceName.setText(HSH100Util.getHDiskName(mContext,bean));
        }

        // disk_type must be non-null here. A type not listed below clears the icon.
        if (type.equals("ssd")) {
            mViewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.w100_ssd_def);
        }else if(type.equals("sd")){
            mViewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.sd_def);
        }else if(type.equals("udisk_a")){
            mViewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.usb_2_def);
        }else if(type.equals("udisk_b")){
            mViewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.usb_3_def);
        }else if(type.equals("winspace_a") ||
                type.equals("disk_b")
                ){
            mViewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.disk_def);
        } else if ("share".equals(type)) {
            mViewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.public_def);
        } else {
            // Clearing the background stops a recycled row from keeping the previous disk's icon.
            mViewHolder.mDeviceIcon.setBackgroundResource(0);
        }
        return convertView;
    }

    /**
     * Sends a GET to the HTTP gateway at /rest/1.1/file with the token, action get_user_space and
     * user public, and fills usedSpace from the reply.
     */
    private void getPublicSpace(final TextView usedSpace) {
        String access_token = ToolUtils.getH100Token();
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> map = new HashMap<String, String>();
        // With no saved HTTP gateway, no request is sent and usedSpace keeps its current text.
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        map.put("access_token", access_token);
        map.put("action", "get_user_space");
        map.put("user_name", "public");
        HSH100OKHttp.getInstance().get(mContext, saveGateway + "/rest/1.1/file", map, new JsonResponseHandler() {
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply without used_space leaves the text unchanged. The value arrives as a
                // string and is parsed to a float before formatting.
                if (response.has("used_space")) {
                    try {
                        String usedspace = response.getString("used_space");
                        KLog.e("getSpace", usedspace);
                        usedSpace.setText(mContext.getString(R.string.used_space) + ToolUtils.formatSize(mContext, Float.parseFloat(usedspace)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // This path needs mContext to be an HSH100UserManagerActivity, because it is cast to
            // post the failure text on the UI thread.
            public void onFailure(int statusCode, String error_msg) {
                ((HSH100UserManagerActivity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        KLog.e("getSpace", "获取已用空间失败");
                        usedSpace.setText(mContext.getString(R.string.fail_to_get));
                    }
                });
            }
        });
    }

    /**
     * Returns the index of the first entry whose external_disk is 1, or -1 when no entry matches.
     */
    private int findFirstExternalDiskPosition() {
        for (int i = 0; i < mMountediskList.size(); i++) {
            if (mMountediskList.get(i).getExternal_disk() == 1) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder{
        ImageView mDeviceIcon;
        TextView mDeviceName, mDeviceCapacity;
        ProgressBar mProgress;
        View dividerView;
    }
}
