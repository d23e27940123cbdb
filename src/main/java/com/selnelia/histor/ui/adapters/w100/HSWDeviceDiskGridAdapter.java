/*
 * Binds a list of disk records to a grid of tiles, one tile per disk. getView reuses tiles through
 * a ViewHolder kept in each view's tag. It sizes every tile from the screen width, then fills in
 * the name, icon, type label, capacity text and usage bar according to the disk's status string.
 * refresh swaps in a new list and triggers a rebind. The shared mViewHolder field is overwritten
 * on every getView call, so it only ever refers to the tile currently being bound.
 */
package com.selnelia.histor.ui.adapters.w100;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSDiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.HSFileUtil;

import java.util.ArrayList;
import java.util.List;

public class HSWDeviceDiskGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<HSDiskList.DiskListBean> mData;
    /**
     * Reassigned at the start of each getView call, so it is only meaningful during that call.
     */
    ViewHolder mViewHolder;
    public ArrayList<String> pathsList = new ArrayList<>();
    /**
     * The context is used for string, color and window lookups, and the list is held by reference,
     * so later changes to it show up on the next rebind.
     */
    public HSWDeviceDiskGridAdapter(Context context, List<HSDiskList.DiskListBean> data) {
        super();
        this.mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the backing list and asks the attached view to rebind its visible tiles; the list
     * must not be null because getCount calls size on it.
     */
    public void refresh(List<HSDiskList.DiskListBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow rows, not disks, when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A tile is inflated only when there is none to reuse, and its child views are looked up
        // once and cached in the tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.disk_grid_item, parent, false);
            mViewHolder.mDiskIcon = (ImageView) convertView.findViewById(R.id.disk_icon);
            mViewHolder.mDiskName = (TextView) convertView.findViewById(R.id.disk_name);
            mViewHolder.mDiskType = (TextView) convertView.findViewById(R.id.disk_type);
            mViewHolder.mDiskCapacity = (TextView) convertView.findViewById(R.id.disk_capacity);
            mViewHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        HSDiskList.DiskListBean diskListBean = mData.get(position);
        // Example: a 1080-pixel-wide screen gives (1080 - 80) / 2 = 500 pixels per tile, with the
        // height following the content.
        int itemWidth = (getScreenWidth() - 80) / 2;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(param);
        String diskName = diskListBean.getDisk_name();
        // The type is upper-cased before every comparison below, so "ssd" and "SSD" match alike; a
        // null type would throw here.
        String type = diskListBean.getDisk_type().toUpperCase();
        // With no name, an SSD gets a fixed label and any other disk gets its last path segment
        // upper-cased, e.g. /mnt/usb1 gives USB1; a path with no slash is used whole.
        if (diskName == null || diskName.length() == 0) {
            if (type.equals("SSD")) {
                mViewHolder.mDiskName.setText(HSApplication.mContext.getString(R.string.w100_ssd));
            } else {
                String diskPath = diskListBean.getDisk_path();
                int index = diskPath.lastIndexOf("/");
                String suffix = diskPath.substring(index + 1, diskPath.length()).toUpperCase();
                mViewHolder.mDiskName.setText(suffix);
            }
        } else {
            mViewHolder.mDiskName.setText(diskName);
        }
        // Any type containing "UDISK" gets the USB icon. An unmatched type clears the icon.
        if (type.equals("SSD")) {
            mViewHolder.mDiskIcon.setBackgroundResource(R.mipmap.ssd);
        } else if (type.equals("SD")) {
            mViewHolder.mDiskIcon.setBackgroundResource(R.mipmap.sd);
        } else if (type.contains("UDISK")) {
            mViewHolder.mDiskIcon.setBackgroundResource(R.mipmap.external_usb);
        } else {
            mViewHolder.mDiskIcon.setBackgroundResource(0);
        }
        mViewHolder.mDiskType.setText("(" + type + ")");
        String status = diskListBean.getStatus();
        // Only the "mounted" status shows real data, in gray on the normal background; the other
        // two branches use the gray-corner background and replace the name set above.
        if ("mounted".equals(status)) {
            mViewHolder.mDiskName.setTextColor(Color.GRAY);
            mViewHolder.mDiskType.setTextColor(Color.GRAY);
            mViewHolder.mDiskCapacity.setTextColor(Color.GRAY);
            convertView.setBackgroundResource(R.drawable.shape_corner);
            mViewHolder.mDiskCapacity.setText(HSFileUtil.formatFromSize(diskListBean.getUsed())
                    + "/" + HSFileUtil.formatFromSize(diskListBean.getTotal_space()));
            // Usage percent is used / total rounded, e.g. 30 / 120 = 0.25, giving 25. A zero total
            // shows an empty bar.
            if (diskListBean.getTotal_space() != 0) {
                float v = diskListBean.getUsed() / (float) diskListBean.getTotal_space();
                int round = Math.round(v * 100);
                mViewHolder.mProgress.setProgress(round);
            } else {
                mViewHolder.mProgress.setProgress(0);
            }
        } else if ("umounting".equals(status)) {
            mViewHolder.mDiskName.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            mViewHolder.mDiskType.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            mViewHolder.mDiskCapacity.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            convertView.setBackgroundResource(R.drawable.shape_gray_corner);
            mViewHolder.mDiskCapacity.setText(HSFileUtil.formatFromSize(diskListBean.getUsed())
                    + "/" + HSFileUtil.formatFromSize(diskListBean.getTotal_space()));
            if (diskListBean.getTotal_space() != 0) {
                float v = diskListBean.getUsed() / (float) diskListBean.getTotal_space();
                int round = Math.round(v * 100);
                mViewHolder.mProgress.setProgress(round);
            }
            mViewHolder.mDiskName.setText(mContext.getString(R.string.ejecting));
        } else {
            mViewHolder.mDiskName.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            mViewHolder.mDiskType.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            mViewHolder.mDiskCapacity.setTextColor(mContext.getResources().getColor(R.color.C_808080));
            convertView.setBackgroundResource(R.drawable.shape_gray_corner);
            mViewHolder.mDiskCapacity.setText("0.0 B/0.0 B");
            mViewHolder.mProgress.setProgress(0);
            mViewHolder.mDiskName.setText(mContext.getString(R.string.fail_recognized));
        }
        return convertView;
    }

    /**
     * Returns the default display's width in pixels, looked up through the application context's
     * window manager; it is used only for tile sizing.
     */
    private int getScreenWidth() {
        // 获取WindowManager
        WindowManager windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕大小
        Display display = windowManager.getDefaultDisplay();
        // 获取屏幕的宽
        return display.getWidth();
    }

    /**
     * Caches the five child views of one tile so that rebinding skips findViewById.
     */
    private class ViewHolder {
        ImageView mDiskIcon;
        TextView mDiskName;
        TextView mDiskType;
        TextView mDiskCapacity;
        ProgressBar mProgress;
    }
}
